package com.talvera.dto;

/**
 * A favourite contact as the server lists it; the country is its name.
 */
public class MyContact {

    private String id;
    private String name;
    private Integer type;
    private Double distance;
    private String photo;
    private String country;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Double getDistance() {
        return distance;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCountry() {
        return country;
    }
}
