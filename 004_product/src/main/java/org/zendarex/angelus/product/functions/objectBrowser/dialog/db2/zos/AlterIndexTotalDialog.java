/*
 * Builds a DB2 for z/OS ALTER INDEX statement in a modal dialog of checkbox-guarded option fields,
 * prefilled with the index's current catalog values. The caller sets the connection key, SQL id,
 * parameter map, index creator and name, and partition list before opening. While the dialog area
 * is built, an iBatis query is dispatched in the background, and its first row becomes an
 * IndexOptionModel that is pushed into the index-level composite and into each partition tab. Each
 * composite's toString emits clauses only for editors whose checkbox has enabled them, and the
 * dialog's toString joins these behind ALTER INDEX. Show Statement displays that text in a DDL
 * viewer, while Apply runs it on the catalog connection in the background and reports the outcome.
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
 * Also serves as the ISqlActionTarget for the prefill query, so receive is where the catalog row
 * arrives; the Apply action reports through a separate anonymous target instead.
 */
public class AlterIndexTotalDialog extends Dialog implements ISqlActionTarget{

	/**
	 * Reference to this dialog, so the anonymous listeners and SQL callbacks can reach its shell
	 * when they open message boxes.
	 */
	private AlterIndexTotalDialog self;
	
	/**
	 * Used to look up the ConnectionInfo through PluginInstance, both for the prefill query and
	 * for Apply; nothing is queried unless it resolves to an ICatalogConnectionInfo.
	 */
	private String connectionKey;
	/**
	 * iBatis statement id and parameter map, passed unchanged to the IBatisSqlAction built in
	 * throwSql.
	 */
	private String sqlId;
	private HashMap param;
	/**
	 * Creator and name are joined as creator.name into the read-only name field, whose text
	 * toString places after ALTER INDEX. If they are unset at open, string concatenation makes the
	 * field read null.null.
	 */
	private String indexCreator;
	private String indexName;
	/**
	 * Partition numbers, read as Strings. Each one becomes a tab, and the list's size also selects
	 * the shell title. A null list yields no tabs.
	 */
	private List partitionNumList;
	
	private Text indexNameText ;
	/**
	 * The checkbox label text is appended verbatim as the clause, so the label and the emitted
	 * keyword are the same string.
	 */
	private Button regenerateBtn;
	/**
	 * Declared as Composite but built as the inner option classes; setItemData casts them back,
	 * and toString relies on their overridden toString.
	 */
	private Composite indexOptionComposite;
	private Composite indexPartitionOptionComposite;
	/**
	 * Holds the row wrapper built in setItemData once the query returns data; it stays null until
	 * then.
	 */
	private IndexOptionModel model;
	
