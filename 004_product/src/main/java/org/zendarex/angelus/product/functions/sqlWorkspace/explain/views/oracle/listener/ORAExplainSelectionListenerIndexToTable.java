/*
 * Forwards a row selection in an index grid to the statistics table composite, so that the table
 * selects the same object. When the event comes from a Grid, widgetSelected reads the INDEX_OWNER
 * and INDEX_NAME cells of the first selected row and passes them to selectObjectOwnerName. Every
 * other case ends without a call.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ORAExplainStatisticsTableComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ORAExplainSelectionListenerIndexToTable implements SelectionListener
{
    /**
     * Target set once by the constructor; it may be null or disposed later, so it is checked at
     * every selection before use.
     */
    private ORAExplainStatisticsTableComposite tableComposite = null;
    
    public ORAExplainSelectionListenerIndexToTable(ORAExplainStatisticsTableComposite tableComposite) {
        this.tableComposite = tableComposite;
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // nothing
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        Object source = e.getSource();
        if (source != null && source instanceof Grid) {
            Grid grid = (Grid)source;
            GridItem[] items = ((Grid)source).getSelection();
            if (items != null && items.length > 0) {
                // Only the first selected row is read; further rows of a multi-row selection are
                // ignored.
                Object selectedData = items[0].getData();
                
                if (selectedData != null) {
                    // The column positions are looked up by name at each event rather than stored
                    // in the listener.
                    int ownerIx = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
                    int nameIx = GridUtils.getColumnIndex(grid, "INDEX_NAME");
                    
                    String owner = null;
                    String name = null;
                    
                    // Row data of any other type leaves owner and name null, so the guard below
                    // skips the call.
                    if (selectedData instanceof DSGridItemModel) {
                        DSGridItemModel itemModel = (DSGridItemModel)selectedData;
                        owner = (String)itemModel.get(ownerIx);
                        name = (String)itemModel.get(nameIx);
                    }
                    
                    if (owner != null && name != null &&
                            tableComposite != null && !tableComposite.isDisposed()) {
                        tableComposite.selectObjectOwnerName(owner, name);
                    }
                    
                }
            }
        }
    }
}
