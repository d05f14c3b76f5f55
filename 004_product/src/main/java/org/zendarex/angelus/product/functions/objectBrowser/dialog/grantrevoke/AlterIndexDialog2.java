/*
 * Builds a modal editor that composes an ALTER INDEX statement for one index and either runs it on
 * the catalog connection or shows it in a DDL save dialog. The caller sets the connection key,
 * query id, parameter map, schema, index and partition names before opening, because widget
 * construction reads them. Building the dialog area creates an index-level options panel and one
 * tab per partition, then starts an asynchronous catalog query whose reply arrives in receive and
 * fills both panels from the first row. Each check box enables its value widget, and the toString
 * methods turn every enabled widget into a clause. The dialog's toString joins the index-level
 * clauses with the comma-separated partition clauses, and the OK and generate buttons consume that
 * text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as both the dialog and the callback for the catalog query, so receive on this instance
 * handles the index metadata reply.
 */
public class AlterIndexDialog2 extends Dialog implements ISqlActionTarget {
	
	/**
	 * Self-reference that the anonymous listeners and callbacks use to reach the dialog shell for
	 * message boxes.
	 */
	private AlterIndexDialog2 dialog;
	
	/**
	 * Used both to look up the catalog connection info from WorkbenchManager and to tag every SQL
	 * action this dialog creates.
	 */
	private String connectionKey;

	/**
	 * Query id handed unchanged to the IBatisSqlAction in loadIndexInfo. IndexInfo expects the
	 * query's rows to carry columns such as BPOOL, CLOSE and STORTYPE.
	 */
	private String sqlId;
	
	/**
	 * Parameters for the metadata query, passed through without being read here.
	 */
	private HashMap parameterMap;
	
	/**
	 * Joined with indexName as "schema.index" in the read-only name field. If either is unset when
	 * the dialog opens, string concatenation puts the word null into that text.
	 */
	private String schemaName;
	
	private String indexName;
	
	/**
	 * One partition tab is built per entry, in list order. It also picks the shell title: null or
	 * a single entry gives the single-index title.
	 */
	private List partitionNames;
	
	/**
	 * Read-only. Its text is copied verbatim after ALTER INDEX, so it carries the qualified name
	 * into the SQL.
	 */
	private Text indexNameText;
	
	/**
	 * Its label text is reused as the SQL keyword when it is checked, so renaming the label
	 * changes the generated statement.
	 */
	private Button regenerateButton;
	
	/**
	 * Declared as Composite but always holds an IndexOptionsPanel. applyIndexInfo casts it back to
	 * reach that panel's method.
	 */
	private Composite optionsPanel;
	
	/**
	 * Always holds a PartitionTabsPanel. Its toString supplies the comma-joined partition clauses.
	 */
	private Composite partitionsPanel;
	
	/**
	 * Stays null until the metadata reply has been applied in applyIndexInfo.
	 */
	private IndexInfo indexInfo;
	
	public AlterIndexDialog2(Shell parentShell) {
		super(parentShell);
		// Primary-modal with only a close box, so there is no resize or maximize. configureShell
		// fixes the minimum size.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE); 
		// Stored so that anonymous inner classes can reach the shell without qualifying the outer
		// this.
		this.dialog = this;
	}
	
	protected Control createDialogArea(Composite parent) {
		
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		GridData dialogAreaGd = new GridData(SWT.FILL , SWT.FILL , true , true);
		dialogArea.setLayoutData(dialogAreaGd);	
		GridLayout dialogAreaLayout = new GridLayout(1 , false);
		dialogArea.setLayout(dialogAreaLayout);
		
		// Starts a chain: buildIndexNameArea calls buildOptionsArea, which builds both panels and
		// only then calls loadIndexInfo. The query therefore starts only after every widget it
		// will fill exists.
		buildIndexNameArea(dialogArea);

		
		// Runs after all children exist, so the base font reaches the whole tree under the dialog
		// area, assuming applyFont walks children.
		ResourceFactory.applyFont(parent , "BASE_TEXT_FONT");

		return dialogArea;
	}
	
	private void buildIndexNameArea(Composite parent) {
		
		Composite indexPanel = new Composite(parent , SWT.NONE);
		GridData indexPanelGd = new GridData(SWT.FILL , SWT.FILL , true , false);
		indexPanel.setLayoutData(indexPanelGd);	
		GridLayout indexPanelLayout = new GridLayout(2 , false);
		indexPanel.setLayout(indexPanelLayout);
		
		Label indexNameLabel = new Label(indexPanel , SWT.NONE);
		indexNameLabel.setText("Index Name");
		ResourceFactory.applyFont(indexNameLabel , "BASE_TEXT_FONT");
		
		indexNameText = new Text(indexPanel , SWT.BORDER);
		indexNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
		// Reads schemaName and indexName at build time, so their setters must be called before
		// open().
		indexNameText.setText(schemaName + "." + indexName);
		// The name can't be edited, so the statement always targets the index the dialog was
		// opened for.
		indexNameText.setEditable(false);
		ResourceFactory.applyFont(indexNameText , "BASE_TEXT_FONT");
	
		regenerateButton = new Button(indexPanel , SWT.CHECK);
		ResourceFactory.applyFont(regenerateButton , "BASE_TEXT_FONT");
		regenerateButton.setText("REGENERATE");
		GridData regenerateButtonGd = new GridData(SWT.FILL , SWT.FILL , false , false);
		// Spans both grid columns, so the check box sits on its own row under the label and text
		// pair.
		regenerateButtonGd.horizontalSpan = 2;
		regenerateButton.setLayoutData(regenerateButtonGd);
		
		// Called with the same parent so that the options group and the partitions panel stack
		// below the name row in the one-column dialog area.
		buildOptionsArea(parent);
	}
	
	private void buildOptionsArea(Composite parent) {
		
		Group optionsGroup = new Group(parent , SWT.NONE);
		ResourceFactory.applyFont(optionsGroup , "BASE_TEXT_FONT");
		optionsGroup.setText(Messages2.optionsGroupTitle);
		optionsGroup.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
		optionsGroup.setLayout(new GridLayout(1 , false));
		
		// The constructor builds every option widget, each disabled until its check box is ticked.
		optionsPanel = new IndexOptionsPanel(optionsGroup , SWT.NONE);
		
		// Created in the dialog area rather than the options group, so the partition tabs sit
		// below the options and take the remaining vertical space.
		partitionsPanel = new PartitionTabsPanel(parent , SWT.NONE);
		
		// Must come after both panels exist, because the reply is pushed straight into them.
		loadIndexInfo();
	}
	
