/*
 * Base for presenters that send one REST call and report it to a PresenterView: a subclass calls
 * showLoading, enqueues a call, and passes the reply to handleResponse or handleError. The
 * package-private fields are filled by the factory subclasses. attach and detach toggle attached,
 * and both handlers do nothing while it is false, so replies arriving after detach never reach the
 * view.
 */
package com.lordedex.presenter;

import android.util.Log;

import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.ApiClient;

import retrofit2.Response;

public abstract class BasePresenter<T> {

    protected PresenterView view;

    UserPrefs sessionStore;

    SettingsPrefs settingsStore;

    ApiClient apiClient;

    protected com.google.firebase.database.e database;

    protected boolean attached;

    String defaultErrorMessage;

    protected boolean enabled = true;

    public void setView(PresenterView<T> view) {
        this.view = view;
    }

    public void attach() {
        if (view == null) {
            Log.w("presenter", "warning presenter " + this.getClass().getSimpleName() + " has no interface");
        }
        attached = true;
    }

    public void detach() {
        attached = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only a 2xx status counts as success; any other status shows the error text apiClient builds
     * from the response.
     */
    public void handleResponse(Response<T> response, int action) {
        if (attached) {
            view.hideLoading();
            if (response.isSuccessful()) {
                view.showResult(response.body(), action);
            } else {
                view.showError(apiClient.buildErrorMessage(response));
            }
        }
    }

    public void handleError(Throwable throwable) {
        throwable.printStackTrace();
        if (attached) {
            view.hideLoading();
            view.showError(defaultErrorMessage);
        }
    }
}
