/*
 * Shows one payment line, a label and a signed amount, coloured green when it is a discount.
 */
package com.lordedex.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.PaymentDisplay;

public class PaymentDisplayView extends RelativeLayout {

    TextView displayText;
    TextView amountText;

    public PaymentDisplayView(Context context) {
        super(context);
    }

    public void setPaymentDisplay(PaymentDisplay paymentDisplay) {

        // A discount of 5 shows as -5 with both texts in material_green300; any other amount, say
        // 5, shows as +5 and keeps the texts' current colour.
        if (paymentDisplay.isDiscount()) {

            amountText.setText("-" + paymentDisplay.getAmount());
            displayText.setText(paymentDisplay.getDisplay());

            amountText.setTextColor(getContext().getResources().getColor(R.color.material_green300));
            displayText.setTextColor(getContext().getResources().getColor(R.color.material_green300));

        } else {

            amountText.setText("+" + paymentDisplay.getAmount());
            displayText.setText(paymentDisplay.getDisplay());

        }

    }

}
