// Stand-in for Google Play services' ConnectionResult, which can't be had here.
// Only the codes the game and GoogleApiAvailability use.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
