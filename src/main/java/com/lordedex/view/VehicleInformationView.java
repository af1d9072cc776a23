/*
 * Fills a vehicle details panel with prices and the remaining energy range. bindVehicle picks a
 * service from the vehicle's and customer's services. It takes pricing from a matching entry in
 * priceServices, falling back to the service's own pricing, and writes driving, parking and
 * distance rates formatted for the pl-PL locale. It then shows either the battery or the fuel row,
 * with the remaining mileage converted to kilometers. The view fields are assigned by the
 * generated subclass, so bindVehicle must run after inflation.
 */
package com.lordedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.Service;
import com.lordedex.util.CurrencyFormatter;
import com.lordedex.util.ServiceSelector;
import com.lordedex.util.UnitConverter;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class VehicleInformationView extends RelativeLayout {


    View informationLayout;

    /* -- Remaining mileage */
    View batteryLayout;

    View fuelLayout;

    TextView batteryLevelText;

    TextView fuelLevelText;


    View parkingPricingLayout;

    /* -- Driving price */
    View drivingPricingLayout;

    TextView drivingPricingText;

    TextView parkingPricingText;

    View distancePricingLayout;

    TextView distancePricingText;

    /* -- Parking price row */
    View parkingPricingRow;

    private CarSharingVehicle vehicle;


    public VehicleInformationView(Context context) {
        super(context);
    }

    public VehicleInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * vehicle must be non-null. customer and priceServices may be null. When no service or pricing
     * is found, the pricing rows keep whatever visibility and text they had before.
     */
    public void bindVehicle(CarSharingVehicle vehicle, final Customer customer, final List<Service> priceServices) {
        this.vehicle = vehicle;

        Service service = ServiceSelector.selectService(this.vehicle.getServices(), (null != customer) ? customer.getServices() : null);

        if (null != service) {

            Service.Pricing pricing = null;

            if (null != priceServices) {
                Long id = service.getId();

                // An entry from priceServices with the same id wins over the service's own
                // pricing. The first match is used.
                for (Service priceService : priceServices) {
                    if (priceService.getId().equals(id)) {
                        pricing = priceService.getPricing();
                        break;
                    }
                }
            }

            if (null == pricing) {
                pricing = service.getPricing();
            }

            if (null != pricing) {
                Context context = getContext();
                String rate;

                rate = context.getString(R.string.driving_rate_x, CurrencyFormatter.format(pricing.getDrivingRate(), new Locale("pl", "PL")));
                drivingPricingText.setText(rate);
                drivingPricingLayout.setVisibility(VISIBLE);

                rate = context.getString(R.string.parking_rate_x, CurrencyFormatter.format(pricing.getParkingRate(), new Locale("pl", "PL")));
                parkingPricingText.setText(rate);
                // The parking text is set, but its row is always hidden here. In the generated
                // subclass this row is the parking pricing layout itself.
                parkingPricingRow.setVisibility(View.GONE);

                String unit = context.getString(R.string.kilometer_abbreviation);
                rate = context.getString(R.string.distance_rate_x, CurrencyFormatter.format(pricing.getShortMileageRate(), new Locale("pl", "PL")), unit);
                distancePricingText.setText(rate);
                distancePricingLayout.setVisibility(VISIBLE);
            }

        }

        // Always two decimals: a converted value of 12.5 gives "12.50" and 3 gives "3.00".
        String remainingKilometers = new DecimalFormat("0.00").format(UnitConverter.milesToKilometers(this.vehicle.getRemainingMileage()));

        // Exactly one of these three checks can pass. When both levels are null, none runs and
        // both rows keep their earlier visibility.
        if (this.vehicle.getBatteryLevel() != null && this.vehicle.getFuelPercentage() == null) {
            batteryLevelText.setText(this.vehicle.getBatteryLevel() + "% ~" + remainingKilometers + getContext().getString(R.string.remaining_kilometers_for_car));
            batteryLayout.setVisibility(View.VISIBLE);
            fuelLayout.setVisibility(View.GONE);
        }

        if (this.vehicle.getBatteryLevel() == null && this.vehicle.getFuelPercentage() != null) {
            fuelLevelText.setText(this.vehicle.getFuelPercentage() + "% ~" + remainingKilometers + getContext().getString(R.string.remaining_kilometers_for_car));
            batteryLayout.setVisibility(View.GONE);
            fuelLayout.setVisibility(View.VISIBLE);
        }

        // When both levels are known, the battery level is shown
        if (this.vehicle.getBatteryLevel() != null && this.vehicle.getFuelPercentage() != null) {
            batteryLevelText.setText(this.vehicle.getBatteryLevel() + "% ~" + remainingKilometers + getContext().getString(R.string.remaining_kilometers_for_car));
            batteryLayout.setVisibility(View.VISIBLE);
            fuelLayout.setVisibility(View.GONE);
        }
    }
}
