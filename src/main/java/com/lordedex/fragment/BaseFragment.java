/*
 * Gives the app's fragments shared behaviour: a log line for each lifecycle callback, event-bus
 * registration helpers, alert and progress dialogs, and presenter attachment. Subclasses call
 * afterInject once their dependencies are set and afterViews once their views are bound, and
 * viewsCreated follows those two calls. Presenters added through addLifecycleListener are attached
 * in onResume and detached in onPause. onCreateView returns null, so each subclass that needs a
 * view must inflate its own layout.
 */
package com.lordedex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.BasePresenter;
import com.lordedex.rest.ApiClient;
import com.lordedex.util.Logger;

import java.util.ArrayList;

public class BaseFragment extends DialogFragment {
    /**
     * Set to false by afterInject and to true by afterViews, so it reads true once views have been
     * bound.
     */
    protected boolean viewsCreated;

    /**
     * Subclasses fill these during injection. The wrapper subclasses in this package set
     * restClient and inputMethodManager in their afterSetContentView_.
     */
    protected ApiClient restClient;
    protected UserPrefs userPrefs;

    protected InputMethodManager inputMethodManager;

    public void afterInject() {
        Logger.logFragmentLifecycle("afterInject " + getClass().getSimpleName());
        viewsCreated = false;
    }

    public void afterViews() {
        Logger.logFragmentLifecycle("afterViews " + getClass().getSimpleName());
        viewsCreated = true;
    }

    /**
     * Registers this fragment with the event bus unless it is already registered.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Works like registerBus in reverse. The isRegistered check lets this run when the fragment
     * was never registered or has already been unregistered.
     */
    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Utility method to show a dialog after any successful request.
     */
    public void showSuccessDialog(String successMessage) {
        // The dialog is built on getActivity(), so the fragment must be attached. The positive
        // button's listener is empty because an AlertDialog button closes the dialog by itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.message_success);
        builder.setMessage(successMessage)
                .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Utility method to show a dialog after a failed request.
     */
    public void showErrorDialog(String errorMessage) {
        // Same as showSuccessDialog except for the title resource.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.message_error);
        builder.setMessage(errorMessage)
                .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * The one progress dialog this fragment tracks. showProgress replaces it, and hideProgress
     * dismisses it but keeps the reference.
     */
    private ProgressDialog progressDialog;
    public void showProgress(String message) {
        try {
            // Dismissing the old dialog first means a new one never leaves an earlier one on
            // screen with no reference left to dismiss it.
            if (progressDialog != null) {
                hideProgress();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.progress_dialog_title);
            progressDialog.setMessage(message);
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void hideProgress() {
        try {
            // If showProgress never ran, progressDialog is null and this call throws. The catch
            // prints the exception, so hideProgress can be called at any time.
            progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logFragmentLifecycle("onAttach " + getClass().getSimpleName());
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logFragmentLifecycle("onCreate " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logFragmentLifecycle("onCreateView " + getClass().getSimpleName());
        // Returning null gives no content view here. The wrapper subclasses treat a null result
        // from super as the signal to inflate their own layout.
        return null;
    }

    @Override
    public void onStart() {
        Logger.logFragmentLifecycle("onStart " + getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.logFragmentLifecycle("onResume " + getClass().getSimpleName());
        super.onResume();
        // The loop would already do nothing on an empty list. Presenters attach in the order they
        // were added, and one added twice is attached twice.
        if (lifecycleListeners != null && lifecycleListeners.size() > 0){
            for (BasePresenter basePresenter : lifecycleListeners){
                basePresenter.attach();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.logFragmentLifecycle("onPause " + getClass().getSimpleName());
        super.onPause();
        if (lifecycleListeners != null && lifecycleListeners.size() > 0){
            for (BasePresenter basePresenter : lifecycleListeners){
                basePresenter.detach();
            }
        }
    }

    @Override
    public void onStop() {
        Logger.logFragmentLifecycle("onStop " + getClass().getSimpleName());
        // After this runs, the fragment receives no bus events until registerBus is called again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.logFragmentLifecycle("onDestroyView " + getClass().getSimpleName());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.logFragmentLifecycle("onDetach " + getClass().getSimpleName());
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Logger.logFragmentLifecycle("onDestroy " + getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Presenters tied to onResume and onPause. The list is created with the fragment, never
     * replaced, and keeps duplicates.
     */
    private ArrayList<BasePresenter> lifecycleListeners = new ArrayList<>();

    public void addLifecycleListener(BasePresenter lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
    }

}
