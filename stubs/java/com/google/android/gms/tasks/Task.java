// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.tasks;

/**
 * An asynchronous operation's outcome. Listeners run on the main looper (posted), also when they
 * are added after the task completed. Instances come from TaskCompletionSource.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws IllegalStateException if not complete, RuntimeExecutionException if failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
