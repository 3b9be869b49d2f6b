package com.ibm.etools.zLinux.server.ssl;

import java.util.ResourceBundle;

/**
 * The daemon's SSL settings, read from a properties file on the class path;
 * a directory put before the jar overrides the shipped one.
 */
public class SslResourceBundle
{
	private ResourceBundle _bundle;

	private SslResourceBundle(ResourceBundle bundle)
	{
		_bundle = bundle;
	}

	public static SslResourceBundle getBundle(String name)
	{
		// Throws MissingResourceException when the class path has no bundle of that name; the
		// daemon then does not start.
		return new SslResourceBundle(ResourceBundle.getBundle(name));
	}

	/**
	 * @throws java.util.MissingResourceException when the key is not set
	 */
	public String getString(String key)
	{
		return _bundle.getString(key);
	}
}
