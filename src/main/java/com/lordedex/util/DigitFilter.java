/*
 * Strips every non-digit character, so "a1-b2 3" becomes "123".
 */
package com.lordedex.util;

public class DigitFilter {
    public static String stripNonDigits(String input) { return input.replaceAll("[^\\d]", ""); }
}
