// Stand-in for Braintree's InvalidArgumentException: the client token or tokenization key cannot be used.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
