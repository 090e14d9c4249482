/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxException: the checked
 * exception every DropboxAPI call may raise (also for a missing path); DropboxIOException and
 * DropboxFileSizeException extend it.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
