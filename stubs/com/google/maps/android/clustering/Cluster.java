// Stand-in for android-maps-utils: Cluster, items grouped at one position
// (a() = position, b() = items, c() = size).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public class Cluster<T extends ClusterItem> {
    private final LatLng position;
    private final Collection<T> items;

    public Cluster(LatLng position, Collection<T> items) {
        this.position = position;
        this.items = items;
    }

    public LatLng a() {
        return position;
    }

    public Collection<T> b() {
        return items;
    }

    public int c() {
        return items.size();
    }
}
