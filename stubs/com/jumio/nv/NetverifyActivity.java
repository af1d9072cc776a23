// Stand-in for Jumio Netverify's scan screen. Scanning is a device; this screen hands back the document that
// the run supplied in its intent extras (idNumber, dob, expiryDate, addressLine, city, subdivision, postCode;
// dates as yyyy-MM-dd) and reports the scan as cancelled when none was supplied.
package com.jumio.nv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NetverifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This screen never opens the camera, unlike the SDK's scan screen: it finishes at once
        // with the document built from its own intent's extras, or with RESULT_CANCELED when no
        // document key is present.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Log.i("Netverify", "scan for " + extras);
        NetverifyDocumentData document = NetverifyDocumentData.fromExtras(extras);
        if (document == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(NetverifySDK.EXTRA_SCAN_DATA, document));
        }
        finish();
    }
}