	/**
	 * Starts the metadata query on another thread and returns at once. The fields stay empty until
	 * receive runs. A failure to get the connection or session is reported in an error box, and no
	 * query is sent.
	 */
	private void loadIndexInfo() {
		
		try {
			
			ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			// The variable is already declared as ICatalogConnectionInfo, so this test only
			// rejects null. A missing connection skips the query and shows no message.
			if(connectionInfo instanceof ICatalogConnectionInfo) {
				
				Connection catalogConnection = connectionInfo.getCatalogConnection();
				// The SqlMapSession is built over the catalog connection obtained just above, so
				// the query runs against the catalog.
				SqlMapSession catalogSqlMapSession = connectionInfo.getCatalogSqlMapSession(catalogConnection);
				
				IBatisSqlAction sqlAction = new IBatisSqlAction();
				sqlAction.setConnectionKey(connectionKey);
				sqlAction.setSqlId(sqlId);
				sqlAction.setParameterMap(parameterMap);
				sqlAction.setSqlMapSession(catalogSqlMapSession);
				// Routes the result back to this dialog's receive method.
				sqlAction.setTarget(this);
				
				// Runs the action asynchronously. The label is only a name for the dispatched
				// task.
				ThreadDispatcher.async(sqlAction , "Get Index Info");
			}
			
		} catch(Exception e) {
			MessageDialog.openError(dialog.getShell() , Messages2.connectErrorTitle , Messages2.connectErrorMessage , e);
		}	
	}

	/**
	 * Callback for the metadata query. Results that are not a SqlResult are ignored. An exception
	 * shows an error box with its message, an empty result shows an information box, and otherwise
	 * the data is applied to the panels.
	 */
	public void receive(ISqlAction sqlAction , Object ret) {
		
		// A null ret fails instanceof anyway, so only a real SqlResult gets past this check.
		if(ret != null && ret instanceof SqlResult) {
			
			SqlResult sqlResult = (SqlResult)ret;
			
			if(sqlResult.isException()) {
				Exception e = sqlResult.getException();
				MessageDialog.openError(dialog.getShell() , Messages2.errorTitle , e.getMessage() , e);
				
				return;
			}

			// Checked after the exception case, so a failed query never reaches the empty-result
			// message.
			if(sqlResult.isNull()) {
				MessageDialog.openInformation(dialog.getShell() , Messages2.infoTitle , Messages2.nullResultMessage);
				return;
			}
			
			// The data is treated as a List of HashMap rows keyed by column name, the shape
			// IndexInfo reads.
			List result = (List)sqlResult.getData();
		
			applyIndexInfo(result);
		}
	}

	/**
	 * Takes the first row of the metadata list and pushes it to both panels. Any further rows are
	 * ignored, so the list needs at least one row.
	 */
	private void applyIndexInfo(List indexInfo) {
		
		// Only row 0 is read. An index-level query is expected to return one row.
		HashMap row = (HashMap)indexInfo.get(0);
		
		// The parsed info is kept on the dialog and the same object is handed to the options panel
		// and, through the tabs panel, to every partition panel.
		this.indexInfo = new IndexInfo(row);
		
		((IndexOptionsPanel)optionsPanel).applyIndexInfo(this.indexInfo);
		
		((PartitionTabsPanel)partitionsPanel).applyIndexInfo(this.indexInfo);
	}
	
	/**
	 * Adds generate, OK and cancel in that order. The first two are both created as default
	 * buttons, and the theme color is applied to the button bar after all three exist.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		// button id 11 opens the generated DDL
		createButton(parent, 11 , Messages2.generateLabel , true);
		createButton(parent, IDialogConstants.OK_ID , Messages2.okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only sets the return code and leaves the dialog open, unlike the JFace default, which also
	 * closes it.
	 */
	protected void okPressed() {
		
		setReturnCode(IDialogConstants.OK_ID);
	}
	
