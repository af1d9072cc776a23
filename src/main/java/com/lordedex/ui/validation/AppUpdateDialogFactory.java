/*
 * Builds an AppUpdateDialog whose inherited context field is set to the given context.
 * Construction goes through the static create method because the constructor is private.
 */
package com.lordedex.ui.validation;

import android.content.Context;

public final class AppUpdateDialogFactory extends AppUpdateDialog {

    private Context context_;

    private AppUpdateDialogFactory(Context context) {
        context_ = context;
        initContext();
    }

    public static AppUpdateDialogFactory create(Context context) {
        return new AppUpdateDialogFactory(context);
    }

    private void initContext() {
        this.context = context_;
    }

}
