/*
 * Binds the profile registration screen by supplying the services and views that
 * RegistrationProfileFragment expects and wiring its buttons and focus listeners. In onCreate this
 * fragment's own notifier is made current while initServices registers the fragment with it, and
 * the previous notifier is restored afterwards. After the view is created, onViewCreated fires the
 * notifier. onViewChanged then looks up the fields by ID, attaches handlers and only then calls
 * afterViews, which relies on those fields.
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

public final class RegistrationProfileViewFragment extends RegistrationProfileFragment implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public RegistrationProfileViewFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initServices registers with whichever notifier is current, so the swap must come first;
        // putting the old notifier back returns it to the caller that had it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Runs before super.onCreate so the base onCreate and afterInject find the REST client,
        // prefs and presenters already set.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Null outside the span between onCreateView and onDestroyView.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
        {
            // Fallback used when the superclass gives no view; attachToRoot is false because the
            // fragment manager attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_registration_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // These references are bound again by onViewChanged when a new view is created, for
        // example on return from the back stack.
        rootView = null;
        firstNameField = null;
        lastNameField = null;
        pinField = null;
        infoIcon = null;
    }

    private void initServices(Bundle savedInstanceState)
    {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        authenticationPresenter = AuthenticationPresenterFactory.create(getActivity());
        customerRequest = CustomerRequestProvider.create(getActivity());
        settingsPresenter = SettingsPresenterFactory.create(getActivity());
        // afterInject runs only once every service field above is assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment through the notifier it joined in initServices.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        firstNameField = hasViews.internalFindViewById(R.id.et_first_name);
        lastNameField = hasViews.internalFindViewById(R.id.et_last_name);
        pinField = hasViews.internalFindViewById(R.id.et_pin);
        infoIcon = hasViews.internalFindViewById(R.id.iv_info);
        View nextButton = hasViews.internalFindViewById(R.id.button_profile_next);
        // The info icon doubles as the PIN help button.
        View pinHelpButton = infoIcon;
        // Each listener is attached only if its view was found, so a layout without one of these
        // IDs just loses that handler.
        if (nextButton != null)
        {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    submitProfile();
                }

            });
        }
        if (pinHelpButton != null)
        {
            pinHelpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    showPinHelpDialog();
                }

            });
        }
        if (firstNameField != null)
        {
            // The hasFocus flag is not passed on; onFocusFirstName reads the view's focus state
            // itself.
            firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    onFocusFirstName(view);
                }

            });
        }
        if (lastNameField != null)
        {
            lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    onFocusLastName(view);
                }

            });
        }
        if (pinField != null)
        {
            pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    onFocusPin(view);
                }

            });
        }
        // afterViews adds validators to the name fields and sets up the PIN field and icon. It
        // must therefore run after they are bound, and it needs the layout to contain them.
        afterViews();
    }
}
