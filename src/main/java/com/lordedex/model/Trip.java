/*
 * Mirrors one trip record decoded by Gson: rider and driver, start and end points in several forms
 * (text, coordinates, PlatformLocation, Address), a string timestamp per state change, ride
 * options, comments and payment. Every field is plain data behind a getter and setter pair, with
 * no validation or cross-field rules, so any mix of set and null fields can occur. Keys come from
 * @SerializedName, or from the field name under Gson's default naming. getCheckSum folds only the
 * id and state_updated_at into one int.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;
import com.lordedex.model.api.Payment;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Trip {

	/**
	 * Timestamps such as arrived_at stay as the raw JSON strings; nothing here parses them, and
	 * null means the key was absent or null.
	 */
	@SerializedName("arrived_at")
	private String arrivedAt;

	@SerializedName("bike_rack_requested")
	private boolean bikeRackRequested;

	@SerializedName("cancelled_at")
	private String cancelledAt;

	private Customer customer;

	/**
	 * Typed as Object, so Gson picks the Java type from the JSON value's shape (string, number,
	 * boolean, map or list); check with instanceof before casting.
	 */
	@SerializedName("customer_rating")
	private Object customerRating;

	@SerializedName("dispatcher_comments")
	private String dispatcherComments;

	/**
	 * Boxed, like wait_time and travel_time below, so an absent value stays null instead of 0;
	 * this class fixes no unit for it.
	 */
	@SerializedName("distance_travelled")
	private Integer distanceTravelled;

	private Driver driver;

	/**
	 * Also an untyped Object, decoded the same way as customer_rating.
	 */
	@SerializedName("driver_type")
	private Object driverType;

	/**
	 * Package-private, unlike its neighbours, so code in com.lordedex.model can read or write it
	 * without getEndAddress.
	 */
	@SerializedName("end_address")
	String endAddress;

	/**
	 * Boxed Double so a missing coordinate is null, not 0.0, which would be a real map point;
	 * unboxing a null throws NullPointerException.
	 */
	@SerializedName("end_lat")
	private Double endLat;

	@SerializedName("end_lng")
	private Double endLng;

	/**
	 * The drop-off point is held in independent forms (end_address, end_lat/end_lng, end_location,
	 * complete_end_address); setting one never updates the others.
	 */
	@SerializedName("end_location")
	private PlatformLocation endLocation;

    @SerializedName("eta_to_pickup")
    private String etaToPickup;

    @SerializedName("eta_to_destination")
    private String etaToDestination;

	/**
	 * Primitive, so a record without an id decodes as 0, and that 0 feeds getCheckSum.
	 */
	private int id;

	@SerializedName("lift_requested")
	private boolean liftRequested;

	@SerializedName("num_passengers")
	private Integer numPassengers;

	@SerializedName("pickedup_at")
	private String pickedupAt;

	@SerializedName("request_created_at")
	private String requestCreatedAt;

	@SerializedName("rider_comments")
	private String riderComments;

	/**
	 * The key keeps an is_ prefix the field drops, as with is_next_task and is_completed; Gson
	 * binds by the annotation string, so renaming the field is harmless but editing the string
	 * breaks decoding.
	 */
	@SerializedName("is_scheduled")
	private boolean scheduled;

	@SerializedName("is_next_task")
	private boolean nextTask;
	
	private boolean walkon;

	@SerializedName("start_address")
	String startAddress;

	@SerializedName("accepted_at")
	private String acceptedAt;

	@SerializedName("start_lat")
	private Double startLat;

	@SerializedName("start_lng")
	private Double startLng;

	@SerializedName("start_location")
	private PlatformLocation startLocation;

	/**
	 * setState leaves stateUpdatedAt untouched, so getCheckSum changes after a state change only
	 * if stateUpdatedAt is updated too.
	 */
	private String state;

	@SerializedName("state_updated_at")
	private String stateUpdatedAt;

	@SerializedName("wait_time")
	private Integer waitTime;

	@SerializedName("travel_time")
	private Integer travelTime;

	@SerializedName("dropped_off_at")
	private String droppedOffAt;

	@SerializedName("no_show_at")
	private String noShowAt;

	@SerializedName("is_completed")
	private boolean completed;

	/**
	 * Null when the record carries no payment object.
	 */
	private Payment payment;

	@SerializedName("complete_end_address")
	private Address completeEndAddress;

	@SerializedName("complete_start_address")
	private Address completeStartAddress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public PlatformLocation getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(PlatformLocation startLocation) {
		this.startLocation = startLocation;
	}

	public PlatformLocation getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(PlatformLocation endLocation) {
		this.endLocation = endLocation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateUpdatedAt() {
		return stateUpdatedAt;
	}

	public void setStateUpdatedAt(String stateUpdatedAt) {
		this.stateUpdatedAt = stateUpdatedAt;
	}

	public boolean isNextTask() {
		return nextTask;
	}

	public void setNextTask(boolean nextTask) {
		this.nextTask = nextTask;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public String getRequestCreatedAt() {
		return requestCreatedAt;
	}

	public void setRequestCreatedAt(String requestCreatedAt) {
		this.requestCreatedAt = requestCreatedAt;
	}

	public String getCancelledAt() {
		return cancelledAt;
	}

	public void setCancelledAt(String cancelledAt) {
		this.cancelledAt = cancelledAt;
	}

	public Object getDriverType() {
		return driverType;
	}

	public void setDriverType(Object driverType) {
		this.driverType = driverType;
	}

	public String getAcceptedAt() {
		return acceptedAt;
	}

	public void setAcceptedAt(String acceptedAt) {
		this.acceptedAt = acceptedAt;
	}

	public String getArrivedAt() {
		return arrivedAt;
	}

	public void setArrivedAt(String arrivedAt) {
		this.arrivedAt = arrivedAt;
	}

	public String getNoShowAt() {
		return noShowAt;
	}

	public void setNoShowAt(String noShowAt) {
		this.noShowAt = noShowAt;
	}

	public String getPickedupAt() {
		return pickedupAt;
	}

	public void setPickedupAt(String pickedupAt) {
		this.pickedupAt = pickedupAt;
	}

	public Integer getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(Integer waitTime) {
		this.waitTime = waitTime;
	}

	public Integer getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(Integer travelTime) {
		this.travelTime = travelTime;
	}

	public String getDroppedOffAt() {
		return droppedOffAt;
	}

	public void setDroppedOffAt(String droppedOffAt) {
		this.droppedOffAt = droppedOffAt;
	}

	public Integer getNumPassengers() {
		return numPassengers;
	}

	public void setNumPassengers(Integer numPassengers) {
		this.numPassengers = numPassengers;
	}

	public Integer getDistanceTravelled() {
		return distanceTravelled;
	}

	public void setDistanceTravelled(Integer distanceTravelled) {
		this.distanceTravelled = distanceTravelled;
	}

	public boolean isBikeRackRequested() {
		return bikeRackRequested;
	}

	public void setBikeRackRequested(boolean bikeRackRequested) {
		this.bikeRackRequested = bikeRackRequested;
	}

	public boolean isLiftRequested() {
		return liftRequested;
	}

	public void setLiftRequested(boolean liftRequested) {
		this.liftRequested = liftRequested;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Object getCustomerRating() {
		return customerRating;
	}

	public void setCustomerRating(Object customerRating) {
		this.customerRating = customerRating;
	}

	public String getRiderComments() {
		return riderComments;
	}

	public void setRiderComments(String riderComments) {
		this.riderComments = riderComments;
	}

	public String getDispatcherComments() {
		return dispatcherComments;
	}

	public void setDispatcherComments(String dispatcherComments) {
		this.dispatcherComments = dispatcherComments;
	}

    public String getEtaToDestination() {
        return etaToDestination;
    }

    public void setEtaToDestination(String etaToDestination) {
        this.etaToDestination = etaToDestination;
    }

    public String getEtaToPickup() {
        return etaToPickup;
    }

    public void setEtaToPickup(String etaToPickup) {
        this.etaToPickup = etaToPickup;
    }

    public boolean isWalkon() {
		return walkon;
	}

	public void setWalkon(boolean walkon) {
		this.walkon = walkon;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public Address getCompleteEndAddress() {
		return completeEndAddress;
	}

	public void setCompleteEndAddress(Address completeEndAddress) {
		this.completeEndAddress = completeEndAddress;
	}

	public Address getCompleteStartAddress() {
		return completeStartAddress;
	}

	public void setCompleteStartAddress(Address completeStartAddress) {
		this.completeStartAddress = completeStartAddress;
	}

	public Double getStartLat() {
		return startLat;
	}

	public void setStartLat(Double startLat) {
		this.startLat = startLat;
	}

	public Double getStartLng() {
		return startLng;
	}

	public void setStartLng(Double startLng) {
		this.startLng = startLng;
	}

	public Double getEndLat() {
		return endLat;
	}

	public void setEndLat(Double endLat) {
		this.endLat = endLat;
	}

	public Double getEndLng() {
		return endLng;
	}

	public void setEndLng(Double endLng) {
		this.endLng = endLng;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	
	/**
	 * Uses HashCodeBuilder: start at 45, then for each value multiply by 73 and add its hash
	 * (String.hashCode for the timestamp, 0 for null). For id 10 and a null timestamp: 45*73+10 =
	 * 3295, then 3295*73 = 240535. Editing any other field leaves the value unchanged, int
	 * overflow wraps, and distinct inputs can collide.
	 */
	public int getCheckSum() {
		HashCodeBuilder hcb = new HashCodeBuilder(45, 73);
		hcb.append(this.id).append(this.stateUpdatedAt);
		return hcb.toHashCode();
	}
}
