/*
 * Builds the Options tab of an import dialog and turns its widgets into clause text. The
 * constructor lays out label and control pairs in a two-column grid on a composite owned by the
 * tab folder. Both combos start on the noChoice entry and keep their paired text field disabled
 * until a real value is picked. widgetSelected refills the USE METHOD combo according to the ASC,
 * DEL, WSF or IXF text of whichever combo fires it. getMethodString and getOptionString read the
 * current widget state and return space-separated fragments, or an empty string when nothing is
 * set.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportOptionTabItem extends CTabItem implements  SelectionListener{		
	private Combo useMethodCombo = null;
	private Text methodColumnText = null;
	
	private Combo countOptionCombo = null;
	private Text countText = null;
	
	private Text rowCountText = null;
	private Text warningCountText = null;
	private Button noTimeoutBtn  = null;
	private Button messgeOnServerBtn =null;
	/**
	 * First entry of both combos. Listeners and the string builders compare against it with
	 * equals, so it must match the text added to the combos exactly.
	 */
	private String  noChoice = "(No Choice)";
	
	public ImportOptionTabItem(CTabFolder parent, int style) {
		super(parent, style);
		this.setText(NLS_Constants.LABEL_OPTION);
		this.setToolTipText(NLS_Constants.LABEL_OPTION);
		
		// SWT requires a tab item's control to be a child of the folder, so the composite is
		// created on the folder rather than on the item.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 5;
		layout.marginTop = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		this.createOptionInfo(composite); 
		this.setControl(composite);
	}
	
	private void createOptionInfo(Composite parent){
		// USE method
		Group methodGroup = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(methodGroup,"BASE_TEXT_FONT");
		methodGroup.setText(NLS_Constants.GROUP_Method_Option);
		methodGroup.setLayout(new GridLayout(2,false));
		GridData gd = null;
		gd = new GridData(SWT.FILL,SWT.FILL,true,false);
		// The group spans both grid columns, so every label and control pair added to parent
		// afterwards starts on a new row.
		gd.horizontalSpan = 2;		
		methodGroup.setLayoutData(gd);
			// use method
				CLabel useMethodLabel = new CLabel(methodGroup,SWT.SHADOW_NONE);
				useMethodLabel.setText("USE METHOD");
				ResourceFactory.applyFont(useMethodLabel,"BASE_TEXT_FONT");
				
				useMethodCombo = new Combo(methodGroup,SWT.FLAT | SWT.READ_ONLY);
				ResourceFactory.applyFont(useMethodCombo,"BASE_TEXT_FONT");			
				useMethodCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
				useMethodCombo.add(noChoice);
				useMethodCombo.add("L");
				useMethodCombo.select(0);
				
				useMethodCombo.addSelectionListener(new SelectionAdapter(){

					/* (non-Javadoc)
					 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
					 */
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						Combo cb = (Combo) e.getSource();
						// A disabled combo counts as no choice, so the column field cannot be
						// enabled while no method applies.
						if( !cb.getEnabled() || cb.getText().equals(noChoice)){
							methodColumnText.setEnabled(false);
						}else{
							methodColumnText.setEnabled(true);
						}
					}
					
				});
				// METHOD COLUMN
				CLabel methodColumnLabel = new CLabel(methodGroup,SWT.SHADOW_NONE);
				methodColumnLabel.setText("METHOD COLUMNS");
				ResourceFactory.applyFont(methodColumnLabel,"BASE_TEXT_FONT");
				
				methodColumnText = new Text(methodGroup, SWT.SINGLE|SWT.BORDER);
				ResourceFactory.applyFont(methodColumnText,"BASE_TEXT_FONT");			
				methodColumnText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
				methodColumnText.setEnabled(false);
		
		// count option
		 CLabel countOptionLabel = new CLabel(parent,SWT.SHADOW_NONE);
		 countOptionLabel.setText("Count Option");
		 ResourceFactory.applyFont(countOptionLabel,"BASE_TEXT_FONT");
		 Composite optionInfoComposite = new Composite(parent,SWT.NONE);
		 // Equal-width columns give the count combo and its number field the same width within the
		 // single grid cell beside the label.
		 GridLayout layout = new GridLayout(2,true);
		 layout.horizontalSpacing = 5;
		 layout.verticalSpacing = 0;
		 layout.marginHeight = 0;
		 layout.marginWidth = 0;
		 optionInfoComposite.setLayout(layout);
		 optionInfoComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		 	// RESTARTCOUNT or SKIPCOUNT
		 	countOptionCombo = new Combo(optionInfoComposite,SWT.FLAT | SWT.READ_ONLY);
		 	ResourceFactory.applyFont(countOptionCombo,"BASE_TEXT_FONT" );
		 	countOptionCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		 	countOptionCombo.add(noChoice);
		 	countOptionCombo.add("RESTARTCOUNT");
		 	countOptionCombo.add("SKIPCOUNT");
		 	countOptionCombo.select(0);
		 	countOptionCombo.addSelectionListener(new SelectionAdapter(){

		 		/* (non-Javadoc)
		 		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 		 */
		 		public void widgetSelected(SelectionEvent e) {
		 			super.widgetSelected(e);
		 			Combo cb = (Combo) e.getSource();
		 			// The count field is usable only while RESTARTCOUNT or SKIPCOUNT is selected;
		 			// returning to noChoice disables it but keeps whatever text it holds.
		 			if( cb.getText().equals(noChoice)){
		 				countText.setEnabled(false);
		 			}else{
		 				countText.setEnabled(true);
		 			}
		 		}
		 		
		 	});
		 	
		 	countText = new Text(optionInfoComposite,SWT.SINGLE|SWT.BORDER);
		 	ResourceFactory.applyFont(countText,"BASE_TEXT_FONT");
		 	countText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		 	countText.setEnabled(false);
				
				
				// ROWCOUNT
				CLabel rowCountLabel = new CLabel(parent,SWT.SHADOW_NONE);
				rowCountLabel.setText("ROWCOUNT");
				ResourceFactory.applyFont(rowCountLabel,"BASE_TEXT_FONT");
				
				rowCountText = new Text(parent, SWT.SINGLE|SWT.BORDER);
				ResourceFactory.applyFont(rowCountText,"BASE_TEXT_FONT");			
				rowCountText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
				// WARNINGCOUNT
				CLabel warningCountLabel = new CLabel(parent,SWT.SHADOW_NONE);
				warningCountLabel.setText("WARNINGCOUNT");
				ResourceFactory.applyFont(warningCountLabel,"BASE_TEXT_FONT");
				
				warningCountText = new Text(parent, SWT.SINGLE|SWT.BORDER);
				ResourceFactory.applyFont(warningCountText,"BASE_TEXT_FONT");			
				warningCountText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
				// NOTIMEOUT
				CLabel notimeoutLabel = new CLabel(parent,SWT.SHADOW_NONE);
				notimeoutLabel.setText("NOTIMEOUT");
				ResourceFactory.applyFont(notimeoutLabel,"BASE_TEXT_FONT");
				
				noTimeoutBtn = new Button(parent,SWT.CHECK);
				ResourceFactory.applyFont(noTimeoutBtn,"BASE_TEXT_FONT");
				
				
				// MESSAGES ON SERVER
				CLabel messageOnServerLabel = new CLabel(parent,SWT.SHADOW_NONE);
				messageOnServerLabel.setText("MESSAGES ON SERVER");
				ResourceFactory.applyFont(messageOnServerLabel,"BASE_TEXT_FONT");
				
				messgeOnServerBtn = new Button(parent,SWT.CHECK);
				ResourceFactory.applyFont(messgeOnServerBtn,"BASE_TEXT_FONT");			
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Assumes the event source is a Combo; any other source throws ClassCastException. Text
		// other than the four listed values leaves the method combo unchanged.
		Combo cb = (Combo) e.getSource();
		
		if(cb.getText().equals("ASC")){
			useMethodCombo.setEnabled(true);
			useMethodCombo.removeAll();
			useMethodCombo.add(noChoice);
			useMethodCombo.add("L");
			useMethodCombo.select(0);
		}else if(cb.getText().equals("DEL")){
			useMethodCombo.setEnabled(true);
			useMethodCombo.removeAll();
			useMethodCombo.add(noChoice);
			useMethodCombo.add("P");
			useMethodCombo.select(0);
		}else if(cb.getText().equals("WSF")){
			useMethodCombo.setEnabled(false);
			methodColumnText.setEnabled(false);
			// For WSF the combo is left empty and disabled, so its text is "" and
			// getMethodString's length check then suppresses the METHOD clause.
			useMethodCombo.removeAll();
		}else if(cb.getText().equals("IXF")){
			useMethodCombo.setEnabled(true);
			useMethodCombo.removeAll();
			useMethodCombo.add(noChoice);
			useMethodCombo.add("N");
			useMethodCombo.add("P");
			useMethodCombo.select(0);
		}
		// Every refill resets selection to noChoice or empties the combo, so the column field is
		// disabled to match.
		methodColumnText.setEnabled(false);
	}

	/**
	 * @return Returns the MESSAGES ON SERVER check button.
	 */
	public Button getMessageOnSvrBtn() {
		return messgeOnServerBtn;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * Returns "METHOD <letter> <columns> " only when a letter is selected. For example, L with the
	 * column field "c" gives "METHOD L c ". With noChoice or an emptied combo it returns "".
	 */
	public String getMethodString(){
		StringBuffer sb = new StringBuffer();
		if(!useMethodCombo.getText().equals(noChoice) && useMethodCombo.getText().length()>0){
			sb.append("METHOD "+useMethodCombo.getText()+" ");
			sb.append(methodColumnText.getText()+" ");
		}
		
		return sb.toString();
	}
	/**
	 * Fragments are appended in a fixed order: count option, ROWCOUNT, WARNINGCOUNT, NOTIMEOUT,
	 * MESSAGES ON SERVER. For example, SKIPCOUNT "10", rowcount "50" and NOTIMEOUT checked give
	 * "SKIPCOUNT 10 ROWCOUNT 50 NOTIMEOUT ".
	 */
	public String getOptionString(){
		StringBuffer sb = new StringBuffer();
		if(!countOptionCombo.getText().equals(noChoice)){
			sb.append(countOptionCombo.getText()+" ");
			sb.append(countText.getText()+" ");			
		}
		
		// Only an empty field is skipped; the text is appended as typed, without trimming or
		// numeric checks.
		if(rowCountText.getText().length()>0){
			sb.append("ROWCOUNT ");
			sb.append(rowCountText.getText()+" ");
		}
		if(warningCountText.getText().length()>0){
			sb.append("WARNINGCOUNT ");
			sb.append(warningCountText.getText()+" ");
		}
		
		if(this.noTimeoutBtn.getSelection())
			sb.append("NOTIMEOUT ");
		if(this.messgeOnServerBtn.getSelection())
			sb.append("MESSAGES ON SERVER ");
		
		
		return sb.toString();
	}
}
