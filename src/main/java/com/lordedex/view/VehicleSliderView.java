/*
 * Builds a horizontal selector of vehicle positions whose thumb is dragged across the screen and
 * snaps to one of evenly sized slots. setupSlider measures the screen, splits its width equally
 * among the positions from SliderPositions, and builds a label and a grey dot for each. It then
 * restores the saved choice. Touch events move the thumb, and on release the x position is turned
 * into an index. selectPosition saves the index, moves and re-icons the thumb, records the click
 * in analytics, and posts a SliderEvent on the default EventBus. The generated subclass provides
 * selectionStore and the child views, and calls setupSlider after inflation.
 */
package com.lordedex.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.tracking.analytics.AnalyticsTracker;
import com.lordedex.carsharing.omni.R;
import com.lordedex.ui.event.SliderEvent;
import com.lordedex.model.ISliderPosition;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.vehicle.slider.SliderPositions;

import de.greenrobot.event.EventBus;

public class VehicleSliderView extends RelativeLayout implements View.OnTouchListener {


    View seekContainer;


    LinearLayout dotsLayout;

    LinearLayout labelsLayout;


    ImageView thumbView;

    ImageView seekLine;


    /**
     * Set by the subclass before any view binding, so restoreSelection can read and write the
     * saved index.
     */
    protected UserPrefs selectionStore;

    /**
     * Distance from the finger to the thumb's left edge at touch-down, kept so dragging does not
     * make the thumb jump to the finger.
     */
    private float touchOffset;

    private float screenWidth;

    private float thumbWidth;

    private float itemWidth;

    private int touchMode;

    public VehicleSliderView(Context context) {
        super(context);
        init();
    }


    public VehicleSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VehicleSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
    }

    public void restoreSelection() {
        // Re-applying the stored index also stores it again, tracks analytics and posts a
        // SliderEvent, just like a user selection.
        selectPosition(selectionStore.getSliderPositionIndex().get());
    }


    public void setupSlider() {
        thumbView.setOnTouchListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        // Slots share the full display width, not this view's width. For example, 1080 px and 4
        // positions give 270 px each.
        itemWidth = screenWidth / SliderPositions.getSliderPositions().size();

        thumbWidth = getResources().getDimensionPixelOffset(R.dimen.vehicle_type_thumb);

        // Half a slot of padding on each side makes the line run from the first slot's center to
        // the last one's.
        seekLine.setPadding((int) itemWidth / 2, 0, (int) itemWidth / 2, 0);


        // Cleared first so a repeated setupSlider does not duplicate labels and dots.
        labelsLayout.removeAllViews();
        dotsLayout.removeAllViews();

        int spotDimention = getResources().getDimensionPixelOffset(R.dimen.vehicle_type_circle);
        // Zero width with weight 1 gives every label and dot container an equal share of the row.
        // This one params object is reused for all of them.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.weight = 1;

        RelativeLayout.LayoutParams spotParams = new RelativeLayout.LayoutParams(spotDimention, spotDimention);
        spotParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circle_grey);

        /**
         * Add label for each type and add dot in background of slider
         */
        for (int i = 0; i < SliderPositions.getSliderPositions().size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(SliderPositions.getSliderPositions().get(i).getName());
            label.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(linearParams);
            labelsLayout.addView(label);

            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(linearParams);
            layout.setPadding(4, 0, 4, 0);
            ImageView spot = new ImageView(getContext());
            spot.setImageDrawable(circleDrawable);
            spot.setLayoutParams(spotParams);
            layout.addView(spot);
            dotsLayout.addView(layout);
        }

        restoreSelection();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchOffset = v.getX() - event.getRawX();
                touchMode = MotionEvent.ACTION_DOWN;
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setX(event.getRawX() + touchOffset);
                touchMode = MotionEvent.ACTION_MOVE;
                return true;
            case MotionEvent.ACTION_UP:
                // Only the release point decides the slot. The drag offset is ignored, and
                // selectPosition snaps the thumb to that slot's center.
                selectPosition(positionToIndex(event.getRawX()));
                return true;
        }
        return false;
    }

    /**
     * index must lie in 0 to size-1, or the list lookup throws before anything is posted.
     */
    private void selectPosition(int index) {

        selectionStore.getSliderPositionIndex().put(index);
        ISliderPosition sliderPosition = SliderPositions.getSliderPositions().get(index);
        thumbView.setX(indexToX(index));
        thumbView.setImageResource(sliderPosition.getSliderIcon());
        AnalyticsTracker.getInstance(getContext()).trackSliderPositionClicked(sliderPosition);

        EventBus.getDefault().post(new SliderEvent(sliderPosition));
    }

    /**
     * Convert from the given X position to vehicle list index based on width
     * Every position covers an equal width
     */
    private int positionToIndex(float xPosition) {
        // The slot under x, truncated. Example: 1080 px and 4 positions give 270 px slots; raw x
        // 500 gives 1.85, truncated to 1. For x from 0 up to screenWidth, not included, the result
        // stays in 0 to size-1.
        return (int) (xPosition / itemWidth);
    }

    /**
     * Convert from the given index position to slider X position
     * Every position covers an equal width
     */
    private float indexToX(final int index) {
        // Puts the thumb's center on the slot's center. With 270 px slots and a 60 px thumb, index
        // 1 gives 540 - 135 - 30 = 375. Raw screen x and thumb x are treated as one axis, so the
        // two conversions agree only when the slider starts at the screen's left edge.
        return (itemWidth * (1 + index) - (itemWidth / 2) - (thumbWidth / 2));
    }

    public ImageView getIvSliderThumb() {
        return thumbView;
    }
}
