/*
 * Loads a terms page into a WebView under a toolbar with an up arrow, a title and an always-shown
 * finish action, and shows a progress indicator until the page reports full progress. The
 * underscore subclass that newIntent starts assigns toolbar and webView and then calls setupViews.
 */
package com.lordedex.membershipagreement;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lordedex.activity.BaseActivity;
import com.lordedex.carsharing.omni.R;

public class ViewMembershipAgreementActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected WebView webView;

    /**
     * Targets the underscore subclass because only it assigns the views and calls setupViews;
     * started on its own, this class would never run that setup.
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, ViewMembershipAgreementActivity_.class);
    }

    /**
     * Needs toolbar and webView to be assigned already, since both are used here without null
     * checks.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(R.string.membership_agreement);
        final MenuItem finishButton = toolbar.getMenu().add(R.string.finish_membership_agreement_page);
        finishButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning false leaves the click unconsumed, so the activity's normal menu handling
        // still receives it; the only local effect is hiding the progress indicator.
        finishButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                hideProgress();
                return false;
            }
        });
        // Shown before the load starts; the client below hides it only when newProgress is exactly
        // 100.
        showLoadingProgress();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    hideProgress();
                }
            }
        });
        // The resource holds a path that is appended to the API endpoint string to form the full
        // address.
        final String url = getString(R.string.about_tos_url);
        webView.loadUrl(getString(R.string.api_endpoint) + url);
    }
}
