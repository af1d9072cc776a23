/*
 * Shows the end-of-rental rating screen: a five-star picker, a list of reasons for low ratings, a
 * free-text comment and the rented vehicle's picture and make. Each onResume fetches the reasons
 * and the rental for rentalId, so setRentalId must be called before the fragment resumes.
 * submitRating sends the score, the comment and the chosen reason ids through ratingPresenter.
 * When the rating is accepted, when the rental already has a rating, or when the rental cannot be
 * loaded, the rental id is stored as the rate id and the activity's fragment flag is reset. The
 * views and presenters are assigned by the binding subclass before afterInject and afterViews run.
 */
package com.lordedex.fragment;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.RatingReason;
import com.lordedex.model.Rental;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RatingReasonsPresenter;
import com.lordedex.presenter.RentalPresenter;
import com.lordedex.presenter.RideApiPresenter;
import com.lordedex.rate.dialog.RateAppDialog;
import com.lordedex.rate.prefs.RateAppPreferences;
import com.lordedex.view.InflatedRatingReasonView;
import com.lordedex.view.RatingReasonView;
import com.squareup.picasso.Picasso;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingFragment extends BaseScreenFragment {

    public static final String TAG = RatingFragment.class.getSimpleName();

    LinearLayout starsLayout;

    View issuesLayout;

    LinearLayout issuesContainer;

    EditText feedbackEdit;

    ImageView vehicleImage;

    TextView vehicleMakeText;

    ImageView staticMapImage;

    /**
     * Filled by the binding subclass with the star views it found; selectStar works from
     * starsLayout's children instead.
     */
    List<ImageView> starViews;

    protected RateAppPreferences rateAppPreferences;

    RentalPresenter rentalPresenter;

    RideApiPresenter ratingPresenter;

    RatingReasonsPresenter reasonsPresenter;

    Drawable filledStar;

    Drawable emptyStar;

    /**
     * reasons is replaced by each fetch; reasonViews holds the views built from it, in the same
     * order as issuesContainer.
     */
    ArrayList<RatingReason> reasons = new ArrayList<>();
    ArrayList<RatingReasonView> reasonViews = new ArrayList<>();
    private int rentalId;
    private Rental rental;

    /**
     * Zero-based index of the chosen star, or null until a star is tapped; submitRating uses null
     * to mean no rating yet.
     */
    private Integer selectedStarIndex;

    /**
     * True while the free-text comment is shown and the other reasons are hidden.
     */
    private boolean commentShown;

    @Override
    public void afterInject() {
        super.afterInject();
        // Each presenter is registered for lifecycle calls and then given its own callback, so
        // each result type reaches its matching handler.
        addLifecycleListener(reasonsPresenter);
        addLifecycleListener(rentalPresenter);
        addLifecycleListener(ratingPresenter);
        reasonsPresenter.setView(reasonsCallback);
        rentalPresenter.setView(rentalCallback);
        ratingPresenter.setView(ratingCallback);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        String staticMapURL = "http://maps.google.com/maps/api/staticmap?center="+settingsPrefs.getCenterLat().get()+","+ settingsPrefs.getCenterLng().get()+
        "&zoom=15&size=" + getActivity().getResources().getDisplayMetrics().widthPixels + "x" +
                getActivity().getResources().getDisplayMetrics().heightPixels + "&sensor=false&scale=2";

        Picasso.with(getActivity()).load(staticMapURL).fit().centerCrop().into(staticMapImage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drops reason views from an earlier pass, on screen and in reasonViews, so the list is not
        // shown twice and their selections are not sent when the reasons are fetched again.
        issuesContainer.removeAllViews();
        reasonViews.clear();

        // Both fetches run on every resume, so the reason list is built again each time.
        reasonsPresenter.fetchRatingReasons();
        rentalPresenter.fetchRental(rentalId);
    }

    public void setRentalId(int rentalId) {
        this.rentalId = rentalId;
    }

    void selectStar(View view) {
        // Assumes starsLayout holds only the star views, in order; tapping the third star gives
        // index 2.
        selectedStarIndex = starsLayout.indexOfChild(view);

        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            ImageView star = (ImageView) starsLayout.getChildAt(i);

            // With index 2, stars 0 to 2 are filled and stars 3 and 4 are emptied.
            if (i <= selectedStarIndex) {
                star.setImageDrawable(filledStar);
            }
            else {
                star.setImageDrawable(emptyStar);
            }
        }

        // Reasons are only asked for ratings below four stars
        if (selectedStarIndex < 3) {
            issuesLayout.setVisibility(View.VISIBLE);
        }
        else {
            issuesLayout.setVisibility(View.GONE);
        }
    }

    void submitRating() {
        if (selectedStarIndex == null) {
            showRentalIssueAlert();
        }
        else {
            // The index is zero-based, so index 1 gives a score of 2.
            int starCount = selectedStarIndex + 1;
            ArrayList<Integer> selectedReasonIds = new ArrayList<>();
            // Reason ids are sent only for scores of 1 to 3, so reasons left selected before a
            // higher star was chosen are dropped.
            if (selectedStarIndex < 3) {
                for (RatingReasonView reasonView : reasonViews) {
                    // The comment reason with id -1 only opens the text field, so it is never
                    // sent. With index 1 and reasons 7 and -1 selected, the request carries score
                    // "2" and reasons [7].
                    if (reasonView.getSelected() && reasonView.getRatingReason().getId() != -1) {
                        selectedReasonIds.add(reasonView.getRatingReason().getId());
                    }
                }
            }


            Map<String, Object> params = new HashMap<>();
            // The score goes as a string, and the comment is sent even while the text field is
            // hidden.
            params.put("score", String.valueOf(starCount));
            params.put("comment", feedbackEdit.getText().toString());
            params.put("reasons", selectedReasonIds);
            ratingPresenter.postRating(rentalId, params);

            if (starCount == 5) {

                // The rate-app prompt is shown for the first five-star rating only; the flag is
                // saved as true right after, so later five-star ratings skip it.
                BooleanPrefField shownAlready = rateAppPreferences.rateAppRequested();
                if (!shownAlready.get()) {
                    RateAppDialog.showRatePrompt(getContext());
                    shownAlready.put(true);
                }
            }
        }
    }

    /**
     * Shown when nothing has been rated yet; it cannot be dismissed by tapping outside, and its
     * button only closes it.
     */
    void showRentalIssueAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.rental_issue_alert_title));
        builder.setMessage(getString(R.string.rental_issue_alert_body));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", null);
        builder.create().show();
    }

    void populateReasons() {
        int margin = getResources().getDimensionPixelSize(R.dimen.issue_button_margin);

        // One LayoutParams object, with equal top and bottom margins, is shared by every reason
        // view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margin, 0, margin);

        for (RatingReason reason : reasons) {
            RatingReasonView inflatedView = InflatedRatingReasonView.build(getActivity());
            inflatedView.setLayoutParams(layoutParams);
            inflatedView.setRatingReason(reason);
            // Each view is added both to the container and to reasonViews, so onResume can clear
            // both together.
            issuesContainer.addView(inflatedView);

            reasonViews.add(inflatedView);

            inflatedView.setOnClickListener(reasonClickListener);
        }
    }

    View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap toggles the reason's selection, including the comment reason, whose
            // selection submitRating ignores.
            if (view instanceof RatingReasonView) {
                RatingReasonView reasonView = (RatingReasonView) view;
                reasonView.toggleSelected();
                // The reason with id -1 opens the free-text comment
                if (reasonView.getRatingReason().getId() == -1) {
                    toggleIssues(view);
                }
            }
        }
    };

    void toggleIssues(View clickedView) {
        // The first tap on the comment reason shows the text field and hides every other reason;
        // the next tap hides the field and shows all reasons again.
        commentShown = !commentShown;

        if (commentShown) {
            feedbackEdit.setVisibility(View.VISIBLE);

            for (RatingReasonView reasonView : reasonViews) {
                if (reasonView != clickedView) {
                    reasonView.setVisibility(View.GONE);
                }
            }

        } else {
            feedbackEdit.setVisibility(View.GONE);

            for (RatingReasonView reasonView : reasonViews) {
                reasonView.setVisibility(View.VISIBLE);
            }
        }
    }

    private PresenterView<Rental> rentalCallback = new PresenterView<Rental>() {
        @Override
        public void showLoading(int requestCode) {showLoadingProgress();}

        @Override
        public void hideLoading() {hideProgress();}

        @Override
        public void showResult(Rental rental, int requestCode) {
            RatingFragment.this.rental = rental;
            showRental();
        }

        @Override
        public void showError(String errorMessage) {
            // Besides showing the error, this stores the rate id and resets the flag, as a
            // successful rating does.
            RatingFragment.this.showError(errorMessage);
            userPrefs.getRateId().put(rentalId);
            getCarSharingActivity().resetFragmentFlag();
        }
    };

    void showRental() {
        // A rental that already has a rating is marked as rated at once, but its vehicle is still
        // loaded below.
        if (rental.getRating() != null) {
            userPrefs.getRateId().put(rentalId);
            getCarSharingActivity().resetFragmentFlag();
        }

        String vehicleUrl = rental.getVehicle().getPic(getActivity());

        Picasso.with(getActivity())
                .load(vehicleUrl)
                .into(vehicleImage);

        vehicleMakeText.setText(rental.getVehicle().getVehicleMake());
    }

    private PresenterView<ArrayList<RatingReason>> reasonsCallback = new PresenterView<ArrayList<RatingReason>>() {
        @Override
        public void showLoading(int requestCode) {
            showLoadingProgress();
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(ArrayList<RatingReason> result, int requestCode) {
            // The presenter's list is used as is, and the comment reason is added to its end.
            reasons = result;


            // Synthetic reason with id -1 that opens the free-text comment instead of being sent.
            RatingReason otherReason = new RatingReason();
            otherReason.setId(-1);
            otherReason.setImageChoice(4);
            otherReason.setReasonText(getString(R.string.drive_feedback_reason_something_else_wrong));

            reasons.add(otherReason);


            populateReasons();
        }

        @Override
        public void showError(String error) {
            RatingFragment.this.showError(error);
        }
    };

    private PresenterView<Void> ratingCallback = new PresenterView<Void>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.drive_feedback_rating_in_progress_dialog));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Void result, int requestCode) {
            // Stores the rated rental's id and resets the activity's fragment flag.
            userPrefs.getRateId().put(rentalId);
            getCarSharingActivity().resetFragmentFlag();
        }

        @Override
        public void showError(String errorMessage) {
            RatingFragment.this.showError(errorMessage);
        }
    };
}
