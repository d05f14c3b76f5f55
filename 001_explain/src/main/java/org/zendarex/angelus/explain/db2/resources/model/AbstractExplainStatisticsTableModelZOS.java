/*
 * Adapts a generic SQL result into a table model with case-insensitive column lookup, whose rows a
 * subclass rebuilds to mark bad access paths. setData copies the source data, and keeps columns
 * and rows only when the source is neither an exception nor null.
 */
package org.zendarex.angelus.explain.db2.resources.model;

import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public abstract class AbstractExplainStatisticsTableModelZOS extends SqlResult implements IExported {
	
	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.result.SqlResult#getColumnIndex(java.lang.String)
	 */
	@Override
	public int getColumnIndex(String columnName) {
		// Returns -1 when columns is null or no String entry matches, and the first match wins:
		// columns [A, b] looked up with "B" gives 1.
		int rtn = -1;
		if (columns != null){
			for (int i=0;i<columns.size();i++){
				if (columns.get(i) instanceof String) {
					if (((String)columns.get(i)).equalsIgnoreCase(columnName)){
						rtn = i;
						break;
					}
				}
			}
		}
		return rtn;
	}

	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.result.SqlResult#getRows()
	 */
	@Override
	public List getRows() {
		return rows;
	}

	public void setData(SqlResult result) {
		if (result != null){
			super.setData(result.getData());
			if (result.isException()){
				this.rows = null;
			}else if (result.isNull()){
				this.rows = null;
			}else{
				columns = result.getColumns();
				rows = makeBadAccessPathMarkRows(result.getRows());
			}
		}
	}
	
	/**
	 * 불량액세스 경로에 대한 정보를 구성한다.
	 * @param rawRows
	 * @return 구성된 행
	 */
	protected abstract List makeBadAccessPathMarkRows(List rawRows);
	
	/**
	 * 불량액세스 경로에 대한 정보를 구성한다.
	 * @param rawRow
	 * @return 구성된 행
	 */
	protected abstract List makeBadAccessPathMaekRow(List rawRow);
}
