/*
 * Supplies RentalHistoryFragment with its services, layout and recycler view. In onCreate, prefs,
 * the REST client, the rental adapter and the pagination presenter are injected while this
 * fragment's notifier is current, so afterInject can attach the presenter and the adapter's click
 * listener. When the view exists, onViewCreated fires the notifier, and onViewChanged binds the
 * recycler view and then calls afterViews to configure it.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lordedex.adapter.ContextualRentalAdapter;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.RentalPaginationPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RentalHistoryViewFragment extends RentalHistoryFragment implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public RentalHistoryViewFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initServices registers with the current notifier, so the swap must come first; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // The adapter and presenter must exist before super.onCreate, since afterInject uses both.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
        {
            // The base onCreateView returns null, so this inflation always supplies the view.
            rootView = inflater.inflate(R.layout.fragment_rentals, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
        // The adapter field is kept across view recreation; only the recycler view reference is
        // dropped.
        recyclerView = null;
    }

    private void initServices(Bundle savedInstanceState)
    {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        rentalAdapter = ContextualRentalAdapter.create(getActivity());
        rentalListPresenter = RentalPaginationPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        recyclerView = hasViews.internalFindViewById(R.id.recycler_rentals);
        // afterViews sets the layout manager, adapter and divider, so recyclerView must be bound
        // first.
        afterViews();
    }
}
