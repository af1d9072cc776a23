// Stand-in for android-maps-utils: the default cluster renderer. For each cluster the algorithm
// made it asks b(cluster) whether to show it as one cluster marker (default: more than 4 items);
// if so the marker, set up by a(cluster, options), goes into the manager's cluster collection,
// otherwise each item gets a marker set up by a(item, options) in the item collection. An item
// that keeps its own marker keeps the same Marker. a(cluster) gives a cluster's bucket,
// a(bucket) its colour and b(bucket) its text, drawn as a round icon by default.
package com.google.maps.android.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class b_2<T extends ClusterItem> {
    private final Context context;
    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> markerOfItem = new HashMap<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();

    public b_2(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.clusterManager = clusterManager;
    }

    protected int a(int bucket) {
        // One fixed colour for every bucket, unlike the real renderer, whose colour changes with
        // the bucket.
        return Color.rgb(0x00, 0x99, 0xcc);
    }

    protected String b(int bucket) {
        // No '+' is added; the real renderer writes buckets of 10 and up as, for example, "20+".
        return String.valueOf(bucket);
    }

    protected int a(Cluster<T> cluster) {
        // Every size is its own bucket here; the real renderer rounds sizes of 10 and up down to
        // 10, 20, 50, 100, 200, 500 or 1000.
        return cluster.c();
    }

    protected boolean b(Cluster<T> cluster) {
        return cluster.c() > 4;
    }

    protected void a(T item, MarkerOptions markerOptions) {
    }

    protected void a(Cluster<T> cluster, MarkerOptions markerOptions) {
        int bucket = a(cluster);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIcon(a(bucket), b(bucket))));
    }

    /**
     * Runs at once on the caller's thread, without animation, whereas the real renderer updates
     * markers on a background queue and animates them.
     */
    public void onClustersChanged(Set<Cluster<T>> clusters) {
        for (Marker marker : clusterOfMarker.keySet()) {
            clusterManager.b().remove(marker);
        }
        clusterOfMarker.clear();
        Map<T, Marker> shown = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (b(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.a());
                a(cluster, options);
                clusterOfMarker.put(clusterManager.b().a(options), cluster);
                continue;
            }
            for (T item : cluster.b()) {
                Marker marker = markerOfItem.remove(item);
                if (marker == null) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    a(item, options);
                    marker = clusterManager.a().a(options);
                } else {
                    marker.setPosition(item.getPosition());
                }
                shown.put(item, marker);
            }
        }
        for (Marker gone : markerOfItem.values()) {
            clusterManager.a().remove(gone);
        }
        markerOfItem.clear();
        markerOfItem.putAll(shown);
        itemOfMarker.clear();
        for (Map.Entry<T, Marker> entry : shown.entrySet()) {
            itemOfMarker.put(entry.getValue(), entry.getKey());
        }
    }

    /** The cluster shown by a cluster marker, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clusterOfMarker.get(marker);
    }

    /** The item shown by an item marker, or null (also for a marker the code added itself). */
    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }

    private Bitmap clusterIcon(int color, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
