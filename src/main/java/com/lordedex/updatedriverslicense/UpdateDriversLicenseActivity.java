/*
 * Hosts the driver's-license update screen: newIntent targets the UpdateDriversLicenseActivity_
 * subclass, which looks up toolbar and then calls setupToolbar to install it as the action bar
 * with an up arrow and the screen title.
 */
package com.lordedex.updatedriverslicense;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.lordedex.activity.BaseActivity;
import com.lordedex.carsharing.omni.R;

public class UpdateDriversLicenseActivity extends BaseActivity {
  protected Toolbar toolbar;

  public static Intent newIntent(Context context) {
    return new Intent(context, UpdateDriversLicenseActivity_.class);
  }

  void setupToolbar() {
    setSupportActionBar(toolbar);

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.update_drivers_license);
  }
}
