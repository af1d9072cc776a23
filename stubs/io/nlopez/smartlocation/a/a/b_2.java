// Stand-in for SmartLocation: location request parameters (how often and after how many metres
// a new location is wanted). a = the preset the code uses: every second, any distance.
package io.nlopez.smartlocation.a.a;

public final class b_2 {
    public static final b_2 a = new b_2(1000, 0f);

    public final long interval;
    public final float distance;

    public b_2(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }
}
