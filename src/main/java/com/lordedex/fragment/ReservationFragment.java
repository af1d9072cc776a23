/*
 * Makes the reservation screen a concrete fragment: it creates the preference objects, the API
 * client and the objects from VehicleCommandRequestProvider, RentalPresenterFactory and
 * GenericPresenterFactory. It then inflates the reservation layout and binds its views and buttons
 * to inherited handlers. onCreate swaps in a private notifier so this fragment registers as its
 * view-change listener. onViewCreated fires that notifier to run onViewChanged, which binds
 * seventeen view fields, attaches click listeners and then calls afterViews. The viewDestroyed
 * flag is cleared in onCreateView and set in onDestroyView, which gates bindVehicleViews, and
 * countdown text updates are moved onto the main thread.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.GenericPresenterFactory;
import com.lordedex.presenter.RentalPresenterFactory;
import com.lordedex.presenter.VehicleCommandRequestProvider;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Renders the in-reservation UI flow of the application.
 */
public final class ReservationFragment extends RentalFragment implements HasViews, OnViewChangedListener {

    // Skipped once the view has been destroyed.
    @Override
    void bindVehicleViews() {
        if (!this.viewDestroyed) {
            super.bindVehicleViews();
        }
    }

    @Override
    void setCountdownText(final String text) {
        // UiThreadExecutor runs the base call on the main thread with no delay, so this method can
        // be called from another thread and the text still changes on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationFragment.super.setCountdownText(text);
            }
        }, 0L);
    }

    /**
     * Holds this fragment as its listener once afterSetContentView_ registers it during onCreate.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private View rootView;

    /**
     * Set false when a view is created and true when it is dropped. It is volatile so that a
     * thread reading it in bindVehicleViews sees the latest write.
     */
    private volatile boolean viewDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once injection and super.onCreate
        // finish.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Fields are injected before super.onCreate runs, so base code already sees them.
        initInjections_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is null before a view exists and after onDestroyView(). Callers such as onViewChanged must
        // therefore handle null results.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a null view from the base chain makes this inflate fragment_reservation.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reservation, container, false);
        }
        // Reset so that bindVehicleViews works again for a recreated view.
        viewDestroyed = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After super.onDestroyView(), every bound view is released so the old hierarchy is not held. The
        // destroyed flag is set last.
        rootView = null;
        progressBar = null;
        headerView = null;
        timerPanel = null;
        actionPanel = null;
        vehicleInfoView = null;
        vehicleImage = null;
        unlockButton = null;
        signalButton = null;
        navigateButton = null;
        damageButton = null;
        vehicleMakeText = null;
        licensePlateText = null;
        countdownText = null;
        cancelReservationButton = null;
        actionButtonText = null;
        statusLabelText = null;
        idlePanel = null;
        viewDestroyed = true;
    }

    private void initInjections_(Bundle savedInstanceState) {
        // The preference objects come first because afterSetContentView_ ends by calling
        // afterInject.
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        // This must run while viewHelper is the current notifier, which onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() works here because onCreate runs after the fragment is attached.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        apiClient = AppApiClient.getInstance(getActivity());
        // These objects are created before afterInject so they are already set when it runs.
        vehicleController = VehicleCommandRequestProvider.create(getActivity());
        rentalController = RentalPresenterFactory.create(getActivity());
        apiClient = AppApiClient.getInstance(getActivity());
        actionController = GenericPresenterFactory.create(getActivity());
        // Last step of injection. afterViews comes later, once onViewChanged has bound the views.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment through the notifier it registered with in onCreate.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when no root view exists, so any of these fields may hold null
        // after this block.
        progressBar = hasViews.internalFindViewById(R.id.progress_reserving);
        headerView = hasViews.internalFindViewById(R.id.layout_reservation_container);
        timerPanel = hasViews.internalFindViewById(R.id.layout_timer);
        actionPanel = hasViews.internalFindViewById(R.id.layout_vehicle_buttons);
        vehicleInfoView = hasViews.internalFindViewById(R.id.vehicle_information_reservation);
        vehicleImage = hasViews.internalFindViewById(R.id.iv_vehicle);
        unlockButton = hasViews.internalFindViewById(R.id.iv_lock);
        signalButton = hasViews.internalFindViewById(R.id.iv_signal);
        navigateButton = hasViews.internalFindViewById(R.id.iv_navigate);
        damageButton = hasViews.internalFindViewById(R.id.iv_damage);
        vehicleMakeText = hasViews.internalFindViewById(R.id.tv_make);
        licensePlateText = hasViews.internalFindViewById(R.id.tv_vehicle_license);
        countdownText = hasViews.internalFindViewById(R.id.tv_countdown);
        cancelReservationButton = hasViews.internalFindViewById(R.id.button_cancel_reservation);
        actionButtonText = hasViews.internalFindViewById(R.id.tv_lock);
        statusLabelText = hasViews.internalFindViewById(R.id.tv_timer_label);
        idlePanel = hasViews.internalFindViewById(R.id.layout_vehicle_information);
        // The reserve button is not kept in a field; it is needed only to attach onActionClicked.
        View reserveButton = hasViews.internalFindViewById(R.id.button_reserve);
        // Listeners are set only on buttons that were found, so a layout without one of them does
        // not fail here.
        if (reserveButton != null) {
            reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.onActionClicked();
                }
            });
        }
        if (signalButton != null) {
            signalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.onSignalClick(view);
                }
            });
        }
        if (cancelReservationButton != null) {
            cancelReservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.showCancelDialog();
                }
            });
        }
        if (navigateButton != null) {
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.onPlacePickerClick(view);
                }
            });
        }
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.onUnlockClick(view);
                }
            });
        }
        if (damageButton != null) {
            damageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationFragment.this.onDamageClick();
                }
            });
        }
        // afterViews runs last, after all seventeen fields and six click listeners are in place.
        afterViews();
    }
}
