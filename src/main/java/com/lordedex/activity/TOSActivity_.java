/*
 * Wires TOSActivity to preferences, the API client and a customer presenter, then binds its views.
 * onCreate runs init_ under this instance's view-change notifier before the base onCreate, so the
 * presenter listener is attached first. It then restores the previous notifier and sets the web
 * view layout. Each setContentView overload notifies listeners, which triggers onViewChanged to
 * find the web view and toolbar by id and call setupView. The web page load and the alert
 * therefore wait until the layout exists.
 */
package com.lordedex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.application.MyApplication_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TOSActivity_
    extends TOSActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is kept so it can be restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_webview);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(this);
        settingsPrefs = new SettingsPrefs(this);
        // Registers on the notifier installed by onCreate, so this activity's setContentView calls
        // reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        appApiClient = AppApiClient.getInstance(this);
        presenter = CustomerRequestProvider.create(this);
        initPresenter();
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
        this.webView = hasViews.internalFindViewById(R.id.webview);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar_tos);
        // setupView uses both the web view and the toolbar, so it is called only after both are
        // found.
        setupView();
    }

}
