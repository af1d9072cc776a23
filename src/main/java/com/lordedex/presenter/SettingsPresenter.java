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
                // settingsStore in showResult sees the new values.
                if (response.isSuccessful()) {
                    applySettings(response.body());
                    handleResponse(response, settingsAction);
                }
            }

            @Override
            public void onFailure(Call<Settings> call, Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Copies each server setting into settingsStore; the body must not be null, and every getter
     * is read at once.
     */
    private void applySettings(Settings settings) {
        settingsStore.isPaymentsMandatory().set(settings.getPaymentsMandatory());
        settingsStore.isPaymentsEnabled().set(settings.getPaymnetsEnabled());
        settingsStore.isLiftVehiclesEnabled().set(settings.getLiftVehiclesEnabled());
        settingsStore.isBikeRackVehiclesEnabled().set(settings.getBikeRackVehiclesEnabled());
        settingsStore.isWalkingDirectionsEnabled().set(settings.isWalkingDirectionsEnabled());
        settingsStore.isShowFullAddress().set(settings.isShowFullAddress());
        settingsStore.isAllowProfileUpdate().set(settings.allowProfileUpdate());
        settingsStore.isScheduledRidesEnabled().set(settings.getScheduledRidesEnabled());
        settingsStore.isDriverAddTripEnabled().set(settings.getDriverAddTripEnabled());
        settingsStore.isRiderVerificationEnabled().set(settings.getRiderVerificationEnabled());
        settingsStore.getServiceName().set(settings.getServiceName());
        settingsStore.getPrimaryColor().set(settings.getPrimaryColor());
        settingsStore.getSecondaryColor().set(settings.getSecondaryColor());
        settingsStore.getDispatchPhoneNumber().set(settings.getDispatchPhoneNumber());
        settingsStore.getFirebaseUrl().set(settings.getFirebaseUrl());
        settingsStore.getShowOptimizedInfoWindowTime().set(settings.getShowOptimizationInfowindowTime());
        settingsStore.isOptimizedStopsEnabled().set(settings.isOptimizedStopsEnabled());
        settingsStore.getScheduledRidesMinAdvancedBookingInMinutes().set(settings.getMinBookingMinutes());
        settingsStore.getScheduledRidesMaxAdvancedBookingInDays().set(settings.getMaxBookingDays());

        // Save Center Point
        settingsStore.getCenterLat().set(String.valueOf(settings.getCenterPoint().get(0)));
        settingsStore.getCenterLng().set(String.valueOf(settings.getCenterPoint().get(1)));
        // The rest are stored after the center point; a center list shorter than two entries
        // throws before these are written.
        settingsStore.getStripeKey().set(settings.getStripePublishableKey());
        settingsStore.getPaymentProvider().set(settings.getPaymentProvider());
        settingsStore.getAgencyLogo().set(settings.getAgencyLogo());
        settingsStore.getServiceUrl().set(settings.getServiceUrl());
        settingsStore.getTos().set(settings.getTermsOfServiceVersion());
        settingsStore.isJumioEnabled().set(settings.isJumioEnabled());
        settingsStore.getLockButtonDisplayDistance().set(settings.getLockButtonDisplayDistance());
    }
}
