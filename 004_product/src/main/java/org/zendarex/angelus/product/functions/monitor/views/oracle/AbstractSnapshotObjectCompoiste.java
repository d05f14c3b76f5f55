/*
 * Base SWT composite for a snapshot view. It holds connection, SQL and view identifiers, and turns
 * an ordered map of column header descriptions into Nebula grid columns, which may be nested under
 * column groups. Subclasses supply the viewer, model, filter area and detail pane through the
 * abstract methods, and can call createColumns once their grid exists.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.functions.monitor.model.oracle.SnapshotObjectModelOra;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractSnapshotObjectCompoiste extends Composite implements ISqlActionTarget, IReflect {

	/**
	 * Connection key and SQL id start as null and change only through their setters. The id is set
	 * by the constructor and can be replaced later.
	 */
	private String connectionKey = null;
	private String sqlId = null;
	private String id = null;

	public AbstractSnapshotObjectCompoiste(Composite parent, int style, String id) {
		super(parent, style);

		this.id = id;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSqlId() {
		return this.sqlId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Walks the map in insertion order, so grid column order follows the order the entries were
	 * put in. A group entry becomes a centered GridColumnGroup with one child column per nested
	 * header; any other entry becomes a top-level column. For example, entries A (plain) then B (a
	 * group of C and D) give column A, then group B over C and D: three columns and one group. A
	 * null map adds nothing.
	 */
	public void createColumns(Grid grid, LinkedHashMap<String, ColumnHeaderInfo> colHeaderInfoMap) {
		if (colHeaderInfoMap == null) {
			return;
		}

		Iterator<String> iter = colHeaderInfoMap.keySet().iterator();

		while (iter.hasNext()) {

			String key = iter.next();
			ColumnHeaderInfo colHeaderInfo = colHeaderInfoMap.get(key);

			if (colHeaderInfo.isGroup()) {
				GridColumnGroup gridColumnGroup = new GridColumnGroup(grid, SWT.CENTER);
				gridColumnGroup.setText(colHeaderInfo.getName());

				Iterator childIter = colHeaderInfo.getColumns().iterator();

				while (childIter.hasNext()) {
					ColumnHeaderInfo childColHeaderInfo = (ColumnHeaderInfo) childIter.next();
					GridColumn gridColumn = new GridColumn(gridColumnGroup, SWT.CENTER);

					createColumn(gridColumn, childColHeaderInfo);

				}

			} else {
				GridColumn gridColumn = new GridColumn(grid, SWT.CENTER);

				createColumn(gridColumn, colHeaderInfo);
			}
		}
	}

	/**
	 * Labels the column and stores a DSGridColumnModel, built from the header's alignment, format
	 * and suffix, as the column's data, where later code can read it back.
	 */
	public void createColumn(GridColumn gridColumn, ColumnHeaderInfo colHeaderInfo) {
		gridColumn.setText(colHeaderInfo.getName());

		DSGridColumnModel colModel = new DSGridColumnModel(colHeaderInfo.getAlign());
		colModel.setFormat(colHeaderInfo.getFormat());
		colModel.setSuffix(colHeaderInfo.getSuffix());

		gridColumn.setData(colModel);
	}

	public abstract void init();

	public abstract void createDetailComposite(SnapshotObjectModelOra model);

	public abstract void execute();

	public abstract SnapshotObjectModelOra getModel();

	public abstract GridTableViewer getViewer();

	public abstract void setEnableFilterControl(boolean isEnable);

	public abstract void createFilterArea();
}
