/*
 * Shows one rating reason as a selectable item with an icon and text. setRatingReason stores the
 * reason, picks the icon and resets the background to the unselected look. toggleSelected flips a
 * private flag and swaps the background and the cross between their selected and unselected
 * states.
 */
package com.lordedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.RatingReason;

public class RatingReasonView extends RelativeLayout {

    ImageView icon;
    TextView  text;
    ImageView cross;

    private RatingReason ratingReason;
    /**
     * Kept apart from the View's own selected state: getSelected reads this flag, and
     * toggleSelected does not change isSelected.
     */
    private boolean selected;

    public RatingReasonView(Context context) {
        super(context);
        init();
    }

    // Hook run on construction, before the child views are bound.
    void init() {
    }

    public RatingReason getRatingReason() {
        return ratingReason;
    }

    // Hook run once the child views are bound.
    void afterViewsBound() {
    }

    public void setRatingReason(final RatingReason ratingReason) {

        this.ratingReason = ratingReason;

        Drawable iconDrawable = null;

        // Choices 1 to 4 pick the four icons; any other value leaves iconDrawable null, and
        // setImageDrawable(null) then clears the icon.
        if (ratingReason.getImageChoice() == 1) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.ic_rating_trouble_finding);
        } else if (ratingReason.getImageChoice() == 2) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.ic_rating_trouble_locking);
        } else if (ratingReason.getImageChoice() == 3) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.ic_rating_cleanliness);
        } else if (ratingReason.getImageChoice() == 4) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.ic_rating_something_else);
        }

        text.setText(ratingReason.getReasonText());
        this.icon.setImageDrawable(iconDrawable);
        setBackgroundResource(R.drawable.button_issue_unselected);

    }

    public boolean getSelected() {
        return selected;
    }

    public void toggleSelected() {

        selected = !selected;

        // Starting unselected, one call shows the selected background and the cross; a second call
        // restores both.
        if (selected) {
            setBackgroundResource(R.drawable.button_issue_selected);
            cross.setVisibility(VISIBLE);
        } else {
            setBackgroundResource(R.drawable.button_issue_unselected);
            cross.setVisibility(GONE);
        }

    }

    // No-op click listener.
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }

    };

}
