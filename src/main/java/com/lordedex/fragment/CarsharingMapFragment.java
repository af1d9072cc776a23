/*
 * Shows carsharing vehicles as clustered map markers and switches the screen between browsing and
 * rental or booking states. Vehicles come from the vehicle presenter, filtered by the slider's
 * vehicle type and the customer's services. They are kept in clusterItems, and refreshClusterItems
 * hands the available ones to the cluster renderer. Event-bus handlers drive refreshMap, selection
 * and camera moves. Selecting a vehicle shows the rental panel and waits for its measured height
 * before padding the map, moving the camera and showing an info window or walking route. The bus
 * is registered only after initMap's ready callback has created googleMap, clusterManager and both
 * markers, so handlers can rely on them.
 */
package com.lordedex.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.lordedex.adapter.MarkerInfoWindowAdapter;
import com.lordedex.tracking.analytics.AnalyticsTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.validation.CarsharingClusterRenderer;
import com.lordedex.ui.event.CameraEvent;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.ui.event.FilterEvent;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.ui.event.SelectionEvent;
import com.lordedex.ui.event.SliderEvent;
import com.lordedex.ui.event.StopEvent;
import com.lordedex.ui.event.VehicleEvent;
import com.lordedex.ui.event.ZoomChangedEvent;
import com.lordedex.model.BlockedVehicle;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.CarsharingClusterItem;
import com.lordedex.model.Customer;
import com.lordedex.model.ISliderPosition;
import com.lordedex.model.Rental;
import com.lordedex.model.Service;
import com.lordedex.model.ServiceRegion;
import com.lordedex.presenter.CarSharingVehiclesPresenter;
import com.lordedex.presenter.CustomerPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.ServiceRegionsPresenter;
import com.lordedex.util.BitmapUtils;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import com.lordedex.util.MapUtils;
import com.lordedex.util.PermissionUtils;
import com.lordedex.vehicle.type.VehicleTypeFactory;
import com.lordedex.view.VehicleSliderView;
import com.routing.model.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The GoogleMap.e implementation is a(LatLng) near the end, which only calls deselectVehicle;
 * initMap passes this fragment to the map.
 */
public class CarsharingMapFragment extends BaseScreenFragment implements GoogleMap.e {

    /**
     * refreshMap compares against this value and runs a show* transition only when the customer's
     * rental maps to a different state. DEFAULT means no customer or no rental. RENTAL means a
     * rental that is not booked. BOOKING means a booked rental whose vehicle status is not
     * BOOKEDPARKED. BOOKPARKED means a booked rental whose vehicle status is BOOKEDPARKED.
     */
    public enum RentalState {
        DEFAULT, RENTAL, BOOKING, BOOKPARKED
    }

    /**
     * Read for the current customer, its rental, booking, services and blocked vehicles; several
     * methods below assume getCustomer() and getRental() are non-null once hasRental() or
     * refreshMap says so.
     */
    protected CustomerPresenter customerManager;
    /**
     * Supplies the vehicle lists for rebuildClusterItems and shouldRefreshSelection, filtered by
     * slider type with or without the customer's services.
     */
    CarSharingVehiclesPresenter vehicleFilter;
    /**
     * Wired in afterInject; its results arrive in serviceRegionCallback.
     */
    ServiceRegionsPresenter serviceRegionLoader;

    SupportMapFragment mapFragment;

    RelativeLayout fabContainer;
    Button toggleButton;
    FloatingActionButton floatingButton;
    View listContainer;
    View emptyOverlay;
    TextView emptyText;
    VehicleSliderView vehicleSlider;
    View rentalPanelContainer;
    View mapContainer;

    /**
     * Bottom map padding passed to setPadding by both padding methods.
     */
    int bottomPadding;

    /**
     * Created once in onCreateView; because the instance is retained, the null check keeps it from
     * being created and added again.
     */
    private RentalFragment rentalPanel;
    private VehicleListFragment listFragment;

    /**
     * Null when nothing is selected. toggleListMap sends its id to the list, and
     * shouldRefreshSelection tests whether it is still in the filtered list.
     */
    private CarSharingVehicle selectedVehicle;
    /**
     * Null means no type filter: getSliderVehicleType then returns null and every vehicle type
     * passes the filters.
     */
    private ISliderPosition sliderPosition;
    /**
     * Set when a vehicle has been picked automatically; it blocks further automatic picks in
     * refreshMap until onPause clears it.
     */
    private boolean closestSelected = false;

    private GoogleMap googleMap;
    /**
     * Null until onMapReady. setSliderPosition checks it, but most other methods, including
     * refreshMap, assume the map is ready.
     */
    private CarsharingClusterRenderer clusterManager;
    private MarkerInfoWindowAdapter infoWindowAdapter;

    /**
     * Shows the rented or booked vehicle with its type icon, separately from the cluster markers.
     */
    private Marker selectedMarker;
    private Marker locationMarker;
    /**
     * The marker whose info window is currently shown, so it can be hidden before another one
     * opens.
     */
    private Marker infoWindowMarker;
    /**
     * The current walking route line, or null; clearPolyline removes it.
     */
    private Polyline polyline;

