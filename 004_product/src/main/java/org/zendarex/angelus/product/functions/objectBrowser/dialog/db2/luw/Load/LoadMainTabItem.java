/*
 * Builds the Main tab of a DB2 LUW LOAD dialog and turns its widgets into fragments of a LOAD
 * command. The constructor stacks three sections in order: the data source, the operation and
 * target table, and the options for MODIFIED BY, access mode and recoverability. The source-type
 * combo swaps between three source widgets: an inner file composite with FTP browsing, a single
 * path field, and an SQL query viewer. At most one of the three fields holding them is non-null,
 * and the file-type choices are reset to match. Callers read the result through the get...String
 * methods, each returning a space-terminated fragment or an empty string, plus getters for the
 * server, local and FTP details.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Load;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Tab item whose control is a composite built in the constructor. The source-type listener creates
 * and disposes the source widgets, and the getters test those fields for null to find out which
 * source is active.
 */
public class LoadMainTabItem extends CTabItem {
	private InputTextViewer queryStementText;
	private Text objPathText ;
	private LoadFileInfoComposite loadFileInfoComposite ;
	private Combo fileTypeCombo ;
	private Combo operateCombo ;
	private Text tableNameText ;
	private Text columnsText ;
	private Text modifiedByText ;
	private Combo useAccessCombo ;
	private Text tbsNameText ;
	private Combo recoverModeCombo ;
	/**
	 * Sentinel first entry of the access-mode combo; while it is selected, getAccessModeString
	 * emits nothing.
	 */
	private String noChoice = "(No Choice)";
	private Combo copyYesCombo;
	private Text copyYesText;
	/**
	 * Path loaded by applidFilePath, even when null; reused to prefill the single path field each
	 * time that field is recreated for a pipe or device source.
	 */
	private String path ;
	
	/**
	 * The content composite is parented on the folder rather than on this item, as CTabItem
	 * requires, and setControl then binds it to this tab. The three sections are stacked top to
	 * bottom in call order, so moving a call moves its group on screen.
	 */
	public LoadMainTabItem(CTabFolder parent, int style) {
		super(parent, style);
		super.setText(NLS_Constants.DIALOG_Main);
		super.setToolTipText(NLS_Constants.DIALOG_Main);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createFileInfo(composite);
		createOperate(composite);
		createOptionInfo(composite);
		setControl(composite);
	}
	
