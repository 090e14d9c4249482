/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxIOException: reading or
 * writing failed during a transfer (here: on the local folder that stands in for the service).
 */
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

	public DropboxIOException(IOException cause) {
		super(cause);
	}
}
