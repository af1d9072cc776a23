/*
 * Shows and edits the signed-in customer's profile. A customer arrives either from the profile
 * presenter, whose results also repost it as a sticky CustomerEvent, or from such an event when
 * none is loaded yet; in both cases populateFields copies its values into the fields. A static
 * flag read from settings in afterInject decides whether name and phone are editable and
 * validated, whether the license button shows, and whether saveProfile sends those fields.
 * saveProfile compares the fields with the loaded customer, sends changed values and sends the
 * address in a separate call.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lordedex.account.analytics.AccountAnalytics;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.CustomerEvent;
import com.lordedex.model.Customer;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.PasswordPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.updatedriverslicense.UpdateDriversLicenseActivity;
import com.lordedex.ui.validation.NotEmptyValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.text.WordUtils;

public class ProfileFragment extends BaseScreenFragment {


    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Static, so every instance shares the value last read in afterInject, and it keeps that value
     * between instances.
     */
    private static boolean isProfileUpdateAllowed = false;

    MyEditText firstNameField;
    MyEditText lastNameField;
    MyEditText phoneField;
    MyEditText usernameField;
    MyEditText addressField;
    Button licenseButton;
    Button resendPinButton;
    CustomerRequest profilePresenter;
    PasswordPresenter passwordPresenter;
    protected SettingsPrefs profileSettingsPrefs;
    MenuItem loginMenuItem;
    private Customer customer;
    public PresenterView<Customer> customerCallback = new PresenterView<Customer>() {
        @Override
        public void showLoading(int requestCode) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Customer data, int requestCode) {
            // The resend-PIN message reads the phone number of the customer held before this
            // result, because the field is replaced only on the next line.
            if (requestCode == CustomerRequest.resendPinRequestCode) {
                showMessage(getString(R.string.resend_pin_title),
                        getString(R.string.resend_pin_message, String.valueOf(customer.getPhoneNumber())));
            }
            customer = data;
            // Posted as sticky so later subscribers, including a new instance's onEvent, receive
            // the latest customer.
            EventBus.getDefault().postSticky(new CustomerEvent(customer));
            populateFields();
        }

        @Override
        public void showError(String message) {
            ProfileFragment.this.showError(message);
        }
    };
    private PresenterView<JsonObject> passwordCallback = new PresenterView<JsonObject>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.loading_reset));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(JsonObject data, int requestCode) {
            // Any result counts as success; the JSON body is not read.
            showSuccess(getString(R.string.password_reset_dialog));
        }

        @Override
        public void showError(String error) {
            ProfileFragment.this.showError(error);
        }
    };

    @Override
    public void afterInject() {
        super.afterInject();

        addLifecycleListener(profilePresenter);
        addLifecycleListener(passwordPresenter);

        profilePresenter.setView(customerCallback);
        passwordPresenter.setView(passwordCallback);
        // afterViews, openLicenseUpdate and saveProfile all branch on this value.
        isProfileUpdateAllowed = profileSettingsPrefs.isAllowProfileUpdate().get();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        firstNameField.getTextInputLayout().setHintAnimationEnabled(false);
        lastNameField.getTextInputLayout().setHintAnimationEnabled(false);
        addressField.getTextInputLayout().setHintAnimationEnabled(false);
        phoneField.getTextInputLayout().setHintAnimationEnabled(false);
        usernameField.getTextInputLayout().setHintAnimationEnabled(false);

        getActivity().setTitle(R.string.title_profile);

        // The username is never editable, whatever the flag: TYPE_NULL blocks keyboard input, and
        // both the widget and its layout are disabled.
        usernameField.getEditText().setInputType(InputType.TYPE_NULL);
        usernameField.setEnabled(false);
        usernameField.getTextInputLayout().setEnabled(false);

        if (isProfileUpdateAllowed) {
            // The pattern rejects any digit, so "Ann-Marie" and the empty string pass while "R2"
            // fails. Validators are added only when editing is allowed.
            firstNameField.addValidator(new RegexValidator("^([^0-9]*)$", getString(R.string.error_lettters_special)));
            lastNameField.addValidator(new RegexValidator("^([^0-9]*)$", getString(R.string.error_lettters_special)));
            phoneField.addValidator(new NotEmptyValidator(getString(R.string.error_phone)));
        } else {
            firstNameField.getEditText().setInputType(InputType.TYPE_NULL);
            firstNameField.setEnabled(false);
            firstNameField.getTextInputLayout().setEnabled(false);

            lastNameField.getEditText().setInputType(InputType.TYPE_NULL);
            lastNameField.setEnabled(false);
            lastNameField.getTextInputLayout().setEnabled(false);


            phoneField.getEditText().setInputType(InputType.TYPE_NULL);
            phoneField.setEnabled(false);
            phoneField.getTextInputLayout().setEnabled(false);
        }

        // The resend-PIN button is always hidden here, even though the subclass attaches its click
        // handler.
        licenseButton.setVisibility(isProfileUpdateAllowed ? View.VISIBLE : View.GONE);
        resendPinButton.setVisibility(View.GONE);
    }

    public void openLicenseUpdate() {
        // Does nothing when profile updates are off, matching the hidden license button.
        if (isProfileUpdateAllowed) {
            Context context = getContext();
            startActivity(UpdateDriversLicenseActivity.newIntent(context));

            AccountAnalytics.getInstance(context).trackUpdateDriversLicenseClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountAnalytics.getInstance(getContext()).trackAccountView();
    }

    @Override
    public void onResume() {
        super.onResume();

        registerBus();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the login item stays hidden; loginMenuItem must
        // be set in onCreateOptionsMenu first.
        loginMenuItem.setVisible(false);
    }

    public void logout() {
        getCarSharingActivity().logout();

        AccountAnalytics.getInstance(getContext()).trackLogoutClick();
    }

    void resendPin() {
        profilePresenter.resendPin();

        AccountAnalytics.getInstance(getContext()).trackResendPinClick();
    }

    void changePassword() {
        // Nothing is sent until a customer has loaded; the click is tracked in every case.
        if (customer != null) {
            passwordPresenter.resetPasswordWithPhone(customer.getPhoneNumber());
        }

        AccountAnalytics.getInstance(getContext()).trackForgotPasswordClick();
    }

    /**
     * Does nothing but track the click while no customer is loaded.
     */
    void saveProfile() {
        if (customer != null) {

            Map<String, String> changes = new HashMap<>();

            if (isProfileUpdateAllowed) {

                // The comparison ignores case, so changing only case, e.g. "smith" to "Smith",
                // sends nothing. A changed name is sent through WordUtils.capitalize, so "mary
                // ann" goes out as "Mary Ann".
                if (!firstNameField.getText().equalsIgnoreCase(customer.getUser().getFirstName())) {
                    changes.put("first_name", WordUtils.capitalize(firstNameField.getText()));
                }

                if (!lastNameField.getText().equalsIgnoreCase(customer.getUser().getLastName())) {
                    changes.put("last_name", WordUtils.capitalize(lastNameField.getText()));
                }

                // Phone is sent only when it passes its not-empty validator and differs from the
                // stored number.
                if (phoneField.isValid() && !phoneField.getText().equalsIgnoreCase(customer.getPhoneNumber())) {
                    changes.put("phone_number", phoneField.getText());
                }
            }

            // The address is trimmed, then checked separately from the map: an empty value only
            // shows a toast, and a changed one goes through its own presenter call, capitalized.
            String address = addressField.getText().trim();
            if (!address.equalsIgnoreCase(customer.getMailingAddressDisplay())) {
                if (address.length() == 0) {
                    Toast.makeText(getContext(), R.string.valid_address_must_be_specified, Toast.LENGTH_SHORT).show();
                } else {
                    profilePresenter.updateDisplayAddress(WordUtils.capitalize(address));
                }
            }

            // Called even when changes is empty.
            profilePresenter.updateCustomer(changes);
        }
        AccountAnalytics.getInstance(getContext()).trackSaveClick();
    }

    /**
     * Adopts the event's customer only when none is loaded, so a customer already shown from a
     * presenter result is not replaced by a later event, including this fragment's own repost.
     */
    public void onEvent(CustomerEvent event) {
        if (customer == null) {
            customer = event.getCustomer();
            populateFields();
        }
    }

    /**
     * Each field is set only when its value is non-null, so a null value leaves the field's
     * current text as it was.
     */
    void populateFields() {
        if (customer != null) {

            if (customer.getUser().getFirstName() != null) {
                firstNameField.setText(customer.getUser().getFirstName());
            }
            if (customer.getUser().getLastName() != null) {
                lastNameField.setText(customer.getUser().getLastName());
            }
            if (customer.getPhoneNumber() != null) {
                phoneField.setText(customer.getPhoneNumber());
            }
            if (customer.getUser().getUsername() != null) {
                usernameField.setText(customer.getUser().getUsername());
            }
            if (customer.getMailingAddressDisplay() != null) {
                addressField.setText(customer.getMailingAddressDisplay());
            }

        }
    }
}
