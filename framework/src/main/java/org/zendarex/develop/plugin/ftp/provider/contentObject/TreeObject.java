/*
 * Holds one node of a remote file tree: the name, full server path, directory flag and parent are
 * fixed at construction, while the list of children is stored later through setChildren, once the
 * entries have been read.
 */
package org.zendarex.develop.plugin.ftp.provider.contentObject;

import java.util.List;

/**
 * A file or directory on an FTP server, as shown in the server tree. The children of a directory
 * are read from the server when first needed (null until then).
 */
public class TreeObject {

	private final String name;

	private final String path;

	private final boolean directory;

	private final TreeObject parent;

	/**
	 * Null and an empty list mean different things: null means not read yet, and empty means read
	 * with no entries. getChildren returns this stored list itself.
	 */
	private List<TreeObject> children = null;

	public TreeObject(TreeObject parent, String name, String path, boolean directory) {
		this.parent = parent;
		this.name = name;
		this.path = path;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	/** the full path on the server ("/" for the top directory) */
	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

	public TreeObject getParent() {
		return parent;
	}

	/** the children read so far, or null when they have not been read */
	public List<TreeObject> getChildren() {
		return children;
	}

	public void setChildren(List<TreeObject> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return name;
	}
}
