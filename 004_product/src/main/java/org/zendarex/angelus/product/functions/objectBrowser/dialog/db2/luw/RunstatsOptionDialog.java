/*
 * Builds DB2 RUNSTATS command text from three tabs (column statistics, index statistics and access
 * option) and either shows it in an SQL viewer or runs it through an Admin_CMD_Job. The caller
 * must set id, connectionKey, paramMap and paramMapList before the dialog area is created, because
 * tab creation and init read them directly. With an empty paramMapList, init queries the catalog
 * asynchronously and each tab fills its own table in receive. With a non-empty list, no query
 * runs, the "selected" controls are disabled, and one command per object is produced. The outer
 * toString calls getCommandString, which concatenates each tab's toString and stops early when a
 * tab returns warningStr.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserBaseSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.job.Admin_CMD_Job;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * The JFace Dialog hooks used are configureShell, createDialogArea, createButtonsForButtonBar and
 * buttonPressed; all command text comes from toString.
 */
public class RunstatsOptionDialog extends Dialog {
	/* Connection / ID / Parameter 변수 */
	private String connectionKey = null;
	/**
	 * Compared with equals in createDialogTabItem, init and the index tab, so it must be set
	 * (non-null) before open; only the table and index ids shown change behaviour.
	 */
	private String id = null;
	/**
	 * Single-object parameters: "__SCHEMA__" and "__NAME__" name the table, and
	 * "__INDSCHEMA__"/"__INDNAME__" pick the index to preselect; also passed unchanged to both
	 * catalog queries.
	 */
	private HashMap paramMap = null;
	/**
	 * Must be non-null, since size() is called without a check; empty means single-object mode and
	 * non-empty means one command per map.
	 */
	private List<HashMap<String,Object>> paramMapList = null;
	
	private CTabFolder tabFolder = null;
	/**
	 * Stays null unless id is the table Runstats id; getCommandString and disableOptionControl
	 * test for that.
	 */
	private ColumnComposite columnComposite = null;
	private IndexComposite indexComposite = null;
	private OptionComposite optionComposite = null;
	
	private String title;
	
	/**
	 * Sentinel returned by the column or index tab's toString when a "selected" mode has no row
	 * checked; callers detect it by exact equals, so it must never be a valid command prefix.
	 */
	private static final String warningStr = "< WARNING! NO SELECTED ANY COLUMN >";
	
