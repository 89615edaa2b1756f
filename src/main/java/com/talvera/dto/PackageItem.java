package com.talvera.dto;

/**
 * One of the three packages a service provider offers.
 */
public class PackageItem {

    private String description;
    private String weblink;

    public String getDescription() {
        return description;
    }

    public String getWeblink() {
        return weblink;
    }
}
