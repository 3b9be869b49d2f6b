// Stand-in for the Eclipse DataStore (dstore) DStoreKeyStore, which no registry serves: only what this project calls.
package org.eclipse.dstore.core.util.ssl;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class DStoreKeyStore
{
	/**
	 * Loads a PKCS#12 or JKS key store file.
	 */
	public static KeyStore getKeyStore(String file, String password) throws GeneralSecurityException, IOException
	{
		return KeyStore.getInstance(new File(file), password.toCharArray());
	}
}
