/*
 * Models one task record decoded by Gson. It holds an action at a point (lat/lng, display address,
 * index), rider and customer details, ride options, scheduling data, flat copies of the trip state
 * and its update time, and an optional nested Trip. Besides plain accessors, getComment picks one
 * comment string and getCheckSum reduces id, trip_state_updated and trip_state to one int. Every
 * field carries @Expose, so it survives a Gson that skips unexposed fields.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TripTask {

	@Expose
	private String action;
	@Expose
	@SerializedName("bike_rack_requested")
	private boolean bikeRackRequested;
	@Expose
	@SerializedName("customer_name")
	private String customerName;
	@Expose
	@SerializedName("dispatcher_comments")
	private String dispatcherComments;
	@Expose
	@SerializedName("display_address")
	private String displayAddress;
	@Expose
	@SerializedName("estimated_duration")
	private Integer estimatedDuration;
	/**
	 * Only an Integer here, unlike Trip's Driver object; nothing in this class resolves it to a
	 * driver record.
	 */
	@Expose
	private Integer driver;
	@Expose
	@SerializedName("external_id")
	private String externalId;
	/**
	 * Boxed Long, so a missing id is null; getCheckSum adds 0 for null and Long.hashCode gives 0
	 * for id 0, so both produce the same checksum.
	 */
	@Expose
	private Long id;
	@Expose
	@SerializedName("lift_requested")
	private boolean liftRequested;
	/**
	 * The field name starts with "is", so the accessors are isScheduled() and setIsScheduled
	 * rather than setScheduled.
	 */
	@Expose
	@SerializedName("is_scheduled")
	private boolean isScheduled;
	@Expose
	private Integer index;
	/**
	 * Primitive doubles, so a task without lat or lng sits at 0.0 rather than null.
	 */
	@Expose
	private double lat;
	@Expose
	private double lng;
	@Expose
	@SerializedName("num_passengers")
	private int numPassengers;
	@Expose
	@SerializedName("phone_number")
	private String phoneNumber;
	@Expose
	@SerializedName("rider_comments")
	private String riderComments;
	@Expose
	@SerializedName("rider_name")
	private String riderName;
	@Expose
	@SerializedName("scheduled_time")
	private String scheduledTime;
	/**
	 * Kept apart from the nested trip's own state and state_updated_at; nothing keeps the two
	 * copies in step.
	 */
	@Expose
	@SerializedName("trip_state")
	private String tripState;
	@Expose
	@SerializedName("trip_state_updated")
	private String tripStateUpdated;
	@Expose
	private Integer organization;

	/**
	 * Null when the JSON has no trip object.
	 */
	@Expose
	private Trip trip;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTripState() {
		return tripState;
	}

	public void setTripState(String tripState) {
		this.tripState = tripState;
	}

	public String getTripStateUpdated() {
		return tripStateUpdated;
	}

	public void setTripStateUpdated(String tripStateUpdated) {
		this.tripStateUpdated = tripStateUpdated;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDispatcherComments() {
		return dispatcherComments;
	}

	public void setDispatcherComments(String dispatcherComments) {
		this.dispatcherComments = dispatcherComments;
	}

	public String getRiderComments() {
		return riderComments;
	}

	public void setRiderComments(String riderComments) {
		this.riderComments = riderComments;
	}

	public int getNumPassengers() {
		return numPassengers;
	}

	public void setNumPassengers(int numPassengers) {
		this.numPassengers = numPassengers;
	}

	public boolean isLiftRequested() {
		return liftRequested;
	}

	public void setLiftRequested(boolean liftRequested) {
		this.liftRequested = liftRequested;
	}

	public boolean isBikeRackRequested() {
		return bikeRackRequested;
	}

	public void setBikeRackRequested(boolean bikeRackRequested) {
		this.bikeRackRequested = bikeRackRequested;
	}

	public String getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public boolean isScheduled() {
		return isScheduled;
	}

	public void setIsScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}

	public String getRiderName() {
		return riderName;
	}

	public void setRiderName(String riderName) {
		this.riderName = riderName;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Integer getEstimatedDuration() {
		return estimatedDuration;
	}

	public void setEstimatedDuration(Integer estimatedDuration) {
		this.estimatedDuration = estimatedDuration;
	}

	public Integer getDriver() {
		return driver;
	}

	public void setDriver(Integer driver) {
		this.driver = driver;
	}

	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	public Integer getOrganization() {
		return organization;
	}

	public void setOrganization(Integer organization) {
		this.organization = organization;
	}

	/**
	 * Dispatcher comments win over rider comments; an empty string counts as missing, but
	 * whitespace does not. Dispatcher "" and rider "Gate code" give "Gate code"; both null or
	 * empty give null.
	 */
	public String getComment() {
		String comment = null;
		if (dispatcherComments != null && dispatcherComments.length() > 0)
			comment = dispatcherComments;
		else if (riderComments != null && riderComments.length() > 0)
			comment = riderComments;
		return comment;
	}
	
	/**
	 * Order matters: start at 17, then for each value multiply by 37 and add its hash (0 for
	 * null). For id 5 and both strings null: 17*37+5 = 634, 634*37 = 23458, 23458*37 = 867946.
	 * Other fields do not affect it, and overflow wraps silently.
	 */
	public int getCheckSum() {
		HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
		hcb.append(this.id).append(this.tripStateUpdated).append(this.tripState);
		return hcb.toHashCode();
	}
}
