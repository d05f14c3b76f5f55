/*
 * A modal, resizable dialog where the user types a SQL WHERE clause in a syntax-highlighted
 * editor, shown above a grid of a table's columns. The caller must call setColumnInfoResult, and
 * may call setText to preset a clause, before open(), because createDialogArea reads both.
 * Double-clicking a grid row inserts that row's NAME cell at the caret. On OK the editor text is
 * stored in the text field, where a clause that is only the keyword WHERE becomes an empty string,
 * and getText returns it after the dialog closes. Clear empties the editor and leaves the dialog
 * open.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WhereClauseInputDialog extends Dialog {
	
	private InputTextViewer sourceViewer = null;
	/**
	 * Editor widget of sourceViewer, set by createInputComposite; createDialogArea, the grid
	 * double-click handler, buttonPressed and validText all use it.
	 */
	private StyledText styledText = null;
	private GridTableViewer columnViewer = null;
	
	private String title = NLS_Constants.DIALOG_Where_Clause_Input;
	private Image image = null;
	/**
	 * Serves as the shell's minimum size, as its initial size through getInitialSize, and as the
	 * size used to centre it over the parent.
	 */
	private Point initSize = new Point(600, 500);
	/**
	 * createDialogArea calls getRows() on this, so it must be set before open().
	 */
	private ISqlResult columnInfoResult = null;
	
	/**
	 * Holds the preset clause before open and the accepted clause after OK; it stays unchanged on
	 * Cancel.
	 */
	private String text = "";

	public WhereClauseInputDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, maximizable and resizable shell.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	public WhereClauseInputDialog(Shell parentShell, int style) {
		super(parentShell);
		title = title;
		// The caller's style replaces the default modal/max/resize style completely.
		super.setShellStyle(style);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(title);
		newShell.setMinimumSize(initSize);

		if (image != null)
			newShell.setImage(image);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		// Centres the shell on the parent: a parent at (100,50) sized 1000x800 with initSize
		// 600x500 gives x = 100 + (500 - 300) = 300 and y = 50 + (400 - 250) = 200.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (initSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (initSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        // basic gridlayout for parent composite
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
		
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The leading and trailing line breaks put a blank line above and below the instruction,
        // and the two spaces indent it.
        label.setText("\n  " + NLS_Constants.TEXT_WhereClauseInputDialog_0 +"\n ");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        SashForm sash = new SashForm(composite, SWT.VERTICAL);
		// The sash reuses the zero-margin layout of the dialog area.
		sash.setLayout(gridLayout);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// A vertical SashForm stacks its children in creation order, so the editor sits above the
		// grid; setWeights must come after both children exist and needs one weight per child.
		createInputComposite(sash);
		createColumnViewer(sash);
		sash.setWeights(new int[] {50 ,50});
		
		// A null, empty or whitespace-only preset is replaced by a bare "WHERE " so the user only
		// has to type the condition.
		if (text != null && text.trim().length() != 0) {
			// preset
			styledText.setText(text);
		} else {
			styledText.setText("WHERE ");
		}

		// Moving the caret to the end lets typing continue straight after the preset text.
		styledText.setCaretOffset(styledText.getText().length());

		columnViewer.setInput(columnInfoResult.getRows());
        // Packing runs after the input is set, so each column is sized to fit the rows it now
        // holds.
        packColumn(columnViewer.getGrid());

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}

	private void createInputComposite(Composite parent) {
		sourceViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The scanner sorts the text into the two named partition types, comment and content,
		// which the SQL configuration then colours.
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] {"__sql_comment", "__sql_content"});
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		
		styledText = sourceViewer.getStyledText();
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Registering the editor with the shared style manager lets it follow the application's
		// text style settings.
		optionsInstance.getResourceStyleManager().addText(styledText);

		ResourceFactory.applyInputColor(styledText);
	}
	
	/**
	 * Create ColumnViewer using Grid
	 * @param parent
	 */
	private void createColumnViewer(Composite parent) {
		columnViewer = new GridTableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnViewer);
		
		columnViewer.setContentProvider(new DSListContentProvider());
		columnViewer.setLabelProvider(new DSGridTableLabelProvider(columnViewer.getGrid()));
		
		Grid grid = columnViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setCellSelectionEnabled(true);
		
		// The grid has cell selection, so a double click selects a cell whose row the handler
		// below reads.
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				
				Grid grid = (Grid)e.getSource();
				
				// getText(1) is the NAME cell, since the columns are created in the order COLNO,
				// NAME, and so on; reordering them changes what gets inserted.
				if (grid.getSelectionCount() > 0) {
					GridItem item = grid.getItem(grid.getSelectionIndex());
					String colname = item.getText(1);

					// The caret is then moved forward by the name's length so typing continues
					// after it: with the caret at 6 after "WHERE ", inserting "EMPNO" moves it to
					// 11.
					styledText.insert(colname);
					styledText.setCaretOffset(styledText.getCaretOffset() + colname.length());
					styledText.setFocus();
				}
			}
		});
		
		GridHeaderEventListener listener = new GridHeaderEventListener(columnViewer, 1024, false);

		// One listener instance handles both mouse-up and mouse-down events on the grid.
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		// column order = COLNO, NAME, TYPE, LENGTH, SCALE, NULLS, DEFAULT
		GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);
		// Each column starts 100 pixels wide, which packColumn later replaces, and gets its own
		// DSGridColumnModel built with an SWT alignment constant.
		gridColumn.setText("COLNO");
		gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn.setCellRenderer(new DSGridCellRenderer());
		gridColumn.setWidth(100);
		DSGridColumnModel model1 = new DSGridColumnModel(SWT.RIGHT);
		gridColumn.setData(model1);

		GridColumn gridColumn1 = new GridColumn(grid, SWT.CENTER);
		gridColumn1.setText("NAME");
		gridColumn1.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn1.setCellRenderer(new DSGridCellRenderer());
		gridColumn1.setWidth(100);
		DSGridColumnModel model2 = new DSGridColumnModel(SWT.LEFT);
		gridColumn1.setData(model2);

		GridColumn gridColumn2 = new GridColumn(grid, SWT.CENTER);
		gridColumn2.setText("TYPE");
		gridColumn2.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn2.setCellRenderer(new DSGridCellRenderer());
		gridColumn2.setWidth(100);
		DSGridColumnModel model3 = new DSGridColumnModel(SWT.LEFT);
		gridColumn2.setData(model3);

		GridColumn gridColumn3 = new GridColumn(grid, SWT.CENTER);
		gridColumn3.setText("LENGTH");
		gridColumn3.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn3.setCellRenderer(new DSGridCellRenderer());
		gridColumn3.setWidth(100);
		DSGridColumnModel model4 = new DSGridColumnModel(SWT.RIGHT);
		gridColumn3.setData(model4);

		GridColumn gridColumn4 = new GridColumn(grid, SWT.CENTER);
		gridColumn4.setText("SCALE");
		gridColumn4.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn4.setCellRenderer(new DSGridCellRenderer());
		gridColumn4.setWidth(100);
		DSGridColumnModel model5 = new DSGridColumnModel(SWT.CENTER);
		gridColumn4.setData(model5);

		GridColumn gridColumn5 = new GridColumn(grid, SWT.CENTER);
		gridColumn5.setText("NULLS");
		gridColumn5.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn5.setCellRenderer(new DSGridCellRenderer());
		gridColumn5.setWidth(100);
		DSGridColumnModel model6 = new DSGridColumnModel(SWT.CENTER);
		gridColumn5.setData(model6);

		GridColumn gridColumn6 = new GridColumn(grid, SWT.CENTER);
		gridColumn6.setText("DEFAULT");
		gridColumn6.setHeaderRenderer(new DSGridHeaderRenderer());
		gridColumn6.setCellRenderer(new DSGridCellRenderer());
		gridColumn6.setWidth(100);
		DSGridColumnModel model7 = new DSGridColumnModel(SWT.CENTER);
		gridColumn6.setData(model7);
	}
	
	/**
	 * This Grid's column pack
	 * @param grid
	 */
	private void packColumn(Grid grid) {
		// Only visible columns are packed; hidden ones keep their width.
		for (int i = 0; i < grid.getColumnCount(); i++) {
			GridColumn column = grid.getColumn(i);
			if (column.isVisible())
				column.pack();
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 19 is this dialog's own id for Clear; buttonPressed tests the same literal, so both
		// places must change together.
		createButton(parent, 19,
				NLS_Constants.BUTTON_CLEAR, true);
		createButton(parent, OK, NLS_Constants.BUTTON_OK, true);
		createButton(parent, CANCEL, NLS_Constants.LABEL_CANCEL, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// When validText returns false the dialog stays open and text keeps its previous
			// value.
			boolean rtn = validText();
			
			if (!rtn)
				return;
			
			text = styledText.getText();
			
			// The whole trimmed, upper-cased text must equal WHERE: "  where " is stored as "",
			// while "WHERE a = 1" is kept as typed.
			if (text.toUpperCase().trim().matches("WHERE")) {
				text = "";
			}
			
		} else if (buttonId == 19) { // clear button id
			styledText.setText("");
			// Returning here skips the default handling, so Clear never closes the dialog.
			return;
		}
		
		// OK and Cancel reach JFace's default handling, which sets the return code and closes the
		// dialog.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Returns whether OK may go ahead; the check runs on the trimmed, upper-cased editor text.
	 */
	private boolean validText() {
		boolean rtn = true;
		final String text = styledText.getText().toUpperCase().trim();
		
		if (text.length() > 0) {
			if (!rtn) {
				MessageDialog.openWarning(getShell(), NLS_Constants.DIALOG_Not_use_syntax,
						NLS_Constants.MESSAGE_WhereClauseInputDialog_0, "\n  " + NLS_Constants.MESSAGE_WhereClauseInputDialog_1);
				return rtn;
			}
		}
		return rtn;
	}
	
	/**
	 * Returns the clause accepted on OK, or the preset (initially "") if OK was never pressed.
	 */
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInitialSize(Point newSize) {
		this.initSize = newSize;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}

	public void setInitialSize(int x, int y) {
		initSize = new Point(x, y);
	}

	/**
	 * This matches JFace's protected getInitialSize, so JFace opens the shell at initSize.
	 */
	public Point getInitialSize() {
		return initSize;
	}
	
	public Image getImage() {
		return image;
	}

	public ISqlResult getColumnInfoResult() {
		return columnInfoResult;
	}

	public void setColumnInfoResult(ISqlResult columnInfoResult) {
		this.columnInfoResult = columnInfoResult;
	}

}
