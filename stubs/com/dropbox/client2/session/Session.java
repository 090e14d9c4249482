/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.session.Session: what DropboxAPI is built on,
 * and the access type a session asks for.
 */
package com.dropbox.client2.session;

public interface Session {

	/** APP_FOLDER: the app sees only its own folder, whose root is "/". */
	enum AccessType {
		APP_FOLDER
	}
}
