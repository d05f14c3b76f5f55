/*
 * Shows an editor for a column's LABEL and COMMENT text, and either previews the matching LABEL ON
 * / COMMENT ON statements or hands the edited values to a supplied SqlAction. Callers must supply
 * the qualifier parts, label, comment and action through the setters before the dialog is opened,
 * because createDialogRightItem copies the strings into the widgets while the dialog area is
 * built. getParam turns the current field text into one parameter map. makeSQL uses that map for
 * the preview and the action receives it on Apply. When the action reports success, the result
 * handler passes the action's earlier parameter map to the parent ObjectBrowserComposite so that
 * one row can be refreshed.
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
 * 列のLABEL / COMMENT を設定するダイアログ．
 */
public class CommentColumnDialog extends Dialog {

	/**
	 * Read-only display of creator.table.column; labelText and commentText are the two editable
	 * inputs whose contents getParam reads again on every button press.
	 */
	private Text columnText = null;
	private Text labelText  = null;
	private Text commentText = null;

	/**
	 * Qualifier parts set by objectStrings; they appear in the shown name and go unquoted into the
	 * __SCHEMA__, __TBNAME__ and __NAME__ parameters.
	 */
	private String creator = null;
	private String tbName = null;
	private String name = null;
	
	/**
	 * Statement runner supplied by setAction; each Apply press replaces its parameter map and
	 * result target, so the same action object is reused on every press.
	 */
	private SqlAction action = null;
	
	private CommentColumnDialog self = null;
	
	/**
	 * Initial widget text, copied into labelText and commentText only when the dialog area is
	 * built; changes made after that do not reach widgets that are already open.
	 */
	private String labelString = null;
	private String commentString = null;
	
	/**
	 * Only an ObjectBrowserComposite here gets its row refreshed after a successful Apply; any
	 * other value, null included, skips that step.
	 */
	private Composite parentComposite = null;
	
	/**
	 * コンストラクタ
	 * @param parentShell
	 * @param style
	 */
	public CommentColumnDialog(Shell parentShell, int style) {
		super(parentShell);
		// The anonymous ISqlActionTarget in buttonPressed uses this reference to reach the
		// dialog's shell.
		self = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		//ダイアログの構築
		Composite composite = (Composite) super.createDialogArea(parent);

		// Two columns: header labels on the left and fields on the right, each built by
		// createDialogItemCompo as its own single-column composite.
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
		// The label and comment fields use the full 350 pixel hint; the read-only name box gets
		// half of it, 175.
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

		
		// SWT.READ_ONLY together with setEditable(false) and setEnabled(false) keeps the qualified
		// name out of editing and focus.
		columnText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		columnText.setEditable(false);
		columnText.setEnabled(false);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		layoutData.widthHint = widthHint / 2;
		layoutData.verticalIndent = 7;
		columnText.setLayoutData(layoutData);
		ResourceFactory.applyFont(columnText, "BASE_TEXT_FONT");
		columnText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// objectStrings must run before open, since any part that is still unset shows as the text
		// "null", for example "null.null.null".
		columnText.setText(creator + "." + tbName + "." + name);

		labelText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		labelText.setEditable(true);
		GridData layoutData1 = new GridData(SWT.FILL, SWT.CENTER, false, true);
		layoutData1.widthHint = widthHint;
		layoutData1.verticalIndent = 13;
		labelText.setLayoutData(layoutData1);
		// labelString must be non-null by now, because SWT Text.setText rejects null with an
		// IllegalArgumentException.
		labelText.setText(labelString);
		ResourceFactory.applyFont(labelText, "BASE_TEXT_FONT");
		
		// Multi-line with a vertical scroll bar and a fixed 134 pixel height hint, so long
		// comments scroll inside the box.
		commentText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		commentText.setEditable(true);
		GridData layoutData2 = new GridData(SWT.FILL, SWT.CENTER, false, true);
		layoutData2.widthHint = widthHint;
		layoutData2.heightHint = 134;
		layoutData2.verticalIndent = 13;
		commentText.setLayoutData(layoutData2);
		// commentString is written only by setCommentString; if that setter was never called, the
		// field is still null here and setText fails.
		commentText.setText(commentString);
		ResourceFactory.applyFont(commentText, "BASE_TEXT_FONT");
	}

