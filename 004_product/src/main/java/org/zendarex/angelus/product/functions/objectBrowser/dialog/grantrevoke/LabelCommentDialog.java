/*
 * Dialog that sets the DB2 LABEL and COMMENT of one table column. The caller first supplies the
 * column identity, the initial label and comment, the SqlAction and optionally the browser
 * composite; createDialogArea then fills a two-column grid from them. OK builds a parameter map
 * with quoted label and comment literals, swaps it into sqlAction, dispatches it asynchronously
 * and closes the dialog. On success, the parameter map taken off sqlAction before the swap is
 * handed to an ObjectBrowserComposite. Show SQL builds the same map and opens the two statements
 * as text instead of running them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LabelCommentDialog extends Dialog {
	private Text columnNameText = null;
	private Text labelText = null ;
	private Text commentText = null ;
	
	private String schemaName = null ;
	private String tableName = null ;
	private String columnName = null ;
	
	private SqlAction sqlAction = null ;	
	/**
	 * Holds this dialog so callbacks and error dialogs can reach its shell.
	 */
	private LabelCommentDialog dialog = null ;
	
	/**
	 * Both initial values must be non-null before open, because they go straight to Text.setText.
	 */
	private String initialLabel = null ;
	private String initialComment = null ;
	
	/**
	 * Typed as Composite; the success callback acts on it only if it is an ObjectBrowserComposite,
	 * so any other value or null is ignored.
	 */
	private Composite browserComposite = null ;
	
	public LabelCommentDialog(Shell parentShell,  int style) {
		super(parentShell);
		this.dialog = this ;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// create content holder composite
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  5 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  0 ;
		layout.marginWidth  =  0 ;	
		container.setLayout(layout) ;
		
		createFields(container) ;
		
		ResourceFactory.applyThemeCompositeColor(parent) ;
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT") ;

		return container ;
	}

	private void createFields(Composite container) {
		// Line #0 : Labels
		createHeaderLabels(container) ;
		
		// Line #1 : Edit Boxes and Labels	
		createEditFields(container) ;

	}
	
	private void createEditFields(Composite container) {
		// Width base: the column name box gets 350 / 2 = 175 pixels, and the label and comment
		// boxes get 350.
		int marginLeft = 350 ;
		Composite editComposite = new Composite(container, SWT.NONE) ;
		final GridLayout layout = new GridLayout(1, true) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  0 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  5 ;
		layout.marginWidth  =  5 ;		
		editComposite.setLayout(layout) ;
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1) ;
		editComposite.setLayoutData(data) ;

		// Column Name
		columnNameText = new Text(editComposite,  SWT.BORDER | SWT.READ_ONLY) ;
		columnNameText.setEditable(false) ;
		columnNameText.setEnabled(false);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, true, true) ;
		data.widthHint = marginLeft / 2 ;
		data.verticalIndent = 7 ;
		columnNameText.setLayoutData(data);
		ResourceFactory.applyFont(columnNameText, "BASE_TEXT_FONT") ;
		columnNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Shows the qualified name, e.g. SCH.TAB.COL; a field never set shows as "null".
		columnNameText.setText(schemaName + "." + tableName + "." + columnName) ;
		
		// Label
		labelText = new Text(editComposite,  SWT.SINGLE | SWT.BORDER) ;
		labelText.setEditable(true);
		data = new GridData(SWT.FILL, SWT.CENTER, false, true ) ;
		data.widthHint = marginLeft + 0 ;
		// The indents of 13 here and 20 for the matching labels keep each field level with its
		// header in the left column.
		data.verticalIndent = 13	;
		labelText.setLayoutData(data);
		labelText.setText(this.initialLabel) ;
		ResourceFactory.applyFont(labelText, "BASE_TEXT_FONT") ;

		// Comment
		commentText = new Text(editComposite,  SWT.MULTI | SWT.V_SCROLL | SWT.BORDER) ;
		commentText.setEditable(true);
		data = new GridData(SWT.FILL, SWT.CENTER, false, true ) ;
		data.widthHint = marginLeft + 0 ;
		data.heightHint = 134 ;
		data.verticalIndent = 13	;
		commentText.setLayoutData(data);
		commentText.setText(this.initialComment) ;
		ResourceFactory.applyFont(commentText, "BASE_TEXT_FONT") ;
		
	}

	private void createHeaderLabels(Composite container) {
		Composite labelComposite = new Composite(container, SWT.NONE) ;
		GridLayout layout = new GridLayout(1, true) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  0 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  5 ;
		layout.marginWidth  =  5 ;		
		labelComposite.setLayout(layout) ;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1) ;
		labelComposite.setLayoutData(data) ;
		
		// Column Name
		Label label = new Label(labelComposite, SWT.NONE) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false) ;
		label.setText( "Column Name" ) ;
		data.verticalIndent = 10;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;

		label = new Label(labelComposite, SWT.NONE) ;
		label.setText( "LABEL" ) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		data.verticalIndent = 20;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;
		
		// COMMENT
		label = new Label(labelComposite, SWT.NONE) ;
		label.setText( "COMMENT" ) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		data.verticalIndent = 20;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.showSql, true) ;
		createButton(parent, IDialogConstants.OK_ID, Messages2.ok, true) ;
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false) ;
		
		ResourceFactory.applyThemeCompositeColor(parent) ;		
	}

	@Override
	protected void okPressed() {
		// Unlike a bare setReturnCode, this closes the dialog right after the OK path has
		// dispatched the statement, so the result arrives after the dialog is gone.
		setReturnCode(OK) ;
		close() ;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if( buttonId == OK ) {			
			/* 
			 * 	1) 주어진 Parameter로 SQL을 구성한다.
			 * 	2) 구성된 SQL을 수행한다.
			 */ 

			HashMap beforeParamMap = null ;
			try {
				beforeParamMap = buildParameterMap() ;
			} catch( Exception ee ) {
				MessageDialog.openError(this.dialog.getShell(), Messages2.information, ee.getMessage()) ;
				return ;
			}

			// The map in place before the swap is captured here, so the success callback can pass
			// it to the browser.
			final HashMap oldParameterMap = this.sqlAction.getParameterMap() ;
			this.sqlAction.setParameterMap(beforeParamMap) ;


			this.sqlAction.setTarget(new ISqlActionTarget() {

				public void receive(final ISqlAction sqlAction, Object object) {
					if( object == null || !(object instanceof IResult))
						return ;

					final IResult result = (IResult) object;	

					if( result.isException() ) {


						Exception exception = result.getException() ;	

						MessageDialog.openError(LabelCommentDialog.this.dialog.getShell(),
								Messages2.error, Messages2.executionFailedMessage, exception) ;

					} else {

						MessageDialog.openInformation(LabelCommentDialog.this.dialog.getShell(), Messages2.information,  
								Messages2.executionSucceededMessage) ;
						// The browser is updated only when execution succeeded; on failure it
						// keeps its old row.
						if( browserComposite instanceof ObjectBrowserComposite ) {
							( (ObjectBrowserComposite) browserComposite).changeOneRowData(oldParameterMap) ;
						}
					}
				}
			});


			try {
				// Dispatch failures are printed only; the user sees no message for them.
				ThreadDispatcher.async(this.sqlAction, "Marking Column");
			} catch(Exception e ){
				e.printStackTrace() ;
			}

		} else if (buttonId == IDialogConstants.OPEN_ID ) {
			// Show SQL builds the map the same way as OK, so the displayed text matches what OK
			// would run.
			HashMap beforeParamMap = null ;
			try {
				beforeParamMap = buildParameterMap() ;
			} catch( Exception ee ) {
				MessageDialog.openError(this.dialog.getShell(), Messages2.information, ee.getMessage()) ;
				return ;
			}

			String sql = buildLabelCommentSql(beforeParamMap) ;

			final DdlSaveDialog saveDialog = new DdlSaveDialog(this.dialog.getShell(), SWT.MAX | SWT.RESIZE ) ;
			saveDialog.setDialogTitle(Messages2.showSql) ;
			saveDialog.setDialogSize(400, 300) ;
			saveDialog.setDdl(SQLRealigner.realign(sql)) ;
			saveDialog.setBlockOnOpen(true) ;
			saveDialog.open() ;
		}
		
		// For OK this reaches okPressed, which closes; for OPEN_ID the base class takes no action
		// after the preview dialog returns.
		super.buttonPressed(buttonId);	
	}
	
	/**
	 * Emits two statements, each ending in ";" and a blank line, for example "LABEL ON COLUMN
	 * S.T.C IS 'x';" then "COMMENT ON COLUMN S.T.C IS 'y';". The label and comment values arrive
	 * already quoted from buildParameterMap, and the names are inserted unquoted.
	 */
	private String buildLabelCommentSql(HashMap map) {
		StringBuffer strbuf = new StringBuffer() ;
		strbuf.append("LABEL ON COLUMN ") ;
		strbuf.append(map.get("__SCHEMA__")) ;
		strbuf.append(".") ;
		strbuf.append(map.get("__TBNAME__")) ;
		strbuf.append(".") ;
		strbuf.append(map.get("__NAME__")) ;
		strbuf.append(" IS ") ;
		strbuf.append(map.get("__LABEL__")) ;
		strbuf.append(";\n\n") ;
		strbuf.append("COMMENT ON COLUMN ") ;
		strbuf.append(map.get("__SCHEMA__")) ;
		strbuf.append(".") ;
		strbuf.append(map.get("__TBNAME__")) ;
		strbuf.append(".") ;
		strbuf.append(map.get("__NAME__")) ;
		strbuf.append(" IS ") ;
		strbuf.append(map.get("__COMMENT__")) ;
		strbuf.append(";\n\n") ;
		
		return strbuf.toString() ;
	}

	
	/**
	 * Never actually throws; the catch blocks in buttonPressed only guard the call. A label typed
	 * as it's becomes the literal 'it''s'.
	 */
	private HashMap buildParameterMap() throws Exception {
		HashMap paramMap = new HashMap() ;


		paramMap.put("__SCHEMA__",			this.schemaName) ;
		paramMap.put("__TBNAME__",			this.tableName) ;
		paramMap.put("__NAME__",				this.columnName) ;
		// quotes inside the literal are doubled so the text stays one SQL string
		paramMap.put("__LABEL__",			"'" + this.labelText.getText().trim().replace("'", "''") + "'") ;
		paramMap.put("__COMMENT__",			"'" + this.commentText.getText().trim().replace("'", "''") + "'") ;

		return paramMap ;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
        shell.setText("LABEL & COMMENT COLUMN");
        Point dialogSize = new Point( 530, 310 ) ;

        shell.setMinimumSize(dialogSize.x, dialogSize.y);
        Point parentLocation = shell.getParent().getLocation();
        Point parentSize = shell.getParent().getSize();

        shell.setLocation(parentLocation.x + (parentSize.x / 2 - dialogSize.x / 2),
        					parentLocation.y + (parentSize.y / 2 - dialogSize.y / 2));		
	}
	
	public void setColumnIdentity(String schemaName, String tableName, String columnName) {
		this.schemaName = schemaName ;
		this.tableName = tableName ;
		this.columnName = columnName ;
	}

	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction ;
	}
	
	public void setInitialLabel(String label) {
		this.initialLabel = label ;
	}
	
	public void setInitialComment(String comment) {
		// Normalizes line breaks to CRLF, so "a\r\nb\rc" becomes "a\rb\rc" and then "a\r\nb\r\nc";
		// a lone "\n" is left as it is. A null comment throws NullPointerException here.
		this.initialComment = comment.replace("\r\n", "\r").replace("\r", "\r\n") ;
	}
	
	public void setBrowserComposite(Composite browser) {
		this.browserComposite = browser ;
	}
}
