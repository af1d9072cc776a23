/*
 * Tests login, logout and password reset. Each test gets a fresh backend with one registered
 * customer, and the main activity is launched in setUp. Each test opens the login form through the
 * toolbar's login item, fills MyEditText fields and clicks. It then idles through AppRun until the
 * expected state appears: in SharedPreferences "Prefs", in a field's TextInputLayout error, or in
 * a dialog's texts. tearDown stops the backend after every test, even a failed one.
 */
package com.lordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.view.MyEditText;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private CarSharingActivity_ activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        // The customer is registered before launch so that the app's first requests already see
        // it. As the only customer, it is expected later with customerId 1.
        AppRun.registerCustomer("anna@example.com", "secret1", "+48600100200");
        activity = AppRun.launch(CarSharingActivity_.class);
        root = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    /** The toolbar's log in, e-mail and password, the map; then log out from the profile. */
    @Test
    public void logInAndOut() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        shadowOf(activity).clickMenuItem(R.id.action_login);
        AppRun.idle(100);
        // The mixed-case e-mail must still match the address registered in lower case for the
        // login to succeed.
        logIn("Anna@Example.com", "secret1");
        // loggedIn turning true marks the end of the login. The short idle after it lets the map
        // redraw signed in, so "Log in" is gone and the vehicle model "Citigo" is listed.
        assertTrue(AppRun.idleUntil(() -> prefs.getBoolean("loggedIn", false), 10000));
        AppRun.idle(300);
        List<String> texts = AppRun.texts(root);
        assertFalse(texts.toString(), texts.contains("Log in"));
        assertTrue(texts.toString(), texts.contains("Citigo"));
        assertEquals(1, prefs.getInt("customerId", 0));

        AppRun.openDrawerItem(activity, R.id.action_account);
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.button_logout) != null
                && activity.findViewById(R.id.button_logout).isShown(), 5000));
        activity.findViewById(R.id.button_logout).performClick();
        AppRun.idle(300);
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("loggedIn", true));
        // contains is checked rather than the values, so logout must remove these keys, not store
        // empty values under them.
        for (String key : new String[] {"authToken", "customerId", "customerName", "authTokenExpires"}) {
            assertFalse(key, prefs.contains(key));
        }
    }

    /** The login's checks: e-mail pattern, empty password, and the server's refusal of a wrong one. */
    @Test
    public void logInChecks() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        AppRun.idle(100);
        // "anna@example" has no dot in its domain, so the e-mail check refuses it and shows its
        // message as the field's error. Each later call refills both fields.
        logIn("anna@example", "secret1");
        assertEquals("Please enter a valid email.", error(R.id.met_email));
        logIn("anna@example.com", "");
        assertEquals("This field is required", error(R.id.met_password));

        // A well-formed wrong password passes both local checks, so only the server's refusal,
        // shown in a dialog, can end this step.
        logIn("anna@example.com", "wrong1");
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().contains("Unable to log in with provided credentials."), 5000));
    }

    /**
     * The dialog sends the number; an unknown one is refused, a known one gets a new password
     * by SMS. The device's locale names no country.
     */
    @Test
    public void forgotPasswordRefusesAnUnknownNumberAndTextsANewPasswordToAKnownOne() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        AppRun.idle(100);
        // The default locale is switched only around the click that opens the dialog. The finally
        // block restores it even if the click throws, so Locale.ENGLISH never leaks into later
        // tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        try {
            activity.findViewById(R.id.tv_forgot).performClick();
            AppRun.idle(100);
        } finally {
            Locale.setDefault(locale);
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MyEditText phone = dialog.findViewById(R.id.et_phone);
        // Sending with the number still empty must fail locally with the required-field error
        // before any country is chosen.
        dialog.findViewById(R.id.btn_send_password).performClick();
        assertEquals("This field is required", phone.getTextInputLayout().getError().toString());

        Spinner country = dialog.findViewById(R.id.country_codes);
        // indexOfLocale gives the adapter position of Poland. "600 999 999" with that country is
        // not the registered +48600100200, so the server refuses it.
        country.setSelection(((CountryCodeAdapter) country.getAdapter()).indexOfLocale(new Locale("pl", "PL")));
        phone.setText("600 999 999");
        dialog.findViewById(R.id.btn_send_password).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().toString().contains("There is no account with this phone number."), 5000));
        // This dismisses the refusal's dialog. The reset dialog's view, held in dialog, stays in
        // use for the second try.
        ShadowDialog.getLatestDialog().dismiss();

        // With Poland still selected, "600 100 200" matches the registered +48600100200, so a new
        // password is sent.
        phone.setText("600 100 200");
        dialog.findViewById(R.id.btn_send_password).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().contains("A new password was sent by text message."), 5000));
    }

    /**
     * Fills both fields and clicks sign in, then idles 100 ms. That is enough for the local field
     * checks; callers wait longer themselves for server answers.
     */
    private void logIn(String email, String password) {
        ((MyEditText) activity.findViewById(R.id.met_email)).setText(email);
        ((MyEditText) activity.findViewById(R.id.met_password)).setText(password);
        activity.findViewById(R.id.button_signin).performClick();
        AppRun.idle(100);
    }

    /**
     * Returns the error text shown by the TextInputLayout of the given field on the activity, or
     * null when the field shows none.
     */
    private String error(int field) {
        CharSequence error = ((MyEditText) activity.findViewById(field)).getTextInputLayout().getError();
        return error == null ? null : error.toString();
    }
}
