/*
 * Shows a group with the import target's table name and an optional column list, and renders them
 * as one text fragment. The table name field is disabled, so it changes only through setTableName.
 * toString joins the name with the parenthesised columns when any are typed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportTableComposite extends Composite {
	private Text tableNameText = null;
	private Text columnsText = null;
	
	public ImportTableComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		gd.horizontalSpan = 2;
		// The span of 2 assumes the parent uses a two-column GridLayout.
		this.setLayoutData(gd);
		this.init(this);
	}
	
	private void init(Composite parent){
		Group tableGroup = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(tableGroup,"BASE_TEXT_FONT");
		tableGroup.setLayout(new GridLayout(2, false));
		tableGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		tableGroup.setText(NLS_Constants.GROUP_table_name);
	
		
		CLabel tablenameLabel = new CLabel(tableGroup, SWT.SHADOW_NONE);
		tablenameLabel.setText("Table Name");
		ResourceFactory.applyFont(tablenameLabel,"BASE_TEXT_FONT");

		tableNameText = new Text(tableGroup,SWT.SINGLE|SWT.BORDER);
		ResourceFactory.applyFont(tableNameText,"BASE_TEXT_FONT");
		tableNameText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		tableNameText.setEnabled(false);
		
		CLabel columnLabel = new CLabel(tableGroup, SWT.SHADOW_NONE);
		columnLabel.setText("Columns");
		ResourceFactory.applyFont(columnLabel,"BASE_TEXT_FONT");
		
		columnsText = new Text(tableGroup,SWT.SINGLE|SWT.BORDER);
		ResourceFactory.applyFont(columnsText,"BASE_TEXT_FONT");
		columnsText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		
	}
	
	public void setTableName(String tname){
		// Provides the only value of the disabled name field.
		tableNameText.setText(tname);
	}
	/**
	 * For example, table "T1" with columns "A, B" gives "T1 ( A, B) ". Columns that are blank
	 * after trimming are left out, giving "T1 ".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.tableNameText.getText()+" ");
		if(this.columnsText.getText().trim().length()>0)
			sb.append("( "+this.columnsText.getText()+") ");
		return sb.toString();
	}

}
