// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case RESOLUTION_REQUIRED: return "RESOLUTION_REQUIRED";
            // The library names many more codes; this stub knows only these two.
            default: return "unknown status code: " + statusCode;
        }
    }
}
