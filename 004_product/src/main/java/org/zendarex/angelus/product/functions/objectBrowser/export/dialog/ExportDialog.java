/*
 * Shows a resizable modal dialog that previews the result of one SELECT statement in a grid and
 * then exports those rows to Excel, a CSV or text file, or the clipboard. The caller must call
 * setExportInfo before the shell is created, because configureShell and createOptionPanels read
 * the schema, table, SQL and connection key from that ExportSource. A preview runs the source's
 * ExportSelectAction on a background thread through ThreadDispatcher, with this dialog as its
 * target. receive then fills the grid and writes the executed SQL back into the ExportSource. The
 * Export button builds an export action from the radio and text settings and dispatches it with
 * that stored SQL, so only the last successfully previewed statement is exported.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.dialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.AbstractExportAction;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForClipboard;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForCsvTxt;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForExcel;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;
import org.zendarex.angelus.product.functions.objectBrowser.export.model.ExportSource;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;

/**
 * One instance listens to every option and push button through widgetSelected, and acts as the
 * target that preview results are sent back to.
 */
public class ExportDialog extends Dialog implements ISqlActionTarget,SelectionListener{

	/**
	 * Schema and table fields are filled from the ExportSource and are read by exportData only in
	 * statement mode.
	 */
	private Text schemaText;
	private Text tableNameText;
	private Text filePathText;

	/**
	 * delimiterRadio and tableRadio form the format choice inside one group; delimiterRadio starts
	 * selected, and both stay disabled while Excel is chosen.
	 */
	private Button delimiterRadio;
	private Button tableRadio;
	private Button excelRadio;
	private Button csvRadio;
	private Button clipboardRadio;
	private Button browseButton;
	private Label charsetLabel;
	private Button charsetButton;
	private Button previewButton;

	private Combo delimiterCombo;

	private CTabFolder tabFolder;
	private GridTableViewer gridViewer;
	private InputTextViewer sqlViewer;
	/**
	 * receive copies the executed SQL into the SQL tab only while this is true and clears it after
	 * the first result that has rows, so later previews leave the editor text alone.
	 */
	private boolean firstPreview = true;

	/**
	 * Holds the schema, table, SQL, connection key and preview action; receive overwrites its SQL
	 * with every successfully previewed statement.
	 */
	private ExportSource exportInfo;

