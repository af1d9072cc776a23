package com.lordedex.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

/**
 * Builds the rating-reason view from R.layout.button_issue and binds its child views by id.
 */
public final class InflatedRatingReasonView
        extends RatingReasonView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
 {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedRatingReasonView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * The returned view is already inflated and bound, so setRatingReason can be called on it at
     * once.
     */
    public static RatingReasonView build (Context context) {
        InflatedRatingReasonView view = new InflatedRatingReasonView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // The flag stops a second onFinishInflate call from inflating the layout again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.button_issue, this);
            // This notification runs onViewChanged, which fills the fields from the new layout.
            notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view for the view-changed callback, then restores the previous notifier.
    private void bindAnnotations () {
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
        // afterViewsBound runs last, so it can use all three bound fields.
        icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_button_issue_icon));
        text = ((TextView) hasViews.internalFindViewById(R.id.tv_button_issue));
        cross = ((ImageView) hasViews.internalFindViewById(R.id.iv_button_issue_cross));
        afterViewsBound();
    }

}
