/*
 * Builds the add-constraint panel: a read-only combo picks a unique, referential or check
 * constraint, and one matching option panel sits below it in optionComposite. Choosing a different
 * combo entry disposes the current panel, creates the matching one, then reapplies theme colours
 * and lays out the parent again. Each inner panel builds its clause fragment from its widgets in
 * its own toString, and the outer toString passes that result through unchanged. In every panel, a
 * check box enables the field beside it, and that check box's selection also decides whether the
 * field's text goes into the fragment. Unique and referential fragments are upper-cased as a
 * whole, while check fragments keep the case the user typed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.constraint;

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
 * Lets the user pick a constraint type and shows the matching option panel below the combo.
 * toString gives the SQL fragment of whichever panel is current.
 */
public class AddConstraintComposite extends Composite
{
	/**
	 * These three strings serve as the combo entries, the group titles of the panels and the keys
	 * the selection listener compares against, so editing one changes all three uses together.
	 */
	private static final String UNIQUE_CONSTRAINT = "unique-constraint";
	private static final String REFERENTIAL_CONSTRAINT = "referential-constraint";
	private static final String CHECK_CONSTRAINT = "check-constraint";
	
	/**
	 * Holds the one option panel that is live at a time. The constructor creates it after the
	 * combo, and the selection listener replaces it.
	 */
	private Composite optionComposite;
	
