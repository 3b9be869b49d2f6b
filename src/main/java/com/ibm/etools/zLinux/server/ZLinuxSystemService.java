/*
 * ZLinuxSystemService provides system services to the dstore server. It switches the calling
 * thread to the client's user through a native security call with no passticket or APPLID. It runs
 * secured threads on the thread pool set through setThreadPoolService and stores a process id.
 * Both passticket methods here return null.
 */
package com.ibm.etools.zLinux.server;

import org.eclipse.dstore.core.model.Client;
import org.eclipse.dstore.core.server.ISystemService;
import org.eclipse.dstore.core.server.SecuredThread;

public class ZLinuxSystemService implements ISystemService
{
    protected ThreadPoolService _threadPool;
    
    protected int _pid;
    
    public void setThreadSecurity(Client client)
    {
		try
		{
			// A nonzero return code is turned into an exception so that the failure reaches the
			// catch below.
			int secrc = CoreJNI.pThreadSecurity(client.getUserid(),null,null);
			if (secrc != 0)
			{
				throw new RuntimeException("pThreadSecurity failed, rc="+secrc);
			}
		}
		catch (Throwable e)
		{			
			client.getLogger().logError(this.getClass().toString(), e.toString(), e);
			// Every failure, including a nonzero return code, is logged on the client's logger and
			// rethrown unchecked, so the caller sees the identity switch fail.
			throw new RuntimeException(e);
		}
    }

    public void setThreadPoolService(ThreadPoolService threadPool)
    {
        _threadPool = threadPool;
    }
    
    public void executeThread(SecuredThread thread)
    {
        // setThreadPoolService must have been called first, or this throws a NullPointerException.
        _threadPool.execute(thread);
    }
    
    public void setPid(int pid)
    {
        _pid = pid;
    }
    
    public int getPid()
    {
        return _pid;
    }
    
	public static String getPassTicket(String userID, String applId)
	{
		return null;
	}
	
    protected static String generatePassTicket(String userId, String applId) throws Exception
    {
		return null;
    }
}
