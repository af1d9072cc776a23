/*
 * Builds a NotificationView laid out from notification_zone_dialog, with binding in a fixed order.
 * The constructor registers this view as the listener of a private notifier, and build calls
 * onFinishInflate to inflate the layout. Firing the notifier then runs onViewChanged, which fills
 * the title, body, image and button fields and then makes the body scrollable.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InflatedNotificationView
        extends NotificationView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is added to this view once, not once per call.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedNotificationView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Returns the view with its fields bound; the bare constructor does not, and setNotification
     * would then fail on null fields.
     */
    public static NotificationView build (Context context) {
        InflatedNotificationView view = new InflatedNotificationView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.notification_zone_dialog, this);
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
        titleText = hasViews.internalFindViewById(R.id.notification_title);
        bodyText = hasViews.internalFindViewById(R.id.notification_body);
        image = hasViews.internalFindViewById(R.id.notification_img);
        button = hasViews.internalFindViewById(R.id.notification_button);
        // Must follow the lookups, since it calls a method on bodyText.
        setupScrolling();
    }

}
