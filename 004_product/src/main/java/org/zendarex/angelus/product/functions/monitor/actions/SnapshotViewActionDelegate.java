/*
 * Moves the snapshot view through its history when one of four view actions runs. init keeps the
 * view part. run maps the action id to first, back, forward or last on the view's history and
 * selects the tab for the entry it gets back. init must be called before run.
 */
package org.zendarex.angelus.product.functions.monitor.actions;

import org.zendarex.angelus.product.functions.monitor.SnapshotView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * 
 * スナップショットビューの履歴移動アクション 
 *
 */
public class SnapshotViewActionDelegate implements IActionFilter, IViewActionDelegate 
{
	/**
	 * Viewパートオブジェクト 
	 */
	private SnapshotView view = null;

	public SnapshotViewActionDelegate()
	{
		super();
	}

    /**
     * ViewActionDelegate
     */
    public void init(IViewPart view)
    {
    	// Casts the view part, so the delegate works only with a SnapshotView.
    	this.view = (SnapshotView) view;
    }
    
    /**
     * ViewActionDelegate
     */
    public void run(IAction action)
    {
    	Object h = null;
    	
    	String actionId = action.getId();
    	
    	if (actionId.equals("AdminTool.SnapshotView.actions.HistoryFirst")) {
			h = view.getHistory().first();
    	} else if (actionId.equals("AdminTool.SnapshotView.actions.HistoryPrevious")) {
			h = view.getHistory().back();
    	} else if (actionId.equals("AdminTool.SnapshotView.actions.HistoryForward")) {
			h = view.getHistory().forward();
		} else if (actionId.equals("AdminTool.SnapshotView.actions.HistoryLast")) {
			h = view.getHistory().last();
		}
    	
    	// A null entry, which an unmatched action id also produces, leaves the current tab
    	// unchanged.
    	if (h != null) {
    		view.selectTab(h);
    	}
    }
    
    /**
     * ViewActionDelegate
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }
    
    /**
     * IActionFilter
     */
    public boolean testAttribute(Object target, String name, String value)
    {
    	// Always false, so no attribute test ever matches for this filter.
    	return false;
    }
}
