/*
 * Edits one column's statistics in a dialog built from the parameter map, which the caller must
 * set before open(). Show Statement and Apply both build the same parameterized UPDATE and its
 * list of bound values through makeColumnSQL. Show Statement inlines the values into the text and
 * shows it in a DDLViewDialog. Apply hands the SQL and values to a private action that
 * ThreadDispatcher runs asynchronously. Its result target reports success or failure and refreshes
 * the owning ObjectBrowserComposite.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sets the statistics of one column in the DB2 z/OS catalog (SYSIBM.SYSCOLUMNS: COLCARDF and
 * COLCARD, HIGH2KEY, LOW2KEY). The parameter map gives the column: __SCHEMA__, __TBNAME__,
 * __NAME__, and the current values __COLCARDF__, __HIGH2KEY__, __LOW2KEY__ (keys as hex text).
 * A blank field leaves its column unchanged.
 */
public class UpdateRunstatsColumnDialog extends Dialog {

	/**
	 * The editable fields are read again on every button press, so the statement always reflects
	 * their current text.
	 */
	private Text colcardfText = null;
	private Text high2keyText = null;
	private Text low2keyText = null;
	private HashMap parameterMap = null;
	/**
	 * Lets the anonymous result target reach this dialog's shell.
	 */
	private UpdateRunstatsColumnDialog self = null;
	/**
	 * Refreshed after a successful update, but only when it is an ObjectBrowserComposite.
	 */
	private Composite parentComposite = null;

	private Connection conn;
	private String connectionKey;

	public UpdateRunstatsColumnDialog(Shell parentShell, int style) {
		super(parentShell);
		super.setShellStyle(style);
		this.self = this;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns per row: label, text field, note; each createField call fills exactly one
		// row.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 5;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.verticalSpacing = 8;
		composite.setLayout(gridLayout);

		// parameterMap must be set before open(): the fields are filled from it here.
		createField(composite, "CREATOR.TBNAME", this.parameterMap.get("__SCHEMA__") + "." + this.parameterMap.get("__TBNAME__"), false, null);
		createField(composite, "NAME", valueOf("__NAME__"), false, null);
		this.colcardfText = createField(composite, "COLCARDF", valueOf("__COLCARDF__"), true, "COLCARD");
		this.high2keyText = createField(composite, "HIGH2KEY", valueOf("__HIGH2KEY__"), true, "(Hex Value)");
		this.low2keyText = createField(composite, "LOW2KEY", valueOf("__LOW2KEY__"), true, "(Hex Value)");

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}

	/**
	 * A missing key gives "" rather than "null", and surrounding blanks are trimmed, e.g. " COL1 "
	 * becomes "COL1".
	 */
	private String valueOf(String key) {
		Object value = this.parameterMap.get(key);
		return value == null ? "" : String.valueOf(value).trim();
	}

