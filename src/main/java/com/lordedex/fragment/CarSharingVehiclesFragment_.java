/*
 * Subclass of the car-sharing map fragment that supplies its dependencies and views and moves some
 * map work onto other threads. During onCreate it fills the preferences, pixel sizes, input
 * manager, API client and presenters before the parent's onCreate runs. onCreateView falls back to
 * the vehicles layout. Once the view exists, onViewCreated triggers onViewChanged, which looks up
 * the view fields, attaches the list-toggle and location-button listeners, and then calls
 * afterViews. onDestroyView drops those references until the next view is created, and the drawing
 * overrides run the parent's code on the UI thread or on a background thread.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.PolygonOptions;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CarSharingVehiclesPresenterSingleton;
import com.lordedex.presenter.CustomerPresenterSingleton;
import com.lordedex.presenter.ServiceRegionsPresenterFactory;
import com.lordedex.rest.AppApiClient;
import com.routing.model.Route;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarSharingVehiclesFragment_
    extends com.lordedex.fragment.CarsharingMapFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in only while init_ runs, so its register call
        // adds this fragment to onViewChangedNotifier_. Restoring the previous notifier afterwards
        // leaves other registrations on their own notifiers. init_ runs before super.onCreate so
        // the injected fields are already set when the parent's onCreate uses them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Is null before onCreateView and after onDestroyView, so lookups made at those times
        // return null views.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may build its own view, so the layout is inflated only when the parent
        // returns null. It is not attached here because the framework adds the returned view to
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_carsharing_vehicles, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every bound view after the parent's teardown lets the old view hierarchy be
        // freed while the fragment itself lives on, for example on the back stack. onViewChanged
        // binds the views again for the next view.
        super.onDestroyView();
        contentView_ = null;
        vehicleSlider = null;
        emptyOverlay = null;
        emptyText = null;
        rentalPanelContainer = null;
        mapContainer = null;
        floatingButton = null;
        fabContainer = null;
        toggleButton = null;
        listContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources res_ = getActivity().getResources();
        // getDimensionPixelOffset converts each dimension to whole pixels for the current screen
        // density and drops any fraction.
        infoWindowHeight = res_.getDimensionPixelOffset(R.dimen.info_window_height);
        infoWindowTriangleHeight = res_.getDimensionPixelOffset(R.dimen.info_window_triangle);
        bottomPadding = res_.getDimensionPixelOffset(R.dimen.slider_height);
        fabMargin = res_.getDimensionPixelOffset(R.dimen.fab_margin);
        fabPadding = res_.getDimensionPixelOffset(R.dimen.fab_padding);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        restClient = AppApiClient.getInstance(getActivity());
        vehicleFilter = CarSharingVehiclesPresenterSingleton.getInstance(getActivity());
        customerManager = CustomerPresenterSingleton.getInstance(getActivity());
        serviceRegionLoader = ServiceRegionsPresenterFactory.create(getActivity());
        // Called last, so afterInject sees every field set above.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that the parent's view setup is finished first. The notifier then
        // calls onViewChanged with this fragment as the finder, which reads from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        vehicleSlider = finder.internalFindViewById(R.id.vehicle_slider_view);
        emptyOverlay = finder.internalFindViewById(R.id.layout_empty_vehicles);
        emptyText = finder.internalFindViewById(R.id.tv_empty_vehicles);
        rentalPanelContainer = finder.internalFindViewById(R.id.layout_rental_fragment_container);
        mapContainer = finder.internalFindViewById(R.id.layout_carshing_map_container);
        floatingButton = finder.internalFindViewById(R.id.fab_gps);
        fabContainer = finder.internalFindViewById(R.id.layout_fab_container);
        toggleButton = finder.internalFindViewById(R.id.button_list);
        listContainer = finder.internalFindViewById(R.id.layout_list_fragment_container);
        // A layout without one of these ids leaves that field null, so listeners are attached only
        // to the views that were found.
        if (toggleButton!= null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleListMap();
                }

            }
            );
        }
        if (floatingButton!= null) {
            floatingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    centerOnUserLocation();
                }

            }
            );
        }
        // Called after all fields and listeners are set, so afterViews may use any of them.
        afterViews();
    }

    @Override
    void drawRoute(final CarSharingVehicle vehicle, final Route route) {
        // A route that arrives after the fragment has left its activity is dropped instead of
        // drawn.
        if (getActivity() == null) {
            return ;
        }
        super.drawRoute(vehicle, route);
    }

    @Override
    void drawPolygon(final PolygonOptions polygonOptions) {
        // The parent's drawing runs on the UI thread, so callers on any thread may use this
        // method. The empty id and zero delay mean no task grouping and no wait.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarSharingVehiclesFragment_.super.drawPolygon(polygonOptions);
            }

        }, 0L);
    }

    @Override
    void showVehicleInfoWindow(final CarSharingVehicle vehicle) {
        // Shown on the UI thread 300 ms after the call, the same delay used for the walking route.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarSharingVehiclesFragment_.super.showVehicleInfoWindow(vehicle);
            }

        }, 300L);
    }

    @Override
    void drawWalkingRoute(final CarSharingVehicle vehicle) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarSharingVehiclesFragment_.super.drawWalkingRoute(vehicle);
            }

        }, 300L);
    }

    @Override
    void drawServiceRegions() {
        // The parent's region work runs off the UI thread. Any Throwable is handed to the default
        // uncaught exception handler, as if it had been thrown on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CarSharingVehiclesFragment_.super.drawServiceRegions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
