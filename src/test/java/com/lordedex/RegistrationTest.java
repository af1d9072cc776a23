/*
 * Walks the registration activity through the five ViewPager steps: account, profile, payment,
 * licence and phone, at positions 0 to 4. Pages are fetched as the fragments tagged
 * "android:switcher:<pager id>:<position>", and fields are filled through MyEditText. Each Next
 * click is followed by waiting for the pager's current item to advance. Tests reach the activity
 * either from the main screen's login overlay through signUp, or by building it directly for a
 * customer whose earlier steps were done through AppRun.api. Checks cover field errors, server
 * refusals, a backend stopped with Main.stop, and activity recreation.
 */
package com.lordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.activity.RegistrationActivity_;
import com.lordedex.activity.TOSActivity_;
import com.lordedex.backend.Main;
import com.jumio.nv.NetverifyActivity;
import com.google.gson.JsonObject;
import com.lordedex.carsharing.omni.R;
import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.view.MyEditText;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Registration, every step, from the login overlay's sign-up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The controller is kept so a test can recreate the activity. activity and pager must then be
     * read again from it, since recreate replaces the instance.
     */
    private ActivityController<RegistrationActivity_> controller;
    private RegistrationActivity_ activity;
    private ViewPager pager;

    /** From the start's login overlay, "Sign up" opens the registration. */
    private void signUp() throws Exception {
        // signUp starts the backend itself, so a test that calls it must not start one first;
        // tearDown stops it.
        AppRun.startBackend();
        CarSharingActivity_ main = AppRun.launch(CarSharingActivity_.class);
        shadowOf(main).clickMenuItem(R.id.action_login);
        AppRun.idle(100);
        main.findViewById(R.id.button_register).performClick();
        // The click only records an intent. Its target is checked, and the registration activity
        // is then built from that same intent so any extras reach it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity_.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(RegistrationActivity_.class, started).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager_registration);
        AppRun.idle(300);
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void registerEveryStep() throws Exception {
        signUp();
        View page = page(0);
        sendAccount(page);
        // The move to the next page is awaited for up to ten seconds rather than asserted at once.
        assertTrue("profile step", AppRun.idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        page = page(1);
        type(page, R.id.et_first_name, "Jan");
        type(page, R.id.et_last_name, "Kowalski");
        page.findViewById(R.id.button_profile_next).performClick();
        assertTrue("payment step", AppRun.idleUntil(() -> pager.getCurrentItem() == 2, 10000));

        page = page(2);
        // The card scanned with card.io fills the form; its CVV is typed.
        assertTrue(page.findViewById(R.id.layout_scan).isShown());
        // The scanned number is shown grouped by fours, and the month and year are joined as
        // MM/YYYY. For example, 12 and 2030 become "12/2030".
        AppRun.scanCard(activity, page.findViewById(R.id.layout_scan), "4242424242424242", 12, 2030);
        ViewGroup card = page.findViewById(R.id.credit_card_form);
        // The card form's children are read by index: 0 is the number, 1 the expiry, 2 the CVV.
        assertEquals("4242 4242 4242 4242", ((EditText) card.getChildAt(0)).getText().toString());
        assertEquals("12/2030", ((EditText) card.getChildAt(1)).getText().toString());
        ((EditText) card.getChildAt(2)).setText("123");
        page.findViewById(R.id.button_payment_next).performClick();
        assertTrue("licence step", AppRun.idleUntil(() -> pager.getCurrentItem() == 3, 10000));
        page = page(3);
        type(page, R.id.et_license, "PL 0012345");
        type(page, R.id.et_dob, "07/04/1990");
        page.findViewById(R.id.button_license_next).performClick();
        assertTrue("phone step", AppRun.idleUntil(() -> pager.getCurrentItem() == 4, 10000));

        page = page(4);
        // The number typed as "600 300 400" on the account step comes back on this page formatted
        // as "(600) 300-400".
        assertEquals("(600) 300-400", ((MyEditText) page.findViewById(R.id.et_confirm_phone)).getText());
        // The first code is kept to show that the resend issues a different one. The code finally
        // typed is always the latest.
        String firstCode = AppRun.lastVerificationCode();
        page.findViewById(R.id.layout_resend).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().contains("Your phone number is confirmed."), 5000));
        assertNotEquals(firstCode, AppRun.lastVerificationCode());
        type(page, R.id.et_confirmation_code, AppRun.lastVerificationCode());
        page.findViewById(R.id.button_confirm_next).performClick();
        // Confirming finishes the registration activity. Its next started intent is then used to
        // build the main activity.
        assertTrue(AppRun.idleUntil(activity::isFinishing, 5000));

        Intent next = shadowOf(activity).getNextStartedActivity();
        CarSharingActivity_ main = Robolectric.buildActivity(CarSharingActivity_.class, next).setup().get();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        assertTrue("logged in", AppRun.idleUntil(() -> prefs.getBoolean("loggedIn", false), 10000));
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent from the queue, so it could not be read a second time.
        Intent[] terms = new Intent[1];
        assertTrue("new terms to accept", AppRun.idleUntil(() -> (terms[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(TOSActivity_.class.getName(), terms[0].getComponent().getClassName());
        // The hidden PIN is a random one of this account's own, not a PIN every account shares.
        String pin = AppRun.api("GET", "v1/carsharingcustomers/", AppRun.token("jan@example.com", "secret1"), null)
                .getAsJsonArray().get(0).getAsJsonObject().get("pin_number").getAsString();
        assertTrue(pin, pin.matches("\\d{4}") && !pin.equals("1234"));
    }

    /**
     * The account step's checks (e-mail, password rule, an e-mail already taken, no network) and the
     * profile's names, on a device whose locale names no country.
     */
    @Test
    public void accountAndProfileChecks() throws Exception {
        // The locale is switched only around signUp and restored in finally, so the account page
        // opens with a locale that names no country.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        try {
            signUp();
        } finally {
            Locale.setDefault(locale);
        }
        AppRun.api("POST", "v1/carsharingcustomers/", null, "{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"phone_number\":\"+48600100200\"}");
        View page = page(0);
        selectCountry(page, "PL");
        type(page, R.id.et_email, "jan@example");
        type(page, R.id.et_cell, "600 300 400");
        // "secret" has six characters but no digit, so the password rule refuses it once the
        // e-mail is valid.
        type(page, R.id.et_password, "secret");
        page.findViewById(R.id.button_customer_next).performClick();
        assertEquals("Please enter a valid email.", error(page, R.id.et_email));
        type(page, R.id.et_email, "anna@example.com");
        page.findViewById(R.id.button_customer_next).performClick();
        assertEquals("The password needs at least six characters, with a letter and a digit.", error(page, R.id.et_password));
        type(page, R.id.et_password, "secret1");
        page.findViewById(R.id.button_customer_next).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().toString().contains("A user with that email already exists."), 5000));
        ShadowDialog.getLatestDialog().dismiss();

        // With the backend stopped, the send must end its loading with an error. After
        // AppRun.startBackend, the same page is sent again and must advance.
        Main.stop();
        type(page, R.id.et_email, "jan@example.com");
        page.findViewById(R.id.button_customer_next).performClick();
        assertTrue(AppRun.idleUntil(AppRun::errorAfterLoading, 5000));
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.startBackend();
        page.findViewById(R.id.button_customer_next).performClick();
        assertTrue("profile step", AppRun.idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        page = page(1);
        // "Jan2" contains a digit, which the first-name check refuses.
        type(page, R.id.et_first_name, "Jan2");
        type(page, R.id.et_last_name, "Kowalski");
        page.findViewById(R.id.button_profile_next).performClick();
        assertEquals("Please enter your first name.", error(page, R.id.et_first_name));
    }

    /** Turning the device while the account is sent: the answer finds the step gone, and the new one stays. */
    @Test
    public void rotatingWhileTheAccountIsSentKeepsTheRegistration() throws Exception {
        signUp();
        sendAccount(page(0));
        // The activity is recreated right after the account is sent. The one-second idle lets the
        // answer arrive at the destroyed step, and the recreated pager must still be shown.
        controller.recreate();
        AppRun.idle(1000);
        assertTrue(controller.get().findViewById(R.id.pager_registration).isShown());
    }

    /**
     * The licence scan through the scanner stand-in fills the licence number and birth date; the
     * birth date's checks; the scanned address goes with the licence. The customer made account,
     * profile and card through the API; the app resumes the registration as for a logged-in user.
     */
    @Test
    public void licenceScanAndChecks() throws Exception {
        // jumio_enabled makes the licence step's Next start the scanner for a result instead of
        // sending the form.
        AppRun.startBackend(seed -> seed.getAsJsonObject("settings").addProperty("jumio_enabled", true));
        AppRun.api("POST", "v1/carsharingcustomers/", null, "{\"email\":\"jan@example.com\",\"password\":\"secret1\",\"phone_number\":\"+48600300400\"}");
        String token = AppRun.api("POST", "v2/authenticate/", null, "{\"username\":\"jan@example.com\",\"password\":\"secret1\"}")
                .getAsJsonObject().get("auth_token").getAsString();
        AppRun.api("PATCH", "v1/carsharingcustomers/1/", token, "{\"first_name\":\"Jan\",\"last_name\":\"Kowalski\",\"pin_number\":\"1234\"}");
        AppRun.api("POST", "v1/carsharingcustomers/1/cards/", token, "{\"stripe_token\":\"tok_visa_4242\"}");
        // Stores the token, loggedIn and customerId 1, so the activity resumes the registration at
        // the licence step, position 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                .putString("authToken", token).putBoolean("loggedIn", true).putInt("customerId", 1).apply();
        // Camera permission is granted ahead of time so that starting the scan does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(RegistrationActivity_.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager_registration);
        assertTrue("licence step", AppRun.idleUntil(() -> pager.getCurrentItem() == 3, 10000));

        View page = page(3);
        page.findViewById(R.id.button_license_next).performClick();
        AppRun.idle(100);
        // The intent the licence step started for a result is reused. Extras for document number,
        // birth date and address are added, and NetverifyActivity is built from it. Its result
        // code and intent are then handed back to the registration activity as the answer to that
        // request.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Intent document = new Intent(scan.intent).putExtra("idNumber", "PL0098765").putExtra("dob", "1985-03-02")
                .putExtra("addressLine", "Marszalkowska 104").putExtra("city", "Warszawa").putExtra("postCode", "00-017");
        NetverifyActivity scanner = Robolectric.buildActivity(NetverifyActivity.class, document).setup().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppRun.idle(100);
        MyEditText license = page.findViewById(R.id.et_license);
        MyEditText birth = page.findViewById(R.id.et_dob);
        assertEquals("PL0098765", license.getText());
        // The birth date arrives as "1985-03-02" and is shown as MM/DD/YYYY, "03/02/1985".
        assertEquals("03/02/1985", birth.getText());

        // The same date typed in its scanned form fails the format check. "03/02/2099" then passes
        // the format but is refused as a date in the future.
        birth.setText("1985-03-02");
        page.findViewById(R.id.button_license_next).performClick();
        assertEquals("Please enter the date of birth as MM/DD/YYYY.", birth.getTextInputLayout().getError().toString());
        birth.setText("03/02/2099");
        page.findViewById(R.id.button_license_next).performClick();
        assertEquals("The date cannot be in the future.", birth.getTextInputLayout().getError().toString());
        birth.setText("03/02/1985");
        page.findViewById(R.id.button_license_next).performClick();
        assertTrue("phone step", AppRun.idleUntil(() -> pager.getCurrentItem() == 4, 10000));
        JsonObject licence = AppRun.api("GET", "v1/carsharingcustomers/", token, null).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("license");
        assertEquals("PL0098765", licence.get("license_number").getAsString());
        // The scanned address line, city and post code are joined with single spaces into the
        // licence mailing address's display name.
        assertEquals("Marszalkowska 104 Warszawa 00-017",
                licence.getAsJsonObject("license_mailing_address").get("display_name").getAsString());

        // The phone step: the device turned while a code is resent, then the network gone.
        page(4).findViewById(R.id.layout_resend).performClick();
        // Recreation follows the resend click directly, so its answer may reach the destroyed
        // activity. activity and pager are read again from the controller.
        controller.recreate();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager_registration);
        String loading = activity.getString(R.string.getting_customer_registration_page);
        // The wait ends only when the progress dialog with this loading text has closed and the
        // pager is back at the phone step.
        assertTrue("phone step again", AppRun.idleUntil(() -> AppRun.progressClosed(loading) && pager.getCurrentItem() == 4, 10000));
        // With the backend stopped, both the resend and the confirmation must end their loading
        // with an error.
        Main.stop();
        page = page(4);
        type(page, R.id.et_confirm_phone, "600 300 400");
        page.findViewById(R.id.layout_resend).performClick();
        assertTrue(AppRun.idleUntil(AppRun::errorAfterLoading, 5000));
        ShadowDialog.getLatestDialog().dismiss();
        type(page, R.id.et_confirmation_code, "123456");
        page.findViewById(R.id.button_confirm_next).performClick();
        assertTrue(AppRun.idleUntil(AppRun::errorAfterLoading, 5000));
    }

    /** Fills the account step (Poland, Jan@Example.com, 600 300 400, secret1) and taps Next. */
    private static void sendAccount(View page) {
        selectCountry(page, "PL");
        type(page, R.id.et_email, "Jan@Example.com");
        type(page, R.id.et_cell, "600 300 400");
        type(page, R.id.et_password, "secret1");
        page.findViewById(R.id.button_customer_next).performClick();
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page fragment with the pager id and position. This
        // returns that fragment's root view.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_registration + ":" + position);
        return fragment.getView();
    }

    private static String error(View page, int field) {
        CharSequence error = ((MyEditText) page.findViewById(field)).getTextInputLayout().getError();
        return error == null ? null : error.toString();
    }

    private static void type(View page, int field, String text) {
        ((MyEditText) page.findViewById(field)).setText(text);
    }

    private static void selectCountry(View page, String country) {
        Spinner spinner = page.findViewById(R.id.country_codes);
        // Builds a locale that has only its country set, for example "PL", and selects the entry
        // indexOfLocale returns for it.
        spinner.setSelection(((CountryCodeAdapter) spinner.getAdapter()).indexOfLocale(new Locale("", country)));
    }
}
