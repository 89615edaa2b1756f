package com.talvera.server.response;

/**
 * Answer to a sent chat message: the id the server gave it.
 */
public class TalveraChatServerResponse extends TalveraBaseServerResponse {

    private String id;

    public String getId() {
        return id;
    }
}
