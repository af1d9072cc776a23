package com.lordedex.rate.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class RateAppPreferences extends SharedPreferencesHelper {

    public RateAppPreferences(final Context context) {
        // Keep the file name and key names fixed, or values saved earlier are no longer found.
        super(context.getSharedPreferences("RateAppSharedPreferences", Context.MODE_PRIVATE));
    }

    // Note that rateAppRequested is false by default.
    public BooleanPrefField rateAppRequested() {
        return booleanField("rateAppRequested", false);
    }

}
