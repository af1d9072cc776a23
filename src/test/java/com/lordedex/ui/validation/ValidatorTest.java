/*
 * Plain JUnit tests of the form validators, where each case feeds one value through check and
 * asserts isValid, covering regex matching, inclusive length limits and empty input.
 */
package com.lordedex.ui.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The field rules the login, registration and address forms rest on. */
public class ValidatorTest {

    private static boolean check(Validator validator, String value) {
        // One validator can be checked against many values in turn, because each call sets the
        // value before asking isValid.
        validator.setValue(value);
        return validator.isValid();
    }

    @Test
    public void regexMatchesTheWholeValueWithWhitespaceStripped() {
        RegexValidator postalCode = new RegexValidator("\\d\\d\\-\\d\\d\\d", "invalid");
        assertTrue(check(postalCode, "12-345"));
        // Whitespace is stripped before matching, so " 12 -345 " is read as "12-345" and passes.
        assertTrue(check(postalCode, " 12 -345 "));
        // Longer or prefixed values fail, so the pattern must cover the whole value, not just part
        // of it.
        assertFalse(check(postalCode, "12-3456"));
        assertFalse(check(postalCode, "x12-345"));
    }

    @Test
    public void lengthLimitsAreInclusive() {
        assertTrue(check(new MaxLengthValidator(3, "long"), "abc"));
        assertFalse(check(new MaxLengthValidator(3, "long"), "abcd"));
        assertTrue(check(new MinLengthValidator(3, "short"), "abc"));
        assertFalse(check(new MinLengthValidator(3, "short"), "ab"));
    }

    @Test
    public void notEmptyRejectsBlankInput() {
        assertFalse(check(new NotEmptyValidator("empty"), ""));
        assertTrue(check(new NotEmptyValidator("empty"), "a"));
    }
}
