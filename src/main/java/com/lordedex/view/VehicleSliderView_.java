/*
 * Inflates the slider layout into the view, creates its preferences store, and binds its child
 * views. Each constructor runs injectDependencies, which creates the UserPrefs and registers this
 * instance with its own notifier. onFinishInflate inflates the layout once and fires the notifier.
 * onViewChanged then assigns the views and calls setupSlider, which needs both the views and the
 * store.
 */
package com.lordedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleSliderView_
        extends VehicleSliderView
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public VehicleSliderView_(Context context) {
        super(context);

        injectDependencies();
    }

    public VehicleSliderView_(Context context, AttributeSet attrs) {
        super(context, attrs);

        injectDependencies();
    }

    public VehicleSliderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        injectDependencies();
    }


    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout twice.
        if (!viewInflated) {
            viewInflated = true;

            inflate(getContext(), R.layout.vehicle_slider_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void injectDependencies() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);

        // Created during construction, before onViewChanged can call setupSlider and
        // restoreSelection, which read and write the saved index.
        selectionStore = new UserPrefs(getContext());

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        seekContainer = hasViews.internalFindViewById(R.id.layout_seek_container);
        dotsLayout = hasViews.internalFindViewById(R.id.layout_dots);
        labelsLayout = hasViews.internalFindViewById(R.id.layout_vehicle_labels);
        thumbView = hasViews.internalFindViewById(R.id.iv_slider_thumb);
        seekLine = hasViews.internalFindViewById(R.id.iv_seek_line);

        // Runs only after every child view is assigned, because setupSlider uses the thumb, the
        // seek line and both layouts.
        setupSlider();
    }

}
