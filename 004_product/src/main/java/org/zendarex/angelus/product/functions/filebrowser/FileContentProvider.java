package org.zendarex.angelus.product.functions.filebrowser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * @UI Name : FileContentProvider<br>
 */
public class FileContentProvider implements IStructuredContentProvider {

	/** 파일 필터 */
	private FileFilter filter = null;
	
	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object inputElement) {
		List<File> fileList = new ArrayList<File>();
		// Input that is not a File yields an empty array.
		if(inputElement instanceof File) {
			
			// 파일 필터가 있는 경우는 필터를 적용해서 가져옴.
			File[] files = null;
			if(filter != null) {
				files = ((File) inputElement).listFiles(filter);
			} else {
				files = ((File) inputElement).listFiles();
			}
			
			// listFiles returns null for a non-directory or on an I/O error.
			if(files != null) {
				for(int i=0; i<files.length; i++) {
					// Hidden entries are dropped, and so are entries that vanished after listing.
					if(!files[i].isHidden() && files[i].exists()) {
						fileList.add(files[i]);
					}
				}
			}
		}
		return fileList.toArray();
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
	/**
	 * 파일 필터로 들어온 확장자명을 기반으로 {FileFilter} 객체를 생성한다.
	 * 
	 * @[param]
	 *    extensionFilter - {String} 파일 필터 확장자명
	 */
	public void setExtensionFilter(final String extensionFilter) {
		// 필터 객체 초기화
		this.filter = null;
		
		// 확장자명을 기반으로 필터링할 파일객체 작성.
		int index = extensionFilter.lastIndexOf(".");
		// The extension keeps its dot, so "*.txt" gives ".txt". Input without a dot leaves no
		// filter, and everything is listed. Null input throws.
		if(index != -1) {
			final String extension = extensionFilter.substring(index);
			this.filter = new FileFilter() {
				public boolean accept(File pathname) {
					// Directories always pass so the user can keep browsing. ".*" passes
					// everything. Matching ignores case.
					if(!extension.equals(".*") && pathname.isFile()) {
						if(!pathname.getName().toUpperCase().endsWith(extension.toUpperCase())) {
							return false;	
						}
					}
					return true;
				}
			};
		}
	}
	
}
