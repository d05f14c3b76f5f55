/*
 * Edits the LABEL and COMMENT of a table or view, and either previews the LABEL ON TABLE / COMMENT
 * ON TABLE statements or passes the edited values to a supplied SqlAction. objectStrings,
 * setLabelString, setCommentString and setAction have to be called before open, since the dialog
 * area copies the strings into its widgets as it is built and Apply uses the action directly.
 * getParam converts the current field text into a single parameter map that feeds both makeSQL for
 * the preview and the action for Apply. On a successful result, the action's prior parameter map
 * goes to the parent ObjectBrowserComposite so that one row can be updated.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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

/**
 * テーブル(ビュー)のLABEL / COMMENT を設定するダイアログ．
 */
public class CommentDialog extends Dialog {

	/**
	 * Read-only display of creator.name; labelText and commentText are the editable inputs, and
	 * getParam reads their contents anew on each button press.
	 */
	private Text tableText = null;
	private Text labelText  = null;
	private Text commentText = null;

	/**
	 * Set by objectStrings; shown in tableText and placed unquoted into the __SCHEMA__ and
	 * __NAME__ parameters.
	 */
	private String creator = null;
	private String name = null;
	
	/**
	 * Comes from setAction and is reused on every Apply, which overwrites its parameter map and
	 * result target each time.
	 */
	private SqlAction action = null;
	
	private CommentDialog self = null;
	
	/**
	 * Copied into the label and comment widgets only once, while the dialog area is built, so
	 * setting them later has no effect on open widgets.
	 */
	private String labelString = null;
	private String commentString = null;
	
	/**
	 * The row refresh after a successful Apply happens only when this is an
	 * ObjectBrowserComposite; null or any other composite skips it.
	 */
	private Composite parentComposite = null;
	
	/**
	 * コンストラクタ
	 * @param parentShell
	 * @param style
	 */
	public CommentDialog(Shell parentShell, int style) {
		super(parentShell);
		// Lets the anonymous result handler in buttonPressed reach this dialog's shell.
		self = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		//ダイアログの構築
		Composite composite = (Composite) super.createDialogArea(parent);

		// Two columns: the left composite stacks the header labels and the right composite stacks
		// the matching fields.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	private void createDialogItemCompo(Composite parent) {
		// 左側
		createDialogLeftItem(parent);
		
		//右側
		createDialogRightItem(parent);
	}

