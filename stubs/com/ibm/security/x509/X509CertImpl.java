// Stand-in for X509CertImpl of another vendor's JDK: each member hands on to the certificate that
// the JDK's CertificateFactory parses.
package com.ibm.security.x509;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Parses the bytes once at construction and answers each call from that parsed certificate; unlike
 * the library class, which is an X509Certificate, this stub extends only Certificate.
 */
public class X509CertImpl extends Certificate
{
	private X509Certificate _certificate;

	public X509CertImpl(byte[] encoded) throws CertificateException
	{
		super("X.509");
		_certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	public Principal getSubjectDN()
	{
		return _certificate.getSubjectX500Principal();
	}

	public X500Principal getIssuerX500Principal()
	{
		return _certificate.getIssuerX500Principal();
	}

	public byte[] getExtensionValue(String oid)
	{
		return _certificate.getExtensionValue(oid);
	}

	public void checkValidity() throws CertificateException
	{
		_certificate.checkValidity();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		_certificate.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		_certificate.verify(key, sigProvider);
	}

	public byte[] getEncoded() throws CertificateEncodingException
	{
		return _certificate.getEncoded();
	}

	public PublicKey getPublicKey()
	{
		return _certificate.getPublicKey();
	}

	public String toString()
	{
		return _certificate.toString();
	}
}
