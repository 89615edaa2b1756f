/*
 * Wraps a GeoPoint, which is not Parcelable, and packs it as two ints, latitude then longitude in
 * microdegrees, so it can be put in a Bundle or Intent.
 */
package com.talvera.map.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * A GeoPoint that can travel in a Bundle.
 */
public class ParcelableGeoPoint implements Parcelable {

    private final GeoPoint geoPoint;

    public ParcelableGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // E6 values are degrees times a million, so 48.85 degrees is written as 48850000.
        dest.writeInt(geoPoint.getLatitudeE6());
        dest.writeInt(geoPoint.getLongitudeE6());
    }

    public static final Parcelable.Creator<ParcelableGeoPoint> CREATOR = new Parcelable.Creator<ParcelableGeoPoint>() {
        public ParcelableGeoPoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read is the latitude, in
            // the order they were written.
            return new ParcelableGeoPoint(new GeoPoint(in.readInt(), in.readInt()));
        }

        public ParcelableGeoPoint[] newArray(int size) {
            return new ParcelableGeoPoint[size];
        }
    };
}
