/*
 * Reads and performs a customer's registration for a product by calling the API synchronously with
 * execute. Each method therefore blocks and must run off the Android main thread, where network
 * calls throw. The reads return the parsed body, which is null when the reply is not successful.
 * The perform methods post product, lat and lng, and turn any status other than 200 into an
 * AppException that carries the HTTP message; transport failures surface as IOException.
 */
package com.lordedex.presenter;

import com.lordedex.exception.AppException;
import com.lordedex.model.Customer;
import com.lordedex.model.Product;
import com.lordedex.model.RegistrationDetails;
import com.lordedex.rest.ApiClient;
import com.lordedex.rest.ApiInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class RegistrationRepository implements RegistrationApi {

    protected ApiClient apiClient;

    public RegistrationDetails getRegistrationDetailsAt(Customer customer, double lat, double lng, Product product) throws IOException {
        return apiClient.getApi().getRegistrationDetails(customer.getId(), lat, lng, product.getName()).execute().body();
    }

    public RegistrationDetails getRegistrationDetails(Customer customer, Product product) throws IOException {
        return apiClient.getApi().getRegistrationDetails(customer.getId(), product.getName()).execute().body();
    }

    public void performRegistrationAt(Customer customer, double lat, double lng, Product product) throws IOException, AppException {
        ApiInterface api = apiClient.getApi();
        int customerId = customer.getId();
        String productName = product.getName();
        Map<String, Object> params = new HashMap<>();
        params.put("product", productName);
        params.put("lat", lat);
        params.put("lng", lng);
        Response<Void> response = api.performRegistration(customerId, params).execute();

        // Only exactly 200 passes; a 201 or 204, for example, raises AppException.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new AppException(response.message());
        }
    }

    /**
     * The location is sent as integer zero, so the body is {product: name, lat: 0, lng: 0}.
     */
    public void performRegistration(Customer customer, Product product) throws IOException, AppException {
        ApiInterface api = apiClient.getApi();
        int customerId = customer.getId();
        String productName = product.getName();
        Map<String, Object> params = new HashMap<>();
        params.put("product", productName);
        params.put("lat", 0);
        params.put("lng", 0);
        Response<Void> response = api.performRegistration(customerId, params).execute();

        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new AppException(response.message());
        }
    }
}
