package com.ibm.etools.zLinux.server;

/**
 * Trace, debug and error messages of the server threads, written to the daemon log.
 */
public class ServerThread
{
	public static void sendTrace(String message)
	{
		RseLogger.logInfo("Trace", message);
	}

	public static void sendDebug(String message)
	{
		RseLogger.logInfo("Debug", message);
	}

	public static void sendError(String message)
	{
		// Passes no exception, so an error is one line without a stack trace.
		RseLogger.logError("ServerThread", message, null);
	}
}
