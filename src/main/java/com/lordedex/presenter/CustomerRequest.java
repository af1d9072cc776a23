/*
 * Runs the customer-related API calls and reports their outcome to the attached view. loadCustomer
 * fetches the customer list, shows the first entry and saves its id and name in sessionStore. The
 * TOS, update, display-address and PIN calls then read that saved id, so loadCustomer must have
 * succeeded earlier. Each call first shows loading with its request code, and every failure goes
 * to handleError.
 */
package com.lordedex.presenter;

import com.crashlytics.android.Crashlytics;
import com.lordedex.model.Customer;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerRequest extends BasePresenter<Customer> {

    /**
     * Request codes are handed to showLoading and handleResponse so the view can tell which call a
     * result belongs to; loadCustomer uses 0 directly instead of one of these fields.
     */
    public static int tosRequestCode = 3;
    public static int updateRequestCode = 4;
    public static int resendPinRequestCode = 5;

    public void loadCustomer() {
        view.showLoading(0);

        apiClient.getApi().getCustomers().enqueue(new Callback<ArrayList<Customer>>() {
            @Override
            public void onResponse(Call<ArrayList<Customer>> call, Response<ArrayList<Customer>> response) {
                // When the view is detached, everything is skipped, including hiding the loader
                // and the session writes below.
                if (attached) {
                    view.hideLoading();

                    if (response.isSuccessful()) {
                        // A null or empty list hides the loader but shows neither a result nor an
                        // error; with several customers, only the first is used.
                        if (response.body() != null && response.body().size() > 0) {
                            Customer customer = response.body().get(0);

                            view.showResult(customer, 0);
                            // The id saved here is the one that updateTosAcceptance,
                            // updateCustomer, updateDisplayAddress and resendPin send with their
                            // requests.
                            sessionStore.getCustomerId().put(Integer.valueOf(customer.getId()));
                            sessionStore.getCustomerName().put(customer.getFullName());
                            // Crash reports are tagged with the customer id as text.
                            Crashlytics.setUserIdentifier(String.valueOf(customer.getId()));
                        }
                    } else {
                        // An unsuccessful response builds its own message through apiClient
                        // instead of going through handleResponse.
                        view.showError(apiClient.buildErrorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Customer>> call, Throwable e) {
                handleError(e);
            }
        });
    }

    public void updateTosAcceptance(int version) {
        view.showLoading(tosRequestCode);
        // The id comes from sessionStore, so a customer must have been loaded and saved first.
        Integer customerId = sessionStore.getCustomerId().get();
        apiClient.getApi().updateCustomerTOS(customerId, version).enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                handleResponse(response, tosRequestCode);
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable e) {
                handleError(e);
            }
        });
    }

    public void updateCustomer(Map<String, String> body) {
        view.showLoading(updateRequestCode);
        int customerId = sessionStore.getCustomerId().get();
        apiClient.getApi().updateCustomer(customerId, body).enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                handleResponse(response, updateRequestCode);
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable e) {
                handleError(e);
            }
        });
    }

    /**
     * Sends 0 for both coordinates along with the address text. It shares updateRequestCode with
     * updateCustomer, so the view cannot tell the two apart by code.
     */
    public void updateDisplayAddress(String address) {
        view.showLoading(updateRequestCode);
        Integer customerId = sessionStore.getCustomerId().get();
        apiClient.getApi().updateDisplayAddress(customerId, 0d, 0d, address).enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                handleResponse(response, updateRequestCode);
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable e) {
                handleError(e);
            }
        });
    }

    public void resendPin() {
        // The result reaches the view under resendPinRequestCode, which is 5.
        view.showLoading(resendPinRequestCode);
        Integer customerId = sessionStore.getCustomerId().get();
        apiClient.getApi().resendPin(customerId).enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                handleResponse(response, resendPinRequestCode);
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable e) {
                handleError(e);
            }
        });
    }

}
