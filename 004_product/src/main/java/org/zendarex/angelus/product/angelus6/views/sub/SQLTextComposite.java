/*
 * Shows one SQL text read-only in a syntax-coloured viewer, with a checkbox under it that switches
 * between the text as given and a realigned copy. setSQL stores the raw text in orgSql and shows
 * it in the form the checkbox asks for. The checkbox listener rebuilds the shown text from the
 * same orgSql, so the two paths share that field and always start from the unformatted text.
 */
package org.zendarex.angelus.product.angelus6.views.sub;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SQLTextComposite extends Composite {
	
	private StyledText styledText;
	
	private InputTextViewer sourceViewer;
	
	private Button realignBtn = null;
	
	/**
	 * Raw, unformatted SQL; the shown text is always derived from it. Starts empty, so ticking the
	 * checkbox before any setSQL shows the realigned form of an empty string.
	 */
	private String orgSql = "";
	
	public SQLTextComposite(Composite parent, int style) {
		super( parent, style );
		
		createComposite( this );
	}
	
	private void createComposite( Composite parent ) {
		// layout
		GridLayout layout = new GridLayout( 1, false );
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// One column: the viewer takes all spare space and the checkbox sits below it at its
		// natural size.
		parent.setLayout( layout );
		
		// Viewer
		sourceViewer = new InputTextViewer( parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		sourceViewer.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true) );
		
		// syntax
		FastPartitioner partitioner = new FastPartitioner( new SQLSyntaxPartitionScanner(), new String[]{
			    "__sql_comment", 
			    "__sql_content"});
		
		sourceViewer.setDocumentPartitioner( partitioner );
		sourceViewer.setCongigure( new SQLSyntaxConfiguration() );
		
		styledText = sourceViewer.getStyledText();
		styledText.setMargins( 5, 0, 5, 0 );
		// Read-only, so the text changes only through setSQL or the checkbox.
		styledText.setEditable( false );

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText( styledText );

		ResourceFactory.applyInputColor( styledText );
		
		realignBtn = new Button( parent, SWT.CHECK );
		realignBtn.setText( NLS_Constants.LABEL_SQLFORMAT );
		GridData gridData = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gridData.horizontalIndent = 5;
		realignBtn.setLayoutData( gridData );
		realignBtn.addSelectionListener( new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					String sql = null;
					// Both branches read orgSql, not the current text, so ticking and unticking
					// several times never realigns an already realigned text.
					if( realignBtn.getSelection() ) {						
						sql = SQLRealigner.realign( orgSql );
						styledText.setText( sql );
					} else {
						sql = orgSql;
						styledText.setText( sql );
					} 
				}catch( Exception ex ) {
					// If realign throws, setText is skipped and the viewer keeps its previous
					// text.
					ex.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * A null argument is ignored, which keeps both orgSql and the shown text. Unlike the listener,
	 * an exception from realign is not caught here and reaches the caller.
	 */
	public void setSQL( String sql ) {
		if( sql != null ) {
			this.orgSql = sql;
			
			// Follows the checkbox state, so new SQL shows up realigned when the box is already
			// ticked.
			if( realignBtn != null && !realignBtn.isDisposed() && realignBtn.getSelection() ) {
				sql = SQLRealigner.realign( orgSql );
				styledText.setText( sql );
			} else {
				sql = orgSql;
				styledText.setText( sql );
			}
		}
	}
}
