/*
 * Shows a yes/no prompt asking the user to rate the app. Choosing the positive button opens the
 * app's store page through a view intent, while Cancel has no listener and simply closes the
 * dialog.
 */
package com.lordedex.rate.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.lordedex.carsharing.omni.R;

public class RateAppDialog {

    public static void showRatePrompt(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.would_you_like_to_rate_this_app);
        builder.setPositiveButton(R.string.rate, new RateClickListener(context));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private static final class RateClickListener implements DialogInterface.OnClickListener {

        private final Context context;

        private RateClickListener(final Context context) {
            this.context = context;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The package name is passed as the format argument of the google_play_app_uri string,
            // so that resource is expected to hold a placeholder for it; the formatted text is
            // then parsed as the URI to view.
            final Uri appUri = Uri.parse(context.getString(R.string.google_play_app_uri,
                    "com.lordedex.carsharing.omni"));
            final Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
            context.startActivity(intent);
            dialog.dismiss();
        }

    }

}
