// Stand-in for the host security server's PassTicket service, which cannot be had here: it issues
// random tickets and remembers the last one for each user and APPLID.
package com.ibm.etools.zLinux.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ZosPassticket
{
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static SecureRandom _random = new SecureRandom();
	private static Map<String, String> _issued = new HashMap<>();

	public static synchronized String generate(String userId, String applId)
	{
		StringBuilder ticket = new StringBuilder();
		while (ticket.length() < 8)
		{
			ticket.append(CHARACTERS.charAt(_random.nextInt(CHARACTERS.length())));
		}
		_issued.put(userId.toUpperCase() + "/" + applId, ticket.toString());
		return ticket.toString();
	}

	public static synchronized boolean isIssued(String userId, String applId, String passTicket)
	{
		return passTicket.equals(_issued.get(userId.toUpperCase() + "/" + applId));
	}
}
