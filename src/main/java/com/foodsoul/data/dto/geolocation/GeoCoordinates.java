/*
 * An immutable map point with value equality. equals uses Double.compare, so NaN equals NaN and
 * 0.0 differs from -0.0. hashCode, built from Double.hashCode, agrees with that.
 */
package com.foodsoul.data.dto.geolocation;

import com.google.gson.annotations.SerializedName;

/** A point on the map. Java so that Kotlin reads it both as properties and as getters. */
public class GeoCoordinates {

    @SerializedName("latitude")
    private final double latitude;

    @SerializedName("longitude")
    private final double longitude;

    public GeoCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoCoordinates)) return false;
        GeoCoordinates that = (GeoCoordinates) o;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes both coordinates, so swapped latitude and longitude usually hash differently.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        // Prints the pair with no space, for example "51.5,-0.12".
        return latitude + "," + longitude;
    }
}
