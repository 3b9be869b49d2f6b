// Stand-in for the Eclipse DataStore (dstore) SecuredThread, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.server;

import org.eclipse.dstore.core.model.DataStore;

/**
 * A thread that, when run, first has the system service set the thread security for the
 * client of its DataStore; subclasses call super.run() before their work.
 */
public class SecuredThread extends Thread
{
	protected DataStore _dataStore;
	private ISystemService _systemService;

	public SecuredThread(DataStore dataStore, ISystemService systemService)
	{
		_dataStore = dataStore;
		_systemService = systemService;
	}

	public void run()
	{
		_systemService.setThreadSecurity(_dataStore.getClient());
	}
}
