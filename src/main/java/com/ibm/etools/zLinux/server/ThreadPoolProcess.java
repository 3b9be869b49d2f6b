package com.ibm.etools.zLinux.server;

/**
 * The process that runs the users' sessions.
 */
public class ThreadPoolProcess
{
	public static long _processId = ProcessHandle.current().pid();

	/**
	 * Read from the log_level system property at class load; 0 when unset or not a number.
	 */
	public static int log_level = Integer.getInteger("log_level", 0);

	/**
	 * Reports to the daemon's monitor, which here is the daemon log.
	 */
	public static void sendToMonitor(String message)
	{
		RseLogger.logInfo("Monitor", message);
	}
}
