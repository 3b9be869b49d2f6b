/*
 * ZosSystemMiner is a dstore miner with no schema and no commands. When run, it records the name
 * of the data store's ticket. finish then reports "DISCONNECTED;" plus that name to the monitor,
 * closes the client's logger, and clears the inherited miner fields.
 */
package com.ibm.etools.zLinux.server;

import org.eclipse.dstore.core.miners.Miner;
import org.eclipse.dstore.core.model.DataElement;

public class ZosSystemMiner extends Miner implements IDaemonConstants
{
	private String _ticket;
	public ZosSystemMiner()
	{
		super();
	}

	public void extendSchema(DataElement schemaRoot)
	{
	}

	public DataElement handleCommand(DataElement theElement)
	{
		return theElement;
	}


	public void run()
	{
		try
		{
			DataElement serverTicket = _dataStore.getTicket();
			_ticket=serverTicket.getName();
		}
		catch(Throwable e)
		{
			// On failure, _ticket stays null, so finish would report "DISCONNECTED;null".
			ServerThread.sendTrace(this.getClass()+":"+ThreadPoolProcess._processId+":"+e.toString());
		}
	}


	
	public String getVersion()
	{
		return "7.6.1";
	}	
	


	
	public void finish()
	{
		// Sent before any other cleanup, even when _dataStore is already null.
		ThreadPoolProcess.sendToMonitor("DISCONNECTED;"+_ticket);

		if (_dataStore != null)
		{
			super.finish();
			
			// The cast requires the client's logger to be a ZosServerLogger; any other type throws
			// ClassCastException.
			ZosServerLogger logger = (ZosServerLogger)_dataStore.getClient().getLogger();
			logger.logClose();
		}

		setExternalLoader(null);

		_dataStore = null;
		_minerElement = null;
		_minerData = null;
		_minerTransient = null;		
		_name = null;
		_value = null;
		_dependencies = null;
		_resourceBundle  = null;

	}	

	
	
}
