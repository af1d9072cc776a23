/*
 * Supplies DamageReportFragment with its dependencies, views and menu through the
 * AndroidAnnotations view-change API. In onCreate it builds the prefs, input manager, API client
 * and four loaders, then calls afterInject, so the loaders exist before the parent wires them.
 * After the view is created, the notifier calls onViewChanged. That method finds the images and
 * header, gives each found image the same tap handler, stores them in damageImages and calls
 * afterViews. The menu adds a done action that submits the picks.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.lordedex.presenter.DamageLocationRequestProvider;
import com.lordedex.presenter.DamageReportRequestProvider;
import com.lordedex.presenter.DamageTypeRequestProvider;
import com.lordedex.presenter.RentalPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

public final class DamageReportFragmentInjected
    extends DamageReportFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView; lookups outside that span return null.
     */
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the duration of onCreate so the listener registered in
        // initInjections attaches to this fragment's notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the parent class wins; otherwise the damage report layout is
        // inflated unattached, since Android attaches the returned view itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_damage_report, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree while the fragment stays alive; onViewChanged fills
        // these again for the next view, and replaces damageImages there.
        rootView = null;
        frontImage = null;
        driverImage = null;
        centerImage = null;
        passengerImage = null;
        bottomImage = null;
        headerText = null;
    }

    private void initInjections(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        // Registers on this fragment's notifier, which onCreate installed before calling here, so
        // notifyViewChanged in onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        damageLocationLoader = DamageLocationRequestProvider.create(getActivity());
        damageTypeLoader = DamageTypeRequestProvider.create(getActivity());
        damageReportLoader = DamageReportRequestProvider.create(getActivity());
        rentalLoader = RentalPresenterFactory.create(getActivity());
        // Must follow the four loader assignments, since afterInject registers each loader and
        // sets its view.
        afterInject();
        // Lets onCreateOptionsMenu and onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so every lookup in onViewChanged goes through a non-null
        // rootView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        frontImage = finder.internalFindViewById(R.id.img_damageFront);
        driverImage = finder.internalFindViewById(R.id.img_damageDriver);
        centerImage = finder.internalFindViewById(R.id.img_damageCenter);
        passengerImage = finder.internalFindViewById(R.id.img_damagePassenger);
        bottomImage = finder.internalFindViewById(R.id.img_damageBottom);
        headerText = finder.internalFindViewById(R.id.hdr1);
        // Only images found in the layout join the list, in the order front, center, bottom,
        // driver, passenger; all share one handler because selectDamage reads the side from the
        // view's tag.
        List<ImageView> images = new ArrayList<>();
        if (frontImage != null) {
            images.add(frontImage);
            frontImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectDamage(((ImageView) view));
                }

            }
            );
        }

        if (centerImage != null) {
            images.add(centerImage);
            centerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectDamage(((ImageView) view));
                }

            }
            );
        }

        if (bottomImage != null) {
            images.add(bottomImage);
            bottomImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectDamage(((ImageView) view));
                }

            }
            );
        }

        if (driverImage != null) {
            images.add(driverImage);
            driverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectDamage(((ImageView) view));
                }

            }
            );
        }

        if (passengerImage != null) {
            images.add(passengerImage);
            passengerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectDamage(((ImageView) view));
                }

            }
            );
        }

        damageImages = images;
        // Must come after damageImages is filled, since afterViews hides and tags those images.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_damage_report, menu);
        // Kept so that onPrepareOptionsMenu can hide the call-support entry.
        callSupportItem = menu.findItem(R.id.action_call_support);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Done submits the picks and consumes the event; other items go to the parent.
        if (item.getItemId() == R.id.action_done) {
            submitDamages();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

}
