// Stand-in for the app's server (see Main): the JWTs it issues (API tokens and Firebase custom tokens).
package com.lordedex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HS256 JSON web tokens signed with a key made at start-up, so tokens of an earlier run (whose
 * accounts are gone with the memory) are refused.
 */
final class Tokens {
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    private static final String HEADER = ENCODER.encodeToString(
            "{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final byte[] key = new byte[32];

    Tokens() {
        new SecureRandom().nextBytes(key);
    }

    String sign(JsonObject claims) {
        String body = HEADER + "." + ENCODER.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + ENCODER.encodeToString(mac(body));
    }

    /**
     * The claims of a token this run signed and whose "exp" (seconds) has not passed; otherwise
     * an ApiException with the given status and the reason.
     */
    JsonObject verify(String token, int status) {
        String[] parts = token == null ? new String[0] : token.trim().split("\\.");
        if (parts.length != 3) {
            throw fail(status, "Error decoding signature.");
        }
        byte[] expected = mac(parts[0] + "." + parts[1]);
        byte[] given;
        JsonObject claims;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(status, "Error decoding signature.");
        }
        if (!MessageDigest.isEqual(expected, given)) {
            throw fail(status, "Error decoding signature.");
        }
        if (!claims.has("exp") || claims.get("exp").getAsLong() * 1000L < System.currentTimeMillis()) {
            throw fail(status, "Signature has expired.");
        }
        return claims;
    }

    /** A random opaque token, e.g. the card processor's client token. */
    static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return ENCODER.encodeToString(data);
    }

    private static ApiException fail(int status, String reason) {
        return status == HttpURLConnection.HTTP_UNAUTHORIZED ? ApiException.unauthorized(reason) : ApiException.badRequest(reason);
    }

    private byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
