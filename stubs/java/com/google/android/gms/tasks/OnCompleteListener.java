// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
