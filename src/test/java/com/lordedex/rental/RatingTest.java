/*
 * Robolectric tests of the rating screen that appears for an ended rental, against the local
 * backend, with one customer registered before each test. endedRental drives a rental through the
 * REST API before or while the app runs, and logInAndWaitForRating waits until the stars and the
 * reason rows are shown. Sent ratings are read back from the API with the saved token, while the
 * screen's state comes from the star layout, the reason rows and the shown dialogs. The rate-app
 * prompt is found among the shown dialogs by its message text.
 */
package com.lordedex.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.view.RatingReasonView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Rating an ended rental; five stars offer the rate-app prompt once. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private CarSharingActivity_ activity;
    /**
     * Returned by registration and used for every API call that endedRental and rating make.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        token = AppRun.registerCustomer("anna@example.com", "secret1", "+48500100200");
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    /** A rental of the vehicle, reserved, started and ended through the API; gives its id. */
    private int endedRental(int vehicle) throws Exception {
        // The body names customer 1 together with the given vehicle; the returned id is used for
        // the later calls.
        int id = AppRun.api("POST", "v1/rentals/", token, "{\"customer\":1,\"vehicle\":" + vehicle + "}").getAsJsonObject().get("id").getAsInt();
        // The car answers the reservation after two seconds.
        Thread.sleep(2100);
        // The door-status update and then the end time take the rental through its start and its
        // end, in that order.
        AppRun.api("POST", "v1/carsharingvehicles/" + vehicle + "/update_door_status/", token, "{\"door_status\":\"unlock\"}");
        AppRun.api("PATCH", "v1/rentals/" + id + "/", token, "{\"end_datetime\":\"2030-01-01T10:00:00.000Z\"}");
        return id;
    }

    private JsonObject rating(int rental) throws IOException {
        // Gives null when the rental has no rating member.
        return AppRun.api("GET", "v1/rentals/" + rental + "/", token, null).getAsJsonObject().getAsJsonObject("rating");
    }

    private boolean ratingShown() {
        // The star layout exists only while the rating screen is inflated, hence the null check.
        return activity.findViewById(R.id.layout_stars) != null && activity.findViewById(R.id.layout_stars).isShown();
    }

    private void logInAndWaitForRating() {
        AppRun.placeDevice(52.2297, 21.0122);
        activity = AppRun.launch(CarSharingActivity_.class);
        AppRun.logIn(activity, "anna@example.com", "secret1");
        // Waits for at least one reason row as well as the stars, so tickReason finds the reasons
        // it taps.
        assertTrue(AppRun.idleUntil(() -> ratingShown() && ((ViewGroup) activity.findViewById(
                R.id.layout_rental_issues_items_container)).getChildCount() > 0, 10000));
    }

    /** Ticks the shown reason with this text, as a tap on its row does, and gives the row. */
    private View tickReason(String text) {
        assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(activity, text) != null, 5000));
        View reason = AppRun.viewWithText(activity, text);
        // Climbs from the matched text view to the enclosing RatingReasonView, since the tap is
        // handled on the row.
        while (!(reason instanceof RatingReasonView)) {
            reason = (View) reason.getParent();
        }
        reason.performClick();
        return reason;
    }

    private Dialog rateAppPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only support AlertDialogs whose message view holds the rate-this-app text match, so
            // the rental-issue alert and other dialogs are skipped.
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && dialog.findViewById(android.R.id.message) != null
                    && activity.getString(R.string.would_you_like_to_rate_this_app).contentEquals(
                            ((TextView) dialog.findViewById(android.R.id.message)).getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aRatingWithReasonsIsSentOnceAndTheScreenCloses() throws Exception {
        int rental = endedRental(2);
        logInAndWaitForRating();
        // Rating with no star chosen shows the rental-issue alert instead of sending anything.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(activity.getString(R.string.rental_issue_alert_body),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Two stars plus Low fuel must be stored as score 2 with reason id 3.
        activity.findViewById(R.id.iv_star_2).performClick();
        tickReason("Low fuel");
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertTrue(AppRun.idleUntil(() -> !ratingShown(), 5000));
        JsonObject rating = rating(rental);
        assertNotNull(rating);
        assertEquals(2, rating.get("score").getAsInt());
        assertEquals("[3]", rating.get("reasons").toString());
        // The rated rental is remembered: the feed keeps showing it, the screen stays closed.
        AppRun.idle(2500);
        assertFalse(ratingShown());
        // A two-star rating must never bring up the rate-app prompt.
        assertTrue(rateAppPrompt() == null);
    }

    @Test
    public void reasonsTickedBeforeTheAppWasLeftAreNotSent() throws Exception {
        int rental = endedRental(2);
        logInAndWaitForRating();
        activity.findViewById(R.id.iv_star_2).performClick();
        View reason = tickReason("Low fuel");
        // Leaving the app and coming back fetches the reasons again and shows them unticked.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        // The old row leaving its parent shows that the list was rebuilt; the new rows start
        // unticked.
        assertTrue(AppRun.idleUntil(() -> reason.getParent() == null && ((ViewGroup) activity.findViewById(
                R.id.layout_rental_issues_items_container)).getChildCount() > 0, 5000));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertTrue(AppRun.idleUntil(() -> !ratingShown(), 5000));
        // The rating is still sent, but with an empty reason list.
        assertEquals("[]", rating(rental).get("reasons").toString());
    }

    @Test
    public void fiveStarsOfferTheRateAppPromptOnce() throws Exception {
        int first = endedRental(2);
        logInAndWaitForRating();
        // Five stars bring up the prompt as soon as the rating is sent.
        activity.findViewById(R.id.iv_star_5).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Dialog prompt = rateAppPrompt();
        assertNotNull(prompt);
        prompt.dismiss();
        assertTrue(AppRun.idleUntil(() -> !ratingShown(), 5000));
        assertEquals(5, rating(first).get("score").getAsInt());

        // A second rental ended while the app stays open reaches the rating screen through the
        // feed within 10 seconds.
        int second = endedRental(1);
        assertTrue(AppRun.idleUntil(this::ratingShown, 10000));
        activity.findViewById(R.id.iv_star_5).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertTrue(AppRun.idleUntil(() -> !ratingShown(), 5000));
        assertEquals(5, rating(second).get("score").getAsInt());
        // The prompt was already offered once, so a second five-star rating shows none.
        assertTrue(rateAppPrompt() == null);
    }
}
