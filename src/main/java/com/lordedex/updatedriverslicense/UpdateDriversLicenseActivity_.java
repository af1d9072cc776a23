/*
 * Wires the activity's fields and views before they are used. onCreate installs this activity's
 * own OnViewChangedNotifier while initFields runs, so the listener registered there attaches to
 * that notifier; it then restores the previous notifier and sets the layout. Each setContentView
 * overload notifies the listener, and onViewChanged looks up the toolbar and calls setupToolbar.
 * The toolbar is therefore configured every time content is set, and only after the views exist.
 */
package com.lordedex.updatedriverslicense;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.application.MyApplication_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateDriversLicenseActivity_
    extends UpdateDriversLicenseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround initFields, because registerOnViewChangedListener adds to
        // whichever notifier is current; without it onViewChanged would not fire for this
        // activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content after the superclass onCreate triggers onViewChanged and, through
        // it, the toolbar setup.
        setContentView(R.layout.update_drivers_license);
    }

    private void initFields(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(this);
        settingsPrefs = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        appApiClient = AppApiClient.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        setupToolbar();
    }

}
