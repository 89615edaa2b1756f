/*
 * Collects the fields of a sign-up or profile update as strings, plus the position as two nullable
 * Doubles. It packs them into a Parcel so the form can be passed to a service in an Intent.
 * writeToParcel and CREATOR handle the fields in one fixed order: thirteen strings, then latitude,
 * then longitude. A new field has to be written and read at the same position, or every later
 * field shifts. mini_profile, consultantCategoryId and budgetId have getters but no setters, so
 * within this class they get values only from CREATOR.
 */
package com.talvera.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The form of a sign-up or a profile update, handed to UserService in an intent.
 */
public class User implements Parcelable {

    private String user_type;
    private String user_name;
    private String user_email;
    private String user_pwd;
    private String user_mobile;
    private String address_country_id;
    private String address_postcode;
    private String skills;
    /**
     * Kept under this exact spelling, which its getter and setter use too, so renaming it means
     * renaming those as well.
     */
    private String intersets;
    private String linkedin;
    private String mini_profile;
    private String consultantCategoryId;
    private String budgetId;
    /**
     * Boxed, so a form without a location keeps null here rather than 0.0, which would be a real
     * point on the map.
     */
    private Double latitude;
    private Double longitude;

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getAddress_country_id() {
        return address_country_id;
    }

    public void setAddress_country_id(String address_country_id) {
        this.address_country_id = address_country_id;
    }

    public String getAddress_postcode() {
        return address_postcode;
    }

    public void setAddress_postcode(String address_postcode) {
        this.address_postcode = address_postcode;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getIntersets() {
        return intersets;
    }

    public void setIntersets(String intersets) {
        this.intersets = intersets;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getMini_profile() {
        return mini_profile;
    }

    public String getConsultantCategoryId() {
        return consultantCategoryId;
    }

    public String getBudgetId() {
        return budgetId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in CREATOR one for one, since a Parcel
        // stores values by position, not by name.
        dest.writeString(user_type);
        dest.writeString(user_name);
        dest.writeString(user_email);
        dest.writeString(user_pwd);
        dest.writeString(user_mobile);
        dest.writeString(address_country_id);
        dest.writeString(address_postcode);
        dest.writeString(skills);
        dest.writeString(intersets);
        dest.writeString(linkedin);
        dest.writeString(mini_profile);
        dest.writeString(consultantCategoryId);
        dest.writeString(budgetId);
        // writeValue stores a type tag with the value, so null and a Double both come back
        // exactly; writeDouble could not carry a null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            User user = new User();
            user.user_type = in.readString();
            user.user_name = in.readString();
            user.user_email = in.readString();
            user.user_pwd = in.readString();
            user.user_mobile = in.readString();
            user.address_country_id = in.readString();
            user.address_postcode = in.readString();
            user.skills = in.readString();
            user.intersets = in.readString();
            user.linkedin = in.readString();
            user.mini_profile = in.readString();
            user.consultantCategoryId = in.readString();
            user.budgetId = in.readString();
            // readValue returns Object; the cast holds because writeValue put a Double or a null
            // at this position.
            user.latitude = (Double) in.readValue(Double.class.getClassLoader());
            user.longitude = (Double) in.readValue(Double.class.getClassLoader());
            return user;
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