	/**
	 * setShellStyle replaces the inherited style, so the shell has a close box and blocks its
	 * parent but has no resize or maximize. self is captured here for the later callbacks.
	 */
	public AlterIndexTotalDialog(Shell parentShell) {
		super(parentShell);
		
		super.setShellStyle(SWT.CLOSE|SWT.PRIMARY_MODAL);
		
		self = this;
		
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// Reuses the standard area from Dialog and gives it a single column, so the name row, the
		// option group and the partition group stack vertically.
		Composite composite = (Composite) super.createDialogArea(parent);
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		
		composite.setLayout(gridLayout);
		
		createCompositeArea(composite);

		// Applied after the whole area is built, so it reaches the finished widget tree under
		// parent.
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	private void createCompositeArea(Composite parent) {
		
		// A two-column row holds the label and the name field, then the REGENERATE checkbox
		// spanning both columns. The option groups are added to parent rather than to this row, so
		// they sit below it at full width.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, false));
		
		GridLayout layout = new GridLayout(2,false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Index Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		indexNameText = new Text(composite, SWT.BORDER);
		indexNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		indexNameText.setText(indexCreator+"."+indexName);
		// Not editable, so the name placed after ALTER INDEX is the creator.name given by the
		// caller.
		indexNameText.setEditable(false);
		
		ResourceFactory.applyFont(indexNameText, "BASE_TEXT_FONT");
		
		regenerateBtn = new Button(composite, SWT.CHECK); 
		ResourceFactory.applyFont(regenerateBtn, "BASE_TEXT_FONT");
		regenerateBtn.setText("REGENERATE");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = 2;
		// Spanning both columns puts the checkbox on its own line under the name.
		regenerateBtn.setLayoutData(gridData);
		
		createOptions(parent);
		
	}
	
	/**
	 * Builds the index-level group and then the partition group, and only then starts the catalog
	 * query, because the result is written into both composites through setItemData.
	 */
	private void createOptions(Composite parent){
		
		/* group creation */
		Group group = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_Index_Options);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		indexOptionComposite = new IndexOptionComposite(group, SWT.NONE);
		
		// Added directly under parent, outside the Index Options group; it creates its own group
		// inside its constructor.
		indexPartitionOptionComposite = new IndexPartitionOptionComposite(parent, SWT.NONE);
		throwSql();
}
	
	/**
	 * Looks up the connection, opens an iBatis session on the catalog connection and hands the
	 * configured action to ThreadDispatcher.async, so the dialog opens without waiting and the
	 * result arrives later through receive. If the connection info is not an
	 * ICatalogConnectionInfo, nothing is queried and the fields keep their defaults.
	 */
	private void throwSql() {
		
		try {

			/* db connection */
			ConnectionInfo connInfo = PluginInstance.getInstance().
										getConnectionInfo(connectionKey);
			
			if(connInfo instanceof ICatalogConnectionInfo) {
				SqlMapSession sqlMapSession  = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
														((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				IBatisSqlAction action = new IBatisSqlAction();
				
				action.setConnectionKey(connectionKey);
				action.setSqlId(sqlId);
				action.setParameterMap(param);
				action.setSqlMapSession(sqlMapSession);
				action.setTarget(this);
				
				// The action carries this dialog as its target, so the dispatcher's result is
				// delivered to receive.
				ThreadDispatcher.async(action, "Get Index Info");
				
			}
	
		} catch(Exception e) {
			
			// A failure while getting the connection or session, or while dispatching, shows an
			// error box; the dialog still opens with empty fields.
			MessageDialog.openError(self.getShell(),
					NLS_Constants.LABEL_Error,
					NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO,
					e);
			
		}
		
	}

	/**
	 * Callback for the prefill query. Objects that are not a SqlResult are ignored. An exception
	 * result shows its message, an isNull result shows a data-not-found notice, and any other
	 * result is treated as a list of row maps.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		
		if(object != null && object instanceof SqlResult) {
			
			SqlResult result = (SqlResult)object;

			if(result.isException()) {
				
				Exception e = result.getException();
				
				MessageDialog.openError(self.getShell(),
						NLS_Constants.DIALOG_Internal_Error, 
						e.getMessage(),
						e);
			} else {
				
				if(result.isNull()) {
					
					MessageDialog.openInformation(self.getShell(), 
													NLS_Constants.DIALOG_Information, 
													NLS_Constants.TEXT_DATANOTFOUND);
				} else {
					
					//IBatis의 결과 List에 Row당 한개의 Map이 담겨있다. 
					List<HashMap> rows = (List<HashMap>) result.getData();
					// Filling the widgets happens only on this successful path, so after an error
					// or an empty result the fields stay blank and the model stays null.
					setItemData(rows);
				}
			}
		}
		
	}
	
	/**
	 * The single model built from the row fills both the index-level page and each partition tab,
	 * so partitions start with the same index-wide values rather than per-partition ones.
	 */
	private void setItemData(List<HashMap> rows) {
		
		//index의 기본 정보만 Map형태로 전달되므로 get(0)으로 해당정보를 취득.
		HashMap row = rows.get(0);
		
		model = new IndexOptionModel(row);
		((IndexOptionComposite)indexOptionComposite).setItemData(model);
		((IndexPartitionOptionComposite)indexPartitionOptionComposite).setItemData(model);
		
	}

	/**
	 * Contents of the button bar<br>
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// OPEN_ID is used as the "show statement" button
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT
				, true);
		// Apply is given OK_ID, but buttonPressed intercepts that id, so pressing it runs the
		// statement and leaves the dialog open. Close goes through the inherited handling.
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE,
				false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Sets OK as the return code without calling close, unlike the inherited version.
	 */
	@Override
	protected void okPressed() {

		setReturnCode(OK);
	}
	
	/**
	 * Event Handler
	 * <br>
	 * @param buttonId
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		
		// The catalog connection is fetched before the pressed button is checked, so this also
		// happens for Close. A SQLException is only printed and leaves conn null, and that value
		// is passed on to the InputSqlAction.
		ConnectionInfo connInfo = PluginInstance.getInstance().
		 			getConnectionInfo(connectionKey);
		
		Connection conn = null;

		if(connInfo instanceof ICatalogConnectionInfo) {
			try {
				conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
		switch (buttonId) {
			
			case IDialogConstants.OK_ID:
	
				// toString() returns null when no option at all is selected. In that case a
				// hint is shown and nothing is run.
				if(toString() == null){
					MessageDialog.openInformation(self.getShell(), 
							NLS_Constants.DIALOG_Information, 
							NLS_Constants.	MESSAGE_Selected_Index_Option);
				}else {
					// Each toString call rebuilds the statement from the current widget state. The
					// statement runs in the background on ThreadDispatcher, and the target below
					// only reports success or failure; it neither refreshes nor closes the dialog.
					InputSqlAction action = new InputSqlAction();
					action.setSql(toString());
					action.setConnection(conn);
					action.setConnectionKey(connectionKey);
					action.setTarget(new ISqlActionTarget() {
						public void receive(ISqlAction action, Object object) {
							
							// Accepts any IResult, not only the SqlResult expected by the prefill
							// callback.
							if(object != null && object instanceof IResult) {
								
								IResult result = (IResult)object;
					 
								if(result.isException()) {
									
									Exception e = result.getException();
									
									MessageDialog.openError(self.getShell(),
											NLS_Constants.DIALOG_Internal_Error, 
											NLS_Constants.MESSAGE_Not_Normal_processing, 
											e);
								} else {
								
									MessageDialog.openInformation(self.getShell(), 
											NLS_Constants.DIALOG_Information, 
											NLS_Constants.MESSAGE_Normal_processed);
								}				
							}
						}
					});

					try {
						// If dispatching fails, the exception is only printed and no message
						// reaches the user.
						ThreadDispatcher.async(action, "Alter Table");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
	
			// Show Statement applies the same empty-selection check, then opens a resizable
			// DDLViewDialog with the statement text and blocks until that viewer is closed; this
			// dialog's widgets are left as they were.
			case IDialogConstants.OPEN_ID:
				if(toString() == null){
					MessageDialog.openInformation(self.getShell(), 
					NLS_Constants.DIALOG_Information, 
					NLS_Constants.	MESSAGE_Selected_Index_Option);
				}else {
				DDLViewDialog dialog = new DDLViewDialog(self.getShell(),
						SWT.PRIMARY_MODAL
								| SWT.MAX | SWT.RESIZE);
				
				dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
				dialog.setTextString(toString());
				dialog.setConnectionKey(connectionKey);
				dialog.setBlockOnOpen(true);
				dialog.open();
				}
				break;
				
			default:
				// Close (CANCEL_ID) reaches this branch and gets the inherited handling.
				super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Builds the statement as ALTER INDEX, the name, optional REGENERATE, the index-level clauses,
	 * a space and the partition clauses. Example: name ADM.IX1 with only CLOSE ticked and set to
	 * NO gives "ALTER INDEX ADM.IX1 CLOSE NO\n ", because the index clauses end in a newline and
	 * an empty partition string follows the separating space.
	 */
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("ALTER INDEX ");
		sb.append(indexNameText.getText()+" ");
		
		// Reads the checkbox selection directly, unlike the option composites, which go by their
		// editors' enabled state.
		if(regenerateBtn.getSelection()) { 
			sb.append(regenerateBtn.getText()+" ");
		}
		
		// The result is null only when REGENERATE, the index-level options and the partition
		// options are all empty.
		if(!regenerateBtn.getSelection() && indexOptionComposite.toString().length() == 0
				&& indexPartitionOptionComposite.toString().length() == 0){
			return null;
		}
		
		// Partition clauses follow the index-level ones; when there are no tabs or no ticked
		// partition options, an empty string is appended.
		sb.append(indexOptionComposite.toString()+" ");
		
		sb.append(indexPartitionOptionComposite.toString());
		
		return sb.toString();
	}
	
	/**
	 * A null list, or a list with exactly one entry, gives the partition title; any other size,
	 * including an empty list, gives the index title.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		if((partitionNumList != null && partitionNumList.size() != 1)){
			
			newShell.setText(NLS_Constants.DIALOG_Alter_Index);
		}else  {
		
			newShell.setText(NLS_Constants.DIALOG_Alter_Index_Partition);
		}
		
		// The minimum size doubles as the assumed dialog size when centering, although the shell
		// may end up larger.
		final Point thisSize = new Point(520,575);
		newShell.setMinimumSize(thisSize);
		
		//set the center location
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize =newShell.getParent().getSize();

		// Example: a parent at (100, 50) sized 1000x800 gives x = 100 + (500 - 260) = 340 and y =
		// 50 + (400 - 287) = 163; integer division drops the half pixel of 575/2. A parent smaller
		// than 520x575 gives negative offsets, which places the dialog left of or above the
		// parent.
		int newLocationX = parentPoint.x+(parentSize.x/2-thisSize.x/2);
		int newLocationY = parentPoint.y+(parentSize.y/2-thisSize.y/2);
		
		newShell.setLocation(newLocationX, newLocationY);
		
	}
	
	/**
	 * These setters must be called before open, because configureShell and createDialogArea read
	 * the fields while the shell is built and the query is started.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public void setParameter(HashMap param) {
		this.param = param;
	}
	
	public void setIndexCreator(String indexCreator) {
		this.indexCreator = indexCreator;
	}
	
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	/**
	 * The list's elements are cast to String when the tabs are built, and its size also selects
	 * the title.
	 */
	public void setPartitionList(List partitionNumList) {
		this.partitionNumList = partitionNumList;
	}
	
	
	/**
	 * Index-level options laid out in two equal-width columns of checkbox/editor pairs. Each
	 * checkbox only toggles the enabled state of its editor, and toString reads that enabled
	 * state, not the checkbox, to decide which clauses to emit.
	 */
	private class IndexOptionComposite extends Composite {
		
		private Text bufferpoolText ;
		private Combo closeCombo;
		private Combo copyCombo;
		private Text pieceSizeText ;
		private Combo pieceSizeCombo;
		private Button vcatBtn;
		private Text vcatText;
		private Button stoGroupBtn ;
		private Text stoGroupText;
		private Text priqtyText;
		private Text secqtyText;
		private Combo eraseCombo;
		private Text freePageText;
		private Text  pctFreeText;
		private Combo gbpCacheCombo;
		private Combo clusterCombo;
		private Combo compressCombo;
		private Text addColumnText;
		private Combo addColumnCombo;
		private Combo paddedCombo;
		
		public  IndexOptionComposite(Composite parent, int style){
			super(parent, style);

			// Equal-width columns with zero margins keep this page flush with the surrounding
			// group, and the 15-pixel spacing separates the left and right halves.
			GridLayout gridLayout = new GridLayout(2, true);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 15;
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			//개별 옵션
			createTbsOptComposite(this);

		}

		/**
		 * The left column holds BUFFERPOOL through ERASE and the right column FREEPAGE through
		 * PADDED. Each row is a checkbox followed by an editor that starts disabled.
		 */
		private void createTbsOptComposite(Composite parent){
			
			final  Composite leftComposite = new Composite(parent, SWT.NONE);
			GridLayout leftLayout = new GridLayout(2, false);
			leftLayout.marginHeight = 0;
			leftLayout.marginWidth = 0;
			leftComposite.setLayout(leftLayout);
			leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			final Composite rightComposite = new Composite(parent, SWT.NONE);
			GridLayout rightLayout = new GridLayout(2, false);
			rightLayout.marginHeight = 0;
			rightLayout.marginWidth = 0;
			rightComposite.setLayout(rightLayout);
			rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// left Composite	
			final Button bufferpoolBtn = new Button(leftComposite, SWT.CHECK); 
			ResourceFactory.applyFont(bufferpoolBtn, "BASE_TEXT_FONT");
			bufferpoolBtn.setText("BUFFERPOOL");
			
			bufferpoolText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(bufferpoolText, "BASE_TEXT_FONT");
			bufferpoolText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Starting disabled keeps the BUFFERPOOL clause out of the statement until its box is
			// ticked.
			bufferpoolText.setEditable(false);
			bufferpoolText.setEnabled(false);
			
			// Ticking enables and focuses the field. Clearing disables it again, which drops the
			// clause from toString while keeping the typed text for a later re-tick.
			bufferpoolBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						bufferpoolText.setEditable(true);
						bufferpoolText.setEnabled(true);
						bufferpoolText.setFocus();
					}else {
						bufferpoolText.setEditable(false);
						bufferpoolText.setEnabled(false);
					}
				}
				
			});
			
