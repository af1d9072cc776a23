/*
 * Subclass that connects AddressFragment to the registration address layout. It uses the same
 * lifecycle as the other bound fragments: its own notifier during onCreate, init for services, and
 * onViewChanged, triggered from onViewCreated, to look up nine widgets, attach click handlers and
 * run afterViews. It also turns on an options menu, inflating it and keeping the skip item before
 * the parent's menu code runs. searchAddresses is moved onto a background executor and
 * showSuggestions back onto the main thread, so AddressFragment's search code runs off the UI
 * thread and its results are drawn on it.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CustomerRequestProvider;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class RegistrationAddressFragment extends AddressFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap frames init, so the registration in init reaches this fragment's
        // notifier and the global one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups fail softly with null whenever no view is attached.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // The address layout is inflated only when AddressFragment.onCreateView returned null.
            contentView = inflater.inflate(R.layout.fragment_registration_address, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // All nine widgets bound in onViewChanged are released here, matching the assignments
        // there.
        headerText = null;
        addressSearchView = null;
        stateField = null;
        postalCodeField = null;
        cityField = null;
        unitField = null;
        useLicenseAddressView = null;
        searchEdit = null;
        staticMapImage = null;
    }

    private void init(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        customerPresenter = CustomerRequestProvider.create(getActivity());
        afterInject();
        // Without setHasOptionsMenu(true), onCreateOptionsMenu would not be called and
        // skipMenuItem would stay unset.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dispatches to onViewChanged, because init registered this fragment as a listener.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerText = hasViews.internalFindViewById(R.id.tv_great_news);
        addressSearchView = hasViews.internalFindViewById(R.id.search_address);
        stateField = hasViews.internalFindViewById(R.id.et_state);
        postalCodeField = hasViews.internalFindViewById(R.id.et_zip);
        cityField = hasViews.internalFindViewById(R.id.et_city);
        unitField = hasViews.internalFindViewById(R.id.et_apt);
        useLicenseAddressView = hasViews.internalFindViewById(R.id.layout_use_license);
        searchEdit = hasViews.internalFindViewById(R.id.place_autocomplete_search_input);
        staticMapImage = hasViews.internalFindViewById(R.id.iv_static_map);
        View mailCardButton = hasViews.internalFindViewById(R.id.button_mail_card);
        // Each click handler is attached only if its view exists in the layout.
        if (useLicenseAddressView != null) {
            useLicenseAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the license-address row calls applyMailingAddress; the mail-card
                    // button below calls submitAddress.
                    RegistrationAddressFragment.this.applyMailingAddress();
                }
            });
        }
        if (mailCardButton != null) {
            mailCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegistrationAddressFragment.this.submitAddress();
                }
            });
        }
        // Runs after every field above is assigned, so AddressFragment.afterViews can use them.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_address_fragment, menu);
        // skipMenuItem is captured before the parent's onCreateOptionsMenu runs, so the parent's
        // menu code can already use it.
        skipMenuItem = menu.findItem(R.id.action_skip);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    // Hands the results over to the main thread
    @Override
    void showSuggestions(final ArrayList<Address> addressList) {
        // The list is handed over to the main thread with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches AddressFragment's version; a plain call would
                // loop back into this override.
                RegistrationAddressFragment.super.showSuggestions(addressList);
            }
        }, 0L);
    }

    // Runs the search off the main thread
    @Override
    void searchAddresses() {
        // Each call queues one background task that runs the parent's search.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // If the parent's search calls showSuggestions, dispatch lands in the override
                    // above, which moves the result back to the main thread.
                    RegistrationAddressFragment.super.searchAddresses();
                } catch (Throwable e) {
                    // Failures on the worker thread are passed to the default uncaught-exception
                    // handler instead of being dropped silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
