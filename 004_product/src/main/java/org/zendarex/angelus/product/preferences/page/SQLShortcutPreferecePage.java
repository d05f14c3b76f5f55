/*
 * Edits SQL templates bound to shortcut keys, and keeps every edit in a private working copy of
 * the options map until the page is accepted. The copy is filled from OptionsInstance in init and
 * again in createContents. It is then split across two tabbed grids: one fixed row for each
 * Alt+digit key, and a sorted list of every other key. Clicking a row loads its key and template
 * into the editor below, and the New, Add and Remove buttons, handled in mouseUp, change the copy
 * and rebuild the affected grid. performDefaults swaps in the default shortcuts, and performOk
 * copies the working map into the options map.
 */
package org.zendarex.angelus.product.preferences.page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SQLShortcutPreferecePage extends PreferencePage  implements IWorkbenchPreferencePage, MouseListener, IExported {
	/**
	 * Column headers: index 0 shows the key name and index 1 the template, matching the
	 * two-element rows built by makeRow.
	 */
	private static final String[] columns={"Shortcut","SQL Template"};
	
	
	/**
	 * Keys under which the Alt+digit templates are kept in the map; each one pairs with the
	 * ALTn_NAME label below, and getRealKey turns a label into its key.
	 */
	private static final String ALT1_VALUE = "49";
	private static final String ALT2_VALUE = "50";
	private static final String ALT3_VALUE = "51";
	private static final String ALT4_VALUE = "52";
	private static final String ALT5_VALUE = "53";
	private static final String ALT6_VALUE = "54";
	private static final String ALT7_VALUE = "55";
	private static final String ALT8_VALUE = "56";
	private static final String ALT9_VALUE = "57";
	private static final String ALT0_VALUE = "48";

	/**
	 * Labels shown in the Alt tab and typed by the user; getRealKey compares them ignoring case,
	 * so ALT+1 and Alt+1 both resolve.
	 */
	private static final String ALT1_NAME = "Alt+1";
	private static final String ALT2_NAME = "Alt+2";
	private static final String ALT3_NAME = "Alt+3";
	private static final String ALT4_NAME = "Alt+4";
	private static final String ALT5_NAME = "Alt+5";
	private static final String ALT6_NAME = "Alt+6";
	private static final String ALT7_NAME = "Alt+7";
	private static final String ALT8_NAME = "Alt+8";
	private static final String ALT9_NAME = "Alt+9";
	private static final String ALT0_NAME = "Alt+0";
	
	
	private CTabFolder tabFolder;
	private GridTableViewer viewer1;
	private GridTableViewer viewer2;
	private Text nameTx;
	private InputTextViewer sourceViewer;
	private Button newBtn;
	private Button addBtn;
	private Button removeBtn;
	
	/**
	 * Working copy of the key-to-template map; every grid and button reads and edits this map, and
	 * only performOk copies it out to the options map.
	 */
	private HashMap<String, String> cloneQuickCodeMap = new HashMap<String, String>();
	
	
	public SQLShortcutPreferecePage() {
	}

	
	public SQLShortcutPreferecePage(String title) {
		super(title);
	}
	
	public SQLShortcutPreferecePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	

	@Override
	public void init(IWorkbench workbench) {
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		HashMap<String, String> quickCodeMap = optionsInstance.getQuickCodeMap();
		
		// Clearing first stops entries removed on an earlier visit from lingering in the working
		// copy.
		cloneQuickCodeMap.clear();
		cloneQuickCodeMap.putAll(quickCodeMap);
		
		// The viewers may not exist yet when init runs, so each grid is refreshed here only if it
		// is built and not disposed.
		if (this.viewer1!=null && this.viewer1.getGrid()!=null && !this.viewer1.getGrid().isDisposed()) {
			viewer1.setInput(getAltRows());
			GridUtils.packColumns(viewer1.getGrid());
		}
		
		if (this.viewer2!=null && this.viewer2.getGrid()!=null && !this.viewer2.getGrid().isDisposed()) {
			viewer2.setInput(getOtherRows());
			GridUtils.packColumns(viewer2.getGrid());
		}
	}

	
	@Override
	protected Control createContents(Composite parent) {
		//_______________________________________________________
		GridLayout layout = new GridLayout (1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//_______________________________________________________
		createInfoComposite(parent);
		
		//_______________________________________________________
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP | SWT.FLAT);
		layout = new GridLayout (1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tabFolder.setLayout(layout);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		// The Alt grid is created first, so it becomes tab index 0, which mouseUp relies on in
		// setSelection(0).
		viewer1 = createTableViewer(tabFolder);
		createViewerColumns(viewer1);
		
		Grid grid1 = viewer1.getGrid();
		grid1.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only a left-button release whose source is a grid is handled.
				if (e.button!=1 || !(e.getSource() instanceof Grid))
					return;
				
				Grid grid = (Grid)e.getSource();
				// && binds tighter than ||, so the preview updates when the header is hidden, or
				// when it is shown and the click lies below it; clicks on the header itself are
				// ignored.
				if (grid.getHeaderVisible() && e.y>grid.getHeaderHeight() || !grid.getHeaderVisible()) {
					// Passing false disables the name field, so an Alt row's label cannot be
					// edited from the preview.
					setPreviewData(grid, false);
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(NLS_Constants.LABEL_ALT_SHORTCUT);
		item.setControl(viewer1.getControl());
		item.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!(e.getSource() instanceof Control))
					return;
				Control ctrl = (Control)e.getSource();
				if (ctrl!=null && !ctrl.isDisposed())
					ctrl.dispose();
			}
		});
		tabFolder.setSelection(item);
		
		// The user shortcut grid becomes tab index 1, which mouseUp selects with setSelection(1).
		viewer2 = createTableViewer(tabFolder);
		createViewerColumns(viewer2);
		
		Grid grid2 = viewer2.getGrid();
		grid2.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button!=1 || !(e.getSource() instanceof Grid))
					return;
	
				Grid grid = (Grid)e.getSource();
				if (grid.getHeaderVisible() && e.y>grid.getHeaderHeight() || !grid.getHeaderVisible()) {
					// Passing true keeps the name field editable for user-defined keys.
					setPreviewData(grid, true);
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		
		CTabItem item1 = new CTabItem(tabFolder, SWT.NONE);
		item1.setText(NLS_Constants.LABEL_USER_SHORTCUT);
		item1.setControl(viewer2.getControl());
		item1.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!(e.getSource() instanceof Control))
					return;
				Control ctrl = (Control)e.getSource();
				if (ctrl!=null && !ctrl.isDisposed())
					ctrl.dispose();
			}
		});
		
		
		
		// Merged on top of whatever init loaded; identical keys simply overwrite with the same
		// value.
		OptionsInstance optionInstance = OptionsInstance.getInstance();
		HashMap<String, String> quickCodeMap = optionInstance.getQuickCodeMap();
		cloneQuickCodeMap.putAll(quickCodeMap);

		
		// The grids are filled only after the working copy is loaded, then their columns are sized
		// to the content.
		viewer1.setInput(getAltRows());
		GridUtils.packColumns(viewer1.getGrid());
		
		viewer2.setInput(getOtherRows());
		GridUtils.packColumns(viewer2.getGrid());
		
		//_______________________________________________________
		Composite composite = new Composite(parent, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginWidth=0;
		layout.marginBottom=0;
		layout.horizontalSpacing=6;
		composite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A fixed height hint reserves room for the editor area, so the grids above cannot take
		// all the space.
		gridData.heightHint=200;
		composite.setLayoutData(gridData);
		
		createPreviewComposite(composite);
		createButtonComposite(composite);
		
		return parent;
	}

	
	private void createInfoComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth=0;
		layout.marginBottom=0;
		composite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(gridData);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_SHORTCUT_INFO);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
	}
	
	
	/**
	 * Builds the grid viewer used by both tabs: it is registered with the options style manager,
	 * coloured by ResourceFactory, fed by ObjectGridContentProvider and labelled by
	 * DSGridTableLabelProvider.
	 */
	private GridTableViewer createTableViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		viewer.setContentProvider(new ObjectGridContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		
		ResourceFactory.applyGridColor(viewer.getGrid());
		Grid grid = viewer.getGrid();
		// Row selection instead of cell selection, so getSelectionIndex in setPreviewData returns
		// the clicked row.
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(false);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return viewer;
	}
	
	
	/**
	 * Adds one centred column per entry in columns, each packed to its title before any rows
	 * arrive.
	 */
	private void createViewerColumns(GridTableViewer viewer){
		Grid grid = viewer.getGrid();
		
		for (int i=0; i<columns.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.CENTER);
			column.setText(columns[i]);
			column.pack();
		}
	}
	
	
	/**
	 * Lays out the editor area as a two-column grid: the Shortcut label and name field on the
	 * first row, then the SQL Template label and the syntax editor, which takes the spare space.
	 */
	private void createPreviewComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		composite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		
		Label label;
		
		//------------------------------label_1
		label = new Label(composite, SWT.NONE);
		label.setText("Shortcut");
		
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		label.setLayoutData(gridData);
		
		//------------------------------nameTx
		nameTx = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		nameTx.setLayoutData(gridData);
		// On focus, any existing text is selected, so typing replaces the shown key.
		nameTx.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				if (nameTx.getText().length()>0) {
					nameTx.selectAll();
				}
			}
		});
		
		//------------------------------label_2
		label = new Label(composite, SWT.NONE);
		label.setText("SQL Template");
		
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		label.setLayoutData(gridData);
		
		//------------------------------sourceViewer
		sourceViewer = new InputTextViewer(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// The partitioner uses the SQL partition scanner to split the editor text into the two
		// named content types.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), 
				new String[] { 
					"__sql_comment",
					"__sql_content",
				}
		);
		
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sourceViewer.setLayoutData(gridData);
	}
	
	
	/**
	 * Stacks the New, Add and Remove buttons in one column at the right edge of the editor area.
	 */
	private void createButtonComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		layout.horizontalSpacing=6;
		composite.setLayout(layout);
		// The vertical span of 2 lets the button column stretch across two rows of the parent
		// grid.
		GridData gridData = new GridData(SWT.END, SWT.FILL, false, true);
		gridData.verticalSpan=2;
		composite.setLayoutData(gridData);
		
		
		newBtn = new Button(composite, SWT.PUSH);
		newBtn.setText("New");
		
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		// This one GridData, with its fixed width, is given to all three buttons so they line up
		// at the same width.
		gridData.widthHint=107;
		newBtn.setLayoutData(gridData);
		// The page itself receives the button clicks in mouseUp, which tells the buttons apart by
		// event source.
		newBtn.addMouseListener(this);
		
		
		addBtn = new Button(composite, SWT.PUSH);
		addBtn.setText("Add");
		addBtn.setLayoutData(gridData);
		addBtn.addMouseListener(this);
		
		
		removeBtn = new Button(composite, SWT.PUSH);
		removeBtn.setText("Remove");
		removeBtn.setLayoutData(gridData);
		removeBtn.addMouseListener(this);
		
	}
	
	
	/**
	 * Always returns ten rows, ordered Alt+1 to Alt+9 and then Alt+0; a key with no template gives
	 * a row whose value is null.
	 */
	private List getAltRows(){
		ArrayList rows = new ArrayList();
		rows.add(makeRow(ALT1_NAME, cloneQuickCodeMap.get(ALT1_VALUE)));
		rows.add(makeRow(ALT2_NAME, cloneQuickCodeMap.get(ALT2_VALUE)));
		rows.add(makeRow(ALT3_NAME, cloneQuickCodeMap.get(ALT3_VALUE)));
		rows.add(makeRow(ALT4_NAME, cloneQuickCodeMap.get(ALT4_VALUE)));
		rows.add(makeRow(ALT5_NAME, cloneQuickCodeMap.get(ALT5_VALUE)));
		rows.add(makeRow(ALT6_NAME, cloneQuickCodeMap.get(ALT6_VALUE)));
		rows.add(makeRow(ALT7_NAME, cloneQuickCodeMap.get(ALT7_VALUE)));
		rows.add(makeRow(ALT8_NAME, cloneQuickCodeMap.get(ALT8_VALUE)));
		rows.add(makeRow(ALT9_NAME, cloneQuickCodeMap.get(ALT9_VALUE)));
		rows.add(makeRow(ALT0_NAME, cloneQuickCodeMap.get(ALT0_VALUE)));
		
		return rows;
	}
	
	
	/**
	 * Two-element row with the name at index 0 and the value at index 1; setPreviewData reads it
	 * back through GridItem data.
	 */
	private ArrayList<String> makeRow(String name, String value) {
		ArrayList<String> row = new ArrayList<String>();
		row.add(name);
		row.add(value);
		
		return row;
	}
	
	
	/**
	 * Collects every key except the ten Alt keys, so each entry appears in only one of the two
	 * grids; with keys 49 and SEL, only SEL becomes a row here.
	 */
	private ArrayList<Object> getOtherRows(){
		ArrayList<Object> rows = null;
		
		if (cloneQuickCodeMap != null) {
			rows = new ArrayList<Object>();
			Iterator<String> iter = cloneQuickCodeMap.keySet().iterator();
			
			while (iter.hasNext()) {
				String key = iter.next();
				
				if (key.equalsIgnoreCase(ALT1_VALUE)
					|| key.equalsIgnoreCase(ALT2_VALUE)
					|| key.equalsIgnoreCase(ALT3_VALUE)
					|| key.equalsIgnoreCase(ALT4_VALUE)
					|| key.equalsIgnoreCase(ALT5_VALUE)
					|| key.equalsIgnoreCase(ALT6_VALUE)
					|| key.equalsIgnoreCase(ALT7_VALUE)
					|| key.equalsIgnoreCase(ALT8_VALUE)
					|| key.equalsIgnoreCase(ALT9_VALUE)
					|| key.equalsIgnoreCase(ALT0_VALUE))
					continue;
				
				String value = cloneQuickCodeMap.get(key);
				rows.add(makeRow(key, value));
			}
			
			// HashMap iteration order is arbitrary, so the rows go through
			// ListUtils.CollectionsSort before display.
			ListUtils.CollectionsSort(rows, 0, false);

			return rows;
		}
		
		return rows;
	}
	
	
	/**
	 * Turns an Alt label into its storage key, ignoring case; null, and any text that is not one
	 * of the ten labels, comes back unchanged. For example, ALT+3 becomes ALT3_VALUE, while ALT+12
	 * stays ALT+12, which mouseUp then rejects.
	 */
	private String getRealKey(String key) {
		if (key==null)
			return key;
		
		if (key.equalsIgnoreCase(ALT1_NAME)) {
			key = ALT1_VALUE;
		} else if (key.equalsIgnoreCase(ALT2_NAME)) {
			key = ALT2_VALUE;
		} else if (key.equalsIgnoreCase(ALT3_NAME)) {
			key = ALT3_VALUE;
		} else if (key.equalsIgnoreCase(ALT4_NAME)) {
			key = ALT4_VALUE;
		} else if (key.equalsIgnoreCase(ALT5_NAME)) {
			key = ALT5_VALUE;
		} else if (key.equalsIgnoreCase(ALT6_NAME)) {
			key = ALT6_VALUE;
		} else if (key.equalsIgnoreCase(ALT7_NAME)) {
			key = ALT7_VALUE;
		} else if (key.equalsIgnoreCase(ALT8_NAME)) {
			key = ALT8_VALUE;
		} else if (key.equalsIgnoreCase(ALT9_NAME)) {
			key = ALT9_VALUE;
		} else if (key.equalsIgnoreCase(ALT0_NAME)) {
			key = ALT0_VALUE;
		} 
		
		return key;
	}		
	
	
	/**
	 * Copies the selected row into the name field and the template editor; with no selection the
	 * index is -1 and both fields keep their text.
	 */
	private void setPreviewData(Grid grid, boolean isEnable) {
		int index = grid.getSelectionIndex();
		
		if (index != -1) {
			GridItem item = grid.getItem(index);
			ArrayList row = (ArrayList)item.getData();
			
			// Null cells become empty text, so an Alt row without a template shows an empty
			// editor.
			nameTx.setText(row.get(0)==null?"":row.get(0).toString());
			nameTx.setEnabled(isEnable);
			sourceViewer.getStyledText().setText(row.get(1)==null?"":row.get(1).toString());
		}
	}
	
	
	/**
	 * Content provider that expects an ArrayList of rows as input; each element it hands to the
	 * grid is one row list.
	 */
	private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
		private StructuredViewer viewer;
		
		public ObjectGridContentProvider(){
		}
			
		@Override
		public void inputChanged(Viewer gridviewer, Object oldInput, Object newInput) {
			// Only the first viewer is remembered; later input changes keep it.
			if (this.viewer==null) {
				this.viewer = (StructuredViewer)gridviewer;
			}
		}

		@Override
		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			// Any input other than an ArrayList would throw here; getAltRows and getOtherRows both
			// supply ArrayList rows.
			ArrayList rows = (ArrayList)parent;
			return rows.toArray();
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
	
	
	@Override
	public void mouseDown(MouseEvent e) {
	}
	
	
	@Override
	public void mouseUp(MouseEvent e) {
		// New clears both fields and re-enables the name field, which selecting an Alt row may
		// have disabled.
		if (e.getSource().equals(newBtn)) {
			nameTx.setText("");
			nameTx.setEnabled(true);
			sourceViewer.getStyledText().setText("");
		} else if (e.getSource().equals(addBtn)) {
			String key = nameTx.getText();
			// Keys are upper-cased before use, so sel and SEL name the same shortcut.
			key = key.toUpperCase();
			
			String template = sourceViewer.getStyledText().getText();
			
			// An empty template is rejected before the key is checked at all.
			if (template==null || template.length()<=0) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, "SQL Template를 입력하세요.");
				sourceViewer.getStyledText().setFocus();
				return;
			}
			
			// The Alt pattern allows zero or more digits, so ALT+ and ALT+12 also match;
			// getRealKey returns those unchanged and the equality check rejects them. For example,
			// alt+5 becomes ALT+5, resolves to ALT5_VALUE and replaces that slot's template.
			if (key.matches("^ALT\\+[0-9]*$")) {
				String realKey = getRealKey(key);
				if (realKey.equals(key)) {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, "사용할 수 없는 단축키 입니다.");
					nameTx.setFocus();
					return;
				}
				
				// Adding to a key that already exists overwrites its template; the Alt grid is
				// rebuilt and its tab shown.
				cloneQuickCodeMap.put(realKey, template);
				viewer1.setInput(getAltRows());
				viewer1.refresh();
				tabFolder.setSelection(0);
			} else if (key.matches("^[a-zA-Z0-9_*%#$]+$")) {
				cloneQuickCodeMap.put(key, template);
				viewer2.setInput(getOtherRows());
				viewer2.refresh();
				tabFolder.setSelection(1);
			} else {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, "[0~9, A~Z, _, *, %, #, $]만 입력할 수 있습니다.");
				nameTx.setFocus();
			}
		} else if (e.getSource().equals(removeBtn)) {
			String key = nameTx.getText();
			key = key.toUpperCase();
			
			// Remove applies the same Alt test; a key that is not in the map, such as ALT+12, is a
			// no-op removal, yet the grid is still rebuilt.
			if (key.matches("^ALT\\+[0-9]*$")) {
				key = getRealKey(key);
				cloneQuickCodeMap.remove(key);
				viewer1.setInput(getAltRows());
				viewer1.refresh();
				tabFolder.setSelection(0);
			} else {
				// No character check is made here; whatever upper-cased name was typed is removed
				// if present.
				cloneQuickCodeMap.remove(key);
				viewer2.setInput(getOtherRows());
				viewer2.refresh();
				tabFolder.setSelection(1);
			}
		}
		
	}

	
	@Override
	protected void performDefaults() {
		// Replaces the working copy with the default shortcuts; nothing reaches the options map
		// until performOk.
		cloneQuickCodeMap.clear();
		
		OptionsInstance optionInstance = OptionsInstance.getInstance();
		HashMap<String, String> quickCodeMap = optionInstance.getDefaultSQLShortcut();
		cloneQuickCodeMap.putAll(quickCodeMap);
		
		viewer1.setInput(getAltRows());
		viewer1.refresh();
		
		viewer2.setInput(getOtherRows());
		viewer2.refresh();
		
		super.performDefaults();
	}


	@Override
	public boolean performOk() {
		OptionsInstance optionInstance = OptionsInstance.getInstance();
		HashMap<String, String> quickCodeMap = optionInstance.getQuickCodeMap();
		// The map returned by getQuickCodeMap is cleared and refilled in place, so keys removed on
		// this page are dropped from it too.
		quickCodeMap.clear();
		quickCodeMap.putAll(cloneQuickCodeMap);
		
		// The grids are rebuilt from the working copy after it has been copied out.
		viewer1.setInput(getAltRows());
		viewer1.refresh();
		
		viewer2.setInput(getOtherRows());
		viewer2.refresh();
		
		return super.performOk();
	}
	
}
