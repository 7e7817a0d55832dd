// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
