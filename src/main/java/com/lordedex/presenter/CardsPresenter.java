/*
 * Loads the stored customer's cards and keeps only those marked in use before handing the list to
 * the view with action 1.
 */
package com.lordedex.presenter;

import com.lordedex.model.api.Card;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsPresenter extends BasePresenter<ArrayList<Card>> {

    public static int ACTION_LOAD_CARDS = 1;

    public void fetchCards() {
        view.showLoading(ACTION_LOAD_CARDS);
        apiClient.getApi().getCards(sessionStore.getCustomerId().get()).enqueue(new Callback<ArrayList<Card>>() {
            @Override
            public void onResponse(Call<ArrayList<Card>> call, Response<ArrayList<Card>> response) {
                // The list is filtered in place through the iterator's own remove, which drops
                // items while walking an ArrayList without a ConcurrentModificationException; for
                // example, cards [in use, not in use, in use] leave two. Failed or empty replies
                // skip the filter and go straight to handleResponse.
                if (response.isSuccessful() && response.body() != null) {
                    Iterator<Card> iterator = response.body().iterator();

                    while (iterator.hasNext()) {
                        if (!iterator.next().getInUse()) {
                            iterator.remove();
                        }
                    }
                }
                handleResponse(response, ACTION_LOAD_CARDS);
            }

            @Override
            public void onFailure(Call<ArrayList<Card>> call, Throwable t) {
                handleError(t);
            }
        });
    }
}
