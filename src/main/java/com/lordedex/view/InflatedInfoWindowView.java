/*
 * Builds an InfoWindowView whose children come from the info_window_view layout. The constructor
 * registers the instance on its own private notifier. build then calls onFinishInflate, which
 * inflates the layout into this view and fires that notifier, so onViewChanged copies the time,
 * address and walking views into the inherited fields.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedInfoWindowView
        extends InfoWindowView
        implements HasViews, OnViewChangedListener
 {

    /**
     * Set by the first onFinishInflate; a repeat call skips inflating and rebinding and only
     * reaches the superclass.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedInfoWindowView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * The constructor alone leaves the three fields null, so setTimeAndAddress or showWalking
     * would throw a NullPointerException; this factory finishes the binding first.
     */
    public static InfoWindowView build (Context context) {
        InflatedInfoWindowView view = new InflatedInfoWindowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.info_window_view, this);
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
        timeText = hasViews.internalFindViewById(R.id.tv_time);
        addressText = hasViews.internalFindViewById(R.id.tv_address);
        walkingLayout = hasViews.internalFindViewById(R.id.layout_walking);
    }

}
