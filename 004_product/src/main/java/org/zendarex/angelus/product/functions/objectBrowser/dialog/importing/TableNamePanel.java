/*
 * Provides the table-name target for ImportTab's INTO clause. It is a composite that spans two
 * columns of its parent grid and holds a disabled table-name field, filled only through
 * setTableName, plus an editable column list; toString renders both as the clause text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class TableNamePanel extends Composite {

	private Text tableName = null;
	private Text columns = null;

	/**
	 * Reads back the GridData just set and widens it to two columns. This needs a parent whose
	 * layout is a two-column GridLayout, as in ImportTab's import-mode group.
	 */
	public TableNamePanel(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridData gData = (GridData) this.getLayoutData();
		gData.horizontalSpan = 2;
		createTableGroup(this);
	}

	private void createTableGroup(Composite parent) {
		Group tableNameGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(tableNameGroup, "BASE_TEXT_FONT");
		tableNameGroup.setLayout(new GridLayout(2, false));
		tableNameGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tableNameGroup.setText(Messages2.rn);
		CLabel nameLabel = new CLabel(tableNameGroup, SWT.SHADOW_NONE);
		nameLabel.setText("Table Name");
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");
		tableName = new Text(tableNameGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(tableName, "BASE_TEXT_FONT");
		tableName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// Disabled so the name can only come from setTableName.
		tableName.setEnabled(false);

		CLabel columnsLabel = new CLabel(tableNameGroup, SWT.SHADOW_NONE);
		columnsLabel.setText("Columns");
		ResourceFactory.applyFont(columnsLabel, "BASE_TEXT_FONT");
		columns = new Text(tableNameGroup, SWT.SINGLE | SWT.BORDER);
		columns.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(columns, "BASE_TEXT_FONT");

	}

	/**
	 * SWT's Text.setText rejects null, so the argument must be a non-null string.
	 */
	public void setTableName(String tableName) {
		this.tableName.setText(tableName);
	}

	/**
	 * Example: table "EMP" with columns "A, B" gives "EMP ( A, B) ". Blank columns give just "EMP
	 * ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(tableName.getText() + " ");
		if (columns.getText().trim().length() > 0)
			sb.append("( " + columns.getText() + ") ");
		return sb.toString();
	}

}
