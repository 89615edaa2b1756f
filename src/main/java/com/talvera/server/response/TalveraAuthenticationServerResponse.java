/*
 * Adds an authorization token, null until set, to the base server response fields through a plain
 * getter and setter.
 */
package com.talvera.server.response;

public class TalveraAuthenticationServerResponse extends
		TalveraBaseServerResponse {

	private String authorization_token = null;

	public String getAuthorization_token() {
		return authorization_token;
	}

	public void setAuthorization_token(String authorization_token) {
		this.authorization_token = authorization_token;
	}

}
