/*
 * Shows SQL information inside a vertical sash. The top area is either a read-only message text or
 * a result grid, and a second grid for SQL parameters can sit below it. setResultText switches the
 * top area to text and disposes both grids. setSqlInfoData switches the top area back to a grid,
 * and setSqlParamData adds the parameter grid the first time it is used. infoViewer records which
 * kind of control is currently on screen: a Text, or a GridTableViewer. A private content provider
 * builds the grid columns from an ISqlResult the first time its column count differs from the
 * grid's, and returns the result's rows as the grid elements.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.List;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Snapshot 세션 상세 화면에서 SQL조회시 SQL_TEXT 를 자세히 볼 수 있는 Composite
 */
public class SqlInfoViewerComposite extends Composite {

    /*** Composite 레이블에 내용을 보여줄 Object ***/
    private Object infoViewer = null;

    /*** SQL Parameter 정보를 보여줄 Viewer ***/
    private GridTableViewer paramViewer = null;

    /**
     * Parent of every child control; the children are stacked from top to bottom in the order they
     * are created.
     */
    private SashForm sash = null;

    /**
     * No child controls are created here; the first call to setResultText, setSqlInfoData or
     * setSqlParamData creates them.
     */
    public SqlInfoViewerComposite(Composite parent, int style) {
        super(parent, style);

        // Layout 기본설정
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        // Layout & LayoutData 설정
        setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Vertical orientation stacks the children top to bottom, and SMOOTH makes the divider
        // move live while it is dragged.
        sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
        sash.setLayout(new GridLayout(2, false));
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


    }

    /**
     * Resetting goes through setResultText, so an open info grid and parameter grid are disposed
     * and replaced by an empty text.
     */
    public void init() {
        this.setResultText("");
    }

    /** Object Browser 용 Grid 를 생성 */
    private GridTableViewer createObjectViewer(Composite parent) {
        // Every grid is registered with the style manager, and theme colors are applied to it, so
        // info and parameter grids look the same.
        GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

        Grid grid = viewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);

        grid.addKeyListener(new AdminGridKeyListener());

        // Theme setting 에서 지정한 색상 적용
        ResourceFactory.applyGridColor(grid);

