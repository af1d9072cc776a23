/*
 * Robolectric tests of the rental's lock and damage flows against the local backend, with one
 * customer registered before each test. Every test first calls reserve, which logs in at a given
 * position, picks and reserves a car, waits for its confirmation and then places the device so the
 * next fix measures the distance to the car. Backend effects are checked by capturing the
 * backend's log output around an action with backendOutput and searching it for expected lines.
 * The lock dialog is a DialogFragment found by its tag, and its buttons are looked up again on
 * each use.
 */
package com.lordedex.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.lordedex.AppRun;
import com.lordedex.activity.CarSharingActivity_;
import com.lordedex.carsharing.omni.R;
import com.lordedex.fragment.BaseLockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Unlock to start (distance rule), lock, park and end in the lock dialog; report damage. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private CarSharingActivity_ activity;

    @Before
    public void setUp() throws Exception {
        AppRun.startBackend();
        // reserve logs in with these same credentials, so the two must stay in step.
        AppRun.registerCustomer("anna@example.com", "secret1", "+48500100200");
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    /** Logs in at the given position, picks the vehicle from the list, reserves it and waits for the car's yes. */
    private void reserve(String plate, double lat, double lng) {
        activity = AppRun.startAndPick("anna@example.com", "secret1", plate, lat, lng);
        activity.findViewById(R.id.button_reserve).performClick();
        // The cancel-reservation button showing is taken as the car's acceptance; the test fails
        // if it does not show within 10 seconds.
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.button_cancel_reservation).isShown(), 10000));
        // The next fix measures the distance to the reserved car.
        AppRun.placeDevice(lat, lng);
        AppRun.idle(100);
    }

    private View lockDialogButton(int id) {
        // The fragment may be added only after the tap has been processed, so this waits up to 5
        // seconds; if it never appears, the cast yields null and getDialog fails the test.
        AppRun.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(BaseLockFragment.TAG) != null, 5000);
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseLockFragment.TAG);
        return lock.getDialog().findViewById(id);
    }

    @Test
    public void unlockStartsTheRentalThenParkAndEndInTheLockDialog() throws Exception {
        // At this position the unlock goes ahead, unlike the position used in
        // unlockFartherThanTheSettingShowsTheDistance.
        reserve("WA 1002F", 52.2297, 21.0122);
        // Only backend output written while the lambda runs is captured, so every action whose log
        // is checked must run inside it.
        String log = AppRun.backendOutput(() -> {
            activity.findViewById(R.id.iv_lock).performClick();
            // The first unlock shows the damage report first; done with nothing marked goes on.
            assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.img_damageFront) != null
                    && activity.findViewById(R.id.img_damageFront).isShown(), 5000));
            assertTrue(activity.findViewById(R.id.hdr1).isShown());
            // Pressing done with no side marked moves on to the rental, which shows the count-up
            // label.
            shadowOf(activity).clickMenuItem(R.id.action_done);
            assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(activity,
                    activity.getString(R.string.countup_label)) != null, 10000));
        });
        // The captured log must show rental 1 being booked by the first unlock and the PATCH sent
        // to that rental.
        assertTrue(log, log.contains("rental 1 booked: first unlock of WA 1002F"));
        assertTrue(log, log.contains("PATCH /api/v1/rentals/1/"));
        // The unlock progress dialog must close before the lock flow starts.
        assertTrue(AppRun.idleUntil(() -> AppRun.progressClosed(activity.getString(R.string.rental_door_unlock_message)), 5000));

        activity.findViewById(R.id.iv_lock).performClick();
        // Locking keeps the lock dialog open and hides its unlock button, leaving park and end
        // booking as the next choices.
        lockDialogButton(R.id.button_lock).performClick();
        assertFalse(lockDialogButton(R.id.button_unlock).isShown());
        log = AppRun.backendOutput(() -> {
            lockDialogButton(R.id.button_park_and_come_back).performClick();
            AppRun.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(BaseLockFragment.TAG) == null, 5000);
            // The extra 1.5 seconds after the dialog closes let the lock reach the backend's log
            // before the capture ends.
            AppRun.idle(1500);
        });
        assertTrue(log, log.contains("car WA 1002F: doors locked"));
        assertTrue(AppRun.idleUntil(() -> AppRun.progressClosed(activity.getString(R.string.rental_door_lock_message)), 5000));

        // The same lock-then-choose sequence as before, this time ending the booking instead of
        // parking.
        activity.findViewById(R.id.iv_lock).performClick();
        lockDialogButton(R.id.button_lock).performClick();
        log = AppRun.backendOutput(() -> {
            lockDialogButton(R.id.button_end_booking).performClick();
            // The ended rental comes back through the feed as one to rate.
            assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.layout_stars) != null
                    && activity.findViewById(R.id.layout_stars).isShown(), 10000));
        });
        assertTrue(log, log.contains("rental 1 ended"));
    }

    @Test
    public void unlockFartherThanTheSettingShowsTheDistance() {
        // A different latitude puts the device beyond the allowed distance, so the unlock is
        // refused with a proximity alert.
        reserve("WA 1002F", 52.2340, 21.0122);
        activity.findViewById(R.id.iv_lock).performClick();
        // The alert is read right after the tap, with no idling, so it must be shown synchronously
        // by the click.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlock_proximity_title), shadowOf(alert).getTitle().toString());
        // The message must include the distance it reports, 350.
        assertTrue(shadowOf(alert).getMessage().toString(), shadowOf(alert).getMessage().toString().contains("350"));
    }

    @Test
    public void damageShowsExistingReportsAndSendsANewOne() throws Exception {
        // A different car, whose seeded damage report blocks its driver side.
        reserve("WA 1003O", 52.2401, 21.0290);
        activity.findViewById(R.id.iv_damage).performClick();
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.img_damageFront) != null
                && activity.findViewById(R.id.img_damageFront).isShown(), 5000));
        // The seeded report of this car is on its left side.
        assertFalse(activity.findViewById(R.id.img_damageDriver).isEnabled());
        // Tapping a free side opens the type list, whose item 1 must read Dent.
        activity.findViewById(R.id.img_damageFront).performClick();
        ListView list = typeList();
        assertEquals("Dent", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(1);
        // Back in the app after leaving it, the sides are loaded anew and the pick stays the
        // front's: a tap takes it back, without asking for a type, and the next makes it again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        // One second of idling lets the sides load again after the resume.
        AppRun.idle(1000);
        activity.findViewById(R.id.img_damageFront).performClick();
        // A null list shows that the tap took the pick back without asking for a type.
        assertNull(typeList());
        activity.findViewById(R.id.img_damageFront).performClick();
        shadowOf(typeList()).performItemClick(1);
        String log = AppRun.backendOutput(() -> {
            shadowOf(activity).clickMenuItem(R.id.action_done);
            assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.img_damageFront) == null
                    || !activity.findViewById(R.id.img_damageFront).isShown(), 5000));
        });
        // Exactly one damage must reach the backend, so the pick that was undone and made again is
        // sent once.
        assertTrue(log, log.contains("1 damage(s) reported on vehicle 3 by customer 1"));
    }

    /** The list of the damage type dialog that is showing, or null. */
    private static ListView typeList() {
        // Keeps the last showing support AlertDialog among all shown dialogs, so an older dialog
        // that is still open is passed over.
        ListView list = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.support.v7.app.AlertDialog) {
                list = ((android.support.v7.app.AlertDialog) dialog).getListView();
            }
        }
        return list;
    }
}
