/*
 * Opens the compare dialog for two tabs or two StyledText widgets, without a tab-folder menu. The
 * tab version reads the data keys defined on CTabFolderMenuListener and checks them in the same
 * order as that listener's private compare. The StyledText version compares two widgets directly
 * and labels the sides from a title stored on each widget.
 */
package org.zendarex.angelus.ui.compare.plugin.utils;

import java.lang.reflect.InvocationTargetException;

import org.zendarex.angelus.ui.compare.plugin.compare.CompareItem;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;

public class CompareUtils implements IExported {


	/**
	 * Checks, in order, StyledText, Text, grid viewer under COMPARE_OBJECT_KEY, then plan Strings
	 * under PLAN_COMPARE_KEY; the first branch where both tabs match supplies the values. The
	 * first tab is the left side and the second the right, each labelled with its tab text.
	 */
	public static void compareStyledText(CTabItem sourceTabItem, CTabItem targetTabItem) {
		Object source = null;
		Object target = null;
		
		if ( sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof StyledText &&
				targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof StyledText ) {
			StyledText sourceText = (StyledText)sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			StyledText targetText = (StyledText)targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			if ( sourceText != null && !sourceText.isDisposed() &&
					targetText != null && !targetText.isDisposed() ) {
				source = sourceText.getText();
				target = targetText.getText();
			}
		} else if ( sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof Text &&
				targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof Text ) {
			Text sourceText = (Text)sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			Text targetText = (Text)targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			if ( sourceText != null && !sourceText.isDisposed() &&
					targetText != null && !targetText.isDisposed() ) {
				source = sourceText.getText();
				target = targetText.getText();
			}
		} else if ( sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof GridTableViewer &&
				targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY) instanceof GridTableViewer ) {
			GridTableViewer sourceViewer = (GridTableViewer)sourceTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			GridTableViewer targetViewer = (GridTableViewer)targetTabItem.getControl().getData(CTabFolderMenuListener.COMPARE_OBJECT_KEY);
			// A viewer is not a widget, so disposal is checked on its Grid; its input counts only
			// if it turns out to be a String.
			if ( sourceViewer != null && !sourceViewer.getGrid().isDisposed() &&
					targetViewer != null && !targetViewer.getGrid().isDisposed() ) {
				source = sourceViewer.getInput();
				target = targetViewer.getInput();
			}			
		} else if ( sourceTabItem.getControl().getData(CTabFolderMenuListener.PLAN_COMPARE_KEY) instanceof String &&
				targetTabItem.getControl().getData(CTabFolderMenuListener.PLAN_COMPARE_KEY) instanceof String ) {
			source = sourceTabItem.getControl().getData(CTabFolderMenuListener.PLAN_COMPARE_KEY);
			target = targetTabItem.getControl().getData(CTabFolderMenuListener.PLAN_COMPARE_KEY);
		}
		
		// Any pairing that did not yield two Strings, including disposed widgets, ends here
		// without opening a dialog.
		if ( source instanceof String && target instanceof String) {
			final String sourceStr = (String)source;
			final String targetStr = (String)target;
			
			if ( sourceStr != null && targetStr != null ) {
				CompareConfiguration compare= new CompareConfiguration();
				compare.setLeftLabel(sourceTabItem.getText());
				compare.setRightLabel(targetTabItem.getText());
				compare.setProperty(CompareConfiguration.SHOW_PSEUDO_CONFLICTS, Boolean.FALSE);
				// Initialize compare editor input
				CompareEditorInput input = new CompareEditorInput(compare) {
					// The compare framework calls this when the dialog opens; the strings become
					// unnamed CompareItems joined in a DiffNode, left then right.
					protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						CompareItem sourceItem = new CompareItem("", sourceStr);
						CompareItem targetItem = new CompareItem("", targetStr);

						return new DiffNode(sourceItem, targetItem);
					}
				};
				
				CompareUI.openCompareDialog(input);
			}
		}
	}
	
	/**
	 * A null or disposed widget on either side means no dialog opens.
	 */
	public static void compareStyledText( StyledText sourceText, StyledText targetText ) {
		if ( sourceText != null && !sourceText.isDisposed() &&
				targetText != null && !targetText.isDisposed() ) {
			Object source = sourceText.getText();
			Object target = targetText.getText();
			
			if ( source instanceof String && target instanceof String) {
				final String sourceStr = (String)source;
				final String targetStr = (String)target;
				
				// The cast expects the data under this key to be a String or absent; when it is
				// absent, that side gets an empty label.
				String sourceTitle = (String)sourceText.getData("STYLEDTEXT_TITLE_KEY");
				String targetTitle = (String)targetText.getData("STYLEDTEXT_TITLE_KEY");
				
				if ( sourceStr != null && targetStr != null ) {
					CompareConfiguration compare= new CompareConfiguration();
					compare.setLeftLabel(sourceTitle == null ? "" : sourceTitle);
					compare.setRightLabel(targetTitle == null ? "" : targetTitle);
					compare.setProperty(CompareConfiguration.SHOW_PSEUDO_CONFLICTS, Boolean.FALSE);
					// Initialize compare editor input
					CompareEditorInput input = new CompareEditorInput(compare) {
						protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							CompareItem sourceItem = new CompareItem("", sourceStr);
							CompareItem targetItem = new CompareItem("", targetStr);

							return new DiffNode(sourceItem, targetItem);
						}
					};
					
					CompareUI.openCompareDialog(input);
				}
			}
		}		
	}
}
