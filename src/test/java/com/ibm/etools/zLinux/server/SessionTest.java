/*
 * Tests the session side. ZosSystemService accepts a local user holding a PassTicket made for it,
 * refuses a ticket made for another user and an unknown user, and logs the return codes. It also
 * runs a secured thread on a pool thread. ZLinuxSystemService accepts and refuses users without
 * tickets. Finishing the miner reports the disconnect to the monitor and closes the session log.
 */
package com.ibm.etools.zLinux.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.core.server.ISystemService;
import org.eclipse.dstore.core.server.SecuredThread;
import org.junit.Test;

public class SessionTest
{
	private File _log;
	private ZosServerLogger _logger;

	/**
	 * JUnit makes a new instance for each test method, so each test has a fresh log file and
	 * logger; the file is deleted when the JVM exits.
	 */
	public SessionTest() throws Exception
	{
		_log = File.createTempFile("session", ".log");
		_log.deleteOnExit();
		_logger = new ZosServerLogger(_log.getPath());
	}

	/**
	 * Passes only when setThreadSecurity throws a RuntimeException. The AssertionError from fail
	 * is not one, so the catch does not swallow it.
	 */
	private static void assertRefused(ISystemService service, ZosClient client)
	{
		try
		{
			service.setThreadSecurity(client);
			fail("thread security set for " + client.getUserid());
		}
		catch (RuntimeException e)
		{
		}
	}

	@Test
	public void zosSystemService() throws Exception
	{
		ZosSystemService service = new ZosSystemService();
		ZosClient client = new ZosClient(TestKeys.USER, ZosPassticket.generate(TestKeys.USER, "FEKAPPL"), _logger);
		service.setThreadSecurity(client);
		// A ticket made for "other" does not match this user and gives rc 16 in
		// CoreJNI.pThreadSecurity; the unknown user gives rc 8.
		assertRefused(service, new ZosClient(TestKeys.USER, ZosPassticket.generate("other", "FEKAPPL"), _logger));
		assertRefused(service, new ZosClient(TestKeys.NO_USER, ZosPassticket.generate(TestKeys.NO_USER, "FEKAPPL"), _logger));
		String log = Files.readString(_log.toPath());
		assertTrue(log, log.contains("pThreadSecurity failed, rc=16") && log.contains("pThreadSecurity failed, rc=8"));

		ThreadPoolService pool = new ThreadPoolService(1);
		service.setThreadPoolService(pool);
		AtomicReference<Thread> ranOn = new AtomicReference<>();
		service.executeThread(new SecuredThread(new DataStore(client, null), service)
		{
			public void run()
			{
				super.run();
				ranOn.set(Thread.currentThread());
			}
		});
		// shutdown waits for the thread handed in, so ranOn is set before it is read.
		pool.shutdown();
		assertNotNull(ranOn.get());
		// A thread other than the caller shows that the work ran on the pool.
		assertNotSame(Thread.currentThread(), ranOn.get());
	}

	@Test
	public void zLinuxSystemService()
	{
		ZLinuxSystemService service = new ZLinuxSystemService();
		service.setThreadSecurity(new ZosClient(TestKeys.USER, null, _logger));
		assertRefused(service, new ZosClient(TestKeys.NO_USER, null, _logger));
	}

	@Test
	public void minerFinish() throws Exception
	{
		ZosSystemMiner miner = new ZosSystemMiner();
		miner.setDataStore(new DataStore(new ZosClient(TestKeys.USER, null, _logger), new DataElement("ticket-1")));
		miner.run();
		PrintStream err = System.err;
		ByteArrayOutputStream monitor = new ByteArrayOutputStream();
		// The monitor writes to standard error through RseLogger, so capturing standard error
		// shows its message; the finally block restores System.err.
		System.setErr(new PrintStream(monitor, true));
		try
		{
			miner.finish();
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(monitor.toString().contains("DISCONNECTED;ticket-1"));
		_logger.logInfo("SessionTest", "after finish");
		// finish has closed the logger's PrintWriter, which drops later writes without error, so
		// this line never reaches the file.
		assertFalse(Files.readString(_log.toPath()).contains("after finish"));
	}
}
