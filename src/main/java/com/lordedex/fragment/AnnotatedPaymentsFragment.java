/*
 * Builds the payments screen on top of PaymentsFragment. onCreate makes this instance's
 * view-change notifier current while it injects preferences, the input-method service, the REST
 * client and both card presenters, then runs the parent onCreate and restores the previous
 * notifier. onCreateView keeps the root view so internalFindViewById can search it. onViewCreated
 * then fires onViewChanged, which binds the widget fields, attaches click handlers, calls
 * afterViews and starts a card reload. onDestroyView drops the root and the five bound widgets,
 * and tokenizeCard runs the parent's work through a background executor.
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
import com.lordedex.presenter.CardPresenterFactory;
import com.lordedex.presenter.ServiceRequestHost;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedPaymentsFragment extends PaymentsFragment implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in injectDependencies; onViewCreated calls
     * notifyViewChanged on it, which delivers onViewChanged to this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. Restoring it after super.onCreate
        // leaves the shared notifier as it was before this call, while the registration made
        // during injection lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks each view it wires.
        return this.contentView_ == null ? null : this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; otherwise fragment_payments is inflated
        // with attachToRoot false, because the framework attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payments, container, false);
        }

        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only after super.onDestroyView, so the parent's teardown can still reach the
        // widgets; from here on, lookups return null until the next onCreateView.
        this.contentView_ = null;
        this.nextButton = null;
        this.formLayout = null;
        this.addCardLayout = null;
        this.cardListLayout = null;
        this.creditCardForm = null;
    }

    /**
     * Runs inside onCreate before super.onCreate, so the fragment must already be attached to its
     * activity. afterInject comes last because PaymentsFragment.afterInject dereferences both
     * presenters to register them and set their callbacks.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        this.userPrefs = new UserPrefs(this.getActivity());
        this.settingsPrefs = new SettingsPrefs(this.getActivity());
        // Goes to whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.restClient = AppApiClient.getInstance(this.getActivity());
        this.cardListPresenter = ServiceRequestHost.create(this.getActivity());
        this.addCardPresenter = CardPresenterFactory.create(this.getActivity());
        this.afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView_ is already set, so every lookup
        // in onViewChanged searches the new view tree.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.nextButton = hasViews.internalFindViewById(R.id.button_payment_next);
        this.formLayout = hasViews.internalFindViewById(R.id.layout_payments);
        this.addCardLayout = hasViews.internalFindViewById(R.id.layout_payments_add);
        this.cardListLayout = hasViews.internalFindViewById(R.id.layout_cards);
        this.creditCardForm = hasViews.internalFindViewById(R.id.credit_card_form_payments);
        // The scan area only needs a click handler, so it is kept in a local rather than a field.
        View scanLayout = hasViews.internalFindViewById(R.id.layout_scan);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedPaymentsFragment.this.submitCard();
                }
            });
        }

        if (scanLayout != null) {
            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedPaymentsFragment.this.scanCard();
                }
            });
        }
        // afterViews runs once all fields are bound. reloadCards then empties cardListLayout and
        // asks the list presenter to fetch, so the layout must contain layout_cards or that call
        // fails on a null field.
        this.afterViews();
        this.reloadCards();
    }

    // Runs the card tokenization on a background thread.
    @Override
    void tokenizeCard(final String cardNumber, final Integer expMonth, final Integer expYear, final String cvv, final String postalCode) {
        // The parent's tokenizeCard runs inside the executor task, so this call returns at once
        // and the API request is started off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AnnotatedPaymentsFragment.super.tokenizeCard(cardNumber, expMonth, expYear, cvv, postalCode);
                } catch (Throwable throwable) {
                    // Any throwable from the task is passed to the default uncaught-exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }
}