    /* ============== */
    /*  Constructor   */
    /* ============== */
	public ExportDialog(Shell parent) {
		super(parent);
		// RESIZE and MAX let the user enlarge the grid area, and PRIMARY_MODAL blocks input to the
		// parent shell while the dialog is open.
		setShellStyle(SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}


    /* ============ */
    /*   Override   */
    /* ============ */
	protected void configureShell(Shell shell) {
		// Builds the title, then sizes the shell and centres it on its parent, dereferencing
		// exportInfo, which must already be set.
		super.configureShell(shell);

		StringBuffer sb = new StringBuffer();
		sb.append(Messages2.exportLabel);

		// The qualified name is added only when both parts are present, e.g. the export label
		// followed by " (HR.EMPLOYEES)"; if either part is null, the title is the bare label.
		if(exportInfo.getSchema()!=null && exportInfo.getTable()!=null){
			sb.append(" (")
			.append(exportInfo.getSchema())
			.append(".")
			.append(exportInfo.getTable())
			.append(")");
		}
		shell.setText(sb.toString());
		// The same 500x600 point is both the starting size and the minimum size, so the dialog can
		// grow but never shrink below it.
		Point screenSize = new Point(500, 600);
		shell.setSize(screenSize);
		shell.setMinimumSize(screenSize);
		if(shell.getParent() != null ){
			Point parentLocation = shell.getParent().getLocation();
			Point parentSize = shell.getParent().getSize();
			// Centres on the parent, e.g. parent at (100,50) with size 1000x800 gives x = 100 +
			// (500 - 250) = 350 and y = 50 + (400 - 300) = 150.
			shell.setLocation(parentLocation.x + (parentSize.x/ 2  - screenSize.x /2) , parentLocation.y + (parentSize.y /2 - screenSize.y/ 2 ) );
		}
		ResourceFactory.applyFont(shell, "BASE_TEXT_FONT");
	}

	protected Control createDialogArea(Composite parent) {

		// Uses the composite from the base class but replaces its layout with one column and
		// 5-pixel side margins; marginHeight and marginWidth are zeroed so only the per-side
		// margins apply.
		Composite contents = (Composite)super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		contents.setLayout(layout);

		createContentArea(contents);

		// Applied to the parent after createContentArea so the theme colour also reaches the
		// widgets just created.
		ResourceFactory.applyThemeCompositeColor(parent);

		return contents;
	}





	/**************************************
	 * create button bar
	 ***************************************/
	protected void createButtonsForButtonBar(Composite parent){

		// Default Button (nothing)
		Button defaultButton = null;

		// Action
		defaultButton = createButton(parent, IDialogConstants.OK_ID, Messages2.exportLabel, true);
		// Passing true makes Export the shell's default button; its OK_ID is handled in
		// buttonPressed rather than by the base OK handling.
		ResourceFactory.applyFont(defaultButton, "BASE_TEXT_FONT");

		// Close
		defaultButton = createButton(parent, IDialogConstants.CLOSE_ID, Messages2.closeLabel , false);
		ResourceFactory.applyFont(defaultButton, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent);
	}


	/**************************************
	 * Button Press
	 ***************************************/
	protected void buttonPressed(int buttonId) {
		// OK runs exportData without closing, so the user can export several times; only the Close
		// button ends the dialog, and any other id goes to the base class.
		switch(buttonId){

			case IDialogConstants.CLOSE_ID:
				close();
				break;

			case IDialogConstants.OK_ID:
				exportData();
				break;

			default :
				super.buttonPressed(buttonId);
		}
	}

	private void createContentArea(Composite parent){
		// The vertical SashForm holds a single composite, and every option panel and the tab
		// folder are stacked inside it with 10 pixels between them.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite optionComp = new Composite(sashForm, SWT.NONE);
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 5;
		layout.marginWidth = 5;

		optionComp.setLayout(layout);

		this.createOptionPanels(optionComp);
	}





	private void createOptionPanels(Composite parent){

		Button tempBtn = null;
		Label tempLabel = null;

		/*
		 {*****************************************
		  * OPTION PANEL
		  ****************************************}
		 */
		Composite optionComp = new Composite(parent , SWT.NONE);
		// The top row has two equal columns: the file type group on the left and the format option
		// group on the right.
		GridLayout layout = new GridLayout(2,true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		optionComp.setLayout(layout);
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));


		/*
		 {******************************************
		  * File Type
		  ******************************************}
		 */
		Composite fileComp = new Composite(optionComp , SWT.NONE);
		layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fileComp.setLayout(layout);
		fileComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group fileTypeGroup = new Group(fileComp, SWT.NONE);
		fileTypeGroup.setText(Messages2.fileTypeLabel);
		fileTypeGroup.setLayout(new GridLayout(1,false));
		fileTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Excel starts selected, which is why the delimiter, statement, browse, charset, schema
		// and table controls are all created disabled below.
		excelRadio = new Button(fileTypeGroup, SWT.RADIO);
		excelRadio.setText(Messages2.excelLabel);
		excelRadio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		excelRadio.setSelection(true);
		excelRadio.addSelectionListener(this);

		csvRadio= new Button(fileTypeGroup, SWT.RADIO);
		csvRadio.setText(Messages2.csvTxtLabel);
		csvRadio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		csvRadio.addSelectionListener(this);

		clipboardRadio = new Button(fileTypeGroup, SWT.RADIO);
		clipboardRadio.setText(Messages2.clipboardLabel);
		clipboardRadio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		clipboardRadio.addSelectionListener(this);

		/*
		 {******************************************
		  * Delimiter
		  ******************************************}
		 */
		Composite helpComp = new Composite(optionComp , SWT.NONE);
		layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 5;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		helpComp.setLayout(layout);
		helpComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group helpGroup = new Group(helpComp, SWT.NONE);
		helpGroup.setText(Messages2.formatOptionLabel);
		helpGroup.setLayout(new GridLayout(2,true));
		helpGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


		delimiterRadio = new Button(helpGroup, SWT.RADIO);
		delimiterRadio.setText(Messages2.delimiterLabel);
		delimiterRadio.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));
		// Selected but disabled at first; widgetSelected enables it when CSV or clipboard is
		// chosen.
		delimiterRadio.setEnabled(false);
		delimiterRadio.setSelection(true);
		delimiterRadio.addSelectionListener(this);

		// SWT.NONE leaves the combo editable, so a delimiter can be typed as well as chosen from
		// ",", "Tab" and ";", with "," preselected.
		delimiterCombo= new Combo(helpGroup, SWT.NONE);
		delimiterCombo.add(",");
		delimiterCombo.add("Tab");
		delimiterCombo.add(";");
		delimiterCombo.select(0);

		GridData cData = new GridData(SWT.FILL,SWT.CENTER,false,true);
		cData.horizontalIndent=10;
		cData.widthHint=50;

		delimiterCombo.setLayoutData(cData);
		ResourceFactory.applyFont(delimiterCombo, "BASE_TEXT_FONT");
		delimiterCombo.addModifyListener(new ModifyListener(){

			// Keeps the delimiter to one character unless the text is "Tab" in any case; typing
			// "|;" is cut to "|" and a balloon tip explains the limit.
			public void modifyText(ModifyEvent e) {
				Combo combo = (Combo)e.getSource();

				String value = combo.getText();
				if(value.length() > 1){
					if(!value.equalsIgnoreCase("Tab")){
						// setText fires this listener again, but the new text has length 1, so the
						// second call does nothing.
						combo.setText(value.substring(0, 1));
						if(e.getSource() instanceof Control){

							ToolTip tip = new ToolTip (combo.getShell(), SWT.BALLOON);
							(tip).setAutoHide(true);
							(tip).setMessage(Messages2.delimiterLengthMessage);
							(tip).setVisible(true);
						}
					}
				}
			}
		});
		delimiterCombo.setEnabled(false);

		// Spans both columns of the format group; when selected, exportData switches the action to
		// statement output using the schema and table fields.
		tableRadio = new Button(helpGroup, SWT.RADIO);
		tableRadio.setText(Messages2.statementLabel);
		tableRadio.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true, 2, 1));
		tableRadio.addSelectionListener(this);
		tableRadio.setEnabled(false);

		/*
		 {****************************************
		  *   Table Name
		  ****************************************}
		 */
		Group pathGroup = new Group(parent, SWT.NONE);
		pathGroup.setText(Messages2.targetTableLabel);
		pathGroup.setLayout(new GridLayout(1,false));
		pathGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		Composite tableComp = new Composite(pathGroup, SWT.NONE);
		layout = new GridLayout(4,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tableComp.setLayout(layout);
		tableComp.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));


		tempLabel = new Label(tableComp, SWT.NONE);
		tempLabel.setText(Messages2.schemaLabel);
		tempLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		ResourceFactory.applyFont(tempLabel, "BASE_TEXT_FONT");

		schemaText = new Text(tableComp, SWT.BORDER);
		GridData gData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gData.widthHint=150;
		gData.horizontalIndent=10;
		schemaText.setLayoutData(gData);
		ResourceFactory.applyFont(schemaText, "BASE_TEXT_FONT");
		// A null schema or table from the source shows as an empty field; both stay disabled until
		// statement mode is chosen.
		schemaText.setText(exportInfo.getSchema() != null ? exportInfo.getSchema() : "");
		schemaText.setEnabled(false);


		tempLabel = new Label(tableComp, SWT.NONE);
		tempLabel.setText("Table Name");
		gData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gData.horizontalIndent=10;
		tempLabel.setLayoutData(gData);
		ResourceFactory.applyFont(tempLabel, "BASE_TEXT_FONT");

		tableNameText = new Text(tableComp, SWT.BORDER);
		gData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gData.widthHint=150;
		gData.horizontalIndent=5;
		tableNameText.setLayoutData(gData);
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");
		tableNameText.setText(exportInfo.getTable() != null ? exportInfo.getTable() : "");
		tableNameText.setEnabled(false);




		/*
		 {******************************************
		  * File
		  ******************************************}
		 */
		Group fileGroup = new Group(parent, SWT.NONE);
		fileGroup.setLayout(new GridLayout(3,false));
		fileGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));


		tempLabel = new Label(fileGroup, SWT.NONE);
		tempLabel.setText(Messages2.filePathLabel);
		tempLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		ResourceFactory.applyFont(tempLabel, "BASE_TEXT_FONT");

		filePathText = new Text(fileGroup, SWT.BORDER);
		gData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		filePathText.setLayoutData(gData);
		// The path cannot be typed; it is set only by browseFile and is cleared whenever the
		// format radio changes.
		filePathText.setEditable(false);
		ResourceFactory.applyFont(filePathText, "BASE_TEXT_FONT");

		browseButton = new Button(fileGroup, SWT.PUSH);
		browseButton.setText(Messages2.browseLabel);
		gData = new GridData(SWT.END, GridData.CENTER, false, true);
		gData.horizontalIndent=5;
		gData.widthHint=80;
		browseButton.setLayoutData(gData);
		ResourceFactory.applyFont(browseButton, "BASE_TEXT_FONT");
		browseButton.addSelectionListener(this);
		browseButton.setEnabled(false);

		charsetLabel = new Label(fileGroup, SWT.NONE);
		gData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);

		gData.horizontalSpan = 2;
		charsetLabel.setLayoutData(gData);

		// The label reflects the current file-write options: a set charset with BOM shows
		// something like "UTF-8(" plus the BOM label, and a null charset shows the default label
		// with the JVM default charset name.
		OptionManager opManager = OptionManager.getInstance();
		String charset = (String)opManager.getOption("KEY_FILE_WRITE_CHARSET");
		Boolean isBom  = (Boolean)opManager.getOption("KEY_FILE_SAVE_IS_BOM");

		StringBuffer sb = new StringBuffer();
		sb.append(Messages2.encodingLabel)
		.append(" : ");

		if(charset!= null){
			sb.append(charset);
			if(isBom) sb.append("(").append(Messages2.bomLabel).append(")");
		}else{
			sb.append(Messages2.defaultLabel)
			.append("(").append(Charset.defaultCharset().name()).append(")");
		}

		charsetLabel.setText(sb.toString());
		ResourceFactory.applyFont(charsetLabel, "BASE_TEXT_FONT");

		charsetButton = new Button(fileGroup, SWT.PUSH);
		gData = new GridData(SWT.END, GridData.CENTER, false, false);
		gData.widthHint=80;
		charsetButton.setLayoutData(gData);
		charsetButton.setText(Messages2.encodingButtonLabel);
		ResourceFactory.applyFont(charsetButton, "BASE_TEXT_FONT");

		charsetButton.addSelectionListener(this);
		charsetButton.setEnabled(false);

		Group contentGroup = new Group(parent, SWT.NONE);
		contentGroup.setLayout(new GridLayout(1,false));
		contentGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tabFolder = new CTabFolder(contentGroup, SWT.BORDER);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gData.horizontalSpan = 3;
		tabFolder.setLayoutData(gData);
		// The Result tab is added first and selected, which is why receive can select index 0 to
		// show new rows.
		tabFolder.setTabHeight(20);

		// Grid View
		Composite resultComp = new Composite(tabFolder, SWT.NONE);
		layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		resultComp.setLayout(layout);
		resultComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		gridViewer = createResultViewer(resultComp);
		CTabItem item = addTab(tabFolder, resultComp);
		item.setText(Messages2.resultTabLabel);
		tabFolder.setSelection(item);


		// SQL View
		Composite sqlComp = new Composite(tabFolder, SWT.NONE);
		layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sqlComp.setLayout(layout);
		sqlComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sqlViewer = new InputTextViewer(sqlComp,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sqlViewer.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		// The partitioner splits the editor text into comment and content partitions for SQL
		// syntax colouring.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),new String[]{"__sql_comment","__sql_content"});
		sqlViewer.setDocumentPartitioner(partitioner);
		sqlViewer.setCongigure(new SQLSyntaxConfiguration());
		StyledText styledText = sqlViewer.getStyledText();
		// Registering the editor with the preference listener lets later preference changes reach
		// it.
		opManager.getPreferenceListener().registerStyledText(styledText);
		ResourceFactory.applyInputColor(styledText);

		Composite sqlControlComp = new Composite(sqlComp, SWT.NONE);
		layout = new GridLayout(1,false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 10;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sqlControlComp.setLayout(layout);
		sqlControlComp.setLayoutData(new GridData(SWT.RIGHT,GridData.CENTER,false,false));

		// Runs previewSql on the editor text after a confirmation, so an edited statement must be
		// previewed before Export will use it.
		previewButton = new Button(sqlControlComp, SWT.PUSH);
		previewButton.setText(Messages2.previewLabel);
		previewButton.setLayoutData(new GridData());
		ResourceFactory.applyFont(previewButton, "BASE_TEXT_FONT");
		previewButton.addSelectionListener(this);

		item = addTab(tabFolder, sqlComp);
		item.setText(Messages2.sqlTabLabel);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);


		// When the source already carries SQL, a preview starts at once; its rows arrive later
		// through receive, which also fills the SQL tab.
		if(exportInfo.getSql() != null){
			previewSql(exportInfo.getSql());
		}
	}

	/* ============ */
    /*   Listener   */
    /* ============ */
	public void receive(ISqlAction action,Object e){

		// Only SqlResult payloads are handled; an exception or a null or empty row list shows a
		// message and leaves the grid, the stored SQL and firstPreview unchanged.
		if(e!= null && (e instanceof SqlResult)){
			SqlResult result = (SqlResult)e;

			// 에러 발생시
			if(result.getException() != null ){
				MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.queryErrorMessage, result.getException());
				return;
			}else{
				if(result.getRows()==null||result.getRows().size()<=0){
					MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.noDataMessage);
					return;
				}
			}

			// Only results from the preview action update the grid; results sent by any other
			// action are ignored after the checks above.
			if(action instanceof ExportSelectAction){
				if(firstPreview){
					sqlViewer.getStyledText().setText(((ExportSelectAction)action).getSql());
					firstPreview = false;
				}
				// Storing the SQL here is what exportData later sends, so an export always repeats
				// the last statement that returned rows.
				exportInfo.setSql(((ExportSelectAction)action).getSql());

				String[] columns = result.getColumnsArray();

				// Columns are rebuilt before the input is set so each row's values line up with
				// the new headers, then widths are packed to the content.
				setResultColumns(gridViewer,columns);
				gridViewer.setInput(result.getRows());
				GridUtils.packColumns(gridViewer.getGrid());
				tabFolder.setSelection(0);
			}
		}
	}



	/* ============ */
    /*    Method    */
    /* ============ */
	private void exportData(){

		// Builds one export action from the selected file type; each validation failure shows its
		// message later on the UI queue and returns before anything is dispatched.
		try {

			AbstractExportAction action = null;
			// The Excel branch sets no path, delimiter or statement options; only the connection
			// key and SQL set below apply.
			if(excelRadio.getSelection()){
				action = new ExportActionForExcel();

			}else if(csvRadio.getSelection()){

				String filePath = filePathText.getText();
				// Empty path is rejected; because the field is read-only, this means Browse was
				// never used or the path was cleared by a format change.
				if(filePath == null || filePath.length() == 0){
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.emptyFilePathMessage);
						}
					});
					return;
				}else{
					File file = new File(filePath);
					if(file==null || file.isDirectory()  == true){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.invalidFileMessage);
							}
						});
						return;
					}else if(file.exists() == true && !MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.overwriteConfirmMessage )){
						return;

					}
				}

				action = new ExportActionForCsvTxt();
				action.setFilePath(filePath);

				if(delimiterRadio.getSelection()){
					// The text is trimmed first, so a single space typed as the delimiter becomes
					// empty and is rejected; the preset "Tab" becomes a tab character.
					String delimiter = delimiterCombo.getText().trim();
					if(delimiter.length()==0){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.emptyDelimiterMessage);
							}
						});
						return;
					}else{
						if(delimiter.equals("Tab")) delimiter = "\t";
						action.setDelimiter(delimiter);
					}

				}else if(tableRadio.getSelection()){
					// Statement mode sets no delimiter; the action receives the schema and table
					// names typed in the target table fields.
					action.setStmt(true);
					action.setSchema(schemaText.getText());
					action.setName(tableNameText.getText());
				}

			}else if(clipboardRadio.getSelection()){
				// Clipboard export uses the same delimiter and statement rules as CSV but needs no
				// file path.
				action = new ExportActionForClipboard();

				if(delimiterRadio.getSelection()){
					String delimiter = delimiterCombo.getText().trim();
					if(delimiter.length()==0){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.emptyDelimiterMessage);
							}
						});
						return;
					}else{
						if(delimiter.equals("Tab")) delimiter = "\t";
						action.setDelimiter(delimiter);
					}

				}else if(tableRadio.getSelection()){
					action.setStmt(true);
					action.setSchema(schemaText.getText());
					action.setName(tableNameText.getText());
				}
			}

			// The source's file name is used as the connection key, the same key previewSql and
			// createResultViewer use.
			action.setConnectionKey(exportInfo.getFileName());

			String sql = exportInfo.getSql();

			if(sql!=null){

				StringBuffer sb = new StringBuffer(sql.trim());
				if(sb.length()>0 && sb.charAt(0)=='/' && sb.length()>1 && sb.charAt(1) !='*'){
					sb.deleteCharAt(0);
				}
				sql = sb.toString();
			}
			action.setSql(sql);
			// The export runs asynchronously and the dialog stays open; any exception thrown while
			// building or dispatching is only printed.
			ThreadDispatcher.async(action,"Export data");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates a tab whose dispose listener also disposes the tab's content control, so removing
	 * the tab frees its composite as well.
	 */
	private CTabItem addTab(CTabFolder tabFolder,Control child){

		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(e.getSource() instanceof CTabItem){
					CTabItem item = (CTabItem)e.getSource();

					Control control = item.getControl();
					if(control!=null && !control.isDisposed()){
						control.dispose();

					}
				}
			}
		});

		item.setControl(child);
		return item;
	}

	/****************************************
	 * create result table view.
	 ****************************************/
	private GridTableViewer createResultViewer(Composite parent) {

		// Without connection info for the key, the database kind stays 1; the kind and the
		// date-time format option go to the label provider for cell formatting.
		int kindOfDB = 1;


		CatalogConnectionBase catInfo = WorkbenchManager.getInstance().getConnectionInfo(exportInfo.getFileName());
		if(catInfo != null) kindOfDB = catInfo.getKindOfDB();

		GridTableViewer gridViewer = new GridTableViewer(parent,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// ResultContentProvider expects the viewer input to be the ArrayList of rows that receive
		// passes in.
		gridViewer.setContentProvider(new ResultContentProvider());

		DSGridTableLabelProvider labelProvider = new DSGridTableLabelProvider(gridViewer.getGrid(),(String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT"),kindOfDB);

		gridViewer.setLabelProvider(labelProvider);
		ResourceFactory.applyGridColor(gridViewer.getGrid());

		OptionManager.getInstance().getPreferenceListener().registerGridViewer(gridViewer);

		Grid grid = gridViewer.getGrid();
		// Cell selection plus GridCopyKeyListener lets the user copy individual cells, and the row
		// header shows row numbers beside the data.
		grid.setCellSelectionEnabled(true);

		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		grid.addKeyListener(new GridCopyKeyListener());

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(data);

		ResourceFactory.applyGridColor(grid);
		return gridViewer;
	}

	private void setResultColumns(GridTableViewer viewer,String[] columns) {
		Grid grid = viewer.getGrid();

		if(grid!=null){
			// Removes every existing column before adding new ones; the count is read first and
			// index 0 is disposed each pass, because each disposal shifts the remaining columns
			// down, e.g. 3 columns take three passes on index 0.
			int size = grid.getColumnCount();
			if(size >0){
				for(int i=0;i<size;i++){
					grid.getColumns()[0].dispose();
				}
			}
		}
		// One left-aligned, movable column per result name, each with its own header and cell
		// renderer.
		for(int i=0;i<columns.length;i++){
			GridColumn gCol = new GridColumn(viewer.getGrid(),SWT.LEFT);
			gCol.setText(columns[i]);
			gCol.setMoveable(true);

			gCol.setHeaderRenderer(new DSGridHeaderRenderer());
			gCol.setCellRenderer(new DSGridCellRenderer());
		}

		// The same GridHeaderEventListener handles both mouse up and mouse down on the grid.
		GridHeaderEventListener headerListener = new GridHeaderEventListener(viewer,1024,false);
		grid.addListener(SWT.MouseUp, headerListener);
		grid.addListener(SWT.MouseDown, headerListener);
	}
	/**
	 * ContentProvider.
	 */
	private class ResultContentProvider implements IPropertyChangeListener, IStructuredContentProvider {

		/**
		 * Viewer remembered on the first inputChanged call and cleared again in dispose.
		 */
		private StructuredViewer viewer;
		/**
		 * Create.
		 */
		public ResultContentProvider(){

		}

		/**
		 * input change.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * Get Element.
		 */
		public Object[] getElements(Object input) {
			// The input is cast to ArrayList, so the viewer must only ever be given the row list
			// from a SqlResult.
			ArrayList list = (ArrayList)input;
			return list.toArray();
		}

		/**
		 * Property changes are accepted and ignored.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}


	/**
	 * Central selection handler for all option radios and push buttons, keeping the dependent
	 * controls' enabled state in step with the chosen file type and format.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Button){
			Button button = (Button)e.getSource();
			if (button == this.excelRadio) {
				// Excel ignores delimiter, statement, path and charset settings, so all of their
				// controls are turned off.
				this.delimiterRadio.setEnabled(false);
				this.delimiterCombo.setEnabled(false);
				this.tableRadio.setEnabled(false);
				this.browseButton.setEnabled(false);
				this.charsetButton.setEnabled(false);
				this.schemaText.setEnabled(false);
				this.tableNameText.setEnabled(false);
			}else if(button == this.csvRadio|| button == this.clipboardRadio ){
				this.delimiterRadio.setEnabled(true);
				// The combo and the schema and table fields are enabled only if their own radio is
				// already selected, keeping the previous format choice in force.
				if(this.delimiterRadio.getSelection()){
					this.delimiterCombo.setEnabled(true);
				}
				this.tableRadio.setEnabled(true);
				if(this.tableRadio.getSelection()){
					this.schemaText.setEnabled(true);
					this.tableNameText.setEnabled(true);
				}
				// Only CSV writes a file, so Browse and the charset button are enabled for CSV and
				// disabled for the clipboard.
				if(button == this.csvRadio){
					this.browseButton.setEnabled(true);
					this.charsetButton.setEnabled(true);
				}else if(button == this.clipboardRadio){
					this.browseButton.setEnabled(false);
					this.charsetButton.setEnabled(false);
				}

			}else if(button == this.delimiterRadio){
				this.delimiterCombo.setEnabled(true);
				// Changing format clears the file path, so a CSV export needs a new Browse, whose
				// filter list depends on the format.
				this.filePathText.setText("");
				this.schemaText.setEnabled(false);
				this.tableNameText.setEnabled(false);

			}else if(button == this.tableRadio){
				this.delimiterCombo.setEnabled(false);
				this.filePathText.setText("");
				this.schemaText.setEnabled(true);
				this.tableNameText.setEnabled(true);

			}else if(button == this.browseButton){
				this.browseFile();
			}else if(button == this.charsetButton){
				// Open the file encoding preference page
				IPreferencePage page = new FileOptionsPreferencePage(Messages2.fileOptionsTitle);
				// Shows only the file-options page in its own preference dialog; open blocks until
				// it closes, so the options read next already hold any saved change.
				PreferenceManager manager = new PreferenceManager();
				manager.addToRoot(new PreferenceNode("Encoding", page));
				PreferenceDialog preferenceDialog = new PreferenceDialog(Display.getDefault().getActiveShell(), manager);

				preferenceDialog.create();
				preferenceDialog.setMessage(page.getTitle());
				preferenceDialog.open();

				OptionManager opManager = OptionManager.getInstance();
				String charset = (String)opManager.getOption("KEY_FILE_WRITE_CHARSET");
				Boolean isBom  = (Boolean)opManager.getOption("KEY_FILE_SAVE_IS_BOM");

				StringBuffer sb = new StringBuffer();
				sb.append(Messages2.encodingLabel)
				.append(" : ");

				if(charset!= null){
					sb.append(charset);
					if(isBom) sb.append("(").append(Messages2.bomLabel).append(")");
				}else{
					sb.append(Messages2.defaultLabel)
					.append("(").append(Charset.defaultCharset().name()).append(")");
				}

				this.charsetLabel.setText(sb.toString());
				// pack resizes the label so a longer charset description is not clipped.
				this.charsetLabel.pack();



			}else if(button == this.previewButton){
				// Previewing replaces the grid contents, so the user confirms before the editor
				// text is run.
				if(MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.previewConfirmMessage)){
					StyledText styledText = this.sqlViewer.getStyledText();
					previewSql(styledText.getText());
				}

			}
		}
	}


	/**
	 * Default selection, such as Enter on a button, is ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}


	/**
	 * Delimiter mode offers csv, txt and all files; statement mode offers txt and all files.
	 */
	private String[] csvFilterExtensions = new String[] { "*.csv", "*.txt", "*.*" };
	private String[] txtFilterExtensions = new String[] { "*.txt", "*.*" };
	/**
	 * Opens a save dialog in the last remembered export folder, or in "/" when none is stored; a
	 * cancelled dialog returns null and leaves the path unchanged.
	 */
	private void browseFile(){

		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText(Messages2.browseLabel);

        if(this.delimiterRadio.getSelection())fileDialog.setFilterExtensions(this.csvFilterExtensions);
		else if(this.tableRadio.getSelection())fileDialog.setFilterExtensions(txtFilterExtensions);

        String path = WorkbenchManager.getInstance().getFilePath("IMPORT_EXPORT_PATH_KEY");
        if(path !=null)fileDialog.setFilterPath(path);
        else fileDialog.setFilterPath("/");

        String historyPath = fileDialog.open();
        if (historyPath != null) {
        	File file = new File(historyPath);
        	if(file != null){
        		// The chosen file's parent folder is remembered under the shared key so the next
        		// Browse opens there.
        		WorkbenchManager.getInstance().putFilePath("IMPORT_EXPORT_PATH_KEY",file.getParent());
        		this.filePathText.setText(historyPath);
	        }
        }

	}

	/**
	 * Previews only when the text holds exactly one statement; empty text or a statement count
	 * other than one shows a message and runs nothing.
	 */
	private void previewSql(String sqlText){

		if(sqlText==null || sqlText.length() == 0){
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.emptySqlMessage);
				}
			});
			return;
		}

		// The text is split on ";" into statements, and getSqlSize decides which branch below
		// runs.
		SQLReconstruct sqlObj = new SQLReconstruct(sqlText,";");

		if(sqlObj.getSqlSize() == 1){

			SQLString sqlString = sqlObj.getSql(0);

			// A missing statement object ends the preview silently, with no message.
			if(sqlString==null) return;

			// only a select statement can be previewed
			if(sqlString.getSqlType()!=1){
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.selectOnlyMessage);
					}
				});
				return;
			}

			// 파라메터 사용시.
			if(sqlString.getParamMarkInfoList().size() >0){
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.parameterNotSupportedMessage);
					}
				});
				return;
			}

			String previewSql = sqlString.getSql();
			if(previewSql!=null){

				StringBuffer sb = new StringBuffer(previewSql.trim());

				if(sb.length()>0&&sb.charAt(0)=='/' && sb.length()>1 && sb.charAt(1) !='*' ){

					sb.deleteCharAt(0);

				}
				previewSql = sb.toString();
			}

			// Reuses the source's preview action, setting its connection key, SQL and this dialog
			// as target each time so the rows come back through receive.
			ExportSelectAction exportAction = exportInfo.getAction();
			exportAction.setConnectionKey(exportInfo.getFileName());
			exportAction.setSql(previewSql);
			exportAction.setTarget(this);

			try {
				// The query runs on a background thread; a failure to dispatch is only printed,
				// and query errors are reported later by receive.
				ThreadDispatcher.async(exportAction,"Export preview data");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.selectOnlyMessage);
				}
			});
			return;
		}
	}



	public void setExportInfo(ExportSource exportInfo){
		// Must be called before the dialog is opened, since the shell title and the option panels
		// read this source while the dialog is being built.
		this.exportInfo = exportInfo;

	}

}
