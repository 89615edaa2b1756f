/*
 * Holds one service provider as the server describes it: contact fields, position, distance,
 * country and three packages. The three packages are kept as separate fields rather than as a
 * list. The position appears both as top-level coordinates and inside address. Only packageId can
 * be changed after construction.
 */
package com.talvera.dto;

/**
 * A service provider (type 10) with its contact details and its three packages.
 * Coordinates are [longitude, latitude]; distance is in km.
 */
public class PackageDTO {

    private String packageId;
    private String name;
    private Integer type;
    /**
     * Index 0 is the longitude and index 1 the latitude, so [2.35, 48.85] means latitude 48.85 and
     * longitude 2.35.
     */
    private Double[] coordinates;
    private Address address;
    private String mobile;
    private String webaddress;
    private String descriptionsummary;
    private String services;
    private String photo;
    /**
     * Boxed, so a provider without a distance keeps null here instead of 0.
     */
    private Double distance;
    private Country country;
    private PackageItem package1;
    private PackageItem package2;
    private PackageItem package3;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Double[] getCoordinates() {
        return coordinates;
    }

    public Address getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWebaddress() {
        return webaddress;
    }

    public String getDescriptionsummary() {
        return descriptionsummary;
    }

    public String getServices() {
        return services;
    }

    public String getPhoto() {
        return photo;
    }

    public Double getDistance() {
        return distance;
    }

    public Country getCountry() {
        return country;
    }

    public PackageItem getPackage1() {
        return package1;
    }

    public PackageItem getPackage2() {
        return package2;
    }

    public PackageItem getPackage3() {
        return package3;
    }
}
