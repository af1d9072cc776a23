/*
 * Supplies the two locales CurrencyFormatter matches with equals: US and pl-PL.
 */
package com.lordedex.util;

import java.util.Locale;

public class SupportedLocales {
    public static Locale getUsLocale() {
        return Locale.US;
    }

    public static Locale getPolishLocale() {
        return new Locale("pl", "PL");
    }
}
