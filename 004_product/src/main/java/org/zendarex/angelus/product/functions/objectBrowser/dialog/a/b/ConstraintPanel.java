/*
 * Lets the user build one constraint clause: a read-only combo picks the kind, and a single
 * sub-panel for that kind sits below it. The sub-panel is held in current. Changing the combo
 * disposes the old sub-panel and builds a new one in the same one-column grid. toString hands off
 * to whichever sub-panel is current. Each of the three inner composites owns its widgets and has
 * check boxes that lock or unlock their partner fields. Each one assembles its clause text only
 * from the boxes that are ticked when toString is called.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.a.b;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Form for one table constraint clause. A read-only combo picks the kind, and the matching
 * sub-panel sits below it. toString returns that sub-panel's clause in upper case, except a
 * check condition, which is kept as typed.
 */
public class ConstraintPanel extends Composite {
	/**
	 * The three kind names are used in three places: as combo entries, as the titles of the
	 * matching sub-panel groups, and as the values the selection listener compares against.
	 * Renaming one changes all three uses together.
	 */
	private  static final String UNIQUE_CONSTRAINT        = "unique-constraint";
	private static final String REFERENTIAL_CONSTRAINT   = "referential-constraint";
	private  static final String CHECK_CONSTRAINT         = "check-constraint";
	
