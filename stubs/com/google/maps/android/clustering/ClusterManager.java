// Stand-in for android-maps-utils: ClusterManager. It keeps the items (a(item) adds, d() clears),
// groups them with its algorithm (a(algorithm)) at the map's current zoom and has its renderer
// (a(renderer)) show the result (e() = cluster now; also done when the zoom changes). a() and b()
// are the marker collections for items and for clusters, c() their MarkerManager. Set on the
// GoogleMap as camera (c_3), marker click (f) and info window click (d_2) listener, it passes
// clicks on its markers to the cluster and cluster item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.c_3, GoogleMap.f, GoogleMap.d_2 {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.MarkerCollection itemMarkers;
    private final MarkerManager.MarkerCollection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private com.google.maps.android.a.a.b_2<T> algorithm;
    private com.google.maps.android.a.b.b_2<T> renderer;
    private float zoom = Float.NaN;

    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    /**
     * No renderer or algorithm is set here, unlike the library's constructor, which installs a
     * default renderer and a default clustering algorithm; in this stub, e() throws
     * NullPointerException until both a(algorithm) and a(renderer) have been called.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        itemMarkers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
    }

    public MarkerManager.MarkerCollection a() {
        return itemMarkers;
    }

    public MarkerManager.MarkerCollection b() {
        return clusterMarkers;
    }

    public MarkerManager c() {
        return markerManager;
    }

    public void a(com.google.maps.android.a.a.b_2<T> algorithm) {
        this.algorithm = algorithm;
    }

    public void a(com.google.maps.android.a.b.b_2<T> renderer) {
        this.renderer = renderer;
    }

    public void a(T item) {
        items.add(item);
    }

    public void d() {
        items.clear();
    }

    /**
     * In this stub, clustering and rendering run at once on the calling thread, whereas the
     * library's cluster() runs the algorithm in a background task and hands the result to the
     * renderer later.
     */
    public void e() {
        renderer.onClustersChanged(algorithm.a(items, map.getCameraPosition().b));
    }

    @Override
    public void a(CameraPosition cameraPosition) {
        if (cameraPosition.b != zoom) {
            zoom = cameraPosition.b;
            e();
        }
    }

    @Override
    public boolean a(Marker marker) {
        if (clusterMarkers.contains(marker)) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(renderer.getCluster(marker));
        }
        return itemMarkers.contains(marker) && clusterItemClickListener != null
                && clusterItemClickListener.onClusterItemClick(renderer.getClusterItem(marker));
    }

    @Override
    public void b(Marker marker) {
        if (clusterMarkers.contains(marker)) {
            if (clusterInfoWindowClickListener != null) {
                clusterInfoWindowClickListener.onClusterInfoWindowClick(renderer.getCluster(marker));
            }
        } else if (itemMarkers.contains(marker) && clusterItemInfoWindowClickListener != null) {
            clusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(renderer.getClusterItem(marker));
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }
}
