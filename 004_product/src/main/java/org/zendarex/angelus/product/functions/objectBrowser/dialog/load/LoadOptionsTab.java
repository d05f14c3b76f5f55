/*
 * Builds a load-options tab whose widgets collect the parts of a LOAD command and turn them back
 * into text fragments for the caller to join. A source combo swaps one input widget at a time: a
 * remote/local file panel, a single pipe-or-device text field, or an SQL editor for a query. Each
 * swap also refills the file-type combo to match. The build methods read whichever source widget
 * is currently non-null and return space-terminated clauses such as "Load FROM ... OF DEL " or
 * "INSERT INTO T ". Enable rules set by combo listeners decide whether the tablespace and TSM
 * fields take part in the output.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.load;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.ftp.FtpDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.window.Window;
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
 * The tab's control is a single column holding three groups: the source, the operation and the
 * options.
 */
public class LoadOptionsTab extends CTabItem {
	
	/**
	 * At most one of these three source widgets is alive at a time. The source listener disposes
	 * the other two and nulls them, so callers choose the source by testing which field is
	 * non-null.
	 */
	private InputTextViewer sqlViewer;
	private Text pipeOrDeviceText;
	private SourcePanel sourcePanel;
	
	private Combo modeCombo;
	private Combo operateCombo;
	private Text tableNameText;
	private Text columnsText;
	private Text modifiedByText;
	
	private Combo accessModeCombo;
	private Text tablespaceText;
	private Combo recoverableCombo;
	private Combo tsmCombo;
	private Text tsmText;
	
	/**
	 * Saved by loadSavedPath so a pipe or device field created later starts with the same path.
	 */
	private String loadFilePath;
	
	/**
	 * Sentinel first entry of the access-mode combo. buildAccessClause treats it as "emit
	 * nothing".
	 */
	private String noChoiceLabel = "(No Choice)";
	
	/**
	 * The sections are built in order so they stack top to bottom in mainComp's single column.
	 */
	public LoadOptionsTab(CTabFolder parent, int style){
		super(parent, style);
		
		this.setText(Messages2.loadTitle);
		this.setToolTipText(Messages2.loadTitle);
		
		// mainComp is parented to the folder, not to this item, because CTabItem.setControl only
		// accepts a control whose parent is the tab's own folder.
		Composite mainComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.verticalSpacing = 5;
		gl.marginTop = 5;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		mainComp.setLayout(gl);
		mainComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		buildSourceSection(mainComp);
		buildOperateSection(mainComp);
		buildOptionsSection(mainComp);
		
		this.setControl(mainComp);
	}

