// Stand-in for Jumio Netverify's NetverifySDK: keeps the scan settings and gives the intent of the scan screen
// (NetverifyActivity), which returns the scanned document under EXTRA_SCAN_DATA.
package com.jumio.nv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jumio.core.enums.JumioDataCenter;
import com.jumio.core.exceptions.MissingPermissionException;
import com.jumio.core.exceptions.PlatformNotSupportedException;
import com.jumio.nv.data.document.NVDocumentType;
import com.jumio.nv.data.document.NVDocumentVariant;

import java.util.ArrayList;

public class NetverifySDK {

    public static final int REQUEST_CODE = 200;
    static final String EXTRA_SCAN_DATA = "com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA";

    private Activity activity;
    private final JumioDataCenter dataCenter;
    private String country;
    private NVDocumentVariant documentVariant;
    private ArrayList<NVDocumentType> documentTypes;
    private String customerId;
    private boolean requireVerification;
    private boolean requireFaceMatch;

    private NetverifySDK(Activity activity, JumioDataCenter dataCenter) {
        this.activity = activity;
        this.dataCenter = dataCenter;
    }

    /**
     * In this stub, apiToken and apiSecret are ignored and only the API level is checked, whereas
     * the SDK uses the credentials to authenticate its calls to Jumio's servers.
     */
    public static NetverifySDK create(Activity activity, String apiToken, String apiSecret,
                                      JumioDataCenter dataCenter) throws PlatformNotSupportedException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            throw new PlatformNotSupportedException("Android " + Build.VERSION.SDK_INT + " is not supported");
        }
        return new NetverifySDK(activity, dataCenter);
    }

    public void setPreselectedCountry(String country) {
        this.country = country;
    }

    public void setPreselectedDocumentVariant(NVDocumentVariant documentVariant) {
        this.documentVariant = documentVariant;
    }

    public void setPreselectedDocumentTypes(ArrayList<NVDocumentType> documentTypes) {
        this.documentTypes = documentTypes;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setRequireVerification(boolean requireVerification) {
        this.requireVerification = requireVerification;
    }

    public void setRequireFaceMatch(boolean requireFaceMatch) {
        this.requireFaceMatch = requireFaceMatch;
    }

    public Intent getIntent() throws MissingPermissionException {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException("Camera permission is missing");
        }
        // The settings travel as extras that NetverifyActivity only logs, so in this stub the
        // country, the document types and the verification and face-match flags never change what
        // the scan returns, unlike the SDK, where face match adds a face capture step.
        return new Intent(activity, NetverifyActivity.class)
                .putExtra("dataCenter", String.valueOf(dataCenter))
                .putExtra("country", country)
                .putExtra("documentVariant", String.valueOf(documentVariant))
                .putExtra("documentTypes", String.valueOf(documentTypes))
                .putExtra("customerId", customerId)
                .putExtra("requireVerification", requireVerification)
                .putExtra("requireFaceMatch", requireFaceMatch);
    }

    public void destroy() {
        activity = null;
    }
}
