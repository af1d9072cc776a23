/*
 * Builds a VehicleView from the list_vehicle layout. Construction registers the view with its own
 * notifier. build calls onFinishInflate, which inflates the layout and notifies, and onViewChanged
 * then binds the six child views that setVehicle reads, including the nested vehicle information
 * view.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedVehicleView
        extends VehicleView
        implements HasViews, OnViewChangedListener
 {

    /**
     * Flipped on the first onFinishInflate; repeat calls neither inflate list_vehicle again nor
     * rebind.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedVehicleView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Returns a fully bound view; a view made with the bare constructor has null fields, and
     * setVehicle would throw at its first line.
     */
    public static VehicleView build (Context context) {
        InflatedVehicleView view = new InflatedVehicleView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_vehicle, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById (int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged (HasViews hasViews) {
        // Each found view is cast to its field's type only on assignment, so a layout child of
        // another type throws ClassCastException here.
        distanceText = hasViews.internalFindViewById(R.id.distance);
        plateText = hasViews.internalFindViewById(R.id.license_plate_number);
        makeModelText = hasViews.internalFindViewById(R.id.make_and_model);
        selectedContainer = hasViews.internalFindViewById(R.id.selected_container);
        vehicleImage = hasViews.internalFindViewById(R.id.iv_list_vehicle);
        // The view with this id must be a VehicleInformationView, or assigning it fails. setVehicle
        // uses it first.
        infoView = hasViews.internalFindViewById(R.id.vehicle_information_list);
    }

}
