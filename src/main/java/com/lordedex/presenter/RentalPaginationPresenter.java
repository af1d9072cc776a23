/*
 * Loads one page of rentals by page number and reports it to the view with action 1 through the
 * BasePresenter handlers.
 */
package com.lordedex.presenter;

import com.lordedex.model.RentalPagination;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentalPaginationPresenter extends BasePresenter<RentalPagination> {

    public static int ACTION_LOAD_PAGE = 1;

    public void fetchRentalPage(int page, boolean enableProgress) {
        // With enableProgress false no loading is shown, yet handleResponse and handleError still
        // call hideLoading when the reply arrives.
        if(enableProgress) {
            view.showLoading(ACTION_LOAD_PAGE);
        }
        apiClient.getApi().getPaginatedRentals(page).enqueue(new Callback<RentalPagination>() {
            @Override
            public void onResponse(Call<RentalPagination> call, Response<RentalPagination> response) {
                handleResponse(response, ACTION_LOAD_PAGE);
            }

            @Override
            public void onFailure(Call<RentalPagination> call, Throwable t) {
                handleError(t);
            }

        });
    }
}
