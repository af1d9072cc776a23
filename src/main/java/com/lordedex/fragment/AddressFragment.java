/*
 * Lets the customer pick a postal address and posts it, with coordinates when known, to the API
 * for their customer id. Typing in the search view starts a debounced geocoder lookup limited to a
 * box around the configured map centre, and tapping a suggestion fills the city, postal code and
 * unit fields. A licence mailing address can be used instead: it arrives through a CustomerEvent
 * or through the customer presenter, and applyMailingAddress switches submitAddress to it.
 * submitAddress chooses, in this order, the licence address, the selected suggestion, or the typed
 * text, and on success notifies the OnAddressSavedListener.
 */
package com.lordedex.fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.adapter.PlaceSuggestionAdapter;
import com.lordedex.registration.mailaccess.MailAccessCardTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.model.Customer;
import com.lordedex.model.License;
import com.lordedex.model.PlatformLocation;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.ui.validation.MinLengthValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressFragment
    extends BaseScreenFragment
{

    public final static String TAG = AddressFragment.class.getSimpleName();

    TextView headerText;

    SearchView addressSearchView;

    MyEditText stateField;

    MyEditText postalCodeField;

    MyEditText cityField;

    MyEditText unitField;

    ImageView staticMapImage;

    View useLicenseAddressView;

    EditText searchEdit;

    MenuItem skipMenuItem;

    /**
     * Holds the latest geocoder matches in the order given to the suggestions adapter, so a tapped
     * suggestion position indexes straight into it.
     */
    ArrayList<Address> addresses = new ArrayList<>();

    CustomerRequest customerPresenter;

    Geocoder geocoder;

    /**
     * Set only by applyMailingAddress; nothing shown sets it back to false, so later suggestion
     * picks do not change what submitAddress sends.
     */
    boolean useMailingAddress;
    boolean menuVisible;
    /**
     * Bounds of the geocoder search box, computed once in afterInject from the configured centre.
     */
    double minLongitude;
    double maxLongitude;
    double minLatitude;
    double maxLatitude;

    private OnAddressSavedListener listener;

    /**
     * Filled by onEvent whenever the licence has a mailing address, and by customerCallback only
     * when the customer has no mailing address of their own.
     */
    PlatformLocation mailingAddress;

    /**
     * Latest search text; searchAddresses compares it with the query it started with to drop stale
     * results.
     */
    private String queryText;

    Address selectedAddress;

    PlaceSuggestionAdapter suggestionsAdapter;

    @Override
    public void afterInject() {
        super.afterInject();
        // Registers the presenter for lifecycle calls before its view is set, so it reports to
        // customerCallback.
        addLifecycleListener(customerPresenter);

        customerPresenter.setView(customerCallback);

        geocoder = new Geocoder(getActivity());

        // Double.parseDouble throws if the stored centre value is not a number.
        Double latitude = Double.parseDouble(settingsPrefs.getCenterLat().get());
        Double longitude = Double.parseDouble(settingsPrefs.getCenterLng().get());

        // Search box of about 200 km around the configured location (earth radius 6371 km)
        minLongitude = longitude - Math.toDegrees(200/6371.0/Math.cos(Math.toRadians(latitude)));
        // Longitude degrees shrink with cos(latitude), so the half-width is divided by it:
        // 200/6371 ≈ 0.0314 rad ≈ 1.80°, and at latitude 60° (cos 0.5) this gives ±3.60° of
        // longitude against ±1.80° of latitude.
        maxLongitude = longitude + Math.toDegrees(200/6371.0/Math.cos(Math.toRadians(latitude)));
        maxLatitude = latitude + Math.toDegrees(200/6371.0);
        minLatitude = latitude - Math.toDegrees(200/6371.0);
    }

    @Override
    public void afterViews() {
        super.afterViews();
        // The pattern also matches the empty string, so an empty city passes this validator.
        cityField.addValidator(new RegexValidator("[A-Za-z ]*", getString(R.string.error_lettters)));

        stateField.setVisibility(View.INVISIBLE);

        // A value such as "12-345" matches; it is exactly six characters, the same as the minimum
        // length.
        postalCodeField.addValidator(new RegexValidator("\\d\\d\\-\\d\\d\\d", getString(R.string.invalid_zip_code)));
        postalCodeField.addValidator(new MinLengthValidator(6));

        // Starts with no rows; the rows are supplied later through updateAddresses from
        // showSuggestions.
        suggestionsAdapter = new PlaceSuggestionAdapter(getActivity(), R.layout.list_address, null, null, null, -1000);

        // Expands the search view; the clearFocus call at the end of this method then removes the
        // focus this gives it.
        addressSearchView.setIconified(false);
        addressSearchView.setOnQueryTextListener(queryListener);
        addressSearchView.setSuggestionsAdapter(suggestionsAdapter);
        addressSearchView.setOnSuggestionListener(suggestionListener);

        // Map image centred on the configured location and sized to the full screen in pixels,
        // with scale 2.
        String staticMapURL = "http://maps.google.com/maps/api/staticmap?center="+settingsPrefs.getCenterLat().get()+
                ","+ settingsPrefs.getCenterLng().get()+
                "&zoom=15&size=" + getActivity().getResources().getDisplayMetrics().widthPixels +
                "x" + getActivity().getResources().getDisplayMetrics().heightPixels +
                "&sensor=false&scale=2";

        Picasso.with(getActivity()).load(staticMapURL).fit().centerCrop().into(staticMapImage);

        addressSearchView.clearFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MailAccessCardTracker.getInstance(getContext()).trackMailAccessCardView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Calls registerBus each time the options menu is prepared.
        registerBus();
    }

    /**
     * The licence shortcut appears only when the customer's licence has a mailing address.
     * skipMenuItem must already exist when this event arrives.
     */
    public void onEvent(CustomerEvent event) {
        Customer customer = event.getCustomer();

        if (customer != null) {
            License license = customer.getLicense();

            // The shortcut view is made visible but never hidden here, so it stays visible after a
            // later event without a licence address.
            if (license != null && license.getLicenseMailingAddress() != null) {
                useLicenseAddressView.setVisibility(View.VISIBLE);
                this.mailingAddress = license.getLicenseMailingAddress();
            }

            // The header and the skip item follow whatever setMenuVisible stored before this event
            // arrived.
            if (!menuVisible) {
                headerText.setVisibility(View.GONE);
                skipMenuItem.setVisible(false);
            }
            else {
                headerText.setVisibility(View.VISIBLE);
                skipMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Only stores the flag; it takes effect on the next CustomerEvent.
     */
    public void setMenuVisible(boolean visible) {
        this.menuVisible = visible;
    }

    /**
     * When no licence address is known this does nothing but track the click.
     */
    void applyMailingAddress() {
        if (mailingAddress != null) {
            useMailingAddress = true;
            fillMailingAddress();
        }

        MailAccessCardTracker.getInstance(getContext()).trackUseDriversLicenseClick();
    }

    /**
     * Expects mailingAddress to be non-null. A street number of "12" and a street of "Main St"
     * give the query "12 Main St".
     */
    void fillMailingAddress() {
        StringBuilder builder = new StringBuilder();
        if (mailingAddress.getStreetNumber() != null) {
            builder.append(mailingAddress.getStreetNumber() + " ");
        }
        if (mailingAddress.getStreet() != null) {
            builder.append(mailingAddress.getStreet());
        }

        // The false argument puts the text in the search view without submitting it.
        addressSearchView.setQuery(builder.toString(), false);

        if (mailingAddress.getLocality() != null) {
            cityField.setText(mailingAddress.getLocality());
        }

        // Unlike the city, the postal code is set even when it is null.
        postalCodeField.setText(mailingAddress.getPostalCode());
    }

    /**
     * Created with the fragment, so it is bound to the looper of the thread that built it, and
     * searchRunnable and the results run there.
     */
    private Handler searchHandler = new Handler();

    /**
     * Runs after the debounce delay. The geocoder, which blocks on the network, is asked on a
     * thread of its own; the matches are shown on the handler's thread, unless the query changed
     * meanwhile. Any failure is only printed, so the previous suggestions stay in place.
     */
    void searchAddresses()
    {
        // Captured before the background thread starts, so the lookup and the stale check both use
        // the text as it was when the search began.
        final String query = queryText;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most 5 matches inside the lower-left and upper-right corners
                    // computed in afterInject.
                    final ArrayList<Address> found = (ArrayList)geocoder.getFromLocationName(query, 5,
                            minLatitude,
                            minLongitude,
                            maxLatitude,
                            maxLongitude);

                    searchHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the user typed "mai" and then "main" while this lookup ran,
                            // queryText is now "main", so these results are discarded.
                            if (query.equals(queryText)) {
                                addresses = found;
                                showSuggestions(addresses);
                            }
                        }
                    });
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void showSuggestions(ArrayList<Address> addresses)
    {
        suggestionsAdapter.updateAddresses(addresses);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            queryText = newText;

            // Debounce the geocoder search while the user is typing
            searchHandler.removeCallbacks(searchRunnable);
            // Each keystroke cancels the pending search and schedules a new one, so typing "m",
            // "ma", "mai" at intervals under 400 ms runs a single search, for "mai", 400 ms after
            // the last key.
            searchHandler.postDelayed(searchRunnable, 400);


            return false;
        }
    };

    /**
     * One shared instance, so removeCallbacks in onQueryTextChange can find and cancel the search
     * posted before.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchAddresses();
        }
    };


    SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            // The position must match the order of addresses, which showSuggestions gave to the
            // adapter.
            selectedAddress = addresses.get(position);

            if (selectedAddress != null) {

                // Each field is overwritten only when the match has a value, so earlier text stays
                // where the match has none.
                if (selectedAddress.getLocality() != null) {
                    cityField.setText(selectedAddress.getLocality());
                }

                if (selectedAddress.getPostalCode() != null) {
                    postalCodeField.setText(selectedAddress.getPostalCode());
                }

                if (selectedAddress.getPremises() != null) {
                    unitField.setText(selectedAddress.getPremises());
                }

                // The search view then shows only the first address line of the match.
                addressSearchView.setQuery(selectedAddress.getAddressLine(0), false);
            }


            return false;
        }
    };

    public void setListener(OnAddressSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Tracks the click even when validation fails and nothing is sent.
     */
    void submitAddress() {

        if (cityField.isValid() && postalCodeField.isValid()) {
            // These stay 0.0 when the address is only typed text and no match was picked.
            Double latitude = 0.0;
            Double longitude = 0.0;
            String formattedAddress;

            if (useMailingAddress && mailingAddress != null) {
                formattedAddress = mailingAddress.getFormattedAddress();
                latitude = mailingAddress.getLat();
                longitude = mailingAddress.getLng();

            } else if (selectedAddress != null) {

                int maxAddressLineIndex = selectedAddress.getMaxAddressLineIndex();

                StringBuilder streetBuilder = new StringBuilder();

                // Address lines "Main St 12" and "Warsaw" with unit "4" give "Main St 12 Warsaw
                // 4"; each line is followed by a space before the unit.
                for (int i = 0; i <= maxAddressLineIndex; i++) {
                    streetBuilder.append(selectedAddress.getAddressLine(i)).append(" ");
                }

                if (unitField.getText() != null) {
                    streetBuilder.append(unitField.getText());
                }

                formattedAddress = streetBuilder.toString();
                latitude = selectedAddress.getLatitude();
                longitude = selectedAddress.getLongitude();


            } else {
                // The query, city and postal code are joined with single spaces, for example "Main
                // St 12 Warsaw 12-345".
                formattedAddress = addressSearchView.getQuery() + " " +
                        cityField.getText() + " " +
                        postalCodeField.getText();
            }

            showLoadingProgress();

            // Retrofit runs this callback on the Android main thread, so it can touch the views
            // and the progress dialog directly.
            restClient.getApi().postAddress(userPrefs.getCustomerId().get(), latitude, longitude,
                    formattedAddress).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    hideProgress();

                    if (response.isSuccessful()) {
                        if (listener != null) {
                            listener.onAddressSaved();
                        }
                    } else {
                        showError(restClient.buildErrorMessage(response));
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    hideProgress();
                    showError(t.getMessage());
                }
            });
        }

        MailAccessCardTracker.getInstance(getContext()).trackMailAccessCardClick();
    }

    public interface OnAddressSavedListener {
        void onAddressSaved();
    }

    /**
     * Loading and error reports from the customer presenter are ignored; only a successful result
     * is used.
     */
    private PresenterView<Customer> customerCallback = new PresenterView<Customer>() {
        @Override
        public void showLoading(int requestCode) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showResult(Customer customer, int requestCode) {
            // Keeps the licence address only when the customer has no mailing address of their
            // own, unlike onEvent, which does not check this.
            if (customer.getLicense() != null && customer.getLicense().getLicenseMailingAddress() != null &&
                    customer.getMailingAddress() == null) {
                mailingAddress = customer.getLicense().getLicenseMailingAddress();
            }
        }

        @Override
        public void showError(String errorMessage) {

        }
    };

}
