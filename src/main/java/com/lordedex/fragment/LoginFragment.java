/*
 * Runs the login screen. When both fields validate, the login presenter authenticates, and success
 * clears the fields and starts loading the customer. A loaded customer posts a SearchEvent on the
 * bus and is then passed to analytics if verified, or sent to registration if not. afterViews adds
 * an email pattern and a 60-character limit, and hiding the fragment resets the fields, their
 * errors and the soft keyboard.
 */
package com.lordedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.activity.RegistrationActivity_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.SearchEvent;
import com.lordedex.analytics.login.LoginAnalytics;
import com.lordedex.model.Customer;
import com.lordedex.model.api.Authentication;
import com.lordedex.presenter.AuthenticationPresenter;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.PresenterView;
import com.lordedex.ui.validation.MaxLengthValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import de.greenrobot.event.EventBus;

public class LoginFragment extends BaseScreenFragment {

    MyEditText emailField;
    MyEditText passwordField;
    AuthenticationPresenter loginLoader;
    CustomerRequest customerLoader;

    private PresenterView<Authentication> loginCallback = new PresenterView<Authentication>() {
        @Override
        public void showLoading(int what) {
            showProgress(getString(R.string.loading_login));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Authentication data, int what) {
            // Cleared as soon as authentication succeeds, before the customer is fetched.
            emailField.setText(null);
            passwordField.setText(null);

            customerLoader.loadCustomer();
        }

        @Override
        public void showError(String errMessage) {
            LoginFragment.this.showError(errMessage);
            // Only login failures are tracked; customer load errors just show the message.
            LoginAnalytics.getInstance(getContext()).trackLoginFailed();
        }
    };

    private PresenterView<Customer> customerCallback = new PresenterView<Customer>() {
        @Override
        public void showLoading(int what) {
            showProgress(getString(R.string.getting_customer_dialog));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Customer data, int what) {
            // Posted for every loaded customer, verified or not, ahead of the check.
            EventBus.getDefault().post(new SearchEvent());
            if (data.isVerified()) {
                LoginAnalytics.getInstance(getContext()).setCustomer(data);
            } else {
                goToRegistration();
            }
        }

        @Override
        public void showError(String errMessage) {
            LoginFragment.this.showError(errMessage);
        }
    };

    void login(){
        // Invalid input sends no request, but the click is tracked either way.
        if(emailField.isValid() && passwordField.isValid()) {
            String password = passwordField.getText();
            String email = emailField.getText();
            loginLoader.login(email, password);
        }

        LoginAnalytics.getInstance(getContext()).trackLoginClick();
    }

    void onMenuItemSelected(MenuItem item) {

    }

    void showPasswordDialog(){

        ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();
        // Shown in the child fragment manager under ForgotPasswordFragment's tag.
        dialog.show(getChildFragmentManager(), ForgotPasswordFragment.TAG);

        LoginAnalytics.getInstance(getContext()).trackForgotPasswordClick();
    }

    @Override
    public void afterInject() {
        super.afterInject();

        // Both presenters follow the fragment lifecycle and report to the callbacks above.
        addLifecycleListener(loginLoader);
        addLifecycleListener(customerLoader);

        loginLoader.setView(loginCallback);
        customerLoader.setView(customerCallback);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        emailField.addValidator(new RegexValidator("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                getString(R.string.error_email)));

        // Addresses over 60 characters fail with their own message.
        emailField.addValidator(new MaxLengthValidator(60, getString(R.string.error_email_length)));
    }

    void goToRegistration(){
        Intent registrationIntent = new Intent();
        // Opens RegistrationActivity_ with no extras; the sign-up button reaches this too.
        registrationIntent.setClass(getActivity(), RegistrationActivity_.class);
        startActivity(registrationIntent);
    }

    public void onEmailFocusChanged(View view) {
        if(view.hasFocus()) {
            LoginAnalytics.getInstance(getContext()).trackEmailClick();
        }
    }

    public void onPasswordFocusChanged(View view) {
        if(view.hasFocus()) {
            LoginAnalytics.getInstance(getContext()).trackPasswordClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginAnalytics.getInstance(getContext()).trackLoginView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding resets the screen; showing it again finds the fields empty.
        if(hidden){
            //reset fields
            emailField.setText(null);
            passwordField.setText(null);
            emailField.getTextInputLayout().setError(null);
            passwordField.getTextInputLayout().setError(null);

            Activity activity = getActivity();
            View focusedView = activity.getCurrentFocus();
            // Skipped when nothing has focus or inputMethodManager2 is unset.
            if(focusedView != null && inputMethodManager2 != null) {
                inputMethodManager2.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    void onSignUpClicked(){
        goToRegistration();

        LoginAnalytics.getInstance(getContext()).trackRegisterClick();
    }

    InputMethodManager inputMethodManager2;
}
