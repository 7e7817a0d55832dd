/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

/**
 * Receives a reply parsed as a JSON array, or the error. Called on the main looper.
 */
public interface JSONArrayRequestListener {

    void onResponse(JSONArray response);

    void onError(ANError anError);
}
