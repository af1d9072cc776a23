/*
 * Builds a PaymentCardView from the list_card layout. Creating the instance registers it with a
 * private notifier. build calls onFinishInflate, which inflates the layout as children of this
 * view and then notifies, and onViewChanged looks up the card type and last-four text views for
 * setCard to use.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedPaymentCardView
        extends PaymentCardView
        implements HasViews, OnViewChangedListener
 {

    /**
     * Becomes true on the first onFinishInflate so later calls do not inflate list_card a second
     * time.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedPaymentCardView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Using the constructor instead of this factory leaves cardTypeText and lastFourText null.
     */
    public static PaymentCardView build (Context context) {
        InflatedPaymentCardView view = new InflatedPaymentCardView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_card, this);
            // Runs after inflation so the lookups in onViewChanged can find the new children.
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
        cardTypeText = hasViews.internalFindViewById(R.id.tv_card_type);
        lastFourText = hasViews.internalFindViewById(R.id.tv_card_ending);
    }

}
