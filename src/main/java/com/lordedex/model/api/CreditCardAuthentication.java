package com.lordedex.model.api;

import com.google.gson.annotations.SerializedName;

public class CreditCardAuthentication {
    @SerializedName("auth_token")
    private String auth_token;

    /**
     * Despite the Braintree name, these read and write the plain auth_token field.
     */
    public String getBraintreeClientToken() {
        return auth_token;
    }
    public void setBraintreeClientToken(String auth_token) {
        this.auth_token = auth_token;
    }
}
