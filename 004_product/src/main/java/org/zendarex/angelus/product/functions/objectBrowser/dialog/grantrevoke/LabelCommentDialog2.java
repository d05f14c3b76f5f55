/*
 * Provides a dialog for editing the label and comment of a table or view, shown as a read-only
 * "schema.name" field above an editable label field and a multi-line comment field. The caller
 * fills the fields through the setters before opening, because the dialog area reads them while it
 * is built. Apply puts the quoted label and comment into the given SqlAction's parameter map and
 * runs it asynchronously. A result callback then reports success or failure and, on success,
 * refreshes the row in the object browser. Script builds the equivalent LABEL ON and COMMENT ON
 * statements and shows them in a DdlSaveDialog.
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

public class LabelCommentDialog2 extends Dialog {

	/** Variables **/
	// user input fields
	private Text tableNameText  = null;
	private Text labelText  	= null;
	private Text commentText    = null;

	// user input setting
	private String schema 		= null;
	private String name			= null;
	private SqlAction sqlAction	= null;

	/**
	 * Holds this dialog so the anonymous result callback and the error paths can reach its shell.
	 */
	private LabelCommentDialog2 dialog    = null;

	private String label 	   = null;
	private String comment     = null;

	/**
	 * The browser is refreshed after a successful apply only when it is an ObjectBrowserComposite.
	 */
	private Composite browser = null;

	public LabelCommentDialog2(Shell parent, int style) {
		super(parent);
		this.dialog = this;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// There are two columns: the header labels sit in the left column, and the input fields
		// sit in the right one.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop         = 5;
		layout.marginBottom      = 5;
		layout.marginLeft        = 5;
		layout.marginRight       = 5;
		layout.marginHeight      = 0;
		layout.marginWidth       = 0;

		composite.setLayout( layout );

		createContent( composite );

		ResourceFactory.applyThemeCompositeColor( parent );
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	private void createContent( Composite composite ) {
		createHeaderLabels( composite );
		createInputFields( composite );
	}

	private void createInputFields( Composite composite ) {
		// The label and comment fields get the full 350 pixels, while the table name field gets
		// half of that, 175.
		int CLIENT_INFO_WIDTH 	= 350;

		Composite container = new Composite( composite, SWT.NONE );
		GridLayout gridLayout = new GridLayout(1, true);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing	 = 0;
		gridLayout.marginTop	     = 0;
		gridLayout.marginBottom	     = 5;
		gridLayout.marginLeft   	 = 5;
		gridLayout.marginRight	     = 5;
		gridLayout.marginHeight      = 5;
		gridLayout.marginWidth	     = 5;

		container.setLayout( gridLayout );
		container.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );

		// This field is disabled and read-only, so it only shows the target; if setTable was not
		// called, the string concatenation shows "null.null".
		tableNameText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		tableNameText.setEditable( false );
		tableNameText.setEnabled( false );

		GridData tableNameGridData = new GridData( SWT.BEGINNING, SWT.CENTER, true, true );
		tableNameGridData.widthHint = CLIENT_INFO_WIDTH / 2;
		tableNameGridData.verticalIndent = 7;

		tableNameText.setLayoutData( tableNameGridData );
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");
		tableNameText.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tableNameText.setText( schema + "." + name );

		labelText = new Text(container, SWT.SINGLE | SWT.BORDER );
		labelText.setEditable( true );

		GridData labelGridData = new GridData( SWT.FILL, SWT.CENTER, false, true );
		labelGridData.widthHint   = CLIENT_INFO_WIDTH;
		labelGridData.verticalIndent = 13;

		labelText.setLayoutData( labelGridData );
		// The label must have been set before the dialog opens, because the field is filled here
		// while the dialog area is built.
		labelText.setText( label );

		ResourceFactory.applyFont( labelText, "BASE_TEXT_FONT" );

		commentText = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		commentText.setEditable( true );

		GridData commentGridData = new GridData( SWT.FILL, SWT.CENTER, false, true );
		commentGridData.widthHint   = CLIENT_INFO_WIDTH;
		commentGridData.heightHint  = 134;
		commentGridData.verticalIndent = 13;

		commentText.setLayoutData( commentGridData );
		// The comment text arrives with its line endings already normalized by setComment.
		commentText.setText( comment );

		ResourceFactory.applyFont(commentText, "BASE_TEXT_FONT");
	}

	private void createHeaderLabels( Composite composite ) {
		// The three headers are stacked in the same order as the input fields: table, label,
		// comment. The first one is indented by half, 10 pixels, and the others by the full 20.
		int verticalIndent = 20;

		Composite container = new Composite( composite, SWT.NONE );
		GridLayout gridLayout = new GridLayout(1, true);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing	 = 0;
		gridLayout.marginTop	     = 0;
		gridLayout.marginBottom	     = 5;
		gridLayout.marginLeft   	 = 5;
		gridLayout.marginRight	     = 5;
		gridLayout.marginHeight      = 5;
		gridLayout.marginWidth	     = 5;

		container.setLayout( gridLayout );
		container.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		Label clientLabel = new Label(container, SWT.NONE);
		GridData clientGridData = new GridData( SWT.END, SWT.CENTER, true, false );

		clientLabel.setText( "CREATOR.TBName" );
		clientGridData.verticalIndent = verticalIndent / 2;

		clientLabel.setLayoutData( clientGridData );
		ResourceFactory.applyFont(clientLabel, "BASE_HEADER_FONT");

		Label moreInfoLabel = new Label(container, SWT.NONE);
		moreInfoLabel.setText( "LABEL" );

		GridData moreInfoGridData = new GridData( SWT.END, SWT.CENTER, true, false );
		moreInfoGridData.verticalIndent = verticalIndent;

		moreInfoLabel.setLayoutData( moreInfoGridData );
		ResourceFactory.applyFont(moreInfoLabel, "BASE_HEADER_FONT");

		Label serverLabel = new Label(container, SWT.NONE);
		serverLabel.setText( "COMMENT" );

		GridData serverGridData = new GridData( SWT.END, SWT.CENTER, true, false );
		serverGridData.verticalIndent = verticalIndent;

		serverLabel.setLayoutData( serverGridData );
		ResourceFactory.applyFont( serverLabel, "BASE_HEADER_FONT" );
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is a custom Script button handled in buttonPressed. Apply uses OK_ID, so the JFace
		// base class routes it to okPressed.
		createButton(parent, 11, Messages2.SCRIPT, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.APPLY, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.CANCEL, true);

		ResourceFactory.applyThemeCompositeColor( parent );
	}

	@Override
	protected void okPressed() {
		// This only sets the return code and closes; the SQL work for Apply is started in
		// buttonPressed before super.buttonPressed reaches this method.
		this.setReturnCode( OK );

		this.close();
	}

	/**
	 * Notifies that the button with the given id has been pressed.
	 * @param buttonId the id of the button that was pressed (see IDialogConstants constants)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;

			try {
				parameterMap = this.collectParameters();
			} catch (Exception e) {
				// Returning before super.buttonPressed keeps the dialog open, so the user can
				// correct the input.
				MessageDialog.openError(dialog.getShell(), Messages2.NOTICE, e.getMessage());

				return;
			}

			// sqlAction Execute

			final HashMap oldParameters = sqlAction.getParameterMap();

			// The previous parameter map is kept in oldParameters and handed to changeOneRowData
			// on success, so the browser can find the row as it was before the change.
			sqlAction.setParameterMap(parameterMap);
			sqlAction.setTarget(new ISqlActionTarget(){
				public void receive(ISqlAction isqlaction, Object obj) {
					// Results that are not an IResult are ignored without any message.
					if(obj != null && obj instanceof IResult) {
						IResult result = (IResult)obj;
						if( result.isException() ) {
							Exception ex = result.getException();

							MessageDialog.openError( dialog.getShell(), Messages2.ERROR, Messages2.EXECUTION_FAILED, ex );

							return;
						} else {
							MessageDialog.openInformation( dialog.getShell(), Messages2.NOTICE, Messages2.EXECUTION_SUCCEEDED );

							if(browser instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) browser).changeOneRowData( oldParameters );
							}
						}
					}
				}
			});

			try {
				// The action runs off the UI thread; a failure to dispatch it is only printed, and
				// no message is shown to the user.
				ThreadDispatcher.async(sqlAction, "Marking Table(View)");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else if(buttonId == 11) {
			HashMap parameterMap = null;

			try {
				parameterMap = this.collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.NOTICE, e.getMessage());

				return;
			}

			// The script is built from the same quoted parameters that Apply would send, so the
			// preview matches the executed values.
			String script = buildLabelScript(parameterMap);

			DdlSaveDialog dialog_ = new DdlSaveDialog(dialog.getShell(), SWT.RESIZE | SWT.MAX);

			dialog_.setTitleText(Messages2.SCRIPT);
			dialog_.setDialogSize(400, 300);
			dialog_.setScript(SQLRealigner.realign(script));

			// Blocking keeps this dialog waiting until the script dialog is closed.
			dialog_.setBlockOnOpen(true);

			dialog_.open();
		}

		// For OK_ID and CANCEL_ID the JFace base class calls okPressed or cancelPressed and closes
		// the dialog; id 11 is not a standard id, so the dialog stays open after a script preview.
		super.buttonPressed(buttonId);
	}

	/**
	 * Schema and name are inserted without quoting, while label and comment already carry their
	 * quotes. For example, schema S, table T and label a'b give "LABEL ON TABLE S.T IS 'a''b';"
	 * followed by a blank line, and then the matching COMMENT ON statement.
	 */
	private String buildLabelScript(HashMap parameterMap) {
		StringBuffer buffer = new StringBuffer();

		buffer.append("LABEL ON TABLE ");
		buffer.append(parameterMap.get("__SCHEMA__"));
		buffer.append(".");
		buffer.append(parameterMap.get("__NAME__"));
		buffer.append(" IS ");
		buffer.append(parameterMap.get("__LABEL__"));
		buffer.append(";\n\n");

		buffer.append("COMMENT ON TABLE ");
		buffer.append(parameterMap.get("__SCHEMA__"));
		buffer.append(".");
		buffer.append(parameterMap.get("__NAME__"));
		buffer.append(" IS ");
		buffer.append(parameterMap.get("__COMMENT__"));
		buffer.append(";\n\n");

		return buffer.toString();
	}

	/**
	 * Both texts are trimmed first, so an empty field becomes ''. The keys set here are the ones
	 * buildLabelScript reads, and this map is also given to the SqlAction on apply.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap parameterMap = new HashMap();

		parameterMap.put("__SCHEMA__", schema);
		parameterMap.put("__NAME__", name);
		// single quotes are doubled so the text stays inside the SQL string literal
		parameterMap.put("__LABEL__", "'" + labelText.getText().trim().replace("'", "''") + "'");
		parameterMap.put("__COMMENT__", "'" + commentText.getText().trim().replace("'", "''") + "'");

		return parameterMap;
	}

	/**
	 * Configure the shell
	 * @param shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell( shell );

		shell.setText("LABEL & COMMENT TABLE(VIEW)");

		// This size is both the minimum size and the size used for centering. For example, a
		// parent at (100,100) with size 1000x800 places the dialog at x = 100 + 500 - 265 = 335
		// and y = 100 + 400 - 155 = 345.
		Point size  = new Point( 530, 310 );

		shell.setMinimumSize( size );

		/** center the dialog over its parent **/
		Point point = shell.getParent().getLocation();
		Point pSize = shell.getParent().getSize();

		shell.setLocation( point.x + ( pSize.x / 2 - size.x / 2 ), point.y + ( pSize.y / 2 - size.y / 2 ) );
	}


	/**
	 * These values make up the read-only display, the __SCHEMA__ and __NAME__ parameters, and the
	 * script target.
	 */
	public void setTable(String schema, String name) {
		this.schema  = schema;
		this.name    = name;
	}

	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction	= sqlAction;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setComment(String comment) {
		// A carriage return not followed by a line feed becomes CRLF; for example, "a\rb" becomes
		// "a\r\nb", while an existing "\r\n" is left unchanged. A null comment throws a
		// NullPointerException here.
		this.comment = comment.replaceAll("\r(?!\n)", "\r\n");
	}

	public void setBrowser(Composite browser) {
		this.browser = browser;
	}
}