	private void buildSourceSection(Composite mainComp) {
		// The group spans both columns of its layout. fileComp inside it holds the source combo
		// followed by whichever source widget is currently active.
		final Group sourceComp = new Group(mainComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(sourceComp, "BASE_TEXT_FONT");
		
		sourceComp.setText(Messages2.loadSource);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		sourceComp.setLayout(gl);
		sourceComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Composite optionComp = new Composite(sourceComp, SWT.NONE);
		optionComp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		optionComp.setLayoutData(gd);
		
		final Composite fileComp = new Composite(optionComp, SWT.NONE);
		fileComp.setLayout(gl);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		fileComp.setLayoutData(gd);
		
		// Each entry's label is one of SourcePanel's constants, and the listener compares
		// getText() against those same constants.
		Combo sourceCombo = new Combo(fileComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(sourceCombo,"BASE_TEXT_FONT");
		sourceCombo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		sourceCombo.add(SourcePanel.FILENAME);
		sourceCombo.add(SourcePanel.PIPENAME);
		sourceCombo.add(SourcePanel.DEVICE);
		sourceCombo.add(SourcePanel.QUERY_STATEMENT);
		sourceCombo.select(0);
		// Swaps the source input widget to match the chosen source kind
		sourceCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				Combo sourceCombo = (Combo)e.getSource();
				if(sourceCombo.getText().equals(SourcePanel.QUERY_STATEMENT)){
					if(sourcePanel != null){
						sourcePanel.dispose();
						sourcePanel = null;
					}
					if(pipeOrDeviceText != null){
						pipeOrDeviceText.dispose();
						pipeOrDeviceText = null;
					}
					// The viewer gets an SQL partitioner with comment and content partitions and
					// the SQL syntax configuration. A query source only offers CURSOR as its file
					// type.
					if(sqlViewer == null || sqlViewer.isDisposed()){
						sqlViewer = new InputTextViewer(fileComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
						
						FastPartitioner tp = new FastPartitioner(
								new SQLSyntaxPartitionScanner(),new String[]{
								"__sql_comment"
								, "__sql_content"
						});
						sqlViewer.setDocumentPartitioner(tp);
						sqlViewer.setCongigure(new SQLSyntaxConfiguration());
						sqlViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
						
						OptionManager.getInstance().getPreferenceListener().register(sqlViewer.getStyledText());
						
						// The combo is cleared before refilling so that repeated swaps do not pile
						// up duplicate entries. select(0) ensures a value is always showing.
						modeCombo.removeAll();
						modeCombo.add("CURSOR");
						modeCombo.select(0);
					}
				}else{
					// A file source offers DEL, IXF and ASC, but not CURSOR.
					if(sourceCombo.getText().equals(SourcePanel.FILENAME)){
						if(pipeOrDeviceText != null){
							pipeOrDeviceText.dispose();
							pipeOrDeviceText = null;
						}
						if(sqlViewer != null){
							sqlViewer.dispose();
							sqlViewer = null;
						}
						if(sourcePanel == null || sourcePanel.isDisposed()){
							sourcePanel = new SourcePanel(fileComp, SWT.NONE, SourcePanel.FILENAME);
							
							modeCombo.removeAll();
							modeCombo.add("DEL");
							modeCombo.add("IXF");
							modeCombo.add("ASC");
							modeCombo.select(0);
						}
					}else{
						if(sourcePanel != null){
							sourcePanel.dispose();
							sourcePanel = null;
						}
						if(sqlViewer != null){
							sqlViewer.dispose();
							sqlViewer = null;
						}
						// A fresh pipe or device field is seeded with loadFilePath when one was
						// loaded. For example, a saved "/tmp/p" appears in the field right away.
						if(pipeOrDeviceText == null || pipeOrDeviceText.isDisposed()){
							pipeOrDeviceText = new Text(fileComp, SWT.BORDER | SWT.SINGLE);
							pipeOrDeviceText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
							
							if(loadFilePath != null){
								pipeOrDeviceText.setText(loadFilePath);
							}
							
							modeCombo.removeAll();
							modeCombo.add("DEL");
							modeCombo.add("IXF");
							modeCombo.add("ASC");
							modeCombo.select(0);
						}
					}
				}
				// Both layouts are needed because adding or disposing a child changes fileComp's
				// size, and sourceComp must then reflow around it.
				fileComp.layout();
				sourceComp.layout();
			}
		});
		
		// The initial panel matches select(0) on FILENAME, so at least one source widget exists
		// before any user choice. The listener above only runs after construction, so its use of
		// modeCombo, assigned below, is reached only once the field is set.
		sourcePanel = new SourcePanel(fileComp, SWT.NONE, SourcePanel.FILENAME);
		
		CLabel modeLabel = new CLabel(optionComp, SWT.SHADOW_NONE);
		modeLabel.setText(Messages2.fileTypeLabel);
		ResourceFactory.applyFont(modeLabel, "BASE_TEXT_FONT");
		
		// Until the first source change, all four types are listed, including CURSOR. After that,
		// the listener trims the list to the types that match the source.
		modeCombo = new Combo(optionComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(modeCombo, "BASE_TEXT_FONT");
		modeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		modeCombo.add("DEL");
		modeCombo.add("IXF");
		modeCombo.add("ASC");
		modeCombo.add("CURSOR");
		modeCombo.select(0);
	}

	private void buildOperateSection(Composite mainComp) {
		Group optionsComp = new Group(mainComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(optionsComp, "BASE_TEXT_FONT");
		
		optionsComp.setText(Messages2.operation);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		optionsComp.setLayout(gl);
		optionsComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		CLabel operateLabel = new CLabel(optionsComp, SWT.SHADOW_NONE);
		operateLabel.setText("Operate");
		ResourceFactory.applyFont(operateLabel, "BASE_TEXT_FONT");
		
		operateCombo = new Combo(optionsComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(operateCombo, "BASE_TEXT_FONT");
		operateCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		operateCombo.add("INSERT");
		operateCombo.add("REPLACE");
		operateCombo.add("RESTART");
		operateCombo.add("TERMINATE");
		operateCombo.select(0);
		
		CLabel tableLabel = new CLabel(optionsComp, SWT.SHADOW_NONE);
		tableLabel.setText("Table Name");
		ResourceFactory.applyFont(tableLabel, "BASE_TEXT_FONT");
		
		// The field is disabled, so the table name can only come from setTableName.
		// buildIntoClause copies it as shown.
		tableNameText = new Text(optionsComp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(tableNameText,"BASE_TEXT_FONT");
		tableNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		tableNameText.setEnabled(false);
		
		CLabel columnLabel = new CLabel(optionsComp, SWT.SHADOW_NONE);
		columnLabel.setText("Columns");
		ResourceFactory.applyFont(columnLabel, "BASE_TEXT_FONT");
		
		// The column list is optional. buildIntoClause wraps it in parentheses only when its
		// trimmed text is non-blank.
		columnsText = new Text(optionsComp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(columnsText,"BASE_TEXT_FONT");
		columnsText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	}

	private void buildOptionsSection(Composite mainComp) {
		Group optionsComp = new Group(mainComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		optionsComp.setText(Messages2.options);
		ResourceFactory.applyFont(optionsComp, "BASE_TEXT_FONT");
		
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		optionsComp.setLayout(gl);
		optionsComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		CLabel modifiedByLabel = new CLabel(optionsComp, SWT.SHADOW_NONE);
		modifiedByLabel.setText("MODIFIED BY");
		ResourceFactory.applyFont(modifiedByLabel, "BASE_TEXT_FONT");
		
		// The text is passed on untrimmed, but only counts when its trimmed form is non-blank.
		modifiedByText = new Text(optionsComp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(modifiedByText,"BASE_TEXT_FONT");
		modifiedByText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Group decompComp = new Group(optionsComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(decompComp, "BASE_TEXT_FONT");
		decompComp.setText(Messages2.accessMode);
		// The same GridLayout instance is used for both nested groups, so they share two columns
		// and zero margins.
		decompComp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		decompComp.setLayoutData(gd);
		
		CLabel modifiedByLabel2 = new CLabel(decompComp, SWT.SHADOW_NONE);
		modifiedByLabel2.setText("ACCESS MODE");
		ResourceFactory.applyFont(modifiedByLabel2, "BASE_TEXT_FONT");
		
		accessModeCombo = new Combo(decompComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(accessModeCombo, "BASE_TEXT_FONT");
		accessModeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		accessModeCombo.add(noChoiceLabel);
		accessModeCombo.add("ALLOW NO ACCESS");
		accessModeCombo.add("ALLOW READ ACCESS");
		accessModeCombo.select(0);
		// Choosing any other entry disables the tablespace field but keeps its text.
		// buildAccessClause ignores that text while the field is disabled.
		accessModeCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo comboTmp = (Combo)e.getSource();
				if(comboTmp.getText().equals("ALLOW READ ACCESS")){
					tablespaceText.setEnabled(true);
				}else{
					tablespaceText.setEnabled(false);
				}
			}
		});
		
		CLabel tablespaceLabel = new CLabel(decompComp, SWT.SHADOW_NONE);
		tablespaceLabel.setText("USE TABLESPACE");
		ResourceFactory.applyFont(tablespaceLabel, "BASE_TEXT_FONT");
		
		tablespaceText = new Text(decompComp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(tablespaceText,"BASE_TEXT_FONT");
		tablespaceText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		tablespaceText.setEnabled(false);
		
		Group recoverComp = new Group(optionsComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(recoverComp, "BASE_TEXT_FONT");
		recoverComp.setText(Messages2.recoverability);
		recoverComp.setLayout(gl);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		recoverComp.setLayoutData(gd);
		
		CLabel recoverableLabel = new CLabel(recoverComp, SWT.SHADOW_NONE);
		recoverableLabel.setText("RECOVERABLE MODE");
		ResourceFactory.applyFont(recoverableLabel, "BASE_TEXT_FONT");
		
		recoverableCombo = new Combo(recoverComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(recoverableCombo, "BASE_TEXT_FONT");
		recoverableCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		recoverableCombo.add("NONRECOVERABLE");
		recoverableCombo.add("COPY YES");
		recoverableCombo.add("COPY NO");
		recoverableCombo.select(0);
		// The TSM combo and text are enabled together and only for COPY YES.
		// buildRecoverableClause appends them only while both are enabled.
		recoverableCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo comboTmp = (Combo)e.getSource();
				if(comboTmp.getText().equals("COPY YES")){
					tsmCombo.setEnabled(true);
					tsmText.setEnabled(true);
				}else{
					tsmCombo.setEnabled(false);
					tsmText.setEnabled(false);
				}
			}
		});
		
		// With no layout data, the combo takes the default grid cell in the left column, and
		// tsmText fills the right column.
		tsmCombo = new Combo(recoverComp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(tsmCombo, "BASE_TEXT_FONT");
		tsmCombo.add("USE TSM");
		tsmCombo.add("TO");
		tsmCombo.add("LOAD");
		tsmCombo.select(0);
		tsmCombo.setEnabled(false);
		
		tsmText = new Text(recoverComp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(tsmText,"BASE_TEXT_FONT");
		tsmText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		tsmText.setEnabled(false);
	}

	/**
	 * The key is prefix + "LoadFilePath". For example, the prefix "db1." reads "db1.LoadFilePath".
	 * Call this while the file source is shown, as it is after construction, because it writes
	 * into sourcePanel directly. A null result leaves the panel's path unchanged but still clears
	 * loadFilePath.
	 */
	public void loadSavedPath(String prefix){
		String filePath = WorkbenchManager.getInstance().getFilePath(prefix + "LoadFilePath");
		loadFilePath = filePath;
		
		if(filePath != null){
			sourcePanel.setRemotePath(filePath);
		}
	}

	public void setTableName(String text) {
		tableNameText.setText(text);
	}

	/**
	 * Lets the caller react to file-type picks made on modeCombo.
	 */
	public void addModeSelectionListener(SelectionListener l){
		modeCombo.addSelectionListener(l);
	}
	
	/**
	 * The source part follows the same order the fields are tested in: pipe/device, then query,
	 * then file. Example: a query "SELECT * FROM T" with CURSOR gives "Load FROM ( SELECT * FROM T
	 * ) OF CURSOR ". A blank file path gives "Load FROM  OF DEL ", because getFullPath returns "".
	 */
	public String buildLoadFromClause(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("Load FROM ");
		if(pipeOrDeviceText != null){
			buffer.append(pipeOrDeviceText.getText() + " ");
		}else if(sqlViewer != null){
			buffer.append("( " + sqlViewer.getStyledText().getText() + " ) ");
		}else if(sourcePanel != null){
			buffer.append(sourcePanel.getFullPath() + " ");
		}
		buffer.append("OF " + modeCombo.getText() + " ");
		return buffer.toString();
	}
	
	/**
	 * Returns "" when blank. For example, "coldel;" yields "MODIFIED BY coldel; ".
	 */
	public String buildModifiedByClause(){
		StringBuffer buffer = new StringBuffer();
		if(modifiedByText != null && modifiedByText.getText().trim().length() > 0){
			buffer.append("MODIFIED BY " + modifiedByText.getText() + " ");
		}
		return buffer.toString();
	}
	
	/**
	 * Example: INSERT, table "S.T" and columns "A,B" give "INSERT INTO S.T (A,B) ". With blank
	 * columns it gives "INSERT INTO S.T ".
	 */
	public String buildIntoClause(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(operateCombo.getText() + " ");
		
		buffer.append("INTO " + tableNameText.getText() + " ");
		if(columnsText.getText().trim().length() > 0){
			buffer.append("(" + columnsText.getText() + ") ");
		}
		return buffer.toString();
	}
	
	/**
	 * Example: COPY YES with "TO" and "/backup" gives "COPY YES TO /backup ". NONRECOVERABLE gives
	 * "NONRECOVERABLE ", because its listener leaves the TSM widgets disabled.
	 */
	public String buildRecoverableClause(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(recoverableCombo.getText() + " ");
		
		if(tsmCombo.getEnabled() && tsmText.getEnabled()){
			buffer.append(tsmCombo.getText() + " " + tsmText.getText() + " ");
		}
		return buffer.toString();
	}
	
	/**
	 * Returns "" for noChoiceLabel. The tablespace text is appended as a USE clause only while
	 * its field is enabled, which means ALLOW READ ACCESS.
	 */
	public String buildAccessClause(){
		StringBuffer buffer = new StringBuffer();
		// Example: "ALLOW READ ACCESS" with tablespace "TS1" gives "ALLOW READ ACCESS USE TS1 ".
		// With a blank tablespace it gives "ALLOW READ ACCESS ".
		if(!accessModeCombo.getText().equals(noChoiceLabel)){
			buffer.append(accessModeCombo.getText() + " ");
			if(tablespaceText.isEnabled() && tablespaceText.getText().trim().length() > 0){
				buffer.append("USE " + tablespaceText.getText() + " ");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * For a file source this is only the remote directory, not the file name. A query source
	 * yields "".
	 */
	public String getSourceName(){
		String result = "";
		if(pipeOrDeviceText != null){
			result = pipeOrDeviceText.getText().trim();
		}else if(sourcePanel != null){
			result = sourcePanel.getRemotePath();
		}
		return result;
	}
	
	/**
	 * This and the other getSource* methods return null unless the file source is shown.
	 */
	public String getSourceFileName(){
		String result = null;
		if(sourcePanel != null){
			result = sourcePanel.getRemoteName();
		}
		return result;
	}
	
	public String getSourceLocalPath(){
		String result = null;
		if(sourcePanel != null){
			result = sourcePanel.getLocalPath();
		}
		return result;
	}
	
	public String getSourceLocalName(){
		String result = null;
		if(sourcePanel != null){
			result = sourcePanel.getLocalName();
		}
		return result;
	}

	public FTP_Action getSourceFtpAction() {
		FTP_Action result = null;
		if(sourcePanel != null){
			result = sourcePanel.getFtpAction();
		}
		return result;
	}
	
	// Remote file location with an FTP picker, plus the read-only local copy location
	private class SourcePanel extends Composite{
		public static final String FILENAME = "filename";
		public static final String PIPENAME = "pipename";
		public static final String DEVICE = "device";
		public static final String QUERY_STATEMENT = "query statemant";
		
		private Text pathText;
		private Text nameText;
		
		private Text localPathText;
		private Text localNameText;
		
		private FTP_Action ftpAction = null;
		
 		public SourcePanel(Composite parent, int style, String type) {
			super(parent, style);
			
			GridLayout gl = new GridLayout(1, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			this.setLayout(gl);
			this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			buildPanel(this, type);
		}

		/**
		 * The remote group is editable and has an FTP picker. The local group below it is filled
		 * only from the picker's result.
		 */
		private void buildPanel(final Composite filePanel, String type) {
			final Composite fileComp = filePanel;
			Group remoteComp = new Group(fileComp, SWT.NONE);
			ResourceFactory.applyFont(remoteComp, "BASE_TEXT_FONT");
			GridLayout gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			remoteComp.setLayout(gl);
			remoteComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			remoteComp.setText(Messages2.remoteFile);
			
			CLabel pathLabel = new CLabel(remoteComp, SWT.SHADOW_NONE);
			pathLabel.setText(Messages2.path + " ");
			ResourceFactory.applyFont(pathLabel, "BASE_TEXT_FONT");
			
			Composite pathComp = new Composite(remoteComp, SWT.NONE);
			GridLayout pathLayout = new GridLayout(2, false);
			pathLayout.marginWidth = 0;
			pathLayout.marginHeight = 0;
			pathComp.setLayout(pathLayout);
			pathComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			pathText = new Text(pathComp, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(pathText,"BASE_TEXT_FONT");
			pathText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			pathText.setFocus();
			
			Button ftpButton = new Button(pathComp, SWT.NONE);
			ftpButton.setLayoutData(new GridData(SWT.END, 
					0, false, false));
			ftpButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png"));
			ftpButton.setToolTipText(Messages2.ftpTooltip);
			// The dialog is pre-filled with the current remote path and name, the last saved local
			// directory, and the remote name as the local name. On OK, all four fields and
			// ftpAction are replaced and the local directory is saved for the next open. Cancel
			// changes nothing.
			ftpButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					FtpDialog ftpDialog = new FtpDialog(pathText.getShell());
					ftpDialog.setDisplayFolderOnly(false);
					ftpDialog.setRemotePath(pathText.getText());
					ftpDialog.setRemoteFileName(nameText.getText());
					ftpDialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
					ftpDialog.setLocalFileName(nameText.getText());
					if(ftpDialog.open() == Window.OK){
						pathText.setText(ftpDialog.getRemotePath());
						nameText.setText(ftpDialog.getRemoteFileName());
						localPathText.setText(ftpDialog.getLocalPath());
						localNameText.setText(ftpDialog.getLocalFileName());
						ftpAction = ftpDialog.getFtpAction();
						WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalPath());
					}
				}
			});
			
			CLabel nameLabel = new CLabel(remoteComp, SWT.SHADOW_NONE);
			nameLabel.setText(Messages2.fileName + " ");
			ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");
			
			nameText = new Text(remoteComp, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(nameText,"BASE_TEXT_FONT");
			nameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			
			Group localComp = new Group(fileComp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
			ResourceFactory.applyFont(localComp, "BASE_TEXT_FONT");
			localComp.setText(Messages2.localFile);
			
			GridLayout localLayout = new GridLayout(2, false);
			localLayout.marginWidth = 0;
			localLayout.marginHeight = 0;
			localComp.setLayout(localLayout);
			localComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			
			CLabel localPathLabel = new CLabel(localComp, SWT.SHADOW_NONE);
			localPathLabel.setText(Messages2.path + " ");
			ResourceFactory.applyFont(localPathLabel, "BASE_TEXT_FONT");
			
			localPathText = new Text(localComp, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(localPathText,"BASE_TEXT_FONT");
			localPathText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			// The field is both disabled and non-editable, so its text only changes through the
			// FTP dialog.
			localPathText.setEnabled(false);
			localPathText.setEditable(false);
			
			CLabel localNameLabel = new CLabel(localComp, SWT.SHADOW_NONE);
			localNameLabel.setText(Messages2.fileName + " ");
			ResourceFactory.applyFont(localNameLabel, "BASE_TEXT_FONT");
			
			localNameText = new Text(localComp, SWT.BORDER | SWT.SINGLE);
			ResourceFactory.applyFont(localNameText,"BASE_TEXT_FONT");
			localNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			localNameText.setEnabled(false);
			localNameText.setEditable(false);
		}
		
		/**
		 * The path and name are joined with one "/". For example, "/data" and "x.ixf" give
		 * "/data/x.ixf", while "/data/" is not given a second slash. A path with no slash, like
		 * "data", gets one appended because lastIndexOf returns -1. A blank path returns "" even
		 * when a name is set.
		 */
		public String getFullPath(){
			StringBuffer buffer = new StringBuffer();
			if(pathText.getText().trim().length() > 0){
				buffer.append(pathText.getText().trim());
				if(buffer.lastIndexOf("/") != buffer.length() -1){
					buffer.append("/");
				}
				buffer.append(nameText.getText().trim());
			}
			return buffer.toString();
		}
		
		public String getRemotePath(){
			return pathText.getText().trim();
		}
		
		public String getRemoteName(){
			return nameText.getText().trim();
		}
		
		public String getLocalPath(){
			return localPathText.getText().trim();
		}
		
		public String getLocalName(){
			return localNameText.getText().trim();
		}
		
		/**
		 * Stays null until the FTP dialog has been confirmed at least once.
		 */
		public FTP_Action getFtpAction() {
			return ftpAction;
		}

		/**
		 * Only the remote directory field is set; the file name and local fields are left
		 * unchanged.
		 */
		public void setRemotePath(String filePath) {
			pathText.setText(filePath);
		}
	}
}
