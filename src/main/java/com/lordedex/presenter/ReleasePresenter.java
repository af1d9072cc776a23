/*
 * Fetches the app release list through getPlainApi and reports it with action 1. No showLoading is
 * issued, though the shared handlers still call hideLoading.
 */
package com.lordedex.presenter;

import com.lordedex.model.api.AppRelease;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReleasePresenter extends BasePresenter<ArrayList<AppRelease>> {

    /**
     * An instance field, so callers compare against it through the presenter object.
     */
    public final int releaseAction = 1;


    public void fetchRelease() {
        apiClient.getPlainApi().getRelease().enqueue(new Callback<ArrayList<AppRelease>>() {
            @Override
            public void onResponse(Call<ArrayList<AppRelease>> call, Response<ArrayList<AppRelease>> response) {
                handleResponse(response, releaseAction);
            }

            @Override
            public void onFailure(Call<ArrayList<AppRelease>> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }
}