	/**
	 * Holds the one sub-panel now shown under the combo. toString reads it, and the selection
	 * listener swaps it out.
	 */
	private Composite current;
	public ConstraintPanel(Composite parent) {
		super(parent, SWT.NONE );
		this.setLayout(new GridLayout(1, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createControls(this);
	}

	private void createControls(final Composite parent) {
		// The combo is read-only, so its text is always one of the three kind names and the
		// listener's equals chain covers every value it can report.
		final Combo c = new Combo(parent, SWT.READ_ONLY);
		c.add(UNIQUE_CONSTRAINT);
		c.add(REFERENTIAL_CONSTRAINT);
		c.add(CHECK_CONSTRAINT);
		c.select(0);
		ResourceFactory.applyFont(c, "BASE_TEXT_FONT");
		c.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				String value = ((Combo)e.getSource()).getText();
				if(value.equals(UNIQUE_CONSTRAINT)) {
					// Picking the kind already shown keeps the existing sub-panel and whatever was
					// typed into it. Only a real change of kind throws the input away and builds
					// an empty panel.
					if(!(current instanceof UniqueConstraintPanel)) {
						// The old group is disposed first, and the new sub-panel is added as the
						// parent's last child. It therefore lands below the combo in the
						// one-column grid.
						current.dispose();
						current= new UniqueConstraintPanel(parent, SWT.NONE);
					} 
				} else if (value.equals(REFERENTIAL_CONSTRAINT)) {
					if(!(current instanceof ReferentialConstraintPanel)) {
						current.dispose();
						current= new ReferentialConstraintPanel(parent, SWT.NONE);
					}
				} else if (value.equals(CHECK_CONSTRAINT)) {
					if(!(current instanceof ResultDialog)) {
						current.dispose();
						current= new ResultDialog(parent, SWT.NONE);
					}
				}
				ResourceFactory.applyThemeCompositeColor(parent);
				// A newly added child is not sized or placed until the parent lays out again.
				// Without this call the replacement sub-panel would not show up properly.
				parent.layout();
			}
		});
		// This runs after the listener is attached, but no user selection can fire before it, so
		// current is never null when the listener reads it. A unique panel matches the combo's
		// initial select(0).
		current = new UniqueConstraintPanel(parent, SWT.NONE);
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Each sub-panel upper-cases its own clause; a check condition is kept as typed.
		result.append(current.toString());
		return result.toString();
	}
	
	/**
	 * Builds a PRIMARY KEY or UNIQUE clause with an optional constraint name.
	 */
	private class UniqueConstraintPanel extends Composite {
		private Text columnsText;
		private Combo keyTypeCombo;
		private Text constraintNameText;
		private Button nameCheck;
		public UniqueConstraintPanel(Composite parent, int style) {
			super(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.createControls(this);
		}
	
		private void createControls(Composite parent) {
			final Group g = new Group(parent, SWT.NONE);
			g.setText(UNIQUE_CONSTRAINT);
			// Two grid columns: each check box or label sits to the left of the field it belongs
			// to.
			g.setLayout(new GridLayout(2, false));
			g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			ResourceFactory.applyFont(g, "BASE_TEXT_FONT");
			
			nameCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(nameCheck, "BASE_TEXT_FONT");
			nameCheck.setText("Constraint Name");
			
			constraintNameText = new Text(g, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(constraintNameText, "BASE_TEXT_FONT");
			constraintNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The name field starts locked to match the unticked check box. The listener below
			// always switches editable and enabled together.
			constraintNameText.setEditable(false);
			constraintNameText.setEnabled(false);
			nameCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					if(((Button)e.getSource()).getSelection()){
						constraintNameText.setEditable(true);
						constraintNameText.setEnabled(true);
					} else {
						constraintNameText.setEditable(false);
						constraintNameText.setEnabled(false);
					}
				}
			});
			Label l = new Label(g, SWT.NONE);
			l.setText("Key Type");
			ResourceFactory.applyFont(l, "BASE_TEXT_FONT");
			
			keyTypeCombo = new Combo(g, SWT.LEFT | SWT.READ_ONLY);
			ResourceFactory.applyFont(keyTypeCombo, "BASE_TEXT_FONT");
			keyTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			keyTypeCombo.add("PRIMARY KEY");
			keyTypeCombo.add("UNIQUE");
			keyTypeCombo.select(0);
			
			l = new Label(g, SWT.NONE);
			l.setText("Columns");
			ResourceFactory.applyFont(l, "BASE_TEXT_FONT");
			
			columnsText = new Text(g, SWT.BORDER | SWT.LEFT);
			columnsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ResourceFactory.applyFont(columnsText, "BASE_TEXT_FONT");
		}
		
		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			{
				// Only the check box decides whether the name is used. Text left in the locked
				// name field is ignored while the box is unticked.
				if(nameCheck.getSelection()) {
					result.append("CONSTRAINT ");
					result.append(constraintNameText.getText() +" ");
				}
				
				result.append(keyTypeCombo.getText()+ " ");
				result.append("( "+columnsText.getText()+" ) ");
				
			}
			// Example: name ticked with pk1, PRIMARY KEY, and columns id, name gives "CONSTRAINT
			// PK1 PRIMARY KEY ( ID, NAME ) ", trailing space included.
			return result.toString().toUpperCase();
		}
	}
	
	/**
	 * Builds a REFERENCES clause from a table name plus four optional parts, each switched on by
	 * its own check box.
	 */
	private class ReferentialConstraintPanel extends Composite {
		private Button enforcedCheck;
		private Text tableNameText;
		private Button columnsCheck;
		private Text columnsText;
		private Button onDeleteCheck;
		private Combo onDeleteCombo;
		private Combo enforcedCombo;
		private Button queryOptimizationCheck;
		public ReferentialConstraintPanel(Composite parent, int style) {
			super(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.createControls(this);
		}
	
		private void createControls(Composite parent) {
			Group g = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(g, "BASE_TEXT_FONT");
			g.setText(REFERENTIAL_CONSTRAINT);
			g.setLayout(new GridLayout(2, false));
			g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label l = new Label(g, SWT.NONE);
			l.setText("Table Name");
			ResourceFactory.applyFont(l, "BASE_TEXT_FONT");
			
			this.tableNameText = new Text(g, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");
			tableNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			columnsCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(columnsCheck, "BASE_TEXT_FONT");
			columnsCheck.setText("Columns");
			
			columnsText = new Text(g, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(columnsText, "BASE_TEXT_FONT");
			columnsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The columns field starts locked because its check box starts unticked.
			columnsText.setEditable(false);
			columnsText.setEnabled(false);
			
			columnsCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					if(((Button)e.getSource()).getSelection()){
						columnsText.setEditable(true);
						columnsText.setEnabled(true);
					} else {
						columnsText.setEditable(false);
						columnsText.setEnabled(false);
					}
				}
			});
			
			onDeleteCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(onDeleteCheck, "BASE_TEXT_FONT");
			onDeleteCheck.setText("ON DELETE");
			
			onDeleteCombo = new Combo(g, SWT.READ_ONLY);
			ResourceFactory.applyFont(onDeleteCombo, "BASE_TEXT_FONT");
			onDeleteCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The ON DELETE and ENFORCED combos start disabled with their first entry selected,
			// and only their check box unlocks them. toString reads a combo only while its box is
			// ticked, not from its enabled state.
			onDeleteCombo.setEnabled(false);
			onDeleteCombo.add("RESTRICT");
			onDeleteCombo.add("NO ACTION");
			onDeleteCombo.add("CASCADE");
			onDeleteCombo.add("SET NULL");
			onDeleteCombo.select(0);
			onDeleteCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					if(((Button)e.getSource()).getSelection()){
						onDeleteCombo.setEnabled(true);
					} else {
						onDeleteCombo.setEnabled(false);
					}
				}
			}); 
			enforcedCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(enforcedCheck, "BASE_TEXT_FONT");
			enforcedCheck.setText("ENFORCED");
			
			enforcedCombo = new Combo(g, SWT.READ_ONLY);
			ResourceFactory.applyFont(enforcedCombo, "BASE_TEXT_FONT");
			enforcedCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			enforcedCombo.add("ENFORCED");
			enforcedCombo.add("NOT ENFORCED");
			enforcedCombo.select(0);
			enforcedCombo.setEnabled(false);
			
			enforcedCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					if(((Button)e.getSource()).getSelection()){
						enforcedCombo.setEnabled(true);
					} else {
						enforcedCombo.setEnabled(false);
					}
				}
			}); 
			
			queryOptimizationCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(queryOptimizationCheck, "BASE_TEXT_FONT");
			queryOptimizationCheck.setText("ENABLE QUERY OPTIMIZATION");
			// The query-optimization box has no partner field, so it spans both grid columns on a
			// row of its own.
			GridData columnSplit = new GridData(SWT.FILL, SWT.FILL, true, false);
			columnSplit.horizontalSpan=2;
			queryOptimizationCheck.setLayoutData(columnSplit);
			
		}
		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("REFERENCES ");
			// The table name is always written, even when empty.
			result.append(tableNameText.getText() +" ");
			
			if(columnsCheck.getSelection()) {
				result.append("( "+columnsText.getText()+" ) ");
			}
			
			if(onDeleteCheck.getSelection()) {
				result.append("ON DELETE ");
				result.append(onDeleteCombo.getText() +" ");
			}
			
			if(enforcedCheck.getSelection()) {
				// Only the combo text is written, so a ticked box yields either ENFORCED or NOT
				// ENFORCED, never the box label.
				result.append(enforcedCombo.getText() +" ");
			}
			
			if(queryOptimizationCheck.getSelection()) {
				// The check box's own label is used as the clause text, so changing that label
				// changes the generated SQL.
				result.append(queryOptimizationCheck.getText() +" ");
			}
			
			// Example: table dept, ON DELETE ticked with CASCADE, and query optimization ticked
			// gives "REFERENCES DEPT ON DELETE CASCADE ENABLE QUERY OPTIMIZATION ".
			return result.toString().toUpperCase();
		}
	}
	
	/**
	 * Sub-panel for the check-constraint kind, laid out like the unique one with an optional name
	 * and a free-text condition.
	 */
	private class ResultDialog extends Composite {
		private Button nameCheck;
		private Text nameText;
		private Text conditionText;

		public ResultDialog(Composite parent, int style) {
			super(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.createControls(this);
		}

		private void createControls(Composite parent) {

			final Group g = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(g, "BASE_TEXT_FONT");
			g.setText(CHECK_CONSTRAINT);
			g.setLayout(new GridLayout(2, false));
			g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			nameCheck = new Button(g, SWT.CHECK);
			ResourceFactory.applyFont(nameCheck, "BASE_TEXT_FONT");
			nameCheck.setText("Constraint Name");

			nameText = new Text(g, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			nameText.setEditable(false);
			nameText.setEnabled(false);
			nameCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					if(((Button)e.getSource()).getSelection()){
						nameText.setEditable(true);
						nameText.setEnabled(true);
					} else {
						nameText.setEditable(false);
						nameText.setEnabled(false);
					}
				}
			});
			Label l = new Label(g, SWT.NONE);
			l.setText("Check Condition");
			ResourceFactory.applyFont(l, "BASE_TEXT_FONT");

			conditionText = new Text(g, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(conditionText, "BASE_TEXT_FONT");
			conditionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			{
				if(nameCheck.getSelection()) {
					result.append("CONSTRAINT ");
					// Here only the name is upper-cased, and no final toUpperCase follows.
					// Example: name c1 and condition salary > 0 give "CONSTRAINT C1 CHECK ( salary
					// > 0 ) ".
					result.append(nameText.getText().toUpperCase() +" ");
				}
				
				result.append("CHECK ");
				result.append("( "+ conditionText.getText()+" ) ");

			}
			return result.toString();
		}
	}
}
