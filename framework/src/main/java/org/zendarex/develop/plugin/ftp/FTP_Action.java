/*
 * Wraps one Apache Commons Net FTPClient together with a tree of TreeObject nodes that is filled
 * lazily from server listings. connect must come first: it ends any earlier session, logs in,
 * switches to passive binary transfers and starts a fresh tree whose only child is "/".
 * getChildren, downloadFile and uploadFile all go through checkConnected and are synchronized on
 * the instance, so only one command runs on the control connection at a time.
 */
package org.zendarex.develop.plugin.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.zendarex.develop.plugin.ftp.provider.contentObject.TreeObject;

/**
 * An FTP session (binary mode, passive): connect, browse directories, download and upload files.
 * Server, user, password and port stay readable after disconnect, so a job can open its own
 * session with them.
 */
public class FTP_Action {

	private String server = null;

	private String id = null;

	private String password = null;

	private int port = FTP.DEFAULT_PORT;

	/**
	 * Null while not connected; it is set only after login and setup succeed.
	 */
	private FTPClient client = null;

	/**
	 * Read only when a directory is first listed, so changing it does not affect directories
	 * already cached.
	 */
	private boolean displayFolderOnly = false;

	/**
	 * Replaced on every connect, which drops all earlier listings.
	 */
	private TreeObject invisibleRoot = null;

	/** opens the session; throws when the server refuses the connection or the login */
	public synchronized void connect(String server, String id, String password, int port) throws IOException {
		disconnect();
		// The settings are stored before connecting, so the getters return the latest values even
		// when the connection fails.
		this.server = server;
		this.id = id;
		this.password = password;
		this.port = port;
		FTPClient ftp = new FTPClient();
		// Set before connect, so file names on the control connection use UTF-8.
		ftp.setControlEncoding("UTF-8");
		ftp.connect(server, port);
		// connect also returns when the server greets with a negative reply, so the reply code has
		// to be checked here.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString();
			// The socket is closed before throwing so it does not stay open.
			ftp.disconnect();
			throw new IOException("FTP server refused the connection: " + reply);
		}
		if (!ftp.login(id, password)) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException("FTP login failed: " + reply);
		}
		// This comes after login because setFileType sends a command to the server. Binary mode
		// transfers bytes without line-ending conversion.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		this.client = ftp;
		// The hidden root has an empty name and path, and its one child is "/" with path "/".
		TreeObject root = new TreeObject(null, "", "", true);
		List<TreeObject> top = new ArrayList<TreeObject>();
		top.add(new TreeObject(root, "/", "/", true));
		root.setChildren(top);
		this.invisibleRoot = root;
	}

	/** closes the session, if any */
	public synchronized void disconnect() {
		FTPClient ftp = client;
		// The field is cleared first, so isConnected and checkConnected report no session even if
		// logout fails.
		client = null;
		if (ftp != null && ftp.isConnected()) {
			try {
				ftp.logout();
			} catch (IOException e) {
				// the connection may already be gone
			}
			try {
				ftp.disconnect();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	public synchronized boolean isConnected() {
		return client != null && client.isConnected();
	}

	/** the hidden top of the server tree; its one child is the server's "/" */
	public TreeObject getInvisibleRoot() {
		return invisibleRoot;
	}

	/** whether directory listings leave out files */
	public void setDisplayFolderOnly(boolean displayFolderOnly) {
		this.displayFolderOnly = displayFolderOnly;
	}

	/** the children of a directory, read from the server on first use (directories first) */
	public synchronized List<TreeObject> getChildren(TreeObject directory) throws IOException {
		// Any non-null list counts as already read, including an empty one, so an empty directory
		// is not listed again.
		if (directory.getChildren() != null) {
			return directory.getChildren();
		}
		FTPClient ftp = checkConnected();
		FTPFile[] files = ftp.listFiles(directory.getPath());
		List<TreeObject> children = new ArrayList<TreeObject>();
		if (files != null) {
			for (FTPFile file : files) {
				// The "." and ".." entries some servers return are skipped.
				if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
					continue;
				}
				if (displayFolderOnly && !file.isDirectory()) {
					continue;
				}
				// The child path is the parent path joined with the name. Example: "/" and "docs"
				// give "/docs", and "/docs" and "a.txt" give "/docs/a.txt".
				children.add(new TreeObject(directory, file.getName(), join(directory.getPath(), file.getName()), file.isDirectory()));
			}
		}
		// Directories come before files, and within each group names are compared ignoring case.
		Collections.sort(children, new Comparator<TreeObject>() {
			public int compare(TreeObject a, TreeObject b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		directory.setChildren(children);
		return children;
	}

	/** copies serverDirectory/serverFileName into localFile */
	public synchronized void downloadFile(String serverDirectory, String serverFileName, File localFile) throws IOException {
		FTPClient ftp = checkConnected();
		// Opening the stream creates or truncates the local file, so a failed transfer leaves it
		// empty or partly written.
		OutputStream out = new FileOutputStream(localFile);
		try {
			// retrieveFile returns false on a negative reply, and the server's reply text is
			// passed on in the IOException.
			if (!ftp.retrieveFile(join(serverDirectory, serverFileName), out)) {
				throw new IOException("FTP download failed: " + ftp.getReplyString());
			}
		} finally {
			out.close();
		}
	}

	/** copies localFile to serverDirectory/serverFileName */
	public synchronized void uploadFile(String serverDirectory, String serverFileName, File localFile) throws IOException {
		FTPClient ftp = checkConnected();
		InputStream in = new FileInputStream(localFile);
		try {
			// storeFile returns false on a negative reply, and the server's reply text is passed
			// on in the IOException.
			if (!ftp.storeFile(join(serverDirectory, serverFileName), in)) {
				throw new IOException("FTP upload failed: " + ftp.getReplyString());
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Reads client without taking the lock itself, so it is called only from synchronized methods.
	 */
	private FTPClient checkConnected() throws IOException {
		if (client == null || !client.isConnected()) {
			throw new IOException("Not connected to an FTP server.");
		}
		return client;
	}

	private static String join(String directory, String name) {
		// A null or empty directory gives the bare name, a path relative to the server's current
		// directory.
		if (directory == null || directory.length() == 0) {
			return name;
		}
		return directory.endsWith("/") ? directory + name : directory + "/" + name;
	}

	public String getServer() {
		return server;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}
}
