package com.talvera.server.response;

import com.talvera.dto.UserProfile;

import java.util.Map;

/**
 * Favourite contacts keyed by their user id, or the status of a favourite change.
 */
public class TalveraMyContactsServerResponse extends TalveraBaseServerResponse {

    private Map<String, UserProfile> myContacts;
    private String status;

    public Map<String, UserProfile> getMyContacts() {
        return myContacts;
    }

    public void setMyContacts(Map<String, UserProfile> myContacts) {
        this.myContacts = myContacts;
    }

    public String getStatus() {
        return status;
    }
}
