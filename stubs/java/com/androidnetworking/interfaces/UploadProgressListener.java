/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.interfaces;

/**
 * Told how much of the request body has been written so far. Called on the main looper, before
 * the reply's callback.
 */
public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
