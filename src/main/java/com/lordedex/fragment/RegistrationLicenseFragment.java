/*
 * Collects a driver licence number and date of birth during registration, either from a Jumio
 * Netverify scan that pre-fills the form or by hand. onCreate builds the SDK when the Jumio
 * setting is on. afterViews attaches validators and picks the scan view or the manual view.
 * onNextClicked then either starts a scan or, once scanCompleted is set or scanning is off,
 * validates and submits the licence. A successful submit with scanData present first posts the
 * scanned address; without it the customer is saved and reloaded directly. netverifySdk is shared
 * state: it is destroyed after a scan result and in onDestroy, and rebuilt before each scan.
 */
package com.lordedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.jumio.core.enums.JumioDataCenter;
import com.jumio.core.exceptions.MissingPermissionException;
import com.jumio.core.exceptions.PlatformNotSupportedException;
import com.jumio.nv.NetverifyDocumentData;
import com.jumio.nv.NetverifySDK;
import com.jumio.nv.data.document.NVDocumentType;
import com.jumio.nv.data.document.NVDocumentVariant;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.registration.scan.ScanTracker;
import com.lordedex.util.PermissionUtils;
import com.lordedex.ui.validation.DateValidator;
import com.lordedex.ui.validation.MinLengthValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Driver licence registration step. It either launches a Netverify document scan or collects the
 * licence number and date of birth by hand. Manual entry is used once a scan is done, when
 * scanning is disabled, or when the scanner cannot be created on the device.
 */
public class RegistrationLicenseFragment extends RegistrationFragment
{

    String[] usStates;

    /**
     * Hidden by handleScanData once a scan has filled the form.
     */
    Spinner statesSpinner;
    MyEditText expirationEditText;
    MyEditText dobEditText;
    MyEditText licenseEditText;
    View manualInputLayout;
    WebView tosWebView;
    View scanInfoLayout;
    View tosLayout;
    Button nextButton;
    /**
     * Written in beforeTextChanged and read in afterTextChanged of the date-of-birth watcher, so
     * it describes only the edit in progress.
     */
    boolean isInsertingText;
    /**
     * Set by handleScanData, or by startScan where no scanner could be created. While false and
     * scanning is enabled, the next button starts a scan instead of submitting.
     */
    boolean scanCompleted;
    /**
     * Last Netverify result; when non-null, a successful licence submit also posts the scanned
     * address.
     */
    NetverifyDocumentData scanData;
    /**
     * Null when scanning is off, when creation threw PlatformNotSupportedException, or after a
     * scan result has been handled.
     */
    NetverifySDK netverifySdk;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With the setting off, netverifySdk stays null and the scan path is never used.
        if (settingsPrefs.isJumioEnabled().get())
            initNetverify();

