/*
 * Lets the user request a password reset by phone. After views are bound, it fills a country-code
 * spinner, preselects the default locale's country and adds a non-empty check to the phone field.
 * sendResetRequest joins the chosen calling code and the filtered phone text into one number and
 * passes it to the presenter. The presenter's progress, success and error reports come back
 * through resetCallback, and on success the fragment shows a confirmation and closes itself.
 */
package com.lordedex.fragment;

import android.os.Bundle;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.lordedex.carsharing.omni.R;
import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.presenter.PasswordPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.util.DigitFilter;
import com.lordedex.ui.validation.NotEmptyValidator;
import com.lordedex.view.MyEditText;

import java.util.Locale;

public class ForgotPasswordFragment extends BaseFragment {
    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    /**
     * Must be set before afterInject runs, because afterInject dereferences it.
     */
    PasswordPresenter passwordResetService;

    Spinner countrySpinner;
    MyEditText phoneEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the back button or a tap outside the dialog close it.
        setCancelable(true);
    }

    @Override
    public void afterInject() {
        super.afterInject();

        // The presenter is attached on each pass through onResume() and detached in onPause() of BaseFragment.
        addLifecycleListener(passwordResetService);
        passwordResetService.setView(resetCallback);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        CountryCodeAdapter adapter = new CountryCodeAdapter(getContext());
        countrySpinner.setAdapter(adapter);
        // A default locale with no entry in the adapter leaves the spinner on its first country.
        Integer idx = adapter.indexOfLocale(Locale.getDefault());
        if (idx != null) {
            countrySpinner.setSelection(idx);
        }

        phoneEditText.addValidator(new NotEmptyValidator(getString(R.string.error_phone)));
        phoneEditText.requestFocus();
    }

    void sendResetRequest() {
        // Nothing is sent unless phoneEditText.isValid() passes.
        if (phoneEditText.isValid()) {
            String phone = phoneEditText.getText();
            int idx = countrySpinner.getSelectedItemPosition();
            // Example: if the calling code at the selected index is 49 and the filtered phone text
            // is 1701234, the value sent under phone_number is +491701234.
            String fullNumber = "+" + ((CountryCodeAdapter) countrySpinner.getAdapter()).getCallingCode(idx)
                    + DigitFilter.stripNonDigits(phone);
            passwordResetService.resetPasswordWithField("phone_number", fullNumber);
        }
    }

    private PresenterView<JsonObject> resetCallback = new PresenterView<JsonObject>() {

        @Override
        public void showLoading(int token) {
            // The token is ignored, so every loading report shows the same progress dialog.
            ForgotPasswordFragment.this.showProgress(ForgotPasswordFragment.this.getString(R.string.loading_reset));
        }

        @Override
        public void hideLoading() {
            ForgotPasswordFragment.this.hideProgress();
        }

        @Override
        public void showResult(JsonObject result, int token) {
            ForgotPasswordFragment.this.showSuccessDialog(
                    ForgotPasswordFragment.this.getString(R.string.password_reset_text_message));
            // The success dialog is created on the activity before this fragment is dismissed.
            ForgotPasswordFragment.this.dismiss();
        }

        @Override
        public void showError(String message) {
            // On error the fragment is not dismissed, so the number can be edited and sent again.
            ForgotPasswordFragment.this.showErrorDialog(message);
        }
    };
}