    private RentalState rentalState = RentalState.DEFAULT;
    /**
     * Stays 0 until the rental panel has been measured in showRentalPanel; it is then the panel
     * height plus both info window heights.
     */
    private int topPadding;
    int infoWindowHeight;
    int infoWindowTriangleHeight;
    int fabMargin;
    int fabPadding;
    /**
     * Null until the first LocationEvent; that first event also moves the camera.
     */
    private LatLng currentLocation;
    /**
     * Guards the fade animations, so each fade runs only when the message actually changes between
     * shown and hidden.
     */
    private boolean emptyMessageShown;

    /**
     * Holds every vehicle from the last rebuild, including unavailable ones; refreshClusterItems
     * and selectClosestVehicle apply the availability and type filters.
     */
    private ArrayList<CarsharingClusterItem> clusterItems = new ArrayList<CarsharingClusterItem>();
    private ArrayList<ServiceRegion> serviceRegions = new ArrayList<ServiceRegion>();
    /**
     * The pending walking route request, or null; cancelRouteTask cancels it and clears the
     * reference.
     */
    private com.b.a.e walkingRouteTask;

    /**
     * A null item makes it select the rental vehicle, which needs a customer with a rental. Every
     * branch returns false.
     */
    private ClusterManager.OnClusterItemClickListener clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<CarsharingClusterItem>() {
        @Override public boolean onClusterItemClick(CarsharingClusterItem clusterItem) {

            if (null == clusterItem) {
                CarSharingVehicle vehicle = customerManager.getCustomer().getRental().getVehicle();
                selectVehicle(vehicle, false);
                return false;
            }

            if (clusterItem.getCarSharingVehicle() != null){
                selectVehicle(clusterItem.getCarSharingVehicle(), false);
            }
            return false;
        }
    };


    /**
     * Only logs; a cluster's info window click has no other effect.
     */
    private ClusterManager.OnClusterInfoWindowClickListener clusterInfoWindowClickListener = new ClusterManager.OnClusterInfoWindowClickListener() {
        @Override
        public void onClusterInfoWindowClick(Cluster cluster) {
            Logger.logMethodTag("onClusterInfoWindowClick");
        }
    };

