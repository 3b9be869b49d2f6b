// Stand-in for the daemon's native services and the host's security server, which cannot be had
// here: the console is standard input and output, descriptors are in-memory queues, local users are
// the lines of /etc/passwd, and PassTickets are those that ZosPassticket issued. It changes no identity.
package com.ibm.etools.zLinux.server;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CoreJNI
{
	private static List<BlockingQueue<String>> _descriptors = new ArrayList<>();

	/**
	 * Waits for the next console command.
	 */
	public static String zConsoleHandle()
	{
		return ZLinuxConsole.getInstance().readCommand();
	}

	public static void issueWTO(int msgCnt, int msgLen, String message)
	{
		ZLinuxConsole.getInstance().issueMessage(msgCnt, msgLen, message);
	}

	/**
	 * @return a connected pair of descriptors
	 */
	public static synchronized int[] socketPair()
	{
		_descriptors.add(new LinkedBlockingQueue<String>());
		_descriptors.add(new LinkedBlockingQueue<String>());
		return new int[] { _descriptors.size() - 2, _descriptors.size() - 1 };
	}

	/**
	 * Delivers the message to the other end of the descriptor.
	 */
	public static void send(int fd, String message)
	{
		descriptor(fd ^ 1).add(message);
	}

	/**
	 * Waits for the next message sent to the descriptor.
	 */
	public static String receive(int fd) throws InterruptedException
	{
		return descriptor(fd).take();
	}

	private static synchronized BlockingQueue<String> descriptor(int fd)
	{
		return _descriptors.get(fd);
	}

	/**
	 * @return 0 when userid is a local user and the PassTicket, when given, was issued for it and applId
	 */
	public static int pThreadSecurity(String userid, String passTicket, String applId) throws Exception
	{
		if (localUser(userid) == null)
		{
			return 8;
		}
		if (passTicket != null && !ZosPassticket.isIssued(userid, applId, passTicket))
		{
			return 16;
		}
		return 0;
	}

	/**
	 * @return the local user that the subject CN of the certificate names, else null
	 */
	public static String certificateUser(byte[] certificate)
	{
		try
		{
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns())
			{
				String user = rdn.getType().equalsIgnoreCase("CN") ? localUser(rdn.getValue().toString()) : null;
				if (user != null)
				{
					return user;
				}
			}
		}
		catch (Exception e)
		{
			RseLogger.logError("CoreJNI", e.toString(), e);
		}
		return null;
	}

	private static String localUser(String name) throws Exception
	{
		for (String line : Files.readAllLines(Paths.get("/etc/passwd")))
		{
			String user = line.split(":")[0];
			if (user.equalsIgnoreCase(name))
			{
				return user;
			}
		}
		return null;
	}
}
