/*
 * Unit tests for ValidateUtils run under Robolectric with a plain Application, so the
 * weak-password list can be read through the context set in ContextHolder. Before each test the
 * context is set and the static worstPasswords field is cleared, so no test sees a list left by
 * another. The tests cover phone and ID-card formats, password length and strength, the
 * weak-password rules, repeated patterns, masked text and numeric ranges.
 */
package com.fensano;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone, ID-card and password checks, with the weak-password list read from the app's assets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidateUtilsTest {

    @Before
    public void setUp() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        ValidateUtils.worstPasswords = null;
    }

    @Test
    public void checksAPhoneAnIdCardAndAPassword() {
        assertTrue(ValidateUtils.isPhoneNumber("13812345678"));
        assertTrue(ValidateUtils.isIdCard("11010519491231002X"));
        assertTrue(ValidateUtils.checkPassword("Tk9#mZ2!xq"));
        assertFalse(ValidateUtils.checkPassword("woaini520"));
    }

    @Test
    public void passwordLengthAndStrength() {
        // Length is accepted from 6 to 16 characters, both ends included: 5 and 17 fail.
        assertFalse(ValidateUtils.isValidPasswordLength("12345"));
        assertTrue(ValidateUtils.isValidPasswordLength("123456"));
        assertTrue(ValidateUtils.isValidPasswordLength("1234567890123456"));
        assertFalse(ValidateUtils.isValidPasswordLength("12345678901234567"));
        // Too short, a single repeated character, ascending digits, descending letters and
        // "abc123" are each refused as weak.
        assertFalse(ValidateUtils.isStrongPassword("x7K"));
        assertFalse(ValidateUtils.isStrongPassword("aaaaaa"));
        assertFalse(ValidateUtils.isStrongPassword("345678"));
        assertFalse(ValidateUtils.isStrongPassword("fedcba"));
        assertFalse(ValidateUtils.isStrongPassword("abc123"));
        assertTrue(ValidateUtils.isStrongPassword("x7Kq2mP9"));
    }

    @Test
    public void phoneNumbersAndIdCards() {
        // A +86 prefix is accepted, while a number starting 12 or one with only 10 digits is
        // refused.
        assertTrue(ValidateUtils.isPhoneNumber("+8613812345678"));
        assertFalse(ValidateUtils.isPhoneNumber("12812345678"));
        assertFalse(ValidateUtils.isPhoneNumber("1381234567"));
        assertTrue(ValidateUtils.isMobileNumber("13812345678"));
        assertFalse(ValidateUtils.isMobileNumber("1381234567"));
        // ID cards have 15 or 18 characters, so 16 fails, and an 18-character one may end in X but
        // not Y.
        assertTrue(ValidateUtils.isIdCard("110105194912310"));
        assertFalse(ValidateUtils.isIdCard("1101051949123100"));
        assertFalse(ValidateUtils.isIdCard("11010519491231002Y"));
    }

    @Test
    public void eachWeakPasswordRuleRefuses() {
        // Each password here is refused for a different reason: runs of letters or digits, an
        // ID-card number, a phone number, and mixed repeats.
        assertFalse(ValidateUtils.checkPassword("abcdefghij"));
        assertFalse(ValidateUtils.checkPassword("1234567890"));
        assertFalse(ValidateUtils.checkPassword("11010519491231002X"));
        assertFalse(ValidateUtils.checkPassword("+8613812345678"));
        assertFalse(ValidateUtils.checkPassword("zsf1234567"));
        assertFalse(ValidateUtils.checkPassword("ab12_x"));
        assertFalse(ValidateUtils.checkPassword("aaa111bbb"));
    }

    @Test
    public void repeatedPatternsNeedRunsOfOneLength() {
        // Runs all of length 2 with a repeat pass; runs of lengths 3 and 2, or a single run, fail.
        assertTrue(ValidateUtils.isRepeatedPattern("aabbaacc"));
        assertFalse(ValidateUtils.isRepeatedPattern("aaabb"));
        assertFalse(ValidateUtils.isRepeatedPattern("aaaa"));
        assertFalse(ValidateUtils.isRepeatedPattern("aabbccdd"));
    }

    @Test
    public void maskedTextAndRanges() {
        // Masked text needs "##" on both sides, and isInRange includes the lower bound but not the
        // upper, so 3 in 3..5 passes and 5 fails.
        assertTrue(ValidateUtils.isMaskedText("##abc##"));
        assertFalse(ValidateUtils.isMaskedText("#abc##"));
        assertTrue(ValidateUtils.isInRange(3, 3, 5));
        assertFalse(ValidateUtils.isInRange(5, 3, 5));
    }
}
