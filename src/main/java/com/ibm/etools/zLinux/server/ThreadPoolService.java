package com.ibm.etools.zLinux.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.dstore.core.server.SecuredThread;

/**
 * Runs the secured threads of the system services on a fixed pool of threads.
 */
public class ThreadPoolService
{
	private ExecutorService _pool;

	public ThreadPoolService(int size)
	{
		// At most size threads run at once; further threads wait in an unbounded queue. Size must
		// be positive.
		_pool = Executors.newFixedThreadPool(size);
	}

	public void execute(SecuredThread thread)
	{
		_pool.execute(thread);
	}

	/**
	 * Takes no more threads and waits for those already handed in.
	 */
	public void shutdown() throws InterruptedException
	{
		_pool.shutdown();
		// Returns after one minute at most, even if threads still run.
		_pool.awaitTermination(1, TimeUnit.MINUTES);
	}
}
