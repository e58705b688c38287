// Plain stand-in for Play services' ConnectionResult: the device service is not rebuilt here.
package com.google.android.gms.common;

/**
 * Only SUCCESS is defined here; the Play services class also has the failure codes.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
