// Stand-in for android-maps-utils: ClusterItem, something with a position that a ClusterManager
// shows as a marker or groups into a cluster.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
