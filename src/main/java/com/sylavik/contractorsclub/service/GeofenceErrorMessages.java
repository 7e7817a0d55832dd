/*
 * Turns geofencing failures into readable messages taken from string resources. The Exception
 * overload pulls the status code out of an ApiException and hands it to the int overload. Any
 * other exception type gets the generic unknown-error text. The class has only static methods and
 * cannot be instantiated.
 */
package com.sylavik.contractorsclub.service;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.sylavik.contractorsclub.R;

public class GeofenceErrorMessages {

    // Suppresses default constructor, ensuring non-instantiability.
    private GeofenceErrorMessages() {}

    /**
     * Returns the error string for a geofencing exception.
     */
    public static String getErrorString(Context context, Exception e) {
        // Only ApiException carries a status code. A null argument fails this instanceof check and
        // gets the unknown-error text.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            return getErrorString(context, apiException.getStatusCode());
        } else {
            return context.getResources().getString(R.string.unknown_geofence_error);
        }
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        // Only the three geofence status codes listed get their own message. Every other code,
        // including general status codes, falls through to the unknown-error string.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
