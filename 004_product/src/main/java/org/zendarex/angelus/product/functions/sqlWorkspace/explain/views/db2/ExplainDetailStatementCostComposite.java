/*
 * Shows one DB2 explain statement-cost result in a grid. receive() builds the widgets and filters
 * results to the right action and result types. It takes the statement part of the result and
 * pushes it into a GridTableViewer. The inner content provider builds the column headers the first
 * time a non-null result arrives. Building the headers also sets up the column filter that
 * receive() then uses to pack the columns. So the received action must be stored before the viewer
 * input is set, and the input must be set before packing.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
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
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ExplainDetailStatementCostComposite extends Composite implements
    ISqlActionTarget {

  /** テーブル */
  private GridTableViewer objectGridViewer;
  /**
   * Column filter state for this list. It stays null until setObjectGridHeader first runs, which
   * happens only when a non-null result reaches the viewer, so it is used only after that.
   */
  private TableGridColumnFilter stmtCostColumnInfo = null;
  /**
   * Last ExplainSqlActionDB2 received. setObjectGridHeader reads its connection key, so it has to
   * be assigned before the viewer input is set.
   */
  private ISqlAction action = null;
  /**
   * Statement-cost result now shown. It is reset to null when the result carries an exception or
   * has no rows, so the grid is cleared instead of keeping old data.
   */
  private SqlResult result = null;

  /**
   * コンストラクタ
   * 
   * @param parent
   * @param nStyle
   */
  public ExplainDetailStatementCostComposite(Composite parent, int nStyle) {

    super(parent, nStyle);

    // Layout
    GridLayout layout = new GridLayout(1, false);
    // With no margins or horizontal spacing, the sash fills the composite edge to edge. The only
    // gap is the 2-pixel vertical spacing.
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 2;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    this.setLayout(layout);
  }

  private void createStatementCostComposite() {
    // StatementCost表
    SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
    topBottomSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
        true, true));

    // The grid's group is the only child of the sash.
    createObjectGridViewer(topBottomSash);
  }

  private void createObjectGridViewer(Composite parentComposite) {
    // GridTableViewer
    Group group = new Group(parentComposite, SWT.SHADOW_IN | SWT.SHADOW_OUT);
    GridLayout gridLayout = new GridLayout(1, false);
    group.setLayout(gridLayout);
    group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
        false));
    group.setText(NLS_Constants.LABEL_STATEMENT_COST);
    objectGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL
        | SWT.V_SCROLL | SWT.BORDER);
    // Registers the viewer with the style manager so shared display options apply to this grid.
    OptionsInstance.getInstance().getResourceStyleManager().addViewer(
        objectGridViewer);
    objectGridViewer.setContentProvider(new ObjectGridContentProvider());
    objectGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(
        objectGridViewer.getGrid()));

    Grid grid = objectGridViewer.getGrid();
    grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    grid.setLinesVisible(true);
    grid.setHeaderVisible(true);
    grid.setRowHeaderVisible(true);
    // 複数ｾﾙ選択可能にする
    grid.setCellSelectionEnabled(true);
    grid.addKeyListener(new AdminGridKeyListener());
    // 選択色の設定
    ResourceFactory.applyGridColor(grid);
  }

  // ISqlAction 実行後に呼び出されます。
  @Override
  public void receive(ISqlAction action, Object result) {

    // Widgets are built only when the action has no SQL ID. With an ID, objectGridViewer keeps its
    // earlier value, which is null on a first call. The null checks below then skip the grid
    // update, but the dialog and status messages still appear.
    if (action.getSqlId() == null) {
      // SQL IDがない場合のみ画面を生成
      createStatementCostComposite();
    }

    boolean isPack = false;
    // 自分が処理すべきモデルの時だけ反応したい場合
    if (action instanceof ExplainSqlActionDB2) {
      this.action = action;
      // 自分が処理すべき結果の時だけ反応したい場合
      if (result instanceof ExplainSqlResultDB2) {
        this.result = ((ExplainSqlResultDB2) result).getExplainStmtResult();
        if (this.result != null) {
          // 例外発生時
          if (this.result.isException()) {
            MessageDialog.openError(this.getShell(),
                NLS_Constants.DIALOG_Internal_Error,
                NLS_Constants.MESSAGE_Not_Received_Statement_Cost,
                this.result.getException());
            this.result = null;
            // 検索結果なしの場合
          } else if (this.result.getRows() == null) {
            PluginInstance
                .getInstance()
                .setErrorMessage(
                    NLS_Constants.PROGRESS_ExplainDetailStatementCostComposite_0);
            this.result = null;
            // 正常時
          } else {
            PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
          }
          // Order matters here. setInput runs the content provider, which builds the columns and
          // assigns stmtCostColumnInfo on the first non-null result, and only then can pack run.
          // isPack stays false for a null result, because the filter may not exist yet.
          if (objectGridViewer != null) {
            if (this.result != null) {
              isPack = true;
            }
            objectGridViewer.setInput(this.result);
            if (isPack) {
              stmtCostColumnInfo.pack(objectGridViewer.getGrid());
            }
          }
        } else {
          // A null statement result clears the rows. Any columns built earlier remain.
          if (objectGridViewer != null) {
            objectGridViewer.setInput(null);
          }
        }
      }
    }
  }

  /**
   * オブジェクト一覧テーブルのヘッダーを設定
   * 
   * @param viewer
   * @param columnsArray
   */
  private void setObjectGridHeader(GridTableViewer viewer, String[] columnsArray) {

    Grid grid = viewer.getGrid();
    // One left-aligned, movable column is created per name, in array order.
    for (int i = 0; i < columnsArray.length; i++) {
      GridColumn gridColumn = new GridColumn(
          grid, SWT.LEFT);
      gridColumn.setText(columnsArray[i]);
      gridColumn.setMoveable(true);
      gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
      gridColumn.setCellRenderer(new DSGridCellRenderer());
      String columnToolTipText = ExplainColumnHelpConstantsZOS
          .getColumnToolTipText(columnsArray[i],
              ExplainColumnHelpConstantsZOS.STATEMENT_COST);
      // A tooltip model is attached only when the help text is non-empty. Columns without help
      // carry no data object.
      if (columnToolTipText != null && columnToolTipText.length() > 0) {
        DSGridColumnModel model = new DSGridColumnModel(SWT.NONE);
        model.setToolTipText(columnToolTipText);
        gridColumn.setData(model);
      }

    }
    // 接続キー＋一覧名をキーにカラムフィルタ情報を取得
    String databaseKey = action.getConnectionKey();
    stmtCostColumnInfo = org.zendarex.develop.plugin.PluginInstance
        .getInstance()
        .getColumnFilter(
            databaseKey + "ExplainStatementCostList", grid);
    stmtCostColumnInfo.apply(grid);
    grid.addListener(SWT.KeyUp, stmtCostColumnInfo);
    // ヘッダーのマウス操作を監視
    GridHeaderEventListener listener = new GridHeaderEventListener(viewer,
        SWT.DOWN, false, stmtCostColumnInfo);
    grid.addListener(SWT.MouseUp, listener);
    grid.addListener(SWT.MouseDown, listener);

    // カラム移動を監視
    GridColumn[] columns = grid.getColumns();
    // The filter is notified when columns are moved. This has to follow the column loop above,
    // because only existing columns get the listener.
    for (int i = 0; i < columns.length; i++) {
      columns[i].addListener(SWT.Move, stmtCostColumnInfo);
    }
  }

  class ObjectGridContentProvider implements IStructuredContentProvider {

    private StructuredViewer viewer;

    // 入力が変更された時に呼び出されます
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      // 初回のみViewerを保持
      if (viewer == null) {
        // The viewer is captured on the first input change and cast to GridTableViewer below.
        viewer = (StructuredViewer) v;
      }
      if (oldInput != newInput) {
        ISqlResult sqlResult = (ISqlResult) newInput;
        if (sqlResult != null) {
          // Columns are built only while the grid has none. Later results reuse the first result's
          // headers even if their column list differs.
          if (((GridTableViewer) viewer).getGrid().getColumnCount() == 0) {
            // 初回ヘッダー設定
            setObjectGridHeader((GridTableViewer) viewer, sqlResult
                .getColumnsArray());
          }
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
      // Null input yields null. Rows are not null-checked here, because receive drops any result
      // whose rows are null.
      Object[] elements = null;
      if (sqlResult != null) {
        List resultRows = sqlResult.getRows();
        elements = resultRows.toArray();
      }
      return elements;
    }

  }

}
