/*
 * Runs the about screen: it sets the activity title once views are ready, records an analytics
 * event when the fragment is created, writes a fixed version label on every resume, and turns taps
 * on the about rows into a web page shown through the car-sharing activity. Each tapped row yields
 * a URL built from the API endpoint plus that row's path, and a title resource id.
 */
package com.lordedex.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordedex.tracking.analytics.AnalyticsTracker;
import com.lordedex.carsharing.omni.R;

public class AboutFragment extends BaseScreenFragment {
    public static final String TAG = AboutFragment.class.getSimpleName();
    TextView versionText;

    @Override
    public void afterInject() {
        super.afterInject();
    }

    @Override
    public void afterViews() {
        super.afterViews();
        getActivity().setTitle(R.string.title_about);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked in onCreate rather than onResume, so the event counts once per fragment
        // instance, not once per return to the screen.
        AnalyticsTracker.getInstance(getContext()).trackAboutOpened();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume from fixed values, giving the label "V 1.9.0 (308)".
        String versionNumber = "V 1.9.0 (" + String.valueOf(308) + ")";
        versionText.setText(versionNumber);
    }

    // Opens the web page that belongs to the tapped about item.
    void onItemClick(View view) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
        String pagePath;
        int title;
        // title holds a string resource id, not text. A new row must set both pagePath and title,
        // or the call after the switch will not compile.
        switch (view.getId()) {
            case R.id.layout_about_how:
                pagePath = getString(R.string.about_how_url);
                title = R.string.about_how;
                tracker.trackHowItWorks();
                break;

            case R.id.layout_about_faq:
                pagePath = getString(R.string.about_faq_url);
                title = R.string.about_faq;
                tracker.trackFaq();
                break;

            case R.id.layout_about_terms:
                pagePath = getString(R.string.about_tos_url);
                title = R.string.about_tos;
                tracker.trackTerms();
                break;

            case R.id.layout_about_privacy:
                pagePath = getString(R.string.about_privacy_url);
                title = R.string.about_privacy;
                tracker.trackPrivacy();
                break;

            case R.id.layout_about_parking:
                pagePath = getString(R.string.about_parking_guidelines_url);
                title = R.string.about_parking_guidelines;
                tracker.trackParkingGuidelines();
                break;

            default: {
                String template = "Unknown item clicked having ID `%1$s`.";
                // A view id with no case, such as a new row wired to this handler, fails at once
                // with its id in the message rather than opening a wrong page.
                throw new IllegalStateException(String.format(template, view.getId()));
            }
        }

        // The path is appended to the endpoint as is, so the two resources must join into a valid
        // URL between them.
        String apiEndpoint = getString(R.string.api_endpoint);
        getCarSharingActivity().showFragmentWithArgs(apiEndpoint + pagePath, title);
    }
}
