/*
 * Shows the customer's current car rental as one panel in one of four states: no rental,
 * reserving, reserved or booked. The state comes mainly from CustomerEvent, received over the
 * EventBus registered in onResume. afterInject gives the three presenters PresenterView listeners,
 * which turn loading, result and error calls into progress dialogs and activity navigation. From
 * onResume to onPause a main-thread Handler runs updateCountdown every second, using bookedAt or
 * validUntil parsed from the rental. Lock and unlock requests show a ProgressDialog, closed by a
 * 30-second timeout, a LockEvent.LockAction or a ReservationEvent.
 */
package com.lordedex.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.tracking.analytics.AnalyticsTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.Rental;
import com.lordedex.model.Service;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RentalPresenter;
import com.lordedex.presenter.RideApiPresenter;
import com.lordedex.presenter.VehicleCommandRequest;
import com.lordedex.prefs.ServiceListParser;
import com.lordedex.rest.ApiClient;
import com.lordedex.ui.event.CountEvent;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.ui.event.LockEvent;
import com.lordedex.ui.event.PlaceEvent;
import com.lordedex.ui.event.ReservationEvent;
import com.lordedex.ui.event.ReturnEvent;
import com.lordedex.ui.event.SessionEvent;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import com.lordedex.util.UnitConverter;
import com.lordedex.view.VehicleInformationView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Displays the reservation information.
 */
public class RentalFragment extends BaseScreenFragment {

    /**
     * Tags stored on buttons by enableButton and disableButton. Click handlers test v.getTag() ==
     * ENABLED_TAG by reference, which holds because setTag stores this same Integer object.
     */
    public static final Integer ENABLED_TAG = 6;
    public static final Integer DISABLED_TAG = 7;

    /**
     * Set from the rental's vehicle in onEvent(CustomerEvent) and reset to 0 by clearVehicleId().
     */
    private int vehicleId;

    /**
     * Parsed from the rental's ISO date-time strings in onEvent(CustomerEvent). Neither is cleared
     * there when the string is null, so updateCountdown also checks the rental's own bookedAt
     * before using bookedAt.
     */
    private DateTime bookedAt;
    private DateTime validUntil;

    private Handler mainHandler;
    Rental rental;
    private CarSharingVehicle vehicle;
    /**
     * Distance to the vehicle in whole feet, set by onLocationUpdated. It stays null until a
     * LocationEvent passes the ACK check, and while it is null onUnlockClick does nothing for an
     * unbooked rental.
     */
    Integer vehicleDistance;
    /**
     * 0 means no current rental; updateVehicle only replaces the shown vehicle in that case.
     */
    private int rentalId;
    Customer customer;
    /**
     * When true, onLocationUpdated keeps the unlock button enabled at any distance.
     */
    private boolean isBooked;
    private boolean hasRental;

    /**
     * Non-null only while the reservation animation runs. Its end and cancel callbacks null it,
     * which lets a later CustomerEvent start a new one.
     */
    private ObjectAnimator progressAnimator;

    /**
     * Built by createLockDialog but shown separately; hideLockDialog dismisses it and sets it to
     * null.
     */
    private ProgressDialog lockDialog;
    private Handler lockTimeoutHandler;


    /**
     * Holds the place from the latest PlaceEvent.
     */
    private Place selectedPlace;

    /**
     * Parsed from preferences on every resume and on each SessionEvent, then passed to
     * vehicleInfoView.bindVehicle.
     */
    private List<Service> services;

    VehicleCommandRequest vehicleController;
    RentalPresenter rentalController;
    ApiClient apiClient;
    RideApiPresenter actionController;



    ImageView unlockButton;
    ImageView navigateButton;
    ImageView signalButton;
    ProgressBar progressBar;
    View headerView;
    View timerPanel;
    View actionPanel;
    TextView licensePlateText;
    TextView vehicleMakeText;
    ImageView vehicleImage;
    View idlePanel;
    VehicleInformationView vehicleInfoView;
    TextView actionButtonText;
    View cancelReservationButton;
    TextView countdownText;
    TextView statusLabelText;
    ImageView damageButton;



