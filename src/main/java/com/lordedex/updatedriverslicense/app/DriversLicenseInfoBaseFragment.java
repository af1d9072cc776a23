/*
 * Drives a form that updates the customer's driver's license, either typed by hand or read by a
 * Netverify document scan. With the scan setting on, the form first shows scan instructions. A tap
 * runs submitLicense, which creates an SDK and opens the scan screen, and onActivityResult hands
 * the result to fillFromScan. That fills and locks the date fields and switches to manual input.
 * The next tap validates the fields, converts the dates to yyyy-MM-dd and posts the license; after
 * a scan, success continues to postDriverAddress, which finishes the activity. Each new SDK
 * releases the previous one.
 */
package com.lordedex.updatedriverslicense.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.lordedex.fragment.BaseScreenFragment;
import com.lordedex.membershipagreement.ViewMembershipAgreementActivity;
import com.lordedex.model.Customer;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.PresenterView;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.PermissionUtils;
import com.lordedex.ui.validation.DateValidator;
import com.lordedex.ui.validation.MinLengthValidator;
import com.lordedex.ui.validation.RegexValidator;
import com.lordedex.view.MyEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriversLicenseInfoBaseFragment extends BaseScreenFragment {

  CustomerRequest presenter;

  MyEditText expirationField;
  MyEditText dobField;
  MyEditText licenseNumberField;
  View manualInputLayout;
  View scanInfoLayout;
  View membershipAgreementLayout;
  Button nextButton;

  Spinner stateSpinner;

  String[] stateNames;
  ArrayAdapter<String> stateAdapter;

  /**
   * True when the last edit in the expiration field replaced nothing, so a slash is added only
   * while typing forward and not while deleting.
   */
  boolean expirationAppending;
  boolean dobAppending;
  /**
   * Set by fillFromScan, or by startScanWithPermission where no SDK could be created. Once true,
   * submitLicense posts the form instead of starting another scan.
   */
  boolean scanCompleted;
  /**
   * Loaded from R.xml.states_regex in afterInject; null if that resource fails to parse.
   */
  Map<String, String> stateRegexes;
  NetverifySDK netverifySdk;
  /**
   * Non-null only after a successful scan; its presence decides whether a successful license post
   * continues to postDriverAddress.
   */
  NetverifyDocumentData scanData;

  /**
   * Reads the entries of a map XML resource. Returns null on a parse error or on an entry without a key.
   */
  public static Map<String, String> parseRegexXml(Context context, int xmlId) {
    final XmlResourceParser xml = context.getResources().getXml(xmlId);

    Map<String, String> map;

    try {
      int type = xml.getEventType();
      String value = null;
      String key = null;
      map = null;

      // Walks the parse events. A map tag creates the result, a LinkedHashMap keeping file order
      // when linked is true. An entry tag records its key, text inside an entry becomes the value,
      // and the entry's end tag stores the pair and resets both. An entry with no text is stored
      // with a null value, and an entry before any map tag throws on the null map, which the catch
      // turns into a null result.
      for (; type != XmlResourceParser.END_DOCUMENT; type = xml.next()) {
        switch (type) {
          case XmlResourceParser.START_DOCUMENT:
            break;
          case XmlResourceParser.START_TAG:
            if (xml.getName().equals("map")) {
              boolean linked = xml.getAttributeBooleanValue(null, "linked", false);
              map = linked ? new LinkedHashMap<String, String>() : new HashMap<String, String>();
            } else if (xml.getName().equals("entry")) {
              key = xml.getAttributeValue(null, "key");
              if (null == key) {
                xml.close();
                return null;
              }
            }
            break;
          case XmlResourceParser.END_TAG:
            if (xml.getName().equals("entry")) {
              map.put(key, value);
              value = null;
              key = null;
            }
            break;
          case XmlResourceParser.TEXT:
            if (key != null) {
              value = xml.getText();
            }
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      map = null;
    } finally {
      xml.close();
    }

    return map;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The scan SDK is created with the fragment so it is ready on the first tap. settingsPrefs is
    // already set because initDependencies runs before super.onCreate.
    if (settingsPrefs.isJumioEnabled().get()) {
      startNetverifyScan();
    }
  }

  @Override
  public void afterInject() {
    super.afterInject();
    // The presenter follows the fragment lifecycle and reports its loading state, results and
    // errors to customerCallback.
    addLifecycleListener(presenter);
    presenter.setView(customerCallback);
    stateRegexes = parseRegexXml(getActivity(), R.xml.states_regex);
  }

  @Override
  public void afterViews() {
    super.afterViews();
    // Set some validators
    expirationField.addValidator(new RegexValidator("^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$",
        getString(R.string.error_expiration)));
    dobField.addValidator(new RegexValidator("^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$",
        getString(R.string.error_dob)));
    dobField.addValidator(new DateValidator(getContext(), "MM/dd/yyyy", DateValidator.DateBound.PAST));
    expirationField.addValidator(new DateValidator(getContext(), "MM/dd/yyyy", DateValidator.DateBound.FUTURE));
    licenseNumberField.addValidator(new MinLengthValidator(1, getString(R.string.error_license)));

    // Set up the spinner
    stateAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, stateNames);
    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    stateSpinner.setAdapter(stateAdapter);

    //Text Field Date Format
    expirationField.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count is how many existing characters the edit replaces, so zero means a pure insertion.
        expirationAppending = count == 0;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (expirationAppending) {
          // Slashes follow the month and the day: typing 1 and 2 gives 12/, then 3 and 1 gives
          // 12/31/. The append reruns the watcher with count 0 but length 3 or 6, so it does not
          // add another slash.
          if (s.length() == 2 || s.length() == 5) {
            s.append("/");
          }
        }
      }
    });

    dobField.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        dobAppending = count == 0;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (dobAppending) {
          if (s.length() == 2 || s.length() == 5) {
            s.append("/");
          }
        }
      }
    });
    // The starting layout follows the same setting that selects the scan path in submitLicense.
    if (settingsPrefs.isJumioEnabled().get()) {
      showScanInfo();
    } else {
      showManualInput();
    }
  }

  /**
   * Show license fields
   */
  void showManualInput() {
    manualInputLayout.setVisibility(View.VISIBLE);
    scanInfoLayout.setVisibility(View.GONE);
    membershipAgreementLayout.setVisibility(View.VISIBLE);
    // The button label switches to the update action once the typed fields are on screen.
    nextButton.setText(R.string.update_drivers_license);
  }

  /**
   * Show Scan instructions
   */
  void showScanInfo() {
    manualInputLayout.setVisibility(View.GONE);
    scanInfoLayout.setVisibility(View.VISIBLE);
    membershipAgreementLayout.setVisibility(View.GONE);
  }

  void startNetverifyScan() {
    // An SDK made earlier, in onCreate or on an earlier tap, is released before the new one.
    destroyNetverify();
    try {
      // Creation uses the API credentials from string resources and the US data center. On an
      // unsupported platform the catch leaves netverifySdk null, which startScanWithPermission
      // treats as the cue for manual entry.
      netverifySdk = NetverifySDK.create(getActivity(),
              getString(R.string.jumio_api_token),
              getString(R.string.jumio_api_secret),
              JumioDataCenter.US);

      // preselect the document type
      netverifySdk.setPreselectedCountry("USA");
      netverifySdk.setPreselectedDocumentVariant(NVDocumentVariant.PLASTIC);
      ArrayList<NVDocumentType> documentTypes = new ArrayList<>();
      documentTypes.add(NVDocumentType.DRIVER_LICENSE);
      netverifySdk.setPreselectedDocumentTypes(documentTypes);
      // The customer id falls back to 0 when none is stored.
      netverifySdk.setCustomerId(String.valueOf(userPrefs.getCustomerId().getOr(0)));
      netverifySdk.setRequireVerification(true); // optional
      netverifySdk.setRequireFaceMatch(true); // optional
    } catch (PlatformNotSupportedException e) {
      e.printStackTrace();
      Crashlytics.logException(e);
      destroyNetverify();
    }
  }

  /**
   * Releases the SDK if present and clears the field; with no SDK it does nothing, so callers need
   * no check.
   */
  void destroyNetverify() {
    if (netverifySdk != null) {
      netverifySdk.destroy();
      netverifySdk = null;
    }
    netverifySdk = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    destroyNetverify();
  }

  /**
   * Starts the license scan, or submits the form once the fields are valid
   */
  void submitLicense() {
    // The scan branch runs only while no scan has completed and the setting is on; otherwise taps
    // go to validation. All three fields must pass, and the isValid calls short-circuit from left
    // to right.
    if (!scanCompleted && settingsPrefs.isJumioEnabled().get()) {
      startNetverifyScan();
      startScanWithPermission();
    } else if (licenseNumberField.isValid() && expirationField.isValid() && dobField.isValid()) {
      try {
        DateTimeFormatter inputFormat = DateTimeFormat.forPattern("MM/dd/yyyy");
        DateTimeFormatter isoFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Joda parsing can throw IllegalArgumentException; the catch below ends the submission
        // with only a stack trace. For example, 02/14/1990 is sent as 1990-02-14.
        DateTime expirationDateTime = inputFormat.parseDateTime(expirationField.getText());
        DateTime dobDateTime = inputFormat.parseDateTime(dobField.getText());
        // These are needed in ISO format:
        String expires = isoFormat.print(expirationDateTime);
        String dob = isoFormat.print(dobDateTime);

        // Pass the selected state name
        String state = (String) stateSpinner.getSelectedItem();

        showLoadingProgress();
        restClient.getApi().updateCustomerLicense(userPrefs.getCustomerId().get(),
            licenseNumberField.getText(), expires, dob, state)
            .enqueue(new Callback<Customer>() {
              @Override
              public void onResponse(Call<Customer> call, Response<Customer> response) {
                hideProgress();
                if (response.isSuccessful()) {
                  // After a scan, success continues to the address post, which finishes the
                  // activity once the address is saved. Without scan data the customer is cached
                  // and the screen stays open.
                  if (scanData != null) {
                    postDriverAddress();
                  } else {
                    CustomerCache.getInstance().saveCustomer(response.body());
                    userPrefs.getCustomerId().put(response.body().getId());
                  }
                } else {
                  showError(restClient.buildErrorMessage(response));
                }
              }

              @Override
              public void onFailure(Call<Customer> call, Throwable t) {
                t.printStackTrace();
                hideProgress();
                showError(t.getMessage());
              }
            });
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  void postDriverAddress() {
    showLoadingProgress();
    // Joins whichever of address line, city, subdivision and post code the scan holds, each
    // followed by a space. With only street and city the text is "1 Main St Springfield ", with a
    // trailing space. Both coordinates are sent as 0.0.
    StringBuilder addressBuilder = new StringBuilder();
    if (scanData.getAddressLine() != null) {
      addressBuilder.append(scanData.getAddressLine());
      addressBuilder.append(" ");
    }
    if (scanData.getCity() != null) {
      addressBuilder.append(scanData.getCity());
      addressBuilder.append(" ");
    }
    if (scanData.getSubdivision() != null) {
      addressBuilder.append(scanData.getSubdivision());
      addressBuilder.append(" ");
    }
    if (scanData.getPostCode() != null) {
      addressBuilder.append(scanData.getPostCode());
      addressBuilder.append(" ");
    }
    restClient.getApi().postDriverLicenseAddress(userPrefs.getCustomerId().get(), 0.0, 0.0, addressBuilder.toString())
            .enqueue(new Callback<JsonObject>() {
              @Override
              public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                  Toast.makeText(getContext(), R.string.drivers_license_successfully_updated, Toast.LENGTH_SHORT).show();
                  // The activity closes only after the address is saved; an error leaves the form
                  // open for another tap.
                  getActivity().finish();
                } else {
                  showError(restClient.buildErrorMessage(response));
                }
              }

              @Override
              public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError(t.getMessage());
              }
            });

  }

  void openMembershipAgreement() {
    startActivity(ViewMembershipAgreementActivity.newIntent(getContext()));
  }

  /**
   * Receives the presenter's output. A customer result is cached and its id stored, while an error
   * shows the message and clears userPrefs.
   */
  private final PresenterView<Customer> customerCallback = new PresenterView<Customer>() {
    @Override
    public void showLoading(int percentLoaded) {
      showProgress(getString(R.string.drivers_license_dialog_getting_customer));
    }

    @Override
    public void hideLoading() {
      hideProgress();
    }

    @Override
    public void showResult(Customer result, int statusCode) {
      CustomerCache.getInstance().saveCustomer(result);
      userPrefs.getCustomerId().put(result.getId());
    }

    @Override
    public void showError(String message) {
      DriversLicenseInfoBaseFragment.this.showError(message);
      userPrefs.clear();
    }
  };

  /**
   * Check if we have permission, then start scanning
   */
  @d.a.a.a_2(a = 13)
  private void startScanWithPermission() {
    // Without camera permission this call only requests it, and no scan starts here. Where the SDK
    // could not be created on this platform, the licence is entered by hand.
    if (netverifySdk == null) {
      scanCompleted = true;
      showManualInput();
    } else if (PermissionUtils.hasCameraPermission(getActivity().getApplicationContext())) {
      try {
        // The SDK's intent opens its scan screen; the result returns to onActivityResult under
        // NetverifySDK.REQUEST_CODE.
        startActivityForResult(netverifySdk.getIntent(), NetverifySDK.REQUEST_CODE);
      } catch (MissingPermissionException e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      }
    } else {
      PermissionUtils.requestCameraPermission(this, getContext());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // check if we got a result from the Netverify SDK screen
    if (requestCode == NetverifySDK.REQUEST_CODE && data != null) {

      if (resultCode == Activity.RESULT_OK) {

        scanData = data == null ? null : data.getParcelableExtra("com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA");

        fillFromScan(scanData);
      }

      if (netverifySdk != null) {
        netverifySdk.destroy();
        netverifySdk = null;
      }
    }
  }

  void fillFromScan(NetverifyDocumentData scanData) {
    // Load in as class variable for future server post
    this.scanData = scanData;
    // Switch to the manual fields, filled with the scanned data
    scanCompleted = true;
    showManualInput();
    // Dates are printed back in MM/dd/yyyy so they pass the same validators as typed input. The
    // date fields are then disabled, while the license number stays editable. A missing date
    // becomes the current instant, because Joda's DateTime reads null as now.
    String number = scanData.getIdNumber();
    String state = scanData.getSubdivision();
    Date dobDate = scanData.getDob();
    Date expirationDate = scanData.getExpiryDate();

    DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
    DateTime dobDateTime = new DateTime(dobDate);
    DateTime expirationDateTime = new DateTime(expirationDate);

    licenseNumberField.setText(number);
    String dob = formatter.print(dobDateTime);
    dobField.setText(dob);
    dobField.setEnabled(false);
    String expire = formatter.print(expirationDateTime);
    expirationField.setText(expire);
    expirationField.setEnabled(false);
    // The scanned subdivision is matched against the state names ignoring case. If it is null or
    // matches none, the spinner keeps its current selection.
    if (state != null) {
      for (int i = 0; i < stateNames.length; i++) {
        if (state.equalsIgnoreCase(stateNames[i])) {
          stateSpinner.setSelection(i);
          return;
        }
      }
    }
  }

}
