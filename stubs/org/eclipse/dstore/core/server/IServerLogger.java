// Stand-in for the Eclipse DataStore (dstore) server logger type, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.server;

public interface IServerLogger
{
	public void logInfo(String minerName, String message);

	public void logError(String minerName, String message, Throwable exception);
}
