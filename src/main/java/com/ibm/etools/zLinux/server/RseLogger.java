package com.ibm.etools.zLinux.server;

/**
 * The daemon log: one line a message on standard error.
 */
public class RseLogger
{
	public static void logInfo(String where, String message)
	{
		System.err.println("INFO " + where + ": " + message);
	}

	/**
	 * A stack trace follows only when e is not null.
	 */
	public static void logError(String where, String message, Throwable e)
	{
		System.err.println("ERROR " + where + ": " + message);
		if (e != null)
		{
			e.printStackTrace();
		}
	}
}
