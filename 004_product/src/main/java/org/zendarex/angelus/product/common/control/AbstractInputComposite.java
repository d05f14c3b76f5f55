/*
 * Combines a SQL editor with a side pane, inside a sash, whose tab folder can hold a
 * parameter-entry grid and a SQL outline tree. When parameter tabs are requested, the parameter
 * markers of the parsed statements are checked: positional "?" markers may not be mixed with named
 * markers. The grid is then filled from values kept per connection in PluginInstance, and
 * getParamMarkInfoList copies edited rows back into those same stores. The outline tab parses the
 * statement at the caret or selection of whichever editor has focus, and selecting a tree node
 * selects that text in the editor. When their last tab goes, the hide methods save the sash
 * weights and collapse the pane, and the show methods restore them. The editor, split editor, tab
 * folder, sash and connection key are never assigned here, so they must be set before any of these
 * methods run.
 */
package org.zendarex.angelus.product.common.control;

import com.ibatis.sqlmap.engine.type.JdbcTypeRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.ParamMarkerTableLabelProvider;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.common.EditorSplit;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.GridTableFindDialog;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.clipboard.ClipBoard;
import org.zendarex.develop.plugin.swt.sash.FixableSashForm;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLOutlineComposite;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sqlparser.ast.AbstractSqlNode;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Each grid row is a five-element list laid out like paramColumns: an available flag, a NULL flag,
 * and DSGridCellModel cells for the marker, the value and the type name; the row builders, the
 * cell modifier and the paste handler all index into it by position.
 */
public abstract class AbstractInputComposite extends Composite {

	/**
	 * Block-comment template of optimizer guideline elements; it begins with two line breaks so
	 * that text appended to existing SQL starts on a new line below it.
	 */
	public static final String HINT_STRING = 
		"\n\n" +
		"/*\n" +
		"\t<OPTGUIDELINES>\n" +
		"\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n" +
		"\t\t<TBSCAN TABLE='schema.name'/>\n" +
		"\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n" +
		"\t\t<NLJOIN> ... </NLJOIN>\n" +
		"\t\t<HSJOIN> ... </HSJOIN>\n" +
		"\t\t<MSJOIN> ... </MSJOIN>\n" +
		"\t</OPTGUIDELINES>\n" +
		"*/\n";
	
	public static final String STYLEDTEXT_RANGE = "STYLEDTEXT_RANGE";
	public static final String STYLEDTEXT = "STYLEDTEXT";
	
	/**
	 * Main editor widgets; getFocusedSourceViewer and getFocusedStyledText return these unless the
	 * split editor has keyboard focus.
	 */
	protected InputTextViewer sourceViewer;
	protected StyledText styledText;	
	
	/**
	 * Optional second editor; null means there is no split, and getEditorSplitType then reports
	 * 64.
	 */
	protected EditorSplit editorSplit;	
	
	/**
	 * Side-pane folder: the parameter tab is always inserted at index 0, and the outline tab goes
	 * at index 1 when another tab already exists, else at 0.
	 */
	protected CTabFolder rightTabFolder;
	/**
	 * Null until createParamSettingArea builds the grid and reset to null by
	 * hideParamMarkComposite, so null is how the rest of the class tells that the parameter tab is
	 * absent.
	 */
	protected GridTableViewer paramViewer;
	protected SQLOutlineComposite sqlOutlineComp;
	protected FixableSashForm inputSash;
	/**
	 * Key under which PluginInstance keeps this editor's stored parameter values; while it is null
	 * the getStored methods return null.
	 */
	protected String connectionKey;
	/**
	 * Weights restored whenever the side pane is reopened; the hide methods overwrite it with the
	 * current weights just before collapsing, so reopening brings back the last split the user had
	 * rather than the 70/30 default.
	 */
	protected int sashSize[] = {70, 30};
	/**
	 * Column titles that also serve as cell-modifier property names; position i here matches
	 * position i of a row list and of the editors array.
	 */
	protected static final String[] paramColumns = new String[] {
		" ", "NULL", "PARAMETER", "VALUE", "Type"};
	/**
	 * Cancelled and cleared by showSqlOutline(long) and hideSQLOutline.
	 */
	protected Timer sqlOutlineTimer = null;
	
	protected AbstractInputComposite(Composite parent, int style) {
		super(parent, style);		
	}
	
	/**
	 * Do nothing here; a subclass may override them.
	 */
	protected void postCreateSourceViewer() { };
	
	protected void postEnableEditorSplit(StyledText styledText) { };

	/**
	 * Builds the end-aligned flat toolbar above the grid whose two buttons call addParamValue and
	 * removeParamValues; the GridData grabs horizontal space so the buttons sit at the right edge
	 * of the tab.
	 */
	protected void createParameterToolBar(Composite parent) {		
		ToolBar tabToolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.FLAT);
		GridData gridData = new GridData(SWT.END, SWT.BEGINNING, true, false);
		tabToolBar.setLayoutData(gridData);		
		
