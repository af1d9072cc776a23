/*
 * Creates a card from the given token for the customer id held in sessionStore, then reports
 * loading and the result with action 1 through the BasePresenter handlers.
 */
package com.lordedex.presenter;

import com.lordedex.model.api.Card;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPresenter extends BasePresenter<Card> {

    private static int ACTION_CREATE_CARD = 1;

    public void createCard(String token) {
        view.showLoading(ACTION_CREATE_CARD);

        // The customer id is read from sessionStore when the request is built, not when the
        // presenter is created.
        apiClient.getApi().createCard(sessionStore.getCustomerId().get(), token).enqueue(new Callback<Card>() {
            @Override
            public void onResponse(Call<Card> call, Response<Card> response) {
                handleResponse(response, ACTION_CREATE_CARD);
            }

            @Override
            public void onFailure(Call<Card> call, Throwable t) {
                handleError(t);
            }
        });
    }
}
