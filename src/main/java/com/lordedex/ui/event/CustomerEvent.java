/*
 * Carries one Customer object, set at construction and exposed through a getter.
 */
package com.lordedex.ui.event;

import com.lordedex.model.Customer;

public class CustomerEvent {

    private Customer customer;

    public CustomerEvent(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
