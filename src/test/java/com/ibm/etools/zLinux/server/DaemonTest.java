/*
 * Tests the daemon end to end. The console handler first runs on scripted console input, to check
 * which commands it forwards. Then RseDaemon.main runs on a thread on a free port, and clients
 * connect over TLS with TestKeys' keys. The test checks the answer to a mapped client, the refusal
 * of a client whose certificate another CA signed, and that STOP ends the daemon within ten
 * seconds.
 */
package com.ibm.etools.zLinux.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class DaemonTest
{
	@Test
	public void daemonTakesCommandsOverSsl() throws Exception
	{
		// Builds the key stores once; the ca store is the daemon's key store.
		TestKeys.make();
		// an error reading the console sends no command again, and at the end of its input the console answers none
		Iterator<String> input = List.of("DISPLAY\n", "", "STOP\n").iterator();
		// Each read returns one whole scripted line, so the console sees DISPLAY, then a failing
		// read, then STOP, then end of input.
		ZLinuxConsole.getInstance()._inReader = new BufferedReader(new Reader()
		{
			public int read(char[] buffer, int offset, int length)
			{
				if (!input.hasNext())
				{
					return -1;
				}
				String line = input.next();
				if (line.isEmpty())
				{
					throw new IllegalStateException("console read failed");
				}
				line.getChars(0, line.length(), buffer, offset);
				return line.length();
			}

			public void close()
			{
			}
		});
		int[] consoleFds = CoreJNI.socketPair();
		// Run on this thread, the handler returns once the console is out of input, so both
		// forwarded commands are already queued.
		new ZConsoleHandler(consoleFds[0], consoleFds[1]).run();
		assertEquals("DISPLAY", CoreJNI.receive(consoleFds[1]));
		assertEquals("STOP", CoreJNI.receive(consoleFds[1]));
		assertNull(ZLinuxConsole.getInstance().readCommand());

		int port;
		// Port 0 yields a free port, which is closed again so the daemon can bind it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Thread daemon = new Thread(() ->
		{
			try
			{
				RseDaemon.main(new String[] { Integer.toString(port) });
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		daemon.start();

		assertEquals(List.of("0"), send(port, "local", "DISPLAY"));
		// The foreign certificate is signed by otherca. The daemon's trust manager lets the
		// handshake finish, so the validator's message is the only line returned.
		assertEquals(List.of("Certificate validation error by keystore"), send(port, "foreign", null));
		List<String> stop = send(port, "local", "STOP");
		// STOP answers 1 and a FEK003I message, after which the daemon's main returns.
		assertEquals("1", stop.get(0));
		assertTrue(stop.get(1).startsWith("FEK003I "));
		daemon.join(10000);
		assertFalse(daemon.isAlive());
	}

	/**
	 * Connects with the client's key, sends the command when there is one, and reads the answer.
	 */
	private static List<String> send(int port, String client, String command) throws Exception
	{
		// An in-memory store holds just this client's key with the certificate from its .cer file,
		// so only that identity can be offered.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(TestKeys.certificate(client)));
		keys.setKeyEntry(client, KeyStore.getInstance(new File(TestKeys.DIR + "clients.p12"), TestKeys.PASSWORD).getKey(client, TestKeys.PASSWORD), TestKeys.PASSWORD, new Certificate[] { certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, TestKeys.PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(KeyStore.getInstance(new File(TestKeys.DIR + "ca.p12"), TestKeys.PASSWORD));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Up to 50 tries 100 ms apart, about five seconds in all, wait for the daemon to listen.
		// Only ConnectException is retried.
		for (int tries = 1;; tries++)
		{
			try (Socket socket = context.getSocketFactory().createSocket("localhost", port))
			{
				if (command != null)
				{
					// With no command nothing is written, as the foreign client is answered before
					// any command is read.
					socket.getOutputStream().write((command + "\n").getBytes());
				}
				// Reads until the daemon closes the socket, so the list holds every line sent.
				return new BufferedReader(new InputStreamReader(socket.getInputStream())).lines().collect(Collectors.toList());
			}
			catch (ConnectException e)
			{
				if (tries == 50)
				{
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
