/*
 * Runs the main map screen: it attaches presenters to callback views, restores the signed-in
 * session at startup, and swaps full-screen fragments into a single container whose back stack
 * decides how the drawer and toolbar look. initViews either refreshes a stored token or starts the
 * vehicle tracker directly. On a refresh, authenticationCallback loads the customer, and
 * customerCallback then chooses between terms acceptance, registration or a signed-out reset.
 * EventBus handlers turn location, status, cancellation, geofence and customer events into
 * dialogs, errors and menu changes, and several of them stop delivery of the event once handled. A
 * cancel deadline stored in userPrefs drives a Handler timeout that a later instance of the
 * activity picks up again.
 */
package com.lordedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.lordedex.tracking.analytics.AnalyticsTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.validation.AppUpdateDialog;
import com.lordedex.ui.event.CancellationEvent;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.ui.event.FilterEvent;
import com.lordedex.ui.event.GeofenceEvent;
import com.lordedex.ui.event.IndexEvent;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.ui.event.MapReadyEvent;
import com.lordedex.ui.event.RefreshEvent;
import com.lordedex.ui.event.RentalStatusEvent;
import com.lordedex.ui.event.ReservationEvent;
import com.lordedex.ui.event.ReturnEvent;
import com.lordedex.ui.event.SearchEvent;
import com.lordedex.ui.event.SelectionEvent;
import com.lordedex.ui.event.SessionEvent;
import com.lordedex.ui.event.StopEvent;
import com.lordedex.ui.event.SystemStatusEvent;
import com.lordedex.ui.event.TripEvent;
import com.lordedex.fragment.AboutFragment;
import com.lordedex.fragment.AboutFragment_;
import com.lordedex.fragment.AddressFragment;
import com.lordedex.fragment.AnnotatedPaymentsFragment;
import com.lordedex.fragment.AnnotatedProfileFragment;
import com.lordedex.fragment.BaseScreenFragment;
import com.lordedex.fragment.CouponFragment;
import com.lordedex.fragment.CouponFragmentInjected;
import com.lordedex.fragment.DamageReportFragment;
import com.lordedex.fragment.LoginFragment;
import com.lordedex.fragment.PaymentsFragment;
import com.lordedex.fragment.ProfileFragment;
import com.lordedex.fragment.RatingFragment;
import com.lordedex.fragment.RatingFragmentBinder;
import com.lordedex.fragment.RegistrationAddressFragment;
import com.lordedex.fragment.RentalHistoryFragment;
import com.lordedex.fragment.RentalHistoryViewFragment;
import com.lordedex.fragment.WebViewFragment;
import com.lordedex.fragment.WebViewFragmentWrapper;
import com.lordedex.model.Customer;
import com.lordedex.model.NotificationZone;
import com.lordedex.model.PlatformLocation;
import com.lordedex.model.Rental;
import com.lordedex.model.ServicePagination;
import com.lordedex.model.api.AppRelease;
import com.lordedex.model.api.Authentication;
import com.lordedex.model.api.Settings;
import com.lordedex.presenter.AuthenticationPresenter;
import com.lordedex.presenter.CarSharingVehiclesPresenter;
import com.lordedex.presenter.CustomerPresenter;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.NotificationZonesPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RideApiPresenter;
import com.lordedex.presenter.ReleasePresenter;
import com.lordedex.presenter.ServiceListRequest;
import com.lordedex.presenter.SettingsPresenter;
import com.lordedex.presenter.SystemStatusPresenter;
import com.lordedex.registration.mailaccess.MailAccessCardTracker;
import com.lordedex.rest.ApiClient;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import com.lordedex.util.NotificationDialog;
import com.lordedex.util.PermissionUtils;

import de.greenrobot.event.EventBus;
import org.androidannotations.api.sharedpreferences.IntPrefField;

import java.util.ArrayList;

/**
 * Main screen: hosts the navigation drawer, the toolbar and the fragment container.
 */

public class CarSharingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, AppUpdateDialog.UpdateListener {

    /**
     * appReleaseCallback compares each release's app name and client type against this pair before
     * it looks at the version.
     */
    private static AppRelease.AppName defaultAppName = AppRelease.AppName.RIDER;
    private static AppRelease.ClientType defaultClientType = AppRelease.ClientType.ANDROID;
    private static AppRelease.UpdateType forceUpdateType = AppRelease.UpdateType.FORCE;
    /**
     * Registered and given notificationZonesCallback in injectDependencies, and queried once from
     * initViews.
     */
    NotificationZonesPresenter notificationZonesPresenter;
    /**
     * Its success callback posts a SessionEvent and does not read the page that comes back.
     */
    ServiceListRequest serviceListRequest;

    Toolbar toolbar;

    View contentView;

    DrawerLayout drawerLayout;

    NavigationView navigationView;

    RelativeLayout headerLayout;

    RelativeLayout footerLayout;

    View warningBanner;

    TextView warningText;

    /**
     * Both items are null until the options menu exists. hideStatusMenuItem, showStatusMenuItem
     * and the CustomerEvent handler check for null before they touch them.
     */
    MenuItem statusMenuItem;
    MenuItem cancelMenuItem;

