/*
 * Sends a coupon code to the API through Retrofit and reports the outcome to the BasePresenter
 * view. activateCoupon shows loading with request id 1 and enqueues the call asynchronously. It
 * then routes the response to handleResponse with the same id 1, or a failure to handleError.
 */
package com.lordedex.presenter;

import com.lordedex.model.Coupon;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter that activates coupons
 */
public class CouponPresenter extends BasePresenter<Coupon> {

    /**
     * Constructor
     */
    public CouponPresenter() {
        super();
    }

    /**
     * Activate a coupon by code
     *
     * @param code     the coupon code
     */
    public void activateCoupon(String code) {
        view.showLoading(1);

        Call<Coupon> call = apiClient.getApi().activate(code, "");
        call.enqueue(new Callback<Coupon>() {
            @Override
            public void onResponse(Call<Coupon> call, Response<Coupon> response) {
                handleResponse(response, 1);
            }

            @Override
            public void onFailure(Call<Coupon> call, Throwable t) {
                handleError(t);
            }
        });

    }
}
