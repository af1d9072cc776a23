// Stand-in for Braintree's BraintreeFragment: holds the authorization and the listeners that a tokenization
// (Card.tokenize) reports to, on the main thread.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain object here, never attached to the activity, unlike Braintree's, which is a Fragment
 * added to it.
 */
public class BraintreeFragment {

    private final String authorization;
    private final List<PaymentMethodNonceCreatedListener> nonceListeners = new ArrayList<>();
    private final List<BraintreeErrorListener> errorListeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BraintreeFragment(String authorization) {
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization)
            throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        // Any non-blank text is accepted here; Braintree parses it as a tokenization key or client
        // token and rejects other strings.
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment(authorization);
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        nonceListeners.add(listener);
    }

    public void addListener(BraintreeErrorListener listener) {
        errorListeners.add(listener);
    }

    String getAuthorization() {
        return authorization;
    }

    void postNonce(final PaymentMethodNonce nonce) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (PaymentMethodNonceCreatedListener listener : nonceListeners) {
                    listener.onPaymentMethodNonceCreated(nonce);
                }
            }
        });
    }

    void postError(final Exception error) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (BraintreeErrorListener listener : errorListeners) {
                    listener.onError(error);
                }
            }
        });
    }
}
