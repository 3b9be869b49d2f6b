// Stand-in for the Eclipse DataStore (dstore) ISystemService, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.server;

import org.eclipse.dstore.core.model.Client;

public interface ISystemService
{
	public void setThreadSecurity(Client client);

	public void executeThread(SecuredThread thread);
}
