/*
 * Supplies VehicleListFragment's prefs, REST client, adapter and both presenter singletons in
 * onCreate, through a temporarily installed OnViewChangedNotifier, and then calls afterInject.
 * After onViewCreated, onViewChanged binds the recycler view and calls afterViews, which sets up
 * and fills the list. onDestroyView drops the root and recycler references, so later refreshes
 * skip the empty view until the view is bound again.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.adapter.ContextualVehicleAdapter;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.CarSharingVehiclesPresenterSingleton;
import com.lordedex.presenter.CustomerPresenterSingleton;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Vehicle list fragment with injected dependencies and bound views.
 */
public final class VehicleListFragmentInjected extends VehicleListFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier makes the registration in injectDependencies attach to this
        // instance; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before the view exists or after it is destroyed.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Used only when the base class supplies no view; not attached, since the framework
            // attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_list_vehicles, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared so refreshList's recyclerView check skips the empty view while no view exists.
        this.recyclerView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {

        this.userPrefs = new UserPrefs(getActivity());

        this.settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.restClient = AppApiClient.getInstance(getActivity());

        // The adapter is created per fragment, while both presenters come from shared singletons.
        this.vehicleAdapter = ContextualVehicleAdapter.create(getActivity());
        this.vehicleProvider = CarSharingVehiclesPresenterSingleton.getInstance(getActivity());
        this.customerProvider = CustomerPresenterSingleton.getInstance(getActivity());

        // Runs after every field above is set.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for this fragment through the notifier it registered in onCreate.
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.recyclerView = finder.internalFindViewById(R.id.recycler_vehicles);
        // afterViews needs recyclerView, so it runs only after the lookup above.
        afterViews();
    }
}