	/**
	 * Handles OK and generate itself and passes every other id, including cancel, to the JFace
	 * default. It fetches the catalog connection first, whichever button was pressed. A
	 * SQLException there is printed, and the connection stays null.
	 */
	protected void buttonPressed(int buttonId) {
		
		ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		Connection catalogConnection = null;
		// Acts as a null check, since the variable already has this type.
		if(connectionInfo instanceof ICatalogConnectionInfo) {
			try {
				catalogConnection = connectionInfo.getCatalogConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// OK and generate both need a non-null statement. Only the default branch can close the
		// dialog, through the JFace handler.
		switch(buttonId) {
			
		case IDialogConstants.OK_ID : 
			
			// toString() is null when no index option, REGENERATE or partition clause is checked.
			// Nothing is executed in that case.
			if(toString() == null) {
				MessageDialog.openInformation(dialog.getShell() , Messages2.infoTitle , Messages2.noSqlMessage);
				break;
			}
			
			// The SQL text comes from toString and runs on the connection fetched above rather
			// than a new one.
			InputSqlAction sqlAction = new InputSqlAction();
			sqlAction.setSql(AlterIndexDialog2.this.toString());
			sqlAction.setConnection(catalogConnection);
			sqlAction.setConnectionKey(connectionKey);
			// Separate callback for the ALTER itself, so its result does not go through the
			// metadata receive method.
			sqlAction.setTarget(new ISqlActionTarget() {
				
				public void receive(ISqlAction sqlAction , Object ret) {
					
					// A result that is not an IResult is ignored without a message.
					if(ret != null && ret instanceof IResult) {
						
						IResult result = (IResult)ret;
						
						if(result.isException()) {
							Exception e = result.getException();
							// The error box uses a fixed alter-failure message and passes the
							// exception for detail, while the metadata path shows the exception's
							// own message.
							MessageDialog.openError(dialog.getShell() , Messages2.errorTitle , Messages2.alterErrorMessage , e);
						} else {
							MessageDialog.openInformation(dialog.getShell() , Messages2.infoTitle , Messages2.alterSuccessMessage);
						}
					}
				}
			});
			
			try {
				// Runs on another thread. The dialog stays open because this branch does not call
				// super.buttonPressed, so the user can adjust options and run again.
				ThreadDispatcher.async(sqlAction , "Alter Table");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		// Previews the statement instead of executing it. Nothing runs against the database from
		// this branch.
		case 11 :
			
			// Same guard as the OK branch. The preview needs at least one checked option.
			if(toString() == null) {
				MessageDialog.openInformation(dialog.getShell() , Messages2.infoTitle , Messages2.noSqlMessage);
				break;
			}
			
			// The save dialog is resizable and maximizable, unlike this fixed-size dialog.
			DdlSaveDialog saveDialog = new DdlSaveDialog(dialog.getShell() , SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MAX);
			saveDialog.setDialogTitle(Messages2.generateLabel);
			saveDialog.setSql(toString());
			saveDialog.setConnectionKey(connectionKey);
			// Blocks until the save dialog closes, then control returns here and the edit dialog
			// stays open.
			saveDialog.setBlockOnOpen(true);
			saveDialog.open();

			break;
		default : 
			// The JFace default maps cancel to cancelPressed, which closes the dialog.
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	/**
	 * Builds the whole ALTER INDEX statement from the widgets' current states. For example, name
	 * SCH.IDX1 with only CLOSE ticked and set to NO, and no partition clauses, gives "ALTER INDEX
	 * SCH.IDX1 CLOSE NO\n " with a trailing space.
	 */
	public String toString() {
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("ALTER INDEX ");
		sql.append(indexNameText.getText() + " ");
		
		if(regenerateButton.getSelection()) {
			// Appends the check box label, so REGENERATE is written as a bare keyword.
			sql.append(regenerateButton.getText() + " ");
		}
		
		// Returns null only when no index-level option, REGENERATE or partition clause is set.
		if(optionsPanel.toString().length() == 0 && !regenerateButton.getSelection() && partitionsPanel.toString().length() == 0) {
			return null;
		}
		// A space follows the options block even when it is empty. With REGENERATE alone the
		// result is "ALTER INDEX SCH.IDX1 REGENERATE  ".
		sql.append(optionsPanel.toString() + " ");
		
		// The partition text is appended directly after the options. When it is non-empty it
		// starts with ALTER PARTITION, so the options and partition parts are separated only by
		// the space above.
		sql.append(partitionsPanel.toString());
		
		return sql.toString();
	}
	
	/**
	 * Sets the title from the partition count, fixes the minimum size and centres the shell over
	 * its parent using that size, not the size the shell finally packs to.
	 */
	protected void configureShell(Shell shell) {
		
		super.configureShell(shell);
		// Reads partitionNames, so setPartitionNames must also come before open().
		if(partitionNames == null || partitionNames.size() == 1) {
			shell.setText(Messages2.singleIndexTitle);
		} else {
			shell.setText(Messages2.multipleIndexesTitle);
		}
		
		// Serves both as the minimum size and as the size assumed for centring.
		Point preferSize = new Point(520, 575);
		
		shell.setMinimumSize(preferSize);
		
		Point l = shell.getParent().getLocation();
		Point s = shell.getParent().getSize();
		// Centres the assumed size over the parent. For example, a parent at (100, 50) sized 1200
		// by 900 gives x = 100 + (600 - 260) = 440 and y = 50 + (450 - 287) = 213, with integer
		// division.
		shell.setLocation(l.x + (s.x / 2 - preferSize.x / 2), l.y + (s.y / 2 - preferSize.y / 2));
	}

	
	/**
	 * Index-level options laid out in two columns. Each option is a check box paired with a value
	 * widget, and the value widget's enabled flag is the only state toString reads to decide
	 * whether a clause is written.
	 */
	private class IndexOptionsPanel extends Composite {
		
		
		/**
		 * Every value field below starts disabled and is enabled only while its check box is
		 * ticked. Its text is written into the statement without validation.
		 */
		private Text bufferPoolText;
		
		private Combo closeCombo;
		
		private Combo copyCombo;
		
		private Text pieceSizeText;
		
		/**
		 * Only read when pieceSizeText is enabled. Its own enabled flag is not checked in
		 * toString.
		 */
		private Combo pieceSizeUnitCombo;
		
		/**
		 * Kept as a field, unlike most check boxes, because applyIndexInfo disables it for some
		 * storage types.
		 */
		private Button usingVcatButton;
		
		private Text vcatNameText;
		
		/**
		 * Also kept as a field, so applyIndexInfo can disable it depending on the storage type.
		 */
		private Button usingStogroupButton;
		
		private Text stogroupNameText;
		
		private Text priQtyText;
		
		private Text secQtyText;
		
		private Combo eraseCombo;
		
		private Text freePageText;
		
		private Text pctFreeText;
		
		private Combo gbpCacheCombo;
		
		private Combo clusterCombo;
		
		private Combo compressCombo;
		
		private Text addColumnNameText;
		
		private Combo addColumnOrderCombo;
		
		private Combo paddedCombo;
		
		public IndexOptionsPanel(Composite parent , int style) {
			super(parent , style);
			// Two columns of equal width, which hold the left and right option panels side by
			// side.
			GridLayout layout = new GridLayout(2 , true);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 15;
			
			super.setLayout(layout);
			super.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			buildFields(this);
		}
		
		/**
		 * Fills the left column with BUFFERPOOL, CLOSE, COPY, PIECESIZE, USING VCAT, USING
		 * STOGROUP, PRIQTY, SECQTY and ERASE, and the right column with FREEPAGE, PCTFREE,
		 * GBPCACHE, CLUSTER, COMPRESS, ADD COLUMN and PADDED. Each check box and its value widget
		 * fill one row of a two-column grid.
		 */
		private void buildFields(Composite parent) {
			
			Composite leftPanel = new Composite(parent , SWT.NONE);
			GridLayout layout = new GridLayout(2 , false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			
			leftPanel.setLayout(layout);
			leftPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			Composite rightPanel = new Composite(parent , SWT.NONE);
			GridLayout rightLayout = new GridLayout(2 , false);
			rightLayout.marginHeight = 0;
			rightLayout.marginWidth = 0;
			
			rightPanel.setLayout(rightLayout);
			// Only the right panel grabs extra vertical space, so the two columns align at the
			// top.
			rightPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , true));
			
			Button bufferPoolButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(bufferPoolButton , "BASE_TEXT_FONT");
			bufferPoolButton.setText("BUFFERPOOL");
			
			bufferPoolText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(bufferPoolText , "BASE_TEXT_FONT");
			bufferPoolText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			// Text fields are both made read-only and disabled. Disabling is what keeps the clause
			// out of the SQL, and read-only keeps typing off until the box is ticked.
			bufferPoolText.setEditable(false);
			bufferPoolText.setEnabled(false);
			
			// Toggles the value widget with the check box and moves focus into it when enabled, so
			// the user can type at once. The same pattern repeats for every option in this panel.
			bufferPoolButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						bufferPoolText.setEditable(true);
						bufferPoolText.setEnabled(true);
						bufferPoolText.setFocus();
					} else {
						bufferPoolText.setEditable(false);
						bufferPoolText.setEnabled(false);						
					}
				}
			});
			
			Button closeButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(closeButton , "BASE_TEXT_FONT");
			closeButton.setText("CLOSE");
			
			// Read-only combos limit the value to the listed choices. The first choice is
			// preselected, so ticking the box without changing it writes that value.
			closeCombo = new Combo(leftPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(closeCombo , "BASE_TEXT_FONT");
			closeCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			closeCombo.add("YES");
			closeCombo.add("NO");
			closeCombo.select(0);
			// Combos are only disabled, since a read-only combo needs no separate editable flag.
			closeCombo.setEnabled(false);
			
			closeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						closeCombo.setEnabled(true);
						closeCombo.setFocus();
					} else {
						closeCombo.setEnabled(false);
					}
				}
			});
			
			Button copyButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(copyButton , "BASE_TEXT_FONT");
			copyButton.setText("COPY");
			
			copyCombo = new Combo(leftPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(copyCombo , "BASE_TEXT_FONT");
			copyCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			copyCombo.add("YES");
			copyCombo.add("NO");
			copyCombo.select(0);
			copyCombo.setEnabled(false);
			
			copyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						copyCombo.setEnabled(true);
						copyCombo.setFocus();
					} else {
						copyCombo.setEnabled(false);
					}
				}
			});
			
			Button pieceSizeButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(pieceSizeButton , "BASE_TEXT_FONT");
			pieceSizeButton.setText("PIECESIZE");
			
			// A nested two-column panel puts the size and its unit in the single value cell of the
			// outer grid.
			Composite pieceSizePanel = new Composite(leftPanel , SWT.NONE);
			GridLayout pieceSizePanelLayout = new GridLayout(2 , false);
			pieceSizePanelLayout.marginHeight = 0;
			pieceSizePanelLayout.marginWidth = 0;
			pieceSizePanel.setLayout(pieceSizePanelLayout);
			pieceSizePanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			pieceSizeText = new Text(pieceSizePanel , SWT.BORDER);
			ResourceFactory.applyFont(pieceSizeText , "BASE_TEXT_FONT");
			pieceSizeText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			pieceSizeText.setEditable(false);
			pieceSizeText.setEnabled(false);
			
			// The unit is written after the size, separated by a space. Size 4 with unit M gives
			// "PIECESIZE 4 M".
			pieceSizeUnitCombo = new Combo(pieceSizePanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(pieceSizeUnitCombo , "BASE_TEXT_FONT");
			pieceSizeUnitCombo.add("K");
			pieceSizeUnitCombo.add("M");
			pieceSizeUnitCombo.add("G");
			pieceSizeUnitCombo.select(0);
			pieceSizeUnitCombo.setEnabled(false);
			
			// One check box enables both the size text and the unit combo, so they always take
			// part in the SQL together.
			pieceSizeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						pieceSizeText.setEnabled(true);
						pieceSizeText.setEditable(true);
						pieceSizeUnitCombo.setEnabled(true);
						pieceSizeText.setFocus();
					} else {
						pieceSizeText.setEnabled(false);
						pieceSizeText.setEditable(false);
						pieceSizeUnitCombo.setEnabled(false);
					}
				}
			});
			
			// USING VCAT and USING STOGROUP are independent check boxes. applyIndexInfo disables
			// one of them after the metadata arrives.
			usingVcatButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(usingVcatButton , "BASE_TEXT_FONT");
			usingVcatButton.setText("USING VCAT");
			
			vcatNameText = new Text(leftPanel , SWT.BORDER);
			vcatNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			vcatNameText.setEnabled(false);
			vcatNameText.setEditable(false);
			
			usingVcatButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						vcatNameText.setEditable(true);
						vcatNameText.setEnabled(true);
						vcatNameText.setFocus();
					} else {
						vcatNameText.setEditable(false);
						vcatNameText.setEnabled(false);
					}
				}
			});
			
			usingStogroupButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(usingStogroupButton , "BASE_TEXT_FONT");
			usingStogroupButton.setText("USING STOGROUP");
			
			stogroupNameText = new Text(leftPanel , SWT.BORDER);
			stogroupNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			stogroupNameText.setEnabled(false);
			stogroupNameText.setEditable(false);
			
			usingStogroupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						stogroupNameText.setEditable(true);
						stogroupNameText.setEnabled(true);
						stogroupNameText.setFocus();
					} else {
						stogroupNameText.setEditable(false);
						stogroupNameText.setEnabled(false);
					}
				}
			});
			
			Button priQtyButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(priQtyButton , "BASE_TEXT_FONT");
			priQtyButton.setText("PRIQTY");
			
			priQtyText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(priQtyText , "BASE_TEXT_FONT");
			priQtyText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			priQtyText.setEditable(false);
			priQtyText.setEnabled(false);
			
			priQtyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						priQtyText.setEditable(true);
						priQtyText.setEnabled(true);
						priQtyText.setFocus();
					} else {
						priQtyText.setEditable(false);
						priQtyText.setEnabled(false);
					}
				}
			});
			
			Button secQtyButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(secQtyButton , "BASE_TEXT_FONT");
			secQtyButton.setText("SECQTY");
			
			secQtyText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(secQtyText , "BASE_TEXT_FONT");
			secQtyText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			secQtyText.setEditable(false);
			secQtyText.setEnabled(false);
			
			secQtyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						secQtyText.setEditable(true);
						secQtyText.setEnabled(true);
						secQtyText.setFocus();
					} else {
						secQtyText.setEditable(false);
						secQtyText.setEnabled(false);
					}
				}
			});
			
			// ERASE is the last option in the left column. The next widgets go into the right
			// panel.
			Button eraseButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(eraseButton , "BASE_TEXT_FONT");
			eraseButton.setText("ERASE");
			
			eraseCombo = new Combo(leftPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo , "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			
			eraseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					} else {
						eraseCombo.setEnabled(false);
					}
				}
			});
			
			
			// The first option in the right column. Its widgets use rightPanel as parent, which
			// places them there.
			Button freePageButton = new Button(rightPanel , SWT.CHECK);
			freePageButton.setText("FREEPAGE");
			ResourceFactory.applyFont(freePageButton , "BASE_TEXT_FONT");
			
			freePageText = new Text(rightPanel , SWT.BORDER);
			ResourceFactory.applyFont(freePageText , "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			
			freePageButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					} else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});
			
			Button pctFreeButton = new Button(rightPanel , SWT.CHECK);
			pctFreeButton.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeButton , "BASE_TEXT_FONT");
			
			pctFreeText = new Text(rightPanel , SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText , "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			
			pctFreeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					} else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});
			
			
			Button gbpCacheButton = new Button(rightPanel , SWT.CHECK);
			gbpCacheButton.setText("GBPCACHE");
			ResourceFactory.applyFont(gbpCacheButton , "BASE_TEXT_FONT");
			
			// The first entry, CHANGED, is preselected and written if the box is ticked without a
			// change.
			gbpCacheCombo = new Combo(rightPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo , "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			
			gbpCacheButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					} else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});
			
			Button clusterButton = new Button(rightPanel , SWT.CHECK);
			ResourceFactory.applyFont(clusterButton , "BASE_TEXT_FONT");
			clusterButton.setText("CLUSTER");
			
			clusterCombo = new Combo(rightPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(clusterCombo , "BASE_TEXT_FONT");
			clusterCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			// The values already contain the keyword, so toString writes the combo text alone with
			// no CLUSTER prefix.
			clusterCombo.add("CLUSTER");
			clusterCombo.add("NOT CLUSTER");
			clusterCombo.select(0);
			clusterCombo.setEnabled(false);
			
			clusterButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						clusterCombo.setEnabled(true);
						clusterCombo.setFocus();
					} else {
						clusterCombo.setEnabled(false);
					}
				}
			});
			
			Button compressButton = new Button(rightPanel , SWT.CHECK);
			ResourceFactory.applyFont(compressButton , "BASE_TEXT_FONT");
			compressButton.setText("COMPRESS");
			
			compressCombo = new Combo(rightPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo , "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			
			compressButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					} else {
						compressCombo.setEnabled(false);
					}
				}
			});
			
			Button addColumnButton = new Button(rightPanel , SWT.CHECK);
			addColumnButton.setText("ADD COLUMN");
			ResourceFactory.applyFont(addColumnButton , "BASE_TEXT_FONT");
			
			// A nested panel holds the column name and its ordering in one grid cell, like the
			// PIECESIZE pair.
			Composite addColumnPanel = new Composite(rightPanel , SWT.NONE);
			GridLayout addColumnPanelLayout = new GridLayout(2 , false);
			addColumnPanelLayout.marginHeight = 0;
			addColumnPanelLayout.marginWidth = 0;
			addColumnPanel.setLayout(addColumnPanelLayout);
			addColumnPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			addColumnNameText = new Text(addColumnPanel , SWT.BORDER);
			ResourceFactory.applyFont(addColumnNameText , "BASE_TEXT_FONT");
			addColumnNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			addColumnNameText.setEditable(false);
			addColumnNameText.setEnabled(false);
			
			// Sort order for the added column, written after the column name inside the
			// parentheses.
			addColumnOrderCombo = new Combo(addColumnPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(addColumnOrderCombo , "BASE_TEXT_FONT");
			addColumnOrderCombo.add("ASC");
			addColumnOrderCombo.add("DESC");
			addColumnOrderCombo.add("RANDOM");
			addColumnOrderCombo.select(0);
			addColumnOrderCombo.setEnabled(false);
			
			addColumnButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						addColumnNameText.setEnabled(true);
						addColumnNameText.setEditable(true);
						addColumnOrderCombo.setEnabled(true);
						addColumnNameText.setFocus();
					} else {
						addColumnNameText.setEnabled(false);
						addColumnNameText.setEditable(false);
						addColumnOrderCombo.setEnabled(false);
					}
				}
			});

			Button paddedButton = new Button(rightPanel , SWT.CHECK);
			ResourceFactory.applyFont(paddedButton , "BASE_TEXT_FONT");
			paddedButton.setText("PADDED");
			
			paddedCombo = new Combo(rightPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(paddedCombo , "BASE_TEXT_FONT");
			paddedCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			// Like CLUSTER, each value is a complete clause, so it is emitted without a prefix.
			paddedCombo.add("NOT PADDED");
			paddedCombo.add("PADDED");
			paddedCombo.select(0);
			paddedCombo.setEnabled(false);
			
			paddedButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						paddedCombo.setEnabled(true);
						paddedCombo.setFocus();
					} else {
						paddedCombo.setEnabled(false);
					}
				}
			});
		}
		
		/**
		 * Copies the catalog values into every value widget but leaves all of them disabled, so
		 * loading the metadata alone adds nothing to the SQL until the user ticks a box.
		 */
		public void applyIndexInfo(IndexInfo indexInfo) {
			
			bufferPoolText.setText(indexInfo.bufferPool);
			
			// Combo setText on a read-only combo only takes effect when the value matches an item,
			// so an unexpected catalog value leaves the current choice in place.
			closeCombo.setText(indexInfo.closeOption);
			
			copyCombo.setText(indexInfo.copyOption);
			
			pieceSizeText.setText(indexInfo.pieceSize);
			
			vcatNameText.setText(indexInfo.vcatName);
			
			stogroupNameText.setText(indexInfo.storageGroup);
			
			priQtyText.setText(indexInfo.priQty);
			
			secQtyText.setText(indexInfo.secQty);
			
			eraseCombo.setText(indexInfo.eraseOption);
			
			freePageText.setText(indexInfo.freePage);
			
			pctFreeText.setText(indexInfo.pctFree);
			
			gbpCacheCombo.setText(indexInfo.gbpCache);
			
			clusterCombo.setText(indexInfo.clusterOption);
			
			compressCombo.setText(indexInfo.compressOption);
			
			paddedCombo.setText(indexInfo.paddedOption);
			
			// Storage type E disables the STOGROUP check box, and every other value disables the
			// VCAT check box, leaving only the matching USING clause available. An already-ticked
			// box keeps its value widget enabled.
			if(indexInfo.storageType.equals("E")) {
				usingStogroupButton.setEnabled(false);
			} else {
				usingVcatButton.setEnabled(false);
			}
		}
		
		/**
		 * Emits one clause per enabled widget, each ended by a newline, in a fixed order. The
		 * result is empty when nothing is enabled, and the dialog's toString treats that as no
		 * statement when REGENERATE and the partition clauses are also empty.
		 */
		public String toString() {
			
			StringBuffer sql = new StringBuffer();
			
			if(bufferPoolText.isEnabled()) {
				sql.append("BUFFERPOOL ");
				sql.append(bufferPoolText.getText() + "\n");
			}
			
			if(closeCombo.isEnabled()) {
				sql.append("CLOSE ");
				sql.append(closeCombo.getText() + "\n");
			}
			
			if(copyCombo.isEnabled()) {
				sql.append("COPY ");
				sql.append(copyCombo.getText() + "\n");
			}
			
			// Written as size, space, unit. For example, "PIECESIZE 4 M\n".
			if(pieceSizeText.isEnabled()) {
				sql.append("PIECESIZE ");
				sql.append(pieceSizeText.getText() + " ");
				sql.append(pieceSizeUnitCombo.getText() + "\n");
			}
			
			if(vcatNameText.isEnabled()) {
				sql.append("USING VCAT ");
				sql.append(vcatNameText.getText() + "\n");
			}
			
			if(stogroupNameText.isEnabled()) {
				sql.append("USING STOGROUP ");
				sql.append(stogroupNameText.getText() + "\n");
			}
			
			if(priQtyText.isEnabled()) {
				sql.append("PRIQTY ");
				sql.append(priQtyText.getText() + "\n");
			}
			
			if(secQtyText.isEnabled()) {
				sql.append("SECQTY ");
				sql.append(secQtyText.getText() + "\n");
			}
			
			if(eraseCombo.isEnabled()) {
				sql.append("ERASE ");
				sql.append(eraseCombo.getText() + "\n");
			}
			
			if(freePageText.isEnabled()) {
				sql.append("FREEPAGE ");
				sql.append(freePageText.getText() + "\n");
			}
			
			if(pctFreeText.isEnabled()) {
				sql.append("PCTFREE ");
				sql.append(pctFreeText.getText() + "\n");
			}
			
			if(gbpCacheCombo.isEnabled()) {
				sql.append("GBPCACHE ");
				sql.append(gbpCacheCombo.getText() + "\n");
			}
			
			// Writes the combo text alone, such as "NOT CLUSTER\n".
			if(clusterCombo.isEnabled()) {
				sql.append(clusterCombo.getText() + "\n");
			}
			
			if(compressCombo.isEnabled()) {
				sql.append("COMPRESS ");
				sql.append(compressCombo.getText() + "\n");
			}
			
			// For example, column C1 with DESC gives "ADD COLUMN ( C1 DESC  ) \n", with two spaces
			// before the closing parenthesis.
			if(addColumnNameText.isEnabled()) {
				sql.append("ADD COLUMN ( ");
				sql.append(addColumnNameText.getText() + " ");
				sql.append(addColumnOrderCombo.getText() + " ");
				sql.append(" ) \n");
			}
			
			if(paddedCombo.isEnabled()) {
				sql.append(paddedCombo.getText() + "\n");
			}
			
			return sql.toString();
		}
	}
	
	
	/**
	 * Holds one tab per partition name, each with a PartitionPanel. It forwards metadata to those
	 * panels and joins their SQL text.
	 */
	private class PartitionTabsPanel extends Composite {
		
		private CTabFolder partitionTabFolder;
		
		public PartitionTabsPanel(Composite parent , int style) {
			super(parent , style);
			GridLayout layout = new GridLayout(1 , true);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			super.setLayout(layout);
			// Grabs vertical space, so the partition tabs fill the rest of the dialog below the
			// options group.
			super.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , true));
			
			buildTabs(this);
		}
		
		private void buildTabs(Composite parent) {
			
			Group partitionsGroup = new Group(parent , SWT.NONE);
			ResourceFactory.applyFont(partitionsGroup , "BASE_TEXT_FONT");
			partitionsGroup.setText(Messages2.partitionGroupTitle);
			GridLayout partitionsGroupLayout = new GridLayout(1 , false);
			partitionsGroup.setLayout(partitionsGroupLayout);
			partitionsGroup.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , true));
			
			// A flat tab folder with a border. setSimple(false) selects the curved tab style.
			partitionTabFolder = new CTabFolder(partitionsGroup , SWT.TOP | SWT.BORDER | SWT.FLAT);
			partitionTabFolder.setSimple(false);
			partitionTabFolder.setTabHeight(20);
			partitionTabFolder.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , true));
			
			ResourceFactory.applyThemeTabfolderColor(partitionTabFolder);
			ResourceFactory.applyFont(partitionTabFolder , "ACTIVE_TAB_HEADER_FONT");
			
			// With no partition names the folder stays empty, the partition clause is an empty
			// string, and the dialog's null test depends only on the options and REGENERATE.
			if(partitionNames == null) {
				return;
			}
			
			Iterator iterator = partitionNames.iterator();
			while(iterator.hasNext()) {
				// Tabs are created in list order, and each call selects its new tab, so the last
				// partition ends up selected.
				addPartitionTab((String)iterator.next());
			}
		}
		
		/**
		 * Creates one tab and its PartitionPanel, labels the tab with the message prefix plus the
		 * partition name, and makes the tab its selection.
		 */
		private void addPartitionTab(String partitionName) {
			
			CTabItem tabItem = new CTabItem(partitionTabFolder, SWT.NONE);
			tabItem.setText(Messages2.tabTitlePrefix + partitionName);
			tabItem.setToolTipText(Messages2.tabTitlePrefix + partitionName);
			// Disposes the tab's panel along with the tab, since closing a CTabItem does not
			// dispose its control by itself.
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Control control = ((CTabItem)e.getSource()).getControl();
					if(control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});
			
			PartitionPanel panel = new PartitionPanel(partitionTabFolder, SWT.NONE);
			// The name is needed for the ALTER PARTITION prefix that the panel's toString adds.
			panel.setPartitionName(partitionName);
			tabItem.setControl(panel);
			
			partitionTabFolder.setSelection(tabItem);
			partitionTabFolder.layout();
		}
		
		/**
		 * Sends the same index-level metadata to every partition panel, so every tab starts from
		 * identical values rather than per-partition ones.
		 */
		public void applyIndexInfo(IndexInfo indexInfo) {
			
			Control[] partitionPanels = partitionTabFolder.getTabList();
			
			for(int i = 0; i < partitionPanels.length; i++) {
				((PartitionPanel)partitionPanels[i]).applyIndexInfo(indexInfo);
			}
		}
		
		/**
		 * Joins the non-empty partition clauses with ", ". For example, panel texts "A", "" and
		 * "B" give "A, B".
		 */
		public String toString() {
			
			StringBuffer sql = new StringBuffer();
			
			Control[] partitionPanels = partitionTabFolder.getTabList();
			
			for(int i = 0; i < partitionPanels.length; i++) {
				// Panels that produce nothing add no separator. A panel with text is preceded by
				// ", " once any earlier text exists.
				String part = partitionPanels[i].toString();
				if(sql.length() > 0 && part.length() > 0) {
					sql.append(", ");
				}
				
				sql.append(part);
			}
			
			return sql.toString();
		}
	}
	
	
	/**
	 * Options for one partition. ENDING AT sits on its own top row, and a two-column area below
	 * holds the storage and space options. toString writes space-separated clauses prefixed with
	 * ALTER PARTITION and the partition name.
	 */
	private class PartitionPanel extends Composite {
		
		/**
		 * Set once by addPartitionTab right after construction, and used only as the SQL prefix.
		 */
		private String partitionName;
		
		/**
		 * Never filled from metadata. It stays empty until the user ticks ENDING AT and types a
		 * value.
		 */
		private Text endingAtText;
		
		private Button usingVcatButton;
		
		private Text vcatNameText;
		
		private Button usingStogroupButton;
		
		private Text stogroupNameText;
		
		private Text priQtyText;
		
		private Text secQtyText;
		
		private Combo eraseCombo;
		
		private Text freePageText;
		
		private Text pctFreeText;
		
		private Combo gbpCacheCombo;
		
		public PartitionPanel(Composite parent , int style) {
			super(parent , style);
			// One column, so the top ENDING AT row and the bottom two-column block stack
			// vertically.
			super.setLayout(new GridLayout(1 , true));
			super.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			buildFields(this);
		}
		
		private void buildFields(Composite parent) {
			
			Composite topPanel = new Composite(parent , SWT.NONE);
			GridLayout topPanelLayout = new GridLayout(2 , false);
			topPanelLayout.marginHeight = 0;
			topPanelLayout.marginWidth = 0;
			topPanel.setLayout(topPanelLayout);
			topPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			Button endingAtButton = new Button(topPanel , SWT.CHECK);
			ResourceFactory.applyFont(endingAtButton , "BASE_TEXT_FONT");
			endingAtButton.setLayoutData(new GridData(SWT.FILL , SWT.FILL , false , false));
			endingAtButton.setText("ENDING AT");
			
			endingAtText = new Text(topPanel , SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(endingAtText, "BASE_TEXT_FONT");
			GridData endingAtTextGd = new GridData(SWT.FILL , SWT.FILL , true , false);
			endingAtText.setLayoutData(endingAtTextGd);
			endingAtText.setEditable(false);
			endingAtText.setEnabled(false);
			
			// Enables and focuses the limit field. The same toggle pattern is used for each option
			// below.
			endingAtButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						endingAtText.setEditable(true);
						endingAtText.setEnabled(true);
						endingAtText.setFocus();
					} else {
						endingAtText.setEditable(false);
						endingAtText.setEnabled(false);
					}
				}
			});
			
			// Two equal columns with 15 pixels between them, matching the spacing of the
			// index-level options panel.
			Composite bottomPanel = new Composite(parent , SWT.NONE);
			GridLayout bottomPanelLayout = new GridLayout(2 , true);
			bottomPanelLayout.marginHeight = 0;
			bottomPanelLayout.marginWidth = 0;
			bottomPanelLayout.horizontalSpacing = 15;
	
			bottomPanel.setLayout(bottomPanelLayout);
			bottomPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			Composite leftPanel = new Composite(bottomPanel , SWT.NONE);
			GridLayout layout = new GridLayout(2 , false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			
			leftPanel.setLayout(layout);
			leftPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			
			// Kept as a field so applyIndexInfo can disable it by storage type, as in the
			// index-level panel.
			usingVcatButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(usingVcatButton , "BASE_TEXT_FONT");
			usingVcatButton.setText("USING VCAT");
			
			vcatNameText = new Text(leftPanel , SWT.BORDER);
			vcatNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			vcatNameText.setEnabled(false);
			vcatNameText.setEditable(false);
			
			usingVcatButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						vcatNameText.setEditable(true);
						vcatNameText.setEnabled(true);
						vcatNameText.setFocus();
					} else {
						vcatNameText.setEditable(false);
						vcatNameText.setEnabled(false);
					}
				}
			});
			
			usingStogroupButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(usingStogroupButton , "BASE_TEXT_FONT");
			usingStogroupButton.setText("USING STOGROUP");
			
			stogroupNameText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(stogroupNameText , "BASE_TEXT_FONT");
			stogroupNameText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			stogroupNameText.setEnabled(false);
			stogroupNameText.setEditable(false);
			
			usingStogroupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						stogroupNameText.setEditable(true);
						stogroupNameText.setEnabled(true);
						stogroupNameText.setFocus();
					} else {
						stogroupNameText.setEditable(false);
						stogroupNameText.setEnabled(false);
					}
				}
			});
			
			
			
			// The quantity value is written after PRIQTY without checking it.
			Button priQtyButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(priQtyButton , "BASE_TEXT_FONT");
			priQtyButton.setText("PRIQTY");
			ResourceFactory.applyFont(priQtyButton , "BASE_TEXT_FONT");
			
			priQtyText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(priQtyText , "BASE_TEXT_FONT");
			priQtyText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			priQtyText.setEditable(false);
			priQtyText.setEnabled(false);
			
			priQtyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						priQtyText.setEditable(true);
						priQtyText.setEnabled(true);
						priQtyText.setFocus();
					} else {
						priQtyText.setEditable(false);
						priQtyText.setEnabled(false);
					}
				}
			});
			
			Button secQtyButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(secQtyButton , "BASE_TEXT_FONT");
			secQtyButton.setText("SECQTY");
			
			secQtyText = new Text(leftPanel , SWT.BORDER);
			ResourceFactory.applyFont(secQtyText , "BASE_TEXT_FONT");
			secQtyText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			secQtyText.setEditable(false);
			secQtyText.setEnabled(false);
			
			secQtyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						secQtyText.setEditable(true);
						secQtyText.setEnabled(true);
						secQtyText.setFocus();
					} else {
						secQtyText.setEditable(false);
						secQtyText.setEnabled(false);
					}
				}
			});
			
			Button eraseButton = new Button(leftPanel , SWT.CHECK);
			ResourceFactory.applyFont(eraseButton , "BASE_TEXT_FONT");
			eraseButton.setText("ERASE");
			
			// YES is preselected, so ticking ERASE without a change writes "ERASE YES".
			eraseCombo = new Combo(leftPanel , SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo , "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			
			eraseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					} else {
						eraseCombo.setEnabled(false);
					}
				}
			});
			
			// The right column holds FREEPAGE, PCTFREE and GBPCACHE.
			Composite rightPanel = new Composite(bottomPanel , SWT.NONE);
			GridLayout rightPanelLayout = new GridLayout(2 , false);
			rightPanelLayout.marginHeight = 0;
			rightPanelLayout.marginWidth = 0;
			rightPanel.setLayout(rightPanelLayout);
			rightPanel.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));

			Button freePageButton = new Button(rightPanel , SWT.CHECK);
			freePageButton.setText("FREEPAGE");
			ResourceFactory.applyFont(freePageButton , "BASE_TEXT_FONT");
			
			freePageText = new Text(rightPanel , SWT.BORDER);
			ResourceFactory.applyFont(freePageText , "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			
			freePageButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					} else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});
			
			Button pctFreeButton = new Button(rightPanel , SWT.CHECK);
			pctFreeButton.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeButton , "BASE_TEXT_FONT");
			
			pctFreeText = new Text(rightPanel , SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText , "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			
			pctFreeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					} else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});
			
			
			Button gbpCacheButton = new Button(rightPanel , SWT.CHECK);
			gbpCacheButton.setText("GBPCACHE");
			ResourceFactory.applyFont(gbpCacheButton , "BASE_TEXT_FONT");
			
			// Same choices and default as the index-level GBPCACHE combo.
			gbpCacheCombo = new Combo(rightPanel , SWT.READ_ONLY);
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			ResourceFactory.applyFont(gbpCacheCombo , "BASE_TEXT_FONT");
			
			gbpCacheButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.getSource()).getSelection()) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					} else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});
		}
		
		/**
		 * Copies the shared metadata into this partition's fields, all still disabled, and
		 * disables one of the USING check boxes by storage type in the same way as the options
		 * panel.
		 */
		public void applyIndexInfo(IndexInfo indexInfo) {
			
			vcatNameText.setText(indexInfo.vcatName);
			
			stogroupNameText.setText(indexInfo.storageGroup);
			
			priQtyText.setText(indexInfo.priQty);
			
			secQtyText.setText(indexInfo.secQty);
			
			eraseCombo.setText(indexInfo.eraseOption);
			
			freePageText.setText(indexInfo.freePage);
			
			pctFreeText.setText(indexInfo.pctFree);
			
			gbpCacheCombo.setText(indexInfo.gbpCache);
			
			if(indexInfo.storageType.equals("E")) {
				usingStogroupButton.setEnabled(false);
			} else {
				usingVcatButton.setEnabled(false);
			}
		}
		
		/**
		 * Builds a one-line clause from this tab's enabled widgets. For partition 1 with ENDING AT
		 * 100 and PRIQTY 720 it gives "ALTER PARTITION 1 ENDING ( 100 ) PRIQTY 720 ".
		 */
		public String toString() {
			
			StringBuffer sql = new StringBuffer();
			
			if(endingAtText.isEnabled()) {
				// The limit is written as ENDING followed by the text in parentheses, even though
				// the check box reads ENDING AT.
				sql.append("ENDING ");
				sql.append("( " + endingAtText.getText() + " ) ");
			}
			
			if(vcatNameText.isEnabled()) {
				sql.append("USING VCAT ");
				sql.append(vcatNameText.getText() + " ");
			}
			
			if(stogroupNameText.isEnabled()) {
				sql.append("USING STOGROUP ");
				sql.append(stogroupNameText.getText() + " ");
			}
			
			if(priQtyText.isEnabled()) {
				sql.append("PRIQTY ");
				sql.append(priQtyText.getText() + " ");
			}
			
			if(secQtyText.isEnabled()) {
				sql.append("SECQTY ");
				sql.append(secQtyText.getText() + " ");
			}
			
			if(eraseCombo.isEnabled()) {
				sql.append("ERASE ");
				sql.append(eraseCombo.getText() + " ");
			}
			
			if(freePageText.isEnabled()) {
				sql.append("FREEPAGE ");
				sql.append(freePageText.getText() + " ");
			}
			
			if(pctFreeText.isEnabled()) {
				sql.append("PCTFREE ");
				sql.append(pctFreeText.getText() + " ");
			}
			
			if(gbpCacheCombo.isEnabled()) {
				sql.append("GBPCACHE ");
				sql.append(gbpCacheCombo.getText() + " ");
			}
			
			
			// Adds the prefix only when some clause was written, so an untouched tab returns an
			// empty string, and the tabs panel then skips its separator.
			if(sql.length() > 0) {
				sql.insert(0 , "ALTER PARTITION " + partitionName + " ");
			}
			
			return sql.toString();
		}
		
		public void setPartitionName(String partitionName) {
			
			this.partitionName = partitionName;
		}
	}
	
 
	
	/**
	 * Flattens one metadata row into strings for filling the widgets. The field defaults apply
	 * only where the constructor leaves a field alone.
	 */
	private class IndexInfo {
		
		/**
		 * The empty defaults survive only for the numeric columns, which are assigned only when
		 * present.
		 */
		public String bufferPool = "";
		
		public String closeOption = "";
		
		public String copyOption = "";
		
		public String pieceSize = "";
		
		public String vcatName = "";
		
		public String storageGroup = "";
		
		public String priQty = "";
		
		public String secQty = "";
		
		public String eraseOption = "";
		
		public String freePage = "";
		
		public String pctFree = "";
		
		public String gbpCache = "";
		
		public String clusterOption = "";
		
		public String compressOption = "";
		
		public String paddedOption = "";
		
		public String storageType = "";
		
		/**
		 * String columns are cast and assigned directly, so a missing key leaves null. Numeric
		 * columns go through toString only when non-null, so a missing value stays "".
		 */
		public IndexInfo(HashMap row) {
			
			bufferPool = (String)row.get("BPOOL");
			closeOption = (String)row.get("CLOSE");
			copyOption = (String)row.get("COPY");
			// The numeric column can come back as a non-String number, so toString is used instead
			// of a cast. For example, a value of 4 becomes "4".
			if(row.get("PIECESIZE") != null)
				pieceSize = row.get("PIECESIZE").toString();
			vcatName = (String)row.get("VCATNAME");
			storageGroup = (String)row.get("STORNAME");
			if(row.get("PRIQTY") != null)
				priQty = row.get("PRIQTY").toString();
			if(row.get("SECQTY") != null)
				secQty = row.get("SECQTY").toString();
			eraseOption = (String)row.get("ERASE");
			if(row.get("FREEPAGE") != null)
				freePage = row.get("FREEPAGE").toString();
			if(row.get("PCTFREE") != null)
				pctFree = row.get("PCTFREE").toString();
			gbpCache = (String)row.get("GBPCACHE");
			clusterOption = (String)row.get("CLUSTER");
			compressOption = (String)row.get("COMPRESS");
			paddedOption = (String)row.get("PADDED");
			// Read by both panels' applyIndexInfo, where E selects the VCAT path and any other
			// value the STOGROUP path.
			storageType = (String)row.get("STORTYPE");
		}
	}
	
	
	/**
	 * All setters below must be called before open(), because widget construction and
	 * loadIndexInfo read these fields.
	 */
	public void setConnectionKey(String connectionKey) {
		
		this.connectionKey = connectionKey;
	}
	
	public void setSqlId(String sqlId) {
		
		this.sqlId = sqlId;
	}
	
	public void setParameterMap(HashMap parameterMap) {
		
		this.parameterMap = parameterMap;
	}
	
	public void setSchemaName(String schemaName) {
		
		this.schemaName = schemaName;
	}
	
	public void setIndexName(String indexName) {
		
		this.indexName = indexName;
	}
	
	/**
	 * The list is read during construction and is not copied, so changes after open() don't add or
	 * remove tabs.
	 */
	public void setPartitionNames(List partitionNames) {

		this.partitionNames = partitionNames;
	}
}
