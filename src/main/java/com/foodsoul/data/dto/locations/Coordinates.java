package com.foodsoul.data.dto.locations;

import com.google.gson.annotations.SerializedName;

/** A place's point as the server gives it, in decimal strings. Java so that Kotlin reads it both ways. */
public class Coordinates {

    /**
     * Kept as strings and null when absent; callers do the parsing.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
