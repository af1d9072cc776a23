// Stand-in for Google-Directions-Android: the base of the routing task, with the travel modes
// (b_2) and the speed each one is timed at.
package com.b.a;

import android.os.AsyncTask;

import com.routing.model.Route;

import java.util.ArrayList;

public abstract class a_2 extends AsyncTask<Void, Void, ArrayList<Route>> {

    public enum b_2 {
        /**
         * Only walking exists here, with a speed; the library also has driving, biking and transit
         * modes.
         */
        WALKING(5.0);

        final double kmPerHour;

        b_2(double kmPerHour) {
            this.kmPerHour = kmPerHour;
        }
    }
}