    /**
     * Uses the item's position, or the selected marker's position when the item is null. It then
     * asks before launching navigation to that point.
     */
    private ClusterManager.OnClusterItemInfoWindowClickListener clusterItemInfoWindowClickListener = new ClusterManager.OnClusterItemInfoWindowClickListener() {
        @Override
        public void onClusterItemInfoWindowClick(ClusterItem clusterItem) {

            Logger.logMethodTag("onClusterItemInfoWindowClick");

            LatLng destination;
            if (null != clusterItem) {
                destination = clusterItem.getPosition();
            } else {
                destination = selectedMarker.b();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.navigate_by_maps_title);
            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false);

            // The listener can capture only an effectively final variable, and
            // destination is assigned in two branches.
            final LatLng location = destination;
            builder.setMessage(R.string.navigate_by_maps_message)
                    .setNegativeButton(R.string.navigate_by_maps_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                        }
                    })
                    .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                        // The query is latitude,longitude joined with a comma; for example 52.5
                        // and 13.4 give "q=52.5,13.4".
                        public void onClick(DialogInterface dialog, int id) {
                            // Create a Uri from an intent string. Use the result to create an Intent.
                            Uri gmmIntentUri = Uri.parse("google.navigation:mode=w&q=" + location.latitude + "," + location.longitude);

                            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps");
                            // Attempt to start an activity that can handle the Intent
                            startActivity(mapIntent);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();


        }
    };

    /**
     * Builds bounds around every item in the clicked cluster. It animates the camera to fit them
     * over 300 ms with an edge padding of 20 converted by BitmapUtils.toPixels. It returns true to
     * report the click as handled.
     */
    private ClusterManager.OnClusterClickListener clusterClickListener = new ClusterManager.OnClusterClickListener() {
        @Override
        public boolean onClusterClick(Cluster cluster) {
            Logger.logMethodTag("onClusterClick");

            Collection<? extends ClusterItem> items = cluster.b();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (ClusterItem item : items) {
                builder.include(item.getPosition());
            }

            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.a(), (int)BitmapUtils.toPixels(getActivity(),20f));
            googleMap.animateCamera(cameraUpdate, 300, null);
            return true;
        }
    };


    /**
     * Only showResult and showError act. A result replaces the stored regions and draws them all
     * as polygons.
     */
    private PresenterView<ArrayList<ServiceRegion>> serviceRegionCallback = new PresenterView<ArrayList<ServiceRegion>>() {
        @Override
        public void showLoading(int action) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void showResult(ArrayList<ServiceRegion> regions, int action) {
            serviceRegions = regions;
            drawServiceRegions();
        }

        @Override
        public void showError(String errorMessage) {
            CarsharingMapFragment.this.showError(errorMessage);
        }
    };

    /**
     * Retaining the instance keeps fields such as rentalPanel, mapFragment and listFragment across
     * recreation, which the null checks in onCreateView rely on.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setRetainInstance(true);
    }

    /**
     * Adds the map, the rental panel and the vehicle list as child fragments, with the panel and
     * the list hidden. Each one is added only if it does not exist yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if(rentalPanel == null){
            rentalPanel = new ReservationFragment();
            ft.replace(R.id.layout_rental_fragment_container, rentalPanel).hide(rentalPanel);

        }
        if(mapFragment == null){
            mapFragment = SupportMapFragment.a();
            ft.replace(R.id.layout_carshing_map_container, mapFragment);

        }
        if(listFragment == null){
            listFragment = new VehicleListFragmentInjected();
            ft.replace(R.id.layout_list_fragment_container, listFragment).hide(listFragment);
        }
        ft.commitAllowingStateLoss();
        // Runs the transaction at once, so the child fragments exist before initMap calls
        // getMapAsync on mapFragment.
        getChildFragmentManager().executePendingTransactions();
        return null;
    }

    /**
     * Attaches serviceRegionCallback to the loader and registers the loader for lifecycle
     * callbacks. The info window adapter is built on the activity.
     */
    @Override
    public void afterInject() {
        super.afterInject();
        infoWindowAdapter = new MarkerInfoWindowAdapter(getActivity());
        addLifecycleListener(serviceRegionLoader);
        serviceRegionLoader.setView(serviceRegionCallback);
    }

    @Override
    public void afterViews() {

        super.afterViews();
    }

    /**
     * The first resume sets up the map, and its ready callback registers the bus. Later resumes
     * register the bus directly, so events never arrive before googleMap and clusterManager exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleMap == null) {
            initMap();
        } else {
            registerBus();
        }
    }

    @Override
    public void onPause() {
        // Cleared so that the next refresh after resuming may pick the closest vehicle again.
        closestSelected = false;
        super.onPause();
    }

    /**
     * In the branch that labels the button "map", the list container covers the map and the list
     * analytics are tracked.
     */
    void toggleListMap() {
        // Either branch ends by passing the current selection id (null when none) and the slider
        // position to the list, so the list matches the map.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (listFragment.isHidden()) {
            ft.show(listFragment);
            listContainer.setVisibility(View.VISIBLE);
            toggleButton.setText(getString(R.string.button_map));

            AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
            tracker.trackListClicked();
            tracker.trackVehicleListViewed();
        } else {
            ft.hide(listFragment);
            listContainer.setVisibility(View.GONE);
            toggleButton.setText(getString(R.string.button_list));
        }
        ft.commitAllowingStateLoss();

        Integer id = selectedVehicle == null ? null : selectedVehicle.getId();
        listFragment.setSelectedVehicleId(id);
        listFragment.setSliderPosition(sliderPosition);
    }

    /**
     * Without location permission it only asks for it. With permission but no active tracking it
     * calls checkSession instead of moving the camera. With tracking and a known position it
     * animates to that position at zoom 16.
     */
    void centerOnUserLocation() {
        if (PermissionUtils.hasLocationPermission(getContext())) {
            LocationTracker tracker = LocationTracker.getInstance();
            if (!tracker.isTracking()) {
                checkSession();
            } else {
                if (tracker.getLastLatLng() != null) {
                    animateCameraZoom(tracker.getLastLatLng(), 16f);
                }
            }
            AnalyticsTracker.getInstance(getContext()).trackMyLocationClicked();
        } else {
            PermissionUtils.requestLocationPermission(this, getContext());
        }
    }

    // Shows the rental panel and runs the callback once the top padding is known.
    void showRentalPanel(final OnReadyCallback readyCallback) {
        getChildFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(rentalPanel)
                .commitAllowingStateLoss();

        // topPadding of 0 means the rental panel container has not been measured yet. Once set it
        // is never reset here, so later selections run the callback at once. Example: a container
        // of 120 px with infoWindowHeight 24 and infoWindowTriangleHeight 48 gives topPadding 192,
        // which updateMapPadding then uses as the top map padding.
        if (topPadding == 0) {
            // the height is only available after the next layout pass
            rentalPanelContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rentalPanelContainer != null && rentalPanelContainer.getHeight() > 0) {
                        topPadding = rentalPanelContainer.getHeight() + infoWindowHeight + infoWindowTriangleHeight;
                        rentalPanelContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        readyCallback.onReady();
                    }
                }
            });
        } else {
            readyCallback.onReady();
        }


    }

    /**
     * Hides the panel without touching topPadding, so the measured value stays in use for later
     * selections.
     */
    void hideRentalPanel() {
        getChildFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .hide(rentalPanel)
                .commitAllowingStateLoss();
    }

    //EVENT BUS
    public void onEvent(SliderEvent event) {
        Logger.logEventBus("onSliderItemSelected " + event.getSliderPosition());
        setSliderPosition(event.getSliderPosition());
    }

    /**
     * The order matters: items are rebuilt from the presenter, filtered into the renderer, then
     * the closest match is selected and the empty message updated from the same items. Before the
     * map is ready it only stores the position and forwards it to the list.
     */
    private void setSliderPosition(ISliderPosition sliderPosition) {

        this.sliderPosition = sliderPosition;
        if (clusterManager != null) {
            rebuildClusterItems();
            refreshClusterItems();
            clusterManager.e();

            selectClosestVehicle();
            updateSliderVisibility();
        }
        if (listFragment != null) {
            listFragment.setSliderPosition(sliderPosition);
        }
    }

    /**
     * Null when no slider position is set, which the filters treat as all types.
     */
    private CarSharingVehicle.VehicleType getSliderVehicleType() {
        return sliderPosition == null ? null : sliderPosition.getVehicleType();
    }

    /**
     * Loads service regions, creates the cluster renderer with its four listeners, and puts both
     * markers, hidden, at the center saved in settings. The camera then goes to that center at
     * zoom 16 and the bus is registered last.
     */
    void initMap() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                CarsharingMapFragment.this.googleMap = googleMap;
                CarsharingMapFragment.this.googleMap.b();

                startServiceRegionLoad();

                Context ctx = getActivity().getApplicationContext();
                clusterManager = new CarsharingClusterRenderer(ctx, CarsharingMapFragment.this.googleMap);

                clusterManager.setOnClusterItemClickListener(clusterItemClickListener);
                clusterManager.setOnClusterClickListener(clusterClickListener);
                clusterManager.setOnClusterInfoWindowClickListener(clusterInfoWindowClickListener);
                clusterManager.setOnClusterItemInfoWindowClickListener(clusterItemInfoWindowClickListener);
                clusterManager.a(new com.google.maps.android.a.a.b_2());

                MarkerOptions selectedMarkerOptions = new MarkerOptions();
                MarkerOptions locationMarkerOptions = new MarkerOptions();


                // The saved center is stored as strings; a value that is not a number makes
                // parseDouble throw NumberFormatException here.
                double latitude = Double.parseDouble(settingsPrefs.getCenterLat().get());
                double longitude = Double.parseDouble(settingsPrefs.getCenterLng().get());
                LatLng latLng = new LatLng(latitude, longitude);

                selectedMarkerOptions.position(latLng);
                locationMarkerOptions.position(latLng);


                locationMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dot));

                // The location marker is added to the map directly, while the selected marker goes
                // through the renderer and is also handed to it.
                locationMarker = CarsharingMapFragment.this.googleMap.addMarker(locationMarkerOptions);
                selectedMarker = clusterManager.a().a(selectedMarkerOptions);
                clusterManager.setSelectedMarker(selectedMarker);

                locationMarker.a(false);
                selectedMarker.a(false);

                CarsharingMapFragment.this.googleMap.c().d(false);
                CarsharingMapFragment.this.googleMap.c().a(false);
                CarsharingMapFragment.this.googleMap.c().b(true);
                CarsharingMapFragment.this.googleMap.c().c(false);

                CarsharingMapFragment.this.googleMap.a((GoogleMap.f) clusterManager);
                CarsharingMapFragment.this.googleMap.a((GoogleMap.b_2) clusterManager.c());
                CarsharingMapFragment.this.googleMap.a((GoogleMap.d_2) clusterManager);


                // Passes this fragment as the map's GoogleMap.e, whose a(LatLng) deselects the
                // vehicle.
                CarsharingMapFragment.this.googleMap.a(CarsharingMapFragment.this);

                CarsharingMapFragment.this.googleMap.a((GoogleMap.c_3) clusterManager);

                CarsharingMapFragment.this.googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, 16f));


                clusterManager.a().a(infoWindowAdapter);
                clusterManager.b().a((GoogleMap.b_2) null);

                // Registered only now, because the event handlers use googleMap, clusterManager,
                // locationMarker and selectedMarker, which were all set above.
                registerBus();
                vehicleSlider.restoreSelection();

            }
        });
    }

    /**
     * Called from onMapReady, so drawPolygon finds googleMap set when the regions arrive.
     */
    private void startServiceRegionLoad() {
        serviceRegionLoader.fetchServiceRegions();
    }

    /**
     * The top padding is the measured rental panel and info window height, and the bottom padding
     * the slider height, so centering and bounds fits stay clear of them.
     */
    void updateMapPadding() {
        googleMap.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * Applies the same values as updateMapPadding. deselectVehicle calls it after hiding the
     * panel, so the top padding keeps the measured panel height.
     */
    void refreshMapPadding() {
        googleMap.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * Zoom-in events are ignored; only zooming out clears the selection.
     */
    public void onEvent(ZoomChangedEvent event) {
        if (event.isZoomedOut()) {
            deselectVehicle();
        }
    }

    /**
     * A vehicle carried by the event replaces the current selection. The list fragment is then
     * hidden and the button relabelled for the list, even when the event has no vehicle.
     */
    public void onEvent(VehicleEvent event) {
        if (event.getVehicle() != null) {
            clusterManager.findMarker(event.getVehicle());
            deselectVehicle();
            selectVehicle(event.getVehicle(), false);
        }
        if(listFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(listFragment);
            ft.commitAllowingStateLoss();
            toggleButton.setText(getString(R.string.button_list));
        }
    }

    /**
     * The slider stays hidden while the customer has a rental and is shown otherwise.
     */
    public void onEvent(SelectionEvent event) {
        if (hasRental()) {
            hideSlider();
        } else {
            showSlider();
        }
    }

    /**
     * Any filter change clears the selection and hides the slider.
     */
    public void onEvent(FilterEvent event) {
        deselectVehicle();
        hideSlider();
    }

    public void onEvent(StopEvent event) {
        refreshMap();
    }

    public void onEvent(CameraEvent event) {
        animateCameraZoom(event.getPosition(), event.getZoom());
    }

    /**
     * Only the first location moves the camera, at zoom 16. Later locations just move the location
     * marker, which is made visible on the first update.
     */
    @Override
    public void onEvent(LocationEvent event) {
        if (currentLocation == null) {
            googleMap.a(CameraUpdateFactory.newLatLngZoom(event.getLocation(), 16f));
        }
        currentLocation = event.getLocation();
        locationMarker.setPosition(currentLocation);
        locationMarker.a(true);
    }

    /**
     * Events without a customer are ignored.
     */
    public void onEvent(CustomerEvent event) {
        if (event.getCustomer() != null) {
            refreshMap();
        }
    }

    private Iterator<CarsharingClusterItem> clusterIterator() {
        return clusterItems.iterator();
    }

    /**
     * Clears and refills clusterItems. With no customer the presenter filters by slider type only;
     * otherwise it also filters by the customer's services. Availability is not checked here.
     */
    private void rebuildClusterItems() {
        boolean hasItems = !clusterItems.isEmpty();

        if (hasItems) {
            clusterItems.clear();
        }

        Customer customer = customerManager.getCustomer();

        List<CarSharingVehicle> vehicles;
        if (customer == null) {
             vehicles = vehicleFilter.getVehicles(getSliderVehicleType(), false);
        } else {
            List<Service> serviceList = customer.getServices();
             vehicles = vehicleFilter.getVehicles(getSliderVehicleType(), serviceList, false);
        }

        for (CarSharingVehicle vehicle : vehicles) {
            CarsharingClusterItem item = new CarsharingClusterItem(vehicle);
            clusterItems.add(item);
        }
    }

    /**
     * Example: a booked rental whose vehicle is BOOKEDPARKED, while rentalState is BOOKING, runs
     * showBookedParked and then selects the rental vehicle, and the state becomes BOOKPARKED.
     * Another refresh with the same data then skips both steps, so the rental vehicle is selected
     * only when the state changes.
     */
    public void refreshMap() {
        rebuildClusterItems();
        refreshClusterItems();

        // Checked after the rebuild, so it sees the new items and the new filter.
        if (shouldRefreshSelection()) {
            selectClosestVehicle();
        }

        Customer customer = customerManager.getCustomer();
        if (customer == null) {
            // With no customer no vehicle counts as blocked.
            clusterManager.setBlockedVehicles(null);

            if (rentalState != RentalState.DEFAULT) {
                showDefault();
            }
        } else {
            List<BlockedVehicle> blockedList = customer.getBlockedVehicles();
            clusterManager.setBlockedVehicles(blockedList);

            Rental rental = customer.getRental();
            if (rental == null) {
                if (rentalState != RentalState.DEFAULT) {
                    showDefault();
                }
            } else if (rental.isBooked()) {
                CarSharingVehicle rentalVehicle = rental.getVehicle();
                if (rentalVehicle.getVehicleStatus() == CarSharingVehicle.VehicleStatus.BOOKEDPARKED) {
                    if (rentalState != RentalState.BOOKPARKED) {
                        showBookedParked();
                        selectRentalVehicle();
                    }
                } else if (rentalState != RentalState.BOOKING) {
                    showInBooking();
                    selectRentalVehicle();
                }
            } else if (rentalState != RentalState.RENTAL) {
                showInRental();
                selectRentalVehicle();
            }
        }

        selectedMarker.a(1f);
    }

    /**
     * Null-safe: it is false with no customer.
     */
    private boolean hasRental() {
        Customer customer = customerManager.getCustomer();
        return (customer != null && customer.hasRental());
    }

    private boolean hasBooking(){
        Customer customer = customerManager.getCustomer();
        return (customer != null && customer.hasBooking());
    }

    /**
     * Needs a customer with a rental and a vehicle. It puts selectedMarker at the vehicle with the
     * icon for its vehicle type and makes it visible.
     */
    private void showRentalMarker() {
        CarSharingVehicle vehicle = customerManager.getCustomer().getRental().getVehicle();

        Logger.logMethodTag("showRentalMarker");

        BitmapDescriptor mapIcon = VehicleTypeFactory.getVehicleType(vehicle.getVehicleType()).getMapIconBitmapDescriptor(getContext());
        selectedMarker.setIcon(mapIcon);
        selectedMarker.setPosition(vehicle.getLatlng());
        selectedMarker.a(true);
    }

    private void hideRentalMarker() {
        if (selectedMarker != null) {
            selectedMarker.a(false);
        }
    }


    /**
     * Goes through selectVehicle with closest false, so the panel, camera and info window follow
     * the same path as a manual selection.
     */
    private void selectRentalVehicle(){
        Rental rental = customerManager.getCustomer().getRental();
        CarSharingVehicle vehicle = rental.getVehicle();
        selectVehicle(vehicle, false);
    }

    /**
     * Cancels any pending walking route and removes the line, shrinks the cluster markers to scale
     * 0.5, hides the slider and the list toggle, and shows the rental vehicle's own marker.
     */
    void showInRental() {
        Logger.logMethodTag("showInRental");
        refreshClusterItems();
        clearPolyline();
        clusterManager.setMarkerScale(.5f);
        cancelRouteTask();
        hideEmptyMessage();
        hideSlider();
        showRentalMarker();

        toggleButton.setVisibility(View.GONE);

        rentalState = RentalState.RENTAL;
    }

    /**
     * Because hasBooking() is now true for the customer, refreshClusterItems adds no vehicles
     * while booking.
     */
    void showInBooking() {
        Logger.logMethodTag("showInBooking");

        refreshClusterItems();
        hideEmptyMessage();
        hideSlider();
        hideRentalMarker();
        clearPolyline();

        toggleButton.setVisibility(View.GONE);

        rentalState = RentalState.BOOKING;
    }

    /**
     * Undoes the rental layout: it restores scale 1, the slider and the toggle, and hides the
     * rental marker.
     */
    void showDefault() {
        Logger.logMethodTag("showDefault");
        refreshClusterItems();
        showSlider();
        hideRentalMarker();
        clusterManager.setMarkerScale(1f);
        toggleButton.setVisibility(View.VISIBLE);

        rentalState = RentalState.DEFAULT;
    }

    /**
     * Like the booking state, but the rental vehicle's marker stays visible.
     */
    void showBookedParked() {
        Logger.logMethodTag("showbookedparked");

        refreshClusterItems();
        hideSlider();
        showRentalMarker();
        clearPolyline();

        toggleButton.setVisibility(View.GONE);

        rentalState = RentalState.BOOKPARKED;
    }

    /**
     * Without the slider, the floating buttons and the toggle are pinned to the parent's bottom
     * instead of sitting above the slider.
     */
    private void hideSlider() {

        Logger.logMethodTag("hideSlider");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabContainer.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ABOVE);
        fabContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) toggleButton.getLayoutParams();
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toggleButton.setLayoutParams(btnParams);

        vehicleSlider.setVisibility(View.GONE);
    }

    /**
     * The slider is made visible before the floating buttons are placed above it by id.
     */
    private void showSlider() {

        Logger.logMethodTag("showSlider");

        vehicleSlider.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabContainer.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.vehicle_slider_view);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fabContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) toggleButton.getLayoutParams();
        btnParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toggleButton.setLayoutParams(btnParams);
    }

    /**
     * Any position passed here clears the selection.
     */
    @Override
    public void a(LatLng latLng) {
        deselectVehicle();
    }

    /**
     * Serviceable regions use the allowed color and the others the forbidden color. Each call adds
     * one polygon per stored region.
     */
    void drawServiceRegions() {

        final int ALLOWED_COLOR = getResources().getColor(R.color.service_region_allowed);
        final int FORBIDDEN_COLOR = getResources().getColor(R.color.service_region_forbidden);

        for(ServiceRegion region : serviceRegions) {
            int color = region.isServiceable() ? ALLOWED_COLOR : FORBIDDEN_COLOR;
            drawPolygon(new PolygonOptions().a(color).a(0f).a(region.getPoints()));
        }
    }

    /**
     * Nothing is drawn before the map is ready.
     */
    void drawPolygon(PolygonOptions options) {
        if(googleMap != null) {
            googleMap.addPolygon(options);
        }
    }

    /**
     * Runs only without a rental and with a known position. It records the distance of each
     * available, unblocked vehicle of the slider's type and selects the first entry of
     * MapUtils.sortByValue over those distances.
     */
    private void selectClosestVehicle() {

        Logger.logMethodTag("selectClosestVehicle");
        if (!hasRental() && LocationTracker.getInstance().getLastLatLng() != null) {

            HashMap<CarSharingVehicle, Double> vehicleMap = new HashMap<CarSharingVehicle, Double>();
            Iterator<CarsharingClusterItem> it = clusterIterator();

            while (it.hasNext()) {
                CarsharingClusterItem item = it.next();
                CarSharingVehicle vehicle = item.getCarSharingVehicle();

                if (vehicle.isAvailable() && !clusterManager.isBlocked(vehicle.getId()) &&
                        (getSliderVehicleType() == null || vehicle.getVehicleType().equals(getSliderVehicleType()))) {

                    Double distanceTo = LocationTracker.getInstance().distanceTo(item.getPosition());
                    vehicleMap.put(vehicle, distanceTo);
                }

            }

            Map<CarSharingVehicle, Double> sortedMap = MapUtils.sortByValue(vehicleMap);
            // Nothing is selected when no vehicle qualified, and closestSelected stays unchanged.
            if (!vehicleMap.isEmpty()) {
                Map.Entry<CarSharingVehicle, Double> entry = sortedMap.entrySet().iterator().next();
                CarSharingVehicle closest = entry.getKey();
                selectVehicle(closest, true);

                closestSelected = true;
            }
        }
    }

    /**
     * With items present, it shows the empty message and clears the selection when no vehicle is
     * both available and of the slider's type. An empty item list, or a rental, hides the message.
     */
    private void updateSliderVisibility() {
        if (!hasRental() &&  !clusterItems.isEmpty()) {

            boolean noneAvailable = true;

            Iterator<CarsharingClusterItem> it = clusterIterator();
            while (it.hasNext()) {
                CarsharingClusterItem item = it.next();
                CarSharingVehicle vehicle = item.getCarSharingVehicle();

                if (vehicle.isAvailable() && (
                        getSliderVehicleType() == null || vehicle.getVehicleType().equals(getSliderVehicleType()))) {
                    noneAvailable = false;
                    break;
                }
            }

            if (noneAvailable) {
                showEmptyMessage();
                deselectVehicle();
            } else {
                hideEmptyMessage();
            }
        } else {
            hideEmptyMessage();
        }
    }


    /**
     * Does nothing while hasRental() is true, so the rental vehicle stays selected through
     * zoom-outs, map taps and filter changes.
     */
    private void deselectVehicle() {
        if (!hasRental()) {
            Logger.logMethodTag("deselectVehicle");
            selectedVehicle = null;
            clearPolyline();
            refreshMapPadding();
            hideInfoWindow();
            rentalPanel.clearVehicleId();
            if (rentalPanel.isVisible()) {
                hideRentalPanel();
            }
        }
    }

    /**
     * Ignored before the map is ready or for a null vehicle. Example: a vehicle 800 away from the
     * last position gets a camera fit around both points plus a walking window and route. One 5000
     * away gets zoom 14.1 on the vehicle and a plain window. Without a position the window opens
     * and the camera pans without changing the zoom.
     */
    void selectVehicle(final CarSharingVehicle vehicle, final boolean closest){

        if(googleMap != null && vehicle != null) {
            Logger.logMethodTag("selectVehicle " + vehicle.getId() + " " + vehicle.getLicensePlateNumber());

            selectedVehicle = vehicle;
            rentalPanel.updateVehicle(vehicle);

            // The camera work waits for the top padding, because updateMapPadding must apply the
            // measured padding before any camera animation.
            showRentalPanel(new OnReadyCallback() {

                @Override
                public void onReady() {
                    updateMapPadding();

                    if (LocationTracker.getInstance().getLastLatLng() != null) {
                        Double distance = LocationTracker.getInstance().distanceTo(vehicle.getLatlng());

                        // At exactly 1609 this picks the zoom branch, while the test below still
                        // draws the walking route, because one check is strict and the other is
                        // not.
                        if (distance < 1609) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(LocationTracker.getInstance().getLastLatLng());
                            builder.include(vehicle.getLatlng());
                            animateToBounds(builder.a());
                        } else {
                            animateCameraZoom(vehicle.getLatlng(), 14.1f);
                        }

                        clearPolyline();

                        if (distance <= 1609) {
                            showWalkingInfoWindow(vehicle);
                            drawWalkingRoute(vehicle);
                        } else {
                            showVehicleInfoWindow(vehicle);
                        }
                    } else {
                        showVehicleInfoWindow(vehicle);
                        animateCamera(vehicle.getLatlng());
                    }
                }
            });
        }
    }



    /**
     * The text is updated on every call, naming the slider position when a type is set. The
     * overlay fade-in and dimming the slider thumb from 255 to 150 alpha happen only on the first
     * call.
     */
    private void showEmptyMessage() {
        String message;
        if (getSliderVehicleType() == null) {
            message = getString(R.string.empty_vehicles_all);
        } else {
            message = getString(R.string.empty_vehicles, sliderPosition.getName());
        }
        emptyText.setText(message);

        if (!emptyMessageShown) {
            emptyMessageShown = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(emptyOverlay, "alpha", 0f, 1f);
            anim.setDuration(400);
            anim.start();
            ObjectAnimator.ofInt(vehicleSlider.getIvSliderThumb(), "alpha", 255, 150).setDuration(400).start();
        }
    }

    /**
     * Reverses the fade and restores full thumb alpha, but only while the message is showing.
     */
    private void hideEmptyMessage() {

        if (emptyMessageShown) {
            emptyMessageShown = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(emptyOverlay, "alpha", 1f, 0f);
            anim.setDuration(400);
            anim.start();
            ObjectAnimator.ofInt(vehicleSlider.getIvSliderThumb(), "alpha", 150, 255).setDuration(400).start();
        }
    }

    /**
     * Removes the line from the map and clears the field, so a second call does nothing.
     */
    private void clearPolyline() {
        if (polyline != null) {
            polyline.a();
            polyline = null;
        }
    }

    private void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker.f();
        }
    }

    private void showInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker.e();
        }
    }

    /**
     * Hides the previous window first. It sets the short address, or null when any part of the GPS
     * path is missing, and the plate on the vehicle's marker, then shows it. Nothing happens when
     * the renderer has no marker for the vehicle.
     */
    void showVehicleInfoWindow(CarSharingVehicle vehicle) {
        hideInfoWindow();
        Logger.logMethodTag("defaultInfoWindow");
        Marker marker = clusterManager.findMarker(vehicle);
        if (marker != null) {
            infoWindowAdapter.getInfoView().hideWalking();

            String address = (vehicle.getGpsPosition() != null && vehicle.getGpsPosition().getLocation() != null &&
                    vehicle.getGpsPosition().getLocation().getShortDisplayAddress() != null) ?
                    vehicle.getGpsPosition().getLocation().getShortDisplayAddress() : null;

            marker.a(address);
            marker.b(vehicle.getLicensePlateNumber());
            marker.a(0.5f, .6f);
            infoWindowMarker = marker;

            showInfoWindow();
        }
    }

    /**
     * Shows the same window as showVehicleInfoWindow; the walking time and distance are added
     * later by drawRoute when the route arrives.
     */
    private void showWalkingInfoWindow(CarSharingVehicle vehicle) {
        Logger.logMethodTag("walkingInfoWindow");
        hideInfoWindow();
        showVehicleInfoWindow(vehicle);
    }

    private void cancelRouteTask() {
        if (walkingRouteTask != null) {
            walkingRouteTask.cancel(true);
            walkingRouteTask = null;
        }
    }

    /**
     * Any earlier request is cancelled first, so at most one task is held. Only the callback that
     * receives routes does anything: it draws the route at the given shortest index when the list
     * is not empty.
     */
    void drawWalkingRoute(final CarSharingVehicle vehicle) {
        Logger.logMethodTag("drawPolyline");

        cancelRouteTask();

        if (LocationTracker.getInstance().getLastLatLng() != null) {
            walkingRouteTask = new com.b.a.e.a_2()
                    .a(com.b.a.a_2.b_2.WALKING)
                    .a(LocationTracker.getInstance().getLastLatLng(), vehicle.getLatlng())
                    .a(new com.b.a.f() {
                        @Override
                        public void b() {
                        }

                        @Override
                        public void a(ArrayList<Route> routes, int shortestRouteIndex) {
                            if (!routes.isEmpty()) {
                                Route route = routes.get(shortestRouteIndex);
                                drawRoute(vehicle, route);
                            }
                        }

                        @Override
                        public void a(com.b.a.d_2 routeError) {
                        }

                        @Override
                        public void a() {
                        }
                    })
                    .a();

            walkingRouteTask.execute();
        }
    }

    /**
     * Replaces any old line with the route in the primary color, switches the info view to walking
     * mode, and shows both route values joined by " | " on the vehicle's marker. The address is
     * updated only when it exists.
     */
    void drawRoute(final CarSharingVehicle vehicle, final Route route) {
        final Marker marker = clusterManager.findMarker(vehicle);
        if (marker != null) {
            PolylineOptions options = new PolylineOptions();
            options.a(getResources().getColor(R.color.colorPrimary));
            options.a(15f);
            options.a(route.c());

            clearPolyline();
            polyline = googleMap.addPolyline(options);
            infoWindowAdapter.getInfoView().showWalking();

            String titleText = route.a() + " | " + route.b();
            marker.b(titleText);
            if (vehicle.getGpsPosition().getLocation() != null && vehicle.getGpsPosition().getLocation().getShortDisplayAddress() != null) {
                marker.a(vehicle.getGpsPosition().getLocation().getShortDisplayAddress());
            }

            marker.a(0.5f, .6f);

            infoWindowMarker = marker;
            showInfoWindow();
        }
    }

    /**
     * Pans over 300 ms and keeps the current zoom; it is skipped before the map is ready.
     */
    private void animateCamera(LatLng latLng) {
        if (googleMap != null) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            googleMap.animateCamera(cameraUpdate, 300, null);
        }
    }

    private void animateCameraZoom(LatLng latLng, Float zoom) {
        if (googleMap != null) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            googleMap.animateCamera(cameraUpdate, 300, null);
        }
    }

    /**
     * The edge padding is 50 converted by BitmapUtils.toPixelSize, and the animation runs over 300
     * ms.
     */
    private void animateToBounds(LatLngBounds bounds) {
        int padding = (int) BitmapUtils.toPixelSize(getActivity(), 50f);
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (googleMap != null) {
            googleMap.animateCamera(cameraUpdate, 300, null);
        }
    }

    /**
     * Between the two renderer calls it adds only vehicles that are available and match the slider
     * type. It adds none while the customer has a booking, which is why showInBooking leaves the
     * map without vehicles.
     */
    private synchronized void refreshClusterItems(){
        clusterManager.d();
        if(!hasBooking()) {
            for (CarsharingClusterItem item : clusterItems) {

                CarSharingVehicle vehicle = item.getCarSharingVehicle();
                if (vehicle.isAvailable() &&
                        (getSliderVehicleType() == null || vehicle.getVehicleType().equals(getSliderVehicleType()))) {
                    clusterManager.a(item);
                }
            }
        }
        clusterManager.e();
    }


    /**
     * This returns true only when no automatic pick has happened yet, items exist, a location
     * event has arrived, the customer has no booking or rental, and the current selection is
     * missing from the freshly filtered list. It sets closestSelected before returning true, so
     * refreshMap auto-selects at most once until onPause() clears the flag.
     */
    private boolean shouldRefreshSelection() {
        if (!closestSelected && !clusterItems.isEmpty() && currentLocation != null) {
            Customer customer = customerManager.getCustomer();

            List<CarSharingVehicle> vehicles;
            if (customer == null) {
                vehicles = vehicleFilter.getVehicles(getSliderVehicleType(), false);
            } else if (customer.hasBooking() || customer.hasRental()) {
                return false;
            } else {
                List<Service> serviceList = customer.getServices();
                vehicles = vehicleFilter.getVehicles(getSliderVehicleType(), serviceList, false);
            }

            // With no selection this is true unless the list holds null; for example, the first
            // refresh after a location arrives with nothing selected returns true and triggers
            // selectClosestVehicle.
            boolean result = !vehicles.contains(selectedVehicle);

            if (result) {
                if (!closestSelected) {
                    closestSelected = true;
                }
            }
            return result;
        }

        return false;
    }



    /**
     * Called once the top padding is known; see showRentalPanel.
     */
    public interface OnReadyCallback {
        void onReady();
    }

}
