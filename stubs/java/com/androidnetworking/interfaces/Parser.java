/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.interfaces;

/**
 * Holder of the parser factory type handed to AndroidNetworking.setParserFactory. The app only
 * asks for JSON objects and arrays, which this stand-in parses with org.json itself, so a factory
 * carries no behaviour here.
 */
public final class Parser {

    private Parser() {
    }

    /**
     * Base of the factories the app may install.
     */
    public abstract static class Factory {
    }
}
