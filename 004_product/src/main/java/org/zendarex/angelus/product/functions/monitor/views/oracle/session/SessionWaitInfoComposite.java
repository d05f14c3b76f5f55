/*
 * Shows one row of another grid as two label/value tables stacked in a vertical sash: the session
 * columns on top and the wait columns below. A caller registers this composite as a selection
 * listener on a source grid. widgetSelected then passes that grid to processGridSelection, which
 * finds each wanted column by its header text and reads its cell from the chosen row. The
 * resulting label and value lists go to setInput, which turns them into two-element rows for the
 * shared ContentProvider. init clears both tables.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SessionWaitInfoComposite extends Composite implements SelectionListener {
    private GridTableViewer sessionViewer = null;
    private GridTableViewer waitViewer = null;
    /**
     * Header texts searched for in the source grid; their order sets the row order of the top
     * table, and any header the source grid lacks is skipped.
     */
    private String[] sessionCols = {
            "SID",
            "SERIAL#",
            "USERNAME",
            "LOGON_TIME",
            "OS PID",
            "PGA_USE_MEM(mb)",
            "LAST_CALL_ET",
            "SQL_ID",
            "SQL_CHILD_NUMBER",
            "PHYSICAL_READ",
            "LOGICAL_READ",
            "TOTAL_PARSE",
            "HARD_PARSE",

    };

    /**
     * processGridSelection treats indexes 2 to 7 by position, so each text entry must sit directly
     * before its value entry or labels and values pair up wrongly.
     */
    private String[] waitCols = new String[]{
            "EVENT",
            "SEQ#",
            "P1TEXT",
            "P1",
            "P2TEXT",
            "P2",
            "P3TEXT",
            "P3",
            "SECONDS_IN_WAIT",
    };

    public SessionWaitInfoComposite(Composite parent, int style){
        super(parent, style);

        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.setLayout(gl);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Children are assigned in creation order, so the 60/40 weights give the session viewer
        // the upper 60 percent; setWeights must come after both viewers exist because SWT needs
        // one weight per child.
        SashForm form = new SashForm(this, SWT.VERTICAL | SWT.FULL_SELECTION);
        GridLayout layout = new GridLayout(2, false);
        form.setLayout(layout);
        form.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        sessionViewer = createDetailViewer(form);
        waitViewer = createDetailViewer(form);
        form.setWeights(new int[]{60,40});
    }

    public void init(){
        // Each viewer is reset only while its grid is still live, so calling init after disposal
        // does nothing.
        if (sessionViewer != null && sessionViewer.getGrid()!=null && !sessionViewer.getGrid().isDisposed()){
            sessionViewer.setInput(null);
        }
        if (waitViewer != null && waitViewer.getGrid()!=null && !waitViewer.getGrid().isDisposed()) {
            waitViewer.setInput(null);
        }
    }

    /**
     * Builds a two-column grid (label, value) that matches the two-element rows produced by
     * setInput; both detail viewers come from this method.
     */
    private GridTableViewer createDetailViewer(Composite parent){
        GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        viewer.setContentProvider(new ContentProvider());
        // Date cells are formatted with the pattern stored under the KEY_DATE_TIME_FORMAT style
        // option.
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
        viewer.setItemCount(0);
        Grid grid = viewer.getGrid();
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(false);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.addKeyListener(new AdminGridKeyListener());

        GridColumn col = null;
        col = new GridColumn(grid, SWT.CENTER);
        col.setText(NLS_Constants.LABEL_COLUMN);
        col.setMoveable(false);
        col.setWidth(100);

        col = new GridColumn(grid, SWT.CENTER);
        col.setText(NLS_Constants.COLUMN_VALUE);
        col.setMoveable(false);
        col.setWidth(150);

        ResourceFactory.applyGridColor(grid);

        return viewer;
    }

    public void processGridSelection(Grid grid){
        List<String> sessionColList = null;
        List<String> waitColList = null;
        List<Object> sessionDataList = null;
        List<Object> waitDataList = null;
        // An empty source grid leaves both tables showing their previous contents.
        if (grid.getItemCount() > 0){
            grid.getColumns();
            GridItem item = null;
            // With several rows selected, only the first selected item is used; with no selection,
            // row 0 is shown.
            if (grid.getSelectionCount() > 0){
                item = grid.getSelection()[0];
            }else{
                item = grid.getItem(0);
            }
            sessionColList = new ArrayList<String>();
            sessionDataList = new ArrayList<Object>();
            waitColList = new ArrayList<String>();
            waitDataList = new ArrayList<Object>();
            for (int i =0;i < sessionCols.length;i++){
                int index = GridUtils.getColumnIndex(grid, sessionCols[i]);
                if (index !=-1){
                    sessionColList.add(sessionCols[i]);
                    sessionDataList.add(item.getText(index));
                }
            }

            // Example: if the grid has EVENT, P1TEXT="file#" and P1="7", the wait table gets rows
            // (EVENT, its value) and (file#, 7). If only one column of a text/value pair is
            // present, the two lists end up with different lengths.
            for (int i =0;i < waitCols.length;i++){
                int index = GridUtils.getColumnIndex(grid, waitCols[i]);
                if (index !=-1){
                    // P1TEXT/P2TEXT/P3TEXT values become row labels
                    if (i==2 || i ==4 || i ==6){
                        waitColList.add(item.getText(index));
                        continue;
                    }

                    // P1/P2/P3 values belong to the preceding text label
                    if (i==3 || i == 5 || i==7){
                        waitDataList.add(item.getText(index));
                        continue;
                    }
                    waitColList.add(waitCols[i]);
                    waitDataList.add(item.getText(index));

                }
            }
            setInput(sessionViewer, sessionColList, sessionDataList);
            setInput(waitViewer, waitColList, waitDataList);
        }
    }

    private void setInput(GridTableViewer viewer, List<String> columnList, List<Object> data){
        // When the lengths differ, the viewer is not updated and keeps its old rows.
        if (columnList.size() == data.size()){
            List<Object> rows = new ArrayList<Object>();
            for (int i =0;i< columnList.size();i++){
                List<Object> row = new ArrayList<Object>();
                row.add(columnList.get(i));
                row.add(data.get(i));
                rows.add(row);
            }
            viewer.setInput(rows);
        }
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections from any source other than a Grid are ignored.
        if (e.getSource() instanceof Grid){
            Grid grid = (Grid)e.getSource();
            processGridSelection(grid);
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    /**
     * Expects the input to be a List, such as the rows list from setInput, and returns its
     * elements, each a two-item row list.
     */
    private class ContentProvider implements IStructuredContentProvider{
        @Override
        public Object[] getElements(Object inputElement) {
            List result = (List) inputElement;
            return result.toArray();
        }

        @Override
        public void dispose() {

        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }
}
