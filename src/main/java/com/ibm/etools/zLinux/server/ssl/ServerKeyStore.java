package com.ibm.etools.zLinux.server.ssl;

import com.ibm.etools.zLinux.server.IDaemonConstants;
import com.ibm.etools.zLinux.server.ServerThread;
import com.ibm.etools.zLinux.server.ThreadPoolProcess;
import com.ibm.security.cmskeystore.CMSProvider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.eclipse.dstore.core.util.ssl.DStoreKeyStore;

public class ServerKeyStore implements IDaemonConstants
{
	public static final String CLASS_NAME = "ServerKeyStore"; //$NON-NLS-1$

	public static KeyManager[] createKeyManager(String keystoreType, String keystoreFile, String password, String keyLabel)
	{
		KeyStore keyStore = null;
		KeyManagerFactory kmf = null;
		X509KeyManager[] x509KeyManagers = null;
		
		try
		{
			// if the keystoreType is JCERACFKS or JCECCARACFKS then no keystore file is loaded
			if (keystoreType.equals("JCERACFKS") || keystoreType.equals("JCECCARACFKS")) {
				// JCERACFKS or JCECCARACFKS - the KeyManagerFactory is initialized with a null keystore
				keyStore = null;
			}
			else
			{
				// CMSKS or other standard keystore type
				if (keystoreType.equals("CMSKS"))
				{
					// The CMS provider must be registered before getInstance can resolve the
					// "CMSKS" type.
					Security.addProvider(new CMSProvider());
					keyStore = KeyStore.getInstance(keystoreType);
					FileInputStream fis = new FileInputStream(keystoreFile);
					keyStore.load(fis, password.toCharArray());
				}
				else
				{
					keyStore = DStoreKeyStore.getKeyStore(keystoreFile, password);
				}
			}
	
			String keymgrAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
			kmf = KeyManagerFactory.getInstance(keymgrAlgorithm);
			// The same password is used both to open the store and to recover its private keys.
			kmf.init(keyStore, password.toCharArray());
	
			// Print out the aliases and then check if the specified keyLabel 
			// (if specified) exists in the keystore
			if (ThreadPoolProcess.log_level == 3 && keyStore != null)
			{
				String aliases = " ";
				Enumeration enu = keyStore.aliases();
				while (enu.hasMoreElements())
					aliases += enu.nextElement() + "/";
				ServerThread.sendDebug("Aliases in keyStore: " + aliases);
			}
	
			// Check that the specified keyLabel (if specified) is
			// in the list of aliases. If it's not, then set it to null.
			// This will mean the default keyLabel in the SSL handling.
			String alias = null;
			Enumeration enu = keyStore != null ? keyStore.aliases() : null;
			while (enu != null && enu.hasMoreElements())
			{
				alias=(String)enu.nextElement();
				if (alias.equals(keyLabel))
					break;
			}
			// After the loop, alias holds the matching entry or else the last alias listed, so
			// inequality here means keyLabel was not found.
			if (enu != null && keyLabel != null && !alias.equals(keyLabel)) {
				ServerThread.sendError("ServerKeyStore: The specified keyLabel, " + keyLabel +" does not exist"); //$NON-NLS-1$
				// A null label leaves key selection to the default behaviour in CustomKeyManager.
				keyLabel = null;
			}
	
			KeyManager[] kms = kmf.getKeyManagers();
			x509KeyManagers = new X509KeyManager[ kms.length ];
			for ( int i=0; i<kms.length; i++ ) {
				// Slots for key managers that are not X509KeyManager stay null; indexes match the
				// factory's array.
				if ( kms[i] instanceof X509KeyManager )
					x509KeyManagers[i] = new CustomKeyManager( (X509KeyManager) kms [i], keyLabel );
			}
		}
		catch (Throwable e)
		{
			// Every failure, including Errors, is caught and only traced; nothing is rethrown to
			// the caller.
			ServerThread.sendTrace("ServerKeyStore:"+e.toString()); //$NON-NLS-1$
			StackTraceElement[] st = e.getStackTrace();
			for (int i = 0; i < st.length; i++)	
				ServerThread.sendTrace("ServerKeyStore:"+st[i].toString()); //$NON-NLS-1$
		}
		// Returns null when any step throws, so callers must handle a null array as well as null
		// entries.
		return x509KeyManagers;
	}
}