	/**
	 * The label, text and note are always created in this order, since the three-column grid
	 * places widgets in creation order.
	 */
	private Text createField(Composite parent, String labelText, String value, boolean editable, String note) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE | (editable ? 0 : SWT.READ_ONLY));
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		text.setLayoutData(data);
		text.setText(value);
		text.setEditable(editable);
		ResourceFactory.applyFont(text, "BASE_TEXT_FONT");

		Label noteLabel = new Label(parent, SWT.NONE);
		// An empty note label is still created so that the next row starts in the first column.
		noteLabel.setText(note == null ? "" : note);
		ResourceFactory.applyFont(noteLabel, "BASE_TEXT_FONT");
		return text;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OPEN_ID serves as the id of Show Statement; buttonPressed branches on it.
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Apply leaves the dialog open; only Close dismisses it.
	 */
	protected void okPressed() {
		setReturnCode(0);
	}

	protected void buttonPressed(int buttonId) {
		try {
			if (buttonId == IDialogConstants.OK_ID) {
				// A fresh list for each press: makeColumnSQL appends to it, so reusing a list
				// would duplicate the bindings.
				List<Object> values = new ArrayList<Object>();
				// The action keeps a reference to this still-empty list, which the next line fills
				// before dispatch.
				UpdateColumnStatsAction action = new UpdateColumnStatsAction(values);
				// If makeColumnSQL throws (no input, a non-numeric count, bad hex), nothing is
				// dispatched and the outer catch shows the message.
				action.setSql(makeColumnSQL(values));
				action.setConnection(conn);
				action.setConnectionKey(connectionKey);
				action.setParameterMap(this.parameterMap);
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						// The instanceof test also rejects null.
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Normal_processing, result.getException());
							} else {
								MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
										NLS_Constants.MESSAGE_Normal_processed);
								if (parentComposite instanceof ObjectBrowserComposite) {
									((ObjectBrowserComposite) parentComposite).eventProcessGoButton();
								}
							}
						}
					}
				});
				try {
					// The result arrives only through the target above; the dialog stays open
					// meanwhile.
					ThreadDispatcher.async(action, "Update Runstats");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (buttonId == IDialogConstants.OPEN_ID) {
				List<Object> values = new ArrayList<Object>();
				// Uses the same builder as Apply, so the shown text matches what Apply would bind.
				String sql = makeColumnSQL(values);
				DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
				dialog.setInitialSize(380, 300);
				dialog.setTextString(toDisplayText(sql, values));
				dialog.setConnectionKey(this.connectionKey);
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
			// JFace routes OK to okPressed, which keeps the dialog open, and Cancel to
			// cancelPressed, which closes it; for OPEN_ID the call does nothing.
			super.buttonPressed(buttonId);
		} catch (Exception e) {
			MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e.getMessage());
		}
	}

	/**
	 * The UPDATE with parameter markers; values receives the values to bind, in marker order.
	 * Throws when no field is filled in, a number is not numeric or a key is not hex text.
	 */
	private String makeColumnSQL(List<Object> values) throws Exception {
		StringBuffer set = new StringBuffer();
		// Thousands separators are stripped, so "1,234,567" parses as 1234567.
		String colcardf = this.colcardfText.getText().trim().replaceAll(",", "");
		if (colcardf.length() > 0) {
			BigDecimal number = new BigDecimal(colcardf);
			set.append(" COLCARDF = ?, COLCARD = ?,");
			values.add(number);
			// One value is bound twice, once for COLCARDF and once for COLCARD.
			values.add(number);
		}
		String high2key = this.high2keyText.getText().trim();
		if (high2key.length() > 0) {
			set.append(" HIGH2KEY = ?,");
			values.add(hexToBytes(high2key));
		}
		String low2key = this.low2keyText.getText().trim();
		if (low2key.length() > 0) {
			set.append(" LOW2KEY = ?,");
			values.add(hexToBytes(low2key));
		}
		if (set.length() == 0) {
			throw new Exception(NLS_Constants.EXCEPTION_No_Input);
		}
		// Drops the trailing comma. With COLCARDF and LOW2KEY filled, set is " COLCARDF = ?,
		// COLCARD = ?, LOW2KEY = ?" and values is [n, n, bytes], before the WHERE values are
		// added.
		set.deleteCharAt(set.length() - 1);

		// The WHERE values come after the SET values, matching the order of the markers in the
		// returned text.
		values.add(valueOf("__SCHEMA__"));
		values.add(valueOf("__TBNAME__"));
		values.add(valueOf("__NAME__"));
		return "UPDATE SYSIBM.SYSCOLUMNS SET" + set + " WHERE TBCREATOR = ? AND TBNAME = ? AND NAME = ?";
	}

	private static byte[] hexToBytes(String hex) {
		// Callers pass only non-empty text, so an odd length or a non-hex character is the only
		// rejection; "0A1F" becomes {0x0A, 0x1F}.
		if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			throw new NumberFormatException("Not a hex value: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Two hex digits parse to 0..255, and the cast wraps values above 127, e.g. "FF"
			// becomes -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * The statement as shown to the user, with each marker replaced by its value as a literal.
	 */
	private static String toDisplayText(String sql, List<Object> values) {
		StringBuffer sb = new StringBuffer();
		int v = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Markers are matched to values left to right; a '?' with no value left is copied
			// unchanged.
			if (c == '?' && v < values.size()) {
				Object value = values.get(v++);
				if (value instanceof byte[]) {
					StringBuffer hex = new StringBuffer();
					for (byte b : (byte[]) value) {
						// Formatting a byte with %02X gives its unsigned two-digit form, so -1
						// prints as FF and the hex round-trips.
						hex.append(String.format("%02X", b));
					}
					sb.append("X'").append(hex).append("'");
				} else if (value instanceof BigDecimal) {
					// toPlainString avoids exponent notation, e.g. 1E+3 prints as 1000.
					sb.append(((BigDecimal) value).toPlainString());
				} else {
					// Single quotes are doubled, so O'B is shown as 'O''B'.
					sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_UPDATE_RUNSTATS_COLUMN);
		Point thisSize = new Point(500, 300);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centers the minimum size over the parent: a parent at (100,100) sized 1000x800 gives x =
		// 100 + 500 - 250 = 350 and y = 100 + 400 - 150 = 350.
		newShell.setLocation(parentPoint.x + (parentSize.x / 2 - thisSize.x / 2),
				parentPoint.y + (parentSize.y / 2 - thisSize.y / 2));
	}

	/**
	 * Must be called before open(), since createDialogArea reads it.
	 */
	public void setParameterMap(HashMap param) {
		this.parameterMap = param;
	}

	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * Runs the UPDATE with its values bound to the markers.
	 */
	private static class UpdateColumnStatsAction extends InputSqlAction {
		/**
		 * The same list that makeColumnSQL fills after construction, in marker order.
		 */
		private final List<Object> values;

		UpdateColumnStatsAction(List<Object> values) {
			this.values = values;
		}

		@Override
		protected IResultSetSqlResult executeQuery(Connection conn, String sql) {
			ResultSetSqlResult sqlResult = new ResultSetSqlResult();
			try {
				// prepareStmt is an inherited field, assigned here and closed in the finally
				// block.
				prepareStmt = conn.prepareStatement(sql);
				for (int i = 0; i < values.size(); i++) {
					// JDBC parameter indexes start at 1, hence i + 1.
					prepareStmt.setObject(i + 1, values.get(i));
				}
				// The update count is stored as the result data; the target only checks whether an
				// exception occurred.
				sqlResult.setData(Integer.valueOf(prepareStmt.executeUpdate()));
			} catch (Exception e) {
				// The failure is stored in the result instead of being thrown, so the target sees
				// isException().
				sqlResult.setException(e);
			} finally {
				try {
					if (prepareStmt != null) prepareStmt.close();
				} catch (SQLException e) {
				}
			}
			return sqlResult;
		}
	}
}
