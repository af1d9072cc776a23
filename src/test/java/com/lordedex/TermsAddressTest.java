/*
 * Robolectric tests of the app's start for a customer who is registered on a fresh local backend
 * but has neither signed terms nor a mailing address. setUp starts the backend, registers the
 * customer and writes the returned token into the "Prefs" preferences before any activity exists,
 * so each launched activity starts already logged in. Each test launches the main activity, polls
 * with AppRun.idleUntil until the expected screen is shown, and works its views. It then reads the
 * customer back through the API with customer() to check what the server stored. Tests that must
 * skip the terms screen sign the terms through the API before launching.
 */
package com.lordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.activity.TOSActivity_;
import com.lordedex.backend.Main;
import com.lordedex.carsharing.omni.R;
import com.lordedex.view.MyEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accepting new terms of service, the mailing address for the access card. */
@RunWith(RobolectricTestRunner.class)
public class TermsAddressTest {

    /**
     * Token of the customer registered in setUp; the same value is kept for the app's login and
     * for the test's own API calls.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // The backend has to be running before the customer can be registered on it.
        AppRun.startBackend();
        token = AppRun.registerCustomerWithoutAddressOrTerms("anna@example.com", "secret1", "+48600100200");
        // Written before any activity is launched, so the first launched activity already finds
        // the token in the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                .edit().putString("authToken", token).apply();
    }

    @After
    public void tearDown() {
        // Stops the backend after every test, so the next setUp starts from a freshly registered
        // customer.
        AppRun.stopBackend();
    }

    /** The customer signed no terms yet, so the start opens them; agree signs version 1. */
    @Test
    public void acceptNewTerms() throws Exception {
        CarSharingActivity_ main = AppRun.launch(CarSharingActivity_.class);
        // A one-element array lets the lambda below hand the found intent back out, since a lambda
        // may only capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept when found
        // rather than asked for a second time after the wait.
        assertTrue(AppRun.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(TOSActivity_.class.getName(), started[0].getComponent().getClassName());

        // Robolectric does not run a started activity by itself; the terms screen is built from
        // the captured intent and taken through its lifecycle by setup().
        TOSActivity_ terms = Robolectric.buildActivity(TOSActivity_.class, started[0]).setup().get();
        AppRun.idle(200);
        // The dialog texts are also the failure message, so a failing run shows which dialogs were
        // open.
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().contains("Please accept the terms of service to continue."));
        // Back is pressed before agreeing to show that the terms screen cannot be left without an
        // answer.
        terms.onBackPressed();
        assertFalse("back does not leave the terms", terms.isFinishing());
        shadowOf(terms).clickMenuItem(R.id.action_agree);
        assertTrue(AppRun.idleUntil(terms::isFinishing, 5000));
        // The server records version 1 as the customer's last signed terms version.
        assertEquals(1, customer().get("last_signed_tos_version").getAsInt());
    }

