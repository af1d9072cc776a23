/*
 * Fetches the service settings and copies each field into settingsStore before the view hears of
 * the result, so the rest of the app can read them from preferences. fetchSettings shows loading
 * with action 0. On a successful reply, applySettings writes flags, names, colors, a phone number,
 * booking limits, the center point, payment and logo values one by one. Errors go through
 * handleError or handleResponse unchanged, so a failed fetch leaves the stored settings as they
 * were.
 */
package com.lordedex.presenter;

import com.lordedex.model.api.Settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsPresenter extends BasePresenter<Settings> {

    public void fetchSettings() {
        final int settingsAction = 0;
        view.showLoading(settingsAction);

        // Get Settings
        apiClient.getApi().getSettings().enqueue(new Callback<Settings>() {
            @Override
            public void onResponse(Call<Settings> call, Response<Settings> response) {
                // The settings are persisted before the view is told, so a view that reads
                // settingsStore in showResult sees the new values; an unsuccessful response is
                // passed on as it is.
                if (response.isSuccessful()) {
                    // Storing happens whether or not the presenter is attached, since only
                    // handleResponse checks attached.
                    applySettings(response.body());
                }
                handleResponse(response, settingsAction);
            }

            @Override
            public void onFailure(Call<Settings> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Writes each preference separately, so an exception partway through leaves the earlier values
     * stored and the later ones unchanged.
     */
    private void applySettings(Settings settings) {
        settingsStore.isPaymentsMandatory().put(settings.getPaymentsMandatory());
        settingsStore.isPaymentsEnabled().put(settings.getPaymentsEnabled());
        settingsStore.isLiftVehiclesEnabled().put(settings.getLiftVehiclesEnabled());
        settingsStore.isBikeRackVehiclesEnabled().put(settings.getBikeRackVehiclesEnabled());
        settingsStore.isWalkingDirectionsEnabled().put(settings.isWalkingDirectionsEnabled());
        settingsStore.isShowFullAddress().put(settings.isShowFullAddress());
        settingsStore.isAllowProfileUpdate().put(settings.allowProfileUpdate());
        settingsStore.isScheduledRidesEnabled().put(settings.getScheduledRidesEnabled());
        settingsStore.isDriverAddTripEnabled().put(settings.getDriverAddTripEnabled());
        settingsStore.isRiderVerificationEnabled().put(settings.getRiderVerificationEnabled());
        settingsStore.getServiceName().put(settings.getServiceName());
        settingsStore.getPrimaryColor().put(settings.getPrimaryColor());
        settingsStore.getSecondaryColor().put(settings.getSecondaryColor());
        settingsStore.getDispatchPhoneNumber().put(settings.getDispatchPhoneNumber());
        settingsStore.getFirebaseUrl().put(settings.getFirebaseUrl());
        settingsStore.getShowOptimizedInfoWindowTime().put(settings.getShowOptimizationInfowindowTime());
        settingsStore.isOptimizedStopsEnabled().put(settings.isOptimizedStopsEnabled());
        // Both booking limits are copied without unit conversion.
        settingsStore.getScheduledRidesMinAdvancedBookingInMinutes().put(settings.getMinBookingMinutes());
        settingsStore.getScheduledRidesMaxAdvancedBookingInDays().put(settings.getMaxBookingDays());

        // Save Center Point
        settingsStore.getCenterLat().put(String.valueOf(settings.getCenterPoint().get(0)));
        // The center point is read as a two-element list, index 0 as latitude and index 1 as
        // longitude. Each is stored as text through String.valueOf, so 47.5 becomes "47.5". A list
        // shorter than two throws IndexOutOfBoundsException.
        settingsStore.getCenterLng().put(String.valueOf(settings.getCenterPoint().get(1)));
        settingsStore.getStripeKey().put(settings.getStripePublishableKey());
        settingsStore.getPaymentProvider().put(settings.getPaymentProvider());
        settingsStore.getAgencyLogo().put(settings.getAgencyLogo());
        settingsStore.getServiceUrl().put(settings.getServiceUrl());
        settingsStore.getTos().put(settings.getTermsOfServiceVersion());
        settingsStore.isJumioEnabled().put(settings.isJumioEnabled());
        settingsStore.getLockButtonDisplayDistance().put(settings.getLockButtonDisplayDistance());
    }
}
