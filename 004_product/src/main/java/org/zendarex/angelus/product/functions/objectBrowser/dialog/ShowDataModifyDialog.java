/*
 * Shows one table row as a grid of column/value pairs so the user can insert, update or delete
 * that row, or preview the SQL for such a change. createDialogArea builds the optional SQL-type
 * radio buttons and the grid. makeInputModel then fills one grid row per table column from the
 * model's column metadata and selected row, keeping the loaded value next to the editable cell. An
 * ICellModifier checks each edit against the column type and colours cells that differ from their
 * original. buttonPressed gathers column names, before and after values, key columns and changed
 * indexes into the shared ShowDataModifyModel, then either renders SQL through ShowSqlProecss or
 * runs it over a separate connection in showDataUpdateProecss, while receive handles query results
 * that can cancel the dialog or supply the credentials the OK path needs.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CancellationException;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.exception.ShowDataUpdateException;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.process.RunSQL;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.process.ShowSqlProecss;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.JavaToDBUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.layout.DSGridLayout;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Serves as its own SQL-result target, fed through receive, and as the selection listener for the
 * three SQL-type radio buttons.
 */
public class ShowDataModifyDialog extends Dialog implements ISqlActionTarget, SelectionListener{

	/**
	 * Each input element is a List laid out by VIEWERCOLUMN: the VALUE slot holds a
	 * DSGridCellModel and the ORGVALUE slot the raw value first loaded.
	 */
	private GridTableViewer viewer = null;
	private Button chooserInsertBT = null;
	private Button chooserUpdateBT = null;
	private Button chooserDeleteBT = null;
	private Button srSelectBtn = null;
	private Label labelSRno = null;
	private Label labelSRdate = null;
	private Label labelSRuser = null;
	private Label labelSRclerk = null;
	private Label labelSRcharge = null;
	private Text textSRtitle = null;
	private Text textSRcontents = null;
	private String title = NLS_Constants.TITLE_ShowDataModifyDialog;
	private Image image = null;
	/**
	 * Used both as the minimum shell size and as the size for centring the shell on its parent, so
	 * it must be set before the shell is configured.
	 */
	private Point initSize = new Point(700,600);
	/**
	 * Holds the text of the most recently selected radio button, which widgetSelected compares
	 * case-insensitively with Insert, Update and Delete.
	 */
	private String selectBt = null;

	/**
	 * Shared with the caller: the dialog reads metadata and the selected row from it and writes
	 * the collected change lists, connection details and credentials back into it.
	 */
	private ShowDataModifyModel model = null;

	public ShowDataModifyDialog(Shell parentShell,ShowDataModifyModel model) {
		super(parentShell);
		this.model = model;

		// A resizable, maximizable dialog that is modal to its parent shell.
		setShellStyle(SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title follows the modify mode; any other mode keeps the title given by the field
		// default or setTitle.
		switch(model.getModifyMode()){
		case ShowDataModifyModel.MODE_INSERT:
			title = NLS_Constants.LABEL_INSERTDATA;
			break;
		case ShowDataModifyModel.MODE_UPDATE:
			title = NLS_Constants.LABEL_UPDATEDATA;
			break;
		case ShowDataModifyModel.MODE_DELETE:
			title = NLS_Constants.LABEL_DELETEDATA;
			break;
		case ShowDataModifyModel.MODE_SHOWSQL:
			title = NLS_Constants.LABEL_SHOW_SQL;
			break;
		}
		newShell.setText(title);
		newShell.setMinimumSize(initSize);

		if(image != null) {
			newShell.setImage(image);
		}
		// Centres using initSize, not the shell's final size: a parent at (100,50) sized 1100x800
		// with the default 700x600 gives (100+550-350, 50+400-300) = (300,150).
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX = parentPoint.x + (parentSize.x/2 - initSize.x/2);
		int newLocationY = parentPoint.y + (parentSize.y/2 - initSize.y/2);
		newShell.setLocation(newLocationX, newLocationY);

	}


	@Override
	protected Control createDialogArea(Composite parent) {
		// All spacing and margins are zero, so the grid fills the dialog area edge to edge.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		// The radio row exists only in SHOWSQL mode; in other modes the three button fields stay
		// null.
		if( model.getModifyMode()==ShowDataModifyModel.MODE_SHOWSQL ) {
			createChooserSqlComposiet(composite);
		}

		createModifyViewer(composite);

		// Has to come after createModifyViewer, because makeInputModel sets the viewer input and
		// then reads the grid items it creates.
		makeInputModel();



		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}
	/**
	 * Lays three radio buttons in one row; Insert starts selected and the model's SQL mode is set
	 * to match, so a preview before any click produces an INSERT.
	 */
	private void createChooserSqlComposiet(Composite parent) {


		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 3;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		ResourceFactory.applyCompositeColor(parent);


		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);

		Composite selectSQLTypeComposite = new Composite(parent,SWT.NONE);

		selectSQLTypeComposite.setLayout(gridLayout);
		selectSQLTypeComposite.setLayoutData(gridData);
		ResourceFactory.applyCompositeColor(selectSQLTypeComposite);
		ResourceFactory.applyFont(selectSQLTypeComposite,"BASE_TEXT_FONT");

		chooserInsertBT = new Button(selectSQLTypeComposite,SWT.RADIO);
		chooserInsertBT.setText(NLS_Constants.LABEL_INSERTDATA);
		chooserInsertBT.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		chooserInsertBT.setSelection(true);
		chooserInsertBT.addSelectionListener(this);

		model.setShowSQLMode(ShowDataModifyModel.MODE_INSERT);

		ResourceFactory.applyCompositeColor(chooserInsertBT);
		ResourceFactory.applyFont(chooserInsertBT,"BASE_TEXT_FONT");

		chooserUpdateBT = new Button(selectSQLTypeComposite,SWT.RADIO);
		chooserUpdateBT.setText(NLS_Constants.LABEL_UPDATEDATA);
		chooserUpdateBT.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		chooserUpdateBT.addSelectionListener(this);

		ResourceFactory.applyCompositeColor(chooserUpdateBT);
		ResourceFactory.applyFont(chooserUpdateBT,"BASE_TEXT_FONT");


		chooserDeleteBT = new Button(selectSQLTypeComposite,SWT.RADIO);
		chooserDeleteBT.setText(NLS_Constants.LABEL_DELETEDATA);
		chooserDeleteBT.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		chooserDeleteBT.addSelectionListener(this);

		ResourceFactory.applyCompositeColor(chooserDeleteBT);
		ResourceFactory.applyFont(chooserDeleteBT,"BASE_TEXT_FONT");

	}

