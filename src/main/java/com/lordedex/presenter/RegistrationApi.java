/*
 * Declares two registration detail lookups: one by customer and product, and one that also sends a
 * latitude and longitude. Both can fail with IOException.
 */
package com.lordedex.presenter;

import com.lordedex.model.Customer;
import com.lordedex.model.Product;
import com.lordedex.model.RegistrationDetails;

import java.io.IOException;

/**
 * The registration details requests FetchRegistrationDetailsTask makes.
 */
public interface RegistrationApi {

    RegistrationDetails getRegistrationDetails(Customer customer, Product product) throws IOException;

    RegistrationDetails getRegistrationDetailsAt(Customer customer, double lat, double lng, Product product) throws IOException;
}
