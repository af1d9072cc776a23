package com.lordedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.backend.Main;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.view.MyEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;

/**
 * Runs the app the way the host does: the backend stand-in on this machine, then an activity
 * through create, start and resume, with the main looper idled while answers arrive.
 */
public final class AppRun {

    static {
        // Retrofit answers on the main thread on a device, where the VM is Dalvik; its platform is
        // chosen by that name once, so it is chosen here the way a device would.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppRun() {
    }

    /** A fresh backend stand-in, seeded anew. */
    public static void startBackend() throws Exception {
        Main.start(Main.PORT);
    }

    /** A fresh backend stand-in whose seed the caller changes first. */
    public static void startBackend(Consumer<JsonObject> seedChange) throws Exception {
        Main.start(Main.PORT, seedChange);
    }

    /** Stops the backend stand-in; the app's process ends with the test (see endProcess). */
    public static void stopBackend() {
        Main.stop();
        endProcess();
    }

    /**
     * Robolectric keeps one class loader for all tests, while on a device each start of the app is
     * a new process: what the app keeps in static singletons (event bus, API client, presenters,
     * location and geofences, the Firebase client's listeners) is dropped, so that the next test's
     * application starts as a new process would.
     */
    private static void endProcess() {
        String[] holders = {"de.greenrobot.event.EventBus", "com.lordedex.rest.AppApiClient",
                "com.lordedex.util.CustomerCache", "com.lordedex.util.LocationTracker",
                "com.lordedex.presenter.CustomerPresenterSingleton",
                "com.lordedex.presenter.CarSharingVehiclesPresenterSingleton",
                "com.lordedex.presenter.SystemStatusPresenterSingleton", "com.google.firebase.auth.FirebaseAuth",
                "com.google.firebase.database.g", "com.google.firebase.database.Poller", "io.nlopez.smartlocation.f"};
        for (String holder : holders) {
            try {
                for (Field field : Class.forName(holder, false, AppRun.class.getClassLoader()).getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                            || field.getType() == String.class) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof ExecutorService) {
                        ((ExecutorService) value).shutdownNow();
                    }
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle(500);
        return activity;
    }

    /** Idles the main looper for about the given time, so that network answers are delivered. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Idles the main looper until the condition holds; false when it still fails after timeoutMillis. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /**
     * A customer who has gone through every registration step (account, profile, card, licence,
     * mailing address, terms, phone code), made through the backend's REST API as the app makes
     * it. The phone code is read from the SMS the backend writes to standard output.
     */
    public static void registerCustomer(String email, String password, String phone) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        int id;
        try {
            id = call("POST", "v1/carsharingcustomers/", null,
                    "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"phone_number\":\"" + phone + "\"}")
                    .getAsJsonObject().get("id").getAsInt();
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("verification code is (\\d+)").matcher(sms.toString());
        code.find();
        String token = call("POST", "v2/authenticate/", null, "{\"username\":\"" + email + "\",\"password\":\""
                + password + "\"}").getAsJsonObject().get("auth_token").getAsString();
        String customer = "v1/carsharingcustomers/" + id + "/";
        call("PATCH", customer, token, "{\"first_name\":\"Anna\",\"last_name\":\"Nowak\",\"pin_number\":\"1234\"}");
        call("POST", customer + "cards/", token, "{\"stripe_token\":\"tok_visa_4242\"}");
        call("POST", "v2/customers/" + id + "/registration", token, "{\"product\":\"carsharing\",\"lat\":0,\"lng\":0}");
        call("POST", customer + "driver_license/", token, "{\"license_number\":\"B1234567\",\"license_expiry_date\":"
                + "\"2030-12-12\",\"date_of_birth\":\"1990-05-01\",\"license_issued_state\":\"AL\"}");
        call("POST", customer + "mailing_address/", token, "{\"lat\":0,\"lng\":0,\"display_name\":\"Marszałkowska 1, Warszawa\"}");
        call("POST", customer + "accept_terms_of_service/", token, "{\"last_signed_tos_version\":1}");
        call("POST", customer + "verify/", token, "{\"verification_code\":\"" + code.group(1) + "\"}");
    }

    /** One request to the backend's REST API (path after /api/, a JSON body); the answer's JSON. */
    public static JsonElement call(String method, String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("http://localhost:" + Main.PORT + "/api/" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("Authorization", "JWT " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + response.code() + " " + body);
            }
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }
    }

    /** Logs in through the app's login screen (toolbar item, e-mail, password, sign in) and waits for the customer. */
    public static void logIn(CarSharingActivity_ activity, String email, String password) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        idle(100);
        ((MyEditText) activity.findViewById(R.id.met_email)).setText(email);
        ((MyEditText) activity.findViewById(R.id.met_password)).setText(password);
        activity.findViewById(R.id.button_signin).performClick();
        if (!idleUntil(() -> new UserPrefs(activity).isLoggedIn().get(), 10000)) {
            throw new AssertionError("the login did not finish");
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
