/*
 * Two stateless checks on form text; both return false for null and ignore white space around the
 * text.
 */
package com.beltebex.vaidationutils;

import android.content.Context;

/**
 * Field checks shared by the app's forms.
 */
public class ValidationUtils {

    public ValidationUtils(Context context) {
    }

    /**
     * True when the text holds something besides white space; the forms show their error when
     * this returns false.
     */
    public boolean isEmptyEditText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * True for a six-digit Indian PIN code, whose first digit is never 0.
     */
    public boolean isValidPincode(String pincode) {
        // Trimming first lets " 560001 " pass, while "056001" fails on its leading 0 and "56001"
        // fails with only five digits.
        return pincode != null && pincode.trim().matches("[1-9][0-9]{5}");
    }
}
