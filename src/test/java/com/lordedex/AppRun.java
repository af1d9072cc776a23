/*
 * Drives the app end to end under Robolectric against the local backend in Main, on Main.PORT. A
 * test calls startBackend first, which tees standard output into the buffer that
 * lastVerificationCode, backendOutput and signUp read. It calls stopBackend last, which stops the
 * server, wipes static state and restores standard output. Customers are made over HTTP with api
 * and signUp; the UI is then driven with placeDevice, launch, logIn and pickVehicle. Every wait
 * polls the main looper in 50 ms rounds against the wall clock, and text lookups walk only shown
 * views.
 */
package com.lordedex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.backend.Main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.view.MyEditText;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app the way the host does: the backend stand-in on this machine, then an activity
 * through create, start and resume, with the main looper idled while answers arrive.
 */
public final class AppRun {

    private AppRun() {
    }

    /** A fresh backend stand-in, seeded anew. */
    public static void startBackend() throws Exception {
        // An empty change leaves the backend's seed as it is.
        startBackend(seed -> { });
    }

    /** A fresh backend stand-in whose seed the caller changes first. */
    public static void startBackend(Consumer<JsonObject> seedChange) throws Exception {
        // Output is captured before the server starts, so everything it prints from its first
        // moment lands in the buffer.
        captureOutput();
        Main.start(Main.PORT, seedChange);
    }

    /**
     * Read once when the class loads, so it is the standard output in use before any capture;
     * stopBackend restores it.
     */
    private static final PrintStream initialOut = System.out;

    /** What the stand-in wrote since it started (its texts and e-mails go to standard output). */
    private static ByteArrayOutputStream output;

