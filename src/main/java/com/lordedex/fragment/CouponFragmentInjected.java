/*
 * Concrete CouponFragment that supplies its dependencies and binds its views through
 * AndroidAnnotations' HasViews and OnViewChangedNotifier. onCreate installs this instance's
 * notifier, injects prefs, services and both presenters, calls afterInject, and then restores the
 * previous notifier. onCreateView inflates the credit balance layout when the base class returns
 * no view. onViewCreated fires the notifier, which runs onViewChanged to look up the views, attach
 * the click and focus listeners and call afterViews. onDestroyView drops the root view and every
 * bound view field.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CreditBalanceRequestProvider;
import com.lordedex.presenter.SupportPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponFragmentInjected extends CouponFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    /**
     * Per-instance notifier; it collects the listeners registered while it is installed in
     * onCreate.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping it in makes registerOnViewChangedListener in injectDependencies register with
        // this instance's viewHelper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Injection happens before super.onCreate, so afterInject has already wired the presenters
        // when the base onCreate runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then yield
        // null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; otherwise the layout is inflated without attaching,
        // because the framework attaches the returned view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_credit_balance_info, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and view references lets the old view tree go; onViewChanged binds new
        // ones when the view is created again.
        rootView = null;
        couponCodeInput = null;
        creditBalanceView = null;
        creditsTable = null;
        couponErrorView = null;
        couponSuccessView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {

        this.userPrefs = new UserPrefs(getActivity());

        this.settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.restClient = AppApiClient.getInstance(getActivity());

        // Both presenters are assigned here, before afterInject, which depends on them.
        this.couponPresenter = SupportPresenterFactory.create(getActivity());
        this.creditPresenter = CreditBalanceRequestProvider.create(getActivity());

        // Called last so afterInject sees every injected field.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged for the listener registered in injectDependencies; by now rootView is
        // set, so lookups can succeed.
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Any lookup returns null if the id is missing from the layout.
        this.couponCodeInput = finder.internalFindViewById(R.id.coupon_code_input);
        this.creditBalanceView = finder.internalFindViewById(R.id.credit_balance);
        this.creditsTable = finder.internalFindViewById(R.id.credits);
        this.couponErrorView = finder.internalFindViewById(R.id.coupon_code_activated_failure_message);
        this.couponSuccessView = finder.internalFindViewById(R.id.coupon_code_activated_success_message);
        {
            View view = finder.internalFindViewById(R.id.activate);
            // A layout without the activate button simply gets no click handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap runs submitCoupon, which checks the field and either shows an
                        // error or sends the code.
                        CouponFragmentInjected.this.submitCoupon();
                    }
                });
            }
        }
        if (this.couponCodeInput != null) {
            this.couponCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Forwards both focus gain and loss; handleInputFocus decides what to track.
                    CouponFragmentInjected.this.handleInputFocus(view);
                }
            });
        }
        // Called last because afterViews uses the views bound above.
        afterViews();
    }

}
