/*
 * Robolectric tests that start the main activity, log in through its login screen, and then open
 * account screens from the drawer against a local backend seeded with a history page size of two.
 * The history test first creates three finished, rated rentals through the API, so the list needs
 * two pages and the rating screen's stored id can be checked. The other tests cover the
 * payment-card list and form, the scanned card, and the credit balance with coupon activation.
 * Every check reads views: text() reads inside the fragment container, dialogMessage() reads the
 * latest alert, and texts() reads whole view trees. The shared activity field must be replaced
 * whenever the activity is recreated.
 */
package com.lordedex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.analytics.lifecycle.ActivityLifecycleTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From the start, logged in through the login screen: rental history with every page
 * and a rental's details with its receipt; the payment cards, listed and added; the credit balance
 * and a coupon's activation.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryCardsCreditsTest {
    /**
     * Used both to register in setUp and to log in through the screen in startLoggedIn, so the two
     * have to match.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * Reassigned by the lifecycle callback in the history test when the activity is recreated, so
     * later lookups reach the new instance.
     */
    private CarSharingActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // History pages of two rentals, so that three rentals take two pages.
        AppRun.startBackend(seed -> seed.getAsJsonObject("rules").addProperty("history_page_size", 2));
        // Registered once per test; the card test expects this customer to start with one card
        // ending in 4242.
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void historyListsEveryPageAndARentalSendsItsReceipt() throws Exception {
        // Three ended and rated rentals, made as the app makes them: reserve, the car's answer,
        // unlock, end.
        String token = AppRun.token(EMAIL, PASSWORD);
        // Holds the id of the last rental created by the loop, which the rating check below
        // expects.
        int rental = 0;
        for (int vehicle = 1; vehicle <= 3; vehicle++) {
            // Rentals go to vehicles 1 to 3 and their ids are read from the POST answer, not
            // assumed.
            rental = AppRun.api("POST", "v1/rentals/", token, "{\"customer\":1,\"vehicle\":" + vehicle + "}")
                    .getAsJsonObject().get("id").getAsInt();
            // Blocks the test thread for 2.1 s between the reservation and the door update, which
            // alone adds over six seconds to this test.
            Thread.sleep(2100);
            AppRun.api("POST", "v1/carsharingvehicles/" + vehicle + "/update_door_status/", token,
                    "{\"door_status\":\"unlock\"}");
            // Ending and then rating each rental leaves three finished rentals and none still
            // open.
            AppRun.api("PATCH", "v1/rentals/" + rental + "/", token,
                    "{\"end_datetime\":\"2026-01-01T10:00:00.000Z\"}");
            AppRun.api("POST", "v1/rentals/" + rental + "/ratings/", token,
                    "{\"score\":5,\"comment\":\"\",\"reasons\":[]}");
        }
        startLoggedIn();
        // The rating screen opens for the last ended rental and closes by itself, as it is rated.
        int lastRental = rental;
        // lastRental is an effectively final copy of rental, which the loop reassigns and a lambda
        // therefore cannot capture.
        assertTrue(AppRun.idleUntil(() -> new UserPrefs(activity).getRateId().get() == lastRental, 10000));

        AppRun.openDrawerItem(activity, R.id.action_history);
        // The RecyclerView is the first child of the rentals container, not the container itself.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.recycler_rentals)).getChildAt(0);
        // Three items with a page size of two means the second page was fetched as well.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        // Robolectric does not lay out views on its own; measuring and laying out at 480 by 1600
        // creates the rows, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        TextView firstStart = list.getChildAt(0).findViewById(R.id.tv_rental_line2);
        assertEquals("Krakowskie Przedmieście 5", firstStart.getText().toString());
        // Booked at · time · mileage · charge.
        String firstLine = ((TextView) list.getChildAt(0).findViewById(R.id.tv_rental_line1)).getText().toString();
        // Accepts, for example, "booked · 10:00 · 12.3 km · 45.67 zł": one decimal for kilometres,
        // two for the charge.
        assertTrue(firstLine, firstLine.matches("[^·]+ · [^·]+ · \\d+\\.\\d km · \\d+\\.\\d\\d zł"));

        // Tapping the first row opens its details in the fragment container, which text() reads.
        list.getChildAt(0).performClick();
        AppRun.idle(300);
        assertEquals("Skoda Octavia", text(R.id.tv_make));
        assertEquals("WA 1003O", text(R.id.tv_vehicle_license));
        // The details' ride line ends in the unit, with no separator after it.
        assertTrue(text(R.id.tv_rental_line5), text(R.id.tv_rental_line5).matches("[^·]+ · [^·]+ · \\d+\\.\\d km"));
        // The receipt button is searched inside the fragment container so a same-id view elsewhere
        // cannot match.
        activity.findViewById(R.id.layout_fragment_container).findViewById(R.id.button_email_receipt).performClick();
        String emailed = activity.getString(R.string.rental_receipt_emailed);
        // The wait compares against the app's own string, so it still holds if the string's
        // wording changes.
        assertTrue(AppRun.idleUntil(() -> dialogMessage().equals(emailed), 10000));

        // Turned, the activity and the details screen are made anew without the rental; the
        // receipt button then asks for nothing, and the app goes on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // recreate() builds a new activity instance; this callback swaps it into the field so
        // later lookups don't hit the destroyed one.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                activity = (CarSharingActivity_) created;
            }
        });
        activity.recreate();
        AppRun.idle(500);
        // Looked up again after the recreation; the old view belongs to the destroyed activity.
        View receipt = activity.findViewById(R.id.layout_fragment_container).findViewById(R.id.button_email_receipt);
        assertTrue(receipt.isShown());
        // Clicking must neither crash nor open anything; the button is still shown afterwards.
        receipt.performClick();
        AppRun.idle(300);
        assertTrue(receipt.isShown());
    }

    @Test
    public void paymentCardsAreListedAndANewCardIsAdded() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_payment);
        ViewGroup cards = activity.findViewById(R.id.layout_cards);
        // Waits for the one card the registered customer starts with.
        assertTrue(AppRun.idleUntil(() -> cards.getChildCount() == 1, 10000));
        assertTrue(texts(cards).contains("Ending in: 4242"));

        // "Add card" first opens the form in place of the list; the form is typed into once shown.
        View next = activity.findViewById(R.id.button_payment_next);
        ViewGroup form = activity.findViewById(R.id.credit_card_form_payments);
        // Before "next": the button is shown and the form hidden.
        assertTrue(next.isShown() && !form.isShown());
        next.performClick();
        // After the first tap the form replaces the list, and the same button stays as the form's
        // submit.
        assertTrue(form.isShown() && next.isShown() && !cards.isShown());
        ((EditText) form.getChildAt(0)).setText("4000 0000 0000 0003");
        ((EditText) form.getChildAt(1)).setText("12/30");
        ((EditText) form.getChildAt(2)).setText("123");
        // This card number is refused before any server call; the error dialog is asserted at
        // once, with no idling.
        next.performClick();
        assertEquals(activity.getString(R.string.enter_valid_credit_card_error), dialogMessage());

        ((EditText) form.getChildAt(0)).setText("5555 5555 5555 4444");
        // Only the card number changes; the expiry and code typed earlier are kept.
        next.performClick();
        // Each card row reads as the brand, a newline, then the last four digits.
        assertTrue(AppRun.idleUntil(() -> texts(cards).contains("MasterCard\nEnding in: 4444"), 10000));
        assertTrue(cards.isShown() && !form.isShown());
        // Still one row: the new card takes the place of the old one in the list.
        assertEquals(1, cards.getChildCount());
        // Opened again, the list comes from the server, which now uses the new card.
        activity.onBackPressed();
        AppRun.openDrawerItem(activity, R.id.action_payment);
        ViewGroup reloaded = activity.findViewById(R.id.layout_cards);
        // An exact match, so the old card must be gone on the server as well.
        assertTrue(AppRun.idleUntil(() -> texts(reloaded).equals("MasterCard\nEnding in: 4444\n"), 10000));
    }

    @Test
    public void aScannedCardFillsTheFormAndIsStored() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_payment);
        View next = activity.findViewById(R.id.button_payment_next);
        next.performClick();
        // The scan hands back the digits unspaced and the month and year apart; the form shows
        // them grouped and as month/four-digit year.
        AppRun.scanCard(activity, activity.findViewById(R.id.layout_scan), "5555555555554444", 12, 2030);
        ViewGroup form = activity.findViewById(R.id.credit_card_form_payments);
        assertEquals("5555 5555 5555 4444", ((EditText) form.getChildAt(0)).getText().toString());
        assertEquals("12/2030", ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(2)).setText("123");
        // Only the security code is typed; the rest of the form comes from the scan.
        next.performClick();
        // The list then holds the card as the backend stored it.
        ViewGroup cards = activity.findViewById(R.id.layout_cards);
        assertTrue(AppRun.idleUntil(() -> texts(cards).equals("MasterCard\nEnding in: 4444\n"), 10000));
    }

    @Test
    public void creditBalanceShowsAnActivatedCoupon() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_promos);
        // A newly registered customer's balance is shown as zero with two decimals and the
        // currency.
        assertTrue(AppRun.idleUntil(() -> text(R.id.credit_balance).equals("0.00 zł"), 10000));

        EditText code = activity.findViewById(R.id.coupon_code_input);
        View activate = activity.findViewById(R.id.activate);
        // An empty code fails locally and the message is asserted at once, without waiting for the
        // server.
        activate.performClick();
        assertEquals(activity.getString(R.string.error_empty_promo), text(R.id.coupon_code_activated_failure_message));
        code.setText("nosuchcode");
        activate.performClick();
        // The refused code is shown upper-cased in the failure message, although it was typed in
        // lower case.
        assertTrue(AppRun.idleUntil(() -> text(R.id.coupon_code_activated_failure_message)
                .equals(activity.getString(R.string.coupon_code_activated_failure_message, "NOSUCHCODE")), 10000));

        code.setText("welcome20");
        activate.performClick();
        // Activating the code raises the balance by twenty.
        assertTrue(AppRun.idleUntil(() -> text(R.id.credit_balance).equals("20.00 zł"), 10000));
        assertEquals(activity.getString(R.string.coupon_code_activated_success_message, "20.00 zł", "WELCOME20"),
                text(R.id.coupon_code_activated_success_message));
        // The credits list gains a row of the upper-cased code and its amount.
        assertTrue(texts(activity.findViewById(R.id.credits)).contains("WELCOME20\n20.00 zł\n"));
    }

    /** A balance answer with no content closes the loading and leaves the screen up. */
    @Test
    public void creditBalanceWithNoContentKeepsTheScreen() throws Exception {
        // This backend gives status 204 to the balance request; the customer is registered on it
        // before the login.
        AppRun.startBackend(seed -> seed.add("answers", JsonParser.parseString("{\"GET api/v2/creditbalances/getforuser\":204}")));
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_promos);
        String loading = activity.getString(R.string.progress_dialog_loading);
        // The loading progress must close even though the answer has no body.
        assertTrue(AppRun.idleUntil(() -> AppRun.progressClosed(loading), 10000));
        assertTrue(activity.findViewById(R.id.coupon_code_input).isShown());
        // An empty string here means no alert is showing.
        assertEquals("", dialogMessage());
    }

    /**
     * Launches the main activity and logs in through its login screen, rather than storing a token
     * first.
     */
    private void startLoggedIn() {
        activity = AppRun.launch(CarSharingActivity_.class);
        AppRun.logIn(activity, EMAIL, PASSWORD);
    }


    /** The text of a view of the screen shown in the fragment container. */
    private String text(int id) {
        // Searches only the fragment container, so views with the same id elsewhere in the
        // activity are ignored.
        return ((TextView) activity.findViewById(R.id.layout_fragment_container).findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when there is no dialog or it was dismissed, so polling
        // comparisons never meet a null.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Walks the tree depth first, adding each TextView's text followed by a newline; a row holding
     * "MasterCard" and "Ending in: 4444" yields "MasterCard\nEnding in: 4444\n". Views that are
     * neither text nor groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
