/*
 * Appends session log lines to the file it was opened on, in append mode with autoflush, so each
 * line is written before the next call. logClose closes the writer, and nothing logged after that
 * reaches the file.
 */
package com.ibm.etools.zLinux.server;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.dstore.core.server.IServerLogger;

/**
 * The log of a user's session, written to the log file it is opened on.
 */
public class ZosServerLogger implements IServerLogger
{
	private PrintWriter _log;

	public ZosServerLogger(String logFile) throws IOException
	{
		_log = new PrintWriter(new FileWriter(logFile, true), true);
	}

	public void logInfo(String minerName, String message)
	{
		_log.println("INFO " + minerName + ": " + message);
	}

	public void logError(String minerName, String message, Throwable exception)
	{
		_log.println("ERROR " + minerName + ": " + message);
		if (exception != null)
		{
			// The stack trace goes to the same file, not to standard error.
			exception.printStackTrace(_log);
		}
	}

	public void logClose()
	{
		_log.close();
	}
}
