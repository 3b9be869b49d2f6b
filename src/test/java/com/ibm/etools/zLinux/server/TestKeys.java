package com.ibm.etools.zLinux.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/**
 * Makes with keytool, once, the key stores and certificates of the tests: the CA "ca" (its store
 * is the daemon key store of the test ssl.properties), the CA "otherca", and in clients.p12 the
 * keys of the clients, whose certificates lie in DIR/name.cer:
 * local (CN and host id mapping name the local user), nobody (both name no local user),
 * foreign (as local, signed by otherca), plain (as local, without the mapping) and nohost (as
 * local, with a mapping that has no host id).
 */
public class TestKeys
{
	public static final String DIR = "target/test-keys/";
	public static final char[] PASSWORD = "changeit".toCharArray();
	public static final String USER = System.getProperty("user.name");
	public static final String NO_USER = "zz-no-user";
	/**
	 * make is synchronized, so concurrent callers run keytool only once per JVM.
	 */
	private static boolean _made;

	public static synchronized void make() throws Exception
	{
		if (_made)
		{
			return;
		}
		File dir = new File(DIR);
		dir.mkdirs();
		// Old stores are removed, since keytool refuses an alias that already exists.
		for (File file : dir.listFiles())
		{
			file.delete();
		}
		for (String ca : new String[] { "ca", "otherca" })
		{
			// bc:c marks the certificate as a CA, so the certificates it signs chain to it.
			keytool("-genkeypair", "-alias", ca, "-dname", "CN=" + ca, "-ext", "bc:c", "-keyalg", "RSA", "-keystore", DIR + ca + ".p12");
		}
		client("local", USER, "ca", "zhost");
		client("nobody", NO_USER, "ca", "zhost");
		client("foreign", USER, "otherca", "zhost");
		client("plain", USER, "ca", null);
		// An empty host gives a mapping without a host id.
		client("nohost", USER, "ca", "");
		_made = true;
	}

	public static byte[] certificate(String name) throws IOException
	{
		return Files.readAllBytes(Paths.get(DIR + name + ".cer"));
	}

	private static void client(String name, String user, String ca, String host) throws Exception
	{
		// Leaves a self-signed certificate in clients.p12. The CA-signed one goes only to name.cer
		// and is never imported.
		keytool("-genkeypair", "-alias", name, "-dname", "CN=" + user, "-keyalg", "RSA", "-keystore", DIR + "clients.p12");
		keytool("-certreq", "-alias", name, "-keystore", DIR + "clients.p12", "-file", DIR + name + ".csr");
		List<String> gencert = new ArrayList<>(Arrays.asList("-gencert", "-alias", ca, "-keystore", DIR + ca + ".p12", "-infile", DIR + name + ".csr", "-outfile", DIR + name + ".cer"));
		if (host != null)
		{
			// SET OF SEQUENCE { IA5String hostName, UTF8String userId }, without the host name when it is empty
			byte[] value = der(0x31, der(0x30, host.isEmpty() ? new byte[0] : der(0x16, host.getBytes()), der(0x0c, user.getBytes())));
			// keytool takes the extension value as hex, e.g. a 5-byte host gives 16 05 followed by
			// the host bytes.
			gencert.addAll(Arrays.asList("-ext", IDaemonConstants.HOST_ID_MAPPING_OID + "=" + HexFormat.of().formatHex(value)));
		}
		keytool(gencert.toArray(new String[0]));
	}

	private static byte[] der(int tag, byte[]... contents)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] content : contents)
		{
			body.writeBytes(content);
		}
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(tag);
		// Short-form length in one byte, so each element's contents must stay under 128 bytes.
		element.write(body.size());
		element.writeBytes(body.toByteArray());
		return element.toByteArray();
	}

	private static void keytool(String... args) throws Exception
	{
		// Uses the running JDK's keytool; the one password serves every store and key.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-storepass", new String(PASSWORD)));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// The output is read before waiting, so a full pipe cannot stall keytool. A failure throws
		// with that output.
		if (process.waitFor() != 0)
		{
			throw new IOException(command + ": " + output);
		}
	}
}
