/*
 * Signs a user in, or renews a session, through the REST API and stores the returned tokens and
 * their expiry times in sessionStore before the view sees the result. login and refreshToken
 * follow the same path: show loading with action 0, enqueue the call, then on a reply hide loading
 * and either persist the Authentication and pass it to showResult, or clear sessionStore and show
 * the API's error text. Every step of the reply sits inside the attached check, so a reply that
 * arrives after detach neither updates the view nor saves or clears tokens.
 */
package com.lordedex.presenter;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.lordedex.model.api.Authentication;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationPresenter extends BasePresenter<Authentication> {

    public void login(String email, String password) {
        view.showLoading(0);

        // Retrieve Authentication Token
        apiClient.getPlainApi().authenticate(email.toLowerCase(), password).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                if (attached) {
                    view.hideLoading();
                    if (response.isSuccessful()) {
                        Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
                        saveAuthentication(response.body());
                        view.showResult(response.body(), 0);
                    } else {
                        // On a rejected attempt the stored session is cleared before the server's
                        // error message is shown.
                        sessionStore.clear();
                        view.showError(apiClient.buildErrorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable throwable) {
                throwable.printStackTrace();
                if (attached) {
                    view.hideLoading();
                    // Unlike BasePresenter.handleError, this shows the throwable's own message
                    // rather than defaultErrorMessage.
                    view.showError(throwable.getMessage());
                }
            }
        });
    }


    public void refreshToken(String email) {
        view.showLoading(0);

        // Retrieve Authentication Token
        apiClient.getApi().tokenRefresh(email).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                if (attached) {
                    view.hideLoading();
                    if (response.isSuccessful()) {
                        Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
                        saveAuthentication(response.body());
                        view.showResult(response.body(), 0);
                    } else {
                        sessionStore.clear();
                        view.showError(apiClient.buildErrorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                t.printStackTrace();
                if (attached) {
                    view.hideLoading();
                    view.showError(t.getMessage());
                }
            }
        });
    }

    /**
     * Turns both expiry values into epoch milliseconds through Joda DateTime and stores them next
     * to the two tokens; callers run it before showResult, so a view reading sessionStore in its
     * result callback already sees the new session.
     */
    void saveAuthentication(Authentication authentication) {
        DateTime fbExp = new DateTime(authentication.getFirebaseTokenExpiry());
        DateTime authExp = new DateTime(authentication.getAuthTokenExpiry());
        sessionStore.getAuthToken().put(authentication.getAuthToken());
        sessionStore.getFirebaseToken().put(authentication.getFirebaseToken());
        sessionStore.getAuthTokenExpires().put(authExp.getMillis());
        sessionStore.getFirebaseTokenExpires().put(fbExp.getMillis());
    }
}
