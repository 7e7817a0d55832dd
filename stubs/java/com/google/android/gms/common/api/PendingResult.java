// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that reaches its callback on the main looper (posted, never synchronously).
 */
public class PendingResult<R extends Result> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            ready = result;
            // A missing result drops the callback for good, whereas the library keeps it and calls
            // it once the result arrives.
            if (ready == null) {
                return;
            }
        }
        post(callback, ready);
    }

    private void post(final ResultCallback<? super R> callback, final R value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value);
            }
        });
    }
}
