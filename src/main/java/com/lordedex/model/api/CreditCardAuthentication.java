package com.lordedex.model.api;

import com.google.gson.annotations.SerializedName;

public class CreditCardAuthentication {
    @SerializedName("auth_token")
    private String authToken;

    /**
     * Despite the Braintree name, these read and write the plain authToken field.
     */
    public String getBraintreeClientToken() {
        return authToken;
    }
    public void setBraintreeClientToken(String authToken) {
        this.authToken = authToken;
    }
}
