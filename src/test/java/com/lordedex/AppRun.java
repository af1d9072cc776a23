package com.lordedex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.backend.Main;
import com.lordedex.carsharing.omni.R;
import com.lordedex.view.MyEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
     * it. The phone code is read from the SMS the backend writes to standard output. Gives the
     * customer's token for {@link #api}.
     */
    public static String registerCustomer(String email, String password, String phone) throws IOException {
        int[] id = new int[1];
        String sms = backendOutput(() -> id[0] = api("POST", "v1/carsharingcustomers/", null,
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"phone_number\":\"" + phone + "\"}")
                .get("id").getAsInt());
        Matcher code = Pattern.compile("verification code is (\\d+)").matcher(sms);
        code.find();
        int customerId = id[0];
        String token = api("POST", "v2/authenticate/", null,
                "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}").get("auth_token").getAsString();
        String customer = "v1/carsharingcustomers/" + customerId + "/";
        api("PATCH", customer, token, "{\"first_name\":\"Anna\",\"last_name\":\"Nowak\",\"pin_number\":\"1234\"}");
        api("POST", customer + "cards/", token, "{\"stripe_token\":\"tok_visa_4242\"}");
        api("POST", "v2/customers/" + customerId + "/registration", token, "{\"product\":\"carsharing\",\"lat\":0,\"lng\":0}");
        api("POST", customer + "driver_license/", token, "{\"license_number\":\"B1234567\",\"license_expiry_date\":"
                + "\"2030-12-12\",\"date_of_birth\":\"1990-05-01\",\"license_issued_state\":\"AL\"}");
        api("POST", customer + "mailing_address/", token, "{\"lat\":0,\"lng\":0,\"display_name\":\"Marszałkowska 1, Warszawa\"}");
        api("POST", customer + "accept_terms_of_service/", token, "{\"last_signed_tos_version\":1}");
        api("POST", customer + "verify/", token, "{\"verification_code\":\"" + code.group(1) + "\"}");
        return token;
    }

    /** A step that may throw. */
    public interface Step {
        void run() throws IOException;
    }

    /** What the backend stand-in writes to standard output (its log, SMS, the car's answers) during the step. */
    public static String backendOutput(Step step) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        out.print(log);
        return log.toString();
    }

    /** The device is at this position: location permission granted and a fix from GPS. */
    public static void placeDevice(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app asks for a fix a second at most: a second passes before this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Logs in on the main screen's login overlay (toolbar "Log in") and waits for the customer. */
    public static void logIn(Activity activity, String email, String password) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        idle(100);
        ((MyEditText) activity.findViewById(R.id.met_email)).setText(email);
        ((MyEditText) activity.findViewById(R.id.met_password)).setText(password);
        activity.findViewById(R.id.button_signin).performClick();
        idleUntil(() -> !activity.findViewById(R.id.fragment_login).isShown()
                && viewWithText(activity, "Log in") == null, 10000);
    }

    /**
     * Picks the vehicle from the map's list, as a user taps it there, until its panel with the
     * reserve button stays up (a later map refresh may take the first pick back).
     */
    public static boolean pickVehicle(Activity activity, String plate) {
        for (int attempt = 0; attempt < 3; attempt++) {
            if (viewWithText(activity, plate) == null) {
                activity.findViewById(R.id.button_list).performClick();
            }
            if (idleUntil(() -> viewWithText(activity, plate) != null, 5000)) {
                ((View) viewWithText(activity, plate).getParent()).performClick();
            }
            if (idleUntil(() -> activity.findViewById(R.id.button_reserve).isShown(), 3000)) {
                idle(1000);
                if (activity.findViewById(R.id.button_reserve).isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a progress dialog with this message was shown and is closed now. */
    public static boolean progressClosed(String message) {
        boolean closed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && message.contentEquals(shadowOf((ProgressDialog) dialog).getMessage())) {
                closed = !dialog.isShowing();
            }
        }
        return closed;
    }

    /** The shown view with this text, or null. */
    public static TextView viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    private static TextView viewWithText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A REST call to the backend stand-in (path under /api/, JSON body or null), as the customer of the token if set. */
    public static JsonObject api(String method, String path, String token, String json) throws IOException {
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
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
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
