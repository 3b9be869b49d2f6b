// Stand-in for the Eclipse DataStore (dstore) DataElement, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.model;

public class DataElement
{
	private String _name;

	public DataElement(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
