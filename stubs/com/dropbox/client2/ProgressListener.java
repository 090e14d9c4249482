/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.ProgressListener: told how far an upload or
 * a download of DropboxAPI (the local-folder stand-in) has gone.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

	/** bytes copied so far, out of total. */
	public abstract void onProgress(long bytes, long total);
}
