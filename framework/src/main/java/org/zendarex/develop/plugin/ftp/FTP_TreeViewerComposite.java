/*
 * An SWT composite holding a JFace TreeViewer whose content provider reads directory listings on
 * demand through a shared FTP_Action. The caller sets the FTP_Action and then the input root,
 * usually the hidden root from connect. Nodes cache their children, so each directory is listed
 * from the server only once. setSelectionPath walks a slash-separated path down the tree, listing
 * directories as needed, and getSelectionPath turns the selection back into a directory path.
 */
package org.zendarex.develop.plugin.ftp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.ftp.provider.contentObject.TreeObject;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of the directories and files of an FTP server, read through an {@link FTP_Action} as
 * directories are opened.
 */
public class FTP_TreeViewerComposite extends Composite {

	private final TreeViewer viewer;

	/**
	 * Null until setFtpAction is called; without it, directories that have not been read show no
	 * children.
	 */
	private FTP_Action ftpAction = null;

	/**
	 * @param style style of the tree (e.g. SWT.BORDER)
	 * @param multiSelection whether several entries can be selected
	 */
	public FTP_TreeViewerComposite(Composite parent, int style, boolean multiSelection) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// GridData works only when the parent uses a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer = new TreeViewer(this, style | (multiSelection ? SWT.MULTI : SWT.SINGLE) | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TreeObject) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// Images come from the shared ImageFactory, which owns them, so the label provider
				// does not dispose them.
				return ImageFactory.getInstance().getImage(((TreeObject) element).isDirectory()
						? "icons/angelus/SQLBrowser/FileExplorer/folder.gif" : "icons/angelus/SQLBrowser/FileExplorer/file.gif");
			}
		});
	}

	public void setFtpAction(FTP_Action ftpAction) {
		this.ftpAction = ftpAction;
	}

	/** shows the tree below root (normally {@link FTP_Action#getInvisibleRoot()}) */
	public void setTreeInput(TreeObject root) {
		viewer.setInput(root);
		// Expanding the top of the tree makes the content provider list the top directory from the
		// server right away.
		viewer.expandToLevel(2);
	}

	public void addSelectionChangeListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/** the selected directory, or the directory of the selected file; null when none */
	public String getSelectionPath() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		TreeObject object = (TreeObject) selection.getFirstElement();
		if (!object.isDirectory()) {
			// For a file, the result is the directory that holds it. Example: selecting
			// "/docs/a.txt" gives "/docs".
			object = object.getParent();
		}
		return object == null ? null : object.getPath();
	}

	/** opens the directories down to path and selects the deepest one found */
	public void setSelectionPath(String path) {
		Object input = viewer.getInput();
		// Nothing happens without a path, a TreeObject input or an FTP_Action.
		if (path == null || path.trim().length() == 0 || !(input instanceof TreeObject) || ftpAction == null) {
			return;
		}
		List<TreeObject> top = ((TreeObject) input).getChildren();
		if (top == null || top.isEmpty()) {
			return;
		}
		// The walk always starts at the input's first child, the server's "/", whether or not the
		// path begins with a slash.
		TreeObject current = top.get(0);
		List<Object> expanded = new ArrayList<Object>();
		expanded.add(current);
		// Empty segments from leading, trailing or doubled slashes are skipped. Example:
		// "/docs/reports/" walks "docs" and then "reports".
		for (String segment : path.trim().split("/")) {
			if (segment.length() == 0) {
				continue;
			}
			TreeObject next = null;
			for (TreeObject child : childrenOf(current)) {
				// Names are compared exactly, so case must match.
				if (child.getName().equals(segment)) {
					next = child;
					break;
				}
			}
			if (next == null) {
				// The walk stops at the first segment that is not found. Example: "/docs/missing"
				// selects "/docs".
				break;
			}
			current = next;
			// A file at the end of the path is selected but not expanded.
			if (current.isDirectory()) {
				expanded.add(current);
			}
		}
		// Expansion runs after the walk, in walk order, so each parent is expanded before its
		// children.
		for (Object element : expanded) {
			viewer.setExpandedState(element, true);
		}
		// The second argument scrolls the viewer so the selection is visible.
		viewer.setSelection(new StructuredSelection(current), true);
	}

	private List<TreeObject> childrenOf(TreeObject directory) {
		if (!directory.isDirectory() || ftpAction == null) {
			return Collections.emptyList();
		}
		try {
			return ftpAction.getChildren(directory);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	private class ContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			// The top-level elements are the input's children, which for the hidden root means
			// just "/".
			return getChildren(input);
		}

		public Object[] getChildren(Object element) {
			if (element instanceof TreeObject) {
				TreeObject object = (TreeObject) element;
				// Cached children are used directly; otherwise they are read from the server,
				// which also caches them on the node.
				List<TreeObject> children = object.getChildren() != null ? object.getChildren() : childrenOf(object);
				return children.toArray();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof TreeObject ? ((TreeObject) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			// hasChildren answers from the directory flag without listing, so the server is
			// contacted only when a directory is opened, and empty directories still show an
			// expand arrow.
			return element instanceof TreeObject && ((TreeObject) element).isDirectory();
		}
	}
}