    SettingsPresenter settingsPresenter;

    AuthenticationPresenter authenticationPresenter;

    CustomerPresenter customerPresenter;

    CarSharingVehiclesPresenter vehiclesPresenter;

    SystemStatusPresenter systemStatusPresenter;

    LoginFragment loginFragment;

    CustomerRequest customerRequest;

    ApiClient apiClient;

    RideApiPresenter rideApiPresenter;

    AppUpdateDialog appUpdateDialog;

    ReleasePresenter releasePresenter;

    /**
     * Holds the latest customer from customerCallback or a CustomerEvent. It is null before the
     * first load, after logout, or when a CustomerEvent carries no customer.
     */
    Customer customer;
    /**
     * Set true by showRegistration and false when the address is saved. resetSession removes the
     * address fragment only while this is true.
     */
    boolean registrationShown;
    /**
     * Blocks a second rating fragment while one is opening. Only resetFragmentFlag clears it.
     */
    boolean fragmentOpening;
    /**
     * Once true, customerCallback stops opening registration for a customer who has no mailing
     * address.
     */
    boolean registrationInProgress;
    boolean appOpenSent;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created on the main thread in showCancelReservation. It stays null when no cancel countdown
     * has been started, so onDestroy and cancelReservationTimer check it first.
     */
    private Handler cancelHandler;
    /**
     * Filled by setNotificationZones from the zones request. The GeofenceEvent handler walks this
     * list.
     */
    private ArrayList<NotificationZone> notificationZones;
    /**
     * Runs when the stored cancel deadline passes. It clears the progress dialog, the stored
     * deadline and any pending copy of itself, then shows the timeout alert.
     */
    Runnable cancelTimeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelReservationTimer();
            showCancelTimeout();
        }
    };
    ActionBar actionBar;

    /**
     * Chooses the drawer style after each back stack change. A non-empty stack with a full-screen
     * bottom entry gets the transparent locked style, any other non-empty stack gets the back
     * arrow, and an empty stack unlocks the drawer and shows the logo. syncState then redraws the
     * toggle indicator for the new state.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Logger.logMethodTag("onBackStackChanged " + getSupportFragmentManager().getBackStackEntryCount());
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (isFullScreenFragmentShown()) {
                    lockDrawerTransparent();
                } else {
                    lockDrawerWithBackArrow();
                }
            } else {
                unlockDrawerWithLogo();
            }
            drawerToggle.syncState();
        }
    };

    /**
     * A full-screen fragment makes the navigation button do nothing. Otherwise the button pops one
     * back stack entry when there is one, or toggles the left drawer when the stack is empty, and
     * only the drawer toggle is tracked.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFullScreenFragmentShown()) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }

                    AnalyticsTracker.getInstance(v.getContext()).trackNavigationClicked();
                }
            }
        }
    };

    /**
     * Settings results are not used here. The fetch in initViews only fills whatever the presenter
     * stores itself.
     */
    private PresenterView<Settings> settingsCallback = new PresenterView<Settings>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showResult(Settings response, int code) {

        }

        @Override
        public void showError(String message) {

        }
    };

    private PresenterView<Authentication> authenticationCallback = new PresenterView<Authentication>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        // A refreshed token leads straight to the customer load, and its result arrives in
        // customerCallback. The response and status code are not read.
        @Override
        public void showResult(Authentication response, int code) {
            customerRequest.loadCustomer();
        }

        @Override
        public void showError(String message) {
            // The stored session could not be refreshed: the map goes on signed out.
            CarSharingActivity.this.showError(message);
            vehiclesPresenter.start();
        }
    };

    private PresenterView<Customer> customerCallback = new PresenterView<Customer>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        // Both verified and unverified customers reach this point. The customer is stored, handed
        // to the presenter and signed in by id, and the vehicle tracker starts in every case.
        @Override
        public void showResult(Customer response, int code) {
            customer = response;

            customerPresenter.setCustomer(customer);
            customerPresenter.signIn(customer.getId());
            vehiclesPresenter.start();

            // The terms check compares two integer versions. For example, a customer whose last
            // signed version is 3, against a stored terms version of 4, gets terms acceptance, and
            // the return skips the registration and report checks as well as the menu refresh.
            if (customer.isVerified()) {
                userPrefs.isLoggedIn().put(true);
                if (customer.getLastSignedTosVersion() < settingsPrefs.getTos().get()) {
                    showTosAcceptance();
                    return;
                }
                hideStatusMenuItem();
                PlatformLocation mailingAddress = customer.getMailingAddress();
                Rental rental = customer.getRental();
                // Registration opens only if none is in progress, the customer has no mailing
                // address, and there is either no rental or a rental that is not booked. A booked
                // rental therefore holds registration back even when the address is missing.
                if (!registrationInProgress && mailingAddress == null && (rental == null || !rental.isBooked())) {
                    showRegistration(false);
                }
                // The alert shows when the driving-record reports are neither in progress nor
                // verified. It does not stop the rest of the verified path.
                if (!customer.reportsInProgress() && !customer.reportsVerified()) { // ensure if customer verified MVR is run and passed
                    showAlert(getString(R.string.registration_mvr_fail_title), getString(R.string.registration_mvr_fail));
                }
            } else {
                // An unverified customer is handled as signed out: the flag is cleared, the status
                // item shows, and resetSession removes the stored token and posts an empty
                // CustomerEvent.
                userPrefs.isLoggedIn().put(false);
                showStatusMenuItem();
                resetSession();
            }

            // This leads to onPrepareOptionsMenu, which sets the status and cancel items from the
            // customer stored above.
            invalidateOptionsMenu();
        }

        @Override
        public void showError(String message) {
            CarSharingActivity.this.showError(message);
        }
    };

    /**
     * Results of the app-open and navigation posts are ignored, and so are their errors.
     */
    private PresenterView<Void> rideApiCallback = new PresenterView<Void>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showResult(Void response, int code) {

        }

        @Override
        public void showError(String message) {

        }
    };

    private PresenterView<ArrayList<AppRelease>> appReleaseCallback = new PresenterView<ArrayList<AppRelease>>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showResult(ArrayList<AppRelease> response, int code) {
            // A null or empty list leaves the screen unchanged.
            if (response == null || response.isEmpty()) {
                return;
            }

            // The first release matching the app name and client type for which
            // compareVersions("1.9.0", its version) returns -1 opens the update dialog, and the
            // loop stops there. An exception on one entry is printed and the loop goes on to the
            // next entry.
            for (AppRelease release : response) {
                try {
                    if (release.getAppName() == defaultAppName && release.getClientType() == defaultClientType) {
                        if (AppRelease.compareVersions("1.9.0", release.getAppVersion()) == -1) {
                            appUpdateDialog.showUpdateDialog(release);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void showError(String message) {
            CarSharingActivity.this.showError(message);
        }
    };

    /**
     * Zones are stored and handed to the location tracker. A failure is only logged, so
     * notificationZones keeps its earlier value.
     */
    private PresenterView<ArrayList<NotificationZone>> notificationZonesCallback = new PresenterView<ArrayList<NotificationZone>>() {

        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showResult(ArrayList<NotificationZone> response, int code) {
            setNotificationZones(response);
        }

        @Override
        public void showError(String message) {
            Logger.logRandom(message);
        }
    };

    private PresenterView<ServicePagination> serviceListCallback = new PresenterView<ServicePagination>() {
        @Override
        public void showLoading(int messageId) {

        }

        @Override
        public void hideLoading() {

        }

        // A successful service list load is announced to other subscribers as a SessionEvent.
        @Override
        public void showResult(ServicePagination response, int code) {
            EventBus.getDefault().post(new SessionEvent());
        }

        @Override
        public void showError(String message) {

        }
    };

    /**
     * Attaches eight presenters to the activity and sets a callback view on seven of them.
     * customerPresenter gets no view here. vehiclesPresenter and systemStatusPresenter are not
     * attached in this method.
     */
    void injectDependencies() {
        Logger.logActivityLifecycle("initInject " + getClass().getSimpleName());
        // The activity receives update dialog callbacks, and onUpdateCancelled does nothing with
        // them.
        appUpdateDialog.setListener(this);
        attachPresenter(settingsPresenter);
        attachPresenter(authenticationPresenter);
        attachPresenter(customerRequest);
        attachPresenter(customerPresenter);
        attachPresenter(rideApiPresenter);
        attachPresenter(releasePresenter);
        attachPresenter(notificationZonesPresenter);
        attachPresenter(serviceListRequest);

        authenticationPresenter.setView(authenticationCallback);
        customerRequest.setView(customerCallback);
        settingsPresenter.setView(settingsCallback);
        rideApiPresenter.setView(rideApiCallback);
        releasePresenter.setView(appReleaseCallback);
        notificationZonesPresenter.setView(notificationZonesCallback);
        serviceListRequest.setView(serviceListCallback);
    }

    void initViews() {
        Logger.logActivityLifecycle("initViews " + getClass().getSimpleName());
        //Bind the toolbar
        setSupportActionBar(toolbar);
        // The lock and unlock methods use this field, so they depend on initViews having run.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.icon_logo);
        // With a null title the toolbar shows only the logo icon until a fragment sets a title.
        actionBar.setTitle(null);

        settingsPresenter.fetchSettings();

        navigationView.setNavigationItemSelectedListener(this);

        // The toggle links the drawer to the toolbar and provides the hamburger indicator that the
        // lock methods turn off and on.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);

        drawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.syncState();

        // Registered before any fragment is shown, so every later push and pop updates the drawer
        // style.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Set after the toggle is built, so this listener replaces the one the toggle installed on
        // the toolbar and decides between popping the back stack and toggling the drawer.
        toolbar.setNavigationOnClickListener(navigationClickListener);

        // The login fragment starts hidden, and toggleLoginFragment or showLoginFragment reveals it.
        getSupportFragmentManager()
                .beginTransaction()
                .hide(loginFragment)
                .commit();

        // With a stored token, the tracker starts later in customerCallback once the refreshed
        // session loads the customer, or in authenticationCallback if the refresh fails. Without a
        // token, it starts here for the signed-out map.
        if (userPrefs.getAuthToken().exists()) {
            authenticationPresenter.refreshToken(userPrefs.getAuthToken().get());
        } else {
            vehiclesPresenter.start();
        }

        // A stored deadline means a cancel request was still waiting when the last instance went
        // away. The progress dialog and timer start again from whatever time remains.
        if (userPrefs.getAlertCancelTimeoutAt().exists()) {
            showCancelReservation();
        }

        // These three requests run whether or not a token exists, and each one reports through the
        // callback set in injectDependencies.
        releasePresenter.fetchRelease();

        notificationZonesPresenter.fetchNotificationZones();

        serviceListRequest.loadServices();
    }

    /**
     * Used when the bottom back stack entry is a full-screen fragment. It hides the indicator and
     * logo and keeps the drawer closed, and navigationClickListener also ignores the button in
     * this state.
     */
    public void lockDrawerTransparent() {
        drawerToggle.setHomeAsUpIndicator(android.R.color.transparent);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBar.setIcon(android.R.color.transparent);
    }

    /**
     * Used for other stacked fragments. The arrow stands in for the hamburger, and a tap pops one
     * entry through navigationClickListener.
     */
    public void lockDrawerWithBackArrow() {
        drawerToggle.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBar.setIcon(android.R.color.transparent);
    }

    /**
     * Brings back the hamburger and logo and clears any title a fragment set with setTitle.
     */
    public void unlockDrawerWithLogo() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        actionBar.setIcon(R.drawable.icon_logo);
        toolbar.setTitle(null);
    }

    /**
     * Only the bottom entry, at index 0, is checked, so a fragment pushed on top of a full-screen
     * one still counts as full-screen. For example, a stack of the address tag under the profile
     * tag returns true. Names are compared ignoring case.
     */
    private boolean isFullScreenFragmentShown() {
        boolean isFullFragmentShown = false;
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager.BackStackEntry bottomEntry = getSupportFragmentManager().getBackStackEntryAt(0);
            if (bottomEntry != null &&
                    (bottomEntry.getName().equalsIgnoreCase(AddressFragment.TAG)
                            || bottomEntry.getName().equalsIgnoreCase(DamageReportFragment.TAG)
                            || bottomEntry.getName().equalsIgnoreCase(RatingFragment.TAG))) {
                isFullFragmentShown = true;
            }
        }
        return isFullFragmentShown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked once for each creation of the activity, not on every resume.
        AnalyticsTracker.getInstance(this).trackMapViewed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permission is already held, requestLocationPermission checks location availability
        // and starts updates again after onPause stopped them.
        if (PermissionUtils.hasLocationPermission(getApplicationContext())) {
            requestLocationPermission();
            AnalyticsTracker.getInstance(this).trackLocationGranted();
        } else {
            // Without permission, a stored value below 308 is raised to 308 and the denial is not
            // tracked. Any later resume that finds 308 or more tracks it. For example, a stored 0
            // becomes 308 with no tracking, and the next resume tracks the denial. The permission
            // request follows in both cases.
            IntPrefField versionHolder = userPrefs.getAppVersion();
            int lastAskedVersion = versionHolder.get();
            if (308 > lastAskedVersion) {
                versionHolder.put(308);
            } else {
                AnalyticsTracker.getInstance(this).trackLocationDenied();
            }
            PermissionUtils.requestLocationPermission(this, this);
        }

        checkSession();

        // A null presenter customer, for example before the first load, makes this a no-op.
        checkVerification(customerPresenter.getCustomer());
    }

    @Override
    protected void onPause() {
        // Stops updates only while they are running. onResume starts them again when permission is
        // held.
        if (LocationTracker.getInstance().isTracking()) {
            LocationTracker.getInstance().stopLocationUpdates(getApplicationContext());
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The stored deadline stays, so the next activity's initViews resumes the countdown.
        if (cancelHandler != null) {
            // Only the pending callback is removed. The stored deadline in userPrefs is left
            // alone.
            cancelHandler.removeCallbacks(cancelTimeoutTask);
        }
        unregisterBus();
        // Stops vehicle tracking and the status subscription together with the bus registration,
        // so no handler of this instance runs after it is destroyed.
        vehiclesPresenter.stop();
        systemStatusPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With a known customer, the status item follows verification, and the cancel item shows
        // only for a rental that has neither an end time nor a cancellation time. Without a
        // customer, the status item shows whenever the stored logged-in flag is false.
        if (customer != null) {
            if (customer.isVerified()) {
                hideStatusMenuItem();
            } else {
                showStatusMenuItem();
            }

            if (customer.getRental() != null && customer.getRental().getEndDatetime() == null && customer.getRental().getCancelledAt() == null) {
                cancelMenuItem.setVisible(true);
            } else {
                cancelMenuItem.setVisible(false);
            }
        } else {
            statusMenuItem.setVisible(!userPrefs.isLoggedIn().get());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The dialog is not cancelable by the user, and only the timeout task or a trip, cancellation
     * or status event closes it.
     */
    public void showCancelReservation() {
        showCancelableProgress(getString(R.string.cancel_reservation_dialog), false);

        // The delay is the stored deadline minus the current time. For example, a deadline 90,000
        // ms ahead fires in 90 seconds, and a deadline already passed gives a negative delay that
        // the Handler runs right away.
        long delayTime = userPrefs.getAlertCancelTimeoutAt().get() - System.currentTimeMillis();

        cancelHandler = new Handler();
        cancelHandler.postDelayed(cancelTimeoutTask, delayTime);
    }

    /**
     * Removing the stored deadline keeps a later initViews from resuming the countdown, and
     * removing the callback keeps the timeout alert from firing after a trip or cancellation
     * event.
     */
    void cancelReservationTimer() {
        hideProgress();
        userPrefs.getAlertCancelTimeoutAt().remove();
        if (cancelHandler != null) {
            cancelHandler.removeCallbacks(cancelTimeoutTask);
        }
    }

    void showCancelTimeout() {
        showAlert(getString(R.string.cancel_timeout_title), getString(R.string.cancel_timeout_message));
    }

    @Override
    public void onEvent(LocationEvent locationEvent) {
        // The appOpenSent flag makes the app-open call go out once per activity instance, on the
        // first non-null location.
        if (locationEvent.getLocation() != null && !appOpenSent) {
            appOpenSent = true;
            String latitude = String.valueOf(locationEvent.getLocation().latitude);
            String longitude = String.valueOf(locationEvent.getLocation().longitude);
            rideApiPresenter.postAppOpen(latitude, longitude, userPrefs.isLoggedIn().getOr(false));
        }
    }

    /**
     * The banner appears with the server message when the status asks for one. Otherwise it is
     * hidden and its text cleared.
     */
    public void onEvent(SystemStatusEvent statusEvent) {
        if (statusEvent.getSystemStatus().isShowMessage()) {
            if (warningBanner.getVisibility() == View.GONE) {
                warningBanner.setVisibility(View.VISIBLE);
            }
            warningText.setText(statusEvent.getSystemStatus().getMessage());
        } else {
            if (warningBanner.getVisibility() == View.VISIBLE) {
                warningBanner.setVisibility(View.GONE);
            }
            warningText.setText(null);
        }
    }

    /**
     * After a search, the login fragment and status item go away and the customer is reloaded, and
     * that reload leads through customerCallback again.
     */
    public void onEvent(SearchEvent searchEvent) {
        hideLoginFragment();
        hideStatusMenuItem();
        customerRequest.loadCustomer();
    }

    public void onEvent(MapReadyEvent mapReadyEvent) {

    }

    /**
     * A trip event ends any cancel countdown.
     */
    public void onEvent(TripEvent tripEvent) {
        cancelReservationTimer();
    }

    public void onEvent(ReservationEvent reservationEvent) {
    }

    /**
     * A null customer, such as the one resetSession posts, clears the field and changes nothing
     * else. Here the cancel item shows for any rental, while onPrepareOptionsMenu also requires
     * the rental to be open.
     */
    public void onEvent(CustomerEvent customerEvent) {
        customer = customerEvent.getCustomer();
        if (customer != null) {
            if (cancelMenuItem != null) {
                if (customer.getRental() != null) {
                    cancelMenuItem.setVisible(true);
                } else {
                    cancelMenuItem.setVisible(false);
                }
            }
            checkVerification(customer);
        }
    }

    /**
     * Verification starts only for a known customer who is not verified, and only when the
     * registration check requires it.
     */
    public void checkVerification(Customer customer) {
        if (customer != null && !customer.isVerified() && isRegistrationRequired()) {
            startVerification();
        }
    }

    public void onEvent(IndexEvent rentalIndexEvent) {
        Logger.logEventBus("rentalRateEvent");
        // The rating fragment opens for the given index, and cancelling delivery keeps subscribers
        // that come later in the bus order from handling the same event.
        showRatingFragment(rentalIndexEvent.getIndex());
        EventBus.getDefault().cancelEventDelivery(rentalIndexEvent);

        // Drops cached entries for the rentals path before anything else reads rental data.
        apiClient.removeCachedUrls("api/v2/rentals");
    }

    /**
     * The timer and progress dialog are cleared first, then the reason is mapped to a message. For
     * example, CALL_CENTER gives the call center text, and any reason not listed, null included,
     * gives the no-response text.
     */
    public void onEvent(CancellationEvent cancellationEvent) {
        String errorMessage;
        cancelReservationTimer();
        hideProgress();
        Rental.CancellationReason reason = cancellationEvent.getCancellationReason();
        if (reason == Rental.CancellationReason.TIMEOUT) {
            errorMessage = getString(R.string.cancellation_error_timeout);
        } else if (reason == Rental.CancellationReason.CALL_CENTER) {
            errorMessage = getString(R.string.cancellation_error_call_center);
        } else if (reason == Rental.CancellationReason.CUSTOMER) {
            errorMessage = getString(R.string.cancellation_error_customer);
        } else if (reason == Rental.CancellationReason.MANUAL) {
            errorMessage = getString(R.string.cancellation_error_manual);
        } else if (reason == Rental.CancellationReason.REMOTE) {
            errorMessage = getString(R.string.cancellation_error_remote);
        } else if (reason == Rental.CancellationReason.TECHNICAL) {
            errorMessage = getString(R.string.cancellation_error_technical);
        } else {
            errorMessage = getString(R.string.cancellation_error_no_response);
        }
        showError(errorMessage);

        EventBus.getDefault().cancelEventDelivery(cancellationEvent);
    }

    public void onEvent(ReturnEvent returnEvent) {
        apiClient.removeCachedUrls("api/v2/rentals");
    }

    /**
     * A missing last location after a refresh brings up a dialog whose confirm button calls
     * requestLocationPermission. Delivery is cancelled whether or not the dialog shows.
     */
    public void onEvent(RefreshEvent refreshEvent) {
        hideProgress();

        if (LocationTracker.getInstance().getLastLatLng() == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.rental_success_title_location))
                    .setMessage(getString(R.string.rental_success_body_location))
                    .setCancelable(true)
                    .setNegativeButton(R.string.ignore_enable_location_permission_request, null)
                    .setPositiveButton(R.string.confirm_enable_location_permission_request, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission();
                        }
                    }).show();
        }

        EventBus.getDefault().cancelEventDelivery(refreshEvent);
    }

    /**
     * Each NACK status has its own message, and any other status gets the generic NACK error.
     */
    public void onEvent(RentalStatusEvent statusEvent) {
        hideProgress();

        Rental.Status status = statusEvent.getStatus();
        int errorMessageId;

        if (status == Rental.Status.NACKBOOKED) {
            errorMessageId = R.string.nack_booked_error;
        } else if (status == Rental.Status.NACKDEFECT) {
            errorMessageId = R.string.nack_defect;
        } else if (status == Rental.Status.NACKRESERVED) {
            errorMessageId = R.string.nack_reserved_error;
        } else {
            errorMessageId = R.string.nack_error;
        }
        showError(getString(errorMessageId));

        EventBus.getDefault().cancelEventDelivery(statusEvent);
    }

    /**
     * The value reached through the transition is compared, ignoring case, with each zone id
     * turned into a string, so a value of "42" matches zone id 42. The first matching zone that
     * applies to the customer shows its contents, the geofence under that same value is removed,
     * and the loop stops.
     */
    public void onEvent(GeofenceEvent geofenceEvent) {
        Logger.logMethodTag("onEvent notificationZoneEvent");
        for (NotificationZone zone : notificationZones) {
            if (geofenceEvent.getTransition().a().a().equalsIgnoreCase(String.valueOf(zone.getId()))) {
                if (isPreReservationZone(zone) || isBookingZone(zone)) {
                    NotificationDialog.show(this, zone.getContents());
                    LocationTracker.getInstance().removeGeofence(geofenceEvent.getTransition().a().a());
                    break;
                }
            }
        }
    }

    /**
     * Applies when the zone is marked for pre-reservation and the user is signed out or has no
     * rental.
     */
    private boolean isPreReservationZone(NotificationZone zone) {
        return zone.getShowPreReservation() &&
                (customer == null || !customer.hasRental());
    }

    /**
     * Applies only to a signed-in customer who has a booking in a zone marked for booking.
     */
    private boolean isBookingZone(NotificationZone zone) {
        return zone.getShowInBooking() &&
                customer != null &&
                customer.hasBooking();
    }

    /**
     * The same list is kept for geofence lookups and registered with the location tracker.
     */
    public void setNotificationZones(ArrayList<NotificationZone> zones) {
        this.notificationZones = zones;
        LocationTracker.getInstance().registerZones(zones);
    }

    /**
     * Hiding the status item also hides the login fragment, so every caller, resetSession
     * included, closes login too.
     */
    void hideStatusMenuItem() {
        if (statusMenuItem != null) {
            statusMenuItem.setVisible(false);
        }
        hideLoginFragment();
    }

    void showStatusMenuItem() {
        if (statusMenuItem != null) {
            statusMenuItem.setVisible(true);
        }
    }

    public void showPromos() {
        Logger.logMethodTag("showPromosFragment");
        showFragment(new CouponFragmentInjected(), CouponFragment.TAG);
    }

    public void showAccount() {
        showFragment(new AnnotatedProfileFragment(), ProfileFragment.TAG);
    }

    /**
     * Removes any existing address fragment so that only one is ever in the container, then sets
     * both registration flags before showing the new one. drawerOpen decides whether the
     * fragment's menu is visible.
     */
    public void showRegistration(boolean drawerOpen) {
        if (getSupportFragmentManager().findFragmentByTag(AddressFragment.TAG) != null) {
            removeFragment(AddressFragment.TAG);
        }

        registrationShown = true;
        registrationInProgress = true;
        AddressFragment addressFragment = new RegistrationAddressFragment();
        addressFragment.setMenuVisible(drawerOpen);
        addressFragment.setListener(new AddressFragment.OnAddressSavedListener() {
            @Override
            public void onAddressSaved() {
                // Saving removes the address fragment, clears registrationShown and pops the
                // registration back stack entry.
                removeFragment(AddressFragment.TAG);
                registrationShown = false;
                getSupportFragmentManager().popBackStack();
            }
        });

        showFragment(addressFragment, AddressFragment.TAG);
    }

    /**
     * Hides the skip item, removes the address fragment and pops its back stack entry, then tracks
     * the skip.
     */
    void skipAddress(MenuItem item) {
        item.setVisible(false);
        removeFragment(AddressFragment.TAG);
        getSupportFragmentManager().popBackStack();

        MailAccessCardTracker.getInstance(this).trackSkipClick();
    }

    /**
     * Login clicks are tracked whether the login fragment is shown or hidden.
     */
    void toggleLoginFragment(MenuItem item) {
        // Visibility of the login fragment decides which way the toggle goes.
        if (loginFragment.isVisible()) {
            hideLoginFragment();
        } else {
            showLoginFragment();
        }

        AnalyticsTracker.getInstance(this).trackLoginClicked();
    }

    /**
     * Pops the top fragment, then resetSession clears stored credentials and cache. The customer
     * is cleared and its presenter stopped, so the next menu refresh treats the user as signed
     * out.
     */
    public void logout() {
        getSupportFragmentManager().popBackStack();
        resetSession();
        userPrefs.isLoggedIn().put(false);
        customer = null;
        customerPresenter.stop();
        Toast.makeText(this, R.string.successfully_logged_out, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without phone permission, the request is made and no dialog shows. With permission but no
     * stored dispatch number, an info message shows instead. The click is tracked in every case.
     */
    void callSupport() {
        if (PermissionUtils.hasPhonePermission(getApplicationContext())) {
            if (settingsPrefs.getDispatchPhoneNumber().exists()) {
                AlertDialog.Builder callSupportAlert = new AlertDialog.Builder(this);
                callSupportAlert.setTitle(getString(R.string.call_support_message));
                callSupportAlert.setCancelable(true);
                callSupportAlert.setNegativeButton(R.string.cancel_call_member_support_dispatcher,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                callSupportAlert.setPositiveButton(R.string.confirm_call_member_support_dispatcher,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CarSharingActivity.this.callDispatcher();
                            }
                        });
                callSupportAlert.show();
            } else {
                showInfo(getString(R.string.no_dispatcher_number_message));
            }
        } else {
            PermissionUtils.requestPhonePermission(this, this);
        }

        AnalyticsTracker.getInstance(this).trackMemberSupportToolbarClicked();
    }

    @d.a.a.a_2(a = 12)
    void callDispatcher() {
        if (settingsPrefs.getDispatchPhoneNumber().exists()) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + settingsPrefs.getDispatchPhoneNumber().get()));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);

                AnalyticsTracker.getInstance(this).trackSupportContacted();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            showInfo(getString(R.string.no_dispatch_number_message));
        }
    }

    /**
     * commitAllowingStateLoss lets this run after the activity state has been saved. Showing login
     * also posts a FilterEvent.
     */
    public void showLoginFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(loginFragment)
                .commitAllowingStateLoss();

        EventBus.getDefault().post(new FilterEvent());
    }

    /**
     * The map fragment redraws its vehicles on a StopEvent.
     */
    public void refreshMap() {
        EventBus.getDefault().post(new StopEvent());
    }

    /**
     * Hiding login posts a SelectionEvent. It is called from several places, including
     * hideStatusMenuItem and resetSession.
     */
    public void hideLoginFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .hide(loginFragment)
                .commitAllowingStateLoss();
        EventBus.getDefault().post(new SelectionEvent());
    }

    void showAbout() {
        showFragment(new AboutFragment_(), AboutFragment.TAG);
    }

    /**
     * The rating screen opens only when none is in the manager and none is being opened. This
     * stops repeated index events from stacking several rating screens before the first
     * transaction commits.
     */
    void showRatingFragment(int rentalId) {
        if (getSupportFragmentManager().findFragmentByTag(RatingFragment.TAG) == null && !fragmentOpening) {
            fragmentOpening = true;
            RatingFragment rating = new RatingFragmentBinder();
            rating.setRentalId(rentalId);
            showFragment(rating, RatingFragment.TAG);
        }
    }

    /**
     * Clears the opening guard and pops the rating screen's entry, so another rating can open
     * later.
     */
    public void resetFragmentFlag() {
        fragmentOpening = false;
        getSupportFragmentManager().popBackStack();
    }

    void showPayment() {
        showFragment(new AnnotatedPaymentsFragment(), PaymentsFragment.TAG);
    }

    void showHistory() {
        showFragment(new RentalHistoryViewFragment(), RentalHistoryFragment.TAG);
    }

    /**
     * Opens the web view wrapper on the given link with the given toolbar title resource.
     */
    public void showFragmentWithArgs(String link, int titleResourceId) {
        WebViewFragment webViewFragment = new WebViewFragmentWrapper();
        webViewFragment.setUrl(link);
        webViewFragment.setTitleResourceId(titleResourceId);
        showFragment(webViewFragment, WebViewFragment.TAG);
    }

    /**
     * Replaces whatever is in the container. A non-null tag also names the back stack entry, which
     * isFullScreenFragmentShown reads. With a null tag no entry is added, so back does not return
     * to the earlier fragment. A null fragment or a finishing activity does nothing, and any
     * exception is printed.
     */
    public void showFragment(BaseScreenFragment fragment, String tag) {
        try {
            if (fragment != null && !isFinishing()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (tag != null) {
                    transaction.replace(R.id.layout_fragment_container, fragment, tag);
                } else {
                    transaction.replace(R.id.layout_fragment_container, fragment);
                }
                if (tag != null) {
                    transaction.addToBackStack(tag);
                }
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a plain commit, unlike showFragment. A missing tag does nothing.
     */
    protected void removeFragment(String tag) {
        Fragment toRemove = getSupportFragmentManager().findFragmentByTag(tag);
        if (toRemove != null) {
            getSupportFragmentManager().beginTransaction().remove(toRemove).commit();
        }
    }

    @d.a.a.a_2(a = 11)
    public void requestLocationPermission() {
        if (PermissionUtils.hasLocationPermission(getApplicationContext())) {
            LocationTracker locationTracker = LocationTracker.getInstance();
            if (!locationTracker.isLocationAvailable(this)) {
                AlertDialog.Builder gpsAlert = new AlertDialog.Builder(this);
                gpsAlert.setTitle(R.string.enable_location_permission_title);
                gpsAlert.setMessage(R.string.enable_location_permission_message);
                gpsAlert.setCancelable(false);
                gpsAlert.setNegativeButton(R.string.cancel_enable_location_permission,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                gpsAlert.setPositiveButton(R.string.confirm_enable_location_permission,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent gpsOptionsIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsOptionsIntent);
                            }
                        });
                gpsAlert.show();
            }
            locationTracker.startLocationUpdates(getApplicationContext());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before any action runs. For account, payment, promos and history, the
        // stored logged-in flag chooses between the screen and login.
        drawerLayout.closeDrawer(Gravity.LEFT);
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);

        // For account, payment, promos and history, a signed-out user gets the login fragment
        // instead. The click is tracked either way.
        switch (item.getItemId()) {
            case R.id.action_account:
                if (userPrefs.isLoggedIn().get()) {
                    showAccount();
                } else {
                    showLoginFragment();
                }
                analytics.trackAccountClicked();
                break;
            case R.id.action_payment:
                if (userPrefs.isLoggedIn().get()) {
                    showPayment();
                } else {
                    showLoginFragment();
                }
                analytics.trackPaymentClicked();
                break;
            case R.id.action_promos:
                if (userPrefs.isLoggedIn().get()) {
                    showPromos();
                } else {
                    showLoginFragment();
                }
                analytics.trackCreditBalanceInfoClicked();
                break;
            case R.id.action_history:
                if (userPrefs.isLoggedIn().get()) {
                    showHistory();
                } else {
                    showLoginFragment();
                }
                analytics.trackDrivingHistoryClicked();
                break;
            case R.id.action_customer_support:
                // Tracking for this item happens inside callSupport. Item ids not listed here only
                // close the drawer.
                callSupport();
                break;
            case R.id.action_about:
                showAbout();
                analytics.trackAboutClicked();
                break;
        }

        // Returning false tells NavigationView not to mark the item as selected.
        return false;
    }

    void resetSession() {
        // The address fragment is removed only while registrationShown is true, meaning
        // registration is still on screen.
        if (registrationShown) {
            removeFragment(AddressFragment.TAG);
        }

        // The customer presenter is detached before the stored flag, token, customer id, name and
        // token expiry are removed.
        customerPresenter.detach();
        userPrefs.isLoggedIn().put(false);
        userPrefs.getAuthToken().remove();
        userPrefs.getCustomerId().remove();
        userPrefs.getCustomerName().remove();
        userPrefs.getAuthTokenExpires().remove();

        // The cache is cleared so that nothing from the old session is reused. The sticky
        // CustomerEvent(null) also reaches subscribers that register later, telling them nobody is
        // signed in.
        apiClient.clearCache();
        hideStatusMenuItem();
        EventBus.getDefault().postSticky(new CustomerEvent(null));
    }

    @Override
    public void onBackPressed() {
        // With entries on the stack, the default handling pops the top one. With an empty stack,
        // the task moves to the background instead of the activity finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (!registrationShown) {
                moveTaskToBack(true);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    public void setRegistrationInProgress(boolean registrationInProgress) {
        this.registrationInProgress = registrationInProgress;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new IllegalStateException("Car Sharing Activity is missing its action bar.");
        }
        actionBar.setTitle(titleId);
    }

    @Override
    public void onUpdateCancelled() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 is handled here. With RESULT_OK, a place read from the result data
        // leads to the navigation snackbar, and result code 2 passes the data to a second helper
        // call.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                Place navigationPlace = com.google.android.gms.location.places.a.a_2.a(this, data);
                if (navigationPlace != null) {
                    showNavigationSnackbar(navigationPlace);
                }
            } else if (resultCode == 2) {
                com.google.android.gms.location.places.a.a_2.b(this, data);
            }
        }
    }

    /**
     * Only a customer with a rental gets this. The rental id and the place values are posted
     * first, then an indefinite snackbar names the place until its action dismisses it.
     */
    void showNavigationSnackbar(Place place) {
        if (customer.getRental() != null) {
            rideApiPresenter.postNavigation(customer.getRental().getId(), place.b().latitude, place.b().longitude, place.a().toString());
            String message = getString(R.string.snackbar_navigation, place.a());
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_main), message, Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(R.string.confirm_navigation_to_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }
}
