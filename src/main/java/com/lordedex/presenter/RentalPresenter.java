/*
 * Creates, reads, cancels and ends rentals, and updates a rental's damage-shown flag, with one
 * REST call per method. Each method reports through the BasePresenter handlers with an action
 * code. createRental and cancelRental take their code from the caller, while the others use the
 * fixed codes 2, 3 and 4. Times sent to the server come from the device clock at call time,
 * formatted as ISO 8601 strings.
 */
package com.lordedex.presenter;

import com.lordedex.model.Rental;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The action codes tell the view which request a loading state or result belongs to; 4 is used as
 * a literal in endBooking.
 */
public class RentalPresenter extends BasePresenter<Rental> {

    public static int ACTION_CREATE = 1;
    public static int ACTION_GET = 2;
    public static int ACTION_DAMAGE = 3;

    /**
     * The caller's action is echoed in showLoading and in the result, so the caller decides which
     * code its view sees. The rental is posted for the customer id stored in sessionStore.
     */
    public void createRental(int vehicleId, int action) {
        view.showLoading(action);
        apiClient.getApi().postRental(sessionStore.getCustomerId().get(), vehicleId).enqueue(new Callback<Rental>() {
            @Override
            public void onResponse(Call<Rental> call, Response<Rental> response) {
                handleResponse(response, action);
            }

            @Override
            public void onFailure(Call<Rental> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Sends the new flag for the given rental and reports the returned Rental with ACTION_DAMAGE.
     */
    public void updateDamageShown(int rentalId, boolean shown) {
        view.showLoading(ACTION_DAMAGE);
        apiClient.getApi().patchDamageShown(rentalId, shown).enqueue(new Callback<Rental>() {
            @Override
            public void onResponse(Call<Rental> call, Response<Rental> response) {
                handleResponse(response, ACTION_DAMAGE);
            }

            @Override
            public void onFailure(Call<Rental> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Reads one rental by id and reports it with ACTION_GET.
     */
    public void fetchRental(int rentalId) {
        view.showLoading(ACTION_GET);
        apiClient.getApi().getRental(rentalId).enqueue(new Callback<Rental>() {
            @Override
            public void onResponse(Call<Rental> call, Response<Rental> response) {
                handleResponse(response, ACTION_GET);
            }

            @Override
            public void onFailure(Call<Rental> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public void cancelRental(int rentalId, int actionCode) {
        // dateTimeNoMillis prints the current time with its zone offset and no milliseconds.
        // endBooking uses dateTime instead, which includes milliseconds.
        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();
        DateTime dateTime = new DateTime();
        String cancelTime = formatter.print(dateTime);

        view.showLoading(actionCode);
        apiClient.getApi().cancelRental(rentalId, cancelTime).enqueue(new Callback<Rental>() {
            @Override
            public void onResponse(Call<Rental> call, Response<Rental> response) {
                handleResponse(response, actionCode);
            }

            @Override
            public void onFailure(Call<Rental> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public void endBooking(int rentalId) {
        // This is effectively final, so both callbacks can capture it.
        int actionCode = 4;
        view.showLoading(actionCode);
        DateTime dateTime = new DateTime();
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        String endTime = formatter.print(dateTime);
        apiClient.getApi().patchEndBooking(rentalId, endTime).enqueue(new Callback<Rental>() {
            @Override
            public void onResponse(Call<Rental> call, Response<Rental> response) {
                handleResponse(response, actionCode);
            }

            @Override
            public void onFailure(Call<Rental> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }
}
