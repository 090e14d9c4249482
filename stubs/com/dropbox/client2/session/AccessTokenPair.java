/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.session.AccessTokenPair: the token that a
 * finished sign-in gives and the app stores to stay linked.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
