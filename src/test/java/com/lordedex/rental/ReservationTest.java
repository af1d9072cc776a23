/*
 * Robolectric tests that drive CarSharingActivity_ against a backend that AppRun starts before
 * each test and stops after it. Each test opens the screen, either through pick with a plate and a
 * position or bare through AppRun.launch, then clicks views and polls with AppRun.idleUntil until
 * a view, dialog or backend result appears within a time limit. Results are read from three
 * places: the dialogs Robolectric recorded, the backend's printed log captured by
 * AppRun.backendOutput, and the rental's JSON fetched over the API with the registered customer's
 * token.
 */
package com.lordedex.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.backend.Main;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/** Reserve a vehicle, cancel the reservation, signal the car, set a destination. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
    /**
     * Set by pick or, in the countdown test, by AppRun.launch; reserve() and every click step need
     * it set first.
     */
    private CarSharingActivity_ activity;
    /**
     * Value returned by registerCustomer in setUp; only destination() uses it, to read the rental
     * over the API.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Starts the backend, then registers the one customer every test logs in as; pick passes
        // the same e-mail and password.
        AppRun.startBackend();
        token = AppRun.registerCustomer("anna@example.com", "secret1", "+48500100200");
    }

    private JsonObject destination() {
        try {
            // Fetches rental 1 with the customer's token and returns its navigation object, or
            // null while that field is JSON null, so a caller can poll until a destination
            // arrives.
            JsonElement navigation = AppRun.api("GET", "v1/rentals/1/", token, null).getAsJsonObject().get("navigation");
            return navigation.isJsonNull() ? null : navigation.getAsJsonObject();
        } catch (IOException e) {
            // Rethrown unchecked so callers, including the polling lambda in the destination test,
            // need not handle IOException.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next setUp starts the backend again.
        AppRun.stopBackend();
    }

    /** Logs in at the given position and picks the vehicle from the list. */
    private void pick(String plate, double lat, double lng) {
        activity = AppRun.startAndPick("anna@example.com", "secret1", plate, lat, lng);
    }

    private void reserve() {
        // The cancel button becoming visible within 10 s is taken as the reservation being
        // accepted; otherwise the assertion fails the calling test.
        activity.findViewById(R.id.button_reserve).performClick();
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.button_cancel_reservation).isShown(), 10000));
    }

    @Test
    public void reserveShowsTheCarsAcknowledgement() {
        pick("WA 1002F", 52.2297, 21.0122);
        activity.findViewById(R.id.button_reserve).performClick();
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.button_cancel_reservation).isShown(), 10000));
        assertNotNull(AppRun.viewWithText(activity, activity.getString(R.string.countdown_label)));
        assertNotNull(AppRun.viewWithText(activity, "WA 1002F"));
        // Advances the main looper one virtual second so the countdown ticks once; a countdown
        // from 15:00, for example, would then read 14:59, which the prefix check accepts along
        // with any other 14:xx.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView countdown = activity.findViewById(R.id.tv_countdown);
        // The shown text is passed as the failure message, so a wrong value appears in the report.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("14:"));
    }
    @Test
    public void aRefusedReservationShowsTheCarsAnswer() {
        // The test expects this car to refuse, with the nack_defect text as its answer.
        pick("WA 1006D", 52.2079, 21.0055);
        activity.findViewById(R.id.button_reserve).performClick();
        // Polls until an alert exists, has a message and that message equals nack_defect; the null
        // checks come first because there is no alert until the answer arrives.
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && activity.getString(R.string.nack_defect).contentEquals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        // The reserve button still being shown means the screen never switched to the reserved
        // state.
        assertTrue(activity.findViewById(R.id.button_reserve).isShown());
    }

    @Test
    public void aReservationTheServerNeverGetsShowsTheNetworkError() {
        pick("WA 1002F", 52.2297, 21.0122);
        // Stops the backend after login and pick, so the reserve click reaches no server.
        Main.stop();
        activity.findViewById(R.id.button_reserve).performClick();
        // The alert must still be showing, not merely have been recorded.
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && activity.getString(R.string.default_network_error).contentEquals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
    }

    @Test
    public void cancelEndsTheReservation() throws Exception {
        pick("WA 1002F", 52.2297, 21.0122);
        reserve();
        activity.findViewById(R.id.button_cancel_reservation).performClick();
        // The dialog opened by the cancel click; its message must be rental_cancel_body before it
        // is confirmed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rental_cancel_body), shadowOf(confirm).getMessage().toString());
        // Confirming and waiting for the reserve button both run inside the capture, so the
        // backend's cancel line is printed while output is being collected.
        String log = AppRun.backendOutput(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.button_reserve).isShown(), 10000));
        });
        // The log is the failure message; byCustomer ties the cancel to the customer's
        // confirmation.
        assertTrue(log, log.contains("rental 1 cancelled: byCustomer"));
        // "Cancelling" showed while the server took the cancel, then as the countdown that waited
        // for the car's confirmation, which closed it.
        int cancelling = 0;
        // getShownDialogs lists every dialog shown during the test, closed or not, so both
        // appearances of the cancelling message are counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && activity.getString(R.string.cancel_reservation_dialog)
                    .contentEquals(shadowOf((ProgressDialog) dialog).getMessage())) {
                cancelling++;
                assertFalse(dialog.isShowing());
            }
        }
        // Any other count means the message appeared more or fewer times than the sequence
        // described above.
        assertEquals(2, cancelling);
        // The car's confirmation says why the reservation ended.
        assertTrue(AppRun.idleUntil(() -> activity.getString(R.string.cancellation_error_customer).contentEquals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
    }

    @Test
    public void aClosedScreenLeavesItsCancelCountdownToTheNextOne() {
        // A cancel countdown still running from the last time the app was open.
        new UserPrefs(RuntimeEnvironment.getApplication()).getAlertCancelTimeoutAt().put(System.currentTimeMillis() + 90000);
        // Opens the screen directly, not through pick; the deadline stored on the line above is
        // already in place.
        activity = AppRun.launch(CarSharingActivity_.class);
        // Recreating replaces the screen with a new instance, so a closed screen and an open one
        // both exist when the deadline passes.
        activity.recreate();
        AppRun.idle(500);
        // 91 virtual seconds carry the clock at least one second past the deadline stored 90 s
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        int timeouts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches by title, across every alert shown during the test.
            if (dialog instanceof AlertDialog && activity.getString(R.string.cancel_timeout_title)
                    .contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                timeouts++;
            }
        }
        // Zero would mean the new screen lost the countdown; two would mean the closed screen
        // reported it as well.
        assertEquals("only the open screen tells of the timeout", 1, timeouts);
    }

    @Test
    public void signalMakesTheCarAnswer() throws Exception {
        pick("WA 1002F", 52.2297, 21.0122);
        reserve();
        // The signal click and the wait for its progress dialog to close both run inside the
        // capture, so the car's printed answer is caught.
        String log = AppRun.backendOutput(() -> {
            activity.findViewById(R.id.iv_signal).performClick();
            assertTrue(AppRun.idleUntil(() -> AppRun.progressClosed(
                    activity.getString(R.string.sending_reservation_progress)), 5000));
        });
        // The log is the failure message, so the output actually seen appears in the report.
        assertTrue(log, log.contains("car WA 1002F: flashes its lights and sounds the horn"));
    }

    @Test
    public void aDestinationFromThePlaceSearchGoesToTheRental() throws Exception {
        pick("WA 1002F", 52.2297, 21.0122);
        reserve();
        activity.findViewById(R.id.iv_navigate).performClick();
        // The navigate click starts a place search for a result; the shadow records it instead of
        // running it.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // 5 is the request code the screen must use for the search; receiveResult below uses this
        // intent to route the answer back.
        assertEquals(5, search.requestCode);
        // Builds the search's answer: address, latitude and longitude under the place_* keys.
        Intent place = new Intent().putExtra("place_address", "Plac Zamkowy 4, Warszawa")
                .putExtra("place_latitude", 52.2477).putExtra("place_longitude", 21.0137);
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, place);
        // The screen first confirms with a snackbar naming the address, and then the backend must
        // hold that address as the rental's navigation.
        assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(activity, activity.getString(R.string.snackbar_navigation,
                "Plac Zamkowy 4, Warszawa")) != null, 5000));
        assertTrue(AppRun.idleUntil(() -> destination() != null, 5000));
        // Every destination() call fetches the rental again; the latitude is compared within 1e-6.
        assertEquals("Plac Zamkowy 4, Warszawa", destination().get("display_name").getAsString());
        assertEquals(52.2477, destination().get("lat").getAsDouble(), 1e-6);
    }
}
