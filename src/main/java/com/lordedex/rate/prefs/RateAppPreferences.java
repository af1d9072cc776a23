package com.lordedex.rate.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class RateAppPreferences extends SharedPreferencesHelper {

    public RateAppPreferences(final Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Keep the file name and key names fixed, or values saved
        // earlier are no longer found.
        super(context.getSharedPreferences("RateAppSharedPreferences", 0));
    }

    // Note that rateAppRequested is false by default.
    public BooleanPrefField rateAppRequested() {
        return booleanField("rateAppRequested", false);
    }

}
