/*
 * Builds a dialog that changes the storage options of an existing index, then previews or runs the
 * resulting ALTER INDEX statement. The caller must supply an SqlAction whose parameter map carries
 * __SCHEMA__ and __NAME__, and must call loadIndexInfo with the index's current properties, both
 * before the dialog opens, because building the dialog area reads them to fill every field. Each
 * option is a checkbox paired with an input that starts disabled, and ticking the box enables the
 * input. On Preview or Execute, collectParameters turns the ticked, nonblank inputs into a key
 * map. Preview renders that map through buildAlterStatement into a DDL window, while Execute
 * installs it on the SqlAction, dispatches it and reports success or failure in a message box.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.TablespaceProperties;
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
import org.eclipse.swt.events.SelectionListener;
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
 * Keeps one widget field per option so that collectParameters can read them after the section
 * builders have run. These widgets exist only once createDialogArea has been called.
 */
public class AlterIndexDialog extends Dialog {

	/**
	 * Read-only, disabled display of SCHEMA.NAME. Its trimmed text is what collectParameters sends
	 * as __NAME__, so the statement names the index in schema-qualified form.
	 */
	private Text indexName = null;

	private Text bufferPoolText = null;

	/**
	 * Offers YES and NO, plus the index's current close rule when it is neither, so the existing
	 * value can always be selected.
	 */
	private Combo closeCombo = null;

	private Combo copyCombo = null;

	/**
	 * Numeric part of PIECESIZE. Its meaning depends on the unit chosen in pieceSizeUnitCombo, and
	 * collectParameters sends the two together.
	 */
	private Text pieceSizeText = null;

	/**
	 * Unit selector whose items K, M and G sit at indexes 0, 1 and 2, matching the unit index
	 * returned by splitSizeAndUnit.
	 */
	private Combo pieceSizeUnitCombo = null;

	private Text freePageText = null;

	private Text pctFreeText = null;

	private Text priQtyText = null;

	private Text secQtyText = null;

	private Combo eraseCombo = null;

	private Text vcatText = null;

	private Text stogroupText = null;

	private Combo gbpCacheCombo = null;

	private Button unusedButton = null;

	private Button bufferPoolCheck = null;

	private Button closeCheck = null;

	private Button copyCheck = null;

	private Button pieceSizeCheck = null;

	private Button spareButton = null;

	private Button freePageCheck = null;

	private Button pctFreeCheck = null;

	private Button priQtyCheck = null;

	private Button secQtyCheck = null;

	private Button eraseCheck = null;

	/**
	 * Only one of vcatCheck and stogroupCheck is enabled, chosen by the storage type at the end of
	 * createStorageSection. collectParameters ignores a disabled checkbox.
	 */
	private Button vcatCheck = null;

	private Button stogroupCheck = null;

	private Button gbpCacheCheck = null;

	/**
	 * Supplied through setSqlAction. Its parameter map gives the schema and name shown in the
	 * dialog, and on Execute it receives the collected options and is dispatched.
	 */
	private SqlAction sqlAction = null;

	/**
	 * Reference to this dialog for the anonymous listener and target classes, which use it to
	 * reach the shell for message boxes and the preview dialog.
	 */
	private AlterIndexDialog dialogSelf = null;

	/**
	 * Current properties of the index, filled by loadIndexInfo. Every field's initial value is
	 * read from it, so it must be loaded before the dialog area is created.
	 */
	private TablespaceProperties indexInfo = null;

	/**
	 * When this is an ObjectBrowserComposite, a successful alter calls its eventProcessGoButton.
	 * Any other composite, or null, gets no such call.
	 */
	private Composite parentComposite = null;

	/**
	 * Only the parent shell reaches the JFace Dialog. sqlAction, indexInfo and parentComposite
	 * stay null until setSqlAction, loadIndexInfo and setParentComposite are called.
	 */
	public AlterIndexDialog(Shell parentShell, int style) {
		super(parentShell);
		dialogSelf = this;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses the container from Dialog and gives it four columns of unequal width: header
		// labels, option inputs, erase-side labels and storage inputs.
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);

