/*
 * Backend stand-in (stubs/server): one PHP script of the app's backend, answered from the Store.
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonElement;

public interface Script {

    /**
     * The reply body for one request to this script.
     */
    JsonElement handle(Request request, Store store);
}
