/*
 * ZosCertificateValidator checks client certificates for the daemon. The constructor collects the
 * public key of each keystore entry when the ssl bundle has enable_ssl set to "true", and reads
 * the mapping switch and APPLID. checkCertificate takes one of two paths. With mapping disabled,
 * it always validates the certificate, takes a user id from the host-id mapping extension, and
 * checks that user with a passticket through the native security call. With mapping enabled,
 * validation is optional and the native layer maps the certificate to a user. In both paths the
 * user check runs on a UseridValidator thread, and the caller blocks for its result. The last
 * call's outcome stays in _userId and _errorMsg for the getters.
 */
package com.ibm.etools.zLinux.server;

import com.ibm.etools.zLinux.server.ssl.SslResourceBundle;
import com.ibm.security.x509.X509CertImpl;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import org.eclipse.dstore.core.util.ssl.DStoreKeyStore;

/**
 * 
 * ZLinux daemon certificate validator
 */
public class ZosCertificateValidator extends AbstractCertificateValidator implements IDaemonConstants
{
	public static final String COPY_RIGHT = "  Licensed Materials - Property of Example Vendor, 5724-T07, Copyright Example Vendor Corp. 2005, 2010. All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	
	/**
	 * Static, so once any instance sees the property set to false, mapping stays disabled for
	 * every instance in the JVM.
	 */
	private static boolean _enableCertificateMapping=true;
	/**
	 * Set to -1 when loading the keystore fails; otherwise left at 0.
	 */
	private int _keystoreType;  
	private int _LDAPport;  
	private String _LDAPserver; 
	private boolean _checkCRL;  
	/**
	 * Public keys of all keystore entries. A certificate passes the keystore check if any one of
	 * them verifies its signature.
	 */
	private List _trustedKey;
	/**
	 * Reset by each checkCertificate call and filled from the extension or by the native mapping.
	 */
	private String _userId;
	private String _applId;
	private String _errorMsg;
	private String VALID = "VALID";
	private String INVALID = "INVALID";
	private String NOCERT = "NOCERT";