	public RunstatsOptionDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, maximizable and resizable, with the default Dialog buttons area added
		// later.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE );
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell); 
		// The title, if set, must be set before open, because configureShell runs once when the
		// shell is created.
		if(title != null) newShell.setText("Runstats : "+title);
		else newShell.setText("Runstats");
		
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Runstats.png"));
		
		// The same 500x600 point is both the minimum size and the assumed size used to centre on
		// the parent.
		Point thisSize = new Point(500,600);
		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		// Centres on the parent using the minimum size, not the laid-out size; e.g. parent at
		// (100,50) sized 1000x800 gives x = 100 + (500 - 250) = 350 and y = 50 + (400 - 300) =
		// 150.
		int newLocationX = parentPoint.x+ ((parentSize.x/2)-(thisSize.x/2));
		int newLocationY = parentPoint.y+ ((parentSize.y/2)-(thisSize.y/2));
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero spacing and margins except 10 pixels on top, so the tab folder fills the dialog
		// area.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom =0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight =0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		// The tab folder gets the grab-both GridData, so it takes all space the dialog is resized
		// to.
		tabFolder = new CTabFolder(composite,SWT.TOP|SWT.BORDER|SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(data);
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		// Tabs are created before the theme colours and fonts below are applied.
		createDialogTabItem(tabFolder);
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	private void createDialogTabItem(Composite parent) {
		// The column tab exists only for table Runstats; for other ids the first tab is the index
		// tab.
		if(id.equals("LUW.catalog.object.Table.Runstats")) {
			columnComposite = new ColumnComposite(parent,SWT.NONE);
			
			CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
			tabItem.setText(NLS_Constants.LABEL_COLUMN);
			tabItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Columns.png"));
			tabItem.setToolTipText(NLS_Constants.TOOLTIP_Column_Statistics_Option);
			// Disposing the tab item also disposes its composite if it is still alive; the same
			// pattern is used for each tab.
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if(control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});
			tabItem.setControl(columnComposite);
		}
		
		// The index tab is created for every id, so indexComposite is non-null after this method.
		indexComposite = new IndexComposite(parent,SWT.NONE);
		CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
		tabItem.setText(NLS_Constants.LABEL_INDEX);
		tabItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Index.png"));
		tabItem.setToolTipText(NLS_Constants.TOOLTIP_Index_Statistics_Option);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setControl(indexComposite);
		
		// The option tab is created for every id, so its access clause ends every command.
		optionComposite = new OptionComposite(parent, SWT.NONE);
		CTabItem optionTabItem = new CTabItem(tabFolder,SWT.NONE);
		optionTabItem.setText(NLS_Constants.LABEL_OPTION);
		optionTabItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Option.png"));
		optionTabItem.setToolTipText(NLS_Constants.TOOLTIP_STATISTICS_OPTION);
		optionTabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		optionTabItem.setControl(optionComposite);
		
		// Index 0 is the column tab for the table id and the index tab otherwise.
		tabFolder.setSelection(0);
		// Runs after all three composites exist, because it hands them to query actions and may
		// disable their controls.
		init();
	}
	
	private void init() {
		PluginInstance.getInstance();
		// Column list query runs only for the table id in single-object mode; its result reaches
		// columnComposite.receive, which builds the rows.
		if(id.equals("LUW.catalog.object.Table.Runstats") && paramMapList.size() == 0) {
			ObjectBrowserBaseSqlAction action = new ObjectBrowserBaseSqlAction();
			action.setConnectionKey(connectionKey);
			action.setParameterMap(paramMap);
			action.setSqlId("LUW.catalog.object.sql.Runstats.GetColumns");
			action.setTarget(columnComposite);
			try {
				// A dispatch failure is only printed, leaving the column table empty with no
				// message to the user.
				ThreadDispatcher.async(action,"RunstatsGetColumn");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// In single-object mode the index list is always queried; in multi-object mode no catalog
		// data is loaded and the "selected" options are disabled instead, since one set of column
		// or index rows cannot fit several tables.
		if(paramMapList.size() == 0) {
			ObjectBrowserBaseSqlAction action = new ObjectBrowserBaseSqlAction();
			action.setConnectionKey(connectionKey);
			action.setParameterMap(paramMap);
			action.setSqlId("LUW.catalog.object.sql.Runstats.GetIndexes");
			action.setTarget(indexComposite);
			try {
				ThreadDispatcher.async(action,"RunstatsGetIndex");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			disableOptionControl();
		}
	}
	
	/**
	 * columnComposite may be null (non-table id) or disposed; indexComposite is created for every
	 * id, so it is not checked.
	 */
	private void disableOptionControl() {
		if(columnComposite != null && !columnComposite.isDisposed()) {
			columnComposite.disableOptionControl();
		}
		indexComposite.disableOptionControl();
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OPEN_ID is reused as the "show command" button; OK runs RUNSTATS and CANCEL closes
		// through the default handling.
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_COMMAND, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_RUNSTATS, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	} 

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// Single-object mode sends the whole command as one string; multi-object mode splits
			// it into separate commands.
			if(paramMapList.size() == 0) {
				// Only single-object mode can reach warningStr here, so it is checked before
				// asking to run.
				if(this.toString().equals(warningStr)) {
					MessageDialog.openInformation(getShell(),warningStr,warningStr);
					return;
				}
				if(MessageDialog.openConfirm(getShell(),NLS_Constants.DIALOG_Confirm,
						NLS_Constants.MESSAGE_ConfirmProcessLongJob,
						NLS_Constants.MESSAGE_RunstatsOptionDialog_1
						)) {
					// The job receives the full text, including newlines and tabs, as one command.
					Admin_CMD_Job job = new Admin_CMD_Job("Runstats");
					job.setConnectionKey(this.connectionKey);
					job.setCommand(this.toString());
					
					// The progress dialog is shown only if the active part adapts to the site
					// progress service; the job is scheduled either way.
					IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchSiteProgressService siteps = win.getPartService().
															getActivePart().getAdapter(
																	IWorkbenchSiteProgressService.class);
					if(siteps != null) {
						siteps.showInDialog(this.getShell(), job);
					}
					// done may run outside the UI thread, so both results are shown through
					// Display.asyncExec; any status without an attached throwable is reported as
					// completed.
					job.addJobChangeListener(new JobChangeAdapter() {
						public void done(IJobChangeEvent event) {
							IStatus status = event.getResult();
							Throwable t = status.getException();
							
							if(t != null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										// Uses the plugin window's shell because this dialog is
										// closed right after scheduling.
										MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Runstats_error, t);
									}
								});
							}else {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										MessageDialog.openInformation(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Runstats_Completed);
									}
								});
							}
						}
					});
					// The dialog closes immediately after scheduling; results arrive later through
					// the listener above.
					job.schedule();
					this.close();
				}
				// This break ends the single-object branch; the one after the else ends the
				// multi-object branch.
				break;
			}else {
				// toString ends each object's command with ";" and separates them with blank
				// lines; e.g. tables S1.T1 and S2.T2 split into "RUNSTATS ON TABLE S1.T1..." and
				// "\n\nRUNSTATS ON TABLE S2.T2...", with the trailing empty piece dropped by
				// String.split.
				String commands = this.toString();
				String[] commandsArr = commands.split(";");
				if(commandsArr.length > 0) {
					// No warningStr check here: in this mode the "selected" radios are disabled
					// and the tab getters ignore disabled buttons, so the warning paths are not
					// reached.
					if(MessageDialog.openConfirm(getShell(),NLS_Constants.DIALOG_Confirm,
							NLS_Constants.MESSAGE_ConfirmProcessLongJob,
							NLS_Constants.MESSAGE_RunstatsOptionDialog_1
							)) {
						Admin_CMD_Job job = new Admin_CMD_Job("Runstats");
						job.setConnectionKey(this.connectionKey);
						// Each array element becomes a separate command for the job, unlike
						// setCommand in the single-object branch.
						job.setCommands(commandsArr);
						
						IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchSiteProgressService siteps = win.getPartService().
																getActivePart().getAdapter(
																		IWorkbenchSiteProgressService.class);
						if(siteps != null) {
							siteps.showInDialog(this.getShell(), job);
						}
						job.addJobChangeListener(new JobChangeAdapter() {
							public void done(IJobChangeEvent event) {
								IStatus status = event.getResult();
								Throwable t = status.getException();
								
								if(t != null) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Runstats_error, t);
										}
									});
								}else {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											MessageDialog.openInformation(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_Runstats_Completed);
										}
									});
								}
							}
						});
						job.schedule();
						this.close();
					}
				}
			}
			break;
		case IDialogConstants.OPEN_ID:
			// The viewer is created before the warning check; on warning it is simply not opened.
			SQLViewDialog dialog = new SQLViewDialog(getShell(),SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE );
			dialog.setTitle(NLS_Constants.DIALOG_Show_Runstats_command);
			if(this.toString().equals(warningStr)) {
				MessageDialog.openInformation(getShell(),warningStr,warningStr);
				return;
			}
			// Shows exactly the text the OK button would run, in single- or multi-object form.
			dialog.setTextString(this.toString());
			dialog.setConnectionKey(this.connectionKey);
			dialog.setBlockOnOpen(true);
			dialog.setShowExplainButton(false);
			dialog.open();
			break;
		default:
			// CANCEL and any other id fall back to Dialog's handling, which closes the dialog for
			// CANCEL.
			super.buttonPressed(buttonId);
			break;
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Read only in configureShell, so it has effect only if set before open.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getId() {
		return id;
	}

	/**
	 * Must be set before open; the tab set, the queries and the index preselection all depend on
	 * it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public HashMap getParamMap() {
		return paramMap;
	}

	/**
	 * Must hold String values under "__SCHEMA__" and "__NAME__" in single-object mode, since
	 * toString casts and trims them.
	 */
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}
	
	public List<HashMap<String, Object>> getParamMapList() {
		return paramMapList;
	}

	/**
	 * Must be set (empty for single-object) before open; its emptiness is read by init, both tabs'
	 * enable toggles and toString.
	 */
	public void setParamMapList(
			List<HashMap<String, Object>> paramMapList) {
		this.paramMapList = paramMapList;
	}
	
	/**
	 * Sizes each column to its current content, so it is called after rows are added.
	 */
	private void packColumns(Table table) {
		int columnCount = table.getColumnCount();
		for(int i = 0; i < columnCount; i++) {
			TableColumn tableColumn = table.getColumn(i);
			tableColumn.pack();
		}
	}
	
	/**
	 * Single-object form of the same clause order as getCommandString, reading schema and name
	 * from paramMap.
	 */
	public String toString_old() {
		boolean isAppendedColumn = false;
		
		StringBuffer command = new StringBuffer("RUNSTATS ON TABLE ");
		String schema = ((String)paramMap.get("__SCHEMA__")).trim();
		String name = ((String)paramMap.get("__NAME__")).trim();
		command.append(schema+"."+name+"\n");
		
		if(columnComposite != null) {
			if(columnComposite.toString().equals(warningStr)) return warningStr; 
			command.append(columnComposite.toString());
			if(!columnComposite.isNoRunstats()) {
				isAppendedColumn = true;
			}
		}
		
		if(indexComposite != null && !indexComposite.isNoStatisticsIndexes()) {
			addTabCharacters(command,1);
			if(isAppendedColumn) {
				command.append("AND ");
			}else {
				command.append("FOR ");
			}
			
			if(indexComposite.toString().equals(warningStr)) return warningStr;
			command.append(indexComposite.toString());
		}
		
		if(optionComposite != null) {
			command.append(optionComposite.toString());
		}
		return command.toString();
	}
	
	/**
	 * Every map gets the same tab settings; e.g. two maps give "RUNSTATS ON TABLE
	 * S1.T1\n...;\n\nRUNSTATS ON TABLE S2.T2\n...;" while single-object mode has no ";". If a tab
	 * returns warningStr in single-object mode, the whole result equals warningStr, which
	 * buttonPressed tests.
	 */
	public String toString() {
		StringBuffer command = new StringBuffer();
		if(paramMapList.size() != 0) {
			for(int i=0; i<paramMapList.size(); i++) {
				HashMap<String, Object> parameters = paramMapList.get(i);
				// Each map must hold String values under these keys; a missing key throws
				// NullPointerException at trim.
				String schema = ((String)parameters.get("__SCHEMA__")).trim();
				String name = ((String)parameters.get("__NAME__")).trim();
				command.append(getCommandString(schema, name)).append(";");
				if(i != (paramMapList.size() - 1)) {
					command.append("\n\n");
				}
			}
		}else {
			String schema = ((String)paramMap.get("__SCHEMA__")).trim();
			String name = ((String)paramMap.get("__NAME__")).trim();
			command.append(getCommandString(schema, name));
		}
		return command.toString();
	}
	
	/**
	 * Clause order is table name, column clauses, index clause, access option; e.g. all columns,
	 * DETAILED all indexes and write access give "RUNSTATS ON TABLE S.T\n\tON ALL COLUMNS\n\tAND
	 * DETAILED INDEX ALL \n\tALLOW WRITE ACCESS ".
	 */
	private String getCommandString(String schema, String name) {
		// Set when the column tab contributes clauses, which decides whether the index clause
		// starts with "AND " or "FOR ".
		boolean isAppendedColumn = false;
		StringBuffer command = new StringBuffer("RUNSTATS ON TABLE ");
		command.append(schema+"."+name+"\n");
		
		if(columnComposite != null) {
			// A column tab with nothing checked in a "selected" mode aborts the whole command with
			// warningStr.
			if(columnComposite.toString().equals(warningStr)) return warningStr; 
			command.append(columnComposite.toString());
			if(!columnComposite.isNoRunstats()) {
				isAppendedColumn = true;
			}
		}
		
		// The index clause is skipped only while "No Index Statistics" is both enabled and
		// selected; for index Runstats that radio is disabled, so the clause is always written.
		if(indexComposite != null && !indexComposite.isNoStatisticsIndexes()) {
			addTabCharacters(command,1);
			if(isAppendedColumn) {
				command.append("AND ");
			}else {
				command.append("FOR ");
			}
			
			if(indexComposite.toString().equals(warningStr)) return warningStr;
			command.append(indexComposite.toString());
		}
		
		// The access option clause comes last and has no trailing newline.
		if(optionComposite != null) {
			command.append(optionComposite.toString());
		}
		return command.toString();
	}
	
	/**
	 * Appends identifierLevel tab characters; zero or a negative level appends nothing.
	 */
	private void addTabCharacters(StringBuffer sbData,int identifierLevel) {
		for(int i=0 ; i < identifierLevel; i++) {
			sbData.append("\t");
		}
	}

	/**
	 * Column statistics tab; as an ISqlActionTarget it receives the column query result and turns
	 * it into checkbox rows.
	 */
	private class ColumnComposite extends Composite implements ISqlActionTarget{
		private Button chk_NoRunstats = null;
		private Button radio_collectAllColumns = null;
		private Button radio_collectKeyColumns = null;
		private Button radio_collectSelectedColumns = null;
		private Button chk_distributionStatistics = null;
		private Button radio_onAllColumns = null;
		private Button radio_onKeyColumns = null;
		private Button radio_onSelectedColumns = null;
		private Text textNumFreqvalues = null;
		private Text textNumQuantile = null;
		private Table columnTable = null;
		
		/**
		 * Widgets for one table row, stored as the TableItem's data; the boolean getters return
		 * false while a widget is absent.
		 */
		private class ColumnItemModel {
			public Button basicCheck = null;
			public Button distCheck = null;
			public Button likeCheck = null;
			public String columnName = null;
			public Text freqValueText = null;
			public Text quantileText = null;
			
			public boolean isBasicCheck() {
				if(basicCheck == null) return false;
				return basicCheck.getSelection();
			}
			public boolean isDistCheck() {
				if(distCheck == null) return false;
				return distCheck.getSelection();
			}
			public boolean isLikeCheck() {
				if(likeCheck == null) return false;
				return likeCheck.getSelection();
			}
			public String getColumnName() {
				return columnName;
			}
			/**
			 * Returns the trimmed text whether or not the field is enabled, so disabled but filled
			 * fields still reach the command.
			 */
			public String getFreqValue() {
				if(freqValueText == null) return null;
				return freqValueText.getText().trim();
			}
			public String getQuantile() {
				if(quantileText == null) return null;
				return quantileText.getText().trim();
			}
		}
		
		/**
		 * One instance per row, bound to that row's model, which keeps Basic and Like exclusive
		 * and ties the two number fields to Distribution.
		 */
		private class ColumnSelectionListener implements SelectionListener {
			private ColumnItemModel columnModel = null;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if(e.getSource().equals(columnModel.basicCheck)) {
					// Checking Basic while Like is checked clears Like, so a row yields either the
					// plain name or "LIKE STATISTICS", never both.
					if(columnModel.basicCheck.getSelection() && columnModel.likeCheck.getSelection()) columnModel.likeCheck.setSelection(false);
				}else if(e.getSource().equals(columnModel.distCheck)) {
					// The row's frequency and quantile fields are editable only while its
					// Distribution box is checked.
					if(columnModel.distCheck.getSelection()) {
						columnModel.freqValueText.setEnabled(true);
						columnModel.quantileText.setEnabled(true);
					}else {
						columnModel.freqValueText.setEnabled(false);
						columnModel.quantileText.setEnabled(false);						
					}
				}else if(e.getSource().equals(columnModel.likeCheck)) {
					// The mirror of the Basic rule: checking Like clears Basic.
					if(columnModel.likeCheck.getSelection() && columnModel.basicCheck.getSelection()) columnModel.basicCheck.setSelection(false);
				}
			}
			public void setModel(ColumnItemModel columnModel) {
				this.columnModel = columnModel;
			}
			public ColumnItemModel getModel() {
				return columnModel;
			}
		}
		
		public ColumnComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			setLayout(gridLayout);
			
			createCompositeControl(this);
		}
		
		/**
		 * Everything is enabled unless No Runstats is checked and enabled; in multi-object mode
		 * the "ON COLUMNS" radios and the table are left disabled.
		 */
		private void stateToggleAllComponent() {
			boolean enable = !chk_NoRunstats.getSelection() || !chk_NoRunstats.isEnabled();
			
			radio_collectAllColumns.setEnabled(enable);
			radio_collectKeyColumns.setEnabled(enable);
			if(paramMapList.size()==0) radio_collectSelectedColumns.setEnabled(enable);
			// Set before the distribution toggle below, which reads this checkbox's enabled state.
			chk_distributionStatistics.setEnabled(enable);
			
			stateToggleCollectDistributionComponents();
			
			// The default number fields follow No Runstats only, not the WITH DISTRIBUTION
			// checkbox.
			textNumFreqvalues.setEnabled(enable);
			textNumQuantile.setEnabled(enable);
			
			if(paramMapList.size()==0) columnTable.setEnabled(enable);
		}
		
		/**
		 * SWT also fires selection on a radio when it is deselected, so choosing another option
		 * runs this and disables the row Basic and Like boxes again.
		 */
		private void stateToggleCollectSelectedColumnComponents() {
			boolean enable = radio_collectSelectedColumns.getSelection() &&  radio_collectSelectedColumns.isEnabled();
			TableItem[] items = columnTable.getItems();
			for(int i=0;i<items.length; i++) {
				ColumnItemModel columnItemModel = (ColumnItemModel) items[i].getData();
				columnItemModel.basicCheck.setEnabled(enable);
				columnItemModel.likeCheck.setEnabled(enable);
			}
		}
		
		/**
		 * The distribution radios are usable only while WITH DISTRIBUTION is both checked and
		 * enabled.
		 */
		private void stateToggleCollectDistributionComponents() {
			boolean enable = chk_distributionStatistics.getSelection() && chk_distributionStatistics.isEnabled();
			
			radio_onAllColumns.setEnabled(enable);
			radio_onKeyColumns.setEnabled(enable);
			if(paramMapList.size()==0) radio_onSelectedColumns.setEnabled(enable);
		}
		
		/**
		 * Like the collect toggle, but for each row's Distribution box, driven by the second "ON
		 * COLUMNS" radio.
		 */
		private void stateToggleCollectDistSelectedColumnComponents() {
			boolean enable = radio_onSelectedColumns.getSelection() &&  radio_onSelectedColumns.isEnabled();
			TableItem[] items = columnTable.getItems();
			for(int i=0;i<items.length; i++) {
				ColumnItemModel columnItemModel = (ColumnItemModel) items[i].getData();
				columnItemModel.distCheck.setEnabled(enable);
			}
		}
		
		private void createCompositeControl(Composite parent) {
			new FormData();
			// Checking No Runstats greys out every other column option, and the enable-aware
			// getters then drop them from the command.
			chk_NoRunstats = new Button(parent, SWT.CHECK);
			ResourceFactory.applyFont(chk_NoRunstats, "BASE_TEXT_FONT");
			chk_NoRunstats.setText("No Runstats");
			chk_NoRunstats.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleAllComponent();
				}
			});
			
			Group statisticsGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(statisticsGroup, "BASE_TEXT_FONT");
			GridLayout gridLayout = new GridLayout(1,false);
			statisticsGroup.setLayout(gridLayout);
			statisticsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			statisticsGroup.setText(NLS_Constants.GROUP_Column_Statistics);
			
			
			// The left margin of 50 indents the collect radios under the group; the distribution
			// radios use 100 to nest one level deeper.
			Composite collectComposite = new Composite(statisticsGroup, SWT.NONE);
			gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 50;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			collectComposite.setLayout(gridLayout);
			
			// These three radios share collectComposite and so form one group; ON ALL COLUMNS
			// starts selected.
			radio_collectAllColumns = new Button(collectComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_collectAllColumns, "BASE_TEXT_FONT");
			radio_collectAllColumns.setSelection(true);
			radio_collectKeyColumns = new Button(collectComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_collectKeyColumns, "BASE_TEXT_FONT");
			radio_collectSelectedColumns = new Button(collectComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_collectSelectedColumns, "BASE_TEXT_FONT");
			
			radio_collectAllColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_collectKeyColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_collectSelectedColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_collectAllColumns.setText("ON ALL COLUMNS");
			radio_collectKeyColumns.setText("ON KEY COLUMNS");
			radio_collectSelectedColumns.setText("ON COLUMNS");
			radio_collectSelectedColumns.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleCollectSelectedColumnComponents();
				}
			});
			
			// A checkbox in the same composite does not join the radio group, so it toggles
			// independently of the collect choice.
			chk_distributionStatistics = new Button(collectComposite, SWT.CHECK);
			ResourceFactory.applyFont(chk_distributionStatistics, "BASE_TEXT_FONT");
			chk_distributionStatistics.setText("WITH DISTRIBUTION");
			chk_distributionStatistics.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			chk_distributionStatistics.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleCollectDistributionComponents();
				}
			});
			
			Composite distributionComposite = new Composite(statisticsGroup, SWT.NONE);
			gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 100;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			distributionComposite.setLayout(gridLayout);
			
			// A separate composite keeps these radios in their own group, apart from the collect
			// radios; ON ALL COLUMNS starts selected.
			radio_onAllColumns = new Button(distributionComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_onAllColumns, "BASE_TEXT_FONT");
			radio_onAllColumns.setSelection(true);
			radio_onKeyColumns = new Button(distributionComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_onKeyColumns, "BASE_TEXT_FONT");
			radio_onSelectedColumns = new Button(distributionComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_onSelectedColumns, "BASE_TEXT_FONT");
			
			radio_onAllColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_onKeyColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_onSelectedColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_onAllColumns.setText("ON ALL COLUMNS");
			radio_onKeyColumns.setText("ON KEY COLUMNS");
			radio_onSelectedColumns.setText("ON COLUMNS");
			radio_onSelectedColumns.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleCollectDistSelectedColumnComponents();
				}
			});
			
			
			Group columnDistributionGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(columnDistributionGroup, "BASE_TEXT_FONT");
			GridLayout distributionGroupLayout = new GridLayout(2,false);
			distributionGroupLayout.horizontalSpacing = 5;
			distributionGroupLayout.verticalSpacing = 5;
			distributionGroupLayout.marginTop = 5;
			distributionGroupLayout.marginBottom = 5;
			distributionGroupLayout.marginLeft = 50;
			distributionGroupLayout.marginRight = 5;
			distributionGroupLayout.marginHeight = 0;
			distributionGroupLayout.marginWidth = 0;
			
			columnDistributionGroup.setLayout(distributionGroupLayout);
			columnDistributionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			columnDistributionGroup.setText(NLS_Constants.GROUP_Column_Distribution_statistics);
			
			CLabel label = new CLabel(columnDistributionGroup, SWT.SHADOW_NONE);
			label.setText("Define Num_freqvalues");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			// Feeds the DEFAULT NUM_FREQVALUES part of the command; input is limited to 11
			// characters and not checked to be numeric.
			textNumFreqvalues = new Text(columnDistributionGroup, SWT.SINGLE | SWT.BORDER);
			ResourceFactory.applyFont(textNumFreqvalues, "BASE_TEXT_FONT");
			textNumFreqvalues.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			textNumFreqvalues.setTextLimit(11);
			
			label = new CLabel(columnDistributionGroup, SWT.SHADOW_NONE);
			label.setText("Define Num_quantiles");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			// Feeds DEFAULT NUM_QUANTILES, with the same 11-character limit.
			textNumQuantile = new Text(columnDistributionGroup, SWT.SINGLE | SWT.BORDER);
			ResourceFactory.applyFont(textNumQuantile, "BASE_TEXT_FONT");
			textNumQuantile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			textNumQuantile.setTextLimit(11);
	
			
			Group columnListGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(columnListGroup, "BASE_TEXT_FONT");
			GridLayout listGroupLayout = new GridLayout(1,false);
			listGroupLayout.horizontalSpacing = 5;
			listGroupLayout.verticalSpacing = 5;
			listGroupLayout.marginTop = 5;
			listGroupLayout.marginBottom = 5;
			listGroupLayout.marginLeft = 5;
			listGroupLayout.marginRight = 5;
			listGroupLayout.marginHeight = 0;
			listGroupLayout.marginWidth = 0;
			columnListGroup.setLayout(listGroupLayout);
			columnListGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			columnListGroup.setText(NLS_Constants.GROUP_Column_List);
			
			// The table starts empty; header and rows are added when the column query result
			// arrives.
			columnTable = getColumnTable(columnListGroup);
			// Runs last because it touches every widget field created above.
			stateToggleAllComponent();
		}
		
		private Table getColumnTable(Composite parent) {
			Table table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			table.setHeaderVisible(true); 
			table.setLinesVisible(true); 
			ResourceFactory.applyFont(table, "BASE_TEXT_FONT");
			return table;
		}
		
		/**
		 * Six columns whose order matches the cell indexes 0 to 5 used in showColumnData; the
		 * fourth header comes from the query's first column name.
		 */
		private void setTableHeader(String[] header) {
			
			TableColumn basicColumn = new TableColumn(columnTable, SWT.CENTER);
			basicColumn.setText("Basic");
			basicColumn.setToolTipText("Basic");
			basicColumn.setResizable(true);
			TableColumn distributionColumn = new TableColumn(columnTable, SWT.CENTER);
			distributionColumn.setText("Distribution");
			distributionColumn.setToolTipText("Distribution");
			distributionColumn.setResizable(true);
			TableColumn likeColumn = new TableColumn(columnTable, SWT.CENTER);
			likeColumn.setText("Like");
			likeColumn.setToolTipText("Like");
			likeColumn.setResizable(true);
			TableColumn nameColumn = new TableColumn(columnTable, SWT.LEFT);
			nameColumn.setText(header[0]);
			nameColumn.setToolTipText(header[0]);
			nameColumn.setResizable(true);
			TableColumn freqValueColumn = new TableColumn(columnTable, SWT.RIGHT);
			freqValueColumn.setText("Freq value");
			freqValueColumn.setToolTipText("Freq value");
			freqValueColumn.setResizable(true);
			TableColumn quantileColumn = new TableColumn(columnTable, SWT.RIGHT);
			quantileColumn.setText("Quantile");
			quantileColumn.setToolTipText("Quantile");
			quantileColumn.setResizable(true);
			
			
		}
		
		/**
		 * For each result row, three checkboxes, the name and two text fields are placed over
		 * cells 0 to 5 with TableEditors; all start disabled.
		 */
		public void showColumnData(ISqlResult result) {
			String[] header = result.getColumnsArray();
			setTableHeader(header);
			
			List rows = result.getRows();
			Iterator iter = rows.iterator();
			while(iter.hasNext()) {
				int index = 0;
				List row = (List) iter.next();
				TableItem item = new TableItem(columnTable,SWT.NONE);
				ColumnItemModel columnModel = new ColumnItemModel();
				item.setData(columnModel);
				
				columnModel.basicCheck= new Button(columnTable, SWT.CHECK);
				// Enabled later only by the "ON COLUMNS" collect radio through
				// stateToggleCollectSelectedColumnComponents.
				columnModel.basicCheck.setEnabled(false);
				TableEditor basicEditor = new TableEditor(columnTable);
				basicEditor.grabVertical = true;
				basicEditor.grabHorizontal = true;
				basicEditor.setEditor(columnModel.basicCheck, item, index++);
				
				columnModel.distCheck= new Button(columnTable, SWT.CHECK);
				columnModel.distCheck.setEnabled(false);
				TableEditor distEditor = new TableEditor(columnTable);
				distEditor.grabVertical = true;
				distEditor.grabHorizontal = true;
				distEditor.setEditor(columnModel.distCheck, item, index++);
				
				columnModel.likeCheck= new Button(columnTable, SWT.CHECK);
				columnModel.likeCheck.setEnabled(false);
				TableEditor likeEditor = new TableEditor(columnTable);
				likeEditor.grabVertical = true;
				likeEditor.grabHorizontal = true;
				likeEditor.setEditor(columnModel.likeCheck, item, index++);
				
				// The column name is taken from the first value of the result row.
				columnModel.columnName = row.get(0).toString();
				item.setText(index++, columnModel.columnName);
				
				columnModel.freqValueText = new Text(columnTable, SWT.NONE);
				// Enabled only by this row's Distribution checkbox through
				// ColumnSelectionListener.
				columnModel.freqValueText.setEnabled(false);
				TableEditor freqValueEditor = new TableEditor(columnTable);
				freqValueEditor.grabVertical = true;
				freqValueEditor.grabHorizontal = true;
				freqValueEditor.setEditor(columnModel.freqValueText, item, index++);
				
				columnModel.quantileText = new Text(columnTable, SWT.NONE);
				columnModel.quantileText.setEnabled(false);
				TableEditor quantileEditor = new TableEditor(columnTable);
				quantileEditor.grabVertical = true;
				quantileEditor.grabHorizontal = true;
				quantileEditor.setEditor(columnModel.quantileText, item, index++);
				
				ColumnSelectionListener columnSelectionListener = new ColumnSelectionListener();
				columnSelectionListener.setModel(columnModel);
				
				columnModel.basicCheck.addSelectionListener(columnSelectionListener);
				columnModel.distCheck.addSelectionListener(columnSelectionListener);
				columnModel.likeCheck.addSelectionListener(columnSelectionListener);
			}
			
			packColumns(columnTable);
		}
		
		/**
		 * Ignores anything that is not a SqlResult; an error shows a dialog, and an empty or null
		 * result leaves the table without rows or header.
		 */
		public void receive(ISqlAction action,Object object) {
			if(object instanceof SqlResult) {
				SqlResult result = (SqlResult) object;
				if(result.isException()) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Column_Info, result.getException());
				}else {
					if(!result.isNull()) {
						if(result.getRows()!=null) {
							if(result.getRows().size()>0) {
								showColumnData(result);
							}
						}
					}
				}
				packColumns(columnTable);
			}
		}

		/**
		 * Multi-object mode: the per-row options cannot apply to several tables, so both "ON
		 * COLUMNS" radios and the list are disabled.
		 */
		private void disableOptionControl() {
			radio_collectSelectedColumns.setEnabled(false);
			radio_onSelectedColumns.setEnabled(false);
			columnTable.getParent().setEnabled(false);
			columnTable.setEnabled(false);
		}
		
		/**
		 * The getters below return false for disabled controls, so toString ignores options the UI
		 * has greyed out; e.g. with No Runstats checked, isCollectAllColumns is false even though
		 * its radio stays selected.
		 */
		public boolean isDistributionStatistics() {
			return chk_distributionStatistics.getEnabled()?chk_distributionStatistics.getSelection():false;
		}

		public boolean isNoRunstats() {
			return chk_NoRunstats.getEnabled()?chk_NoRunstats.getSelection():false;
		}

		public boolean isCollectAllColumns() {
			return radio_collectAllColumns.getEnabled()?radio_collectAllColumns.getSelection():false;
		}

		public boolean isCollectKeyColumns() {
			return radio_collectKeyColumns.getEnabled()?radio_collectKeyColumns.getSelection():false;
		}
		
		public boolean isCollectSelectedColumns() {
			return radio_collectSelectedColumns.getEnabled()?radio_collectSelectedColumns.getSelection():false;
		}
		
		public boolean isOnAllColumns() {
			return radio_onAllColumns.getEnabled()?radio_onAllColumns.getSelection():false;
		}

		public boolean isOnKeyColumns() {
			return radio_onKeyColumns.getEnabled()?radio_onKeyColumns.getSelection():false;
		}

		public boolean isOnSelectedColumns() {
			return radio_onSelectedColumns.getEnabled()?radio_onSelectedColumns.getSelection():false;
		}

		/**
		 * Returns "" while disabled, for example when No Runstats is checked.
		 */
		public String getTextNumFreqvalues() {
			return textNumFreqvalues.getEnabled()?textNumFreqvalues.getText().trim():"";
		}
		
		public String getTextNumQuantile() {
			return textNumQuantile.getEnabled()?textNumQuantile.getText().trim():"";
		}
		
		/**
		 * Row models in table order, which sets the order of names in the ON COLUMNS lists.
		 */
		public List getColumnList() {
			TableItem[] items = columnTable.getItems();
			ArrayList rtnList = new ArrayList(items.length);
			for(int i=0;i<items.length; i++) {
				rtnList.add(items[i].getData());
			}
			return rtnList;
		}
		
		
		/**
		 * Column clause at one tab; e.g. ON COLUMNS with A Basic and B Like gives "\tON
		 * COLUMNS\n\t(\n\t\tA,\n\t\tB LIKE STATISTICS\n\t)\n".
		 */
		public String toString() {
			StringBuffer rtn = new StringBuffer();
			
			int level = 1;
			// With No Runstats in effect the result is empty, and getCommandString then uses "FOR
			// " before the index clause.
			if(!isNoRunstats()) {
				if(isCollectAllColumns()) {
					addTabCharacters(rtn, level);
					rtn.append("ON ALL COLUMNS\n");
				}else if(isCollectKeyColumns()) {
					addTabCharacters(rtn, level);
					rtn.append("ON KEY COLUMNS\n");
				}else if(isCollectSelectedColumns()) {
					addTabCharacters(rtn, level);
					rtn.append("ON COLUMNS\n");
					level++;
					StringBuffer columns = new StringBuffer();
					List columnList = getColumnList();
					Iterator iter = columnList.iterator();
					while(iter.hasNext()) {
						ColumnItemModel columnItemModel = (ColumnItemModel) iter.next();
						// Basic is tested first, but the row listener keeps Basic and Like from
						// both being checked.
						if(columnItemModel.isBasicCheck()) {
							if(columns.length() > 0 ) columns.append(",\n");
							addTabCharacters(columns, level);
							columns.append(columnItemModel.getColumnName());
						}
						else if(columnItemModel.isLikeCheck()) {
							if(columns.length() > 0 ) columns.append(",\n");
							addTabCharacters(columns, level);
							columns.append(columnItemModel.getColumnName());
							columns.append(" LIKE STATISTICS");
						}
					}
					level--;
					
					// Nothing checked: the partial text built here is discarded and warningStr is
					// returned to abort the command.
					if(columns.length() <= 0) {
						addTabCharacters(rtn, level);
						rtn.append("(\n");
						rtn.append(warningStr);
						rtn.append("\n");
						addTabCharacters(rtn, level);
						rtn.append(")\n");
						
						return warningStr;
					}
					
					addTabCharacters(rtn, level);
					rtn.append("(\n");
					rtn.append(columns);
					rtn.append("\n");
					addTabCharacters(rtn, level);
					rtn.append(")\n");
					
					
				}
				
				// With WITH DISTRIBUTION on all columns and level 1 this writes "\tWITH
				// DISTRIBUTION ON ALL COLUMNS\n".
				if(isDistributionStatistics()) {
					addTabCharacters(rtn, level);
					rtn.append("WITH DISTRIBUTION ");
					if(isOnAllColumns()) {
						rtn.append("ON ALL COLUMNS\n");
					}else if(isOnKeyColumns()) {
						rtn.append("ON KEY COLUMNS\n");
					}else if(isOnSelectedColumns()) {
						rtn.append("ON COLUMNS\n");
						level++;
						StringBuffer columns = new StringBuffer();
						List columnList = getColumnList();
						Iterator iter = columnList.iterator();
						while(iter.hasNext()) {
							ColumnItemModel columnItemModel = (ColumnItemModel) iter.next();
							if(columnItemModel.isDistCheck()) {
								if(columns.length() > 0 ) columns.append(",\n");
								addTabCharacters(columns, level);
								columns.append(columnItemModel.getColumnName());
								// Per-row values are appended only when non-empty; e.g. B with 10
								// and 20 gives "B NUM_FREQVALUES 10 NUM_QUANTILES 20".
								String freqValues = columnItemModel.getFreqValue();
								String quantile = columnItemModel.getQuantile();
								if(freqValues.length() > 0) columns.append(" NUM_FREQVALUES "+freqValues);
								if(quantile.length() > 0) columns.append(" NUM_QUANTILES "+quantile);
							}
						}
						level--;
						
						// Same rule as the collect list: a distribution list with no Distribution
						// box checked returns warningStr.
						if(columns.length() <= 0) {
							addTabCharacters(rtn, level);
							rtn.append("(\n");
							rtn.append(warningStr);
							rtn.append("\n");
							addTabCharacters(rtn, level);
							rtn.append(")\n");
							
							return warningStr;
						}
						
						addTabCharacters(rtn, level);
						rtn.append("(\n");
						rtn.append(columns);
						rtn.append("\n");
						addTabCharacters(rtn, level);
						rtn.append(")\n");
					}
					level--;
				}
				
				
				// The defaults read the text fields directly, not through the enable-aware
				// getters, and are written only after a WITH DISTRIBUTION clause. Level is 0
				// there, so DEFAULT gets one tab.
				String defaultFreqValue = textNumFreqvalues.getText().trim();
				String defaultQuantile = textNumQuantile.getText().trim();
				// Written only when WITH DISTRIBUTION is in effect; e.g. frequency 10 and empty
				// quantile give "\tDEFAULT  NUM_FREQVALUES 10\n", with two spaces after DEFAULT.
				if(isDistributionStatistics() && (defaultFreqValue.length() > 0 || defaultQuantile.length() > 0)) {
					level++;
					addTabCharacters(rtn, level);
					rtn.append("DEFAULT ");
					if(defaultFreqValue.length() > 0) rtn.append(" NUM_FREQVALUES "+defaultFreqValue); 
					if(defaultQuantile.length() > 0) rtn.append(" NUM_QUANTILES "+defaultQuantile);
					rtn.append("\n");
					level--;
				}
			}
			
			return rtn.toString();
		}
	}
	
	/**
	 * Index statistics tab; as an ISqlActionTarget it receives the index query result and lists
	 * each index with a checkbox.
	 */
	private class IndexComposite extends Composite implements ISqlActionTarget{
		private Button radio_NoStatisticsIndexes = null;
		private Button radio_CollectAllIndexes = null;
		private Button radio_CollectSelectedIndexes = null;
		private Button chk_CollectDetailed = null;
		private Button chk_CollectSampled = null;
		private Table indexTable = null;
		
		/**
		 * One per table row; indexName holds "schema.name" as written into the command.
		 */
		private class IndexItemModel {
			public Button indexCheck = null;
			public String indexName = null;
			/**
			 * Reads the checkbox's own enabled flag, not the table's.
			 */
			public boolean isCheck() {
				return indexCheck.getEnabled()?indexCheck.getSelection():false;
			}
			public String getIndexName() {
				return indexName;
			}
		}
		
		public IndexComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			setLayout(gridLayout);
			
			createCompositeControl(this);
		}

		/**
		 * No statistics disables DETAILED and the list; INDEXES ALL enables DETAILED only; INDEX
		 * enables both.
		 */
		private void stateToggleAllComponent() {
			if(radio_NoStatisticsIndexes.getSelection()) {
				chk_CollectDetailed.setEnabled(false);
				indexTable.setEnabled(false);
			}else if(radio_CollectAllIndexes.getSelection()) {
				chk_CollectDetailed.setEnabled(true);
				indexTable.setEnabled(false);
			}else {
				chk_CollectDetailed.setEnabled(true);
				indexTable.setEnabled(true);
			}
			stateToggleCollectSamplesComponents();
		}
		
		/**
		 * SAMPLED can be chosen only while DETAILED is both checked and enabled.
		 */
		private void stateToggleCollectSamplesComponents() {
			boolean enable = chk_CollectDetailed.getSelection() && chk_CollectDetailed.isEnabled();
			chk_CollectSampled.setEnabled(enable);
		}

		private void createCompositeControl(Composite parent) {
			Group indexStatisticsGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(indexStatisticsGroup, "BASE_TEXT_FONT");
			GridLayout gridLayout = new GridLayout(1,false);
			indexStatisticsGroup.setLayout(gridLayout);
			indexStatisticsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			indexStatisticsGroup.setText(NLS_Constants.GROUP_Index_Statistics);
			
			
			Composite radioComposite = new Composite(indexStatisticsGroup, SWT.NONE);
			gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			radioComposite.setLayout(gridLayout);
			
			// The three radios share radioComposite and form one group; "No Index Statistics"
			// starts selected.
			radio_NoStatisticsIndexes = new Button(radioComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_NoStatisticsIndexes, "BASE_TEXT_FONT");
			radio_NoStatisticsIndexes.setSelection(true);
			radio_CollectAllIndexes = new Button(radioComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_CollectAllIndexes, "BASE_TEXT_FONT");
			radio_CollectSelectedIndexes = new Button(radioComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_CollectSelectedIndexes, "BASE_TEXT_FONT");
			
			radio_NoStatisticsIndexes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_CollectAllIndexes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_CollectSelectedIndexes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_NoStatisticsIndexes.setText("No Index Statistics");
			radio_CollectAllIndexes.setText("INDEXES ALL");
			radio_CollectSelectedIndexes.setText("INDEX");
			// Opened on one index: INDEX is preselected and the no-statistics radio is disabled,
			// so isNoStatisticsIndexes returns false and an index clause is written.
			if(id.equals("LUW.catalog.object.Index.Runstats") && paramMapList.size()==0){
				radio_NoStatisticsIndexes.setSelection(false);
				radio_CollectSelectedIndexes.setSelection(true);
				radio_NoStatisticsIndexes.setEnabled(false);
			}
			
			// Every radio runs the same toggle, and SWT also fires it on the radio being
			// deselected.
			radio_NoStatisticsIndexes.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleAllComponent();
				}
			});
			radio_CollectAllIndexes.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleAllComponent();
				}
			});
			radio_CollectSelectedIndexes.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleAllComponent();
				}
			});
			
			// Indented by 50 so DETAILED and SAMPLED read as sub-options of the radios.
			Composite checkComposite = new Composite(indexStatisticsGroup, SWT.NONE);
			gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 50;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			checkComposite.setLayout(gridLayout);
			
			chk_CollectDetailed = new Button(checkComposite, SWT.CHECK);
			ResourceFactory.applyFont(chk_CollectDetailed, "BASE_TEXT_FONT");
			chk_CollectSampled = new Button(checkComposite, SWT.CHECK);
			ResourceFactory.applyFont(chk_CollectSampled, "BASE_TEXT_FONT");
			
			chk_CollectDetailed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			chk_CollectSampled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			chk_CollectDetailed.setText("DETAILED");
			chk_CollectSampled.setText("SAMPLED");
			chk_CollectDetailed.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					stateToggleCollectSamplesComponents();
				}
			});
			
			Group indexListGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(indexListGroup, "BASE_TEXT_FONT");
			GridLayout indexListLayout = new GridLayout(1,false);
			indexListLayout.horizontalSpacing = 5;
			indexListLayout.verticalSpacing = 5;
			indexListLayout.marginTop = 5;
			indexListLayout.marginBottom = 5;
			indexListLayout.marginLeft = 5;
			indexListLayout.marginRight = 5;
			indexListLayout.marginHeight = 0;
			indexListLayout.marginWidth = 0;
			indexListGroup.setLayout(indexListLayout);
			indexListGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			indexListGroup.setText(NLS_Constants.LABEL_INDEX_LIST);
			
			// The toggle runs after the table exists because it sets the table's enabled state.
			indexTable = getIndexTable(indexListGroup);
			stateToggleAllComponent();
		}
		
		private Table getIndexTable(Composite parent) {
			Table table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			table.setHeaderVisible(true); 
			table.setLinesVisible(true); 
			ResourceFactory.applyFont(table, "BASE_TEXT_FONT");
			return table;
		}
		
		/**
		 * Two columns, a checkbox cell at index 0 and the name at index 1, matching showIndexData.
		 */
		private void setTableHeader() {
			TableColumn selectColumn = new TableColumn(indexTable, SWT.CENTER);
			selectColumn.setText("Select");
			selectColumn.setToolTipText("Select");
			selectColumn.setResizable(true); 
			
			TableColumn indexNameColumn = new TableColumn(indexTable, SWT.LEFT);
			indexNameColumn.setText("Index Name");
			indexNameColumn.setToolTipText("Index Name");
			indexNameColumn.setResizable(true); 
		}
		
		/**
		 * The first two result values are read as index schema and name, trimmed; rows with a
		 * blank value are skipped.
		 */
		public void showIndexData(ISqlResult result) {
			result.getColumnsArray();
			setTableHeader();
			
			// For index Runstats, the row whose schema and name match __INDSCHEMA__ and
			// __INDNAME__, ignoring case, starts checked.
			boolean isRunstatsIndex = id.equals("LUW.catalog.object.Index.Runstats");
			String indSchema = (String) paramMap.get("__INDSCHEMA__");
			String indName = (String) paramMap.get("__INDNAME__");
			
			
			List rows = result.getRows();
			Iterator iter = rows.iterator();
			while(iter.hasNext()) {
				int index = 0;
				List row = (List) iter.next();
				String schema = row.get(0).toString().trim();
				String name = row.get(1).toString().trim();
				if(schema == null || schema.length() <= 0) continue;
				if(name == null || name.length() <= 0) continue;
				
				TableItem item = new TableItem(indexTable,SWT.NONE);
				IndexItemModel indexModel = new IndexItemModel();
				item.setData(indexModel);
				
				indexModel.indexCheck= new Button(indexTable, SWT.CHECK);
				TableEditor editor = new TableEditor(indexTable);
				editor.grabVertical = true;
				editor.grabHorizontal = true;
				editor.setEditor(indexModel.indexCheck, item, index++);
				if(isRunstatsIndex && indSchema != null && indSchema.length() > 0
					&& indName != null && indName.length() > 0 ) {
					if(indSchema.equalsIgnoreCase(schema) && indName.equalsIgnoreCase(name)) {
						indexModel.indexCheck.setSelection(true);
					}	
				}
				
				// Stored as "schema.name", the form written after INDEXES.
				indexModel.indexName = schema+"."+name;
				item.setText(index++, indexModel.indexName);
			}
			
		}
		
		/**
		 * Same handling as the column tab: SqlResult only, error dialog on exception, and no rows
		 * on an empty or null result.
		 */
		public void receive(ISqlAction action,Object object) {
			if(object instanceof SqlResult) {
				SqlResult result = (SqlResult) object;
				if(result.isException()) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO, result.getException());
				}else {
					if(!result.isNull()) {
						if(result.getRows()!=null) {
							if(result.getRows().size()>0) {
								showIndexData(result);
							}
						}
					}
				}
				packColumns(indexTable);
			}
		}
		
		/**
		 * Multi-object mode: picking individual indexes is disabled, leaving no statistics or
		 * INDEXES ALL.
		 */
		private void disableOptionControl() {
			radio_CollectSelectedIndexes.setEnabled(false);
			indexTable.getParent().setEnabled(false);
			indexTable.setEnabled(false);
		}
		
		public boolean isCollectDetailed() {
			return chk_CollectDetailed.getEnabled()?chk_CollectDetailed.getSelection():false;
		}
		public boolean isCollectSampled() {
			return chk_CollectSampled.getEnabled()?chk_CollectSampled.getSelection():false;
		}
		public boolean isCollectAllIndexes() {
			return radio_CollectAllIndexes.getEnabled()?radio_CollectAllIndexes.getSelection():false;
		}
		public boolean isCollectSelectedIndexes() {
			return radio_CollectSelectedIndexes.getEnabled()?radio_CollectSelectedIndexes.getSelection():false;
		}
		public boolean isNoStatisticsIndexes() {
			return radio_NoStatisticsIndexes.getEnabled()?radio_NoStatisticsIndexes.getSelection():false;
		}
		
		public ArrayList getIndexList() {
			TableItem[] items = indexTable.getItems();
			ArrayList rtnList = new ArrayList(items.length);
			for(int i=0;i<items.length; i++) {
				rtnList.add(items[i].getData());
			}
			return rtnList;
		}
		
		/**
		 * The caller adds the leading tab and "FOR "/"AND "; e.g. SAMPLED and DETAILED with S.I1
		 * and S.I2 checked give "SAMPLED DETAILED INDEXES\n\t\tS.I1,\n\t\tS.I2\n".
		 */
		public String toString() {
			StringBuffer rtn = new StringBuffer();
			int level = 1;
			if(!isNoStatisticsIndexes()) {
				// SAMPLED is written before DETAILED, and only when DETAILED is checked, because
				// SAMPLED is disabled otherwise.
				if(isCollectSampled()) rtn.append("SAMPLED ");
				if(isCollectDetailed()) rtn.append("DETAILED ");
					
				if(isCollectAllIndexes()) {
					rtn.append("INDEX ALL ");
				}else if(isCollectSelectedIndexes()) {
					rtn.append("INDEXES");
					level ++;
					StringBuffer indexes = new StringBuffer();
					List indexList = getIndexList();
					Iterator iter = indexList.iterator();
					while(iter.hasNext()) {
						IndexItemModel indexItemModel = (IndexItemModel) iter.next();
						if(indexItemModel.isCheck()) {
							if(indexes.length() > 0 ) indexes.append(",\n");
							addTabCharacters(indexes, level);
							indexes.append(indexItemModel.getIndexName());
						}
					}
					level --;
					
					// No index checked in INDEX mode returns warningStr, discarding the partial
					// text.
					if(indexes.length() <= 0) {
						rtn.append("\n");
						addTabCharacters(rtn, level);
						rtn.append(warningStr);
						
						return warningStr;
					}
					rtn.append("\n");
					rtn.append(indexes);
				}
				
				// Ends the index clause with a newline so the access option starts on its own
				// line.
				rtn.append("\n");
			}
			
			return rtn.toString();
		}
	}
	
	/**
	 * Access option tab with one radio group, where ALLOW WRITE ACCESS starts selected.
	 */
	private class OptionComposite extends Composite{
		private Button radio_ReadAndWriteAccess = null;
		private Button radio_ReadAccessOnly = null;
		public OptionComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginTop = 10;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			setLayout(gridLayout);
			
			createCompositeControl(this);
		}

		private void createCompositeControl(Composite parent) {
			Group statisticsOptionsGroup = new Group(parent, SWT.NO_TRIM | SWT.SHADOW_IN );
			ResourceFactory.applyFont(statisticsOptionsGroup, "BASE_TEXT_FONT");
			GridLayout gridLayout = new GridLayout(1,false);
			statisticsOptionsGroup.setLayout(gridLayout);
			statisticsOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			statisticsOptionsGroup.setText(NLS_Constants.LABEL_STATISTICS_OPTION);
			
			Composite radioComposite = new Composite(statisticsOptionsGroup, SWT.NONE);
			gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.marginTop = 5;
			gridLayout.marginBottom = 5;
			gridLayout.marginLeft = 5;
			gridLayout.marginRight = 5;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			radioComposite.setLayout(gridLayout);
			
			radio_ReadAndWriteAccess = new Button(radioComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_ReadAndWriteAccess, "BASE_TEXT_FONT");
			radio_ReadAndWriteAccess.setSelection(true);
			radio_ReadAccessOnly = new Button(radioComposite, SWT.NONE | SWT.RADIO);
			ResourceFactory.applyFont(radio_ReadAccessOnly, "BASE_TEXT_FONT");
			
			radio_ReadAndWriteAccess.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_ReadAccessOnly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			radio_ReadAndWriteAccess.setText("ALLOW WRITE ACCESS");
			radio_ReadAccessOnly.setText("ALLOW READ ACCESS");
		}
		
		public boolean isReadAccessOnly() {
			return radio_ReadAccessOnly.getSelection();
		}
		public boolean isReadAndWriteAccess() {
			return radio_ReadAndWriteAccess.getSelection();
		}
		
		/**
		 * Always one tab, then one of the two radios' clauses with a trailing space; with neither
		 * selected, only the tab remains.
		 */
		public String toString() {
			StringBuffer rtn = new StringBuffer();
			int level = 1;
			addTabCharacters(rtn, level);
			if(isReadAccessOnly()) {
				rtn.append("ALLOW READ ACCESS ");
			}else if(isReadAndWriteAccess()) {
				rtn.append("ALLOW WRITE ACCESS ");
			}
			return rtn.toString();
		}
	}
}