		ToolItem item = new ToolItem(tabToolBar, SWT.PUSH);
		item.setToolTipText(NLS_Constants.TOOLTIP_ADD_PARAMETER_VALUE); 
		item.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/Append.png")); 
		item.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				addParamValue();
			}
			public void widgetDefaultSelected(SelectionEvent e) {			
			}			
		});
		item = new ToolItem(tabToolBar, SWT.PUSH);
		item.setToolTipText(NLS_Constants.TOOLTIP_REMOVE_PARAMETER_VALUES); 
		item.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/Remove.png")); 
		item.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				removeParamValues();
			}
			public void widgetDefaultSelected(SelectionEvent e) {			
			}			
		});
		
		tabToolBar.setBackground(
				ThemeManager.getInstance().getTabHeaderBackgroundColor(false));
	}
	
	/**
	 * Builds the grid on first use, checks the markers of recon against the grid, brings the
	 * parameter tab (index 0) to the front and reopens a collapsed pane. Returns true only when
	 * checkExecutableStatus finds the grid already matches the markers; false covers mixed
	 * markers, no markers, a missing folder and a grid that had to be rebuilt.
	 */
	public boolean showParamMarkComposite(SQLReconstruct recon) {
		boolean isExecutable = false;
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			if (paramViewer == null) {
				createParamSettingArea();
			}
			isExecutable = checkExecutableStatus(recon);
		}
		rightTabFolder.setSelection(0);
		// A second weight of 0 means a hide method collapsed the pane; restoring sashSize and a
		// sash width of 8 undoes both steps of that collapse.
		if (inputSash != null && inputSash.isDisposed() == false 
				&& inputSash.getWeights()[1] == 0) {
			inputSash.setWeights(sashSize);
			inputSash.SASH_WIDTH = 8;
			inputSash.layout();
		}
		return isExecutable;
	}

	/**
	 * Creates the outline tab if needed and reopens a collapsed pane. A tab is chosen only when
	 * none is selected, so an already visible parameter tab stays in front; otherwise the last tab
	 * is selected.
	 */
	public void showSQLOutlineComposite() {
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			if (sqlOutlineComp == null) {
				createSQLOutlineArea();
			}
		}
		if (rightTabFolder.getSelection() == null) {
			int count = rightTabFolder.getItemCount();
			if (count > 0) {
				rightTabFolder.setSelection(count - 1);
			}
		}
		if (inputSash != null && inputSash.isDisposed() == false 
				&& inputSash.getWeights()[1] == 0) {
			inputSash.setWeights(sashSize);
			inputSash.SASH_WIDTH = 8;
			inputSash.layout();
		}
	}
	
	/**
	 * Inserts a closable tab at index 0 holding a zero-margin, single-column composite with the
	 * toolbar above the grid; does nothing when the grid already exists or the folder is missing
	 * or disposed.
	 */
	protected void createParamSettingArea() {
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			if (paramViewer == null) {
				CTabItem tabItem = new CTabItem(rightTabFolder, SWT.CLOSE, 0);
				tabItem.setImage(
						PluginInstance.getInstance().getImage("icons/angelus/Workspace/ParamSetting.png"));
				tabItem.setText(NLS_Constants.LABEL_SETTING_PARAMETERS);
				tabItem.setToolTipText(NLS_Constants.LABEL_SETTING_PARAMETERS);
				
				Composite comp = new Composite(rightTabFolder, SWT.NONE);
				GridLayout layout = new GridLayout(1, true);
				layout.marginBottom = 0;
				layout.marginTop = 0;
				layout.marginRight = 0;
				layout.marginLeft = 0;
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.horizontalSpacing = 1;
				layout.verticalSpacing = 1;
				comp.setLayout(layout);
				
				createParameterToolBar(comp);

				paramViewer = createTableViewer(comp);
				
				tabItem.setControl(comp);
			}
		}		
	}
	
	/**
	 * Creates the closable outline tab and wires its two listeners; tree selections are mapped
	 * back into the editor through the start offset that showSqlOutline stores.
	 */
	protected void createSQLOutlineArea() {
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			if (sqlOutlineComp == null) {
				int count = rightTabFolder.getItemCount();
				// Places the outline after the parameter tab: with one tab present count is 1 and
				// the index is 1, in an empty folder the index is 0.
				CTabItem tabItem = new CTabItem(rightTabFolder, SWT.CLOSE, count > 0 ? 1 : 0);
				tabItem.setImage(
						PluginInstance.getInstance().getImage("icons/angelus/Workspace/SqlOutline.png"));
				tabItem.setText(NLS_Constants.LABEL_SQL_OUTLINE);
				tabItem.setToolTipText(NLS_Constants.LABEL_SQL_OUTLINE);

				sqlOutlineComp = new SQLOutlineComposite(rightTabFolder, SWT.NONE);
				// Node indexes are relative to the parsed statement, so the statement's start
				// offset is added. Example: a statement starting at offset 120 and a node spanning
				// 7 to 15 select 127 to 135. Nodes with a negative index carry no position and are
				// skipped.
				sqlOutlineComp.addTreeSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (e.item instanceof TreeItem) {
							Object data = ((TreeItem)e.item).getData();
							if (data instanceof AbstractSqlNode) {
								AbstractSqlNode outline = (AbstractSqlNode)data;
								if (styledText != null && styledText.isDisposed() == false &&
										outline.startIndex >= 0 && outline.endIndex >= 0) {
									styledText.setSelection(
											sqlOutlineComp.getStartOffset() + outline.startIndex,
											sqlOutlineComp.getStartOffset() + outline.endIndex);
								}
							}
						}
					}					
				});
				// Toggling auto-sync reparses at once; showSqlOutline(long) queues the work on the
				// UI thread.
				sqlOutlineComp.addAutoSyncSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showSqlOutline(0L);
					}					
				});
				tabItem.setControl(sqlOutlineComp);
			}
		}		
	}	

	/**
	 * Walks every parameterized statement in order, with prevMarker carried across statements, so
	 * the no-mixing rule spans the whole script. A named marker after any "?", or a "?" after any
	 * named marker, shows a message and sets isFail, and makeRequiredParamInfo is then skipped so
	 * the grid is left unchanged and false is returned. Named markers are collected once each in
	 * first-seen order, while "?" markers are only counted.
	 */
	private boolean checkExecutableStatus(SQLReconstruct recon) {
		boolean isExecutable = false;
		List<ParamMarkInfo> markerInfoList = new ArrayList<ParamMarkInfo>();
		List<String> markerList = new ArrayList<String>();
		String prevMarker = null;
		int maxParamMark = 0;
		boolean isFail = false;
		
		if (recon != null) {
			SQLString sqlString;
			List<ParamMarkInfo> paramMarkInfoList;
			for (int i = 0; i < recon.getSqlSize(); i++) {
				sqlString = recon.getSql(i);
				if (sqlString != null && sqlString.isParamSqlFlag()) {
					paramMarkInfoList = sqlString.getParamMarkInfoList();
					int paramMarkSize = paramMarkInfoList.size();
					ParamMarkInfo paramMarkInfo;
					String marker = null;
					for (int j = 0; j < paramMarkSize; j++) {
						paramMarkInfo = paramMarkInfoList.get(j);
						marker = paramMarkInfo.getParamMarkString();
						
						// The first marker seen has no predecessor, so it is taken whatever its
						// kind; from then on its kind decides which kind is allowed.
						if (prevMarker != null) {
							if (prevMarker.equals("?")) {
								if (marker.equals("?") == false) {
									/* can not use ':' with '?' */
									MessageDialog.openInformation(
											getShell(), 
											NLS_Constants.DIALOG_Information, 
											NLS_Constants.MESSAGE_CAN_NOT_USE_PARAM_MARK_WITH_HOST_VAR);
									maxParamMark = 0;
									markerInfoList.clear();
									isFail = true;
									break;
								}
								else {
									prevMarker = marker;
								}
							}
							else {
								if (marker.equals("?")) {
									/* can not use ':' with '?' */
									MessageDialog.openInformation(
											getShell(), 
											NLS_Constants.DIALOG_Information, 
											NLS_Constants.MESSAGE_CAN_NOT_USE_PARAM_MARK_WITH_HOST_VAR);
									maxParamMark = 0;
									markerInfoList.clear();
									isFail = true;
									break;
								}
								else if (marker.equals("?") == false && !markerList.contains(marker)) {
									markerList.add(marker);
									markerInfoList.add(paramMarkInfo);
								}
								prevMarker = marker;
							}
						}
						else {
							if (marker.equals("?") == false && !markerList.contains(marker)) {
								markerList.add(marker);
								markerInfoList.add(paramMarkInfo);
							}
							prevMarker = marker;
						}
					}
					
					// The statement's last marker stands for its kind, since mixing was rejected
					// above; for "?" statements the largest count wins. Example: statements with 2
					// and 3 "?" give maxParamMark 3, so the grid needs 3 positional rows.
					if (marker != null && marker.equals("?")) {
						if (maxParamMark < paramMarkSize) {
							maxParamMark = paramMarkSize;
						}
					}
				}
			}

			if (isFail == false) {
				isExecutable = makeRequiredParamInfo(maxParamMark, markerInfoList);
			}
		}
		
		return isExecutable;
	}
	
	/**
	 * Compares the markers the SQL needs with the rows now in the grid. Positional mode
	 * (maxParamMark > 0) needs exactly that many rows, all "?"; named mode needs the same number
	 * of rows with every named marker present. On a match the grid is left as it is and true is
	 * returned. Otherwise the grid is rebuilt from the per-connection stores and false is
	 * returned. getParamMarkInfoList also copies the current grid into those stores first, so
	 * values typed before a rebuild are reused by it.
	 */
	private boolean makeRequiredParamInfo(int maxParamMark, List<ParamMarkInfo> markerInfoList) {
		boolean isComplete = false;
		List<ParamMarkInfo> paramMarkList = null;

		List<ParamMarkInfo> curParamMarkList = getParamMarkInfoList();
		int curParamSize = 0;
		if (curParamMarkList != null) curParamSize = curParamMarkList.size();
		
		if (maxParamMark > 0) {
			if (curParamSize == maxParamMark) {
				isComplete = true;
				for (int i = 0; i < curParamSize; i++) {
					String tmpMarker = curParamMarkList.get(i).getParamMarkString();
					if (tmpMarker.equals("?") == false) {
						isComplete = false;
						break;
					}
				}
				if (isComplete == false) {
					paramMarkList = new ArrayList<ParamMarkInfo>();

					List<ParamMarkInfo> storedParamMarkList = getStoredParamMarkList();
					
					ParamMarkInfo paramMarkInfo;
					// Positional values are reused by index from the stored list and padded with
					// fresh "?" entries. Example: 2 stored values and 4 markers give the 2 stored
					// entries followed by 2 new ones.
					for (int i = 0; i < maxParamMark; i++) {
						if (storedParamMarkList.size() > i) {
							paramMarkList.add(storedParamMarkList.get(i));
						}
						else {
							paramMarkInfo = new ParamMarkInfo(
									"?", 
									1);
							paramMarkList.add(paramMarkInfo);	
						}
					}
				}
			}
			else {
				paramMarkList = new ArrayList<ParamMarkInfo>();
				ParamMarkInfo paramMarkInfo;
				
				List<ParamMarkInfo> storedParamMarkList = getStoredParamMarkList();
				
				for (int i = 0; i < maxParamMark; i++) {
					if (storedParamMarkList.size() > i) {
						paramMarkList.add(storedParamMarkList.get(i));
					}
					else {
						paramMarkInfo = new ParamMarkInfo(
								"?", 
								1);
						paramMarkList.add(paramMarkInfo);	
					}
				}
			}
		}
		else {
			// With no named markers and no "?" count there is nothing to show: paramMarkList stays
			// null, the grid is not touched and false is returned.
			if (markerInfoList.size() > 0) {
				if (curParamSize == markerInfoList.size()) {
					isComplete = true;
					for (int i = 0; i < markerInfoList.size(); i++) {
						String marker = markerInfoList.get(i).getParamMarkString();
						boolean isContain = false;
						for (int j = 0; j < curParamSize; j++) {
							String curMarker = curParamMarkList.get(j).getParamMarkString();
							if (curMarker.startsWith(":")) {
								if (curMarker.equals(marker)) {
									isContain = true;
									break;
								}
							}
							else {
								if (curMarker.equals(marker)) {
									isContain = true;
									break;
								}
							}
						}
						if (isContain == false) {
							isComplete = false;
							break;
						}
					}
					if (isComplete == false) {
						paramMarkList = new ArrayList<ParamMarkInfo>();

						// Named values are looked up by marker text, so a host variable keeps its
						// last value across statements and runs; unknown markers get a new entry
						// with the type that came from the parser.
						LinkedHashMap<String, ParamMarkInfo> storedHostVarMap = getStoredHostVarMap();
						
						String marker;
						ParamMarkInfo markerInfo;
						ParamMarkInfo paramMarkInfo;
						for (int i = 0; i < markerInfoList.size(); i++) {
							markerInfo = markerInfoList.get(i);
							marker = markerInfo.getParamMarkString();
							if (storedHostVarMap.containsKey(marker)) {
								paramMarkList.add(storedHostVarMap.get(marker));
							}
							else {
								paramMarkInfo = new ParamMarkInfo(
										marker, 
										markerInfo.getParamMarkType());
								paramMarkList.add(paramMarkInfo);
							}
						}
					}
				}
				else {
					paramMarkList = new ArrayList<ParamMarkInfo>();
					
					LinkedHashMap<String, ParamMarkInfo> storedHostVarMap = getStoredHostVarMap();
					
					String marker;
					ParamMarkInfo markerInfo;
					ParamMarkInfo paramMarkInfo;
					for (int i = 0; i < markerInfoList.size(); i++) {
						markerInfo = markerInfoList.get(i);
						marker = markerInfo.getParamMarkString();
						if (storedHostVarMap.containsKey(marker)) {
							paramMarkList.add(storedHostVarMap.get(marker));
						}
						else {
							paramMarkInfo = new ParamMarkInfo(
									marker, 
									markerInfo.getParamMarkType());
							paramMarkList.add(paramMarkInfo);
						}
					}
				}
			}					
		}
		
		// Null here means the grid already matched or no markers were found, so the current rows
		// are kept.
		if (paramMarkList != null) {
			List paramMarkResult = makeParamMarkResult(paramMarkList);
			paramViewer.setInput(paramMarkResult);
		}
		
		return isComplete;		
	}
	
	/**
	 * Inserts a new row right after the selected row, or appends one when nothing is selected.
	 * Example: with 3 rows and no selection, selected becomes 2 and the row goes to index 3; with
	 * row 0 selected it goes to index 1. When the grid has no input yet, a new one-row list
	 * becomes the input.
	 */
	protected void addParamValue() {
		if (paramViewer != null) {
			Object obj = paramViewer.getInput();
			if (obj != null) {
				if (obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<Object> data = (List)obj;
					
					Grid grid = paramViewer.getGrid();
					int selected = grid.getSelectionIndex();
					if (selected == -1) {
						selected = grid.getItemCount() - 1;
					}
					
					List<Object> row = makeNewParamRow();					
					data.add(selected + 1, row);
				}
			}
			else {
				List<Object> rows = new ArrayList<Object>();
				List<Object> row = makeNewParamRow();
				rows.add(row);
				paramViewer.setInput(rows);
			}
			paramViewer.refresh();
		}		
	}

	/**
	 * Default row: available on, NULL off, empty marker and value, and the first entry of db2Types
	 * as the type, the same fallback makeParamMarkResult uses.
	 */
	protected List<Object> makeNewParamRow() {
		List<Object> row = new ArrayList<Object>();
		
		row.add(Boolean.valueOf(true));
		row.add(Boolean.valueOf(false));
		DSGridCellModel cellModel = new DSGridCellModel();
		cellModel.setValue("");
		row.add(cellModel);
		cellModel = new DSGridCellModel();
		cellModel.setValue("");
		row.add(cellModel);
		cellModel = new DSGridCellModel();
		cellModel.setValue(ParamMarkInfo.db2Types[0]);
		row.add(cellModel);
		
		return row;		
	}
	
	/**
	 * Removes the selected rows from the input list in place. It walks the indices from the end of
	 * the array so that, when they are in ascending order, each removal leaves the indices still
	 * to be removed valid. Example: [1, 3] removes row 3 first; removing row 1 first would have
	 * moved the old row 3 to index 2.
	 */
	protected void removeParamValues() {
		if (paramViewer != null) {
			Object obj = paramViewer.getInput();
			if (obj instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> data = (List)obj;
				Grid grid = paramViewer.getGrid();
				int[] selected = grid.getSelectionIndices();
				
				int index;
				for (int i = selected.length - 1; i >= 0; i--) {
					index = selected[i];
					data.remove(index);
				}
				
				paramViewer.refresh();
			}
		}		
	}
	
	/**
	 * Finds the parameter tab by its label text, disposes the grid and the tab, and clears
	 * paramViewer so the next show builds a new grid.
	 */
	public void hideParamMarkComposite() {
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			CTabItem items[] = rightTabFolder.getItems();
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].isDisposed() == false) {
						if (NLS_Constants.LABEL_SETTING_PARAMETERS.equals(items[i].getText())) {
							if (paramViewer != null && paramViewer.getGrid().isDisposed() == false) {
								paramViewer.getGrid().dispose();
								paramViewer = null;
							}
							items[i].dispose();
							break;
						}
					}
				}
			}
			if (rightTabFolder.getItemCount() == 0) {
				// The width check makes a second collapse a no-op; without it the saved weights
				// would be overwritten by 100/0 and reopening would leave the pane at zero width.
				if (inputSash.SASH_WIDTH != 0) {
					sashSize = inputSash.getWeights();
					inputSash.setWeights(new int[] {100, 0});
					inputSash.SASH_WIDTH = 0;
					inputSash.layout();
				}
			}
		}		
	}	

	/**
	 * Cancels any pending outline timer, then removes the outline tab by its label and collapses
	 * the pane when the folder is empty, just as hideParamMarkComposite does.
	 */
	public void hideSQLOutline() {
		if (sqlOutlineTimer != null) {
			sqlOutlineTimer.cancel();
			sqlOutlineTimer = null;
		}
		
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
			CTabItem items[] = rightTabFolder.getItems();
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].isDisposed() == false) {
						if (NLS_Constants.LABEL_SQL_OUTLINE.equals(items[i].getText())) {
							if (sqlOutlineComp != null && sqlOutlineComp.isDisposed() == false) {
								sqlOutlineComp.dispose();
								sqlOutlineComp = null;
							}
							items[i].dispose();
							break;
						}
					}
				}
			}
			if (rightTabFolder.getItemCount() == 0) {
				if (inputSash.SASH_WIDTH != 0) {
					sashSize = inputSash.getWeights();
					inputSash.setWeights(new int[] {100, 0});
					inputSash.SASH_WIDTH = 0;
					inputSash.layout();
				}
			}
		}
	}
	
	/**
	 * Returns the positional value list shared for this connection, creating and registering an
	 * empty one on first use so that later additions land in the shared list; null when
	 * connectionKey is null.
	 */
	private List<ParamMarkInfo> getStoredParamMarkList() {
		List<ParamMarkInfo> storedParamMarkList = null;
		if (connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			storedParamMarkList = pluginInstance.getParamMarkList(connectionKey);
			if (storedParamMarkList == null) {
				storedParamMarkList = new ArrayList<ParamMarkInfo>();
				pluginInstance.putParamMarkList(connectionKey, storedParamMarkList);
			}
		}
		return storedParamMarkList;
	}	

	/**
	 * Same for named host variables; insertion order matters because getParamMarkInfoList evicts
	 * the first key once the map exceeds 1000 entries, the same number used here as the initial
	 * capacity.
	 */
	private LinkedHashMap<String, ParamMarkInfo> getStoredHostVarMap() {
		LinkedHashMap<String, ParamMarkInfo> storedHostVarMap = null;
		if (connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			storedHostVarMap = pluginInstance.getHostVarMap(connectionKey);
			if (storedHostVarMap == null) {
				storedHostVarMap = new LinkedHashMap<String, ParamMarkInfo>(1000);
				pluginInstance.putHostVarMap(connectionKey, storedHostVarMap);
			}
		}
		return storedHostVarMap;
	}	

	@SuppressWarnings("unchecked")
	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {
		// A null or empty list changes nothing. The grid is created here when it does not exist
		// yet. The list is then shown on the parameter tab and the side pane is
		// reopened.
		if (paramMarkList != null && paramMarkList.size() > 0) {
			if (rightTabFolder != null && rightTabFolder.isDisposed() == false) {
				if (rightTabFolder.getItems() == null || rightTabFolder.getItems().length == 0 || paramViewer == null) {
					if (paramViewer == null) {
						createParamSettingArea();								
					}
				}
			}
			// Rows are rebuilt from the given list, replacing whatever the grid showed before.
			List paramMarkResult = makeParamMarkResult(paramMarkList);
			paramViewer.setInput(paramMarkResult);
			rightTabFolder.setSelection(0);
			inputSash.setWeights(sashSize);
			inputSash.SASH_WIDTH = 8;
			inputSash.layout();
		}
	}
	
	/**
	 * Reads each grid row back into a ParamMarkInfo and writes it into the per-connection stores,
	 * so calling it also saves the user's edits. "?" rows reuse the stored entry at the same row
	 * index, appending a new entry when the stored list is shorter; named rows reuse or create the
	 * entry under their marker and put it back into the map. Returns null when there is no grid or
	 * it has no rows.
	 */
	@SuppressWarnings("unchecked")
	public List<ParamMarkInfo> getParamMarkInfoList() {
		List<ParamMarkInfo> paramMarkInfoList = null;
		if (paramViewer != null) {
			Object obj = paramViewer.getInput();
			if (obj instanceof List) {
				List<Object> paramList = (List)obj;
				if (paramList != null && paramList.size() > 0) {
					paramMarkInfoList = new ArrayList<ParamMarkInfo>();
					String markerStr;
					String valueStr;
					String typeStr;
					boolean isAvailable;
					boolean isNull;
					int jdbcType;
					ParamMarkInfo paramMarkInfo;
					for (int i = 0; i < paramList.size(); i++) {
						obj = paramList.get(i);
						if (obj != null && obj instanceof List) {
							List<Object> list = (List)obj;
							isAvailable  = ((Boolean)list.get(0)).booleanValue();
							isNull = ((Boolean)list.get(1)).booleanValue();
							markerStr = (String)((DSGridCellModel)list.get(2)).getValue();
							valueStr = (String)((DSGridCellModel)list.get(3)).getValue();
							typeStr = (String)((DSGridCellModel)list.get(4)).getValue();
							// The numeric type is only used when a new entry is created; existing
							// entries get the type name through setParamMarkType.
							jdbcType = JdbcTypeRegistry.getType(typeStr);
							paramMarkInfo = null;
							if (markerStr.equals("?")) {
								List<ParamMarkInfo> storedParamMarkList = getStoredParamMarkList();
								// Positional values are stored by row position, so the first "?"
								// row always maps to stored index 0, the second to 1, and so on.
								if (storedParamMarkList.size() > i) {
									paramMarkInfo = storedParamMarkList.get(i);
								}
								else {
									paramMarkInfo = new ParamMarkInfo(
											markerStr, 
											jdbcType);
									storedParamMarkList.add(paramMarkInfo);
								}
								paramMarkInfo.setAvailable(isAvailable);
								paramMarkInfo.setNull(isNull);
								paramMarkInfo.setParamMarkString(markerStr);
								paramMarkInfo.setParamMarkValue(valueStr);
								paramMarkInfo.setParamMarkType(typeStr);
							}
							else {
								LinkedHashMap<String, ParamMarkInfo> storedHostVarMap = getStoredHostVarMap();
								if (storedHostVarMap.containsKey(markerStr)) {
									paramMarkInfo = storedHostVarMap.get(markerStr);
								}	
								else {
									paramMarkInfo = new ParamMarkInfo(
											markerStr, 
											jdbcType);
								}
								paramMarkInfo.setAvailable(isAvailable);
								paramMarkInfo.setNull(isNull);
								paramMarkInfo.setParamMarkString(markerStr);
								paramMarkInfo.setParamMarkValue(valueStr);
								paramMarkInfo.setParamMarkType(typeStr);
								// Putting an existing key again keeps its place in LinkedHashMap
								// insertion order, so eviction drops the marker first added even
								// if it was just used.
								storedHostVarMap.put(markerStr, paramMarkInfo);
								// drop the oldest entry once the map grows past its limit
								if (storedHostVarMap.size() > 1000) {
									Iterator<String> iter = storedHostVarMap.keySet().iterator();
									if (iter.hasNext()) {
										storedHostVarMap.remove(iter.next());
									}		
								}
							}
							paramMarkInfoList.add(paramMarkInfo);
						}
					}
					return paramMarkInfoList;
				}
			}
		}	
		return paramMarkInfoList;
	}

	@SuppressWarnings("unchecked")
	protected List makeParamMarkResult(List<ParamMarkInfo> paramMarkInfoList) {
		List rows = new ArrayList();
		for (int i = 0; i < paramMarkInfoList.size(); i++) {
			List row = new ArrayList();
			ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
			
			String typeName = null;
			// The type name is looked up from the stored type. When no name is found, the first
			// listed type is shown.
			Integer type = paramMarkInfo.getParamMarkType();
			if (type != null) {
				typeName = JdbcSqlTypeInfo.getDataTypeName(null, type);
			}
			row.add(Boolean.valueOf(paramMarkInfo.isAvailable()));
			row.add(Boolean.valueOf(paramMarkInfo.isNull()));
			DSGridCellModel cellM = new DSGridCellModel();
			cellM.setValue(paramMarkInfo.getParamMarkString());
			row.add(cellM);
			cellM = new DSGridCellModel();
			// A missing value is shown as an empty string, so the text editor never receives null.
			cellM.setValue(paramMarkInfo.getParamMarkValue() == null ? "" : paramMarkInfo.getParamMarkValue());
			row.add(cellM);
			cellM = new DSGridCellModel();
			cellM.setValue(typeName != null ? typeName : ParamMarkInfo.db2Types[0]);
			row.add(cellM);
		
			rows.add(row);
		}
		return rows;
	}
	
	/**
	 * Disables the grids while a run is active and enables them when it ends. It looks only at the
	 * selected tab's control, takes the first CTabFolder among its children, and toggles each tab
	 * item of that folder whose control is a Grid; any other layout is left as it is.
	 */
	public void setParamEditEnable(boolean isRunning) {
		if (rightTabFolder != null && rightTabFolder.isDisposed() == false &&
				rightTabFolder.getItemCount() > 0) {
			CTabItem tabItem = rightTabFolder.getSelection();
			if (tabItem != null) {
				Control control = tabItem.getControl();
				if (control instanceof Composite) {
					Control children[] = ((Composite)control).getChildren();
					CTabFolder folder = null;
					
					for (int i = 0; i < children.length; i++) {
						if (children[i] instanceof CTabFolder) {
							folder = (CTabFolder)children[i];
							break;
						}
					}
					if (folder != null && folder.getItemCount() > 0) {
						CTabItem tabItems[] = folder.getItems();
						for (int i = 0; i < tabItems.length; i++) {
							control = tabItems[i].getControl();
							if (control instanceof Grid) {
								((Grid)control).setEnabled(isRunning ? false : true);
							}
						}
					}					
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected GridTableViewer createTableViewer(Composite parent) {	
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new ParamMarkerTableLabelProvider(viewer.getGrid()));
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
		ColumnViewerEditorActivationStrategy activationStrategy = 
				new ColumnViewerEditorActivationStrategy(viewer) {
	        // Left click, programmatic and traversal activation open an editor only when exactly
	        // one row is selected; F2 with no modifier opens one whatever the selection, because
	        // of how the parentheses group the test.
	        protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
	            boolean singleSelect = ((IStructuredSelection)viewer.getSelection()).size() == 1;
	            boolean isLeftMouseSelect = event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
	                    && ((MouseEvent)event.sourceEvent).button == 1;
	            boolean isF2KeyPressed = event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
	                    && ((KeyEvent)event.sourceEvent).stateMask == 0
	                    && ((KeyEvent)event.sourceEvent).keyCode == SWT.F2;

	            if (singleSelect && (isLeftMouseSelect || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) || isF2KeyPressed) {
					return true;
				}
	            return false;
	        }
	    };
	    
		// Tab moves to the next cell across and into the next row, and keyboard activation allows
		// F2 to start editing.
		GridViewerEditor.create(viewer, activationStrategy, ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);		
		
		Grid grid = viewer.getGrid();
		grid.setLayout(new GridLayout(1, false));
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);

		grid.addKeyListener(new AdminGridKeyListener());

		ResourceFactory.applyGridColor(grid);

		GridColumn column = new GridColumn(grid, SWT.NONE);		
		column.setText(paramColumns[0]);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());
		
		DSGridColumnModel columnModel = new DSGridColumnModel(SWT.CENTER);
		columnModel.setToolTipText(NLS_Constants.TOOLTIP_IS_AVAILABLE);
		column.setData(columnModel);
		column.pack();
		
		column = new GridColumn(grid, SWT.NONE);		
		column.setText(paramColumns[1]);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());
		
		columnModel = new DSGridColumnModel(SWT.CENTER);
		column.setData(columnModel);
		column.pack();

		column = new GridColumn(grid, SWT.CENTER);		
		column.setText(paramColumns[2]);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		columnModel = new DSGridColumnModel(SWT.LEFT);
		column.setData(columnModel);		
		column.pack();

		// Value and type columns get the editor background and a fixed width of 120, while the
		// first three columns are packed to their content.
		column = new GridColumn(grid, SWT.CENTER);		
		column.setText(paramColumns[3]);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		columnModel = new DSGridColumnModel(SWT.LEFT);		
		columnModel.setBackground(ColorFactory.getInstance().getColor("ColorNormalGridEditor"));
		column.setData(columnModel);		
		column.setWidth(120);

		column = new GridColumn(grid, SWT.CENTER);		
		column.setText(paramColumns[4]);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		columnModel = new DSGridColumnModel(SWT.LEFT);
		columnModel.setBackground(ColorFactory.getInstance().getColor("ColorNormalGridEditor"));
		column.setData(columnModel);		
		column.setWidth(120);
						
		// Editors are indexed like the columns: checkboxes for the two flags, text for marker and
		// value, and a read-only combo over db2Types for the type. One shared key listener gives
		// all three text-like editors the Ctrl shortcuts.
		CellEditor[] editors = new CellEditor[5];
		editors[0] = new CheckboxCellEditor(grid);
		editors[1] = new CheckboxCellEditor(grid);
		editors[2] = new TextCellEditor(grid, SWT.NONE);
		Text text = (Text) editors[2].getControl();
		CellEditorKeyListener editorKeyListener = new CellEditorKeyListener(viewer);
		text.addKeyListener(editorKeyListener);
		editors[3] = new TextCellEditor(grid, SWT.NONE);
		text = (Text) editors[3].getControl();
		text.addKeyListener(editorKeyListener);
		
		editors[4] = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
		((ComboBoxViewerCellEditor)editors[4]).setLabelProvider(new LabelProvider());
		((ComboBoxViewerCellEditor)editors[4]).setContenProvider(new ArrayContentProvider());
		((ComboBoxViewerCellEditor)editors[4]).setInput(ParamMarkInfo.db2Types);
		CCombo combo = (CCombo)((ComboBoxViewerCellEditor)editors[4]).getControl();
		combo.select(0);
		combo.addKeyListener(editorKeyListener);
		
		viewer.setCellEditors(editors);
		
		viewer.setColumnProperties(paramColumns);
		
		// JFace passes the grid item to modify but the row list to getValue, which is why the two
		// methods unwrap the element differently.
		viewer.setCellModifier(new ICellModifier() {
			@SuppressWarnings("unchecked")
			public void modify(Object element, String property, Object value) {
				if (element != null && element instanceof GridItem) {
					GridItem targetItem = (GridItem)element;
					Object targetData = targetItem.getData();
					if (targetData != null && targetData instanceof List) {
						List input = (List)targetData;
						boolean isNull = ((Boolean)input.get(1)).booleanValue();
						DSGridCellModel variableCell = (DSGridCellModel)input.get(2);
						DSGridCellModel valueCell = (DSGridCellModel)input.get(3);
						DSGridCellModel typeCell = (DSGridCellModel)input.get(4);
						Color editedColor = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
						
						if (property.equals(paramColumns[0])) {
							input.set(0, value);
						}
						else if (property.equals(paramColumns[1])) {
							// Turning NULL on replaces an "Auto" type with the first listed type;
							// together with the check at the type column this keeps a NULL row
							// from having type Auto.
							input.set(1, value);
							String type = (String)typeCell.getValue();
							if (((Boolean)value).booleanValue() && type.equals("Auto")) {
								typeCell.setValue(ParamMarkInfo.db2Types[0]);
							}
						}
						else if (property.equals(paramColumns[2])) {
							// Checks the new marker against every other row: "?" may not join a
							// row holding a non-blank different marker, a non-blank name may not
							// join a "?" row, and a name already used elsewhere is rejected. Blank
							// rows never block. Example: rows ":a" and blank, entering "?" in the
							// blank row fails on ":a".
							GridItem[] items = grid.getItems();
							boolean isApply = true;
							GridItem item;
							Object data;
							for (int i = 0; i < items.length; i++) {
								item = items[i];
								data = item.getData();
								if (data instanceof List) {									
									List list = (List)data;
									DSGridCellModel cellModel = (DSGridCellModel)list.get(2);
									String cellValue = (String)cellModel.getValue();
									if (variableCell != cellModel) {
										if (value.equals("?")) {
											if (value.equals(cellValue) == false &&
													cellValue.trim().length() > 0) {
												MessageDialog.openInformation(
														getShell(), 
														NLS_Constants.DIALOG_Information, 
														NLS_Constants.MESSAGE_CAN_NOT_USE_PARAM_MARKER_TOGETHER);									
												isApply = false;
												break;
											}
										}
										else {
											if (value.toString().trim().length() > 0 &&
													cellValue.equals("?")) {
												MessageDialog.openInformation(
														getShell(), 
														NLS_Constants.DIALOG_Information, 
														NLS_Constants.MESSAGE_CAN_NOT_USE_PARAM_MARKER_TOGETHER);									
												isApply = false;
												break;
											}
											else if (value.toString().startsWith(":")) {
												if (value.equals(cellValue)) {
													MessageDialog.openInformation(
															getShell(), 
															NLS_Constants.DIALOG_Information, 
															NLS_Constants.MESSAGE_ALREADY_ADDED_PARAM_SETTING);									
													isApply = false;
													break;
												}
											}
											else if (value.equals(cellValue) && cellValue.trim().length() > 0) {
												MessageDialog.openInformation(
														getShell(), 
														NLS_Constants.DIALOG_Information, 
														NLS_Constants.MESSAGE_ALREADY_ADDED_PARAM_SETTING);									
												isApply = false;
												break;												
											}
										}
									}
								}
							}							
							
							// When a named marker matches a stored host variable, the row takes
							// its flags, value and type from the stored entry, falling back to the
							// first listed type when the stored type has no name.
							if (isApply) {
								if (value.equals("?") == false) {
									LinkedHashMap<String, ParamMarkInfo> hostVarMap = getStoredHostVarMap();
									if (hostVarMap.containsKey(value)) {
										ParamMarkInfo storedParamMarkInfo = hostVarMap.get(value);
										input.set(0, storedParamMarkInfo.isAvailable());
										input.set(1, storedParamMarkInfo.isNull());
										valueCell.setValue(storedParamMarkInfo.getParamMarkValue());
										String storedTypeStr = 
											JdbcSqlTypeInfo.getDataTypeName(
													null, 
													storedParamMarkInfo.getParamMarkType());
										if (storedTypeStr != null) {
											typeCell.setValue(storedTypeStr);
										}
										else {
											typeCell.setValue(ParamMarkInfo.db2Types[0]);
										}
									}
								}
								variableCell.setValue(value);
								// Edited cells are tinted with the modified color so changed
								// values stand out from loaded ones.
								variableCell.setBackground(editedColor);
							}
						}
						else if (property.equals(paramColumns[3])) {
							valueCell.setValue(value);
							valueCell.setBackground(editedColor);
						}
						else if (property.equals(paramColumns[4])) {
							if (isNull && value.equals("Auto")) {
								MessageDialog.openInformation(
										getShell(), 
										NLS_Constants.DIALOG_Information, 
										NLS_Constants.MESSAGE_NULL_TYPE_CANT_BE_AUTO);
								// Returning here skips both the change and the refresh, so the old
								// type stays visible.
								return;
							}
							typeCell.setValue(value);
							typeCell.setBackground(editedColor);
						}
						
						viewer.update(element, new String[]{property});
						viewer.refresh();
					}
				}
			}

			@SuppressWarnings("unchecked")
			public Object getValue(Object element, String property) {
				Object value = null;
				if (element instanceof List) {
					List list = (List)element;
					if (list != null && list.size() == paramColumns.length) {
						for (int i = 0; i < paramColumns.length; i++) {
							if (property.equals(paramColumns[i])) {
								value = list.get(i);
								break;
							}
						}					
						if (value instanceof DSGridCellModel) {
							DSGridCellModel model = (DSGridCellModel)value;
							value = model.getText();
						}
						if (value != null) {
							if (property.equals(paramColumns[2])) {
								((Text)((TextCellEditor)editors[2]).getControl()).setText(value.toString());
								return value;
							}
							if (property.equals(paramColumns[3])) {
								((Text)((TextCellEditor)editors[3]).getControl()).setText(value.toString());
								return value;
							}
							if (property.endsWith(paramColumns[4])) {
								((CCombo)((ComboBoxViewerCellEditor)editors[4]).getControl()).setText(value.toString());
								return value;
							}							
						}
						else {
							return value = "NULL";
						}
					}					
				}
				return value;
			}

			// Every cell is editable; the checks live in modify instead.
			public boolean canModify(Object element, String property) {
				return true;
			}
		});
				
		grid.pack();
		
		return viewer; 
	}
	
	/**
	 * Gives the text and combo editors Ctrl+A, Ctrl+C, Ctrl+F and Ctrl+V over the whole grid. The
	 * exact stateMask test means Ctrl must be the only modifier held.
	 */
	private class CellEditorKeyListener extends KeyAdapter {
		private GridTableViewer viewer = null;
		
		public CellEditorKeyListener(GridTableViewer viewer) {
			this.viewer = viewer;
		}

		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			
			if (e.stateMask == SWT.CONTROL) {			
				// The editor controls were created with the grid as their parent, so the parent of
				// the source control is the grid.
				Grid grid = (Grid)((Control)e.getSource()).getParent();
				switch (e.keyCode) {
				case 'a' :
					e.getSource();

					try {
						// The grid was created with SWT.MULTI, so this path selects whole rows;
						// only a single-selection grid would fall back to selecting all cells.
						if ((grid.getStyle() & SWT.MULTI) > 0) {
							grid.selectAll();
						} else {
							grid.selectAllCells();
						}
					} catch (OutOfMemoryError err) {
						MessageDialog.openError(PlatformUI.getWorkbench()
								.getDisplay().getActiveShell(),
								NLS_Constants.DIALOG_Insufficitent_Memory,
								NLS_Constants.MESSAGE_Error_Insufficitent_Memory
										+ 
										" " 
										+ 
										err.getMessage(),
								err);
					}

					break;

				case 'c' :
					// Clearing doit stops the text control from also running its own copy of the
					// editor selection.
					e.doit = false;

					try {					
						if (grid.getSelectionEnabled()) {
							StringBuffer clipText = getTextForSelectedItems(grid);
		
							ClipBoard.transferTextToClipboard(clipText.toString());
						}
					} catch (OutOfMemoryError err) {
						MessageDialog.openError(PlatformUI.getWorkbench()
								.getDisplay().getActiveShell(),
								NLS_Constants.DIALOG_Insufficitent_Memory,
								NLS_Constants.MESSAGE_Error_Insufficitent_Memory
										+ 
										" " 
										+ 
										err.getMessage(),
								err);
					}

					break;
				case 'f' :
					GridTableFindDialog dlg = new GridTableFindDialog(
							grid.getShell());
					dlg.setGrid(grid);
					dlg.open();
					break;
					
				// Pastes tab- and CRLF-separated text from the current row down, stopping when the
				// clipboard rows run out or the end row is reached. A multi-row selection ends at
				// selection count plus first selected index; a single row runs to the last grid
				// row. Text with only "\n" line breaks arrives as one row.
				case 'v':
					e.doit = false;
					
					Point[] point = grid.getCellSelection();
					String clipboard = ClipBoard.getClipboardText();
					
					if(point.length>0 && clipboard != null){
						String[] rowClips = clipboard.split("\r\n");
						int selectRowCnt = 
							grid.getSelectionCount()>1?grid.getSelectionCount()+grid.getSelectionIndex()
									:grid.getItemCount();
						int startCellIndex = grid.getCellSelection()[0].x;
						
						int row = grid.getSelectionIndex();
						int clipCnt  = 0;

						// only the PARAMETER and VALUE columns accept pasted text
						if(startCellIndex == 2 || startCellIndex == 3){
							for(int i = row; i < selectRowCnt; i++){
								GridItem item = grid.getItem(i);
								String[] cellClips;
								DSGridCellModel cellModel;
								String cellClip;
								
								if(clipCnt < rowClips.length && rowClips[clipCnt] != null){
									List list = (List)item.getData();
									Color color = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
									int cellIndex;
									
									cellClips = rowClips[clipCnt].split("\t");
									// Caps each row so a paste never spills past the value column.
									// Example: starting at column 2 gives loopCnt 1, so at most
									// two cells (marker and value); starting at column 3 gives one
									// cell.
									int loopCnt = 3 - startCellIndex;
									for(int j = 0; j < cellClips.length  && loopCnt >= j; j++){
										cellClip = cellClips[j];
										cellIndex = startCellIndex + j;
										cellModel = (DSGridCellModel)list.get(cellIndex);
										cellModel.setValue(cellClip);
										cellModel.setBackground(color);
									}
									clipCnt++;
								}else{
									break;
								}
							}
							viewer.refresh();
						}
					}
					break;
				}
			}
		}

		@SuppressWarnings("unchecked")
		private StringBuffer getTextForSelectedItems(Grid grid) throws OutOfMemoryError {
			List selectedDataList = getSelectedCellDataList(grid);

			StringBuffer clipText = new StringBuffer(0);
			getVisibleColumnCount(grid);
			getMaxColumnCount(selectedDataList);
			int clipTextLength = clipText.length();
			int deSelectionIndex = 0;

			boolean isWithinLimit = true;
			
			List row;
			String value;
			Iterator iter = selectedDataList.iterator();
			GridItem [] selectedItems = grid.getSelection();
			
			while (iter.hasNext() && isWithinLimit) {
				row = (List)iter.next();
				for (int i = 0; i < row.size(); i++) {
					value = (String)row.get(i);
					clipTextLength += value.length();
					clipText.append(value);
					if ((i + 1) < row.size()) {
						clipText.append("\t");
					}
				}

				if (iter.hasNext()) {
					clipText.append("\r\n");
				}

				deSelectionIndex++;
				
				// stop copying once the text exceeds 10 MB
				if (clipTextLength > 10485760) {
					MessageDialog.openInformation(
							Display.getDefault().getActiveShell(),
							NLS_Constants.DIALOG_Information, 
							NLS_Constants.MESSAGE_RunstatsOptionDialog_2);
					isWithinLimit = false;
					int focusIndex = Math.min(deSelectionIndex, selectedItems.length - 1);
					grid.setFocusItem(selectedItems[focusIndex]);
					grid.indexOf(selectedItems[focusIndex]);
					grid.setFocusColumn(grid.getColumns()[grid.getColumnOrder()[0]]);
					grid.showItem(grid.getFocusItem());
				}
			}
			return clipText;
		}

		@SuppressWarnings("unchecked")
		private List getSelectedCellDataList(Grid grid) {
			List selectedPointRows = getSelectedCellPoints(grid);
			grid.getColumnOrder();

			List dataRows = new ArrayList();
			List dataRow = null;

			List selectedPointRow;
			Iterator rowIter;
			Point cellPoint;
			Point dsGridCell;
			GridItem selectedItem;
			Iterator rowsIter;
			String text;

			if (grid.getSelectionCount() > 0 && selectedPointRows.size() > 0) {															
				rowsIter = selectedPointRows.iterator();

				while (rowsIter.hasNext()) {
					selectedPointRow = (List)rowsIter.next();									
					dataRow = new ArrayList();					
					dataRows.add(dataRow);					
					rowIter = selectedPointRow.iterator();

					while (rowIter.hasNext()) {
						cellPoint = (Point)rowIter.next();									
						dsGridCell = cellPoint;						
						selectedItem = grid.getItem(dsGridCell.y);

						if (selectedItem != null) {
							// the two checkbox columns are not copied
							if (cellPoint.x != 0 && cellPoint.x != 1) {
								text = selectedItem.getText(dsGridCell.x);
								text = text.replaceAll(new String(new byte[1]), " ");
								dataRow.add(text);
							}							
						} 					
					}
				}
			}
			return dataRows;
		}

		@SuppressWarnings("unchecked")
		private List getSelectedCellPoints(Grid grid) {
			Point selectedCellsPoint[] = grid.getCellSelection();
			Point prevPoint = null;
			List pointRows = new ArrayList();
			List pointRow = null;
			for (int i = 0; i < selectedCellsPoint.length; i++) {
				if (prevPoint == null || 
						prevPoint.y != selectedCellsPoint[i].y) {
					pointRow = new ArrayList();
					pointRows.add(pointRow);
				}
				pointRow.add(selectedCellsPoint[i]);				
				prevPoint = selectedCellsPoint[i];
			}
			
			return pointRows;
		}
		
		@SuppressWarnings("unchecked")
		private int getMaxColumnCount(List selectedDataList) {			
			int maxColumnCount = 0;
			Iterator iter = selectedDataList.iterator();
			int rowSize;
			while (iter.hasNext()) {
				rowSize = ((List)iter.next()).size();
				maxColumnCount = maxColumnCount < rowSize ? rowSize : maxColumnCount;
			}
			return maxColumnCount;
		}
		
		private int getVisibleColumnCount(Grid grid) {
			int visibleColumnCount = 0;
			GridColumn columns[] = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].isVisible()) {
					visibleColumnCount ++;
				}
			}
			return visibleColumnCount;
		}
	}
	
	/**
	 * Cancels any pending timer and, when the outline exists, queues showSqlOutline() with
	 * asyncExec so it runs on the UI thread after the current event.
	 */
	private void showSqlOutline(long delay) {
		if (sqlOutlineTimer != null) {
			sqlOutlineTimer.cancel();
			sqlOutlineTimer = null;
		}
		
		if (sqlOutlineComp != null && sqlOutlineComp.isDisposed() == false) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					showSqlOutline();
				}
			});
		}
	}
	
	/**
	 * Ensures the outline tab exists, then parses the focused editor. With selected text only that
	 * range is parsed; otherwise the whole text is parsed and the statement at the start of the
	 * caret's line is marked. Only the first resulting statement is shown, iBatis statements are
	 * skipped, and its start offset is stored for mapping tree selections back.
	 */
	public void showSqlOutline() { 
		showSQLOutlineComposite();		
		SQLReconstruct tmp = null;
		
		StyledText styledText = getFocusedStyledText();
		
		if (styledText != null && styledText.isDisposed() == false) {
			String sql = styledText.getText();
			Point point = styledText.getSelection();			
			if (styledText.getSelectionText().length() > 0) {
				tmp = new SQLReconstruct(sql, getDelimiter(), point.x, point.y);
			}
			else {								
				tmp = new SQLReconstruct(sql, getDelimiter());	
				if (point.x == point.y) {
					point.x = styledText.getOffsetAtLine(
							styledText.getLineAtOffset(point.x));
					point.y = point.x;
				}
				tmp.setMeaningfulSqlList(point.x, point.y);
			}
		}
		else {
			return;
		}
		
		SQLReconstruct recon = tmp;
		if (recon != null && recon.getSqlList().size() > 0) {
			// The connection's database kind is passed along with the SQL text to the outline.
			ConnectionInfo connInfo =
				PluginInstance.getInstance().getConnectionInfo(connectionKey);
			SQLString sqlString = recon.getSqlList().get(0);
			if (sqlString.isIBatis() == false) {
				sqlOutlineComp.setStartOffset(sqlString.getFromIndex());
				sqlOutlineComp.setSQL(connInfo.getKindOfDB(), sqlString.getSql());
			}
		}
	}
	
	public boolean isShowParamMarkComposite() {
		// Shown means the grid exists and has not been disposed.
		if (paramViewer != null && paramViewer.getGrid().isDisposed() == false) {
			return true;
		}
		return false;
	}
	
	public boolean isShowSQLOutline() {
		if (sqlOutlineComp != null && sqlOutlineComp.isDisposed() == false) {
			return true;
		}
		return false;
	}

	public StyledText getStyledText() {
		return getFocusedStyledText();
	}
	
	/**
	 * The split editor wins only while it has keyboard focus; otherwise the main editor is
	 * returned even when a split exists.
	 */
	protected StyledText getFocusedStyledText() {
		StyledText styledText = this.styledText;
		if (editorSplit != null && editorSplit.getStyledText() != null && 
				editorSplit.getStyledText().isFocusControl()) {
			styledText = editorSplit.getStyledText();
		}
		return styledText;
	}
	
	public InputTextViewer getSourceViewer() {
		return getFocusedSourceViewer();
	}
	
	protected InputTextViewer getFocusedSourceViewer() {
		InputTextViewer sourceViewer = this.sourceViewer;
		if (editorSplit != null && editorSplit.getStyledText() != null && 
				editorSplit.getStyledText().isFocusControl()) {
			sourceViewer = editorSplit.getInputTextViewer();
		}
		return sourceViewer;		
	}
	
	/**
	 * Null when the focused viewer is missing or disposed.
	 */
	public String getStyledTextMode() {
		InputTextViewer sourceViewer = getFocusedSourceViewer();
		if (sourceViewer != null && sourceViewer.isDisposed() == false) {
			return sourceViewer.getStyledTextModeText();
		}
		return null;
	}
	
	protected boolean isEnableEditorSplit() {
		// SWT.CLOSE is the value getEditorSplitType reports when there is no split editor, so it counts
		// as unsplit.
		if (editorSplit != null && editorSplit.getSplitType() != SWT.CLOSE) {
			return true;
		}
		return false;
	}
	
	public int getEditorSplitType() {
		if (editorSplit != null) {
			return editorSplit.getSplitType();
		}
		// 64 is the value of SWT.CLOSE, so callers read this as no split.
		return 64;
	}
	
	/**
	 * Looks up the text at the caret, upper-cased, as a quick-sentence shortcut and replaces it
	 * with the sentence. {WORD} placeholders are removed because the word at the caret is the
	 * shortcut itself and is being replaced. Returns false when there is no text at the caret or
	 * no sentence for it.
	 */
	public boolean quickSentenceByShortCut() {
		StyledText styledText = getFocusedStyledText();
		
		boolean rtn = false;
		String shortCut = StyledTextUtils.getCaretPositionText(styledText, true);
		if (shortCut != null) {
			String quickSentence = 
				OptionsInstance.getInstance().getQuickSentence(shortCut.toUpperCase());
			if (quickSentence != null) {
				quickSentence = quickSentence.replaceAll("\\{WORD\\}", "");
				StyledTextUtils.replaceCaretPositionText(
						styledText, quickSentence, true);
				rtn = true;
			}
		}	
		return rtn;
	}
	
	/**
	 * Looks up the sentence bound to keyCode, fills each {WORD} with the word at the caret (empty
	 * when there is none) and replaces that word with the result; returns false when no sentence
	 * is bound.
	 */
	public boolean quickSentenceByKeyCode(int keyCode) {
		boolean rtn = false;
		String quickSentence = 
			OptionsInstance.getInstance().getQuickSentence(keyCode);
		if (quickSentence != null) {
			StyledText styledText = getFocusedStyledText();
			String curWord = StyledTextUtils.getCaretPositionText(styledText, false);
			if (curWord == null) curWord = "";
			quickSentence = quickSentence.replaceAll("\\{WORD\\}", curWord);			
			StyledTextUtils.replaceCaretPositionText(styledText, quickSentence, false);
			rtn = true;
		}	
		return rtn;
	}
	
	/**
	 * Statement delimiter used to split the editor text into statements for the outline.
	 */
	abstract protected String getDelimiter();
	
	abstract public void preProcessSQLAssist();
}
