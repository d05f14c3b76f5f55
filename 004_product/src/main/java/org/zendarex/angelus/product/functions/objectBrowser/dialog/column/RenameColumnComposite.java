/*
 * Builds a two-field form for an old and a new column name, and toString turns the two names into
 * a RENAME COLUMN clause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.column;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RenameColumnComposite extends Composite {
	
	/**
	 * 旧列名
	 */
	private Text oldNameText = null;
	
	/**
	 * 新列名
	 */
	private Text newNameText = null;
	
	
	public RenameColumnComposite( Composite parent ) {
		super( parent, SWT.NONE );
		
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout( gridLayout );
		this.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		this.buildContent( this );
	}
	
	private void buildContent( Composite parent ) {
		
		Composite contentComposite = new Composite( parent, SWT.NONE);
		// Two grid columns pair each label with its text field. The fields grab horizontal space
		// only, so the form does not stretch them vertically.
		contentComposite.setLayout( new GridLayout( 2, false ) );
		contentComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		Label label = new Label( contentComposite, SWT.NONE );		
		label.setText( "Old Name" );
		ResourceFactory.applyFont( label, "BASE_TEXT_FONT" );
		this.oldNameText = new Text( contentComposite, SWT.BORDER | SWT.LEFT );
		this.oldNameText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		ResourceFactory.applyFont( this.oldNameText, "BASE_TEXT_FONT" );
		
		label = new Label( contentComposite, SWT.NONE );		
		label.setText( "New Name" );
		ResourceFactory.applyFont( label, "BASE_TEXT_FONT" );
		this.newNameText = new Text( contentComposite, SWT.BORDER | SWT.LEFT );
		this.newNameText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		ResourceFactory.applyFont( this.newNameText, "BASE_TEXT_FONT" );
		
	}

	@Override
	public String toString() {
		// Unlike the ADD form, the whole clause is upper-cased, names included. Old emp_no and new
		// empNo give "RENAME COLUMN EMP_NO TO EMPNO". Empty fields are not checked, so two empty
		// fields give "RENAME COLUMN  TO ".
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "RENAME COLUMN " );
		buffer.append( String.valueOf( this.oldNameText.getText() )  + " TO ");
		buffer.append( String.valueOf( this.newNameText.getText() ) );
		
		return buffer.toString().toUpperCase();
	}
	
	
}
