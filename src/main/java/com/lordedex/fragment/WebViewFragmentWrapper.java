package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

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
    public void a(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections_(savedInstanceState);
        super.a(savedInstanceState);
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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_webview is only inflated when the superclass returns no view.
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return rootView;
    }

    @Override
    public void g() {
        super.g();
        rootView = null;
        webView = null;
    }

    private void initInjections_(Bundle savedInstanceState) {
        dataManager = new UserPrefs(k());
        repository = new SettingsPrefs(k());
        afterSetContentView_(savedInstanceState);
    }

    private void afterSetContentView_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) k().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(k());
        // Restores url and title before onInjected and before the view exists, so onViewsBound
        // loads the restored page. A null bundle keeps the values from the setters.
        restoreState(savedInstanceState);
        onInjected();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // onViewsBound uses webView right away, so this binding must come first.
        webView = (WebView) hasViews.internalFindViewById(R.id.webview);
        onViewsBound();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // The keys must match those read in restoreState.
        outState.putString("url", url);
        outState.putInt("titleResourceId", titleResourceId);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            // getInt yields 0 when the key is absent, not the -1 default.
            titleResourceId = savedInstanceState.getInt("titleResourceId");
        }
    }
}
