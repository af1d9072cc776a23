// Stand-in for the Answers kit of Fabric: no analytics service here; it logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static synchronized Answers getInstance() {
        // Made on demand here; Answers.getInstance returns the kit registered through Fabric.with
        // instead.
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "logLogin " + event);
    }
}
