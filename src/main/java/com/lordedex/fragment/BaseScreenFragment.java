/*
 * Subclasses call the hooks in this order: afterInject once the prefs, REST client and input
 * method manager are filled, then afterViews once their views are bound. onCreateView returns null
 * so each subclass inflates its own layout, and that view's lifetime ends in onDestroyView, where
 * the keyboard is hidden and the bus is left; joining the bus again is up to the subclass through
 * registerBus. Every log line carries getClass().getSimpleName(), so it names the concrete
 * subclass. Granted permission codes are passed on to PermissionUtils, and denied ones are
 * dropped.
 */
package com.lordedex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.lordedex.activity.CarSharingActivity;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.LocationEvent;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.BasePresenter;
import com.lordedex.rest.ApiClient;
import com.lordedex.util.LocationTracker;
import com.lordedex.util.Logger;
import com.lordedex.util.PermissionUtils;
import permissions.core.request.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for the app's screens. It logs each lifecycle step, manages a single alert and a
 * single progress dialog, registers with the message bus, and attaches and detaches presenters on
 * resume and pause.
 */
public class BaseScreenFragment extends Fragment implements PermissionHelper.PermissionListener {


    /**
     * This field is static, so every constructor overwrites it. It holds the simple name of the
     * most recently constructed fragment of any subclass, not of this instance.
     */
    public static String fragmentName = null;
    /**
     * Null until afterInject fills it with the default display's size in pixels.
     */
    protected Point screenSize;
    /**
     * settingsPrefs, userPrefs and restClient stay null here; a subclass such as AboutFragment_
     * sets them before calling afterInject.
     */
    protected SettingsPrefs settingsPrefs;
    protected UserPrefs userPrefs;
    protected ApiClient restClient;
    /**
     * In this class only hideKeyboard reads it, and it does nothing while this is null.
     */
    protected InputMethodManager inputMethodManager;
    /**
     * Points at the most recent alert even after the user closes it, until the next one replaces
     * it.
     */
    protected AlertDialog alertDialog;
    /**
     * Null after hideProgress has run; a dialog the user cancels stays referenced until then.
     */
    protected ProgressDialog progressDialog;
    /**
     * Never assigned in this class; a subclass that shows a snackbar stores it here so onDetach
     * can dismiss it.
     */
    protected Snackbar snackbar;
    /**
     * Kept in insertion order, so presenters attach and detach in the order they were added.
     */
    private ArrayList<BasePresenter> lifecycleListeners = new ArrayList<BasePresenter>();


    public BaseScreenFragment() {
        fragmentName = getClass().getSimpleName();
    }

