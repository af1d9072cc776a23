/*
 * Loads the car-sharing services through the plain API, saves them as JSON in sessionStore, and
 * then passes the response to the view under code 0. Failures go straight to handleError and do
 * not touch the cache.
 */
package com.lordedex.presenter;

import com.google.gson.Gson;
import com.lordedex.model.Service;
import com.lordedex.model.ServicePagination;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceListRequest extends BasePresenter<ServicePagination> {

  public void loadServices() {
    view.showLoading(0);

    // This call uses getPlainApi, while the other requests in these files use getApi.
    apiClient.getPlainApi().getCarSharingServices().enqueue(new Callback<ServicePagination>() {
      @Override
      public void onResponse(Call<ServicePagination> call, Response<ServicePagination> response) {
        if (response.isSuccessful()) {
          // Caching comes before handleResponse and only on success; an unsuccessful response is
          // not cached but still passed on.
          cacheServices(response.body().getResults());
        }
        handleResponse(response, 0);
      }

      @Override
      public void onFailure(Call<ServicePagination> call, Throwable e) {
        handleError(e);
      }
    });
  }

  /**
   * Gson turns the list into JSON text, which is saved through the carSharingServices preference;
   * a null list is written as the JSON text null.
   */
  private void cacheServices(List<Service> services) {
    String json = new Gson().toJson(services);
    sessionStore.getCarSharingServices().put(json);
  }
}
