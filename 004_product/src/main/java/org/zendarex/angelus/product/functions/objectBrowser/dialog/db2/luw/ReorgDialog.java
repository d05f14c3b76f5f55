/*
 * Builds a modal SWT dialog that assembles a DB2 LUW REORG command for a table or an index,
 * previews it, and runs it as a background job. The id picks the tabs: the index id gives a single
 * index tab. The table id gives a table tab and an indexes-all tab, plus an MDC tab on connections
 * at 9.7 or later whose ACTIVE_BLOCKS is "0". Each clause composite renders its own fragment
 * through toString, and the dialog's toString joins the selected tab's fragment with the partition
 * fragments. Callers set id, connectionKey, paramMap, title and versions before open, because
 * createDialogArea and configureShell read them; index names arrive later through receive.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserBaseSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.job.Admin_CMD_Job;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Serves as the ISqlActionTarget of its own index-list query, so the query result comes back to
 * this dialog's receive method.
 */
public class ReorgDialog extends Dialog implements ISqlActionTarget{
	/**
	 * Read only in configureShell, so it must be set before the shell is created.
	 */
	private String title = null;

	private String connectionKey = null;
	/**
	 * Compared against two fixed id strings in createDialogTabItem; any other value builds no
	 * tabs.
	 */
	private String id = null;
	
	/**
	 * Keys read here are __SCHEMA__, __NAME__, TABSCHEMA, TABNAME and ACTIVE_BLOCKS; the same map
	 * is also handed to the index-list query as its parameters.
	 */
	private HashMap paramMap = null;

	/**
	 * Kept so TableComposite can fill its combo if the query finishes before the table tab exists;
	 * if the tab already exists, receive fills the combo directly.
	 */
	private SqlResult indexListResult = null;
	/**
	 * Placeholder at index 0 of every optional combo; each toString skips a combo whose selection
	 * index is 0, so this text never reaches the command.
	 */
	private String whitespace = "(No Choice)";

	private CTabFolder tabFolder = null;
	
	// Table Clause Section
	private TableComposite tableClauseComposite = null;
	private IndexesClauseComposite indexesClauseComposite = null;	
	// MDC Table Clause Section
	private MDCTableComposite mdcTableClauseComposite = null;
	
	private TablePartitionComposite tbPartitionComposite = null;
	private DBPartitionComposite dbPartitionComposite = null;

	/**
	 * Tab labels double as keys: the dialog's toString finds the selected tab by comparing its
	 * text with these strings, so two equal labels would make later branches unreachable.
	 */
	private String reorgTable = NLS_Constants.LABEL_TABLE;;
	
	private String reorgIndexesAll = NLS_Constants.TAB_Index_All_For_Table;
	private String reorgIndex = NLS_Constants.LABEL_INDEX;
	private String reorgMDCTable = NLS_Constants.TAB_MDC_Table;
	
