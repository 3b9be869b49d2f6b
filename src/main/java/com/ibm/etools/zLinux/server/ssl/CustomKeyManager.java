/*
 * Decorates an X509KeyManager. Only the server alias choice changes: it returns the configured
 * label when that is non-null. Every other method passes straight to the wrapped manager, which
 * then gives the chain and private key for whichever alias was chosen.
 */
package com.ibm.etools.zLinux.server.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Hands every call on to the wrapped key manager, but has the server use the key of
 * the given label when there is one.
 */
public class CustomKeyManager implements X509KeyManager
{
	private X509KeyManager _keyManager;
	private String _keyLabel;

	public CustomKeyManager(X509KeyManager keyManager, String keyLabel)
	{
		_keyManager = keyManager;
		_keyLabel = keyLabel;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		// A non-null label wins for every key type and issuer list, and the wrapped manager is not
		// asked.
		if (_keyLabel != null)
		{
			return _keyLabel;
		}
		return _keyManager.chooseServerAlias(keyType, issuers, socket);
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{
		return _keyManager.chooseClientAlias(keyType, issuers, socket);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		return _keyManager.getClientAliases(keyType, issuers);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		return _keyManager.getServerAliases(keyType, issuers);
	}

	public X509Certificate[] getCertificateChain(String alias)
	{
		return _keyManager.getCertificateChain(alias);
	}

	public PrivateKey getPrivateKey(String alias)
	{
		return _keyManager.getPrivateKey(alias);
	}
}