		// The four composites must be created in column order, because GridLayout places children
		// left to right in the order they are created.
		createSections(container);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return container;
	}

	private void createSections(Composite container) {

		createHeaderLabels(container);

		createOptionsSection(container);

		createEraseLabels(container);

		createStorageSection(container);
	}

	/**
	 * Builds right-aligned labels for the first column, one for each row that createOptionsSection
	 * builds. The labels sit in their own one-column grid, so they line up with their inputs only
	 * through matching verticalIndent values. Changing an indent here or in createOptionsSection
	 * shifts the pairing.
	 */
	private void createHeaderLabels(Composite container) {
		// Base vertical gap between labels. The CLOSE, COPY and PIECESIZE rows add 2, following
		// the combo rows beside them.
		int labelY = 15;

		Composite labels = new Composite(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;

		labels.setLayout(gridLayout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		labels.setLayoutData(gd);

		Label indexNameLabel = new Label(labels, SWT.NONE);
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		indexNameLabel.setText("Index Name(Creator.Index)");
		// The first label uses an indent of 10 rather than labelY, matching the read-only name
		// field that starts the inputs column.
		gd.verticalIndent = 10;
		gd.widthHint = 103;
		indexNameLabel.setLayoutData(gd);
		ResourceFactory.applyFont(indexNameLabel,
				"BASE_HEADER_FONT");

		Label bufferPoolLabel = new Label(labels, SWT.NONE);
		bufferPoolLabel.setText("BUFFERPOOL");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		bufferPoolLabel.setLayoutData(gd);
		ResourceFactory.applyFont(bufferPoolLabel,
				"BASE_HEADER_FONT");

		Label closeLabel = new Label(labels, SWT.NONE);
		closeLabel.setText("CLOSE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY + 2;
		closeLabel.setLayoutData(gd);
		ResourceFactory.applyFont(closeLabel, "BASE_HEADER_FONT");

		Label copyLabel = new Label(labels, SWT.NONE);
		copyLabel.setText("COPY");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY + 2;
		copyLabel.setLayoutData(gd);
		ResourceFactory.applyFont(copyLabel, "BASE_HEADER_FONT");

		Label pieceSizeLabel = new Label(labels, SWT.NONE);
		pieceSizeLabel.setText("PIECESIZE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY + 2;
		pieceSizeLabel.setLayoutData(gd);
		ResourceFactory.applyFont(pieceSizeLabel,
				"BASE_HEADER_FONT");

		Label freePageLabel = new Label(labels, SWT.NONE);
		freePageLabel.setText("FREEPAGE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		freePageLabel.setLayoutData(gd);
		ResourceFactory.applyFont(freePageLabel, "BASE_HEADER_FONT");

		Label pctFreeLabel = new Label(labels, SWT.NONE);
		pctFreeLabel.setText("PCTFREE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		pctFreeLabel.setLayoutData(gd);
		ResourceFactory.applyFont(pctFreeLabel, "BASE_HEADER_FONT");

		Label priQtyLabel = new Label(labels, SWT.NONE);
		priQtyLabel.setText("PRIQTY");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		priQtyLabel.setLayoutData(gd);
		ResourceFactory.applyFont(priQtyLabel, "BASE_HEADER_FONT");

		Label secQtyLabel = new Label(labels, SWT.NONE);
		secQtyLabel.setText("SECQTY");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		secQtyLabel.setLayoutData(gd);
		ResourceFactory.applyFont(secQtyLabel, "BASE_HEADER_FONT");

	}

	/**
	 * Builds the second column as a two-column grid of checkbox and input pairs, starting with the
	 * index name spanning both cells. Each input starts disabled and is seeded from indexInfo, and
	 * each checkbox listener toggles only its own input.
	 */
	private void createOptionsSection(Composite container) {

		// textX is the base vertical indent for the rows. baseT is the base width from which each
		// input's width hint is offset, giving for example 93 for text fields and 71 for combos.
		int textX = 9;
		int baseT = 100;

		Composite fields = new Composite(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;

		fields.setLayout(gridLayout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		fields.setLayoutData(gd);

		indexName = new Text(fields, SWT.READ_ONLY | SWT.BORDER);
		indexName.setEditable(false);
		indexName.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = baseT + 20;
		gd.verticalIndent = 7;
		// Spans both cells because this row has no checkbox; the name is not an option and
		// collectParameters always sends it.
		gd.horizontalSpan = 2;
		indexName.setLayoutData(gd);
		ResourceFactory.applyFont(indexName, "BASE_TEXT_FONT");
		indexName.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// Reads __SCHEMA__ and __NAME__ from the action's map, so setSqlAction must come before
		// open. A missing key is concatenated as the text null.
		indexName.setText((String) sqlAction.getParameterMap().get("__SCHEMA__")
				+ "."
				+ (String) sqlAction.getParameterMap().get("__NAME__"));
		indexName.setToolTipText((String) sqlAction.getParameterMap().get(
				"__SCHEMA__")
				+ "."
				+ (String) sqlAction.getParameterMap().get("__NAME__"));

		bufferPoolCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		bufferPoolCheck.setLayoutData(gd);
		// Ticking the box makes the field both enabled and editable, and unticking disables it
		// again. collectParameters skips an unticked option whatever text the field holds.
		bufferPoolCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				bufferPoolText
						.setEnabled(bufferPoolCheck.getSelection() ? true
								: false);
				bufferPoolText
						.setEditable(bufferPoolCheck.getSelection() ? true
								: false);
			}
		});
		ResourceFactory.applyFont(bufferPoolCheck,
				"BASE_HEADER_FONT");

		bufferPoolText = new Text(fields, SWT.SINGLE | SWT.BORDER);
		bufferPoolText.setEditable(false);
		bufferPoolText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 7);
		gd.verticalIndent = textX;
		bufferPoolText.setLayoutData(gd);
		ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT");
		bufferPoolText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// Shows the current buffer pool even while the field is disabled, so ticking the box
		// starts from the existing value.
		bufferPoolText.setText(indexInfo.getBufferPool());
		bufferPoolText.setFocus();

		closeCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		closeCheck.setLayoutData(gd);
		closeCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combos are read-only, so only the enabled state is toggled; there is no
				// editable state to switch.
				closeCombo.setEnabled(closeCheck.getSelection() ? true : false);
			}
		});
		ResourceFactory.applyFont(closeCheck, "BASE_HEADER_FONT");

		closeCombo = new Combo(fields, SWT.READ_ONLY | SWT.BORDER);
		closeCombo.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 29);
		gd.verticalIndent = textX + 1;
		closeCombo.setLayoutData(gd);
		ResourceFactory.applyFont(closeCombo, "BASE_TEXT_FONT");
		closeCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// The fixed choices YES and NO come first. A current rule that is neither is appended as a
		// third item so that select can still show it; a rule of Y, for example, would be added at
		// index 2.
		closeCombo.add("YES");
		closeCombo.add("NO");
		if (closeCombo.indexOf(indexInfo.getCloseRule()) == -1) {
			closeCombo.add(indexInfo.getCloseRule());
		}
		closeCombo.select(closeCombo.indexOf(indexInfo.getCloseRule()));

		copyCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		copyCheck.setLayoutData(gd);
		copyCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyCombo.setEnabled(copyCheck.getSelection() ? true : false);
			}
		});
		ResourceFactory.applyFont(copyCheck, "BASE_HEADER_FONT");

		copyCombo = new Combo(fields, SWT.READ_ONLY | SWT.BORDER);
		copyCombo.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 29);
		gd.verticalIndent = textX;
		copyCombo.setLayoutData(gd);
		ResourceFactory.applyFont(copyCombo, "BASE_TEXT_FONT");
		copyCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		copyCombo.add("YES");
		copyCombo.add("NO");
		if (copyCombo.indexOf(indexInfo.getCopy()) == -1) {
			copyCombo.add(indexInfo.getCopy());
		}
		copyCombo.select(copyCombo.indexOf(indexInfo.getCopy()));

		pieceSizeCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		pieceSizeCheck.setLayoutData(gd);
		pieceSizeCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The size text and the unit combo are switched together, so the unit can only be
				// changed while PIECESIZE is ticked.
				pieceSizeText
						.setEnabled(pieceSizeCheck.getSelection() ? true
								: false);
				pieceSizeText
						.setEditable(pieceSizeCheck.getSelection() ? true
								: false);
				pieceSizeUnitCombo.setEnabled(pieceSizeCheck.getSelection() ? true : false);
			}
		});
		ResourceFactory.applyFont(pieceSizeCheck, "BASE_HEADER_FONT");

		Composite piece = new Composite(fields, SWT.NONE);

		GridLayout pieceLayout = new GridLayout(3, false);
		pieceLayout.horizontalSpacing = 0;
		pieceLayout.verticalSpacing = 0;
		pieceLayout.marginTop = 0;
		pieceLayout.marginBottom = 0;
		pieceLayout.marginLeft = 0;
		pieceLayout.marginRight = 0;
		pieceLayout.marginHeight = 0;
		pieceLayout.marginWidth = 0;

		piece.setLayout(pieceLayout);

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX;
		gd.widthHint = 125;
		piece.setLayoutData(gd);

		pieceSizeText = new Text(piece, SWT.SINGLE | SWT.BORDER);
		pieceSizeText.setEditable(false);
		pieceSizeText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 60);
		pieceSizeText.setLayoutData(gd);
		ResourceFactory.applyFont(pieceSizeText, "BASE_TEXT_FONT");
		pieceSizeText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		pieceSizeUnitCombo = new Combo(piece, SWT.READ_ONLY | SWT.BORDER);
		pieceSizeUnitCombo.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 95);
		gd.horizontalIndent = 2;
		pieceSizeUnitCombo.setLayoutData(gd);
		ResourceFactory.applyFont(pieceSizeUnitCombo,
				"BASE_TEXT_FONT");
		pieceSizeUnitCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// Items are added in K, M, G order so that the index 0, 1 or 2 from splitSizeAndUnit
		// selects the matching unit.
		pieceSizeUnitCombo.add("K");
		pieceSizeUnitCombo.add("M");
		pieceSizeUnitCombo.add("G");

		// Splits the stored piece size into a display value and a unit. For example, 524288 yields
		// 512 with M selected.
		int[] values = splitSizeAndUnit(indexInfo.getPieceSize());
		pieceSizeUnitCombo.select(values[1]);
		// The unit shown after select seeds previousUnit in the listener below, which needs the
		// starting unit to convert the first change correctly.
		String text = pieceSizeUnitCombo.getText();
		pieceSizeText.setText(new Integer(values[0]).toString());
		// converts the entered value when the unit changes
		pieceSizeUnitCombo.addSelectionListener(new SelectionListener() {
			// Holds the unit that was shown before each change; it is updated at the end of every
			// selection.
			String previousUnit = text;

			public void widgetSelected(SelectionEvent e) {

				// Converts the typed value from previousUnit to the new unit with integer
				// arithmetic, so moving to a larger unit truncates. For example, 1500 K to M gives
				// 1, and going back to K then gives 1024, not 1500. Text that is not an integer
				// makes parseInt throw NumberFormatException out of the listener.
				String currentUnit = ((Combo) e.getSource()).getText();
				String val = pieceSizeText.getText();
				if (previousUnit.equalsIgnoreCase("K")) {
					if (currentUnit.equals("K")) {
						pieceSizeText.setText(val);
					} else if (currentUnit.equals("M")) {
						int temp = (Integer.parseInt(val) / 1024);
						pieceSizeText.setText((new Integer(temp)).toString());
					} else if (currentUnit.equals("G")) {
						// K to G divides by 1048576, so 2097152 K becomes 2.
						int temp = (Integer.parseInt(val) / (1024 * 1024));
						pieceSizeText.setText((new Integer(temp)).toString());
					}
				} else if (previousUnit.equalsIgnoreCase("M")) {
					if (currentUnit.equals("K")) {
						int temp = (Integer.parseInt(val) * 1024);
						pieceSizeText.setText((new Integer(temp)).toString());
					} else if (currentUnit.equals("M")) {
						pieceSizeText.setText(val);
					} else if (currentUnit.equals("G")) {
						int temp = (Integer.parseInt(val) / 1024);
						pieceSizeText.setText((new Integer(temp)).toString());
					}
				} else if (previousUnit.equalsIgnoreCase("G")) {
					if (currentUnit.equals("K")) {
						// G to K multiplies by 1048576 in int arithmetic, so 3 G becomes 3145728.
						int temp = (Integer.parseInt(val) * 1024 * 1024);
						pieceSizeText.setText((new Integer(temp)).toString());
					} else if (currentUnit.equals("M")) {
						int temp = (Integer.parseInt(val) * 1024);
						pieceSizeText.setText((new Integer(temp)).toString());
					} else if (currentUnit.equals("G")) {
						pieceSizeText.setText(val);
					}

				}
				// Read back from the combo after the conversion, so the next change starts from
				// the unit now shown.
				previousUnit = pieceSizeUnitCombo.getText();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// A fixed Bytes label follows the unit combo as the third cell of the piece row.
		Label bytesLable = new Label(piece, SWT.NONE);
		bytesLable.setText("Bytes");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 0;
		gd.widthHint = 40;
		bytesLable.setLayoutData(gd);
		ResourceFactory.applyFont(bytesLable, "BASE_TEXT_FONT");

		freePageCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		freePageCheck.setLayoutData(gd);
		freePageCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				freePageText
						.setEnabled(freePageCheck.getSelection() ? true
								: false);
				freePageText
						.setEditable(freePageCheck.getSelection() ? true
								: false);
			}
		});
		ResourceFactory.applyFont(freePageCheck, "BASE_HEADER_FONT");

		freePageText = new Text(fields, SWT.SINGLE | SWT.BORDER);
		freePageText.setEditable(false);
		freePageText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 7);
		gd.verticalIndent = textX - 1;
		freePageText.setLayoutData(gd);
		ResourceFactory.applyFont(freePageText, "BASE_TEXT_FONT");
		freePageText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		freePageText.setText(indexInfo.getFreePage());

		pctFreeCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		pctFreeCheck.setLayoutData(gd);
		pctFreeCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				pctFreeText.setEnabled(pctFreeCheck.getSelection() ? true
						: false);
				pctFreeText.setEditable(pctFreeCheck.getSelection() ? true
						: false);
			}
		});
		ResourceFactory.applyFont(pctFreeCheck, "BASE_HEADER_FONT");

		pctFreeText = new Text(fields, SWT.SINGLE | SWT.BORDER);
		pctFreeText.setEditable(false);
		pctFreeText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 7);
		gd.verticalIndent = textX;
		pctFreeText.setLayoutData(gd);
		ResourceFactory.applyFont(pctFreeText, "BASE_TEXT_FONT");
		pctFreeText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		pctFreeText.setText(indexInfo.getPctFree());

		priQtyCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		priQtyCheck.setLayoutData(gd);
		priQtyCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				priQtyText.setEnabled(priQtyCheck.getSelection() ? true
						: false);
				priQtyText.setEditable(priQtyCheck.getSelection() ? true
						: false);
			}
		});
		ResourceFactory.applyFont(priQtyCheck, "BASE_HEADER_FONT");

		// Groups the primary quantity text with a fixed (K) label in one cell, so the checkbox
		// keeps the first cell of the two-column grid.
		Composite pri = new Composite(fields, SWT.NONE);

		GridLayout priLayout = new GridLayout(2, false);
		priLayout.horizontalSpacing = 0;
		priLayout.verticalSpacing = 0;
		priLayout.marginTop = 0;
		priLayout.marginBottom = 0;
		priLayout.marginLeft = 0;
		priLayout.marginRight = 0;
		priLayout.marginHeight = 0;
		priLayout.marginWidth = 0;

		pri.setLayout(priLayout);

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX - 1;
		gd.widthHint = 100;
		pri.setLayoutData(gd);

		priQtyText = new Text(pri, SWT.SINGLE | SWT.BORDER);
		priQtyText.setEditable(false);
		priQtyText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 25);
		priQtyText.setLayoutData(gd);
		ResourceFactory.applyFont(priQtyText, "BASE_TEXT_FONT");
		priQtyText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		priQtyText.setText(indexInfo.getPrimaryQuantity());

		Label priLabel = new Label(pri, SWT.NONE);
		priLabel.setText("(K)");

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 0;
		priLabel.setLayoutData(gd);

		secQtyCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		secQtyCheck.setLayoutData(gd);
		secQtyCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				secQtyText.setEnabled(secQtyCheck.getSelection() ? true
						: false);
				secQtyText.setEditable(secQtyCheck.getSelection() ? true
						: false);
			}
		});
		ResourceFactory.applyFont(secQtyCheck, "BASE_HEADER_FONT");

		Composite sec = new Composite(fields, SWT.NONE);

		GridLayout secLayout = new GridLayout(2, false);
		secLayout.horizontalSpacing = 0;
		secLayout.verticalSpacing = 0;
		secLayout.marginTop = 0;
		secLayout.marginBottom = 0;
		secLayout.marginLeft = 0;
		secLayout.marginRight = 0;
		secLayout.marginHeight = 0;
		secLayout.marginWidth = 0;

		sec.setLayout(secLayout);

		// Unlike the other rows, this cell aligns to the top and grabs vertical space, taking up
		// the leftover height at the bottom of the column.
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		gd.verticalIndent = textX;
		gd.widthHint = 100;
		sec.setLayoutData(gd);

		secQtyText = new Text(sec, SWT.SINGLE | SWT.BORDER);
		secQtyText.setEditable(false);
		secQtyText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		gd.widthHint = (baseT - 25);
		secQtyText.setLayoutData(gd);
		ResourceFactory.applyFont(secQtyText, "BASE_TEXT_FONT");
		secQtyText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		secQtyText.setText(indexInfo.getSecondaryQuantity());

		Label seclabel = new Label(sec, SWT.NONE);
		seclabel.setText("(K)");
		gd = new GridData(SWT.END, SWT.CENTER, true, true);
		gd.horizontalIndent = 0;
		seclabel.setLayoutData(gd);

	}

	/**
	 * Builds the third-column labels for the rows made by createStorageSection, laid out like
	 * createHeaderLabels. As there, row alignment depends only on matching verticalIndent values.
	 */
	private void createEraseLabels(Composite container) {
		int labelY = 15;

		Composite labels = new Composite(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;

		labels.setLayout(gridLayout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		labels.setLayoutData(gd);

		Label eraseLabel = new Label(labels, SWT.NONE);
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		eraseLabel.setText("ERASE");
		gd.verticalIndent = 10;
		eraseLabel.setLayoutData(gd);
		ResourceFactory.applyFont(eraseLabel, "BASE_HEADER_FONT");

		Label vcatLabel = new Label(labels, SWT.NONE);
		vcatLabel.setText("USING VCAT");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY;
		vcatLabel.setLayoutData(gd);
		ResourceFactory.applyFont(vcatLabel, "BASE_HEADER_FONT");

		Label stogroupLabel = new Label(labels, SWT.NONE);
		stogroupLabel.setText("USING STOGROUP");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY + 2;
		stogroupLabel.setLayoutData(gd);
		ResourceFactory
				.applyFont(stogroupLabel, "BASE_HEADER_FONT");

		Label gbpCacheLabel = new Label(labels, SWT.NONE);
		gbpCacheLabel.setText("GBPCACHE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent = labelY + 2;
		gbpCacheLabel.setLayoutData(gd);
		ResourceFactory
				.applyFont(gbpCacheLabel, "BASE_HEADER_FONT");
	}

	/**
	 * Builds the fourth column: ERASE, USING VCAT, USING STOGROUP and GBPCACHE, each a checkbox
	 * and input pair as in the options section. A final step lets only one of the two USING rows
	 * be ticked, depending on the storage type.
	 */
	private void createStorageSection(Composite container) {
		// The base indent here is 10, one more than in the options section, with per-row offsets
		// that keep the rows in line with createEraseLabels.
		int textX = 10;
		int baseT = 100;

		Composite fields = new Composite(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;

		fields.setLayout(gridLayout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		fields.setLayoutData(gd);

		eraseCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		eraseCheck.setLayoutData(gd);
		eraseCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				eraseCombo.setEnabled(eraseCheck.getSelection() ? true : false);
			}
		});
		ResourceFactory.applyFont(eraseCheck, "BASE_HEADER_FONT");

		eraseCombo = new Combo(fields, SWT.READ_ONLY | SWT.BORDER);
		eraseCombo.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 29);
		gd.verticalIndent = textX - 4;
		eraseCombo.setLayoutData(gd);
		ResourceFactory.applyFont(eraseCombo, "BASE_TEXT_FONT");
		eraseCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// The combo's effective choice comes from select below, once YES, NO and any unlisted
		// current rule are in the list.
		eraseCombo.setText(indexInfo.getEraseRule());
		eraseCombo.add("YES");
		eraseCombo.add("NO");
		if (eraseCombo.indexOf(indexInfo.getEraseRule()) == -1) {
			eraseCombo.add(indexInfo.getEraseRule());
		}
		eraseCombo.select(eraseCombo.indexOf(indexInfo.getEraseRule()));

		vcatCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		vcatCheck.setLayoutData(gd);
		vcatCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				vcatText.setEnabled(vcatCheck.getSelection() ? true : false);
				vcatText.setEditable(vcatCheck.getSelection() ? true : false);
			}
		});
		ResourceFactory.applyFont(vcatCheck, "BASE_HEADER_FONT");

		vcatText = new Text(fields, SWT.SINGLE | SWT.BORDER);
		vcatText.setEditable(false);
		vcatText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 7);
		gd.verticalIndent = textX - 2;
		vcatText.setLayoutData(gd);
		ResourceFactory.applyFont(vcatText, "BASE_TEXT_FONT");
		vcatText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		vcatText.setText(indexInfo.getCatalogName());

		stogroupCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		stogroupCheck.setLayoutData(gd);
		stogroupCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				stogroupText
						.setEnabled(stogroupCheck.getSelection() ? true
								: false);
				stogroupText
						.setEditable(stogroupCheck.getSelection() ? true
								: false);
			}
		});
		ResourceFactory.applyFont(stogroupCheck, "BASE_HEADER_FONT");

		stogroupText = new Text(fields, SWT.SINGLE | SWT.BORDER);
		stogroupText.setEditable(false);
		stogroupText.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 7);
		gd.verticalIndent = textX + 2;
		stogroupText.setLayoutData(gd);
		ResourceFactory.applyFont(stogroupText, "BASE_TEXT_FONT");
		stogroupText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		stogroupText.setText(indexInfo.getStorageGroupName());

		gbpCacheCheck = new Button(fields, SWT.CHECK);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = textX + 1;
		gbpCacheCheck.setLayoutData(gd);
		gbpCacheCheck.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				gbpCacheCombo.setEnabled(gbpCacheCheck.getSelection() ? true
						: false);
			}
		});
		ResourceFactory
				.applyFont(gbpCacheCheck, "BASE_HEADER_FONT");

		gbpCacheCombo = new Combo(fields, SWT.READ_ONLY | SWT.BORDER);
		gbpCacheCombo.setEnabled(false);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = (baseT - 29);
		gd.verticalIndent = textX;
		gbpCacheCombo.setLayoutData(gd);
		ResourceFactory.applyFont(gbpCacheCombo, "BASE_TEXT_FONT");
		gbpCacheCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		gbpCacheCombo.setText(indexInfo.getEraseRule());
		gbpCacheCombo.add("CHANGED");
		gbpCacheCombo.add("ALL");
		gbpCacheCombo.add("NONE");
		gbpCacheCombo.add("SYSTEM");
		// GBPCACHE offers CHANGED, ALL, NONE and SYSTEM. A current value outside these is appended
		// so it can be selected.
		if (gbpCacheCombo.indexOf(indexInfo.getGbpCache()) == -1) {
			gbpCacheCombo.add(indexInfo.getGbpCache());
		}
		gbpCacheCombo.select(gbpCacheCombo.indexOf(indexInfo.getGbpCache()));

		// "E" storage allows USING VCAT, otherwise USING STOGROUP
		if (indexInfo.getStorageType().equalsIgnoreCase("E")) {
			// With storage type E only the VCAT checkbox can be ticked and STOGROUP is disabled.
			// Because collectParameters requires an enabled checkbox, at most one USING clause is
			// ever sent.
			this.vcatCheck.setEnabled(true);
			vcatText.setEditable(false);
			vcatText.setEnabled(false);
			stogroupCheck.setEnabled(false);
			stogroupText.setEditable(false);
			stogroupText.setEnabled(false);
		} else {
			// For any other storage type the roles swap: only STOGROUP can be ticked. Both text
			// fields stay disabled until their checkbox is ticked.
			stogroupCheck.setEnabled(true);
			stogroupText.setEditable(false);
			stogroupText.setEnabled(false);
			vcatCheck.setEnabled(false);
			vcatText.setEnabled(false);
			vcatText.setEditable(false);
		}

	}

	/**
	 * Splits a size into a value and a unit index (0 = K, 1 = M, 2 = G).
	 */
	private int[] splitSizeAndUnit(String size) {

		int val[] = new int[2];
		// Integer.parseInt throws NumberFormatException for a blank or non-numeric size, and the
		// exception propagates out of createOptionsSection.
		int no = Integer.parseInt(size);
		// Values strictly between 10000 and 10000000 are shown in M. For example, 524288 gives 512
		// M, and because the division truncates, 15000 gives 14.
		if (no > 10000 && no < 10000000) {
			val[0] = no / 1024;
			val[1] = 1;
		} else if (no > 10000000) {
			val[0] = no / (1024 * 1024);
			val[1] = 2;
		} else {
			val[0] = no;
			val[1] = 0;
		}
		return val;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 11 is the preview button
		createButton(parent, 11, Messages2.previewTitle, true);
		// Execute is the OK button, so JFace routes it through buttonPressed with OK_ID. Cancel
		// keeps the JFace cancel handling, which closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, Messages2.executeLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages2.cancelLabel, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Only sets the return code and does not call close, so after Execute the dialog stays
		// open while the statement runs and its result is reported.
		setReturnCode(OK);

	}

	/**
	 * Replaces indexInfo with properties that TablespaceProperties.loadProperties reads from the
	 * given result set. Call it before open, because the section builders read every initial value
	 * from it.
	 */
	public void loadIndexInfo(List resultSet) {
		indexInfo = new TablespaceProperties();

		indexInfo.loadProperties(resultSet);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Execute path: gather the options, then dispatch the action. An error while gathering,
		// such as a non-numeric PIECESIZE rejected by Integer.valueOf, is shown with its message,
		// and nothing is run.
		if (buttonId == IDialogConstants.OK_ID) {
			HashMap map = null;
			try {
				map = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialogSelf.getShell(), Messages2.alterTitle,
						e.getMessage());
				return;
			}

			// Hands the collected map to the action, so it carries __NAME__ plus one key for each
			// ticked option.
			sqlAction.setParameterMap(map);
			// The target receives the action's result and handles only an IResult. If the result
			// holds an exception, the exception is shown; otherwise a success message appears and
			// the owning browser's go action is triggered.
			sqlAction.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction sqlAction, Object result) {
					if (result != null && result instanceof IResult) {
						IResult sqlResult = (IResult) result;

						if (sqlResult.isException()) {
							Exception e = sqlResult.getException();
							MessageDialog
									.openError(
											dialogSelf.getShell(),
											Messages2.failTitle,
											Messages2.failMessage,
											e);
						} else {

							MessageDialog
									.openInformation(
											dialogSelf.getShell(),
											Messages2.alterTitle,
											Messages2.alterSuccessMessage);
							if (parentComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) parentComposite)
										.eventProcessGoButton();
							}
						}
					}
				};

			});

			try {
				// Dispatches the action with a task label. An exception from the dispatch call
				// itself is only printed, while errors from the statement come back through the
				// target above.
				ThreadDispatcher.async(sqlAction, "Altering Index");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (buttonId == 11) {

			// Preview builds the same map that Execute uses and shows it as realigned DDL text,
			// together with the action's connection key, in a 400 by 300 DdlSaveDialog. Nothing is
			// run on the database.
			String codez = buildAlterStatement(collectParameters());

			DdlSaveDialog dialog = new DdlSaveDialog(dialogSelf.getShell(),
					SWT.RESIZE | SWT.MAX);
			dialog
					.setTitleText(Messages2.previewTitle);

			dialog.setDialogSize(400, 300);
			dialog.setDdl(SQLRealigner.realign(codez));
			dialog.setConnectionKey(sqlAction.getConnectionKey());
			// Blocks until the preview window closes, and only then does the handler continue.
			dialog.setBlockOnOpen(true);
			dialog.open();

		}

		// The JFace handler then runs: it calls the okPressed above for OK_ID and cancels for
		// CANCEL_ID. The preview id 11 gets no further action.
		super.buttonPressed(buttonId);
	}

	/**
	 * Renders the parameter map as ALTER INDEX text, one clause per line with a leading space, in
	 * a fixed clause order whatever the widget order. Nothing is produced without __NAME__, which
	 * collectParameters always sets. For example, S.IX with BUFFERPOOL BP1 gives ALTER INDEX S.IX,
	 * then BUFFERPOOL BP1 on the next line.
	 */
	private String buildAlterStatement(HashMap parameterMap) {

		StringBuffer sb = new StringBuffer();

		if (parameterMap.containsKey("__NAME__")) {
			sb.append("ALTER INDEX " + (String) parameterMap.get("__NAME__")
					+ "\n");

			if (parameterMap.containsKey("__BUFFER_POOL__")) {
				sb.append(" BUFFERPOOL "
						+ (String) parameterMap.get("__BUFFER_POOL__") + "\n");
			}

			if (parameterMap.containsKey("__CLOSE__")) {
				sb.append(" CLOSE " + (String) parameterMap.get("__CLOSE__")
						+ "\n");

			}
			if (parameterMap.containsKey("__COPY__")) {
				sb.append(" COPY " + (String) parameterMap.get("__COPY__")
						+ "\n");

			}

			// Value and unit are joined with no space, so 2 and M give PIECESIZE 2M. __UNIT__ is
			// present whenever __PIECESIZE__ is, because collectParameters puts both keys
			// together.
			if (parameterMap.containsKey("__PIECESIZE__")) {
				sb.append(" PIECESIZE "
						+ (String) parameterMap.get("__PIECESIZE__")
						+ (String) parameterMap.get("__UNIT__") + "\n");

			}

			if (parameterMap.containsKey("__FREEPAGE__")) {
				sb.append(" FREEPAGE "
						+ (String) parameterMap.get("__FREEPAGE__") + "\n");

			}
			if (parameterMap.containsKey("__PCTFREE__")) {
				sb.append(" PCTFREE " + (String) parameterMap.get("__PCTFREE__")
						+ "\n");

			}
			if (parameterMap.containsKey("__PRIQTY__")) {
				sb.append(" PRIQTY " + (String) parameterMap.get("__PRIQTY__")
						+ "\n");

			}
			if (parameterMap.containsKey("__SECQTY__")) {
				sb.append(" SECQTY " + (String) parameterMap.get("__SECQTY__")
						+ "\n");

			}
			if (parameterMap.containsKey("__ERASE__")) {
				sb.append(" ERASE " + (String) parameterMap.get("__ERASE__")
						+ "\n");

			}
			// Both USING clauses are checked here, but collectParameters emits at most one of them
			// because only one of their checkboxes is enabled.
			if (parameterMap.containsKey("__STOGROUP__")) {
				sb.append(" USING STOGROUP "
						+ (String) parameterMap.get("__STOGROUP__") + "\n");

			}
			if (parameterMap.containsKey("__VCAT__")) {
				sb.append(" USING VCAT " + (String) parameterMap.get("__VCAT__")
						+ "\n");

			}
			if (parameterMap.containsKey("__GBPCACHE__")) {
				sb.append(" GBPCACHE "
						+ (String) parameterMap.get("__GBPCACHE__") + "\n");

			}
		}
		return sb.toString();

	}

	/**
	 * Builds the parameter map from the widgets. __NAME__ is always put; each option key is put
	 * only when its checkbox is enabled and ticked and its trimmed value is nonblank. An unticked
	 * option is therefore left out of the statement rather than sent empty.
	 */
	private HashMap collectParameters() {
		HashMap map = new HashMap();
		map.put("__NAME__", indexName.getText().trim());
		if (bufferPoolCheck.isEnabled() && bufferPoolCheck.getSelection()) {
			String str = bufferPoolText.getText().trim();
			if (!str.equals(""))
				map.put("__BUFFER_POOL__", str);
		}

		if (closeCheck.isEnabled()
				&& closeCheck.getSelection()) {
			String str = closeCombo.getText().trim();
			if (!str.equals(""))
				map.put("__CLOSE__", str);
		}
		if (copyCheck.isEnabled() && copyCheck.getSelection()) {
			String str = copyCombo.getText().trim();
			if (!str.equals("")) {
				map.put("__COPY__", str);
			}
		}

		if (pieceSizeCheck.isEnabled()
				&& pieceSizeCheck.getSelection()) {

			String str = pieceSizeText.getText().trim();
			// A PIECESIZE of 0 is left out along with its unit. Integer.valueOf throws
			// NumberFormatException on text such as abc, which the Execute path shows in an error
			// box.
			if (!str.equals("") && Integer.valueOf(str).intValue() != 0) {
				map.put("__PIECESIZE__", str);
				map.put("__UNIT__", pieceSizeUnitCombo.getText().trim());
			}
		}

		if (freePageCheck.isEnabled()
				&& freePageCheck.getSelection()) {
			String str = freePageText.getText().trim();
			if (!str.equals(""))
				map.put("__FREEPAGE__", str);
		}
		if (pctFreeCheck.isEnabled() && pctFreeCheck.getSelection()) {
			String str = pctFreeText.getText().trim();
			if (!str.equals("")) {
				map.put("__PCTFREE__", str);
			}
		}

		if (priQtyCheck.isEnabled() && priQtyCheck.getSelection()) {
			String str = priQtyText.getText().trim();
			if (!str.equals("")) {
				map.put("__PRIQTY__", str);
			}
		}
		if (secQtyCheck.isEnabled() && secQtyCheck.getSelection()) {
			String str = secQtyText.getText().trim();
			if (!str.equals("")) {
				map.put("__SECQTY__", str);
			}
		}

		if (eraseCheck.isEnabled()
				&& eraseCheck.getSelection()) {
			String str = eraseCombo.getText().trim();
			if (!str.equals(""))
				map.put("__ERASE__", str);
		}
		if (stogroupCheck.isEnabled()
				&& stogroupCheck.getSelection()) {
			String str = stogroupText.getText().trim();
			// STOGROUP and VCAT also need their text field to be enabled, which the checkbox
			// listener does when the box is ticked.
			if (stogroupText.isEnabled())
				if (!str.equals("")) {
					map.put("__STOGROUP__", str);
				}
		}
		if (vcatCheck.isEnabled()
				&& vcatCheck.getSelection()) {
			String str = vcatText.getText().trim();
			if (vcatText.isEnabled())
				if (!str.equals("")) {
					map.put("__VCAT__", str);
				}
		}
		if (gbpCacheCheck.isEnabled()
				&& gbpCacheCheck.getSelection()) {
			String str = gbpCacheCombo.getText().trim();
			// The length test serves the same purpose as the equals checks above: it keeps only
			// trimmed text that is nonblank.
			if (str.length() > 0) {
				map.put("__GBPCACHE__", str);
			}

		}
		return map;

	}

	/**
	 * Titles the shell, sets a minimum size of 530 by 350 and centres that size on the parent
	 * shell. For example, a parent at (100, 100) sized 1000 by 800 puts the dialog at (335, 325).
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell
				.setText("ALTER Index");

		Point newSize = new Point(530, 350);
		newShell.setMinimumSize(newSize);
		Point parentLoc = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		newShell.setLocation(parentLoc.x + (parentSize.x / 2 - newSize.x / 2),
				parentLoc.y + (parentSize.y / 2 - newSize.y / 2));
	}

	/**
	 * Must be called before open, because the dialog area reads the schema and name from this
	 * action's map, and both Execute and Preview use the action.
	 */
	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}

	/**
	 * Sets parentComposite, the browser refreshed after a successful alter; calling it is
	 * optional, and without it no refresh happens.
	 */
	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}
}
