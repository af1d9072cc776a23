// Stand-in for Google-Directions-Android: the routing task, made by its builder a_2 (a(mode),
// a(start, end), a(listener), a() = build) and run with execute(). There is no directions
// service here, so the route is the straight path from start to end: its great-circle length
// and the time it takes at the mode's speed (5 km/h walking), as "1.2 km" and "15 min".
package com.b.a;

import com.google.android.gms.maps.model.LatLng;
import com.routing.model.Route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class e extends com.b.a.a_2 {
    private final b_2 mode;
    private final LatLng start;
    private final LatLng end;
    private final f listener;

    e(b_2 mode, LatLng start, LatLng end, f listener) {
        this.mode = mode;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.b();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... params) {
        if (start == null || end == null) {
            return null;
        }
        double meters = com.google.maps.android.d_2.b(start, end);
        // Rounded to whole minutes and never below 1; for example, 1.2 km at 5 km/h gives 14.4, so
        // 14 min.
        long minutes = Math.max(1, Math.round(meters / 1000 / mode.kmPerHour * 60));
        String distance = String.format(Locale.US, "%.1f km", meters / 1000);
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(distance, minutes + " min", Arrays.asList(start, end)));
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (routes == null) {
            listener.a(new d_2("No route: start or end missing"));
        } else {
            listener.a(routes, 0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.a();
    }

    public static class a_2 {
        private b_2 mode;
        private LatLng start;
        private LatLng end;
        private f listener;

        public a_2 a(b_2 mode) {
            this.mode = mode;
            return this;
        }

        public a_2 a(LatLng start, LatLng end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public a_2 a(f listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without any check here, so missing points surface only later as a failure in
         * onPostExecute; the library's build() throws when there are fewer than two waypoints.
         */
        public e a() {
            return new e(mode, start, end, listener);
        }
    }
}
