/*
 * Builds and runs an ALTER TABLESPACE statement for one tablespace from a modal SWT dialog. The
 * dialog area holds a read-only name field, a group of tablespace-wide options and a tab folder
 * with one tab per partition. Once the widgets exist, a catalog query runs asynchronously, and the
 * first row of its result fills every option widget through receive and setItemData. Each option
 * is a check box paired with a value widget, and a value counts only while its box keeps that
 * widget enabled. The toString methods of the three composites assemble the clauses, and the
 * dialog's toString joins them; that text feeds both the Show Statement viewer and Apply, which
 * runs it asynchronously on the catalog connection. The setters must be called before open,
 * because shell configuration and widget creation read them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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
 * Acts as the ISqlActionTarget of the catalog query, so the query result arrives in receive on
 * this same instance.
 */
public class AlterTableapaceTotalDialog extends Dialog implements ISqlActionTarget {
	
	/**
	 * Holds this dialog so that the anonymous listeners and targets below can reach its shell for
	 * message boxes.
	 */
	private AlterTableapaceTotalDialog self;
	
	/**
	 * Key that PluginInstance uses to find the connection info; throwSql reads it, and so does
	 * every button press.
	 */
	private String connectionKey;
	
	/**
	 * Statement id passed unchanged to the IBatisSqlAction that loads the current settings; it
	 * must be set before open.
	 */
	private String sqlId;
	
	/**
	 * Parameter map for that same load query, handed over as is and never read by this class.
	 */
	private HashMap param;
	
	/**
	 * Joined with tablespaceName as dbName.tablespaceName in the read-only name field; a value
	 * left unset shows there as the text null.
	 */
	private String dbName;
	
	private String tablespaceName;
	
	/**
	 * Partition numbers, each cast to String when the tabs are built; the list also chooses the
	 * shell title, and null or empty produces no tabs.
	 */
	private List partitionNumList;
	
	/**
	 * toString reads this field back, so the statement always names whatever the field holds
	 * rather than reading dbName and tablespaceName again.
	 */
	private Text tablespaceNameText;
	
	/**
	 * Declared as Composite and cast to the inner type in setItemData; toString calls the inner
	 * class's overridden toString through this reference.
	 */
	private Composite tablespaceOptionComposite;
	
	/**
	 * Also declared as Composite; it is built on the dialog area itself, outside the options
	 * group.
	 */
	private Composite tablespacePartitionOptionComposite;
	
	/**
	 * Model built from the last query result; it is replaced on each result and only passed on to
	 * the two composites.
	 */
	private TablespaceOptionModel model;
	
	public AlterTableapaceTotalDialog(Shell parentShell) {
		super(parentShell);
		// setShellStyle replaces the default JFace style, so the shell is modal to its parent, has
		// a close box and sets no resize style.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
		
		self = this;
	}
	
	/**
	 * Gives the dialog area one column so the name row, the options group and the partition
	 * composite stack vertically. The font call comes after createCompositeArea, so every child
	 * already exists when the font is applied to the parent.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		
		createCompositeArea(composite);
		
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	/**
	 * Lays out the label and name field in a two-column row, then passes the outer parent rather
	 * than this row to createOptions, so the option areas span the full width below it.
	 */
	private void createCompositeArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		// Tablespace name (read-only)
		Label label = new Label(composite, SWT.NONE);
		label.setText("Tablespace Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		tablespaceNameText = new Text(composite, SWT.BORDER);
		ResourceFactory.applyFont(tablespaceNameText, "BASE_TEXT_FONT");
		tablespaceNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// dbName and tablespaceName are read here during widget creation, so both setters must
		// have run before open.
		tablespaceNameText.setText(dbName + "." + tablespaceName);
		tablespaceNameText.setEditable(false);
		
		createOptions(parent);
	}
	
	/**
	 * Puts the tablespace options inside a titled group and creates the partition composite
	 * directly on the dialog area, so it appears as a separate block below the group. The query
	 * starts only after both composites exist, because the result handler casts and fills both
	 * fields.
	 */
	private void createOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(NLS_Constants.GROUP_Tablespace_Options);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// Tablespace options
		tablespaceOptionComposite = new TablespaceOptionComposite(group, SWT.NONE);
		
		// Partition options
		tablespacePartitionOptionComposite = new TablespacePartitionOptionComposite(parent, SWT.NONE);
		
