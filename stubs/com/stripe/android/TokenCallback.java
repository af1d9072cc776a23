// Stand-in for Stripe Android's TokenCallback: gets the token made from a card, or the error.
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {

    public abstract void onSuccess(Token token);

    public abstract void onError(Exception error);
}
