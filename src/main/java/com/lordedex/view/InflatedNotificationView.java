package com.lordedex.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

/**
 * Inflates R.layout.notification_zone_dialog and binds the title, body, image and button.
 */
public final class InflatedNotificationView
        extends NotificationView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedNotificationView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Calls onFinishInflate itself, so setNotification can be used on the returned view at once.
     */
    public static NotificationView build (Context context) {
        InflatedNotificationView view = new InflatedNotificationView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // Inflates only once, even if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.notification_zone_dialog, this);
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
        titleText = (TextView) hasViews.internalFindViewById(R.id.notification_title);
        bodyText = (TextView) hasViews.internalFindViewById(R.id.notification_body);
        image = (ImageView) hasViews.internalFindViewById(R.id.notification_img);
        button = (Button) hasViews.internalFindViewById(R.id.notification_button);
        // setupScrolling uses bodyText, so it must come after the lookups.
        setupScrolling();
    }

}
