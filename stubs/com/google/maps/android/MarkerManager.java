// Stand-in for android-maps-utils: the marker manager of a ClusterManager. It groups the map's
// markers into collections; each collection adds markers to the map (a(MarkerOptions)), lists them
// (b()) and has its own info window adapter (a(adapter)). As the map's info window adapter it
// passes each marker to the adapter of the collection that holds it.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MarkerManager implements GoogleMap.b_2 {
    private final GoogleMap map;
    private final List<MarkerCollection> collections = new ArrayList<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public MarkerCollection newCollection() {
        MarkerCollection collection = new MarkerCollection();
        collections.add(collection);
        return collection;
    }

    @Override
    public View b(Marker marker) {
        GoogleMap.b_2 adapter = adapterOf(marker);
        return adapter == null ? null : adapter.b(marker);
    }

    @Override
    public View a(Marker marker) {
        GoogleMap.b_2 adapter = adapterOf(marker);
        return adapter == null ? null : adapter.a(marker);
    }

    private GoogleMap.b_2 adapterOf(Marker marker) {
        for (MarkerCollection collection : collections) {
            if (collection.contains(marker)) {
                return collection.adapter;
            }
        }
        return null;
    }

    public class MarkerCollection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.b_2 adapter;

        public Marker a(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public void a(GoogleMap.b_2 adapter) {
            this.adapter = adapter;
        }

        public Collection<Marker> b() {
            return Collections.unmodifiableCollection(markers);
        }

        public boolean contains(Marker marker) {
            return markers.contains(marker);
        }

        public void remove(Marker marker) {
            markers.remove(marker);
            // Takes the marker off the map even when this collection doesn't hold it, unlike the
            // real remove, which then leaves it alone and returns false.
            marker.remove();
        }
    }
}
