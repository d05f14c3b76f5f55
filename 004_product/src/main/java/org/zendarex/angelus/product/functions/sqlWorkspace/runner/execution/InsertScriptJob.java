/*
 * Turns table rows into INSERT statements, either collected as a script or run against a database,
 * and can also copy the result of a SELECT from one connection into another. The caller sets the
 * fields through the setters, and the job framework then calls run. run works out the row count
 * and the batch limit and starts a one-second timer for progress. It then picks a path:
 * buildInsertScript when rows were given, or copyRowsToTarget otherwise. Both paths update
 * processedRows, which the timer thread reads, and any failure ends up in error and an ERROR
 * status.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that builds INSERT statements from the given rows, or copies the rows
 * of a SELECT statement from one connection into another.
 */
public class InsertScriptJob extends Job {
	private String connectionName = null;
	private String targetConnectionName = null;
	private String schema = null;
	private String table = null;
	/**
	 * When null, run takes the SELECT copy path instead of building statements from these rows.
	 */
	private List rows = null;
	/** -1 when the number of rows is unknown */
	private int totalRows = 0;
	private int processedRows = 0;
	/**
	 * Either a number or "ALL" in any case; run parses it, and a non-numeric value other than
	 * "ALL" ends the job with an ERROR status.
	 */
	private String batchSize = null;
	private String columns = null;
	/**
	 * Positions into each row list; the entry at the same position in columnSelected decides
	 * whether that column is written.
	 */
	private int[] columnIndexes = null;
	private List<Boolean> columnSelected = null;
	/**
	 * Chooses, for rows, between running the statements on the connection (true) and returning
	 * them as a script (false).
	 */
	private boolean multiRow = false;
	private String selectSql = null;
	private HashMap paramMarks = null;
	private Exception error = null;
	/**
	 * Set only on the rows path, from the value buildInsertScript returns.
	 */
	private StringBuffer script = null;
	
	/**
	 * Reports the progress and the elapsed time to the monitor once a second.
	 */
	private class ProgressTimerTask extends TimerTask {
		private IProgressMonitor monitor = null;
		private String subTaskName = "";
		private long startTime = 0;
		
		public ProgressTimerTask(IProgressMonitor monitor) {
			this.monitor = monitor;
			this.startTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			long curTime = System.currentTimeMillis();
			if(totalRows == -1) {
				monitor.subTask(this.subTaskName + " " + Messages2.rowsLabel + ":" + processedRows + " ( Elapsed : " + ((curTime - startTime) / 1000) + " Sec)");
			} else {
				// Example: 250 of 1000 rows gives 25%; this branch is only reached when totalRows
				// is not -1, so it never divides by -1.
				int progress = (int)((double)processedRows / (double)totalRows * 100);
				monitor.subTask(this.subTaskName + " " + Messages2.rowsLabel + ":" + processedRows + "/" + totalRows + "(" + progress + "%)" + " ( Elapsed : " + ((curTime - startTime) / 1000) + " Sec)");
			}
			// Runs on the timer thread and reads processedRows and totalRows while the job thread
			// changes them.
			monitor.worked(processedRows);
		}
		
		public void updateSubTask(String subTaskName) {
			this.monitor.subTask(subTaskName);
			this.subTaskName = subTaskName;
		}
	}
	