	public AddConstraintComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		
		// A single column stacks the combo above the option panel, so the new panel always lands
		// below the combo.
		GridLayout gridLayout = new GridLayout(1, false);
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createComposite(this);
	}
	
	private void createComposite(final Composite parent)
	{
		final Combo optionCombo = new Combo(parent, SWT.READ_ONLY);
		optionCombo.add(UNIQUE_CONSTRAINT);
		optionCombo.add(REFERENTIAL_CONSTRAINT);
		optionCombo.add(CHECK_CONSTRAINT);
		// Index 0 is the unique entry, which matches the UniqueComposite created at the end of
		// this method, so the combo and the panel agree before any selection event.
		optionCombo.select(0);
		ResourceFactory.applyFont(optionCombo, "BASE_TEXT_FONT");
		
		optionCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				
				Combo combo = (Combo)e.getSource();
				String text = combo.getText();
				
				// Replace the option panel only when the selected constraint type changes
				if(text.equals(UNIQUE_CONSTRAINT))
				{
					// Picking the entry that is already shown leaves the panel in place, so text
					// the user typed in it is kept.
					if(!(optionComposite instanceof UniqueComposite))
					{
						// The old panel is disposed before the new one is created under the same
						// parent, so the parent never holds two option panels and the new one
						// takes the row below the combo.
						optionComposite.dispose();
						optionComposite = new UniqueComposite(parent, SWT.NONE);
					}
				}
				else if(text.equals(REFERENTIAL_CONSTRAINT))
				{
					if(!(optionComposite instanceof ReferentialComposite))
					{
						optionComposite.dispose();
						optionComposite = new ReferentialComposite(parent, SWT.NONE);
					}
				}
				else if(text.equals(CHECK_CONSTRAINT))
				{
					if(!(optionComposite instanceof CheckComposite))
					{
						optionComposite.dispose();
						optionComposite = new CheckComposite(parent, SWT.NONE);
					}
				}
				
				// A child created after the first layout gets no theme colour or size until this
				// runs, so without these two calls the new panel would not appear correctly.
				ResourceFactory.applyThemeCompositeColor(parent);
				parent.layout();
			}
		});
		
		// The first panel is created only after the listener is attached, but the listener runs
		// only on user selection, by which time optionComposite is already set.
		optionComposite = new UniqueComposite(parent, SWT.NONE);
	}
	
	/**
	 * Returns the fragment of the current panel as that panel produced it. For example, a check
	 * condition of name = 'a' comes out as name = 'a'.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		// The result depends entirely on which panel is current, so it changes whenever the combo
		// selection changes.
		sb.append(optionComposite.toString());
		
		return sb.toString();
	}
	
	/**
	 * Two-column group holding an optional constraint name, a key type of PRIMARY KEY or UNIQUE,
	 * and a free-text column list.
	 */
	private class UniqueComposite extends Composite
	{
		private Button constNameBtn;
		private Text constNameText;
		private Combo uniqueOptionCombo;
		private Text columnNameText;
		
		public UniqueComposite(Composite parent, int style)
		{
			super(parent, SWT.NONE);
			
			GridLayout gridLayout = new GridLayout(1, false);
			// Zero margins let the group line up with the combo above it instead of being
			// indented.
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.createUniqueComposite(this);
		}
		
		private void createUniqueComposite(Composite parent)
		{
			Group group = new Group(parent, SWT.NONE);
			group.setText(UNIQUE_CONSTRAINT);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			
			this.constNameBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.constNameBtn, "BASE_TEXT_FONT");
			this.constNameBtn.setText("Constraint Name");
			
			this.constNameText = new Text(group, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(this.constNameText, "BASE_TEXT_FONT");
			this.constNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The name field starts disabled to match the unchecked box; the listener below keeps
			// the two in step on every toggle.
			this.constNameText.setEditable(false);
			this.constNameText.setEnabled(false);
			this.constNameBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					Button btn = (Button)e.getSource();
					if(btn.getSelection())
					{
						constNameText.setEditable(true);
						constNameText.setEnabled(true);
					}
					else
					{
						constNameText.setEditable(false);
						constNameText.setEnabled(false);
					}
				}
			});
			
			Label label = new Label(group, SWT.NONE);
			label.setText("Key Type");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			this.uniqueOptionCombo = new Combo(group, SWT.READ_ONLY | SWT.LEFT);
			ResourceFactory.applyFont(this.uniqueOptionCombo, "BASE_TEXT_FONT");
			this.uniqueOptionCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Entries are SQL keywords that toString copies into the fragment verbatim.
			this.uniqueOptionCombo.add("PRIMARY KEY");
			this.uniqueOptionCombo.add("UNIQUE");
			this.uniqueOptionCombo.select(0);
			
			Label label1 = new Label(group, SWT.NONE);
			label1.setText("Columns");
			ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
			
			this.columnNameText = new Text(group, SWT.BORDER | SWT.LEFT);
			this.columnNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ResourceFactory.applyFont(this.columnNameText, "BASE_TEXT_FONT");
		}
		
		/**
		 * With the box ticked, name pk1, PRIMARY KEY and columns id, name, this gives "CONSTRAINT
		 * PK1 PRIMARY KEY ( ID, NAME ) ". Unticked with column id, it gives "PRIMARY KEY ( ID ) ".
		 * An empty column field still gives "PRIMARY KEY (  ) ".
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			// The name is included based on the check box, not on whether the field holds text, so
			// a ticked box with an empty field yields "CONSTRAINT  ".
			if(this.constNameBtn.getSelection())
			{
				sb.append("CONSTRAINT ");
				sb.append(this.constNameText.getText() + " ");
			}
			
			sb.append(this.uniqueOptionCombo.getText() + " ");
			sb.append("( " + this.columnNameText.getText() + " ) ");
			
			// Upper-casing covers the whole fragment, including the constraint name and column
			// names the user typed.
			return sb.toString().toUpperCase();
		}
	}
	
	/**
	 * Two-column group for a foreign-key reference. The table name is always emitted; columns, ON
	 * DELETE, the enforcement clause and query optimization are each added only when their check
	 * box is ticked.
	 */
	private class ReferentialComposite extends Composite
	{
		private Text tableNameText;
		private Button columnNameBtn;
		private Text columnNameText;
		private Button onDeleteBtn;
		private Combo onDeleteCombo;
		private Button enforcedBtn;
		private Combo enforcedCombo;
		private Button enableQueryOptBtn;
		
		public ReferentialComposite(Composite parent, int style)
		{
			super(parent, SWT.NONE);
			
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.createReferentialComposite(this);
		}
		
		private void createReferentialComposite(Composite parent)
		{
			Group group = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			group.setText(REFERENTIAL_CONSTRAINT);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label label = new Label(group, SWT.NONE);
			label.setText("Table Name");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			this.tableNameText = new Text(group, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(this.tableNameText, "BASE_TEXT_FONT");
			this.tableNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// The check box takes the label cell of its row, so ticking it both enables the column
			// field and adds the column list to the fragment.
			this.columnNameBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.columnNameBtn, "BASE_TEXT_FONT");
			this.columnNameBtn.setText("Columns");
			
			this.columnNameText = new Text(group, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(this.columnNameText, "BASE_TEXT_FONT");
			this.columnNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			this.columnNameText.setEditable(false);
			this.columnNameText.setEnabled(false);
			this.columnNameBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					Button btn = (Button)e.getSource();
					if(btn.getSelection())
					{
						columnNameText.setEditable(true);
						columnNameText.setEnabled(true);
					}
					else
					{
						columnNameText.setEditable(false);
						columnNameText.setEnabled(false);
					}
				}
			});
			
			this.onDeleteBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.onDeleteBtn, "BASE_TEXT_FONT");
			this.onDeleteBtn.setText("ON DELETE");
			
			this.onDeleteCombo = new Combo(group, SWT.READ_ONLY);
			ResourceFactory.applyFont(this.onDeleteCombo, "BASE_TEXT_FONT");
			this.onDeleteCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Both option combos start disabled with a default selection, so ticking the box alone
			// already yields a valid keyword (RESTRICT or ENFORCED).
			this.onDeleteCombo.setEnabled(false);
			this.onDeleteCombo.add("RESTRICT");
			this.onDeleteCombo.add("NO ACTION");
			this.onDeleteCombo.add("CASCADE");
			this.onDeleteCombo.add("SET NULL");
			this.onDeleteCombo.select(0);
			this.onDeleteBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					Button btn = (Button)e.getSource();
					if(btn.getSelection())
					{
						onDeleteCombo.setEnabled(true);
					}
					else
					{
						onDeleteCombo.setEnabled(false);
					}
				}
			});
			
			this.enforcedBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.enforcedBtn, "BASE_TEXT_FONT");
			this.enforcedBtn.setText("ENFORCED");
			
			this.enforcedCombo = new Combo(group, SWT.READ_ONLY);
			ResourceFactory.applyFont(this.enforcedCombo, "BASE_TEXT_FONT");
			this.enforcedCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			this.enforcedCombo.add("ENFORCED");
			this.enforcedCombo.add("NOT ENFORCED");
			this.enforcedCombo.select(0);
			this.enforcedCombo.setEnabled(false);
			this.enforcedBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					Button btn = (Button)e.getSource();
					if(btn.getSelection())
					{
						enforcedCombo.setEnabled(true);
					}
					else
					{
						enforcedCombo.setEnabled(false);
					}
				}
			});
			
			this.enableQueryOptBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.enableQueryOptBtn, "BASE_TEXT_FONT");
			this.enableQueryOptBtn.setText("ENABLE QUERY OPTIMIZATION");
			// A span of 2 gives this check box a full row of the two-column grid, since it has no
			// field beside it.
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.horizontalSpan = 2;
			this.enableQueryOptBtn.setLayoutData(gridData);
		}
		
		/**
		 * With table dept, columns ticked as deptno, ON DELETE set to CASCADE and NOT ENFORCED
		 * chosen, this gives "REFERENCES DEPT ( DEPTNO ) ON DELETE CASCADE NOT ENFORCED ". With
		 * nothing ticked it gives "REFERENCES DEPT ".
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("REFERENCES ");
			sb.append(this.tableNameText.getText() + " ");
			
			if(this.columnNameBtn.getSelection())
			{
				sb.append("( " + this.columnNameText.getText() + " ) ");
			}
			
			if(this.onDeleteBtn.getSelection())
			{
				sb.append("ON DELETE ");
				sb.append(this.onDeleteCombo.getText() + " ");
			}
			
			// Only the combo text is added, and it already holds the whole keyword ("ENFORCED" or
			// "NOT ENFORCED"), so nothing is prefixed.
			if(this.enforcedBtn.getSelection())
			{
				sb.append(this.enforcedCombo.getText() + " ");
			}
			
			if(this.enableQueryOptBtn.getSelection())
			{
				// The check box's own label is used as the clause text, so changing that label
				// changes the generated SQL.
				sb.append(this.enableQueryOptBtn.getText() + " ");
			}
			
			return sb.toString().toUpperCase();
		}
	}
	
	/**
	 * Same optional name row as the unique panel, followed by one free-text check condition.
	 */
	private class CheckComposite extends Composite
	{
		private Button constNameBtn;
		private Text constNameText;
		private Text checkConditionText;
		
		public CheckComposite(Composite parent, int style)
		{
			super(parent, SWT.NONE);
			
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.setLayout(gridLayout);
			this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.createCheckComposite(this);
		}
		
		private void createCheckComposite(Composite parent)
		{
			Group group = new Group(parent, SWT.NONE);
			ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
			group.setText(CHECK_CONSTRAINT);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			this.constNameBtn = new Button(group, SWT.CHECK);
			ResourceFactory.applyFont(this.constNameBtn, "BASE_TEXT_FONT");
			this.constNameBtn.setText("Constraint Name");
			
			this.constNameText = new Text(group, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(this.constNameText, "BASE_TEXT_FONT");
			this.constNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			this.constNameText.setEditable(false);
			this.constNameText.setEnabled(false);
			this.constNameBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					super.widgetSelected(e);
					
					Button btn = (Button)e.getSource();
					if(btn.getSelection())
					{
						constNameText.setEditable(true);
						constNameText.setEnabled(true);
					}
					else
					{
						constNameText.setEditable(false);
						constNameText.setEnabled(false);
					}
				}
			});
			
			Label label = new Label(group, SWT.NONE);
			label.setText("Check Condition");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			this.checkConditionText = new Text(group, SWT.BORDER | SWT.LEFT);
			ResourceFactory.applyFont(this.checkConditionText, "BASE_TEXT_FONT");
			this.checkConditionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
		
		/**
		 * With the box ticked, name c1 and condition sal > 0, this gives "CONSTRAINT c1 CHECK (
		 * sal > 0 ) ". Without the name, only "CHECK ( sal > 0 ) " is produced.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			// As in the unique panel, the check box alone decides whether the name part is
			// written.
			if(this.constNameBtn.getSelection())
			{
				sb.append("CONSTRAINT ");
				sb.append(this.constNameText.getText() + " ");
			}
			
			sb.append("CHECK ");
			sb.append("( " + this.checkConditionText.getText() + " ) ");
			
			// No upper-casing here, so string literals in the condition keep their case.
			return sb.toString();
		}
	}
}
