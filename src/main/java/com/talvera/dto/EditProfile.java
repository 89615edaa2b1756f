/*
 * A mutable holder of profile fields with no logic of its own: each setter stores its value as
 * given, so null or empty strings pass straight through to whoever reads them. Country is kept
 * twice, as country and as countryId, so a change to one has to be matched in the other to keep
 * them consistent.
 */
package com.talvera.dto;

/**
 * The logged-in user's profile as My Profile hands it to the profile editor.
 * addressTwo holds the postcode.
 */
public class EditProfile {

    private String profileName;
    private String fullName;
    private String addressTwo;
    private String email;
    private String validity;
    private String country;
    /**
     * Boxed, so a type that was never set stays null, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer type;
    private String countryId;
    private String mobile;
    private String profileImageUrl;
    /**
     * Skills are held as one string, not as a list of Skill objects; any separator inside it is up
     * to the code that sets it.
     */
    private String skills;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }
}
