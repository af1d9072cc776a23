// Stand-in for Firebase Authentication: FirebaseAuth. a() = getInstance, a(String) =
// signInWithCustomToken. The backend stand-in issued the custom token and checks it: the sign-in
// posts it to accounts:signInWithCustomToken under the app's firebase_endpoint string.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.b.e;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth a() {
        if (instance == null) {
            // No FirebaseApp is needed here, whereas the real getInstance throws when none was
            // initialized.
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The task completes on the main thread: successful when the server accepted the token. */
    public e<Object> a(final String customToken) {
        final e<Object> task = new e<>();
        final String endpoint = firebaseEndpoint();
        Thread thread = new Thread(() -> {
            boolean successful = false;
            try {
                successful = endpoint != null && signIn(endpoint, customToken);
            } catch (IOException exception) {
                Log.w(TAG, "signInWithCustomToken failed: " + exception.getMessage());
            }
            final boolean result = successful;
            // The task always completes successfully, carrying false on any failure, whereas the
            // real sign-in task fails with an exception; the response is ignored, so no signed-in
            // user or ID token is kept here.
            new Handler(Looper.getMainLooper()).post(() -> task.complete(result));
        }, "firebase-auth");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static boolean signIn(String endpoint, String customToken) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", customToken);
        body.addProperty("returnSecureToken", true);
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "accounts:signInWithCustomToken").openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "signInWithCustomToken refused: HTTP " + status);
            }
            return status == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    /** The app's firebase_endpoint string, with a trailing slash; null when it can't be read. */
    private static String firebaseEndpoint() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            Log.w(TAG, "no application to read firebase_endpoint from");
            return null;
        }
        int id = application.getResources().getIdentifier("firebase_endpoint", "string", application.getPackageName());
        if (id == 0) {
            Log.w(TAG, "the app has no firebase_endpoint string");
            return null;
        }
        String endpoint = application.getString(id);
        return endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }
}
