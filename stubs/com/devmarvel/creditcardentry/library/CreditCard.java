// Stand-in for CreditCardEntry's CreditCard: the card read from the form (a number, b security code,
// c expiry month, d expiry year).
package com.devmarvel.creditcardentry.library;

public class CreditCard {

    private final String cardNumber;
    private final String securityCode;
    private final Integer expMonth;
    private final Integer expYear;

    CreditCard(String cardNumber, String securityCode, Integer expMonth, Integer expYear) {
        this.cardNumber = cardNumber;
        this.securityCode = securityCode;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String a() {
        return cardNumber;
    }

    public String b() {
        return securityCode;
    }

    public Integer c() {
        return expMonth;
    }

    public Integer d() {
        return expYear;
    }
}
