/*
 * Shows one finished rental. The screen lists the vehicle photo, make and plate, the total
 * charged, payment lines, the card used and the receipt ID. It also shows a ride summary of lot,
 * duration and distance, plus the start and end. The rental must be handed in through setRental
 * before the view is built; afterViews then fills a positional list of text views that a subclass
 * supplies. A PresenterView adapter routes the presenter's loading, result and error callbacks to
 * the fragment's own progress and message display, which is used when the user asks for the
 * receipt by email.
 */
package com.lordedex.fragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.PaymentDisplay;
import com.lordedex.model.Rental;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RideApiPresenter;
import com.lordedex.rentals.details.RentalDetailsAnalytics;
import com.lordedex.view.InflatedPaymentDisplayView;
import com.lordedex.view.PaymentDisplayView;

import java.util.List;

public class RentalDetailsFragment extends BaseScreenFragment {
    /**
     * Tag under which the fragment is shown, for example from the rental history list.
     */
    public static final String TAG = RentalDetailsFragment.class.getSimpleName();

    RideApiPresenter rentalPresenter;
    ImageView vehicleImage;
    /**
     * Positional list: 0 make, 1 plate, 2 total, 3 card, 4 receipt ID, 5 ride summary, 6 start
     * address, 7 end time, 8 end address. populateViews needs all nine in this order.
     */
    List<TextView> detailTextViews;
    LinearLayout paymentDisplayLayout;

    private Rental rental;
    /**
     * showResult ignores its Void payload; any success means the receipt was emailed.
     */
    private PresenterView<Void> presenterListener = new PresenterView<Void>() {
        @Override
        public void showLoading(int textResource) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Void result, int msgResource) {
            showSuccess(getString(R.string.rental_receipt_emailed));
        }

        @Override
        public void showError(String message) {
            RentalDetailsFragment.this.showError(message);
        }
    };

    public void setRental(Rental rental) {
        this.rental = rental;
    }

    @Override
    public void afterInject() {
        super.afterInject();

        // Registering the presenter as a lifecycle listener lets it follow the fragment's
        // lifecycle, and setView makes the adapter above the target of its callbacks.
        addLifecycleListener(rentalPresenter);
        rentalPresenter.setView(presenterListener);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        getActivity().setTitle(R.string.title_rental_details);

        // Without a rental the views keep whatever the layout inflated them with.
        if (this.rental != null) {
            populateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RentalDetailsAnalytics.getInstance(getContext()).trackView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterBus in onPause, so bus events are received only while the screen
        // is resumed.
        registerBus();
    }

    @Override
    public void onPause() {
        unregisterBus();
        super.onPause();
    }

    void emailReceipt() {
        // A fragment recreated by the system has no rental, so there is no receipt to ask for.
        if (rental != null) {
            rentalPresenter.emailReceipt(rental.getId());
        }

        // Counted on every tap, even when there was no rental to send.
        RentalDetailsAnalytics.getInstance(getContext()).trackEmailReceiptClick();
    }

    void populateViews() {
        // Picasso loads the picture asynchronously into the image view.
        String vehiclePic = rental.getVehicle().getPic(getActivity());

        Picasso.with(getActivity()).load(vehiclePic).into(vehicleImage);

        detailTextViews.get(0).setText(rental.getVehicle().getVehicleMake());
        detailTextViews.get(1).setText(rental.getVehicle().getLicensePlateNumber());

        // With no total, index 2 keeps its inflated text.
        if (rental.getTotalToChargeDisplay() != null) {
            detailTextViews.get(2).setText(rental.getTotalToChargeDisplay());
        }

        // Adding payment details to the layout
        paymentDisplayLayout.removeAllViews();
        // Rows were removed just above, so repeated calls never duplicate them; a null list leaves
        // the section empty.
        if (rental.getPaymentDisplays() != null) {
            for (PaymentDisplay paymentDisplay : rental.getPaymentDisplays()) {
                final PaymentDisplayView paymentDisplayView = InflatedPaymentDisplayView.build(getActivity());
                paymentDisplayView.setPaymentDisplay(paymentDisplay);
                paymentDisplayLayout.addView(paymentDisplayView);
            }
        }

        if (rental.getPayment() != null) {
            String paidWith = getString(R.string.rental_payed_with);
            String cardType = rental.getPayment().getCard().getCardType();
            String endingIn = getString(R.string.credit_card_ending_in) + rental.getPayment().getCard().getLastFourDigits();
            // The parts are joined without separators, so any spacing must come from the two
            // string resources. With "Paid with " and " ending in ", a Visa ending 4242 reads
            // "Paid with Visa ending in 4242".
            detailTextViews.get(3).setText(paidWith + cardType + endingIn);
        }

        if (rental.getPayment() != null) {
            detailTextViews.get(4).setText(getString(R.string.receipt_id) + rental.getPayment().getShortReceiptId());
        }

        String parkingLot = rental.getBookedAtDisplay();
        String time = rental.getTotalTimeDisplay();
        // Mileage is shown in its plain string form, followed directly by the unit string.
        String distance = String.valueOf(rental.getMileageDriven());
        String distanceUnit = getString(R.string.number_of_kilometers_driven);
        // &#183; is an HTML middle dot that Html.fromHtml turns into a character: "Lot A &#183; 1h
        // 20m &#183; 12 km" shows as "Lot A · 1h 20m · 12 km".
        String fullRideDetail = parkingLot + " &#183; " + time + " &#183; " + distance + distanceUnit;
        detailTextViews.get(5).setText(Html.fromHtml(fullRideDetail));

        // Start and end locations are not null-checked, so a rental without them cannot be shown
        // here.
        detailTextViews.get(6).setText(rental.getStartLocation().getShortDisplayAddress());
        detailTextViews.get(7).setText(rental.getEndDateTimeDisplay());
        detailTextViews.get(8).setText(rental.getEndLocation().getShortDisplayAddress());
    }
}
