// Stand-in for the app's server (see Main): an error answer with its HTTP status and JSON body.
package com.lordedex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

/**
 * Thrown by a handler when the input is wrong; Main writes the status and body. The bodies follow
 * the shapes ApiClient.buildErrorMessage reads: field messages for 400, a detail for the others.
 */
final class ApiException extends RuntimeException {
    final int status;
    final JsonObject body;

    private ApiException(int status, JsonObject body) {
        super(status + " " + body);
        this.status = status;
        this.body = body;
    }

    /** 400 with one message for one field, e.g. {"email":["..."]}. */
    static ApiException field(String field, String message) {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        body.add(field, messages);
        return new ApiException(HttpURLConnection.HTTP_BAD_REQUEST, body);
    }

    static ApiException badRequest(String message) {
        return field("non_field_errors", message);
    }

    static ApiException unauthorized(String detail) {
        return detail(HttpURLConnection.HTTP_UNAUTHORIZED, detail);
    }

    static ApiException notFound() {
        return detail(HttpURLConnection.HTTP_NOT_FOUND, "Not found.");
    }

    static ApiException detail(int status, String detail) {
        JsonObject body = new JsonObject();
        body.addProperty("detail", detail);
        return new ApiException(status, body);
    }
}
