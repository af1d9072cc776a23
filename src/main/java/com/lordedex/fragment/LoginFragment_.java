/*
 * Prepares LoginFragment. init_ sets the preferences, input manager, API client and the login and
 * customer presenters, then calls afterInject, all before the parent's onCreate. onCreateView
 * inflates the login layout when the parent returns no view. After onViewCreated, onViewChanged
 * binds the email and password fields, wires the sign-in, forgot-password and register taps plus
 * focus listeners, and calls afterViews. A close action from the options menu is routed to
 * onMenuItemSelected.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.AuthenticationPresenterFactory;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Limits init_'s listener registration to this instance's notifier, then restores the
        // notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here because the framework adds the returned view to container.
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the two fields are cleared because the three buttons are looked up into locals.
        // Those locals are reachable only through their own views' listeners, which go away with
        // the old view.
        contentView_ = null;
        emailField = null;
        passwordField = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager2 = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager2 = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        restClient = AppApiClient.getInstance(getActivity());
        loginLoader = AuthenticationPresenterFactory.create(getActivity());
        customerLoader = CustomerRequestProvider.create(getActivity());
        // Runs after all dependencies are set, so afterInject may use any of them.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the finder, once the parent's view setup is
        // done.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        emailField = finder.internalFindViewById(R.id.met_email);
        passwordField = finder.internalFindViewById(R.id.met_password);
        // These views are not kept in fields; each one is used only to attach its click handler
        // below.
        View signInButton = finder.internalFindViewById(R.id.button_signin);
        View forgotPasswordView = finder.internalFindViewById(R.id.tv_forgot);
        View registerButton = finder.internalFindViewById(R.id.button_register);
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    login();
                }

            }
            );
        }
        if (forgotPasswordView!= null) {
            forgotPasswordView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showPasswordDialog();
                }

            }
            );
        }
        if (registerButton!= null) {
            registerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSignUpClicked();
                }

            }
            );
        }
        if (emailField!= null) {
            emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View viewParam, boolean hasFocus) {
                    // hasFocus is dropped, so the handler runs on both gaining and losing focus
                    // and must check the view itself. The password listener below does the same.
                    onEmailFocusChanged(viewParam);
                }

            }
            );
        }
        if (passwordField!= null) {
            passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View viewParam, boolean hasFocus) {
                    onPasswordFocusChanged(viewParam);
                }

            }
            );
        }
        // Runs only after fields and listeners are set.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        handled = true;
        // The close item is handled here and always reported as consumed, and any result from
        // onMenuItemSelected is ignored. Every other item goes to the parent, and the parent's
        // result is returned unchanged.
        if (itemId == R.id.action_close) {
            onMenuItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
