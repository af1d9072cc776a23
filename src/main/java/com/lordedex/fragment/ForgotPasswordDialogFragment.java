/*
 * Makes the forgot-password screen a concrete dialog fragment: it creates its dependencies,
 * inflates the dialog layout, and binds the spinner, phone field and send button before handing
 * off to the inherited logic. onCreate briefly installs its own view-change notifier, so
 * afterSetContentView_ registers this fragment with it, and then restores the previous notifier.
 * When the view is created, onViewCreated fires that notifier, which calls onViewChanged to look
 * up the views, hook the send button to sendResetRequest and finally call afterViews.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.PasswordPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Allows users to initiate a password reset.
 *
 */
public final class ForgotPasswordDialogFragment extends ForgotPasswordFragment
        implements HasViews, OnViewChangedListener {

    /**
     * onCreate registers this fragment with it, and onViewCreated fires it to run onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. It is put back at the end so that
        // later registrations go to their own notifiers.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // passwordResetService and userPrefs are set before super.onCreate, so base code can use
        // them.
        initInjections_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        // Returns null until onCreateView has run and again after onDestroyView, so callers must
        // allow for a missing view.
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Neither BaseFragment nor ForgotPasswordFragment gives onCreateView a non-null result, so
        // the dialog layout is always inflated here. attachToRoot is false because the framework
        // places the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_forgot_password, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references after super.onDestroyView(). sendResetRequest and afterViews need a new
        // view before they are used again.
        super.onDestroyView();
        rootView = null;
        countrySpinner = null;
        phoneEditText = null;
    }

    private void initInjections_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        // This must run while viewHelper is the current notifier, set up in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() works here because onCreate, which leads here, runs after the fragment is
        // attached.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        // The presenter must exist before afterInject, which registers it for lifecycle attach and
        // hands it the reset callback.
        passwordResetService = PasswordPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment, the listener registered during onCreate.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countrySpinner = hasViews.internalFindViewById(R.id.country_codes);
        phoneEditText = hasViews.internalFindViewById(R.id.et_phone);
        View sendButton = hasViews.internalFindViewById(R.id.btn_send_password);
        // The click listener is set only when the layout actually contains the button.
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForgotPasswordDialogFragment.this.sendResetRequest();
                }
            });
        }
        // Called last, so afterViews finds the spinner and phone field already bound.
        afterViews();
    }
}
