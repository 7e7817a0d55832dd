/*
 * Stand-in for jackson-android-networking (com.jacksonandroidnetworking), written from this app's
 * callers, not from the library's code.
 */
package com.jacksonandroidnetworking;

import com.androidnetworking.interfaces.Parser;

/**
 * The factory the app hands to AndroidNetworking.setParserFactory. The app never asks for replies
 * as Java objects, so it is a plain marker.
 */
public class JacksonParserFactory extends Parser.Factory {
}
