/*
 * Subclass that supplies RatingFragment's dependencies, views and menu. onCreate installs its own
 * OnViewChangedNotifier, so init_ registers this fragment with it, builds the preferences,
 * drawables, API client and presenters, then calls afterInject; the previous notifier is restored
 * afterwards. onCreateView inflates fragment_rating unless the parent returned a view, and
 * onViewCreated makes the notifier call onViewChanged, which looks up the views, wires every star
 * to selectStar and then calls afterViews. onDestroyView drops the view references, and the
 * options menu's rate action calls submitRating.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.GenericPresenterFactory;
import com.lordedex.presenter.RatingReasonsPresenterFactory;
import com.lordedex.presenter.RentalPresenterFactory;
import com.lordedex.rate.prefs.RateAppPreferences;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class RatingFragmentBinder
    extends RatingFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root returned by onCreateView; null before it and after onDestroyView.
     */
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so registerOnViewChangedListener
        // in init_ reaches this fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the presenters and preferences already exist when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // Returns null while there is no root view, so lookups made before onCreateView or after
        // onDestroyView find nothing.
        return ((rootView == null)?null:rootView.findViewById(resId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view field, so the fragment keeps no reference to the
        // destroyed view hierarchy.
        rootView = null;
        starsLayout = null;
        issuesLayout = null;
        issuesContainer = null;
        feedbackEdit = null;
        vehicleImage = null;
        vehicleMakeText = null;
        staticMapImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        rateAppPreferences = new RateAppPreferences(getActivity());
        // Registers with the notifier installed in onCreate, which onViewCreated later fires.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        filledStar = ContextCompat.getDrawable(getActivity(), R.drawable.ic_rating_star_filled);
        emptyStar = ContextCompat.getDrawable(getActivity(), R.drawable.ic_rating_star_unfilled);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        restClient = AppApiClient.getInstance(getActivity());
        // The presenters are created before afterInject, which registers them for lifecycle calls
        // and sets their callbacks.
        reasonsPresenter = RatingReasonsPresenterFactory.create(getActivity());
        rentalPresenter = RentalPresenterFactory.create(getActivity());
        ratingPresenter = GenericPresenterFactory.create(getActivity());
        afterInject();
        // Makes the fragment take part in the options menu, so onCreateOptionsMenu and
        // onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for this fragment once the view exists, binding the fields and then
        // running afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on the current root view.
        starsLayout = hasViews.internalFindViewById(R.id.layout_stars);
        issuesLayout = hasViews.internalFindViewById(R.id.layout_issues);
        issuesContainer = hasViews.internalFindViewById(R.id.layout_rental_issues_items_container);
        feedbackEdit = hasViews.internalFindViewById(R.id.et_feedback);
        vehicleImage = hasViews.internalFindViewById(R.id.iv_vehicle);
        vehicleMakeText = hasViews.internalFindViewById(R.id.tv_make);
        staticMapImage = hasViews.internalFindViewById(R.id.iv_static_map);
        {
            ArrayList<ImageView> foundStars = new ArrayList<ImageView>();
            {
                ImageView star1 = hasViews.internalFindViewById(R.id.iv_star_1);
                ImageView star2 = hasViews.internalFindViewById(R.id.iv_star_2);
                ImageView star3 = hasViews.internalFindViewById(R.id.iv_star_3);
                ImageView star4 = hasViews.internalFindViewById(R.id.iv_star_4);
                ImageView star5 = hasViews.internalFindViewById(R.id.iv_star_5);
                // A star missing from the layout is skipped, so foundStars holds only the stars
                // present, in the order star 1 to star 5.
                if (star1 != null) {
                    foundStars.add(star1);
                    star1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RatingFragmentBinder.this.selectStar(view);
                        }
                    });
                }
                if (star2 != null) {
                    foundStars.add(star2);
                    star2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RatingFragmentBinder.this.selectStar(view);
                        }
                    });
                }
                if (star3 != null) {
                    foundStars.add(star3);
                    star3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RatingFragmentBinder.this.selectStar(view);
                        }
                    });
                }
                if (star4 != null) {
                    foundStars.add(star4);
                    star4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RatingFragmentBinder.this.selectStar(view);
                        }
                    });
                }
                if (star5 != null) {
                    foundStars.add(star5);
                    star5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RatingFragmentBinder.this.selectStar(view);
                        }
                    });
                }
            }
            starViews = foundStars;
        }
        // Runs last, after every field is bound, since afterViews loads the map into
        // staticMapImage.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The rating menu is inflated before the parent adds its own items.
        menuInflater.inflate(R.menu.menu_rating_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rate) {
            submitRating();
            // Returning true marks the rate action as handled, so the parent's handler is not
            // called for it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
