package com.talvera.server.response;

/**
 * Answer to a sign-up, a profile update or an NDA decision: the new id and/or a status.
 */
public class TalveraUserSignupServerResponse extends TalveraBaseServerResponse {

    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
