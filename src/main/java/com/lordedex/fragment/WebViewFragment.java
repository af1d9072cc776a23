/*
 * Shows a web page inside the screen. afterViews installs a client that keeps link navigation in
 * the same WebView, turns JavaScript on, loads url and sets the activity title from
 * titleResourceId. The client shows a progress dialog when a page starts loading and hides it when
 * the page finishes.
 */
package com.lordedex.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedex.carsharing.omni.R;

public class WebViewFragment extends BaseScreenFragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * url and titleResourceId must be set before afterViews. A later setUrl does not reload the
     * page.
     */
    WebView webView;

    String url;
    int titleResourceId = -1;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleResourceId(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();
        // Without a WebViewClient, followed links would open outside this WebView.
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        getActivity().setTitle(titleResourceId);
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url is loaded into the same view, and returning true tells the WebView the load
            // has been handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start replaces any progress dialog still open, because showProgress
            // dismisses the previous one.
            showProgress(getString(R.string.loading_web_view));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
