/*
 * Builds an SWT form for one column definition: a name field, a type combo seeded with SQL type
 * names, and an SQL-highlighted editor for the rest of the definition. The constructor lays out
 * the widgets once through buildContent. The combo's focus listener then normalises whatever type
 * the user typed. toString reads the three widgets' current text and joins it into an ADD COLUMN
 * clause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.column;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddColumnComposite extends Composite {
	
	/**
	 * 数据类型
	 */
	private final static String[] DATA_TYPES = new String[] {
												"SMALLINT"
												, "INTEGER"
												, "DECIMAL"
												, "NUMERIC"
												, "FLOAT"
												, "REAL"
												, "DOUBLE"
												, "DECFLOAT"
												, "CHARACTER"
												, "VARCHAR( N )"
												, "CLOB"
												, "BLOB"
												, "GRAPHIC"
												, "BINARY"
												, "DATE"
												, "TIME"
												, "TIMESTAMP"
												, "ROWID"
												, "XML"
											};
	
	/**
	 * 字段名
	 */
	private Text columnName = null;
	
	/**
	 * 数据类型
	 */
	private Combo typeCombo = null;
	
	/**
	 * 属性
	 */
	private StyledText sqlText = null;
	
	public AddColumnComposite( Composite parent ) {
		super( parent, SWT.NONE );
		
		// Zero margins let the inner two-column grid sit flush with this composite's edges.
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout( gridLayout );
		this.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		this.buildContent( this );
	}
	
	private void buildContent( Composite parent ) {
		
		Composite contentComposite = new Composite( parent, SWT.NONE);
		contentComposite.setLayout( new GridLayout( 2, false ) );
		contentComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		Label label = new Label( contentComposite, SWT.NONE );		
		label.setText( "Column Name" );
		ResourceFactory.applyFont( label, "BASE_TEXT_FONT" );
		this.columnName = new Text( contentComposite, SWT.BORDER | SWT.LEFT );
		this.columnName.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		ResourceFactory.applyFont( this.columnName, "BASE_TEXT_FONT" );
		
		
		label = new Label( contentComposite, SWT.NONE );		
		label.setText( "Type" );
		ResourceFactory.applyFont( label, "BASE_TEXT_FONT" );
		this.typeCombo = new Combo( contentComposite, SWT.DROP_DOWN | SWT.LEFT );
		ResourceFactory.applyFont( this.typeCombo, "BASE_TEXT_FONT" );
		this.typeCombo.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		
		for( int i = 0 ; i < DATA_TYPES.length ; i++ ) {
			this.typeCombo.add( DATA_TYPES[i] );
		}
		this.typeCombo.select( 0 );
		this.typeCombo.addFocusListener( new FocusListener() {
											public void focusLost(FocusEvent e) {
												// Typed text is upper-cased and trimmed before
												// lookup. " date " matches the existing DATE entry,
												// which is simply selected. "varchar(20)" becomes
												// VARCHAR(20), which is absent, so it is inserted at
												// index 0 and selected. Leaving the same custom type
												// again finds it, so no duplicate is added.
												String text = ( ( Combo )e.getSource() ).getText().toUpperCase().trim();
												if( AddColumnComposite.this.typeCombo.indexOf( text ) == -1 ) {
													AddColumnComposite.this.typeCombo.add( text, 0 );
													AddColumnComposite.this.typeCombo.select( 0 );
												} else {
													AddColumnComposite.this.typeCombo.select( AddColumnComposite.this.typeCombo.indexOf( text ) );
												}
											}
											
											public void focusGained(FocusEvent e) {}
										});
		
		
		InputTextViewer inputTextViewer = new InputTextViewer( contentComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		// Spanning both grid columns gives the attribute editor the full width below the
		// label/field pairs, and grabbing vertical space lets it take the remaining height.
		gd.horizontalSpan = 2;
		inputTextViewer.setLayoutData( gd );
		inputTextViewer.setDocumentPartitioner(new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" }));
		inputTextViewer.setCongigure( new SQLSyntaxConfiguration() );
		inputTextViewer.setToolTipText( Messages2.columnAttributesTooltip );
		
		this.sqlText = inputTextViewer.getStyledText();
		
		// The editor is handed to the OptionManager's preference listener and then coloured as an
		// input field.
		OptionManager.getInstance().getPreferenceListener().registerStyledText( this.sqlText );
		ResourceFactory.applyInputColor( this.sqlText );
	}

	@Override
	public String toString() {
		// Parts are joined with single spaces, and nothing is upper-cased or validated. Name AGE,
		// type INTEGER and attributes NOT NULL give "ADD COLUMN AGE INTEGER NOT NULL ", trailing
		// space included. Empty fields still leave their separating spaces.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "ADD COLUMN " );
		buffer.append( String.valueOf( this.columnName.getText() ) + " " );
		buffer.append( String.valueOf( this.typeCombo.getText() ) + " " );
		buffer.append( String.valueOf( this.sqlText.getText() ) + " " );
		
		return buffer.toString();
	}
}
