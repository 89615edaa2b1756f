package com.talvera.dto;

import java.util.Map;

/**
 * Address block of a user or service provider profile: coordinates as [longitude, latitude],
 * postcode and the country keyed by its id.
 */
public class Address {

    private Double[] coordinates;
    private String postcode;
    private Map<String, Country.CountryProfile> country;

    public Double[] getCoordinates() {
        return coordinates;
    }

    public String getPostcode() {
        return postcode;
    }

    public Map<String, Country.CountryProfile> getCountry() {
        return country;
    }
}
