/*
 * Drives the profile step of registration: it validates first and last names, fills a hidden PIN
 * and sends all three to the server when the user moves on. On a successful update the customer is
 * saved and reloaded through the hosting activity and aliased in login analytics; otherwise an
 * error is shown. A view-binding subclass assigns its view fields before afterViews runs, and each
 * interaction is also reported to ProfileTracker.
 */
package com.lordedex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordedex.analytics.login.LoginAnalytics;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.registration.profile.ProfileTracker;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import java.security.SecureRandom;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationProfileFragment extends RegistrationFragment {

    /**
     * Assigned by the view-binding subclass; null before binding and after the view is destroyed.
     */
    MyEditText firstNameField;
    MyEditText lastNameField;
    MyEditText pinField;
    ImageView infoIcon;

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        // Add validation here for text fields
        firstNameField.addValidator(new RegexValidator("^([^0-9]*)$", getString(R.string.error_first_name)));
        // The pattern accepts any text without a digit, the empty string included: "Anne" passes,
        // "Anne2" fails.
        lastNameField.addValidator(new RegexValidator("^([^0-9]*)$", getString(R.string.error_last_name)));

        // The PIN field is hidden and filled with a random four-digit value of this account's own
        pinField.setVisibility(View.GONE);
        // nextInt(10000) yields 0 to 9999 and %04d pads the result to four characters, so 42
        // becomes "0042". Locale.US keeps the digits ASCII whatever the device language.
        pinField.setText(String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000)));

        infoIcon.setVisibility(View.GONE);
    }

    void submitProfile() {
        // Nothing is sent unless all three fields pass their validators.
        if (firstNameField.isValid() && lastNameField.isValid() && pinField.isValid()) {
            String fullName = firstNameField.getText() + " " + lastNameField.getText();
            fullName = WordUtils.capitalize(String.valueOf(fullName));

            showLoadingProgress();

            // Each name is sent with the first letter of every space-separated word upper-cased
            // and the rest left as typed, so "mary ann" becomes "Mary Ann".
            Call<Customer> updateCall = restClient.getApi().updateCustomer(userPrefs.getCustomerId().get(),
                    WordUtils.capitalize(firstNameField.getText()), WordUtils.capitalize(lastNameField.getText()),
                    String.valueOf(pinField.getText()));

            updateCall.enqueue(new Callback<Customer>() {
                @Override
                public void onResponse(Call<Customer> call, Response<Customer> response) {
                    // Progress is hidden first so it is dismissed whatever the outcome.
                    hideProgress();
                    // A fragment that left its activity meanwhile has nowhere to go on.
                    if (!isAdded()) {
                        return;
                    }

                    // isSuccessful covers HTTP 2xx codes; for any other code the REST client
                    // builds the message shown.
                    if (response.isSuccessful()) {
                        Customer customer = response.body();

                        RegistrationProfileFragment.this.activity.saveCustomer(customer);
                        RegistrationProfileFragment.this.activity.reloadCustomer();
                        LoginAnalytics.getInstance(getContext()).aliasCustomer(customer);
                    } else {
                        RegistrationProfileFragment.this.showError(
                                RegistrationProfileFragment.this.restClient.buildErrorMessage(response));
                    }
                }

                @Override
                public void onFailure(Call<Customer> call, Throwable t) {
                    // Network and conversion failures land here; the message is shown only while
                    // the fragment is still attached.
                    hideProgress();
                    t.printStackTrace();
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
        }
        // Tracked on every tap, whether or not validation let the request go out.
        ProfileTracker.getInstance(getContext()).trackNextClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileTracker.getInstance(getContext()).trackProfileView();
    }

    public void onFocusFirstName(View v) {
        // Focus listeners fire on both gaining and losing focus; only gaining focus counts as a
        // click.
        if (v.hasFocus()) {
            ProfileTracker.getInstance(getContext()).trackFirstNameClick();
        }
    }

    public void onFocusLastName(View v) {
        if (v.hasFocus()) {
            ProfileTracker.getInstance(getContext()).trackLastNameClick();
        }
    }

    public void onFocusPin(View v) {
        if (v.hasFocus()) {
            ProfileTracker.getInstance(getContext()).trackPinCodeClick();
        }
    }

    void showPinHelpDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.registration_pin_title);
        dialogBuilder.setMessage(R.string.registration_pin_info);
        // The listener is empty because AlertDialog dismisses itself when one of its buttons is
        // tapped.
        dialogBuilder.setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {}
        });

        dialogBuilder.create().show();
        ProfileTracker.getInstance(getContext()).trackPinCodeInformationClick();
    }
}
