/*
 * Wires RegistrationActivity to its preferences, API client, presenter and registration
 * repository, then binds its views once the layout is set. onCreate installs this instance's
 * view-change notifier and runs init_ before the base onCreate, so dependencies and the presenter
 * listener exist first. It then restores the previous notifier and sets the registration layout.
 * Every setContentView overload notifies listeners, which triggers onViewChanged to look up the
 * pager, toolbar and background image by id and then set up the pager. As a result, the presenter
 * is attached before any view exists.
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
import com.lordedex.presenter.RegistrationRepositoryFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistrationActivity_
    extends RegistrationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once setup
        // is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_registration);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(this);
        settingsPrefs = new SettingsPrefs(this);
        // Registers on the notifier installed by onCreate, so this activity's own setContentView
        // calls reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        appApiClient = AppApiClient.getInstance(this);
        presenter = CustomerRequestProvider.create(this);
        registrationManager = RegistrationRepositoryFactory.create(this);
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
        this.pager = hasViews.internalFindViewById(R.id.pager_registration);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar_registration);
        this.backgroundView = hasViews.internalFindViewById(R.id.iv_registration_background);
        // setupPager uses the pager and toolbar, so it runs only after both are looked up.
        setupPager();
    }

}