        ScanTracker.getInstance(getContext()).trackPreScanView();
    }

    @Override
    public void afterInject()
    {
        super.afterInject();
    }

    @Override
    public void afterViews()
    {
        super.afterViews();

        // Accepts only two-digit month 01-12, two-digit day 01-31 and a four-digit year, so
        // "07/15/1990" passes and "7/15/1990" fails; the DateValidator then requires the date to
        // lie in the past.
        dobEditText.addValidator(new RegexValidator("^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$", getString(R.string.error_dob)));
        dobEditText.addValidator(new DateValidator(getContext(), "MM/dd/yyyy", DateValidator.DateBound.PAST));
        // A licence number of at least one character is required; no other format is checked.
        licenseEditText.addValidator(new MinLengthValidator(1, getString(R.string.error_license)));

        // Expiry is not collected in this step.
        expirationEditText.setVisibility(View.GONE);

        // Inserts the '/' date separator after the month and the day while the user is typing.
        dobEditText.getEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                // Mark as inserting into the edit text only when a character was not backspaced.
                isInsertingText = (count == 0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Typing "0" then "7" gives length 2 and becomes "07/", and typing "15" gives
                // length 5 and becomes "07/15/". The appended slash fires the watcher again with
                // length 3 or 6, so it does not repeat, and deletions set count > 0, so
                // backspacing over a slash does not bring it back.
                if (isInsertingText && (editable.length() == 2 || editable.length() == 5))
                    editable.append("/");
            }
        });

        // Scanning on starts with the scan prompt; scanning off goes straight to manual entry.
        if (settingsPrefs.isJumioEnabled().get())
            showScanView();
        else
            showCompletedView();
    }

    /**
     * Shows the manual fields and the terms section, and relabels the next button so the next
     * click submits.
     */
    void showCompletedView()
    {
        manualInputLayout.setVisibility(View.VISIBLE);
        scanInfoLayout.setVisibility(View.GONE);
        tosLayout.setVisibility(View.VISIBLE);

        nextButton.setText(getString(R.string.registration_complete));
    }

    /**
     * Hides the manual fields and terms until a scan completes or falls back to manual entry.
     */
    void showScanView()
    {
        manualInputLayout.setVisibility(View.GONE);
        scanInfoLayout.setVisibility(View.VISIBLE);
        tosLayout.setVisibility(View.GONE);
    }

    // Prepares the Jumio Netverify SDK for a driver licence scan.
    void initNetverify()
    {
        try
        {
            // Requests are routed to the EU data centre.
            final JumioDataCenter dataCenter = JumioDataCenter.EU;
            netverifySdk = NetverifySDK.create(getActivity(), getString(R.string.jumio_api_token),
                    getString(R.string.jumio_api_secret), dataCenter);

            // Country, plastic variant and driver licence type are preselected, so the scanner
            // accepts only that document.
            netverifySdk.setPreselectedCountry("POL");
            netverifySdk.setPreselectedDocumentVariant(NVDocumentVariant.PLASTIC);
            ArrayList<NVDocumentType> documents = new ArrayList<NVDocumentType>();
            documents.add(NVDocumentType.DRIVER_LICENSE);
            netverifySdk.setPreselectedDocumentTypes(documents);

            // The stored customer id is passed as text, or "0" when none is stored.
            netverifySdk.setCustomerId(String.valueOf(userPrefs.getCustomerId().getOr(0)));
            // Both document verification and a face match are requested from the service.
            netverifySdk.setRequireVerification(true);
            netverifySdk.setRequireFaceMatch(true);

        }
        catch (PlatformNotSupportedException e)
        {
            // After logging, destroyNetverify leaves netverifySdk null, which makes startScan fall
            // back to manual entry.
            e.printStackTrace();
            Crashlytics.logException(e);
            destroyNetverify();
        }

    }

    /**
     * Does nothing when the SDK is already null, so it can be called before every initNetverify.
     */
    void destroyNetverify()
    {
        if (netverifySdk != null)
        {
            netverifySdk.destroy();
            netverifySdk = null;
        }
        netverifySdk = null;
    }

    @Override
    public void onDestroy()
    {
        destroyNetverify();
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {

        super.onDestroyView();
        // Clears the toolbar item added by showTermsOfService so it does not remain on later
        // screens.
        activity.getToolbar().getMenu().clear();
    }

    protected void onNextClicked()
    {
        if (!scanCompleted && settingsPrefs.isJumioEnabled().get())
        {
            // Recreated every time because onActivityResult destroys the SDK once a scan result
            // arrives; one left from onCreate or a cancelled scan is destroyed first.
            destroyNetverify();
            initNetverify();
            startScan();
            ScanTracker.getInstance(getContext()).trackScanNowClick();
        }
        else
        {
            // If either field fails validation nothing is sent, but the click is still tracked.
            if (licenseEditText.isValid() && dobEditText.isValid())
            {
                try
                {
                    final DateTimeFormatter inputDateFormat = DateTimeFormat.forPattern("MM/dd/yyyy");
                    final DateTimeFormatter outputDateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
                    // Converts the entered date to the server format, for example "07/15/1990"
                    // becomes "1990-07-15"; parsing failures reach the IllegalArgumentException
                    // catch below.
                    final String dob = outputDateFormat.print(inputDateFormat.parseDateTime(dobEditText.getText()));
                    new DateTime();
                    showLoadingProgress();
                    // The server returns the updated Customer, which the success branch passes on.
                    restClient.getApi().updateCustomerLicense(userPrefs.getCustomerId().get(), licenseEditText.getText(), "2020-12-12", dob, "AL").enqueue(new Callback<Customer>()
                    {
                        @Override
                        public void onResponse(final Call<Customer> call, final Response<Customer> response)
                        {
                            hideProgress();
                            // A fragment that left its activity meanwhile has nowhere to go on.
                            if (!isAdded())
                                return;
                            if (response.isSuccessful())
                            {
                                // With scan data the address is posted next and reloads the
                                // customer itself; manual entry saves and reloads here.
                                if (scanData != null)
                                {
                                    sendDriverLicenseAddress(response.body());
                                }
                                else
                                {
                                    activity.saveCustomer(response.body());
                                    activity.reloadCustomer();
                                }
                            }
                            else
                                showError(restClient.buildErrorMessage(response));
                        }

                        @Override
                        public void onFailure(final Call<Customer> call, final Throwable t)
                        {
                            t.printStackTrace();
                            hideProgress();
                            if (isAdded())
                                showError(t.getMessage());
                        }
                    });
                }
                catch (IllegalArgumentException e)
                {
                    // A date that cannot be parsed sends nothing and shows the user no message.
                    e.printStackTrace();
                }
            }
            // Tracked for every submit attempt, whether or not the fields were valid.
            ScanTracker.getInstance(getContext()).trackCompleteClick();
        }
    }


    /**
     * Sent after the licence update succeeds, only when scanData is set.
     */
    void sendDriverLicenseAddress(Customer customer)
    {
        showLoadingProgress();
        // Joins the non-null address parts with a trailing space each, so line "1 Main St", city
        // "Springfield", no subdivision and postcode "12345" give "1 Main St Springfield 12345 ".
        StringBuilder address = new StringBuilder();
        if (scanData.getAddressLine() != null)
            address.append(scanData.getAddressLine()).append(" ");
        if (scanData.getCity() != null)
            address.append(scanData.getCity()).append(" ");
        if (scanData.getSubdivision() != null)
            address.append(scanData.getSubdivision()).append(" ");
        if (scanData.getPostCode() != null)
            address.append(scanData.getPostCode()).append(" ");
        // Latitude and longitude are sent as 0; only the address text comes from the scan.
        restClient.getApi().postDriverLicenseAddress(userPrefs.getCustomerId().get(), 0d, 0d, address.toString()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                hideProgress();
                if (!isAdded())
                    return;
                // Only on success does registration move on via reloadCustomer; otherwise the
                // server's error is shown.
                if (response.isSuccessful())
                    activity.reloadCustomer();
                else
                    showError(restClient.buildErrorMessage(response));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                hideProgress();
                if (isAdded())
                    showError(t.getMessage());
            }
        });
    }

    /**
     * Displays the Terms of Service view, for the user to read and accept.
     */
    void showTermsOfService()
    {
        // The added item closes the terms page, restoring the licence title and hiding progress.
        final MenuItem item = activity.getToolbar().getMenu().add(R.string.finish_registration_page);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item)
            {
                activity.getToolbar().getMenu().clear();
                tosWebView.setVisibility(View.GONE);
                activity.showTitle(getString(R.string.titlebar_register_license));
                hideProgress();

                return false;
            }
        });

        // Progress stays visible until the WebChromeClient reports 100 percent.
        showLoadingProgress();
        activity.showTitle(getString(R.string.membership_agreement));
        tosWebView.setVisibility(View.VISIBLE);
        tosWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100)
                    hideProgress();
            }
        });
        final String url = getString(R.string.about_tos_url);
        // The terms page address is the API endpoint followed by the configured terms path.
        tosWebView.loadUrl(getString(R.string.api_endpoint) + url);

        ScanTracker.getInstance(getContext()).trackMembershipAgreementClick();
    }

    /**
     * Called from onNextClicked straight after initNetverify, so netverifySdk is null here only
     * when creation failed.
     */
    @d.a.a.a_2(a = 13)
    private void startScan()
    {
        // Without camera permission the scan is not launched here; permission is requested
        // instead. Where the scanner could not be created, the licence is entered by hand.
        if (netverifySdk == null)
        {
            scanCompleted = true;
            showCompletedView();
        }
        else if (PermissionUtils.hasCameraPermission(getContext()))
        {
            try
            {
                startActivityForResult(netverifySdk.getIntent(), NetverifySDK.REQUEST_CODE);
            }
            catch (MissingPermissionException e)
            {
                // The SDK's own message is shown and no scan activity is started.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            PermissionUtils.requestCameraPermission(this, getContext());
        }
    }

    /**
     * Only Netverify results that carry an Intent are handled; any such result destroys the SDK,
     * so the next click builds a fresh one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Check if it is the Request Code chosen in the Intent creation
        if (requestCode == NetverifySDK.REQUEST_CODE && data != null)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The extra key is the Netverify scan-data key; the scan data is stored in the
                // field before handleScanData runs.
                scanData = data == null ? null : data.getParcelableExtra("com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA");
                handleScanData(scanData);
            }
            if (netverifySdk != null)
            {
                // Destroy the SDK to free up resources
                netverifySdk.destroy();
                netverifySdk = null;
            }
        }
    }

    /**
     * Fills the manual fields from the scan and switches to the completed view, so the next click
     * submits instead of scanning again.
     */
    void handleScanData(NetverifyDocumentData scanData)
    {
        this.scanData = scanData;
        scanCompleted = true;
        showCompletedView();
        final String documentNumber = scanData.getIdNumber();
        licenseEditText.setText(documentNumber);

        final Date dob = scanData.getDob();
        final String state = scanData.getSubdivision();
        // The scanned date is written as MM/dd/yyyy so the regex and date validators accept it;
        // its length of 10 means the date watcher adds no slash.
        dobEditText.setText(DateTimeFormat.forPattern("MM/dd/yyyy").print(new DateTime(dob)));

        statesSpinner.setVisibility(View.GONE);
    }
}
