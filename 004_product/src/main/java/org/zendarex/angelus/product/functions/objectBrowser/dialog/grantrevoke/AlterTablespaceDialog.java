/*
 * Builds and runs an ALTER TABLESPACE statement from a modal dialog, with optional ALTER PARTITION
 * clauses for each partition. The caller sets the connection key, SQL id, parameter map, database
 * and tablespace names and the partition list, then opens the dialog. Building the dialog area
 * lays out a tablespace option panel and one tab per partition, then starts an asynchronous
 * catalog query; its first row, delivered to receive, fills the option panel and every tab. Each
 * option is a check box paired with a value widget that stays disabled until the box is ticked,
 * and each panel's toString emits a clause only for enabled widgets. Show DDL and Execute both
 * rebuild the statement from the widgets through the dialog's toString, and then either display it
 * or send it asynchronously over the catalog connection.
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
 * Implements ISqlActionTarget so the catalog query started in loadTablespaceInfo reports back
 * through receive. Every setter has to be called before open(): configureShell reads the partition
 * list, and building the dialog area reads the names, the partition list and the query settings.
 */
public class AlterTablespaceDialog extends Dialog implements ISqlActionTarget {

	/**
	 * Self reference that the anonymous listeners and the execute result target use to reach
	 * getShell() for their message dialogs.
	 */
	private AlterTablespaceDialog dialog;
	/**
	 * Key handed to WorkbenchManager to look up the catalog connection. It is used both for the
	 * info query and for running the generated statement.
	 */
	private String m_connectionKey;
	/**
	 * Id of the IBatis statement that loads the tablespace row. It is passed unchanged to
	 * IBatisSqlAction.
	 */
	private String m_sqlId;
	/**
	 * Parameters for that same query, passed unchanged to IBatisSqlAction.
	 */
	private HashMap m_parameterMap;
	/**
	 * Joined with the tablespace name as "database.tablespace" in the name field. For example, DB1
	 * and TS1 give "DB1.TS1", which becomes the statement's object name.
	 */
	private String m_databaseName;
	private String m_tablespaceName;
	/**
	 * Partition identifiers. PartitionsPanel casts each entry to String and makes one tab for it,
	 * and configureShell uses the list size to choose the title.
	 */
	private List m_partitions;

	/**
	 * Its text is copied into the statement by toString, so the statement always targets the name
	 * shown here.
	 */
	private Text nameText;
	/**
	 * Declared as Composite but always holds a TablespaceOptionsPanel, which showTablespaceInfo
	 * casts back to call populate.
	 */
	private Composite optionsPanel;
	/**
	 * Always holds a PartitionsPanel. Its toString supplies the comma-joined ALTER PARTITION
	 * clauses.
	 */
	private Composite partitionsPanel;

	/**
	 * Built from the first query row. It stays null until receive delivers data.
	 */
	private TablespaceInfo m_tablespaceInfo;

	public AlterTablespaceDialog(Shell parentShell) {
		super(parentShell);
		// Replaces the default dialog shell style with primary-modal plus a close box only.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
		// Stored so inner classes can reach the dialog's shell without qualifying this.
		dialog = this;
	}

	/**
	 * JFace calls this after configureShell. Through the chain createNameSection, then
	 * createOptionsSection, this one call creates every widget and starts the data load before the
	 * base font is applied to the parent.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// A single column stacks the name row, the options group and the partitions panel top to
		// bottom.
		composite.setLayout(new GridLayout(1, false));

		// Besides the name row, this call creates the options group and the partitions panel and
		// starts the query, because each section method calls the next one.
		createNameSection(composite);

		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	/**
	 * Builds a two-column row: a fixed label, and a read-only field showing database and
	 * tablespace names. It then hands on to createOptionsSection.
	 */
	private void createNameSection(Composite container) {
		Composite nameBox = new Composite(container, SWT.NONE);
		nameBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		nameBox.setLayout(new GridLayout(2, false));

		Label label = new Label(nameBox, SWT.NONE);
		label.setText("Tablespace Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		nameText = new Text(nameBox, SWT.BORDER);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// If the names were never set, string concatenation yields "null.null", and that text
		// would become the statement's target.
		nameText.setText(m_databaseName + "." + m_tablespaceName);
		// Not editable, so the user cannot change which object the statement alters.
		nameText.setEditable(false);

		// Called last so the option sections stack below the name row in the one-column container.
		createOptionsSection(container);
	}

	private void createOptionsSection(Composite container) {
		// Group frame holding the tablespace-level option panel.
		Group optionsBox = new Group(container, SWT.NONE);
		optionsBox.setText(Messages2.tablespaceOptionsGroup);
		optionsBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		optionsBox.setLayout(new GridLayout(1, false));
		ResourceFactory.applyFont(optionsBox, "BASE_TEXT_FONT");

		// Creates the 18 tablespace-level check-box options in two columns.
		optionsPanel = new TablespaceOptionsPanel(optionsBox, SWT.NONE);

		// Added to the outer container rather than the group, so it forms its own section below.
		// Its tabs are created at this point from m_partitions.
		partitionsPanel = new PartitionsPanel(container, SWT.NONE);

		// Started only after both panels exist, because the query result is used to populate them.
		loadTablespaceInfo();
	}

	/**
	 * Looks up the catalog connection for m_connectionKey, builds an IBatisSqlAction for m_sqlId
	 * and m_parameterMap with this dialog as the target, and hands it to ThreadDispatcher. The
	 * method returns at once; the rows arrive later through receive.
	 */
	private void loadTablespaceInfo() {
		try {
			ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(m_connectionKey);
			// Also false when the lookup returns null. In that case no query runs and the fields
			// keep their defaults.
			if (connectionInfo instanceof ICatalogConnectionInfo) {
				// The IBatis session is opened over the catalog connection for the same key.
				SqlMapSession session = connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection());

				IBatisSqlAction sqlAction = new IBatisSqlAction();
				sqlAction.setConnectionKey(m_connectionKey);
				sqlAction.setSqlId(m_sqlId);
				sqlAction.setParameterMap(m_parameterMap);
				sqlAction.setSqlMapSession(session);
				// Makes receive the callback for the query result.
				sqlAction.setTarget(this);

				// The string is only the label for the dispatched task.
				ThreadDispatcher.async(sqlAction, "Get Tablespace Info");
			}
		} catch (Exception e) {
			// Covers failures while getting the connection or session or while dispatching. The
			// dialog stays open with unfilled fields.
			MessageDialog.openError(dialog.getShell(), Messages2.loadErrorTitle, Messages2.loadErrorMessage, e);
		}
	}

