/*
 * Builds a modal SWT dialog that edits a tablespace's options and turns the checked ones into
 * ALTER TABLESPACE parameters. Callers must supply the SqlAction, the option rows and, optionally,
 * the parent composite through the setters before opening. Building the fields reads the
 * SqlAction's __DBNAME__ and __NAME__ parameters and the TablespaceOptions model. Each option has
 * a checkbox that enables its text field or combo, and collectParameters gathers only checked,
 * non-empty values into a key map. The Show SQL button renders that map as DDL text for preview,
 * while OK hands the map to the SqlAction, runs it asynchronously, reports the result and
 * refreshes the object browser on success.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.TablespaceOptions;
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
 * JFace dialog whose content is a four-column grid: first header column, first field column,
 * second header column, second field column. Fields are pre-filled from the model and stay
 * disabled until their checkbox is ticked.
 */
public class AlterTablespaceDialog2 extends Dialog {
	/**
	 * Read-only display of the combined DB.NAME text; the same text heads the preview SQL and is
	 * stored as __NAME__ in the collected parameters.
	 */
	private Text tablespaceName = null;
	/**
	 * Value widgets, one per option; each holds the model's current value from creation on and is
	 * disabled until its matching checkbox below is selected.
	 */
	private Text bufferPool  = null;
	private Combo lockSize = null;
	private Text lockMax = null;
	private Combo close = null;
	private Text freePage = null;
	private Text pctFree = null;
	private Text priQty = null;
	private Text secQty = null;
	private Combo erase = null;
	private Combo compress = null;
	private Combo gbpCache = null;
	private Combo lockPart = null;
	private Text maxRows = null;
	private Combo trackMod = null;
	
	/**
	 * Checkboxes paired with the value widgets above; collectParameters reads an option only when
	 * its box is selected.
	 */
	private Button bufferPoolButton = null;
	private Button lockSizeButton = null;
	private Button lockMaxButton = null;
	private Button closeButton = null;
	private Button freePageButton = null;
	private Button pctFreeButton = null;
	private Button priQtyButton = null;
	private Button secQtyButton = null;
	private Button eraseButton = null;
	private Button compressButton = null;
	private Button gbpCacheButton = null;
	private Button lockPartButton = null;
	private Button maxRowsButton = null;
	private Button trackModButton = null;
	
	/**
	 * Set through setSqlAction. Its parameter map must hold __DBNAME__ and __NAME__ before the
	 * dialog area is built, and OK later gives it the collected map and runs it.
	 */
	private SqlAction sqlAction = null;
	/**
	 * Self reference used by the anonymous listeners and callbacks to reach the dialog's shell.
	 */
	private AlterTablespaceDialog2 dialog = null;
	/**
	 * Built by setTablespaceList; must exist before open, because every field is pre-filled from
	 * it while the dialog area is created.
	 */
	private TablespaceOptions model = null;
	/**
	 * Refreshed after a successful run only when it is an ObjectBrowserComposite; it may stay
	 * null.
	 */
	private Composite parentComposite = null;
	
	/**
	 * Only the parent shell is passed on to JFace; the integer argument is not stored.
	 */
	public AlterTablespaceDialog2 (Shell parentShell, int variableField) {
		super(parentShell);
		dialog = this;
	}
	
	/**
	 * The outer grid has four unequal columns, zero spacing and 5-pixel margins on every side, so
	 * the label and field columns sit flush against each other. Theme colour and base font are
	 * applied to the parent after the controls are created.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		composite.setLayout(gridLayout);
		createControls(composite);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}

	/**
	 * The call order fills the four grid columns left to right, so swapping any of these calls
	 * moves a column.
	 */
	private void createControls(Composite parent) {
		createFirstHeaderLabels(parent);
		createFirstFieldRows(parent);
		
		createSecondHeaderLabels(parent);
		createSecondFieldRows(parent);
	}
	
