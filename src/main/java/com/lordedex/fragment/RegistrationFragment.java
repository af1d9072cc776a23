/*
 * Base for registration screens: after injection it ties the authentication, customer and settings
 * presenters to the fragment lifecycle, and while attached it keeps a typed reference to the host
 * activity when that host is a RegistrationActivity.
 */
package com.lordedex.fragment;

import android.app.Activity;

import com.lordedex.activity.RegistrationActivity;
import com.lordedex.presenter.AuthenticationPresenter;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.SettingsPresenter;

public class RegistrationFragment extends BaseScreenFragment  {

    /**
     * Set only while attached to a RegistrationActivity; null otherwise.
     */
    protected RegistrationActivity activity;

    AuthenticationPresenter authenticationPresenter;

    CustomerRequest customerRequest;

    SettingsPresenter settingsPresenter;

    @Override
    public void afterInject() {
        super.afterInject();
        addLifecycleListener(authenticationPresenter);
        addLifecycleListener(customerRequest);
        addLifecycleListener(settingsPresenter);
    }

    @Override
    public void afterViews() {
        super.afterViews();

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment lifecycle methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves activity null, so subclasses must check it before use.
        if (activity instanceof RegistrationActivity) {
            this.activity = (RegistrationActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no reference to the host outlives the attachment.
        activity = null;
        super.onDetach();
    }

}
