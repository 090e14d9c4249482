/*
 * Stand-in for the Dropbox SDK's com.dropbox.client2.DropboxAPI (the SDK is served by no
 * registry). There is no Dropbox server: its part is played by a folder on this machine, named by
 * the Java system property "dropbox.root" if set, else by the environment variable DROPBOX_ROOT,
 * else "dropbox" under java.io.tmpdir. The setting is read on every call, and the folder is made
 * when missing (it is the app's own Dropbox folder, which always exists once linked).
 * A Dropbox path such as "/Backup/Album/photo" (the leading "/" and any trailing "/" optional)
 * names the file <folder>/Backup/Album/photo: uploads really write there, metadata lists it and
 * getFile reads it back. A missing path, or one with "." or ".." parts, raises DropboxException.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {

	/** The service takes at most 150 MB in one upload; a longer one raises DropboxFileSizeException. */
	private static final long MAX_UPLOAD_SIZE = 150L * 1024 * 1024;

	private final SESS_T mSession;

	public DropboxAPI(SESS_T session) {
		mSession = session;
	}

	public SESS_T getSession() {
		return mSession;
	}

	/** A prepared upload; nothing is written until upload() runs. */
	public interface UploadRequest {
		void upload() throws DropboxException;
	}

	/** What metadata() tells of one file or folder. */
	public static class Entry {
		/** From the root, with a leading "/" and no trailing one, e.g. "/Backup/Album". */
		public String path;
		public boolean isDir;
		/** Last change, in the service's date form, e.g. "Sat, 21 Aug 2010 22:31:20 +0000". */
		public String clientMtime;
		/** The folder's children when it was listed with list=true; null otherwise. */
		public List<Entry> contents;

		/** The last part of the path; "" for the root. */
		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/**
	 * Uploads length bytes of is to path, replacing a file already there and making the missing
	 * folders. The stream is read by upload() and left open.
	 */
	public UploadRequest putFileOverwriteRequest(String path, final InputStream is,
			final long length, final ProgressListener listener) throws DropboxException {
		final File file = new File(getRoot(), normalize(path));
		if (length > MAX_UPLOAD_SIZE) {
			throw new DropboxFileSizeException("upload of " + length + " bytes is over "
					+ MAX_UPLOAD_SIZE);
		}
		return new UploadRequest() {

			@Override
			public void upload() throws DropboxException {
				try {
					File parent = file.getParentFile();
					if (!parent.isDirectory() && !parent.mkdirs()) {
						throw new IOException("cannot make folder " + parent);
					}
					OutputStream out = new FileOutputStream(file);
					try {
						long copied = copy(is, out, length, listener);
						if (copied < length) {
							throw new IOException("stream ended after " + copied + " of "
									+ length + " bytes");
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					file.delete();
					throw new DropboxIOException(e);
				}
			}
		};
	}

	/**
	 * Tells of the file or folder at path; with list set, a folder's entry holds its children
	 * (sorted by name, at most fileLimit of them). hash and rev are not used.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		String relative = normalize(path);
		File file = new File(getRoot(), relative);
		if (!file.exists()) {
			throw new DropboxException("not found: " + path);
		}
		Entry entry = toEntry("/" + relative, file);
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			String[] names = file.list();
			Arrays.sort(names);
			for (String name : names) {
				if (entry.contents.size() >= fileLimit) {
					break;
				}
				String childPath = relative.isEmpty() ? name : relative + "/" + name;
				entry.contents.add(toEntry("/" + childPath, new File(file, name)));
			}
		}
		return entry;
	}

	/** Writes the file at path into os (which is flushed and left open). rev is not used. */
	public void getFile(String path, String rev, OutputStream os, ProgressListener listener)
			throws DropboxException {
		File file = new File(getRoot(), normalize(path));
		if (!file.isFile()) {
			throw new DropboxException("not found: " + path);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, os, file.length(), listener);
				os.flush();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	private static File getRoot() {
		String root = System.getProperty("dropbox.root");
		if (root == null) {
			root = System.getenv("DROPBOX_ROOT");
		}
		File dir = root != null ? new File(root)
				: new File(System.getProperty("java.io.tmpdir"), "dropbox");
		dir.mkdirs();
		return dir;
	}

	/** "/a//b/" gives "a/b", "/" gives "". */
	private static String normalize(String path) throws DropboxException {
		StringBuilder builder = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				throw new DropboxException("bad path: " + path);
			}
			if (builder.length() > 0) {
				builder.append('/');
			}
			builder.append(part);
		}
		return builder.toString();
	}

	private static Entry toEntry(String path, File file) {
		Entry entry = new Entry();
		entry.path = path;
		entry.isDir = file.isDirectory();
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		entry.clientMtime = format.format(new Date(file.lastModified()));
		return entry;
	}

	/** Copies at most limit bytes, telling listener of the progress; returns the bytes copied. */
	private static long copy(InputStream in, OutputStream out, long limit,
			ProgressListener listener) throws IOException {
		byte[] buffer = new byte[8192];
		long copied = 0;
		while (copied < limit) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, limit - copied));
			if (read == -1) {
				break;
			}
			out.write(buffer, 0, read);
			copied += read;
			if (listener != null) {
				listener.onProgress(copied, limit);
			}
		}
		return copied;
	}
}
