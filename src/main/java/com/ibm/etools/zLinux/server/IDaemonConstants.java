package com.ibm.etools.zLinux.server;

/**
 * Constants shared by the daemon's classes.
 */
public interface IDaemonConstants
{
	/** OID of the host id mapping extension of a client certificate */
	public static final String HOST_ID_MAPPING_OID = "1.3.18.0.2.18.1";
}