        return viewer;
    }

    /** SQLText 및 Message 출력할 Text Creator */
    private Text createMessageText(Composite parent) {
        // The text is read-only, so the SQL or message can be selected and copied but not edited.
        Text resultText = new Text(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);

        Color whiteColor = ColorFactory.getInstance().getColor("ColorWhite");

        resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultText.setBackground(whiteColor);

        return resultText;
    }

    /** SQL 정보를 Grid 로 출력 */
    public void setSqlInfoData(Object result) {
        // There are three cases. If nothing exists yet, a grid is created. If a message text is
        // showing, it is disposed and replaced by a grid. If a grid is already showing, it is
        // reused and only its input changes.
        if (infoViewer != null) {
            if (infoViewer instanceof Text) {
                ((Text) infoViewer).dispose();
                // For example, after setResultText("...") infoViewer holds a Text; this call
                // disposes it and puts a new grid into the sash.
                infoViewer = createObjectViewer(sash);
                ((GridTableViewer) infoViewer).setContentProvider(new DetailObjectTableContentProvider());
                ((GridTableViewer) infoViewer).setLabelProvider(new ObjectBrowserGridLabelProvider(((GridTableViewer) infoViewer).getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
                sash.layout();
            }

            GridTableViewer viewer = (GridTableViewer) infoViewer;
            viewer.setInput(result);
            // Columns are sized after setInput, because the header columns only exist once the
            // content provider has seen the new input.
            GridUtils.packColumns(viewer.getGrid());
        } else {
            GridTableViewer viewer = createObjectViewer(sash);
            viewer.setContentProvider(new DetailObjectTableContentProvider());
            viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
            viewer.setInput(result);
            GridUtils.packColumns(viewer.getGrid());

            sash.layout();

            infoViewer = viewer;
        }
    }

    /** SQL Parameter 정보를 Grid 로 출력 */
    public void setSqlParamData(Object result) {

        // The parameter grid is created once and then reused; setResultText disposes it and sets
        // it back to null, so the next call creates a new one.
        if (paramViewer == null) {
            paramViewer = createObjectViewer(sash);
            paramViewer.setContentProvider(new DetailObjectTableContentProvider());
            paramViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(paramViewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));

            sash.layout();
        }

        paramViewer.setInput(result);
        GridUtils.packColumns(paramViewer.getGrid());
    }

    /** SQL문과 메시지를 출력 */
    public void setResultText(String result) {
        // If a grid is showing, it is replaced by a text and the parameter grid is removed as
        // well, so text mode never shows parameter data. If a text already exists, only its
        // content changes.
        if (infoViewer != null) {
            if (infoViewer instanceof GridTableViewer) {
                ((GridTableViewer) infoViewer).getControl().dispose();

                if (paramViewer != null) {
                    paramViewer.getControl().dispose();
                    paramViewer = null;
                }

                infoViewer = createMessageText(sash);
                sash.layout();
            }
            ((Text) infoViewer).setText(result);

        } else {
            Text text = createMessageText(sash);
            text.setText(result);

            sash.layout();
            infoViewer = text;
        }
    }

    /**
     * ContentProvider 클래스
     */
    private class DetailObjectTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

        /**
         * 데이터가 속해 있는 Grid Table Viewer
         */
        private StructuredViewer viewer;

        public DetailObjectTableContentProvider() {
        }

        /**
         * 입력 데이터가 바뀌면 Grid 헤더를 구성
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {

            // The viewer is cached on the first call so that the column check below can reach the
            // grid.
            if (this.viewer == null)
                this.viewer = (StructuredViewer) v;

            // 이전 데이터가 다를 경우 헤더 재생성
            if (oldInput != newInput) {
                Grid grid = (Grid) this.viewer.getControl();

                ISqlResult result = null;

                if (newInput != null) {
                    result = (ISqlResult) newInput;
                }

                // The columns are built only when the count differs. For example, a 3-column
                // result on an empty grid adds 3 columns, while a later 3-column input keeps the
                // existing headers.
                if (result != null && result.getColumns() != null && result.getColumns().size() != grid.getColumnCount()) {
                    setGridHeader((GridTableViewer) this.viewer, result.getColumnsArray());
                }
            }
        }

        public void dispose() {
            this.viewer = null;
        }

        /**
         * A null input gives null, and so does a result whose row list is null; otherwise each row
         * becomes one grid element.
         */
        public Object[] getElements(Object parent) {
            Object[] results = null;

            // Table Viewer 에 지정할 Context 가 없으면 null 지정
            if (parent == null) return results;

            // The input must be an ISqlResult; any other type fails with a ClassCastException here
            // and in inputChanged.
            ISqlResult result = (ISqlResult) parent;

            List rows = result.getRows();
            if (rows == null)
                return null;
            else {
                results = rows.toArray();
                return results;
            }
        }

        public void propertyChange(PropertyChangeEvent event) {
        }
    }

    /**
     * GridTable 에 SQL 결과의 HEADER를 정의
     */
    private void setGridHeader(GridTableViewer viewer, Object[] header) {
        // Each header entry must be a String, and new columns are added after any columns the grid
        // already has.
        Grid grid = viewer.getGrid();

        // The listener is attached to both mouse-down and mouse-up, so header click events reach
        // it.
        GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);

        for (int i = 0; i < header.length; i++) {
            // Each column is left-aligned, can be dragged to a new position, and uses the shared
            // header and cell renderers.
            GridColumn column = new GridColumn(grid, SWT.LEFT);
            column.setText((String) header[i]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }
    }
}
