package com.ibm.etools.zLinux.server;

/**
 * What the daemon asks of a client certificate validator.
 */
public abstract class AbstractCertificateValidator
{
	/**
	 * @return 1 for ok, 0 for no certificate, -1 for error
	 */
	public abstract int checkCertificate(String hostIdMappingOID, byte[] certificate, boolean validationMode);

	/**
	 * Text the daemon sends the client when checkCertificate does not return 1.
	 */
	public abstract String getErrorMessage();

	/**
	 * The user named by the certificate of a check that returned 1.
	 */
	public abstract String getUserIdInCertificate();
}
