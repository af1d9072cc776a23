/*
 * Shows a payment card's type and, after a fixed prefix, its last four digits, using text views
 * bound by the inflating subclass.
 */
package com.lordedex.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.model.api.Card;

public class PaymentCardView extends RelativeLayout {

    TextView cardTypeText;

    TextView lastFourText;

    public PaymentCardView(Context context) {
        super(context);
    }

    public void setCard(final Card card) {

        cardTypeText.setText(card.getCardType());
        // Digits 4242 display as Ending in: 4242.
        lastFourText.setText("Ending in: " + card.getLastFourDigits());

    }

}
