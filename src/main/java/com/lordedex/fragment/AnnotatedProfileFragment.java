/*
 * Builds the profile screen on top of ProfileFragment. onCreate makes this instance's notifier
 * current while it injects preferences, the input-method service, the REST client and the profile
 * and password presenters, runs afterInject and turns on the options menu, then restores the
 * previous notifier. onViewChanged binds the five text fields and two buttons, connects four click
 * targets to openLicenseUpdate, logout, resendPin and changePassword, then calls afterViews. The
 * options menu is inflated here and its save action is routed to saveProfile; every other item
 * goes to the parent.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.presenter.PasswordPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedProfileFragment extends ProfileFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in injectDependencies; notifyViewChanged in onViewCreated
     * calls onViewChanged through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the swap affects only the
        // registration made during this fragment's injection.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held, so onViewChanged guards each click target
        // against a missing id.
        return this.contentView_ == null ? null : this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_profile, unattached, when the parent supplies no view.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown, the root and the seven view fields are dropped, so the
        // fragment holds no views until the next onCreateView. loginMenuItem is not cleared here.
        super.onDestroyView();
        this.contentView_ = null;
        this.firstNameField = null;
        this.lastNameField = null;
        this.phoneField = null;
        this.usernameField = null;
        this.addressField = null;
        this.licenseButton = null;
        this.resendPinButton = null;
    }

    /**
     * Runs before super.onCreate, so getActivity must already return the host activity. Everything
     * afterInject reads, both presenters and profileSettingsPrefs, is assigned before it is
     * called.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        this.userPrefs = new UserPrefs(this.getActivity());
        // profileSettingsPrefs must be assigned before afterInject, which reads isAllowProfileUpdate
        // from it.
        this.profileSettingsPrefs = new SettingsPrefs(this.getActivity());
        this.profileSettingsPrefs = new SettingsPrefs(this.getActivity());
        // The registration goes to onViewChangedNotifier_, which onCreate has made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.restClient = AppApiClient.getInstance(this.getActivity());
        this.profilePresenter = CustomerRequestProvider.create(this.getActivity());
        this.passwordPresenter = PasswordPresenterFactory.create(this.getActivity());
        this.afterInject();
        // Without this the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu,
        // and the save action would never reach saveProfile.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged resolve against the new view.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.firstNameField = hasViews.internalFindViewById(R.id.et_first);
        this.lastNameField = hasViews.internalFindViewById(R.id.et_last);
        this.phoneField = hasViews.internalFindViewById(R.id.et_phone);
        this.usernameField = hasViews.internalFindViewById(R.id.et_email);
        this.addressField = hasViews.internalFindViewById(R.id.et_address);
        this.licenseButton = hasViews.internalFindViewById(R.id.update_drivers_license);
        this.resendPinButton = hasViews.internalFindViewById(R.id.button_resend_pin);
        // Logout and change-password need only click handlers, so they are locals instead of
        // fields.
        View logoutButton = hasViews.internalFindViewById(R.id.button_logout);
        View changePasswordButton = hasViews.internalFindViewById(R.id.button_change_password);
        if (this.licenseButton != null) {
            this.licenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     AnnotatedProfileFragment.this.openLicenseUpdate();
                }
            });
        }

        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedProfileFragment.this.logout();
                }
            });
        }

        if (this.resendPinButton != null) {
            this.resendPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedProfileFragment.this.resendPin();
                }
            });
        }

        if (changePasswordButton != null) {
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedProfileFragment.this.changePassword();
                }
            });
        }

       // ProfileFragment.afterViews dereferences every text field and both buttons without null
       // checks, so all those ids must exist in the layout.
       this.afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // loginMenuItem is looked up here before the parent call. ProfileFragment.onPrepareOptionsMenu then
        // hides it and relies on it being set.
        menuInflater.inflate(R.menu.menu_profile_fragment, menu);
        this.loginMenuItem = menu.findItem(R.id.action_login);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        // Save is handled here and reported as consumed; any other id, including action_login,
        // falls through to the parent.
        if (item.getItemId() == R.id.action_save) {
            this.saveProfile();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


}