    /**
     * When the back stack becomes empty, re-shows a lock dialog that exists but may not be
     * visible. This is how the dialog created in onUnlockClick before the damage report opens gets
     * shown once the stacked fragments are gone.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The listener stays registered until onDestroy, so it can fire while the fragment has
            // no activity.
            if (getActivity() == null) {
                return;
            }
            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            if (fragMgr.getBackStackEntryCount() == 0) {
                if (lockDialog != null) showLockDialog();
            }
        }
    };

    /**
     * Handles callbacks for createRental (ACTION_CREATE) and for cancelRental, which is called
     * with type 2.
     */
    private PresenterView<Rental> rentalListener = new PresenterView<Rental>() {
        @Override
        public void showLoading(int type) {
            // These type values must match those passed by the callers: ACTION_CREATE by createRental
            // and 2 by cancelRental.
            if (type == RentalPresenter.ACTION_CREATE) {
                showCancelableProgress(getString(R.string.loading_reserving), false);
            }
            if (type == 2) {
                showCancelableProgress(getString(R.string.loading_cancel_reservation), false);
            }
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Rental rental, int type) {
            hideProgress();
            if (type == 2) {
                // The server took the cancel: the car's confirmation through Firebase is awaited
                // for 90 s (90000 ms) under the activity's cancel countdown, and the map is
                // refreshed now.
                userPrefs.getAlertCancelTimeoutAt().put(System.currentTimeMillis() + 90000);
                getCarSharingActivity().refreshMap();
                getCarSharingActivity().showCancelReservation();
            }
            // A created rental is announced with ReturnEvent; this fragment's own handler for that
            // event does nothing.
            if (type == RentalPresenter.ACTION_CREATE) {
                EventBus.getDefault().post(new ReturnEvent());
            }
        }

        @Override
        public void showError(String msg) {
            RentalFragment.this.showError(msg);
        }
    };

