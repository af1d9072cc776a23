// Stand-in for Braintree's BraintreeErrorListener: gets the error of a failed tokenization.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {

    void onError(Exception error);
}
