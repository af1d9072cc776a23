package com.lordedex.presenter;

import com.lordedex.model.Credit;
import com.lordedex.model.CreditBalanceInfo;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditBalanceRequest extends BasePresenter<CreditBalanceInfo> {

    /**
     * Loads the credit balance under request code 1.
     */
    public void loadCreditBalance() {
        view.showLoading(1);
        
        apiClient.getApi().getCreditBalanceInfo().enqueue(new Callback<CreditBalanceInfo>() {
            @Override
            public void onResponse(Call<CreditBalanceInfo> call, Response<CreditBalanceInfo> response) {
                // Trims the body's own credit list in place before handleResponse, so the view
                // only sees the trimmed list. A null body or list skips the filtering.
                if (response.isSuccessful() && response.body() != null && response.body().getCredits() != null) {
                    Iterator<Credit> iterator = response.body().getCredits().iterator();
                  
                    // Drop credits that have already expired
                    while (iterator.hasNext()) {
                        // Strict comparison keeps a credit whose expiry equals the current
                        // millisecond.
                        if (iterator.next().getExpiresAt().getTime() < System.currentTimeMillis()) {
                            iterator.remove();
                        }
                    }
                }
                handleResponse(response, 1);
            }

            @Override
            public void onFailure(Call<CreditBalanceInfo> call, Throwable e) {
                handleError(e);
            }
        });
    }
}
