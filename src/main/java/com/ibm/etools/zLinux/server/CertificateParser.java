package com.ibm.etools.zLinux.server;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Parses the value of the host id mapping extension of a certificate:
 * an OCTET STRING that wraps SET OF SEQUENCE { IA5String hostName, UTF8String userId, ... }.
 * The host and user id are those of the first mapping, null when absent or malformed.
 */
public class CertificateParser
{
	private String _hostId;
	private String _userId;

	public CertificateParser(byte[] extensionValue)
	{
		try
		{
			// Only the first SEQUENCE of the SET is read. A mapping without a host id starts with
			// tag 0x0c, so reading 0x16 throws and both values stay null.
			ByteBuffer mapping = content(content(content(ByteBuffer.wrap(extensionValue), 0x04), 0x31), 0x30);
			_hostId = string(mapping, 0x16, StandardCharsets.US_ASCII);
			_userId = string(mapping, 0x0c, StandardCharsets.UTF_8);
		}
		catch (RuntimeException e)
		{
			// malformed: what was not read stays null
		}
	}

	public String getHostId()
	{
		return _hostId;
	}

	public String getUserId()
	{
		return _userId;
	}

	/**
	 * Reads the DER element at the position of der, which must have the given tag, and returns its contents.
	 */
	private static ByteBuffer content(ByteBuffer der, int tag)
	{
		if ((der.get() & 0xff) != tag)
		{
			throw new IllegalArgumentException("tag " + tag + " expected");
		}
		// Short form: one byte under 0x80. Long form: the low bits count the length bytes that
		// follow, e.g. 82 01 00 gives 256.
		int length = der.get() & 0xff;
		if (length > 0x7f)
		{
			int octets = length & 0x7f;
			for (length = 0; octets > 0; octets--)
			{
				length = (length << 8) | (der.get() & 0xff);
			}
		}
		// A length beyond the remaining bytes makes slice throw; the constructor catches it.
		ByteBuffer content = der.slice(der.position(), length);
		der.position(der.position() + length);
		return content;
	}

	private static String string(ByteBuffer der, int tag, Charset charset)
	{
		ByteBuffer content = content(der, tag);
		byte[] bytes = new byte[content.remaining()];
		content.get(bytes);
		return new String(bytes, charset);
	}
}
