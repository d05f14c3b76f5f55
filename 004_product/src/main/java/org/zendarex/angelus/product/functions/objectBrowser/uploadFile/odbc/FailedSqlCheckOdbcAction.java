/*
 * Re-runs the rows of earlier failed batch loads one at a time, so each bad row can be isolated
 * with the exact INSERT that failed. For each key of the failed-batch map, startSqlCheck reads the
 * source table of the same name through an ODBC connection. It inserts into schema.tableName, on a
 * checked-out catalog connection, only the rows whose 1-based positions fall in that key's failed
 * ranges, and records each failure through storeFailedSql. Each key is then committed or rolled
 * back according to setCommit, and the failures gathered per key go to the target's
 * setSqlCheckList. run() relies on setModel and setFailedBatchListMap having been called, and on
 * setTarget once any row fails; a progress dialog on the SWT display thread reports progress, and
 * its cancel button calls cancel().
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public class FailedSqlCheckOdbcAction implements IFailedSqlCheckAction {
	
	/**
	 * Chosen by setCommit: true keeps the rows that insert without error, false rolls each key's
	 * inserts back so the run only finds the failing rows.
	 */
	private boolean isCommit = false;

	/**
	 * Replaced per key by the connection's kind of database; getQueryGenerator writes
	 * type-specific placeholder forms only for the values 1 and 3, and getColumnDataType passes it
	 * to JdbcSqlTypeInfo.
	 */
	private int kindOfDb = 1;
	private String schema = null;
	private String tableName = null;
	/**
	 * Path handed to getOdbcConnInfo to open the source data.
	 */
	private String filePath = null;
	private String connectionKey = null;
	private ProgressDialog dialog = null;
	
	private IImportTarget target = null;
	
	/**
	 * From the model's checked data: each key is a source table name, also looked up in
	 * failedBatchListMap, mapped to its target columns in INSERT order.
	 */
	private LinkedHashMap<String, List<TableCheckLoadModel>> columnMappingMap = null;
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	// Insert 에러 발생시 저장하기 위한 객체
	private List<FailedSqlModel> failedSqlList = null;
	/**
	 * Keys that had at least one failure, each with its failures; created on the first such key
	 * and handed to the target at the end of run().
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedSqlListMap = null;
	
	/**
	 * Set by setFailedBatchListMap: per key, the ranges of inclusive 1-based source row positions
	 * to re-run; startSqlCheck dereferences it without a null check.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap = null;
	
	/**
	 * Kept as fields, not locals, so cancel() on another thread can reach the statement that is
	 * running.
	 */
	private PreparedStatement odbcPstmt = null;
	private PreparedStatement pstmt = null;
	// Set by cancel() to stop the remaining keys and rows.
	private volatile boolean isCanceled = false;
	
	/**
	 * Copies what the check needs from the model; getFilterPath supplies the source path for the
	 * ODBC connection.
	 */
	@Override
	public void setModel(ImportModel model) {
		this.schema = model.getSchema();
		this.tableName = model.getTableName();
		this.connectionKey = model.getConnectionKey();
		this.columnMappingMap = model.getCheckedData();
		this.filePath = model.getFilterPath();
	}

	@Override
	public void run() {
		
		// Cleared so an earlier cancel does not stop this run.
		isCanceled = false;
		try {
			this.progressDialogOpen();
			
			this.startSqlCheck();
		}
		finally {
			
			// Handed over even when startSqlCheck throws, but not while no key has recorded a
			// failure.
			if(this.failedSqlListMap != null) {
				this.target.setSqlCheckList(this.failedSqlListMap);
			}
			
			this.progressDialogClose();
		}
		
	}

	/**
	 * Cancels whichever statements are running and stops the remaining keys and rows. The loop
	 * then goes through its catch blocks and finally releases them.
	 */
	@Override
	public void cancel() {
		
		// Set before the statements are cancelled, so the catch blocks those cancelled statements
		// trigger see it and store nothing.
		isCanceled = true;
		try {
			if(this.pstmt != null) {
				this.pstmt.cancel();
			}
			if(this.odbcPstmt != null) {
				this.odbcPstmt.cancel();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles keys in the failed-batch map's order: for each key one connection, one source query
	 * and one prepared INSERT, then commit or rollback and cleanup. Errors within a key are
	 * printed and the loop goes on with the next key.
	 */
	private void startSqlCheck() {
		
		Iterator<String> iter = this.failedBatchListMap.keySet().iterator();
		
		while(iter.hasNext() && !isCanceled) {
			
			// Reset so storeFailedSql starts a fresh list for this key.
			this.failedSqlList = null;
			
			String key = iter.next();
			
			String insertSql = null;
			String odbcSql = null;
			
			ResultSet odbcRs = null;
			
			ConnectionInfo connInfo = null;
			Connection conn = null;
			
			boolean isOffAutoCommit = false;

			
			try {
				
				// A catalog connection is checked out per key and checked back in by the finally
				// block.
				connInfo = pluginInstance.getConnectionInfo(connectionKey);
				conn = connInfo.getCatalogConnection();
				connInfo.checkOut(conn);
				
				// Auto-commit is turned off so the commit or rollback below decides the whole key;
				// finally turns it back on only when this code turned it off.
				if(conn.getAutoCommit()) {
					conn.setAutoCommit(false);
					isOffAutoCommit = true;
				}
				
				this.kindOfDb = connInfo.getKindOfDB();
				
				// resolve odbc info
				ODBCConnectionDetail connDetail = connInfo.getOdbcConnInfo(filePath, 1);
				Connection odbcConn = connDetail.getConnection();
				
				Iterator<String> subIter = columnMappingMap.keySet().iterator();
				
				// Looks for the mapping entry whose name equals key; a key with no mapping inserts
				// nothing and is simply committed or rolled back.
				nextSubKey :
				while(subIter.hasNext()) {
					
					String subKey = subIter.next();
					if(!key.equals(subKey)) {
						continue nextSubKey;
					}
					
					List<FailedSqlModel>  failedBatchList = failedBatchListMap.get(key);
					
					int totalRowCnt = 0;
					for(int i = 0; i < failedBatchList.size(); i++) {
						FailedSqlModel model = failedBatchList.get(i);
						
						// Ranges are inclusive: ranges 3-5 and 10-10 give 3 + 1 = 4 rows, the
						// total the progress bar is measured against.
						totalRowCnt += (model.getEndLineIndex()-model.getStartLineIndex())+1;
					}
					
					try {
					
						List<TableCheckLoadModel> tableCheckLoadList = columnMappingMap.get(subKey);
						
						// Square brackets quote the source table name as an identifier.
						odbcSql = new StringBuilder("SELECT * FROM [").append(subKey).append("]").toString();
						
						this.odbcPstmt = odbcConn.prepareStatement(odbcSql);
						odbcRs = odbcPstmt.executeQuery();
							
						int odbcColCnt = odbcRs.getMetaData().getColumnCount();
						
						
						// colIndexCheckList[i] holds the zero-based source column for mapping i,
						// or -1 when getLoadColIndex throws, which leaves that mapping out of the
						// binding.
						int colIndexCheckList[] = new int [tableCheckLoadList.size()];
						int paramIndex = 0;
						
						for(int i = 0; i < tableCheckLoadList.size(); i++) {
							
							TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
							
							int tmpIndex = -1;
							
							try {
								tmpIndex = checkModel.getLoadColIndex();
							}
							catch(Exception e) {
								tmpIndex = -1;
							}
							
							colIndexCheckList[paramIndex] = tmpIndex;
							paramIndex++;
						}
						
						// Placeholders are bound in mapping order skipping -1 entries, so the
						// number of entries other than -1 has to equal the placeholders
						// getQueryGenerator writes, one per mapping with a non-empty load column.
						insertSql = getQueryGenerator(tableCheckLoadList);
						pstmt = conn.prepareStatement(insertSql);
						
						// progressCnt counts rows matched to a range so far; rowCnt is the 1-based
						// position of the current source row, the numbering the ranges use.
						int progressCnt = 1;
						int start =0;
						int end =0;
						
						int rowCnt = 1;
						
						// Every source row is read in order, and the ranges are then checked to
						// see whether this row is one to re-run.
						while(!isCanceled && odbcRs.next()) {
							
							nextRow :
							for(int i = 0; i < failedBatchList.size(); i++) {
								FailedSqlModel model = failedBatchList.get(i);

								start = model.getStartLineIndex();
								end = model.getEndLineIndex();
								
								if(!(rowCnt >= start && rowCnt <= end)) {
									continue nextRow;
								}
								
								// JDBC parameters are 1-based, so binding starts again at 1 for
								// each row.
								paramIndex = 1;

								Object paramList[] = null;
								
								try {
							
									// With no source columns nothing is bound or run, and
									// paramList stays null.
									if(odbcColCnt > 0) {
										paramList = new Object[odbcColCnt];
										
										// The whole row is copied so storeFailedSql can rebuild
										// the statement from the same values.
										for(int j = 0; j < odbcColCnt; j++) {
											Object tmpData = odbcRs.getObject(j+1);
											paramList[j] = tmpData;
										}
										
										for(int j = 0; j < colIndexCheckList.length; j++) {
											
											int tmpIndex = colIndexCheckList[j];
											
											Object tmpData = null;
											
											if(tmpIndex != -1) {
												
												tmpData = paramList[tmpIndex];
													
												// An empty or null cell takes the mapping's null
												// string, looked up by mapping position j, not by
												// source column.
												if(tmpData == null || tmpData.equals("")) {
													
													// null 또는 blank 값은 설정을 따라 넣는다
													tmpData = getNullProcessingValue(tableCheckLoadList, j);
												}
												
												// The value "(null)" means SQL NULL, bound with a
												// type taken from the column's type name.
												if(tmpData.equals("(null)")) {
				
													TableCheckLoadModel checkModel = tableCheckLoadList.get(j);
													String dataTypeName = checkModel.getDataType(); 
													
													// getOnlyAlphaBlank keeps letters and spaces, so
													// "VARCHAR(20)" becomes "VARCHAR" followed by four
													// unused '\0' characters, which trim() removes
													// before the type lookup.
													int sqlType = getColumnDataType(getOnlyAlphaBlank(dataTypeName).trim());
													
													pstmt.setNull(paramIndex, sqlType);
												}
												else {
													pstmt.setObject(paramIndex, tmpData);
												}
												
												paramIndex++;
											}
	
										}
										
										// 실패 시 아래 catch에서 행 정보와 쿼리를 저장한다
										pstmt.executeUpdate();
									}
									
								}
								catch(Exception e) {
									// The row position goes in as both the start and the end line.
									if(!isCanceled) {
										// Nothing is stored after cancel(), so a failure caused by
										// cancelling the statement is not reported as a bad row.
										storeFailedSql(subKey, rowCnt, rowCnt, insertSql, colIndexCheckList, paramList, tableCheckLoadList);
									}
								}
								
								// Updated once per matched row, whether it inserted or failed;
								// syncExec makes this thread wait for the UI thread each time.
								this.progressDialogUpdate(subKey, totalRowCnt, progressCnt);
								
								// Once every counted row has been seen, the range loop ends before
								// progressCnt is raised past the total.
								if(totalRowCnt == progressCnt) {
									break;
								}
								
								progressCnt ++;
							}	
							
							rowCnt++;
						}
					}
					catch(Exception e) {
						// The source query or the insert could not be run for all rows: every range
						// of this key is recorded as failed, with the statement that failed.
						e.printStackTrace();
						for(int i = 0; !isCanceled && i < failedBatchList.size(); i++) {
							FailedSqlModel model = failedBatchList.get(i);
							// insertSql is still null when the failure came before the INSERT was
							// built, so the source SELECT is stored instead.
							storeFailedSql(subKey, model.getStartLineIndex(), model.getEndLineIndex(), insertSql != null ? insertSql : odbcSql, null, null, null);
						}
					}
				}
				
				// With isCommit false, every insert of this key is undone, so rows that succeeded
				// are not kept.
				if(isCommit) {
					conn.commit();
				}
				else {
					conn.rollback();
				}
				
				// Only keys with failures enter the result map, under the same key as in the
				// failed-batch map.
				if(this.failedSqlList != null && this.failedSqlList.size() > 0) {
					
					if(failedSqlListMap == null) {
						failedSqlListMap = new LinkedHashMap<String, List<FailedSqlModel>>();
					}
					
					failedSqlListMap.put(key, failedSqlList);
				}
				
				
			}
			catch(Exception e) {
				// Errors while getting either connection, or during the commit or rollback, end
				// only this key; failures already gathered for it are not moved into the result
				// map.
				e.printStackTrace();
			}
			finally {
				
				if(odbcRs != null) {
					try {
						odbcRs.close();	
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				// Both statements are fields and can still hold a previous key's closed statement
				// when this key failed early; closing a closed statement again has no effect in
				// JDBC.
				if(odbcPstmt != null) {
					try {
						odbcPstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				if(pstmt != null) {
					try {
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				if(isOffAutoCommit) {
					try {
						conn.setAutoCommit(true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				if(connInfo != null) {
					connInfo.checkIn(conn);
				}
				
			}
			
		} // end iterator
	}
	
	/**
	 * Builds one INSERT for all mappings with a non-empty load column, choosing each placeholder's
	 * wrapper from its data type, kindOfDb, whether the connection is z/OS and the substring
	 * option. For example ID INTEGER and BIRTH DATE with format YYYYMMDD, kindOfDb 3, no
	 * substring, give INSERT INTO S.T(ID,BIRTH) VALUES ( TRUNC(?), TO_DATE(?, 'YYYYMMDD')).
	 */
	private String getQueryGenerator(List<TableCheckLoadModel> tableCheckLoadList) {
		
		String insertSql = new StringBuilder("INSERT INTO ").append(schema.trim()).append(".").append(tableName).toString();
			
		String tmpColList = "";
		String tmpParamList = "";
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		for(int i=0; i< tableCheckLoadList.size(); i++) {
			
			int subStrStart = -1;
			int subStrEnd = -1;
			
			TableCheckLoadModel checkModel = tableCheckLoadList.get(i);
			
			String loadColumn = checkModel.getLoadColumn();
			
			if(!loadColumn.equals("")) {
				
				String dataType = checkModel.getDataType();
				String dateTimeformat = checkModel.getDateFormat();
				
				String largeData = checkModel.getLarge();
				int dataLength = checkModel.getLength();
				
				// Substring bounds are read only for the substring option and written only when
				// the length is also above zero; otherwise they stay -1 and go unused.
				if(largeData.equals(NLS_Constants.COMBO_SUBSTRING)) {
					subStrStart = checkModel.getLargeStart();
					subStrEnd = checkModel.getLargeEnd();
				}
				
				tmpColList = new StringBuilder().append(tmpColList).append(checkModel.getColumnNM()).append(",").toString();
				
				// DATE must match exactly, while TIMESTAMP and INTEGER match anywhere in the name;
				// a DATE or TIMESTAMP column without a format falls through to the later branches.
				if(dataType.equals("DATE") && dateTimeformat != null) {
					
					if(kindOfDb == 3) {					
						if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TO_DATE(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TO_DATE(?, '").append(dateTimeformat).append("'),").toString();
						}
					}
					else if (kindOfDb == 1) {
						
						// On z/OS the substring option is ignored for this type, as it is in the
						// TIMESTAMP and INTEGER branches.
						if(connInfo.isConnectedToZOS()) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" DATE(TO_DATE(?, '").append(dateTimeformat).append("')),").toString();
						}
						else if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" DATE(TO_DATE(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("')),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" DATE(TO_DATE(?, '").append(dateTimeformat).append("')),").toString();
						}
					}						
				}							
				else if((dataType.contains("TIMESTAMP")) && dateTimeformat != null) {

					if(kindOfDb == 3) {
						if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TO_TIMESTAMP(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TO_TIMESTAMP(?, '").append(dateTimeformat).append("'),").toString();
						}
					}
					else if (kindOfDb == 1) {
						
						if(connInfo.isConnectedToZOS()) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TIMESTAMP_FORMAT(?, '").append(dateTimeformat).append("'),").toString();
						}
						else if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TIMESTAMP_FORMAT(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("), '").append(dateTimeformat).append("'),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TIMESTAMP_FORMAT(?, '").append(dateTimeformat).append("'),").toString();
						}
					}
				}
				else if(dataType.contains("INTEGER")) {

					if(kindOfDb == 3) {
						
						if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TRUNC(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append(")),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TRUNC(?),").toString();
						}						
					}
					else if (kindOfDb == 1) {
						
						if(connInfo.isConnectedToZOS()) {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" ?,").toString();
						}
						else if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
							// The value is cast to VARCHAR of three times the column length before
							// TRUNC, so a length of 10 gives VARCHAR(30).
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TRUNC(CAST(SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append(") AS ").append(" VARCHAR(").append(dataLength*3).append("))),").toString();
						}
						else {
							tmpParamList = new StringBuilder().append(tmpParamList).append(" TRUNC(CAST(? AS ").append(" VARCHAR(").append(dataLength*3).append("))),").toString();
						}
					}
				}
				else {
					// Any other type, with any kindOfDb, is bound as a plain ? or as a SUBSTRB of
					// it.
					if(connInfo.isConnectedToZOS()) {
						tmpParamList = new StringBuilder().append(tmpParamList).append(" ?,").toString();
					}
					else if(largeData.equals(NLS_Constants.COMBO_SUBSTRING) && dataLength > 0) {
						tmpParamList = new StringBuilder().append(tmpParamList).append(" SUBSTRB(?, ").append(subStrStart).append(", ").append(subStrEnd).append("),").toString();
					}
					else {
						tmpParamList = new StringBuilder().append(tmpParamList).append(" ?,").toString();
					}
				}
			}

		}
				
		// The trailing commas are cut off here; if no mapping had a load column both lists are
		// empty and substring(0, -1) throws, which startSqlCheck catches by recording every range
		// of the key as failed with the SELECT text.
		insertSql = new StringBuilder().append(insertSql).append("(").append(tmpColList.substring(0, tmpColList.length()-1)).append(") VALUES (").append(tmpParamList.substring(0, tmpParamList.length()-1)).append(")").toString();
		return insertSql;
	}
	
	
	/**
	 * The null string is looked up by mapping position, the same index colIndexCheckList uses.
	 */
	private String getNullProcessingValue(List<TableCheckLoadModel> checkList, int colIndex) {
		TableCheckLoadModel checkModel = checkList.get(colIndex);
		return checkModel.getNullString();
	}
	
	/**
	 * Types.OTHER is the fallback for a name JdbcSqlTypeInfo does not know, so such a column is
	 * bound as OTHER when null and quoted in stored SQL.
	 */
	private int getColumnDataType(String dataTypeName) {
		
		Integer jdbcType = (JdbcSqlTypeInfo.getDataType(kindOfDb, dataTypeName));
		
		if(jdbcType != null) {
			return jdbcType.intValue();
		}
		else {
			return Types.OTHER;
		}
	}
	
	/**
	 * Keeps ASCII letters and spaces, leaving the unused tail of the array as '\0' characters;
	 * both callers trim() them away.
	 */
	private String getOnlyAlphaBlank(String str) { 
		char[] rtn = null; 
		char chr; 
		int len = str.length(); 
		rtn = new char[len]; 
		int j = 0; 
		for(int i=0; i<len; i++) { 
			chr = str.charAt(i); 
			if((chr>='a' && chr<='z')||(chr>='A' && chr<='Z')|| chr==' ') { 
				rtn[j++]=chr; 
			} 
		} 
		return String.valueOf(rtn); 
	}	
	
	/**
	 * Rebuilds the failed INSERT as text, with each bound value written in place of its "?". If
	 * the index list or the values are null (no ODBC columns, for one), sql is stored as it is.
	 */
	private void storeFailedSql(String key, int start, int end, String sql, int colIndexCheckList[], Object paramList[], List<TableCheckLoadModel> checkList) {
		
		// Created lazily so a key with no failures leaves failedSqlList null and stays out of the
		// result map.
		if(failedSqlList == null) {
			failedSqlList = new ArrayList<FailedSqlModel>();
		}
		
		StringBuffer sb = null;
		
		if(sql != null && colIndexCheckList != null && paramList != null) {
			sb = new StringBuffer();

			boolean isEnd = false;
		
			int startIndex = 0;
			int endIndex = 0;
			
			int cnt = 0;
			
			// Each pass copies the text up to the next ? and writes a value in its place; cnt
			// follows the mapping index, and an entry of -1 is skipped without using up a ?, so
			// the next mapping pairs with the same ?.
			while(!isEnd) {
				endIndex = sql.indexOf("?", startIndex);
			
				if(endIndex == -1) {
					isEnd = true;
					endIndex = sql.length();
				}
			
				if(isEnd) {
					sb.append(sql.substring(startIndex, endIndex));
					break;
				}
				
				int tmpIndex = colIndexCheckList[cnt];			
				Object tmpData = null;
				
				if(tmpIndex == -1) {
					cnt++;
					continue;
				}
				
				// parameter에 넘어온 데이타를 write시켜준다
				sb.append(sql.substring(startIndex, endIndex));
				
				tmpData = paramList[tmpIndex];
				
				if(tmpData == null || tmpData.equals("")) {
					// null 또는 blank 값은 설정을 따라 넣는다
					tmpData = getNullProcessingValue(checkList, cnt);
				}
				
				if(!isEnd) {
					
					// Values are written as null for "(null)", bare for numeric JDBC types and in
					// single quotes otherwise, so an INTEGER 7 and a VARCHAR abc turn ( ?, ?) into
					// ( 7, 'abc').
					if(tmpData.equals("(null)")) {
						sb.append("null");
					}
					else {
						TableCheckLoadModel model = checkList.get(cnt);
						
						int dataType = getColumnDataType(getOnlyAlphaBlank(model.getDataType()).trim());
				
						switch(dataType) {
							case Types.DECIMAL :
							case Types.NUMERIC :
							case Types.BIGINT :
							case Types.INTEGER :
							case Types.DOUBLE :
							case Types.FLOAT :
							case Types.REAL :
							case Types.SMALLINT :
							case Types.TINYINT :
								
								sb.append(tmpData);
								break;
								
							default :
								sb.append(new StringBuilder("'").append(tmpData).append("'").toString());
								break;
						}
					}
					
					startIndex = endIndex+1;
					cnt++;
				}
			}
		}
		
		// With no index list or values, the statement text is stored unchanged.
		FailedSqlModel model = new FailedSqlModel(start, end, sb == null ? sql : sb.toString());
		
		model.setKey(key);
		model.setStartLineIndex(start);
		model.setEndLineIndex(end);
		
		if(sb != null) {
			model.setFailedSql(sb.toString());	
		}
		
		failedSqlList.add(model);
	}
	
	
	/**
	 * DataSaving 다이얼로그를 생성한다
	 */
	private void progressDialogOpen() {
		// The anonymous Runnable sets the dialog through this reference; syncExec blocks the
		// calling thread until the dialog is open.
		final FailedSqlCheckOdbcAction parent = this;
		
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				parent.dialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(), SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);
				parent.dialog.setProgressMinimum(0);
				parent.dialog.setProgressMaximum(100);
				parent.dialog.setTitle(NLS_Constants.LABEL_IMPORT);
				
				// The dialog's cancel button is how the user reaches cancel() while the check
				// runs.
				parent.dialog.setCancelListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						parent.cancel();
					}
					
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});

				parent.dialog.open();
				parent.dialog.setMessageString(NLS_Constants.MESSAGE_Import_DataSaving);
			}
		});
	}
	
	private void progressDialogUpdate(final String key, final int total, final int current) {
		final FailedSqlCheckOdbcAction parent = this;
		
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				int totalCnt = total;
				int currentCnt = current;
				
				// Integer percent: 3 of 4 rows gives 75, and a total of 0 gives 0 instead of
				// dividing by zero.
				int progressValue = totalCnt == 0 ? 0 : (currentCnt * 100)/totalCnt;
				
				parent.dialog.setMessageString(new StringBuilder(key).append(" - ").append(NLS_Constants.LABEL_IMPORT).append(" : ").append(progressValue).append("%").toString());
				parent.dialog.setProgressSelection(progressValue);
				
			}
		});
	}
	
	/**
	 * DataSaving 다이얼로그를 닫는다
	 */
	private void progressDialogClose() {
		final FailedSqlCheckOdbcAction parent = this;
		
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				parent.dialog.close();
			}
		});
	}
	
	@Override
	public void setTarget(IImportTarget target) {
		this.target = target;	
	}


	@Override
	public void setCommit(boolean isCommit) {
		this.isCommit = isCommit;
	}

	/**
	 * The map is kept as given, not copied; startSqlCheck iterates it directly.
	 */
	@Override
	public void setFailedBatchListMap(LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap) {
		this.failedBatchListMap = failedBatchListMap;
	}

}