	/**
	 * Callback for the info query. A null or non-SqlResult value is ignored. A result carrying an
	 * exception shows an error with its message, an empty result shows a no-data notice, and
	 * otherwise the rows go to showTablespaceInfo.
	 */
	public void receive(ISqlAction paramISqlAction, Object paramObject) {
		if ((paramObject != null) && ((paramObject instanceof SqlResult))) {
			SqlResult result = (SqlResult) paramObject;
			if (result.isException()) {
				Exception e = result.getException();
				MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, e.getMessage(), e);
				return;
			} else if (result.isNull()) {
				MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noDataMessage);
				return;
			} else {
				// Unchecked cast: the query must return each row as a HashMap keyed by column
				// name, which is how TablespaceInfo reads it.
				List<HashMap> listMap = (List<HashMap>) result.getData();
				showTablespaceInfo(listMap);
			}
		}
	}

	/**
	 * Only the first row is read, so the list must hold at least one row. The same values fill the
	 * tablespace panel and every partition tab.
	 */
	private void showTablespaceInfo(List<HashMap> tableInfo) {
		HashMap result = tableInfo.get(0);
		// Converts the raw row into string fields before any widget is touched.
		m_tablespaceInfo = new TablespaceInfo(result);

		((TablespaceOptionsPanel) optionsPanel).populate(m_tablespaceInfo);
		((PartitionsPanel) partitionsPanel).populate(m_tablespaceInfo);
	}

	/**
	 * Each createButton call with true makes its button the shell default. The last one, Execute,
	 * ends up as the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OPEN_ID is used as the Show DDL id so buttonPressed can tell it apart from Execute,
		// which uses OK_ID.
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.showDdlButton, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.executeButton, true);
		// Cancel is the only button not handled in buttonPressed's switch. It falls through to
		// Dialog.buttonPressed, which closes the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButton, false);

		// setting buttonbar colors
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Dialog.okPressed would also close the dialog; this override only records OK_ID.
	 * buttonPressed handles OK_ID itself and does not call this method.
	 */
	protected void okPressed() {
		setReturnCode(IDialogConstants.OK_ID);
	}

	/**
	 * Looks up the catalog connection before checking which button was pressed, so this happens
	 * for Cancel too. On an SQLException the stack trace is printed and con stays null, and null
	 * is what the execute action receives.
	 */
	protected void buttonPressed(int buttonId) {
		ICatalogConnectionInfo info = WorkbenchManager.getInstance().getConnectionInfo(m_connectionKey);
		Connection con = null;
		if (info instanceof ICatalogConnectionInfo) {
			try {
				con = info.getCatalogConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Execute and Show DDL both rebuild the SQL from the widgets as they are now. Any other id
		// goes to the JFace default handling.
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// toString is rebuilt from the widgets on each call. Null means no option is ticked,
			// and then nothing runs.
			if (toString() == null) {
				MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noOptionMessage);
			} else {
				// Runs the generated statement on the catalog connection. The dialog stays open,
				// so the user can change options and run again.
				InputSqlAction action = new InputSqlAction();
				// toString is called again here. The test above only proved that at least one
				// option was ticked.
				action.setSql(toString());
				action.setConnection(con);
				action.setConnectionKey(m_connectionKey);
				// Reports the outcome of the ALTER in a message dialog. Values that are not an
				// IResult are ignored.
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object paramObject) {
						if ((paramObject != null) && ((paramObject instanceof IResult))) {
							IResult result = (IResult) paramObject;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.alterErrorMessage, e);
							} else {
								MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.alterSuccessMessage);
							}
						}
					}
				});
				try {
					// Asynchronous: this handler returns before the statement finishes, and the
					// outcome arrives in the target above.
					ThreadDispatcher.async(action, "Alter Table");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case IDialogConstants.OPEN_ID:
			if (toString() == null) {
				MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noOptionMessage);
			} else {
				// Shows the statement without running it, in a resizable and maximizable DDL
				// dialog that is modal to this one.
				DdlSaveDialog alterSaveDialog = new DdlSaveDialog(dialog.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
				alterSaveDialog.setDialogTitle(Messages2.ddlDialogTitle);
				alterSaveDialog.setDdl(toString());
				// Blocks until the DDL dialog closes. This dialog stays open afterwards.
				alterSaveDialog.setBlockOnOpen(true);
				alterSaveDialog.open();
			}
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Assembles "ALTER TABLESPACE <name> <options> <partitions>" from the widgets. For example,
	 * DB1.TS1 with no tablespace option and partition 1 with PRIQTY 10 gives "ALTER TABLESPACE
	 * DB1.TS1  ALTER PARTITION 1 PRIQTY 10 ".
	 */
	public String toString() {
		StringBuffer stmt = new StringBuffer();
		stmt.append("ALTER TABLESPACE ");
		// The read-only name field supplies the object name, followed by a space.
		stmt.append(nameText.getText() + " ");

		// The button handlers test for this null, which comes only when neither a tablespace-level
		// nor a partition option is ticked.
		if (optionsPanel.toString().length() == 0 && partitionsPanel.toString().length() == 0) {
			return null;
		}

		// The options text already ends with a space and one more is appended. So BUFFERPOOL BP1
		// alone gives "... DB1.TS1 BUFFERPOOL BP1  ", with two trailing spaces.
		stmt.append(optionsPanel.toString() + " ");

		// The partition clauses come last. This part may be empty when only tablespace options are
		// ticked.
		stmt.append(partitionsPanel.toString());

		return stmt.toString();
	}

	/**
	 * Sets the title, a minimum size, and a position centred on the parent shell. JFace calls this
	 * before createDialogArea, so m_partitions must already be set.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// A list whose size differs from one, including an empty list, gives the plain title. A
		// null list or a list of exactly one partition gives the partition title.
		if ((m_partitions != null) && (m_partitions.size() != 1)) {
			newShell.setText("Alter Tablespace");
		} else {
			newShell.setText("Alter Tablespace Partition");
		}

		// Used both as the minimum size and for centring. A parent at (100, 50) sized 1000x800
		// gives x = 100 + (500 - 260) = 340 and y = 50 + (400 - 265) = 185.
		Point size = new Point(520, 530);
		newShell.setMinimumSize(size);
		Point loc = newShell.getParent().getLocation();
		Point parsize = newShell.getParent().getSize();
		newShell.setLocation(loc.x + ((parsize.x / 2) - (size.x / 2)), loc.y + ((parsize.y / 2) - (size.y / 2)));
	}

	/**
	 * Must be set before open(). It is used by the info query, the connection lookup in
	 * buttonPressed and the execute action.
	 */
	public void setConnectionKey(String connectionKey) {
		m_connectionKey = connectionKey;
	}

	public void setSqlId(String sqlId) {
		m_sqlId = sqlId;
	}

	public void setParameterMap(HashMap parameterMap) {
		m_parameterMap = parameterMap;
	}

	public void setDatabaseName(String databaseName) {
		m_databaseName = databaseName;
	}

	public void setTablespaceName(String tablespaceName) {
		m_tablespaceName = tablespaceName;
	}

	/**
	 * Must be set before open(), and every entry must be a String.
	 */
	public void setPartitions(List partitions) {
		m_partitions = partitions;
	}

	/*************************************************************************
	 * TablespaceInfo Class
	 *************************************************************************/
	private class TablespaceInfo {
		/**
		 * Column values from the query row, all held as strings. populate copies each one into the
		 * widget of the matching option.
		 */
		public String bufferPool;
		public String ccsid;
		public String close;
		public String compress;
		public String lockMax;
		public String lockRule;
		public String log;
		public String maxRows;
		public String dsSize; //MaxPartitions
		public String trackMod;
		public String vcatName;
		public String storName;
		public String priQty;
		public String secQty;
		public String erase;
		public String freePage;
		public String pctFree;
		public String gbpCache;

		/**
		 * Uses two copy rules. The String columns are cast directly, so a missing key leaves null
		 * and a non-String value throws ClassCastException. The six numeric columns go through
		 * toString only when present, so an Integer PRIQTY of 720 becomes "720" and a missing
		 * FREEPAGE stays "".
		 */
		public TablespaceInfo(HashMap result) {
			// These empty defaults survive only for the six columns copied through toString below.
			// The cast assignments replace them even when the key is absent.
			bufferPool = "";
			ccsid = "";
			close = "";
			compress = "";
			lockMax = "";
			lockRule = "";
			log = "";
			maxRows = "";
			dsSize = "";
			trackMod = "";
			vcatName = "";
			storName = "";
			priQty = "";
			secQty = "";
			erase = "";
			freePage = "";
			pctFree = "";
			gbpCache = "";

			bufferPool = (String) result.get("BPOOL");
			ccsid = (String) result.get("CCSID");
			close = (String) result.get("CLOSE");
			compress = (String) result.get("COMPRESS");
			lockMax = (String) result.get("LOCKMAX");
			lockRule = (String) result.get("LOCKRULE");
			log = (String) result.get("LOG");
			if (result.get("MAXROWS") != null) {
				maxRows = result.get("MAXROWS").toString();
			}
			if (result.get("DSSIZE") != null) {
				dsSize = result.get("DSSIZE").toString();
			}
			trackMod = (String) result.get("TRACKMOD");
			vcatName = (String) result.get("VCATNAME");
			storName = (String) result.get("STORNAME");
			if (result.get("PRIQTY") != null) {
				priQty = result.get("PRIQTY").toString();
			}
			if (result.get("SECQTY") != null) {
				secQty = result.get("SECQTY").toString();
			}
			erase = (String) result.get("ERASE");
			if (result.get("FREEPAGE") != null) {
				freePage = result.get("FREEPAGE").toString();
			}
			if (result.get("PCTFREE") != null) {
				pctFree = result.get("PCTFREE").toString();
			}
			gbpCache = (String) result.get("GBPCACHE");
		}
	}

	/*************************************************************************
	 * TablespaceOptionsPanel Class
	 *************************************************************************/
	private class TablespaceOptionsPanel extends Composite {

		/**
		 * One value widget per option. Each is enabled only while its check box is ticked, and
		 * toString reads that enabled state rather than the check box.
		 */
		private Text bufferPoolText;
		private Text ccsidText;
		private Combo closeCombo;
		private Combo compressCombo;
		private Text lockMaxText;
		private Combo lockSizeCombo;
		private Combo loggedCombo;
		private Text maxRowsText;
		private Text maxPartitionsText;
		private Combo trackModCombo;
		private Text usingVcatText;
		private Text usingStogroupText;
		private Text priQtyText;
		private Text secQtyText;
		private Combo eraseCombo;
		private Text freePageText;
		private Text pctFreeText;
		private Combo gbpCacheCombo;

		/**
		 * Two equal-width columns with a 15-pixel gap and no margins. Each column is a
		 * sub-composite of check-box and value pairs.
		 */
		public TablespaceOptionsPanel(Composite parent, int style) {
			super(parent, style);

			// set layout for options panel
			GridLayout gridlayout = new GridLayout(2, true);
			gridlayout.marginHeight = 0;
			gridlayout.marginWidth = 0;
			gridlayout.horizontalSpacing = 15;
			setLayout(gridlayout);
			setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			createOptionFields(this);
		}

		// set option fields
		private void createOptionFields(Composite container) {
			// First column: the nine options from BUFFERPOOL through MAXPARTITIONS, each a check
			// box with its value widget beside it.
			Composite fields = new Composite(container, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			fields.setLayout(layout);
			fields.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			// Every option follows this pattern. The value widget is created disabled; ticking
			// enables it (text fields also become editable) and moves focus to it, and unticking
			// disables it again. Unticking keeps the typed text, but toString then leaves the
			// clause out.
			final Button bufferPoolBtn = new Button(fields, SWT.CHECK);
			bufferPoolBtn.setText("BUFFERPOOL");
			ResourceFactory.applyFont(bufferPoolBtn, "BASE_TEXT_FONT");
			bufferPoolText = new Text(fields, SWT.BORDER);
			ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT");
			bufferPoolText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			bufferPoolText.setEditable(false);
			bufferPoolText.setEnabled(false);
			bufferPoolBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						bufferPoolText.setEditable(true);
						bufferPoolText.setEnabled(true);
						bufferPoolText.setFocus();
					} else {
						bufferPoolText.setEditable(false);
						bufferPoolText.setEnabled(false);
					}
				}
			});

			final Button ccsidBtn = new Button(fields, SWT.CHECK);
			ccsidBtn.setText("CCSID");
			ResourceFactory.applyFont(ccsidBtn, "BASE_TEXT_FONT");
			ccsidText = new Text(fields, SWT.BORDER);
			ResourceFactory.applyFont(ccsidText, "BASE_TEXT_FONT");
			ccsidText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			ccsidText.setEditable(false);
			ccsidText.setEnabled(false);
			ccsidBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						ccsidText.setEditable(true);
						ccsidText.setEnabled(true);
						ccsidText.setFocus();
					} else {
						ccsidText.setEditable(false);
						ccsidText.setEnabled(false);
					}
				}
			});

			final Button closeBtn = new Button(fields, SWT.CHECK);
			closeBtn.setText("CLOSE");
			ResourceFactory.applyFont(closeBtn, "BASE_TEXT_FONT");
			// Read-only, so only a listed item can be chosen. The first item is shown until
			// populate or the user changes it.
			closeCombo = new Combo(fields, SWT.READ_ONLY);
			ResourceFactory.applyFont(closeCombo, "BASE_TEXT_FONT");
			closeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			closeCombo.add("YES");
			closeCombo.add("NO");
			closeCombo.select(0);
			closeCombo.setEnabled(false);
			closeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						closeCombo.setEnabled(true);
						closeCombo.setFocus();
					} else {
						closeCombo.setEnabled(false);
					}
				}
			});

			final Button compressBtn = new Button(fields, SWT.CHECK);
			compressBtn.setText("COMPRESS");
			ResourceFactory.applyFont(compressBtn, "BASE_TEXT_FONT");
			compressCombo = new Combo(fields, SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			compressBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					} else {
						compressCombo.setEnabled(false);
					}
				}
			});

			final Button lockMaxBtn = new Button(fields, SWT.CHECK);
			lockMaxBtn.setText("LOCKMAX");
			ResourceFactory.applyFont(lockMaxBtn, "BASE_TEXT_FONT");
			lockMaxText = new Text(fields, SWT.BORDER);
			ResourceFactory.applyFont(lockMaxText, "BASE_TEXT_FONT");
			lockMaxText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			lockMaxText.setEditable(false);
			lockMaxText.setEnabled(false);
			lockMaxBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						lockMaxText.setEditable(true);
						lockMaxText.setEnabled(true);
						lockMaxText.setFocus();
					} else {
						lockMaxText.setEditable(false);
						lockMaxText.setEnabled(false);
					}
				}
			});

			final Button lockSizeBtn = new Button(fields, SWT.CHECK);
			lockSizeBtn.setText("LOCKSIZE");
			ResourceFactory.applyFont(lockSizeBtn, "BASE_TEXT_FONT");
			lockSizeCombo = new Combo(fields, SWT.READ_ONLY);
			ResourceFactory.applyFont(lockSizeCombo, "BASE_TEXT_FONT");
			lockSizeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// LOCKSIZE choices. ANY is preselected.
			lockSizeCombo.add("ANY");
			lockSizeCombo.add("TABLESPACE");
			lockSizeCombo.add("TABLE");
			lockSizeCombo.add("PAGE");
			lockSizeCombo.add("ROW");
			lockSizeCombo.add("LOB");
			lockSizeCombo.select(0);
			lockSizeCombo.setEnabled(false);
			lockSizeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						lockSizeCombo.setEnabled(true);
						lockSizeCombo.setFocus();
					} else {
						lockSizeCombo.setEnabled(false);
					}
				}
			});

			final Button loggedBtn = new Button(fields, SWT.CHECK);
			loggedBtn.setText("LOGGED");
			ResourceFactory.applyFont(loggedBtn, "BASE_TEXT_FONT");
			loggedCombo = new Combo(fields, SWT.READ_ONLY);
			ResourceFactory.applyFont(loggedCombo, "BASE_TEXT_FONT");
			loggedCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// These items are the whole clause words, so toString appends them without a keyword.
			loggedCombo.add("LOGGED");
			loggedCombo.add("NOT LOGGED");
			loggedCombo.select(0);
			loggedCombo.setEnabled(false);
			loggedBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						loggedCombo.setEnabled(true);
						loggedCombo.setFocus();
					} else {
						loggedCombo.setEnabled(false);
					}
				}
			});

			final Button maxRowsBtn = new Button(fields, SWT.CHECK);
			maxRowsBtn.setText("MAXROWS");
			ResourceFactory.applyFont(maxRowsBtn, "BASE_TEXT_FONT");
			maxRowsText = new Text(fields, SWT.BORDER);
			ResourceFactory.applyFont(maxRowsText, "BASE_TEXT_FONT");
			maxRowsText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			maxRowsText.setEditable(false);
			maxRowsText.setEnabled(false);
			maxRowsBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						maxRowsText.setEditable(true);
						maxRowsText.setEnabled(true);
						maxRowsText.setFocus();
					} else {
						maxRowsText.setEditable(false);
						maxRowsText.setEnabled(false);
					}
				}
			});
			
			// Filled from the DSSIZE column in populate.
			final Button maxPartitionsBtn = new Button(fields, SWT.CHECK);
			ResourceFactory.applyFont(maxPartitionsBtn, "BASE_TEXT_FONT");
			maxPartitionsBtn.setText("MAXPARTITIONS");
			maxPartitionsText = new Text(fields, SWT.BORDER);
			ResourceFactory.applyFont(maxPartitionsText, "BASE_TEXT_FONT");
			maxPartitionsText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			maxPartitionsText.setEditable(false);
			maxPartitionsText.setEnabled(false);
			maxPartitionsBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						maxPartitionsText.setEditable(true);
						maxPartitionsText.setEnabled(true);
						maxPartitionsText.setFocus();
					} else {
						maxPartitionsText.setEditable(false);
						maxPartitionsText.setEnabled(false);
					}
				}
			});
			
			// Second column: the nine options from TRACKMOD through GBPCACHE, placed directly in
			// the panel beside the first column.
			Composite fields1 = new Composite(container, SWT.NONE);
			GridLayout layout1 = new GridLayout(2, false);
			layout1.marginHeight = 0;
			layout1.marginWidth = 0;
			fields1.setLayout(layout1);
			// Unlike the first column, this one also grabs vertical space.
			fields1.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			final Button trackModBtn = new Button(fields1, SWT.CHECK);
			ResourceFactory.applyFont(trackModBtn, "BASE_TEXT_FONT");
			trackModBtn.setText("TRACKMOD");
			trackModCombo = new Combo(fields1, SWT.READ_ONLY);
			ResourceFactory.applyFont(trackModCombo, "BASE_TEXT_FONT");
			trackModCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			trackModCombo.add("YES");
			trackModCombo.add("NO");
			trackModCombo.select(0);
			trackModCombo.setEnabled(false);
			trackModBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						trackModCombo.setEnabled(true);
						trackModCombo.setFocus();
					} else {
						trackModCombo.setEnabled(false);
					}
				}
			});

			final Button usingVcatBtn = new Button(fields1, SWT.CHECK);
			ResourceFactory.applyFont(usingVcatBtn, "BASE_TEXT_FONT");
			// USING VCAT and USING STOGROUP are separate check boxes. If both are ticked, toString
			// emits both clauses.
			usingVcatBtn.setText("USING VCAT");
			usingVcatText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(usingVcatText, "BASE_TEXT_FONT");
			usingVcatText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			usingVcatText.setEnabled(false);
			usingVcatText.setEditable(false);
			usingVcatBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						usingVcatText.setEditable(true);
						usingVcatText.setEnabled(true);
						usingVcatText.setFocus();
					} else {
						usingVcatText.setEditable(false);
						usingVcatText.setEnabled(false);
					}
				}
			});

			final Button usingStogroupBtn = new Button(fields1, SWT.CHECK);
			ResourceFactory.applyFont(usingStogroupBtn, "BASE_TEXT_FONT");
			usingStogroupBtn.setText("USING STOGROUP");
			usingStogroupText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(usingStogroupText, "BASE_TEXT_FONT");
			usingStogroupText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			usingStogroupText.setEnabled(false);
			usingStogroupText.setEditable(false);
			usingStogroupBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						usingStogroupText.setEditable(true);
						usingStogroupText.setEnabled(true);
						usingStogroupText.setFocus();
					} else {
						usingStogroupText.setEditable(false);
						usingStogroupText.setEnabled(false);
					}
				}
			});

			final Button priQtyBtn = new Button(fields1, SWT.CHECK);
			priQtyBtn.setText("PRIQTY");
			ResourceFactory.applyFont(priQtyBtn, "BASE_TEXT_FONT");
			priQtyText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(priQtyText, "BASE_TEXT_FONT");
			priQtyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			priQtyText.setEditable(false);
			priQtyText.setEnabled(false);
			priQtyBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						priQtyText.setEditable(true);
						priQtyText.setEnabled(true);
						priQtyText.setFocus();
					} else {
						priQtyText.setEditable(false);
						priQtyText.setEnabled(false);
					}
				}
			});

			final Button secQtyBtn = new Button(fields1, SWT.CHECK);
			ResourceFactory.applyFont(secQtyBtn, "BASE_TEXT_FONT");
			secQtyBtn.setText("SECQTY");
			secQtyText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(secQtyText, "BASE_TEXT_FONT");
			secQtyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			secQtyText.setEditable(false);
			secQtyText.setEnabled(false);
			secQtyBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						secQtyText.setEditable(true);
						secQtyText.setEnabled(true);
						secQtyText.setFocus();
					} else {
						secQtyText.setEditable(false);
						secQtyText.setEnabled(false);
					}
				}
			});

			final Button eraseBtn = new Button(fields1, SWT.CHECK);
			eraseBtn.setText("ERASE");
			ResourceFactory.applyFont(eraseBtn, "BASE_TEXT_FONT");
			eraseCombo = new Combo(fields1, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			eraseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					} else {
						eraseCombo.setEnabled(false);
					}
				}
			});

			final Button freePageBtn = new Button(fields1, SWT.CHECK);
			freePageBtn.setText("FREEPAGE");
			ResourceFactory.applyFont(freePageBtn, "BASE_TEXT_FONT");
			freePageText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			freePageBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					} else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});

			final Button pctFreeBtn = new Button(fields1, SWT.CHECK);
			pctFreeBtn.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeBtn, "BASE_TEXT_FONT");
			pctFreeText = new Text(fields1, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			pctFreeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					} else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});

			final Button gbpCacheBtn = new Button(fields1, SWT.CHECK);
			gbpCacheBtn.setText("GBPCACHE");
			ResourceFactory.applyFont(gbpCacheBtn, "BASE_TEXT_FONT");
			gbpCacheCombo = new Combo(fields1, SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// GBPCACHE choices. CHANGED is preselected.
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("SYSTEM");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			gbpCacheBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					} else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});
		}

		/**
		 * Copies the row values into the widgets without ticking anything, so they show as
		 * disabled defaults until ticked. SWT's Text.setText throws on null, so every String-cast
		 * column feeding a Text must be in the row. A read-only Combo ignores setText for a value
		 * that is not in its list and keeps its current item.
		 */
		public void populate(TablespaceInfo tablespace) {
			bufferPoolText.setText(tablespace.bufferPool);
			ccsidText.setText(tablespace.ccsid);
			closeCombo.setText(tablespace.close);
			compressCombo.setText(tablespace.compress);
			lockMaxText.setText(tablespace.lockMax);
			lockSizeCombo.setText(tablespace.lockRule);
			loggedCombo.setText(tablespace.log);
			maxRowsText.setText(tablespace.maxRows);
			// The MAXPARTITIONS field shows the DSSIZE column.
			maxPartitionsText.setText(tablespace.dsSize);
			trackModCombo.setText(tablespace.trackMod);
			usingVcatText.setText(tablespace.vcatName);
			usingStogroupText.setText(tablespace.storName);
			priQtyText.setText(tablespace.priQty);
			secQtyText.setText(tablespace.secQty);
			eraseCombo.setText(tablespace.erase);
			freePageText.setText(tablespace.freePage);
			pctFreeText.setText(tablespace.pctFree);
			gbpCacheCombo.setText(tablespace.gbpCache);
		}

		/**
		 * Appends "KEYWORD value " for each enabled widget in a fixed order. For example,
		 * BUFFERPOOL BP2 and LOCKSIZE ROW give "BUFFERPOOL BP2 LOCKSIZE ROW ". With nothing ticked
		 * it returns "", which the dialog's toString checks.
		 */
		public String toString() {
			StringBuffer stmt = new StringBuffer();

			if (bufferPoolText.isEnabled()) {
				stmt.append("BUFFERPOOL ");
				// The value goes in exactly as typed. A ticked but empty field yields the keyword
				// followed by two spaces.
				stmt.append(bufferPoolText.getText() + " ");
			}

			if (ccsidText.isEnabled()) {
				stmt.append("CCSID ");
				stmt.append(ccsidText.getText() + " ");
			}

			if (closeCombo.isEnabled()) {
				stmt.append("CLOSE ");
				stmt.append(closeCombo.getText() + " ");
			}

			if (compressCombo.isEnabled()) {
				stmt.append("COMPRESS ");
				stmt.append(compressCombo.getText() + " ");
			}

			if (lockMaxText.isEnabled()) {
				stmt.append("LOCKMAX ");
				stmt.append(lockMaxText.getText() + " ");
			}

			if (lockSizeCombo.isEnabled()) {
				stmt.append("LOCKSIZE ");
				stmt.append(lockSizeCombo.getText() + " ");
			}

			if (loggedCombo.isEnabled()) {
				// No keyword is written: the chosen item is either LOGGED or NOT LOGGED.
				stmt.append(loggedCombo.getText() + " ");
			}

			if (maxRowsText.isEnabled()) {
				stmt.append("MAXROWS ");
				stmt.append(maxRowsText.getText() + " ");
			}
			
			if (maxPartitionsText.isEnabled()) {
				stmt.append("MAXPARTITIONS ");
				// Same keyword-then-value form as the other text options.
				stmt.append(maxPartitionsText.getText() + " ");
			}

			if (trackModCombo.isEnabled()) {
				stmt.append("TRACKMOD ");
				stmt.append(trackModCombo.getText() + " ");
			}

			if (usingVcatText.isEnabled()) {
				stmt.append("USING VCAT ");
				stmt.append(usingVcatText.getText() + " ");
			}

			if (usingStogroupText.isEnabled()) {
				stmt.append("USING STOGROUP ");
				stmt.append(usingStogroupText.getText() + " ");
			}

			if (priQtyText.isEnabled()) {
				stmt.append("PRIQTY ");
				stmt.append(priQtyText.getText() + " ");
			}

			if (secQtyText.isEnabled()) {
				stmt.append("SECQTY ");
				stmt.append(secQtyText.getText() + " ");
			}

			if (eraseCombo.isEnabled()) {
				stmt.append("ERASE ");
				stmt.append(eraseCombo.getText() + " ");
			}

			if (freePageText.isEnabled()) {
				stmt.append("FREEPAGE ");
				stmt.append(freePageText.getText() + " ");
			}

			if (pctFreeText.isEnabled()) {
				stmt.append("PCTFREE ");
				stmt.append(pctFreeText.getText() + " ");
			}

			if (gbpCacheCombo.isEnabled()) {
				stmt.append("GBPCACHE ");
				stmt.append(gbpCacheCombo.getText() + " ");
			}

			// The result always ends with a space when it is non-empty.
			return stmt.toString();
		}
	}

	/*************************************************************************
	 * PartitionsPanel Class
	 *************************************************************************/
	private class PartitionsPanel extends Composite {

		/**
		 * Holds one tab per partition. Each tab's control is a PartitionOptionsPanel.
		 */
		private CTabFolder partitionTabs;

		public PartitionsPanel(Composite parent, int style) {
			super(parent, style);

			// set layout for partitions panel
			GridLayout gridlayout = new GridLayout(1, true);
			gridlayout.marginHeight = 0;
			gridlayout.marginWidth = 0;
			setLayout(gridlayout);
			// Fills horizontally below the tablespace options group.
			setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			createPartitionTabs(this);
		}

		// set tabs for an altered partition
		private void createPartitionTabs(Composite parent) {
			// Titled group that frames the tab folder and lets it fill the space.
			Group partitionsBox = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(partitionsBox, "BASE_TEXT_FONT");
			partitionsBox.setText(Messages2.partitionOptionsGroup);
			partitionsBox.setLayout(new GridLayout(1, false));
			partitionsBox.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			int style = SWT.NONE;
			style |= SWT.BORDER | SWT.TOP | SWT.FLAT;
			// Bordered flat tabs with headers along the top.
			partitionTabs = new CTabFolder(partitionsBox, style);
			ResourceFactory.applyFont(partitionTabs, "ACTIVE_TAB_HEADER_FONT");

			// set simple tabs to false
			partitionTabs.setSimple(false);

			// set height of the tab
			partitionTabs.setTabHeight(20);

			partitionTabs.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			// setting tabfolder colors
			ResourceFactory.applyThemeTabfolderColor(partitionTabs);

			// With a null list the folder has no tabs, so the partition part of the statement is
			// always empty.
			if (m_partitions != null) {
				Iterator iter = m_partitions.iterator();
				while (iter.hasNext()) {
					// Entries are cast to String. Each one becomes a tab title and that tab's
					// partition name.
					addPartitionTab((String) iter.next());
				}
			}
		}

		/**
		 * Creates a tab labelled with the partition label plus the number, and installs a new
		 * PartitionOptionsPanel, a child of the folder, as its control.
		 */
		private void addPartitionTab(String num) {
			CTabItem item = new CTabItem(partitionTabs, SWT.NONE);
			item.setText(Messages2.partitionLabel + " " + num);
			item.setToolTipText(Messages2.partitionLabel + " " + num);
			// Disposing a tab also disposes its panel, unless the panel is already disposed.
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {
					CTabItem item = (CTabItem) evt.getSource();
					Control ctrl = item.getControl();
					if (ctrl != null && !ctrl.isDisposed())
						ctrl.dispose();
				}
			});

			PartitionOptionsPanel parent = new PartitionOptionsPanel(partitionTabs, SWT.NONE);
			// The name is used only in the ALTER PARTITION prefix emitted by the panel's toString.
			parent.setPartitionName(num);
			item.setControl(parent);
			// Each new tab becomes the selected one, so after the constructor loop the last
			// partition is shown.
			partitionTabs.setSelection(item);
			partitionTabs.layout();
		}

		/**
		 * Gives every tab the same values, because only one tablespace row is loaded.
		 */
		public void populate(TablespaceInfo tablespace) {
			// Every entry of the folder's tab list is cast to PartitionOptionsPanel.
			Control[] tabs = partitionTabs.getTabList();
			for (int i = 0; i < tabs.length; i++) {
				PartitionOptionsPanel tab = (PartitionOptionsPanel) tabs[i];
				tab.populate(tablespace);
			}
		}

		/**
		 * Joins the per-tab clauses. Once any text has been written, a separator goes before every
		 * later non-empty tab clause. A tab with nothing ticked contributes nothing. Example: tab
		 * 1 with PRIQTY 10 and tab 2 with ERASE YES give "ALTER PARTITION 1 PRIQTY 10 , ALTER
		 * PARTITION 2 ERASE YES ".
		 */
		public String toString() {
			StringBuffer stmt = new StringBuffer();

			// The tab-list order sets the order of the clauses in the statement.
			Control[] tabs = partitionTabs.getTabList();
			for (int i = 0; i < tabs.length; i++) {
				// Runs PartitionOptionsPanel.toString, which returns "" for a tab with nothing
				// ticked.
				String clause = tabs[i].toString();
				if (clause.length() == 0)
					continue;
				if (i != 0 && stmt.length() > 0)
					stmt.append(", ");
				stmt.append(clause);
			}

			return stmt.toString();
		}
	}

	/*************************************************************************
	 * PartitionOptionsPanel Class
	 *************************************************************************/
	private class PartitionOptionsPanel extends Composite {

		/**
		 * Partition identifier taken from m_partitions. It is set after construction and read only
		 * in toString.
		 */
		private String partitionName;
		private Text usingVcatText;
		private Text usingStogroupText;
		private Text priQtyText;
		private Text secQtyText;
		private Combo eraseCombo;
		private Text freePageText;
		private Text pctFreeText;
		private Combo gbpCacheCombo;
		private Combo compressCombo;
		private Combo trackModCombo;

		/**
		 * One column holding a two-column grid of option groups.
		 */
		public PartitionOptionsPanel(Composite parent, int style) {
			super(parent, style);

			// set layout for options panel
			setLayout(new GridLayout(1, true));
			setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			createPartitionFields(this);
		}

		/**
		 * Same check-box pattern as the tablespace panel, for ten partition-level options. group1
		 * holds USING VCAT through ERASE and group2 holds FREEPAGE through TRACKMOD, as two equal
		 * columns with a 15-pixel gap.
		 */
		private void createPartitionFields(Composite parent) {
			Composite fields = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, true);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 15;
			fields.setLayout(layout);
			fields.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			// Left column: USING VCAT, USING STOGROUP, PRIQTY, SECQTY and ERASE.
			Composite group1 = new Composite(fields, SWT.NONE);
			GridLayout layout1 = new GridLayout(2, false);
			layout1.marginHeight = 0;
			layout1.marginWidth = 0;
			group1.setLayout(layout1);
			group1.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			final Button usingVcatBtn = new Button(group1, SWT.CHECK);
			usingVcatBtn.setText("USING VCAT");
			ResourceFactory.applyFont(usingVcatBtn, "BASE_TEXT_FONT");
			usingVcatText = new Text(group1, SWT.BORDER);
			ResourceFactory.applyFont(usingVcatText, "BASE_TEXT_FONT");
			usingVcatText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// Disabled until its check box is ticked. The enabled state is what toString tests.
			usingVcatText.setEnabled(false);
			usingVcatText.setEditable(false);
			usingVcatBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						usingVcatText.setEditable(true);
						usingVcatText.setEnabled(true);
						usingVcatText.setFocus();
					} else {
						usingVcatText.setEditable(false);
						usingVcatText.setEnabled(false);
					}
				}
			});

			final Button usingStogroupBtn = new Button(group1, SWT.CHECK);
			usingStogroupBtn.setText("USING STOGROUP");
			ResourceFactory.applyFont(usingStogroupBtn, "BASE_TEXT_FONT");
			usingStogroupText = new Text(group1, SWT.BORDER);
			ResourceFactory.applyFont(usingStogroupText, "BASE_TEXT_FONT");
			usingStogroupText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			usingStogroupText.setEnabled(false);
			usingStogroupText.setEditable(false);
			usingStogroupBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						usingStogroupText.setEditable(true);
						usingStogroupText.setEnabled(true);
						usingStogroupText.setFocus();
					} else {
						usingStogroupText.setEditable(false);
						usingStogroupText.setEnabled(false);
					}
				}
			});

			final Button priQtyBtn = new Button(group1, SWT.CHECK);
			ResourceFactory.applyFont(priQtyBtn, "BASE_TEXT_FONT");
			priQtyBtn.setText("PRIQTY");
			priQtyText = new Text(group1, SWT.BORDER);
			ResourceFactory.applyFont(priQtyText, "BASE_TEXT_FONT");
			priQtyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			priQtyText.setEditable(false);
			priQtyText.setEnabled(false);
			priQtyBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						priQtyText.setEditable(true);
						priQtyText.setEnabled(true);
						priQtyText.setFocus();
					} else {
						priQtyText.setEditable(false);
						priQtyText.setEnabled(false);
					}
				}
			});

			final Button secQtyBtn = new Button(group1, SWT.CHECK);
			ResourceFactory.applyFont(secQtyBtn, "BASE_TEXT_FONT");
			secQtyBtn.setText("SECQTY");
			secQtyText = new Text(group1, SWT.BORDER);
			ResourceFactory.applyFont(secQtyText, "BASE_TEXT_FONT");
			secQtyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			secQtyText.setEditable(false);
			secQtyText.setEnabled(false);
			secQtyBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						secQtyText.setEditable(true);
						secQtyText.setEnabled(true);
						secQtyText.setFocus();
					} else {
						secQtyText.setEditable(false);
						secQtyText.setEnabled(false);
					}
				}
			});

			final Button eraseBtn = new Button(group1, SWT.CHECK);
			eraseBtn.setText("ERASE");
			ResourceFactory.applyFont(eraseBtn, "BASE_TEXT_FONT");
			// Read-only combo that starts on YES.
			eraseCombo = new Combo(group1, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			eraseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					} else {
						eraseCombo.setEnabled(false);
					}
				}
			});

			// Right column: FREEPAGE, PCTFREE, GBPCACHE, COMPRESS and TRACKMOD.
			Composite group2 = new Composite(fields, SWT.NONE);
			GridLayout layout2 = new GridLayout(2, false);
			layout2.marginHeight = 0;
			layout2.marginWidth = 0;
			group2.setLayout(layout2);
			group2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			final Button freePageBtn = new Button(group2, SWT.CHECK);
			ResourceFactory.applyFont(freePageBtn, "BASE_TEXT_FONT");
			freePageBtn.setText("FREEPAGE");
			freePageText = new Text(group2, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			freePageBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					} else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});

			final Button pctFreeBtn = new Button(group2, SWT.CHECK);
			pctFreeBtn.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeBtn, "BASE_TEXT_FONT");
			pctFreeText = new Text(group2, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			pctFreeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					} else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});

			final Button gbpCacheBtn = new Button(group2, SWT.CHECK);
			ResourceFactory.applyFont(gbpCacheBtn, "BASE_TEXT_FONT");
			gbpCacheBtn.setText("GBPCACHE");
			gbpCacheCombo = new Combo(group2, SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// GBPCACHE choices. CHANGED is preselected.
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("SYSTEM");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			gbpCacheBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					} else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});

			final Button compressBtn = new Button(group2, SWT.CHECK);
			compressBtn.setText("COMPRESS");
			ResourceFactory.applyFont(compressBtn, "BASE_TEXT_FONT");
			compressCombo = new Combo(group2, SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			compressBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					} else {
						compressCombo.setEnabled(false);
					}
				}
			});

			final Button trackModBtn = new Button(group2, SWT.CHECK);
			trackModBtn.setText("TRACKMOD");
			ResourceFactory.applyFont(trackModBtn, "BASE_TEXT_FONT");
			trackModCombo = new Combo(group2, SWT.READ_ONLY);
			ResourceFactory.applyFont(trackModCombo, "BASE_TEXT_FONT");
			trackModCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			trackModCombo.add("YES");
			trackModCombo.add("NO");
			trackModCombo.select(0);
			trackModCombo.setEnabled(false);
			trackModBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final boolean selected = ((Button) e.getSource()).getSelection();
					if (selected) {
						trackModCombo.setEnabled(true);
						trackModCombo.setFocus();
					} else {
						trackModCombo.setEnabled(false);
					}
				}
			});
		}

		/**
		 * Copies the tablespace-level values into the ten fields and leaves every check box
		 * unticked. The same null and read-only combo rules apply as in the tablespace panel's
		 * populate.
		 */
		public void populate(TablespaceInfo tablespace) {
			usingVcatText.setText(tablespace.vcatName);
			usingStogroupText.setText(tablespace.storName);
			priQtyText.setText(tablespace.priQty);
			secQtyText.setText(tablespace.secQty);
			eraseCombo.setText(tablespace.erase);
			freePageText.setText(tablespace.freePage);
			pctFreeText.setText(tablespace.pctFree);
			gbpCacheCombo.setText(tablespace.gbpCache);
			compressCombo.setText(tablespace.compress);
			trackModCombo.setText(tablespace.trackMod);
		}

		/**
		 * Appends "KEYWORD value " for each enabled widget, then adds a prefix only if something
		 * was written. Partition "3" with FREEPAGE 5 gives "ALTER PARTITION 3 FREEPAGE 5 "; an
		 * untouched tab gives "", which PartitionsPanel skips.
		 */
		public String toString() {
			StringBuffer stmt = new StringBuffer();

			if (usingVcatText.isEnabled()) {
				stmt.append("USING VCAT ");
				stmt.append(usingVcatText.getText() + " ");
			}

			if (usingStogroupText.isEnabled()) {
				stmt.append("USING STOGROUP ");
				stmt.append(usingStogroupText.getText() + " ");
			}

			if (priQtyText.isEnabled()) {
				stmt.append("PRIQTY ");
				stmt.append(priQtyText.getText() + " ");
			}

			if (secQtyText.isEnabled()) {
				stmt.append("SECQTY ");
				stmt.append(secQtyText.getText() + " ");
			}

			if (eraseCombo.isEnabled()) {
				stmt.append("ERASE ");
				stmt.append(eraseCombo.getText() + " ");
			}

			if (freePageText.isEnabled()) {
				stmt.append("FREEPAGE ");
				stmt.append(freePageText.getText() + " ");
			}

			if (pctFreeText.isEnabled()) {
				stmt.append("PCTFREE ");
				stmt.append(pctFreeText.getText() + " ");
			}

			if (gbpCacheCombo.isEnabled()) {
				stmt.append("GBPCACHE ");
				stmt.append(gbpCacheCombo.getText() + " ");
			}

			if (compressCombo.isEnabled()) {
				stmt.append("COMPRESS ");
				stmt.append(compressCombo.getText() + " ");
			}

			if (trackModCombo.isEnabled()) {
				stmt.append("TRACKMOD ");
				stmt.append(trackModCombo.getText() + " ");
			}

			// The prefix is inserted at the front only after all clauses are known, so an empty
			// tab stays empty.
			if (stmt.length() > 0)
				stmt.insert(0, "ALTER PARTITION " + partitionName + " ");

			return stmt.toString();
		}

		/**
		 * Called by addPartitionTab right after construction, before any toString call.
		 */
		public void setPartitionName(String partitionName) {
			this.partitionName = partitionName;
		}

	}

}
