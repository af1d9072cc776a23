/*
 * Fills a vehicle list row: the nested information view, the selection marker, make, plate,
 * distance from the tracker's last known position and a photo loaded by Picasso.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.Service;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.UnitConverter;

import java.util.List;

public class VehicleView extends RelativeLayout {

    protected TextView distanceText;
    protected TextView plateText;
    protected TextView makeModelText;
    protected View selectedContainer;
    ImageView vehicleImage;
    VehicleInformationView infoView;

    public VehicleView(Context context) {
        super(context);
    }

    public void setVehicle(CarSharingVehicle vehicle, Customer customer, List<Service> services) {
        infoView.bindVehicle(vehicle, customer, services);

        // Reads the View's selected state, so setSelected must be called before setVehicle for the
        // marker to match.
        selectedContainer.setVisibility(this.isSelected() ? View.VISIBLE : View.GONE);

        String make = vehicle.getVehicleMake();
        makeModelText.setText(make);

        String plate = vehicle.getLicensePlateNumber();
        plateText.setText(plate);

        LocationTracker tracker = LocationTracker.getInstance();
        // Without a last position there is nothing to measure from, so the distance text is
        // blanked instead of keeping whatever it showed before.
        if (tracker.getLastLatLng() != null) {
            // The tracker's distance is converted from meters to kilometers and formatted through
            // the n_km string resource.
            double distance = UnitConverter.metersToKilometers(tracker.distanceTo(vehicle.getLatlng()));
            String distanceString = getContext().getString(R.string.n_km, distance);
            distanceText.setText(distanceString);
        } else {
            distanceText.setText("");
        }

        String url = vehicle.getPic(getContext());
        Picasso.with(getContext())
                .load(url)
                .fit()
                .centerInside()
                .into(vehicleImage);

    }

}