	public ZosCertificateValidator()
	{
		KeyStore keyStore=null;
		String ksFile = null;
		// This value is kept when the bundle has no daemon_keydb_password entry.
		String ksPassword = " ";


		
		{
			_trustedKey = new ArrayList(30);

			SslResourceBundle ssl = SslResourceBundle.getBundle("ssl");
			try
			{
				String sslSetting = ssl.getString("enable_ssl");
				if (!sslSetting.equals("true"))
				{				
					// Returning here leaves the key list empty, so a later validate fails with the
					// keystore error.
					return;
				}
				
				//get keystore file
				ksFile = ssl.getString("daemon_keydb_file");
				

				//get password if in keystore
				try {
					ksPassword = ssl.getString("daemon_keydb_password");
				}
				catch(MissingResourceException e)
				{
				}

				keyStore = DStoreKeyStore.getKeyStore(ksFile, ksPassword);
				for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();)
				{
					_trustedKey.add(keyStore.getCertificate((String)aliases.nextElement()).getPublicKey());
				}

			}
			catch(Throwable e)
			{
				// A failure also skips the mapping and APPLID setup below, which leaves _applId
				// null.
				RseLogger.logError("CertificateValidator", " ", e);
				_keystoreType=-1;
				return;
			} 
			String enableRacfMapping = System.getProperty("enable.certificate.mapping");
			// Only an explicit "false", in any case, disables mapping; an absent or other value
			// keeps it on.
			if (enableRacfMapping != null && enableRacfMapping.equalsIgnoreCase("false"))
			{
				_enableCertificateMapping = false;
			}

			// APPLID used for the RACF userid check, defaults to FEKAPPL
			String applId = System.getProperty("APPLID");
			// Example: APPLID=myappl gives "MYAPPL"; an unset or empty property gives FEKAPPL.
			if (applId != null && applId.length() != 0)
			{
				_applId = applId.toUpperCase();

			}
			else
			{
				_applId = "FEKAPPL";
			}
			
		}
		
	}
	public int getKeystoreType()
	{
		return _keystoreType;
	}
	
	/**
	 * Checks the validity of a certificate.
	 * 
	 * @param hostIdMappingOID the OID of the host id mapping extension
	 * @param certificate the client certificate
	 * @param validationMode whether the certificate is validated against the keystore and CRLs
	 * @return 1 for ok, 0 for no certificate, -1 for error
	 */
	public int checkCertificate(String hostIdMappingOID, byte[] certificate, boolean validationMode)
	{
		// Never reassigned, so log lines always show the placeholder.
		String hostId =" ";
	
		
		// Cleared so the getters reflect only this call.
		_errorMsg =" ";
		_userId = null;
			
		X509CertImpl x509cert= null;
		byte[] hostIdMappingOctets=null;
		
		if (!_enableCertificateMapping)
		{
			try
			{
				x509cert = new X509CertImpl(certificate);
				if (validate(x509cert)==-1)
				{
					RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
					return -1;
				}
				// Returns the encoded extension value, or null when the certificate lacks that
				// OID.
				hostIdMappingOctets = x509cert.getExtensionValue(hostIdMappingOID);
				if (hostIdMappingOctets!=null)
				{
					CertificateParser cp = new CertificateParser(hostIdMappingOctets);
					String host=cp.getHostId();
					// use the user id of the first host
					if (host!=null)
					{
						// The user id is taken only when a host id was parsed; otherwise _userId
						// stays null and the check fails.
						_userId=cp.getUserId();
					}
					if (_userId==null)
					{
						RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
						return -1;
					}
					// In this mode the thread reads _userId rather than certificate bytes, so none
					// are passed.
					UseridValidator certValidator = new UseridValidator(null);
					Thread validatorThread = new Thread(certValidator);
					validatorThread.start();
					//Get the result
					String checkCert = certValidator.getMessage();
					if (checkCert.equals(INVALID))
					{
						RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
						RseLogger.logError("CertificateValidator", "host="+hostId+", userid="+_userId, null);
						return -1;
					}
					else
					{	
						RseLogger.logInfo("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")");
						RseLogger.logInfo("CertificateValidator", "host="+hostId+", userid="+_userId);
					}
					return 1;
				}
				else
				{
					RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
					_errorMsg = "The OID, "+hostIdMappingOID+" is not included.";
					return -1;
				}
			}
			catch (Throwable e)
			{			
				RseLogger.logError("CertificateValidator", " ", e);
				return -1;
			}
		}

		try
		{
			x509cert = new X509CertImpl(certificate);
		} catch (CertificateException e) {
			RseLogger.logError("CertificateValidator", " ", e);
			return -1;
		}
		// Without validationMode, signature, dates and CRLs are not checked here, and the native
		// mapping alone decides.
		if (validationMode)
		{
			if (validate(x509cert)==-1)
			{
				RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
				return -1;
			}
		}
		UseridValidator certValidator = new UseridValidator(certificate);
		Thread validatorThread = new Thread(certValidator);
		validatorThread.start();
		//Get the result
		String checkCert = certValidator.getMessage();
		if (checkCert.equals(INVALID))
		{
			RseLogger.logError("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")", null);
			return -1;
		}
		else if (checkCert.equals(NOCERT))
		{
			// NOCERT means the native layer mapped the certificate to no user, reported as 0.
			return 0;
		}
		else
		{
			RseLogger.logInfo("CertificateValidator", "subjectDN=("+x509cert.getSubjectDN()+")");
		}
		return 1;
	}
	public String getErrorMessage()
	{
		return _errorMsg;
	}

	/**
	 * Validates the certificate.
	 * 
	 * @param cert
	 */
	public int validate(X509CertImpl cert)
	{
		// Runs three checks in order: signature against a trusted key, then the validity dates,
		// then the CRLs. The first failing check sets _errorMsg and returns -1. Example: with an
		// empty key list, verify stays false and the keystore error is returned.
		try
		{
			boolean verify = false;

			if (_trustedKey.size() > 0)
			{
				// Stops at the first key that verifies; failures with other keys are ignored.
				for (int k = 0; k < _trustedKey.size() && !verify; k++)
				{
					PublicKey trustedPublicKey = (PublicKey) _trustedKey.get(k);

					try
					{
						cert.verify(trustedPublicKey);
						verify = true;

					}
					catch (Exception f)
					{
					}
				}
			}

			if (!verify)
			{
				_errorMsg ="Certificate validation error by keystore";
				return -1;
			}

			try
			{
				cert.checkValidity();
			}
			catch (Exception e)
			{
				_errorMsg ="Certificate expired or not yet valid";
				return -1;
			}

			if (validateByCRLs(cert)==1)
			{
				return 1;
			}
			else
			{
				_errorMsg ="Certificate validation error by CRLs";
				return -1;
			}
			 
		}
		catch (Throwable e)
		{
			RseLogger.logError("CertificateValidator", " ", e);
			return -1;
		}
	}
	/**
	 * verify that the certificate has not been revoked (possibly using ldap to access CRL's)
	 * 
	 * @param cert
	 */
	public int validateByCRLs(X509CertImpl cert)
	{
		// When CRL checking is off, the certificate counts as not revoked without any lookup.
		if (_checkCRL)
		{

			 
			try
			{
				
				LDAPCertStoreParameters ldapParms = new LDAPCertStoreParameters(_LDAPserver, _LDAPport);
				CertStore certStore = CertStore.getInstance("LDAP", ldapParms);

				X509CRLSelector crlSelector = new X509CRLSelector();
				// Limits the lookup to CRLs issued by this certificate's issuer.
				crlSelector.addIssuerName(cert.getIssuerX500Principal().getEncoded());
				Collection crlCollection = certStore.getCRLs(crlSelector);

				Iterator crlIterator = crlCollection.iterator();
				
	            while (crlIterator.hasNext())
	            {
					if (((X509CRL)crlIterator.next()).isRevoked(cert))
					{
						return -1;
					}
				}
				
			}
			
			catch (Throwable e)
			{
				RseLogger.logError("CertificateValidator"," ", e);
				//return the cert is valid in case of an exception on a CRL check even tho we can't parse the CRL
				return 1;
			}
		}
		return 1;
	}

	/**
	 * Get the userId taken from the certificate
	 */
	public String getUserIdInCertificate()
	{
		return _userId;
	}
	/**
	 * Nested validator class
	 */
	public class UseridValidator implements Runnable
	{
		boolean done = false;
		private String msg;
		private byte[] _certificate;
		public UseridValidator(byte[] certificate)
		{
			_certificate=certificate;
		}
		public void run()
		{
			if (!_enableCertificateMapping)
			{
				try
				{
					msg = VALID;
					// The user id is upper-cased and paired with _applId both to generate the
					// passticket and for the security call.
					String userID = _userId.toUpperCase();
					String passTicket = ZosSystemService.generatePassTicket(userID,_applId);
					int secrc = CoreJNI.pThreadSecurity(userID, passTicket,_applId);
					if (secrc != 0)
					{
						_errorMsg ="UserId, "+_userId+" validation error by RACF";
						msg = INVALID;
					}
					
				}
				catch (Throwable e)
				{
					msg = INVALID;
				}
			}
			else
			{
				// The native call maps the certificate bytes to a user id; null yields NOCERT.
				_userId = CoreJNI.certificateUser(_certificate);
				msg = _userId != null ? VALID : NOCERT;
			}
			setMessage(msg);
		}

		public synchronized void setMessage(String msg)
		{
			this.msg = msg;
			done = true;
			notifyAll();
		}

		public synchronized String getMessage()
		{
			// Loops until done is set, which also guards against spurious wake-ups. Interrupts are
			// ignored and waiting continues.
			while (!done)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
				}
			}
			return msg;
		}
	}
}
