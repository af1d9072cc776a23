/*
 * Declares the REST endpoints as Retrofit calls; ApiClient turns the interface into
 * implementations bound to a base URL and an OkHttp client. Each method only describes a request:
 * the path with {placeholders} filled from @Path values, its query, its form, multipart or JSON
 * body, and any cache header. Nothing is sent until the returned Call is executed or enqueued.
 * Multipart and form values pass through the scalars converter as text, while @Body maps and JSON
 * responses go through Gson. Paths starting with "/" resolve from the host root and those without
 * resolve under the base URL's path, so the two forms agree only when the base URL has no path.
 */
package com.lordedex.rest;

import com.google.gson.JsonObject;
import com.lordedex.model.CarSharingVehicle;
import com.lordedex.model.Coupon;
import com.lordedex.model.CreditBalanceInfo;
import com.lordedex.model.Customer;
import com.lordedex.model.DamageLocation;
import com.lordedex.model.DamageReport;
import com.lordedex.model.DamageType;
import com.lordedex.model.Fare;
import com.lordedex.model.NotificationZone;
import com.lordedex.model.Pricing;
import com.lordedex.model.RatingReason;
import com.lordedex.model.RegistrationDetails;
import com.lordedex.model.Rental;
import com.lordedex.model.RentalPagination;
import com.lordedex.model.ServiceHours;
import com.lordedex.model.ServicePagination;
import com.lordedex.model.ServiceRegion;
import com.lordedex.model.api.AliasQueryResponse;
import com.lordedex.model.api.AppRelease;
import com.lordedex.model.api.Authentication;
import com.lordedex.model.api.Card;
import com.lordedex.model.api.CreditCardAuthentication;
import com.lordedex.model.api.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

  /* RENTALS */

  @FormUrlEncoded
  @POST("api/v1/rentals/")
  Call<Rental> postRentalForm(@Field("customer") int id, @Field("vehicle") int vehicleId, @Field("timestamp") String timestamp, @Field("random_int") int randomInt);

  /**
   * Same endpoint as postRentalForm, but sent as multipart. The int, boolean, Double and String parts
   * are written as plain text by the scalars converter that ApiClient registers before Gson.
   */
  @Multipart
  @POST("api/v1/rentals/")
  Call<Rental> postRental(@Part("customer") int id, @Part("vehicle") int vehicleId);

  /**
   * The PUT carries only the cancelled_at part; the rental id fills the {id} segment.
   */
  @Multipart
  @PUT("api/v1/rentals/{id}/")
  Call<Rental> cancelRental(@Path("id") int id, @Part("cancelled_at") String cancelledAt);

  /**
   * The fixed query string stays in the URL when {id} is filled, so the returned Rental holds the
   * expanded objects listed.
   */
  @Multipart
  @PATCH("api/v1/rentals/{id}/?expand=start_location,end_location,payment,vehicle")
  Call<Rental> patchEndBooking(@Path("id") int id, @Part("end_datetime") String datetimeStr);

  /**
   * The scalars converter sends the boolean as the text true or false.
   */
  @Multipart
  @PATCH("api/v1/rentals/{id}/")
  Call<Rental> patchDamageShown(@Path("id") int id, @Part("damage_screen_shown") boolean shown);

  /**
   * Call<Void> discards any response body, so the caller sees only the status and headers.
   */
  @Multipart
  @PATCH("api/v1/rentals/{id}/")
  Call<Void> postNavigation(@Path("id") int id,
                               @Part("navigation_lat") String lat,
                               @Part("navigation_lng") String lng,
                               @Part("navigation_display_name") String displayName);

  /**
   * Gson writes the map as one JSON object, each key a field, and parses the reply as a list of
   * reports.
   */
  @POST("api/v1/damagereports/")
  Call<ArrayList<DamageReport>> postDamage(@Body Map<String, Object> data);

  /**
   * The Cache-Control request header lets the shared OkHttp cache answer with a stored page up to
   * 3600 s (one hour) past its freshness. Retrofit appends the page query after the fixed query
   * string.
   */
  @GET("api/v2/rentals/?expand=start_location,end_location,payment,vehicle&completed=true&no_time_window=true&ordering=-start_datetime")
  @Headers("Cache-Control: public, max-stale=3600")
  Call<RentalPagination> getPaginatedRentals(@Query("page") int page);

  @GET("api/v1/rentals/{id}/?expand=start_location,end_location,payment,vehicle")
  Call<Rental> getRental(@Path("id") int id);

  /**
   * Uses the same filters as the v2 paginated call, but on v1, and returns a bare list with no
   * pagination wrapper.
   */
  @GET("api/v1/rentals/?expand=start_location,end_location,payment,vehicle&completed=true&no_time_window=true&ordering=-start_datetime")
  Call<ArrayList<Rental>> getRentals();

  @Headers("Cache-Control: public, max-stale=3600")
  @GET("api/v1/rentals/rating_reasons/")
  Call<ArrayList<RatingReason>> getRatingReasons();

  /**
   * max-stale=86400 accepts a cached list up to 24 hours stale; ApiClient.removeCachedUrls or
   * clearCache forces a fresh fetch.
   */
  @GET("api/v1/damagetypes")
  @Headers("Cache-Control: public, max-stale=86400")
  Call<ArrayList<DamageType>> getDamageTypes();

  @GET("api/v1/damagelocations")
  @Headers("Cache-Control: public, max-stale=86400")
  Call<ArrayList<DamageLocation>> getDamageLocations();

  @POST("api/v1/rentals/{id}/ratings/")
  Call<Void> postRating(@Path("id") int id, @Body Map<String, Object> data);

  @POST("api/v1/rentals/{id}/send_receipt/")
  Call<Void> postReceipt(@Path("id") int id);

  
  /* CUSTOMER */ 
  @Multipart
  @POST("api/v1/carsharingcustomers/")
  Call<Customer> createCustomer(@Part("email") String email,
                                @Part("password") String password,
                                @Part("phone_number") String phone,
                                @Part("full_name") String fullName);

  /**
   * This multipart overload shares its path with the Map overload below, which sends the same
   * PATCH as JSON; the argument types at the call site choose between them.
   */
  @Multipart
  @PATCH("api/v1/carsharingcustomers/{id}/")
  Call<Customer> updateCustomer(@Path("id") int id,
                                @Part("first_name") String first,
                                @Part("last_name") String last,
                                @Part("pin_number") String pin);

  @POST("api/v1/carsharingcustomers/{id}/resend_pin/")
  Call<Customer> resendPin(@Path("id") int id);

  /**
   * Gson serializes the map into a JSON object, so the PATCH sends only the keys present in the
   * map.
   */
  @PATCH("api/v1/carsharingcustomers/{id}/")
  Call<Customer> updateCustomer(@Path("id") int id,
                                @Body Map<String, String> data);

  @GET("api/v1/carsharingcustomers/")
  Call<ArrayList<Customer>> getCustomers();

  /**
   * Sends the credentials as multipart text parts; getApi in ApiClient only returns the JWT-adding
   * client once a token is stored.
   */
  @Multipart
  @POST("api/v2/authenticate/")
  Call<Authentication> authenticate(@Part("username") String username,
                                    @Part("password") String password);

  @GET("api/v2/users/cc_auth_token/")
  Call<CreditCardAuthentication> creditCardAuthentication();

  @Multipart
  @POST("api/v2/token-refresh/")
  Call<Authentication> tokenRefresh(@Part("token") String token);

  @Multipart
  @POST("api/v1/carsharingcustomers/{id}/accept_terms_of_service/")
  Call<Customer> updateCustomerTOS (@Path("id") int id,
                                    @Part("last_signed_tos_version") int version);

   /**
    * Same endpoint and parts as postAddress; only the response type differs. Retrofit leaves out a
    * part whose value is null, so a null lat or lng is not sent at all.
    */
   @Multipart
  @POST("/api/v1/carsharingcustomers/{id}/mailing_address/")
  Call<Customer> updateDisplayAddress(@Path("id") int id,
                                      @Part("lat") Double lat,
                                      @Part("lng") Double lng,
                                      @Part("display_name") String address);

  @Multipart
  @POST("/api/v1/carsharingcustomers/{id}/mailing_address/")
  Call<JsonObject> postAddress(@Path("id") int id,
                               @Part("lat") Double lat,
                               @Part("lng") Double lng,
                               @Part("display_name") String address);

  @Multipart
  @POST("api/v1/carsharingcustomers/{id}/driver_license/")
  Call<Customer> updateCustomerLicense(@Path("id") int id,
                                       @Part("license_number") String licenseNumber,
                                       @Part("license_expiry_date") String expiration,
                                       @Part("date_of_birth") String dob,
                                       @Part("license_issued_state") String state);

  /**
   * The leading slash resolves this path from the host root, unlike the license call above it.
   */
  @Multipart
  @POST("/api/v1/carsharingcustomers/{id}/driver_license_address/")
  Call<JsonObject> postDriverLicenseAddress(@Path("id") int id,
                                            @Part("lat") Double lat,
                                            @Part("lng") Double lng,
                                            @Part("display_name") String address);
  @Multipart
  @POST("api/v1/carsharingcustomers/{id}/reverify/")
  Call<JsonObject> reVerifyCustomer(@Path("id") int id,
                                    @Part("phone") String phone);

  @Multipart
  @POST("api/v1/carsharingcustomers/{id}/verify/")
  Call<JsonObject> verifyCustomer(@Path("id") int id,
                                  @Part("verification_code") String code);

  /* CREDIT CARDS */

  @POST("/api/v2/customers/{id}/registration")
  Call<Void> performRegistration(@Path("id") long id, @Body Map<String, Object> data);

  @Multipart
  @POST("api/v1/carsharingcustomers/{id}/cards/")
  Call<Card> createCard(@Path("id") int id, @Part("stripe_token") String token);

  @GET("api/v1/carsharingcustomers/{id}/cards/")
  Call<ArrayList<Card>> getCards(@Path("id") int id);

  /* USERS */

  @Multipart
  @POST("api/v2/users/reset_password/")
  Call<JsonObject> resetPassword(@Part("phone_number") String phone);

  /**
   * JSON-body overload of the multipart resetPassword above; both post to the same path.
   */
  @POST("api/v2/users/reset_password/")
  Call<JsonObject> resetPassword(@Body Map<String, String> data);

  @Multipart
  @POST("api/v2/feedback/")
  Call<JsonObject> postFeedback(@Part("customer_id") int id,
                                   @Part("message") String feedback);

  

  /* VEHICLES */
  @GET("api/v1/carsharingvehicles/search/")
  Call<ArrayList<CarSharingVehicle>> getCarsharingVehicles(@QueryMap Map<String, String> options);

  /**
   * The path is sent exactly as written, with a leading slash and no trailing slash.
   */
  @GET("/api/v1/carsharingvehicles/{id}/damage_reports")
  Call<ArrayList<DamageReport>> getDamagesForVehicle(@Path("id") int id);

  /**
   * The only parameter fills the path, so the POST body is empty.
   */
  @POST("api/v1/carsharingvehicles/{id}/discover/")
  Call<CarSharingVehicle> postDiscover(@Path("id") int id);

  @Multipart
  @POST("api/v1/carsharingvehicles/{id}/update_door_status/")
  Call<CarSharingVehicle> updateDoorStatus(@Path("id") int id, @Part("door_status") String doorStatus);


  /* CREDIT BALANCES */
  @GET("/api/v2/creditbalances/getforuser/")
  Call<CreditBalanceInfo> getCreditBalanceInfo();

  /* COUPONS */
  @POST("/api/v2/coupons/{code}/activate/")
  Call<Coupon> activate(@Path("code") String code, @Body String blank);

  /* NOTIFICATION ZONES */

  @GET("/api/v2/geofences")
  Call<ArrayList<NotificationZone>> getNotificationZones();

  /* PRICINGS */
  @GET("api/v2/pricing/")
  Call<List<Pricing>> getPricings(@Query("time") String time);

  /* FARE */
  @GET("api/v2/pricing/calculate_fare")
  Call<Fare> calculateFare(@QueryMap Map<String, String> options);

  /* KEYLESS */
  @POST("api/v2/aliases/search/")
  Call<AliasQueryResponse> aliasSearch(@Query("query") String query);

  /* MISC */
  @Multipart
  @POST("api/v2/appopens")
  Call<Void> appOpen(@Part("lat") String lat, @Part("lng") String lng);

  @GET("api/v2/serviceperiods/in_service/")
  Call<ServiceHours> getInService();

  /**
   * Service regions, with their shape expanded, may be served from the cache up to a day stale.
   */
  @Headers("Cache-Control: public, max-stale=86400")
  @GET("api/v2/serviceregions/?expand=shape&product=carsharing")
  Call<ArrayList<ServiceRegion>> getServiceRegions();

  /**
   * max-stale=300 allows cached settings up to five minutes stale.
   */
  @GET("api/v2/settings/")
  @Headers("Cache-Control: public, max-stale=300")
  Call<Settings> getSettings();

  /**
   * Cached release lists are accepted for up to 60 s past freshness.
   */
  @Headers("Cache-Control: public, max-stale=60")
  @GET("/api/v2/appreleases/")
  Call<ArrayList<AppRelease>> getRelease();
  
  @GET("/api/v2/customers/{id}/registration?lat=0&lng=0")
  Call<RegistrationDetails> getRegistrationDetails(@Path("id") long id, @Query("product") String productName);

  @GET("/api/v2/customers/{id}/registration")
  Call<RegistrationDetails> getRegistrationDetails(@Path("id") long id, @Query("lat") double lat, @Query("lng") double lng, @Query("product") String productName);

  @GET("api/v2/carsharingservices")
  Call<ServicePagination> getCarSharingServices();
}
