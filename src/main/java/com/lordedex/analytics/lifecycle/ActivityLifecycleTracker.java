/*
 * Once registered on the Application, it hands each started and stopped activity to AppAnalytics,
 * looked up with that activity as context, so every visible stretch is reported as a start
 * followed by a stop.
 */
package com.lordedex.analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lordedex.analytics.AppAnalytics;

/**
 * Reports every activity's start and stop to AppAnalytics; the other lifecycle steps are not
 * tracked.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // getInstance is called on each event rather than cached, with the activity as the context
        // argument.
        AppAnalytics.getInstance(activity).trackActivityStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppAnalytics.getInstance(activity).trackActivityStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
