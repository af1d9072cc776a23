// Stand-in for android-maps-utils: the distance-based clustering algorithm. a(items, zoom) groups
// the items: taking them in order, each item not yet grouped starts a cluster at its position that
// takes every other ungrouped item within 100 dp of it on the map at that zoom (Web Mercator,
// 256 dp world at zoom 0).
package com.google.maps.android.a.a;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class b_2<T extends ClusterItem> {
    private static final double SPAN_DP = 100;

    public Set<Cluster<T>> a(Collection<T> items, float zoom) {
        // Uses the zoom as given, whereas the real algorithm first truncates it to a whole number,
        // so there clusters change only at whole zoom levels.
        double halfSpan = SPAN_DP / (256 * Math.pow(2, zoom)) / 2;
        List<T> left = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            LatLng center = left.get(0).getPosition();
            List<T> members = new ArrayList<>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                LatLng position = item.getPosition();
                if (Math.abs(x(position) - x(center)) <= halfSpan && Math.abs(y(position) - y(center)) <= halfSpan) {
                    members.add(item);
                    it.remove();
                }
            }
            clusters.add(new Cluster<>(center, members));
        }
        return clusters;
    }

    /** Longitude as a fraction of the world's width. */
    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** Latitude as a fraction of the Mercator world's height, 0 at the top. */
    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
