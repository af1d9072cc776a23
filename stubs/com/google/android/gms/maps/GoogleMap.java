// Stand-in for Google Maps (play-services-maps): GoogleMap. It keeps the markers, polygons,
// polylines, circles, padding and camera the code gives it, and calls the listeners set with
// a(...): b_2 = info window adapter (b = whole window, a = contents), c_3 = camera change,
// d_2 = info window click, e = map click, f = marker click. a(CameraUpdate) moves the camera,
// b() clears the map, c() gives the UI settings. Polygons, polylines and markers are drawn flat
// (no tiles); the shown info window is the adapter's view, put in the map's view above its
// marker. A tap on the map's view is
// turned into a click on the marker under it (its info window, if shown) or on the map at the
// point under it, using a Web Mercator projection of the camera onto the view (256 dp world at
// zoom 0).
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface b_2 {
        View b(Marker marker);

        View a(Marker marker);
    }

    public interface c_3 {
        void a(CameraPosition position);
    }

    public interface d_2 {
        void b(Marker marker);
    }

    public interface e {
        void a(LatLng latLng);
    }

    public interface f {
        boolean a(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final float TILE_DP = 256f;
    private static final float MARKER_TOUCH_DP = 24f;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private Marker infoWindowMarker;

    private b_2 infoWindowAdapter;
    private c_3 cameraChangeListener;
    private d_2 infoWindowClickListener;
    private e mapClickListener;
    private f markerClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                // Only a finished tap is handled, and every touch is consumed: drags and pinches
                // never pan or zoom the camera as they do on a real map, and the UiSettings flags
                // change nothing here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    /**
     * Nothing here invalidates the view, so an added, moved or removed shape shows only at the
     * view's next redraw, where a real map redraws by itself.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * No Polygon handle comes back as from the real addPolygon, so remove cannot take one off;
     * only b() clears polygons.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Circles are only kept and cleared, never drawn, and no Circle handle comes back as on a real
     * map.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /** Takes a marker or polyline off the map. */
    public void remove(Object shape) {
        if (shape == infoWindowMarker) {
            setInfoWindow(null, null);
        }
        markers.remove(shape);
        polylines.remove(shape);
    }

    public void b() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        circles.clear();
        setInfoWindow(null, null);
    }

    public UiSettings c() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void a(b_2 adapter) {
        infoWindowAdapter = adapter;
    }

    public void a(c_3 listener) {
        cameraChangeListener = listener;
    }

    public void a(d_2 listener) {
        infoWindowClickListener = listener;
    }

    public void a(e listener) {
        mapClickListener = listener;
    }

    public void a(f listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void a(CameraUpdate update) {
        float zoom = update.bounds != null ? zoomToFit(update.bounds, update.padding) : update.zoom;
        camera = new CameraPosition(update.target, Float.isNaN(zoom) ? camera.b : zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.a(camera);
        }
    }

    /** The camera goes to its end position at once; the callback, if any, is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        a(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Asks the info window adapter for the window (or else its contents) and shows it for the marker. */
    public void showInfoWindow(Marker marker) {
        View window = null;
        // With no adapter, or when both adapter methods give null, no window appears although the
        // marker still counts as showing one; a real map falls back to a default window with the
        // title and snippet.
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.b(marker);
            if (window == null) {
                window = infoWindowAdapter.a(marker);
            }
        }
        setInfoWindow(marker, window);
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            setInfoWindow(null, null);
        }
    }

    private void setInfoWindow(Marker marker, View window) {
        infoWindowMarker = marker;
        ViewGroup group = (ViewGroup) view;
        group.removeAllViews();
        if (window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            // The adapter's view is added as a live child that takes touches and updates, where a
            // real map draws a snapshot image of it.
            group.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        placeInfoWindow();
    }

    /** Puts the info window's bottom centre just above its marker. */
    private void placeInfoWindow() {
        ViewGroup group = (ViewGroup) view;
        if (infoWindowMarker != null && group.getChildCount() > 0) {
            View window = group.getChildAt(0);
            float[] point = toScreen(infoWindowMarker.b());
            window.setTranslationX(point[0] - window.getWidth() / 2f);
            window.setTranslationY(point[1] - window.getHeight() - 8 * view.getResources().getDisplayMetrics().density);
        }
    }

    /** The highest zoom at which the bounds fit into the padded view; NaN while the view has no size. */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        float density = view.getResources().getDisplayMetrics().density;
        float widthDp = (view.getWidth() - paddingLeft - paddingRight - 2 * padding) / density;
        float heightDp = (view.getHeight() - paddingTop - paddingBottom - 2 * padding) / density;
        // Until the view is laid out the zoom comes back NaN and the camera keeps its zoom; a real
        // map throws IllegalStateException for bounds applied before layout.
        if (widthDp <= 0 || heightDp <= 0) {
            return Float.NaN;
        }
        double xSpan = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
        double ySpan = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
        double zoom = Math.min(Math.log(widthDp / TILE_DP / xSpan), Math.log(heightDp / TILE_DP / ySpan)) / Math.log(2);
        return (float) Math.max(2, Math.min(21, zoom));
    }

    /** Draws the polygons, polylines and each visible marker as a dot; no tiles. */
    void draw(Canvas canvas) {
        placeInfoWindow();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (PolygonOptions polygon : polygons) {
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path(polygon.getPoints(), true), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : polylines) {
            paint.setColor(polyline.getOptions().getColor());
            paint.setStrokeWidth(polyline.getOptions().getWidth());
            canvas.drawPath(path(polyline.getOptions().getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0, 121, 107));
        float radius = 8 * view.getResources().getDisplayMetrics().density;
        // Every visible marker is the same dot, whatever its icon or alpha; a real map draws the
        // marker's icon.
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                float[] point = toScreen(marker.b());
                canvas.drawCircle(point[0], point[1], radius, paint);
            }
        }
    }

    private Path path(List<LatLng> points, boolean closed) {
        Path path = new Path();
        for (LatLng point : points) {
            float[] xy = toScreen(point);
            if (path.isEmpty()) {
                path.moveTo(xy[0], xy[1]);
            } else {
                path.lineTo(xy[0], xy[1]);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    private void tap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers) {
            float[] point = toScreen(marker.b());
            if (marker.isVisible() && Math.hypot(point[0] - x, point[1] - y) <= MARKER_TOUCH_DP * density) {
                hit = marker;
            }
        }
        if (hit != null && hit == infoWindowMarker) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.b(hit);
            }
        } else if (hit != null) {
            if (markerClickListener == null || !markerClickListener.a(hit)) {
                hit.e();
                animateCamera(CameraUpdateFactory.newLatLng(hit.b()), 300, null);
            }
        } else {
            setInfoWindow(null, null);
            if (mapClickListener != null) {
                mapClickListener.a(fromScreen(x, y));
            }
        }
    }

    private float[] toScreen(LatLng point) {
        double scale = TILE_DP * Math.pow(2, camera.b) * view.getResources().getDisplayMetrics().density;
        float x = centerX() + (float) ((worldX(point.longitude) - worldX(camera.a.longitude)) * scale);
        float y = centerY() + (float) ((worldY(point.latitude) - worldY(camera.a.latitude)) * scale);
        return new float[] {x, y};
    }

    private LatLng fromScreen(float x, float y) {
        double scale = TILE_DP * Math.pow(2, camera.b) * view.getResources().getDisplayMetrics().density;
        double wx = worldX(camera.a.longitude) + (x - centerX()) / scale;
        double wy = worldY(camera.a.latitude) + (y - centerY()) / scale;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, wx * 360 - 180);
    }

    private float centerX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the (Mercator) world's height, 0 at the top. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
