/*
 * Sends analytics events for the registration Profile page: a page view, and clicks on the first
 * name, last name, PIN code, PIN code information and Next controls. Each public method fixes the
 * section, page and field constants and calls a private sendEvent overload. That overload turns
 * the constants into labels for the inherited track method, and the view variant carries no field.
 * The tracker is a lazily created singleton.
 */
package com.lordedex.registration.profile;

import android.content.Context;

import com.lordedex.analytics.AnalyticsTracker;
import com.lordedex.analytics.event.AnalyticsEvent;

public class ProfileTracker extends AnalyticsTracker {

    private static ProfileTracker instance;

    private ProfileTracker(final Context context) {
        super(context);
    }

    /**
     * The synchronized check creates the instance once, even if threads race on the first call.
     * Only that first call's context is passed to the superclass.
     */
    public static synchronized ProfileTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new ProfileTracker(context);
        }

        return instance;
    }

    public void trackFirstNameClick() {
        sendEvent(AnalyticsEvent.CLICK, ProfileSection.REGISTRATION, ProfilePage.PROFILE, ProfileField.FIRST_NAME);
    }

    public void trackLastNameClick() {
        sendEvent(AnalyticsEvent.CLICK, ProfileSection.REGISTRATION, ProfilePage.PROFILE, ProfileField.LAST_NAME);
    }

    public void trackNextClick() {
        sendEvent(AnalyticsEvent.CLICK, ProfileSection.REGISTRATION, ProfilePage.PROFILE, ProfileField.NEXT);
    }

    public void trackPinCodeClick() {
        sendEvent(AnalyticsEvent.CLICK, ProfileSection.REGISTRATION, ProfilePage.PROFILE, ProfileField.PIN_CODE);
    }

    public void trackPinCodeInformationClick() {
        sendEvent(AnalyticsEvent.CLICK, ProfileSection.REGISTRATION, ProfilePage.PROFILE, ProfileField.PIN_CODE_INFORMATION);
    }

    public void trackProfileView() {
        sendEvent(AnalyticsEvent.VIEW, ProfileSection.REGISTRATION, ProfilePage.PROFILE);
    }

    private void sendEvent(final AnalyticsEvent event, final ProfileSection section, final ProfilePage page) {
        track(event, section.getLabel(), page.getLabel());
    }

    /**
     * For instance, trackPinCodeInformationClick becomes track(CLICK, "Registration", "Profile",
     * "Pin Code Information").
     */
    private void sendEvent(final AnalyticsEvent event, final ProfileSection section, final ProfilePage page, final ProfileField field) {
        track(event, section.getLabel(), page.getLabel(), field.getLabel());
    }

    private enum ProfileSection {

        REGISTRATION("Registration");

        private String label;

        ProfileSection(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    private enum ProfilePage {

        PROFILE("Profile");

        private String label;

        ProfilePage(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * PIN_CODE and PIN_CODE_INFORMATION have distinct labels, so the two controls are reported
     * separately. Any label edit changes the string passed to track.
     */
    private enum ProfileField {

        FIRST_NAME("First Name"),
        LAST_NAME("Last Name"),
        NEXT("Next"),
        PIN_CODE("Pin Code"),
        PIN_CODE_INFORMATION("Pin Code Information");

        private String label;

        ProfileField(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
