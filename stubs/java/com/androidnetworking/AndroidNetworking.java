/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.internal.ANRequestQueue;
import com.androidnetworking.interfaces.Parser;

import okhttp3.OkHttpClient;

/**
 * Entry point: starts a request builder for a URL. Requests are sent with OkHttp on worker
 * threads and their callbacks run on Android's main looper. Without initialize a default
 * OkHttpClient is used.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Sends later requests through a default OkHttpClient.
     */
    public static void initialize(Context context) {
        // The context is ignored in this stub; the library's initialize also uses it to set up its
        // client's response cache.
        ANRequestQueue.setClient(new OkHttpClient());
    }

    /**
     * Sends later requests through the given client (its timeouts, interceptors and so on).
     */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        ANRequestQueue.setClient(okHttpClient);
    }

    /**
     * Takes the factory and keeps nothing: JSON object and array replies are parsed with org.json
     * whatever it is.
     */
    public static void setParserFactory(Parser.Factory parserFactory) {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    /**
     * A multipart/form-data POST.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
