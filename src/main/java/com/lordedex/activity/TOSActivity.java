/*
 * Shows the terms of service in a WebView and records acceptance through the customer presenter.
 * setupView runs once the views are bound. It configures the toolbar, loads the terms page from
 * the API endpoint plus the terms path, and shows an explanatory alert. Back presses do nothing,
 * and the agree menu item sends the terms value stored in settings to the presenter, whose result
 * goes to handleCustomerResult. Each page load shows a progress dialog through the web client and
 * hides it when the page finishes.
 */
package com.lordedex.activity;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Customer;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.PresenterView;

public class TOSActivity extends BaseActivity {

	WebView webView;
	Toolbar toolbar;

	CustomerRequest presenter;
	
	private PresenterView<Customer> listener = new PresenterView<Customer>() {

		@Override
		public void showLoading(int requestId) {
			showLoadingProgress();
		}

		@Override
		public void hideLoading() {
			hideProgress();
		}

		@Override
		public void showResult(Customer result, int requestId) {
			handleCustomerResult();
		}

		@Override
		public void showError(String error) {
			TOSActivity.this.showError(error);
		}
	};
	
	public void initPresenter() {
		attachPresenter(presenter);
		presenter.setView(listener);
	}
	
	public void setupView() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		toolbar.setTitle(getString(R.string.title_tos));
		
		webView.setWebViewClient(new TermsWebViewClient());
		String path = getString(R.string.about_tos_url);
		
        // The path string is appended directly to the endpoint string, so the two must join into a
        // full URL.
        webView.loadUrl(getString(R.string.api_endpoint) + path);
		
		showAlert(getString(R.string.tos_alert_title), getString(R.string.tos_alert_message));
	}
	
	@Override
	public void onBackPressed() {
	    // disabled
	}	

	void acceptTerms() {
		// Sends the stored settings value; a successful update reaches handleCustomerResult
		// through listener.
		presenter.updateTosAcceptance(settingsPrefs.getTos().get());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tos_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
        switch (item.getItemId())
        {
	        case R.id.action_agree:
	            acceptTerms();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
	
	private class TermsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        // Runs for every page load, including followed links, so the dialog reappears each
	        // time and onPageFinished hides it.
	        showProgress(getString(R.string.loading_terms_of_service_dialog));
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}
}
