/*
 * Shows a modal form for changing a DB2 for z/OS tablespace's options and turns the user's choices
 * into either a displayed ALTER TABLESPACE statement or an asynchronous SqlAction run. Each option
 * has a checkbox that gates its input, and only the options that are checked and non-blank go into
 * the parameter map that getParam builds. Callers must call setResult and setAction before the
 * dialog area is built, because the input builders read the model's current values and the
 * action's __DBNAME__ and __NAME__ parameters. Apply replaces the action's parameters with that
 * map and dispatches it. The result callback reports success or failure and, on success, refreshes
 * the parent composite when it is an ObjectBrowserComposite. Show Statement passes the same map to
 * makeSQL and displays the text without running it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.TablespaceAlterModel;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog whose widget fields are created in createDialogArea, so they stay null until the dialog
 * is opened. getParam, makeSQL and the checkbox listeners all read them after that point.
 */
public class AlterTablespaceDialog extends Dialog{
	/**
	 * Input widgets, one per ALTER option, except tablespaceText, which is a read-only display of
	 * the qualified tablespace name that makeSQL places after ALTER TABLESPACE.
	 */
	private Text tablespaceText = null;
	private Text bufferPoolText = null;
	private Combo lockSizeCombo = null;
	private Text lockMaxText = null;
	private Combo closeCombo = null;
	private Text freePageText = null;
	private Text pctFreeText = null;
	private Text priqtyText = null;
	private Text secqtyText = null;
	private Combo eraseCombo = null;
	private Combo compressCombo = null;
	private Combo gbpCache = null;
	private Combo lockPartCombo = null;
	private Text maxRowText = null;
	private Combo trackModCombo = null;
	/**
	 * Checkboxes, one per option input. A checkbox's listener enables its paired input, and
	 * getParam reads an input only while its checkbox is enabled and selected.
	 */
	private Button chkBufferPoolText = null;
	private Button chkLockSizeCombo = null;
	private Button chkLockMaxText = null;
	private Button chkCloseCombo = null;
	private Button chkFreePageText = null;
	private Button chkPctFreeText = null;
	private Button chkPriqtyText = null;
	private Button chkSecqtyText = null;
	private Button chkEraseCombo = null;
	private Button chkCompressCombo = null;
	private Button chkGbpCache = null;
	private Button chkLockPartCombo = null;
	private Button chkMaxRowText = null;
	private Button chkTrackModCombo = null;
	/**
	 * Supplies __DBNAME__ and __NAME__ when the name field is built. On Apply, its parameter map
	 * is replaced and it is dispatched.
	 */
	private SqlAction action = null;
	/**
	 * Holds this dialog so the anonymous listener and target classes can reach getShell for their
	 * message boxes.
	 */
	private AlterTablespaceDialog self = null;
	/**
	 * Built by setResult and read only while the inputs are created, to prefill each field and
	 * select each combo value.
	 */
	private TablespaceAlterModel model = null;
	/**
	 * Receives a refresh through eventProcessGoButton after a successful Apply, but only when it
	 * is an ObjectBrowserComposite.
	 */
	private Composite parentComposite = null;
	
