package com.lordedex.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

/**
 * Inflates R.layout.list_vehicle and binds the text, image, container and vehicle information
 * views.
 */
public final class InflatedVehicleView
        extends VehicleView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
 {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedVehicleView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Calls onFinishInflate itself, so setVehicle can be used on the returned view at once.
     */
    public static VehicleView build (Context context) {
        InflatedVehicleView view = new InflatedVehicleView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // Inflates only once, even if onFinishInflate runs again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_vehicle, this);
            // Runs onViewChanged, which binds the fields from the inflated layout.
            notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
        // The notifier is swapped in only while registering, and the previous one is then
        // restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById (int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged (org.androidannotations.api.view.HasViews hasViews) {
        distanceText = ((TextView) hasViews.internalFindViewById(R.id.distance));
        plateText = ((TextView) hasViews.internalFindViewById(R.id.license_plate_number));
        makeModelText = ((TextView) hasViews.internalFindViewById(R.id.make_and_model));
        selectedContainer = hasViews.internalFindViewById(R.id.selected_container);
        vehicleImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_list_vehicle));
        // The view with this id must be a VehicleInformationView, or the cast fails. setVehicle
        // uses it first.
        infoView = ((VehicleInformationView) hasViews.internalFindViewById(R.id.vehicle_information_list));
    }

}
