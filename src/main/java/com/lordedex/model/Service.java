/*
 * Describes a bookable service: an id, an exclusivity flag, a product and a nested set of
 * per-service rates. All four are fixed through the constructor and read only through getters
 * afterwards. equals and hashCode compare the fields with null-safe checks, so two services with
 * the same values count as equal in sets and maps. The nested Pricing does the same for its rates.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

public class Service {

    @SerializedName("is_exclusive")
    private Boolean exclusive;

    @SerializedName("id")
    private Long id;

    @SerializedName("pricing")
    private Pricing pricing;

    @SerializedName("product")
    private Product product;

    /**
     * Gson fills these fields by reflection, but code that builds a Service itself must go through
     * this constructor, because the class has no setters.
     */
    public Service(
            final Long id,
            final Boolean exclusive,
            final Pricing pricing,
            final Product product) {
        this.id = id;
        this.exclusive = exclusive;
        this.pricing = pricing;
        this.product = product;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else {
            Service service = (Service) o;
            // A field counts as equal when both sides are null or when equals agrees, so id 5
            // against id null is unequal.
            result = (exclusive != null ? exclusive.equals(service.exclusive) : service.exclusive == null) &&
                    (id != null ? id.equals(service.id) : service.id == null) &&
                    (product != null ? product.equals(service.product) : service.product == null) &&
                    (pricing != null ? pricing.equals(service.pricing) : service.pricing == null);
        }

        return result;
    }

    public Long getId() {
        return id;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public Product getProduct() {
        return product;
    }

    public Boolean isExclusive() {
        return exclusive;
    }

    /**
     * Combines the same four fields as equals, with null counting as 0. For example, exclusive
     * null, id 5, and pricing and product null give 0, then 5, then 31*5=155, then 31*155=4805.
     */
    @Override
    public int hashCode() {
        int result = exclusive != null ? exclusive.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (pricing != null ? pricing.hashCode() : 0);
        result = 31 * result + (product != null ? product.hashCode() : 0);
        return result;
    }

    /**
     * Inside Service this nested type shadows com.lordedex.model.Pricing; the pricing field and
     * getPricing refer to it.
     */
    public static final class Pricing {

        @SerializedName("driving_rate")
        private Double drivingRate;

        @SerializedName("id")
        private Long id;

        @SerializedName("parking_rate")
        private Double parkingRate;

        @SerializedName("short_mileage_rate")
        private Double shortMileageRate;

        /**
         * Compares the id and all three rates null-safely through Double.equals, so NaN rates
         * count as equal here.
         */
        @Override
        public boolean equals(Object o) {
            boolean result;

            if (this == o)
                result = true;
            else if (o == null || getClass() != o.getClass())
                result = false;
            else {
                Pricing pricing = (Pricing) o;
                result = (drivingRate != null ? drivingRate.equals(pricing.drivingRate) : pricing.drivingRate == null) &&
                        (id != null ? id.equals(pricing.id) : pricing.id == null) &&
                        (parkingRate != null ? parkingRate.equals(pricing.parkingRate) : pricing.parkingRate == null) &&
                        (shortMileageRate != null ? shortMileageRate.equals(pricing.shortMileageRate) : pricing.shortMileageRate == null);
            }

            return result;
        }

        public Double getDrivingRate() {
            return drivingRate;
        }

        public Long getId() {
            return id;
        }

        public Double getParkingRate() {
            return parkingRate;
        }

        public Double getShortMileageRate() {
            return shortMileageRate;
        }

        /**
         * Hashes only three of the four fields that equals uses. shortMileageRate is left out, so
         * rates that differ only in it share a hash while equals still tells them apart.
         */
        @Override
        public int hashCode() {
            int result = drivingRate != null ? drivingRate.hashCode() : 0;
            result = 31 * result + (id != null ? id.hashCode() : 0);
            result = 31 * result + (parkingRate != null ? parkingRate.hashCode() : 0);
            return result;
        }

        /**
         * Unlike the outer class, the nested rates can change after construction. Changing one
         * while its Service sits in a hash set changes that Service's hash and its equality.
         */
        public void setDrivingRate(final Double drivingRate) {
            this.drivingRate = drivingRate;
        }

        public void setId(final Long id) {
            this.id = id;
        }

        public void setParkingRate(final Double parkingRate) {
            this.parkingRate = parkingRate;
        }

        public void setShortMileageRate(final Double shortMileageRate) {
            this.shortMileageRate = shortMileageRate;
        }
    }
}
