// Stand-in for SmartLocation: a geofence zone (a() = its id), made by its builder a_3(id):
// a(int) = transitions to report (1 enter, 2 exit, 4 dwell; summed), a(long) = how long it lasts
// in ms (-1 for ever), a(double) = latitude, b(double) = longitude, a(float) = radius in metres,
// a() = build.
package io.nlopez.smartlocation.geofencing.a;

public class a_2 {
    public final String requestId;
    public final int transition;
    public final long expiration;
    public final double latitude;
    public final double longitude;
    public final float radius;

    a_2(a_3 builder) {
        requestId = builder.requestId;
        transition = builder.transition;
        expiration = builder.expiration;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
    }

    public String a() {
        return requestId;
    }

    public static class a_3 {
        private final String requestId;
        private int transition;
        private long expiration;
        private double latitude;
        private double longitude;
        private float radius;

        public a_3(String requestId) {
            this.requestId = requestId;
        }

        public a_3 a(int transition) {
            this.transition = transition;
            return this;
        }

        public a_3 a(long expiration) {
            this.expiration = expiration;
            return this;
        }

        public a_3 a(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public a_3 b(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public a_3 a(float radius) {
            this.radius = radius;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
