/*
 * Adds a result string, empty by default, and a skill list to the base response;
 * TalveraCommonService fills the skill list while parsing the skills endpoint.
 */
package com.talvera.server.response;

import com.talvera.dto.Skill;

import java.util.ArrayList;

public class TalveraCommonServiceServerResponse extends
		TalveraBaseServerResponse {
	private String result = "";
	private ArrayList<Skill> skillList = null;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Never returns null: an unset list is replaced by an empty one that is stored in the field.
	 */
	public ArrayList<Skill> getSkillList() {
		if (skillList == null) {
			skillList = new ArrayList<Skill>();
		}
		return skillList;
	}

	public void setSkillList(ArrayList<Skill> skillList) {
		this.skillList = skillList;
	}
}
