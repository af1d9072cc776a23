package com.lordedex.view;

import android.content.Context;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

/**
 * Inflates R.layout.payment_display_view and binds the label and amount text views.
 */
public final class InflatedPaymentDisplayView
        extends PaymentDisplayView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
 {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedPaymentDisplayView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Calls onFinishInflate itself, so setPaymentDisplay can be used on the returned view at once.
     */
    public static PaymentDisplayView build (Context context) {
        InflatedPaymentDisplayView view = new InflatedPaymentDisplayView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // Inflates only once, even if onFinishInflate runs again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.payment_display_view, this);
            // Runs onViewChanged, which binds the fields from the inflated layout.
            notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
        // The notifier is swapped in only while registering, and the previous one is then
        // restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById (int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged (org.androidannotations.api.view.HasViews hasViews) {
        displayText = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_display));
        amountText = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_amount));
    }

}
