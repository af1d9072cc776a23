/*
 * Robolectric tests that drive the car-sharing activity against the local backend, which AppRun
 * starts before each test and stops after it. Each test launches the activity itself, so the
 * permissions, location state and simulated fixes set up beforehand shape what the activity does
 * as it starts. Results are read through Robolectric shadows: the last permission request, the
 * next started intent, the latest dialog and the WebView's last loaded URL. The helpers at the end
 * build GPS fixes, find the showing zone dialog and check a call intent.
 */
package com.lordedex.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * From the start: the About screen and its web pages; calling member support; the
 * location permission and the prompt when location is off; the notification zones.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSupportLocationTest {
    /**
     * Both location permissions, in the order the activity is expected to request them; the tests
     * compare only the first entry of the request.
     */
    private static final String[] LOCATION =
            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Grant results that line up index for index with LOCATION, so both arrays must keep the same
     * length.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Assigned by each test when it launches the activity; dropStartedActivities reads it, so it
     * may only run after the launch.
     */
    private CarSharingActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // A running backend is needed before launch, because the activity talks to it while
        // starting.
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachWebPage() {
        activity = AppRun.launch(CarSharingActivity_.class);
        AppRun.openDrawerItem(activity, R.id.action_about);
        // The version text is compared literally, so this assertion has to change with every new
        // version.
        assertEquals("V 1.9.0 (308)", ((TextView) activity.findViewById(R.id.tv_build_code)).getText().toString());

        // Parallel arrays: index i pairs the row to tap, the path expected after /about/ and the
        // toolbar title; for example, i = 2 taps the terms row and expects the tos page with the
        // about_tos title.
        int[] rows = {R.id.layout_about_how, R.id.layout_about_faq, R.id.layout_about_terms, R.id.layout_about_privacy,
                R.id.layout_about_parking};
        String[] pages = {"how", "faq", "tos", "privacy", "parking"};
        int[] titles = {R.string.about_how, R.string.about_faq, R.string.about_tos, R.string.about_privacy,
                R.string.about_parking_guidelines};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // Idling runs the posted work, so the web fragment is in place before it is looked up
            // by its tag.
            AppRun.idle(200);
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG));
            WebView web = activity.findViewById(R.id.layout_fragment_container).findViewById(R.id.webview);
            assertEquals("http://localhost:8089/about/" + pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(activity.getString(titles[i]), String.valueOf(activity.getSupportActionBar().getTitle()));
            // Going back returns to the About screen, so the next pass can find and tap its row
            // and reads a fresh WebView.
            activity.onBackPressed();
            AppRun.idle(200);
        }
    }

    @Test
    public void supportCallsTheDispatcherNumberFromTheSettings() {
        activity = AppRun.launch(CarSharingActivity_.class);
        // Without the phone permission the app asks for it; once granted, it calls.
        AppRun.openDrawerItem(activity, R.id.action_customer_support);
        // Without CALL_PHONE, the support item must ask for that permission rather than place a
        // call.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Earlier intents are drained, so the next read returns the call made by the permission
        // result and not an older intent.
        dropStartedActivities();
        // Robolectric does not answer the request by itself, so the grant is handed to the
        // activity here with the request code it is expected to check.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall(shadowOf(activity).getNextStartedActivity());

        // With the permission, the toolbar's support item asks first.
        shadowOf(activity).clickMenuItem(R.id.action_call_support);
        // When the permission is already held, the toolbar item first shows a confirm dialog, and
        // the call starts only after its positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.call_support_message), String.valueOf(shadowOf(confirm).getTitle()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
        assertCall(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationIsAskedForAndLocationOffOffersTheSettings() {
        // Location is turned off before launch, so the activity finds it off during its own
        // start-up.
        LocationManager locations =
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        activity = AppRun.launch(CarSharingActivity_.class);
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        dropStartedActivities();
        // Granting location while location is off brings up the enable-location prompt; its
        // positive button must open the system location source settings.
        activity.onRequestPermissionsResult(11, LOCATION, GRANTED);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.enable_location_permission_title),
                String.valueOf(shadowOf(prompt).getTitle()));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void enteringANotificationZoneShowsItsDialogOnce() {
        // Permissions are granted on the application before launch, so the activity takes fixes at
        // once and never asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager locations =
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(locations);
        // The first fix lies outside the zone: even after a second of idling, no zone dialog may
        // appear.
        gps.simulateLocation(at(52.2500, 21.0500));
        activity = AppRun.launch(CarSharingActivity_.class);
        AppRun.idle(1000);
        assertNull(zoneDialog());

        gps.simulateLocation(at(52.2477, 21.0139));
        AppRun.idle(200);
        Dialog dialog = zoneDialog();
        assertNotNull(dialog);
        assertEquals("Paid parking zone",
                ((TextView) dialog.findViewById(R.id.notification_title)).getText().toString());
        dialog.findViewById(R.id.notification_button).performClick();

        // Leaving the zone and entering it again in the same activity must not show the dialog a
        // second time once it has been closed with its button.
        gps.simulateLocation(at(52.2500, 21.0500));
        gps.simulateLocation(at(52.2477, 21.0139));
        AppRun.idle(200);
        assertNull(zoneDialog());
    }

    /** Forgets the activities started so far (the system's permission screens). */
    private void dropStartedActivities() {
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue; the empty body is the whole job.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    private static Location at(double lat, double lng) {
        // Each fix gets a fixed 5 m accuracy and the current time, so every simulated position
        // carries a fresh timestamp.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Dialog zoneDialog() {
        // Only the latest dialog is checked, so a zone dialog hidden behind a later dialog reads
        // as absent; a dialog counts only if it is showing and holds the notification title view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean zone = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.notification_title) != null;
        return zone ? dialog : null;
    }

    private static void assertCall(Intent call) {
        // The call must be a direct ACTION_CALL to exactly this number, not a dial screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+48221234567", call.getDataString());
    }

}
