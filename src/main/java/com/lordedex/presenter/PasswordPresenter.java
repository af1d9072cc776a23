/*
 * Starts a password reset, either by an arbitrary request field or by phone number, and reports
 * the outcome to the view. The two methods use the action codes 0 and 1, so one view can tell them
 * apart. They also report failures differently: the field-based call shows the throwable's
 * localized message, while the phone call goes through handleError and shows defaultErrorMessage.
 */
package com.lordedex.presenter;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordPresenter extends BasePresenter<JsonObject> {
    
    /**
     * Sends a map with one entry; for example, field "email" and its value become {email: value}
     * in the request. The field name is passed on as given.
     */
    public void resetPasswordWithField(String field, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(field, value);
        final int passwordAction = 0;
        view.showLoading(passwordAction);

        apiClient.getApi().resetPassword(map).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (attached) {
                    view.hideLoading();
                    if (response.isSuccessful()) {
                        view.showResult(response.body(), passwordAction);
                    } else {
                        view.showError(apiClient.buildErrorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (attached) {
                    view.hideLoading();
                    view.showError(t.getLocalizedMessage());
                }
            }
        });
    }
    
    public void resetPasswordWithPhone(String phoneNumber) {
        final int action = 1;
        view.showLoading(action);

        apiClient.getApi().resetPassword(phoneNumber).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                handleResponse(response, action);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                handleError(t);
            }
        });
    }
}
