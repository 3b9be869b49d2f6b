// Stand-in for the Eclipse DataStore (dstore) Miner, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.miners;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;

public abstract class Miner extends Thread
{
	protected DataStore _dataStore;
	protected DataElement _minerElement;
	protected DataElement _minerData;
	protected DataElement _minerTransient;
	protected String _name;
	protected String _value;
	protected List _dependencies;
	protected ResourceBundle _resourceBundle;
	private ClassLoader _externalLoader;

	public void setDataStore(DataStore dataStore)
	{
		_dataStore = dataStore;
	}

	public void setExternalLoader(ClassLoader loader)
	{
		_externalLoader = loader;
	}

	/**
	 * Ends the miner; the host holds nothing of it to release.
	 */
	public void finish()
	{
	}

	public abstract void extendSchema(DataElement schemaRoot);

	public abstract DataElement handleCommand(DataElement theElement);

	public abstract String getVersion();
}
