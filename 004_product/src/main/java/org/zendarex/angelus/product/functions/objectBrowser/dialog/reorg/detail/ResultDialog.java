/*
 * Builds a modal dialog that collects options for a database REORG command on a table or an index,
 * turns the chosen options into command text, and then either previews that text or runs it as a
 * background job. Building the dialog area reads the reorg type, parameter map, connection key and
 * version numbers supplied through setters. It creates the tabs for the reorg kind and the
 * partition option groups, then starts an asynchronous query whose rows receive later appends to
 * the index combo. Each option panel renders its own clause in toString, and the dialog's toString
 * joins the selected tab's panel with the partition clauses. The execute button and the SQL button
 * both use that joined text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.reorg.detail;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserBaseSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.job.AdminCommandJob;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Acts as the ISqlAction target, so the query started in loadIndexes reports back through receive.
 */
public class ResultDialog extends Dialog implements ISqlActionTarget {
	
	//variable
	private String title = null;
	/**
	 * Connection identifier used by the index query, the connection-info lookup in createTabs, the
	 * execute job and the SQL dialog. Set it before the dialog opens.
	 */
	private String connectionKey = null;
	/**
	 * Chooses the tab layout in createTabs. The index-reorg id gives a single index tab; the
	 * table-reorg id gives table and index tabs plus an optional reclaim tab. Any other value
	 * gives no tabs, and a null value throws when the dialog area is built.
	 */
	private String reorgType = null;
	/**
	 * Parameters keyed by strings such as __SCHEMA__, __NAME__, TABSCHEMA, TABNAME and
	 * ACTIVE_BLOCKS. The command builders cast these to String and trim them, so the keys a chosen
	 * tab needs must hold non-null strings. The same map is handed to the index query.
	 */
	private HashMap parameterMap = null;
	/**
	 * Last non-empty index query result. IndexPanel also reads it when its controls are built,
	 * which happens before the asynchronous query is started, so the combo is normally filled
	 * later by receive.
	 */
	private SqlResult result = null;
	/**
	 * Placeholder kept at index 0 of the optional combos. Each toString treats selection index 0
	 * as no clause, so this entry must stay first when items are added.
	 */
	private String noChoiceLabel = "(No Choice)";

	//panel
	private CTabFolder tabFolder = null;
	/**
	 * Built only by addTableTab, so it stays null for index reorgs, and receive then skips filling
	 * the combo.
	 */
	private IndexPanel indexPanel = null;
	/**
	 * Built by addIndexTab, which both reorg types call. It renders the option tail for both index
	 * tab kinds in toString.
	 */
	private CleanupPanel cleanupPanel = null;
	/**
	 * Built only when createTabs adds the reclaim tab; otherwise null.
	 */
	private ReclaimPanel reclaimPanel = null;
	/**
	 * Null unless the version check in createOptionPanels passes, so toString tests it before
	 * appending its clause.
	 */
	private DataPartitionPanel dataPartitionPanel = null;
	/**
	 * Always built by createOptionPanels, so toString appends its clause without a null check.
	 */
	private PartitionPanel partitionPanel = null;
	
	//resource strings
	private String tableTabTitle = Messages2.reorgTableTab;
	/**
	 * Tab titles double as keys: toString compares the selected tab's text against these fields to
	 * decide which panel renders the command.
	 */
	private String indexTabTitle = Messages2.reorgIndexesTab;
	private String indexReorgTabTitle = Messages2.reorgIndexTab;
	private String reclaimTabTitle = Messages2.reorgReclaimTab;
    
	/**
	 * Supplied through setMinorVersion and setMajorVersion, and read only in createOptionPanels.
	 * Values left unset are 0, which hides the data partition options.
	 */
	private int minorVersion;
	private int majorVersion;
	
	public ResultDialog(Shell shell) {
		super(shell);
		
		// Primary modal with maximize and resize, so the parent shell is blocked while options are
		// edited and the tall option panels can be enlarged.
		setShellStyle(SWT.PRIMARY_MODAL|SWT.MAX|SWT.RESIZE);
	}
	
	protected void configureShell(Shell shell) {
	      super.configureShell(shell);
	      // The title is concatenated as it stands, so set it through setTitle before open to show
	      // the object name.
	      shell.setText("Reorg : "+title);

	      Point size = new Point(500, 600);
	      shell.setMinimumSize(size);
	      
	      // Centers the dialog on its parent using the 500x600 minimum size rather than the final
	      // size. For a parent at (100,50) sized 1000x800, x = 100 + (500 - 250) = 350 and y = 50
	      // + (400 - 300) = 150.
	      Point parentLocation = shell.getParent().getLocation();
	      Point parentSize = shell.getParent().getSize();
	      
	      shell.setLocation(parentLocation.x+((parentSize.x/2)-(size.x/2)), parentLocation.y+((parentSize.y/2)-(size.y/2)));
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
        
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.horizontalSpacing = 0;
		containerLayout.verticalSpacing = 5;
		containerLayout.marginTop = 0;
		containerLayout.marginBottom = 0;
		containerLayout.marginLeft = 0;
		containerLayout.marginRight = 0;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);

		tabFolder = new CTabFolder(container, SWT.TOP|SWT.BORDER|SWT.FLAT);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		createTabs();
		// An unrecognised reorg type leaves the folder empty, hence the item-count guard before
		// selecting the first tab.
		if (tabFolder.getItemCount() > 0) tabFolder.setSelection(0);
		
		// The option panels sit below the tab folder and apply to whichever tab is selected. The
		// index query starts only after every panel exists, so for a table reorg a later result
		// always finds indexPanel built.
		createOptionPanels(container);
		