	public InsertScriptJob(String name) {
		super(name);
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		IStatus result = null;
		WorkbenchManager wm = WorkbenchManager.getInstance();
		Timer timer = new Timer("Timer:Generate Statement");
		try {
			if(this.totalRows == 0) {
				// -1 equals IProgressMonitor.UNKNOWN, so the monitor shows no fixed amount of work
				// for the SELECT copy path.
				totalRows = (this.rows != null ? this.rows.size() : -1); 
			}
			
			monitor.beginTask("", totalRows);
			ProgressTimerTask task = new ProgressTimerTask(monitor);
			if(multiRow) {
				task.updateSubTask(Messages2.insertRowsTaskName + " (" + schema + "." + table + ")");
			} else {
				task.updateSubTask(Messages2.generateInsertScriptTaskName + " (" + schema + "." + table + ")");
			}
			// The first report is immediate, and the timer is cancelled in the finally block so
			// the task stops with the job.
			timer.schedule(task, 0, 1000);
			
			// -1 stands for "ALL": no intermediate flushes, so everything is sent at the last row
			// or after the SELECT loop.
			int limit = -1;
			if(!this.batchSize.trim().equalsIgnoreCase("ALL")) {
				limit = Integer.parseInt(batchSize);
			}
			
			CatalogConnectionBase sourceConnInfo = wm.getConnectionInfo(this.connectionName); 
			if(sourceConnInfo != null) {
				// Multi-row VALUES lists are only built for connections of kind 1 for which
				// isConnectedToZOS is false.
				boolean supportsBatch = (sourceConnInfo.getKindOfDB() == 1 && !sourceConnInfo.isConnectedToZOS());
				try {
					// Each addJob is paired with a removeJob in a finally block, so the job is
					// unregistered on success, on cancel and on failure.
					sourceConnInfo.addJob(this);
					if(this.rows != null) {
						if(multiRow) {
							script = buildInsertScript(monitor, true, sourceConnInfo, this.schema, this.table, this.columns, this.columnIndexes, this.rows, limit, totalRows, supportsBatch);
						} else {
							script = buildInsertScript(monitor, false, sourceConnInfo, this.schema, this.table, this.columns, this.columnIndexes, this.rows, limit, totalRows, supportsBatch);
						}
					} else {
						CatalogConnectionBase targetConnInfo = wm.getConnectionInfo(this.targetConnectionName);
						if(targetConnInfo != null) {
							try {
								targetConnInfo.addJob(this);
								// The SELECT runs on the connection named by targetConnectionName,
								// and the INSERTs go through the connection named by
								// connectionName.
								copyRowsToTarget(monitor, targetConnInfo, sourceConnInfo, this.selectSql, this.paramMarks, this.schema, this.table, this.columns, this.columnIndexes, limit, totalRows);
							} finally {
								targetConnInfo.removeJob(this);
							}
						}
					}
					
					if(monitor.isCanceled()) {
						result = new Status(IStatus.CANCEL, "org.zendarex.angelus.product", IStatus.CANCEL, "Cancel", null);
					} else {
						// Reaching this line without a cancel or an exception leads to the OK
						// status below.
						monitor.worked(totalRows);
						monitor.subTask("Job finalizing...");
					}
				} catch (Exception e) {
					this.error = e;
					result = new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.ERROR, "Error", e);
				} finally {
					sourceConnInfo.removeJob(this);
				}
			}
		} catch (Exception e) {
			this.error = e;
			result = new Status(IStatus.ERROR, "org.zendarex.angelus.product", IStatus.ERROR, "Error", e);
		} finally {
			timer.cancel();			
			monitor.done();
		}
		
		// This also covers an unknown source connection name, where nothing was done.
		if(result == null) {
			result = new Status(IStatus.OK, "org.zendarex.angelus.product",IStatus.OK, "Completed", null);
		}
		
