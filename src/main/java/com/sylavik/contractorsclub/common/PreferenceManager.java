/*
 * Gives process-wide access to one SharedPreferences file, named after the app's package and
 * private to it, holding session and location values. initInstance must run before any getInstance
 * call, otherwise getInstance returns null and every accessor fails on it. Each getter reads a key
 * from Constants.SharedPrefKey with a fallback default, and each setter writes through apply.
 */
package com.sylavik.contractorsclub.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static PreferenceManager preferenceInstance;
    /**
     * Static, so every caller shares this one handle, which is set together with the instance on
     * the first initInstance call.
     */
    private static SharedPreferences mSharedPreferences;

    private PreferenceManager() {

    }

    public static void initInstance(Context mContext) {

        // Later calls are ignored, even with a different Context.
        if (preferenceInstance == null) {

            preferenceInstance = new PreferenceManager();
            mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        }
    }

    public static PreferenceManager getInstance() {

        return preferenceInstance;
    }

    public String getUserToken() {

        // An empty string means no token has been saved.
        return mSharedPreferences.getString(Constants.SharedPrefKey.USER_TOKEN, "");
    }

    public void setUserToken(final String userToken) {

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        mSharedPreferences.edit().putString(Constants.SharedPrefKey.USER_TOKEN, userToken).apply();
    }

    public String getUserName() {

        return mSharedPreferences.getString(Constants.SharedPrefKey.USER_NAME, "");
    }

    public void setUserName( final String username) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.USER_NAME, username).apply();
    }

    public String getUserMobileNumber() {

        return mSharedPreferences.getString(Constants.SharedPrefKey.USER_MOBILE_NO, "");
    }

    public void setUserMobileNumber( final String mobileNumber) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.USER_MOBILE_NO, mobileNumber).apply();
    }

    public String getUserId() {

        return mSharedPreferences.getString(Constants.SharedPrefKey.USER_ID, "");
    }

    public void setUserId( final String id) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.USER_ID, id).apply();
    }

    public String getUserType() {

        return mSharedPreferences.getString(Constants.SharedPrefKey.USER_TYPE, "");
    }

    public void setUserType( final String type) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.USER_TYPE, type).apply();
    }


    public int getLocalJobId() {

        // Zero when no job id has been saved.
        return mSharedPreferences.getInt(Constants.SharedPrefKey.JOB_ID, 0);
    }

    public void setLocalJobId(final int id) {

        mSharedPreferences.edit().putInt(Constants.SharedPrefKey.JOB_ID, id).apply();
    }

    public boolean getCloseState() {

        // False until a close state is stored.
        return mSharedPreferences.getBoolean(Constants.SharedPrefKey.DAY_CLOSE_FLAG, false);
    }

    public void setCloseState(final boolean closeState) {

        mSharedPreferences.edit().putBoolean(Constants.SharedPrefKey.DAY_CLOSE_FLAG, closeState).apply();
    }

    public String getHomeLat() {

        // Latitude and longitude are kept as strings, not numbers; an empty string means none has
        // been saved.
        return mSharedPreferences.getString(Constants.SharedPrefKey.HOME_LAT, "");
    }

    public void setHomeLat(final String homeLat) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.HOME_LAT, homeLat).apply();
    }

    public String getHomeLong() {

        return mSharedPreferences.getString(Constants.SharedPrefKey.HOME_LONG, "");
    }

    public void setHomeLong(final String homeLong) {

        mSharedPreferences.edit().putString(Constants.SharedPrefKey.HOME_LONG, homeLong).apply();
    }
}
