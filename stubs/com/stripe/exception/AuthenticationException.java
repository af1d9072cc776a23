// Stand-in for Stripe's AuthenticationException: the publishable key cannot be used.
package com.stripe.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