	/**
	 * Builds the source section: a read-only source-type combo with the source widget beside it
	 * inside an inner composite, then the file-type label and combo below. The same two-column
	 * GridLayout instance is set on the group and on both nested composites, so a change to it
	 * affects all three.
	 */
	private void createFileInfo(Composite parent){
		
		final Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_File_Info);
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite composite0 = new Composite(group, SWT.NULL);
		composite0.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		composite0.setLayoutData(gridData);
		final Composite composite = new Composite(composite0, SWT.NULL);
		composite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		final Combo objType = new Combo(composite, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(objType, "BASE_TEXT_FONT");
		objType.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		objType.add(LoadFileInfoComposite.FILE_NAME);
		objType.add(LoadFileInfoComposite.PIPE_NAME);
		objType.add(LoadFileInfoComposite.DEVICE);
		objType.add(LoadFileInfoComposite.QUERY_STMT);
		
		objType.select(0);
		// Swap the source input widget to match the chosen source type
		objType.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo combo = (Combo) e.getSource();
				// Query source: drops the file composite and path field and builds an SQL viewer
				// with comment and content partitions. The file-type list is cut to CURSOR only
				// when a new viewer is made, so reselecting the query item keeps the current list.
				if (combo.getText().equals(LoadFileInfoComposite.QUERY_STMT)) {
					if(loadFileInfoComposite != null){
						loadFileInfoComposite.dispose();
						loadFileInfoComposite = null ;	
					}
					if (objPathText != null) {
						objPathText.dispose();
						objPathText = null;
					}
					if(queryStementText == null || queryStementText.isDisposed()){
						// New widgets become the last children of composite, so they land after
						// the source-type combo in its grid.
						queryStementText = new InputTextViewer(composite, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
						FastPartitioner partitioner = new FastPartitioner(
								new SQLSyntaxPartitionScanner(),
								new String[] {
										"__sql_comment",
										"__sql_content" });
						queryStementText.setDocumentPartitioner(partitioner);
						
						queryStementText.setCongigure(new SQLSyntaxConfiguration());
						queryStementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						OptionsInstance.getInstance().getResourceStyleManager().addText(queryStementText.getStyledText());
						fileTypeCombo.removeAll();
						
						fileTypeCombo.add("CURSOR");
						fileTypeCombo.select(0);
					}
					
					
				}else if(combo.getText().equals(LoadFileInfoComposite.FILE_NAME)){	
					if (objPathText != null) {
						objPathText.dispose();
						objPathText = null;
					}
					if (queryStementText != null) {
						queryStementText.dispose();
						queryStementText = null;
					}
					if(loadFileInfoComposite == null || loadFileInfoComposite.isDisposed()){
						loadFileInfoComposite = new LoadFileInfoComposite(composite,SWT.NULL,LoadFileInfoComposite.FILE_NAME);
						fileTypeCombo.removeAll();
						fileTypeCombo.add("DEL");
						fileTypeCombo.add("IXF");
						fileTypeCombo.add("ASC");
						fileTypeCombo.select(0);
					}
					
				}else {
					if(loadFileInfoComposite != null){
						loadFileInfoComposite.dispose();
						loadFileInfoComposite = null ;	
					}
					if(queryStementText != null){
						queryStementText.dispose();
						queryStementText = null;	
					}
					if(objPathText == null || objPathText.isDisposed()){
						objPathText = new Text(composite,SWT.SINGLE|SWT.BORDER);
						objPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
						if(path != null){
							objPathText.setText(path);
						}
						fileTypeCombo.removeAll();
						fileTypeCombo.add("DEL");
						fileTypeCombo.add("IXF");
						fileTypeCombo.add("ASC");
						fileTypeCombo.select(0);
					}
				}
				// Relayout both levels so the newly created widget gets space and the disposed
				// widget's cell is reclaimed.
				composite.layout();
				group.layout();
			}
			
		});
		
		// Starts in file-name mode to match select(0) above; this is the only source widget
		// present until the user changes the combo.
		loadFileInfoComposite = new LoadFileInfoComposite(composite,SWT.NULL,LoadFileInfoComposite.FILE_NAME);
		
		CLabel cLabel = new CLabel(composite0, SWT.SHADOW_NONE);
		cLabel.setText(NLS_Constants.LABEL_File_Type);
		ResourceFactory.applyFont(cLabel, "BASE_TEXT_FONT");
		fileTypeCombo = new Combo(composite0,SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(fileTypeCombo, "BASE_TEXT_FONT");
		fileTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The initial list also offers CURSOR; after any source change it narrows either to CURSOR
		// alone or to DEL, IXF and ASC.
		fileTypeCombo.add("DEL");
		fileTypeCombo.add("IXF");
		fileTypeCombo.add("ASC");
		fileTypeCombo.add("CURSOR");
		fileTypeCombo.select(0);
		
			
	}
	
	/**
	 * Builds the operation section: the LOAD action, the target table and an optional column list,
	 * all read back by getOperateString.
	 */
	private void createOperate(Composite parent){
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_Operate);
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(gridData);
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("Operate");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		operateCombo = new Combo(group,SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(operateCombo, "BASE_TEXT_FONT");
		operateCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		operateCombo.add("INSERT");
		operateCombo.add("REPLACE");
		operateCombo.add("RESTART");
		operateCombo.add("TERMINATE");
		operateCombo.select(0);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("Table Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		tableNameText = new Text( group, SWT.SINGLE	| SWT.BORDER );
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");
		tableNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The table name cannot be typed; only setTableName fills it.
		tableNameText.setEnabled(false);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("Columns");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		columnsText = new Text( group, SWT.SINGLE	| SWT.BORDER );
		ResourceFactory.applyFont(columnsText, "BASE_TEXT_FONT");
		columnsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
	}
	
	
	/**
	 * Builds the options section: the MODIFIED BY text, then nested access and recoverable groups
	 * whose combos enable or disable their dependent fields through listeners. The listeners refer
	 * to tbsNameText, copyYesCombo and copyYesText, which are created further down. This works
	 * because the listeners run only on user selection, after this method has finished.
	 */
	private void createOptionInfo(Composite parent){
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		group.setText(NLS_Constants.LABEL_OPTION);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(gridData);
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("MODIFIED BY");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		modifiedByText = new Text(group, SWT.SINGLE | SWT.BORDER );
		ResourceFactory.applyFont(modifiedByText, "BASE_TEXT_FONT");
		modifiedByText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Group ac_group = new Group(group,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(ac_group, "BASE_TEXT_FONT");
		ac_group.setText(NLS_Constants.GROUP_Access);
		// Reuses the outer group's two-column layout object.
		ac_group.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		ac_group.setLayoutData(gridData);
		
		label = new CLabel(ac_group, SWT.SHADOW_NONE);
		label.setText("ACCESS MODE");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		useAccessCombo = new Combo(ac_group,SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(useAccessCombo, "BASE_TEXT_FONT");
		useAccessCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		useAccessCombo.add(noChoice);
		useAccessCombo.add("ALLOW NO ACCESS");
		useAccessCombo.add("ALLOW READ ACCESS");
		useAccessCombo.select(0);
		
		useAccessCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo combo = (Combo) e.getSource();
				// Only ALLOW READ ACCESS enables the tablespace field, and that enabled state is
				// what getAccessModeString checks.
				if (combo.getText().equals("ALLOW READ ACCESS")) {
					tbsNameText.setEnabled(true);
				}else {
					tbsNameText.setEnabled(false);
				}
			}
			
		});
		
		label = new CLabel(ac_group, SWT.SHADOW_NONE);
		label.setText("USE TABLESPACE");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		tbsNameText = new Text(ac_group, SWT.SINGLE | SWT.BORDER );
		ResourceFactory.applyFont(tbsNameText, "BASE_TEXT_FONT");
		tbsNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		tbsNameText.setEnabled(false);
		
		Group re_Group = new Group(group,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(re_Group, "BASE_TEXT_FONT");
		re_Group.setText(NLS_Constants.GROUP_Recoverable);
		re_Group.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		re_Group.setLayoutData(gridData);
		
		label = new CLabel(re_Group, SWT.SHADOW_NONE);
		label.setText("RECOVERABLE MODE");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		recoverModeCombo = new Combo(re_Group,SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(recoverModeCombo, "BASE_TEXT_FONT");
		recoverModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		recoverModeCombo.add("NONRECOVERABLE");
		recoverModeCombo.add("COPY YES");
		recoverModeCombo.add("COPY NO");
		recoverModeCombo.select(0);
		recoverModeCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo combo = (Combo) e.getSource();
				// COPY YES enables the copy target combo and text; getRecoverableModeString adds
				// them only while both are enabled.
				if (combo.getText().equals("COPY YES")) {
					copyYesCombo.setEnabled(true);
					copyYesText.setEnabled(true);
				}else {
					copyYesCombo.setEnabled(false);
					copyYesText.setEnabled(false);
				}
			}
			
		});
		
		copyYesCombo = new Combo(re_Group,SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(copyYesCombo, "BASE_TEXT_FONT");
		copyYesCombo.add("USE TSM");
		copyYesCombo.add("TO");
		copyYesCombo.add("LOAD");
		copyYesCombo.select(0);
		// Starts disabled to match the initial NONRECOVERABLE choice.
		copyYesCombo.setEnabled(false);
		
		copyYesText = new Text(re_Group, SWT.SINGLE | SWT.BORDER );
		ResourceFactory.applyFont(copyYesText, "BASE_TEXT_FONT");
		copyYesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		copyYesText.setEnabled(false);
	
	}	
		
		/**
		 * Looks up a saved path under the connection key with LoadFilePath appended, so key DB1
		 * reads DB1LoadFilePath. A non-null value is also written into the server path field of
		 * the current file composite.
		 */
		public void applidFilePath(String connectionKey){
			
			String filePath = PluginInstance.getInstance().getFilePath(connectionKey+"LoadFilePath");
			path = filePath ;
			if(filePath != null){
				loadFileInfoComposite.setServerFilePath(filePath);	
			}
		}
		
		public void setTableName(String tableName){
			tableNameText.setText(tableName);
		}
		
		/**
		 * Lets a caller react to user changes of file type. The removeAll and select calls in the
		 * source-type listener do not notify it, since SWT sends no selection event for a
		 * programmatic selection.
		 */
		public void setFileTypeComboSelectionListener(SelectionListener listener){
			fileTypeCombo.addSelectionListener(listener);
		}
		
		/**
		 * Builds the FROM and OF clauses from whichever source widget exists, checking the path
		 * field, then the query, then the file composite. Server path /data, file t.del and DEL
		 * give "Load FROM /data/t.del OF DEL ". A query SELECT 1 with CURSOR gives "Load FROM (
		 * SELECT 1 ) OF CURSOR ".
		 */
		public String getFileString(){
			StringBuffer sb	= new StringBuffer();
			sb.append("Load FROM ");
			if(objPathText != null){
				sb.append(objPathText.getText()+" ");
			}else if(queryStementText != null){
				sb.append("( "+queryStementText.getStyledText().getText()+" ) ");
			}else if (loadFileInfoComposite != null) {
				sb.append(loadFileInfoComposite.getText()+" ");
			}
			sb.append("OF "+fileTypeCombo.getText()+" ");
			return sb.toString();
		}
		
		/**
		 * Returns the MODIFIED BY clause with the text as typed, or an empty string when the field
		 * is blank or whitespace only.
		 */
		public String getModifiedString(){
			StringBuffer sb	= new StringBuffer();
			if(modifiedByText != null && modifiedByText.getText().trim().length() > 0){
				sb.append("MODIFIED BY "+modifiedByText.getText()+" ");
			}
			return sb.toString();
		}
		
		/**
		 * REPLACE, table S.T and columns A,B give "REPLACE INTO S.T (A,B) "; a blank column field
		 * leaves out the parentheses.
		 */
		public String getOperateString(){
			StringBuffer sb = new StringBuffer();
			sb.append(operateCombo.getText()+" ");
			sb.append("INTO "+tableNameText.getText()+" ");
			if(columnsText.getText().trim().length() > 0){
				sb.append("("+columnsText.getText()+") ");
			}
			return sb.toString();
		}
		
		/**
		 * COPY YES with TO and /backup gives "COPY YES TO /backup ". Any other mode leaves the
		 * copy fields disabled, so only the mode word is returned, as in "NONRECOVERABLE ".
		 */
		public String getRecoverableModeString(){
			StringBuffer sb = new StringBuffer();
			sb.append(recoverModeCombo.getText()+" ");
			if(copyYesCombo.getEnabled() && copyYesText.getEnabled()){
				sb.append(copyYesCombo.getText()+" "+copyYesText.getText()+" ");
			}
			return sb.toString();
		}
		
		/**
		 * Returns "" when the (No Choice) sentinel is selected. The tablespace text follows the
		 * mode as a USE clause and is included only while ALLOW READ ACCESS has enabled it.
		 */
		public String getAccessModeString(){
			StringBuffer sb = new StringBuffer();
			if(!useAccessCombo.getText().equals(noChoice)){
				sb.append(useAccessCombo.getText()+" ");
				// A blank tablespace name drops the USE clause even while the field is enabled.
				if(tbsNameText.isEnabled() && tbsNameText.getText().trim().length() > 0){
					sb.append("USE "+tbsNameText.getText()+" ");
				}
			}
			return sb.toString();
		}
		
		/**
		 * Returns the trimmed path field for a pipe or device source, the file composite's server
		 * path for a file-name source, and an empty string for a query source.
		 */
		public String getServerFilePath(){
			String serverFilePath = "";
			if (objPathText != null) {
				serverFilePath =  objPathText.getText().trim();
			}else if (loadFileInfoComposite != null) {
				serverFilePath = loadFileInfoComposite.getServerFilePath();
			}
		
			return serverFilePath;
		}
		
		/**
		 * This getter and the three after it return null when no file composite exists, that is
		 * for pipe, device or query sources.
		 */
		public String getServerFileName(){
			String serverFileName = null;
			if (loadFileInfoComposite != null) {
				serverFileName = loadFileInfoComposite.getServerFileName();
			}
			return serverFileName;
		}
		
		public String getLocalFilePath(){
			String localFilePath = null;
			if (loadFileInfoComposite != null) {
				localFilePath = loadFileInfoComposite.getLocalFilePath();
			}
			return localFilePath;
		}
		
		public String getLocalFileName(){
			String localFileName = null;
			if (loadFileInfoComposite != null) {
				localFileName = loadFileInfoComposite.getLocalFileName();
			}
			return localFileName;
		}
		
		/**
		 * Null outside file-name mode, and also until the file composite's FTP dialog has closed
		 * with OK.
		 */
		public FTP_Action getFtpAction(){
			FTP_Action ftpAction = null;
			if (loadFileInfoComposite != null) {
				ftpAction = loadFileInfoComposite.getFtpAction();
			}
			return ftpAction;
		}
		
		/**
		 * Nested composite for a server file: editable path and name fields, an FTP browse button,
		 * and read-only local path and name fields that only the FTP dialog fills. The string
		 * constants double as the source-type combo items and are compared against its text.
		 */
		private class LoadFileInfoComposite extends Composite{
			public static final String FILE_NAME = "filename";
			public static final String PIPE_NAME = "pipename";
			public static final String DEVICE = "device";
			public static final String QUERY_STMT = "query statemant";
			private Text serverFilePathText;
			private Text serverFileNameText;
			private Text localFilePathText;
			private Text localFileNameText;
			
			private FTP_Action ftpAction = null;
			
			public LoadFileInfoComposite(Composite parent, int style,String type) {
				super(parent, style);
				GridLayout gridLayout = new GridLayout(1,false);
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				this.setLayout(gridLayout);
				this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				createComposote(this,type); 
			}
			
			/**
			 * Builds the server group, with the path field and browse button sharing one
			 * sub-composite followed by the name field, and then the local group below it. Both
			 * groups are children of this composite.
			 */
			private void createComposote(Composite parent,String type){
				
				Group serverGroup = new Group(parent, SWT.NONE);
				ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
				
				GridLayout gridLayout1 = new GridLayout(2,false);
				
				gridLayout1.marginHeight = 0;
				gridLayout1.marginWidth = 0;
				serverGroup.setLayout(gridLayout1);
				
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				serverGroup.setLayoutData(gridData);
				serverGroup.setText(NLS_Constants.GROUP_Server_File_Info);
				
					CLabel label = new CLabel(serverGroup, SWT.SHADOW_NONE);
					label.setText(NLS_Constants.LABEL_File_Path+" ");
					ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
					
					Composite serverComposite = new Composite(serverGroup, SWT.NONE);
					gridLayout1 = new GridLayout(2,false);
					gridLayout1.marginWidth = 0 ;
					gridLayout1.marginHeight = 0 ;
					serverComposite.setLayout(gridLayout1);
					gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
					serverComposite.setLayoutData(gridData);

					serverFilePathText = new Text(serverComposite, SWT.BORDER | SWT.SINGLE);
					ResourceFactory.applyFont(serverFilePathText, "BASE_TEXT_FONT");
					serverFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					serverFilePathText.setFocus();
					
					Button button = new Button(serverComposite, SWT.NONE);
					button.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
					button.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
					button.setToolTipText(NLS_Constants.TEXT_FTP_FileBrowser);
					// Opens the FTP dialog prefilled with the current server path and name, the
					// remembered local folder, and the server name as the local name. Only OK
					// copies the four values back, stores the dialog's FTP action and remembers
					// the chosen local folder; any other result leaves everything unchanged.
					button.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(serverFilePathText.getShell());
							dialog.setDisplayFolderOnly(false);
							dialog.setServerFilePath(serverFilePathText.getText());
							dialog.setServerFileName(serverFileNameText.getText());
							String defaultPath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
							
							dialog.setLocalFilePath(defaultPath);
							dialog.setLocalFileName(serverFileNameText.getText());
							int resultCode = dialog.open();
							switch (resultCode) {
							case Dialog.OK:
								serverFilePathText.setText(dialog.getServerFilePath());
								serverFileNameText.setText(dialog.getServerFileName());
								localFilePathText.setText(dialog.getLocalFilePath());
								localFileNameText.setText(dialog.getLocalFileName());
								ftpAction = dialog.getFtpAction();
								PluginInstance.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalFilePath());
								break;
							}
						}

					});
					
					
					label = new CLabel(serverGroup, SWT.SHADOW_NONE);
					label.setText(NLS_Constants.LABEL_File_Name+" ");
					ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
					serverFileNameText = new Text(serverGroup, SWT.BORDER | SWT.SINGLE);
					ResourceFactory.applyFont(serverFileNameText, "BASE_TEXT_FONT");
					serverFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					
					Group localGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
					ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
					localGroup.setText(NLS_Constants.GROUP_Local_File_Info);
					
					gridLayout1 = new GridLayout(2,false);
					gridLayout1.marginWidth = 0;
					gridLayout1.marginHeight = 0;
					localGroup.setLayout(gridLayout1);
					localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					
					label = new CLabel(localGroup, SWT.SHADOW_NONE);
					label.setText(NLS_Constants.LABEL_File_Path+" ");
					ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
					localFilePathText = new Text(localGroup, SWT.SINGLE | SWT.BORDER );
					ResourceFactory.applyFont(localFilePathText, "BASE_TEXT_FONT");
					localFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					// Disabled and non-editable, so only the FTP dialog result writes these two
					// fields.
					localFilePathText.setEnabled(false);
					localFilePathText.setEditable(false);
					
					label = new CLabel(localGroup, SWT.SHADOW_NONE);
					label.setText(NLS_Constants.LABEL_File_Name+" ");
					ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
					localFileNameText = new Text(localGroup, SWT.SINGLE | SWT.BORDER );
					ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
					localFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					localFileNameText.setEnabled(false);
					localFileNameText.setEditable(false);
					
			}
			
			/**
			 * Joins the path and name with one slash: /data and t.del give /data/t.del. /data/
			 * with t.del gives the same result, since no slash is added after a trailing one. A
			 * blank path yields an empty string even when a name is set.
			 */
			public String getText(){
				StringBuffer sb = new StringBuffer();
				String serverPath = serverFilePathText.getText().trim();
				if (serverPath.length() > 0) {
					sb.append(serverFilePathText.getText().trim());
					if(sb.lastIndexOf("/") != sb.length()-1){
						sb.append("/");
					}
					sb.append(serverFileNameText.getText().trim());
				}
				
				return sb.toString();
			}
			
			public String getServerFilePath(){
				return serverFilePathText.getText().trim();
			}
			
			public String getServerFileName(){
				return serverFileNameText.getText().trim();
			}
			
			public String getLocalFilePath(){
				return localFilePathText.getText().trim(); 
			}
			
			public String getLocalFileName(){
				return localFileNameText.getText().trim(); 
			}
			
			public FTP_Action getFtpAction(){
				return ftpAction;
			}
			
			/**
			 * Called by applidFilePath; sets the text without trimming it.
			 */
			public void setServerFilePath(String path){
				serverFilePathText.setText(path);
			}
		}
		
}
