/*
 * Static helpers that compare the running device's API level with KitKat, Honeycomb and
 * Marshmallow, so callers can branch on platform version.
 */
package com.sylavik.contractorsclub.common;

import android.os.Build;

public class CommonUtils {

    public static boolean isBelowKITKAT(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
    public static boolean isBelowHONEYCOMB(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAboveMarshmallow() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    }
}