    /** With signed terms and no mailing address the start asks for it; city and code checked. */
    @Test
    public void mailingAddressChecksCityAndPostalCodeAndIsSaved() throws Exception {
        // The helper signs the terms first, so the start goes straight to the mailing address
        // screen.
        CarSharingActivity_ main = addressScreen();

        ((SearchView) main.findViewById(R.id.search_address)).setQuery("Marszalkowska 1", false);
        MyEditText city = main.findViewById(R.id.et_city);
        MyEditText postalCode = main.findViewById(R.id.et_zip);
        // First attempt: a valid postal code but a digit in the city, so only the city field gets
        // the letters-only error.
        city.setText("Warszawa 1");
        postalCode.setText("00-950");
        main.findViewById(R.id.button_mail_card).performClick();
        assertEquals("Only letters are allowed.", city.getTextInputLayout().getError().toString());
        city.setText("Warszawa");
        // Second attempt: the city is now valid but the postal code lacks its hyphen, so the
        // postal code field reports the expected pattern.
        postalCode.setText("00950");
        main.findViewById(R.id.button_mail_card).performClick();
        assertEquals("Please enter a postal code such as 12-345.", postalCode.getTextInputLayout().getError().toString());

        postalCode.setText("00-950");
        main.findViewById(R.id.button_mail_card).performClick();
        // A successful save is detected by the mail-card button either being removed or no longer
        // shown.
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.button_mail_card) == null
                || !main.findViewById(R.id.button_mail_card).isShown(), 5000));
        // The stored display name joins street, city and postal code with single spaces, in that
        // order.
        assertEquals("Marszalkowska 1 Warszawa 00-950", customer().get("mailing_address_display").getAsString());
    }

    /** The mailing address with no network: saving tells of the failure and closes its progress. */
    @Test
    public void mailingAddressWithoutNetworkEndsInAnError() throws Exception {
        CarSharingActivity_ main = addressScreen();
        ((SearchView) main.findViewById(R.id.search_address)).setQuery("Marszalkowska 1", false);
        ((MyEditText) main.findViewById(R.id.et_city)).setText("Warszawa");
        ((MyEditText) main.findViewById(R.id.et_zip)).setText("00-950");
        // Stops the backend after the form is filled, so only the save request meets the lost
        // connection.
        Main.stop();
        main.findViewById(R.id.button_mail_card).performClick();
        // Passes once AppRun.errorAfterLoading holds, within five seconds.
        assertTrue(AppRun.idleUntil(AppRun::errorAfterLoading, 5000));
    }

    /**
     * With a scanned licence: the scanned address, sent as the licence scan sends it, is
     * offered on the address screen; its row fills the street, city and postal code, and saving
     * sends the licence's address.
     */
    @Test
    public void licenceAddressFillsTheMailingAddress() throws Exception {
        // Signs the terms through the API, so the start skips the terms screen.
        AppRun.api("POST", "v1/carsharingcustomers/1/accept_terms_of_service/", token, "{\"last_signed_tos_version\":\"1\"}");
        // The licence address is posted the way the licence scan posts it: zero coordinates and
        // one display name holding street, number, city and postal code.
        AppRun.api("POST", "v1/carsharingcustomers/1/driver_license_address/", token,
                "{\"lat\":0,\"lng\":0,\"display_name\":\"Marszalkowska 104 Warszawa 00-017\"}");
        CarSharingActivity_ main = AppRun.launch(CarSharingActivity_.class);
        // The licence-address row appears on the address screen only once the stored licence
        // address has been loaded.
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.layout_use_license) != null
                && main.findViewById(R.id.layout_use_license).isShown(), 10000));

        main.findViewById(R.id.layout_use_license).performClick();
        // The single display name is split back into fields, with the house number placed before
        // the street name in the search box.
        assertEquals("104 Marszalkowska", ((SearchView) main.findViewById(R.id.search_address)).getQuery().toString());
        assertEquals("Warszawa", ((MyEditText) main.findViewById(R.id.et_city)).getText());
        assertEquals("00-017", ((MyEditText) main.findViewById(R.id.et_zip)).getText());
        main.findViewById(R.id.button_mail_card).performClick();
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.button_mail_card) == null
                || !main.findViewById(R.id.button_mail_card).isShown(), 5000));
        // The save sends the licence's display name, so the stored mailing address equals the
        // posted one.
        assertEquals("Marszalkowska 104 Warszawa 00-017", customer().get("mailing_address_display").getAsString());
    }

    /** With the terms signed, the start asks for the mailing address: its screen, once shown. */
    private CarSharingActivity_ addressScreen() throws Exception {
        // Signs the terms through the API before launch; without this the start would open the
        // terms screen instead.
        AppRun.api("POST", "v1/carsharingcustomers/1/accept_terms_of_service/", token, "{\"last_signed_tos_version\":\"1\"}");
        CarSharingActivity_ main = AppRun.launch(CarSharingActivity_.class);
        // Ten seconds are allowed because the screen appears only after the app has loaded the
        // customer.
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.button_mail_card) != null
                && main.findViewById(R.id.button_mail_card).isShown(), 10000));
        return main;
    }

    /**
     * The customer list for this token is read and its first element taken; the test registers a
     * single customer.
     */
    private JsonObject customer() throws Exception {
        return AppRun.api("GET", "v1/carsharingcustomers/", token, null).getAsJsonArray().get(0).getAsJsonObject();
    }
}
