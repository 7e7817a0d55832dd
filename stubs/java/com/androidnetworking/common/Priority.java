/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.common;

/**
 * How urgently a request is run. Queued requests of a higher priority are sent before those of a
 * lower one; requests of the same priority go in the order they were made.
 */
public enum Priority {
    /**
     * The library's enum also has LOW and IMMEDIATE.
     */
    MEDIUM,
    HIGH
}
