/*
 * Sign-up screen that checks email, phone and password, then creates the customer through the REST
 * API and, if that succeeds, authenticates with the same credentials and asks the activity to
 * reload the customer. Each request shows the loading dialog and hides it in both callbacks before
 * checking isAdded, so a result arriving after the fragment left closes the dialog and stops
 * there. The customer id and the auth token are written to userPrefs as each step succeeds.
 * AccountTracker is told about the screen view, field focus and every submit tap.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.registration.account.AccountTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.model.api.Authentication;
import com.lordedex.util.DigitFilter;
import com.lordedex.ui.validation.MaxLengthValidator;
import com.lordedex.ui.validation.NotEmptyValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up step. It creates the customer, stores the returned id, then signs in with the same email
 * and password.
 */
public class CustomerRegistrationFragment extends RegistrationFragment {

    /**
     * These fields are not assigned in this class; afterViews dereferences all of them, so they
     * must be bound before it runs.
     */
    MyEditText emailField;
    MyEditText passwordField;
    MyEditText phoneField;
    Spinner countrySpinner;
    Button registerButton;

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();
        emailField.addValidator(new RegexValidator("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                getString(R.string.error_email)));
        emailField.addValidator(new MaxLengthValidator(60, getString(R.string.error_email_length)));
        // The phone field only has to be non-empty here; its digits are taken through DigitFilter
        // when submitting.
        phoneField.addValidator(new NotEmptyValidator(getString(R.string.error_phone)));
        // Password needs at least 6 characters from letters, digits and $@!%*#?&, with at least
        // one letter and one digit. "abc123" passes and "abcdef" fails.
        passwordField.addValidator(new RegexValidator("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d$@$!%*#?&]{6,}$",
                getString(R.string.error_password)));

        // afterViews runs each time the view is created, so the three fields start empty whenever
        // the screen is shown again.
        emailField.setText(null);

        Context context = getContext();
        CountryCodeAdapter adapter = new CountryCodeAdapter(context);
        countrySpinner.setAdapter(adapter);
        // The spinner starts on the entry matching the device locale, or on its first country
        // when the locale has none.
        Integer localePosition = adapter.indexOfLocale(Locale.getDefault());
        if (localePosition != null) {
            countrySpinner.setSelection(localePosition);
        }

        phoneField.setText(null);
        passwordField.setText(null);
    }

    /**
     * Neither request is sent unless all three fields pass, and the field texts are read once here
     * and reused for both requests.
     */
    void submitRegistration() {
        // Checks stop at the first failing field, so later fields are not validated on that tap.
        if (emailField.isValid()
                && phoneField.isValid()
                && passwordField.isValid()) {
            final String email = emailField.getText();
            final String password = passwordField.getText();
            // Only the address sent for account creation is lower-cased. authenticateUser receives
            // the email as typed.
            String regEmail = email.toLowerCase();
            String regPassword = password;
            String regNumber = phoneField.getText();
            int position = countrySpinner.getSelectedItemPosition();
            // "+" followed by the selected country code and the typed number passed through
            // DigitFilter.
            String clearedRegNumber = "+" + ((CountryCodeAdapter) countrySpinner.getAdapter()).getCallingCode(position)
                    + DigitFilter.stripNonDigits(regNumber);

            // Replaces any earlier progress dialog; hideProgress in either callback removes it.
            showLoadingProgress();

            restClient.getApi().createCustomer(
                    regEmail, regPassword, clearedRegNumber, null).enqueue(new Callback<Customer>() {
                @Override
                public void onResponse(Call<Customer> call, Response<Customer> response) {
                    // Hidden before the isAdded check so the dialog is always closed, even when
                    // the rest of the callback is skipped.
                    hideProgress();
                    // A fragment that left its activity meanwhile has nowhere to go on.
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        // The id must be stored here, because the phone verification calls read it
                        // from userPrefs.
                        userPrefs.getCustomerId().put(response.body().getId());
                        activity.saveCustomer(response.body());
                        // Sign-in reuses the credentials just entered, so no separate login screen
                        // is shown.
                        authenticateUser(email, password);
                    } else {
                        // Non-2xx responses land here, and the message is built from the response
                        // by the REST client.
                        showError(restClient.buildErrorMessage(response));
                    }
                }

                @Override
                public void onFailure(Call<Customer> call, Throwable t) {
                    // Retrofit calls onFailure when no HTTP response was received, for example on
                    // a network error.
                    t.printStackTrace();
                    hideProgress();
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
        }

        // Tracked on every tap, whether or not validation passed.
        AccountTracker.getInstance(getContext()).trackNextClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, so a fragment recreated by the system reports the view again.
        AccountTracker.getInstance(getContext()).trackAccountView();
    }

    public void onEmailFocusChange(View view) {
        // Only gaining focus is tracked; losing focus fails the hasFocus check and is ignored.
        if (view.hasFocus()) {
            AccountTracker.getInstance(getContext()).trackEmailClick();
        }
    }

    public void onPasswordFocusChange(View v) {
        if (v.hasFocus()) {
            AccountTracker.getInstance(getContext()).trackPasswordClick();
        }
    }

    public void onPhoneFocusChange(View v) {
        if (v.hasFocus()) {
            AccountTracker.getInstance(getContext()).trackPhoneNumberClick();
        }
    }

    private void authenticateUser(final String username, final String password) {
        // The first dialog was already hidden in createCustomer's callback, so this shows a fresh
        // one for the sign-in request.
        showLoadingProgress();

        restClient.getApi().authenticate(username, password).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                hideProgress();
                if (!isAdded()) {
                    return;
                }

                if (response.isSuccessful()) {
                    // The token is stored before reloadCustomer runs, so the next step can
                    // already use it.
                    userPrefs.getAuthToken().put(response.body().getAuthToken());
                    activity.reloadCustomer();
                } else {
                    // A failed sign-in leaves the customer id from the creation step in userPrefs.
                    showError(restClient.buildErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                t.printStackTrace();
                hideProgress();
                if (isAdded()) {
                    showError(t.getMessage());
                }
            }
        });
    }
}
