/*
 * Loads the list of rating reasons in one call, showing loading and reporting the result with
 * action 0 through the BasePresenter handlers.
 */
package com.lordedex.presenter;

import com.lordedex.model.RatingReason;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingReasonsPresenter extends BasePresenter<ArrayList<RatingReason>> {

    public void fetchRatingReasons() {
        // A local final, so the anonymous callback can capture it; it matches the code passed to
        // showLoading.
        final int ratingReasonAction = 0;
        view.showLoading(ratingReasonAction);

        apiClient.getApi().getRatingReasons().enqueue(new Callback<ArrayList<RatingReason>>() {
            @Override
            public void onResponse(Call<ArrayList<RatingReason>> call, Response<ArrayList<RatingReason>> response) {
                handleResponse(response, ratingReasonAction);
            }

            @Override
            public void onFailure(Call<ArrayList<RatingReason>> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }
}