	/**
	 * Only the parent shell is passed on to Dialog, and the style argument is not stored. self is
	 * set here so the inner classes created later can use it.
	 */
	public AlterTablespaceDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}
	
	/**
	 * Builds a four-column grid: left labels, left inputs, right labels, right inputs. The theme
	 * colour and base font are applied to the parent afterwards so that they reach every child
	 * created by createDialogItemCompo.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
	    // There are four columns because createDialogItemCompo adds exactly four child composites.
	    // Zero spacing with 5-pixel outer margins keeps the columns tight.
	    GridLayout gridLayout = new GridLayout(4, false);
	  	gridLayout.horizontalSpacing = 0+0;
	  	gridLayout.verticalSpacing = 0+0;
	  	gridLayout.marginTop = 0+5;
	  	gridLayout.marginBottom = 0+5;
	  	gridLayout.marginLeft = 0+5;
	  	gridLayout.marginRight = 0+5;
	  	gridLayout.marginHeight = 0+0;
	  	gridLayout.marginWidth = 0+0;
	  	composite.setLayout(gridLayout);

	  	// Every widget must exist before the theme and font calls below, otherwise they would miss
	  	// it.
	  	createDialogItemCompo(composite);
	    
	    //Editor Theme Apply
	    ResourceFactory.applyThemeCompositeColor(parent);
	    ResourceFactory.applyFont(parent, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    
	    return composite;
	}
	
	/**
	 * GridLayout places children in creation order, so this call order decides which column each
	 * composite lands in. Swapping two calls would put labels beside the wrong inputs.
	 */
	private void createDialogItemCompo(Composite parent){
		createDialogLeftItem(parent);
	    createDialogLeftInput(parent);
	    createDialogRightItem(parent);
	    createDialogRightInput(parent);
	}
	
	/**
	 * Builds the left label column as one right-aligned label per row. Each label uses a vertical
	 * indent of 16 (15+1), and the first uses 10, so that the labels line up roughly with the
	 * checkbox and input rows built in createDialogLeftInput.
	 */
	private void createDialogLeftItem(Composite parent){
		int indentSize = 15+1;
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(1, true);
	  	gridLayout.horizontalSpacing = 0+0;
	  	gridLayout.verticalSpacing = 0+0;
	  	gridLayout.marginTop = 0+0;
	  	gridLayout.marginBottom = 0+0;
	  	gridLayout.marginLeft = 0+0;
	  	gridLayout.marginRight = 0+0;
	  	gridLayout.marginHeight = 0+0;
	  	gridLayout.marginWidth = 0+10;
	  	composite.setLayout(gridLayout);
	  	composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	  	
	  	// TABLESPACE_NAME
	  	Label label = new Label(composite, SWT.NONE);
	  	// The top label uses a fixed 10-pixel indent rather than indentSize, because it faces the
	  	// taller read-only name field, which itself has a 7-pixel indent.
	  	GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	label.setText("DB.TSNAME"); //$NON-NLS-1$
	  	
	  	gridData.verticalIndent = 10;
	  	label.setLayoutData(gridData);    
	    ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	  	// BUFFERPOOL
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("BUFFERPOOL"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
		
		// LOCKSIZE
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("LOCKSIZE"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // LOCKMAX
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("LOCKMAX"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // CLOSE
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("CLOSE"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // FREEPAGE
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("FREEPAGE"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // PCTFREE
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("PCTFREE"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // PRIQTY
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("PRIQTY"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // SECQTY
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("SECQTY"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	    
	}
	
	/**
	 * Builds the left input column as a two-column grid of checkbox plus input for BUFFERPOOL
	 * through SECQTY, under a name field that spans both columns. It reads model getters and the
	 * action's parameter map. SWT's Text.setText, Combo.add and Combo.indexOf reject null
	 * arguments, so those getters must return non-null strings.
	 */
	private void createDialogLeftInput(Composite parent){
		int indentSize = 8+1;
		int inputTextSize = 100;
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(2, false);
	  	gridLayout.horizontalSpacing = 0+0;
	  	gridLayout.verticalSpacing = 0+0;
	  	gridLayout.marginTop = 0+0;
	  	gridLayout.marginBottom = 0+0;
	  	gridLayout.marginLeft = 0+0;
	  	gridLayout.marginRight = 0+0;
	  	gridLayout.marginHeight = 0+0;
	  	gridLayout.marginWidth = 0+10;
	  	composite.setLayout(gridLayout);
	  	composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	  	
	    // TABLESPACE_NAME
	  	tablespaceText = new Text(composite, SWT.READ_ONLY|SWT.BORDER);
	  	tablespaceText.setEditable(false);
	  	tablespaceText.setEnabled(true);
	  	GridData layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData.widthHint = inputTextSize+20;
	  	layoutData.verticalIndent = 7;
	  	// Spanning both columns lets the name field occupy the checkbox column as well, so the
	  	// checkbox/input pairs that follow start on a fresh row.
	  	layoutData.horizontalSpan = 2;
	  	tablespaceText.setLayoutData(layoutData);
	  	ResourceFactory.applyFont(tablespaceText, "BASE_TEXT_FONT");  //$NON-NLS-1$
	  	tablespaceText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	  	// The displayed name is the database and tablespace parameters joined by a dot; for
	  	// example, DB1 and TS1 give DB1.TS1. If a key is absent, string concatenation inserts the
	  	// word null.
	  	tablespaceText.setText((String)action.getParameterMap().get("__DBNAME__")+"."+(String)action.getParameterMap().get("__NAME__"));  //$NON-NLS-1$
	  	tablespaceText.setToolTipText((String)action.getParameterMap().get("__DBNAME__")+"."+(String)action.getParameterMap().get("__NAME__"));  //$NON-NLS-1$
	  
	    // BUFFERPOOL
	  	chkBufferPoolText = new Button(composite, SWT.CHECK);
	  	GridData layoutData1 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData1.verticalIndent = indentSize+1;
	  	chkBufferPoolText.setLayoutData(layoutData1);
	  	// Ticking the checkbox sets both enabled and editable on the text from the checkbox state.
	  	// Unticking clears both, so the field's text is kept but is ignored by getParam.
	  	chkBufferPoolText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				bufferPoolText.setEnabled(chkBufferPoolText.getSelection());
				bufferPoolText.setEditable(chkBufferPoolText.getSelection());
			}
		});
	  	ResourceFactory.applyFont(chkBufferPoolText, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	  	// The final state after these four calls is disabled and not editable, the same starting
	  	// state as every other option input.
	  	bufferPoolText = new Text(composite, SWT.SINGLE|SWT.BORDER);
	  	bufferPoolText.setEditable(true);
	  	bufferPoolText.setEnabled(true);
	  	bufferPoolText.setEnabled(false);
	  	bufferPoolText.setEditable(false);
	  	GridData layoutData2 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData2.widthHint = inputTextSize-7;
	  	layoutData2.verticalIndent = indentSize+1;
	  	bufferPoolText.setLayoutData(layoutData2);
	  	ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	bufferPoolText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	// The field is prefilled with the current value, so ticking the checkbox and pressing
	  	// Apply without typing re-sends the existing value.
	  	bufferPoolText.setText(model.getBufferPool());
	  	bufferPoolText.setFocus();
	  	
	    // LOCKSIZE
	  	chkLockSizeCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkLockSizeCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData3 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData3.verticalIndent = indentSize+1;
	  	chkLockSizeCombo.setLayoutData(layoutData3);
	  	chkLockSizeCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				lockSizeCombo.setEnabled(chkLockSizeCombo.getSelection());
			}
		});
	  	
	    // The read-only combo limits the choice to its list items, so the value sent is always one
	    // of these items or the model's own value appended below.
	    lockSizeCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    lockSizeCombo.setEnabled(false);
	    GridData layoutData4 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData4.widthHint = inputTextSize-29;
	    layoutData4.verticalIndent = indentSize+1;
	    lockSizeCombo.setLayoutData(layoutData4);
	    ResourceFactory.applyFont(lockSizeCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    lockSizeCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    lockSizeCombo.add("ANY"); //$NON-NLS-1$
	    lockSizeCombo.add("LOB"); //$NON-NLS-1$
	    lockSizeCombo.add("PAGE"); //$NON-NLS-1$
	    lockSizeCombo.add("ROW"); //$NON-NLS-1$
	    lockSizeCombo.add("TABLESPACE"); //$NON-NLS-1$
	    lockSizeCombo.add("TABLE"); //$NON-NLS-1$
	    // If the model's current lock size is not among the fixed items, it is appended so select
	    // can find it. For example, a value of XYZ becomes item 6 after the six fixed entries and
	    // is then selected.
	    if(lockSizeCombo.indexOf(model.getLockSize())==-1){
	    	lockSizeCombo.add(model.getLockSize());
	    }
	    lockSizeCombo.select(lockSizeCombo.indexOf(model.getLockSize()));
	    
	    // LOCKMAX
	  	chkLockMaxText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkLockMaxText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData5 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData5.verticalIndent = indentSize+1;
	  	chkLockMaxText.setLayoutData(layoutData5);
	  	chkLockMaxText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				lockMaxText.setEnabled(chkLockMaxText.getSelection());
				lockMaxText.setEditable(chkLockMaxText.getSelection());
			}
		});
	  	
	  	// Starts disabled and non-editable like the other text inputs; only chkLockMaxText's
	  	// listener unlocks it.
	  	lockMaxText = new Text(composite, SWT.SINGLE|SWT.BORDER);
	  	lockMaxText.setEditable(false);
	  	lockMaxText.setEnabled(false);
	  	GridData layoutData6 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData6.widthHint = inputTextSize-7;
	  	layoutData6.verticalIndent = indentSize-1;
	  	lockMaxText.setLayoutData(layoutData6);
	  	ResourceFactory.applyFont(lockMaxText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	lockMaxText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	lockMaxText.setText(model.getLockMax());
	  	lockMaxText.setFocus();
	  	
	    // CLOSE
	  	chkCloseCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkCloseCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData7 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData7.verticalIndent = indentSize+1;
	  	chkCloseCombo.setLayoutData(layoutData7);
	  	chkCloseCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				closeCombo.setEnabled(chkCloseCombo.getSelection());
			}
		});
	  	
	    closeCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    closeCombo.setEnabled(false);
	    GridData layoutData8 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData8.widthHint = inputTextSize-29;
	    layoutData8.verticalIndent = indentSize+1;
	    closeCombo.setLayoutData(layoutData8);
	    ResourceFactory.applyFont(closeCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    closeCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    closeCombo.add("YES"); //$NON-NLS-1$
	    closeCombo.add("NO"); //$NON-NLS-1$
	    // The same append-if-missing step as LOCKSIZE: a model value other than YES or NO becomes
	    // a third item and is the one selected.
	    if(closeCombo.indexOf(model.getClose())==-1){
	    	closeCombo.add(model.getClose());
	    }
	    closeCombo.select(closeCombo.indexOf(model.getClose()));
	    
	    // FREEPAGE
	  	chkFreePageText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkFreePageText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData9 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData9.verticalIndent = indentSize+1;
	  	chkFreePageText.setLayoutData(layoutData9);
	  	chkFreePageText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				freePageText.setEnabled(chkFreePageText.getSelection());
				freePageText.setEditable(chkFreePageText.getSelection());
			}
		});
	  	
	  	// FREEPAGE and PCTFREE rows use indentSize (9) for the text but 10 for the checkbox, a
	  	// pixel offset that keeps the two controls visually aligned.
	  	freePageText = new Text(composite, SWT.SINGLE|SWT.BORDER);
	  	freePageText.setEditable(false);
	  	freePageText.setEnabled(false);
	  	GridData layoutData10 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData10.widthHint = inputTextSize-7;
	  	layoutData10.verticalIndent = indentSize;
	  	freePageText.setLayoutData(layoutData10);
	  	ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	freePageText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	// The text is prefilled from the model, which is what getParam sends if the box is ticked
	  	// without any editing.
	  	freePageText.setText(model.getFreePage());
	  	
	    // PCTFREE
	  	chkPctFreeText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkPctFreeText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData11 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData11.verticalIndent = indentSize+1;
	  	chkPctFreeText.setLayoutData(layoutData11);
	  	chkPctFreeText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				pctFreeText.setEnabled(chkPctFreeText.getSelection());
				pctFreeText.setEditable(chkPctFreeText.getSelection());
			}
		});
	  	
	  	pctFreeText = new Text(composite, SWT.SINGLE|SWT.BORDER);
	  	pctFreeText.setEditable(false);
	  	pctFreeText.setEnabled(false);
	  	GridData layoutData12 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData12.widthHint = inputTextSize-7;
	  	layoutData12.verticalIndent = indentSize;
	  	pctFreeText.setLayoutData(layoutData12);
	  	ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	pctFreeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	pctFreeText.setText(model.getPctFree());
	  	
	    // PRIQTY
	  	chkPriqtyText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkPriqtyText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData13 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData13.verticalIndent = indentSize+1;
	  	chkPriqtyText.setLayoutData(layoutData13);
	  	chkPriqtyText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				priqtyText.setEnabled(chkPriqtyText.getSelection());
				priqtyText.setEditable(chkPriqtyText.getSelection());
			}
		});

	  	// A nested two-column composite holds the PRIQTY text and its (K) unit label, so both sit
	  	// in the single input cell of this row. The 100-pixel width hint bounds the pair.
	  	Composite c = new Composite(composite, SWT.NONE);
	  	GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0+0;
        layout.verticalSpacing = 0+0;
        layout.marginTop = 0+0;
        layout.marginBottom = 0+0;
        layout.marginLeft = 0+0;
        layout.marginRight = 0+0;
        layout.marginHeight = 0+0; 
        layout.marginWidth = 0+0;
        c.setLayout(layout);  
        GridData layoutData14 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
        layoutData14.verticalIndent = indentSize+1;
        layoutData14.widthHint = 100;
	  	c.setLayoutData(layoutData14);
	  	
	  	priqtyText = new Text(c, SWT.SINGLE|SWT.BORDER);
	  	priqtyText.setEditable(false);
	  	priqtyText.setEnabled(false);
	  	// The variable is reused for a fresh GridData. The composite keeps the one it was given
	  	// earlier, so its indent and width hint are unaffected.
	  	layoutData14 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData14.widthHint = inputTextSize-25;
	  	priqtyText.setLayoutData(layoutData14);
	  	ResourceFactory.applyFont(priqtyText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	priqtyText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	// The value is sent exactly as typed, and the (K) label beside it is display text only, so
	  	// makeSQL adds no unit.
	  	priqtyText.setText(model.getPqty());
	  	
	  	Label text = new Label(c, SWT.NONE);
	  	text.setText("(K)");
	  	layoutData14 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData14.horizontalIndent = 0+0;
	  	text.setLayoutData(layoutData14);   
	    
	    // SECQTY
	  	chkSecqtyText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkSecqtyText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData15 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	// Unlike the other checkboxes, this one gets no vertical indent.
	  	chkSecqtyText.setLayoutData(layoutData15);
	  	chkSecqtyText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				secqtyText.setEnabled(chkSecqtyText.getSelection());
				secqtyText.setEditable(chkSecqtyText.getSelection());
			}
		});
	  	
	  	Composite secqty = new Composite(composite, SWT.NONE);
	  	GridLayout layout1 = new GridLayout(2, false);
        layout1.horizontalSpacing = 0+0;
        layout1.verticalSpacing = 0+0;
        layout1.marginTop = 0+0;
        layout1.marginBottom = 0+0;
        layout1.marginLeft = 0+0;
        layout1.marginRight = 0+0;
        layout1.marginHeight = 0+0; 
        layout1.marginWidth = 0+0;
        secqty.setLayout(layout1);  
        // This is the last left-hand row, and grabbing vertical space lets it absorb extra height
        // instead of stretching the rows above it.
        GridData layoutData16 = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, true);
        layoutData16.verticalIndent = indentSize;
        layoutData16.widthHint = 100;
        secqty.setLayoutData(layoutData16);
        
	  	secqtyText = new Text(secqty, SWT.SINGLE|SWT.BORDER);
	  	secqtyText.setEditable(false);
	  	secqtyText.setEnabled(false);
	  	layoutData16 = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, true);
	  	layoutData16.widthHint = inputTextSize-25;
	  	secqtyText.setLayoutData(layoutData16);
	  	ResourceFactory.applyFont(secqtyText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	secqtyText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	// The prefilled value and the (K) label follow the same pattern as PRIQTY.
	  	secqtyText.setText(model.getSqty());
	  	
	  	Label secText = new Label(secqty, SWT.NONE);
	  	secText.setText("(K)");
	  	layoutData16 = new GridData(SWT.END, SWT.CENTER, true, true);
	  	layoutData16.horizontalIndent = 0+0;
	  	secText.setLayoutData(layoutData16);  
	}
	
	/**
	 * Builds the right label column, mirroring createDialogLeftItem for the six options ERASE
	 * through TRACKMOD, with a 10-pixel first indent and 16 for the rest.
	 */
	private void createDialogRightItem(Composite parent){
		int indentSize = 15+1;	
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(1, true);
	  	gridLayout.horizontalSpacing = 0+0;
	  	gridLayout.verticalSpacing = 0+0;
	  	gridLayout.marginTop = 0+0;
	  	gridLayout.marginBottom = 0+0;
	  	gridLayout.marginLeft = 0+0;
	  	gridLayout.marginRight = 0+0;
	  	gridLayout.marginHeight = 0+0;
	  	gridLayout.marginWidth = 0+10;
	  	composite.setLayout(gridLayout);
	  	composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	  	
	  	// ERASE
	  	Label label = new Label(composite, SWT.NONE);
	  	GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	label.setText("ERASE"); //$NON-NLS-1$
	  	
	  	gridData.verticalIndent = 10;
	  	label.setLayoutData(gridData);    
	    ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	      
	  	// COMPRESS
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("COMPRESS"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	  	// GBPCACHE
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("GBPCACHE"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	  	// LOCKPART
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("LOCKPART"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	  	// MAXROWS
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("MAXROWS"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	  	
	    // TRACKMOD
	  	label = new Label(composite, SWT.NONE);
	  	label.setText("TRACKMOD"); //$NON-NLS-1$
	  	gridData = new GridData(SWT.END, SWT.CENTER, true, false);
	  	gridData.verticalIndent = indentSize;
	  	label.setLayoutData(gridData);
	  	ResourceFactory.applyFont(label, "BASE_HEADER_FONT"); //$NON-NLS-1$
	}
	
	/**
	 * Builds the right input column as checkbox plus input pairs for ERASE, COMPRESS, GBPCACHE,
	 * LOCKPART, MAXROWS and TRACKMOD. It uses the same gating, prefill and append-if-missing rules
	 * as the left column and the same non-null requirement on model getters.
	 */
	private void createDialogRightInput(Composite parent){
		int indentSize = 8+1;
		int inputTextSize = 100;
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(2, false);
	  	gridLayout.horizontalSpacing = 0+0;
	  	gridLayout.verticalSpacing = 0+0;
	  	gridLayout.marginTop = 0+0;
	  	gridLayout.marginBottom = 0+0;
	  	gridLayout.marginLeft = 0+0;
	  	gridLayout.marginRight = 0+0;
	  	gridLayout.marginHeight = 0+0;
	  	gridLayout.marginWidth = 0+10;
	  	composite.setLayout(gridLayout);
	  	composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	  	
	    // ERASE
	  	chkEraseCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkEraseCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData.verticalIndent = indentSize;
	  	chkEraseCombo.setLayoutData(layoutData);
	  	chkEraseCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				eraseCombo.setEnabled(chkEraseCombo.getSelection());
			}
		});
	  	
	    eraseCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    eraseCombo.setEnabled(false);
	    GridData layoutData1 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData1.widthHint = inputTextSize-29;
	    // The combo uses a 6-pixel indent while its checkbox uses 9; these per-row indent offsets
	    // tune vertical alignment against the label column.
	    layoutData1.verticalIndent = 5+1;
	    eraseCombo.setLayoutData(layoutData1);
	    ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    eraseCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    eraseCombo.add("YES"); //$NON-NLS-1$
	    eraseCombo.add("NO"); //$NON-NLS-1$
	    // A stored erase rule other than YES or NO is appended and then selected, so the combo
	    // always shows the current value.
	    if(eraseCombo.indexOf(model.getEraseRule())==-1){
	    	eraseCombo.add(model.getEraseRule());
	    }
	    eraseCombo.select(eraseCombo.indexOf(model.getEraseRule()));
	    
	    // COMPRESS
	  	chkCompressCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkCompressCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData2 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData2.verticalIndent = indentSize;
	  	chkCompressCombo.setLayoutData(layoutData2);
	  	chkCompressCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				compressCombo.setEnabled(chkCompressCombo.getSelection());
			}
		});
	  	
	    compressCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    compressCombo.setEnabled(false);
	    GridData layoutData3 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData3.widthHint = inputTextSize-29;
	    layoutData3.verticalIndent = indentSize;
	    compressCombo.setLayoutData(layoutData3);
	    ResourceFactory.applyFont(compressCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    compressCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    compressCombo.add("YES"); //$NON-NLS-1$
	    compressCombo.add("NO"); //$NON-NLS-1$
	    // The same append-if-missing rule applies for COMPRESS.
	    if(compressCombo.indexOf(model.getCompress())==-1){
	    	compressCombo.add(model.getCompress());
	    }
	    compressCombo.select(compressCombo.indexOf(model.getCompress()));
	    
	    // GBPCACHE
	  	chkGbpCache = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkGbpCache, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData4 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	// The GBPCACHE and LOCKPART rows use an indent of 7 (9-2) for both the checkbox and the
	  	// combo.
	  	layoutData4.verticalIndent = indentSize-2;
	  	chkGbpCache.setLayoutData(layoutData4);
	  	chkGbpCache.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				gbpCache.setEnabled(chkGbpCache.getSelection());
			}
		});
	  	
	    gbpCache = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    gbpCache.setEnabled(false);
	    GridData layoutData5 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData5.widthHint = inputTextSize-29;
	    layoutData5.verticalIndent = indentSize-2;
	    gbpCache.setLayoutData(layoutData5);
	    ResourceFactory.applyFont(gbpCache, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    gbpCache.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    gbpCache.add("CHANGED"); //$NON-NLS-1$
	    gbpCache.add("ALL"); //$NON-NLS-1$
	    gbpCache.add("NONE"); //$NON-NLS-1$
	    gbpCache.add("SYSTEM"); //$NON-NLS-1$
	    // GBPCACHE offers four fixed values; any other current value becomes a fifth item and is
	    // selected.
	    if(gbpCache.indexOf(model.getGbpCache())==-1){
	    	gbpCache.add(model.getGbpCache());
	    }
	    gbpCache.select(gbpCache.indexOf(model.getGbpCache()));
	    
	    // LOCKPART
	  	chkLockPartCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkLockPartCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData6 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData6.verticalIndent = indentSize-2;
	  	chkLockPartCombo.setLayoutData(layoutData6);
	  	chkLockPartCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				lockPartCombo.setEnabled(chkLockPartCombo.getSelection());
			}
		});
	  	
	    lockPartCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    lockPartCombo.setEnabled(false);
	    GridData layoutData7 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData7.widthHint = inputTextSize-29;
	    layoutData7.verticalIndent = indentSize-2;
	    lockPartCombo.setLayoutData(layoutData7);
	    ResourceFactory.applyFont(lockPartCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    lockPartCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    lockPartCombo.add("YES"); //$NON-NLS-1$
	    lockPartCombo.add("NO"); //$NON-NLS-1$
	    // The same append-if-missing rule applies for LOCKPART.
	    if(lockPartCombo.indexOf(model.getLockPart())==-1){
	    	lockPartCombo.add(model.getLockPart());
	    }
	    lockPartCombo.select(lockPartCombo.indexOf(model.getLockPart()));
	    
	    // MAXROWS
	  	chkMaxRowText = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkMaxRowText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData8 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData8.verticalIndent = indentSize+2;
	  	chkMaxRowText.setLayoutData(layoutData8);
	  	chkMaxRowText.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				maxRowText.setEnabled(chkMaxRowText.getSelection());
				maxRowText.setEditable(chkMaxRowText.getSelection());
			}
		});
	  	
	  	// MAXROWS is free text, with no numeric check before it reaches the statement or the
	  	// action.
	  	maxRowText = new Text(composite, SWT.SINGLE|SWT.BORDER);
	  	maxRowText.setEnabled(false);
	  	maxRowText.setEditable(false);
	  	GridData layoutData9 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData9.widthHint = inputTextSize-7;
	  	layoutData9.verticalIndent = indentSize+2;
	  	maxRowText.setLayoutData(layoutData9);
	  	ResourceFactory.applyFont(maxRowText, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	maxRowText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	  	maxRowText.setText(model.getMaxRow());
	    
	    // TRACKMOD
	  	chkTrackModCombo = new Button(composite, SWT.CHECK);
	  	ResourceFactory.applyFont(chkTrackModCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	  	GridData layoutData10 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	  	layoutData10.verticalIndent = indentSize-1;
	  	chkTrackModCombo.setLayoutData(layoutData10);
	  	chkTrackModCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				trackModCombo.setEnabled(chkTrackModCombo.getSelection());
			}
		});
	  	
	    trackModCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
	    trackModCombo.setEnabled(false);
	    GridData layoutData11 = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
	    layoutData11.widthHint = inputTextSize-29;
	    layoutData11.verticalIndent = indentSize-1;
	    trackModCombo.setLayoutData(layoutData11);
	    ResourceFactory.applyFont(trackModCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
	    trackModCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    trackModCombo.add("YES"); //$NON-NLS-1$
	    trackModCombo.add("NO"); //$NON-NLS-1$
	    // The same append-if-missing rule applies for TRACKMOD, the last option that getParam and
	    // makeSQL handle.
	    if(trackModCombo.indexOf(model.getTrackMod())==-1){
	    	trackModCombo.add(model.getTrackMod());
	    }
	    trackModCombo.select(trackModCombo.indexOf(model.getTrackMod()));
	}
	
	/**
	 * Adds the custom Show Statement button (id 11) alongside Apply (OK_ID) and Close (CANCEL_ID).
	 * buttonPressed dispatches on these ids.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// 11: show statement button
	    createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT , true);
	    // Apply is created with the JFace OK id, so super.buttonPressed routes it to the okPressed
	    // override below.
	    createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only the return code is set, without the close that JFace's okPressed normally performs. The
	 * dialog therefore stays open after Apply, and only Close dismisses it.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}
	
	/**
	 * Handles Apply (dispatch the action), Show Statement (display the SQL) and, through super,
	 * Close. Both custom branches call getParam first and return early on failure, skipping the
	 * super call.
	 */
	protected void buttonPressed(int buttonId) {
		String sql = null;
		if (buttonId==IDialogConstants.OK_ID){
			HashMap parameterMap = null;
			try{
				parameterMap = getParam();
			}catch(Exception e){
				// A failure while collecting values shows the exception message and stops, so the
				// action keeps its previous parameter map.
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e.getMessage());
				return;
			}
			// The action's whole parameter map is replaced. The new map holds __NAME__ as the
			// dotted name text, plus one key per checked non-blank option, and has no __DBNAME__
			// key.
			action.setParameterMap(parameterMap);
			// The callback handles only IResult objects and ignores a null or any other type. An
			// exception result shows an error dialog; otherwise an information message is shown
			// and the object browser is refreshed.
			action.setTarget(new ISqlActionTarget(){
				public void receive(ISqlAction action, Object object) {
					if(object!=null 
							&& (object instanceof IResult)){
						IResult result = (IResult)object;
						if(result.isException()){
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
						}else{
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
							// Refreshing the browser lets it show the altered attributes. Any
							// other parent type, or a null parent, gets no refresh.
							if(parentComposite instanceof ObjectBrowserComposite){
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
							}
						}
					}
				}
			});
			
			try {
				// The action runs asynchronously under the given task label, so this method
				// returns before the result arrives. A failure to dispatch is only printed to the
				// stack trace.
				ThreadDispatcher.async(action,"Altering Tablespace");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(buttonId == 11){
			HashMap parameterMap = null;
			try{
				parameterMap = getParam();
			}catch(Exception e){
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e.getMessage());
				return;
			}
    		sql = makeSQL(parameterMap);
    		// The DDL view is resizable and maximisable with a 400x300 initial size. Because
    		// blockOnOpen is true, open returns only after that view is closed.
    		DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE|SWT.MAX);	
    		dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
    		dialog.setInitialSize(400, 300);
            //sql formatting
            sql = SQLRealigner.realign(sql);
            dialog.setTextString(sql);
    		dialog.setBlockOnOpen(true); 
    		dialog.open();
		}
		// For Apply this reaches okPressed, which only sets the return code. For Close it reaches
		// cancelPressed, which closes the dialog. For id 11, JFace's default does nothing.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Builds the statement text in a fixed clause order, whatever order the boxes were ticked in.
	 * With BP1 and ROW checked for BUFFERPOOL and LOCKSIZE it yields "ALTER TABLESPACE DB1.TS1\n
	 * BUFFERPOOL BP1\n LOCKSIZE ROW\n". Values are appended unquoted, exactly as trimmed.
	 */
	private String makeSQL(HashMap paramMap){
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLESPACE ");
		// The name comes from the text field, not from the map's __NAME__ entry.
		sb.append(tablespaceText.getText().trim());
		sb.append("\n");
		// Maps from getParam always contain __NAME__, so this test passes for them. With no
		// options checked, only the header line is produced.
		if(paramMap != null && paramMap.size()>0){
			if(paramMap.containsKey("__BUFFER_POOL__"))
				sb.append(" BUFFERPOOL "+((String)paramMap.get("__BUFFER_POOL__"))+"\n");
			if(paramMap.containsKey("__LOCK_SIZE__"))
				sb.append(" LOCKSIZE "+((String)paramMap.get("__LOCK_SIZE__"))+"\n");
			if(paramMap.containsKey("__LOCK_MAX__"))
				sb.append(" LOCKMAX "+((String)paramMap.get("__LOCK_MAX__"))+"\n");
			if(paramMap.containsKey("__CLOSE__"))
				sb.append(" CLOSE "+((String)paramMap.get("__CLOSE__"))+"\n");
			if(paramMap.containsKey("__FREE_PAGE__"))
				sb.append(" FREEPAGE "+((String)paramMap.get("__FREE_PAGE__"))+"\n");
			if(paramMap.containsKey("__PCT_FREE__"))
				sb.append(" PCTFREE "+((String)paramMap.get("__PCT_FREE__"))+"\n");
			if(paramMap.containsKey("__PRIQTY__"))
				sb.append(" PRIQTY "+((String)paramMap.get("__PRIQTY__"))+"\n");
			if(paramMap.containsKey("__SECQTY__"))
				sb.append(" SECQTY "+((String)paramMap.get("__SECQTY__"))+"\n");
			if(paramMap.containsKey("__ERASE__"))
				sb.append(" ERASE "+((String)paramMap.get("__ERASE__"))+"\n");
			if(paramMap.containsKey("__COMPRESS__"))
				sb.append(" COMPRESS "+((String)paramMap.get("__COMPRESS__"))+"\n");
			if(paramMap.containsKey("__GBP_CACHE__"))
				sb.append(" GBPCACHE "+((String)paramMap.get("__GBP_CACHE__"))+"\n");
			if(paramMap.containsKey("__LOCK_PART__"))
				sb.append(" LOCKPART "+((String)paramMap.get("__LOCK_PART__"))+"\n");
			if(paramMap.containsKey("__MAX_ROW__"))
				sb.append(" MAXROWS "+((String)paramMap.get("__MAX_ROW__"))+"\n");
			if(paramMap.containsKey("__TRACK_MOD__"))
				sb.append(" TRACKMOD "+((String)paramMap.get("__TRACK_MOD__"))+"\n");
		}
		return sb.toString();
	}
	
	/**
	 * Collects the checked options into a map keyed by the same names makeSQL reads. An option is
	 * included only if its checkbox is enabled and selected and its trimmed input is not empty, so
	 * a ticked but blank field is silently left out.
	 */
	private HashMap getParam() throws Exception{
		HashMap param = new HashMap();
		String tmp_str = null;
				
		// The name is always stored, even when no option is checked, so the map is never empty.
		param.put("__NAME__", tablespaceText.getText().trim());
		
		if(chkBufferPoolText.isEnabled() && chkBufferPoolText.getSelection()){
			tmp_str = bufferPoolText.getText().trim();
			// A checked field holding only spaces trims to an empty string and adds no key.
			if (!tmp_str.equals(""))
				param.put("__BUFFER_POOL__", tmp_str);
		}
		
		if(chkLockSizeCombo.isEnabled() && chkLockSizeCombo.getSelection()){
			// Combo getText returns the selected item's text, which in these read-only combos is a
			// listed value or the appended model value.
			tmp_str = lockSizeCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__LOCK_SIZE__", tmp_str);
		}
		
		if(chkLockMaxText.isEnabled() && chkLockMaxText.getSelection()){
			tmp_str = lockMaxText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__LOCK_MAX__", tmp_str);
		}
		
		if(chkCloseCombo.isEnabled() && chkCloseCombo.getSelection()){
			tmp_str = closeCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__CLOSE__", tmp_str);
		}
		
		if(chkFreePageText.isEnabled() && chkFreePageText.getSelection()){
			tmp_str = freePageText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__FREE_PAGE__", tmp_str);
		}
		
		if(chkPctFreeText.isEnabled() && chkPctFreeText.getSelection()){
			tmp_str = pctFreeText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__PCT_FREE__", tmp_str);
		}
		
		if(chkPriqtyText.isEnabled() && chkPriqtyText.getSelection()){
			tmp_str = priqtyText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__PRIQTY__", tmp_str);
		}
		
		if(chkSecqtyText.isEnabled() && chkSecqtyText.getSelection()){
			tmp_str = secqtyText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__SECQTY__", tmp_str);
		}
		
		if(chkEraseCombo.isEnabled() && chkEraseCombo.getSelection()){
			tmp_str = eraseCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__ERASE__", tmp_str);
		}
		
		if(chkCompressCombo.isEnabled() && chkCompressCombo.getSelection()){
			tmp_str = compressCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__COMPRESS__", tmp_str);
		}
		
		if(chkGbpCache.isEnabled() && chkGbpCache.getSelection()){
			tmp_str = gbpCache.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__GBP_CACHE__", tmp_str);
		}
		
		if(chkLockPartCombo.isEnabled() && chkLockPartCombo.getSelection()){
			tmp_str = lockPartCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__LOCK_PART__", tmp_str);
		}
		
		if(chkMaxRowText.isEnabled() && chkMaxRowText.getSelection()){
			tmp_str = maxRowText.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__MAX_ROW__", tmp_str);
		}
		
		if(chkTrackModCombo.isEnabled() && chkTrackModCombo.getSelection()){
			tmp_str = trackModCombo.getText().trim();
			if (!tmp_str.equals(""))
				param.put("__TRACK_MOD__", tmp_str);
		}
		
		// The map is a fresh raw HashMap on each call, so edits made between Show Statement and
		// Apply are picked up.
		return param;
	}
	
	/**
	 * Titles the window, sets a 530x350 minimum size and centres that size over the parent shell,
	 * which must exist. For example, a parent at (100,50) sized 1000x800 gives x = 100 + 500 - 265
	 * = 335 and y = 50 + 400 - 175 = 275.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ALTER TABLESPACE"); //$NON-NLS-1$
		Point thisSize = new Point(530,350);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// The offset uses the fixed 530x350 size, not the shell's actual initial size, so a larger
		// computed size is not centred exactly.
		int newLocationX = parentPoint.x + ((parentSize.x/2) - (thisSize.x/2));
		int newLocationY = parentPoint.y + ((parentSize.y/2) - (thisSize.y/2));
		newShell.setLocation(newLocationX, newLocationY);
		
	}

		
	/**
	 * @param resultList rows used to build the tablespace model
	 */
	public void setResult(List resultList) {
		// A new model replaces any earlier one. It must be set before the dialog is opened,
		// because the input builders read its getters.
		model = new TablespaceAlterModel();
		model.setResultList(resultList);
	}
	
	/**
	 * Must be called before opening: the name field reads this action's parameter map, and Apply
	 * dispatches it.
	 */
	public void setAction(SqlAction action) {
		this.action = action;
	}
		
	/**
	 * Optional. It is used only to refresh an ObjectBrowserComposite after a successful Apply.
	 */
	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

}