	private void createDialogRightItem(Composite parent) {
		// The full 350 pixel hint goes to the label and comment fields; the read-only name box
		// gets 175.
		int widthHint = 350;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, false));

		
		// Read-only, non-editable and disabled together, so the qualified name can be neither
		// typed into nor focused.
		tableText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		tableText.setEditable(false);
		tableText.setEnabled(false);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		layoutData.widthHint = widthHint / 2;
		layoutData.verticalIndent = 7;
		tableText.setLayoutData(layoutData);
		ResourceFactory.applyFont(tableText, "BASE_TEXT_FONT");
		tableText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// If objectStrings has not run, each missing part prints as "null", giving "null.null".
		tableText.setText(creator + "." + name);

		labelText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		labelText.setEditable(true);
		GridData layoutData1 = new GridData(SWT.FILL, SWT.CENTER, false, true);
		layoutData1.widthHint = widthHint;
		layoutData1.verticalIndent = 13;
		labelText.setLayoutData(layoutData1);
		// SWT Text.setText throws IllegalArgumentException for null, so setLabelString must have
		// supplied a non-null value.
		labelText.setText(labelString);
		ResourceFactory.applyFont(labelText, "BASE_TEXT_FONT");
		
		// A fixed height hint of 134 with a vertical scroll bar keeps long comments inside the box
		// instead of growing the layout.
		commentText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		commentText.setEditable(true);
		GridData layoutData2 = new GridData(SWT.FILL, SWT.CENTER, false, true);
		layoutData2.widthHint = widthHint;
		layoutData2.heightHint = 134;
		layoutData2.verticalIndent = 13;
		commentText.setLayoutData(layoutData2);
		// Without a prior setCommentString call, commentString is still null here and setText
		// fails.
		commentText.setText(commentString);
		ResourceFactory.applyFont(commentText, "BASE_TEXT_FONT");
	}

	private void createDialogLeftItem(Composite parent) {
		// Because the headers are in a separate column, only these indents (10 for the first, 20
		// for the others) decide their height on screen.
		int indentSize = 20;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		//---------------------------------------------------
		// CREATOR.TBName
		//---------------------------------------------------
		Label item = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("CREATOR.TBName");
		gridData.verticalIndent = 10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		//---------------------------------------------------
		// LABEL
		//---------------------------------------------------
		item = new Label(composite, SWT.NONE);
		item.setText("LABEL");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		//---------------------------------------------------
		// COMMENT
		//---------------------------------------------------
		item = new Label(composite, SWT.NONE);
		item.setText("COMMENT");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 11: SQL表示, 0: Apply, 1: Close
	    createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true);
	    // 0 and 1 equal the JFace OK and Cancel ids, so super.buttonPressed handles them. Close
	    // does not request default status, so Apply, the last one that does, keeps it.
	    createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// 0 is Window.OK; after the return code is set, close() disposes the shell. Apply reaches
		// this through super.buttonPressed.
		setReturnCode(0);
		close();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Both Apply and the SQL preview call getParam first; if it throws, the message is shown
		// and the early return skips super.buttonPressed, leaving the dialog open.
		if(buttonId == IDialogConstants.OK_ID){
			// Apply
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			
			// Captured before the new map is installed, so changeOneRowData later receives the map
			// the action held before this press rather than the freshly built one.
			final HashMap paramMap = action.getParameterMap();
			
			action.setParameterMap(parameterMap);
			// Installed anew on each press: null and non-IResult objects are ignored, a result
			// holding an exception raises an error dialog, and any other result confirms success
			// and updates the parent row.
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object object) {
					if (object == null) return;
					if (object instanceof IResult == false) return;
					
					IResult result = (IResult)object;
					if (result.isException() == true) {
						Exception e = result.getException();
						MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
					} else {
						MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
						if (parentComposite instanceof ObjectBrowserComposite) {
							((ObjectBrowserComposite)parentComposite).changeOneRowData(paramMap);
						}
					}
				}
			});
			
			try {
				// Dispatches the action under the name "Marking Table(View)"; an exception from
				// dispatching is only printed, and super.buttonPressed still closes the dialog.
				ThreadDispatcher.async(action, "Marking Table(View)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(buttonId == 11) {
			// SQL表示
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			
			// The preview renders the same map Apply would send; SQLRealigner reformats it before
			// it is shown.
			String sql = makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			dialog.setBlockOnOpen(true);
			// Blocks until the preview dialog is closed; super.buttonPressed then does nothing for
			// id 11, so this dialog remains open.
			dialog.open();
		}

		// OK_ID leads to okPressed and CANCEL_ID to cancelPressed; other ids have no effect here.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * With schema S, name T, label 'A' and comment 'B' this returns "LABEL ON TABLE S.T IS 'A';"
	 * and "COMMENT ON TABLE S.T IS 'B';", each followed by a blank line.
	 */
	private String makeSQL(HashMap parameterMap) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("LABEL ON TABLE ");
		sb.append(parameterMap.get("__SCHEMA__"));
		sb.append(".");
		sb.append(parameterMap.get("__NAME__"));
		sb.append(" IS ");
		sb.append(parameterMap.get("__LABEL__"));
		sb.append(";\n\n");

		sb.append("COMMENT ON TABLE ");
		sb.append(parameterMap.get("__SCHEMA__"));
		sb.append(".");
		sb.append(parameterMap.get("__NAME__"));
		sb.append(" IS ");
		sb.append(parameterMap.get("__COMMENT__"));
		sb.append(";\n\n");
		
		return sb.toString();
	}

	/**
	 * The field text is trimmed, single quotes are doubled, and the result is quoted: " it's "
	 * becomes 'it''s', and an empty field becomes ''.
	 */
	private HashMap getParam() throws Exception {
		HashMap param = new HashMap();
		
		// Schema and name go in unquoted, under the keys makeSQL reads.
		param.put("__SCHEMA__", creator);
		param.put("__NAME__", name);
		// 文字列リテラル内の単一引用符はエスケープする
		param.put("__LABEL__", "'" + labelText.getText().trim().replace("'", "''") + "'");
		param.put("__COMMENT__", "'" + commentText.getText().trim().replace("'", "''") + "'");

		return param;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("LABEL & COMMENT TABLE(VIEW)");

		// Serves both as the minimum shell size and as the size assumed for centring.
		Point thisSize = new Point(530, 310);
		newShell.setMinimumSize(thisSize);
		
		//
		// 表示箇所を移動
		//
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centred from the minimum size: a parent at (100, 50) sized 1000x800 puts the shell at x
		// = 100 + 500 - 265 = 335 and y = 50 + 400 - 155 = 295.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * @param creator
	 * @param name
	 */
	public void objectStrings(String creator, String name) {
		// Call before open; the values feed the read-only name box and every later getParam.
		this.creator = creator;
		this.name = name;
	}

	/**
	 * @param availableAction
	 */
	public void setAction(SqlAction availableAction) {
		// Apply calls methods on this without a null check, so it must be set before that button
		// is pressed.
		this.action = availableAction;
	}

	/**
	 * @param labelText
	 */
	public void setLabelString(String labelText) {
		// No check is made here; null only surfaces later, when labelText.setText runs during
		// dialog construction.
		this.labelString = labelText;
	}

	/**
	 * @param commentText
	 */
	public void setCommentString(String commentText) {
		// Null is not accepted here. A lone CR is followed by an added LF: "a\rb" becomes "a\r\nb",
		// and an existing "\r\n" stays as it is.
		this.commentString = commentText.replaceAll("\r(?!\n)", "\r\n");		
	}

	/**
	 * @param parent
	 */
	public void setParentComposite(Composite parent) {
		// Used only by the success handler in buttonPressed.
		this.parentComposite  = parent;
	}

}
