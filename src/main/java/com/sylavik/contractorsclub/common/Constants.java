/*
 * Groups app-wide constant values into nested interfaces: timing and distance thresholds,
 * preference keys, activity request codes and bill image categories.
 */
package com.sylavik.contractorsclub.common;

public interface Constants {

    interface HomeWaitConstants {
        /**
         * 10 × 60 × 1000 = 600,000 milliseconds.
         */
        long TEN_MINUTES = 10 * 60 * 1000;
        double HOME_DISTANCE_WAIT = 0.1;
    }

    /**
     * Keys for the SharedPreferences file that PreferenceManager reads and writes; renaming one
     * leaves values already saved under the old key unreachable.
     */
    interface SharedPrefKey {

        String HOME_LAT = "HOME_LAT";
        String HOME_LONG = "HOME_LONG";
        String DAY_CLOSE_FLAG = "DAY_CLOSE_FLAG";
        String JOB_ID = "JOB_ID";

        String USER_TOKEN = "USER_TOKEN";
        String USER_NAME = "USER_NAME";
        String USER_MAIL_ID = "USER_MAIL_ID";
        String USER_MOBILE_NO = "USER_MOBILE_NO";
        String USER_ID = "USER_ID";
        String USER_TYPE = "USER_TYPE";

    }

    interface Common {

    }

    interface RequestCodes {
        /**
         * ImagePickerContext starts its pickers with these codes, and the caller's onActivityResult
         * tests for the same values.
         */
        int PICK_GALLERY_IMAGE_REQUEST_CODE = 0x04;
        int PICK_CAMERA_IMAGE_REQUEST_CODE = 0x05;
    }

    interface BillImageType {

        /**
         * Codes run from 1 to 5, one per bill category.
         */
        int HOTEL = 0x01;
        int BREAK_FAST = 0x02;
        int LUNCH = 0x03;
        int DINNER = 0x04;
        int OTHERS = 0x05;

    }
}
