package org.zendarex.angelus.product.functions.filebrowser;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * @Class Name : FileViewerSorter<br>
 * @Class Description 기본 정렬을 사용하는 파일 뷰어용 Sorter<br>
 */
public class FileViewerSorter extends ViewerSorter{
}
