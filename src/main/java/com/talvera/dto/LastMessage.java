package com.talvera.dto;

/**
 * The latest message of a conversation; time is in epoch seconds.
 */
public class LastMessage {

    private String content;
    private String time;

    public LastMessage(String content, String time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
