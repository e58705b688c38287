// Plain stand-in for Play services' GooglePlayServicesUtil: it always answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	/**
	 * The context is ignored here, while Play services checks the device's installed services
	 * through it.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
