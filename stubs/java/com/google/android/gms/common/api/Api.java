// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with (e.g. LocationServices.API). */
public final class Api<O> {
    /** Option type of APIs that take no options. */
    public static final class NoOptions {
        private NoOptions() {
        }
    }

    private final String name;

    /**
     * The library's constructor also takes a client builder and a client key.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
