/*
 * Holds a country's id and name and packs both into a Parcel, id first, so a Country can be put in
 * an Intent or Bundle. The id has its own setter so the key the country is listed under can be
 * copied in after parsing. CountryProfile is the smaller shape found inside an Address; it holds
 * only a name and is not Parcelable.
 */
package com.talvera.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country; its id is the key the server lists it under.
 */
public class Country implements Parcelable {

    private String countryId;
    private String name;

    public Country() {
    }

    public Country(String name) {
        this.name = name;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryId);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            // The name given here is overwritten two lines below; both fields are read in the
            // order writeToParcel wrote them.
            Country country = new Country(null);
            country.countryId = in.readString();
            country.name = in.readString();
            return country;
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * The country inside a profile's address, keyed by the country id.
     */
    public static class CountryProfile {

        private String name;

        public String getName() {
            return name;
        }
    }
}
