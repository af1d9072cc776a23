/*
 * Builds a RatingReasonView from the button_issue layout. The superclass constructor runs its init
 * hook, then this constructor registers with a private notifier. build calls onFinishInflate,
 * which inflates the layout and notifies, and onViewChanged binds the icon, text and cross views
 * before calling the afterViewsBound hook.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedRatingReasonView
        extends RatingReasonView
        implements HasViews, OnViewChangedListener
 {

    /**
     * Keeps onFinishInflate from inflating button_issue more than once.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedRatingReasonView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * setRatingReason and toggleSelected use the bound children, so get instances from here and
     * not from the constructor.
     */
    public static RatingReasonView build (Context context) {
        InflatedRatingReasonView view = new InflatedRatingReasonView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.button_issue, this);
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
        icon = hasViews.internalFindViewById(R.id.iv_button_issue_icon);
        text = hasViews.internalFindViewById(R.id.tv_button_issue);
        cross = hasViews.internalFindViewById(R.id.iv_button_issue_cross);
        // Called last so code in the hook can rely on all three fields being set.
        afterViewsBound();
    }

}
