/*
 * Holds one chat message or one conversation summary, and packs it into a Parcel so it can travel
 * in an Intent or Bundle. writeToParcel and CREATOR must handle the fields in the same order,
 * because a Parcel is read by position. The optional last message is preceded by a 0/1 flag so
 * that a missing one reads back as null.
 */
package com.talvera.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message, or a conversation of the message history with its last message.
 * Time is in epoch seconds. The sender profile id is the key the server lists it under.
 */
public class ChatMessage implements Parcelable {

    private String from;
    private String to;
    private String msg;
    private String type;
    private String time;
    private String name;
    private String photo;
    private boolean online;
    private LastMessage last_message;
    private String senderUserProfileId;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isOnline() {
        return online;
    }

    public LastMessage getLast_message() {
        return last_message;
    }

    public String getSenderUserProfileId() {
        return senderUserProfileId;
    }

    /**
     * The only setter: every other field is filled by parsing or by CREATOR.
     */
    public void setSenderUserProfileId(String senderUserProfileId) {
        this.senderUserProfileId = senderUserProfileId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so missing text fields survive the
        // round trip.
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(msg);
        dest.writeString(type);
        dest.writeString(time);
        dest.writeString(name);
        dest.writeString(photo);
        // online is stored as 1 or 0, and CREATOR restores true only for 1.
        dest.writeInt(online ? 1 : 0);
        // Presence flag: 0 means nothing follows for the last message, and 1 means its content and
        // then its time follow.
        dest.writeInt(last_message == null ? 0 : 1);
        if (last_message != null) {
            dest.writeString(last_message.getContent());
            dest.writeString(last_message.getTime());
        }
        dest.writeString(senderUserProfileId);
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel in) {
            ChatMessage message = new ChatMessage();
            message.from = in.readString();
            message.to = in.readString();
            message.msg = in.readString();
            message.type = in.readString();
            message.time = in.readString();
            message.name = in.readString();
            message.photo = in.readString();
            message.online = in.readInt() == 1;
            if (in.readInt() == 1) {
                // Java evaluates arguments left to right, so the first string read becomes the
                // content and the second becomes the time, matching the write order.
                message.last_message = new LastMessage(in.readString(), in.readString());
            }
            // Read last, after the optional last-message pair, exactly where writeToParcel put it.
            message.senderUserProfileId = in.readString();
            return message;
        }

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
