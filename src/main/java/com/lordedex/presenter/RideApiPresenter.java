package com.lordedex.presenter;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for ride related API calls
 */
public class RideApiPresenter extends BasePresenter<Void> {

    /**
     * Request ids passed to showLoading and handleResponse so the view can tell the three
     * calls apart. They must stay distinct.
     */
    public static int TYPE_RATING = 1;
    public static int TYPE_RECEIPT = 2;
    public static int TYPE_NAVIGATION = 3;


    /**
     * Post a ride rating
     *
     * @param id                 the rental id
     * @param questionRatingsMap the rating values
     */
    public void postRating(int id, Map<String, Object> questionRatingsMap) {

        view.showLoading(TYPE_RATING);

        Call<Void> call = apiClient.getApi().postRating(id, questionRatingsMap);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                handleResponse(response, TYPE_RATING);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(t);
            }
        });
    }

    /**
     * Ask for the rental receipt to be emailed
     *
     * @param id the rental id
     */
    public void emailReceipt(int id) {
        view.showLoading(TYPE_RECEIPT);

        Call<Void> call = apiClient.getApi().postReceipt(id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                handleResponse(response, TYPE_RECEIPT);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(t);
            }
        });
    }

    /**
     * Post a navigation event
     *
     * @param rentalId    the rental id
     * @param latitude    the destination latitude
     * @param longitude   the destination longitude
     * @param destination the destination name
     */
    public void postNavigation(int rentalId, Double latitude, Double longitude, String destination) {
        view.showLoading(TYPE_NAVIGATION);

        // latitude and longitude must be non-null. Double.toString gives "47.613217" for
        // 47.613217, but switches to scientific form below 0.001, for example "1.0E-4".
        Call<Void> call = apiClient.getApi().postNavigation(rentalId, latitude.toString(), longitude.toString(), destination);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                handleResponse(response, TYPE_NAVIGATION);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(t);
            }
        });
    }

    /**
     * No showLoading is sent and the response is ignored, but failures still go to
     * handleError. The caller's loggedIn flag alone picks the client; it is not checked against
     * the session store.
     */
    public void postAppOpen(String type, String version, boolean loggedIn) {
        Call<Void> call;
        if (loggedIn) {
            call = apiClient.getApi().appOpen(type, version);
        } else {
            call = apiClient.getPlainApi().appOpen(type, version);
        }
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Response is ignored
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleError(t);
            }
        });
    }
}
