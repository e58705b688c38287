// Plain stand-in for the ad service's AdRequest: ads are not rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
