// Stand-in for Braintree's PaymentMethodNonce: the nonce of a tokenized card (a() is getNonce).
package com.braintreepayments.api.models;

/**
 * Concrete here; Braintree's is abstract, with a subclass for each payment type.
 */
public class PaymentMethodNonce {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String a() {
        return nonce;
    }
}