    /**
     * Re-posts itself every 1000 ms, so one post from startClock keeps it ticking until stopClock
     * removes it.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {

            updateCountdown();

            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Closes the lock dialog 30 s after createLockDialog if no lock or reservation event has
     * closed it first.
     */
    private Runnable lockTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideLockDialog();
        }
    };


    /**
     * Only loading type 3 shows a progress dialog; results are ignored, and errors reach the
     * fragment's error display.
     */
    private PresenterView<CarSharingVehicle> vehicleListener = new PresenterView<CarSharingVehicle>() {
        @Override
        public void showLoading(int type) {
            if (type == 3) {
                showProgress(getString(R.string.sending_reservation_progress));
            }
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(CarSharingVehicle vehicle, int type) {

        }

        @Override
        public void showError(String msg) {
            RentalFragment.this.showError(msg);
        }
    };

    /**
     * Every loading type shows the generic progress; results and errors produce no UI.
     */
    private PresenterView<Void> actionListener = new PresenterView<Void>() {
        @Override
        public void showLoading(int type) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Void aVoid, int type) {
            if (type == RideApiPresenter.TYPE_NAVIGATION) {

            }
        }

        @Override
        public void showError(String msg) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler used by the clock exists from here until onDestroy() sets it to null.
        mainHandler = new Handler();
    }

    @Override
    public void afterInject() {
        super.afterInject();
        // Paired with the removal in onDestroy.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        addLifecycleListener(rentalController);
        addLifecycleListener(vehicleController);
        addLifecycleListener(actionController);

        // From here each presenter reports loading, results and errors to its listener.
        rentalController.setView(rentalListener);
        vehicleController.setView(vehicleListener);
        actionController.setView(actionListener);

    }

    @Override
    public void afterViews() {
        super.afterViews();
        // Unlock starts disabled until a booked rental or a close enough location enables it.
        disableButton(unlockButton);
        // Stretches the progress bar four times vertically so it reads as a thick band.
        progressBar.setScaleY(4f);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerBus();
        startClock();

        // Re-read on each resume so the service list matches the stored preferences.
        services = ServiceListParser.parseServices(userPrefs.getCarSharingServices().get());

    }


    @Override
    public void onPause() {
        // The clock is stopped before super.onPause(). onDestroy() nulls mainHandler, so the ticker must not be
        // running by then.
        stopClock();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mainHandler = null;
        // Added in afterInject; the activity's manager outlives this fragment.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The animator's listeners touch progressBar and statusLabelText, so it is stopped with
        // the view.
        cancelReservationProgress();
        super.onDestroyView();
    }

    /**
     * While a rental exists the rental's own vehicle stays shown, and vehicles passed in here are
     * ignored.
     */
    public void updateVehicle(CarSharingVehicle vehicle) {

        if (rentalId == 0) {
            this.vehicle = vehicle;
            bindVehicleViews();
        }
    }

    /**
     * A finished lock or unlock action stops the timeout and closes the waiting dialog.
     */
    public void onEvent(LockEvent.LockAction event) {
        cancelLockTimeout();
        hideLockDialog();
    }

    public void onEvent(ReservationEvent event) {
        Logger.logMethodTag("onEvent cancelLockTimeoutEvent");
        cancelLockTimeout();
        hideLockDialog();
    }

    @Override
    public void onEvent(LocationEvent event) {
        // Distance is only tracked once the vehicle and customer are known and the reservation
        // code is ACK; otherwise vehicleDistance keeps its last value.
        if (vehicle == null || customer == null || customer.getRental() == null || customer.getRental().getReservationCode() != Rental.Status.ACK) {
            return;
        }

        onLocationUpdated(event.getLocation());
    }

    /**
     * Rebuilds all rental state from the customer. Fields are set first, then the animation, then
     * the panel state, then the vehicle views, because the state methods and bindVehicleViews read
     * those fields.
     */
    public void onEvent(CustomerEvent event) {
        customer = event.getCustomer();
        // A logged-out or empty customer drops the rental and shows the idle panel.
        if (customer == null) {
            rental = null;
            rentalId = 0;
            showNoRentalState();
            return;
        }
        if (customer.getRental() != null) {
            hasRental = true;
            rental = customer.getRental();
            vehicle = customer.getRental().getVehicle();
            rentalId = customer.getRental().getId();
            rental = customer.getRental();
            vehicleId = customer.getRental().getVehicle().getId();

            // A booked time means the car is in use, so unlock is enabled at any distance.
            if (rental.getBookedAt() != null) {
                isBooked = true;
                bookedAt = ISODateTimeFormat.dateTime().parseDateTime(rental.getBookedAt());
                enableButton(unlockButton);
            } else {
                isBooked = false;
            }

            if (rental.getValidUntil() != null) {
                validUntil = ISODateTimeFormat.dateTime().parseDateTime(rental.getValidUntil());
            }

            // The 60-second reserving animation starts only when no reservation code exists yet,
            // no animation is already running and a creation time is known to measure elapsed time
            // from.
            if (rental.getReservationCode() == null && progressAnimator == null && rental.getRowCreatedAt() != null) {
                startReservationProgress();
            }

            // this will make sure that the progress indicator is hidden when data is loaded.
            if (progressDialog != null) hideProgress();

            // Booked wins over everything. Otherwise a null reservation code means the request is
            // still pending (reserving), and any code means a reserved car awaiting pickup.
            if (rental.isBooked()) {
                showBookedState();
            } else {
                if (rental.getReservationCode() == null) {
                    showReservingState();
                } else {
                    showBookedReservationState();
                }
            }

            bindVehicleViews();
        } else {
            rental = null;
            rentalId = 0;
            showNoRentalState();
        }
    }

    public void onEvent(PlaceEvent event) {
        selectedPlace = event.getPlace();
    }

    public void onEvent(SessionEvent event) {
        services = ServiceListParser.parseServices(userPrefs.getCarSharingServices().get());
    }


    public void clearVehicleId() {
        vehicleId = 0;
    }

    /**
     * Checks run in order: login, then mailing address, then the reservation request. Analytics
     * records the click whichever branch runs, including when nothing is requested.
     */
    void onActionClicked() {
        if (!userPrefs.isLoggedIn().get()) {
            getCarSharingActivity().showLoginFragment();
        } else if (customer != null && customer.isMailingAddressNeeded()) {
            getCarSharingActivity().showRegistration(false);
        } else if (customer != null && vehicle != null) {
            rentalController.createRental(vehicle.getId(), RentalPresenter.ACTION_CREATE);

        }
        AnalyticsTracker.getInstance(getContext()).trackReserveClicked();
    }

    void onSignalClick(View v) {
        // A disabled signal button still records analytics but sends no command.
        if (v.getTag() == ENABLED_TAG) {
            if (vehicle != null) vehicleController.discoverVehicle(vehicle.getId());
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
        // A hidden progress bar is reported as granted. Otherwise the report follows the vehicle
        // status, which needs vehicle to be non-null.
        if (!progressBar.isShown()) {
            analyticsTracker.trackSignalReservationGranted();
        } else {
            CarSharingVehicle.VehicleStatus vehicleStatus = vehicle.getVehicleStatus();
            switch (vehicleStatus) {
                case BOOKED:
                    analyticsTracker.trackSignalVehicleInUse();
                    break;
                case BOOKEDPARKED:
                    analyticsTracker.trackSignalVehicleParked();
                    break;
                default:
                    analyticsTracker.trackSignalReservationRequested();
                    break;
            }
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The negative button only closes it,
     * and the positive button cancels with type 2, which rentalListener turns into the cancel
     * flow. Analytics records the dialog opening, not the choice.
     */
    void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.rental_cancel_title);
        builder.setMessage(R.string.rental_cancel_body)
                .setNegativeButton(R.string.rental_cancel_negative, null)
                .setPositiveButton(R.string.rental_cancel_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rentalController.cancelRental(rentalId, 2);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
        if (!progressBar.isShown()) {
            analyticsTracker.trackCancelReservationGranted();
        } else {
            CarSharingVehicle.VehicleStatus vehicleStatus = vehicle.getVehicleStatus();
            switch (vehicleStatus) {
                case BOOKED:
                    analyticsTracker.trackCancelVehicleInUse();
                    break;
                case BOOKEDPARKED:
                    analyticsTracker.trackCancelVehicleParked();
                    break;
                default:
                    analyticsTracker.trackCancelReservationRequested();
                    break;
            }
        }
    }


    void onPlacePickerClick(View v) {
        // The intent is started from the activity with request code 5, so the result goes to the
        // activity, not to this fragment. Both caught exceptions are only printed, and the user
        // sees nothing.
        if (v.getTag() == ENABLED_TAG) {
            try {
                Intent intent = new com.google.android.gms.location.places.a.a_2.a_3(2).a(getActivity());
                getActivity().startActivityForResult(intent, 5);
            } catch (com.google.android.gms.common.d_2 e) {
                e.printStackTrace();
            } catch (com.google.android.gms.common.c_2 e) {
                e.printStackTrace();
            }
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
        if (!progressBar.isShown()) {
            analyticsTracker.trackDestinationReservationGranted();
        } else {
            CarSharingVehicle.VehicleStatus vehicleStatus = vehicle.getVehicleStatus();
            switch (vehicleStatus) {
                case BOOKED:
                    analyticsTracker.trackDestinationVehicleInUse();
                    break;
                case BOOKEDPARKED:
                    analyticsTracker.trackDestinationVehicleParked();
                    break;
                default:
                    analyticsTracker.trackDestinationReservationRequested();
                    break;
            }
        }
    }

    /**
     * Needs customer.getRental() to be non-null. A booked rental opens the LockFragment dialog.
     * Otherwise the order is: a session check if location tracking is off, a distance alert if the
     * car is too far, and an unlock only when the reservation code is ACK.
     */
    void onUnlockClick(View v) {

        if (customer.getRental().getBookedAt() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            BaseLockFragment lockFragment = new LockFragment();
            lockFragment.setVehicleId(vehicle.getId());
            lockFragment.setRentalId(customer.getRental().getId());
            lockFragment.setCancelable(true);
            lockFragment.show(transaction, BaseLockFragment.TAG);
        } else {
            if (!(LocationTracker.getInstance().isTracking())) {
                checkSession();
            } else if (vehicleDistance != null) {
                // Example: with a display distance of 300 ft, 301 ft shows the alert quoting both
                // numbers, and 300 ft goes on to the unlock step.
                if (vehicleDistance > settingsPrefs.getLockButtonDisplayDistance().get()) {
                    String message = getString(R.string.unlock_proximity_message, String.valueOf(settingsPrefs.getLockButtonDisplayDistance().get()), String.valueOf(vehicleDistance));
                    showAlert(getString(R.string.unlock_proximity_title), message);
                } else if (rental.getReservationCode() == Rental.Status.ACK) {
                    vehicleController.unlockVehicle(vehicle.getId());

                    // The dialog is created before the damage report opens so backStackListener
                    // has one to show once that report leaves the back stack.
                    createLockDialog(2);
                    if (!rental.isDamageScreenShown()) {
                        showDamageReport(true);
                    } else {
                        showLockDialog();
                    }
                }
            }

        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
        if (!progressBar.isShown()) {
            analyticsTracker.trackLockReservationGranted();
        } else {
            CarSharingVehicle.VehicleStatus vehicleStatus = vehicle.getVehicleStatus();
            switch (vehicleStatus) {
                case BOOKED:
                    analyticsTracker.trackLockVehicleInUse();
                    break;
                case BOOKEDPARKED:
                    analyticsTracker.trackLockVehicleParked();
                    break;
                default:
                    analyticsTracker.trackLockReservationRequested();
                    break;
            }
        }
    }


    /**
     * Opened from the damage button, so the report's header is hidden; the unlock flow passes true
     * instead.
     */
    void onDamageClick() {
        showDamageReport(false);
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
        if (!progressBar.isShown()) {
            analyticsTracker.trackDamageReservationGranted();
        } else {
            CarSharingVehicle.VehicleStatus vehicleStatus = vehicle.getVehicleStatus();
            switch (vehicleStatus) {
                case BOOKED:
                    analyticsTracker.trackDamageVehicleInUse();
                    break;
                case BOOKEDPARKED:
                    analyticsTracker.trackDamageVehicleParked();
                    break;
                default:
                    analyticsTracker.trackDamageReservationRequested();
                    break;
            }
        }
    }

    /**
     * Needs vehicle and rental to be non-null, because both ids are read here.
     */
    void showDamageReport(boolean headerVisible)
    {
        DamageReportFragment damageReportFragment = new DamageReportFragmentInjected();
        damageReportFragment.setVehicleId(vehicle.getId());
        damageReportFragment.setRentalId(rental.getId());
        damageReportFragment.setHeaderVisible(headerVisible);
        getCarSharingActivity().showFragment(damageReportFragment, DamageReportFragment.TAG);
    }

    /**
     * Changes only the look and the tag. The view still receives clicks, so handlers that care
     * compare the tag.
     */
    void disableButton(ImageView view) {
        view.setAlpha(0.5f);
        view.setTag(DISABLED_TAG);
    }

    void enableButton(ImageView view) {
        view.setAlpha(1.0f);
        view.setTag(ENABLED_TAG);
    }


    void onLocationUpdated(LatLng latLngLoc) {
        LatLng latLngVehicle = new LatLng(vehicle.getLat(), vehicle.getLng());
        // The result is converted from meters to feet and cut to an int before the button is
        // toggled.
        vehicleDistance = (int) UnitConverter.metersToFeet(com.google.maps.android.d_2.b(latLngVehicle, latLngLoc));

        // Example: with a 300 ft display distance, 450 ft disables unlock and 120 ft enables it; a
        // booked rental keeps it enabled at any distance.
        if (vehicleDistance >= settingsPrefs.getLockButtonDisplayDistance().get() && !this.isBooked) {
            disableButton(unlockButton);
        } else {
            enableButton(unlockButton);
        }
    }


    /**
     * Idle layout: vehicle details are shown, and the progress, timer and action panels are
     * hidden.
     */
    void showNoRentalState() {
        idlePanel.setVisibility(View.VISIBLE);
        vehicleInfoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        timerPanel.setVisibility(View.GONE);
        actionPanel.setVisibility(View.GONE);

        headerView.setBackgroundColor(getResources().getColor(R.color.reservation_information_bg));
        licensePlateText.setTextColor(getResources().getColor(R.color.material_grey800));
        vehicleMakeText.setTextColor(getResources().getColor(R.color.material_grey800));
    }

    /**
     * A reservation code has arrived, so the reserving animation is stopped and all three action
     * buttons become usable.
     */
    void showBookedReservationState() {
        if (progressBar != null) {
            cancelReservationProgress();
        }

        idlePanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        vehicleInfoView.setVisibility(View.GONE);
        timerPanel.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.VISIBLE);
        cancelReservationButton.setVisibility(View.VISIBLE);

        headerView.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
        licensePlateText.setTextColor(getResources().getColor(R.color.material_white));
        vehicleMakeText.setTextColor(getResources().getColor(R.color.material_white));
        statusLabelText.setText(getString(R.string.countdown_label));
        actionButtonText.setText(getString(R.string.button_unlock));
        enableButton(signalButton);
        enableButton(unlockButton);
        enableButton(navigateButton);

    }

    /**
     * The "30:00" text stays for the whole reserving phase, because updateCountdown returns while
     * the reservation code is null. Signal and unlock stay disabled until the reservation is
     * confirmed.
     */
    void showReservingState() {
        idlePanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        vehicleInfoView.setVisibility(View.GONE);
        timerPanel.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.VISIBLE);
        cancelReservationButton.setVisibility(View.GONE);

        headerView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        licensePlateText.setTextColor(getResources().getColor(R.color.material_white));
        vehicleMakeText.setTextColor(getResources().getColor(R.color.material_white));
        statusLabelText.setText(getString(R.string.reserving_label));
        actionButtonText.setText(getString(R.string.button_unlock));
        countdownText.setText("30:00");
        disableButton(signalButton);
        disableButton(unlockButton);
        enableButton(navigateButton);
    }

    /**
     * Uses the count-up label because updateCountdown counts elapsed time from bookedAt once a
     * booking exists.
     */
    void showBookedState() {

        idlePanel.setVisibility(View.GONE);
        headerView.setBackgroundColor(getResources().getColor(R.color.reservation_booked_bg));
        actionPanel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        timerPanel.setVisibility(View.VISIBLE);
        cancelReservationButton.setVisibility(View.GONE);
        vehicleInfoView.setVisibility(View.GONE);


        licensePlateText.setTextColor(getResources().getColor(R.color.material_white));
        vehicleMakeText.setTextColor(getResources().getColor(R.color.material_white));
        statusLabelText.setText(getString(R.string.countup_label));
        actionButtonText.setText(getString(R.string.button_lock_unlock));
        // A booked rental disables navigate here but leaves unlock as it was set in
        // onEvent(CustomerEvent).
        disableButton(navigateButton);

    }

    /**
     * Does nothing without a vehicle. Picasso's fit() waits until vehicleImage is measured before
     * it scales the picture.
     */
    void bindVehicleViews() {
        if (vehicle == null) {
            return;
        }
        vehicleInfoView.bindVehicle(vehicle, customer, services);

        licensePlateText.setText(vehicle.getLicensePlateNumber());
        vehicleMakeText.setText(String.valueOf(vehicle.getVehicleMake()));

        Context context = getContext();
        String url = vehicle.getPic(context);
        Picasso.with(context).load(url).fit().centerInside().into(vehicleImage);
    }

    public void onEvent(ReturnEvent event) {
    }

    /**
     * The count is used as the dialog type: 2 shows unlock text, and any other value shows lock
     * text. The dialog is shown at once.
     */
    public void onEvent(CountEvent event) {
        createLockDialog(event.getCount());
        showLockDialog();
    }

    /**
     * The bar runs from 0 to 1000 over 60,000 ms, so one unit is 60 ms. It stops at 900 (54 s) and
     * waits there for the reservation code. Labels change at 200 (12 s) and 300 (18 s).
     */
    void startReservationProgress() {
        progressBar.setMax(1000);
        progressBar.setProgress(0);

        DateTime createdAt = ISODateTimeFormat.dateTime().parseDateTime(rental.getRowCreatedAt());
        DateTime displayEnd = createdAt.plusMillis(60000);

        // Elapsed time since the server created the row, so a reopened screen resumes the bar
        // mid-way instead of restarting it.
        long elapsedTime = System.currentTimeMillis() - createdAt.getMillis();

        final String reserving1 = getString(R.string.reserving_1);
        final String reserving2 = getString(R.string.reserving_2);
        final String reserving3 = getString(R.string.reserving_3);


        // After 60 s no animator is made: the bar jumps to 900 and the label is left as it is.
        if (displayEnd.getMillis() > System.currentTimeMillis()) {

            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
            progressAnimator.setDuration(60_000);
            progressAnimator.setInterpolator(new LinearInterpolator());

            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Nulling the field here lets a later CustomerEvent start a new animation.
                    progressAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    progressAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer progress = (Integer) animation.getAnimatedValue();
                    // Example: 30,000 ms elapsed gives progress 500, which is past 300, so the
                    // label is reserving3. Any value of 900 or more cancels the animation.
                    if (progress >= 900) {
                        progressAnimator.cancel();
                    }

                    if (statusLabelText != null) {
                        if (progress >= 300) {
                            statusLabelText.setText(reserving3);
                        } else if (progress >= 200) {
                            statusLabelText.setText(reserving2);
                        } else {
                            statusLabelText.setText(reserving1);
                        }
                    }
                }
            });

            progressAnimator.start();

            // A creation time in the future (negative elapsed) leaves the animation starting from
            // 0.
            if (elapsedTime > 0) {
                progressAnimator.setCurrentPlayTime(elapsedTime);
            }
        } else {
            progressBar.setProgress(900);
        }
    }


    /**
     * cancel() also runs onAnimationCancel, which nulls the field too; setting it again here is
     * harmless.
     */
    void cancelReservationProgress() {

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

    }

    /**
     * The ticker runs at once, so the countdown is correct on resume without waiting a second.
     */
    void startClock() {
        mainHandler.post(clockTicker);
    }

    void stopClock() {
        mainHandler.removeCallbacks(clockTicker);
    }

    /**
     * Guards against no dialog ever having been created.
     */
    void cancelLockTimeout() {
        if (lockTimeoutHandler != null) {
            lockTimeoutHandler.removeCallbacks(lockTimeoutRunnable);
        }
    }

    /**
     * Counts up from bookedAt for a booked rental, or down to validUntil for a reservation, in
     * whole seconds, since both times are floored to seconds before subtracting. Nothing is shown
     * while the reservation code is null or neither time is known.
     */
    void updateCountdown() {
        if (rental == null) return;
        if (rental.getReservationCode() == null) return;

        long timerSeconds, secondsLeft;

        long now = System.currentTimeMillis();

        if (rental.getBookedAt() != null && bookedAt != null) {
            timerSeconds = now / 1000 - bookedAt.getMillis() / 1000;

        } else if (validUntil != null) {
            secondsLeft = validUntil.getMillis() / 1000 - now / 1000;

            timerSeconds = secondsLeft;
        } else {
            return;
        }

        // Each unit is the total in that unit minus the next larger unit. Example: 3725 s gives
        // hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, shown as 1:02:05. Hours are
        // taken mod 24, so 90000 s (25 h) shows 1:00:00.
        long elapsedHours = TimeUnit.SECONDS.toHours(timerSeconds) - (TimeUnit.SECONDS.toDays(timerSeconds) * 24);
        long elapsedMinutes = TimeUnit.SECONDS.toMinutes(timerSeconds) - (TimeUnit.SECONDS.toHours(timerSeconds) * 60);
        long elapsedSeconds = TimeUnit.SECONDS.toSeconds(timerSeconds) - (TimeUnit.SECONDS.toMinutes(timerSeconds) * 60);

        String minutes = String.format("%1$02d", elapsedMinutes);
        String seconds = String.format("%1$02d", elapsedSeconds);
        String hours = String.format("%1$01d", elapsedHours);


        StringBuilder sb = new StringBuilder();

        // When the end time has passed, the time is negative and is shown as 00:00.
        if (timerSeconds < 0) {
            // the reservation end time has already passed.
            sb.append("00:00");
        } else {
            // The hours part only appears from one hour on, so 125 s shows 02:05.
            if (elapsedHours > 0) {
                sb.append(hours);
                sb.append(":");
            }
            sb.append(minutes);
            sb.append(":");
            sb.append(seconds);
        }

        setCountdownText(sb.toString());
    }

    void setCountdownText(String text) {
        // set the text.
        if (countdownText != null) countdownText.setText(text);
    }

    /**
     * Builds a non-cancelable progress dialog but does not show it; callers show it now or later.
     * Type 2 uses the unlock texts, and any other type the lock texts. Each call starts a new
     * 30-second timeout.
     */
    public void createLockDialog(int type) {
        Logger.logMethodTag("createLockDialog " + type);
        String message;
        String title;
        if (type == 2) {
            String unlockInitiated = getString(R.string.unlock_initiated);
            message = getString(R.string.rental_door_unlock_message);
            title = getString(R.string.rental_door_title, unlockInitiated);
        } else {
            String lockInitiated = getString(R.string.lock_initiated);
            message = getString(R.string.rental_door_lock_message);
            title = getString(R.string.rental_door_title, lockInitiated);
        }

        // A dialog still open or pending from an earlier request is closed with its timeout, so
        // neither is left behind by the new one.
        cancelLockTimeout();
        hideLockDialog();
        lockDialog = new ProgressDialog(getActivity());
        lockDialog.setTitle(title);
        lockDialog.setMessage(message);
        lockDialog.setCancelable(false);

        // A new handler is made for each dialog; cancelLockTimeout removes only the runnable from
        // the newest one.
        lockTimeoutHandler = new Handler();
        lockTimeoutHandler.postDelayed(lockTimeoutRunnable, 30*1000);
    }

    public void showLockDialog() {
        Logger.logMethodTag("showLockDialog");
        // Does nothing after the dialog has been hidden, because hiding sets the field to null.
        if (lockDialog != null) {
            lockDialog.show();
        }
    }

    public void hideLockDialog() {
        Logger.logMethodTag("hideLockDialog");
        // Safe to call repeatedly, since the second call finds the field null.
        if (lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;
        }
    }

}
