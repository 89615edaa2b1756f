package com.talvera.server.response;

/**
 * What every server answer can carry: an error answer has a code (500) and a message, a
 * successful one has no code.
 */
public class TalveraBaseServerResponse {

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
