// Stand-in for the Eclipse DataStore (dstore) DataStore, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.model;

public class DataStore
{
	private Client _client;
	private DataElement _ticket;

	public DataStore(Client client, DataElement ticket)
	{
		_client = client;
		_ticket = ticket;
	}

	public Client getClient()
	{
		return _client;
	}

	public DataElement getTicket()
	{
		return _ticket;
	}
}
