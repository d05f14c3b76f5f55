/*
 * A tree node whose children are fetched lazily from an import structure provider. The first call
 * to either load method builds all child nodes once; both methods then return the lists the parent
 * class keeps.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.importtree;

import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

public class ImportElement extends FileSystemElement {
	/**
	 * Stays false until populate runs or markLoaded is called, after which the provider is not
	 * queried again.
	 */
	private boolean loaded = false;

	public ImportElement(String name, FileSystemElement parent, boolean isDir) {
		super(name, parent, isDir);

	}

	public AdaptableList loadFiles(IImportStructureProvider provider) {

		if (!loaded) {

			populate(provider);
		}

		return super.getFiles();
	}
	
	public AdaptableList loadFolders(IImportStructureProvider provider) {

		if (!loaded) {

			populate(provider);
		}

		return super.getFolders();
	}

	public boolean isLoaded() {
		return loaded;
	}

	// Creates child elements from the provider; they attach themselves to this parent.
	private void populate(IImportStructureProvider provider) {

		List contents = provider.getChildren(getFileSystemObject());

		// A null child list leaves no children but still marks this node loaded.
		if (contents != null)
		{
			for (Iterator i = contents.iterator(); i.hasNext();) {

				Object element = i.next();

				String childName = provider.getLabel(element);

				// Each child starts unloaded, so its own children are fetched only when one of its
				// load methods is called.
				ImportElement fileItem = new ImportElement(childName, this, provider.isFolder(element));

				fileItem.setFileSystemObject(element);
			}
		}
		markLoaded();
	}

	public void markLoaded() {
		loaded = true;
	}
}
