/*
 * Performs process-wide setup when the application starts. It builds the graph and installs a
 * default EventBus that logs subscriber exceptions and events with no subscriber. It then runs
 * several library initialisers and hands the application context to the location tracker and
 * customer cache singletons. Finally it configures connectivity monitoring, records an app launch
 * and registers a lifecycle tracker for every activity.
 */
package com.lordedex.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import de.greenrobot.event.EventBus;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.facebook.a.f;
import com.facebook.g;
import com.lordedex.analytics.AppAnalytics;
import com.lordedex.analytics.lifecycle.ActivityLifecycleTracker;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.LocationTracker;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

public class MyApplication extends MultiDexApplication {
    
	private com.f.a.a_2 graph;
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        this.graph = new ComponentFactory().createGraph(this);
        
        // The application context lives as long as the process, so it is the one handed to the
        // long-lived singletons below.
        Context ctx = this.getApplicationContext();
        
        // installDefaultEventBus makes this configured bus the one EventBus.getDefault() returns;
        // the library throws if a default bus already exists, so this must come before any
        // getDefault call.
        EventBus.builder()
        .logSubscriberExceptions(true)
        .logNoSubscriberMessages(true)
        .installDefaultEventBus();
        
        g.a(ctx);
        com.facebook.b.a_2.a(this, new com.facebook.b.a_2.a_3() {

            @Override
            public void a(com.facebook.b.a_2 result) {
            }
        });
        f.a(this);
        
        // Start singletons
        LocationTracker.getInstance().setContext(ctx);
        
        // Init Fabric
        io.a.a.a.c_2.a(this, new Crashlytics(), new Answers(), new Beta());
        
        // init customer cache
        CustomerCache.getInstance().init(ctx);

        // connections
        ConnectionBuddyConfiguration mobileNetworkConfiguration
          = new ConnectionBuddyConfiguration.Builder(this).build();
        ConnectionBuddy.getInstance().init(mobileNetworkConfiguration);
        
        // app tracking
        AppAnalytics.getInstance(this).trackAppLaunch();
        // activity tracking
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
