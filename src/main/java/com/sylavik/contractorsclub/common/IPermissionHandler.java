/*
 * Declares a location-permission request hook and its request code, 44.
 */
package com.sylavik.contractorsclub.common;

import android.app.Activity;

public interface IPermissionHandler {
     int PERMISSIONS_REQUEST_LOCATION = 44;
     void callLocationPermissionHandler(Activity mContext);

}
