/*
 * Opens a non-blocking window showing an outline tree of one SQL statement. Choosing a tree node
 * selects that node's range in an external StyledText. setSqlString supplies the SQL and the
 * statement's start offset in the full text, and node offsets, which are relative to the
 * statement, are shifted by that offset. When the dialog is registered as a dispose listener,
 * disposing the watched widget closes it.
 */
package org.zendarex.angelus.product.functions.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.utils.sql.SQLOutlineComposite;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.sql.core.ast.outline.base.Outline;
import org.zendarex.sql.parser.sql.core.ast2.outline.Outline2;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class SqlOutlineDialog extends Dialog implements DisposeListener {

	private SQLOutlineComposite sqlOutlineComp;

	private SQLString sqlString = null;
	
	private String sql = null;

	private int startOffset = 0;
	
	private StyledText styledText = null;
	
	private Point initSize = new Point(400, 600);

	public SqlOutlineDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Replaces any requested style with a fixed modeless, resizable one and turns off blocking, so
	 * open() returns at once.
	 */
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		this.setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_SQL_OUTLINE);
		newShell.setSize(initSize);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Aligns the dialog's right edge with the parent's right edge and centres it vertically.
		// Example: a parent at (0,0) sized 1200x800 with initSize 400x600 gives x = 800 and y =
		// 100.
		int newLocationX = parentPoint.x + parentSize.x - initSize.x;
		int newLocationY = parentPoint.y + (parentSize.y / 2 - initSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new FillLayout());

		sqlOutlineComp = new SQLOutlineComposite(comp, SWT.NONE);
		// Outline2 and Outline nodes are handled the same way. Example: with the statement
		// starting at 120 in the editor, a node spanning 5 to 20 selects 125 to 140. Nothing
		// happens when no live styledText is set.
		sqlOutlineComp.addTreeSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("deprecation")
			public void widgetSelected(SelectionEvent e) {
				if (e.item instanceof TreeItem) {
					Object data = ((TreeItem) e.item).getData();
					if (data instanceof Outline2) {
						Outline2 outline = (Outline2) data;
						if (styledText != null && !styledText.isDisposed()) {
							styledText.setSelection(startOffset + outline.getStartOffset(),
									startOffset + outline.getEndOffset());
						}
					} else if (data instanceof Outline) {
						Outline outline = (Outline) data;
						if (styledText != null && !styledText.isDisposed()) {
							styledText.setSelection(startOffset + outline.getStartOffset(),
									startOffset + outline.getEndOffset());
						}
					}					
				}
			}
		});

		try {
			// Loads the SQL stored before open; unlike setSqlString, this does not check isIBatis.
			// A failure is only printed, and the dialog still opens.
			sqlOutlineComp.setSQL(3, sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (styledText != null && !styledText.isDisposed()) {
			// Makes the editor's shell active again once the outline is built.
			styledText.getShell().forceActive();
		}

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	public void setSqlString(SQLString sqlString) {
		// sqlString must be non-null. Its SQL and start offset are stored for a later open, and an
		// already built tree is refreshed, except for iBatis strings.
		this.sqlString = sqlString;
		this.sql = sqlString.getSql();
		this.startOffset = this.sqlString.getFromIndex();
		
		if (this.sqlOutlineComp != null && !this.sqlOutlineComp.isDisposed()) {
			if (sqlString.isIBatis() == false) {
				this.sqlOutlineComp.setSQL(3, sqlString.getSql());				
			}
		}
	}

	public void setStyledText(StyledText styledText) {
		this.styledText = styledText;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Close goes through okPressed, which closes the window; other ids are ignored.
		if (IDialogConstants.CLOSE_ID == buttonId) {
			okPressed();
		}
	}

	public void widgetDisposed(DisposeEvent e) {
		this.close();
	}

}
