/*
 * Runs the daemon. A console handler thread feeds commands over an in-process descriptor pair, and
 * a listener thread accepts clients on the given port. Each client gets its own thread: under SSL
 * it first checks the client's certificate, then runs one command line on the console while the
 * console's messages are routed back to that socket. The main thread reads the console descriptor
 * until STOP arrives, then closes the server socket and waits for the console handler to clear its
 * running flag.
 */
package com.ibm.etools.zLinux.server;

import com.ibm.etools.zLinux.server.ssl.ServerKeyStore;
import com.ibm.etools.zLinux.server.ssl.SslResourceBundle;

import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The daemon: takes commands from its console and from clients on its port.
 * Usage: RseDaemon <port>
 */
public class RseDaemon implements IDaemonConstants
{
	public static ResourceBundle _messages = ResourceBundle.getBundle("com.ibm.etools.zLinux.server.messages");

	/**
	 * Sends one line and flushes at once, so the client has it before serve closes the socket.
	 */
	public static void writeString(AbstractSocketImpl socket, String string) throws IOException
	{
		Writer writer = socket.getWriter();
		writer.write(string + "\n");
		writer.flush();
	}

	public static void main(String[] args) throws Exception
	{
		// Both ends go to the handler, and the main thread receives on the second; for example, a
		// first call gives descriptors 0 and 1, which CoreJNI.send pairs through fd ^ 1.
		int[] consoleFds = CoreJNI.socketPair();
		ZConsoleHandler console = new ZConsoleHandler(consoleFds[0], consoleFds[1]);
		Thread consoleThread = new Thread(console, "Console");
		// As a daemon thread it does not keep the JVM alive once main returns.
		consoleThread.setDaemon(true);
		consoleThread.start();
		// On JVM exit the console is asked to stop normally and is forced only when that reports
		// failure.
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
		{
			if (!console.normalStop())
			{
				console.forceStop();
			}
		}));

		ServerSocket server = createServerSocket(Integer.parseInt(args[0]));
		new Thread(() ->
		{
			try
			{
				while (true)
				{
					Socket client = server.accept();
					// Each client has its own thread, so a slow client does not hold up accept;
					// commands still run one at a time under the console lock in serve.
					new Thread(() -> serve(client, console)).start();
				}
			}
			catch (IOException e)
			{
				// the listener is closed: the daemon stops
			}
		}, "Listener").start();

		// CoreJNI.receive blocks until the next message; any message other than STOP only resets
		// the console's message count.
		while (!CoreJNI.receive(consoleFds[1]).equals("STOP"))
		{
			// the daemon knows no other command
			ZLinuxConsole.getInstance().setNumberOfMessages(0);
		}
		// Closing the server makes accept throw, which ends the listener thread.
		server.close();
		// the daemon ends once the console has issued its stop message
		while (console._keepRunning)
		{
			Thread.sleep(100);
		}
	}

	private static ServerSocket createServerSocket(int port) throws Exception
	{
		SslResourceBundle ssl = SslResourceBundle.getBundle("ssl");
		// Anything but the exact string true, including an unset or blank key, gives a plain
		// socket.
		if (!"true".equals(getSetting(ssl, "enable_ssl", null)))
		{
			return new ServerSocket(port);
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// The key store type defaults to JKS, while file, password and label stay null when unset
		// or blank.
		context.init(ServerKeyStore.createKeyManager(getSetting(ssl, "daemon_keydb_type", "JKS"), getSetting(ssl, "daemon_keydb_file", null),
				getSetting(ssl, "daemon_keydb_password", null), getSetting(ssl, "daemon_keydb_label", null)), new TrustManager[] { new X509TrustManager()
		{
			// the client's certificate is judged by the ZosCertificateValidator
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		} }, null);
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port);
		// Clients must present a certificate, so getPeerCertificates in serve always has one to
		// read.
		server.setNeedClientAuth(true);
		return server;
	}

	/**
	 * Returns the trimmed value, or unset when the key is missing or only blanks; a value of two
	 * spaces with unset null gives null.
	 */
	private static String getSetting(SslResourceBundle ssl, String key, String unset)
	{
		try
		{
			String value = ssl.getString(key).trim();
			return value.length() == 0 ? unset : value;
		}
		catch (MissingResourceException e)
		{
			return unset;
		}
	}

	/**
	 * Checks the client's certificate under SSL, then runs its command on the console and
	 * sends the console's messages back.
	 */
	private static void serve(Socket client, ZConsoleHandler console)
	{
		try
		{
			AbstractSocketImpl socket = new AbstractSocketImpl(client);
			try
			{
				if (client instanceof SSLSocket)
				{
					ZosCertificateValidator validator = new ZosCertificateValidator();
					// Element 0 is the client's own certificate; the rest is its chain.
					byte[] certificate = ((SSLSocket) client).getSession().getPeerCertificates()[0].getEncoded();
					// Only a result of 1 passes. Both 0 and -1 send the validator's message and
					// close the socket without reading a command.
					if (validator.checkCertificate(HOST_ID_MAPPING_OID, certificate, true) != 1)
					{
						writeString(socket, validator.getErrorMessage());
						return;
					}
				}
				// Only the first line is read. Null means the client sent none, so nothing runs.
				String command = socket.getReader().readLine();
				if (command != null)
				{
					// Routing is set on the shared ZLinuxConsole instance, so holding the console
					// lock keeps one command's messages off another client's socket.
					synchronized (console)
					{
						ZLinuxConsole.getInstance().sendMessagesToSocket(socket);
						console.runCommand(command);
						ZLinuxConsole.getInstance().stopSendingMessagesToSocket();
					}
				}
			}
			finally
			{
				// Closing ends the client's read of the answer, in the refused case too.
				socket.close();
			}
		}
		catch (Exception e)
		{
			RseLogger.logError(RseDaemon.class.getSimpleName(), e.toString(), e);
		}
	}
}