		return result;
	}
	
	/**
	 * Builds the INSERT statements for the given rows. When copyToTarget is set,
	 * the statements are executed on the connection instead of being returned.
	 */
	private StringBuffer buildInsertScript(IProgressMonitor monitor, boolean copyToTarget, CatalogConnectionBase selectConnectionInfo, String schemaName, String tableName,
		String columnList, int[] columnIndexes, List rowList, int batchSize, int totalRows, boolean supportsBatch)
		throws Exception {
		StringBuffer result = new StringBuffer();
		Connection insertConnection = null;
		Statement insertStatement = null;
		try {
			// Statements are only executed when copyToTarget is set; auto-commit is turned off so
			// that each flush commits its own batch.
			if(copyToTarget && selectConnectionInfo != null) {
				insertConnection = selectConnectionInfo.getConnection();
				if(insertConnection != null) {
					insertConnection.setAutoCommit(false);
					insertStatement = insertConnection.createStatement();
				}
			}
			
			boolean newStatement = true;
			int lengthOfColumns = columnList.length();
			this.processedRows = 0;
			StringBuffer buffer = null;
			for(int j = 0;j < totalRows && !monitor.isCanceled();j ++) {
				if(monitor.isCanceled()) {
					return null;
				}
				
				if(newStatement) {
					buffer = new StringBuffer();
					// INSERT INTO SCHEMA.TABLE ( col1, col2, col3 ) VALUES
					buffer.append("INSERT INTO ");
					// Connections of kinds 4 and 5 quote names with backticks; all others use
					// double quotes.
					if(selectConnectionInfo.getKindOfDB() == 4 || selectConnectionInfo.getKindOfDB() == 5) {
						buffer.append("`" + schemaName + "`" + ".`" + tableName + "`");
					} else {
						buffer.append("\"" + schemaName + "\"" + ".\"" + tableName + "\"");
					}
					buffer.append(" ( " + columnList + ") VALUES ");
				}
				
				// Rows go on their own line in multi-row statements or when the column list is
				// longer than 100 characters.
				if(supportsBatch || lengthOfColumns > 100) {
					buffer.append("\n\t");
				}
				
				buffer.append( "( " ).append( formatRowValues( (List) rowList.get( j ), columnIndexes ) ).append( " )" );
				
				// flush when the batch size is reached, on the last row, or for a batch size of one
				if((j != 0 && batchSize > 0 && j % batchSize == 0) || (j + 1 == totalRows) || (batchSize == 1 && j == 0)) {
					if(copyToTarget && insertStatement != null) {
						// The flushed statement is added to the batch, so it runs together with
						// any single-row statements queued by the else branch below.
						insertStatement.addBatch(buffer.toString());
						insertStatement.executeBatch();
						insertConnection.commit();
					} else {
						result.append(buffer);
						result.append(";");
						result.append("\nCOMMIT;\n\n");
					}
					newStatement = true;
				} else if(supportsBatch) {
					// further rows are added to the same multi-row statement
					buffer.append( "," );
					newStatement = false;
				} else {
					// Without batch support, each row becomes its own statement: it is queued for
					// the next flush or ends with ";" in the script.
					if(copyToTarget) {
						insertStatement.addBatch(buffer.toString());
						this.processedRows ++;
					} else {
						result.append(buffer);
						result.append(";\n");
					}
					
					newStatement = true;
				}
				
				monitor.worked(this.processedRows);
			}

			return result;
		} catch (Exception e) {
			// The rollback discards the rows that have not been committed yet, and the original
			// exception is rethrown to run.
			if(insertConnection != null) {
				try {
					// rollback
					insertConnection.rollback();
				} catch (Exception e2) {
				}
			}
			throw e; 
		} finally {
			// Both the statement and the connection are closed on every exit, including when
			// returning the script.
			if(insertStatement != null) {
				try {
					insertStatement.close();
				} catch (Exception e) {
				}
			}
			
			if(insertConnection != null) {
				try {
					insertConnection.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Runs selectSql on the connection of targetConnInfo and inserts the
	 * resulting rows through the connection of sourceConnInfo.
	 */
	private void copyRowsToTarget(IProgressMonitor monitor, CatalogConnectionBase targetConnInfo, CatalogConnectionBase sourceConnInfo, String selectSql,
		HashMap paramMarks, String schemaName, String tableName, String columnList, int[] columnIndexes, int batchSize, int totalRows) throws Exception {
		Connection sourceConnection = null;
		Connection targetConnection = null;
		try {
			Statement insertStatement = null;
			// INSERT INTO SCHEMA.TABLE ( col1, col2, col3 )
			StringBuffer buffer = new StringBuffer();
			buffer.append("INSERT INTO ");
			if(sourceConnInfo.getKindOfDB() == 4 || sourceConnInfo.getKindOfDB() == 5) {
				buffer.append("`" + schemaName + "`" + ".`" + tableName + "`");
			} else {
				buffer.append("\"" + schemaName + "\"" + ".\"" + tableName + "\"");
			}
			buffer.append(" ( " + columnList + ")");
			// The prefix is built once, and each fetched row becomes its own single-row INSERT.
			String prefix = buffer.toString();
			
			sourceConnection = targetConnInfo.getConnection();
			if(sourceConnection != null) {
				// The connection that runs the SELECT is rolled back and closed in the outermost
				// finally block, whatever the outcome.
				sourceConnection.setAutoCommit(false);
				
				try {
					targetConnection = sourceConnInfo.getConnection();
					if(targetConnection != null) {
						targetConnection.setAutoCommit(false);
						
						PreparedStatement ps = null;
						ResultSet rs = null;
						try {
							ps = sourceConnection.prepareStatement(selectSql);
							if(ps != null) {
								// The parameter markers are bound before execute, which is needed
								// when selectSql contains placeholders.
								if(paramMarks != null) SqlUtils.setParamMarkInfoToPreparedStatement(ps, paramMarks);
								
								if(ps.execute()) {
									rs = ps.getResultSet();
									if(rs != null) {
										
										stop: {
											try {
												insertStatement = targetConnection.createStatement();
												this.processedRows = 0;
												while(rs.next()) {
													if(monitor.isCanceled()) {
														// A cancel leaves the labelled block and skips the
														// final executeBatch and commit, so only the batches
														// already committed remain.
														break stop;
													}
													
													this.processedRows ++;
													StringBuffer buf = new StringBuffer(prefix);
													LinkedHashMap row = JDBCUtils.getResultRow(rs);
													if(row != null) {
														ArrayList rowList = new ArrayList(row.values());
														buf.append(" VALUES ( ");
														buf.append(formatRowValues(rowList, columnIndexes));
														buf.append(" )");
													}
													
													insertStatement.addBatch(buf.toString());
													
													monitor.worked(this.processedRows);
													// Example with batchSize 500 and 1200 rows: commits
													// happen after rows 500 and 1000, and the last 200
													// rows are committed after the loop.
													if(batchSize > 0 && (this.processedRows % batchSize == 0)) {
														insertStatement.executeBatch();
														// Commit
														targetConnection.commit();
													}
												}
												// execute the remaining statements
												insertStatement.executeBatch();
												// Commit
												targetConnection.commit();
											} finally {
												if(insertStatement != null) {
													try {
														insertStatement.close();
													} catch (Exception e) {
													}
												}
											}
										}
									}
								}
							}
						} catch(Exception e) {
							// Both connections are rolled back before the exception is rethrown,
							// so the rows of the current uncommitted batch are discarded.
							try {
								if(targetConnection != null) targetConnection.rollback();
							} catch(Exception e2) {
							}
							try {
								if(sourceConnection != null) sourceConnection.rollback();
							} catch(Exception e2) {
							}
							throw e;
						} finally {
							if(rs != null) {
								try {
									rs.close();
								} catch (Exception e) {
								}
							}
							
							if(ps != null) {
								try {
									ps.close();
								} catch (Exception e) {
								}
							}
						}
					}
				} catch(Exception e) {
					throw e;
				} finally {
					if(targetConnection != null) {
						try {
							targetConnection.close();
						} catch(Exception e) {
						}
					}
				}
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(sourceConnection != null) {
				try {
					// rollback
					sourceConnection.rollback();
				} catch (Exception e) {
				}

				try {
					sourceConnection.close();
				} catch(Exception e) {
				}
			}
		}
	}

	/**
	 * Formats the selected columns of a row as SQL literals.
	 */
	private StringBuffer quoteValues(Object value, int[] orderOfColumns) {
		StringBuffer result = new StringBuffer();
		if(value instanceof List) {
			List row = (List)value;
			for(int i = 0;i < orderOfColumns.length;i ++) {
				boolean selected = this.columnSelected.get(i).booleanValue();
				if(selected) {
					Object v = row.get(orderOfColumns[i]);
					
					if(result.length() > 0) {
						result.append(", ");
					}
					
					if(v == null) {
						result.append("NULL");
					} else if (v instanceof Number) {
						result.append(v);
					} else if(v instanceof Clob) {
						String value2 = StringUtils.getStringFromClob((Clob)v).replaceAll("'", "''");
						result.append("'" + value2 + "'");
					} else if(v instanceof byte[]) {
						String value2 = BytesUtils.bytesToHexa((byte[])v).replaceAll("'", "''");
						result.append("x'" + value2 + "'");
					} else if(v instanceof Timestamp) {
						String value2 = DateTimeUtil.getDB2Timestamp((Timestamp)v).replaceAll("'", "''");
						result.append("'" + value2 + "'");
					} else if(v instanceof String) {
						String value2 = ((String)v).replaceAll("'", "''");
						String value3 = BytesUtils.getStringOfBytes(value2.getBytes());
						result.append("'" + value3 + "'");
					} else {
						result.append("'" + v + "'");
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Formats the selected columns of a row as SQL literals, using the
	 * configured date and time format.
	 */
	private StringBuffer formatRowValues(List value, int[] orderOfColumns) {
		StringBuffer result = new StringBuffer();
		// The date and time format is read once for each call and passed to
		// JDBCUtils.getResultRowValue for each non-null value.
		String fs = (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT");
		List row = value;
		for(int i = 0;i < orderOfColumns.length;i ++) {
			// columnSelected is indexed by position in orderOfColumns, so it needs at least as
			// many entries as orderOfColumns.
			boolean selected = this.columnSelected.get(i).booleanValue();
			if(selected) {
				Object v = row.get(orderOfColumns[i]);
				
				if(result.length() > 0) {
					result.append(", ");
				}
				
				if(v == null) {
					result.append("NULL");
				} else {
					Object value2 = JDBCUtils.getResultRowValue(v, fs);
					// Numbers are written without quotes; byte arrays are written as x'...' with
					// the converted value cast to String.
					if(value2 instanceof Number) {
						result.append(value2);
					} else if(v instanceof byte[]) {
						value2 = ((String)value2).replaceAll("'", "''");
						result.append("x'" + value2 + "'");
					} else {
						// Quotes are doubled, so O'Brien is written as 'O''Brien'.
						String value3 = String.valueOf(value2).replaceAll("'", "''");
						result.append("'" + value3 + "'");
					}
				}
			}
		}
	
		return result;
	}
	
	public Exception getError() {
		return this.error;
	}

	public String getConnectionName() {
		return this.connectionName;
	}
	
	/**
	 * Only valid after the rows path has finished; on the SELECT path, or after a failure, script
	 * is still null.
	 */
	public String getScript() {
		return this.script.toString();
	}
	
	public boolean isMultiRow() {
		return multiRow;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setTargetConnectionName(String targetConnectionName) {
		this.targetConnectionName = targetConnectionName;
	}
	
	public void setRows(List rows) {
		this.rows = rows;
	}
	
	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	public void setTable(String table) {
		this.table = table;
	}
	
	public void setBatchSize(String batchSize) {
		this.batchSize = batchSize;
	}
	
	public void setColumns(String columns) {
		this.columns = columns;
	}
	
	public void setColumnIndexes(int[] orderOfColumns) {
		this.columnIndexes = orderOfColumns;
	}
	
	public void setColumnFlags(List<Boolean> columnFlags) {
		this.columnSelected = columnFlags;
	}
	
	public void setMultiRow(boolean multiRow) {
		this.multiRow = multiRow;
	}
	
	public void setSelectSql(String selectSql) {
		this.selectSql = selectSql;
	}
	
	public void setParamMarks(HashMap paramMarks) {
		this.paramMarks = paramMarks;
	}
	
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getTable() {
		return table;
	}
	
	/**
	 * Counts rows on the SELECT path; when statements are built from rows, it only counts the rows
	 * queued one statement at a time.
	 */
	public int getProcessedRows() {
		return this.processedRows;
	}
	
	public int getTotalRows() {
		return totalRows;
	}
}
