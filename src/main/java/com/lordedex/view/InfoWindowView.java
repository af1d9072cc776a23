/*
 * Shows a time and address and toggles a walking section; its three package-private fields are
 * assigned by the inflating subclass, and each of its three methods dereferences one of them.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoWindowView extends RelativeLayout {

    TextView timeText;
    TextView addressText;
    View walkingLayout;


    public InfoWindowView(Context context) {
        super(context);
    }

    public void setTimeAndAddress(String time, String address) {
        timeText.setText(time);
        addressText.setText(address);
    }

    public void showWalking() {
        walkingLayout.setVisibility(View.VISIBLE);
    }

    public void hideWalking() {
        // GONE rather than INVISIBLE, so the section takes no space.
        walkingLayout.setVisibility(View.GONE);
    }

}
