/*
 * Plays the part of the dstore server for one user's session: wires the session miner and the
 * system service to the stand-in host of stubs/. Run after mvn -B package:
 *   java -cp target/classes examples/DataStoreSession.java <userid>
 */
import com.ibm.etools.zLinux.server.ThreadPoolService;
import com.ibm.etools.zLinux.server.ZosClient;
import com.ibm.etools.zLinux.server.ZosPassticket;
import com.ibm.etools.zLinux.server.ZosServerLogger;
import com.ibm.etools.zLinux.server.ZosSystemMiner;
import com.ibm.etools.zLinux.server.ZosSystemService;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.core.server.SecuredThread;

/**
 * Runs one session as args[0], who must be given. The secured thread's output, then the session
 * log, are printed to standard output.
 */
public class DataStoreSession
{
	public static void main(String[] args) throws Exception
	{
		String user = args[0];
		File log = File.createTempFile("session", ".log");
		ZosClient client = new ZosClient(user, ZosPassticket.generate(user, "FEKAPPL"), new ZosServerLogger(log.getPath()));
		// The element's name is the ticket that finish reports to the monitor as
		// DISCONNECTED;name.
		DataStore dataStore = new DataStore(client, new DataElement(UUID.randomUUID().toString()));

		ZosSystemMiner miner = new ZosSystemMiner();
		miner.setDataStore(dataStore);
		miner.run();

		ZosSystemService service = new ZosSystemService();
		ThreadPoolService pool = new ThreadPoolService(2);
		service.setThreadPoolService(pool);
		service.executeThread(new SecuredThread(dataStore, service)
		{
			public void run()
			{
				try
				{
					super.run();
					System.out.println("The secured thread ran as " + client.getUserid());
				}
				catch (RuntimeException e)
				{
					// A RuntimeException from super.run() is printed here, so the session still
					// goes on to finish.
					System.out.println("The secured thread was refused: " + e.getMessage());
				}
			}
		});
		// the pool waits for the thread before the session ends
		pool.shutdown();
		// Must follow pool.shutdown(): finish closes the session logger, and later log lines are
		// dropped.
		miner.finish();
		System.out.println("Session log " + log + ":");
		System.out.print(Files.readString(log.toPath()));
	}
}
