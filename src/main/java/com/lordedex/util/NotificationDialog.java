/*
 * Shows a cancelable alert dialog that holds an inflated NotificationView filled with the first
 * notification of the list. The view's own button closes the dialog.
 */
package com.lordedex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lordedex.model.NotificationContent;
import com.lordedex.view.InflatedNotificationView;
import com.lordedex.view.NotificationView;

import java.util.ArrayList;

public class NotificationDialog {

    public static void show(Context context, ArrayList<NotificationContent> notificationContent) {
        final NotificationView notificationView = InflatedNotificationView.build(context);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setView(notificationView);
        dialogBuilder.setCancelable(true);

        // Only element 0 is shown, and later entries are ignored; an empty list throws
        // IndexOutOfBoundsException from ArrayList.get.
        notificationView.setNotification(notificationContent.get(0));
        final AlertDialog dialog = dialogBuilder.show();

        // The listener is attached after show() because it needs the returned dialog in order to
        // dismiss it.
        notificationView.getNotificationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
