/*
 * ZosSystemService provides system services to the dstore server. It switches the calling thread
 * to the client's upper-cased user id using the client's passticket and the APPLID. It runs
 * secured threads on the thread pool it is given and stores a process id. The constructor checks
 * whether fekfptkt exists in the RSE_LIB directory. generatePassTicket delegates to ZosPassticket
 * and is also called by the certificate validator.
 */
package com.ibm.etools.zLinux.server;

import java.io.File;

import org.eclipse.dstore.core.model.Client;
import org.eclipse.dstore.core.server.ISystemService;
import org.eclipse.dstore.core.server.SecuredThread;

/**
 * The ZosSystemService provides vertical services to the dstore framework.
 */
public class ZosSystemService implements ISystemService, IDaemonConstants {
	protected ThreadPoolService _threadPool;

	protected int _pid;

	// false when the fekfptkt passticket library is present in RSE_LIB
	protected static boolean _java = true;

	public ZosSystemService() {
		// Check if the passticket library was delivered
		String rse_lib = System.getenv("RSE_LIB");
		// If RSE_LIB is unset, the parent is null and the file is looked up relative to the
		// working directory.
		File passticketFile = new File(rse_lib, "fekfptkt");

		if (passticketFile.exists()) {
			// Static and never set back to true, so one instance finding the file affects all of
			// them.
			_java = false;
		}
		
	}

	public void setThreadSecurity(Client client) {
		// The client must be a ZosClient; the cast throws otherwise.
		ZosClient zclient = (ZosClient) client;

		try {
			String applId = System.getProperty("APPLID");
			if (applId != null && applId.length() != 0) {
				applId = applId.toUpperCase();
			} else {
				// This is the same default APPLID that the certificate validator uses.
				applId = "FEKAPPL";
			}

			String userId = client.getUserid().toUpperCase();
			String passTicket = zclient.getPassTicket();

			// A nonzero return code becomes an exception that the catch below logs and rethrows.
			int secrc = CoreJNI.pThreadSecurity(userId, passTicket, applId);
			if (secrc != 0) {
				throw new RuntimeException("pThreadSecurity failed, rc="
						+ secrc);
			}

			client.getLogger().logInfo(
					Thread.currentThread().getClass().toString(),
					"APPLID=" + applId);
		} catch (Throwable e) {
			client.getLogger().logError(this.getClass().toString(),
					e.toString(), e);
			// Any failure, including a missing user id, is logged and rethrown unchecked, so the
			// caller sees the identity switch fail.
			throw new RuntimeException(e);
		}

	}

	public void setThreadPoolService(ThreadPoolService threadPool) {
		_threadPool = threadPool;
	}

	public void executeThread(SecuredThread thread) {
		// setThreadPoolService must have been called first, or this throws a NullPointerException.
		_threadPool.execute(thread);
	}

	protected static String generatePassTicket(String userId, String applId)
			throws Exception {
		return ZosPassticket.generate(userId, applId);
	}

	public void setPid(int pid) {
		_pid = pid;
	}

	public int getPid() {
		return _pid;
	}
}