    /**
     * Replaces standard output with a tee: each byte goes to the stream that was current and to a
     * new buffer. That buffer becomes output, so text from an earlier start is dropped. Autoflush
     * sends printed lines on at once.
     */
    private static void captureOutput() {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        output = copy;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                // Backend threads write here while the test thread reads. Readers lock output,
                // which is this same buffer, so they never copy it mid-write.
                synchronized (copy) {
                    copy.write(b);
                }
            }
        }, true));
    }

    /** The verification code of the last text message the stand-in sent, or null. */
    public static String lastVerificationCode() {
        // output is null until startBackend has run, so calling this earlier throws
        // NullPointerException.
        String text;
        synchronized (output) {
            text = new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
        // The loop keeps the last match: after messages with codes 1111 and then 2222, it returns
        // 2222.
        Matcher code = Pattern.compile("verification code is (\\d+)").matcher(text);
        String last = null;
        while (code.find()) {
            last = code.group(1);
        }
        return last;
    }

    /** Stops the backend stand-in and forgets the app's process state (see resetProcess). */
    public static void stopBackend() {
        // The server is stopped first, the statics are wiped next, and standard output is restored
        // last. The buffer keeps its text until the next start.
        Main.stop();
        resetProcess();
        System.setOut(initialOut);
    }

    /**
     * Robolectric runs the tests of a JVM in one class loader, so what a process keeps in statics
     * would reach the next test's app: the next start is a new process again. The default event
     * bus, the singletons (a static field of its own class) and the Firebase stand-in's polling.
     */
    private static void resetProcess() {
        try {
            // The test class loader loaded the app and library classes, so the statics changed
            // here are the ones the next test sees.
            ClassLoader loader = AppRun.class.getClassLoader();
            Class<?> poller = loader.loadClass("com.google.firebase.database.Poller");
            // shutdownNow interrupts running polls, and the field is then nulled, so no thread of
            // this run keeps polling.
            Field executor = poller.getDeclaredField("executor");
            executor.setAccessible(true);
            if (executor.get(null) != null) {
                ((ExecutorService) executor.get(null)).shutdownNow();
                executor.set(null, null);
            }
            // Emptied in place rather than replaced, so this works even if the field is final.
            Field registrations = poller.getDeclaredField("registrations");
            registrations.setAccessible(true);
            ((List<?>) registrations.get(null)).clear();
            // With defaultInstance null, the next EventBus.getDefault() builds a new bus, and
            // subscribers registered during this test receive nothing later.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // A relative path, so tests must run with the module root as the working directory.
            Path classes = Paths.get("target", "classes");
            try (Stream<Path> files = Files.walk(classes.resolve(Paths.get("com", "lordedex")))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = classes.relativize(file).toString();
                    // Only app classes are reset; non-class files and the backend package are
                    // passed over.
                    if (!name.endsWith(".class") || name.startsWith("com/lordedex/backend")) {
                        continue;
                    }
                    // Drops the six characters of .class and turns slashes into dots, so
                    // com/lordedex/util/GsonMapper.class loads as com.lordedex.util.GsonMapper.
                    Class<?> type = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Matches a lazy singleton holder such as GsonMapper.instance, which
                        // getInstance then rebuilds. Static fields of any other type, and final
                        // ones, keep their values.
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
            // The stand-ins' process state: sign-in, database, location updates and geofences.
            for (String holder : new String[] {"com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.g",
                    "io.nlopez.smartlocation.f"}) {
                // Primitives and strings are kept, and collections and maps are emptied in place,
                // final or not. Any other non-final reference is set to null; a final object that
                // is neither is left alone.
                for (Field field : loader.loadClass(holder).getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                            || field.getType() == String.class) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            // A missing class or field, or an unreadable classes folder, fails the test in
            // stopBackend instead of leaking into the next test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * setup() takes the activity through create, start and resume until it is visible. The
     * half-second idle lets first network answers arrive.
     */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle(500);
        return activity;
    }

    /** Idles the main looper for about the given time, so that network answers are delivered. */
    public static void idle(long millis) {
        // Runs at least one round even for 0 ms; each round runs the looper's due work, then
        // sleeps 50 ms, so idle(300) makes about six rounds. Real time passes, so background
        // threads can post answers that the next round runs.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Idles the main looper until the condition holds; false when it still fails after timeoutMillis. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked right after each idle, before sleeping. A timeout of 0 or less
        // returns false without idling.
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

    private static void sleep() {
        try {
            // An interrupt ends only this sleep; the flag is set again so the caller can still see
            // it.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Taps the scan row and answers card.io's scan as Android hands the answer back to the app: the
     * scanned card (no CVV, which the app does not ask the scanner for) parcelled with the result
     * and read back.
     */
    public static void scanCard(Activity activity, View scanRow, String number, int month, int year) {
        scanRow.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The click must have started card.io for a result. Another activity fails with an
        // AssertionError naming its component; no activity at all fails with NullPointerException.
        if (!CardIOActivity.class.getName().equals(scan.intent.getComponent().getClassName())) {
            throw new AssertionError("the scan row started " + scan.intent.getComponent());
        }
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard(number, month, year, null, "00-017", null));
        // Writing the intent to a Parcel and reading it back means the app receives a CreditCard
        // rebuilt by its Parcelable code, as on a device, not this very object.
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start past the written data.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Delivers the copy to onActivityResult with card.io's RESULT_CARD_INFO, for the request
        // the click started.
        shadowOf(activity).receiveResult(scan.intent, CardIOActivity.RESULT_CARD_INFO, delivered);
    }

    /** The device lets the app use its location (GPS on, permission granted). */
    public static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Switches on the GPS provider, the one locate sends its fixes through.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at the given position, delivered to the app's location listeners. */
    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // A new Location's times are zero, so the fix is stamped with the current wall time and
        // elapsed realtime.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idles so that main-looper listeners have the fix when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, hence the isShowing check.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or fully transparent view is skipped with all its children, and empty TextViews
        // add nothing. EditTexts count, so typed text is listed; order is depth-first, parent
        // before children.
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A customer registered through the API up to a verified phone (profile and PIN, card,
     * licence), with no mailing address and no terms signed; the verification code is read from
     * the SMS the stand-in writes. Returns the customer's token.
     */
    public static String registerCustomerWithoutAddressOrTerms(String email, String password, String phone) throws IOException {
        return signUp(email, password, phone, false);
    }

    /**
     * A customer who has gone through every registration step (account, profile, card, licence,
     * mailing address, terms, phone code), made through the backend's REST API as the app makes
     * it. Gives the customer's token for {@link #api}.
     */
    public static String registerCustomer(String email, String password, String phone) throws IOException {
        return signUp(email, password, phone, true);
    }

    /**
     * Values go into the JSON bodies unescaped, so they must not contain quotes or backslashes.
     * complete adds the registration request, mailing address and terms. Verification runs last
     * because it reads the newest code the backend has printed.
     */
    private static String signUp(String email, String password, String phone, boolean complete) throws IOException {
        // Creating the customer needs no token; the id in the answer builds every later path.
        int id = api("POST", "v1/carsharingcustomers/", null,
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"phone_number\":\"" + phone + "\"}")
                .getAsJsonObject().get("id").getAsInt();
        String token = token(email, password);
        String customer = "v1/carsharingcustomers/" + id + "/";
        api("PATCH", customer, token, "{\"first_name\":\"Anna\",\"last_name\":\"Nowak\",\"pin_number\":\"1234\"}");
        api("POST", customer + "cards/", token, "{\"stripe_token\":\"tok_visa_4242\"}");
        if (complete) {
            // carsharing is Product.CAR_SHARING's name; the position sent is 0, 0.
            api("POST", "v2/customers/" + id + "/registration", token, "{\"product\":\"carsharing\",\"lat\":0,\"lng\":0}");
        }
        api("POST", customer + "driver_license/", token, "{\"license_number\":\"B1234567\",\"license_expiry_date\":"
                + "\"2030-12-12\",\"date_of_birth\":\"1990-05-01\",\"license_issued_state\":\"AL\"}");
        if (complete) {
            api("POST", customer + "mailing_address/", token, "{\"lat\":0,\"lng\":0,\"display_name\":\"Marszałkowska 1, Warszawa\"}");
            api("POST", customer + "accept_terms_of_service/", token, "{\"last_signed_tos_version\":1}");
        }
        // With no code printed yet, lastVerificationCode gives null, and the body then carries the
        // text null.
        api("POST", customer + "verify/", token, "{\"verification_code\":\"" + lastVerificationCode() + "\"}");
        return token;
    }

    /** The token the backend stand-in gives for this e-mail and password. */
    public static String token(String email, String password) throws IOException {
        // Sends the e-mail as username; api later sends the returned auth_token as a JWT header.
        return api("POST", "v2/authenticate/", null, "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject().get("auth_token").getAsString();
    }

    /** Opens an item of the main screen's drawer, as a tap on it does. */
    public static void openDrawerItem(Activity activity, int id) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Runs the item's action as a tap would, without opening the drawer. The 300 ms idle lets
        // the chosen screen start.
        drawer.getMenu().performIdentifierAction(id, 0);
        idle(300);
    }

    /** A step that may throw. */
    public interface Step {
        void run() throws IOException;
    }

    /** What the backend stand-in writes to standard output (its log, SMS, the car's answers) during the step. */
    public static String backendOutput(Step step) throws IOException {
        // Notes the buffer size before the step and decodes only the bytes added after it: 120
        // bytes before and 180 after give the last 60. Anything printed after the step returns is
        // left out, and startBackend must have run first.
        int from;
        synchronized (output) {
            from = output.size();
        }
        step.run();
        synchronized (output) {
            byte[] bytes = output.toByteArray();
            return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
        }
    }

    /** The device is at this position: location permission granted and a fix from GPS. */
    public static void placeDevice(double lat, double lng) {
        grantLocation();
        // The app asks for a fix a second at most: a second passes before this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        locate(lat, lng);
    }

    /** Logs in on the main screen's login overlay (toolbar "Log in") and waits for the customer. */
    public static void logIn(Activity activity, String email, String password) {
        // Opens the login overlay from the toolbar item; the 100 ms idle lets it show before its
        // fields are looked up.
        shadowOf(activity).clickMenuItem(R.id.action_login);
        idle(100);
        ((MyEditText) activity.findViewById(R.id.met_email)).setText(email);
        ((MyEditText) activity.findViewById(R.id.met_password)).setText(password);
        activity.findViewById(R.id.button_signin).performClick();
        // Waits up to 10 seconds for all three conditions: the saved login flag, the overlay
        // hidden, and no visible Log in text.
        if (!idleUntil(() -> new UserPrefs(activity).isLoggedIn().get() && !activity.findViewById(R.id.fragment_login).isShown()
                && viewWithText(activity, "Log in") == null, 10000)) {
            throw new AssertionError("the login did not finish");
        }
    }

    /** Starts the app at the given position, logs in and picks the vehicle from the list. */
    public static CarSharingActivity_ startAndPick(String email, String password, String plate, double lat, double lng) {
        // The device has a fix before launch, so the map starts with a position. It is placed
        // again after login, so a further fix arrives a second later while the logged-in map
        // shows.
        placeDevice(lat, lng);
        CarSharingActivity_ activity = launch(CarSharingActivity_.class);
        logIn(activity, email, password);
        placeDevice(lat, lng);
        if (!pickVehicle(activity, plate)) {
            throw new AssertionError("could not pick " + plate);
        }
        return activity;
    }

    /**
     * Picks the vehicle from the map's list, as a user taps it there, until its panel with the
     * reserve button stays up (a later map refresh may take the first pick back).
     */
    public static boolean pickVehicle(Activity activity, String plate) {
        // Makes up to three attempts. The list opens only when the plate is not already on screen,
        // and the tap goes to the row holding the text. One attempt waits at most 5 + 3 + 1 = 9
        // seconds.
        for (int attempt = 0; attempt < 3; attempt++) {
            if (viewWithText(activity, plate) == null) {
                activity.findViewById(R.id.button_list).performClick();
            }
            if (idleUntil(() -> viewWithText(activity, plate) != null, 5000)) {
                ((View) viewWithText(activity, plate).getParent()).performClick();
            }
            // The extra second and the second look catch a map refresh that takes the pick back.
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
        // Scans every dialog ever shown, and the last matching ProgressDialog decides; with no
        // match the answer is false.
        boolean closed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && message.contentEquals(shadowOf((ProgressDialog) dialog).getMessage())) {
                closed = !dialog.isShowing();
            }
        }
        return closed;
    }

    /** Whether an error alert shows and the loading progress before it is closed. */
    public static boolean errorAfterLoading() {
        // Loading… ends in the single ellipsis character, not three dots.
        return dialogTexts().contains("Error") && progressClosed("Loading…");
    }

    /** The shown view with this text, or null. */
    public static TextView viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    private static TextView viewWithText(View view, String text) {
        // Returns the first exact match in depth-first order and skips hidden subtrees. Unlike
        // collectTexts, a transparent view still matches.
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
    public static JsonElement api(String method, String path, String token, String json) throws IOException {
        // A null json means no body, which OkHttp rejects for POST and PATCH, so those calls need
        // a body.
        Request.Builder request = new Request.Builder().url("http://localhost:" + Main.PORT + "/api/" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("Authorization", "JWT " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            // Any non-2xx status throws IOException with the method, path, status and body, so a
            // failed setup stops at the call that failed.
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + response.code() + " " + body);
            }
            // An empty body becomes an empty JsonObject, so callers can still call
            // getAsJsonObject.
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }
    }
}