	/**
	 * Labels and fields live in separate composites, so rows line up only through matching
	 * vertical indents. The first label gets 10 and each later one 16, tuned against the indents
	 * in createFirstFieldRows. Changing one side needs a matching change on the other.
	 */
	private void createFirstHeaderLabels(Composite parent) {
		
		int verticalIndent = 16;
		
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
			
		Label lb = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		
		lb.setText("DB.TSNAME");
		
		gridData.verticalIndent = 10;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");

		lb = new Label(composite, SWT.NONE);
		lb.setText("BUFFERPOOL");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("LOCKSIZE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("LOCKMAX");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("CLOSE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("FREEPAGE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("PCTFREE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("PRIQTY");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("SECQTY");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
	}
	
	/**
	 * Builds the first field column as a two-column grid of checkbox plus value widget, with the
	 * name field first spanning both columns. Widths derive from widthHint 100: text fields 93,
	 * combos 71, the name field 120, and quantity texts 75 inside a 100-wide sub-composite beside
	 * a (K) label.
	 */
	private void createFirstFieldRows(Composite parent) {
		
		int verticalIndent = 9;
		int widthHint = 100;
		
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridData);
		
		// Read-only and drawn in the widget background colour so it shows the target without being
		// editable. It spans both columns because it has no checkbox.
		tablespaceName = new Text(composite, SWT.READ_ONLY|SWT.BORDER);
		tablespaceName.setEditable(false);
		tablespaceName.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint + 20;
		gridData.verticalIndent = verticalIndent - 2;
		gridData.horizontalSpan = 2;
		tablespaceName.setLayoutData(gridData);
		ResourceFactory.applyFont(tablespaceName, "BASE_TEXT_FONT");
		tablespaceName.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Needs sqlAction to be set with __DBNAME__ and __NAME__ in its map; for example, DB1 and
		// TS1 give DB1.TS1. A missing key is concatenated as the text null.
		tablespaceName.setText((String)sqlAction.getParameterMap().get("__DBNAME__") + "." + (String)sqlAction.getParameterMap().get("__NAME__"));
		tablespaceName.setToolTipText((String)sqlAction.getParameterMap().get("__DBNAME__") + "." + (String)sqlAction.getParameterMap().get("__NAME__"));
		
		bufferPoolButton = new Button(composite, SWT.CHECK);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		bufferPoolButton.setLayoutData(gridData);
		// Enables the text and unlocks editing together, so an unchecked option can neither be
		// typed into nor collected.
		bufferPoolButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				bufferPool.setEnabled(bufferPoolButton.getSelection());
				bufferPool.setEditable(bufferPoolButton.getSelection());
			}
		});
		ResourceFactory.applyFont(bufferPoolButton, "BASE_HEADER_FONT");
		
		// After these four calls the field ends up disabled and not editable. It still carries the
		// model value, so ticking the box sends that value unless the user edits it.
		bufferPool = new Text(composite, SWT.SINGLE|SWT.BORDER);
		bufferPool.setEditable(true);
		bufferPool.setEnabled(true);
		bufferPool.setEnabled(false);
		bufferPool.setEditable(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 7;
		gridData.verticalIndent = verticalIndent + 1;
		bufferPool.setLayoutData(gridData);
		ResourceFactory.applyFont(bufferPool, "BASE_TEXT_FONT");
		bufferPool.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// SWT's Text.setText rejects null, so the model getters used here must return strings.
		bufferPool.setText(model.getBufferPool());
		bufferPool.setFocus();
		
		lockSizeButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(lockSizeButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		lockSizeButton.setLayoutData(gridData);
		// Combos only toggle enabled state, since their READ_ONLY style already stops typing.
		lockSizeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lockSize.setEnabled(lockSizeButton.getSelection());
			}
		});
		
		// Read-only combo, so only listed entries can be chosen; its getText is the selected
		// entry, which collectParameters reads.
		lockSize = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		lockSize.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent + 1;
		lockSize.setLayoutData(gridData);
		ResourceFactory.applyFont(lockSize, "BASE_TEXT_FONT");
		lockSize.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		lockSize.add("ANY");
		lockSize.add("LOB");
		lockSize.add("PAGE");
		lockSize.add("ROW");
		lockSize.add("TABLESPACE");
		lockSize.add("TABLE");
		// An unlisted current value is appended so it can still be selected. For example, a rule
		// outside the six standard entries becomes the seventh entry at index 6 and is selected.
		// Combo.indexOf rejects null, so the model must supply a string.
		if (lockSize.indexOf(model.getLockRule()) == -1)
			lockSize.add(model.getLockRule());
		lockSize.select(lockSize.indexOf(model.getLockRule()));
		
		lockMaxButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(lockMaxButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		lockMaxButton.setLayoutData(gridData);
		lockMaxButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lockMax.setEnabled(lockMaxButton.getSelection());
				lockMax.setEditable(lockMaxButton.getSelection());
			}
		});
		
		lockMax = new Text(composite, SWT.SINGLE|SWT.BORDER);
		lockMax.setEditable(false);
		lockMax.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 7;
		gridData.verticalIndent = verticalIndent - 1;
		lockMax.setLayoutData(gridData);
		ResourceFactory.applyFont(lockMax, "BASE_TEXT_FONT");
		lockMax.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		lockMax.setText(model.getLockMax());
		lockMax.setFocus();
		
		closeButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(closeButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		closeButton.setLayoutData(gridData);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close.setEnabled(closeButton.getSelection());
			}
		});
		
		close = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		close.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent + 1;
		close.setLayoutData(gridData);
		ResourceFactory.applyFont(close, "BASE_TEXT_FONT");
		close.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		close.add("YES");
		close.add("NO");
		// Same append-then-select pattern over YES and NO; an unlisted model value becomes a third
		// entry.
		if (close.indexOf(model.getCloseRule()) == -1)
			close.add(model.getCloseRule());
		close.select(close.indexOf(model.getCloseRule()));
		
		freePageButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(freePageButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		freePageButton.setLayoutData(gridData);
		freePageButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				freePage.setEnabled(freePageButton.getSelection());
				freePage.setEditable(freePageButton.getSelection());
			}
		});
		
		freePage = new Text(composite, SWT.SINGLE|SWT.BORDER);
		freePage.setEditable(false);
		freePage.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 7;
		gridData.verticalIndent = verticalIndent;
		freePage.setLayoutData(gridData);
		ResourceFactory.applyFont(freePage, "BASE_TEXT_FONT");
		freePage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		freePage.setText(model.getFreePage());
		
		pctFreeButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(pctFreeButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		pctFreeButton.setLayoutData(gridData);
		pctFreeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pctFree.setEnabled(pctFreeButton.getSelection());
				pctFree.setEditable(pctFreeButton.getSelection());
			}
		});
		
		pctFree = new Text(composite, SWT.SINGLE|SWT.BORDER);
		pctFree.setEditable(false);
		pctFree.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 7;
		gridData.verticalIndent = verticalIndent;
		pctFree.setLayoutData(gridData);
		ResourceFactory.applyFont(pctFree, "BASE_TEXT_FONT");
		pctFree.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		pctFree.setText(model.getPctFree());
		
		priQtyButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(priQtyButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		priQtyButton.setLayoutData(gridData);
		priQtyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				priQty.setEnabled(priQtyButton.getSelection());
				priQty.setEditable(priQtyButton.getSelection());
			}
		});
		
		// Nested two-column composite keeps the quantity text and its (K) unit label inside the
		// single field cell of the outer grid.
		Composite priQtyComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		priQtyComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 1;
		gridData.widthHint = 100;
		priQtyComposite.setLayoutData(gridData);
		
		// A width of 75 leaves room for the (K) label inside the 100-pixel composite.
		priQty = new Text(priQtyComposite, SWT.SINGLE|SWT.BORDER);
		priQty.setEditable(false);
		priQty.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 25;
		priQty.setLayoutData(gridData);
		ResourceFactory.applyFont(priQty, "BASE_TEXT_FONT");
		priQty.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		priQty.setText(model.getPrimaryQuantity());
		
		Label lbk = new Label(priQtyComposite, SWT.NONE);
		lbk.setText("(K)");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalIndent = 0;
		lbk.setLayoutData(gridData);
		
		secQtyButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(secQtyButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		secQtyButton.setLayoutData(gridData);
		secQtyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				secQty.setEnabled(secQtyButton.getSelection());
				secQty.setEditable(secQtyButton.getSelection());
			}
		});
		
		Composite secQtyComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		secQtyComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		gridData.verticalIndent = verticalIndent;
		gridData.widthHint = 100;
		secQtyComposite.setLayoutData(gridData);
		
		secQty = new Text(secQtyComposite, SWT.SINGLE|SWT.BORDER);
		secQty.setEditable(false);
		secQty.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		gridData.widthHint = widthHint - 25;
		secQty.setLayoutData(gridData);
		ResourceFactory.applyFont(secQty, "BASE_TEXT_FONT");
		secQty.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		secQty.setText(model.getSecondaryQuantity());
		
		Label lbk1 = new Label(secQtyComposite, SWT.NONE);
		lbk1.setText("(K)");
		gridData = new GridData(SWT.END, SWT.CENTER, true, true);
		gridData.horizontalIndent = 0;
		lbk1.setLayoutData(gridData);
		
	}
	
	/**
	 * Header column for the second group, using the same indent scheme as the first: 10 for the
	 * first label and 16 for each later one.
	 */
	private void createSecondHeaderLabels(Composite parent) {
		
		int verticalIndent = 16;
		
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
			
		Label lb = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		lb.setText("ERASE");
		gridData.verticalIndent = 10;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");

		lb = new Label(composite, SWT.NONE);
		lb.setText("COMPRESS");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("GBPCACHE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("LOCKPART");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("MAXROWS");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(composite, SWT.NONE);
		lb.setText("TRACKMOD");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		lb.setLayoutData(gridData);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
	}
	
	/**
	 * Second field column with six checkbox/value rows; every value is a read-only combo except
	 * MAXROWS, which is a text field.
	 */
	private void createSecondFieldRows(Composite parent) {
		
		int verticalIndent = 9;
		int widthHint = 100;
		
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridData);
		
		eraseButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(eraseButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		eraseButton.setLayoutData(gridData);
		eraseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				erase.setEnabled(eraseButton.getSelection());
			}
		});
		
		erase = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		erase.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = 6;
		erase.setLayoutData(gridData);
		ResourceFactory.applyFont(erase, "BASE_TEXT_FONT");
		erase.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		erase.add("YES");
		erase.add("NO");
		if (erase.indexOf(model.getEraseRule()) == -1)
			erase.add(model.getEraseRule());
		erase.select(erase.indexOf(model.getEraseRule()));
		
		compressButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(compressButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent;
		compressButton.setLayoutData(gridData);
		compressButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				compress.setEnabled(compressButton.getSelection());
			}
		});
		
		compress = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		compress.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent;
		compress.setLayoutData(gridData);
		ResourceFactory.applyFont(compress, "BASE_TEXT_FONT");
		compress.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		compress.add("YES");
		compress.add("NO");
		if (compress.indexOf(model.getCompress()) == -1)
			compress.add(model.getCompress());
		compress.select(compress.indexOf(model.getCompress()));
		
		gbpCacheButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(gbpCacheButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent - 2;
		gbpCacheButton.setLayoutData(gridData);
		gbpCacheButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gbpCache.setEnabled(gbpCacheButton.getSelection());
			}
		});
		
		gbpCache = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		gbpCache.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent - 2;
		gbpCache.setLayoutData(gridData);
		ResourceFactory.applyFont(gbpCache, "BASE_TEXT_FONT");
		gbpCache.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		gbpCache.add("CHANGED");
		gbpCache.add("ALL");
		gbpCache.add("NONE");
		gbpCache.add("SYSTEM");
		// Four standard entries plus any unlisted model value, selected by the same pattern as the
		// other combos.
		if (gbpCache.indexOf(model.getGbpCache()) == -1)
			gbpCache.add(model.getGbpCache());
		gbpCache.select(gbpCache.indexOf(model.getGbpCache()));
		
		lockPartButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(lockPartButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent - 2;
		lockPartButton.setLayoutData(gridData);
		lockPartButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lockPart.setEnabled(lockPartButton.getSelection());
			}
		});
		
		lockPart = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		lockPart.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent - 2;
		lockPart.setLayoutData(gridData);
		ResourceFactory.applyFont(lockPart, "BASE_TEXT_FONT");
		lockPart.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		lockPart.add("YES");
		lockPart.add("NO");
		if (lockPart.indexOf(model.getLockPart()) == -1)
			lockPart.add(model.getLockPart());
		lockPart.select(lockPart.indexOf(model.getLockPart()));
		
		maxRowsButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(maxRowsButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent + 2;
		maxRowsButton.setLayoutData(gridData);
		maxRowsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				maxRows.setEnabled(maxRowsButton.getSelection());
				maxRows.setEditable(maxRowsButton.getSelection());
			}
		});
		
		// Disabled and not editable until its checkbox is ticked, while already holding the
		// model's max-rows value.
		maxRows = new Text(composite, SWT.SINGLE|SWT.BORDER);
		maxRows.setEnabled(false);
		maxRows.setEditable(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 7;
		gridData.verticalIndent = verticalIndent + 2;
		maxRows.setLayoutData(gridData);
		ResourceFactory.applyFont(maxRows, "BASE_TEXT_FONT");
		maxRows.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		maxRows.setText(model.getMaxRows());
		
		trackModButton = new Button(composite, SWT.CHECK);
		ResourceFactory.applyFont(trackModButton, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = verticalIndent - 1;
		trackModButton.setLayoutData(gridData);
		trackModButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				trackMod.setEnabled(trackModButton.getSelection());
			}
		});
		
		trackMod = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		trackMod.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = widthHint - 29;
		gridData.verticalIndent = verticalIndent - 1;
		trackMod.setLayoutData(gridData);
		ResourceFactory.applyFont(trackMod, "BASE_TEXT_FONT");
		trackMod.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		trackMod.add("YES");
		trackMod.add("NO");
		if (trackMod.indexOf(model.getTrackModified()) == -1)
			trackMod.add(model.getTrackModified());
		trackMod.select(trackMod.indexOf(model.getTrackModified()));
		
	}

	/**
	 * JFace makes each button requested as default the shell's default button in turn, so OK,
	 * created after the preview button, ends up as the default.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// button id 11 previews the generated DDL
	    createButton(parent, 11, Messages2.showSqlButton, true);
	    createButton(parent, IDialogConstants.OK_ID, Messages2.okButton, true);
	    createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButton, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only records OK as the return code and does not close the dialog. The dialog stays open
	 * while the ALTER runs and after it finishes; Cancel still closes it through inherited
	 * handling.
	 */
	protected void okPressed() {
		setReturnCode(IDialogConstants.OK_ID);
	}
	
	/**
	 * Handles both custom actions, then always calls super.buttonPressed. That routes OK to
	 * okPressed above and Cancel to closing; the preview id 11 has no inherited action.
	 */
	protected void buttonPressed(int variableField) {
		
		if (variableField == IDialogConstants.OK_ID) {
			
			// A failure while collecting is shown with its message and returns before anything is
			// set on sqlAction.
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.dialogTitle, e.getMessage());
				return;
			}
			
			// __NAME__ in this map holds the combined DB.NAME text from the name field, not the
			// bare name read from the original map.
			sqlAction.setParameterMap(parameterMap);
			
			// Callback for the background run. Null and non-IResult objects are ignored. An
			// IResult carrying an exception opens an error dialog with that exception; otherwise a
			// success message is shown and an ObjectBrowserComposite parent is refreshed.
			sqlAction.setTarget(new ISqlActionTarget() {
				public void receive (ISqlAction sqlAction, Object o) {
					if (o != null && o instanceof IResult) {
						IResult result = (IResult)o;
						if (result.isException()) {
							Exception exception = result.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.executionErrorTitle, Messages2.executionErrorMessage, exception);
						} else {
							MessageDialog.openInformation(dialog.getShell(), Messages2.dialogTitle, Messages2.executionSuccessMessage);
							
							if(parentComposite instanceof ObjectBrowserComposite)
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
						}
					}
				}
			});

			// Runs the action in the background under the label Altering Tablespace. A dispatch
			// failure is only printed, with no message to the user.
			try {
				ThreadDispatcher.async(sqlAction, "Altering Tablespace");
			} catch (Exception e) {
				e.printStackTrace();	
			}
			
		} else if(variableField == 11) {
			
			// The preview path uses the same collectParameters as OK, so the preview shows the
			// keys that OK would send.
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.dialogTitle, e.getMessage());
				return;
			}
			
			// Preview text comes from buildAlterSql, not from sqlAction; the OK path never calls
			// buildAlterSql.
			String sqlText = buildAlterSql(parameterMap);
			
			// Resizable viewer for the realigned DDL. Because of setBlockOnOpen(true), open
			// returns only after the viewer closes.
			DdlSaveDialog ddlSaveDialog = new DdlSaveDialog(dialog.getShell(), SWT.MAX|SWT.RESIZE);
			ddlSaveDialog.setTitle(Messages2.showSqlButton);
			ddlSaveDialog.setInitialSize(400, 300);
			ddlSaveDialog.setSqlText(SQLRealigner.realign(sqlText));
			ddlSaveDialog.setBlockOnOpen(true);
			ddlSaveDialog.open();
		}
		
		super.buttonPressed(variableField);
	}

	/**
	 * Builds the preview statement: the name field text, then one clause line per present key,
	 * always in this fixed order whatever order the boxes were ticked in. Values are appended
	 * exactly as collected. For example, DB1.TS1 with __LOCK_SIZE__ ROW and __CLOSE__ NO gives
	 * ALTER TABLESPACE DB1.TS1, then LOCKSIZE ROW, then CLOSE NO, each on its own line with a
	 * leading space.
	 */
	private String buildAlterSql(HashMap parameterMap) {
		
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("ALTER TABLESPACE ");
		sqlBuffer.append(this.tablespaceName.getText().trim());
		sqlBuffer.append("\n");
		
		// A map from collectParameters always holds __NAME__, so its size is at least one.
		// __NAME__ itself emits no clause, and a null or empty map yields only the ALTER line.
		if (parameterMap != null && parameterMap.size() > 0) {
			
			if (parameterMap.containsKey("__BUFFER_POOL__"))
				sqlBuffer.append(" BUFFERPOOL " + (String)parameterMap.get("__BUFFER_POOL__") + "\n");
			
			if (parameterMap.containsKey("__LOCK_SIZE__"))
				sqlBuffer.append(" LOCKSIZE " + (String)parameterMap.get("__LOCK_SIZE__") + "\n");
			
			if (parameterMap.containsKey("__LOCK_MAX__"))
				sqlBuffer.append(" LOCKMAX " + (String)parameterMap.get("__LOCK_MAX__") + "\n");
				
			if (parameterMap.containsKey("__CLOSE__"))
				sqlBuffer.append(" CLOSE " + (String)parameterMap.get("__CLOSE__") + "\n");
			
			if (parameterMap.containsKey("__FREE_PAGE__"))
				sqlBuffer.append(" FREEPAGE " + (String)parameterMap.get("__FREE_PAGE__") + "\n");
			
			if (parameterMap.containsKey("__PCT_FREE__"))
				sqlBuffer.append(" PCTFREE " + (String)parameterMap.get("__PCT_FREE__") + "\n");
			
			if (parameterMap.containsKey("__PRIQTY__"))
				sqlBuffer.append(" PRIQTY " + (String)parameterMap.get("__PRIQTY__") + "\n");
			
			if (parameterMap.containsKey("__SECQTY__"))
				sqlBuffer.append(" SECQTY " + (String)parameterMap.get("__SECQTY__") + "\n");

			if (parameterMap.containsKey("__ERASE__"))
				sqlBuffer.append(" ERASE " + (String)parameterMap.get("__ERASE__") + "\n");

			if (parameterMap.containsKey("__COMPRESS__"))
				sqlBuffer.append(" COMPRESS " + (String)parameterMap.get("__COMPRESS__") + "\n");

			if (parameterMap.containsKey("__GBP_CACHE__"))
				sqlBuffer.append(" GBPCACHE " + (String)parameterMap.get("__GBP_CACHE__") + "\n");
			
			if (parameterMap.containsKey("__LOCK_PART__"))
				sqlBuffer.append(" LOCKPART " + (String)parameterMap.get("__LOCK_PART__") + "\n");
			
			// collectParameters stores MAXROWS under __MAX_ROW__, so the key spelling here must
			// match that method.
			if (parameterMap.containsKey("__MAX_ROW__"))
				sqlBuffer.append(" MAXROWS " + (String)parameterMap.get("__MAX_ROW__") + "\n");
			
			if (parameterMap.containsKey("__TRACK_MOD__"))
				sqlBuffer.append(" TRACKMOD " + (String)parameterMap.get("__TRACK_MOD__") + "\n");
		
		}
		
		return sqlBuffer.toString();
	}

	/**
	 * Builds the parameter map, always with __NAME__ set to the trimmed combined name. Each option
	 * is read only when its checkbox is enabled and selected, and a value that is empty after
	 * trimming is dropped, so a ticked box with blank text adds nothing. For example, only LOCKMAX
	 * ticked with text " 100 " yields __NAME__=DB1.TS1 and __LOCK_MAX__=100.
	 */
	private HashMap collectParameters() throws Exception {
		
		HashMap parameterMap = new HashMap();
		String ex = null;
		parameterMap.put("__NAME__", tablespaceName.getText().trim());
		
		// No checkbox is disabled anywhere in this class, so isEnabled is true and the selection
		// alone decides whether an option is read.
		if (bufferPoolButton.isEnabled() && bufferPoolButton.getSelection()) {
			ex = bufferPool.getText().trim();
			if (!ex.equals("")) {
				parameterMap.put("__BUFFER_POOL__", ex);
			}
		}
		
		if (lockSizeButton.isEnabled() && lockSizeButton.getSelection()) {
			ex = lockSize.getText().trim();
			if (!ex.equals("")) {
				parameterMap.put("__LOCK_SIZE__", ex);
			}
		}
		
		if (lockMaxButton.isEnabled() && lockMaxButton.getSelection()) {
			ex = lockMax.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__LOCK_MAX__", ex);
		}
		
		if (closeButton.isEnabled() && closeButton.getSelection()) {
			ex = close.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__CLOSE__", ex);
		}
		
		if (freePageButton.isEnabled() && freePageButton.getSelection()) {
			ex = freePage.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__FREE_PAGE__", ex);
		}
		
		if (pctFreeButton.isEnabled() && pctFreeButton.getSelection()) {
			ex = pctFree.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__PCT_FREE__", ex);
		}
		
		if (priQtyButton.isEnabled() && priQtyButton.getSelection()) {
			ex = priQty.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__PRIQTY__", ex);
		}
		
		if (secQtyButton.isEnabled() && secQtyButton.getSelection()) {
			ex = secQty.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__SECQTY__", ex);
		}
		
		if (eraseButton.isEnabled() && eraseButton.getSelection()) {
			ex = erase.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__ERASE__", ex);
		}
		
		if (compressButton.isEnabled() && compressButton.getSelection()) {
			ex = compress.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__COMPRESS__", ex);
		}
		
		if (gbpCacheButton.isEnabled() && gbpCacheButton.getSelection()) {
			ex = gbpCache.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__GBP_CACHE__", ex);
		}
		
		if (lockPartButton.isEnabled() && lockPartButton.getSelection()) {
			ex = lockPart.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__LOCK_PART__", ex);
		}
		
		if (maxRowsButton.isEnabled() && maxRowsButton.getSelection()) {
			ex = maxRows.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__MAX_ROW__", ex);
		}
		
		if (trackModButton.isEnabled() && trackModButton.getSelection()) {
			ex = trackMod.getText().trim();
			if (!ex.equals(""))
				parameterMap.put("__TRACK_MOD__", ex);
		}
		
		return parameterMap;
	}

	/**
	 * Titles the shell, sets a 530 by 350 minimum and centres a box of that size over the parent
	 * shell, which must exist. For example, a parent at (100, 50) sized 1000 by 700 gives x = 100
	 * + (500 − 265) = 335 and y = 50 + (350 − 175) = 225.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ALTER TABLESPACE");
		Point minimumSize = new Point(530, 350);
		newShell.setMinimumSize(minimumSize);
		Point location = newShell.getParent().getLocation();
		Point size = newShell.getParent().getSize();
		newShell.setLocation(location.x + (size.x/2 - minimumSize.x/2), location.y + (size.y/2 - minimumSize.y/2));
	}
	
	/**
	 * Must be called before open, because the fields read the model when the dialog area is
	 * created. Each call builds a fresh model from the given rows.
	 */
	public void setTablespaceList(List tablespaceList) {
		this.model = new TablespaceOptions();
		this.model.loadFromRows(tablespaceList);
	}

	/**
	 * Must be called before open: the name field reads this action's parameter map at creation,
	 * and OK later runs the action.
	 */
	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}
	
	/**
	 * Optional; after a successful run, only an ObjectBrowserComposite parent gets its refresh
	 * call.
	 */
	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}
	
}
