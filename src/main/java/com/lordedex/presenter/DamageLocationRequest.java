/*
 * Fetches the damage location list and passes the response, or the failure, to the shared
 * handlers. Results always carry requestCode, which is 1.
 */
package com.lordedex.presenter;

import com.lordedex.model.DamageLocation;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DamageLocationRequest extends BasePresenter<ArrayList<DamageLocation>> {

    public static int requestCode = 1;

    /**
     * This method does not call showLoading before it sends the request, unlike the customer and
     * vehicle calls.
     */
    public void loadDamageLocations() {
        apiClient.getApi().getDamageLocations().enqueue(new Callback<ArrayList<DamageLocation>>() {
            @Override
            public void onResponse(Call<ArrayList<DamageLocation>> call, Response<ArrayList<DamageLocation>> response) {
                // An empty list still goes through handleResponse like any other response.
                handleResponse(response, requestCode);
            }

            @Override
            public void onFailure(Call<ArrayList<DamageLocation>> call, Throwable e) {
                handleError(e);
            }
        });
    }
}
