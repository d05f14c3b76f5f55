/*
 * Shows the local file system in a single-selection JFace tree whose elements are java.io.File
 * objects. setInput hands File.listRoots() to the content provider, which lists a folder's
 * children only when the tree asks for them. The comparator and the label provider share labelOf,
 * so roots are shown and sorted by their path. setSelectionPath and getSelectionPath convert
 * between path strings and File elements. A selection can only be found once setInput has given
 * the tree its roots.
 */
package org.zendarex.develop.plugin.swt.treeViewer.localFileTree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The local file system as a tree of java.io.File: the roots, then folders first and files
 * (unless only folders are shown), hidden ones left out. The selection's folder is the
 * selection path.
 */
public class LocalFileTreeViewerComposite extends Composite {

	private final TreeViewer viewer;
	private final boolean isDirectoryOnly;

	/** isDirectoryOnly: show folders only, no files */
	public LocalFileTreeViewerComposite(Composite parent, int style, boolean isDirectoryOnly) {
		super(parent, style);
		this.isDirectoryOnly = isDirectoryOnly;
		setLayout(new FillLayout());
		// SWT.SINGLE keeps at most one element selected, which getSelectionPath relies on when it
		// reads only the first element.
		viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new FileContentProvider());
		viewer.setLabelProvider(new FileLabelProvider());
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				// Directories get category 0 and files category 1, so in compare the difference is
				// negative whenever a folder meets a file.
				return ((File) element).isDirectory() ? 0 : 1;
			}

			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				// For example, folder "b" against file "A" gives 0 - 1 = -1, so the folder comes
				// first despite its name; two folders or two files give 0 and fall through to the
				// case-insensitive label comparison.
				int c = category(e1) - category(e2);
				return c != 0 ? c : labelOf((File) e1).compareToIgnoreCase(labelOf((File) e2));
			}
		});
	}

	/** Shows the file system from its roots. */
	public void setInput() {
		viewer.setInput(File.listRoots());
	}

	/** Opens the tree down to path and selects it; a path that does not exist is ignored. */
	public void setSelectionPath(String path) {
		if (path == null || path.trim().length() == 0) {
			return;
		}
		// The path is made absolute because the tree's elements are built from absolute roots, and
		// File equality compares path names; a relative "tmp" would otherwise never match an
		// element.
		File file = new File(path.trim()).getAbsoluteFile();
		if (!file.exists()) {
			return;
		}
		// With reveal set to true, the viewer walks up through getParent and expands the
		// ancestors. A hidden file, or a plain file in folder-only mode, is never a child in the
		// tree, so it cannot be shown.
		viewer.setSelection(new StructuredSelection(file), true);
	}

	/** The folder selected, or the folder of the file selected; null when nothing is selected. */
	public String getSelectionPath() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		File file = (File) selection.getFirstElement();
		if (!file.isDirectory()) {
			// A selected file yields the folder that holds it. getParentFile returns null only for
			// a path with no parent, and the null check below covers that case.
			file = file.getParentFile();
		}
		return file == null ? null : file.getAbsolutePath();
	}

	/** Told with a selection of File elements. */
	public void addSelectionChangeListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/**
	 * Roots such as "/" or "C:\" have an empty getName, so their full path becomes the label; for
	 * example, new File("/") is labelled "/".
	 */
	private static String labelOf(File file) {
		String name = file.getName();
		return name.length() == 0 ? file.getPath() : name;
	}

	private class FileContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			// Any input other than a File array gives an empty tree.
			return input instanceof File[] ? (File[]) input : new Object[0];
		}

		public Object[] getChildren(Object parent) {
			// listFiles returns null for an unreadable folder or on an I/O error; that folder is
			// then shown without children.
			File[] files = ((File) parent).listFiles();
			if (files == null) {
				return new Object[0];
			}
			List<File> children = new ArrayList<File>();
			for (File file : files) {
				if (!file.isHidden() && (!isDirectoryOnly || file.isDirectory())) {
					children.add(file);
				}
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			return ((File) element).getParentFile();
		}

		public boolean hasChildren(Object element) {
			// Every directory reports children without being listed. An empty or unreadable folder
			// therefore shows an expand arrow that opens to nothing, but opening a parent never
			// has to read each subfolder.
			return ((File) element).isDirectory();
		}
	}

	private static class FileLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			return labelOf((File) element);
		}

		@Override
		public Image getImage(Object element) {
			// Outside a running workbench there are no shared images, so elements are shown
			// without icons.
			if (!PlatformUI.isWorkbenchRunning()) {
				return null;
			}
			String key = ((File) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
			return PlatformUI.getWorkbench().getSharedImages().getImage(key);
		}
	}
}