	/**
	 * Set through setDbMinorVer and setDbMajorVer and read by createPartitionComposite; the MDC
	 * tab check uses the connection info's version instead.
	 */
	private int dbMinerVer;
	private int dbMajorVer;
	
	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public ReorgDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks input only to the parent shell, and MAX with RESIZE lets the user
		// enlarge the tab area.
		setShellStyle(SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Reorg : " + title);
		
		// The same 500x600 point is the minimum size and the size used for centring.
		Point thisSize = new Point(500,600);
		newShell.setMinimumSize(thisSize);
		
		Point parentPoint	= newShell.getParent().getLocation();
		Point parentSize	= newShell.getParent().getSize();
		// Centres on the parent: a parent at x=100 with width 1200 gives 100 + (600 - 250) = 450.
		int newLocationX	= parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY	= parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));

		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Order matters: tabs are built first, the partition groups go below them, and init starts the
	 * query only after every widget exists, so receive can find tableClauseComposite.
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// Zero margins let the tab folder and the partition groups reach the dialog's edges.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 5;
		gridLayout.marginTop	= 0;
		gridLayout.marginBottom	= 0;
		gridLayout.marginLeft	= 0;
		gridLayout.marginRight	= 0;
	    gridLayout.marginHeight = 0;
	    gridLayout.marginWidth	= 0;	
		
	    composite.setLayout(gridLayout);
	    
		tabFolder = new CTabFolder(composite, SWT.TOP | SWT.BORDER | SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		createDialogTabItem();
		// The dialog's toString reads the selected tab's text, so a selection is made here; with
		// no tabs nothing is selected.
		if (tabFolder.getItemCount() > 0) tabFolder.setSelection(0);
		
		createPartitionComposite(composite);
		
		init();
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");		
		
		return composite;	
	}
	
	/**
	 * Builds a query action for the index list, binds it to this connection and parameter map, and
	 * dispatches it asynchronously; a dispatch exception is only printed, and the index combo then
	 * keeps its placeholder alone.
	 */
	private void init(){
		ObjectBrowserBaseSqlAction action = new ObjectBrowserBaseSqlAction();
		
		action.setConnectionKey(connectionKey);
		action.setParameterMap(paramMap);
		action.setTarget(this);
		action.setSqlId("LUW.catalog.object.sql.Reorg.IndexList");
			
		try {
			ThreadDispatcher.async(action, "ReorgGetIndex");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores anything that is not a SqlResult. It shows an error dialog for a failed query and
	 * ignores empty results and results of other SQL ids.
	 */
	public void receive(ISqlAction action, Object object) {
		if(object instanceof SqlResult){
			SqlResult result = (SqlResult)object;
			
			if(result.isException()){			
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
					NLS_Constants.DIALOG_Internal_Error,
					NLS_Constants.MESSAGE_Not_Receive_Informaction,
					result.getException());	
			}else{
				if(!result.isNull()){
					if(result.getRows() != null && result.getRows().size() > 0){
						// Filtering on the SQL id keeps results of other actions from reaching the
						// index combo.
						if(action.getSqlId().equals("LUW.catalog.object.sql.Reorg.IndexList")){
							indexListResult = result;
							
							if(tableClauseComposite != null){
								// Appends to the combo, so the placeholder stays at index 0 and
								// toString's index test still works.
								setComboList(tableClauseComposite.indexList, indexListResult);
							}
						}
					}
				}			
			}
		}
	}
	
	private void createDialogTabItem(){
		// Dereferences id, so setId must be called before open.
		if(getId().equals("LUW.catalog.object.Index.Reorg")){
			createIndexTab(reorgIndex);
		}else if(getId().equals("LUW.catalog.object.Table.Reorg")){
			// Table Reorg
			createTableTab();
			
			// Index Reorg
			createIndexTab(reorgIndexesAll);
			
			// The MDC check uses the version reported for the live connection rather than
			// dbMajorVer and dbMinerVer.
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			
			// MDC Table Reorg (9.7 or later, no active blocks)
			if(
				(connInfo.getConnectedMajorVersion() == 9 && connInfo.getConnectedMinorVersion() >= 7) ||
				(connInfo.getConnectedMajorVersion() > 9)
			){
				// ACTIVE_BLOCKS is compared as the string "0"; a missing key or any other value
				// leaves the MDC tab out.
				if(paramMap.get("ACTIVE_BLOCKS") != null &&
					paramMap.get("ACTIVE_BLOCKS").equals("0")){
					createMDCTableTab(reorgMDCTable);
				}
			}
		}
	}
	
	/**
	 * Builds the MDC tab the same way as the index tab, but hosts an MDCTableComposite inside a
	 * bordered group.
	 */
	private void createMDCTableTab(String title){
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
		
		tabItem.setText(title);
		tabItem.setImage(
			PluginInstance.getInstance()
				.getImage("icons/angelus/ObjectBrowser/Index.png")
		);
		tabItem.setToolTipText(reorgIndexesAll);
		// The content composite is a child of the folder, not of the item, so this listener
		// disposes it together with the item.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()){
					control.dispose();
				}
			}			
		});
		
		// The content must be parented to the tab folder for setControl to accept it.
		Composite composite = new Composite(tabFolder,SWT.NULL);
		
		GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;

        gridLayout.marginTop	= 10;
		gridLayout.marginBottom	= 0;
		gridLayout.marginLeft	= 0;
		gridLayout.marginRight	= 0;
	    gridLayout.marginHeight = 5;
	    gridLayout.marginWidth	= 5;
	    
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Group subGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		subGroup.setLayout(new GridLayout(2, false));
		subGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyFont(subGroup, "BASE_TEXT_FONT");
		
		mdcTableClauseComposite = new MDCTableComposite(subGroup, SWT.NULL);
		
		tabItem.setControl(composite);
	}

	/**
	 * The table partition group is built only when dbMajorVer > 9, or when it is 9 with a minor
	 * version above 5. For example 9.7 and 10.0 get it and 9.5 does not; otherwise
	 * tbPartitionComposite stays null.
	 */
	private void createPartitionComposite(Composite composite){
		Group subGroup = null;
		
		if(dbMajorVer > 9 || (dbMajorVer >= 9 && dbMinerVer > 5)){
			subGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			subGroup.setLayout(new GridLayout(2, false));
			subGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			tbPartitionComposite = new TablePartitionComposite(subGroup, SWT.NULL);
		}
		
		// The database partition group is always built, so dbPartitionComposite is never null once
		// the dialog area exists.
		subGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		subGroup.setLayout(new GridLayout(2, false));
		subGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyFont(subGroup, "BASE_TEXT_FONT");
		
		dbPartitionComposite = new DBPartitionComposite(subGroup, SWT.NULL);
	}
	
	/**
	 * Index Tab
	 */
	private void createIndexTab(String title){
		// Used for both the single-index tab and the indexes-all tab. The field keeps the most
		// recently built composite, and each id path builds at most one index tab.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
		
		tabItem.setText(title);
		tabItem.setImage(
			PluginInstance.getInstance()
				.getImage("icons/angelus/ObjectBrowser/Index.png")
		);
		tabItem.setToolTipText(reorgIndexesAll);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()){
					control.dispose();
				}
			}			
		});
		
		// Same content pattern as the other tabs: a folder-parented composite holding one group
		// that carries the clause composite.
		Composite composite = new Composite(tabFolder,SWT.NULL);
		
		GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;

	    gridLayout.marginTop	= 5;
	    gridLayout.marginHeight = 5;
	    gridLayout.marginWidth	= 5;
	    
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Group subGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);	
		subGroup.setLayout(new GridLayout(2, false));
		subGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyFont(subGroup, "BASE_TEXT_FONT");
		
		indexesClauseComposite = new IndexesClauseComposite(subGroup, SWT.NULL);
		
		tabItem.setControl(composite);
	}
	
	/**
	 * Table Tab
	 */
	private void createTableTab(){
		// Builds the table tab, whose TableComposite supplies both the REORG TABLE prefix and its
		// options.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
		
		tabItem.setText(reorgTable);
		tabItem.setImage(
			PluginInstance.getInstance()
				.getImage("icons/angelus/ObjectBrowser/Table.png")
		);
		tabItem.setToolTipText(reorgTable);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()){
					control.dispose();
				}
			}			
		});
		
		Composite composite = new Composite(tabFolder,SWT.NULL);
		
		GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 5;

        gridLayout.marginTop	= 10;
		gridLayout.marginBottom	= 0;
		gridLayout.marginLeft	= 0;
		gridLayout.marginRight	= 0;
	    gridLayout.marginHeight = 5;
	    gridLayout.marginWidth	= 5;
	    
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// Assigned again at once; the group is the clause composite's parent and receives its
		// title.
		Group subGroup = null;
		
		subGroup = new Group(composite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		subGroup.setLayout(new GridLayout(2, false));
		subGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyFont(subGroup, "BASE_TEXT_FONT");
		
		tableClauseComposite = new TableComposite(subGroup, SWT.NULL);
		
		tabItem.setControl(composite);
	}
	
	/**
	 * Produces the full command text. The selected tab's label picks the fragment, then the
	 * optional table partition fragment and the always-present database partition fragment follow.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		if(tabFolder.getSelection().getText().equals(reorgTable)){
			sb.append(tableClauseComposite.toString());
		}else if(tabFolder.getSelection().getText().equals(reorgIndexesAll)){
			// Names are trimmed before quoting; for example " S " and "T" give REORG INDEXES ALL
			// FOR TABLE "S"."T" followed by the index options.
			sb.append("REORG INDEXES ALL FOR TABLE \"")
				.append(((String)paramMap.get("__SCHEMA__")).trim())
				.append("\".\"")
				.append(((String)paramMap.get("__NAME__")).trim())
				.append("\" ")
				;
			
			sb.append(indexesClauseComposite.toString());
		}else if(tabFolder.getSelection().getText().equals(reorgIndex)){
			// For the single-index tab, __SCHEMA__ and __NAME__ name the index, and TABSCHEMA and
			// TABNAME name its table in the FOR TABLE part.
			sb.append("REORG INDEX \"")
			.append(((String)paramMap.get("__SCHEMA__")).trim())
			.append("\".\"")
			.append(((String)paramMap.get("__NAME__")).trim())
			.append("\" ")
			;
			
			sb.append(" FOR TABLE \"")
			.append(((String)paramMap.get("TABSCHEMA")).trim())
			.append("\".\"")
			.append(((String)paramMap.get("TABNAME")).trim())
			.append("\"")
			;
			
			sb.append(indexesClauseComposite.toString());
		}else if(tabFolder.getSelection().getText().equals(reorgMDCTable)){
			sb.append(mdcTableClauseComposite.toString());
		}
		
		// Null when the version check in createPartitionComposite skipped the table partition
		// group.
		if(tbPartitionComposite != null){
			sb.append(tbPartitionComposite.toString());
		}
		
		// May append an empty string when no database partition option is given.
		sb.append(dbPartitionComposite.toString());
		
		return sb.toString();
	}
	
	/**
	 * Create Dialog Button bar button - Show Command,Reorg,Close
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OPEN_ID is reused for the command preview button; CANCEL_ID falls through to Dialog's
		// default handling, which closes the dialog.
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_COMMAND ,true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_REORG ,true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Handles Reorg (run the job and close), Show Command (preview the text) and anything else by
	 * the base class.
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId){
			case IDialogConstants.OK_ID :
				// The long-running reorg starts only after the user confirms; declining leaves the
				// dialog open.
				if (MessageDialog.openConfirm(
						getShell(), 
						NLS_Constants.DIALOG_Confirm,
						NLS_Constants.MESSAGE_ConfirmProcessLongJob,
						NLS_Constants.MESSAGE_ReorgDialog_1)) {

					Admin_CMD_Job job = new Admin_CMD_Job("Reorg");
					
					job.setConnectionKey(connectionKey);
					// The command is built here, while the widgets still exist; the close() below
					// disposes them.
					job.setCommand(toString());
					
					IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// The progress dialog is shown only when the active part offers a progress
					// service; without one the job still runs.
					IWorkbenchSiteProgressService siteps = win.getPartService().getActivePart().
							getAdapter(IWorkbenchSiteProgressService.class);
					if ( siteps != null ) {
						siteps.showInDialog(getShell(), job);
					}
					
					// The listener is added before schedule so the done event cannot be missed.
					job.addJobChangeListener(new JobChangeAdapter(){
						// done runs on the job's thread, so both result dialogs are posted to the
						// UI thread with syncExec.
						public void done(IJobChangeEvent event) {
										IStatus status = event.getResult();
										final Throwable t = status.getException();
										// Success or failure is judged by whether the status
										// carries an exception, not by its severity.
										if(t!=null) {
											Display.getDefault().syncExec(new Runnable(){
												public void run(){
												MessageDialog.openError(
													getShell(),
													NLS_Constants.LABEL_Error,
													NLS_Constants.MESSAGE_Reorg_Error,
													t);
												}
											});
										} else {
											Display.getDefault().syncExec(new Runnable(){
												public void run(){
													MessageDialog.openInformation(getShell(),
														NLS_Constants.LABEL_COMPLETED,
														NLS_Constants.MESSAGE_Reorg_Completed);
												}
											});
										}
										
									}				
						
					});
					job.schedule();
					
					// Closing does not cancel the job; the job keeps running and reports through
					// the listener.
					close();
				
				}			
			break;
			
			case IDialogConstants.OPEN_ID :
				// Shows the same text the Reorg button would run, blocks until closed, and hides
				// the explain button.
				SQLViewDialog dialog = new SQLViewDialog(getShell(), SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL);
				
				dialog.setTitle(NLS_Constants.DIALOG_Show_Reorg_Command);
				dialog.setTextString(toString());
				dialog.setBlockOnOpen(true);
				dialog.setConnectionKey(connectionKey);
				dialog.setShowExplainButton(false);
				
				dialog.open();
			break;
			
			default:
				super.buttonPressed(buttonId);
			break;
		}
		
	}
	
	/**
	 * Set Combo Box List
	 * @param combo
	 * @param listResult
	 */
	private void setComboList(Combo combo, SqlResult listResult){
		
		// Adds the first column of each row as a combo item and keeps any existing items. A null
		// result or null row list adds nothing.
		if(listResult != null){
			List row = listResult.getRows();
		
			if(row != null){
				for(int i = 0; i < row.size() ; i++){
					// Each row is a List whose first element is cast to String.
					combo.add((String)((List)row.get(i)).get(0));
				}
			}
		}
	}
	
	// Property Setting
	public void setTitle(String title) {
		this.title = title;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	/**
	 * Read in createPartitionComposite, so it must be set before open.
	 */
	public void setDbMajorVer(int majorVersion){
		this.dbMajorVer = majorVersion;
	}
	
	public void setDbMinorVer(int minorVersion){
		this.dbMinerVer = minorVersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public HashMap getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}
		
	/**
	 * Table Composite
	 */
	private class TableComposite extends Composite{
		/**
		 * Public so receive can add the queried index names after the tab is built.
		 */
		public Combo indexList = null;

		private Button inplace = null;

		/**
		 * Only one of these two is non-null at a time, matching the inplace checkbox; toString
		 * reads the one the checkbox selects.
		 */
		public NoInplaceOptionGroup noInplaceOptionComposite = null;
		public InplaceOptionGroup inplaceOptionComposite = null;
		
		/**
		 * Constructor
		 *
		 * @param parent
		 * @param style
		 */
		public TableComposite(Composite parent, int style) {
			super(parent, style);
			
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		    
			// Titles the surrounding group; the option composites retitle their own group the same
			// way.
			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_Table_Clause);
			}
		    
		    createTableCompositeControl(this);
		}

		private void createTableCompositeControl(Composite parent){
			CLabel label = null;
			GridData gridData = null;
			
			// Index Name Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Index Name");
			
			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);

			// Table Index List Combo Box
			indexList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			indexList.setLayoutData(gridData);
			// Placeholder first, then any cached query rows; if the query has not finished,
			// receive adds the rows later.
			indexList.add(whitespace);
			setComboList(indexList, indexListResult);
			indexList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(indexList, "BASE_TEXT_FONT");
			
			// Inplace Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Inplace");
			
			// Table Index Inplace
			inplace = new Button(parent, SWT.CHECK);
			inplace.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(inplace, "BASE_TEXT_FONT");
			
			// Spans both columns and hosts whichever option composite is current; that composite's
			// constructor sets the group title.
			final Group subGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			subGroup.setLayout(new GridLayout(1, false));
			gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			gridData.horizontalSpan = 2;
			subGroup.setLayoutData(gridData);
			ResourceFactory.applyFont(subGroup, "BASE_TEXT_FONT");
			
			inplace.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					Button b = (Button) e.getSource();
					
					// Checked disposes the non-inplace options and builds the inplace ones;
					// unchecked does the reverse, which resets the new group's fields to their
					// defaults.
					if(b.getSelection()){
						noInplaceOptionComposite.dispose();
						noInplaceOptionComposite = null;
						
						inplaceOptionComposite = new InplaceOptionGroup(subGroup, SWT.NULL);

					}else{
						inplaceOptionComposite.dispose();
						inplaceOptionComposite = null;
						
						noInplaceOptionComposite = new NoInplaceOptionGroup(subGroup, SWT.NULL);
					}
					
					// Needed because a child was added after the first layout pass; without it the
					// new options would not be positioned.
					subGroup.layout();
				}

			});
			
			// The checkbox starts unchecked, so the non-inplace options are the first ones shown.
			noInplaceOptionComposite = new NoInplaceOptionGroup(subGroup, SWT.NULL);
		}
		
		/**
		 * Example: schema "S", table "T", index IX1 and non-inplace ALLOW NO ACCESS give REORG
		 * TABLE "S"."T" INDEX IX1 ALLOW NO ACCESS, with the index name unquoted as listed.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			sb.append("REORG TABLE \"")
				.append(((String)paramMap.get("__SCHEMA__")).trim())
				.append("\".\"")
				.append(((String)paramMap.get("__NAME__")).trim())
				.append("\" ")
				;
			
			// Index 0 is the placeholder, so no INDEX part is added.
			if(indexList.getSelectionIndex() != 0){
				sb.append("INDEX " + indexList.getText() + " ");
			}
			
			if(inplace.getSelection()){
				sb.append(inplaceOptionComposite.toString() + " ");
			}else{
				sb.append(noInplaceOptionComposite.toString() + " ");
			}			
			
			return sb.toString();
		}
		
	}
	
	/**
	 * Options for a classic, non-inplace table reorg; each control adds one optional fragment.
	 */
	private class NoInplaceOptionGroup extends Composite{
		private Combo accType = null;
		public Text tablespace = null;
		private Button indexScan = null;
		public Text largeTablespace = null;
		private Combo dictionaryList = null;
		
		private String allowNoAccess = "ALLOW NO ACCESS";
		private String allowReadAccess = "ALLOW READ ACCESS";
		private String keepDictionary = "KEEPDICTIONARY";
		private String resetDictionary = "RESETDICTIONARY";
		
		public NoInplaceOptionGroup(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		    if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.LABEL_OPTION);
			}
		    
		    createNoInplaceOptionComposite(this);
		}

		private void createNoInplaceOptionComposite(Composite parent){
			CLabel label = null;
			GridData gridData = null;
			
			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
			
			// Access Mode Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Access Mode");
			
			accType = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			accType.setLayoutData(gridData);
			accType.add(whitespace);
			accType.add(allowNoAccess);
			accType.add(allowReadAccess);
			accType.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accType, "BASE_TEXT_FONT");

			// Use Tablespace Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Use Tablespace");
			
			// Use Tablespace Text
			tablespace = new Text(parent, SWT.SINGLE | SWT.BORDER);
			tablespace.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(tablespace, "BASE_TEXT_FONT");

			// Index Scan Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Index Scan");
			
			// Index Scan Button
			indexScan = new Button(parent, SWT.CHECK);
			indexScan.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(indexScan, "BASE_TEXT_FONT");
			
			// LOB Data USE TBS Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("LOB Data USE TBS");
			
			// LOB Data USE TBS Text
			largeTablespace = new Text(parent, SWT.SINGLE | SWT.BORDER);
			largeTablespace.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(largeTablespace, "BASE_TEXT_FONT");
			
			// Dictionary Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Dictionary");
			
			// Dictionary Set Combo
			dictionaryList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			dictionaryList.setLayoutData(gridData);
			dictionaryList.add(whitespace);
			dictionaryList.add(keepDictionary);
			dictionaryList.add(resetDictionary);
			dictionaryList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(dictionaryList, "BASE_TEXT_FONT");
		}

		/**
		 * Fragments appear in a fixed order: access, USE, INDEXSCAN, LONGLOBDATA USE, dictionary.
		 * For example ALLOW READ ACCESS with tablespace TS1 and nothing else gives "ALLOW READ
		 * ACCESS USE TS1 ".
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			if(accType.getSelectionIndex() != 0){
				sb.append(accType.getText() + " ");
			}
				
			// The blank test trims, but the appended name is the untrimmed text, so inner and edge
			// spaces stay as typed.
			if(tablespace.getText().trim().length() > 0){
				sb.append("USE " + tablespace.getText() + " ");
			}
				
			if(indexScan.getSelection()){
				sb.append("INDEXSCAN ");
			}
			
			if(largeTablespace.getText().trim().length() > 0){
				sb.append("LONGLOBDATA USE " + largeTablespace.getText() + " ");
			}
			
			if(dictionaryList.getSelectionIndex() != 0){
				sb.append(dictionaryList.getText() + " ");
			}
				
			return sb.toString();
		}
		
	}
	
	/**
	 * Inplace options: the STOP/PAUSE checkbox switches between a stop-or-pause command and the
	 * start-time options, which cannot be combined.
	 */
	private class InplaceOptionGroup extends Composite{
		private Button stopPause = null;
		
		private Combo stopPauseList = null;
		
		private Combo accessList = null;
		private Button notRunCateTB = null;
		private Combo startResumList = null;
		
		private String stop = "STOP";
		private String pause = "PAUSE";
		private String allowWriteAccess = "ALLOW WRITE ACCESS";
		private String allowReadAccess = "ALLOW READ ACCESS";
		private String start = "START";		
		private String resume = "RESUME";
		
		/**
		 * Constructor
		 *
		 * @param parent
		 * @param style
		 */
		
		public InplaceOptionGroup(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		    
			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_Inplace_Options);
			}
			
			createInplaceOptionComposite(this);
		}
		
		private void createInplaceOptionComposite(Composite parent){
			
			CLabel label = null;
			GridData gridData = null;

			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);

			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("STOP/PAUSE");
			
			// STOP/PAUSE Button
			stopPause = new Button(parent, SWT.CHECK);
			stopPause.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(stopPause, "BASE_TEXT_FONT");
			
			stopPause.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);					
					Button b = (Button) e.getSource();
					
					// Checked enables only the STOP/PAUSE choice; unchecked enables access,
					// NOTRUNCATE and START/RESUME instead.
					if(b.getSelection()){
						stopPauseList.setEnabled(true);
						
						accessList.setEnabled(false);
						notRunCateTB.setEnabled(false);
						startResumList.setEnabled(false);
					}else{
						stopPauseList.setEnabled(false);
						
						accessList.setEnabled(true);
						notRunCateTB.setEnabled(true);
						startResumList.setEnabled(true);
					}
				}
			});

			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("STOP/PAUSE");
			
			// STOP/PAUSE Combo box
			stopPauseList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			stopPauseList.setLayoutData(gridData);
			// No placeholder here, so STOP is the default and one of the two words is always
			// emitted when the checkbox is set.
			stopPauseList.add(stop);
			stopPauseList.add(pause);
			stopPauseList.select(0);	
			// Starts disabled to match the unchecked checkbox.
			stopPauseList.setEnabled(false);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(stopPauseList, "BASE_TEXT_FONT");
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("Access");
			
			// Access Inplace Combo box
			accessList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			accessList.setLayoutData(gridData);
			accessList.add(whitespace);
			accessList.add(allowWriteAccess);
			accessList.add(allowReadAccess);
			accessList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessList, "BASE_TEXT_FONT");
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("NOTRUNCATE TABLE");
			
			// NOTRUNCATE TABLE Button
			notRunCateTB = new Button(parent, SWT.CHECK);
			notRunCateTB.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(notRunCateTB, "BASE_TEXT_FONT");
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("START/RESUME");
			
			// Start/Resume Combo box
			startResumList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			startResumList.setLayoutData(gridData);
			startResumList.add(whitespace);
			startResumList.add(start);
			startResumList.add(resume);
			startResumList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(startResumList, "BASE_TEXT_FONT");
		}

		/**
		 * Always starts with INPLACE. When the checkbox is set, only STOP or PAUSE follows, e.g.
		 * "INPLACE PAUSE ", and the other controls are ignored whatever they hold.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			sb.append("INPLACE ");
			
			if(stopPause.getSelection()){
				sb.append(stopPauseList.getText() + " ");
			}else{
				// Without STOP/PAUSE each option is optional; for example ALLOW WRITE ACCESS with
				// START gives "INPLACE ALLOW WRITE ACCESS START ".
				if(accessList.getSelectionIndex() != 0){
					sb.append(accessList.getText() + " ");
				}
				
				if(notRunCateTB.getSelection()){
					sb.append("NOTRUNCATE TABLE ");
				}
				
				if(startResumList.getSelectionIndex() != 0){
					sb.append(startResumList.getText() + " ");
				}
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Optional ON DATA PARTITION clause, built only when the version check in
	 * createPartitionComposite passes.
	 */
	private class TablePartitionComposite extends Composite{
		private Text partitionName = null;
		
		/**
		 * Constructor
		 *
		 * @param parent
		 * @param style
		 */
		public TablePartitionComposite(Composite parent, int style) {
			super(parent, style);
			
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		    
			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_Table_Partition_Clause);
			}
			
			// Applies the base font to the surrounding group, since no other code sets the font on
			// this group.
			ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		    
		    createTablePartitionComposite(this);
		}
		
		private void createTablePartitionComposite(Composite parent){
			CLabel label = null;
			GridData gridData = null;

			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("On Data Partition");
			
			// Partition name Text
			partitionName = new Text(parent, SWT.SINGLE | SWT.BORDER);
			partitionName.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(partitionName, "BASE_TEXT_FONT");
		}
		
		/**
		 * Empty or blank text gives an empty fragment; otherwise the name is appended as typed,
		 * e.g. "ON DATA PARTITION P1 ".
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			if(partitionName.getText().trim().length() > 0){
				sb.append("ON DATA PARTITION " + partitionName.getText() + " ");
			}
			
			return sb.toString();
			
		}
		
	}
	
	/**
	 * Database partition clause: a checkbox for all partitions and a comma-separated list that is
	 * used either as the target list or as the EXCEPT list.
	 */
	private class DBPartitionComposite extends Composite{
		private Button dbPartitionNum = null;
		private Text textNumQuantile = null;
		
		/**
		 * Constructor
		 *
		 * @param parent
		 * @param style
		 */		
		public DBPartitionComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		    
			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_Database_Partition_Clause);
			}
			
			createDBPartitionComposite(this);
		}
		
		private void createDBPartitionComposite(Composite parent){
			CLabel label = null;
			GridData gridData = null;
			
			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("ALL DBPARTITIONNUMS");
			
			// All DBPartitionNum Line Button
			dbPartitionNum = new Button(parent, SWT.CHECK);
			dbPartitionNum.setLayoutData(gridData);
			
			ResourceFactory.applyFont(dbPartitionNum, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");;
			
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("DB PARTITION NUM");
			
			// DB partition number Text
			textNumQuantile = new Text(parent, SWT.SINGLE | SWT.BORDER);
			textNumQuantile.setLayoutData(gridData);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(textNumQuantile, "BASE_TEXT_FONT");
			
		}
		
		/**
		 * Example: checkbox set with "1,3" gives "ON ALL DBPARTITIONNUMS EXCEPT DBPARTITIONNUMS (
		 * 1,3 ) "; unchecked with "2" gives "ON DBPARTITIONNUM ( 2 ) "; unchecked and empty gives
		 * nothing.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			String dbPartitionClause = textNumQuantile.getText().trim();
			
			// With the checkbox set and the list empty, only "ON ALL DBPARTITIONNUMS " is emitted.
			if(dbPartitionNum.getSelection()){
				sb.append("ON ALL DBPARTITIONNUMS ");
				
				if(dbPartitionClause.length() > 0){
					// Singular or plural keyword is chosen by comma count. "1" splits into one
					// part, "1,3" into two, and "1," also into one because split drops trailing
					// empty parts.
					if(dbPartitionClause.split(",").length < 2){
						sb.append("EXCEPT DBPARTITIONNUM ");
					}else{
						sb.append("EXCEPT DBPARTITIONNUMS ");
					}
					
					sb.append("( " + dbPartitionClause + " ) ");
				}
			}else{
				if(dbPartitionClause.length() > 0){
					if(dbPartitionClause.split(",").length < 2){
						sb.append("ON DBPARTITIONNUM ");
					}else{
						sb.append("ON DBPARTITIONNUMS ");
					}
					
					sb.append("( " + dbPartitionClause + " ) ");
				}
			}
			
			return sb.toString();
		}
		
	}
	
	/**
	 * Index options shared by the single-index and indexes-all tabs; the ALL/PAGES combo exists
	 * only while CLEANUP ONLY is chosen.
	 */
	private class IndexesClauseComposite extends Composite{
		private Combo accessList = null;		
		private Combo cleanupConvertList = null;
		/**
		 * Null until the user picks CLEANUP ONLY and set to null again when another choice is
		 * picked.
		 */
		private Combo allPage = null;
		
		private String allowNoAccess = "ALLOW NO ACCESS";
		private String allowWriteAccess = "ALLOW WRITE ACCESS";
		private String allowReadAccess = "ALLOW READ ACCESS";		
		private String cleanup = "CLEANUP ONLY";
		private String convert = "CONVERT";
		private String all = "ALL";
		private String pages = "PAGES";
		
		
		/**
		 * Constructor
		 *
		 * @param parent
		 * @param style
		 */
		public IndexesClauseComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_Index_Clause);
			}
		    
		    createIndexAllComposite(this);
		}
		
		private void createIndexAllComposite(Composite parent){
			CLabel label = null;
			GridData gridData = null;

			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
			
			// Access Mode Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("ACCESS");
			
			// Index Access Combo
			accessList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			accessList.setLayoutData(gridData);
			accessList.add(whitespace);
			accessList.add(allowNoAccess);
			accessList.add(allowWriteAccess);
			accessList.add(allowReadAccess);
			accessList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessList, "BASE_TEXT_FONT");
			
			// Cleanup/Convert Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("CLEANUP/CONVERT");
			
			// Index Cleanup/Convert Combo box
			cleanupConvertList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			cleanupConvertList.setLayoutData(gridData);
			cleanupConvertList.add(whitespace);
			cleanupConvertList.add(cleanup);
			cleanupConvertList.add(convert);
			cleanupConvertList.select(0);	
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(cleanupConvertList, "BASE_TEXT_FONT");
			
			cleanupConvertList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					Combo combo = (Combo) e.getSource();
					
					// Picking CLEANUP ONLY again keeps the existing combo and its selection; any
					// other choice disposes it.
					if(combo.getText().equals(cleanup)){
						// ALL/PAGES choice is shown only for CLEANUP ONLY
						if(allPage == null){
							allPage = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
							// Spans both columns right-aligned, so it sits on its own row below
							// the CLEANUP/CONVERT combo.
							GridData gd = new GridData(SWT.RIGHT, SWT.TOP, false, false);
							gd.horizontalSpan = 2;
							allPage.setLayoutData(gd);
							allPage.add(whitespace);
							allPage.add(all);
							allPage.add(pages);
							allPage.select(0);
						}
							
					}else{
						if(allPage != null){
							allPage.dispose();
							allPage = null;
						}
					}
					// Relayout is needed after adding or disposing the combo, or the row would not
					// appear or vanish.
					parent.layout();
				}
			});
		}

		/**
		 * Example: ALLOW WRITE ACCESS, CLEANUP ONLY and PAGES give "ALLOW WRITE ACCESS CLEANUP
		 * ONLY PAGES "; a placeholder in any combo drops that part.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
					
			if(accessList.getSelectionIndex() != 0){
				sb.append(accessList.getText() + " ");
			}
			
			if(cleanupConvertList.getSelectionIndex() != 0){
				sb.append(cleanupConvertList.getText() + " ");
				
				// The selection listener builds allPage whenever the user picks CLEANUP ONLY, so
				// it exists when this text is current.
				if(cleanupConvertList.getText().equals(cleanup)){
					if(allPage.getSelectionIndex() != 0){
						sb.append(allPage.getText() + " ");
					}
				}
			}
			return sb.toString();
		}		
	}
	
	/**
	 * MDC table clause: always reclaims extents and adds an optional access mode.
	 */
	private class MDCTableComposite extends Composite{
		private Combo accessList = null;
		
		private String allowWriteAccess = "ALLOW WRITE ACCESS";
		private String allowReadAccess = "ALLOW READ ACCESS";
		private String allowNoAccess = "ALLOW NO ACCESS";
			
		public MDCTableComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 20;
	        gridLayout.verticalSpacing = 5;
			gridLayout.marginTop	= 0;
			gridLayout.marginBottom	= 0;
			gridLayout.marginLeft	= 0;
			gridLayout.marginRight	= 0;
		    gridLayout.marginHeight = 0;
		    gridLayout.marginWidth	= 0;	
			
		    setLayout(gridLayout);
		    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			if(parent instanceof Group){
				((Group)parent).setText(NLS_Constants.GROUP_MDC_Table_Clause);
			}
			
			createIndexComposite(this);
		}
		
		private void createIndexComposite(Composite parent){
			CLabel label = null;
			GridData gridData = null;
			
			gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
			
			// Access Mode Label
			label = new CLabel(parent, SWT.SHADOW_NONE);
			label.setText("ACCESS");
			
			// MDC Table Access Combo
			accessList = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
			accessList.setLayoutData(gridData);
			// The access choices are ordered write, read, no, unlike the index clause; only the
			// chosen text matters to toString.
			accessList.add(whitespace);
			accessList.add(allowWriteAccess);
			accessList.add(allowReadAccess);
			accessList.add(allowNoAccess);
			accessList.select(0);
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessList, "BASE_TEXT_FONT");
		}

		/**
		 * Example: schema "S", table "T" and ALLOW READ ACCESS give REORG TABLE "S"."T" RECLAIM
		 * EXTENTS ONLY ALLOW READ ACCESS.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			sb.append("REORG TABLE \"")
			.append(((String)paramMap.get("__SCHEMA__")).trim())
			.append("\".\"")
			.append(((String)paramMap.get("__NAME__")).trim())
			.append("\" ")
			;
				
			sb.append("RECLAIM EXTENTS ONLY ");
				
			if(accessList.getSelectionIndex() != 0){
				sb.append(accessList.getText() + " ");
			}			
			return sb.toString();
		}		
	}
}
