// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common;

/** Outcome of a failed connection attempt, handed to OnConnectionFailedListener. */
public final class ConnectionResult {
}
