package com.ibm.etools.zLinux.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZosCertificateValidatorTest
{
	private static int check(ZosCertificateValidator validator, String client) throws Exception
	{
		return validator.checkCertificate(IDaemonConstants.HOST_ID_MAPPING_OID, TestKeys.certificate(client), true);
	}

	@Test
	public void checkCertificate() throws Exception
	{
		TestKeys.make();
		// certificate mapping on (the default): the subject CN names the user
		ZosCertificateValidator validator = new ZosCertificateValidator();
		assertEquals(1, check(validator, "local"));
		assertEquals(TestKeys.USER, validator.getUserIdInCertificate());
		// With mapping on, a CN naming no local user gives 0, not -1.
		assertEquals(0, check(new ZosCertificateValidator(), "nobody"));

		// mapping off, which stays off in this JVM: the host id mapping extension names the user
		System.setProperty("enable.certificate.mapping", "false");
		validator = new ZosCertificateValidator();
		assertEquals(1, check(validator, "local"));
		assertEquals(TestKeys.USER, validator.getUserIdInCertificate());
		// a mapping without a host id names no user, whoever was checked before
		assertEquals(-1, check(validator, "nohost"));
		// With mapping off, a user in the extension who is not local gives -1.
		assertEquals(-1, check(new ZosCertificateValidator(), "nobody"));
		validator = new ZosCertificateValidator();
		// foreign is signed by otherca, which the daemon's key store does not hold.
		assertEquals(-1, check(validator, "foreign"));
		assertEquals("Certificate validation error by keystore", validator.getErrorMessage());
		validator = new ZosCertificateValidator();
		// plain has no extension, and the message names its OID.
		assertEquals(-1, check(validator, "plain"));
		assertTrue(validator.getErrorMessage().contains(IDaemonConstants.HOST_ID_MAPPING_OID));
	}

	@Test
	public void malformedHostIdMapping()
	{
		// the SEQUENCE claims more bytes than there are
		CertificateParser parser = new CertificateParser(new byte[] { 0x04, 0x06, 0x31, 0x04, 0x30, 0x09, 0x16, 0x01 });
		// The SET's 4 bytes hold 30 09 16 01: the SEQUENCE claims 9 bytes but only 2 follow, so
		// nothing is read.
		assertNull(parser.getHostId());
		assertNull(parser.getUserId());
	}
}