	private void createDialogLeftItem(Composite parent) {
		// The headers sit in their own column, so their vertical positions come only from these
		// indents (10 for the first, 20 for the rest) and not from the heights of the fields
		// beside them.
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
		// Column Name
		//---------------------------------------------------
		Label item = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("Column Name");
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
	    // Ids 0 and 1 match the JFace OK and Cancel ids, and buttonPressed relies on that. Close
	    // does not ask for default status, so Apply, the last button that does, ends up as the
	    // shell's default button.
	    createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Return code 0 is Window.OK, and close() then disposes the shell; an Apply press reaches
		// this through super.buttonPressed once the action has been dispatched.
		setReturnCode(0);
		close();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Apply and the SQL preview both read the fields through getParam; if it throws, its
		// message is shown and the method returns before super.buttonPressed, so the dialog stays
		// open.
		if(buttonId == IDialogConstants.OK_ID){
			// Apply
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			
			// Read before setParameterMap swaps in the new map, so the success handler passes
			// changeOneRowData the map the action held before this press, not the one built from
			// the fields.
			final HashMap paramMap = action.getParameterMap();
			
			action.setParameterMap(parameterMap);
			// A new target is installed on every press. It ignores null and non-IResult
			// deliveries, shows an error when the result carries an exception, and otherwise
			// confirms success and refreshes the parent's row.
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
				// The action runs through ThreadDispatcher under the name "Marking Column"; a
				// dispatch failure is only printed, and the dialog still closes through
				// super.buttonPressed below.
				ThreadDispatcher.async(action, "Marking Column");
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
			
			// Preview only: makeSQL renders the same map that Apply would send, and SQLRealigner
			// formats the text before it is displayed.
			String sql = makeSQL(parameterMap);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			// A blocking open makes this dialog wait until the preview is closed; after that,
			// super.buttonPressed ignores id 11 and this dialog stays open.
			dialog.setBlockOnOpen(true);
			dialog.open();
		}

		// For OK_ID this ends in okPressed and for CANCEL_ID in cancelPressed; any other id falls
		// through with no effect.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Builds two statements from the map: with schema S, table T, column C, label 'A' and comment
	 * 'B' it yields "LABEL ON COLUMN S.T.C IS 'A';" and "COMMENT ON COLUMN S.T.C IS 'B';", each
	 * followed by a blank line.
	 */
	private String makeSQL(HashMap parameterMap) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("LABEL ON COLUMN ");
		sb.append(parameterMap.get("__SCHEMA__"));
		sb.append(".");
		sb.append(parameterMap.get("__TBNAME__"));
		sb.append(".");
		sb.append(parameterMap.get("__NAME__"));
		sb.append(" IS ");
		sb.append(parameterMap.get("__LABEL__"));
		sb.append(";\n\n");

		sb.append("COMMENT ON COLUMN ");
		sb.append(parameterMap.get("__SCHEMA__"));
		sb.append(".");
		sb.append(parameterMap.get("__TBNAME__"));
		sb.append(".");
		sb.append(parameterMap.get("__NAME__"));
		sb.append(" IS ");
		sb.append(parameterMap.get("__COMMENT__"));
		sb.append(";\n\n");
		
		return sb.toString();
	}

	/**
	 * Label and comment are trimmed, their single quotes doubled, and then wrapped in quotes: the
	 * input " it's " becomes 'it''s', and an empty field gives ''.
	 */
	private HashMap getParam() throws Exception {
		HashMap param = new HashMap();
		
		// The name parts are inserted exactly as given, without quoting; the keys match the ones
		// makeSQL reads.
		param.put("__SCHEMA__", creator);
		param.put("__TBNAME__", tbName);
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
		newShell.setText("LABEL & COMMENT COLUMN");

		// 530x310 is used both as the minimum shell size and as the assumed size when centring.
		Point thisSize = new Point(530, 310);
		newShell.setMinimumSize(thisSize);
		
		//
		// 表示箇所を移動
		//
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centres the shell using the minimum size: a parent at (100, 50) sized 1000x800 gives x =
		// 100 + 500 - 265 = 335 and y = 50 + 400 - 155 = 295.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * @param creator
	 * @param tbName
	 * @param name
	 */
	public void objectStrings(String creator, String tbName, String name) {
		// Must be called before open, because these values are read while the dialog area is built
		// and again by getParam.
		this.creator = creator;
		this.tbName = tbName;
		this.name = name;
	}

	/**
	 * @param availableAction
	 */
	public void setAction(SqlAction availableAction) {
		// Must be set before Apply is pressed, since buttonPressed calls methods on it without a
		// null check.
		this.action = availableAction;
	}

	/**
	 * @param labelText
	 */
	public void setLabelString(String labelText) {
		// Stored as given; a null value here makes building the dialog fail at labelText.setText.
		this.labelString = labelText;
	}

	/**
	 * @param commentText
	 */
	public void setCommentString(String commentText) {
		// The argument must not be null. A lone CR gains a following LF: "a\rb" becomes "a\r\nb",
		// and text already holding "\r\n" keeps it.
		this.commentString = commentText.replaceAll("\r(?!\n)", "\r\n");
		
	}

	/**
	 * @param parent
	 */
	public void setParentComposite(Composite parent) {
		// Read only by the success handler in buttonPressed.
		this.parentComposite  = parent;
	}

}
