/*
 * Checks the rules shared by forms and lists, with Robolectric supplying an application context:
 * the text and PIN code checks of ValidationUtils, the labels of Utility.getCategory, and the date
 * conversion, phone filter and rounding of CodeSnippets. Each test calls only static or freshly
 * built helpers, so the tests share no state and may run in any order.
 */
package com.sylavik.contractorsclub;

import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shared rules the forms and lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void validationTreatsFilledTextAsValidAndChecksPinCodes() {
        ValidationUtils validation = new ValidationUtils(RuntimeEnvironment.getApplication());
        assertTrue(validation.isEmptyEditText("Ravi"));
        // isEmptyEditText answers true for text with content, and false for whitespace-only text
        // and for null.
        assertFalse(validation.isEmptyEditText("   "));
        assertFalse(validation.isEmptyEditText(null));
        assertTrue(validation.isValidPincode("560001"));
        // A PIN code passes only as six digits not starting with 0; a leading zero, five digits or
        // a letter each fail.
        assertFalse(validation.isValidPincode("060001"));
        assertFalse(validation.isValidPincode("56001"));
        assertFalse(validation.isValidPincode("56000a"));
    }

    @Test
    public void painterCategoryCodesReadAsTheLabelsAddPainterOffers() {
        assertEquals("REG", Utility.getCategory("1"));
        assertEquals("VCC", Utility.getCategory("2"));
        assertEquals("", Utility.getCategory("9"));
    }

    @Test
    public void pickedDatesRoundTripAndPhonesAreIndianMobiles() {
        Calendar picked = Calendar.getInstance();
        picked.set(2026, Calendar.MARCH, 7);
        // getOrdinaryDate writes day/month/year with a two-digit day and month, and
        // getCalendarToStandard parses that text back to the same day and month.
        String text = CodeSnippets.getOrdinaryDate(picked);
        assertEquals("07/03/2026", text);
        Calendar back = CodeSnippets.getCalendarToStandard(text);
        assertEquals(7, back.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, back.get(Calendar.MONTH));
        // getDateFormat turns a 24-hour server timestamp into the same day-first form with a
        // 12-hour clock and AM/PM, so 14:05 reads 02:05 PM.
        assertEquals("07/03/2026 02:05 PM", CodeSnippets.getDateFormat("2026-03-07 14:05:00"));

        // A ten-digit number starting with 9 passes with or without +91; one starting with 1, or
        // one of only five digits, fails.
        assertTrue(CodeSnippets.filterPhone("9876543210"));
        assertTrue(CodeSnippets.filterPhone("+919876543210"));
        assertFalse(CodeSnippets.filterPhone("1234567890"));
        assertFalse(CodeSnippets.filterPhone("98765"));
        // With a delta of 0, rounding 2.345 to two places must give exactly 2.35, so the half
        // rounds up.
        assertEquals(2.35, CodeSnippets.round(2.345, 2), 0);
    }
}
