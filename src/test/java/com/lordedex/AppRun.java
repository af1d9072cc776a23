package com.lordedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordedex.backend.Main;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Runs the app the way the host does: the backend stand-in on this machine, then an activity
 * through create, start and resume, with the main looper idled while answers arrive.
 */
public final class AppRun {

    private AppRun() {
    }

    /** A fresh backend stand-in, seeded anew. */
    public static void startBackend() throws Exception {
        Main.start(Main.PORT);
    }

    public static void stopBackend() {
        Main.stop();
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle(500);
        return activity;
    }

    /** Idles the main looper for about the given time, so that network answers are delivered. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Idles the main looper until the condition holds; false when it still fails after timeoutMillis. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
