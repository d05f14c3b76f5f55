/*
 * Shows a read-only reference of keyboard shortcuts as a workbench preference page with three
 * tabs: SQL Editor, Workspace and SQL Repeater. createContents builds a tab folder in which each
 * tab holds its own grid viewer. Each viewer gets the same three columns and its own list of rows
 * from one of the create*Input methods. Every row is assembled by addShortCutHint as an image
 * cell, a shortcut string and a localized description, in the order of the column headers. The
 * inner content provider only turns the row list into an array for the viewer, so nothing is
 * edited or stored.
 */
package org.zendarex.angelus.product.preferences.page;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that only displays shortcut tables; it keeps no preference values and has no
 * Default or Apply action.
 */
public class ShortcutHint
  extends PreferencePage
  implements IWorkbenchPreferencePage, IExported
{
  /**
   * Header texts for the three grid columns; addShortCutHint adds each row's values in this same
   * order (image, shortcut, description), so reordering here without changing that method
   * mislabels every column.
   */
  private static final String[] columns = {
    "Image",//$NON-NLS-1$
    "Shortcut",//$NON-NLS-1$
    "Description"//$NON-NLS-1$
    };

  /**
   * Nothing to set up from the workbench, because every table is filled from constant data when
   * the contents are created.
   */
  @Override
  public void init(IWorkbench workbench)
  {
  }

  /**
   * Builds the page UI directly inside the parent the framework passes in and returns that same
   * parent as the page's control, rather than a new child composite.
   */
  protected Control createContents(Composite parent)
  {
    // The page holds no values to reset or apply, so the Restore Defaults and Apply buttons are
    // removed.
    super.noDefaultAndApplyButton();

    // One column with zero margins, so the tab folder fills the page area without padding.
    GridLayout gl_parent = new GridLayout(1, false);
    gl_parent.marginHeight = 0;
    gl_parent.marginWidth = 0;

    parent.setLayout(gl_parent);
    // Fill and grab in both directions; this only works because the parent's layout was just set
    // to a GridLayout.
    parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // All three tabs and their tables are built here before the control is returned.
    createHintComposite(parent);

    // The parent itself is the page control, so its layout settings apply to whatever else the
    // framework places in it.
    return parent;
  }

  /**
   * Builds the same sequence for each tab: a CTabItem, a composite holding one table, the table's
   * columns, its input rows, then packing. The composite is bound to the item last.
   */
  private void createHintComposite(Composite parent)
  {
    // Flat tab folder with tabs on top and a border; it is the only child of the page parent and
    // fills it.
    CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT | SWT.TOP);
    // This one layout object is set on the tab folder and on all three tab composites, so changing
    // its margins here changes every tab.
    GridLayout tabLayout = new GridLayout(1, false);
    tabLayout.marginHeight = 0;
    tabLayout.marginWidth = 0;
    tabFolder.setLayout(tabLayout);
    tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    // Fixed tab strip height in pixels; the tab labels are plain text with no images.
    tabFolder.setTabHeight(20);

    // The tab label and tooltip are literal strings marked non-translatable, unlike the row
    // descriptions, which come from NLS_Constants.
    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("SQL Editor");//$NON-NLS-1$
    tabItem.setToolTipText("SQL Editor");//$NON-NLS-1$

    // The composite is created on the tab folder rather than on the item, because a CTabItem can
    // only show a control whose parent is its folder.
    Composite tableComposite1 = new Composite(tabFolder, SWT.NULL);
    tableComposite1.setLayout(tabLayout);
    tableComposite1.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // The order matters: the viewer and providers first, then columns, then input, then packing.
    GridTableViewer table = createTableView(tableComposite1);
    // Columns must exist before setInput, because the label provider fills cells by column index.
    createViewerColumns(table);
    // The raw List is an ArrayList, which the content provider's getElements relies on when it
    // casts the input.
    List inputData = createEditorInput();
    table.setInput(inputData);

    // Packs after setInput, so each column width reflects its longest cell as well as its header.
    GridUtils.packColumns(table.getGrid());

    // Without setControl the tab would show an empty area when selected.
    tabItem.setControl(tableComposite1);

    // The tabItem and table variables are reused; the earlier item and viewer stay alive as
    // children of the folder, so nothing is lost.
    tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("Workspace");//$NON-NLS-1$
    tabItem.setToolTipText("Workspace");//$NON-NLS-1$

    Composite tableComposite2 = new Composite(tabFolder, SWT.NULL);
    tableComposite2.setLayout(tabLayout);
    tableComposite2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // A separate viewer per tab, each with its own content provider and its own column set.
    table = createTableView(tableComposite2);
    createViewerColumns(table);
    inputData = createWorkspaceInput();
    table.setInput(inputData);

    GridUtils.packColumns(table.getGrid());

    tabItem.setControl(tableComposite2);

    // The third tab repeats the same steps with the repeater rows.
    tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("SQL Repeater");//$NON-NLS-1$
    tabItem.setToolTipText("SQL Repeater");//$NON-NLS-1$

    Composite tableComposite3 = new Composite(tabFolder, SWT.NULL);
    tableComposite3.setLayout(tabLayout);
    tableComposite3.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    table = createTableView(tableComposite3);
    createViewerColumns(table);
    inputData = createRepeaterInput();
    table.setInput(inputData);

    GridUtils.packColumns(table.getGrid());

    tabItem.setControl(tableComposite3);

    // Selects the first (SQL Editor) tab, so the page opens with a table visible.
    tabFolder.setSelection(0);
  }

  /**
   * Appends one row to list: a DSGridCellModel carrying the icon, then the shortcut text, then the
   * description, matching the column order in columns. A null image path gives a row with an empty
   * image cell; the method does not check for duplicate shortcuts.
   */
  private void addShortCutHint(List list, String image, String shortcut, String text)
  {
    // Images are looked up through the plugin instance by a path relative to the plugin.
    PluginInstance instance = PluginInstance.getInstance();

    DSGridItemModel item = new DSGridItemModel();
    DSGridCellModel c_model = new DSGridCellModel();
    // The null check keeps getImage from being called for rows that have no icon, such as the
    // bracket navigation entries.
    c_model.setImage(image != null ? instance.getImage(image) : null);
    // The image cell's value is set to an empty string, so the first column shows only the icon.
    c_model.setValue("");//$NON-NLS-1$

    // Entries are added in column order; the second and third entries are plain strings, not cell
    // models.
    item.add(c_model);
    item.add(shortcut);
    item.add(text);

    // Rows keep their insertion order, and the viewer has no sorter set, so the call order below
    // is the display order.
    list.add(item);
  }

  /**
   * Rows for the SQL Editor tab: file actions, text editing and formatting, history, bracket
   * navigation, then find and clipboard and undo/redo.
   */
  private List createEditorInput()
  {
    List<DSGridItemModel> data = new ArrayList<DSGridItemModel>();

    // Each call's trailing markers exempt the literal image path and shortcut strings from
    // translation, while the description comes from NLS_Constants.
    addShortCutHint(data, "icons/angelus/Workspace/New.png", "Ctrl+N", NLS_Constants.TEXT_NEW_EDITOR);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Open.png", "Ctrl+O", NLS_Constants.TEXT_SQL_FILE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Save.png", "Ctrl+S", NLS_Constants.SHORTCUT_TEXT_SAVE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/common/annotation.png", "Ctrl+/, Ctrl+-", NLS_Constants.SHORTCUT_TEXT_REMARK);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/Workspace/BlockSelection.png", "ALT+C", NLS_Constants.TEXT_Block_Selection_Mode);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/Realign.png", "Ctrl+L", NLS_Constants.LABEL_SQLFORMAT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/Rtrim.png", "Ctrl+U", NLS_Constants.TEXT_Line_Utils);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ToUpperCase.png", "Shift+Ctrl+U", NLS_Constants.TEXT_Upper_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ToLowerCase.png", "Shift+Ctrl+L", NLS_Constants.TEXT_Lower_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/SQLHistory.png", "Ctrl+H", NLS_Constants.LABEL_SQL_HISTORY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    // A null image path: these rows have no icon and show only the shortcut and description.
    addShortCutHint(data, null, "Ctrl+[", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Ctrl+]", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Shift+Ctrl+[]", NLS_Constants.SHORTCUT_TEXT_SELECT_IN_BRACKET_AREA);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/editor/find.png", "Ctrl+F", NLS_Constants.SHORTCUT_TEXT_FIND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/copy.png", "Ctrl+C", NLS_Constants.LABEL_COPY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/paste.png", "Ctrl+V", NLS_Constants.LABEL_PASTE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/cut.png", "Ctrl+X", NLS_Constants.SHORTCUT_TEXT_CUT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/undo.png", "Ctrl+Z", NLS_Constants.SHORTCUT_TEXT_UNDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/redo.png", "Ctrl+Y", NLS_Constants.SHORTCUT_TEXT_REDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    return data;
  }

  /**
   * Rows for the Workspace tab: the widest set, adding workspace import/export, saving results,
   * run and explain variants, result toggling, content assist and navigation to the editor's
   * entries.
   */
  private List createWorkspaceInput()
  {
    List<DSGridItemModel> data = new ArrayList<DSGridItemModel>();

    addShortCutHint(data, "icons/angelus/Workspace/New.png", "Ctrl+N", NLS_Constants.TEXT_NEW_EDITOR);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Open.png", "Ctrl+O", NLS_Constants.TEXT_SQL_FILE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Save.png", "Ctrl+S", NLS_Constants.SHORTCUT_TEXT_SAVE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/SQLWorkspace/importToWorkspace.png", "Ctrl+O", NLS_Constants.TEXT_IMPORT_TO_WORKSPACE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/SQLWorkspace/exportFromWorkspace.png", "Ctrl+E", NLS_Constants.TEXT_EXPORT_FROM_WORKSPACE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/SQLWorkspace/saveWorkspace.png", "Ctrl+S", NLS_Constants.LABEL_SAVE_WORKSPACE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/SQLWorkspace/workReport.png", "Ctrl+R", NLS_Constants.TEXT_SAVE_WORK_REPORT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/ExcelSave.png", "Shift+Ctrl+S", NLS_Constants.LABEL_SAVE_EXCEL);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/CvsSave.png", "Ctrl+Alt+S", NLS_Constants.LABEL_SAVE_CSV);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    // The shortcut column holds free text, so "None" is shown literally for an action with no key
    // binding.
    addShortCutHint(data, "icons/angelus/Workspace/Run.png", "None", NLS_Constants.SHORTCUT_TEXT_RUNALL);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/RunFromCursor.png", "Ctrl+Enter,F5", NLS_Constants.SHORTCUT_TEXT_RUN);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/RunFromCursorAppend.png", "Shift+F5", NLS_Constants.SHORTCUT_TEXT_RUN_APPEND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/runTraceOn.png", "Ctrl+F5", NLS_Constants.SHORTCUT_TEXT_RUNTRACE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/runTraceOnAppend.png", "Shift+Ctrl+F5", NLS_Constants.SHORTCUT_TEXT_RUNTRACE_APPEND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/Explain.png", "F6", NLS_Constants.SHORTCUT_TEXT_EXPLAIN);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/RunExplainAppend.png", "Shift+F6", NLS_Constants.SHORTCUT_TEXT_EXPLAIN_APPEND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/RunXPlan.png", "Ctrl+F6", NLS_Constants.SHORTCUT_TEXT_EXPLAIN_XPLAN);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/RunXPlanAppend.png", "Shift+Ctrl+F6", NLS_Constants.SHORTCUT_TEXT_EXPLAIN_XPLAN_APPEND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/SimpleExplain.png", "F7", NLS_Constants.SHORTCUT_TEXT_SIMPLEPLAN);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/SimpleExplainAppend.png", "Shift+F7", NLS_Constants.SHORTCUT_TEXT_SIMPLEPLAN_ON_APPEND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, null, "F9", NLS_Constants.SHORTCUT_TEXT_HIDE_RESULT);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Ctrl+Space", NLS_Constants.SHORTCUT_TEXT_COLUMNASSIST);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/common/annotation.png", "Ctrl+/,Ctrl+-", NLS_Constants.SHORTCUT_TEXT_REMARK);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/Workspace/Realign.png", "Ctrl+L", NLS_Constants.LABEL_SQLFORMAT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/ToUpperCase.png", "Shift+Ctrl+U", NLS_Constants.TEXT_Upper_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ToLowerCase.png", "Shift+Ctrl+L", NLS_Constants.TEXT_Lower_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Rtrim.png", "Ctrl+U", NLS_Constants.TEXT_Line_Utils);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/BlockSelection.png", "ALT+C", NLS_Constants.TEXT_Block_Selection_Mode);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ParamSetting.png", "Ctrl+B", NLS_Constants.SHORTCUT_TEXT_HOSTVARIABLES);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/SqlOutline.png", "Shift+Ctrl+O", NLS_Constants.SHORTCUT_TEXT_SQL_OUTLINE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/VerticalSash.png", "Alt+↓→", NLS_Constants.TEXT_Sash_Change);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/HintFormat.png", "Alt+A", NLS_Constants.TEXT_Add_Hint_Format);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ReferenceOfTable.png", "F1", NLS_Constants.LABEL_QUICK_REFERENCE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/SQLHistory.png", "Ctrl+H", NLS_Constants.LABEL_SQL_HISTORY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, null, "Ctrl+[", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Ctrl+]", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Shift+Ctrl+[]", NLS_Constants.SHORTCUT_TEXT_SELECT_IN_BRACKET_AREA);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/major/SQLIterator_16.png", "Ctrl+T", NLS_Constants.LABEL_GOTO_SQLITERATOR);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/editor/find.png", "Ctrl+F", NLS_Constants.SHORTCUT_TEXT_FIND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/copy.png", "Ctrl+C", NLS_Constants.LABEL_COPY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/paste.png", "Ctrl+V", NLS_Constants.LABEL_PASTE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/cut.png", "Ctrl+X", NLS_Constants.SHORTCUT_TEXT_CUT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/undo.png", "Ctrl+Z", NLS_Constants.SHORTCUT_TEXT_UNDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/redo.png", "Ctrl+Y", NLS_Constants.SHORTCUT_TEXT_REDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    return data;
  }

  /**
   * Rows for the SQL Repeater tab: file actions, Excel save, repeater run, then editing,
   * formatting and navigation entries shared with the other tabs.
   */
  private List createRepeaterInput()
  {
    List<DSGridItemModel> data = new ArrayList<DSGridItemModel>();

    addShortCutHint(data, "icons/angelus/Workspace/New.png", "Ctrl+N", NLS_Constants.TEXT_NEW_EDITOR);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Open.png", "Ctrl+O", NLS_Constants.TEXT_SQL_FILE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Save.png", "Ctrl+S", NLS_Constants.SHORTCUT_TEXT_SAVE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/ExcelSave.png", "Shift+Ctrl+S", NLS_Constants.LABEL_SAVE_EXCEL);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    // Run uses Ctrl+Enter here with no icon, unlike the Workspace tab's run rows.
    addShortCutHint(data, null, "Ctrl+Enter", NLS_Constants.SHORTCUT_TEXT_RUN_REPEATER);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "F9", NLS_Constants.SHORTCUT_TEXT_HIDE_RESULT);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Ctrl+Space", NLS_Constants.SHORTCUT_TEXT_COLUMNASSIST);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/common/annotation.png", "Ctrl+/, Ctrl+-", NLS_Constants.SHORTCUT_TEXT_REMARK);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/angelus/Workspace/BlockSelection.png", "ALT+C", NLS_Constants.TEXT_Block_Selection_Mode);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Realign.png", "Ctrl+L", NLS_Constants.LABEL_SQLFORMAT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/ToUpperCase.png", "Shift+Ctrl+U", NLS_Constants.TEXT_Upper_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ToLowerCase.png", "Shift+Ctrl+L", NLS_Constants.TEXT_Lower_Case);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/Rtrim.png", "Ctrl+U", NLS_Constants.TEXT_Line_Utils);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, "icons/angelus/Workspace/HintFormat.png", "Alt+A", NLS_Constants.TEXT_Add_Hint_Format);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ReferenceOfTable.png", "F1", NLS_Constants.LABEL_QUICK_REFERENCE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/ParamSetting.png", "Ctrl+B", NLS_Constants.SHORTCUT_TEXT_HOSTVARIABLES);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/SQLHistory.png", "Ctrl+H", NLS_Constants.LABEL_SQL_HISTORY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/angelus/Workspace/VerticalSash.png", "Alt+↓→", NLS_Constants.TEXT_Sash_Change);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    addShortCutHint(data, null, "Ctrl+[", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Ctrl+]", NLS_Constants.SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END);//$NON-NLS-1$//$NON-NLS-2$
    addShortCutHint(data, null, "Shift+Ctrl+[]", NLS_Constants.SHORTCUT_TEXT_SELECT_IN_BRACKET_AREA);//$NON-NLS-1$//$NON-NLS-2$

    addShortCutHint(data, "icons/editor/find.png", "Ctrl+F", NLS_Constants.SHORTCUT_TEXT_FIND);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/copy.png", "Ctrl+C", NLS_Constants.LABEL_COPY);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/paste.png", "Ctrl+V", NLS_Constants.LABEL_PASTE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/cut.png", "Ctrl+X", NLS_Constants.SHORTCUT_TEXT_CUT);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/undo.png", "Ctrl+Z", NLS_Constants.SHORTCUT_TEXT_UNDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    addShortCutHint(data, "icons/editor/redo.png", "Ctrl+Y", NLS_Constants.SHORTCUT_TEXT_REDO);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    return data;
  }

  /**
   * Creates one scrollable, bordered grid viewer in parent. It wires up the content and label
   * providers and applies the shared styling, but it adds no columns.
   */
  private GridTableViewer createTableView(Composite parent)
  {
    GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // Registers the viewer with the options' resource style manager so it is styled along with the
    // rest of the product.
    OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
    // A new provider per viewer, since each provider stores the viewer it is attached to.
    viewer.setContentProvider(new ObjectGridContentProvider());
    // The label provider is given the grid itself, presumably to render the DSGridCellModel image
    // cells and string cells per column.
    viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
    // Grid colors are applied before the grid's own flags below are set.
    ResourceFactory.applyGridColor(viewer.getGrid());

    Grid table = viewer.getGrid();
    // Row selection rather than per-cell selection; lines and headers are shown, and row numbers
    // are hidden.
    table.setCellSelectionEnabled(false);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    table.setRowHeaderVisible(false);
    table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    return viewer;
  }

  /**
   * Adds one centered GridColumn per entry in columns to the viewer's grid; it must run once per
   * viewer, because a second call would add a second set of columns.
   */
  private void createViewerColumns(GridTableViewer viewer)
  {
    Grid table = viewer.getGrid();

    for (int i = 0, end = columns.length; i < end; i++)
    {
      // Columns are attached to the grid by construction; the column objects are not kept.
      GridColumn column = new GridColumn(table, SWT.CENTER);
      column.setText(columns[i]);
      // Sizes each column to its header alone here; createHintComposite packs again once rows are
      // present.
      column.pack();
    }
  }

  /**
   * Content provider that treats the input as an ArrayList of DSGridItemModel rows and hands them
   * to the viewer as an array.
   */
  private class ObjectGridContentProvider
    implements IStructuredContentProvider,
    IPropertyChangeListener
  {
    /**
     * The viewer this provider serves, captured on the first input change and cleared on dispose.
     */
    private StructuredViewer viewer;

    public ObjectGridContentProvider()
    {
    }

    /**
     * Keeps only the first viewer it sees; later input changes, even from another viewer, do not
     * replace it.
     */
    public void inputChanged(Viewer _viewer, Object oldInput, Object newInput)
    {
      if (viewer == null)
      {
        viewer = (StructuredViewer)_viewer;
      }
    }

    /**
     * Drops the viewer reference when the viewer releases its content provider.
     */
    public void dispose()
    {
      viewer = null;
    }

    /**
     * Returns the rows in list order. The input must be an ArrayList, otherwise the cast throws
     * ClassCastException, and a null input throws NullPointerException.
     */
    @Override
    public Object[] getElements(Object inputElement)
    {
      // The raw ArrayList cast accepts any element type; the label provider must cope with what is
      // in it.
      ArrayList dataList = (ArrayList)inputElement;
      return dataList.toArray();
    }

    /**
     * Property change events are ignored, since the tables hold fixed data.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
    }
  }
}
