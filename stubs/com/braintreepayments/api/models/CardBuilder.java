// Stand-in for Braintree's CardBuilder: the entered card (a number, c expiration month, d expiration year,
// b cvv, e postal code), with the number (Luhn) and expiry checks and the nonce made from it.
package com.braintreepayments.api.models;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

public class CardBuilder {

    private String number;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    public CardBuilder a(String number) {
        this.number = number;
        return this;
    }

    public CardBuilder c(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder d(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public CardBuilder b(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public CardBuilder e(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /** Why the card cannot be tokenized, or null when its number and expiry are valid. */
    public String validationError() {
        // Braintree checks the card on its gateway, not in the builder; here the number and expiry
        // are checked locally, after spaces and dashes are removed.
        String digits = number != null ? number.replaceAll("[\\s-]", "") : "";
        if (!luhnValid(digits)) {
            return "Credit card number is invalid";
        }
        if (!expiryValid()) {
            return "Expiration date is invalid";
        }
        return null;
    }

    /** The nonce for this card under the given authorization. */
    public PaymentMethodNonce nonce(String authorization) {
        String card = authorization + "|" + number + "|" + expirationMonth + "/" + expirationYear + "|" + cvv
                + "|" + postalCode;
        // The same inputs always give the same nonce here, while Braintree's server issues a new
        // nonce for every tokenization.
        return new PaymentMethodNonce(UUID.nameUUIDFromBytes(card.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private static boolean luhnValid(String digits) {
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean expiryValid() {
        int month;
        int year;
        try {
            month = Integer.parseInt(expirationMonth.trim());
            year = Integer.parseInt(expirationYear.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        year = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }
}
