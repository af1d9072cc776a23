/*
 * Covers the main screen's start, from first launch to the vehicle list. This includes a stored
 * session that is restored or refused, settings and services refused by the server, the update
 * prompt for forced and suggested releases, and the vehicles on map and list. Most tests start the
 * backend with a callback that edits its seed JSON, launch the main activity, and wait with
 * AppRun.idleUntil for a dialog, a preference or a shown text. Helpers find a shown TextView by
 * exact text, click its nearest clickable ancestor, and drag the model slider's thumb with
 * synthetic touch events.
 */
package com.lordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.backend.Main;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.ServiceListRequestProvider;
import com.lordedex.presenter.SettingsPresenterFactory;
import com.lordedex.util.GsonMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/** The start (with a stored session), the app update prompt, the vehicles. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void tearDown() {
        // Each test starts the backend itself. This runs after every test, even a failing one, so
        // the next test never meets a running backend.
        AppRun.stopBackend();
    }

    /** A stored session is refreshed, the customer loaded and signed in; no login item. */
    @Test
    public void startRestoresStoredSession() throws Exception {
        AppRun.startBackend();
        String token = AppRun.registerCustomer("anna@example.com", "secret1", "+48600100200");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Only the token is stored. loggedIn, customerId and the expiry are left for the app to
        // fill, which is what the assertions then check.
        prefs.edit().putString("authToken", token).apply();

        CarSharingActivity_ activity = AppRun.launch(CarSharingActivity_.class);
        // loggedIn turns true once the app has handled the stored token. The extra idle lets the
        // customer load and the map draw.
        assertTrue(AppRun.idleUntil(() -> prefs.getBoolean("loggedIn", false), 10000));
        AppRun.idle(500);

        assertEquals(1, prefs.getInt("customerId", 0));
        // The expiry is compared with System.currentTimeMillis, so it must be stored as
        // milliseconds since the epoch.
        assertTrue("the refreshed token's expiry is stored", prefs.getLong("authTokenExpires", 0) > System.currentTimeMillis());
        List<String> texts = AppRun.texts(activity.getWindow().getDecorView());
        assertFalse(texts.toString(), texts.contains("Log in"));
        // No alert dialog means neither an update prompt nor a session error appeared during the
        // start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(texts.toString(), texts.contains("Citigo"));
    }

    /** A verified scan with a licence whose verified flag the server left out is not verified. */
    @Test
    public void licenceWithoutItsVerifiedFlagIsNotVerified() {
        // Parses, through the app's GsonMapper, a customer whose scan is verified but whose
        // licence object has no verified field. reportsVerified must treat the missing flag as not
        // verified.
        Customer customer = GsonMapper.getInstance().fromValue(JsonParser.parseString("{\"is_jumio_verified\":true,"
                + "\"license\":{\"license_number\":\"B1234567\"}}"), Customer.class);
        assertFalse(customer.reportsVerified());
    }

    /** Settings and services that the server refuses end the loading with the error. */
    @Test
    public void refusedSettingsAndServicesReachTheScreen() throws Exception {
        // The "answers" seed pairs each of the two request lines with 500. The test expects both
        // requests to end with the network error.
        AppRun.startBackend(seed -> seed.add("answers",
                JsonParser.parseString("{\"GET api/v2/settings\":500,\"GET api/v2/carsharingservices\":500}")));
        Context context = RuntimeEnvironment.getApplication();
        // Every callback from both presenters is appended here in order. The idleUntil condition
        // below reads this same list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        PresenterView view = new PresenterView() {
            public void showLoading(int action) {
                seen.add("loading");
            }

            public void hideLoading() {
                seen.add("hidden");
            }

            public void showResult(Object result, int action) {
                seen.add("result");
            }

            public void showError(String error) {
                seen.add(error);
            }
        };
        // Both presenters share one recording view and are attached before their requests start,
        // so every callback lands in seen.
        SettingsPresenterFactory settings = SettingsPresenterFactory.create(context);
        ServiceListRequestProvider services = ServiceListRequestProvider.create(context);
        settings.setView(view);
        services.setView(view);
        settings.attach();
        services.attach();
        settings.fetchSettings();
        services.loadServices();
        String error = context.getString(R.string.network_error_unable_to_complete_request);
        // Success needs the same error string twice, once per presenter, and two "hidden" entries.
        // This shows each loading was both ended and reported.
        assertTrue(seen.toString(), AppRun.idleUntil(() -> Collections.frequency(seen, error) == 2, 10000));
        assertEquals(2, Collections.frequency(seen, "hidden"));
    }

    /** A stored session the server no longer takes is told, and the map goes on signed out. */
    @Test
    public void aRefusedStoredSessionIsToldAndTheVehiclesStillCome() throws Exception {
        AppRun.startBackend();
        String token = AppRun.registerCustomer("anna@example.com", "secret1", "+48600100200");
        // The stand-in starts anew, so the stored token is one of its earlier run.
        Main.start(Main.PORT);
        // The token stays in prefs but belongs to the earlier run, so the app's refresh at start
        // fails with the signature error asserted below.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("authToken", token).apply();
        // The position is placed before launch, so the vehicle list can be ordered once the feed
        // arrives.
        AppRun.placeDevice(52.2290, 21.0110);

        CarSharingActivity_ activity = AppRun.launch(CarSharingActivity_.class);
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error decoding signature.", shadowOf(alert).getMessage().toString());
        // After the error is acknowledged, the list must still fill with vehicles, showing that
        // the refused session does not stop the vehicle feed.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.button_list).performClick();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppRun.texts(root).toString(), AppRun.idleUntil(() -> AppRun.texts(root).contains("WA 1002F"), 10000));
    }

    /** A newer forced release opens the update dialog with only the store button. */
    @Test
    public void forcedUpdateOffersNoCancel() throws Exception {
        AppRun.startBackend(seed -> {
            // The seed's first release gets a higher version and update_type "F". The leading
            // space in message fits the endsWith check, which allows other text before it in the
            // shown dialog.
            JsonObject release = seed.getAsJsonArray("app_releases").get(0).getAsJsonObject();
            release.addProperty("app_version", "1.10.0");
            release.addProperty("update_type", "F");
            release.addProperty("message", " Please update.");
        });
        CarSharingActivity_ activity = AppRun.launch(CarSharingActivity_.class);
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.endsWith("Please update."));
        // A forced update must not be cancelable and must hide the neutral button, leaving the
        // store button as the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // The positive button starts a market URI for the app's own package, read as the next
        // started activity.
        assertEquals("market://details?id=com.lordedex.carsharing.omni",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** A suggested update: the dialog has a cancel that closes it and leaves the map. */
    @Test
    public void suggestedUpdateCanBeCancelled() throws Exception {
        // Only app_version is raised, to "2.0". update_type keeps its seeded value, and the dialog
        // then offers the neutral cancel button.
        AppRun.startBackend(seed -> seed.getAsJsonArray("app_releases").get(0).getAsJsonObject().addProperty("app_version", "2.0"));
        AppRun.launch(CarSharingActivity_.class);
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(100);
        assertFalse(dialog.isShowing());
    }

    /**
     * With a position near the centre the closest vehicle is chosen with its walking route,
     * the region is drawn, the list shows the vehicles, the slider filters them; the banner shows.
     */
    @Test
    public void vehiclesOnMapAndList() throws Exception {
        AppRun.startBackend(seed -> {
            // Turning on the status message makes the banner text "Few cars today" visible once
            // the status answer has been handled.
            seed.getAsJsonObject("system_status").addProperty("show_message", true);
            seed.getAsJsonObject("system_status").addProperty("message", "Few cars today");
        });
        AppRun.grantLocation();
        CarSharingActivity_ activity = AppRun.launch(CarSharingActivity_.class);
        View root = activity.getWindow().getDecorView();
        // Waiting for the banner first ensures the startup answers have arrived before the
        // position is reported.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(root).contains("Few cars today"), 10000));
        AppRun.locate(52.2290, 21.0110);
        View map = activity.findViewById(R.id.layout_carshing_map_container);
        // ShadowCanvas keeps a history of the paths and circles drawn on this map-sized canvas,
        // which the next assertions count and inspect.
        Canvas drawn = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(drawn);
        ShadowCanvas screen = shadowOf(drawn);
        // Exactly two paths, in order: the allowed region first, then the forbidden one. They are
        // told apart only by their paint colours.
        assertEquals("the service regions are drawn", 2, screen.getPathPaintHistoryCount());
        assertEquals(activity.getResources().getColor(R.color.service_region_allowed), screen.getDrawnPathPaint(0).getColor());
        assertEquals(activity.getResources().getColor(R.color.service_region_forbidden), screen.getDrawnPathPaint(1).getColor());
        assertTrue("vehicles and the position are drawn", screen.getCirclePaintHistoryCount() >= 3);

        activity.findViewById(R.id.button_list).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(root).contains("WA 1003O"), 10000));
        List<String> texts = AppRun.texts(root);
        // The text right after the first "Skoda Fabia" is that row's plate. "WA 1002F" there means
        // the Fabia nearest the reported position comes first.
        assertEquals("nearest first", "WA 1002F", texts.get(texts.indexOf("Skoda Fabia") + 1));
        // WA 1005B is offered only to customers of its service, so it must stay out of the list
        // for a signed-out user.
        assertFalse("only for customers of its service", texts.contains("WA 1005B"));

        // Sliding to "Citigo" must leave the Citigo plate WA 1001C listed and drop the Fabia WA
        // 1002F.
        slideTo(activity, "Citigo");
        AppRun.idle(200);
        texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("WA 1001C"));
        assertFalse(texts.toString(), texts.contains("WA 1002F"));
        // Released in the right third of the first slot, the thumb keeps to it: every model again.
        slideTo(activity, "All", 0.8f);
        AppRun.idle(200);
        assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains("WA 1002F"));
        // The filter is set back to Citigo so the row WA 1001C is shown for the click that
        // follows.
        slideTo(activity, "Citigo");
        AppRun.idle(200);

        // Clicks the row holding WA 1001C. Its info window must show the walking distance and
        // time, the address, and the Reserve action.
        clickText(root, "WA 1001C");
        AppRun.idle(500);
        texts = AppRun.texts(root);
        assertTrue("walking route and address in the info window: " + texts,
                texts.contains("0.4 km | 5 min") && texts.contains("Marszałkowska 104"));
        assertTrue(texts.toString(), texts.contains("Reserve"));
    }

    /** Drags the model slider's thumb to the label with the given text. */
    private static void slideTo(CarSharingActivity_ activity, String label) {
        // Releases the thumb at the label's horizontal middle.
        slideTo(activity, label, 0.5f);
    }

    /** Drags the thumb onto the label, released at that fraction of its width. */
    private static void slideTo(CarSharingActivity_ activity, String label, float fraction) {
        // Only two events are sent: down at the thumb's own x and up at the target x, both with y
        // 0. No move events occur, so the slider must settle on the release position.
        View thumb = activity.findViewById(R.id.iv_slider_thumb);
        View target = findText(activity.getWindow().getDecorView(), label);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // For example, a label at screen x 300 with width 200 and fraction 0.8 gives x = 300 + 160
        // = 460, which is in its right part.
        float x = at[0] + target.getWidth() * fraction;
        // Both events share the same down time; the up event's own time is 100 ms later.
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb.getX(), 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals text exactly, or
     * null when none matches. A hidden match is passed over, and the search goes on among later
     * views.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the shown text. */
    private static void clickText(View root, String text) {
        // Walks up from the matched label to its first clickable ancestor, so the click reaches
        // the row's listener rather than the label itself.
        View view = findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
