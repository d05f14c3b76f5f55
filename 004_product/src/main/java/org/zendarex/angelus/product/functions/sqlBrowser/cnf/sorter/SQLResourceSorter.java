/*
 * Orders SQL browser resources by name, either with the default-locale collator or, when the
 * drag-and-drop flag is on, by a stored per-container name order. With the flag on, sort first
 * reads the parent of the first element. If that parent is an SQL workspace, its order list is
 * loaded into nameOrderList; otherwise the list is cleared. The inherited sort, built with the
 * NAME criterion, then compares pairs through compareNames, which reads that list. The flag is
 * static and so is shared by every sorter, while each instance keeps its own list from its latest
 * sort call.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter;

import java.text.Collator;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLResourceOrderHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class SQLResourceSorter extends ResourceSorter {
    /**
     * Static, so calling setSortByDND on any instance switches the mode for every
     * SQLResourceSorter.
     */
    private static boolean isSortByDND = false;
    private Collator icuCollator;

    /**
     * Names in their stored order for the parent container of the last sorted elements; null means
     * plain collator order.
     */
    private List<String> nameOrderList = null;

    public SQLResourceSorter() {
        // The NAME criterion makes the inherited comparison fall through to compareNames rather
        // than comparing by type.
        super(ResourceSorter.NAME);
        icuCollator = Collator.getInstance();
    }

    public boolean isSortByDND() {
        return isSortByDND;
    }

    public void setSortByDND(boolean isSortByDND) {
        SQLResourceSorter.isSortByDND = isSortByDND;
    }

    @Override
    public void sort(final Viewer viewer, Object[] elements) {
        if (isSortByDND && elements != null && elements.length > 0) { // 정렬 처리가 된 목록으로
                                                                        // 가져온다.
            getSortOrderInfo(elements);
        }
        // The order list has to be loaded before this call, because every compareNames made during
        // it reads nameOrderList.
        super.sort(viewer, elements);
    }
    
    private void getSortOrderInfo(Object[] elements) {
        // The list is chosen from the first element's parent alone and is then applied to every
        // pair in the array.
        Object obj = elements[0];
        if (obj instanceof IResource) {
            IResource res = (IResource) obj;
            IContainer container = res.getParent();
            // A null parent leaves nameOrderList exactly as the previous sort left it.
            if (container != null) {
                if (SQLBrowserHelper.isSQLWorkspace(container)) {
                    nameOrderList = SQLResourceOrderHelper.getContainerOrder(container);
                } else {
                    nameOrderList = null; // 초기화 한다.
                }
            }
        }
    }
    

    @Override
    protected int compareNames(IResource resource1, IResource resource2) {
        // With the flag off, any loaded list is ignored and the names compare by collator only.
        if (isSortByDND) { // 정렬 처리가 된 목록으로 가져온다.
            return _compareNames(resource1, resource2);
        } else {
            return icuCollator.compare(resource1.getName(), resource2.getName());
        }
    }
    
    
    /**
     * When both names are in the list, they compare by list position. For example, indices 3 and 1
     * give 2, so the second sorts first. If only one name is in the list, the listed one sorts
     * first. If neither name is in the list or the list is null, the pair uses collator order.
     */
    private int _compareNames(IResource resource1, IResource resource2) {
        if (nameOrderList != null) {
            int idx_1 = nameOrderList.indexOf(resource1.getName());
            int idx_2 = nameOrderList.indexOf(resource2.getName());
            
            if(idx_1!=-1 && idx_2!=-1 ) {
                return nameOrderList.indexOf(resource1.getName())-nameOrderList.indexOf(resource2.getName());
            }
            if(idx_1!=-1 || idx_2!=-1 ) {
                // Example: idx_1 = -1 and idx_2 = 4 give 1, so resource2, the listed one, is
                // placed before resource1.
                return idx_1==-1 ? 1 : -1;
            }
        }
        return icuCollator.compare(resource1.getName(), resource2.getName());
    }
    
    /**
     * Unlike _compareNames, a pair with only one listed name falls back to collator order instead
     * of putting the listed name first.
     */
    private int _compareNames_for_project(IProject project_1, IProject project_2) {
        if (nameOrderList != null) {
            int idx_1 = nameOrderList.indexOf(project_1.getName());
            int idx_2 = nameOrderList.indexOf(project_2.getName());
            
            if(idx_1!=-1 && idx_2!=-1 ) {
                return nameOrderList.indexOf(project_1.getName())-nameOrderList.indexOf(project_2.getName());
            }
        }
        return icuCollator.compare(project_1.getName(), project_2.getName());
    }
    
    /**
     * Same rule as the project variant: list order applies only when both names are listed.
     */
    private int _compareNames_for_folder(IFolder folder_1, IFolder folder_2) {
        if (nameOrderList != null) {
            int idx_1 = nameOrderList.indexOf(folder_1.getName());
            int idx_2 = nameOrderList.indexOf(folder_2.getName());
            
            if(idx_1!=-1 && idx_2!=-1 ) {
                return nameOrderList.indexOf(folder_1.getName())-nameOrderList.indexOf(folder_2.getName());
            }
        }
        return icuCollator.compare(folder_1.getName(), folder_2.getName());
    }
    
    private int _compareNames_for_file(IFile file_1, IFile file_2) {
        System.out.println("_compareNames_for_file : "+file_1+", "+file_2);
        return 0;
    }

}
