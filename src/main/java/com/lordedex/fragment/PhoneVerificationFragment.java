/*
 * Phone-number confirmation step of registration. afterViews attaches validators and, when a
 * customer is cached, prefills the country spinner and phone field from the stored number parsed
 * with libphonenumber. resendConfirmCode sends "+", the calling code and the entered digits to
 * reVerifyCustomer. verifyConfirmCode sends the typed code to verifyCustomer and on success opens
 * CarSharingActivity_. Both calls use the customer id from UserPrefs, hide progress when they
 * finish, show dialogs only while the fragment is still added, and record a tracker event whether
 * or not input was valid. The three view fields must be assigned by a subclass before afterViews
 * runs.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.registration.phoneverification.PhoneVerificationTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.DigitFilter;
import com.lordedex.ui.validation.MinLengthValidator;
import com.lordedex.ui.validation.NotEmptyValidator;
import com.lordedex.view.MyEditText;

import java.util.Locale;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneVerificationFragment extends RegistrationFragment {

    /**
     * Package-private so a subclass can assign these widgets from the layout; they are null once
     * the view is destroyed.
     */
    Spinner countryCodeSpinner;
    MyEditText phoneField;
    MyEditText confirmCodeField;

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();
        phoneField.addValidator(new NotEmptyValidator(getString(R.string.error_phone)));
        // A minimum length of 1 only rejects an empty code.
        confirmCodeField.addValidator(new MinLengthValidator(1, getString(R.string.error_confirm_code)));

        Customer customer = CustomerCache.getInstance().getCustomer();
        // With no cached customer or no stored number, both fields are left blank.
        if (customer != null && customer.getPhoneNumber() != null) {

            String customerPhoneNumber = customer.getPhoneNumber();
            // The default locale's country is used only for numbers written without a leading "+";
            // a stored "+49…" parses to country code 49 whatever the locale.
            String regionIso = Locale.getDefault().getCountry();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(customerPhoneNumber, regionIso);

                Context context = getContext();
                CountryCodeAdapter adapter = new CountryCodeAdapter(context);
                countryCodeSpinner.setAdapter(adapter);

                // indexOfCallingCode returns an Integer; if it is null, the assertion throws
                // AssertionFailedError, which the NumberParseException catch does not handle.
                Integer spinnerPosition = adapter.indexOfCallingCode(numberProto.getCountryCode());

                Assert.assertNotNull(spinnerPosition);
                countryCodeSpinner.setSelection(spinnerPosition);

                // Only the national part goes into the field, because the spinner already carries
                // the country code; it is printed from a long, so no spacing or formatting is
                // kept.
                long nationalNumber = numberProto.getNationalNumber();
                phoneField.setText(String.valueOf(nationalNumber));
            } catch (NumberParseException e) {
                // On a parse failure the stored text is shown unchanged and the spinner selection
                // is not touched.
                phoneField.setText(customerPhoneNumber);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts a view event on every onCreate, including recreation after a configuration
        // change.
        PhoneVerificationTracker.getInstance(getContext()).trackPhoneNumberVerificationView();
    }

    void resendConfirmCode() {
        if (phoneField.isValid()) {
            showLoadingProgress();
            String phoneNumber = phoneField.getText();
            int position = countryCodeSpinner.getSelectedItemPosition();
            // The calling code is read from the adapter at the selected position; with code 49 the
            // string starts "+49", followed by the phone text passed through
            // DigitFilter.stripNonDigits.
            String clearedRegNumber = "+" + ((CountryCodeAdapter) countryCodeSpinner.getAdapter()).getCallingCode(position)
                    + DigitFilter.stripNonDigits(phoneNumber);

            // Needs the customer id saved by CustomerRegistrationFragment after a successful sign-up.
            restClient.getApi().reVerifyCustomer(userPrefs.getCustomerId().get(), clearedRegNumber).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress is hidden before the isAdded check, so the spinner is cleared even
                    // when no dialog follows.
                    hideProgress();
                    // A fragment that left its activity meanwhile shows nothing.
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        showSuccess(getString(R.string.registration_confirmed_dialog));
                    } else {
                        // Any non-2xx response is turned into a message by the REST client.
                        showError(restClient.buildErrorMessage(response));
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Reached for transport or conversion errors, not for HTTP error codes.
                    t.printStackTrace();
                    hideProgress();
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
        }

        // Sits outside the validity check, so invalid attempts are counted too.
        PhoneVerificationTracker.getInstance(getContext()).trackResendClick();
    }

    void verifyConfirmCode() {
        if (confirmCodeField.isValid()) {
            showLoadingProgress();
            restClient.getApi().verifyCustomer(
                    userPrefs.getCustomerId().get(), confirmCodeField.getText()).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    hideProgress();
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        // Only a successful verification leaves registration; errors keep the user
                        // on this screen.
                        goToMainScreen();
                    } else {
                        showError(restClient.buildErrorMessage(response));
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    t.printStackTrace();
                    hideProgress();
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
        }

        PhoneVerificationTracker.getInstance(getContext()).trackVerifyClick();
    }

    /**
     * Called only after isAdded succeeds, so getActivity() refers to an attached activity.
     */
    void goToMainScreen() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CarSharingActivity_.class);
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to the registration flow.
        getActivity().finish();
    }
}
