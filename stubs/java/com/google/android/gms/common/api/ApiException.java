// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

/** The exception a failed Task carries; it holds the Status of the failure. */
public class ApiException extends Exception {
    private final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
