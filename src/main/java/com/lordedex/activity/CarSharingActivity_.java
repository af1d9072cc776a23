/*
 * Builds the CarSharingActivity collaborators and binds its views. A private OnViewChangedNotifier
 * is swapped in as the current one for the span of init_ and super.onCreate, so the
 * registerOnViewChangedListener call lands on this instance's notifier, and the previous one is
 * put back so other screens keep theirs. Some collaborators come from factories and others from
 * getInstance singletons, so a singleton presenter is shared with anything else that obtains it.
 * The menu inflation and the routing of menu items to superclass handlers also live here.
 */
package com.lordedex.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.application.MyApplication_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.fragment.LoginFragment;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.AuthenticationPresenterFactory;
import com.lordedex.presenter.CarSharingVehiclesPresenterSingleton;
import com.lordedex.presenter.CustomerPresenterSingleton;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.presenter.GenericPresenterFactory;
import com.lordedex.presenter.NotificationZonesPresenterFactory;
import com.lordedex.presenter.ReleasePresenterFactory;
import com.lordedex.presenter.ServiceListRequestProvider;
import com.lordedex.presenter.SettingsPresenterFactory;
import com.lordedex.presenter.SystemStatusPresenterSingleton;
import com.lordedex.rest.AppApiClient;
import com.lordedex.ui.validation.AppUpdateDialogFactory;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Same wiring as RegistrationActivity_, for the main screen: prefs, presenters and the update
 * dialog are set and injectDependencies runs before super.onCreate; the views and the login
 * fragment are bound once the layout is set, then initViews runs.
 */
public final class CarSharingActivity_
    extends CarSharingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be restored below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView, which fires this instance's notifier through its field
        // and does not need it to be current.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and then initViews. The views are null until this line.
        setContentView(R.layout.activity_carsharing);
    }

    private void init_(Bundle savedInstanceState) {
        // The prefs and clients are set first, and injectDependencies at the end of this method
        // runs only after every field is filled.
        userPrefs = new UserPrefs(this);
        settingsPrefs = new SettingsPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        // appApiClient here and apiClient below are both filled by AppApiClient.getInstance(this).
        appApiClient = AppApiClient.getInstance(this);
        settingsPresenter = SettingsPresenterFactory.create(this);
        authenticationPresenter = AuthenticationPresenterFactory.create(this);
        customerPresenter = CustomerPresenterSingleton.getInstance(this);
        vehiclesPresenter = CarSharingVehiclesPresenterSingleton.getInstance(this);
        systemStatusPresenter = SystemStatusPresenterSingleton.getInstance(this);
        customerRequest = CustomerRequestProvider.create(this);
        apiClient = AppApiClient.getInstance(this);
        rideApiPresenter = GenericPresenterFactory.create(this);
        appUpdateDialog = AppUpdateDialogFactory.create(this);
        releasePresenter = ReleasePresenterFactory.create(this);
        notificationZonesPresenter = NotificationZonesPresenterFactory.create(this);
        serviceListRequest = ServiceListRequestProvider.create(this);
        // Called last, after the presenters and providers above are in place, and still before
        // super.onCreate.
        injectDependencies();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after every setContentView means that replacing the layout rebinds all view
        // fields and runs initViews again.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both fields stay null until this runs, and findItem gives null for an id the menu does
        // not contain.
        getMenuInflater().inflate(R.menu.menu_carsharing, menu);
        statusMenuItem = menu.findItem(R.id.action_login);
        cancelMenuItem = menu.findItem(R.id.action_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance, so an item it handles never reaches the id checks
        // below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_login) {
            toggleLoginFragment(item);
            return true;
        }
        if (itemId == R.id.action_skip) {
            skipAddress(item);
            return true;
        }
        if (itemId == R.id.action_call_support) {
            callSupport();
            return true;
        }
        // Ids not matched above are reported as unhandled.
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The login fragment is declared in the layout, so it exists once the layout is set.
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.contentView = hasViews.internalFindViewById(R.id.layout_content);
        this.drawerLayout = hasViews.internalFindViewById(R.id.layout_drawer);
        this.navigationView = hasViews.internalFindViewById(R.id.navigation_view);
        this.headerLayout = hasViews.internalFindViewById(R.id.layout_header);
        this.footerLayout = hasViews.internalFindViewById(R.id.layout_footer);
        this.warningBanner = hasViews.internalFindViewById(R.id.layout_warning);
        this.warningText = hasViews.internalFindViewById(R.id.tv_warning);
        // findFragmentById gives null if no fragment with that id is present, and the cast passes
        // null through unchanged.
        this.loginFragment = ((LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login));
        initViews();
    }

}