			final Button closeBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(closeBtn, "BASE_TEXT_FONT");
			closeBtn.setText("CLOSE");
			// Read-only with YES and NO. Item 0 is preselected, so a ticked box emits YES unless
			// the catalog value or the user changes it.
			closeCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(closeCombo, "BASE_TEXT_FONT");
			closeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			closeCombo.add("YES");
			closeCombo.add("NO");
			closeCombo.select(0);
			closeCombo.setEnabled(false);
			
			closeBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						closeCombo.setEnabled(true);
						closeCombo.setFocus();
					}else {
						closeCombo.setEnabled(false);
					}
				}
				
			});
			
			final Button copyBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(copyBtn, "BASE_TEXT_FONT");
			copyBtn.setText("COPY");
			// Same YES/NO pattern as CLOSE, with YES preselected.
			copyCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(copyCombo, "BASE_TEXT_FONT");
			copyCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			copyCombo.add("YES");
			copyCombo.add("NO");
			copyCombo.select(0);
			copyCombo.setEnabled(false);
			
			copyBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						copyCombo.setEnabled(true);
						copyCombo.setFocus();
					}else {
						copyCombo.setEnabled(false);
					}
				}
				
			});
			
			final Button pieceSizeBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(pieceSizeBtn, "BASE_TEXT_FONT");
			pieceSizeBtn.setText("PIECESIZE");
			// Nests the size field and the unit combo in one cell so they share the second column;
			// the combo has no layout data and keeps its natural width.
			final Composite pieceSizeComposite = new Composite(leftComposite, SWT.NONE);
			GridLayout pieceSizeLayout = new GridLayout(2, false);
			pieceSizeLayout.marginHeight = 0;
			pieceSizeLayout.marginWidth = 0;
			pieceSizeComposite.setLayout(pieceSizeLayout);
			pieceSizeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				pieceSizeText= new Text(pieceSizeComposite, SWT.BORDER);
				ResourceFactory.applyFont(pieceSizeText, "BASE_TEXT_FONT");
				pieceSizeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				pieceSizeText.setEditable(false);
				pieceSizeText.setEnabled(false);
				pieceSizeCombo = new Combo(pieceSizeComposite, SWT.READ_ONLY);
				ResourceFactory.applyFont(pieceSizeCombo, "BASE_TEXT_FONT");
				pieceSizeCombo.add("K");
				pieceSizeCombo.add("M");
				pieceSizeCombo.add("G");
				pieceSizeCombo.select(0);
				pieceSizeCombo.setEnabled(false);
			
			// One checkbox drives both the number and the unit, so PIECESIZE is emitted with both
			// of them or not at all.
			pieceSizeBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						pieceSizeText.setEnabled(true);
						pieceSizeText.setEditable(true);
						pieceSizeCombo.setEnabled(true);
						pieceSizeText.setFocus();
					}else {
						pieceSizeText.setEnabled(false);
						pieceSizeText.setEditable(false);
						pieceSizeCombo.setEnabled(false);
					}
				}
				
			});
			
			// Kept as a field, unlike most checkboxes, because setItemData disables either this
			// box or the STOGROUP box depending on the storage type.
			vcatBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(vcatBtn, "BASE_TEXT_FONT");
			vcatBtn.setText("USING VCAT");
			vcatText= new Text(leftComposite, SWT.BORDER);
			vcatText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			vcatText.setEnabled(false);
			vcatText.setEditable(false);
			
			vcatBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						vcatText.setEditable(true);
						vcatText.setEnabled(true);
						vcatText.setFocus();
					}else {
						vcatText.setEditable(false);
						vcatText.setEnabled(false);
					}
				}
				
			});
				
			// The counterpart of USING VCAT; setItemData leaves only one of the two usable.
			stoGroupBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(stoGroupBtn, "BASE_TEXT_FONT");
			stoGroupBtn.setText("USING STOGROUP");
			stoGroupText= new Text(leftComposite, SWT.BORDER);
			stoGroupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			stoGroupText.setEnabled(false);
			stoGroupText.setEditable(false);
			
			stoGroupBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						stoGroupText.setEditable(true);
						stoGroupText.setEnabled(true);
						stoGroupText.setFocus();
					}else {
						stoGroupText.setEditable(false);
						stoGroupText.setEnabled(false);
					}
				}
				
			});
			
			
			final Button priqtyBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(priqtyBtn, "BASE_TEXT_FONT");
			priqtyBtn.setText("PRIQTY");
			// Prefilled with the catalog value as text; whatever the field holds is copied into
			// the PRIQTY clause unchanged.
			priqtyText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(priqtyText, "BASE_TEXT_FONT");
			priqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			priqtyText.setEditable(false);
			priqtyText.setEnabled(false);
			
			priqtyBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						priqtyText.setEditable(true);
						priqtyText.setEnabled(true);
						priqtyText.setFocus();
					}else {
						priqtyText.setEditable(false);
						priqtyText.setEnabled(false);
					}
				}
				
			});
			
			Button secqtyBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(secqtyBtn, "BASE_TEXT_FONT");
			secqtyBtn.setText("SECQTY");
			secqtyText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(secqtyText, "BASE_TEXT_FONT");
			secqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			secqtyText.setEditable(false);
			secqtyText.setEnabled(false);
			
			secqtyBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						secqtyText.setEditable(true);
						secqtyText.setEnabled(true);
						secqtyText.setFocus();
					}else {
						secqtyText.setEditable(false);
						secqtyText.setEnabled(false);
					}
				}
				
			});
			
			Button eraseBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(eraseBtn, "BASE_TEXT_FONT");
			eraseBtn.setText("ERASE");
			// YES/NO like CLOSE and COPY, emitted as ERASE plus the chosen word.
			eraseCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			
			eraseBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					}else {
						eraseCombo.setEnabled(false);
					}
				}
				
			});
			
			//right Composite
			
			Button freePageBtn = new Button(rightComposite, SWT.CHECK);
			freePageBtn.setText("FREEPAGE");
			ResourceFactory.applyFont(freePageBtn, "BASE_TEXT_FONT");
			// Gets the FREEPAGE value from the model; this and PCTFREE below are copied into the
			// statement as typed.
			freePageText= new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			
			freePageBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					}else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
				
			});
			
			Button pctFreeBtn = new Button(rightComposite, SWT.CHECK);
			pctFreeBtn.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeBtn, "BASE_TEXT_FONT");
			pctFreeText= new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			
			pctFreeBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					}else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
				
			});
			
			Button gbpCacheBtn = new Button(rightComposite, SWT.CHECK);
			gbpCacheBtn.setText("GBPCACHE");
			ResourceFactory.applyFont(gbpCacheBtn, "BASE_TEXT_FONT");
			// Three choices, with CHANGED preselected.
			gbpCacheCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			
			gbpCacheBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					}else {
						gbpCacheCombo.setEnabled(false);
					}
				}
				
			});
			
			Button clusterBtn = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(clusterBtn, "BASE_TEXT_FONT");
			clusterBtn.setText("CLUSTER");
			// The items are complete clauses, CLUSTER or NOT CLUSTER, so toString emits the combo
			// text with no keyword in front.
			clusterCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(clusterCombo, "BASE_TEXT_FONT");
			clusterCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			clusterCombo.add("CLUSTER");
			clusterCombo.add("NOT CLUSTER");
			clusterCombo.select(0);
			clusterCombo.setEnabled(false);
			
			clusterBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						clusterCombo.setEnabled(true);
						clusterCombo.setFocus();
					}else {
						clusterCombo.setEnabled(false);
					}
				}
				
			});
			
			Button compressBtn = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(compressBtn, "BASE_TEXT_FONT");
			compressBtn.setText("COMPRESS");
			compressCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT");
			compressCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			compressCombo.add("YES");
			compressCombo.add("NO");
			compressCombo.select(0);
			compressCombo.setEnabled(false);
			
			compressBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						compressCombo.setEnabled(true);
						compressCombo.setFocus();
					}else {
						compressCombo.setEnabled(false);
					}
				}
				
			});
			
			Button addColumnBtn = new Button(rightComposite, SWT.CHECK);
			addColumnBtn.setText("ADD COLUMN");
			ResourceFactory.applyFont(addColumnBtn, "BASE_TEXT_FONT");
			
			// The column name and the ordering share one cell; neither is prefilled by
			// setItemData, so the user types the column name.
			Composite addColumnComposite = new Composite(rightComposite, SWT.NONE);
			final GridLayout addColumnLayout = new GridLayout(2, false);
			addColumnLayout.marginHeight = 0;
			addColumnLayout.marginWidth = 0;
			addColumnComposite.setLayout(addColumnLayout);
			addColumnComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				addColumnText= new Text(addColumnComposite, SWT.BORDER);
				ResourceFactory.applyFont(addColumnText, "BASE_TEXT_FONT");
				addColumnText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				addColumnText.setEditable(false);
				addColumnText.setEnabled(false);
			
				addColumnCombo = new Combo(addColumnComposite, SWT.READ_ONLY);
				ResourceFactory.applyFont(addColumnCombo, "BASE_TEXT_FONT");
				addColumnCombo.add("ASC");
				addColumnCombo.add("DESC");
				addColumnCombo.add("RANDOM");
				addColumnCombo.select(0);
				addColumnCombo.setEnabled(false);
			
			addColumnBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						addColumnText.setEnabled(true);
						addColumnText.setEditable(true);
						addColumnCombo.setEnabled(true);
						addColumnText.setFocus();
					}else {
						addColumnText.setEnabled(false);
						addColumnText.setEditable(false);
						addColumnCombo.setEnabled(false);
					}
				}
				
			});
			
			Button paddedBtn = new Button(rightComposite, SWT.CHECK);
			ResourceFactory.applyFont(paddedBtn, "BASE_TEXT_FONT");
			paddedBtn.setText("PADDED");
			// Like CLUSTER, the items are complete clauses and are emitted without a keyword.
			paddedCombo = new Combo(rightComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(paddedCombo, "BASE_TEXT_FONT");
			paddedCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			paddedCombo.add("NOT PADDED");
			paddedCombo.add("PADDED");
			paddedCombo.select(0);
			paddedCombo.setEnabled(false);
			
			paddedBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						paddedCombo.setEnabled(true);
						paddedCombo.setFocus();
					}else {
						paddedCombo.setEnabled(false);
					}
				}
				
			});
		}
			
		/**
		 * Copies the model into the editors without ticking any checkbox, so prefilled values
		 * appear greyed out and are not emitted until ticked. On these read-only combos, setText
		 * selects the matching item and otherwise keeps item 0. The ADD COLUMN fields are not
		 * filled.
		 */
		public void setItemData(IndexOptionModel model) {
			
			bufferpoolText.setText(model.bpool);
			closeCombo.setText(model.close);
			copyCombo.setText(model.copy);
			pieceSizeText.setText(model.pieceSize);
			vcatText.setText(model.vcatName);
			stoGroupText.setText(model.storName);
			priqtyText.setText(model.priqty);
			secqtyText.setText(model.secqty);
			eraseCombo.setText(model.erase);
			freePageText.setText(model.freePage);
			pctFreeText.setText(model.pctFree);
			gbpCacheCombo.setText(model.gbpCache);
			clusterCombo.setText(model.cluster);
			compressCombo.setText(model.compress);
			paddedCombo.setText(model.padded);
			
			// Storage type E disables the STOGROUP checkbox and any other value disables USING
			// VCAT, so only the clause matching the current storage kind can be ticked.
			if(model.storType.equals("E")) {
				stoGroupBtn.setEnabled(false);
			}else {
				vcatBtn.setEnabled(false);
			}
		}
		
		/**
		 * Emits one newline-terminated clause per enabled editor, in a fixed order that does not
		 * depend on the order of ticking. Example: BUFFERPOOL BP1 and PCTFREE 10 ticked gives
		 * "BUFFERPOOL BP1\nPCTFREE 10\n". With nothing ticked the result is empty, which the
		 * dialog's toString counts as no index options.
		 */
		@Override
		public String toString() {
			
			StringBuffer sb = new StringBuffer();
			
			if(bufferpoolText.isEnabled()) { sb.append("BUFFERPOOL ");
				sb.append(bufferpoolText.getText()+"\n");
			}
			
			if(closeCombo.isEnabled()) { sb.append("CLOSE ");
				sb.append(closeCombo.getText()+"\n");
			}
			if(copyCombo.isEnabled()) { sb.append("COPY ");
				sb.append(copyCombo.getText()+"\n");
			}
			// Number and unit are separated by a space; for example, 2 with G gives "PIECESIZE 2
			// G\n".
			if(pieceSizeText.isEnabled()) { sb.append("PIECESIZE ");
			sb.append(pieceSizeText.getText()+" ");
			sb.append(pieceSizeCombo.getText()+"\n");
			}
			if(vcatText.isEnabled()) { sb.append("USING VCAT ");
				sb.append(vcatText.getText()+"\n");
			}
			if(stoGroupText.isEnabled()) { sb.append("USING STOGROUP ");
				sb.append(stoGroupText.getText()+"\n");
			}
			if(priqtyText.isEnabled()) { sb.append("PRIQTY ");
				sb.append(priqtyText.getText()+"\n");
			}
			if(secqtyText.isEnabled()) { sb.append("SECQTY ");
				sb.append(secqtyText.getText()+"\n");
			}
			if(eraseCombo.isEnabled()) { sb.append("ERASE ");
				sb.append(eraseCombo.getText()+"\n");
			}
			if(freePageText.isEnabled()) { sb.append("FREEPAGE ");
				sb.append(freePageText.getText()+"\n");
			}
			if(pctFreeText.isEnabled()) { sb.append("PCTFREE ");
				sb.append(pctFreeText.getText()+"\n");
			}
			if(gbpCacheCombo.isEnabled()) { sb.append("GBPCACHE ");
				sb.append(gbpCacheCombo.getText()+"\n");
			}
			// No keyword is added, because the combo text already reads CLUSTER or NOT CLUSTER.
			if(clusterCombo.isEnabled()) { 
				sb.append(clusterCombo.getText()+"\n");
			}
			if(compressCombo.isEnabled()) { sb.append("COMPRESS ");
				sb.append(compressCombo.getText()+"\n");
			}
			// Trace: C1 with DESC gives "ADD COLUMN ( C1 DESC  ) \n". There are two spaces before
			// the parenthesis because both the order text and the closing part add one.
			if(addColumnText.isEnabled()) { sb.append("ADD COLUMN ( ");
				sb.append(addColumnText.getText()+" ");
				sb.append(addColumnCombo.getText()+" ");
				sb.append(" ) \n");
			}
			if(paddedCombo.isEnabled()) { 
				sb.append(paddedCombo.getText()+"\n");
			}
			
			return sb.toString();
			
		}
		
	}
	
	/**
	 * A group with one tab per partition number, where each tab holds a PartitionOptionComposite.
	 * This class passes setItemData on to the tab pages and joins their statements.
	 */
	private class IndexPartitionOptionComposite extends Composite {
		
		private CTabFolder tabFolder;
		
		public  IndexPartitionOptionComposite(Composite parent, int style){
			super(parent, style);

			GridLayout gridLayout = new GridLayout(1, true);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			//개별 옵션
			createTbsPartitionOptComposite(this);

		}

		private void createTbsPartitionOptComposite(Composite parent){
			
			Group group = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			group.setText(NLS_Constants.GROUP_Index_Partition_Option);
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			tabFolder = new CTabFolder(group, SWT.TOP | SWT.BORDER | SWT.FLAT);
			// Passing false gives the curved tab style rather than the plain rectangular one.
			tabFolder.setSimple(false);
			
			tabFolder.setTabHeight(20);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			ResourceFactory.applyThemeTabfolderColor(tabFolder);
			ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
			
			// With a null list no tabs are created, so setItemData does nothing and toString
			// returns an empty string.
			if(partitionNumList != null) {
				
				Iterator iter = partitionNumList.iterator();
				while(iter.hasNext()) {
					
					// The cast requires String elements in the partition list.
					String partNum = (String) iter.next();
					createTabItem(partNum);
				}
				
			}
		}
		
		/**
		 * Builds the page as a child of the folder and attaches it with setControl; the dispose
		 * listener disposes the page together with its tab item. Each new tab is selected as it is
		 * made, so the last partition in the list is the one shown.
		 */
		private void createTabItem(String partNum) {
			//tab 설정 
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE );
			
			// The partition number is appended directly to the label text, so tab text and tooltip
			// match.
			tabItem.setText(NLS_Constants.LABEL_PARTITION_OPTION+partNum);
			tabItem.setToolTipText(NLS_Constants.LABEL_PARTITION_OPTION+partNum);
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					
					CTabItem item = (CTabItem)e.getSource();
					
					Control control = item.getControl();
					
					if(control != null && !control.isDisposed()) {
						control.dispose();
					}	
				}
			});
			
			PartitionOptionComposite control = new PartitionOptionComposite(tabFolder, SWT.NONE);
			// Set after construction, which works because partNum is read only when toString
			// builds the ALTER PARTITION prefix.
			control.setPartitionNum(partNum);
			
			tabItem.setControl(control);
			tabFolder.setSelection(tabItem);
			tabFolder.layout();
		}
		
		/**
		 * Each control in the folder's tab list is cast to PartitionOptionComposite, so that list
		 * must hold only the tab pages.
		 */
		public void setItemData(IndexOptionModel model) {
			
			Control[] children = tabFolder.getTabList();
			for(int i =0; i<children.length; i++) {
				Control child = children[i];
				((PartitionOptionComposite)child).setItemData(model);
			}
		}
		
		/**
		 * Joins the non-empty partition statements with ", ". Example: three tabs where only the
		 * second and third have options give "ALTER PARTITION 2 PRIQTY 100 , ALTER PARTITION 3
		 * ERASE YES ". No separator is added for the first tab, or while nothing has been appended
		 * yet.
		 */
		@Override
		public String toString(){
		
			StringBuffer sb = new StringBuffer();
			Control[] children = tabFolder.getTabList();
			for (int i = 0; i < children.length; i++) {
				// child.toString() is evaluated here and again below, so each page's statement is
				// built twice per call.
				if (i != 0 && sb.length() > 0 && children[i].toString().length() > 0) {
					sb.append(", ");
				}

				Control child = children[i];
				
				sb.append(child.toString());
				
			}	
			
			return sb.toString();
		}
		
	}
	
	
	
	/**
	 * A per-partition subset of the options, ENDING AT plus the storage and free-space settings.
	 * It follows the same checkbox-enables-editor rule as the index page, but its clauses are
	 * separated by spaces and carry an ALTER PARTITION prefix.
	 */
	private class PartitionOptionComposite extends Composite {
		
		private String partNum;
		private Text endingText;
		private Button vcatBtn;
		private Text vcatText;
		private Button stoGroupBtn ;
		private Text stoGroupText;
		private Text priqtyText;
		private Text secqtyText;
		private Combo eraseCombo;
		private Text freePageText;
		private Text  pctFreeText;
		private Combo gbpCacheCombo;
		
		public  PartitionOptionComposite(Composite parent, int style){
			
			super(parent, style);

			// A single column stacks the ENDING AT row above the two option columns.
			GridLayout gridLayout = new GridLayout(1, true);
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			//개별 옵션
			createPartitionOptionComposite(this);

		}

		private void createPartitionOptionComposite(Composite parent){
			
			final  Composite composite = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// ENDING AT has its own row and is never prefilled, so its field starts empty.
			final Button endingBtn = new Button(composite, SWT.CHECK); 
			ResourceFactory.applyFont(endingBtn, "BASE_TEXT_FONT");
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
			endingBtn.setLayoutData(gridData);
			
			endingBtn.setText("ENDING AT");
			
			endingText= new Text(composite, SWT.LEFT | SWT.BORDER);
			ResourceFactory.applyFont(endingText, "BASE_TEXT_FONT");
			
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			endingText.setLayoutData(gridData);
			
			endingText.setEditable(false);
			endingText.setEnabled(false);
			
			endingBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						endingText.setEditable(true);
						endingText.setEnabled(true);
						endingText.setFocus();
					}else {
						endingText.setEditable(false);
						endingText.setEnabled(false);
					}
				}
				
			});
			
			// Two equal-width columns under the ENDING AT row, mirroring the index-level layout.
			final Composite columnsComposite = new Composite(parent, SWT.NONE);
			GridLayout columnLayout = new GridLayout(2, true);
			columnLayout.marginHeight = 0;
			columnLayout.marginWidth = 0;
			columnLayout.horizontalSpacing = 15;
			columnsComposite.setLayout(columnLayout);
			columnsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// left columnsComposite	
			final Composite leftComposite = new Composite(columnsComposite, SWT.NONE);
			columnLayout = new GridLayout(2, false);
			columnLayout.marginHeight = 0;
			columnLayout.marginWidth = 0;
			leftComposite.setLayout(columnLayout);
			leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			
			// Kept as a field because setItemData disables it when the storage type is not E.
			vcatBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(vcatBtn, "BASE_TEXT_FONT");
			vcatBtn.setText("USING VCAT");
			vcatText= new Text(leftComposite, SWT.BORDER);
			vcatText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			vcatText.setEnabled(false);
			vcatText.setEditable(false);
			
			vcatBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						vcatText.setEditable(true);
						vcatText.setEnabled(true);
						vcatText.setFocus();
					}else {
						vcatText.setEditable(false);
						vcatText.setEnabled(false);
					}
				}
				
			});
				
			// Disabled by setItemData when the storage type is E.
			stoGroupBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(stoGroupBtn, "BASE_TEXT_FONT");
			stoGroupBtn.setText("USING STOGROUP");
			stoGroupText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(stoGroupText, "BASE_TEXT_FONT");
			stoGroupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			stoGroupText.setEnabled(false);
			stoGroupText.setEditable(false);
			
			stoGroupBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						stoGroupText.setEditable(true);
						stoGroupText.setEnabled(true);
						stoGroupText.setFocus();
					}else {
						stoGroupText.setEditable(false);
						stoGroupText.setEnabled(false);
					}
				}
				
			});
			
			final Button priqtyBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(priqtyBtn, "BASE_TEXT_FONT");
			priqtyBtn.setText("PRIQTY");
			ResourceFactory.applyFont(priqtyBtn, "BASE_TEXT_FONT");
			
			priqtyText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(priqtyText, "BASE_TEXT_FONT");
			priqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			priqtyText.setEditable(false);
			priqtyText.setEnabled(false);
			
			priqtyBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						priqtyText.setEditable(true);
						priqtyText.setEnabled(true);
						priqtyText.setFocus();
					}else {
						priqtyText.setEditable(false);
						priqtyText.setEnabled(false);
					}
				}
				
			});
			
			Button secqtyBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(secqtyBtn, "BASE_TEXT_FONT");
			secqtyBtn.setText("SECQTY");
			secqtyText= new Text(leftComposite, SWT.BORDER);
			ResourceFactory.applyFont(secqtyText, "BASE_TEXT_FONT");
			secqtyText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			secqtyText.setEditable(false);
			secqtyText.setEnabled(false);
			
			secqtyBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						secqtyText.setEditable(true);
						secqtyText.setEnabled(true);
						secqtyText.setFocus();
					}else {
						secqtyText.setEditable(false);
						secqtyText.setEnabled(false);
					}
				}
				
			});
			
			Button eraseBtn = new Button(leftComposite, SWT.CHECK);
			ResourceFactory.applyFont(eraseBtn, "BASE_TEXT_FONT");
			eraseBtn.setText("ERASE");
			// YES is preselected, as on the index page.
			eraseCombo = new Combo(leftComposite, SWT.READ_ONLY);
			ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
			eraseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			eraseCombo.add("YES");
			eraseCombo.add("NO");
			eraseCombo.select(0);
			eraseCombo.setEnabled(false);
			
			eraseBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						eraseCombo.setEnabled(true);
						eraseCombo.setFocus();
					}else {
						eraseCombo.setEnabled(false);
					}
				}
				
			});
			
			// right columnsComposite
			final Composite rightComposite = new Composite(columnsComposite, SWT.NONE);
			columnLayout = new GridLayout(2, false);
			columnLayout.marginHeight = 0;
			columnLayout.marginWidth = 0;
			rightComposite.setLayout(columnLayout);
			rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Button freePageBtn = new Button(rightComposite, SWT.CHECK);
			freePageBtn.setText("FREEPAGE");
			ResourceFactory.applyFont(freePageBtn, "BASE_TEXT_FONT");
			freePageText= new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
			freePageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			freePageText.setEditable(false);
			freePageText.setEnabled(false);
			
			freePageBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						freePageText.setEditable(true);
						freePageText.setEnabled(true);
						freePageText.setFocus();
					}else {
						freePageText.setEditable(false);
						freePageText.setEnabled(false);
					}
				}
				
			});
			
			Button pctFreeBtn = new Button(rightComposite, SWT.CHECK);
			pctFreeBtn.setText("PCTFREE");
			ResourceFactory.applyFont(pctFreeBtn, "BASE_TEXT_FONT");
			pctFreeText= new Text(rightComposite, SWT.BORDER);
			ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
			pctFreeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			pctFreeText.setEditable(false);
			pctFreeText.setEnabled(false);
			
			pctFreeBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						pctFreeText.setEditable(true);
						pctFreeText.setEnabled(true);
						pctFreeText.setFocus();
					}else {
						pctFreeText.setEditable(false);
						pctFreeText.setEnabled(false);
					}
				}
				
			});
			
			
			Button gbpCacheBtn = new Button(rightComposite, SWT.CHECK);
			gbpCacheBtn.setText("GBPCACHE");
			ResourceFactory.applyFont(gbpCacheBtn, "BASE_TEXT_FONT");
			// CHANGED is preselected; the font is applied after the listener setup below.
			gbpCacheCombo = new Combo(rightComposite, SWT.READ_ONLY);
			gbpCacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			gbpCacheCombo.add("CHANGED");
			gbpCacheCombo.add("ALL");
			gbpCacheCombo.add("NONE");
			gbpCacheCombo.select(0);
			gbpCacheCombo.setEnabled(false);
			
			ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
			gbpCacheBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					Button btn = (Button) e.getSource();
					
					if(btn.getSelection()){
						gbpCacheCombo.setEnabled(true);
						gbpCacheCombo.setFocus();
					}else {
						gbpCacheCombo.setEnabled(false);
					}
				}
				
			});
		}
			
		/**
		 * Fills from the same index-level model as the index page and leaves ENDING AT blank. The
		 * storage-type rule is the same: E disables STOGROUP, and anything else disables VCAT.
		 */
		public void setItemData(IndexOptionModel model) {
			
			vcatText.setText(model.vcatName);
			stoGroupText.setText(model.storName);
			priqtyText.setText(model.priqty);
			secqtyText.setText(model.secqty);
			eraseCombo.setText(model.erase);
			freePageText.setText(model.freePage);
			pctFreeText.setText(model.pctFree);
			gbpCacheCombo.setText(model.gbpCache);
			
			if(model.storType.equals("E")) {
				stoGroupBtn.setEnabled(false);
			}else {
				vcatBtn.setEnabled(false);
			}
		}
		
		/**
		 * Builds space-separated clauses in a fixed order and then prefixes them. Example:
		 * partition 3 with ENDING set to 100 and ERASE YES ticked gives "ALTER PARTITION 3 ENDING
		 * ( 100 ) ERASE YES ".
		 */
		@Override
		public String toString() {
			
			StringBuffer sb = new StringBuffer();
			
			// The ENDING AT box emits ENDING with the typed value wrapped in parentheses.
			if(endingText.isEnabled()) { sb.append("ENDING ");
			sb.append("( "+endingText.getText()+" ) ");
			}
			if(vcatText.isEnabled()) { sb.append("USING VCAT ");
				sb.append(vcatText.getText()+" ");
			}
				
			if(stoGroupText.isEnabled()) { sb.append("USING STOGROUP ");
				sb.append(stoGroupText.getText()+" ");
			}
			
			if(priqtyText.isEnabled()) { sb.append("PRIQTY ");
			sb.append(priqtyText.getText()+" ");
			}
			
			if(secqtyText.isEnabled()) { sb.append("SECQTY ");
				sb.append(secqtyText.getText()+" ");
			}
			
			if(eraseCombo.isEnabled()) { sb.append("ERASE ");
				sb.append(eraseCombo.getText()+" ");
			}
			
			if(freePageText.isEnabled()) { sb.append("FREEPAGE ");
			sb.append(freePageText.getText()+" ");
			}
			
			if(pctFreeText.isEnabled()) { sb.append("PCTFREE ");
			sb.append(pctFreeText.getText()+" ");
			}
			
			if(gbpCacheCombo.isEnabled()) { sb.append("GBPCACHE ");
				sb.append(gbpCacheCombo.getText()+" ");
			}
			
			// The prefix is added only when some clause was emitted, so an untouched tab
			// contributes an empty string and the join in IndexPartitionOptionComposite adds no
			// separator for it.
			if(sb.length()>0){
				sb.insert(0, "ALTER PARTITION "+partNum+" ");
			}

			return sb.toString();
			
		}
		
		/**
		 * Supplies the number used in the ALTER PARTITION prefix; it is called by createTabItem
		 * right after construction.
		 */
		public void setPartitionNum(String partNum) {
			this.partNum = partNum;
		}
		
	}
	
	/**
	 * A flat holder for one catalog row, read from upper-case column keys and copied into both
	 * option pages.
	 */
	private class IndexOptionModel {
		
		public String bpool = ""; 
		public String close = ""; 
		public String copy = ""; 
		public String pieceSize = ""; 
		public String vcatName = ""; 
		public String storName = ""; 
		public String priqty = ""; 
		public String secqty = ""; 
		public String erase = ""; 
		public String freePage = ""; 
		public String pctFree = ""; 
		public String gbpCache = ""; 
		public String cluster = ""; 
		public String compress = ""; 
		public String padded = ""; 
		public String storType = "";
		

		public IndexOptionModel(HashMap row) {
		
			// Text columns are cast straight from the map, so they must hold Strings, and an
			// absent key replaces the empty default with null.
			bpool = (String)row.get("BPOOL");
			close = (String)row.get("CLOSE");
			copy = (String)row.get("COPY");
			
			// Numeric-like columns are converted with toString only when present, so they may hold
			// any type, and an absent key keeps the empty default.
			if(row.get("PIECESIZE") != null) {
				pieceSize = (row.get("PIECESIZE")).toString();
			}
			
			vcatName = (String)row.get("VCATNAME");
			storName = (String)row.get("STORNAME");
			
			if(row.get("PRIQTY") != null) {
				priqty = (row.get("PRIQTY")).toString();
			}
			
			if(row.get("SECQTY") != null) {
				secqty = (row.get("SECQTY")).toString();
			}
			
			erase = (String)row.get("ERASE");
			
			if(row.get("FREEPAGE") != null) {
				freePage = (row.get("FREEPAGE")).toString();
			}
			
			if(row.get("PCTFREE") != null) {
				pctFree = (row.get("PCTFREE")).toString();
			}
			
			gbpCache = (String)row.get("GBPCACHE");
			cluster = (String)row.get("CLUSTER");
			compress = (String)row.get("COMPRESS");
			padded = (String)row.get("PADDED");
			// The storage type drives which of USING VCAT and USING STOGROUP stays usable; the
			// value E selects VCAT.
			storType = (String)row.get("STORTYPE");
			
		}
		
	}
}
