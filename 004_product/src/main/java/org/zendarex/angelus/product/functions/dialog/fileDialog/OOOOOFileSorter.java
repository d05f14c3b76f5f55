package org.zendarex.angelus.product.functions.dialog.fileDialog;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * <p/>
 * 
 * <b>OOOOOFileSorter</b>:
 * <p/>
 * 
 *
 */
public class OOOOOFileSorter extends ViewerSorter {

}
