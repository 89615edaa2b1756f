/*
 * A profile record as the server sends it, mostly read-only. The setters for id, name, type,
 * photo, country and distance let callers replace those values after parsing. Position and
 * postcode each appear twice, once at the top level and once inside address, so a reader has to
 * pick which copy to use.
 */
package com.talvera.dto;

/**
 * A user's profile as the server sends it in search results, profile details and favourites.
 * Coordinates are [longitude, latitude]; distance is in km; expiration is in epoch milliseconds.
 */
public class UserProfile {

    private String id;
    private String name;
    private String email;
    private String mobile;
    private String skills;
    private String intersets;
    /**
     * Boxed Integer: comparing two of these with == compares references outside the small cached
     * range, and unboxing a null throws, so use equals or check for null first.
     */
    private Integer type;
    private String photo;
    /**
     * A string of epoch milliseconds, so it must be parsed as a long before being compared with
     * System.currentTimeMillis().
     */
    private String expiration;
    /**
     * A primitive int, so a missing value reads as 0 rather than null; ChatMessage keeps its
     * online state as a boolean instead.
     */
    private int online;
    private Address address;
    private String postcode;
    private Country country;
    private Double distance;
    /**
     * Index 0 is the longitude and index 1 the latitude, the reverse of the usual latitude-first
     * order.
     */
    private Double[] coordinates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSkills() {
        return skills;
    }

    public String getIntersets() {
        return intersets;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getExpiration() {
        return expiration;
    }

    public int getOnline() {
        return online;
    }

    public Address getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double[] getCoordinates() {
        return coordinates;
    }
}
