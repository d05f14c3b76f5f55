/*
 * Collects one new column's name, SQL type and free-form definition and turns them into an ADD
 * COLUMN clause through toString. The constructor builds every widget once, through
 * createComposite. The type combo starts on the first listed type, accepts typed text and
 * normalizes that text when it loses focus. The definition field is a syntax-highlighted SQL
 * viewer that spans both grid columns and is registered with the shared style manager.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.column;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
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
	 * Types offered in display order, with index 0 (SMALLINT) selected at start; an entry goes
	 * into the clause exactly as listed, so choosing "VARCHAR( N )" yields that literal text
	 * unless the user edits it.
	 */
	private static final String DATA_TYPE[] =  { "SMALLINT",
										  "INTEGER",
										  "DECIMAL",
										  "NUMERIC",
										  "FLOAT",
										  "REAL",
										  "DOUBLE",
										  "DECFLOAT",
										  "CHARACTER",
										  "VARCHAR( N )",
										  "CLOB",
										  "BLOB",
										  "GRAPHIC",
										  "BINARY",
										  "DATE",
										  "TIME",
										  "TIMESTAMP",
										  "ROWID",
										  "XML"
										  };
	/**
	 * These widgets are read by toString; they stay null until createComposite runs, which the
	 * constructor does, so toString can be called on any constructed instance.
	 */
	private Text			colNameText			= null;
	private Combo			colTypeCombo		= null;
	private StyledText		styledText			= null;
	
	public AddColumnComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		// Zero margins let the inner two-column composite fill this panel edge to edge; the
		// GridData set below expects the parent to use a GridLayout.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createComposite(this);
		
	}
	
	private void createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two grid columns pair each label with its input; the SQL viewer added later spans both
		// columns.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label1 = new Label(composite, SWT.NONE);
		label1.setText("Column Name");
		ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
		
		colNameText = new Text(composite, SWT.LEFT | SWT.BORDER);
		colNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(colNameText, "BASE_TEXT_FONT");
		
		Label label2 = new Label(composite, SWT.NONE);
		label2.setText("Type");
		ResourceFactory.applyFont(label2, "BASE_TEXT_FONT");
		
		// DROP_DOWN without READ_ONLY lets the user type any type text in addition to picking from
		// the list.
		colTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(colTypeCombo, "BASE_TEXT_FONT");
		colTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		for(int i=0; i<DATA_TYPE.length; i++ ) {
			colTypeCombo.add(DATA_TYPE[i]);
		}
		colTypeCombo.select(0);
		// a typed-in type is upper-cased and added to the list if not yet present
    	colTypeCombo.addFocusListener(new FocusListener() {
	    		public void focusLost(FocusEvent e) {
	    			Combo combo = (Combo)e.getSource();
	    			String input = combo.getText();
	    			// Example: typing " decimal(10,2) " becomes "DECIMAL(10,2)", which is not in
	    			// the list, so it is inserted at index 0 and selected, pushing the built-in
	    			// types down by one.
	    			input = input.toUpperCase().trim();
	    			// Text that is empty after trimming matches no listed entry, so it is inserted
	    			// as a blank item at the top.
	    			if(colTypeCombo.indexOf(input) == -1) {
	    				colTypeCombo.add(input, 0);
	    				colTypeCombo.select(0);
	    			} else {
	    				colTypeCombo.select(colTypeCombo.indexOf(input));
	    			}
	    		}
	    		public void focusGained(FocusEvent e) {}
    		});
		
		
		final InputTextViewer sourceViewer = new InputTextViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		sourceViewer.setLayoutData(gd);
		// Installs a partitioner that uses the SQL scanner to split the definition text into the
		// two named partition types.
		FastPartitioner partitioner = new FastPartitioner(
            		new SQLSyntaxPartitionScanner(),
            		new String[] { "__sql_comment", "__sql_content" });
        sourceViewer.setDocumentPartitioner(partitioner);
    	sourceViewer.setCongigure(new SQLSyntaxConfiguration());
    	sourceViewer.setToolTipText(NLS_Constants.TOOLTIP_column_definition);
    	
    	// The viewer's StyledText is kept so that toString can read the definition; registering it
    	// with the style manager and applying the input color make it follow the shared text
    	// styling.
    	styledText = sourceViewer.getStyledText();
    	OptionsInstance instance = OptionsInstance.getInstance();
    	instance.getResourceStyleManager().addText(styledText);
    	ResourceFactory.applyInputColor(styledText);
		
		
	}

	/**
	 * Builds "ADD COLUMN <name> <type> <definition> " with the text kept as typed, so literals in
	 * the definition keep their case. For example, name "id", type INTEGER and definition "not
	 * null" give "ADD COLUMN id INTEGER not null ". Empty fields still add their trailing space.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("ADD COLUMN ");
		result.append(colNameText.getText() + " ");
		result.append(colTypeCombo.getText() + " ");
		result.append(styledText.getText() + " ");
		return result.toString();
	}
}
