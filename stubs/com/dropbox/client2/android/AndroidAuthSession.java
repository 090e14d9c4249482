/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.android.AndroidAuthSession. Sign-in is a
 * plain stand-in, since the service is a local folder (see DropboxAPI): startAuthentication opens
 * no sign-in screen and counts as a sign-in that succeeded at once, so authenticationSuccessful()
 * is true from then on, and finishAuthentication() hands out a made-up local token pair.
 * A session built with a stored token pair holds that pair; the app key pair and the access type
 * are not checked.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

	private AccessTokenPair mAccessTokenPair;
	private boolean mAuthenticated = false;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type,
			AccessTokenPair accessTokenPair) {
		mAccessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		mAuthenticated = true;
	}

	public boolean authenticationSuccessful() {
		return mAuthenticated;
	}

	/** @throws IllegalStateException when no sign-in was started. */
	public void finishAuthentication() throws IllegalStateException {
		if (!mAuthenticated) {
			throw new IllegalStateException("no authentication was started");
		}
		mAccessTokenPair = new AccessTokenPair("local-key", "local-secret");
	}

	public AccessTokenPair getAccessTokenPair() {
		return mAccessTokenPair;
	}
}
