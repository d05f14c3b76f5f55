/*
 * A column picker and SQL editor that lets the user write a WHERE clause for a table's rows.
 * createDialogArea stacks a syntax-highlighted editor above a grid of column metadata taken from
 * the ISqlResult given by setResult. Double-clicking a grid row inserts that column's name at the
 * editor caret. OK copies the editor text into whereClause, which getWhereClause then returns.
 * Both setResult and any setWhereClause seed must be called before open, because the dialog area
 * reads them only while it is being built.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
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

public class ColumnWhereDialog extends Dialog {
	/**
	 * Editor wrapper that owns the SQL partitioner and configuration; sqlText is its StyledText,
	 * which receives typing, column-name inserts and the final read on OK.
	 */
	private InputTextViewer sqlViewer = null;
	private StyledText   sqlText     = null;
	private GridTableViewer	 		columnViewer  = null;
	
	/**
	 * Shell caption, applied in configureShell, so setTitle only takes effect if called before
	 * open.
	 */
	private String       title     = Messages2.columnWhereTitle;
	
	private Image    	 image     = null;
	/**
	 * One value serves three roles: the opening size through getInitialSize, the shell's minimum
	 * size, and the size used to centre the shell on its parent.
	 */
	private Point        initialSize = new Point(600, 500);
	
	/**
	 * Its getRows() output becomes the grid input in createDialogArea, so it must be non-null
	 * before open.
	 */
	private ISqlResult	 result	   = null;
	/**
	 * Seeds the editor when the dialog opens and holds the accepted text after OK, so one field
	 * carries both input and result.
	 */
	private String		 whereClause = "";
	
	public ColumnWhereDialog (Shell shell) {
		super(shell);
		// Modal to the parent shell, and resizable and maximizable so the editor and grid can be
		// enlarged.
		setShellStyle(SWT.PRIMARY_MODAL|SWT.MAX|SWT.RESIZE);
	}
	
	public ColumnWhereDialog (Shell shell , int style) {
		// This form takes the caller's full shell style and keeps the default title.
		super(shell);
		this.title = title;
		setShellStyle(style);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		
		shell.setMinimumSize(initialSize);
		
		if(image != null) {
			shell.setImage(image);
		}
		
		// Centres the shell on its parent; e.g. a parent at (100,50) sized 1000x800 with a 600x500
		// dialog gives x = 100 + (500 - 300) = 300 and y = 50 + (400 - 250) = 200.
		Point parLoc  = shell.getParent().getLocation();
		Point parSize = shell.getParent().getSize();
		
		shell.setLocation(
				parLoc.x + ((parSize.x/2) - (initialSize.x/2))
				, parLoc.y + ((parSize.y/2) - (initialSize.y/2))
		);
	}
	
	/**
	 * Builds the description label and a vertical sash holding the editor and the column grid,
	 * then loads the seed text and the grid rows.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite client = (Composite)super.createDialogArea(parent);;
		
		GridLayout gl = null;
		
		// Zero margins and spacing let the label and sash reach the dialog edges; the same layout
		// object is also given to the sash.
		gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing   = 0;
		gl.marginTop         = 0;
		gl.marginBottom      = 0;
		gl.marginLeft        = 0;
		gl.marginRight       = 0;
		gl.marginHeight      = 0;
		gl.marginWidth	   	 = 0;
		
		client.setLayout(gl);;
		
		Label description = new Label(client , SWT.NONE);
		description.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , false));
		StringBuilder msg = new StringBuilder();
		// The leading newline, two spaces and trailing newline pad the description text inside the
		// label.
		msg.append("\n  ").append(Messages2.columnWhereDescription).append("\n ");
		description.setText(msg.toString());
		ResourceFactory.applyFont(description, "BASE_TEXT_FONT");
		
		// Children are added in creation order, so the SQL editor sits above the column grid; the
		// 50/50 weights split the height evenly.
		SashForm sashForm = new SashForm(client , SWT.VERTICAL);
		sashForm.setLayout(gl);
		sashForm.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , true));
		
		createSqlPane(sashForm);
		createColumnTable(sashForm);
			
		sashForm.setWeights(new int[]{50,50});
		
		// A blank or null seed is replaced by "WHERE " so the user starts typing conditions
		// directly.
		if(whereClause != null && whereClause.trim().length() != 0){
			sqlText.setText(whereClause);
		} else {
			//예제등록
			sqlText.setText("WHERE ");
		}
		
		// Putting the caret at the end lets typing continue after the seeded text instead of
		// before it.
		sqlText.setCaretOffset(sqlText.getText().length());
		
		// Rows must be set before packing so the column widths can be fitted to real content.
		columnViewer.setInput(result.getRows());
		
		packColumns(columnViewer.getGrid());
		
		// Theme colours and font are applied after every child exists so they reach the whole
		// widget tree.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return client;
	}
	
	private void createSqlPane (Composite parent) {
		sqlViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The partitioner splits the document into SQL comment and SQL content partitions, which
		// the syntax configuration then styles.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		sqlViewer.setDocumentPartitioner(partitioner);		
		sqlViewer.setCongigure(new SQLSyntaxConfiguration());
		sqlText = sqlViewer.getStyledText();
		// Applies the user's editor preferences, then the input colours, to the styled text.
		OptionManager.getInstance().getPreferenceListener().applyPreference(sqlText);
		
		ResourceFactory.applyInputColor(sqlText);
	}
	
	
	/**
	 * Builds a read-only grid of column metadata whose column order fixes the item text indexes
	 * used by the double-click handler.
	 */
	private void createColumnTable(Composite parent) {
		columnViewer = new GridTableViewer(parent , SWT.H_SCROLL | SWT.V_SCROLL);
		OptionManager.getInstance().getPreferenceListener().applyPreference(columnViewer);
		columnViewer.setContentProvider(new DSListContentProvider());
		columnViewer.setLabelProvider(new DSGridTableLabelProvider(columnViewer.getGrid()));

		Grid grid = columnViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true  , true));;
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setCellSelectionEnabled(true);
		// Cells can be selected one by one, and the key listener handles copying them.
		grid.addKeyListener(new GridCopyKeyListener());
		
		ResourceFactory.applyGridColor(grid);
		
		grid.addMouseListener(new MouseAdapter() {
			// Double-click inserts the selected row's column name into the editor and returns
			// focus there, so names can be picked while typing a condition.
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
		    	Grid gridTarget = (Grid)e.getSource();
		    	
		    	if(gridTarget.getSelectionCount() > 0) {
		    		GridItem selectItem = gridTarget.getItem(gridTarget.getSelectionIndex());
		    		
		    		// Index 1 is the NAME column, the second one created below.
		    		String columnName = selectItem.getText(1);
		    		sqlText.insert(columnName);
		    		// StyledText.insert leaves the caret in place, so it is moved past the
		    		// inserted name by hand; e.g. caret 6 with "EMPNO" moves to 11.
		    		sqlText.setCaretOffset(sqlText.getCaretOffset() + columnName.length());
		    		sqlText.setFocus();
		    	}
			}
		});
		
		
		// The same handler listens to both mouse-up and mouse-down on the grid header area.
		GridHeaderEventListener gridHeaderEventHandler = new GridHeaderEventListener(columnViewer , 1024 , false);
        grid.addListener (SWT.MouseUp   , gridHeaderEventHandler);
		grid.addListener (SWT.MouseDown , gridHeaderEventHandler);
		
		// Each column starts 100 pixels wide; packColumns later resizes visible ones to their
		// content.
		GridColumn nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("COLNO");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		// The DSGridColumnModel stored as column data is given an SWT alignment constant, RIGHT
		// here for the numeric column number.
		nameColumn.setData(new DSGridColumnModel(SWT.RIGHT));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("NAME");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.LEFT));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("TYPE");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.LEFT));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("LENGTH");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.RIGHT));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("SCALE");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.CENTER));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("NULLS");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.CENTER));
		
		nameColumn = new GridColumn(grid, SWT.CENTER);
		nameColumn.setText("DEFAULT");
		nameColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nameColumn.setCellRenderer(new DSGridCellRenderer());
		nameColumn.setWidth(100);
		
		nameColumn.setData(new DSGridColumnModel(SWT.CENTER));
		
	}
	
	/**
	 * Sizes each visible column to fit its header and cells; hidden columns keep their width.
	 */
	private void packColumns(Grid grid) {
		for(int column = 0 ; column < grid.getColumnCount() ; column++) {
			GridColumn gColumn = grid.getColumn(column);
			if(gColumn.isVisible()) {
				gColumn.pack();
			}
		}
	}

	/**
	 * The clear action reuses the DESELECT_ALL id so buttonPressed can tell it apart from OK and
	 * Cancel.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.DESELECT_ALL_ID, Messages2.columnWhereClearButton, true);
		createButton(parent, IDialogConstants.OK_ID,      Messages2.columnWhereOkButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID,  Messages2.columnWhereCancelButton, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// OK and clear are handled here; Cancel and OK both fall through to the base class, which
		// closes the dialog.
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				// When validation fails, returning early keeps the dialog open and leaves
				// whereClause unchanged.
				if(!validateInput()) return;
				
				whereClause = sqlText.getText();
				
				// A clause that is only the keyword means no filter: e.g. " where " gives "",
				// while "WHERE A=1" is kept as typed.
				if(whereClause.toUpperCase().trim().matches("WHERE")){
					whereClause = "";
				}
				
				break;
				
			case IDialogConstants.DESELECT_ALL_ID:
				// Returning skips the base handler, so clearing empties the editor without closing
				// the dialog.
				this.sqlText.setText("");
				return;
		}
		
		super.buttonPressed(buttonId);
		
	}
	
	/**
	 * Gate for the OK path; a false result would keep the dialog open and show the warning dialog.
	 */
	private boolean validateInput() {

		boolean valid = true;
		
		if(sqlText.getText().toUpperCase().trim().length() > 0) {
			if(!valid) {				
				MessageDialog.openWarning(getShell(), Messages2.columnWhereWarningTitle, Messages2.columnWhereWarningMessage, "\n  " + Messages2.columnWhereWarningDetail);
			}
		}
		
		return valid;
	}
	
	/**
	 * Read after open returns; it holds the accepted editor text, an empty string for a bare
	 * WHERE, or the seed if OK was never pressed.
	 */
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * Seeds the editor; blank or null values are shown as "WHERE " instead.
	 */
	public void setWhereClause(String columnName) {
		this.whereClause = columnName;
	}

	

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * Both this and setSize replace initialSize, which must happen before open to affect size,
	 * minimum and centring.
	 */
	public void setInitialSize(Point initialSize) {
		this.initialSize = initialSize;
	}


	public void setImage(Image image) {
		this.image = image;
	}


	public void setSize(int width , int height) {
		this.initialSize = new Point(width, height);
	}

	/**
	 * Overrides Window's initial-size hook, so the dialog opens at exactly this size.
	 */
	public Point getInitialSize() {
		return initialSize;
	}

	public Image getImage() {
		return image;
	}
	
	/**
	 * @return the result
	 */
	public ISqlResult getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(ISqlResult result) {
		this.result = result;
	}
	
}
