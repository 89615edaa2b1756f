/*
 * Holds a skill's id and text and packs them into a Parcel, id then text, so skills can travel in
 * an Intent or Bundle. CREATOR must read the fields in that same order.
 */
package com.talvera.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skill; its id is the key the server lists it under.
 */
public class Skill implements Parcelable {

    private String skillId;
    private String skill;

    public String getSkillId() {
        return skillId;
    }

    /**
     * Only the id has a setter; the text is filled only by parsing or by CREATOR.
     */
    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSkill() {
        return skill;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skillId);
        dest.writeString(skill);
    }

    public static final Parcelable.Creator<Skill> CREATOR = new Parcelable.Creator<Skill>() {
        public Skill createFromParcel(Parcel in) {
            Skill skill = new Skill();
            skill.skillId = in.readString();
            skill.skill = in.readString();
            return skill;
        }

        public Skill[] newArray(int size) {
            return new Skill[size];
        }
    };
}
