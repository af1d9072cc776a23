/*
 * Prepares CustomerRegistrationFragment in a fixed order. init_ sets the preferences, input
 * manager, API client and three presenters and calls afterInject, all before the parent's
 * onCreate. onCreateView inflates the registration layout when the parent returns no view.
 * onViewCreated then has onViewChanged bind the email, password, country, phone and button fields,
 * attach listeners and call afterViews. onDestroyView clears the bound fields, and they stay null
 * until the next view is created.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.AuthenticationPresenterFactory;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.presenter.SettingsPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the customer registration form's fields, button and focus listeners and injects members
 * for CustomerRegistrationFragment.
 */
public final class CustomerRegistrationFragment_
    extends CustomerRegistrationFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Limits init_'s listener registration to this instance's notifier, then restores
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it is destroyed. onViewChanged checks each
        // result before it attaches a listener.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the framework adds the returned view to container
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_registration_customer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields are bound again by onViewChanged when a new view is created. Code that runs
        // between the two calls sees null.
        contentView_ = null;
        emailField = null;
        passwordField = null;
        countrySpinner = null;
        phoneField = null;
        registerButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        restClient = AppApiClient.getInstance(getActivity());
        // Every dependency is built from the hosting activity, so init_ relies on the fragment
        // being attached, which is the case during onCreate.
        authenticationPresenter = AuthenticationPresenterFactory.create(getActivity());
        customerRequest = CustomerRequestProvider.create(getActivity());
        settingsPresenter = SettingsPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        emailField = finder.internalFindViewById(R.id.et_email);
        passwordField = finder.internalFindViewById(R.id.et_password);
        countrySpinner = finder.internalFindViewById(R.id.country_codes);
        phoneField = finder.internalFindViewById(R.id.et_cell);
        registerButton = finder.internalFindViewById(R.id.button_customer_next);
        if (registerButton!= null) {
            registerButton.setOnClickListener(new Button.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap hands control to the parent's submitRegistration, which reads the
                    // fields bound above.
                    submitRegistration();
                }

            }
            );
        }
        if (emailField!= null) {
            emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View viewParam, boolean hasFocus) {
                    // hasFocus is dropped, so the handler runs both when the field gains focus and
                    // when it loses it. It must inspect the view itself to tell which case
                    // applies. The password and phone handlers below behave the same way.
                    onEmailFocusChange(viewParam);
                }

            }
            );
        }
        if (passwordField!= null) {
            passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View viewParam, boolean hasFocus) {
                    onPasswordFocusChange(viewParam);
                }

            }
            );
        }
        if (phoneField!= null) {
            phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View viewParam, boolean hasFocus) {
                    onPhoneFocusChange(viewParam);
                }

            }
            );
        }
        // Runs once all five fields and their listeners are in place.
        afterViews();
    }

}
