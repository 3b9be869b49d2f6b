// Stand-in for another vendor's CMS key database provider: serves KeyStore type CMSKS and reads
// PKCS#12 files through the JDK's own key store.
package com.ibm.security.cmskeystore;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class CMSProvider extends Provider
{
	public CMSProvider()
	{
		super("CMSProvider", "1.0", "CMSKS key stores, read as PKCS#12");
		putService(new Service(this, "KeyStore", "CMSKS", CMSProvider.class.getName(), null, null)
		{
			public Object newInstance(Object param) throws NoSuchAlgorithmException
			{
				return Security.getProvider("SUN").getService("KeyStore", "PKCS12").newInstance(param);
			}
		});
	}
}
