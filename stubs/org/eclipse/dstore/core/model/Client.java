// Stand-in for the Eclipse DataStore (dstore) Client, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.model;

import org.eclipse.dstore.core.server.IServerLogger;

public class Client
{
	private String _userid;
	private IServerLogger _logger;

	public Client(String userid, IServerLogger logger)
	{
		_userid = userid;
		_logger = logger;
	}

	public String getUserid()
	{
		return _userid;
	}

	public IServerLogger getLogger()
	{
		return _logger;
	}
}