	/**
	 * Creates nine grid columns in VIEWERCOLUMN order. Each enum ordinal is both a grid column
	 * index and an index into every row list, so the columns and the enum must stay aligned.
	 */
	private void createModifyViewer(Composite parent) {

		viewer = new GridTableViewer(parent,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));

		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);

		// Indexed by VIEWERCOLUMN ordinal for the headers, and also handed to the viewer as column
		// properties, which is where the cell modifier gets the VALUE property name it tests.
		String[] columnProperties = model.getColumnProperties();


		GridColumn col1 = new GridColumn(grid,SWT.CENTER);
		col1.setText(columnProperties[VIEWERCOLUMN.NO.ordinal()]);
		col1.setHeaderRenderer(new DSGridHeaderRenderer());
		col1.setCellRenderer(new DSGridCellRenderer());
		col1.setMoveable(true);
		col1.setResizeable(false);
		col1.setWidth(100);
		DSGridColumnModel  colmodel = new DSGridColumnModel(SWT.RIGHT);
		col1.setData(colmodel);

		GridColumn col2 = new GridColumn(grid,SWT.CENTER);
		col2.setText(columnProperties[VIEWERCOLUMN.NAME.ordinal()]);
		col2.setHeaderRenderer(new DSGridHeaderRenderer());
		col2.setCellRenderer(new DSGridCellRenderer());
		col2.setMoveable(true);
		col2.setWidth(100);
		DSGridColumnModel  colmodel2 = new DSGridColumnModel(SWT.LEFT);
		col2.setData(colmodel2);

		// WHERE and NULLS are check columns; their checked state lives on each GridItem, not in
		// the row list, so later code reads it through getChecked.
		GridColumn col3 = new GridColumn(grid,SWT.CHECK | SWT.CENTER);
		col3.setText(columnProperties[VIEWERCOLUMN.WHERE.ordinal()]);
		col3.setHeaderRenderer(new DSGridHeaderRenderer());
		col3.setCellRenderer(new DSGridCellRenderer());
		col3.setMoveable(true);
		col3.setResizeable(false);
		col3.setWidth(50);
		col3.setCheckable(true);
		DSGridColumnModel  colmodel3 = new DSGridColumnModel(SWT.CENTER);
		col3.setData(colmodel3);

		GridColumn col4 = new GridColumn(grid,SWT.CHECK | SWT.CENTER);
		col4.setText(columnProperties[VIEWERCOLUMN.NULLS.ordinal()]);
		col4.setHeaderRenderer(new DSGridHeaderRenderer());
		col4.setCellRenderer(new DSGridCellRenderer());
		col4.setMoveable(true);
		col4.setResizeable(false);
		col4.setWidth(50);
		col4.setCheckable(true);
		DSGridColumnModel  colmodel4 = new DSGridColumnModel(SWT.CENTER);
		col4.setData(colmodel4);

		GridColumn col5 = new GridColumn(grid,SWT.CENTER);
		col5.setText(columnProperties[VIEWERCOLUMN.VALUE.ordinal()]);
		col5.setHeaderRenderer(new DSGridHeaderRenderer());
		col5.setCellRenderer(new DSGridCellRenderer());
		col5.setMoveable(true);
		col5.setWidth(200);
		DSGridColumnModel  colmodel5 = new DSGridColumnModel(SWT.LEFT);
		// In delete mode the value column gets the disabled colour to match the lack of an editor.
		if (model.getModifyMode() == ShowDataModifyModel.MODE_DELETE) {
			colmodel5.setBackground(ShowDataModifyModel.getColorDisable());
		} else {
			colmodel5.setBackground(ShowDataModifyModel.getColorNormal());
		}
		col5.setData(colmodel5);

		GridColumn col6 = new GridColumn(grid,SWT.CENTER);
		col6.setText(columnProperties[VIEWERCOLUMN.TYPE.ordinal()]);
		col6.setHeaderRenderer(new DSGridHeaderRenderer());
		col6.setCellRenderer(new DSGridCellRenderer());
		col6.setMoveable(true);
		col6.setResizeable(false);
		col6.setWidth(100);
		DSGridColumnModel  colmodel6 = new DSGridColumnModel(SWT.LEFT);
		col6.setData(colmodel6);

		GridColumn col7 = new GridColumn(grid,SWT.CENTER);
		col7.setText(columnProperties[VIEWERCOLUMN.LENGTH.ordinal()]);
		col7.setHeaderRenderer(new DSGridHeaderRenderer());
		col7.setCellRenderer(new DSGridCellRenderer());
		col7.setMoveable(true);
		col7.setResizeable(false);
		col7.setWidth(100);

		DSGridColumnModel  colmodel7 = new DSGridColumnModel(SWT.RIGHT);
		col7.setData(colmodel7);

		GridColumn col8 = new GridColumn(grid,SWT.CENTER);
		col8.setText(columnProperties[VIEWERCOLUMN.SCALE.ordinal()]);
		col8.setHeaderRenderer(new DSGridHeaderRenderer());
		col8.setCellRenderer(new DSGridCellRenderer());
		col8.setMoveable(true);
		col8.setResizeable(false);
		col8.setWidth(100);
		DSGridColumnModel  colmodel8 = new DSGridColumnModel(SWT.RIGHT);
		col8.setData(colmodel8);

		GridColumn col9 = new GridColumn(grid,SWT.CENTER);
		col9.setText(columnProperties[VIEWERCOLUMN.DEFAULT.ordinal()]);
		col9.setHeaderRenderer(new DSGridHeaderRenderer());
		col9.setCellRenderer(new DSGridCellRenderer());
		col9.setMoveable(true);
		col9.setResizeable(false);
		col9.setWidth(100);
		DSGridColumnModel  colmodel9 = new DSGridColumnModel(SWT.CENTER);
		col9.setData(colmodel9);

		// Delete mode installs no cell editor or modifier, so values cannot be edited there.
		if (model.getModifyMode() != ShowDataModifyModel.MODE_DELETE) {
			TextCellEditor valueEditor = new TextCellEditor(this.viewer.getGrid());
			// only the VALUE column is editable
			viewer.setCellEditors(new CellEditor[] { null, null, null, null, valueEditor, null, null, null, null, null });
			// The modifier receives property names from this array, so the entry at VALUE's index
			// must compare equal to VALUE, ignoring case.
			viewer.setColumnProperties(columnProperties);
			viewer.setCellModifier(new ICellModifier() {
				// Allows editing only for the VALUE property, and refuses it when the row's type
				// is BLOB, ROWID, DATALINK, DBCLOB, GRAPHIC or VARGRAPHIC; any other type name,
				// including ones not listed anywhere here, is editable.
				public boolean canModify(Object element, String property) {
					boolean rtn = false;
					if(element instanceof List) {
						if(property.equalsIgnoreCase("VALUE")) {
							String type = (String)((List)element).get(VIEWERCOLUMN.TYPE.ordinal());
							if(type.equalsIgnoreCase("BLOB")) {
								rtn = false;
							} else if(type.equalsIgnoreCase("ROWID")) {
								rtn = false;
							} else if(type.equalsIgnoreCase("DATALINK")) {
								rtn = false;
							} else if(type.equalsIgnoreCase("DBCLOB")) {
								rtn = false;
							} else if(type.equalsIgnoreCase("GRAPHIC") || type.equalsIgnoreCase("VARGRAPHIC")) {
								rtn = false;
							} else {
								rtn = true;
							}
						}
					}
					return rtn;
				}

				// Hands the editor the text shown in the cell; a value that is not a cell model is
				// formatted through DSGridCellModel.getText with an empty string for null.
				public Object getValue(Object element, String property) {
					Object rtn = null;
					if(element instanceof List) {
						List row = (List)element;
						if(property.equalsIgnoreCase("VALUE")) {
							rtn = row.get(VIEWERCOLUMN.VALUE.ordinal());
						}
					}
					if(rtn instanceof DSGridCellModel) {
						rtn = ((DSGridCellModel)rtn).getText();
					} else {
						rtn = DSGridCellModel.getText(rtn, (Image)null, (String)null, (Object)null, "");
					}
					return rtn;

				}

				// Unlike canModify and getValue, this receives the GridItem rather than the row
				// list, so it unwraps getData before reading the row.
				public void modify(Object element, String property, Object value) {
					if(element instanceof GridItem) {

						Object data = ((GridItem)element).getData();
						if(data instanceof List) {
							if(property.equalsIgnoreCase("VALUE")) {
								boolean nulls = ((GridItem)element).getChecked(VIEWERCOLUMN.NULLS.ordinal());
								Object valueObj = ((List)data).get(VIEWERCOLUMN.VALUE.ordinal());
								String type = (String)((List)data).get(VIEWERCOLUMN.TYPE.ordinal());
								Object orgValue = ((List)data).get(VIEWERCOLUMN.ORGVALUE.ordinal());
								int length = ((Number)((List)data).get(VIEWERCOLUMN.LENGTH.ordinal())).intValue();
								// A null value skips both the type check and the NULLS adjustment
								// and goes straight to the comparison below.
								if (value != null) {
									if (nulls && value instanceof String) {
										// Typing non-blank text into a row whose NULLS box is
										// checked clears that box, so makeAfterValueList sends the
										// typed value instead of null.
										if (((String)value).trim().length() > 0) {
											((GridItem)element).setChecked(VIEWERCOLUMN.NULLS.ordinal(), !nulls);
										}
									}
									// Converts the text to the column's Java type so later
									// comparison and SQL use typed values; REAL, DOUBLE and
									// DECIMAL all go through Types.DOUBLE. Character types are
									// only length-checked: with length 10, an 11-character entry
									// throws. Types not listed keep the raw string.
									try {
										if(type.equalsIgnoreCase("INTEGER")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.INTEGER);
										} else if(type.equalsIgnoreCase("SMALLINT")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.SMALLINT);
										} else if(type.equalsIgnoreCase("BIGINT")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.BIGINT);
										} else if(type.equalsIgnoreCase("FLOAT")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.FLOAT);
										} else if(type.equalsIgnoreCase("REAL") || type.equalsIgnoreCase("DOUBLE")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.DOUBLE);
										} else if(type.equalsIgnoreCase("DECIMAL")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.DOUBLE);
										} else if(type.equalsIgnoreCase("DATE")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.DATE);
										} else if(type.equalsIgnoreCase("TIME")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.TIME);
										} else if(type.equalsIgnoreCase("TIMESTAMP")) {
											value = JavaToDBUtils.getTypeConv((String)value, Types.TIMESTAMP);
										} else if(type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHARACTER")|| type.equalsIgnoreCase("CLOB")) {
											if(((String)value).length() > length) {
												throw new Exception(NLS_Constants.EXCEPTION_Error_Input_Values);
											}
										}
									} catch(Exception e) {
										// Returning here leaves the row untouched, because nothing
										// has been written back to the row list yet.
										MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_Not_Appropriate_Input_Value + "\n" + e.getMessage());
										return;
									}
								}
								// Marks the cell modified only when the new value differs from the
								// original both as trimmed, case-insensitive text and by equals;
								// otherwise it restores the original and the normal colour.
								// Example: original Integer 5 and input text 5 converted to
								// Integer 5 compare equal, so the cell stays normal.
								if(valueObj instanceof DSGridCellModel) {
									if(orgValue!=null && value==null || orgValue==null && value!=null || 
											(orgValue!=null && value!=null	&& ! orgValue.toString().trim().equalsIgnoreCase(value.toString().trim()) && ! orgValue.equals(value))) {
										((DSGridCellModel)valueObj).setBackground(ShowDataModifyModel.getColorModified());
										((DSGridCellModel)valueObj).setValue(value);
									} else {
										((DSGridCellModel)valueObj).setBackground(ShowDataModifyModel.getColorNormal());
										((DSGridCellModel)valueObj).setValue(orgValue);
									}
									// The same cell model object goes back into the row; for a
									// value slot that is not a cell model, the raw value is stored
									// instead.
									value = valueObj;
								}
								((List)data).set(VIEWERCOLUMN.VALUE.ordinal(), value);
							}

						}
					}


					// The background colour set above is what makeModifiedColumnIndexList and the
					// SQL preview use to detect changes, so the grid is redrawn to show it.
					viewer.update(element,new String[] { property });
					viewer.refresh();
				}});
		}
	}


	/**
	 * Packs each visible column except VALUE, which keeps its fixed 200 width; makeInputModel then
	 * freezes the resulting widths into the layout.
	 */
	private void packColumn(Grid grid) {

		GridColumn col1 = grid.getColumn(VIEWERCOLUMN.NO.ordinal());
		if(col1.isVisible()) {
			col1.pack();
		}
		GridColumn col2 = grid.getColumn(VIEWERCOLUMN.NAME.ordinal());
		if(col2.isVisible()) {
			col2.pack();
		}
		GridColumn col3 = grid.getColumn(VIEWERCOLUMN.WHERE.ordinal());
		if(col3.isVisible()) {
			col3.pack();
		}
		GridColumn col4 = grid.getColumn(VIEWERCOLUMN.NULLS.ordinal());
		if(col4.isVisible()) {
			col4.pack();
		}

		GridColumn col6 = grid.getColumn(VIEWERCOLUMN.TYPE.ordinal());
		if(col6.isVisible()) {
			col6.pack();
		}
		GridColumn col7 = grid.getColumn(VIEWERCOLUMN.LENGTH.ordinal());
		if(col7.isVisible()) {
			col7.pack();
		}
		GridColumn col8 = grid.getColumn(VIEWERCOLUMN.SCALE.ordinal());
		if(col8.isVisible()) {
			col8.pack();
		}
	}

	/**
	 * Builds one row per entry in the column-info result and pairs it with the value at the same
	 * index of the selected row, so the selected row must list values in column-info order and be
	 * at least as long.
	 */
	private void makeInputModel() {
		List colInfoRows = model.getColumnInfoResult().getRows();

		model.getUniqueKeyValueList();
		List selectedRow = model.getSelectedRow(); //Row data seleted

		// Without a selected row, as for an insert, defaultValue supplies a starting value per
		// column.
		if(selectedRow==null || selectedRow.size() <= 0) {
			selectedRow = defaultValue(colInfoRows);
		}

		ArrayList rows = new ArrayList();
		for(int i=0; i<colInfoRows.size(); i++) {
			List colInfoRow = (List)colInfoRows.get(i);
			Object value = (selectedRow != null) ? selectedRow.get(i) : null;
			ArrayList row = new ArrayList();
			row.add(colInfoRow.get(COLUMNINFORESULT.COLNO.ordinal()));//Column No.
			row.add(colInfoRow.get(COLUMNINFORESULT.NAME.ordinal()));//Column title
			// The WHERE slot holds only an empty string; its real state is the item's check box.
			row.add("");//Where
			row.add(colInfoRow.get(COLUMNINFORESULT.NULLS.ordinal()));//Nulls
			DSGridCellModel cellModel = new DSGridCellModel(SWT.NONE);
			cellModel.setValue(value);
			cellModel.setNullValue("");
			row.add(cellModel);
			row.add(colInfoRow.get(COLUMNINFORESULT.COLTYPE.ordinal()));//Data type
			row.add(colInfoRow.get(COLUMNINFORESULT.LENGTH.ordinal()));//character number
			row.add(colInfoRow.get(COLUMNINFORESULT.SCALE.ordinal()));//decimal points
			row.add(colInfoRow.get(COLUMNINFORESULT.DEFAULT.ordinal()));//defalt value
			// The raw value is also kept unwrapped as ORGVALUE, while VALUE wraps it in a cell
			// model, so edits never change the original.
			row.add(value);//Original value
			rows.add(row);
		}

		viewer.setInput(rows);

		// These passes read GridItems, which exist only after setInput; packing before the layout
		// is built lets the loop below capture the packed widths.
		packColumn(viewer.getGrid());

		nullCheck(viewer.getGrid());
		whereCheck(viewer.getGrid());
		gridEdite(viewer.getGrid());

		Grid grid = viewer.getGrid();
		// Each column gets weight zero and a minimum width equal to its current width, so columns
		// keep their packed sizes and stay resizable.
		DSGridLayout layout = new DSGridLayout(false);
		final int cnt = grid.getColumnCount();
		for(int i=0; i<cnt; i++) {
			layout.addColumnData(new ColumnWeightData(0,grid.getColumn(i).getWidth(),true));
		}
		grid.setLayout(layout);

		// WHERE starts hidden and only becomes visible when the Update or Delete radio button is
		// chosen.
		viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).setVisible(false);

	}
	
	/**
	 * Columns whose NULLS text ends in Y start as null; the rest get zero, the current date or
	 * time, or an empty string by type, and any other type null. Example: a SMALLINT column with
	 * NULLS N starts as 0 converted with Types.INTEGER, a DECIMAL as 0.0 with Types.DOUBLE.
	 */
	private List defaultValue(List colInfoRows) {
		ArrayList selectedRow = new ArrayList();
		for(int i=0; i<colInfoRows.size(); i++) {
			List colInfoRow = (List)colInfoRows.get(i);
			String type = (String)colInfoRow.get(COLUMNINFORESULT.COLTYPE.ordinal());
			Object values = null;
			if (colInfoRow.get(COLUMNINFORESULT.NULLS.ordinal()).toString().endsWith("Y")) {
				values = null;
			} else {
				
				if(type.equalsIgnoreCase("INTEGER") 
						|| type.equalsIgnoreCase("FLOAT")
						|| type.equalsIgnoreCase("SMALLINT")
						|| type.equalsIgnoreCase("BIGINT")) {
					values = JavaToDBUtils.getTypeConv("0", Types.INTEGER);
				} else if(type.equalsIgnoreCase("REAL") || type.equalsIgnoreCase("DOUBLE")
						|| type.equalsIgnoreCase("DECIMAL")) {
					values = JavaToDBUtils.getTypeConv("0.0", Types.DOUBLE);
				} else if(type.equalsIgnoreCase("DATE")) {
					// Date and time defaults are the current moment formatted as text and then
					// converted with the same utility the cell modifier uses.
					values = JavaToDBUtils.getTypeConv(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Types.DATE);
				} else if(type.equalsIgnoreCase("TIME")) {
					values = JavaToDBUtils.getTypeConv(new SimpleDateFormat("HH:mm:ss").format(new Date()), Types.TIME);
				} else if(type.equalsIgnoreCase("TIMESTAMP")) {
					values = JavaToDBUtils.getTypeConv(new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.mmmmmm").format(new Date()), Types.TIMESTAMP);
				} else if(type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHARACTER")|| type.equalsIgnoreCase("CLOB")) {
					values = "";
				} else {
					values = null;
				}
			}
			selectedRow.add(values);
		}
		return selectedRow;
	}

	/**
	 * Reads the displayed NULLS text: N rows get no usable box, Y rows are pre-checked exactly
	 * when the loaded value is null, and other text leaves the box unchanged. Delete mode then
	 * disables every NULLS box.
	 */
	private void nullCheck(Grid grid) {

		for(int i=0; i < grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);

			String nulls = item.getText(VIEWERCOLUMN.NULLS.ordinal());
			if(nulls.equalsIgnoreCase("N")) {
				item.setCheckable(VIEWERCOLUMN.NULLS.ordinal(), false);
			} else if(nulls.equalsIgnoreCase("Y")){
				List row = (List)item.getData();
				if(((DSGridCellModel)row.get(VIEWERCOLUMN.VALUE.ordinal())).getValue()==null) {
					item.setChecked(VIEWERCOLUMN.NULLS.ordinal(), true);
				}
				else {
					item.setChecked(VIEWERCOLUMN.NULLS.ordinal(), false);
				}
			}
			if(model.getModifyMode()==ShowDataModifyModel.MODE_DELETE) {
				item.setCheckable(VIEWERCOLUMN.NULLS.ordinal(), false);
			}
		}

	}

	/**
	 * Pre-checks WHERE for rows whose name matches a unique-key column, ignoring case; when the
	 * table has no key columns every row is checked, so the preview's WHERE list then holds every
	 * column name.
	 */
	private void whereCheck(Grid grid) {

		boolean unique =false;

		List uniquekeyCol = makeUniqueKeyColumnNameList();

		for(int i=0; i < grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);

			String where = item.getText(VIEWERCOLUMN.WHERE.ordinal());
			String name  = item.getText(VIEWERCOLUMN.NAME.ordinal());
			List data = (List)item.getData();

			if(uniquekeyCol.size()!=0) {

				for(int j=0; j < uniquekeyCol.size(); j++) {
					if(uniquekeyCol.get(j).toString().equalsIgnoreCase(name)) {
						unique = true;
						break;
					} else {
						unique = false;
					}
				}
				item.setChecked(VIEWERCOLUMN.WHERE.ordinal(), unique);
			} else {
				item.setChecked(VIEWERCOLUMN.WHERE.ordinal(), true);
			}
		}
	}

	/**
	 * Locks the WHERE boxes while the dialog, or the SQL preview, is in insert mode and unlocks
	 * them otherwise; widgetSelected calls it again after every radio change.
	 */
	private void gridEdite(Grid grid){

		for(int i=0; i < grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);
			if(model.getModifyMode()==ShowDataModifyModel.MODE_INSERT
					|| (model.getModifyMode()==ShowDataModifyModel.MODE_SHOWSQL
					&& model.getShowSqlMode()==ShowDataModifyModel.MODE_INSERT) ) {
				item.setCheckable(VIEWERCOLUMN.WHERE.ordinal(), false);
			} else {
				item.setCheckable(VIEWERCOLUMN.WHERE.ordinal(), true);
			}
		}
	}

	/**
	 * Handles two named queries by SQL id and ignores results for other ids. For the modifiability
	 * check, a query error only sets a status message, while an empty result or a rejection by
	 * isModifiableObject shows an error and cancels the dialog.
	 */
	public void receive(ISqlAction action, Object object) {

		PluginInstance pluginInstance = PluginInstance.getInstance();
		if(((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.isModifiable")) {
			if(object instanceof SqlResult) {
				SqlResult result = (SqlResult)object;
				if(result.getException()!=null) {
					pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ShowDataModifyDialog_0 + "...(ACCLIMTB)");
					return;
				}
				if(result.getRows()!=null && result.getRows().size()>0) {
					if(! ShowDataModifyModel.isModifiableObject(result, model.getObjectSchema(), model.getObjectName()) ) {
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_ShowDataModifyDialog_2);
						pluginInstance.setMessage("");
						buttonPressed(Dialog.CANCEL);
					}
				}
				else {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_ShowDataModifyDialog_1);
					pluginInstance.setMessage("");
					buttonPressed(Dialog.CANCEL);
				}
			}
		}
		else if(((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.GetAuthId")) {
			// Supplies the user and password that showDataUpdateProecss connects with. On a query
			// error the connection's own user and password are used; on an empty result the dialog
			// is cancelled.
			if(object instanceof SqlResult) {
				SqlResult result = (SqlResult)object;
				if(result.getException()!=null) {
					model.setAID(
							pluginInstance.getConnectionInfo(model.getConnectionKey()).getUser());
					model.setAPWD(
							pluginInstance.getConnectionInfo(model.getConnectionKey()).getPassword());
				}
				else if(result.getRows()!=null && result.getRows().size()>0) {
					List rows = result.getRows();
					List row = (List)rows.get(0);
					// The first result row carries the id in its first column and a hex-encoded
					// password in its second.
					model.setAID((String)row.get(0));
					String apwd = (String)row.get(1);
					if (apwd != null) {
						// The hex text is turned into bytes and decrypted with the license key,
						// then retried with the customer name as key if that gives null; a final
						// null leaves APWD null, which makes buttonPressed refuse OK.
						LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
						if (licInfo != null) {
							String rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(apwd), licInfo.getKey());
							if (rtn == null) {
								rtn = PluginInstance.decrypt(
										BytesUtils.getBytesOfHexaString(apwd), 
										licInfo.getCustomerName());
							}
							apwd = rtn;
						}
					}
					model.setAPWD(apwd);
				}
				else {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_ShowDataModifyDialog_1);
					pluginInstance.setMessage("");
					buttonPressed(Dialog.CANCEL);
				}
			}
		}
	}

	/**
	 * Show SQL uses the id CLIENT_ID + 1, which buttonPressed treats as the preview action; OK is
	 * left out in SHOWSQL mode so that mode can only preview.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.CLIENT_ID + 1, NLS_Constants.LABEL_SHOW_SQL, true);	
		if (model.getModifyMode() != ShowDataModifyModel.MODE_SHOWSQL) {
			createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Both OK and preview go through this branch; Cancel and other ids go straight to the base
		// Dialog.
		if(buttonId == IDialogConstants.OK_ID || buttonId == IDialogConstants.CLIENT_ID + 1) {
			// OK needs credentials from receive, so a missing id or password shows a warning and
			// keeps the dialog open.
			if(buttonId == IDialogConstants.OK_ID && 
					(model.getAID() == null || model.getAPWD() ==null)) {
				MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_ShowDataModifyDialog_0);
				return;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			String message = "";
			if(buttonId == IDialogConstants.OK_ID) {
				switch(model.getModifyMode()) {
				case ShowDataModifyModel.MODE_INSERT:
					message = " " + NLS_Constants.MESSAGE_Do_you_want_to_INSERT;
					break;
				case ShowDataModifyModel.MODE_UPDATE:
					message = " " + NLS_Constants.MESSAGE_Do_you_want_to_UPDATE;
					break;
				case ShowDataModifyModel.MODE_DELETE:
					message = " " + NLS_Constants.MESSAGE_Do_you_want_to_UPDATE;
					break;
				}
			} 
			// OK asks for confirmation and the preview button skips it; with no OK button in
			// SHOWSQL mode, only the preview reaches the block below there.
			boolean process = false;
			if(! (model.getModifyMode()==ShowDataModifyModel.MODE_SHOWSQL) 
					&& ! (buttonId == IDialogConstants.CLIENT_ID + 1) 
					) {
				process = MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, message);
			} 
			
			if(process || (buttonId == IDialogConstants.CLIENT_ID + 1) ){

				// Each value list is built from the grid items in row order, so index i matches
				// column i of the column-info result; before values and key values come from
				// ORGVALUE, so they reflect the row as loaded.
				List columnNameList = makeColumnNameList();
				List afterDataValue = makeAfterValueList();
				List beforeDataValue = makeBeforeValueList();
				List uniqueKeyColNameList = makeUniqueKeyColumnNameList();
				List uniqueKeyValueList = makeUniqueKeyValueList(uniqueKeyColNameList);
				List modifiedColumnIndexList = makeModifiedColumnIndexList();

				// Copies the connection's address, port, database and user into the model for the
				// SQL processes.
				IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
				model.setAddress(connInfo.getIpAddress());
				model.setPort(connInfo.getPort());
				model.setDatabase(connInfo.getDatabase());
				model.setUID(connInfo.getUser());

				model.setAfterColumnList(columnNameList);
				model.setAfterValueList(afterDataValue);
				// The same name list serves as both before and after column list.
				model.setBeforeColumnList(columnNameList);
				model.setBeforeValueList(beforeDataValue);
				model.setUniqueKeyColumnList(uniqueKeyColNameList);
				model.setUniqueKeyValueList(uniqueKeyValueList);
				model.setUpdateColumnIndexList(modifiedColumnIndexList);
				if (connInfo instanceof ConnectionInfoORACLE) {
					model.setRole(((ConnectionInfoORACLE)connInfo).getRole());
				}
				if(buttonId == IDialogConstants.CLIENT_ID + 1) {
					try {
						List rtn = new ArrayList();
						List col = new ArrayList();
						List values = new ArrayList();

						Grid grid = viewer.getGrid();
						for(int i=0; i<grid.getItemCount(); i++) {
							GridItem item = grid.getItem(i);
							List row = (List)item.getData();
							Object nulls = row.get(VIEWERCOLUMN.NULLS.ordinal());
							DSGridCellModel value = (DSGridCellModel)row.get(VIEWERCOLUMN.VALUE.ordinal());
							// The preview keeps only changed columns. A non-null original now
							// marked NULL adds a null value; a cell coloured modified, or a null
							// original with its NULLS box cleared, adds the displayed text.
							// Example: if only the second of three columns was edited, col holds
							// that name and values its text.
							if(model.getBeforeValueList().get(i) != null && item.getChecked(VIEWERCOLUMN.NULLS.ordinal()) == true) {
								col.add(row.get(VIEWERCOLUMN.NAME.ordinal()));
								values.add(null);
							} else if(	(value.getBackground()!=null && value.getBackground().equals(ShowDataModifyModel.getColorModified())) ||
									(model.getBeforeValueList().get(i) == null && item.getChecked(VIEWERCOLUMN.NULLS.ordinal()) == false)){
								col.add(row.get(VIEWERCOLUMN.NAME.ordinal()));
								values.add(value.getText());
							}
							// WHERE names come from the check boxes, which the user may change in
							// update and delete previews.
							if(item.getChecked(VIEWERCOLUMN.WHERE.ordinal())) {
								rtn.add(row.get(VIEWERCOLUMN.NAME.ordinal()));
							}
						}

						// For an insert preview the full lists set above stay in place; for update
						// and delete previews the changed-column lists and the checked WHERE
						// columns replace them.
						if (model.getShowSqlMode()!=ShowDataModifyModel.MODE_INSERT) {
							model.setAfterColumnList(col);
							model.setAfterValueList(values);
							model.setUniqueKeyColumnList(rtn);
							model.setUniqueKeyValueList(makeUniqueKeyValueList(rtn));
						}
						ShowSqlProecss.process(model);
						String sql = ShowSqlProecss.getSql();
						DDLViewDialog dialog = new DDLViewDialog(getShell(), SWT.RESIZE | SWT.MAX);
						dialog.setTitle(NLS_Constants.LABEL_SHOW_SQL);
						dialog.setInitialSize(450, 300);
						// The generated SQL is reformatted by SQLRealigner and shown in a blocking
						// DDLViewDialog bound to the same connection key.
						dialog.setTextString(SQLRealigner.realign(sql));
						dialog.setBlockOnOpen(true);
						dialog.setConnectionKey(model.getConnectionKey());
						dialog.open();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Runs the change and then reports completion; any exception skips the
						// completion message.
						showDataUpdateProecss(model);
						MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.TEXT_COMPLETED);
					}
					catch(CancellationException e) {
						// The user declined to apply the change to several rows, so the dialog stays open.
						return;
					}
					catch(Exception e) {
						// Shows the failure text and keeps the dialog open so the user can adjust
						// the values.
						MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e.getMessage());
						return;
					}
				}
				// For the preview id the base Dialog takes no action, so the dialog stays open;
				// for OK it closes the dialog with the OK return code.
				super.buttonPressed(buttonId);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Opens its own connection as the user from receive rather than reusing the browsing session,
	 * with read-committed isolation and auto-commit turned off.
	 */
	private void showDataUpdateProecss(ShowDataModifyModel model) throws Exception {
		String user = model.getAID();
		String password = model.getAPWD();
		Utils.getLocalIP();

		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());

		Connection con = null;
		final Properties prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		// Oracle connection
		if(connInfo.getKindOfDB() == 3) {
			// Extra driver properties for this database kind: the model's role, when set, goes in
			// as internal_logon, plus a prefetch size and a fetch-size flag.
			String role = model.getRole();
			if (role != null) {
				prop.put("internal_logon", role);
			}
			prop.put("defaultRowPrefetch", "200");
			prop.put("useFetchSizeWithLongColumn", "true");
		}

		con = connInfo.getConnection(prop);
		try {
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			con.setAutoCommit(false);

			// getTableColumnTypes runs on the connection before any insert, select, update or
			// delete issued through the same RunSQL instance.
			RunSQL runSql = new RunSQL(model);
			runSql.getTableColumnTypes(con);
			if(model.getModifyMode()==ShowDataModifyModel.MODE_INSERT) {
				runSql.insertQuery(con);
			} else {
				boolean bProcess = true;
				// Update and delete first count the matching rows: zero throws a not-found error,
				// more than one asks the user, and a refusal throws CancellationException, which
				// buttonPressed catches to keep the dialog open without an error.
				int rowCnt = runSql.selectQuery(con, model.getObjectSchema() + "." + model.getObjectName()).size();
				if(rowCnt==0) {
					throw new ShowDataUpdateException(NLS_Constants.TEXT_DATANOTFOUND);
				} else if(rowCnt>1) {
					bProcess = MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, 
							NLS_Constants.MESSAGE_Confirm_Apply_MultiRows
							);
					if(!bProcess) {
						throw new CancellationException();
					}
				}
				if(bProcess) {
					if(model.getModifyMode() == ShowDataModifyModel.MODE_UPDATE) {
						runSql.updateQuery(con);
					} else if(model.getModifyMode()==ShowDataModifyModel.MODE_DELETE) {
						runSql.deleteQuery(con);
					}
				}
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// resetConnection runs whether the work succeeded or threw.
			if(con!=null) {
				connInfo.resetConnection(con);
			}
		}
	}


	/**
	 * Names come from the metadata rather than the grid; the grid rows were built from the same
	 * metadata in the same order.
	 */
	private List makeColumnNameList() {

		ArrayList rtn = new ArrayList();
		List rows = model.getColumnInfoResult().getRows();
		for(int i=0; i<rows.size(); i++) {
			List row = (List)rows.get(i);
			rtn.add(row.get(COLUMNINFORESULT.NAME.ordinal()));
		}
		return rtn;
	}

	/**
	 * A checked NULLS box gives null whatever the cell shows; otherwise the cell's current value,
	 * unwrapped from its cell model, is used.
	 */
	private List makeAfterValueList() {
		ArrayList rtn = new ArrayList();
		Grid grid = viewer.getGrid();
		for(int i=0; i<grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);
			if(item.getChecked(VIEWERCOLUMN.NULLS.ordinal())==false) {
				List row = (List)item.getData();
				Object value = row.get(VIEWERCOLUMN.VALUE.ordinal());
				if(value instanceof DSGridCellModel) {
					value = ((DSGridCellModel)value).getValue();
				}
				rtn.add(value);
			} else {
				rtn.add(null);
			}
		}
		return rtn;
	}

	/**
	 * Collects the ORGVALUE slot of each row, the value as loaded before any edit.
	 */
	private List makeBeforeValueList() {
		ArrayList rtn = new ArrayList();
		Grid grid = viewer.getGrid();

		for(int i=0; i<grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);
			List row = (List)item.getData();
			Object value = row.get(VIEWERCOLUMN.ORGVALUE.ordinal());

			if(value instanceof DSGridCellModel) {
				value = ((DSGridCellModel)value).getValue();
			}
			rtn.add(value);
		}
		return rtn;
	}

	/**
	 * Takes key column names in result order while COLSEQ keeps rising and stops at the first
	 * value that does not. Example: COLSEQ 1, 2, 1, 2 yields only the first two names. A null or
	 * empty result gives an empty list.
	 */
	private List makeUniqueKeyColumnNameList() {
		ArrayList rtn = new ArrayList();
		int colseq = -1;
		if( model.getUniqueKeyResult()!=null) {
			List rows = model.getUniqueKeyResult().getRows();
			if(rows!=null && rows.size()>0) {
				Iterator iter = rows.iterator();
				while(iter.hasNext()) {
					List row = (List)iter.next();
					int seq = ((Number)row.get(UNIQUEKEYRESULT.COLSEQ.ordinal())).intValue();
					if(colseq>=seq){
						return rtn;
					}
					rtn.add(row.get(UNIQUEKEYRESULT.COLNAME.ordinal()));
					colseq = seq;
				}
			}
		}
		return rtn;
	}

	/**
	 * Looks up each key name in the grid, ignoring case, and takes that row's original value; a
	 * name with no matching row adds nothing, so the result can be shorter than the name list.
	 */
	private List makeUniqueKeyValueList(List uniqueKeyColumnNameList) {
		ArrayList rtn = new ArrayList();
		Grid grid = viewer.getGrid();

		if(uniqueKeyColumnNameList!=null && uniqueKeyColumnNameList.size()>0) {
			Iterator iter = uniqueKeyColumnNameList.iterator();
			while(iter.hasNext()) {
				String keyColumn = (String)iter.next();
				for(int i=0; i<grid.getItemCount(); i++) {
					GridItem item = grid.getItem(i);
					List row = (List)item.getData();
					String column = (String)row.get(VIEWERCOLUMN.NAME.ordinal());
					if(keyColumn.equalsIgnoreCase(column)) {
						Object value = row.get(VIEWERCOLUMN.ORGVALUE.ordinal());
						if(value instanceof DSGridCellModel) {
							value = ((DSGridCellModel)value).getValue();
						}
						rtn.add(value);
						break;
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * Returns the row indexes whose VALUE cell carries the modified colour set by the cell
	 * modifier.
	 */
	private List makeModifiedColumnIndexList() {
		ArrayList rtn = new ArrayList();
		Grid grid = viewer.getGrid();


		for(int i=0; i<grid.getItemCount(); i++) {
			GridItem item = grid.getItem(i);
			List row = (List)item.getData();
			Object value = row.get(VIEWERCOLUMN.VALUE.ordinal());
			if(value instanceof DSGridCellModel) {
				if( ((DSGridCellModel)value).getBackground()!=null && 
						((DSGridCellModel)value).getBackground().equals(ShowDataModifyModel.getColorModified())) {
					rtn.add(Integer.valueOf(i));
				}
			}
		}
		return rtn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Takes effect only if called before configureShell runs.
	 */
	public void setInitialSize(Point newSize) {
		initSize = newSize;
	}

	/**
	 * Applied only in configureShell, so it must be set before the shell is created.
	 */
	public void setImage(Image image) {
		this.image = image;
	}


	public void setInitialSize(int x, int y) {
		this.initSize = new Point(x, y);
	}

	public Point getInitialSize() {
		return initSize;
	}

	public Image getImage() {
		return image;
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Radio buttons fire for both the newly selected and the deselected button; the getSelection
	 * check keeps only the new one. It sets the preview mode, shows WHERE for update and delete,
	 * and then refreshes checkability through gridEdite.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Button) {
			Button bt = (Button)e.getSource();
			if(bt.getSelection()){
				selectBt = bt.getText();
				if(selectBt.equalsIgnoreCase("Insert")) {
					model.setShowSQLMode(ShowDataModifyModel.MODE_INSERT);
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).pack();
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).setVisible(false);
				} else if(selectBt.equalsIgnoreCase("Update")) {
					model.setShowSQLMode(ShowDataModifyModel.MODE_UPDATE);
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).pack();
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).setVisible(true);
				} else if(selectBt.equalsIgnoreCase("Delete")) {
					model.setShowSQLMode(ShowDataModifyModel.MODE_DELETE);
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).pack();
					viewer.getGrid().getColumn(VIEWERCOLUMN.WHERE.ordinal()).setVisible(true);
				}
				gridEdite(viewer.getGrid());
				
			}
		}

	}

	/**
	 * Column positions within each row of the column-info result; the ordinals must follow the
	 * query's column order.
	 */
	private enum COLUMNINFORESULT{
		COLNO
		, NAME
		, COLTYPE
		, LENGTH
		, SCALE
		, NULLS
		, DEFAULT
	};

	/**
	 * Column positions within each unique-key result row; only COLSEQ and COLNAME are read here.
	 */
	private enum UNIQUEKEYRESULT{
		TBCREATOR
		, TBNAME
		, INDSCHEMA
		, INDNAME
		, COLSEQ
		, COLNAME
		, UNIQUERULE
		, COLTYPE
		, LENGTH
		, SCALE
	};  

	/**
	 * Index layout of each grid row list and of the grid columns; ORGVALUE has no grid column and
	 * holds the loaded value.
	 */
	private enum VIEWERCOLUMN{
		NO
		, NAME
		, WHERE
		, NULLS
		, VALUE
		, TYPE
		, LENGTH
		, SCALE
		, DEFAULT
		, ORGVALUE
	};




}
