/*
 * Checks and requests location, phone and camera runtime permissions through PermissionHelper.
 * Each request passes a rationale string resource and its own request code. The host object is
 * handed straight to PermissionHelper.requestPermissions. postPermissionResult lets the code that
 * receives a result forward its request code to EventBus subscribers as a ProgressEvent.
 */
package com.lordedex.util;

import android.Manifest;
import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.ProgressEvent;
import permissions.core.request.PermissionHelper;

public class PermissionUtils {

    /**
     * The codes 11, 12 and 13 are distinct, so a result can be matched to its request; a new
     * permission needs a code outside these.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 11;
    private static final int REQUEST_PERMISSION_PHONE = 12;
    private static final int REQUEST_PERMISSION_CAMERA = 13;

    public static boolean hasLocationPermission(Context context) {
        // Coarse and fine location are checked together in one call.
        return PermissionHelper.hasPermissions(context, new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });
    }

    public static boolean hasPhonePermission(Context context) {
        return PermissionHelper.hasPermissions(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasCameraPermission(Context context) {
        return PermissionHelper.hasPermissions(context, Manifest.permission.CAMERA);
    }

    public static void requestLocationPermission(Object host, Context context) {
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // The same rationale resource covers both location permissions in the request.
        requestPermissions(host, context.getString(R.string.permission_rational_fine_location), REQUEST_PERMISSION_LOCATION, permissions);
    }

    public static void requestPhonePermission(Object host, Context context) {
        String[] permissions = new String[] {
                Manifest.permission.CALL_PHONE
        };
        requestPermissions(host, context.getString(R.string.permission_rational_phone), REQUEST_PERMISSION_PHONE, permissions);
    }

    public static void requestCameraPermission(Object host, Context context) {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA
        };
        requestPermissions(host, context.getString(R.string.permission_rational_camera), REQUEST_PERMISSION_CAMERA, permissions);
    }

    // Posts the request code of a finished permission request on the event bus.
    public static void postPermissionResult(int requestCode) {
        // This is post, not postSticky, so only subscribers registered at that moment receive the
        // event.
        de.greenrobot.event.EventBus.getDefault().post(new ProgressEvent(requestCode));
    }

    /**
     * host is passed through untouched, and its type is not checked here.
     */
    private static void requestPermissions(Object host, String rationale, int code, String[] permissions) {
        PermissionHelper.requestPermissions(host, rationale, code, permissions);
    }
}
