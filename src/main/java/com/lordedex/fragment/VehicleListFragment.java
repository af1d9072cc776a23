/*
 * Lists car-sharing vehicles in a SuperRecyclerView, filtered by an optional slider position and
 * by the current customer's services. refreshList is the central path: afterViews, slider changes
 * and Stop or Customer bus events all call it. It clears the adapter, runs one of four vehicle
 * queries, fills the adapter, scrolls to the selected vehicle if one is set, and toggles the empty
 * view. The services list is parsed from user prefs on resume and on SessionEvent and handed to
 * the adapter on each non-empty refresh. Bus registration spans onResume to onPause, and item
 * clicks post a VehicleEvent on the default EventBus.
 */
package com.lordedex.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.divider.recycler.DividerDecoration;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lordedex.adapter.ItemAdapter;
import com.lordedex.adapter.VehicleAdapter;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.ui.event.SessionEvent;
import com.lordedex.ui.event.StopEvent;
import com.lordedex.ui.event.VehicleEvent;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Customer;
import com.lordedex.model.ISliderPosition;
import com.lordedex.model.Service;
import com.lordedex.prefs.ServiceListParser;
import com.lordedex.presenter.CarSharingVehiclesPresenter;
import com.lordedex.presenter.CustomerPresenter;
import com.lordedex.tracking.analytics.AnalyticsTracker;

import java.util.List;

public class VehicleListFragment extends BaseScreenFragment implements ItemAdapter.OnItemClickListener<CarSharingVehicle> {

    public static final String TAG = VehicleListFragment.class.getSimpleName();

    protected SuperRecyclerView recyclerView;
    protected CarSharingVehiclesPresenter vehicleProvider;
    protected VehicleAdapter vehicleAdapter;
    protected CustomerPresenter customerProvider;

    // Selected vehicle id, for centering recycler view to a specific vehicle.
    private Integer selectedVehicleId;

    // Slider position, for pre-filtering displayed vehicles.
    private ISliderPosition sliderPosition;
    /**
     * Parsed from user prefs; null until the first onResume and passed to the adapter as it is.
     */
    private List<Service> services;

    /**
     * Created in afterViews; scrollToVehicle scrolls through it.
     */
    private RecyclerView.LayoutManager layoutManager;

    public VehicleListFragment() {
    }

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before refreshList, so the items it adds are shown.
        recyclerView.setAdapter(vehicleAdapter);
        recyclerView.a(new DividerDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.rental_item_divider))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.rental_list_item_margin, R.dimen.rental_list_item_margin)
                .build());

        // Item clicks reach onItemClick below.
        vehicleAdapter.setOnItemClickListener(this);

        // Initial fill, using whatever slider position and selected id were set before the views
        // were bound.
        refreshList();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment lifecycle methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so bus events are handled only while the
        // fragment is resumed.
        registerBus();
        // Re-parsed on every resume so changes to the stored services are picked up.
        this.services = ServiceListParser.parseServices(userPrefs.getCarSharingServices().get());
    }

    @Override
    public void onPause() {
        unregisterBus();
        super.onPause();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Highlights the specified vehicle id in the list view.
     *
     * @param vehicleId Vehicle id
     */
    public void setSelectedVehicleId(Integer vehicleId) {
        selectedVehicleId = vehicleId;
        // Only stores the id and forwards it to the adapter; scrolling to it happens on the next
        // refreshList.
        vehicleAdapter.setSelectedVehicleId(vehicleId);
    }

    /**
     * Filters the vehicle list by the specified slider position.
     *
     * @param sliderPosition Slider position
     */
    public void setSliderPosition(ISliderPosition sliderPosition) {
        // Null removes the type filter; refreshList then uses the unfiltered queries.
        this.sliderPosition = sliderPosition;
        refreshList();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // EventBus callback methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unused")
    public void onEvent(StopEvent event) {
        refreshList();
    }

    @SuppressWarnings("unused")
    public void onEvent(CustomerEvent event) {
        refreshList();
    }

    @SuppressWarnings("unused")
    public void onEvent(SessionEvent event) {
        // A session change re-parses services but does not refresh; the new list reaches the
        // adapter on the next refreshList.
        this.services = ServiceListParser.parseServices(userPrefs.getCarSharingServices().get());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ItemAdapter callback methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(int position, CarSharingVehicle item) {
        // The selection is posted on the default bus for other components to handle.
        EventBus.getDefault().post(new VehicleEvent(item));
        AnalyticsTracker.getInstance(getContext()).trackVehicleListItemClicked();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Protected methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Selects the given vehicle in the recycler view.
     */
    private void scrollToVehicle(List<CarSharingVehicle> items, long vehicleId) {
        for (CarSharingVehicle carSharingVehicle : items) {
            // Stops at the first vehicle with a matching id; if none matches, the scroll position
            // is left unchanged.
            if (carSharingVehicle.getId() == vehicleId) {
                layoutManager.scrollToPosition(items.indexOf(carSharingVehicle));

                break;
            }
        }
    }

    /**
     * Populates the adapter with data and refreshes the list view.
     */
    void refreshList() {
        // Does nothing until the adapter has been injected.
        if (vehicleAdapter != null) {
            List<CarSharingVehicle> items = null;
            // Emptied first so each refresh replaces the list rather than appending to it.
            vehicleAdapter.clearItems(true);
            Customer customer = customerProvider.getCustomer();

            // Four query cases: no slider and no customer gives every vehicle, a customer alone
            // filters by their services, a slider alone filters by vehicle type, and both apply
            // type and services together.
            if (this.sliderPosition == null) {
                if (customer == null) {
                    // no slider filter, no customer
                    items = vehicleProvider.getVehicles(true);
                } else {
                    // no slider filter, filter by the customer's services
                    List<Service> eligibleServices = customer.getServices();
                    items = vehicleProvider.getVehicles(eligibleServices, true);
                }
            } else {
                if (customer == null) {
                    // filter by vehicle type
                    items = vehicleProvider.getVehicles(sliderPosition.getVehicleType(), true);
                } else {
                    // filter by vehicle type and the customer's services
                    List<Service> eligibleServices = customer.getServices();
                    items = vehicleProvider.getVehicles(sliderPosition.getVehicleType(), eligibleServices, true);
                }
            }

            // initialize empty view visibility
            int emptyViewVisibility = View.VISIBLE;

            // Customer and services are set before the items are added; an empty result skips all
            // of this and leaves the empty view visible.
            if (!items.isEmpty()) {
                vehicleAdapter.setCustomer(customer);
                vehicleAdapter.setServices(services);
                vehicleAdapter.addItems(items, true);
                if (selectedVehicleId != null) {
                    // The Integer id is unboxed and widened to long to match scrollToVehicle.
                    scrollToVehicle(items, selectedVehicleId.intValue());
                }
                vehicleAdapter.notifyDataSetChanged();

                emptyViewVisibility = View.GONE;
            }

            // Skipped when no recycler view is bound, as after onDestroyView; the adapter is still
            // refilled.
            if (recyclerView != null) {
                recyclerView.getEmptyView().setVisibility(emptyViewVisibility);
            }
        }
    }
}
