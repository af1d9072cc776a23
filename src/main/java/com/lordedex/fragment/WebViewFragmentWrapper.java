/*
 * Makes WebViewFragment a concrete fragment that inflates fragment_webview, binds its WebView and
 * keeps url and titleResourceId when the fragment is recreated. onCreate swaps in a private
 * notifier, so afterSetContentView_ registers this fragment as its listener, sets the preferences
 * and API client, restores saved state and calls afterInject. onViewCreated fires the notifier,
 * which binds webView and runs afterViews to load the page. onSaveInstanceState writes the two
 * values under the keys that restoreState reads.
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

public final class WebViewFragmentWrapper extends WebViewFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the current notifier to put back after super.onCreate, so the registration in
        // afterSetContentView_ goes to viewHelper.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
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
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Only a null view from the base chain makes this inflate fragment_webview.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The next onViewChanged binds a fresh WebView before afterViews uses it.
        webView = null;
    }

    private void initInjections_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        afterSetContentView_(savedInstanceState);
    }

    private void afterSetContentView_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        // Restores url and title before afterInject and before the view exists, so afterViews
        // loads the restored page. A null bundle keeps the values from the setters.
        restoreState(savedInstanceState);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews uses webView right away, so this binding must come first.
        webView = hasViews.internalFindViewById(R.id.webview);
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match restoreState; if only one side is renamed, the restored url is
        // null and the title is 0.
        outState.putString("url", url);
        outState.putInt("titleResourceId", titleResourceId);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            // A bundle written by onSaveInstanceState holds both keys, so both fields are
            // overwritten together.
            titleResourceId = savedInstanceState.getInt("titleResourceId");
        }
    }
}
