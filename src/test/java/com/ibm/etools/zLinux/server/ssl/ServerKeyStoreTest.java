/*
 * Checks ServerKeyStore.createKeyManager on the clients.p12 store that TestKeys builds. A label in
 * the store is the server alias chosen under both the PKCS12 and CMSKS types. A label not in the
 * store gives the same choice as a plain key manager on that store. A wrong password gives null,
 * and JCERACFKS with no file still gives a key manager.
 */
package com.ibm.etools.zLinux.server.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.etools.zLinux.server.TestKeys;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.junit.Test;

public class ServerKeyStoreTest
{
	private static final String STORE = TestKeys.DIR + "clients.p12";

	private static String chooseServerAlias(KeyManager[] keyManagers)
	{
		// Only the first key manager is asked, cast to X509KeyManager, with no issuers and no
		// socket.
		return ((X509KeyManager) keyManagers[0]).chooseServerAlias("RSA", null, null);
	}

	@Test
	public void createKeyManager() throws Exception
	{
		TestKeys.make();
		assertEquals("nobody", chooseServerAlias(ServerKeyStore.createKeyManager("PKCS12", STORE, "changeit", "nobody")));
		assertEquals("nobody", chooseServerAlias(ServerKeyStore.createKeyManager("CMSKS", STORE, "changeit", "nobody")));

		// a label that is not in the store leaves the choice to the wrapped key manager
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(STORE), TestKeys.PASSWORD), TestKeys.PASSWORD);
		assertEquals(chooseServerAlias(kmf.getKeyManagers()), chooseServerAlias(ServerKeyStore.createKeyManager("PKCS12", STORE, "changeit", "absent")));

		assertNull(ServerKeyStore.createKeyManager("PKCS12", STORE, "wrong", null));
		// a RACF key ring opens no key store file here
		assertNotNull(ServerKeyStore.createKeyManager("JCERACFKS", null, "changeit", "nobody")[0]);
	}
}
