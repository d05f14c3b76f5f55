/*
 * Shows the argument part of a DB2 explain result in a grid and can narrow it to rows matching
 * chosen operator and statement numbers. receive() builds a new grid viewer each time it is called
 * and stores the action. It then feeds the full argument result to the viewer, whose content
 * provider builds the column headers and the column filter on that first input.
 * selectedOperatorIdStmtNo() later swaps the viewer input for a filtered copy, or back to the
 * stored full result. getSaveData() and getSaveTitle() supply the viewer and a title for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainStatisticsArgumentComposite extends Composite implements
    ISqlActionTarget, IExplainResultSaveComposite {

  /** テーブル */
  private GridTableViewer argumentGridViewer;
  private Grid argumentGrid;
  /**
   * Null until setGridHeader runs on a viewer's first non-null input. receive only packs through
   * it after that point.
   */
  private TableGridColumnFilter columnInfo = null;
  private ISqlAction action = null;
  /**
   * Full, unfiltered argument result. selectedOperatorIdStmtNo filters from it and restores it,
   * and does nothing while it is null.
   */
  private SqlResult result = null;

  /**
   * コンストラクタ
   * 
   * @param parent
   * @param nStyle
   */
  public ExplainStatisticsArgumentComposite(Composite parent, int nStyle) {

    super(parent, nStyle);

    // Layout
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.horizontalSpacing = 0;
    layout.marginWidth = 1;
    layout.marginHeight = 1;
    layout.marginTop = 1;
    layout.marginBottom = 1;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    this.setLayout(layout);
  }

  private void createStatisticArgumentComposite() {
    // Runs on every receive, so each call adds a fresh viewer and grid as a new child of this
    // composite and replaces both field references.
    argumentGridViewer = new GridTableViewer(this, SWT.V_SCROLL | SWT.H_SCROLL
        | SWT.MULTI | SWT.BORDER);
    OptionsInstance.getInstance().getResourceStyleManager().addViewer(
        argumentGridViewer);

    argumentGridViewer
        .setContentProvider(new GridTableViewerContentProvider());
    argumentGridViewer
        .setLabelProvider(new ObjectBrowserGridLabelProvider(
            argumentGridViewer.getGrid()));
    // ArgumentGrid設定
    argumentGrid = argumentGridViewer.getGrid();
    argumentGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
        true));
    // 複数ｾﾙ選択可能にする
    argumentGrid.setCellSelectionEnabled(true);
    argumentGrid.setLinesVisible(true);
    argumentGrid.setHeaderVisible(true);
    argumentGrid.setRowHeaderVisible(true);
    argumentGrid.addKeyListener(new AdminGridKeyListener());
    // 選択色の設定
    ResourceFactory.applyGridColor(argumentGrid);
  }

  // ISqlAction 実行後に呼び出されます。
  @Override
  public void receive(ISqlAction action, Object result) {
    createStatisticArgumentComposite();
    
    boolean isPack = false;
    // Stored whatever its type, and before setInput, because setGridHeader reads its connection
    // key.
    this.action = action;
    // 自分が処理すべき結果の時だけ反応したい場合
    if (result instanceof ExplainSqlResultDB2) {
      this.result = ((ExplainSqlResultDB2) result)
          .getArgumentResult();
      // 例外発生時
      if (this.result.isException()) {
        MessageDialog.openError(this.getShell(),
            NLS_Constants.DIALOG_Internal_Error,
            NLS_Constants.MESSAGE_Not_Received_Argument, this.result.getException());
        this.result = null;
      }
      // 検索結果なしの場合
      else if (this.result.getRows() == null) {
        this.result = null;
      }
      // 正常時
      else {
        PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
      }

      // setInput comes first: with a non-null result it builds the headers and assigns columnInfo,
      // which pack then uses.
      if (argumentGridViewer != null) {
        if (this.result != null) {
          isPack = true;
        }
        argumentGridViewer.setInput(this.result);
        if (isPack) {
          columnInfo.pack(argumentGridViewer.getControl());
        }
      }
      // Lays out again so the newly created grid gets its size within this composite.
      this.layout();
      
    }
  }


  /**
   * オブジェクト一覧テーブルのヘッダーを設定
   * 
   * @param viewer
   * @param columnsArray
   */
  private void setGridHeader(GridTableViewer viewer, String[] columnsArray) {

    Grid grid = viewer.getGrid();
    for (int i = 0; i < columnsArray.length; i++) {
      GridColumn gridColumn = new GridColumn(
          grid, SWT.LEFT);
      gridColumn.setText(columnsArray[i]);
      gridColumn.setMoveable(true);
      gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
      gridColumn.setCellRenderer(new DSGridCellRenderer());
      String columnToolTipText = ExplainColumnHelpConstantsZOS
          .getColumnToolTipText(columnsArray[i]);
      if (columnToolTipText != null && columnToolTipText.length() > 0) {
        DSGridColumnModel model = new DSGridColumnModel(SWT.NONE);
        model.setToolTipText(columnToolTipText);
        gridColumn.setData(model);
      }

    }
    // 接続キー＋一覧名をキーにカラムフィルタ情報を取得
    String databaseKey = action.getConnectionKey();
    // The key is the connection key plus a fixed name, for example "DB1ExplainArgumentTable" for
    // key "DB1". Saved column settings are therefore kept per connection.
    columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
        databaseKey + "ExplainArgumentTable", grid);
    columnInfo.apply(grid);
    grid.addListener(SWT.KeyUp, columnInfo);
    // ヘッダーのマウス操作を監視
    GridHeaderEventListener listener = new GridHeaderEventListener(viewer,
        SWT.DOWN, false, columnInfo);
    grid.addListener(SWT.MouseUp, listener);
    grid.addListener(SWT.MouseDown, listener);

    // カラム移動を監視
    GridColumn[] columns = grid.getColumns();
    for (int i = 0; i < columns.length; i++) {
      columns[i].addListener(SWT.Move, columnInfo);
    }
  }

  /**
   * GridTableViewerのコンテントプロバイダです。
   */
  class GridTableViewerContentProvider implements IStructuredContentProvider {
    private StructuredViewer viewer;

    // 入力が変更された時に呼び出されます
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      // 初回のみViewerを保持
      if (viewer == null) {
        viewer = (StructuredViewer) v;
      }
      if (oldInput != newInput) {
        ISqlResult sqlResult = (ISqlResult) newInput;
        // The viewer is new on each receive, so its first setInput has a null old input and builds
        // the headers. Filtered inputs set later by selectedOperatorIdStmtNo have a non-null old
        // input and reuse those columns.
        if (oldInput == null && sqlResult != null) {
          // 初回ヘッダー設定
          setGridHeader((GridTableViewer) viewer, sqlResult.getColumnsArray());
        }
      }
    }

    // 破棄時にViewerの参照を解放します。
    public void dispose() {
      viewer = null;
    }

    // Viewerから呼び出されます。モデルから表示する行の配列を返します。
    @Override
    public Object[] getElements(Object parentModel) {
      // SQL結果は同じ型式Listなので
      ISqlResult sqlResult = (ISqlResult) parentModel;
      // The model is cast and its rows read directly. A null row list gives a null element array.
      List resultRows = sqlResult.getRows();
      Object[] elements = null;
      if (resultRows != null) {
        elements = resultRows.toArray();
      }
      return elements;
    }

    public void propertyChange(PropertyChangeEvent event) {
      viewer.getControl();
    }
  }

  /**
   * 選択されたOPERATOR_ID・STMTNOに紐づく行のみ表示する。
   * nullの場合は全件表示
   * @param operatorIdArray
   * @param stmtNoArray
   */
  public void selectedOperatorIdStmtNo(int[] operatorIdArray, int[] stmtNoArray) {
    // null防止
    if (result != null) {
      // 引数がnullの場合は全件出力
      if (operatorIdArray == null || stmtNoArray == null) {
        // Passing null for either array restores the full stored result.
        argumentGridViewer.setInput(result);
      } else {
        // OPERATOR_IDとSTMTNOを加味して紐づく項目だけを表示させる。
        SqlResult argsResult = new SqlResult();
        List<List<Object>> filterResult = new ArrayList<List<Object>>();
        // The filtered copy shares the original column definitions, so the existing headers still
        // fit.
        argsResult.setColumns(result.getColumns());
        int itemTargetOperatorIdNumber = -1; // OPERATOR_IDカラムindex
        int itemTargetStmtno = -1; // STMTNO(ステートメント番号)カラムindex

        // OPERATOR_ID/STMTNOカラムのindexを取得
        itemTargetOperatorIdNumber = result
            .getColumnIndex("OPERATOR_ID");
        itemTargetStmtno = result.getColumnIndex("STMTNO");

        // If either column is missing, the grid input is left unchanged.
        if (itemTargetOperatorIdNumber >= 0 && itemTargetStmtno >= 0) {
          List<Object> filterRow = null;
          List<Object> row = null;
          // Each pair scans every row, so output is grouped by pair order. A row matching two
          // pairs appears twice. For example, operator IDs {3, 0} with statement numbers {1, 1}
          // keep rows having OPERATOR_ID 3 and STMTNO 1, and the second pair is skipped.
          for (int i = 0; i < operatorIdArray.length; i++) {
            List<List<Object>> changeResult = result.getRows();
            for (Iterator iter = changeResult.iterator(); iter.hasNext();) {
              row = (List<Object>) iter.next();
              // Both cells are cast to Number, so these columns must hold numeric values.
              int nOperatorId = ((Number) row.get(itemTargetOperatorIdNumber))
                  .intValue();
              int nStmtno = ((Number) row.get(itemTargetStmtno)).intValue();
              // An operator ID of 0 matches nothing, so that pair is skipped.
              if (operatorIdArray[i] != 0
                  && nOperatorId == operatorIdArray[i]
                  && nStmtno == stmtNoArray[i]) {
                filterRow = row;
                filterResult.add(filterRow);
              }
            }
          }
          if (filterResult.size() > 0) {
            argsResult.setRows(filterResult);
          } else {
            // With no matches, the grid receives a result holding only an empty row list.
            argsResult = new SqlResult();
            argsResult
            .setRows(new ArrayList<List<Object>>());
          }

          // グリッドに表示
          if (!argumentGridViewer.getInput()
              .equals(argsResult)) {
            argumentGridViewer.setInput(argsResult);
          }
        }
      }
    }
  }

  @Override
  public LinkedHashMap<String, Object> getSaveData() {
    // Entries are only added once receive has built a viewer, so before that the map is empty.
    LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
    if (argumentGridViewer != null) {
      // The single entry holds the grid viewer itself, for the caller to read the rows from.
      data.put("", argumentGridViewer);
    }
    return data;
  }

  @Override
  public String getSaveTitle() {
    return NLS_Constants.TEXT_Arguments;
  }

}
