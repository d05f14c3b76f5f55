/*
 * Shows space and I/O figures for each data file of the connected database in a grid with a total
 * row, above a chart of usage for the tablespace selected in that grid. execute, also run by the
 * refresh button, clears the screen through init, stamps the search time, picks the SQL id for the
 * connection's database kind and dispatches the query asynchronously. The result comes back
 * through receive, which hands it to DataFileModelOra and fills the grid. Selecting a row makes
 * the inner listener ask that same model for the tablespace's chart model, so the model is the
 * state shared by the query path and the selection path.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.model.oracle.DataFileModelOra;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 데이터 파일에 관한 화면
 *
 */
public class DataFileCompositeOra extends TablespaceManagerComposite {
	private Label searchTimeLabel;
	private Button refreshBtn;
	private DSGridTotalComposite dataFileViewerComposite;
	private CategoryPlotChart usedRatioChart;
	/**
	 * Holds the last query result. receive writes it and the selection listener reads chart data
	 * from it, so a row is only charted meaningfully after a successful receive.
	 */
	private DataFileModelOra model;

	public DataFileCompositeOra(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 2;
		this.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(gridData);
		
		model = new DataFileModelOra();
		
		Composite composite = new Composite(this, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 3;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		searchTimeLabel = new Label(composite, SWT.NONE);
		searchTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
		ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");

		refreshBtn = new Button(composite, SWT.PUSH);
		refreshBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER , false, false));
		refreshBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshBtn.setToolTipText(NLS_Constants.LABEL_REFRESH);
		// Refresh reruns execute, which clears the grid and chart before querying again.
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				execute();
			}
		});
		
		ResourceFactory.applyColor(composite, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);

		SashForm sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// content composite
		DataFileColumnHeaderInfo colHeaderInfo = new DataFileColumnHeaderInfo();
		
		// The data viewer and the total viewer receive the same header map, so their columns line
		// up one to one.
		this.dataFileViewerComposite = this.createTotalTableComposite(sashForm, NLS_Constants.LABEL_TABLESPACE);
		this.setGridHeader(null, this.dataFileViewerComposite.getDataViewer(), colHeaderInfo.getDataFileColInfoMap());
		this.setGridHeader(null, this.dataFileViewerComposite.getTotalViewer(), colHeaderInfo.getDataFileColInfoMap());
		dataFileViewerComposite.getDataViewer().addSelectionChangedListener(new TbspSelectionChangeListener());

		this.usedRatioChart = this.createBarLineChart(sashForm, NLS_Constants.TEXT_DatafileUsageByTablespace);
		this.usedRatioChart.setLegendVisible(true);
		this.usedRatioChart.setLegendPos((short) 0, (short) 2);
		this.usedRatioChart.setYLeftTitleVisible(true);
		this.usedRatioChart.setYRightTitleVisible(false);
	}

	/**
	 * Resets the model, empties the grid and gives the chart a fresh empty CategoryPlotModel,
	 * checking each for null first. It runs before every query and after an empty result, so stale
	 * rows and a stale chart never stay visible next to a new search time.
	 */
	private void init(){
		if(this.model != null) this.model.init();
		if(this.dataFileViewerComposite != null) dataFileViewerComposite.setInput(null, null);
		if(this.usedRatioChart != null) {
			usedRatioChart.setModel(new CategoryPlotModel());
			usedRatioChart.repaint();
		}
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		// Objects that are not a SqlResult are ignored. An exception is reported and returns
		// before any state changes. A null or empty row list shows a not-found message and clears
		// the screen again.
		if(object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;
			
			if(result.getException() != null){
				MessageDialog.openError(this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, result.getException());
				return;
			}else if(result.getRows() == null || result.getRows().size() <= 0){
				MessageDialog.openError(this.getShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
				init();
				return;
			}
			
			// Only results for one of the two data-file SQL ids are applied; any other id has no
			// effect here.
			if(action.getSqlId().equals("ora.tablespaceManager.dataFile.dataFileInfo") || action.getSqlId().equals("tibero.tablespaceManager.dataFile.dataFileInfo")){
				this.model.setResult(result);
				
				// The chart is repainted with the model it already holds, which after init is the
				// empty one. Its data for a tablespace is set only when a grid row is selected.
				this.dataFileViewerComposite.setInput(result.getRows(), setTotalColor(this.model.getTotalRow()));
				this.usedRatioChart.repaint();
			}
		}
	}

	@Override
	public void execute() {
		try {
			// init runs before the query is sent, so the screen stays blank while the asynchronous
			// call is pending.
			init();
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			searchTimeLabel.getParent().layout();
			
			IBatisSqlAction action = this.getNewSqlAction();
			if(action != null) {
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
				if(connInfo != null) {
					// 3: Oracle, 8: Tibero
					if(connInfo.getKindOfDB() == 3) {
						action.setSqlId("ora.tablespaceManager.dataFile.dataFileInfo");
					}
					else if(connInfo.getKindOfDB()== 8) {
						action.setSqlId("tibero.tablespaceManager.dataFile.dataFileInfo");
					}
				}
			}
			
			// run the query asynchronously so the UI thread is not blocked
			ThreadDispatcher.async(action, "Get Datafile Info");
			 
		} catch (Exception e) {
			// Only failures raised while preparing and dispatching are caught here; errors from
			// the query itself arrive later through receive.
			MessageDialog.openError(this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
		}
	}

	/**
	 * Redraws the chart for the tablespace of the selected row, at most once for each distinct
	 * row.
	 */
	private class TbspSelectionChangeListener implements ISelectionChangedListener{
		private List<Object> preSelectionRow = null;
		
		@SuppressWarnings("unchecked")
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			if(event.getSelection() instanceof StructuredSelection && event.getSource() instanceof GridTableViewer){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				// Anything other than exactly one selected element that is a List clears the
				// remembered row. Because of that, reselecting the same row afterwards redraws the
				// chart.
				if(!((selection.getFirstElement() instanceof List) && (selection.size() == 1))){
					preSelectionRow = null;
					return;
				}
				
				List<Object> selectionRow = (List<Object>)selection.getFirstElement();
				// List.equals compares element by element, so a row whose values equal the
				// previous selection is skipped even when it is a different object.
				if(this.preSelectionRow != null && this.preSelectionRow.equals(selectionRow)){
					return;
				}
				
				this.preSelectionRow = selectionRow;
				
				GridColumn[] gridColumns = null;
				if(!(event.getSource() instanceof GridTableViewer) || ((GridTableViewer)event.getSource()).getGrid() == null) 
					return;
				
				gridColumns = ((GridTableViewer)event.getSource()).getGrid().getColumns();
				
				Object tbspName = null;
				String colText = null;
				// Finds the column whose header text is TABLESPACE_NAME and takes the row value at
				// that index. This requires the row list's order to match the grid's column order.
				// If no header matches, the chart is left unchanged.
				for (int i = 0; i < gridColumns.length; i++) {
					colText = gridColumns[i].getText();
					if(colText.equals("TABLESPACE_NAME")){
						tbspName = selectionRow.get(i);
						break;
					}
				}
				if(tbspName != null){
					// The cell value must be a String, as this cast requires.
					usedRatioChart.setModel(model.getUsedRatioChartModel((String)tbspName));
					usedRatioChart.repaint();
				}
			}
		}
		
	}
}
