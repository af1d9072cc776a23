/*
 * Builds a PaymentDisplayView from the payment_display_view layout. The constructor hooks this
 * instance to its own notifier. build then triggers onFinishInflate, which inflates the layout
 * under this view and fires the notifier so onViewChanged stores the display and amount text views
 * that setPaymentDisplay writes to.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedPaymentDisplayView
        extends PaymentDisplayView
        implements HasViews, OnViewChangedListener
 {

    private boolean inflated = false;

    /**
     * Holds just this view as listener; bindAnnotations registers it here by swapping this
     * notifier in as the library's current one for a single call.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedPaymentDisplayView (Context context) {
        super(context);
        bindAnnotations();
    }

    public static PaymentDisplayView build (Context context) {
        InflatedPaymentDisplayView view = new InflatedPaymentDisplayView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.payment_display_view, this);
            // Inflation must come first: firing earlier would make both lookups return null, and
            // setPaymentDisplay would then throw.
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById (int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged (HasViews hasViews) {
        displayText = hasViews.internalFindViewById(R.id.tv_payment_display);
        amountText = hasViews.internalFindViewById(R.id.tv_payment_amount);
    }

}
