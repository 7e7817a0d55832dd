package io.realm;

import android.content.Context;

/**
 * Stand-in for Realm (not servable on the JVM): placeholder until the in-memory store lands.
 */
public class Realm {
    public static void init(Context context) {
    }
}
