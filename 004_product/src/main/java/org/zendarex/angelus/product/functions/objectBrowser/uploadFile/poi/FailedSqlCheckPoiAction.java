/*
 * Re-runs, one row at a time, the sheet rows that fell inside failed batch ranges, so each row
 * that still fails can be recorded with its values written into the SQL. For each sheet key in the
 * failed-batch map, startSqlCheck checks out a connection with auto-commit off and builds a
 * parameterised INSERT from that key's column mappings. It then walks the sheet data and executes
 * the insert for every row whose 1-based number lies in a failed range, passing failures to
 * storeFailedSql. Afterwards it commits or rolls back according to the commit flag. setModel,
 * setTarget, setFailedBatchListMap and setCommit supply the state run needs, and an SWT progress
 * dialog whose cancel button calls cancel is shown throughout.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.poi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableCheckLoadModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.IFailedSqlCheckAction;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.IImportTarget;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.ImportModel;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public class FailedSqlCheckPoiAction implements IFailedSqlCheckAction{
	/**
	 * When false, every row inserted while checking a key is rolled back once that key is done, so
	 * the check only finds failures; when true those rows are committed.
	 */
	private boolean isCommit = false;
	/**
	 * Overwritten from each key's connection before the insert is built; getQueryGenerator and
	 * getColumnDataType branch on it, and only 3 and 1 get database-specific SQL.
	 */
	private int kindOfDb = 1;
	private String schema = null;
	private String tableName =null;
	private String connectionKey =null;
	private ProgressDialog dialog =null;
	private IImportTarget target =null;
	private LinkedHashMap<String, List<TableCheckLoadModel>> columnMappingMap = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	/**
	 * Failures of the key being processed: reset to null at the start of each key and created
	 * lazily by storeFailedSql.
	 */
	private List<FailedSqlModel> failedSqlList = null;
	/**
	 * Failures grouped by sheet key; created only when some key has a failure, so it stays null
	 * when every row succeeds and the target is then not called.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;
	/**
	 * Sheet key to failed line ranges; its keys decide which sheets are checked, and each range is
	 * matched inclusively against the 1-based rowCnt in startSqlCheck.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap = null;
	/**
	 * Held in a field so cancel, called from the dialog on the UI thread, can reach the statement
	 * running on the worker thread.
	 */
	private PreparedStatement pstmt = null;
	/**
	 * Written by cancel on the UI thread and read by the worker loops, so volatile makes the
	 * change visible without locking.
	 */
	private volatile boolean isCanceled = false;
	private ImportModel model = null;
	
	@Override
	public void setModel(ImportModel model) {
		this.model = model;
		this.schema = model.getSchema();
		this.tableName = model.getTableName();
		this.connectionKey = model.getConnectionKey();
		// Mapping lists in this map are parallel to the parameters bound in startSqlCheck and to
		// the placeholders walked in storeFailedSql.
		this.columnMappingMap = model.getCheckedData();
	}
	
	@Override
	public void run() {
		// Cleared so a run after an earlier cancel processes keys again.
		isCanceled = false;
		try {
			progressDialogOpen();
			this.startSqlCheck();
		} finally {
			// In the finally block, so failures gathered before a cancel or an exception still
			// reach the target and the dialog always closes.
			if(failedSqlListMap != null && failedSqlListMap.size() > 0) {
				target.setSqlCheckList(failedSqlListMap);
			}
			progressDialogClose();
		}
	}

	@Override
	public void cancel() {
		isCanceled = true;
		if(pstmt != null) {
			try {
				// Cancelling makes a running executeUpdate throw; because isCanceled is already
				// true, that row is not recorded as failed.
				pstmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startSqlCheck() {
		Iterator<String> iter = failedBatchListMap.keySet().iterator();
		// Cancel is checked here per key and again per sheet row, so a key stops mid-sheet, yet
		// its commit or rollback and cleanup still run.
		while(iter.hasNext() && !isCanceled) {
			failedSqlList = null;
			String key = iter.next();
			String insertSql = null;
			ConnectionInfo connInfo = null;
			Connection conn = null;
			boolean isOffAutoCommit = false;
			try {
				// A separate connection is checked out for each key and checked back in by the
				// finally block below.
				connInfo = pluginInstance.getConnectionInfo(connectionKey);
				conn = connInfo.getCatalogConnection();
				connInfo.checkOut(conn);
				// Auto-commit is switched off so all inserts of a key end in one commit or
				// rollback; isOffAutoCommit lets the finally block restore it only when this code
				// changed it.
				if(conn.getAutoCommit()) {
					conn.setAutoCommit(false);
					isOffAutoCommit = true;
				}
				// Must be set before getQueryGenerator and getColumnDataType run, because both
				// branch on it.
				kindOfDb = connInfo.getKindOfDB();
				
				Iterator<String> subIter = columnMappingMap.keySet().iterator();
				while(subIter.hasNext()) {
					String subKey = subIter.next();
					// Only the mapping whose key equals the batch key is used; a batch key with no
					// mapping runs no inserts but still gets commit or rollback.
					if(key.equals(subKey)){
						List<FailedSqlModel> failedBatchList = failedBatchListMap.get(key);
						int totalRowCnt =0;
						// Counts rows over all failed ranges for the progress total; ranges 1-3
						// and 7-8 give 3 + 2 = 5.
						for(int i=0;i<failedBatchList.size();i++) {
							FailedSqlModel model = failedBatchList.get(i);
							totalRowCnt += (model.getEndLineIndex() - model.getStartLineIndex() + 1);
						}
						List<TableCheckLoadModel> tableCheckLoadList = columnMappingMap.get(subKey);
						int[] colIndexCheckList = new int[tableCheckLoadList.size()];
						int paramIndex = 0;
						// Holds the sheet column index of each mapping entry, or -1 when the
						// getter throws; entries with -1 get no bound parameter and no placeholder
						// in storeFailedSql.
						for (int i = 0; i < tableCheckLoadList.size(); i++) {
							TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
							int tmpIndex = -1;
							try {
								tmpIndex = checkModel.getLoadColIndex();
							} catch(Exception e) {
								tmpIndex = -1;
							}
							colIndexCheckList[paramIndex] = tmpIndex;
							paramIndex++;
						}
						// Called after kindOfDb is set; if it throws, the outer catch records
						// every range of this key as failed.
						insertSql = getQueryGenerator(tableCheckLoadList);
						try {
							pstmt = conn.prepareStatement(insertSql);
					        int progressCnt = 1;
					        int start = 0;
					        int end = 0;
							int rowCnt = 1;
							// Uses the ImportModel field, since the loop's local model is out of
							// scope here; the first colCnt cells of each row are copied for
							// binding.
							int colCnt = model.getSheetColumnList(subKey).size();
							List<List<Object>> sheetData = model.getSheetData(subKey);
							Iterator<List<Object>> dataIter = sheetData.iterator();
							while(!isCanceled && dataIter.hasNext()) {
								// Advance once per sheet row so rowCnt stays aligned with the data
								List<Object> sheetRow = dataIter.next();
								// Each sheet row is tested against every failed range, so rows
								// outside all ranges are only counted, never inserted.
								for(int i=0;i<failedBatchList.size();i++) {
									FailedSqlModel model = failedBatchList.get(i);
									start = model.getStartLineIndex();
									end = model.getEndLineIndex();
									if(rowCnt >= start && rowCnt <= end) {
										// JDBC parameters are 1-based and advance only for mapped
										// entries, so they match the order of placeholders emitted
										// by getQueryGenerator.
										paramIndex = 1;
										Object tmpData =null;
										Object[] paramList = null;
										try {
											// With no sheet columns nothing is executed or
											// recorded, but progress still advances.
											if(colCnt > 0) {
												paramList = new Object[colCnt];
												for(int j=0;j<colCnt;j++) {
													// A row shorter than colCnt throws here; the catch
													// below records that row as failed.
													tmpData = sheetRow.get(j);
													paramList[j] = tmpData;
												}
												for (int j = 0; j < colIndexCheckList.length; j++) {
													int tmpIndex = colIndexCheckList[j];
													tmpData = null;
													if(tmpIndex != -1){
														tmpData = paramList[tmpIndex];
														// A null or empty cell takes the entry's configured
														// null string; the value "(null)" then binds SQL
														// NULL with the column's JDBC type.
														if ((tmpData == null) || (tmpData.equals("")))
														{
															tmpData = getNullProcessingValue(tableCheckLoadList, j);
														}
														if (tmpData.equals("(null)"))
														{
															TableCheckLoadModel checkModel = tableCheckLoadList.get(j);
															String dataTypeName = checkModel.getDataType();
															// The declared type is cut to letters and spaces
															// first, so "DECIMAL(10,2)" is looked up as
															// "DECIMAL".
															int sqlType = this.getColumnDataType(this.getOnlyAlphaBlank(dataTypeName).trim());
															pstmt.setNull(paramIndex, sqlType);
														} else
														{
															pstmt.setObject(paramIndex, tmpData);
														}
														paramIndex++;
													}
												}
												pstmt.executeUpdate();
											}
										} catch(Exception e) {
											if(!isCanceled) {
												// Each failing row is recorded alone, start and end
												// both rowCnt, with its bound values written into
												// the SQL.
												storeFailedSql(subKey, rowCnt, rowCnt, insertSql, colIndexCheckList, paramList, tableCheckLoadList);
											}
										}
										progressDialogUpdate(subKey, totalRowCnt, progressCnt);
										// Once the counter reaches the total, the remaining ranges
										// are not scanned for this row and progressCnt stops
										// growing.
										if(totalRowCnt == progressCnt) 
											break;
										progressCnt++;
									}
								}
								rowCnt++;
							}
						} catch(Exception e) {
							// The insert could not be prepared or the rows not all run: every range
							// of this key is recorded as failed, with the insert statement.
							e.printStackTrace();
							// Stops recording as soon as a cancel is seen, so a cancelled key does
							// not report its remaining ranges.
							for(int i=0;!isCanceled && i<failedBatchList.size();i++) {
								FailedSqlModel model = failedBatchList.get(i);
								storeFailedSql(subKey, model.getStartLineIndex(), model.getEndLineIndex(), insertSql, null, null, null);
							}
						}
					}
				}
				// Runs per key on that key's connection, after all its rows were tried.
				if(isCommit) {
					conn.commit();
				} else {
					conn.rollback();
				}
				// Only keys with at least one failure get an entry in the result map.
				if(failedSqlList != null && failedSqlList.size() > 0) {
					if(failedSqlListMap == null) failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
					failedSqlListMap.put(key, failedSqlList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The statement is closed per key here; cancel may still reach it through the
				// field afterwards.
				if (pstmt !=null) {
					try {
						pstmt.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				if(isOffAutoCommit) {
					try {
						conn.setAutoCommit(true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if(connInfo != null)
					connInfo.checkIn(conn);
			}
		}
		

	}
    private String getQueryGenerator(List<TableCheckLoadModel> tableCheckLoadList) {
    	// Only the schema is trimmed before joining it to the table name.
    	String insertSql = new StringBuilder("INSERT INTO ").append(schema.trim()).append(".").append(tableName).toString();
        String tmpColList = "";
        String tmpParamList = "";
        TableCheckLoadModel checkModel = null;
        ConnectionInfo connInfo =pluginInstance.getConnectionInfo(connectionKey);
        for (int i = 0; i < tableCheckLoadList.size(); i++)
        {
        	int subStrStart = -1;
			int subStrEnd = -1;
			checkModel = tableCheckLoadList.get(i);
			String loadColumn = checkModel.getLoadColumn();
			// Entries without a load column add neither a column nor a placeholder.
			if(!loadColumn.equals("")) {
				String dataType = checkModel.getDataType();
				String dateTimeformat = checkModel.getDateFormat();
				String largeData = checkModel.getLarge();
				int dataLength = checkModel.getLength();
				// Substring bounds are read only for the substring option and are used only when
				// the length is positive; otherwise the -1 defaults are never written into the
				// SQL.
				if(largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
					subStrStart = checkModel.getLargeStart();
					subStrEnd = checkModel.getLargeEnd();
				}
				// A DATE column converts its text with the given format; for kind 3 this gives "
				// TO_DATE(?, 'fmt'),", and kind 1 wraps the result in DATE(...).
				if ((dataType.equals("DATE")) && (dateTimeformat != null))
	            {
	              tmpColList = new StringBuilder(tmpColList).append(checkModel.getColumnNM()).append(",").toString();
	              if (kindOfDb == 3) {
		              if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" TO_DATE(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
		              } else {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" TO_DATE(?, '").append(dateTimeformat).append("'),").toString();
		              }
	              } else if(kindOfDb == 1){
	            	  // On z/OS the substring option is not applied to DATE or TIMESTAMP columns.
	            	  if (connInfo.isConnectedToZOS()) {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(?, '").append(dateTimeformat).append("')),").toString();
		              } else {
		            	  if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
		            		  tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("')),").toString();		            		  
		            	  } else {
			            	  tmpParamList = new StringBuilder(tmpParamList).append(" DATE(TO_DATE(?, '").append(dateTimeformat).append("')),").toString();
		            	  }
		              }
	              }
	            } else if ((dataType.contains("TIMESTAMP")) && (dateTimeformat != null))
	            {
	              tmpColList = new StringBuilder(tmpColList).append(checkModel.getColumnNM()).append(",").toString();
	              if (kindOfDb == 3) {
		              if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" TO_TIMESTAMP(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
		              } else {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" TO_TIMESTAMP(?, '").append(dateTimeformat).append("'),").toString();
		              }
	              } else if (kindOfDb == 1){
	            	  if (connInfo.isConnectedToZOS()) {
		            	  tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(?, '").append(dateTimeformat).append("'),").toString();
		              } else {
		            	  if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
		            		  tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
		            	  } else {
			            	  tmpParamList = new StringBuilder(tmpParamList).append(" TIMESTAMP_FORMAT(?, '").append(dateTimeformat).append("'),").toString();
		            	  }
		              }
	              }
	            } else if (dataType.contains("INTEGER")) {
	            	tmpColList = new StringBuilder(tmpColList).append(checkModel.getColumnNM()).append(",").toString();
	            	 if (kindOfDb == 3) {
		            	 if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)){
			                  tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append(")),").toString();
		            	 } else {
		            		 tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(?),").toString();
		            	 }
	            	 } else if (kindOfDb == 1){
	            		 if (connInfo.isConnectedToZOS()) {
	            			 tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
	            		 }else{
		            		 if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
		            			 // The cast length is three times the column length, so a length
		            			 // of 10 gives VARCHAR(30).
		            			 tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(CAST(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append(")").append(" AS ").append(" VARCHAR(").append(dataLength * 3).append("))),").toString();
			            	 } else {
			            		 tmpParamList = new StringBuilder(tmpParamList).append(" TRUNC(CAST(? AS ").append(" VARCHAR(").append(dataLength*3).append("))),").toString();
			            	 }
	            		 }
	            	 }
	            } else {
	            	tmpColList = new StringBuilder(tmpColList).append(checkModel.getColumnNM()).append(",").toString();
            	 	// Checked for every kind of database: on z/OS other columns bind the raw
            	 	// parameter and ignore the substring option.
            	 	if (connInfo.isConnectedToZOS()) {
            	 		tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
            	 	} else if (largeData.equals(NLS_Constants.COMBO_SUBSTRING) && (dataLength > 0)) {
            	 		tmpParamList = new StringBuilder(tmpParamList).append(" SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("),").toString();
            	 	} else {
            	 		tmpParamList = new StringBuilder(tmpParamList).append(" ?,").toString();
            	 	}
	            }
			}
        }
        // Drops each trailing comma, turning "A,B," into "A,B"; if no entry has a load column both
        // strings are empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        insertSql = new StringBuilder(insertSql).append("(").append(tmpColList.substring(0, tmpColList.length() - 1)).append(") VALUES (").append(tmpParamList.substring(0, tmpParamList.length() - 1)).append(")").toString();
        return insertSql;
    }
    private String getNullProcessingValue(List<TableCheckLoadModel> checkList, int colIndex)
    {
      TableCheckLoadModel checkModel = checkList.get(colIndex);
      // Returns the configured replacement for an empty cell; the text "(null)" is treated by
      // callers as SQL NULL.
      return checkModel.getNullString();
    }
    private int getColumnDataType(String dataTypeName)
    {
      // The lookup depends on kindOfDb, so the same name may map differently per database.
      Integer jdbcType = JdbcSqlTypeInfo.getDataType(kindOfDb, dataTypeName);
      if (jdbcType != null) {
        return jdbcType.intValue();
      }
      // 1111 is java.sql.Types.OTHER, used when the name is unknown.
      return 1111;
    }
    private String getOnlyAlphaBlank(String str)
    {
      char[] rtn = null;
      int len = str.length();
      rtn = new char[len];
      int j = 0;
      for (int i = 0; i < len; i++)
      {
        char chr = str.charAt(i);
        if (((chr >= 'a') && (chr <= 'z')) || ((chr >= 'A') && (chr <= 'Z')) || (chr == ' '))
        {
          rtn[j] = chr;
          j++;
        }
      }
      return String.valueOf(rtn);
    }
	// Records the failed row with the insert statement's parameters written inline
	private void storeFailedSql(String key, int start, int end, String sql, int[] colIndexCheckList, Object[] paramList, List<TableCheckLoadModel> checkList) {
		if(failedSqlList == null) 
			failedSqlList = new ArrayList<FailedSqlModel>();
		
		Object tmpData = null;
		StringBuffer sb = null;
		// Values are written inline only when the SQL, index list and values are all present; the
		// whole-key failure path passes nulls and keeps the SQL unchanged.
		if(sql != null && colIndexCheckList != null && paramList != null) {
			sb = new StringBuffer();
			int startIndex = 0;
			int endIndex = 0;
			TableCheckLoadModel model;
			int cnt = 0;
			boolean isEnd = false;
			
			while(!isEnd) {
				// Placeholders are consumed left to right; when none remain, the rest of the SQL
				// is appended and the loop ends.
				endIndex = sql.indexOf("?", startIndex);
				if(endIndex == -1) {
					isEnd = true;
					endIndex = sql.length();
				} 
				if(isEnd) {
					sb.append(sql.substring(startIndex, endIndex));
					break;
				} else {
					// cnt walks the mapping entries, the same list used for binding, so the n-th
					// bound entry fills the n-th '?'.
					int tmpIndex = colIndexCheckList[cnt];
					tmpData = null;
					if(tmpIndex != -1){
						sb.append(sql.substring(startIndex, endIndex));
						tmpData = paramList[tmpIndex];
						if ((tmpData == null) || (tmpData.equals("")))
						{
							// Same null substitution as the binding step, so the text shows what
							// was sent.
							tmpData = getNullProcessingValue(checkList, cnt);
						}
						if (!isEnd){
							if(tmpData.equals("(null)")){
								sb.append("null");
							} else {
								model = checkList.get(cnt);
								int dataType = getColumnDataType(getOnlyAlphaBlank(model.getDataType()).trim());
								// Numeric JDBC types are written bare and all others in single
								// quotes: with A INTEGER 5 and B VARCHAR "x", " ?, ?" becomes " 5,
								// 'x'".
								switch(dataType){
									case Types.TINYINT:
									case Types.SMALLINT:
									case Types.INTEGER:
									case Types.BIGINT:
									case Types.FLOAT:
									case Types.REAL:
									case Types.DOUBLE:
									case Types.NUMERIC:
									case Types.DECIMAL:
										sb.append(tmpData);
										break;
									default:
										sb.append("'").append(tmpData).append("'");
										break;
								}
							}
							// Continues after the replaced '?' for the next placeholder.
							startIndex = endIndex + 1;
							cnt++;
						}
					} else cnt++;
				}
			}
		}
		// If the index list or parameters are missing, the failure is still recorded, with the SQL
		// text as it is.
		FailedSqlModel model = new FailedSqlModel(start, end, sb == null ? sql: sb.toString());
		model.setKey(key);
		model.setStartLineIndex(start);
		model.setEndLineIndex(end);
		if(sb != null)
			model.setFailedSql(sb.toString());
		failedSqlList.add(model);
	}
	
	private void progressDialogOpen() {
		// syncExec runs the block on the SWT UI thread and blocks the worker until it finishes, so
		// dialog is set before the checks begin.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(), SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
				dialog.setProgressMinimum(0);
				// The bar runs from 0 to 100 because progressDialogUpdate passes a percentage.
				dialog.setProgressMaximum(100);
				dialog.setTitle(NLS_Constants.LABEL_IMPORT);
				dialog.setCancelListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The cancel button calls cancel, which sets the flag and cancels the
						// running statement.
						cancel();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				dialog.open();
				dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
			}
		});
	}
	
	private void progressDialogUpdate(final String key, final int total, final int current) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				int totalCnt = total;
				int currentCnt = current;
				// Integer percentage of processed range rows, 0 when the total is zero; 3 of 8
				// gives 300 / 8 = 37.
				int progressValue = (totalCnt == 0) ? 0 : ((currentCnt * 100) / totalCnt) ;				

				dialog.setMessageString(new StringBuilder(String.valueOf(key)).append(" - ").append(NLS_Constants.LABEL_IMPORT).append(" : ").append(progressValue).append("%").toString());
				dialog.setProgressSelection(progressValue);
			}
		});
	}
	
	private void progressDialogClose() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Runs from run's finally block, so it assumes progressDialogOpen has created the
				// dialog.
				dialog.close();
			}
		});
	}

	@Override
	public void setTarget(IImportTarget target) {
		// The target receives the failure map at the end of run, and only when failures exist.
		this.target = target;
	}

	@Override
	public void setCommit(boolean isCommit) {
		// Decides commit or rollback after each key; set before run.
		this.isCommit = isCommit;
	}

	@Override
	public void setFailedBatchListMap(
			LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap) {
		// Must be set before run, since startSqlCheck iterates its keys without a null check.
		this.failedBatchListMap = failedBatchListMap;
	}
}
