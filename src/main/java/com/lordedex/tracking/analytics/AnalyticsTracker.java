/*
 * Turns UI actions into analytics calls by mapping each track method to a fixed event type plus
 * category, section and optional element labels, which are passed to the inherited track
 * overloads. The strings sent come from four private enums, and it is their labels, not the
 * constant names, that go out. One shared instance is created on the first getInstance call and
 * reused afterwards. Reservation-related clicks also carry a custom dimension named "State" that
 * records which phase of the booking the user was in.
 */
package com.lordedex.tracking.analytics;

import android.content.Context;

import com.lordedex.analytics.event.AnalyticsEvent;
import com.lordedex.model.ISliderPosition;

import java.util.HashMap;
import java.util.Map;

import static com.lordedex.analytics.event.AnalyticsEvent.CLICK;
import static com.lordedex.analytics.event.AnalyticsEvent.LOCATION_DENIED;
import static com.lordedex.analytics.event.AnalyticsEvent.LOCATION_GRANTED;
import static com.lordedex.analytics.event.AnalyticsEvent.SUPPORT_CONTACTED;
import static com.lordedex.analytics.event.AnalyticsEvent.VIEW;

/**
 * A singleton class that lazily initializes analytics tracker and provides methods to
 * send different analytics events
 */
public class AnalyticsTracker extends com.lordedex.analytics.AnalyticsTracker {

    /**
     * Once set, the instance is kept for the life of the process; nothing resets it.
     */
    private static AnalyticsTracker instance = null;

