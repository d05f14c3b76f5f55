/*
 * Static helpers that create, open, close, rename, test and read Eclipse workspace resources for
 * the SQL browser. An SQL workspace is a folder holding a '.wksp' metadata folder, which contains
 * an empty '.metainfo' file, plus a '.result' folder. An SQL note is a '.sqlx' file whose result
 * is a serialized Java object stored in the sibling '.result' folder as the note title plus
 * ".result". The create methods return the handle even when the resource already exists, and the
 * rename methods move with FORCE and return a handle for the new path. The readers print and
 * swallow errors, returning null or an empty list.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SQLBrowserHelper extends SQLResourceOrderHelper implements IExported {
	// project
	public static IProject createProject(String name) throws Exception {
		IProject prj = null;
		IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
		if(wkspRoot != null) {
			prj = wkspRoot.getProject(name);
			if(prj != null) {
				// Existing projects are only opened and new ones are created and then opened, so a
				// project returned without an exception is open.
				if(!prj.exists()) {
					prj.create(null);
					prj.open(null);
				} else {
					prj.open(null);
				}
			}
		}
		return prj;
	}
	
	public static void closeProject(String name) throws Exception {
		IProject prj = null;
		IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
		if(wkspRoot != null) {
			prj = wkspRoot.getProject(name);
			if(prj != null) {
				// Closing a project that does not exist does nothing.
				if(prj.exists())
					prj.close(null);
			}
		}
	}
	
	public static IProject openProject(String name) throws Exception {
		IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
		if(wkspRoot != null) {
			IProject project = wkspRoot.getProject(name);
			if(project != null) {
				// Returns null for a project that does not exist, whereas createProject would
				// create it.
				if(project.exists()) {
					if(!project.isOpen())
						project.open(null);
					return project;
				}
			}
		}
		return null;
	}
	
	public static IProject renameProject(IProject project, String newName) throws Exception {
		IProject newProject = null;
		if(isProject(project)) {
			IWorkspaceRoot wkspRoot = project.getWorkspace().getRoot();
			IPath srcPath = project.getFullPath();
			// The target keeps the parent path and replaces the last segment; a project's parent
			// is the root, so "/old" becomes "/new". The result is looked up by name because the
			// moved handle still points at the old path.
			IPath tgtPath = srcPath.removeLastSegments(1);
			tgtPath = tgtPath.append(newName);
			project.move(tgtPath, IResource.FORCE, null);
			newProject = wkspRoot.getProject(newName);
		}
		return newProject;
	}
	
	public static boolean isProject(IResource resource) {
		if(resource instanceof IProject) 
			return true;
		else
			return false;
	}
	
	// folder
	// note: a folder contained in a project or a folder is a folder
	public static IFolder createFolder(IContainer container, String name) throws Exception {
		IFolder folder = null;
		if((container != null) && container.exists()) {
			if(name != null) {
				IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
				if(wkspRoot != null) {
					// The folder is addressed by the container's full path plus the name:
					// container "/p/a" with name "b" gives "/p/a/b". An existing folder is
					// returned as it is.
					folder = wkspRoot.getFolder(container.getFullPath().append(name));
					if(!folder.exists())
						folder.create(IResource.FORCE, true, null);
				}
			}
		}
		return folder;
	}
	
	public static boolean isFolder(IResource resource) {
		boolean result = false;
		if(resource instanceof IFolder) {
			result = true;
		}
		return result;
	}

	// sql workspace. a folder that contains a metadata folder '.wksp'
	public static IFolder createSQLWorkspace(IContainer container, String name) throws Exception {
		IFolder wkspFolder = null;
		if((container != null) && container.exists()) {
			if(name != null) {
				IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
				if(wkspRoot != null) {
					wkspFolder = wkspRoot.getFolder(container.getFullPath().append(name));
					// The metadata and '.result' folders are created only when the workspace
					// folder is new. An existing folder with this name is returned unchanged,
					// whether or not it is an SQL workspace.
					if(!wkspFolder.exists()) {
						wkspFolder.create(IResource.FORCE, true, null);

						// isSQLWorkspace recognizes a workspace solely by this '.wksp' folder
						// existing.
						IFolder wkspMetadataFolder = wkspFolder.getFolder(".wksp");
						if((wkspMetadataFolder != null) && !wkspMetadataFolder.exists()) {
							wkspMetadataFolder.create(true, true, null);
							IFile file = wkspMetadataFolder.getFile(new Path(".metainfo"));
							file.create(new ByteArrayInputStream(new byte[0]), true, null);
						}

						IFolder resultFolder = wkspFolder.getFolder(".result");
						if((resultFolder != null) & !resultFolder.exists()) {
							resultFolder.create(true, true, null);
						}
					}
				}
			}
		}
		return wkspFolder;
	}
	
	// sql note. a file with the suffix .sqlx
	public static IFile createSQLNote(IContainer container, String name) throws Exception {
		IFile sqlNoteFile = null;
		if((container != null) && container.exists()) {
			if(name != null) {
				String fileName = name;
				// "q" becomes "q.sqlx" while "q.sqlx" is kept as it is, so the suffix is never
				// doubled.
				if(!fileName.endsWith(".sqlx")) {
					fileName += ".sqlx";
				}
				sqlNoteFile = container.getFile(new Path(fileName));
				if(!sqlNoteFile.exists())
					sqlNoteFile.create(new ByteArrayInputStream(new byte[0]), IResource.FORCE, null);
			}
		}
		return sqlNoteFile;
	}
	
	public static IFile createSQLNoteResult(IFolder folder, String name) throws Exception {
		IFile sqlNoteResultFile = null;
		if((folder != null) && folder.exists()) {
			// The file is named from the given name plus ".result", which is what
			// getSQLNoteResultFile looks for using the note title; an existing file is left
			// untouched.
			sqlNoteResultFile = folder.getFile(name + ".result");
			if((sqlNoteResultFile != null) && !sqlNoteResultFile.exists())
				sqlNoteResultFile.create(new ByteArrayInputStream(("").getBytes("8859_1")), false, null);
		}
		return sqlNoteResultFile;
	}
	
	public static IFolder getResultFolder(IContainer folder) throws Exception {
		IFolder resultFolder = null;
		if((folder != null) && folder.exists()) {
			// Only projects and folders yield a result folder, and any other container gives null.
			// The returned handle may not exist yet.
			if(folder instanceof IProject) {
				resultFolder = ((IProject)folder).getFolder(".result");
			} else if(folder instanceof IFolder) {
				resultFolder = ((IFolder)folder).getFolder(".result");
			}
		}
		return resultFolder;
	}
	
	public static boolean isSQLWorkspace(IResource resource) {
		boolean result = false;
		
		if(resource instanceof IFolder) {
			IFolder folder = (IFolder)resource;
			IFolder wkspMetadataFolder = folder.getFolder(".wksp");
			if((wkspMetadataFolder != null) && wkspMetadataFolder.exists())
				result = true;
		}
		
		return result;
	}
	
	public static boolean isSQLNotes(IResource[] resources) {
		boolean result = true;
		
		// A null or empty array yields false; otherwise every element has to be an existing
		// '.sqlx' file.
		if((resources != null) && (resources.length != 0)) {
			for(int i = 0; i < resources.length; i++)
				if(!isSQLNote(resources[i])) {
					result = false;
					break;
				}
		} else
			result = false;
		
		return result;
	}
	
	public static boolean isSQLNote(IResource resource) {
		boolean result = false;

		if(resource instanceof IFile) {
			IFile file = (IFile)resource;
			// The file has to exist, so a handle for a note that has not been created yet does not
			// count as a note.
			if((file != null) && file.exists()) {
				if(file.getName().endsWith(".sqlx"))
					result = true;
			}
		}
		
		return result;
	}
	
	public static String getSQLNoteText(IFile file) {
		String content = null;
		
		InputStream is = null;
		try {
			// Returns null when the file is missing, is not a note, or cannot be read.
			if((file != null) && file.exists() && isSQLNote(file)) {
				is = file.getContents();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int nRead;
				byte[] data = new byte[1024];
				while ((nRead = is.read(data, 0, data.length)) != -1) {
					buffer.write(data, 0, nRead);
				}
				buffer.flush();
				// Contents are gathered in 1 KB chunks and decoded as UTF-8 all at once.
				content = new String(buffer.toByteArray(), "utf-8");
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return content;
	}

	public static Object getSQLNoteResult(IContainer folder, String name) {
		Object obj = null;
		
		InputStream is = null;
		try {
			if((folder != null) && folder.exists() && (name != null)) {
				IFolder resultFolder = getResultFolder(folder);
				if((resultFolder != null) && resultFolder.exists()) {
					IFile sqlNoteResultFile = resultFolder.getFile(name + ".result");
					if((sqlNoteResultFile != null) && sqlNoteResultFile.exists()) {
						is = sqlNoteResultFile.getContents();
						ObjectInputStream ois = new ObjectInputStream(is);
						// Yields the single object serialized into the name plus ".result"; any
						// read or deserialization failure returns null.
						obj = ois.readObject();
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			obj = null;
		} finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return obj;
	}

	public static void getSQLWorkspaceTitleList(List<String> list, IContainer container) throws Exception {
		if((list != null) && (container != null)) {
			IResource[] members = container.members();
			for(int i = 0; i < members.length; i++) {
				// Recursion stops at SQL workspaces, so workspaces nested inside one are not
				// listed. Other containers are searched depth-first, and a title already in the
				// list is not added again.
				if(isSQLWorkspace(members[i])) {
					String title = getSQLWorkspaceTitle((IFolder)members[i]);
					if(!list.contains(title)) {
						list.add(title);
					}
				} else if(members[i] instanceof IContainer) {
					getSQLWorkspaceTitleList(list, (IContainer)members[i]);
				}
			}
		}
	}
	
	public static String getSQLWorkspaceTitle(IFolder folder) {
		return folder.getName();
	}
	
	// rename
	public static IFolder renameSQLWorkspace(IFolder folder, String newName) throws Exception {
		IFolder newFolder = null;
		if(isSQLWorkspace(folder)) {
			IWorkspaceRoot wkspRoot = folder.getWorkspace().getRoot();
			IPath srcPath = folder.getFullPath();
			IPath tgtPath = srcPath.removeLastSegments(1);
			tgtPath = tgtPath.append(newName);
			folder.move(tgtPath, IResource.FORCE, null);
			// The result handle is built from the target path because the old handle still names
			// the source path.
			newFolder = wkspRoot.getFolder(tgtPath);
		}
		return newFolder;
	}
	
	public static IFile renameSQLNote(IFile file, String newName) throws Exception {
		IFile newFile = null;
		if(isSQLNote(file)) {
			IWorkspaceRoot wkspRoot = file.getWorkspace().getRoot();
			IPath srcPath = file.getFullPath();
			IPath tgtPath = srcPath.removeLastSegments(1);
			// The caller passes the bare title and ".sqlx" is appended here, so "q" becomes
			// "q.sqlx"; renameFile, by contrast, uses the name as given.
			tgtPath = tgtPath.append(newName+".sqlx");
			file.move(tgtPath, IResource.FORCE, null);
			newFile = wkspRoot.getFile(tgtPath);
			
			// for result
			IFile resultFile = getSQLNoteResultFile(file);
			if((resultFile != null) && resultFile.exists()) {
				IPath srcPath1 = resultFile.getFullPath();
				IPath tgtPath1 = srcPath1.removeLastSegments(1);
				tgtPath1 = tgtPath1.append(newName+".result");
				resultFile.move(tgtPath1, IResource.FORCE, null);
			}
		}
		return newFile;
	}
	
	public static IFile getSQLNoteResultFile(IFile file) {
		IFile resultFile = null;
		if(file != null) {
			IContainer container = file.getParent();
			if(container != null) {
				IFolder resultFolder = container.getFolder(new Path(".result"));
				if((resultFolder != null) && resultFolder.exists()){
					resultFile = resultFolder.getFile(getSQLNoteTitle(file) + ".result");
					// Null is returned when either the '.result' folder or the result file is
					// absent.
					if(!resultFile.exists()) resultFile = null;
				}
			}
		}
		return resultFile;
	}
	
	public static String getSQLNoteTitle(IFile file) {
		String title = null;
		if(file != null) {
			String name = file.getName();
			// Takes everything before the last ".sqlx", so "q.sqlx" gives "q"; a name without
			// ".sqlx" gives null.
			int index = name.lastIndexOf(".sqlx");
			if(index != -1)
				title = name.substring(0, index);
		}
		return title;
	}
	
	public static List<IFile> getNoteFiles(IFolder folder) {
		// Never returns null: the list is empty when the folder is missing or listing fails. Only
		// direct '.sqlx' children are collected, with no recursion.
		List<IFile> list = new ArrayList<IFile>(0);
		
		if((folder != null) && folder.exists())
			try {
				IResource[] members = folder.members();
				for(int i = 0; i < members.length; i++)
					if(isSQLNote(members[i])) {
						list.add((IFile)members[i]);
					}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		
		return list;
	}

	// 'folder' rename
	public static IFolder renameFolder(IFolder folder, String newName) throws Exception {
		IFolder newFolder = null;
		// Works on any existing folder, without the SQL workspace check that renameSQLWorkspace
		// applies.
		if((folder != null) && folder.exists()) {
			IWorkspaceRoot wkspRoot = folder.getWorkspace().getRoot();
			IPath srcPath = folder.getFullPath();
			IPath tgtPath = srcPath.removeLastSegments(1);
			tgtPath = tgtPath.append(newName);
			folder.move(tgtPath, IResource.FORCE, null);
			newFolder = wkspRoot.getFolder(tgtPath);
		}
		return newFolder;
	}
	
	public static IFile renameFile(IFile file, String newName) throws Exception {
		IFile newFile = null;
		if((file != null) && file.exists()) {
			IWorkspaceRoot wkspRoot = file.getWorkspace().getRoot();
			IPath srcPath = file.getFullPath();
			IPath tgtPath = srcPath.removeLastSegments(1);
			// newName is used verbatim, so the caller has to include any extension.
			tgtPath = tgtPath.append(newName);
			file.move(tgtPath, IResource.FORCE, null);
			newFile = wkspRoot.getFile(tgtPath);
		}
		return newFile;
	}
}
