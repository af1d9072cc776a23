/*
 * Runs a step-by-step customer sign-up as a pager of six fragment pages, with a toolbar title per
 * step and routing that jumps to the first step the customer has not finished. On resume, a
 * logged-in user's customer is loaded through the presenter. The result is cached and its id
 * stored, then a background task fetches registration details, and when that task completes,
 * routeToStep picks the page from the cached customer. A load error clears user preferences and
 * returns to the first page. When every check passes, the car-sharing screen opens and this
 * activity finishes.
 */
package com.lordedex.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lordedex.carsharing.omni.R;
import com.lordedex.fragment.CustomerRegistrationFragment_;
import com.lordedex.fragment.PhoneConfirmFragment;
import com.lordedex.fragment.RegistrationAddressFragment;
import com.lordedex.fragment.RegistrationPaymentViewFragment;
import com.lordedex.fragment.RegistrationProfileViewFragment;
import com.lordedex.fragment.ViewInjectedLicenseFragment;
import com.lordedex.model.Customer;
import com.lordedex.model.RegistrationDetails;
import com.lordedex.presenter.CustomerRequest;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RegistrationRepository;
import com.lordedex.registration.FetchRegistrationDetailsTask;
import com.lordedex.analytics.login.LoginAnalytics;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.Logger;

public class RegistrationActivity extends BaseActivity {
	
	protected ViewPager pager;
	protected Toolbar toolbar;
    protected ImageView backgroundView;

	protected CustomerRequest presenter;
	protected RegistrationRepository registrationManager;
	private PagerAdapter pagerAdapter;
	
	/**
	 * Must equal the number of positions getItem handles; any extra position would make getItem
	 * return null.
	 */
	private static final int PAGE_COUNT = 6;
	
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position,
				float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Position 5 has no case here, so selecting that page keeps whatever title was shown
			// before.
			switch(position) {
			case 0:
				showTitle(getString(R.string.titlebar_register_customer));
				break;
			case 1:
				showTitle(getString(R.string.titlebar_register_profile));
				break;
			case 2:
				showTitle(getString(R.string.titlebar_register_payment));
				break;
			case 3:
				showTitle(getString(R.string.titlebar_register_license));
				break;
			case 4:
				showTitle(getString(R.string.titlebar_register_confirm));
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Receives the presenter's callbacks for customer loads started by onResume or reloadCustomer.
	 */
	private PresenterView<Customer> customerListener = new PresenterView<Customer>() {

		@Override
		public void showLoading(int requestId) {
			showProgress(getString(R.string.getting_customer_registration_page));
		}

		@Override
		public void hideLoading() {
			hideProgress();
		}

		@Override
		public void showResult(Customer customer, int requestId) {
			saveCustomer(customer);
			// Details are fetched only after the customer is cached, because the task reads the
			// customer back from CustomerCache instead of receiving it.
			new RegistrationDetailsTask(registrationManager, RegistrationActivity.this).execute();
			
			// Analytics gets the customer only when its PIN is present but empty; a null PIN skips
			// this, although routeToStep treats both as unfinished.
			if (customer != null && customer.getPinNumber() != null && customer.getPinNumber().equalsIgnoreCase("")) {
				LoginAnalytics.getInstance(RegistrationActivity.this).setCustomer(customer);
			}
		}

		@Override
		public void showError(String message) {
			RegistrationActivity.this.showError(message);
			// Clearing preferences also drops the logged-in key, so the next onResume no longer
			// reloads the customer.
			userPrefs.clear();	
			pager.setCurrentItem(0);
		}
		
	};
	
	/**
	 * Static, so it reaches the activity only through the explicit field; onPostExecute passes the
	 * fetched details to handleDetails, which routes with the cached customer.
	 */
	private static final class RegistrationDetailsTask extends FetchRegistrationDetailsTask {

		private final RegistrationActivity activity;
		
		protected RegistrationDetailsTask(RegistrationRepository registrationManager, RegistrationActivity activity) {
			super(registrationManager);
			this.activity = activity;
		}

		protected void handleDetails(RegistrationDetails details) {
			// Lets the base task's own post-execute handling run before routing.
			super.onPostExecute(details);
			
			Customer customer = CustomerCache.getInstance().getCustomer();
			activity.routeToStep(customer, details);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(RegistrationDetails details) {
			handleDetails(details);
		}	
	}
	
	/**
	 * Attaches the presenter to this activity and makes customerListener receive its loading,
	 * result and error callbacks.
	 */
	void initPresenter() {
		attachPresenter(presenter);
		presenter.setView(customerListener);
	}

	
	void setupPager() {
		pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageListener);
		// Only the pages next to the current one stay attached, so at most three of the six
		// fragments have live views.
		pager.setOffscreenPageLimit(1);
		// ViewPager does not call onPageSelected for the initial page, so the first title is set
		// directly.
		showTitle(getString(R.string.titlebar_register_customer));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// exists() tests only that the key is stored, not the value it holds.
		if (userPrefs.isLoggedIn().exists()) {
			presenter.loadCustomer();
		}
	}

	/**
	 * Loads the customer without the logged-in check that onResume applies.
	 */
	public void reloadCustomer() {
		presenter.loadCustomer();
	}
	
	public void routeToStep(Customer customer, RegistrationDetails details) {
		// show a little extra logging for registration steps
		if (details != null) {
			Logger.logRandom((new Gson()).toJson(details));
		}
		
		// Checks run in step order and stop at the first unfinished one; for example, a customer
		// with a PIN and a valid card but no license lands on page 3, and one with a license but
		// not verified lands on page 4.
		if (customer == null) {
			pager.setCurrentItem(0);
		} else {
			if (customer.getPinNumber() == null || customer.getPinNumber().equalsIgnoreCase("")) {
				pager.setCurrentItem(1);
			} else if (!customer.isValidCc()) {
				pager.setCurrentItem(2);
			} else if (customer.getLicense() == null) { 
				pager.setCurrentItem(3);
			} else if (!customer.isVerified()) {
				pager.setCurrentItem(4);
			} else {
			    openCarSharing();
			}
		} 
	}
	
	/**
	 * Expects a non-null customer, because its id is read after caching.
	 */
	public void saveCustomer(Customer customer) {
		CustomerCache.getInstance().saveCustomer(customer);
		userPrefs.getCustomerId().put(customer.getId());
	}
	
	public void showTitle(String title) {
		toolbar.setTitle(title);
	}
	
	void openCarSharing() {
		Intent carSharingIntent = new Intent();
		carSharingIntent.setClass(this, CarSharingActivity_.class);
		startActivity(carSharingIntent);
		// Finishing removes the registration screen, so back from car sharing does not return
		// here.
		finish();
	}
	
	public Toolbar getToolbar() {
		return toolbar;
	}
	
	/**
	 * Builds each page fragment on demand for positions 0 to 5; any other position yields null.
	 */
	private class RegistrationPagerAdapter extends FragmentPagerAdapter {
		public RegistrationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment frag = null;
			switch(pos) {
            case 0:
                frag = new CustomerRegistrationFragment_();
                break;
            case 1:
				frag = new RegistrationProfileViewFragment();
				break;
			case 2:
			    frag = new RegistrationPaymentViewFragment();
			    break;
			case 3:
				frag = new ViewInjectedLicenseFragment();
				break;
			case 4:
				frag = new PhoneConfirmFragment();
				break;
			case 5:
			    frag = new RegistrationAddressFragment();
			    break;
			default:
			    break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
	
}
