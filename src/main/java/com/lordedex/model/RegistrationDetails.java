/*
 * Wraps a registration response in two nested read-only parts, the customer's completion time as a
 * raw string and the registration fee text. There are no setters, so Gson fills the fields by
 * reflection.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

public final class RegistrationDetails {

    @SerializedName("customer_registration_data")
    private CustomerRegistrationDetails customerRegistrationDetails;

    @SerializedName("registration_fee_details")
    private RegistrationFeeDetails registrationFeeDetails;

    public CustomerRegistrationDetails getCustomerRegistrationDetails() {
        return customerRegistrationDetails;
    }

    public RegistrationFeeDetails getRegistrationFeeDetails() {
        return registrationFeeDetails;
    }

    /**
     * Each nested object is null when its key is absent from the JSON.
     */
    public static final class CustomerRegistrationDetails {

        @SerializedName("completed_at")
        private String completedAtString;

        public String getCompletedAtString() {
            return completedAtString;
        }
    }


    public static final class RegistrationFeeDetails {

        @SerializedName("registration_fee_text")
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
