/*
 * Converts arrays of workspace resources to and from bytes for SWT drag and drop. When writing,
 * each SQL note is followed by its result file, and the list is stored as a count and then a type
 * code and full path for each entry. When reading, the count is checked against a limit and each
 * entry becomes a workspace file, folder or project handle. One shared instance holds the
 * workspace and a type name registered once per class load.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.dnd.old;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

@SuppressWarnings({"unchecked","unused"})
public class SQLNoteTransfer extends ByteArrayTransfer {

	private static final int MAX_RESOURCES = 1000000;
	private static final SQLNoteTransfer INSTANCE = new SQLNoteTransfer();

	// The name joins the load time and the instance hash, so each run registers its own format;
	// INSTANCE is declared above it and so exists when hashCode is called.
	private static final String TYPE_NAME = "sqlnote-transfer-format:" + System.currentTimeMillis() + ":" + INSTANCE.hashCode();
	private static final int TYPE_ID = registerType(TYPE_NAME);
	
	private IWorkspace workspace;

	private SQLNoteTransfer() {
		workspace = ResourcesPlugin.getWorkspace();
	}

	public static SQLNoteTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (!(object instanceof IResource[]))
			return;
		
		IResource[] resources = (IResource[]) object;
		List list = new ArrayList();
		for (int i = 0; i < resources.length; i++) {
			// A note adds two entries, so three selected items with one note among them are
			// written with a count of 4.
			if ( SQLBrowserHelper.isSQLNote(resources[i]) ) {
				IFile file = SQLBrowserHelper.getSQLNoteResultFile((IFile)resources[i]);
				list.add(resources[i]);
				list.add(file);
			} else {
				list.add(resources[i]);
			}
		}
		// The expanded list replaces the input, so the count written next matches the entries that
		// follow.
		resources = (IResource[]) list.toArray(new IResource[0]);
		
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeInt(resources.length);
			for (int i = 0; i < resources.length; i++)
				writeResource(dataOut, resources[i]);
			dataOut.close();
			out.close();
			// Nothing is handed to the base class if writing fails.
			super.javaToNative(out.toByteArray(), transferData);
		}
		catch (IOException e) {
		}
	}

	private void writeResource(DataOutputStream dataOut, IResource resource) throws IOException {
		dataOut.writeInt(resource.getType());
		dataOut.writeUTF(resource.getFullPath().toString());
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null)
			return null;
		DataInputStream buffer = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			int count = buffer.readInt();
			// The count is checked before the array is allocated, so a large value read from
			// foreign data does not create a huge array.
			if (count > MAX_RESOURCES) {
				IDEWorkbenchPlugin.log("Transfer aborted, too many resources: " + count, new IllegalArgumentException("Maximum limit of resources to transfer is: " + MAX_RESOURCES));
				return null;
			}
			IResource result[] = new IResource[count];
			for (int i = 0; i < count; i++) 
				result[i] = readResource(buffer);
			return result;
		}
		catch (IOException e) {
			// on an exception, return null
		}
		return null;
	}

	private IResource readResource(DataInputStream dataIn) throws IOException {
		int resourceType = dataIn.readInt();
		String pathName = dataIn.readUTF();
		// Any other type code ends in an IllegalArgumentException, which nativeToJava does not
		// catch.
		switch (resourceType) {
			case IResource.FILE:
				return workspace.getRoot().getFile(new Path(pathName));
			case IResource.FOLDER:
				return workspace.getRoot().getFolder(new Path(pathName));
			case IResource.PROJECT:
				return workspace.getRoot().getProject(pathName);
		}
		throw new IllegalArgumentException("Unknown resource type in ResourceTransfer.readResource");
	}
}
