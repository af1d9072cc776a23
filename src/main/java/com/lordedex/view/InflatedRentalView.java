package com.lordedex.view;

import android.content.Context;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates R.layout.list_rental and collects its four line views, in order, as detailTexts.
 */
public final class InflatedRentalView
        extends RentalView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
 {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public InflatedRentalView (Context context) {
        super(context);
        bindAnnotations();
    }

    /**
     * Calls onFinishInflate itself, so setRental can be used on the returned view at once.
     */
    public static RentalView build (Context context) {
        InflatedRentalView view = new InflatedRentalView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        // Inflates only once, even if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_rental, this);
            // Runs onViewChanged, which builds detailTexts from the inflated layout.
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
        List<TextView> list = new ArrayList<>();
        TextView test;
        TextView test_with_full_qualification;
        TextView test_1;
        TextView test_2;
        test = ((TextView) hasViews.internalFindViewById(R.id.tv_rental_line1));
        test_with_full_qualification = ((TextView) hasViews.internalFindViewById(R.id.tv_rental_line2));
        test_1 = ((TextView) hasViews.internalFindViewById(R.id.tv_rental_line3));
        test_2 = ((TextView) hasViews.internalFindViewById(R.id.tv_rental_line4));

        // Only views that are found get added. A missing id shortens the list and moves later
        // lines down one index, while RentalView reads indexes 0 to 3 directly.
        if (test!=null) {
            list.add(test);
        }
        if (test_with_full_qualification!=null) {
            list.add(test_with_full_qualification);
        }
        if (test_1!=null) {
            list.add(test_1);
        }
        if (test_2!=null) {
            list.add(test_2);
        }
        // Each binding replaces the list as a whole.
        this.detailTexts = list;
    }

}
