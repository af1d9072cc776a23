package com.lordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.lordedex.carsharing.omni.R;
import com.lordedex.countrycode.CountryCodeAdapter;
import com.lordedex.view.MyEditText;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: registration, every step, from the login overlay's sign-up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RegistrationActivity_ activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        CarSharingActivity_ main = AppRun.launch(CarSharingActivity_.class);
        shadowOf(main).clickMenuItem(R.id.action_login);
        AppRun.idle(100);
        main.findViewById(R.id.button_register).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity_.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(RegistrationActivity_.class, started).setup().get();
        pager = activity.findViewById(R.id.pager_registration);
        AppRun.idle(300);
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void registerEveryStep() throws Exception {
        View page = page(0);
        country(page, "PL");
        type(page, R.id.et_email, "Jan@Example.com");
        type(page, R.id.et_cell, "600 300 400");
        type(page, R.id.et_password, "secret1");
        page.findViewById(R.id.button_customer_next).performClick();
        assertTrue("profile step", AppRun.idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        page = page(1);
        type(page, R.id.et_first_name, "Jan");
        type(page, R.id.et_last_name, "Kowalski");
        page.findViewById(R.id.button_profile_next).performClick();
        assertTrue("payment step", AppRun.idleUntil(() -> pager.getCurrentItem() == 2, 10000));

        page = page(2);
        ViewGroup card = page.findViewById(R.id.credit_card_form);
        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4242");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        AppRun.idle(500);
        System.out.println("DEBUG page2 " + AppRun.texts(page));
        page.findViewById(R.id.button_payment_next).performClick();
        assertTrue("licence step", AppRun.idleUntil(() -> pager.getCurrentItem() == 3, 10000));
        page = page(3);
        type(page, R.id.et_license, "PL 0012345");
        type(page, R.id.et_dob, "07/04/1990");
        page.findViewById(R.id.button_license_next).performClick();
        assertTrue("phone step", AppRun.idleUntil(() -> pager.getCurrentItem() == 4, 10000));

        page = page(4);
        assertEquals("(600) 300-400", ((MyEditText) page.findViewById(R.id.et_confirm_phone)).getText());
        String first = AppRun.lastVerificationCode();
        page.findViewById(R.id.layout_resend).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.dialogTexts().contains("Your phone number is confirmed."), 5000));
        assertNotEquals(first, AppRun.lastVerificationCode());
        type(page, R.id.et_confirmation_code, AppRun.lastVerificationCode());
        page.findViewById(R.id.button_confirm_next).performClick();
        assertTrue(AppRun.idleUntil(activity::isFinishing, 5000));

        Intent next = shadowOf(activity).getNextStartedActivity();
        CarSharingActivity_ main = Robolectric.buildActivity(CarSharingActivity_.class, next).setup().get();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        assertTrue("logged in", AppRun.idleUntil(() -> prefs.getBoolean("loggedIn", false), 10000));
        assertFalse(AppRun.texts(main.getWindow().getDecorView()).contains("Log in"));
    }

    private View page(int position) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_registration + ":" + position);
        return fragment.getView();
    }

    private static void type(View page, int field, String text) {
        ((MyEditText) page.findViewById(field)).setText(text);
    }

    private static void country(View page, String country) {
        Spinner spinner = page.findViewById(R.id.country_codes);
        spinner.setSelection(((CountryCodeAdapter) spinner.getAdapter()).indexOfLocale(new Locale("", country)));
    }
}
