// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that reaches its callback on the main looper (posted, never synchronously). The
 * producer calls setResult once; a callback set before or after that gets it.
 */
public class PendingResult<R extends Result> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResultCallback<? super R>> callbacks = new ArrayList<>();
    private R result;
    private boolean canceled;

    public PendingResult() {
    }

    public PendingResult(R result) {
        this.result = result;
    }

    /** Producer side: completes this pending result and posts it to the waiting callbacks. */
    public void setResult(R value) {
        List<ResultCallback<? super R>> waiting;
        synchronized (this) {
            if (result != null) {
                throw new IllegalStateException("Result already set");
            }
            result = value;
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (ResultCallback<? super R> callback : waiting) {
            post(callback, value);
        }
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            if (canceled) {
                return;
            }
            ready = result;
            if (ready == null) {
                callbacks.add(callback);
                return;
            }
        }
        post(callback, ready);
    }

    public synchronized void cancel() {
        canceled = true;
        callbacks.clear();
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    private void post(final ResultCallback<? super R> callback, final R value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    callback.onResult(value);
                }
            }
        });
    }
}
