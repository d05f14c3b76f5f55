/*
 * Routes selection events from a tree, a Nebula grid or a GEF graph viewer to an
 * ExplainPredicateComposite. Each selected entry becomes a pair of numbers, and the pairs go to
 * the view as two index-aligned arrays: entry i of each array comes from the same selected item.
 * The queryBlockMode flag, fixed at construction, picks the path. When it is true, both SWT widget
 * events and JFace selection events go to handleQueryGridSelection, which reads grid columns and
 * calls highlightRows. When it is false, they go to handleSelection, which reads operator and
 * statement numbers and calls filterRows.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainPredicateComposite;
import org.zendarex.develop.plugin.gef.edit.ElementDiagramEditPart;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SelectionListener2 implements ISelectionChangedListener, SelectionListener {
	private ExplainPredicateComposite view = null;
	/**
	 * Chosen once in the constructor; both event entry points branch on it.
	 */
	private boolean queryBlockMode = false;
	
	public SelectionListener2( ExplainPredicateComposite view, boolean queryBlockMode ){
		this.view = view;
		this.queryBlockMode = queryBlockMode;
	}
	
	/**
	 * Default selection events are ignored; only plain selection drives the view.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if( this.queryBlockMode ){
			this.handleQueryGridSelection( e.getSource() );
		} else {
			this.handleSelection( e.getSource() );
		}
	}
	
	/**
	 * Entry point for JFace viewers such as the graph viewer, dispatched exactly like
	 * widgetSelected.
	 */
	public void selectionChanged( SelectionChangedEvent e ){
		if( this.queryBlockMode ){
			this.handleQueryGridSelection( e.getSource() );
		} else {
			this.handleSelection( e.getSource() );
		}
	}
	
	private void handleQueryGridSelection( Object selectionSource ){
		// The selection of the Query List will always be done in the Grid
		if( selectionSource instanceof Tree ){
			// In query-block mode, tree selections are ignored.
			return;
		} else if( selectionSource instanceof Grid ){
			Grid gridSource = (Grid) selectionSource;
			GridItem[] selectedItems = gridSource.getSelection();
			// An empty selection leaves the view untouched, so the previous highlight stays.
			if( selectedItems.length > 0 ){
				int qnoColumn = GridUtils.getColumnIndex( gridSource, "QNO" );
				int qbnoColumn = GridUtils.getColumnIndex( gridSource, "QBNO" );
				// A grid lacking either column is ignored rather than read at a negative index.
				if( qnoColumn < 0 || qbnoColumn < 0 ){
					return;
				}
				
				int[] qblockNumbers = new int[selectedItems.length];
				int[] stmtNumbers = new int[selectedItems.length];
				for( int i = 0; i < selectedItems.length; i++ ){
					// The QNO cell fills the first array and the QBNO cell the second; non-numeric
					// cell text makes parseInt throw NumberFormatException out of the listener.
					qblockNumbers[i] = Integer.parseInt( selectedItems[i].getText(qnoColumn) );
					stmtNumbers[i] = Integer.parseInt( selectedItems[i].getText(qbnoColumn) );
				}
				view.highlightRows( qblockNumbers, stmtNumbers );
			}
		} else {
			return;
		}
	}
	
	private void handleSelection( Object selectionSource ){
		if( selectionSource instanceof Tree ){
			Tree treeSource = (Tree) selectionSource;
			TreeItem[] selectedItems = treeSource.getSelection();
			if( selectedItems.length > 0 ){
				int[] nodeNumbers = new int[selectedItems.length];
				int[] stmtNumbers = new int[selectedItems.length];
				for( int i = 0; i < selectedItems.length; i++ ){
					// Each tree item's data must be a StatisticsTreeData, or the cast throws
					// ClassCastException.
					nodeNumbers[i] = ((StatisticsTreeData)selectedItems[i].getData()).getOperatorId();
					stmtNumbers[i] = ((StatisticsTreeData)selectedItems[i].getData()).getStmtNo();
				}
				view.filterRows( nodeNumbers, stmtNumbers );
			}
		} else if( selectionSource instanceof Grid ){
			Grid gridSource = (Grid) selectionSource;
			GridItem[] selectedItems = gridSource.getSelection();
			if( selectedItems.length > 0 ){
				int opIdColumn = GridUtils.getColumnIndex( gridSource, "ID" );
				// Grids without an ID column fall back to TARGET_ID, so a grid with columns
				// TARGET_ID and STMTNO still filters.
				if( opIdColumn == -1 ){
					opIdColumn = GridUtils.getColumnIndex( gridSource, "TARGET_ID" );	
				}
				int stmtNoColumn = GridUtils.getColumnIndex( gridSource, "STMTNO" );
				if( opIdColumn < 0 || stmtNoColumn < 0 ){
					return;
				}
				
				int[] nodeNumbers = new int[selectedItems.length];
				int[] stmtNumbers = new int[selectedItems.length];
				
				for( int i = 0; i < selectedItems.length; i++ ){
					nodeNumbers[i] = Integer.parseInt( selectedItems[i].getText(opIdColumn) );
					stmtNumbers[i] = Integer.parseInt( selectedItems[i].getText(stmtNoColumn) );
				}
				view.filterRows( nodeNumbers, stmtNumbers );
			}
		} else if( selectionSource instanceof ScrollingGraphicalViewer ){
			// If the source of the selection is the "GRAPH" view
			ScrollingGraphicalViewer graphViewer = (ScrollingGraphicalViewer)selectionSource;
			StructuredSelection selection = (StructuredSelection) graphViewer.getSelection();
			
			List list = selection.toList();
			
			if( list != null ){
				int[] nodeNumbers = new int[list.size()];
				int[] stmtNumbers = new int[list.size()];
				// A selected entry that is not an ElementModelEditPart holding StatisticsTreeData
				// keeps 0 at its index, since new int arrays are zero-filled. For example, two
				// nodes plus one other edit part yield three pairs, the last being 0,0.
				for( int i = 0; i < list.size(); i++ ){
					Object object = list.get(i);
					if( object instanceof ElementModelEditPart && ((ElementModelEditPart)object).getModel() instanceof ElementModel ){
						HierarchyModel model = ((ElementModel)((ElementModelEditPart)object).getModel()).getData();
						if( model.getData() instanceof StatisticsTreeData ){
							StatisticsTreeData nodeData = (StatisticsTreeData)model.getData();
							nodeNumbers[i] = nodeData.getOperatorId();
							stmtNumbers[i] = nodeData.getStmtNo();
						}
					} else if( object instanceof ElementDiagramEditPart ){
						// selecting the diagram itself clears the filter
						nodeNumbers = null;
						stmtNumbers = null;
						// The arrays are set to null before the break, so filterRows receives null
						// whenever the diagram is anywhere in the selection, and later entries are
						// not scanned.
						break;
					}
				}
				// filter the view's rows by the selected nodes
				view.filterRows( nodeNumbers, stmtNumbers );
			} else {
				return;
			}
		} else {
			return;
		}
	}
}
