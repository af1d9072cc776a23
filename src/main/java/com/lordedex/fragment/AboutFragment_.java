/*
 * Supplies AboutFragment's prefs, input method manager and API client during onCreate, then binds
 * the version text and five clickable rows once the view exists. Lookups go through rootView,
 * which is set in onCreateView and cleared in onDestroyView, so binding only works in between.
 * onViewCreated fires the fragment's own notifier, which calls onViewChanged, which ends in
 * afterViews; afterInject runs at the end of injection, before any view exists.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_ extends AboutFragment implements HasViews, OnViewChangedListener {

    /**
     * This notifier is only made current during onCreate; onViewCreated fires it directly.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    /**
     * Non-null only between onCreateView and onDestroyView, and internalFindViewById depends on
     * it.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Injection runs before super.onCreate, and it runs while this fragment's notifier is current.
        initInjections_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            // With no root view every lookup returns null, which is why onViewChanged checks each
            // row before use.
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_about is only inflated when the superclass returns no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated with attachToRoot false, since the fragment manager adds the returned view
            // to the container itself.
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups after this point give null instead of views from the destroyed
        // hierarchy.
        rootView = null;
        // After super.onDestroyView(), versionText is released along with rootView.
        versionText = null;
    }

    private void initInjections_(Bundle savedInstanceState) {
        // getActivity() is already non-null here, because onCreate runs after the fragment is
        // attached.
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        // Called from onCreate, before onCreateView, so no view is available at this point.
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        // This must run while viewHelper is the current notifier, so that notifyViewChanged
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        // afterInject comes last so it sees restClient and inputMethodManager set; the base
        // version also reads the display size through the activity.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds versionText and the row listeners once the view exists.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // versionText is null if the layout has no tv_build_code view.
        versionText = hasViews.internalFindViewById(R.id.tv_build_code);
        // All five rows call the same onItemClick. It receives the clicked view, so the handler
        // must tell rows apart by that view. A row missing from the layout gets no listener.
        View howItem = hasViews.internalFindViewById(R.id.layout_about_how);
        if (howItem != null) {
            howItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.onItemClick(view);
                }
            });
        }
        View faqItem = hasViews.internalFindViewById(R.id.layout_about_faq);
        if (faqItem != null) {
            faqItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.onItemClick(view);
                }
            });
        }
        View termsItem = hasViews.internalFindViewById(R.id.layout_about_terms);
        if (termsItem != null) {
            termsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.onItemClick(view);
                }
            });
        }
        View privacyItem = hasViews.internalFindViewById(R.id.layout_about_privacy);
        if (privacyItem != null) {
            privacyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.onItemClick(view);
                }
            });
        }
        View parkingItem = hasViews.internalFindViewById(R.id.layout_about_parking);
        if (parkingItem != null) {
            parkingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.onItemClick(view);
                }
            });
        }
        // Runs after versionText and all row listeners are bound.
        afterViews();
    }
}