		// Load the current tablespace settings
		throwSql();
	}
	
	/**
	 * Starts the query that loads the current settings. The action runs through ThreadDispatcher
	 * and reports back to receive on this dialog. When the connection info is not a catalog
	 * connection, nothing is loaded and no message appears. Exceptions raised while getting the
	 * session or dispatching the action open an error box instead.
	 */
	private void throwSql() {
		try {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			
			if (connInfo instanceof ICatalogConnectionInfo) {
				// The SqlMapSession is bound to the catalog connection of the same connection
				// info, so the query reads the catalog over that connection.
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				
				IBatisSqlAction action = new IBatisSqlAction();
				action.setConnectionKey(connectionKey);
				action.setSqlId(sqlId);
				action.setParameterMap(param);
				action.setSqlMapSession(sqlMapSession);
				// With this dialog as the target, the result comes back through receive.
				action.setTarget(this);
				
				ThreadDispatcher.async(action, "Get Tablespace Info");
			}
		}
		catch (Exception e) {
			MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_failed_Tablespace_information, e);
		}
	}
	
	/**
	 * Handles the load result. An exception result shows that exception's message in an error box,
	 * an empty result shows a not-found notice, and any other result passes its data to
	 * setItemData. An object that is not a SqlResult is ignored.
	 */
	public void receive(ISqlAction action, Object object) {
		if (object != null && object instanceof SqlResult ) {
			SqlResult result = (SqlResult)object;
			
			if (result.isException()) {
				Exception e = result.getException();
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, e.getMessage(), e);
				return;
			}
			else if (result.isNull()) {
				MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
				return;
			}
			
			// The data is cast to a List of row maps, and setItemData uses only its first element.
			setItemData((List)result.getData());
			return;
		}
	}
	
	/**
	 * Builds one model from the first row and pushes it into both composites, so every partition
	 * tab shows the same tablespace-level values. Values are only written into the widgets and no
	 * check box is ticked, so loaded values stay out of the statement until the user ticks their
	 * boxes.
	 */
	private void setItemData(List rows) {
		HashMap row = (HashMap)rows.get(0);
		
		model = new TablespaceOptionModel(row);
		
		((TablespaceOptionComposite)tablespaceOptionComposite).setItemData(model);
		((TablespacePartitionOptionComposite)tablespacePartitionOptionComposite).setItemData(model);
	}
	
	/**
	 * Id 11 is this dialog's own Show Statement button, which buttonPressed handles. Show
	 * Statement and Apply are both created as default, and each such call sets the shell's default
	 * button, so Apply ends up as the default because it is created later.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only records OK as the return code and does not close the shell.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}
	
	/**
	 * Gets the catalog connection on every press, then acts on the button id. Apply runs the
	 * statement asynchronously, id 11 shows it, and any other id, Cancel included, goes to the
	 * JFace default handling, which closes the dialog. OK_ID never reaches super here, so Apply
	 * leaves the dialog open and can be pressed again.
	 */
	protected void buttonPressed(int buttonId) {
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		Connection conn = null;
		
		// conn stays null when the info is not a catalog connection or getCatalogConnection
		// throws. The SQLException is only printed, and the switch still runs with the null
		// connection.
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
		switch (buttonId) {
		// toString rebuilds the statement on every call, so it reflects the widgets at the moment
		// of the press; null means no box is ticked in either area.
		case IDialogConstants.OK_ID:
			// Execute the ALTER statement
			if (toString() == null) {
				MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Selected_Tablespace_Option);
			}
			else {
				// The statement text goes to InputSqlAction together with the catalog connection
				// and the key; the anonymous target below reports the outcome.
				InputSqlAction action = new InputSqlAction();
				action.setSql(toString());
				action.setConnection(conn);
				action.setConnectionKey(connectionKey);
				action.setTarget(new ISqlActionTarget() {
					// Reports the ALTER outcome. An exception result opens an error box and any
					// other result opens a success notice; an object that is not an IResult
					// produces no message.
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult ) {
							IResult result = (IResult)object;
							
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
							}
							else {
								MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
							}
						}
					}
				});
				
				try {
					// A failure to dispatch is only printed, so in that case the user sees no
					// message.
					ThreadDispatcher.async(action, "Alter Table");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 11:
			// Show the generated statement
			if (toString() == null) {
				MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Selected_Tablespace_Option);
			}
			else {
				// Opens the statement in a modal, resizable viewer; with blockOnOpen set, open
				// returns only after the viewer is closed.
				DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MAX);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
				dialog.setTextString(toString());
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
			break;
		
		default:
			// Cancel and any other id fall through to Dialog.buttonPressed.
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	/**
	 * Joins ALTER TABLESPACE and the name, the tablespace clauses, a space and the partition
	 * clauses. Example: for name DB1.TS1 with only BUFFERPOOL ticked and BP1 entered, the
	 * tablespace part is BUFFERPOOL BP1 plus a space and the partition part is empty, so the
	 * result is ALTER TABLESPACE DB1.TS1 BUFFERPOOL BP1 followed by two spaces. Because toString
	 * is overridden, any string conversion of the dialog also builds this statement.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLESPACE ");
		sb.append(tablespaceNameText.getText() + " ");
		
		// The result is null only when neither the tablespace options nor the partition tabs have
		// anything ticked. Both button branches treat null as "nothing selected".
		if (tablespaceOptionComposite.toString().length() == 0
				&& tablespacePartitionOptionComposite.toString().length() == 0) {
			return null;
		}
		
		sb.append(tablespaceOptionComposite.toString() + " ");
		sb.append(tablespacePartitionOptionComposite.toString());
		
		return sb.toString();
	}
	
	/**
	 * JFace runs this while it creates the shell, before createDialogArea, so partitionNumList
	 * must already be set for the title to use it. A null list or a list with exactly one entry
	 * gives the partition title, and any other size gives the general one.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		if (partitionNumList == null || partitionNumList.size() == 1) {
			newShell.setText("Alter Tablespace Partition");
		}
		else {
			newShell.setText("Alter Tablespace");
		}
		
		// The same 520 by 530 point serves as the minimum size and as the size used to centre the
		// shell.
		Point thisSize   = new Point(520, 530);
		newShell.setMinimumSize(thisSize);
		
		Point  parentPoint = newShell.getParent().getLocation();
		Point  parentSize  = newShell.getParent().getSize();
		
		// Center the dialog on its parent shell
		int  newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		// Example: a parent at x 100, y 50 that is 1200 by 800 gives x = 100 + (600 - 260) = 440
		// and y = 50 + (400 - 265) = 185. When the parent is smaller than 520 by 530 the offset
		// goes negative and the dialog starts left of or above the parent.
		int  newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Every setter here only stores its value, which open then reads. A change made after open
	 * neither rebuilds the widgets nor repeats the query.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	/**
	 * The map is kept by reference and handed to the load action as it is.
	 */
	public void setParameter(HashMap param) {
		this.param = param;
	}
	
	public void setDatabaseName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setTablespaceName(String tablespaceName) {
		this.tablespaceName = tablespaceName;
	}
	
	/**
	 * The list is kept by reference; configureShell reads it for the title and the partition
	 * composite reads it for the tabs, both during open.
	 */
	public void setPartitionList(List partitionNumList) {
		this.partitionNumList = partitionNumList;
	}
	
	/**
	 * Tablespace option composite.
	 */
	private class TablespaceOptionComposite extends Composite {
		
		/**
		 * Each value widget below pairs with an unnamed check box that is not kept; the widget's
		 * enabled state is the only record of whether its option is ticked.
		 */
		private Text bufferpoolText;
		
		private Text ccsidText;
		
		private Combo closeCombo;
		
		private Combo compressCombo;
		
		private Text lockMaxText;
		
		private Combo lockSizeCombo;
		
		private Combo loggedCombo;
		
		private Text maxRowsText;
		
		private Text maxPartitionsText;
		
		private Combo trackModCombo;
		
		private Text vcatText;
		
		private Text stoGroupText;
		
		private Text priqtyText;
		
		private Text secqtyText;
		
		private Combo eraseCombo;
		
		private Text freePageText;
		
		private Text pctFreeText;
		
		private Combo gbpCacheCombo;
	
		/**
		 * Two equal columns with 15 pixels between them hold the left and right halves of the
		 * options.
		 */
		public TablespaceOptionComposite(Composite parent, int style) {
			super(parent, style);
			
			GridLayout gridLayout = new GridLayout(2, true);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 15;
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			createTbsOptComposite(this);
		}
		
		/**
		 * Builds nine options in the left half and nine in the right. Each listener enables the
		 * value widget when its box is ticked and disables it when the box is cleared. Text fields
		 * also switch their editable state; combos switch only their enabled state, since the
		 * read-only style already stops typing.
		 */
		private void createTbsOptComposite(Composite parent) {
			
			Composite leftComposite = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			leftComposite.setLayout(gridLayout);
			leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// Each check box enables the value field next to it
			
			// BUFFERPOOL
			Button textBtn = new Button(leftComposite, SWT.CHECK);
			textBtn.setText("BUFFERPOOL");
			ResourceFactory.applyFont(textBtn, "BASE_TEXT_FONT");
			
			bufferpoolText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(bufferpoolText, "BASE_TEXT_FONT");
			bufferpoolText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Starts disabled so an unticked option is left out of toString; setFocus in the
			// listener moves the cursor into the field as soon as the box is ticked.
			bufferpoolText.setEditable(false);
			bufferpoolText.setEnabled(false);
			textBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						bufferpoolText.setEditable(true);
						bufferpoolText.setEnabled(true);
						bufferpoolText.setFocus();
					}
					else {
						bufferpoolText.setEditable(false);
						bufferpoolText.setEnabled(false);
					}
				}
			});
			
			// CCSID
			Button textBtn1 = new Button(leftComposite, SWT.CHECK);
			textBtn1.setText("CCSID");
			ResourceFactory.applyFont(textBtn1, "BASE_TEXT_FONT");
			
			ccsidText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(ccsidText, "BASE_TEXT_FONT");
			ccsidText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ccsidText.setEditable(false);
			ccsidText.setEnabled(false);
			textBtn1.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						ccsidText.setEditable(true);
						ccsidText.setEnabled(true);
						ccsidText.setFocus();
					}
					else {
						ccsidText.setEditable(false);
						ccsidText.setEnabled(false);
					}
				}
			});
			
			// CLOSE
			Button textBtn2 = new Button(leftComposite, SWT.CHECK);
			textBtn2.setText("CLOSE");
			ResourceFactory.applyFont(textBtn2, "BASE_TEXT_FONT");
			
			closeCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(closeCombo, "BASE_TEXT_FONT");
			closeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			closeCombo.add("YES");
			closeCombo.add("NO");
			// The first item is preselected, so a ticked combo always yields a value, even before
			// setItemData has run.
			closeCombo.select(0);
			closeCombo.setEnabled(false);
			textBtn2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						closeCombo.setEnabled(true);
						closeCombo.setFocus();
					}
					else {
						closeCombo.setEnabled(false);
					}
				}
			});
			
			// COMPRESS
			Button textBtn3 = new Button(leftComposite, SWT.CHECK);
			textBtn3.setText("COMPRESS");
			ResourceFactory.applyFont(textBtn3, "BASE_TEXT_FONT");
			
			compressCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			textBtn3.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					}
					else {
						compressCombo.setEnabled(false);
					}
				}
			});
			
			// LOCKMAX
			Button textBtn4 = new Button(leftComposite, SWT.CHECK);
			textBtn4.setText("LOCKMAX");
			ResourceFactory.applyFont(textBtn4, "BASE_TEXT_FONT");
			
			lockMaxText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(lockMaxText, "BASE_TEXT_FONT");
			lockMaxText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			lockMaxText.setEditable(false);
			lockMaxText.setEnabled(false);
			textBtn4.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						lockMaxText.setEditable(true);
						lockMaxText.setEnabled(true);
						lockMaxText.setFocus();
					}
					else {
						lockMaxText.setEditable(false);
						lockMaxText.setEnabled(false);
					}
				}
			});
			
			// LOCKSIZE
			Button textBtn5 = new Button(leftComposite, SWT.CHECK);
			textBtn5.setText("LOCKSIZE");
			ResourceFactory.applyFont(textBtn5, "BASE_TEXT_FONT");
			
			lockSizeCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(lockSizeCombo, "BASE_TEXT_FONT");
			lockSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The order of these items sets the default: index 0, ANY, is selected until a loaded
			// value or the user picks another.
			lockSizeCombo.add("ANY");
			lockSizeCombo.add("TABLESPACE");
			lockSizeCombo.add("TABLE");
			lockSizeCombo.add("PAGE");
			lockSizeCombo.add("ROW");
			lockSizeCombo.add("LOB");
			lockSizeCombo.select(0);
			lockSizeCombo.setEnabled(false);
			textBtn5.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						lockSizeCombo.setEnabled(true);
						lockSizeCombo.setFocus();
					}
					else {
						lockSizeCombo.setEnabled(false);
					}
				}
			});
			
			// LOGGED
			Button textBtn6 = new Button(leftComposite, SWT.CHECK);
			textBtn6.setText("LOGGED");
			ResourceFactory.applyFont(textBtn6, "BASE_TEXT_FONT");
			
			loggedCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(loggedCombo, "BASE_TEXT_FONT");
			loggedCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// These items are the whole clause text, which is why toString writes this combo's
			// value without a keyword.
			loggedCombo.add("LOGGED");
			loggedCombo.add("NOT LOGGED");
			loggedCombo.select(0);
			loggedCombo.setEnabled(false);
			textBtn6.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						loggedCombo.setEnabled(true);
						loggedCombo.setFocus();
					}
					else {
						loggedCombo.setEnabled(false);
					}
				}
			});
			
			// MAXROWS
			Button textBtn7 = new Button(leftComposite, SWT.CHECK);
			textBtn7.setText("MAXROWS");
			ResourceFactory.applyFont(textBtn7, "BASE_TEXT_FONT");
			
			maxRowsText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(maxRowsText, "BASE_TEXT_FONT");
			maxRowsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			maxRowsText.setEditable(false);
			maxRowsText.setEnabled(false);
			textBtn7.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						maxRowsText.setEditable(true);
						maxRowsText.setEnabled(true);
						maxRowsText.setFocus();
					}
					else {
						maxRowsText.setEditable(false);
						maxRowsText.setEnabled(false);
					}
				}
			});
			
			// MAXPARTITIONS
			Button textBtn8 = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn8, "BASE_TEXT_FONT");
			textBtn8.setText("MAXPARTITIONS");
			
			maxPartitionsText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(maxPartitionsText, "BASE_TEXT_FONT");
			maxPartitionsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			maxPartitionsText.setEditable(false);
			maxPartitionsText.setEnabled(false);
			textBtn8.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						maxPartitionsText.setEditable(true);
						maxPartitionsText.setEnabled(true);
						maxPartitionsText.setFocus();
					}
					else {
						maxPartitionsText.setEditable(false);
						maxPartitionsText.setEnabled(false);
					}
				}
			});
			
			// The right half uses FILL_BOTH, so it stretches vertically as well as horizontally
			// inside its grid cell.
			Composite rightComposite = new Composite(parent, SWT.NONE);
			GridLayout gridLayout1 = new GridLayout(2, false);
			gridLayout1.marginHeight = 0;
			gridLayout1.marginWidth = 0;
			rightComposite.setLayout(gridLayout1);
			rightComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			// TRACKMOD
			Button textBtn9 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn9, "BASE_TEXT_FONT");
			textBtn9.setText("TRACKMOD");
			
			trackModCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(trackModCombo, "BASE_TEXT_FONT");
			trackModCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			trackModCombo.add("YES");
			trackModCombo.add("NO");
			trackModCombo.select(0);
			trackModCombo.setEnabled(false);
			textBtn9.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						trackModCombo.setEnabled(true);
						trackModCombo.setFocus();
					}
					else {
						trackModCombo.setEnabled(false);
					}
					
				}
			});
			
			// USING VCAT
			Button textBtn10 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn10, "BASE_TEXT_FONT");
			textBtn10.setText("USING VCAT");
			
			vcatText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(vcatText, "BASE_TEXT_FONT");
			vcatText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			vcatText.setEnabled(false);
			vcatText.setEditable(false);
			textBtn10.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						vcatText.setEditable(true);
						vcatText.setEnabled(true);
						vcatText.setFocus();
					}
					else {
						vcatText.setEditable(false);
						vcatText.setEnabled(false);
					}
				}
			});
			
			// USING STOGROUP
			Button textBtn11 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn11, "BASE_TEXT_FONT");
			textBtn11.setText("USING STOGROUP");
			
			stoGroupText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(stoGroupText, "BASE_TEXT_FONT");
			stoGroupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			stoGroupText.setEnabled(false);
			stoGroupText.setEditable(false);
			textBtn11.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						stoGroupText.setEditable(true);
						stoGroupText.setEnabled(true);
						stoGroupText.setFocus();
					}
					else {
						stoGroupText.setEditable(false);
						stoGroupText.setEnabled(false);
					}
				}
			});
			
			// PRIQTY
			Button textBtn12 = new Button(rightComposite, SWT.CHECK);
			textBtn12.setText("PRIQTY");
			ResourceFactory.applyFont(textBtn12, "BASE_TEXT_FONT");
			
			priqtyText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(priqtyText, "BASE_TEXT_FONT");
			priqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			priqtyText.setEditable(false);
			priqtyText.setEnabled(false);
			textBtn12.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						priqtyText.setEditable(true);
						priqtyText.setEnabled(true);
						priqtyText.setFocus();
					}
					else {
						priqtyText.setEditable(false);
						priqtyText.setEnabled(false);
					}
				}
			});
			
			// SECQTY
			Button textBtn13 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn13, "BASE_TEXT_FONT");
			textBtn13.setText("SECQTY");
			
			secqtyText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(secqtyText, "BASE_TEXT_FONT");
			secqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			secqtyText.setEditable(false);
			secqtyText.setEnabled(false);
			textBtn13.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						secqtyText.setEditable(true);
						secqtyText.setEnabled(true);
						secqtyText.setFocus();
					}
					else {
						secqtyText.setEditable(false);
						secqtyText.setEnabled(false);
					}
				}
			});
			
			// ERASE
			Button textBtn14 = new Button(rightComposite, SWT.CHECK);
			textBtn14.setText("ERASE");
			ResourceFactory.applyFont(textBtn14, "BASE_TEXT_FONT");
			
			eraseCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			textBtn14.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					}
					else {
						eraseCombo.setEnabled(false);
					}
				}
			});
			
			// FREEPAGE
			Button textBtn15 = new Button(rightComposite, SWT.CHECK);
			textBtn15.setText("FREEPAGE");
			ResourceFactory.applyFont(textBtn15, "BASE_TEXT_FONT");
			
			freePageText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			textBtn15.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					}
					else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});
			
			// PCTFREE
			Button textBtn16 = new Button(rightComposite, SWT.CHECK);
			textBtn16.setText("PCTFREE");
			ResourceFactory.applyFont(textBtn16, "BASE_TEXT_FONT");
			
			pctFreeText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			textBtn16.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					}
					else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});
			
			// GBPCACHE
			Button textBtn17 = new Button(rightComposite, SWT.CHECK);
			textBtn17.setText("GBPCACHE");
			ResourceFactory.applyFont(textBtn17, "BASE_TEXT_FONT");
			
			gbpCacheCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("SYSTEM");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			textBtn17.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					}
					else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});
		}
		
		/**
		 * Copies model values into the widgets without changing any check box or enabled state.
		 * Text fields take any string. On these read-only combos setText only selects an item in
		 * the list, so a value not found in the list leaves the current selection unchanged.
		 */
		public void setItemData(TablespaceOptionModel model) {
			bufferpoolText.setText(model.bpool);
			ccsidText.setText(model.ccsid);
			closeCombo.setText(model.close);
			compressCombo.setText(model.compress);
			lockMaxText.setText(model.lockMax);
			lockSizeCombo.setText(model.lockRule);
			loggedCombo.setText(model.log);
			maxRowsText.setText(model.maxRows);
			maxPartitionsText.setText(model.maxPartitions);
			trackModCombo.setText(model.trackMod);
			vcatText.setText(model.vcatName);
			stoGroupText.setText(model.storName);
			priqtyText.setText(model.priqty);
			secqtyText.setText(model.secqty);
			eraseCombo.setText(model.erase);
			freePageText.setText(model.freePage);
			pctFreeText.setText(model.pctFree);
			gbpCacheCombo.setText(model.gbpCache);
		}
		
		/**
		 * Writes a keyword and value, each followed by a space, for every enabled value widget, in
		 * this fixed order whatever the screen layout; an empty result means nothing is ticked.
		 * Example: LOCKSIZE ticked with ROW and PCTFREE ticked with 10 give LOCKSIZE ROW PCTFREE
		 * 10 followed by a space. A ticked text field left blank still writes its keyword.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if (bufferpoolText.isEnabled())	{
				sb.append("BUFFERPOOL ");
				sb.append(bufferpoolText.getText() + " ");
			}
			
			if (ccsidText.isEnabled())	{
				sb.append("CCSID ");
				sb.append(ccsidText.getText() + " ");
			}
			
			if (closeCombo.isEnabled())	{
				sb.append("CLOSE ");
				sb.append(closeCombo.getText() + " ");
			}
			
			if (compressCombo.isEnabled())	{
				sb.append("COMPRESS ");
				sb.append(compressCombo.getText() + " ");
			}
			
			if (lockMaxText.isEnabled())	{
				sb.append("LOCKMAX ");
				sb.append(lockMaxText.getText() + " ");
			}
			
			if (lockSizeCombo.isEnabled())	{
				sb.append("LOCKSIZE ");
				sb.append(lockSizeCombo.getText() + " ");
			}
			
			// LOGGED has no keyword of its own; the selected combo item is the whole clause.
			if (loggedCombo.isEnabled())	{
				sb.append(loggedCombo.getText() + " ");
			}
			
			if (maxRowsText.isEnabled())	{
				sb.append("MAXROWS ");
				sb.append(maxRowsText.getText() + " ");
			}
			
			if (maxPartitionsText.isEnabled())	{
				sb.append("MAXPARTITIONS ");
				sb.append(maxPartitionsText.getText() + " ");
			}
			
			if (trackModCombo.isEnabled())	{
				sb.append("TRACKMOD ");
				sb.append(trackModCombo.getText() + " ");
			}
			
			if (vcatText.isEnabled())	{
				sb.append("USING VCAT ");
				sb.append(vcatText.getText() + " ");
			}
			
			if (stoGroupText.isEnabled())	{
				sb.append("USING STOGROUP ");
				sb.append(stoGroupText.getText() + " ");
			}
			
			if (priqtyText.isEnabled())	{
				sb.append("PRIQTY ");
				sb.append(priqtyText.getText() + " ");
			}
			
			if (secqtyText.isEnabled())	{
				sb.append("SECQTY ");
				sb.append(secqtyText.getText() + " ");
			}
			
			if (eraseCombo.isEnabled())	{
				sb.append("ERASE ");
				sb.append(eraseCombo.getText() + " ");
			}
			
			if (freePageText.isEnabled())	{
				sb.append("FREEPAGE ");
				sb.append(freePageText.getText() + " ");
			}
			
			if (pctFreeText.isEnabled())	{
				sb.append("PCTFREE ");
				sb.append(pctFreeText.getText() + " ");
			}
			
			if (gbpCacheCombo.isEnabled())	{
				sb.append("GBPCACHE ");
				sb.append(gbpCacheCombo.getText() + " ");
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Tablespace partition option composite, one tab per partition.
	 */
	private class TablespacePartitionOptionComposite extends Composite {
		
		private CTabFolder tabFolder;
		
		/**
		 * A single-column layout with no margins lets the titled group fill the composite's width.
		 */
		public TablespacePartitionOptionComposite(Composite parent, int style) {
			super(parent, style);
			
			GridLayout gridLayout = new GridLayout(1, true);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			createTbsPartitionOptComposite(this);
		}
		
		/**
		 * Builds the titled group and its tab folder, then adds one tab per partition number in
		 * list order. createTabItem selects each new tab, so the last partition in the list ends
		 * up selected.
		 */
		private void createTbsPartitionOptComposite(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			group.setText(NLS_Constants.GROUP_Tablespace_Partition_Option);
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			tabFolder = new CTabFolder(group, SWT.FLAT | SWT.BORDER | SWT.TOP);
			ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
			tabFolder.setSimple(false);
			tabFolder.setTabHeight(20);
			tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			ResourceFactory.applyThemeTabfolderColor(tabFolder);
			
			// One tab per partition number
			if (partitionNumList != null) {
				// Each element is cast to String, so the list must hold strings; any other element
				// type throws ClassCastException here.
				Iterator iter = partitionNumList.iterator();
				while (iter.hasNext()) {
					String partNum = (String)iter.next();
					createTabItem(partNum);
				}
			}
		}
		
		/**
		 * Creates the tab for one partition.
		 * @param partNum partition number
		 */
		private void createTabItem(String partNum) {
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
			tabItem.setText(NLS_Constants.LABEL_PARTITION + " " + partNum);
			tabItem.setToolTipText(NLS_Constants.LABEL_PARTITION + " " + partNum);
			
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// Dispose the tab's content together with the tab
					CTabItem item = (CTabItem)e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			});
			
			// Each tab gets its own PartitionOptionComposite holding the partition number, which
			// toString later puts in front of that tab's clauses.
			PartitionOptionComposite control = new PartitionOptionComposite(tabFolder, SWT.NONE);
			control.setPartitionNum(partNum);
			
			tabItem.setControl(control);
			
			// Selecting the tab and laying out the folder after each addition makes the new tab's
			// content visible right away.
			tabFolder.setSelection(tabItem);
			tabFolder.layout();
		}
		
		public void setItemData(TablespaceOptionModel model) {
			// The folder's tab list also holds the folder's own tool bar, which is skipped. Every
			// tab receives the same model.
			Control[] children = tabFolder.getTabList();
			
			// Children are filtered by type rather than by position, so the tool bar's place in
			// the tab list does not matter.
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];
				if (!(child instanceof PartitionOptionComposite))
					continue;
				((PartitionOptionComposite)child).setItemData(model);
			}
		}
		
		/**
		 * Joins the non-empty clause text of each partition tab in tab-list order and skips empty
		 * tabs. Example: tabs for partitions 1 and 2, with PRIQTY 720 ticked on the first and
		 * SECQTY 10 on the second, give ALTER PARTITION 1 PRIQTY 720, then a space, a comma and a
		 * space, then ALTER PARTITION 2 SECQTY 10 and a trailing space.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			Control[] children = tabFolder.getTabList();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];
				if (!(child instanceof PartitionOptionComposite))
					continue;
				String part = child.toString();
				if (part.length() == 0)
					continue;
				// A comma goes in only after text from an earlier tab, so skipped tabs leave no
				// leading comma.
				if (i != 0 && sb.length() > 0)
					sb.append(", ");
				sb.append(part);
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Option composite for a single partition.
	 */
	private class PartitionOptionComposite extends Composite {
		
		/**
		 * Partition number that createTabItem sets right after construction; only toString reads
		 * it, for the prefix.
		 */
		private String partNum;
		
		private Text vcatText;
		
		private Text stoGroupText;
		
		private Text priqtyText;
		
		private Text secqtyText;
		
		private Combo eraseCombo;
		
		private Text freePageText;
		
		private Text pctFreeText;
		
		private Combo gbpCacheCombo;
		
		private Combo compressCombo;
		
		private Combo trackModCombo;
		
		/**
		 * A one-column layout wraps an inner composite with two equal columns that holds the
		 * options.
		 */
		public PartitionOptionComposite(Composite parent, int style) {
			super(parent, style);
			
			GridLayout gridLayout = new GridLayout(1, true);
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			createPartitionOptionComposite(this);
		}
		
		/**
		 * Builds five options on the left and five on the right, using the same tick-to-enable
		 * pattern as the tablespace options, so the enabled state alone decides what toString
		 * writes. Each composite receives a new GridLayout instance, even though the gridLayout
		 * variable is reused.
		 */
		private void createPartitionOptionComposite(Composite parent) {
			
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(2, true);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 15;
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Composite leftComposite = new Composite(composite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			leftComposite.setLayout(gridLayout);
			leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// USING VCAT
			Button textBtn = new Button(leftComposite, SWT.CHECK);
			textBtn.setText("USING VCAT");
			ResourceFactory.applyFont(textBtn, "BASE_TEXT_FONT");
			
			vcatText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(vcatText, "BASE_TEXT_FONT");
			vcatText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			vcatText.setEnabled(false);
			vcatText.setEditable(false);
			textBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						vcatText.setEditable(true);
						vcatText.setEnabled(true);
						vcatText.setFocus();
					}
					else {
						vcatText.setEditable(false);
						vcatText.setEnabled(false);
					}
				}
			});
			
			// USING STOGROUP
			Button textBtn1 = new Button(leftComposite, SWT.CHECK);
			textBtn1.setText("USING STOGROUP");
			ResourceFactory.applyFont(textBtn1, "BASE_TEXT_FONT");
			
			stoGroupText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(stoGroupText, "BASE_TEXT_FONT");
			stoGroupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			stoGroupText.setEnabled(false);
			stoGroupText.setEditable(false);
			textBtn1.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						stoGroupText.setEditable(true);
						stoGroupText.setEnabled(true);
						stoGroupText.setFocus();
					}
					else {
						stoGroupText.setEditable(false);
						stoGroupText.setEnabled(false);
					}
				}
			});
			
			// PRIQTY
			Button textBtn2 = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn2, "BASE_TEXT_FONT");
			textBtn2.setText("PRIQTY");
			
			priqtyText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(priqtyText, "BASE_TEXT_FONT");
			priqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			priqtyText.setEditable(false);
			priqtyText.setEnabled(false);
			textBtn2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						priqtyText.setEditable(true);
						priqtyText.setEnabled(true);
						priqtyText.setFocus();
					}
					else {
						priqtyText.setEditable(false);
						priqtyText.setEnabled(false);
					}
				}
			});
			
			// SECQTY
			Button textBtn3 = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn3, "BASE_TEXT_FONT");
			textBtn3.setText("SECQTY");
			
			secqtyText = new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(secqtyText, "BASE_TEXT_FONT");
			secqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			secqtyText.setEditable(false);
			secqtyText.setEnabled(false);
			textBtn3.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						secqtyText.setEditable(true);
						secqtyText.setEnabled(true);
						secqtyText.setFocus();
					}
					else {
						secqtyText.setEditable(false);
						secqtyText.setEnabled(false);
					}
				}
			});
			
			// ERASE
			Button textBtn4 = new Button(leftComposite, SWT.CHECK);
			textBtn4.setText("ERASE");
			ResourceFactory.applyFont(textBtn4, "BASE_TEXT_FONT");
			
			eraseCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			// Starts disabled with YES preselected, so ERASE stays out of the text until its box
			// is ticked.
			eraseCombo.setEnabled(false);
			textBtn4.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					}
					else {
						eraseCombo.setEnabled(false);
					}
				}
			});
			
			Composite rightComposite = new Composite(composite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			rightComposite.setLayout(gridLayout);
			rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// FREEPAGE
			Button textBtn5 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn5, "BASE_TEXT_FONT");
			textBtn5.setText("FREEPAGE");
			
			freePageText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			textBtn5.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					}
					else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
			});
			
			// PCTFREE
			Button textBtn6 = new Button(rightComposite, SWT.CHECK);
			textBtn6.setText("PCTFREE");
			ResourceFactory.applyFont(textBtn6, "BASE_TEXT_FONT");
			
			pctFreeText = new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			textBtn6.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					}
					else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
			});
			
			// GBPCACHE
			Button textBtn7 = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(textBtn7, "BASE_TEXT_FONT");
			textBtn7.setText("GBPCACHE");
			
			gbpCacheCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("SYSTEM");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			textBtn7.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					}
					else {
						gbpCacheCombo.setEnabled(false);
					}
				}
			});
			
			// COMPRESS
			Button textBtn8 = new Button(rightComposite, SWT.CHECK);
			textBtn8.setText("COMPRESS");
			ResourceFactory.applyFont(textBtn8, "BASE_TEXT_FONT");
			
			compressCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			textBtn8.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					}
					else {
						compressCombo.setEnabled(false);
					}
				}
			});
			
			// TRACKMOD
			Button textBtn9 = new Button(rightComposite, SWT.CHECK);
			textBtn9.setText("TRACKMOD");
			ResourceFactory.applyFont(textBtn9, "BASE_TEXT_FONT");
			
			trackModCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(trackModCombo, "BASE_TEXT_FONT");
			trackModCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			trackModCombo.add("YES");
			trackModCombo.add("NO");
			trackModCombo.select(0);
			trackModCombo.setEnabled(false);
			textBtn9.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button)e.getSource();
					
					if (btn.getSelection()) {
						trackModCombo.setEnabled(true);
						trackModCombo.setFocus();
					}
					else {
						trackModCombo.setEnabled(false);
					}
				}
			});
		}
		
		/**
		 * Fills only the partition-level subset of the model. The values come from the tablespace
		 * row, so every tab starts with the same values.
		 */
		public void setItemData(TablespaceOptionModel model) {
			vcatText.setText(model.vcatName);
			stoGroupText.setText(model.storName);
			priqtyText.setText(model.priqty);
			secqtyText.setText(model.secqty);
			eraseCombo.setText(model.erase);
			freePageText.setText(model.freePage);
			pctFreeText.setText(model.pctFree);
			gbpCacheCombo.setText(model.gbpCache);
			compressCombo.setText(model.compress);
			trackModCombo.setText(model.trackMod);
		}
		
		/**
		 * Writes this tab's clauses in a fixed order and adds ALTER PARTITION and the number in
		 * front only when at least one option is ticked, so an untouched tab returns an empty
		 * string that the folder skips. Example: partition 3 with only PRIQTY ticked and 720
		 * entered gives ALTER PARTITION 3 PRIQTY 720 followed by a space.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if (vcatText.isEnabled()) {
				sb.append("USING VCAT ");
				sb.append(vcatText.getText() + " ");
			}
			
			if (stoGroupText.isEnabled()) {
				sb.append("USING STOGROUP ");
				sb.append(stoGroupText.getText() + " ");
			}
			
			if (priqtyText.isEnabled()) {
				sb.append("PRIQTY ");
				sb.append(priqtyText.getText() + " ");
			}
			
			if (secqtyText.isEnabled()) {
				sb.append("SECQTY ");
				sb.append(secqtyText.getText() + " ");
			}
			
			if (eraseCombo.isEnabled()) {
				sb.append("ERASE ");
				sb.append(eraseCombo.getText() + " ");
			}
			
			if (freePageText.isEnabled()) {
				sb.append("FREEPAGE ");
				sb.append(freePageText.getText() + " ");
			}
			
			if (pctFreeText.isEnabled()) {
				sb.append("PCTFREE ");
				sb.append(pctFreeText.getText() + " ");
			}
			
			if (gbpCacheCombo.isEnabled()) {
				sb.append("GBPCACHE ");
				sb.append(gbpCacheCombo.getText() + " ");
			}
			
			if (compressCombo.isEnabled()) {
				sb.append("COMPRESS ");
				sb.append(compressCombo.getText() + " ");
			}
			
			if (trackModCombo.isEnabled()) {
				sb.append("TRACKMOD ");
				sb.append(trackModCombo.getText() + " ");
			}
			
			// The prefix is inserted at position 0 after all clauses are written, so the length
			// test can decide whether it appears at all.
			if (sb.length() > 0) {
				sb.insert(0, "ALTER PARTITION " + partNum + " ");
			}
			
			return sb.toString();
		}
		
		/**
		 * Called once per tab, right after the composite is created.
		 */
		public void setPartitionNum(String partNum) {
			this.partNum = partNum;
		}
	}
	
	/**
	 * Holds one catalog row as strings for the option widgets. Every field starts as an empty
	 * string, so a column left unset still gives setText a non-null value.
	 */
	private class TablespaceOptionModel {
		public String bpool        = "";
		public String ccsid        = "";  // CCSID
		public String close        = "";
		public String compress     = "";
		public String lockMax      = "";
		public String lockRule     = "";
		public String log          = "";
		public String maxRows      = "";
		public String maxPartitions = "";
		public String trackMod     = "";
		public String vcatName     = "";
		public String storName     = "";
		public String priqty       = "";
		public String secqty       = "";
		public String erase        = "";
		public String freePage     = "";
		public String pctFree      = "";
		public String gbpCache     = "";
		
		/**
		 * Character columns are cast straight to String, so each must arrive as a String or null.
		 * Numeric columns (MAXROWS, MAXPARTITIONS, PRIQTY, SECQTY, FREEPAGE and PCTFREE) go through
		 * toString() and keep the empty default when the column is null. For example, an Integer
		 * 720 in PRIQTY becomes "720".
		 */
		public TablespaceOptionModel(HashMap row) {
			// Keys are catalog column names in upper case. A key missing from the map reads as
			// null and leaves the field empty.
			this.bpool    = str(row.get("BPOOL"));
			this.ccsid    = str(row.get("CCSID"));
			this.close    = str(row.get("CLOSE"));
			this.compress = str(row.get("COMPRESS"));
			this.lockMax  = str(row.get("LOCKMAX"));
			// The LOCKRULE column feeds the LOCKSIZE combo, and the LOG column feeds the LOGGED
			// combo.
			this.lockRule = str(row.get("LOCKRULE"));
			this.log      = str(row.get("LOG"));
			if (row.get("MAXROWS") != null) {
				this.maxRows  = row.get("MAXROWS").toString();
			}
			if (row.get("MAXPARTITIONS") != null) {
				this.maxPartitions = row.get("MAXPARTITIONS").toString();
			}
			this.trackMod = str(row.get("TRACKMOD"));
			// VCATNAME and STORNAME fill the USING VCAT and USING STOGROUP fields of the
			// tablespace area and of every partition tab.
			this.vcatName = str(row.get("VCATNAME"));
			this.storName = str(row.get("STORNAME"));
			if (row.get("PRIQTY") != null) {
				this.priqty   = row.get("PRIQTY").toString();
			}
			if (row.get("SECQTY") != null) {
				this.secqty   = row.get("SECQTY").toString();
			}
			this.erase = str(row.get("ERASE"));
			if (row.get("FREEPAGE") != null) {
				this.freePage = row.get("FREEPAGE").toString();
			}
			if (row.get("PCTFREE") != null) {
				this.pctFree  = row.get("PCTFREE").toString();
			}
			this.gbpCache = str(row.get("GBPCACHE"));
		}
		
		/**
		 * Turns null into an empty string because SWT setText rejects null; any other value is
		 * cast to String unchanged.
		 */
		private String str(Object value) {
			return value == null ? "" : (String) value;
		}
	}
}
