/*
 * Builds the activity's dependencies and views in a fixed order during onCreate. init_ runs while
 * this instance's notifier is swapped in, so its listener registration lands on
 * onViewChangedNotifier_, and the previous notifier is restored after super.onCreate. Setting the
 * layout then fires that notifier, which makes onViewChanged look up toolbar and webView and call
 * setupViews.
 */
package com.lordedex.membershipagreement;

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

public final class ViewMembershipAgreementActivity_ extends ViewMembershipAgreementActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration calls made in init_ go to whichever notifier is current, so this swap must
        // happen before init_ runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, but the overrides notify through the
        // onViewChangedNotifier_ field directly, so this listener still fires.
        setContentView(R.layout.view_membership_agreement);
    }

    private void init_(Bundle savedInstanceState) {
        // These assign inherited fields, so they are filled before super.onCreate runs.
        userPrefs = new UserPrefs(this);
        settingsPrefs = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        appApiClient = AppApiClient.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content again would repeat the
        // view lookup and run setupViews a second time.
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
        toolbar = hasViews.internalFindViewById(com.jumio.nv.barcode.R.id.toolbar);
        webView = hasViews.internalFindViewById(R.id.webview);
        // Runs only after both views have been looked up, which setupViews depends on.
        setupViews();
    }

}
