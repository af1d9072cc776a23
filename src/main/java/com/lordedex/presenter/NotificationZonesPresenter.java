/*
 * Fetches the zone list through getApi and reports it with action 1. Unlike most presenters here,
 * it never calls showLoading, yet handleResponse and handleError still call hideLoading.
 */
package com.lordedex.presenter;

import com.lordedex.model.NotificationZone;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the notification zones and hands the list to the view, whose callback registers them.
 */
public class NotificationZonesPresenter extends BasePresenter<ArrayList<NotificationZone>> {

    /**
     * This is an instance constant rather than a static one, so callers need the presenter object
     * to compare against it.
     */
    public final int zonesAction = 1;

    public void fetchNotificationZones() {
        apiClient.getApi().getNotificationZones().enqueue(new Callback<ArrayList<NotificationZone>>() {
            @Override
            public void onResponse(Call<ArrayList<NotificationZone>> call, Response<ArrayList<NotificationZone>> response) {
                handleResponse(response, zonesAction);
            }

            @Override
            public void onFailure(Call<ArrayList<NotificationZone>> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }
}
