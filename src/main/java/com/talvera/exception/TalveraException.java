package com.talvera.exception;

/**
 * A failure of a server call, with a code for its kind and a message for the user.
 */
public class TalveraException extends RuntimeException {

    private final String errorMessage;

    public TalveraException(int code, String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
