/*
 * Builds a RentalView from the list_rental layout and collects its detail lines into a list. The
 * constructor registers with a private notifier, and build calls onFinishInflate to inflate the
 * layout and fire the notifier. onViewChanged then gathers up to four text views, in line order,
 * into detailTexts.
 */
package com.lordedex.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

public final class InflatedRentalView
        extends RentalView
        implements HasViews, OnViewChangedListener
 {

    /**
     * Prevents a second onFinishInflate from inflating list_rental again and replacing
     * detailTexts.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public InflatedRentalView (Context context) {
        super(context);
        bindAnnotations();
    }

    public static RentalView build (Context context) {
        InflatedRentalView view = new InflatedRentalView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate () {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.list_rental, this);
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
        List<TextView> list = new ArrayList<>();
        TextView line1Text;
        TextView line2Text;
        TextView line3Text;
        TextView line4Text;
        line1Text = hasViews.internalFindViewById(R.id.tv_rental_line1);
        line2Text = hasViews.internalFindViewById(R.id.tv_rental_line2);
        line3Text = hasViews.internalFindViewById(R.id.tv_rental_line3);
        line4Text = hasViews.internalFindViewById(R.id.tv_rental_line4);

        if (line1Text!=null) {
            list.add(line1Text);
        }
        if (line2Text!=null) {
            list.add(line2Text);
        }
        if (line3Text!=null) {
            list.add(line3Text);
        }
        if (line4Text!=null) {
            list.add(line4Text);
        }
        this.detailTexts = list;
    }

}
