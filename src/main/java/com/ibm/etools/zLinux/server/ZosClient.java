package com.ibm.etools.zLinux.server;

import org.eclipse.dstore.core.model.Client;
import org.eclipse.dstore.core.server.IServerLogger;

/**
 * A client of the session, signed on with a PassTicket.
 */
public class ZosClient extends Client
{
	private String _passTicket;

	/**
	 * passTicket is kept as given; the tests also pass null.
	 */
	public ZosClient(String userid, String passTicket, IServerLogger logger)
	{
		super(userid, logger);
		_passTicket = passTicket;
	}

	public String getPassTicket()
	{
		return _passTicket;
	}
}
