/*
 * Robolectric tests of the profile and the driver's licence, each logging in through the main
 * activity's login screen against a local backend started in setUp. Tests needing other backend
 * behaviour start the backend again with a changed seed and register the customer again. Profile
 * tests type into fields found inside the fragment container, save through the menu, and check the
 * stored customer with customer(). Password changes are checked by trying to get a token with the
 * old password. Licence tests build the update activity from the intent the profile started;
 * scannedLicence builds the scan activity from an intent carrying the document's extras and hands
 * its result back to the update screen.
 */
package com.lordedex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.backend.Main;
import com.jumio.nv.NetverifyActivity;
import com.lordedex.carsharing.omni.R;
import com.lordedex.membershipagreement.ViewMembershipAgreementActivity_;
import com.lordedex.updatedriverslicense.UpdateDriversLicenseActivity_;
import com.lordedex.view.MyEditText;

import java.io.IOException;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start, logged in through the login screen: the profile's names, phone
 * and address and the password change; the driver's licence update from the profile and the
 * membership agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLicenceTest {
    /**
     * Used to register, to log in on screen and, in customer(), to read the customer back; the
     * password is the one the change must invalidate.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * The main activity of the running test, set by startLoggedIn.
     */
    private CarSharingActivity_ activity;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void profileChangesNamesPhoneAndAddressAndThePassword() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        MyEditText firstName = field(R.id.et_first);
        // The profile is filled only after the customer arrives, so typing must wait for the
        // registered first name.
        assertTrue(AppRun.idleUntil(() -> firstName.getText().equals("Anna"), 10000));

        // Typed in lower case; the stored values come back with each word capitalised, accented
        // letters included.
        firstName.setText("maria");
        field(R.id.et_phone).setText("+48600100300");
        field(R.id.et_address).setText("nowy świat 15, warszawa");
        // One menu save sends the names and phone in one request and the address in another, so
        // the wait below needs both.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Names and phone, and the address, go out in two requests.
        assertTrue(AppRun.idleUntil(() -> firstName.getText().equals("Maria")
                && customer(PASSWORD).get("mailing_address_display").getAsString().startsWith("Nowy"), 10000));
        JsonObject customer = customer(PASSWORD);
        assertEquals("Maria", customer.getAsJsonObject("user").get("first_name").getAsString());
        assertEquals("+48600100300", customer.get("phone_number").getAsString());
        assertEquals("Nowy Świat 15, Warszawa", customer.get("mailing_address_display").getAsString());

        // The change itself sends no new password; the old one stops working once the confirmation
        // dialog appears.
        activity.findViewById(R.id.button_change_password).performClick();
        String reset = activity.getString(R.string.password_reset_dialog);
        assertTrue(AppRun.idleUntil(() -> dialogMessage().equals(reset), 10000));
        try {
            // AppRun.token throws IOException when the credentials are refused, which is the
            // expected outcome here.
            AppRun.token(EMAIL, PASSWORD);
            throw new AssertionError("the old password still works");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("Unable to log in with provided credentials."));
        }
    }

    /** The field shows the app's own message; the save still goes out and the server refuses it. */
    @Test
    public void profileRefusesDigitsInANameAndAnEmptyAddress() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        MyEditText firstName = field(R.id.et_first);
        assertTrue(AppRun.idleUntil(() -> firstName.getText().equals("Anna"), 10000));

        // An empty address is refused with a toast, checked at once without waiting.
        field(R.id.et_address).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.valid_address_must_be_specified), ShadowToast.getTextOfLatestToast());

        field(R.id.et_address).setText("Marszałkowska 1, Warszawa");
        firstName.setText("Ann4");
        // The name is checked when the editor action moves on, so the letters-only error shows
        // before any save.
        firstName.getEditText().onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(activity.getString(R.string.error_lettters_special),
                String.valueOf(firstName.getTextInputLayout().getError()));
        // The field error does not block the save; the request is sent and the server's refusal
        // appears as a dialog.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(AppRun.idleUntil(() -> !dialogMessage().isEmpty(), 10000));
        assertEquals("A name can't contain digits.", dialogMessage());
        // The refused save leaves the stored first name unchanged.
        assertEquals("Anna", customer(PASSWORD).getAsJsonObject("user").get("first_name").getAsString());
    }

    @Test
    public void profileKeepsNamesWhenTheSettingsForbidUpdates() throws Exception {
        // With profile updates forbidden in the settings, the name field is disabled and the
        // licence-update entry is hidden.
        AppRun.startBackend(seed -> seed.getAsJsonObject("settings").addProperty("allow_profile_update", false));
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        MyEditText firstName = field(R.id.et_first);
        assertTrue(AppRun.idleUntil(() -> firstName.getText().equals("Anna"), 10000));
        assertFalse(firstName.getEditText().isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.update_drivers_license).getVisibility());

        // setText still changes a disabled field, but the save sends only the address, so the name
        // is not stored.
        firstName.setText("Maria");
        field(R.id.et_address).setText("Nowy Świat 15, Warszawa");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(AppRun.idleUntil(() -> customer(PASSWORD).get("mailing_address_display").getAsString()
                .startsWith("Nowy"), 10000));
        assertEquals("Anna", customer(PASSWORD).getAsJsonObject("user").get("first_name").getAsString());
    }

    /** Before the customer has arrived (the live data's sign-in refused), the change asks for nothing. */
    @Test
    public void passwordChangeBeforeTheCustomerArrivesDoesNothing() throws Exception {
        // The live-data sign-in is answered 401, so the customer never reaches the screen and the
        // fields stay empty.
        AppRun.startBackend(seed -> seed.add("answers",
                JsonParser.parseString("{\"POST firebase/accounts:signInWithCustomToken\":401}")));
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        assertEquals("", field(R.id.et_first).getText());

        activity.findViewById(R.id.button_change_password).performClick();
        // Idles a full second to give a request the chance to go out, then shows that no dialog
        // appeared.
        AppRun.idle(1000);
        assertEquals("", dialogMessage());
        // The old password still gives a token, so the password was not changed; this throws if it
        // was.
        AppRun.token(EMAIL, PASSWORD);
    }

    @Test
    public void licenceIsUpdatedWithAFutureExpiryAndTheAgreementOpens() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        activity.findViewById(R.id.update_drivers_license).performClick();
        // The profile only starts the update activity; it is built from that intent so its fields
        // can be filled.
        Intent update = shadowOf(activity).getNextStartedActivity();
        UpdateDriversLicenseActivity_ licence =
                Robolectric.buildActivity(UpdateDriversLicenseActivity_.class, update).setup().get();

        ((MyEditText) licence.findViewById(R.id.et_license)).setText("K7654321");
        ((MyEditText) licence.findViewById(R.id.et_dob)).setText("04/12/1990");
        MyEditText expiry = licence.findViewById(R.id.et_expiration);
        // An expiry date in the past is refused on the field, with no request sent.
        expiry.setText("05/01/2020");
        licence.findViewById(R.id.button_license_next).performClick();
        assertEquals(licence.getString(R.string.select_date_cannot_be_in_past),
                String.valueOf(expiry.getTextInputLayout().getError()));

        // Input is month/day/year; the server stores both this expiry and the birth date as
        // year-month-day.
        expiry.setText("05/01/2031");
        licence.findViewById(R.id.button_license_next).performClick();
        assertTrue(AppRun.idleUntil(() -> customer(PASSWORD).getAsJsonObject("license").get("license_number")
                .getAsString().equals("K7654321"), 10000));
        JsonObject license = customer(PASSWORD).getAsJsonObject("license");
        assertEquals("2031-05-01", license.get("license_expiry_date").getAsString());
        assertEquals("1990-04-12", license.get("date_of_birth").getAsString());

        // The agreement link opens a separate activity whose web view loads the backend's terms
        // page.
        licence.findViewById(R.id.view_membership_agreement).performClick();
        Intent agreement = shadowOf(licence).getNextStartedActivity();
        ViewMembershipAgreementActivity_ page =
                Robolectric.buildActivity(ViewMembershipAgreementActivity_.class, agreement).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://localhost:8089/about/tos", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scannedLicenceIsSentWithItsAddressAndTheScreenCloses() throws Exception {
        // No seed change beyond scanning being switched on.
        UpdateDriversLicenseActivity_ licence = scannedLicence(seed -> { });
        // The scan sent its expiry as year-month-day, while the field shows it as month/day/year.
        assertEquals("06/30/2032", ((MyEditText) licence.findViewById(R.id.et_expiration)).getText());

        // Tapping Next after the scan sends the licence and its address, then finishes the screen
        // with a success toast.
        licence.findViewById(R.id.button_license_next).performClick();
        assertTrue(AppRun.idleUntil(licence::isFinishing, 10000));
        assertEquals(licence.getString(R.string.drivers_license_successfully_updated),
                ShadowToast.getTextOfLatestToast());
        JsonObject license = customer(PASSWORD).getAsJsonObject("license");
        assertEquals("S1112223", license.get("license_number").getAsString());
        assertEquals("IL", license.get("license_issued_state").getAsString());
        // The stored display name joins the address line, city, subdivision and postal code with
        // spaces.
        assertEquals("1 Main St Springfield IL 62701",
                license.getAsJsonObject("license_mailing_address").get("display_name").getAsString());
    }

    /** The server refuses the scanned address: the error shows and the screen stays. */
    @Test
    public void scannedLicenceWhoseAddressIsRefusedKeepsTheScreen() throws Exception {
        // The address post is answered 500, so the save fails after the scan succeeded.
        UpdateDriversLicenseActivity_ licence = scannedLicence(seed -> seed.add("answers",
                JsonParser.parseString("{\"POST api/v1/carsharingcustomers/1/driver_license_address\":500}")));
        licence.findViewById(R.id.button_license_next).performClick();
        String refused = licence.getString(R.string.network_error_unable_to_complete_request);
        assertTrue(AppRun.idleUntil(() -> dialogMessage().equals(refused), 10000));
        // The screen stays open, so the scanned data is not lost.
        assertFalse(licence.isFinishing());
    }

    /** With the server out of reach the licence update ends its loading with an error. */
    @Test
    public void licenceUpdateWithoutTheServerShowsAnError() throws Exception {
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        activity.findViewById(R.id.update_drivers_license).performClick();
        UpdateDriversLicenseActivity_ licence = Robolectric.buildActivity(UpdateDriversLicenseActivity_.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((MyEditText) licence.findViewById(R.id.et_license)).setText("K7654321");
        ((MyEditText) licence.findViewById(R.id.et_dob)).setText("04/12/1990");
        ((MyEditText) licence.findViewById(R.id.et_expiration)).setText("05/01/2031");
        // Stops the backend only after the form is filled, so only the save meets the missing
        // server.
        Main.stop();
        licence.findViewById(R.id.button_license_next).performClick();
        String loading = licence.getString(R.string.progress_dialog_loading);
        // The loading must close rather than hang, and some error dialog must show.
        assertTrue(AppRun.idleUntil(() -> AppRun.progressClosed(loading), 10000));
        assertFalse(dialogMessage().isEmpty());
    }

    /**
     * The licence update from the profile with scanning on (seed changed as given), its Next tapped
     * and the document this run supplies handed back by the scan screen.
     */
    private UpdateDriversLicenseActivity_ scannedLicence(Consumer<JsonObject> seedChange) throws Exception {
        // Scanning is switched on first and the caller's change applied after it, so a caller can
        // override it.
        AppRun.startBackend(seed -> {
            seed.getAsJsonObject("settings").addProperty("jumio_enabled", true);
            seedChange.accept(seed);
        });
        // A fresh backend needs the customer registered again before the login.
        AppRun.registerCustomer(EMAIL, PASSWORD, "+48600100200");
        startLoggedIn();
        AppRun.openDrawerItem(activity, R.id.action_account);
        activity.findViewById(R.id.update_drivers_license).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        UpdateDriversLicenseActivity_ licence =
                Robolectric.buildActivity(UpdateDriversLicenseActivity_.class, update).setup().get();
        // Camera permission is granted before Next is tapped; the next lines expect that tap to
        // start the scan activity for a result.
        shadowOf(licence.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        licence.findViewById(R.id.button_license_next).performClick();
        // The scan request intent is taken so the reply can be matched to it in receiveResult.
        Intent scan = shadowOf(licence).getNextStartedActivityForResult().intent;
        // A copy of the scan intent gains the document fields, keeping whatever the update screen
        // put in its extras.
        Intent document = new Intent(scan).putExtra("idNumber", "S1112223").putExtra("dob", "1988-02-03")
                .putExtra("expiryDate", "2032-06-30").putExtra("addressLine", "1 Main St")
                .putExtra("city", "Springfield").putExtra("subdivision", "IL").putExtra("postCode", "62701");
        // The scan activity runs on the document intent; its result code and result intent go back
        // to the update screen as the return from the scan would.
        NetverifyActivity scanner = Robolectric.buildActivity(NetverifyActivity.class, document).setup().get();
        shadowOf(licence).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return licence;
    }

    /** The customer as the server has it, read with the password given. */
    private static JsonObject customer(String password) {
        // A fresh token is fetched on every call, so it reflects whatever password currently
        // works.
        try {
            return AppRun.api("GET", "v1/carsharingcustomers/", AppRun.token(EMAIL, password), null).getAsJsonArray().get(0)
                    .getAsJsonObject();
        } catch (IOException e) {
            // The checked IOException is wrapped so customer() can be called inside the idleUntil
            // conditions.
            throw new IllegalStateException(e);
        }
    }

    private void startLoggedIn() {
        activity = AppRun.launch(CarSharingActivity_.class);
        AppRun.logIn(activity, EMAIL, PASSWORD);
    }


    private MyEditText field(int id) {
        // Searches only the fragment container, where the profile's fields are.
        return activity.findViewById(R.id.layout_fragment_container).findViewById(id);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when no dialog is showing, so polls and equality checks never meet
        // a null.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
