// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

/** Anything delivered through a PendingResult carries a Status. */
public interface Result {
    Status getStatus();
}
