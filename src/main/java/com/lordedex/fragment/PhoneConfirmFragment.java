/*
 * Subclass that connects PhoneVerificationFragment to its views and services. In onCreate it
 * installs its own OnViewChangedNotifier while init fills the prefs, input manager, REST client
 * and presenter fields and registers the fragment as a view listener. It then restores the
 * previous notifier. Once the view exists, onViewCreated fires onViewChanged, which looks up the
 * widgets by id, attaches the resend and confirm click handlers and only then calls afterViews.
 * onDestroyView drops every view reference.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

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

public final class PhoneConfirmFragment extends PhoneVerificationFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // init runs before super.onCreate, so the parent's onCreate already sees the REST client,
        // prefs and presenters.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks its lookups for null.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The registration-confirm layout is inflated only when the superclass supplies no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_registration_confirm, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps no widgets alive past the view's lifetime; the next onCreateView
        // and onViewChanged bind them again.
        contentView = null;
        countryCodeSpinner = null;
        phoneField = null;
        confirmCodeField = null;
    }

    private void init(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        authenticationPresenter = AuthenticationPresenterFactory.create(getActivity());
        customerRequest = CustomerRequestProvider.create(getActivity());
        settingsPresenter = SettingsPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, because init registered it with this notifier.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countryCodeSpinner = hasViews.internalFindViewById(R.id.country_codes);
        phoneField = hasViews.internalFindViewById(R.id.et_confirm_phone);
        confirmCodeField = hasViews.internalFindViewById(R.id.et_confirmation_code);
        View resendLayout = hasViews.internalFindViewById(R.id.layout_resend);
        View confirmNextButton = hasViews.internalFindViewById(R.id.button_confirm_next);
        // A layout without this id gets no handler instead of a NullPointerException.
        if (resendLayout != null) {
            resendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneConfirmFragment.this.resendConfirmCode();
                }
            });
        }
        if (confirmNextButton != null) {
            confirmNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneConfirmFragment.this.verifyConfirmCode();
                }
            });
        }
        // afterViews must come last, because PhoneVerificationFragment.afterViews dereferences
        // phoneField, confirmCodeField and countryCodeSpinner.
        afterViews();
    }
}
