// Stand-in for Braintree's Card (tokenize). No payment service can be had here: a card whose number (Luhn)
// and expiry are valid gets a nonce made from it; otherwise the error listeners get the reason.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class Card {

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String error = cardBuilder.validationError();
        if (error != null) {
            // Braintree reports a rejected card from its gateway as an ErrorWithResponse; here a
            // plain Exception carries only the message.
            fragment.postError(new Exception(error));
        } else {
            fragment.postNonce(cardBuilder.nonce(fragment.getAuthorization()));
        }
    }
}
