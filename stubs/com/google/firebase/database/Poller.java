// Stand-in for Firebase Realtime Database: the sync engine. Each listener's path is read over
// HTTP (GET url.json) from a background thread, at once and then every POLL_MS; what changed is
// delivered on the main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Poller {
    static final int VALUE = 0;
    static final int SINGLE = 1;
    static final int CHILD = 2;

    private static final String TAG = "FirebaseDatabase";
    private static final long POLL_MS = 1000;
    private static final String CONNECTED = "/.info/connected";

    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService executor;

    private Poller() {
    }

    static synchronized void add(e ref, Object listener, int kind) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "firebase-poll");
                thread.setDaemon(true);
                return thread;
            });
        }
        Registration registration = new Registration(ref, listener, kind);
        registrations.add(registration);
        // Each listener is read once a second on one shared thread, so a change is seen only at
        // the next read; the real client keeps one connection on which the server pushes changes.
        registration.future = executor.scheduleWithFixedDelay(registration::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    static void remove(e ref, Object listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.ref.url.equals(ref.url)) {
                registration.removed = true;
                registration.finish();
            }
        }
    }

    private static final class Registration {
        final e ref;
        final Object listener;
        final int kind;
        /** Set by removeEventListener: nothing more is delivered. */
        volatile boolean removed;
        /** Set when polling has stopped (read once, refused, or removed). */
        volatile boolean done;
        volatile ScheduledFuture<?> future;
        /** What the listener last heard: the JSON text, and for children each child's text. */
        String lastJson;
        Map<String, String> lastChildren;

        Registration(e ref, Object listener, int kind) {
            this.ref = ref;
            this.listener = listener;
            this.kind = kind;
        }

        /** Stops the polling; what was already read is still delivered unless removed. */
        void finish() {
            done = true;
            registrations.remove(this);
            if (future != null) {
                future.cancel(false);
            }
        }

        void poll() {
            if (done) {
                if (future != null) {
                    future.cancel(false);
                }
                return;
            }
            JsonElement json;
            try {
                // Any HTTP answer from the server counts as connected here; the real client
                // reports whether its own connection to the database is up.
                json = ref.url.endsWith(CONNECTED) ? new JsonPrimitive(reachable()) : read();
            } catch (HttpError error) {
                // As with a path the rules refuse: the listener is cancelled once.
                finish();
                deliver(() -> {
                    c_2 databaseError = new c_2(error.getMessage(), ref.url);
                    if (listener instanceof n) {
                        ((n) listener).a(databaseError);
                    } else {
                        ((a_2) listener).a(databaseError);
                    }
                });
                return;
            } catch (IOException offline) {
                // Offline: keep what was heard and try again, as the real client waits to reconnect.
                return;
            }
            String text = json.toString();
            if (kind == CHILD) {
                pollChildren(json);
            } else if (!text.equals(lastJson)) {
                lastJson = text;
                b_2 snapshot = new b_2(ref.key(), value(json));
                if (kind == SINGLE) {
                    finish();
                }
                deliver(() -> ((n) listener).a(snapshot));
            }
        }

        private void pollChildren(JsonElement json) {
            Map<String, String> children = new LinkedHashMap<>();
            Map<String, JsonElement> elements = new LinkedHashMap<>();
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    children.put(entry.getKey(), entry.getValue().toString());
                    elements.put(entry.getKey(), entry.getValue());
                }
            } else if (json.isJsonArray()) {
                for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                    children.put(String.valueOf(i), json.getAsJsonArray().get(i).toString());
                    elements.put(String.valueOf(i), json.getAsJsonArray().get(i));
                }
            }
            Map<String, String> before = lastChildren == null ? new LinkedHashMap<>() : lastChildren;
            lastChildren = children;
            a_2 childListener = (a_2) listener;
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, String> entry : before.entrySet()) {
                if (!children.containsKey(entry.getKey())) {
                    b_2 removed = new b_2(entry.getKey(), value(JsonParser.parseString(entry.getValue())));
                    events.add(() -> childListener.a(removed));
                }
            }
            String previous = null;
            for (Map.Entry<String, String> entry : children.entrySet()) {
                b_2 snapshot = new b_2(entry.getKey(), value(elements.get(entry.getKey())));
                String previousKey = previous;
                if (!before.containsKey(entry.getKey())) {
                    events.add(() -> childListener.a(snapshot, previousKey));
                } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                    events.add(() -> childListener.b(snapshot, previousKey));
                }
                previous = entry.getKey();
            }
            for (Runnable event : events) {
                deliver(event);
            }
        }

        /** Runs on the main thread unless the listener was removed in the meantime. */
        private void deliver(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    event.run();
                }
            });
        }

        private JsonElement read() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(ref.url + ".json").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new HttpError(status == HttpURLConnection.HTTP_UNAUTHORIZED
                            || status == HttpURLConnection.HTTP_FORBIDDEN ? "Permission denied"
                            : "HTTP " + status + " reading " + ref.url);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                throw new IOException(e);
            } finally {
                connection.disconnect();
            }
        }

        /** Whether the server answers at all (any HTTP status). */
        private boolean reachable() {
            String server = ref.url.substring(0, ref.url.length() - CONNECTED.length());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "/.json").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.getResponseCode();
                connection.disconnect();
                return true;
            } catch (IOException e) {
                Log.d(TAG, "not connected: " + e.getMessage());
                return false;
            }
        }
    }

    private static final class HttpError extends IOException {
        HttpError(String message) {
            super(message);
        }
    }

    /** JSON as the Firebase client gives values: Map, List, String, Long, Double, Boolean, null. */
    private static Object value(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(value(element));
            }
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            return number.contains(".") || number.contains("e") || number.contains("E")
                    ? (Object) primitive.getAsDouble() : (Object) primitive.getAsLong();
        }
        return primitive.getAsString();
    }
}
