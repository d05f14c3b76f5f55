/*
 * Copies resources with the workbench operation, then carries over each SQL note's result file by
 * comparing the target's notes before and after the copy. The first snapshot must be taken before
 * copyResources, because new notes are found only as the difference of the two lists. pasteFiles
 * copies file system paths with no result handling. Errors while listing notes or copying results
 * are printed and skipped, so a note may arrive without its result.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.transfer;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;

/**
 * Pastes copied SQL Browser resources, or file system paths, into a container. A pasted SQL note
 * keeps its result: the source's ".result/<title>.result" goes into the target's ".result" folder
 * under the title of the pasted note (same name, or the copy's name given in the same folder).
 */
public class ResourcePasteOperation extends CopyFilesAndFoldersOperation {

	public ResourcePasteOperation(Shell shell) {
		super(shell);
	}

	public void pasteResources(IResource[] resources, IContainer target) {
		List<IFile> before = getNotes(target);
		copyResources(resources, target);

		List<IFile> added = getNotes(target);
		// What remains is only the notes that did not exist before, including copies the workbench
		// renamed.
		added.removeAll(before);
		for(int i = 0; i < resources.length; i++) {
			if(!SQLBrowserHelper.isSQLNote(resources[i]))
				continue;
			IFile resultFile = SQLBrowserHelper.getSQLNoteResultFile((IFile)resources[i]);
			IFile copy = findCopy(added, resources[i].getName());
			if(resultFile != null && copy != null) {
				// Taking the copy out of the list keeps two source notes with the same name from
				// claiming the same new note.
				added.remove(copy);
				copyResult(resultFile, copy);
			}
		}
	}

	public void pasteFiles(String[] fileNames, IContainer target) {
		copyFiles(fileNames, target);
	}

	private static List<IFile> getNotes(IContainer container) {
		List<IFile> list = new ArrayList<IFile>();
		try {
			if(container != null && container.exists()) {
				IResource[] members = container.members();
				for(int i = 0; i < members.length; i++) {
					if(SQLBrowserHelper.isSQLNote(members[i]))
						list.add((IFile)members[i]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The new note of the same name, else one named as the workbench names a copy in the same
	 * folder: "a2.sqlx", "a3.sqlx", ... (or "Copy of a.sqlx").
	 */
	private static IFile findCopy(List<IFile> added, String name) {
		for(IFile file : added) {
			if(file.getName().equals(name))
				return file;
		}
		// Cuts off the last five characters, the length of ".sqlx", so a name shorter than that
		// throws here.
		String title = name.substring(0, name.length() - ".sqlx".length());
		for(IFile file : added) {
			String addedTitle = SQLBrowserHelper.getSQLNoteTitle(file);
			// Example: for "a.sqlx" the title is "a". A new note titled "a2" leaves "2", which
			// matches, while "ab" leaves "b", which does not.
			if(file.getName().endsWith(" " + name)
					|| (addedTitle.startsWith(title) && addedTitle.substring(title.length()).matches("[0-9]+")))
				return file;
		}
		return null;
	}

	private static void copyResult(IFile resultFile, IFile note) {
		try {
			IFolder resultFolder = note.getParent().getFolder(new Path(".result"));
			if(!resultFolder.exists())
				resultFolder.create(true, true, new NullProgressMonitor());
			IFile newResult = resultFolder.getFile(SQLBrowserHelper.getSQLNoteTitle(note) + ".result");
			// IFile.copy fails when the destination exists, so any older result under that title
			// is deleted and then replaced.
			if(newResult.exists())
				newResult.delete(true, new NullProgressMonitor());
			resultFile.copy(newResult.getFullPath(), true, new NullProgressMonitor());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