    /**
     * Runs after dependencies are set. It needs an attached activity, because it reads the default
     * display size into screenSize.
     */
    public void afterInject() {
        // Logged before the display lookup, so the line appears even if that lookup then fails.
        Logger.logFragmentLifecycle("afterInject " + getClass().getSimpleName());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        this.screenSize = new Point();
        // getSize writes into the Point passed in, so screenSize is filled in place after being
        // created.
        display.getSize(this.screenSize);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Subclasses call this first from their own afterViews, as CustomerRegistrationFragment does.
     */
    public void afterViews() {
        Logger.logFragmentLifecycle("afterViews " + getClass().getSimpleName());
    }

    /**
     * Returns null when the host activity is absent or is not a CarSharingActivity, so callers
     * must check for null.
     */
    public CarSharingActivity getCarSharingActivity() {
        return getActivity() instanceof CarSharingActivity ? ((CarSharingActivity) getActivity()) : null;
    }

    /**
     * Asks for the location permission only when tracking is off and the host is a
     * CarSharingActivity. In every other case this does nothing.
     */
    public void checkSession() {
        if (!LocationTracker.getInstance().isTracking() && getActivity() instanceof CarSharingActivity) {
            ((CarSharingActivity) getActivity()).requestLocationPermission();
        }
    }

    /**
     * The isRegistered check makes repeated calls harmless, so callers need not track whether the
     * fragment is already registered. Registering is sticky, so a screen opened later still gets
     * the last CustomerEvent and LocationEvent.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    public void unregisterBus() {
        // Called from onDestroyView, so a fragment whose view is gone no longer receives events;
        // the check makes the call do nothing when the fragment is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * All the show variants use the same positive button text and differ only in the title; they
     * read resources, so the fragment must be attached when they are called.
     */
    public void showSuccess(String text) {
        showAlertDialog(getString(R.string.message_success), text, getResources()
                .getString(R.string.message_positive));
    }

    public void showMessage(String title, String message) {
        showAlertDialog(title, message, getResources().getString(R.string.message_positive));
    }

    public void showError(String message) {
        showAlertDialog(getString(R.string.message_error),
                message, getResources().getString(R.string.message_positive));
    }

    public void showInfo(String text) {
        showAlertDialog(getString(R.string.message_info), text, getResources()
                .getString(R.string.message_positive));
    }


    public void showAlert(String title, String message) {
        showAlertDialog(title, message, getResources().getString(R.string.message_positive));
    }

    /**
     * Any earlier alert is dismissed first, so at most one alert from this fragment is on screen
     * and the field always points at the visible one.
     */
    private void showAlertDialog(String title, String body, String button) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Built on the host activity, since getActivity() supplies the window the dialog shows in.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(title);
        builder.setMessage(body)
                .setPositiveButton(button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Nothing to do, the dialog just closes.
                            }
                        });
        alertDialog = builder.create();
        // Nothing else in this class dismisses the dialog, so it closes only by its button, by
        // back with the default cancelable setting, or by being replaced.
        alertDialog.show();
    }

    /**
     * Shows a progress dialog
     */
    public void showProgress(String text) {
        // Progress shown this way can always be cancelled by the user.
        showProgressDialog(getString(R.string.progress_dialog_title), text, true);
    }

    /**
     * With cancelable false the back key does not close the dialog, so only hideProgress or a
     * replacement removes it.
     */
    public void showCancelableProgress(String text, boolean cancelable) {
        showProgressDialog(getString(R.string.progress_dialog_title), text, cancelable);
    }

    public void showLoadingProgress() {
        showProgressDialog(getString(R.string.progress_dialog_title), getString(R.string.progress_dialog_loading), true);
    }

    /**
     * Like the alert, an earlier progress dialog is dismissed before a new one replaces it, so
     * hideProgress closes the only one.
     */
    private void showProgressDialog(String title, String text, boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Does nothing when no progress dialog is showing, so it may be called more than once.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            // dismiss is called even if the user already cancelled the dialog, and the field is
            // then cleared.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String text) {
        if (!isDetached()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.logFragmentLifecycle("onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is true when a transaction hides this fragment and false when it is shown again;
        // the view stays alive in both cases, so no presenter is touched.
        if (hidden) {
            Logger.logFragmentLifecycle("onHidden " + getClass().getSimpleName());
        } else {
            Logger.logFragmentLifecycle("onShown " + getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logFragmentLifecycle("onCreate " + getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.logFragmentLifecycle("onCreateOptionsMenu " + getClass().getSimpleName());
    }

    /**
     * Returns null on purpose. Subclasses call this first and inflate their own layout when the
     * result is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Logger.logFragmentLifecycle("onCreateView " + getClass().getSimpleName());
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logFragmentLifecycle("onStart " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logFragmentLifecycle("onResume " + getClass().getSimpleName());
        // Only enabled presenters are attached here, while onPause detaches every presenter
        // whether enabled or not.
        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            // isEnabled is checked at each resume, so a presenter enabled later is attached on the
            // next onResume.
            for (BasePresenter presenter : lifecycleListeners) {
                if (presenter.isEnabled()) {
                    presenter.attach();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logFragmentLifecycle("onPause " + getClass().getSimpleName());
        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (BasePresenter presenter : lifecycleListeners) {
                presenter.detach();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logFragmentLifecycle("onStop " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        Logger.logFragmentLifecycle("onDestroyView " + getClass().getSimpleName());
        // The keyboard is hidden and the bus unregistered before super.onDestroyView, while the
        // view and the focused window token still exist.
        hideKeyboard();
        unregisterBus();
        super.onDestroyView();

    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced directly. It does nothing
     * when no view has focus or inputMethodManager was never set.
     */
    void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        Logger.logFragmentLifecycle("onDetach " + getClass().getSimpleName());

        // Dismissed before super.onDetach, while the activity the snackbar belongs to is still
        // attached; the field keeps its value afterwards.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logFragmentLifecycle("onDestroy " + getClass().getSimpleName());
    }

    /**
     * Presenters added here are attached on every onResume and detached on every onPause. The list
     * is never cleared, so adding the same presenter twice makes it receive each call twice.
     */
    public void addLifecycleListener(BasePresenter presenter) {
        this.lifecycleListeners.add(presenter);
    }

    /**
     * Subclasses override this to handle LocationEvent posts; registration is sticky, so the
     * handler can run as soon as registerBus is called.
     */
    public void onEvent(LocationEvent locationEvent) {
    }

    /**
     * The helper receives the raw result and calls back onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to the permission helper
        PermissionHelper.dispatchResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Publishes the granted request code so that other parts of the app can react to it. A
        // denial is ignored.
        PermissionUtils.postPermissionResult(requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
