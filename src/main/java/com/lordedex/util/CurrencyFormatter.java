/*
 * Formats an amount as US dollars or Polish złoty text. format rejects a null locale and treats a
 * null value as 0. Amounts below 1 take the subcurrency path: the amount is multiplied by 100,
 * printed with no decimals, and followed by ¢ or gr. Other amounts get two decimals and $ or zł.
 * The pattern and symbol lookups match the locale with equals against SupportedLocales and throw
 * IllegalArgumentException for any other locale.
 */
package com.lordedex.util;

import java.util.Locale;

public class CurrencyFormatter {
    /**
     * Boxed constants; the comparison and multiplication below auto-unbox them together with
     * value.
     */
    private static final Double ZERO = 0d;
    private static final Double ONE = 1d;
    private static final Double HUNDRED = 100d;

    public static String format(Double value, Locale locale) {
        if (locale == null) {
            throw new IllegalArgumentException("Must specify a locale to convert currency");
        }

        String formattedCurrency;

        if (value == null) {
            value = ZERO;
        }

        // Example: 0.45 in the US locale gives 45.0, then "45¢"; 0.5 in Polish gives "50 gr".
        if (value < ONE) {
            String currencyPattern = getSubcurrencyPattern(locale);
            String currencySymbol = getSubcurrencySymbol(locale);
            double subcurrency = value * HUNDRED;

            formattedCurrency = String.format(currencyPattern, subcurrency, currencySymbol);
        } else {
            String currencyPattern = getCurrencyPattern(locale);
            String currencySymbol = getCurrencySymbol(locale);

            formattedCurrency = String.format(currencyPattern, value, currencySymbol);
        }

        return formattedCurrency;
    }

    private static String getCurrencyPattern(Locale locale) {
        String pattern;

        if (locale.equals(SupportedLocales.getUsLocale())) {
            // %2$s puts the symbol before the amount, and %1$.2f prints the amount with two
            // decimals.
            pattern = "%2$s%1$.2f";
        } else if (locale.equals(SupportedLocales.getPolishLocale())) {
            pattern = "%1$.2f %2$s";
        } else {
            throw new IllegalArgumentException("locale does not have a supported currency pattern");
        }

        return pattern;
    }

    private static String getCurrencySymbol(Locale locale) {
        String symbol;

        if (locale.equals(SupportedLocales.getUsLocale())) {
            symbol = "$";
        } else if (locale.equals(SupportedLocales.getPolishLocale())) {
            symbol = "zł";
        } else {
            throw new IllegalArgumentException("locale does not have a supported currency symbol");
        }

        return symbol;
    }

    private static String getSubcurrencyPattern(Locale locale) {
        String pattern;

        if (locale.equals(SupportedLocales.getUsLocale())) {
            // %.0f takes the first argument by ordinary position, and %2$s takes the symbol
            // explicitly.
            pattern = "%.0f%2$s";
        } else if (locale.equals(SupportedLocales.getPolishLocale())) {
            pattern = "%1$.0f %2$s";
        } else {
            throw new IllegalArgumentException("locale does not have a supported subcurrency pattern");
        }

        return pattern;
    }

    private static String getSubcurrencySymbol(Locale locale) {
        String symbol;

        if (locale.equals(SupportedLocales.getUsLocale())) {
            symbol = "¢";
        } else if (locale.equals(SupportedLocales.getPolishLocale())) {
            symbol = "gr";
        } else {
            throw new IllegalArgumentException("locale does not have a supported subcurrency symbol");
        }

        return symbol;
    }

}
