/*
 * Loads the service region list through getPlainApi, showing loading and reporting the result with
 * action 0 through the BasePresenter handlers.
 */
package com.lordedex.presenter;

import com.lordedex.model.ServiceRegion;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceRegionsPresenter extends BasePresenter<ArrayList<ServiceRegion>> {

    public void fetchServiceRegions() {
        // A local final, so the anonymous callback can capture the same code that showLoading
        // received.
        final int serviceRegionAction = 0;
        view.showLoading(serviceRegionAction);

        apiClient.getPlainApi().getServiceRegions().enqueue(new Callback<ArrayList<ServiceRegion>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceRegion>> call, Response<ArrayList<ServiceRegion>> response) {
                handleResponse(response, serviceRegionAction);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceRegion>> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }
}
