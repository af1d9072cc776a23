// Stand-in for the app's server (see Main): one parsed HTTP request.
package com.lordedex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Method, path segments, query and body of a request. The body is read the way Retrofit sends it:
 * multipart parts (text/plain values), a form, or a JSON object; every field ends up in one map.
 */
final class Request {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    final String method;
    /** Decoded path segments without empty ones: "/api/v1/rentals/5/" gives [api, v1, rentals, 5]. */
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, JsonElement> fields = new LinkedHashMap<>();
    final String authorization;
    /** scheme://host:port of the request, for the absolute URLs the answers carry. */
    final String origin;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                segments.add(decode(segment));
            }
        }
        parseForm(exchange.getRequestURI().getRawQuery(), query, false);
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String host = exchange.getRequestHeaders().getFirst("Host");
        origin = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());

        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/")) {
            parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(new String(body, StandardCharsets.UTF_8), form, true);
            for (Map.Entry<String, String> entry : form.entrySet()) {
                fields.put(entry.getKey(), new JsonPrimitive(entry.getValue()));
            }
        } else if (type.startsWith("application/json")) {
            JsonElement json;
            try {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw ApiException.badRequest("JSON parse error - " + e.getMessage());
            }
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    fields.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** The segments after the first {@code skip} ones. */
    List<String> path(int skip) {
        return segments.subList(Math.min(skip, segments.size()), segments.size());
    }

    boolean has(String name) {
        JsonElement value = fields.get(name);
        return value != null && !value.isJsonNull();
    }

    /** The field as text, or null when it is absent. */
    String text(String name) {
        JsonElement value = fields.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The field as trimmed text; a missing or blank field is a 400 for that field. */
    String required(String name) {
        String value = text(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiException.field(name, "This field is required.");
        }
        return value.trim();
    }

    int requiredInt(String name) {
        String value = required(name);
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw ApiException.field(name, "A valid integer is required.");
        }
    }

    /** A number field; absent gives the fallback, text that is no number is a 400. */
    double number(String name, double fallback) {
        String value = text(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw ApiException.field(name, "A valid number is required.");
        }
    }

    JsonObject fieldsAsJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        return json;
    }

    private void parseMultipart(byte[] body, String contentType) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatch.find()) {
            throw ApiException.badRequest("Multipart form parse error - no boundary.");
        }
        // ISO-8859-1 maps each byte to one char, so the part bodies can be cut out and turned back
        // into their UTF-8 bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundaryMatch.group(1)))) {
            if (part.startsWith("--")) {
                break;
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = PART_NAME.matcher(part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            fields.put(name.group(1), new JsonPrimitive(value));
        }
    }

    /** A form body writes a space as "+"; in a query OkHttp sends "+" as it is. */
    private static void parseForm(String raw, Map<String, String> into, boolean plusIsSpace) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (plusIsSpace) {
                key = key.replace('+', ' ');
                value = value.replace('+', ' ');
            }
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
