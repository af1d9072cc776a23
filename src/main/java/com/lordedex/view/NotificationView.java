/*
 * Shows a notification's title, body and image and exposes its button so callers can attach
 * behaviour; the inflating subclass must fill the four fields before these methods are called.
 */
package com.lordedex.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lordedex.model.NotificationContent;

public class NotificationView extends RelativeLayout {

    TextView titleText;
    TextView bodyText;
    ImageView image;
    Button button;

    public NotificationView(Context context) {
        super(context);
    }

    /**
     * Lets a body longer than the text view scroll inside it instead of being cut off.
     */
    void setupScrolling() {
        bodyText.setMovementMethod(new ScrollingMovementMethod());
    }

    public void setNotification(NotificationContent notification) {

        titleText.setText(notification.getTitle());
        bodyText.setText(notification.getBody());

        // Picasso loads the image off the main thread, and fit with centerInside scales it to the
        // ImageView's size while keeping it entirely inside the bounds.
        Picasso.with(getContext())
                .load(notification.getImageUrl())
                .fit()
                .centerInside()
                .into(image);

    }

    public Button getNotificationButton(){
        return button;
    }

}
