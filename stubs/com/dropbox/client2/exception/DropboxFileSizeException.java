/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxFileSizeException: a file
 * is too large for one upload.
 */
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {

	public DropboxFileSizeException(String message) {
		super(message);
	}
}
