/*
 * ZLinuxConsole is a singleton that routes console output either to stdout or, in socket mode, to
 * a client socket under a message countdown. sendMessagesToSocket turns socket mode on.
 * setNumberOfMessages then sets how many messages the client will accept, writes that count, and
 * flushes any queued messages. issueMessage writes to the socket while the count is above zero and
 * decrements it, and queues the message when the count is zero. Socket mode ends once the count
 * reaches zero. stopSendingMessagesToSocket waits for that, up to a limit, and then forces it.
 * readCommand supplies upper-cased command lines from stdin.
 */
package com.ibm.etools.zLinux.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ZLinuxConsole is a singleton used to redirect console communication between the server and the client.
 * Messages are written to stdout, or, once sending to a socket has been enabled, to the client socket.
 */
public class ZLinuxConsole
{

    private static ZLinuxConsole _instance = new ZLinuxConsole();

    BufferedReader _inReader = new BufferedReader(new InputStreamReader(System.in));

    BufferedWriter _errWriter = new BufferedWriter(new OutputStreamWriter(System.err));

    BufferedWriter _outWriter = new BufferedWriter(new OutputStreamWriter(System.out));

    /**
     * True while output goes to the socket instead of stdout.
     */
    private boolean _writeToSocket = false;

    /**
     * Number of further messages the client has agreed to receive.
     */
    private int _numMessages = 0;

    private AbstractSocketImpl _socket;
    
	/**
	 * Messages issued in socket mode while the count was zero; delivered and cleared by
	 * setNumberOfMessages.
	 */
	private List _messages = new ArrayList();

    private ZLinuxConsole()
    {

    }

    public static ZLinuxConsole getInstance()
    {
        return _instance;
    }

    public void issueMessage(int msgCnt, int msgLen, String message)
    {
        try
 	    {   
        	if (_writeToSocket)
        	{
                if (_numMessages > 0)
                {
                    try
                    {
                        // write the message to the socket
                        RseDaemon.writeString(_socket, message);
                    }
                    catch (Exception e)
                    {
                        RseLogger.logError(this.getClass().getSimpleName(), "Unexpected error sending message to socket:" + message, e); //$NON-NLS-1$
                    }
                    
                    _numMessages--;
                    // Example: with a count of 2, two messages go to the socket, the count reaches
                    // 0, and the third message goes to stdout.
                    _writeToSocket = _numMessages > 0;
                }
                else
                {
                	// Held until setNumberOfMessages writes it to the socket.
                	_messages.add(message);
                }
        	}
            else 
            {
                _outWriter.write(message);
                _outWriter.newLine();
                _outWriter.flush();
            }
        }
  	    catch (IOException e)
	    {
            RseLogger.logError(this.getClass().getSimpleName(), e.toString(), e);
	    }
    }

    /**
     * Blank lines are skipped. At end of input or on a read error it sleeps one second and returns
     * null, which keeps a polling caller from spinning.
     */
    public String readCommand()
    {
        try
        {
            String result = _inReader.readLine();
            if (result == null)
            {
                throw new IOException("end of standard input");
            }
            if (result.length() == 0)
            {
                // Recurses once per blank line until a non-empty line, end of input or an error.
                return readCommand();
            }
            return result.toUpperCase();
        }
        catch (IOException e)
        {
            try
            {
                Thread.currentThread().sleep(1000);
            }
            catch (InterruptedException ie)
            {
            }
            return null;
        }
    }

    public void sendMessagesToSocket(AbstractSocketImpl socket)
    {
        try
        {
            // Flushing before the switch sends any buffered stdout text out before socket mode
            // begins.
            _outWriter.flush();
        }
        catch (IOException e)
        {
            // eat the exception
        }
        _writeToSocket = true;
        _socket = socket;
    }

    public void stopSendingMessagesToSocket()
   
    {
    	int waited = 0;
	    int defaultTimeout = 120000;
    	
        try
        {
            // Polls every 100 ms until the countdown ends socket mode. With 100 ms steps and a
            // 120000 ms limit, that is at most 1200 sleeps, about two minutes. An interrupt ends
            // the wait early.
            while (_writeToSocket && (waited++*100 < defaultTimeout))
            {
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
            }
	        // Socket mode and the count are reset here whether or not the countdown finished.
	        _writeToSocket = false;
	        _numMessages = 0;
        }       
        catch (Exception e)
        {
        	
        }
    }

    /**
     * Writes the new count first and then every queued message; queued messages do not decrement
     * the count. A count of zero or less flushes the queue and ends socket mode. ZConsoleHandler
     * passes 1 to release held messages when stopping.
     */
    public void setNumberOfMessages(int numMessages)
    {
        // If we are not in the midst of writing messages to a socket
        // just return
        if (_writeToSocket)
        {
            _numMessages = numMessages;

            try
            {
            	RseDaemon.writeString(_socket, Integer.toString(_numMessages));
            	
            	for (Iterator iter = _messages.iterator(); iter.hasNext();)
				{
					String message = (String) iter.next();
					RseDaemon.writeString(_socket, message);
				}
				_messages.clear();
                _writeToSocket = _numMessages > 0;
            }
  	        catch (IOException e)
    	    {
                RseLogger.logError(this.getClass().getSimpleName(), "Unexpected error setting the number of messges to return", e); //$NON-NLS-1$
    	    }
        }
    }
}
