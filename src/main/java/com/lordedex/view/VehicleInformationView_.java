/*
 * Inflates the vehicle information layout into the view and binds its child views to the parent's
 * fields. The constructor registers this instance with its own notifier. onFinishInflate then
 * inflates the layout once and fires the notifier, which calls onViewChanged to look up every view
 * by id. bindVehicle depends on those fields, so it must not be called before this runs.
 */
package com.lordedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleInformationView_ extends VehicleInformationView
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public VehicleInformationView_(Context context) {
        super(context);
        injectDependencies();
    }

    public VehicleInformationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies();
    }

    public VehicleInformationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies();
    }


    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout twice.
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.vehicle_information, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void injectDependencies() {
        // This instance's notifier is made current only while registering, then the previous one
        // is restored.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        informationLayout = hasViews.internalFindViewById(R.id.layout_vehicle_information);
        batteryLayout = hasViews.internalFindViewById(R.id.layout_vehicle_battery);
        fuelLayout = hasViews.internalFindViewById(R.id.layout_vehicle_fuel);
        parkingPricingLayout = hasViews.internalFindViewById(R.id.layout_vehicle_pricing_parking);
        batteryLevelText = hasViews.internalFindViewById(R.id.tv_battery_level);
        fuelLevelText = hasViews.internalFindViewById(R.id.tv_fuel_level);
        drivingPricingLayout = hasViews.internalFindViewById(R.id.layout_vehicle_pricing_driving);
        drivingPricingText = hasViews.internalFindViewById(R.id.tv_pricing_driving);
        parkingPricingText = hasViews.internalFindViewById(R.id.tv_pricing_parking);
        distancePricingLayout = hasViews.internalFindViewById(R.id.layout_vehicle_pricing_distance);
        distancePricingText = hasViews.internalFindViewById(R.id.tv_pricing_distance);

        // The parking row and the parking layout are the same view, so hiding the row in
        // bindVehicle hides the whole parking price block.
        parkingPricingRow = parkingPricingLayout;
    }

}
