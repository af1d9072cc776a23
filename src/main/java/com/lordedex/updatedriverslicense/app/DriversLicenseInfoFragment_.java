/*
 * Supplies the fragment's dependencies and views. onCreate swaps in this fragment's
 * OnViewChangedNotifier while initDependencies creates the prefs, reads the state names, obtains
 * the REST client and presenter, and calls afterInject. All of this happens before the superclass
 * onCreate, whose scan setup reads settingsPrefs. After the view is created, onViewCreated fires
 * onViewChanged, which binds the fields, attaches the click listeners and calls afterViews.
 * onDestroyView drops the root view and every bound field.
 */
package com.lordedex.updatedriverslicense.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DriversLicenseInfoFragment_
    extends DriversLicenseInfoBaseFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so lookups return null
        // instead of throwing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence. Only when it is null is
        // drivers_license_info inflated, without attaching, because the fragment manager adds the
        // view to container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.drivers_license_info, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references stops the fragment from holding the old view hierarchy
        // after its view is gone; the Netverify SDK is left to onDestroy.
        rootView = null;
        stateSpinner = null;
        expirationField = null;
        dobField = null;
        licenseNumberField = null;
        manualInputLayout = null;
        scanInfoLayout = null;
        membershipAgreementLayout = null;
        nextButton = null;
    }

    private void initDependencies(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // stateNames must be loaded here, before afterViews builds the spinner adapter from it.
        stateNames = getActivity().getResources().getStringArray(R.array.us_states);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        restClient = AppApiClient.getInstance(getActivity());
        presenter = CustomerRequestProvider.create(getActivity());
        // afterInject runs before the superclass onCreate, so the presenter is registered and
        // stateRegexes is loaded before any view exists.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateSpinner = hasViews.internalFindViewById(R.id.spinner_states);
        expirationField = hasViews.internalFindViewById(R.id.et_expiration);
        dobField = hasViews.internalFindViewById(R.id.et_dob);
        licenseNumberField = hasViews.internalFindViewById(R.id.et_license);
        manualInputLayout = hasViews.internalFindViewById(R.id.layout_manual_input);
        scanInfoLayout = hasViews.internalFindViewById(R.id.layout_scan_info);
        membershipAgreementLayout = hasViews.internalFindViewById(R.id.view_membership_agreement_container);
        nextButton = hasViews.internalFindViewById(R.id.button_license_next);
        {
            View scanLicenseIcon = hasViews.internalFindViewById(R.id.iv_scan_license);
            View membershipAgreementView = hasViews.internalFindViewById(R.id.view_membership_agreement);
            // Views absent from the layout are skipped by the null checks. The next button and the
            // scan icon both call submitLicense, so either one can start a scan or post the form.
            if (nextButton!= null) {
                nextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        submitLicense();
                    }

                }
                );
            }
            if (scanLicenseIcon!= null) {
                scanLicenseIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        submitLicense();
                    }
                }

                );
            }
            if (membershipAgreementView!= null) {
                membershipAgreementView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openMembershipAgreement();
                    }
                }

                );
            }
        }
        // afterViews comes last, once every field is bound, because it adds validators and
        // watchers to those fields and chooses the starting layout.
        afterViews();
    }

}
