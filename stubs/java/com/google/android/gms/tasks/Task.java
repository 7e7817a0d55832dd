// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.tasks;

/**
 * An asynchronous operation's outcome. Listeners run on the main looper (posted), also when they
 * are added after the task completed. Instances come from TaskCompletionSource.
 */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
