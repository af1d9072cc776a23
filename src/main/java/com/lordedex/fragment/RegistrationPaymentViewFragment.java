/*
 * Binds the registration payment screen to its layout and services, on top of the payment logic in
 * RegistrationPaymentFragment. In onCreate the fragment makes its own OnViewChangedNotifier the
 * current one. initServices then registers both the fragment and its Builder-made description
 * holder with that notifier, and afterwards the previous notifier is put back. When the view
 * exists, onViewCreated fires the notifier, which binds the card form, the description text and
 * two click handlers before afterViews runs. authenticateBraintree is rerouted to a background
 * thread.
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
import com.lordedex.presenter.AuthenticationPresenterFactory;
import com.lordedex.presenter.CardPresenterFactory;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.presenter.RegistrationRepositoryFactory;
import com.lordedex.presenter.SettingsPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistrationPaymentViewFragment extends RegistrationPaymentFragment implements HasViews, OnViewChangedListener {
    /**
     * Set by onCreateView and cleared in onDestroyView; internalFindViewById searches only inside
     * this view.
     */
    private View rootView;
    /**
     * Each instance has its own notifier, so listeners registered during this fragment's onCreate
     * hear only about this fragment's view.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public RegistrationPaymentViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this swap must
        // happen before initServices. Restoring the previous notifier afterwards hands it back
        // unchanged to whoever held it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        // Services are assigned before super.onCreate so the base onCreate and afterInject find
        // them set; getActivity() is already valid here because the fragment is attached.
        this.initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; the null checks in
        // onViewChanged allow for that.
        return this.rootView == null?null:this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = inflater.inflate(R.layout.fragment_registration_payment, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed hierarchy; onViewChanged binds fresh ones when a new
        // view is created.
        this.rootView = null;
        this.creditCardForm = null;
    }

    private void initServices(Bundle savedInstanceState) {
        this.userPrefs = new UserPrefs(this.getActivity());
        this.settingsPrefs = new SettingsPrefs(this.getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.restClient = AppApiClient.getInstance(this.getActivity());
        this.authenticationPresenter = AuthenticationPresenterFactory.create(this.getActivity());
        this.customerRequest = CustomerRequestProvider.create(this.getActivity());
        this.settingsPresenter = SettingsPresenterFactory.create(this.getActivity());
        this.paymentHandler = CardPresenterFactory.create(this.getActivity());
        this.registrationService = RegistrationRepositoryFactory.create(this.getActivity());
        // The Builder registers itself with the current notifier in its constructor, so it has to
        // be created while this fragment's notifier is swapped in, or its descriptionView would
        // never be bound.
        this.descriptionHolder = RegistrationPaymentViewFragment.Builder.newInstance(this.getActivity());
        this.afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on every listener registered in initServices, which here means this
        // fragment and the description holder.
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.creditCardForm = hasViews.internalFindViewById(R.id.credit_card_form);
        View nextButton =  hasViews.internalFindViewById(R.id.button_payment_next);
        View scanLayout =  hasViews.internalFindViewById(R.id.layout_scan);
        // A view missing from the layout comes back null and just gets no click handler.
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegistrationPaymentViewFragment.this.submitCreditCard();
                }
            });
        }

        if(scanLayout != null) {
            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegistrationPaymentViewFragment.this.launchCardScanner();
                }
            });
        }

        // afterViews runs only once the card form and buttons are bound.
        this.afterViews();
    }

    @Override
    void authenticateBraintree(final String number, final Integer expMonth, final Integer expYear, final String cvc, final String zip) {
        // The superclass call runs off the main thread. Any throwable it raises is handed to the
        // default uncaught-exception handler, as if it had escaped the thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistrationPaymentViewFragment.super.authenticateBraintree(number, expMonth, expYear, cvc, zip);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    /**
     * Holder for the payment description view; it fills descriptionView when the owning fragment's
     * notifier fires.
     */
    public static final class Builder extends RegistrationPaymentFragment.DescriptionHolder implements OnViewChangedListener {
        private Context context;

        private Builder(Context context) {
            this.context = context;
            this.init();
        }

        /**
         * The only way to create one; the private constructor registers the new instance as a
         * listener straight away.
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        private void init() {
            OnViewChangedNotifier.registerOnViewChangedListener(this);
        }

        @Override
        public void onViewChanged(HasViews hasViews) {
            this.descriptionView = hasViews.internalFindViewById(R.id.tv_payment_info);
        }
    }
}
