/*
 * Stand-in for Realm (io.realm), written from this app's callers, not from the library's code.
 */
package io.realm;

/**
 * Base of the app's stored model classes. The in-memory Realm keeps the objects themselves, so a
 * change made to one found by a query is seen by every later query; the fields are read by name.
 */
public abstract class RealmObject {
}
