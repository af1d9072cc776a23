/*
 * Shows a dialog that cannot be cancelled, announcing an app release; its positive button opens
 * the app's store page. The message is a required-update or available-update sentence followed by
 * the release's own message. A FORCE release offers only the positive button. A SUGGEST release
 * adds a neutral button that reports the cancel choice to the UpdateListener. The context field
 * must be set before showUpdateDialog runs, as AppUpdateDialogFactory does.
 */
package com.lordedex.ui.validation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.api.AppRelease;

public class AppUpdateDialog {

    /**
     * Has package access so a subclass in this package can assign it. getString, the AlertDialog
     * builder and openStore all need it to be non-null.
     */
    Context context;
    private UpdateListener listener;

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void showUpdateDialog(AppRelease release) {

        StringBuilder builder = new StringBuilder();

        // Any update type other than FORCE gets the available-update wording, not just SUGGEST.
        if (release.getUpdateType() == AppRelease.UpdateType.FORCE) {
            builder.append(context.getString(R.string.an_update_is_required_dialog));
        } else {
            builder.append(context.getString(R.string.an_update_is_available_dialog));
        }
        builder.append(release.getMessage());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.app_update_title);
        // Back presses and taps outside cannot dismiss the dialog, so only its buttons close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(builder.toString())
                .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openStore();
                    }
                });

        // Only SUGGEST gets the cancel button; with FORCE the store button is the sole choice.
        if (release.getUpdateType() == AppRelease.UpdateType.SUGGEST) {
            dialogBuilder.setNeutralButton(R.string.cancel_app_update,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The listener must be set before a SUGGEST dialog is shown, because
                            // this call is made on it directly.
                            listener.onUpdateCancelled();
                        }
                    });
        }

        dialogBuilder.create().show();
    }

    /**
     * Tries the market: scheme first; if no activity handles it, the ActivityNotFoundException
     * leads to an https store page instead. A null package name opens nothing.
     */
    private void openStore() {
        String packageName = context.getPackageName();
        if (packageName != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    public interface UpdateListener {

        void onUpdateCancelled();

    }
}