    /**
     * Private so that getInstance is the only way to create an instance. The superclass has the
     * same simple name, which is why the extends clause uses its fully qualified name.
     */
    private AnalyticsTracker(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances; only the context
     * from the first call is used, and later arguments are ignored.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    /**
     * Clicks sent with both the Navigation category and the Navigation section, such as this one
     * and the account, payment, credit balance and driving history clicks, differ only by element
     * label.
     */
    public void trackAboutClicked() {
        sendEvent(CLICK, Category.NAVIGATION, Section.NAVIGATION, ElementName.ABOUT);
    }

    /**
     * The About screen's view and its five page links, in the Navigation category.
     */
    public void trackAboutOpened() {
        sendEvent(VIEW, Category.NAVIGATION, Section.ABOUT);
    }

    /**
     * Each About page link is a click in the About section, unlike the About entry itself, which
     * is sent in the Navigation section.
     */
    public void trackHowItWorks() {
        sendEvent(CLICK, Category.NAVIGATION, Section.ABOUT, ElementName.HOW_IT_WORKS);
    }

    public void trackFaq() {
        sendEvent(CLICK, Category.NAVIGATION, Section.ABOUT, ElementName.FAQ);
    }

    public void trackTerms() {
        sendEvent(CLICK, Category.NAVIGATION, Section.ABOUT, ElementName.TERMS);
    }

    public void trackPrivacy() {
        sendEvent(CLICK, Category.NAVIGATION, Section.ABOUT, ElementName.PRIVACY);
    }

    public void trackParkingGuidelines() {
        sendEvent(CLICK, Category.NAVIGATION, Section.ABOUT, ElementName.PARKING_GUIDELINES);
    }

    public void trackAccountClicked() {
        sendEvent(CLICK, Category.NAVIGATION, Section.NAVIGATION, ElementName.ACCOUNT);
    }

    /**
     * The element label is whatever getName returns, so it is free text rather than an ElementName
     * constant and goes through the String overload.
     */
    public void trackSliderPositionClicked(ISliderPosition position) {
        sendEvent(CLICK, Category.MAP, Section.MAP, position.getName());
    }

    /**
     * Cancel, damage, destination, lock and signal each have four variants that differ only in the
     * State value; for example, trackCancelVehicleInUse sends State "Vehicle Booked".
     */
    public void trackCancelReservationGranted() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.CANCEL, ReservationState.RESERVATION_GRANTED);
    }

    public void trackCancelReservationRequested() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.CANCEL, ReservationState.RESERVATION_REQUESTED);
    }

    public void trackCancelVehicleInUse() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.CANCEL, ReservationState.VEHICLE_RESERVED_AND_IN_USE);
    }

    public void trackCancelVehicleParked() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.CANCEL, ReservationState.VEHICLE_RESERVED_AND_PARKED);
    }

    public void trackCreditBalanceInfoClicked() {
        sendEvent(CLICK, Category.NAVIGATION, Section.NAVIGATION, ElementName.CREDIT_BALANCE_INFO);
    }

    public void trackDamageReservationGranted() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DAMAGE, ReservationState.RESERVATION_GRANTED);
    }

    public void trackDamageReservationRequested() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DAMAGE, ReservationState.RESERVATION_REQUESTED);
    }

    public void trackDamageVehicleInUse() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DAMAGE, ReservationState.VEHICLE_RESERVED_AND_IN_USE);
    }

    public void trackDamageVehicleParked() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DAMAGE, ReservationState.VEHICLE_RESERVED_AND_PARKED);
    }

    public void trackDestinationReservationGranted() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DESTINATION, ReservationState.RESERVATION_GRANTED);
    }

    public void trackDestinationReservationRequested() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DESTINATION, ReservationState.RESERVATION_REQUESTED);
    }

    public void trackDestinationVehicleInUse() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DESTINATION, ReservationState.VEHICLE_RESERVED_AND_IN_USE);
    }

    public void trackDestinationVehicleParked() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.DESTINATION, ReservationState.VEHICLE_RESERVED_AND_PARKED);
    }

    public void trackDrivingHistoryClicked() {
        sendEvent(CLICK, Category.NAVIGATION, Section.NAVIGATION, ElementName.DRIVING_HISTORY);
    }

    public void trackListClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.LIST);
    }

    /**
     * View events carry no element and use the three-argument overload.
     */
    public void trackVehicleListViewed() {
        sendEvent(VIEW, Category.MAP, Section.VEHICLE_LIST);
    }

    /**
     * The permission outcome is its own event type, so no element label is needed.
     */
    public void trackLocationDenied() {
        sendEvent(LOCATION_DENIED, Category.MAP, Section.MAP);
    }

    public void trackLocationGranted() {
        sendEvent(LOCATION_GRANTED, Category.MAP, Section.MAP);
    }

    public void trackLockReservationGranted() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.LOCK_AND_UNLOCK, ReservationState.RESERVATION_GRANTED);
    }

    public void trackLockReservationRequested() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.LOCK_AND_UNLOCK, ReservationState.RESERVATION_REQUESTED);
    }

    public void trackLockVehicleInUse() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.LOCK_AND_UNLOCK, ReservationState.VEHICLE_RESERVED_AND_IN_USE);
    }

    /**
     * Sends a click with labels "Map", "Map" and "Lock / Unlock" and the dimension State =
     * "Vehicle Booked Parked".
     */
    public void trackLockVehicleParked() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.LOCK_AND_UNLOCK, ReservationState.VEHICLE_RESERVED_AND_PARKED);
    }

    /**
     * Login is recorded under the Map category and section, not Navigation.
     */
    public void trackLoginClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.LOGIN);
    }

    public void trackMapViewed() {
        sendEvent(VIEW, Category.MAP, Section.MAP);
    }


    public void trackMemberSupportToolbarClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.MEMBER_SUPPORT_TOOLBAR);
    }

    public void trackMyLocationClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.MY_LOCATION);
    }

    public void trackNavigationClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.NAVIGATION);
    }

    public void trackPaymentClicked() {
        sendEvent(CLICK, Category.NAVIGATION, Section.NAVIGATION, ElementName.PAYMENT);
    }

    public void trackReserveClicked() {
        sendEvent(CLICK, Category.MAP, Section.MAP, ElementName.RESERVE);
    }

    public void trackSignalReservationGranted() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.SIGNAL, ReservationState.RESERVATION_GRANTED);
    }

    public void trackSignalReservationRequested() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.SIGNAL, ReservationState.RESERVATION_REQUESTED);
    }

    public void trackSignalVehicleInUse() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.SIGNAL, ReservationState.VEHICLE_RESERVED_AND_IN_USE);
    }

    public void trackSignalVehicleParked() {
        sendEventWithState(CLICK, Category.MAP, Section.MAP, ElementName.SIGNAL, ReservationState.VEHICLE_RESERVED_AND_PARKED);
    }

    /**
     * This is the only event in the Contact section, and it still uses the Map category.
     */
    public void trackSupportContacted() {
        sendEvent(SUPPORT_CONTACTED, Category.MAP, Section.CONTACT);
    }


    /**
     * Three-label form; the base class's track receives only the category and section labels.
     */
    private void sendEvent(final AnalyticsEvent eventType, final Category category, final Section section) {
        track(eventType, category.getLabel(), section.getLabel());
    }

    private void sendEvent(final AnalyticsEvent eventType, final Category category, final Section section, final ElementName element) {
        track(eventType, category.getLabel(), section.getLabel(), element.getLabel());
    }

    /**
     * Used when the element label does not come from ElementName, as for slider positions.
     */
    private void sendEvent(final AnalyticsEvent eventType, final Category category, final Section section, String elementName) {
        track(eventType, category.getLabel(), section.getLabel(), elementName);
    }

    /**
     * Sends the same three labels as sendEvent plus a one-entry map of custom dimensions.
     */
    private void sendEventWithState(final AnalyticsEvent eventType, final Category category, final Section section, final ElementName element, final ReservationState state) {
        final String categoryName = category.getLabel();
        final String sectionName = section.getLabel();
        final String elementName = element.getLabel();
        // A new map is built on each call, so no dimension carries over between events; the key
        // "State" is fixed and the value is the state's label.
        final Map<String, String> customDimensions = new HashMap<>();
        customDimensions.put("State", state.getLabel());

        track(eventType, categoryName, sectionName, elementName, customDimensions);
    }

    /**
     * Sent in the Vehicle List section, matching trackVehicleListViewed, rather than the Map
     * section that trackListClicked uses.
     */
    public void trackVehicleListItemClicked() {
        sendEvent(CLICK, Category.MAP, Section.VEHICLE_LIST, ElementName.VEHICLE_LIST_ITEM);
    }

    /**
     * Its label becomes the first string argument passed to track.
     */
    private enum Category {
        MAP("Map"),
        NAVIGATION("Navigation");

        private String label;

        Category(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Labels are display strings with spaces and symbols; for example, LOCK_AND_UNLOCK is sent as
     * "Lock / Unlock".
     */
    private enum ElementName {
        ABOUT("About"),
        ACCOUNT("Account"),
        CANCEL("Cancel"),
        CREDIT_BALANCE_INFO("Credit Balance Info"),
        DAMAGE("Damage"),
        DESTINATION("Destination"),
        DRIVING_HISTORY("Driving History"),
        FAQ("FAQ"),
        HOW_IT_WORKS("How It Works"),
        LIST("List"),
        LOCK_AND_UNLOCK("Lock / Unlock"),
        LOGIN("Login"),
        MEMBER_SUPPORT_NAVIGATION("Member Support Navigation"),
        MEMBER_SUPPORT_TOOLBAR("Member Support Toolbar"),
        MY_LOCATION("My Location"),
        NAVIGATION("Navigation"),
        PARKING_GUIDELINES("Parking Guidelines"),
        PAYMENT("Payment"),
        PRIVACY("Privacy"),
        RESERVE("Reserve"),
        SIGNAL("Signal"),
        TERMS("Terms"),
        VEHICLE_LIST_ITEM("Vehicle List Item");

        private String label;

        ElementName(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Labels do not follow the constant names: VEHICLE_RESERVED_AND_IN_USE is sent as "Vehicle
     * Booked" and VEHICLE_RESERVED_AND_PARKED as "Vehicle Booked Parked".
     */
    private enum ReservationState {
        RESERVATION_GRANTED("Reservation Granted"),
        RESERVATION_REQUESTED("Reservation Requested"),
        VEHICLE_RESERVED_AND_IN_USE("Vehicle Booked"),
        VEHICLE_RESERVED_AND_PARKED("Vehicle Booked Parked");

        private String label;

        ReservationState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Its label becomes the second string argument passed to track; MAP and NAVIGATION share their
     * text with the Category constants of the same names but belong to a separate type.
     */
    private enum Section {
        ABOUT("About"),
        CONTACT("Contact"),
        MAP("Map"),
        NAVIGATION("Navigation"),
        VEHICLE_LIST("Vehicle List");

        private String label;

        Section(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