		// fill out index list
		loadIndexes();

		// Theme color and base font are applied last, once every child of the parent has been
		// created.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return container;
	}

	/**
	 * Starts the index query through ThreadDispatcher under the name ReorgGetIndex, with this
	 * dialog as target, so the outcome returns through receive. If dispatching throws, the stack
	 * trace is printed and the combo keeps only its placeholder.
	 */
	private void loadIndexes() {
		ObjectBrowserBaseSqlAction action = new ObjectBrowserBaseSqlAction();
		action.setConnectionKey(connectionKey);
		action.setParameterMap(parameterMap);
		action.setTarget(this);
		// receive matches on this same sql id, so the two strings must change together.
		action.setSqlId("LUW.catalog.object.sql.Reorg.IndexList");
		
		try {
			ThreadDispatcher.async(action, "ReorgGetIndex");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the query outcome. An exception opens an error dialog; a non-empty row list is
	 * stored and appended to the index combo after its placeholder. Null or empty results leave
	 * the combo as it is. Results with another sql id, or arriving while indexPanel is null (index
	 * reorg), are ignored.
	 */
	public void receive(ISqlAction action, Object result) {
		if (result instanceof SqlResult) {
			SqlResult r = (SqlResult)result;
			
			if (r.isException()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages2.errorTitle, Messages2.indexListLoadFailed, r.getException());
			} else if (!r.isNull() && r.getRows() != null && r.getRows().size() > 0) {
				if (action.getSqlId().equals("LUW.catalog.object.sql.Reorg.IndexList") && indexPanel != null) {
					// fillCombo appends rather than replaces, so a second matching result would
					// add the same names again.
					this.result = r;
					fillCombo(indexPanel.indexCombo, this.result);
				}
			}
		}
	}
	
	/**
	 * Tab order decides what createDialogArea selects first: an index reorg opens on its single
	 * index tab, and a table reorg opens on the table tab.
	 */
	private void createTabs() {
		if (getReorgType().equals("LUW.catalog.object.Index.Reorg")) {
			addIndexTab(indexReorgTabTitle);
		} else if (getReorgType().equals("LUW.catalog.object.Table.Reorg")) {
			addTableTab();
			addIndexTab(indexTabTitle);

			// Unlike createOptionPanels, this check uses the version reported by the connection
			// info, not the setter-supplied fields.
			CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			// The reclaim tab appears only for version 9.7 or later when ACTIVE_BLOCKS is the
			// string "0". With 9.5 there is no tab. With 9.7 or 10.1 and ACTIVE_BLOCKS "0" the tab
			// is added. A missing key or any other value adds none.
			if (((info.getConnectedMajorVersion() == 9 && info.getConnectedMinorVersion() >= 7) || info.getConnectedMajorVersion() > 9) 
					&& parameterMap.get("ACTIVE_BLOCKS") != null && parameterMap.get("ACTIVE_BLOCKS").equals("0")) {
				addReclaimTab(reclaimTabTitle);
			}
		}
	}
	
	/**
	 * Builds the reclaim tab: a padded container holding a group whose content is a ReclaimPanel.
	 * That panel titles the group and is kept in reclaimPanel for toString.
	 */
	private void addReclaimTab(String title) {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		tabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Index.png"));
		tabItem.setToolTipText(indexTabTitle);
		
		// Disposes the tab's content together with its item, so a disposed tab does not leave its
		// container behind in the folder.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control c = item.getControl();
				
				if (c != null && !c.isDisposed()) c.dispose();
			}
		});
		
		Composite container = new Composite(tabFolder, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.verticalSpacing = 5;
		containerLayout.marginTop = 10;
		containerLayout.marginBottom = 0;
		containerLayout.marginLeft = 0;
		containerLayout.marginRight = 0;
		containerLayout.marginHeight = 5;
		containerLayout.marginWidth = 5;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		Group logsGroup = new Group(container, SWT.SHADOW_IN|SWT.SHADOW_OUT);
		GridLayout logsGroupLayout = new GridLayout(2, false);
		logsGroup.setLayout(logsGroupLayout);
		logsGroup.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(logsGroup, "BASE_TEXT_FONT");
		
		reclaimPanel = new ReclaimPanel(logsGroup, SWT.NONE);
		
		// setControl links the container to the tab, so selecting the tab shows it and the dispose
		// listener can find it.
		tabItem.setControl(container);
	}
	
	/**
	 * Adds the option groups under the tab folder. groupLayoutData is created anew for the second
	 * group instead of reusing the first instance.
	 */
	private void createOptionPanels(Composite parent) {
		GridData groupLayoutData = null;
		Group logsGroup = null;
		GridLayout logsGroupLayout = null;
		
		// version 9.6 or later
		if (majorVersion > 9 || (majorVersion >= 9 && minorVersion > 5)) {
			// Version gate for the data partition options: 9.5 fails because minor 5 is not
			// greater than 5, 9.6 passes, and 10.0 passes through majorVersion > 9.
			groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				
			logsGroup = new Group(parent, SWT.SHADOW_IN|SWT.SHADOW_OUT);
			logsGroupLayout = new GridLayout(2, false);
			logsGroup.setLayout(logsGroupLayout);
			logsGroup.setLayoutData(groupLayoutData);
			
			dataPartitionPanel = new DataPartitionPanel(logsGroup, SWT.NONE);
		}
		
		groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		logsGroup = new Group(parent, SWT.SHADOW_IN|SWT.SHADOW_OUT);
		logsGroupLayout = new GridLayout(2, false);
		logsGroup.setLayout(logsGroupLayout);
		logsGroup.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(logsGroup, "BASE_TEXT_FONT");
		
		// The database partition group is always added, so its clause always follows the data
		// partition clause in the command.
		partitionPanel = new PartitionPanel(logsGroup, SWT.NONE);
	}
	
	/**
	 * Builds an index-options tab holding a CleanupPanel under the given title. The table reorg
	 * passes indexTabTitle and the index reorg passes indexReorgTabTitle, and toString tells the
	 * two apart only by that title.
	 */
	private void addIndexTab(String title) {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		tabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Index.png"));
		tabItem.setToolTipText(indexTabTitle);
		
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control c = item.getControl();
				
				if (c != null && !c.isDisposed()) c.dispose();
			}
		});
		
		Composite container = new Composite(tabFolder, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.verticalSpacing = 5;
		containerLayout.marginTop = 5;
		containerLayout.marginHeight = 5;
		containerLayout.marginWidth = 5;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		Group logsGroup = new Group(container, SWT.SHADOW_IN|SWT.SHADOW_OUT);
		GridLayout logsGroupLayout = new GridLayout(2, false);
		logsGroup.setLayout(logsGroupLayout);
		logsGroup.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(logsGroup, "BASE_TEXT_FONT");
		
		cleanupPanel = new CleanupPanel(logsGroup, SWT.NONE);
		
		tabItem.setControl(container);
	}

	/**
	 * Builds the table tab with an IndexPanel, whose toString emits the whole REORG TABLE text for
	 * that tab.
	 */
	private void addTableTab() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(tableTabTitle);
		tabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Table.png"));
		tabItem.setToolTipText(tableTabTitle);
		
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control c = item.getControl();
				
				if (c != null && !c.isDisposed()) c.dispose();
			}
		});
		
		Composite container = new Composite(tabFolder, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.verticalSpacing = 5;
		containerLayout.marginTop = 10;
		containerLayout.marginBottom = 0;
		containerLayout.marginLeft = 0;
		containerLayout.marginRight = 0;
		containerLayout.marginHeight = 5;
		containerLayout.marginWidth = 5;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridData groupLayoutData = null;
		Group logsGroup = null;
		GridLayout logsGroupLayout = null;
		
		groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			
		logsGroup = new Group(container, SWT.SHADOW_IN|SWT.SHADOW_OUT);
		logsGroupLayout = new GridLayout(2, false);
		logsGroup.setLayout(logsGroupLayout);
		logsGroup.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(logsGroup, "BASE_TEXT_FONT");
		
		indexPanel = new IndexPanel(logsGroup, SWT.NONE);
		
		tabItem.setControl(container);
	}
	
	/**
	 * The selected tab's title picks one clause builder, then the optional data partition clause
	 * and the database partition clause follow. Example: index S.IX on table S.T with no options
	 * gives REORG INDEX "S"."IX"  FOR TABLE "S"."T" plus the partition text. A title matching none
	 * adds only partition clauses. Call this only while the widgets are alive.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (tabFolder.getSelection().getText().equals(tableTabTitle)) {
			sb.append(indexPanel.toString());
		} else if (tabFolder.getSelection().getText().equals(indexTabTitle)) {
			// Reorganizes every index of the table; schema and name are trimmed and wrapped in
			// double quotes.
			sb.append("REORG INDEXES ALL FOR TABLE \"").append(((String)parameterMap.get("__SCHEMA__")).trim()).append("\".\"").append(((String)parameterMap.get("__NAME__")).trim()).append("\" ");
			sb.append(cleanupPanel.toString());
		} else if (tabFolder.getSelection().getText().equals(indexReorgTabTitle)) {
			sb.append("REORG INDEX \"").append(((String)parameterMap.get("__SCHEMA__")).trim()).append("\".\"").append(((String)parameterMap.get("__NAME__")).trim()).append("\" ");
			// In the index reorg case, __SCHEMA__ and __NAME__ name the index, while TABSCHEMA and
			// TABNAME name its table.
			sb.append(" FOR TABLE \"").append(((String)parameterMap.get("TABSCHEMA")).trim()).append("\".\"").append(((String)parameterMap.get("TABNAME")).trim()).append("\"");
			sb.append(cleanupPanel.toString());
		} else if (tabFolder.getSelection().getText().equals(reclaimTabTitle)) {
			sb.append(reclaimPanel.toString());
		}
		
		if(dataPartitionPanel != null)	sb.append(dataPartitionPanel.toString());
		sb.append(partitionPanel.toString());
		
		return sb.toString();
	}
	 	
	/**
	 * Button id 11 is a custom id that buttonPressed handles as the SQL preview; OK is labeled as
	 * execute.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// button 11 shows the generated SQL
		createButton(parent, 11, Messages2.sqlButton, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.executeButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButton, false);
	    ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * OK asks for confirmation and then runs the generated command in a background job. Id 11
	 * shows the same text in a save dialog. Every other id, including cancel, goes to the default
	 * handling.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				if (MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.reorgConfirmMessage, Messages2.reorgConfirmDetail)) {
					AdminCommandJob job = new AdminCommandJob("Reorg");
					job.selectConnection(connectionKey);
					// The command text is captured before close(), because closing disposes the
					// panels whose widgets toString reads.
					job.setCommand(toString());
	    			// If the active workbench part provides a progress service, it shows the job
	    			// in a progress dialog parented to this shell.
	    			IWorkbenchSiteProgressService progressService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getAdapter(IWorkbenchSiteProgressService.class);
	    			if (progressService != null) progressService.showInDialog(getShell(), job);
					// The listener is attached before schedule, so the completion event cannot be
					// missed. done may be called off the UI thread, hence syncExec around each
					// message box.
					job.addJobChangeListener(new JobChangeAdapter() {
						public void done(final IJobChangeEvent event) {
							// A non-null exception in the job result marks failure; otherwise the
							// completion message is shown.
							final Throwable b = event.getResult().getException();
							
							if (b != null) {
								Display.getDefault().syncExec(new Runnable() {
					                public void run() {
										MessageDialog.openError(getShell(), Messages2.reorgFailedTitle, Messages2.reorgFailedMessage, b);
					                }
					            });
							} else {
								Display.getDefault().syncExec(new Runnable() {
					                public void run() {
										MessageDialog.openInformation(getShell(), Messages2.reorgDoneTitle, Messages2.reorgDoneMessage);
					                }
					            });
							}
						}
					});
					job.schedule();
					close();
				}
				break;
			case 11:
				// The preview blocks until closed, receives the same connection key, and hides the
				// workspace button.
				SqlSaveDialog sqlSaveDialog = new SqlSaveDialog(getShell(), SWT.PRIMARY_MODAL|SWT.MAX|SWT.RESIZE);
				sqlSaveDialog.setDialogTitle(Messages2.sqlDialogTitle);
				sqlSaveDialog.setSql(toString());
				sqlSaveDialog.setBlockOnOpen(true);
				sqlSaveDialog.setConnectionKey(connectionKey);
				sqlSaveDialog.setShowWorkspaceButton(false);
				sqlSaveDialog.open();
			    break;
			default:
				super.buttonPressed(buttonId);
				break;
		}
	}
	
	/**
	 * Renders the database partition clause from an all-partitions check box and a typed list of
	 * partition numbers.
	 */
	private class PartitionPanel extends Composite {

		//control
		private Button allPartitionsCheck = null;
		/**
		 * Comma-separated partition numbers, trimmed and inserted between parentheses exactly as
		 * typed.
		 */
		private Text partitionNumbersText = null;
		
		//constructor
		public PartitionPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout partitionPanelLayout = new GridLayout(2, false);
			partitionPanelLayout.horizontalSpacing = 20;
			partitionPanelLayout.verticalSpacing = 5;
			partitionPanelLayout.marginTop = 0;
			partitionPanelLayout.marginBottom = 0;
			partitionPanelLayout.marginLeft = 0;
			partitionPanelLayout.marginRight = 0;
			partitionPanelLayout.marginHeight = 0;
			partitionPanelLayout.marginWidth = 0;
			setLayout(partitionPanelLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// Titles the enclosing group only when the parent is a Group, which is how
			// createOptionPanels builds it.
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.dbPartitionOptions);
			}
			
			createControls(this);
		}

		private void createControls(Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel allPartitionsLabel = new CLabel(parent, SWT.SHADOW_NONE);
			allPartitionsLabel.setText("ALL DBPARTITIONNUMS");
			allPartitionsCheck = new Button(parent, SWT.NONE|SWT.CHECK);
			allPartitionsCheck.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(allPartitionsCheck, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(allPartitionsLabel, "BASE_TEXT_FONT");
			
			CLabel partitionNumbersLabel = new CLabel(parent, SWT.SHADOW_NONE);
			partitionNumbersLabel.setText("DB PARTITION NUM");
			partitionNumbersText = new Text(parent, SWT.NONE|SWT.SINGLE|SWT.BORDER);
			partitionNumbersText.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(partitionNumbersLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(partitionNumbersText, "BASE_TEXT_FONT");
		}
		
		/**
		 * Picks the singular or plural keyword by counting comma-separated entries. Checked with
		 * 1,3 gives ON ALL DBPARTITIONNUMS EXCEPT DBPARTITIONNUMS ( 1,3 ); unchecked with 2 gives
		 * ON DBPARTITIONNUM ( 2 ); unchecked and empty gives nothing. Text such as 2, counts as
		 * one entry because split drops trailing empty strings.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			String numbers = partitionNumbersText.getText().trim();
			
		    if (allPartitionsCheck.getSelection()) {
		    	sb.append("ON ALL DBPARTITIONNUMS ");
		    	if (numbers.length() > 0) {
		    		if (numbers.split(",").length < 2) {
		    			sb.append("EXCEPT DBPARTITIONNUM ");
		    		} else {
		    			sb.append("EXCEPT DBPARTITIONNUMS ");
		    		}
					sb.append("( ").append(numbers).append(" ) ");
				}
			} else {
				if (numbers.length() > 0) {
					if (numbers.split(",").length < 2) {
						sb.append("ON DBPARTITIONNUM ");
					} else {
						sb.append("ON DBPARTITIONNUMS ");
					}
					sb.append("( ").append(numbers).append(" ) ");
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Renders an optional ON DATA PARTITION clause from a single text field; this panel exists
	 * only when the version gate in createOptionPanels passes.
	 */
	private class DataPartitionPanel extends Composite {

		//control
		private Text dataPartitionText = null;
		
		//constructor
		public DataPartitionPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout dataPartitionPanelLayout = new GridLayout(2, false);
			dataPartitionPanelLayout.horizontalSpacing = 20;
			dataPartitionPanelLayout.verticalSpacing = 5;
			dataPartitionPanelLayout.marginTop = 0;
			dataPartitionPanelLayout.marginBottom = 0;
			dataPartitionPanelLayout.marginLeft = 0;
			dataPartitionPanelLayout.marginRight = 0;
			dataPartitionPanelLayout.marginHeight = 0;
			dataPartitionPanelLayout.marginWidth = 0;
			setLayout(dataPartitionPanelLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.dataPartitionOptions);
			}
			ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
			createControls(this);
		}

		private void createControls(Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel dataPartitionNumbLabel = new CLabel(parent, SWT.SHADOW_NONE);
			dataPartitionNumbLabel.setText("On Data Partition");
			dataPartitionText = new Text(parent, SWT.NONE|SWT.SINGLE|SWT.BORDER);
			dataPartitionText.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(dataPartitionNumbLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(dataPartitionText, "BASE_TEXT_FONT");
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if (dataPartitionText.getText().trim().length() > 0) {
				// Emptiness is tested on the trimmed text, but the text is appended untrimmed.
				sb.append("ON DATA PARTITION ").append(dataPartitionText.getText()).append(" ");
			}

			return sb.toString();
		}
	}
	
	/**
	 * Collects the index reorg options: access mode, cleanup or convert, and an ALL/PAGES combo
	 * that is created on demand while CLEANUP ONLY is chosen.
	 */
	private class CleanupPanel extends Composite {

		//control
		private Combo accessCombo = null;
		/**
		 * Created when CLEANUP ONLY is chosen and disposed and nulled when another entry is
		 * picked; toString reads it only in the CLEANUP ONLY case.
		 */
		private Combo cleanupConvertCombo = null;
		private Combo pagesCombo = null;
		
		private String noAccessOption = "ALLOW NO ACCESS";
		private String allowWriteOption = "ALLOW WRITE ACCESS";
		private String allowReadOption = "ALLOW READ ACCESS";
		private String cleanupOnlyOption = "CLEANUP ONLY";
		private String convertOption = "CONVERT";
		private String allOption = "ALL";
		private String pagesOption = "PAGES";

		//constructor
		public CleanupPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout cleanupPanelLayout = new GridLayout(2, false);
			cleanupPanelLayout.horizontalSpacing = 20;
			cleanupPanelLayout.verticalSpacing = 5;
			cleanupPanelLayout.marginTop = 0;
			cleanupPanelLayout.marginBottom = 0;
			cleanupPanelLayout.marginLeft = 0;
			cleanupPanelLayout.marginRight = 0;
			cleanupPanelLayout.marginHeight = 0;
			cleanupPanelLayout.marginWidth = 0;
			setLayout(cleanupPanelLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.indexReorgOptions);
			}
			
			createControls(this);
		}
		
		private void createControls(final Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel accessLabel = new CLabel(parent, SWT.SHADOW_NONE);
			accessLabel.setText("ACCESS");
			accessCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			accessCombo.setLayoutData(comboLayoutData);
			accessCombo.add(noChoiceLabel);
			accessCombo.add(noAccessOption);
			accessCombo.add(allowWriteOption);
			accessCombo.add(allowReadOption);
			accessCombo.select(0);
			ResourceFactory.applyFont(accessLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessCombo, "BASE_TEXT_FONT");

			CLabel cleanupOnlyLabel = new CLabel(parent, SWT.SHADOW_NONE);
			cleanupOnlyLabel.setText("CLEANUP/CONVERT");
			cleanupConvertCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			cleanupConvertCombo.setLayoutData(comboLayoutData);
			cleanupConvertCombo.add(noChoiceLabel);
			cleanupConvertCombo.add(cleanupOnlyOption);
			cleanupConvertCombo.add(convertOption);
			cleanupConvertCombo.select(0);
			ResourceFactory.applyFont(cleanupOnlyLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(cleanupConvertCombo, "BASE_TEXT_FONT");
			
			// Creates or disposes pagesCombo as the cleanup/convert choice changes, then lays the
			// panel out again so the added row appears or its space closes.
			cleanupConvertCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					Combo combo = (Combo)e.getSource();
					
					if (combo.getText().equals(cleanupOnlyOption)) {
						// A child of the panel itself that spans both columns, so it forms a new
						// last row in the grid.
						pagesCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
						GridData comboLayoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
						comboLayoutData.horizontalSpan = 2;
						pagesCombo.setLayoutData(comboLayoutData);
						pagesCombo.add(noChoiceLabel);
						pagesCombo.add(allOption);
						pagesCombo.add(pagesOption);
						pagesCombo.select(0);
					} else if (pagesCombo != null) {
						pagesCombo.dispose();
						pagesCombo = null;
					}
					
					parent.layout();
				}
			});
		}
		
		/**
		 * Builds the option tail for index reorg. ALLOW READ ACCESS with CLEANUP ONLY and PAGES
		 * gives ALLOW READ ACCESS CLEANUP ONLY PAGES with a trailing space; placeholders
		 * everywhere give an empty string.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if (accessCombo.getSelectionIndex() != 0) {
				sb.append(accessCombo.getText()).append(" ");
			}
			
			if (cleanupConvertCombo.getSelectionIndex() != 0) {
				sb.append(cleanupConvertCombo.getText()).append(" ");
				if (cleanupConvertCombo.getText().equals(cleanupOnlyOption)) {
					if (pagesCombo.getSelectionIndex() != 0) sb.append(pagesCombo.getText()).append(" ");
				}
			}

			return sb.toString();
		}
	}
	/**
	 * Renders REORG TABLE with RECLAIM EXTENTS ONLY and an optional access clause, reading the
	 * table schema and name from the dialog's parameterMap.
	 */
	private class ReclaimPanel extends Composite {

		//control
		private Combo accessCombo = null;
		private String allowWriteOption = "ALLOW WRITE ACCESS";
		private String allowReadOption = "ALLOW READ ACCESS";
		private String noAccessOption = "ALLOW NO ACCESS";

		//constructor
		public ReclaimPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout reclaimPanelLayout = new GridLayout(2, false);
			reclaimPanelLayout.horizontalSpacing = 20;
			reclaimPanelLayout.verticalSpacing = 5;
			reclaimPanelLayout.marginTop = 0;
			reclaimPanelLayout.marginBottom = 0;
			reclaimPanelLayout.marginLeft = 0;
			reclaimPanelLayout.marginRight = 0;
			reclaimPanelLayout.marginHeight = 0;
			reclaimPanelLayout.marginWidth = 0;
			setLayout(reclaimPanelLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.reclaimExtentsOptions);
			}
			
			createControls(this);
		}
		
		private void createControls(final Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel accessLabel = new CLabel(parent, SWT.SHADOW_NONE);
			accessLabel.setText("ACCESS");
			accessCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			accessCombo.setLayoutData(comboLayoutData);
			accessCombo.add(noChoiceLabel);
			accessCombo.add(allowWriteOption);
			accessCombo.add(allowReadOption);
			accessCombo.add(noAccessOption);
			accessCombo.select(0);
			ResourceFactory.applyFont(accessLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessCombo, "BASE_TEXT_FONT");

		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("REORG TABLE \"").append(((String)parameterMap.get("__SCHEMA__")).trim()).append("\".\"").append(((String)parameterMap.get("__NAME__")).trim()).append("\" ");
			
			sb.append("RECLAIM EXTENTS ONLY ");
			
			if (accessCombo.getSelectionIndex() != 0) {
				sb.append(accessCombo.getText()).append(" ");
			}

			return sb.toString();
		}
	}
		
	/**
	 * Table reorg options: an optional index name, an inplace switch, and a group that holds
	 * either the offline IndexOptionsPanel or the InplacePanel.
	 */
	private class IndexPanel extends Composite {

		//control
		public Combo indexCombo = null;
		private Button inplaceCheck = null;
		
		//Panel
		public IndexOptionsPanel indexOptionsPanel = null;
		/**
		 * Exactly one of indexOptionsPanel and inplacePanel is non-null at a time, matching the
		 * inplace check box; toString chooses the panel by that check state.
		 */
		public InplacePanel inplacePanel = null;
		
		//constructor
		public IndexPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout indexPanelLayout = new GridLayout(2, false);
			indexPanelLayout.horizontalSpacing = 20;
			indexPanelLayout.verticalSpacing = 5;
			indexPanelLayout.marginTop = 0;
			indexPanelLayout.marginBottom = 0;
			indexPanelLayout.marginLeft = 0;
			indexPanelLayout.marginRight = 0;
			indexPanelLayout.marginHeight = 0;
			indexPanelLayout.marginWidth = 0;
			setLayout(indexPanelLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.tableReorgOptions);
			}
			
			createControls(this);
		}
		
		private void createControls(final Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel indexNamelabel = new CLabel(parent, SWT.SHADOW_NONE);
			indexNamelabel.setText("Index Name");
			indexCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			indexCombo.setLayoutData(comboLayoutData);
			indexCombo.add(noChoiceLabel);
			// result is normally still null here, because the index query starts after the tabs
			// are built; receive fills the combo later.
			fillCombo(indexCombo, result);
			indexCombo.select(0);
			ResourceFactory.applyFont(indexNamelabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(indexCombo, "BASE_TEXT_FONT");
			
			CLabel inplacelabel = new CLabel(parent, SWT.SHADOW_NONE);
			inplacelabel.setText("Inplace");
			inplaceCheck = new Button(parent, SWT.NONE|SWT.CHECK);
			inplaceCheck.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(inplacelabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(inplaceCheck, "BASE_TEXT_FONT");

			
			GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			groupLayoutData.horizontalSpan = 2;
			
			final Group group = new Group(parent, SWT.SHADOW_IN|SWT.SHADOW_OUT);
			GridLayout groupLayout = new GridLayout(1, false);
			group.setLayout(groupLayout);
			group.setLayoutData(groupLayoutData);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			
			// Swaps the group's content when inplace is toggled. The old panel is disposed and
			// nulled before the new one is built, the new panel retitles the group, and
			// group.layout() shows the new child.
			inplaceCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					Button b = (Button)e.getSource();
					
					if (b.getSelection()) {
						indexOptionsPanel.dispose();
						indexOptionsPanel = null;
						inplacePanel = new InplacePanel(group, SWT.NONE);
					} else {
						inplacePanel.dispose();
						inplacePanel = null;
						indexOptionsPanel = new IndexOptionsPanel(group, SWT.NONE);
					}
					group.layout();
				}
			});
			
			indexOptionsPanel = new IndexOptionsPanel(group, SWT.NONE);
		}
		
		/**
		 * Example: table S.T, index IX chosen, inplace off, no other options gives REORG TABLE
		 * "S"."T" INDEX IX followed by two spaces, because a space is appended even after an empty
		 * options string. The index name is not quoted.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("REORG TABLE \"").append(((String)parameterMap.get("__SCHEMA__")).trim()).append("\".\"").append(((String)parameterMap.get("__NAME__")).trim()).append("\" ");
			if (indexCombo.getSelectionIndex() != 0) {
				sb.append("INDEX ").append(indexCombo.getText()).append(" ");
			}
			if (inplaceCheck.getSelection()) {
				sb.append(inplacePanel.toString()).append(" ");
			} else {
				sb.append(indexOptionsPanel.toString()).append(" ");
			}
			return sb.toString();
		}
	}
	
	/**
	 * Offline table reorg options, rendered in a fixed order: access mode, USE tablespace,
	 * INDEXSCAN, LONGLOBDATA USE, then dictionary.
	 */
	private class IndexOptionsPanel extends Composite {

		//control
		private Combo accessModeCombo = null;
		public Text tablespaceText = null;
		private Button indexScanCheck = null;
		public Text lobTablespaceText = null;
		private Combo dictionaryCombo = null;
		
		private String noAccessOption = "ALLOW NO ACCESS";
		private String readAccessOption = "ALLOW READ ACCESS";
		private String keepDictionaryOption = "KEEPDICTIONARY";
		private String resetDictionaryOption = "RESETDICTIONARY";

		//constructor
		public IndexOptionsPanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout indexOptionsLayout = new GridLayout(2, false);
			indexOptionsLayout.horizontalSpacing = 20;
			indexOptionsLayout.verticalSpacing = 5;
			indexOptionsLayout.marginTop = 0;
			indexOptionsLayout.marginBottom = 0;
			indexOptionsLayout.marginLeft = 0;
			indexOptionsLayout.marginRight = 0;
			indexOptionsLayout.marginHeight = 0;
			indexOptionsLayout.marginWidth = 0;
			setLayout(indexOptionsLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.reorgOptions);
			}
			
			createControls(this);
		}
		
		private void createControls(final Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			
			CLabel accessModelabel = new CLabel(parent, SWT.SHADOW_NONE);
			accessModelabel.setText("Access Mode");
			accessModeCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			accessModeCombo.setLayoutData(comboLayoutData);
			accessModeCombo.add(noChoiceLabel);
			accessModeCombo.add(noAccessOption);
			accessModeCombo.add(readAccessOption);
			accessModeCombo.select(0);
			ResourceFactory.applyFont(accessModelabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessModeCombo, "BASE_TEXT_FONT");

			CLabel tablespaceLabel = new CLabel(parent, SWT.SHADOW_NONE);
			tablespaceLabel.setText("Use Tablespace");
			tablespaceText = new Text(parent, SWT.NONE|SWT.SINGLE|SWT.BORDER);
			tablespaceText.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(tablespaceLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(tablespaceText, "BASE_TEXT_FONT");
			
			CLabel indexScanlabel = new CLabel(parent, SWT.SHADOW_NONE);
			indexScanlabel.setText("Index Scan");
			indexScanCheck = new Button(parent, SWT.NONE|SWT.CHECK);
			indexScanCheck.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(indexScanlabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(indexScanCheck, "BASE_TEXT_FONT");
			
			CLabel lobTablespaceLabel = new CLabel(parent, SWT.SHADOW_NONE);
			lobTablespaceLabel.setText("LOB Data USE TBS");
			lobTablespaceText = new Text(parent, SWT.NONE|SWT.SINGLE|SWT.BORDER);
			lobTablespaceText.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(lobTablespaceLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(lobTablespaceText, "BASE_TEXT_FONT");
			
			CLabel dictionaryLabel = new CLabel(parent, SWT.SHADOW_NONE);
			dictionaryLabel.setText("Dictionary");
			dictionaryCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			dictionaryCombo.setLayoutData(comboLayoutData);
			dictionaryCombo.add(noChoiceLabel);
			dictionaryCombo.add(keepDictionaryOption);
			dictionaryCombo.add(resetDictionaryOption);
			dictionaryCombo.select(0);
			ResourceFactory.applyFont(dictionaryLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(dictionaryCombo, "BASE_TEXT_FONT");
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if (accessModeCombo.getSelectionIndex() != 0) {
				sb.append(accessModeCombo.getText()).append(" ");
			}
			// As in DataPartitionPanel, the text fields are tested trimmed but appended untrimmed.
			if (tablespaceText.getText().trim().length() > 0) {
				sb.append("USE ").append(tablespaceText.getText()).append(" ");
			}
			if (indexScanCheck.getSelection()) {
				sb.append("INDEXSCAN ");
			}
			if (lobTablespaceText.getText().trim().length() > 0) {
				sb.append("LONGLOBDATA USE ").append(lobTablespaceText.getText()).append(" ");
			}
			if (dictionaryCombo.getSelectionIndex() != 0) {
				sb.append(dictionaryCombo.getText()).append(" ");
			}

			return sb.toString();
		}
	}
	
	/**
	 * Inplace table reorg options. Checking STOP/PAUSE disables the other choices and renders only
	 * the stop or pause keyword.
	 */
	private class InplacePanel extends Composite {

		private Button stopPauseButton = null;
		/**
		 * Has no placeholder entry and starts disabled with STOP selected, so whenever it is
		 * rendered its text is STOP or PAUSE.
		 */
		private Combo stopPauseCombo = null;
		private Combo accessCombo = null;
		private Button noTruncateCheck = null;
		private Combo startResumeCombo = null;

		private String stopOption = "STOP";
		private String pauseOption = "PAUSE";
		private String allowWriteOption = "ALLOW WRITE ACCESS";
		private String allowReadOption = "ALLOW READ ACCESS";
		private String startOption = "START";
		private String resumeOption = "RESUME";
		
		//constructor
		public InplacePanel(Composite parent, int style) {
			super(parent, style);
			
			GridLayout indexOptionsLayout = new GridLayout(2, false);
			indexOptionsLayout.horizontalSpacing = 20;
			indexOptionsLayout.verticalSpacing = 5;
			indexOptionsLayout.marginTop = 0;
			indexOptionsLayout.marginBottom = 0;
			indexOptionsLayout.marginLeft = 0;
			indexOptionsLayout.marginRight = 0;
			indexOptionsLayout.marginHeight = 0;
			indexOptionsLayout.marginWidth = 0;
			setLayout(indexOptionsLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			if (parent instanceof Group) {
				((Group)parent).setText(Messages2.inplaceReorgOptions);
			}
			
			createControls(this);
		}
		
		private void createControls(final Composite parent) {
			GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);

			CLabel stopPauseButtonLabel = new CLabel(parent, SWT.SHADOW_NONE);
			stopPauseButtonLabel.setText("STOP/PAUSE");
			stopPauseButton = new Button(parent, SWT.NONE|SWT.CHECK);
			stopPauseButton.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(stopPauseButtonLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(stopPauseButton, "BASE_TEXT_FONT");
			
			stopPauseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					Button b = (Button)e.getSource();
					
					if (b.getSelection()) {
						stopPauseCombo.setEnabled(true);
						accessCombo.setEnabled(false);
						noTruncateCheck.setEnabled(false);
						startResumeCombo.setEnabled(false);
					} else {
						stopPauseCombo.setEnabled(false);
						accessCombo.setEnabled(true);
						noTruncateCheck.setEnabled(true);
						startResumeCombo.setEnabled(true);
					}
				}
			});
			
			CLabel stopPauseLabel = new CLabel(parent, SWT.SHADOW_NONE);
			stopPauseLabel.setText("STOP/PAUSE");
			stopPauseCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			stopPauseCombo.setLayoutData(comboLayoutData);
			stopPauseCombo.add(stopOption);
			stopPauseCombo.add(pauseOption);
			stopPauseCombo.select(0);
			stopPauseCombo.setEnabled(false);
			ResourceFactory.applyFont(stopPauseLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(stopPauseCombo, "BASE_TEXT_FONT");

			CLabel accessLabel = new CLabel(parent, SWT.SHADOW_NONE);
			accessLabel.setText("Access");
			accessCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			accessCombo.setLayoutData(comboLayoutData);
			accessCombo.add(noChoiceLabel);
			accessCombo.add(allowWriteOption);
			accessCombo.add(allowReadOption);
			accessCombo.select(0);
			ResourceFactory.applyFont(accessLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(accessCombo, "BASE_TEXT_FONT");

			CLabel noTruncateLabel = new CLabel(parent, SWT.SHADOW_NONE);
			noTruncateLabel.setText("NOTRUNCATE TABLE");
			noTruncateCheck = new Button(parent, SWT.NONE|SWT.CHECK);
			noTruncateCheck.setLayoutData(comboLayoutData);
			ResourceFactory.applyFont(noTruncateLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(noTruncateCheck, "BASE_TEXT_FONT");
			
			CLabel startResumeLabel = new CLabel(parent, SWT.SHADOW_NONE);
			startResumeLabel.setText("START/RESUME");
			startResumeCombo = new Combo(parent, SWT.READ_ONLY|SWT.FLAT);
			startResumeCombo.setLayoutData(comboLayoutData);
			startResumeCombo.add(noChoiceLabel);
			startResumeCombo.add(startOption);
			startResumeCombo.add(resumeOption);
			startResumeCombo.select(0);
			ResourceFactory.applyFont(startResumeLabel, "BASE_TEXT_FONT");
			ResourceFactory.applyFont(startResumeCombo, "BASE_TEXT_FONT");
		}
		
		/**
		 * Access ALLOW WRITE ACCESS, NOTRUNCATE checked and START gives INPLACE ALLOW WRITE ACCESS
		 * NOTRUNCATE TABLE START. With STOP/PAUSE checked and PAUSE chosen it gives INPLACE PAUSE,
		 * whatever the disabled controls hold.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("INPLACE ");
			
			if (stopPauseButton.getSelection()) {
				sb.append(stopPauseCombo.getText()).append(" ");
			} else {
				if (accessCombo.getSelectionIndex() != 0) {
					sb.append(accessCombo.getText()).append(" ");
				}
				if (noTruncateCheck.getSelection()) {
					sb.append("NOTRUNCATE TABLE ");
				}
				if (startResumeCombo.getSelectionIndex() != 0) {
					sb.append(startResumeCombo.getText()).append(" ");
				}
			}

			return sb.toString();
		}
	}
	
	/** 
	 * set dialog title
	 * @param title
	 */
	public void setTitle(String title) {
		// Read only by configureShell, so set it before the dialog opens.
		this.title = title;
	}

	
	/**
	 * get connectionKey 
	 * @return
	 */
	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * set connectionKey 
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		// Read when the dialog area is built, and again on execute or preview.
		this.connectionKey = connectionKey;
	}
	
	/**
	 * set major version 
	 * @param version
	 */
	public void setMajorVersion(int version) {
		// Affects only whether createOptionPanels adds the data partition group; set it before
		// open.
		this.majorVersion = version;
	}

	/**
	 * set minor version 
	 * @param version
	 */
	public void setMinorVersion(int version) {
		this.minorVersion = version;
	}
	
	/**
	 * get reorg type
	 * @return
	 */
	public String getReorgType() {
		return reorgType;
	}

	/**
	 * set reorg type
	 * @param reorgType
	 */
	public void setReorgType(String reorgType) {
		// Must hold one of the two reorg ids tested in createTabs before the dialog area is built.
		this.reorgType = reorgType;
	}

	/**
	 * get parameter map
	 * @return
	 */
	public HashMap getParameterMap() {
		return parameterMap;
	}

	/**
	 * set parameter map
	 * @param parameterMap
	 */
	public void setParameterMap(HashMap parameterMap) {
		// The map is stored by reference and is also handed to the index query.
		this.parameterMap = parameterMap;
	}
	
	/**
	 * create combo list from SqlResult
	 * @param combo
	 * @param result
	 */
	private void fillCombo(Combo combo, SqlResult result) {
		// Appends the first column of each row as a String after any items already present. A null
		// result or null row list adds nothing, and a first column that is not a String throws
		// ClassCastException.
		if (result != null) {
			List rows = result.getRows();
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					combo.add((String)((List)rows.get(i)).get(0));
				}
			}
		}
	}
}
