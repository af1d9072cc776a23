/*
 * Binds CarSharingVehicle items to VehicleView rows, marks at most one vehicle as selected by id,
 * and passes the shared customer and service list to every row. The setters only store values that
 * bindVehicle reads, so rows already on screen keep their old state until they are bound again.
 */
package com.lordedex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.Service;
import com.lordedex.view.InflatedVehicleView;
import com.lordedex.view.VehicleView;

import java.util.List;

public class VehicleAdapter extends ItemAdapter<CarSharingVehicle, VehicleView> {

    private Integer selectedVehicleId;
    private Customer customer;
    private List<Service> services;

    @Override
    protected VehicleView createItemView(ViewGroup parent, int viewType) {
        return createVehicleView(parent, viewType);
    }

    /**
     * Creates the view used for a single vehicle row.
     */
    protected VehicleView createVehicleView(ViewGroup parent, int viewType) {
        return InflatedVehicleView.build(context);
    }

    public void bindVehicle(ItemViewHolder<VehicleView> itemViewHolder, final int position) {
        CarSharingVehicle car = items.get(position);

        VehicleView vehicleView = itemViewHolder.getView();
        final int carId = car.getId();
        // The null check guards the unboxing of selectedVehicleId; with id 7 selected, the car
        // with id 7 gets the selected state and colour, and every other car gets white.
        boolean selected = selectedVehicleId != null && carId == selectedVehicleId;
        // Both the selected state and the background are set on each bind, so a recycled view does
        // not keep another vehicle's highlight.
        vehicleView.setSelected(selected);
        vehicleView.setBackgroundResource(selected ? R.color.selected_vehicle_background :
                android.R.color.white);
        vehicleView.setVehicle(car, customer, services);
        vehicleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                notifyItemClicked(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder is final and only ever produces ItemViewHolder.
        bindVehicle((ItemViewHolder<VehicleView>) viewHolder, position);
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public void setSelectedVehicleId(Integer selectedVehicleId) {
        this.selectedVehicleId = selectedVehicleId;
    }
}
