/*
 * Runs a loop that blocks on native console input and hands each command to runCommand. A STOP
 * command in any case ends the loop. Before that it releases held console messages, sends STOP on
 * the send descriptor, issues message FEK003I and sets the normal-stop flag. forceStop performs
 * the same release, send and message from another thread but leaves the flag false, so normalStop
 * tells the caller which path ran. The two static helpers write operator messages either directly
 * through the native call or through the shared console singleton.
 */
package com.ibm.etools.zLinux.server;

import java.text.MessageFormat;

/**
 * 
 * Handles the waiting for console commands
 */
public class ZConsoleHandler implements Runnable, IDaemonConstants
{

	/**
	 * Set true when run starts and cleared only when runCommand handles STOP.
	 */
	protected boolean _keepRunning;
	private int _sConFd;
	private int _rConFd;
	String _Msg;
	/**
	 * Set only by a STOP command that arrives through runCommand; forceStop never sets it.
	 */
	private boolean _normalStop = false;

	public ZConsoleHandler(int sConFd, int rConFd)
	{
		_sConFd = sConFd;
		_rConFd = rConFd;
	}

	public void run()
	{
		_keepRunning = true;
		String command = null;

		while (_keepRunning)
		{
			try
			{
				//wait for console input
				command = CoreJNI.zConsoleHandle();
			}
			catch (Throwable e)
			{
				String msg = "Console Thread Error";
				RseLogger.logError(ZConsoleHandler.class.getSimpleName(), msg, e);
				issueMultipleWTO(msg);
				// A null command makes runCommand do nothing, so after a failed read the loop
				// simply waits for input again.
				command = null;
			}
			// runCommand sits outside the try, so an exception from forwarding an ordinary command
			// propagates out of run and ends the thread.
			runCommand(command);
		}
	}

	/**
	 * Looks up the text for messageid, prefixes it with the id, then substitutes args. Any lookup
	 * or format failure falls back to sending the bare id. The result always goes to the native
	 * console and is always written through logError; tobeLogged only adds an info entry.
	 */
	protected static void issueWTO(String messageid, Object[] args, boolean tobeLogged)
	{
		String message = null;
		try
		{
			message = RseDaemon._messages.getString(messageid).trim();
			message = messageid + " " + message;

			if (args != null)
			{
				// The id prefix becomes part of the pattern, so {0}, {1} and so on in the
				// looked-up text are replaced by args in order.
				message = MessageFormat.format(message, args);
			}
		}
		catch (Throwable e)
		{
			message = messageid;
		}
		CoreJNI.issueWTO(0, message.length(), message);
		if (tobeLogged)
		{
			RseLogger.logInfo("Console Message", message); //$NON-NLS-1$
		}
		RseLogger.logError(ZConsoleHandler.class.getSimpleName(), message, null);
	}
    
	/**
	 * Goes through the console singleton, so the text reaches stdout or the client socket
	 * depending on that console's current mode.
	 */
	protected static void issueMultipleWTO(String message)
	{
		ZLinuxConsole console = ZLinuxConsole.getInstance();
		console.issueMessage(0, 0, message);
	}

	public void forceStop()
	{
		// release any messages being held if we issued an HOLD
		ZLinuxConsole.getInstance().setNumberOfMessages(1);

		try
		{
			CoreJNI.send(_sConFd, "STOP");
		}
		catch (Throwable e)
		{
			RseLogger.logError(ZConsoleHandler.class.getSimpleName(), e.toString(), e);
		}
		issueWTO("FEK003I", null, false);
	}

	public boolean normalStop()
	{
		return _normalStop;
	}

	public void runCommand(String command)
	{
		if (command != null)
		{
			// Upper-casing first makes "stop" and "Stop" match as well.
			if (command.toUpperCase().equals("STOP"))
			{
				// release any messages being held if we issued an HOLD
				ZLinuxConsole.getInstance().setNumberOfMessages(1);

				_normalStop = true;
				try
				{
					CoreJNI.send(_sConFd, "STOP");
				}
				catch (Throwable e)
				{
					RseLogger.logError(ZConsoleHandler.class.getSimpleName(), e.toString(), e);
				}
				issueWTO("FEK003I", null, false);
				_keepRunning = false;
			}
			else
			{
				// Any other command is forwarded unchanged.
				CoreJNI.send(_sConFd, command);
			}
		}

	}
}
