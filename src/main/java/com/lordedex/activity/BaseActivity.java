/*
 * Base for the app's activities that logs lifecycle steps, holds the prefs, application and API
 * client that the `_` subclasses fill in, and keeps presenters in step with resume and pause. The
 * activity joins the default EventBus in onCreate and leaves it in onDestroy, so subclasses
 * receive posts for their whole life, not just while visible. Alerts and progress dialogs each
 * live in one field, and a new one always replaces the old, so callers never track which dialog is
 * up. Permission results go to PermissionHelper with this activity as the target.
 */
package com.lordedex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.greenrobot.event.EventBus;
import com.lordedex.application.MyApplication;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.BasePresenter;
import com.lordedex.rest.ApiClient;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import permissions.core.request.PermissionHelper;

import java.util.ArrayList;

/**
 * Base activity of the app's screens. The `_` subclasses set the prefs, the application and the
 * API client before onCreate. It registers with the event bus for its lifetime, attaches and
 * detaches presenters on resume and pause, and keeps a single alert and a single progress dialog,
 * like BaseScreenFragment.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * userPrefs, settingsPrefs, application and appApiClient stay null until a subclass sets them
     * before super.onCreate; nothing in this class assigns them.
     */
    protected UserPrefs userPrefs;
    protected SettingsPrefs settingsPrefs;
    protected MyApplication application;
    protected ApiClient appApiClient;
    protected AlertDialog alertDialog;
    protected ProgressDialog progressDialog;
    /**
     * Presenters are only ever added, never removed, so one added twice gets attach and detach
     * twice.
     */
    private ArrayList<BasePresenter> presenters = new ArrayList<BasePresenter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logActivityLifecycle("onCreate " + getClass().getSimpleName());
        registerBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logActivityLifecycle("onResume " + getClass().getSimpleName());
        // Only presenters reporting isEnabled are attached, while onPause below detaches every
        // one, so a presenter disabled after attaching is still detached.
        for (BasePresenter presenter : presenters) {
            if (presenter.isEnabled()) {
                presenter.attach();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logActivityLifecycle("onPause " + getClass().getSimpleName());
        for (BasePresenter presenter : presenters) {
            presenter.detach();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logActivityLifecycle("onDestroy " + getClass().getSimpleName());
        // Unregistering before super.onDestroy stops the bus from delivering to an activity that
        // is being torn down.
        unregisterBus();
        super.onDestroy();
    }

    /**
     * Presenters added here are attached on every onResume and detached on every onPause.
     */
    public void attachPresenter(BasePresenter presenter) {
        presenters.add(presenter);
    }

    public void registerBus() {
        // Unlike BaseScreenFragment this uses a plain, non-sticky register, so the activity only
        // receives events posted after it joins. The isRegistered check makes a second call do
        // nothing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Subclasses override this for LocationEvent posts; the base version ignores them.
     */
    public void onEvent(LocationEvent locationEvent) {
    }

    public void showError(String message) {
        showAlertDialog(getString(R.string.message_error), message);
    }

    public void showInfo(String text) {
        showAlertDialog(getString(R.string.message_info), text);
    }

    public void showAlert(String title, String message) {
        showAlertDialog(title, message);
    }

    /**
     * An earlier alert is dismissed first, so at most one alert is on screen.
     */
    private void showAlertDialog(String title, String body) {
        // The old dialog is dismissed but the field is then overwritten, not cleared, so it keeps
        // pointing at the latest alert even after the user closes it.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(getString(R.string.message_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do, the dialog just closes.
                    }
                })
                .create();
        alertDialog.show();
    }

    public void showProgress(String text) {
        showCancelableProgress(text, true);
    }

    public void showLoadingProgress() {
        showCancelableProgress(getString(R.string.progress_dialog_loading), true);
    }

    /**
     * An earlier progress dialog is dismissed first, so hideProgress closes the only one.
     */
    public void showCancelableProgress(String text, boolean cancelable) {
        // hideProgress also clears the field, so a failure while building the new dialog leaves no
        // reference to the old one.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_dialog_title));
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The activity version of BaseScreenFragment.checkSession: asks for location when tracking is off.
     */
    public void checkSession() {
        if (!LocationTracker.getInstance().isTracking() && this instanceof CarSharingActivity) {
            ((CarSharingActivity) this).requestLocationPermission();
        }
    }

    public boolean isRegistrationRequired() {
        // settingsPrefs must already be set, which the `_` subclasses do in their init before
        // onCreate; otherwise this dereference fails.
        return settingsPrefs.isRiderVerificationEnabled().get();
    }

    public void startVerification() {
        // Explicit intent to the RegistrationActivity_ class so its injection runs; no extras are
        // passed.
        Intent registrationIntent = new Intent();
        registrationIntent.setClass(this, RegistrationActivity_.class);
        startActivity(registrationIntent);
    }

    public void showTosAcceptance() {
        Intent tosIntent = new Intent();
        // Same pattern as startVerification, targeting TOSActivity_.
        tosIntent.setClass(this, TOSActivity_.class);
        startActivity(tosIntent);
    }

    /**
     * The terms were accepted, so the terms screen closes.
     */
    public void handleCustomerResult() {
        finish();
    }

    /**
     * Forwarded so that the methods marked with the request code run once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the target makes the helper look for the marked methods on the concrete
        // subclass.
        PermissionHelper.dispatchResult(requestCode, permissions, grantResults, this);
    }
}
