package com.talvera.server.response;

/**
 * Answer to a password recovery request.
 */
public class TalveraForgetPasswordServerResponse extends TalveraBaseServerResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
