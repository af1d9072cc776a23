/*
 * Sends lock, unlock and discover commands for a vehicle id. Each command shows loading with its
 * own code, passes the same code to handleResponse with the returned vehicle, and sends failures
 * to handleError. The codes are 1 for lock, 2 for unlock and 3 for discover, so the view can tell
 * which command finished.
 */
package com.lordedex.presenter;

import com.lordedex.model.CarSharingVehicle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleCommandRequest extends BasePresenter<CarSharingVehicle> {

  public void lockVehicle(final int vehicleId) {
    view.showLoading(1);

    // Lock and unlock use the same updateDoorStatus endpoint and differ only in the lock or unlock
    // text sent with it.
    apiClient.getApi().updateDoorStatus(vehicleId, "lock")
        .enqueue(new Callback<CarSharingVehicle>() {
          @Override
          public void onResponse(Call<CarSharingVehicle> call,
                                 Response<CarSharingVehicle> response) {
            handleResponse(response, 1);
          }

          @Override
          public void onFailure(Call<CarSharingVehicle> call, Throwable e) {
            handleError(e);
          }
        });
  }

  public void unlockVehicle(final int vehicleId) {
    // The unlock code, 2, must match the one passed to handleResponse below so that loading and
    // result line up.
    view.showLoading(2);

    apiClient.getApi().updateDoorStatus(vehicleId, "unlock")
        .enqueue(new Callback<CarSharingVehicle>() {
          @Override
          public void onResponse(Call<CarSharingVehicle> call,
                                 Response<CarSharingVehicle> response) {
            handleResponse(response, 2);
          }

          @Override
          public void onFailure(Call<CarSharingVehicle> call, Throwable e) {
            handleError(e);
          }
        });
  }

  public void discoverVehicle(final int vehicleId) {
    view.showLoading(3);

    // Discover uses its own postDiscover endpoint instead of the door-status call.
    apiClient.getApi().postDiscover(vehicleId).enqueue(new Callback<CarSharingVehicle>() {
      @Override
      public void onResponse(Call<CarSharingVehicle> call,
                             Response<CarSharingVehicle> response) {
        handleResponse(response, 3);
      }

      @Override
      public void onFailure(Call<CarSharingVehicle> call, Throwable e) {
        handleError(e);
      }
    });
  }
}
