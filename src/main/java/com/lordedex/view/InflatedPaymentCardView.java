package com.lordedex.view;

import android.content.Context;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

/**
 * Inflates R.layout.list_card and binds the card type and last-four text views.
 */
public final class InflatedPaymentCardView
        extends PaymentCardView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
 {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedPaymentCardView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Calls onFinishInflate itself, so the returned view is ready for setCard.
     */
    public static PaymentCardView build (Context context) {
        InflatedPaymentCardView view = new InflatedPaymentCardView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // Inflates only once, even if onFinishInflate runs again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_card, this);
            // Runs onViewChanged, which binds the fields from the inflated layout.
            notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
        // The notifier is swapped in only while registering. This view then listens on its own
        // notifier, and the shared one is put back.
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
        cardTypeText = ((TextView) hasViews.internalFindViewById(R.id.tv_card_type));
        lastFourText = ((TextView) hasViews.internalFindViewById(R.id.tv_card_ending));
    }

}
