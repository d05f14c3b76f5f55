/*
 * Copies rows into a target table, either as an Eclipse job with a progress monitor or
 * synchronously through Runnable.run, which posts status messages to PluginInstance. When a
 * selection list is set, each row is rendered as literal SQL values, and the INSERT text is either
 * executed in batches on the target or collected as a script with COMMIT lines. Otherwise a query
 * runs on the source connection and each result row is bound to one prepared INSERT on the target.
 * All settings come through setters before either run method is called; each run parses the commit
 * text, registers the job on the connections, and leaves start and end times, row count, script
 * and any exception in fields. Timer threads read proceedRowCnt and totalWorked while the worker
 * updates them, and stop() sets a flag that the row loops check before each row.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class MigrateDataJob extends Job implements Runnable {

  /**
   * Looked up through PluginInstance by both run methods; getSourceValuesString also reads it on
   * every row to decide whether backslashes are doubled.
   */
  private String targetConnectionKey = null;
  
  /**
   * Read only in query mode, that is, when selectionData is null.
   */
  private String sourceConnectionKey = null;
  
  private String tableSchema = null;

  private String tableName = null;

  /**
   * Rows as Lists of column values. When non-null it selects selection mode, and
   * run(IProgressMonitor) uses its size as totalWorked when totalWorked is still 0.
   */
  private List selectionData = null;
  
  /**
   * Row count for progress and, in selection mode, the loop bound. Runnable.run does not derive
   * it, so with 0 there no selection rows are processed. run(IProgressMonitor) sets it to -1 in
   * query mode, which the monitor treats as an unknown amount of work.
   */
  private int totalWorked = 0;
  
  /**
   * Written by the worker thread and read by the timer tasks and getProceedRowCnt.
   */
  private int proceedRowCnt = 0;
  
  /**
   * Trimmed "ALL" in any case gives a commit count of -1. Any other text goes through
   * Integer.parseInt; a non-number throws NumberFormatException, which ends up in exception.
   */
  private String commitText = null;

  /**
   * Text placed inside the INSERT column parentheses. A length over 100 makes selection mode put
   * each value tuple on its own line.
   */
  private String columnString = null;
  
  /**
   * 0-based source column index for each output position; null means row columns are taken in
   * their own order.
   */
  private int[] colOrder = null;
  
  /**
   * Indexed by output position, the same i that indexes colOrder; false skips that position, and
   * null keeps all of them.
   */
  private List<Boolean> checkedList = null;
  
  /**
   * Used only in selection mode: true executes on the target, false only builds the script. Query
   * mode inserts regardless of it.
   */
  private boolean isExecuteInsert = false;
  
  private String executeSQL = null;

  /**
   * Bound to the source query's parameter markers through SqlUtils before execution.
   */
  private HashMap executeParamMap = null;
  
  /**
   * Last failure caught by either run method; it is stored, not rethrown, and
   * run(IProgressMonitor) also attaches it to its OK status.
   */
  private Exception exception = null;
  
  /**
   * Script text in generate mode and an empty buffer in execute mode. It stays null when a
   * selection run is cancelled or never happens.
   */
  private StringBuffer generatedInsert = null;
  
  private long startMS = 0;
  private long endMS = 0;
  
  /**
   * Set by stop(); the row loops return on the next row once it is true.
   */
  private boolean isCanceled = false;
  
  /**
   * Drives the Eclipse monitor once a second, while run(IProgressMonitor) does the work on the job
   * thread.
   */
  private class MigrateBGTimerTask extends TimerTask{
  	
  	private IProgressMonitor monitor = null;

  	private String subTask = "";
  	
  	private long start = 0;
  	
 	public MigrateBGTimerTask(IProgressMonitor m) {
		super();
		monitor = m;
  		// Elapsed time is measured from when the task is created, not from startMS.
  		start = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
		long now = System.currentTimeMillis();
		long time = now-start;
		String tmp = DateTimeUtil.getElapseString(time, 3);
		tmp = tmp.substring(0, tmp.length()-2);
		
		// A count of 0 or less means the total is unknown (query mode), so only the running count
		// is shown. Otherwise a percentage is added; for example, 250 of 1000 rows gives
		// (250/1000)*100 = 25%.
		if (totalWorked <= 0){
			monitor.subTask(subTask+" "+NLS_Constants.TEXT_InsertRowCount+" : #rows "+proceedRowCnt+" "+NLS_Constants.LABEL_Elapse+" "+tmp);
		}else{
			int percent = (int)((double)proceedRowCnt / (double)totalWorked * 100d);
			monitor.subTask(subTask+" "+NLS_Constants.TEXT_InsertRowCount+":"+proceedRowCnt +"/"+totalWorked+" ("+percent+"%) "+NLS_Constants.LABEL_Elapse+" "+tmp);
		}
		// Passes the cumulative row count on every tick.
		monitor.worked(proceedRowCnt);
	}
	
	/**
	 * Shows the label at once and keeps it, so each later tick prefixes its counters with it.
	 */
	public void setSubTask(String subTask) {
		monitor.subTask(subTask);
		this.subTask = subTask;
	}
  }
  
  /**
   * Progress reporter for Runnable.run; it shares startMS with the worker and posts the text every
   * 100 ms.
   */
  private class MigrateFGTimerTask extends TimerTask{
	  	
	  	public void run() {
	  		long currentTime = System.currentTimeMillis();
	  		long time = currentTime-startMS;
	  		if (time > 0){
	  			String tmp = DateTimeUtil.getElapseString(time, 3);
	  			tmp = tmp.substring(0, tmp.length()-2);
				// With totalWorked 0 this double division gives NaN or Infinity rather than an
				// exception, and the percentage is only printed when totalWorked is positive.
				int percent = (int)((double)proceedRowCnt / (double)totalWorked * 100d);
	  			PluginInstance.getInstance().setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" : #rows "+proceedRowCnt+(totalWorked > 0 ? "/"+totalWorked+" ("+percent+"%) ": "")+" "+NLS_Constants.LABEL_Elapse
	  					+" "+tmp);
	  		}
		}
  }
  
  
  public MigrateDataJob(String name) {
	super(name);
  }

  /**
   * Stopping is cooperative: the running loop sees the flag only before the next row. Groups
   * already committed stay in the target.
   */
  public void stop(){
	  isCanceled = true;
  }

  public boolean isCanceled(){
	  return isCanceled;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run() {
	  
	  try{
	  
	  int commitCnt = -1;
	  if (!commitText.trim().equalsIgnoreCase("ALL")){
		  commitCnt = Integer.parseInt(commitText);
	  }
	  
	  ConnectionInfo targetConnInfo = PluginInstance.getInstance().getConnectionInfo(targetConnectionKey);
	  // With no target connection info nothing runs, no timer starts and exception stays null.
	  if (targetConnInfo != null){
		  // Only targets of kind 1 that are not on z/OS get multi-row VALUES lists in selection
		  // mode.
		  boolean isMultiInsert = targetConnInfo.getKindOfDB() == 1 
		  							&& !targetConnInfo.isConnectedToZOS();

		  Timer timer = null;
		  try{
			  startMS = System.currentTimeMillis();
			  
			  timer = new Timer("SQL Run Timer");
			  timer.schedule(new MigrateFGTimerTask(), 100, 100); //set to update every 100 millis
		
			  // The job stays registered on the target connection until the finally block removes
			  // it.
			  targetConnInfo.addBGjob(this);
			  
			  // insert mode by selection
			  if (selectionData != null){
				  if (isExecuteInsert){
					  // should be executed
					  generatedInsert = generateInsertAndExecute(null, isExecuteInsert, targetConnInfo, tableSchema, tableName, columnString, colOrder, 
									  								selectionData, commitCnt, totalWorked, isMultiInsert);
				  }else{
					  // insert statement will be generated
					  generatedInsert = generateInsertAndExecute(null, false, targetConnInfo, tableSchema, tableName, 
							  								columnString, colOrder, selectionData, commitCnt, totalWorked, isMultiInsert);
				  }
				  
			  //insert mode by sql
			  }else{
				  // Query mode also registers the job on the source connection for the duration of
				  // the copy.
				  ConnectionInfo sourceConnInfo = PluginInstance.getInstance().getConnectionInfo(sourceConnectionKey);
				  if (sourceConnInfo != null){
					  try{
						  sourceConnInfo.addBGjob(this);
					  
						  executInsert(null, sourceConnInfo, targetConnInfo, executeSQL, executeParamMap, tableSchema, tableName, columnString, colOrder, commitCnt, totalWorked);
						  
					  }finally{
						  sourceConnInfo.removeBGjob(this);
					  }
				  }
			  }
  
		  }catch(Exception ex){
			  exception = ex;
		  }finally {
			  // Runs after success or failure, so the registration is undone, endMS is set and the
			  // timer thread stops.
			  targetConnInfo.removeBGjob(this);
			  endMS = System.currentTimeMillis();
			  
			  if (timer != null) {
				  timer.cancel();
			  }
		  }
	  }
	  }catch(Exception ex){
		  exception = ex;
	  }

	  
  }

  /**
   * Returns CANCEL only when the monitor was cancelled. Otherwise the "Completed" status carries
   * the error of a failed run (getException()), which the callers' job listeners show.
   */
  protected IStatus run(IProgressMonitor monitor) {
	  Status rtn = null;
	  
	  PluginInstance.getInstance();
	  
	  Timer timer = new Timer("Timer:Generate Statement");
	  try{
		  // A value set through setTotalWorked takes precedence; only 0 is replaced.
		  if (totalWorked == 0) {
			  totalWorked = selectionData != null ? selectionData.size() : -1;
		  }
		  // A -1 total is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate progress in
		  // query mode.
		  monitor.beginTask("", totalWorked);

		  MigrateBGTimerTask timerTask = new MigrateBGTimerTask(monitor);
		  if (isExecuteInsert)
			  timerTask.setSubTask(NLS_Constants.MESSAGE_MIGRATION_DATA_PROGRESS+" ("+tableSchema+"."+tableName+")");
		  else
			  timerTask.setSubTask(NLS_Constants.MESSAGE_GENERATE_INSERT_PROGRESS+" ("+tableSchema+"."+tableName+")");
		  // Starts at once and repeats every second until the outer finally cancels it.
		  timer.schedule(timerTask, 0, 1 * 1000); //set to update every sec

		  int commitCnt = -1;
		  // A non-number here throws and is caught by the outer catch, so the job returns
		  // "Completed" carrying the NumberFormatException.
		  if (!commitText.trim().equalsIgnoreCase("ALL")){
			  commitCnt = Integer.parseInt(commitText);
		  }
		  
		  ConnectionInfo targetConnInfo = PluginInstance.getInstance().getConnectionInfo(targetConnectionKey);
		  if (targetConnInfo != null){
			  boolean isMultiInsert = targetConnInfo.getKindOfDB() == 1 
			  							&& !targetConnInfo.isConnectedToZOS();

			  try{
				  startMS = System.currentTimeMillis();

				  targetConnInfo.addBGjob(this);
				  
				  // insert mode by selection
				  if (selectionData != null){
					  if (isExecuteInsert){
						  // should be executed
						  generatedInsert = generateInsertAndExecute(monitor, isExecuteInsert, targetConnInfo, tableSchema, tableName, columnString, colOrder, 
										  								selectionData, commitCnt, totalWorked, isMultiInsert);
					  }else{
						  // insert statement will be generated
						  generatedInsert = generateInsertAndExecute(monitor, false, targetConnInfo, tableSchema, tableName, 
								  								columnString, colOrder, selectionData, commitCnt, totalWorked, isMultiInsert);
					  }
					  
				  //insert mode by sql
				  }else{
					  ConnectionInfo sourceConnInfo = PluginInstance.getInstance().getConnectionInfo(sourceConnectionKey);
					  if (sourceConnInfo != null){
						  try{
							  sourceConnInfo.addBGjob(this);
						  
							  executInsert(monitor, sourceConnInfo, targetConnInfo, executeSQL, executeParamMap, tableSchema, tableName, columnString, colOrder, commitCnt, totalWorked);
							  
						  }finally{
							  sourceConnInfo.removeBGjob(this);
						  }
					  }
				  }

				  // Only cancellation through the monitor gives a CANCEL status; stop() alone
				  // still ends with "Completed".
				  if (monitor.isCanceled()) {
					  rtn = new Status(
						   	         IStatus.CANCEL,
						   	         "org.zendarex.angelus.product", //$NON-NLS-1$
						   	         IStatus.CANCEL,
						   	         "Cancel",
						   	         null);
					  
				  }else {
					  // Fills the monitor, since the loops report cumulative counts rather than
					  // increments.
					  monitor.worked(totalWorked);

					  monitor.subTask("Job finalizing...");
				  }
			  }catch(Exception ex){
				  exception = ex;
			  }finally {
				  targetConnInfo.removeBGjob(this);
				  endMS = System.currentTimeMillis();

			  }
		  }
	  }catch(Exception ex){
		  exception = ex;
	  }finally {
		  // Cancelled here, not in the inner finally, so the timer also stops when setup fails
		  // before the target is looked up.
		  timer.cancel();
		  monitor.done();
	  }
	  
	  if (rtn == null) {
		  rtn = new Status(
			   	         Status.OK,
			   	         "org.zendarex.angelus.product", //$NON-NLS-1$
			   	         Status.OK,
			   	         "Completed",
			   	         exception);
	  }
	  
	  return rtn;
  }
  
  /**
   * Turns each selection row into an INSERT tuple and groups tuples up to each commit point. In
   * multi-insert mode one INSERT collects several tuples; otherwise every row is its own INSERT.
   * In execute mode each group is batched, executed and committed; in generate mode the same text
   * goes into the returned buffer. Returns null when cancelled.
   */
  private StringBuffer generateInsertAndExecute(IProgressMonitor monitor, boolean isExecuteInsert, ConnectionInfo targetConnInfo, String targetSchema, String targetName, String targetColumnString, 
		  											int[] sourceColOrder, List sourceRows, 
		  											int commitCnt, int totalWorked, boolean isMultiInsert) throws Exception{
	  StringBuffer rtn = new StringBuffer();

	  Connection targetConn = null;
	  Statement stmt = null;
	  try{
		  // Only execute mode opens a target connection; generate mode leaves stmt null and only
		  // appends text.
		  if (isExecuteInsert && targetConnInfo != null){
				  targetConn = targetConnInfo.getConnection();
				  if (targetConn != null){
					  targetConn.setAutoCommit(false);
					  stmt = targetConn.createStatement();
				  }
		  }

		  StringBuffer sbSQL = null;
		  boolean isAppendInsert = true;
		  int columnStringLen = targetColumnString.length();

		  proceedRowCnt = 0;
		  for(int i=0;i<totalWorked && (monitor == null || !monitor.isCanceled());i++){
			  if (isCanceled || ((monitor != null) && monitor.isCanceled()))
				  return null;

			  // A new INSERT header starts after each commit point and after each single-row
			  // statement; in multi-insert mode tuples in between are appended to the open header.
			  if (isAppendInsert == true){
				  sbSQL = new StringBuffer();
				  sbSQL.append("INSERT INTO "); //$NON-NLS-1$
				  // Kinds 4 and 5 quote identifiers with backticks and others with double quotes,
				  // after any quote characters are removed from the names; schema my"s and table T
				  // become "mys"."T".
				  if (targetConnInfo.getKindOfDB() != 4 && targetConnInfo.getKindOfDB() != 5){
					  sbSQL.append("\""+targetSchema.replaceAll("[\"\'`]", "")+"\".\""+targetName.replaceAll("[\"\'`]","")+"\"");  //$NON-NLS-1$ //$NON-NLS-2$	
				  }else{
					  sbSQL.append("`"+targetSchema.replaceAll("[\"\'`]", "")+"`.`"+targetName.replaceAll("[\"\'`]","")+"`");  //$NON-NLS-1$ //$NON-NLS-2$	
				  }
				  // Apostrophes in the column list are doubled here, unlike in the query-mode
				  // INSERT.
				  sbSQL.append(" ( "+targetColumnString.replaceAll("'", "''")+") VALUES "); //$NON-NLS-1$ //$NON-NLS-2$
			  }
			  if (isMultiInsert || columnStringLen > 100){
				  sbSQL.append("\n\t"); //$NON-NLS-1$
			  }
			  sbSQL.append("( "); //$NON-NLS-1$
			  sbSQL.append(getSourceValuesString((List)sourceRows.get(i), sourceColOrder));
			  sbSQL.append(" )"); //$NON-NLS-1$
			  
			  // Example with commit count 3 and 7 rows: commit points fall at i=3 and i=6, giving
			  // groups of 4 and 3 rows. A count of 1 commits every row, with i=0 needing its own
			  // case because 0 is excluded first. "ALL" (-1) or 0 commits only at the last row.
			  if ((i != 0 && commitCnt > 0 && (i % commitCnt) == 0) || (i+1) == totalWorked || (commitCnt == 1 && i==0)){
				  if (isExecuteInsert && stmt != null){
					  stmt.addBatch(sbSQL.toString());
					  stmt.executeBatch();
					  targetConn.commit();
					  // In multi-insert mode the count moves only here, so progress jumps a whole
					  // group at a time.
					  proceedRowCnt = i + 1;
				  }else{
					  rtn.append(sbSQL);
					  rtn.append(";"); //$NON-NLS-1$
					  rtn.append("\nCOMMIT;\n\n"); //$NON-NLS-1$
				  }
				  isAppendInsert = true;
			  }else{		  
				  // Between commit points a multi-insert keeps the header open and adds a comma,
				  // so the next tuple joins the same statement.
				  if (isMultiInsert){
					  sbSQL.append(","); //$NON-NLS-1$
					  isAppendInsert = false;
				  }else{
					  if (isExecuteInsert){
						  stmt.addBatch(sbSQL.toString());
						  proceedRowCnt++;
					  }else{
						  rtn.append(sbSQL);
						  rtn.append(";\n"); //$NON-NLS-1$
					  }
					  isAppendInsert = true;
				  }
			  }
			  
			  if (monitor != null){
				  // The monitor gets the cumulative count, the same convention the timer task
				  // uses.
				  monitor.worked(proceedRowCnt);
			  }
		  }
	  }catch(Exception ex){
		  // Uncommitted work of the failing group is rolled back; groups committed earlier remain,
		  // and the exception goes to the run method.
		  if (targetConn != null){
			  try{
				  targetConn.rollback();
			  }catch(Exception internalEx){
				  // no need to dispay error.
				  internalEx = null;
			  }
		  }
		  throw ex;
	  }finally {
		  if (stmt != null){
			  try{
				  stmt.close();
			  }catch(Exception ex) {
				  ex = null;
			  }
		  }
		  // Called in generate mode too, where targetConn is null.
		  targetConnInfo.resetConnection(targetConn);
	  }
	  
	  return rtn;
  }
  
  /**
   * Runs the source query and inserts each result row through one prepared INSERT on the target,
   * binding values with assignSourceValuesRS. The target is committed every commitCnt rows and
   * once more at the end. The source transaction is only ever rolled back, never committed.
   */
  private void executInsert(IProgressMonitor monitor, ConnectionInfo sourceConnInfo, ConnectionInfo targetConnInfo, String sqlString, HashMap paramMap, 
			String targetSchema, String targetName, String targetColumnString, int[] sourceColOrder, 
			int commitCnt, int totalWorked) throws Exception{
	  
	  Connection sourceConn = null;
	  try{
		  sourceConn = sourceConnInfo.getConnection();
		  if (sourceConn != null){
			  // do not commit on source connection.
			  sourceConn.setAutoCommit(false);
			  
			  Connection targetConn = null;
			  try {
				  targetConn = targetConnInfo.getConnection();
				  if (targetConn != null) {
					  targetConn.setAutoCommit(false);

					  PreparedStatement sourcePSstmt = null;
					  ResultSet rs = null;
					  try{
						  sourcePSstmt = sourceConn.prepareStatement(sqlString);
						  if (sourcePSstmt != null){

							  if (paramMap != null){
								  SqlUtils.setParamMarkInfoToPreparedStatement(sourcePSstmt, paramMap);
								  }

								// A query that returns an update count instead of rows inserts
								// nothing and raises no error.
								if (sourcePSstmt.execute()){
									rs = sourcePSstmt.getResultSet();
									if (rs != null){
										
										ResultSetMetaData rsMeta = rs.getMetaData();
										
										// generate prepaired statement
									    PreparedStatement insertPStmt = null;
										try{
										    String insertSql = null;
										    StringBuffer sb = new StringBuffer();
									  
										    sb.append("INSERT INTO "); //$NON-NLS-1$
										    if (targetConnInfo.getKindOfDB() != 4 && targetConnInfo.getKindOfDB() != 5){
										    	sb.append("\""+targetSchema.replaceAll("[\"\'`]", "")+"\".\""+targetName.replaceAll("[\"\'`]","")+"\"");  //$NON-NLS-1$ //$NON-NLS-2$	
										    }else{
										    	sb.append("`"+targetSchema.replaceAll("[\"\'`]", "")+"`.`"+targetName.replaceAll("[\"\'`]","")+"`");  //$NON-NLS-1$ //$NON-NLS-2$	
										    }
										    if (targetColumnString != null && targetColumnString.length() > 0){
										    	sb.append(" ( "+targetColumnString+")");  //$NON-NLS-1$ //$NON-NLS-2$	
										    }
											sb.append(" VALUES ( "); //$NON-NLS-1$
											// Example: colOrder of length 3, all checked, gives
											// "( ?, ?, ? )"; unchecked columns get no marker, and
											// without colOrder there is one per result column.
											int colCount = (sourceColOrder == null || sourceColOrder.length == 0) ? rsMeta.getColumnCount() : sourceColOrder.length;
											int markCount = 0;
											// The marker count has to equal the parameters
											// assignSourceValuesRS sets, which it does because
											// both skip the same unchecked positions. checkedList
											// needs at least colCount entries.
											for(int i=0;i<colCount;i++) {
												if (checkedList != null && !checkedList.get(i))
													continue;
												if (markCount++ > 0)
													sb.append(", ");
												sb.append("?");
											}
											sb.append(" ) ");

											insertSql = sb.toString();
											// Prepared once and reused for every row, with
											// parameters cleared after each execution.
											insertPStmt = targetConn.prepareStatement(insertSql);

											proceedRowCnt = 0;
											while(rs.next()){
												// On cancellation it returns without the residual
												// commit; rows after the last commit point are left
												// to resetConnection.
												if (isCanceled || ((monitor != null) && monitor.isCanceled()))
													return;
												proceedRowCnt++;
												
												// assign source value for each cell
												assignSourceValuesRS(insertPStmt, rs, sourceColOrder);
												
												insertPStmt.execute();

												insertPStmt.clearParameters();

												if (monitor != null){
													monitor.worked(proceedRowCnt);
												}
												// With a commit count of 100, commits happen after
												// rows 100, 200 and so on. "ALL" or 0 never commits
												// inside the loop.
												if (commitCnt > 0 && (proceedRowCnt % commitCnt) == 0){
													targetConn.commit();
												}
											}
											//commit residual
											targetConn.commit();
								      
									    }finally {
									    	if (insertPStmt != null){
												try{
													insertPStmt.close();
												}catch(Exception insertEx){}
									    	}
									    }      
									}
								}
						  }
					  }catch(Exception ex){
						  // Both connections are rolled back before rethrowing, so rows inserted
						  // since the last commit are discarded.
						  if (targetConn != null){
							  try{
								  targetConn.rollback();
							  }catch(Exception internalEx){
								  // no need to dispay error.
								  internalEx = null;
							  }
						  }
						  if (sourceConn != null){
							  try{
								  sourceConn.rollback();
							  }catch(Exception internalEx){
								  // no need to dispay error.
								  internalEx = null;
							  }
						  }
						  throw ex;
					  }finally{
						  if (rs != null){
							  try{
								  rs.close();
							  }catch(Exception ex2){
								  ex2 = null;
							  }
						  }
						  if (sourcePSstmt != null){
							  try{
								  sourcePSstmt.close();
							  }catch(Exception ex2){
								  ex2 = null;
							  }
						  }
					  }
				  }
			  } catch (Exception e1) {
				  throw e1;
			  } finally {
				  if (targetConn != null) {
					  targetConnInfo.resetConnection(targetConn);
				  }
			  }
		  }
	  }catch(Exception ex){
		  throw ex;
	  }finally {
		  // Runs on every path, ending the source transaction without a commit before the
		  // connection is handed back.
		  if (sourceConn != null){
			  try{
				 sourceConn.rollback();
			  }catch(Exception ex){
				  ex = null;
			  }
			  sourceConnInfo.resetConnection(sourceConn);
		  }
	  }
  }

  /**
   * Same connection and transaction handling as executInsert, but each row is rendered as literal
   * VALUES text through getSourceValuesString and added to a Statement batch. The batch is
   * executed at each commit point and again at the end.
   */
  private void executInsert250413(IProgressMonitor monitor, ConnectionInfo sourceConnInfo, ConnectionInfo targetConnInfo, String sqlString, HashMap paramMap, 
												String targetSchema, String targetName, String targetColumnString, int[] sourceColOrder, 
												int commitCnt, int totalWorked) throws Exception{
	  Connection sourceConn = null;
	  try{
		  String insertSql = null;
		  StringBuffer sb = new StringBuffer();
	  
		  sb.append("INSERT INTO "); //$NON-NLS-1$
		  // The INSERT header with quoted names and columns is built once, and every row's
		  // statement starts from a copy of it.
		  if (targetConnInfo.getKindOfDB() != 4 && targetConnInfo.getKindOfDB() != 5){
			  sb.append("\""+targetSchema.replaceAll("[\"\'`]", "")+"\".\""+targetName.replaceAll("[\"\'`]","")+"\"");  //$NON-NLS-1$ //$NON-NLS-2$	
		  }else{
			  sb.append("`"+targetSchema.replaceAll("[\"\'`]", "")+"`.`"+targetName.replaceAll("[\"\'`]","")+"`");  //$NON-NLS-1$ //$NON-NLS-2$	
		  }
		  if (targetColumnString != null && targetColumnString.length() > 0){
			  sb.append(" ( "+targetColumnString+")");  //$NON-NLS-1$ //$NON-NLS-2$	
		  }
	
		  insertSql = sb.toString();
		  
		  sourceConn = sourceConnInfo.getConnection();
		  if (sourceConn != null){
			  // do not commit on source connection.
			  sourceConn.setAutoCommit(false);
			  
			  Connection targetConn = null;
			  try {
				  targetConn = targetConnInfo.getConnection();
				  if (targetConn != null) {
					  targetConn.setAutoCommit(false);

					  PreparedStatement sourcePSstmt = null;
					  ResultSet rs = null;
					  try{
						  sourcePSstmt = sourceConn.prepareStatement(sqlString);
						  if (sourcePSstmt != null){

							  if (paramMap != null){
								  SqlUtils.setParamMarkInfoToPreparedStatement(sourcePSstmt, paramMap);
								  }

								if (sourcePSstmt.execute()){
									rs = sourcePSstmt.getResultSet();
									if (rs != null){
										Statement insertStmt = null;
										try{
											insertStmt = targetConn.createStatement();

											proceedRowCnt = 0;
											while(rs.next()){
												if (isCanceled || ((monitor != null) && monitor.isCanceled()))
													return;
												proceedRowCnt++;
												StringBuffer executeSql = new StringBuffer(insertSql);
												// A LinkedHashMap keeps the result column order, so
												// the values list lines up with the 0-based indexes
												// in colOrder.
												LinkedHashMap rowMap = JDBCUtils.getResultRow(rs);
												if (rowMap != null){
													List row = new ArrayList(rowMap.values());
													executeSql.append(" VALUES ( "); //$NON-NLS-1$
													executeSql.append(getSourceValuesString(row, sourceColOrder));
													executeSql.append(" )"); //$NON-NLS-1$
												}

												insertStmt.addBatch(executeSql.toString());

												if (monitor != null){
													monitor.worked(proceedRowCnt);
												}
												if (commitCnt > 0 && (proceedRowCnt % commitCnt) == 0){
													insertStmt.executeBatch();
													targetConn.commit();
												}
											}
											//commit residual
											insertStmt.executeBatch();
											targetConn.commit();
								      
									    }finally {
									    	if (insertStmt != null){
												try{
													insertStmt.close();
												}catch(Exception insertEx){}
									    	}
									    }      
									}
								}
						  }
					  }catch(Exception ex){
						  if (targetConn != null){
							  try{
								  targetConn.rollback();
							  }catch(Exception internalEx){
								  // no need to dispay error.
								  internalEx = null;
							  }
						  }
						  if (sourceConn != null){
							  try{
								  sourceConn.rollback();
							  }catch(Exception internalEx){
								  // no need to dispay error.
								  internalEx = null;
							  }
						  }
						  throw ex;
					  }finally{
						  if (rs != null){
							  try{
								  rs.close();
							  }catch(Exception ex2){
								  ex2 = null;
							  }
						  }
						  if (sourcePSstmt != null){
							  try{
								  sourcePSstmt.close();
							  }catch(Exception ex2){
								  ex2 = null;
							  }
						  }
					  }
				  }
			  } catch (Exception e1) {
				  throw e1;
			  } finally {
				  if (targetConn != null) {
					  targetConnInfo.resetConnection(targetConn);
				  }
			  }
		  }
	  }catch(Exception ex){
		  throw ex;
	  }finally {
		  if (sourceConn != null){
			  try{
				 sourceConn.rollback();
			  }catch(Exception ex){
				  ex = null;
			  }
			  sourceConnInfo.resetConnection(sourceConn);
		  }
	  }
  }
  
  /**
   * Builds the comma separated SQL value list of the checked columns of a source row.
   * @param selection
   * @return
   */
  private StringBuffer getSourceValuesStringOLD(Object selection, int[] colOrder){
	  StringBuffer sb = new StringBuffer();
	  if (selection instanceof List){
		  List row = (List)selection;
		  for(int i=0;i<colOrder.length;i++){
			  if (checkedList.get(i)){
				  Object value = row.get(colOrder[i]);
					  if (sb.length()>0) sb.append(", "); //$NON-NLS-1$
					  if (value == null){
						  sb.append("NULL"); //$NON-NLS-1$						  
					  }else if (value instanceof Number){
						  sb.append(value);
					  }else if (value instanceof Clob){
						  // Clob contents, timestamps and strings are quoted with apostrophes
						  // doubled; byte arrays are written as x'hex'.
						  sb.append("'"+StringUtils.getStringFromClob((Clob)value).replaceAll("\'", "''")+"'"); //$NON-NLS-1$ //$NON-NLS-2$						  
					  }else if (value instanceof byte[]){
						  sb.append("x\'"+BytesUtils.bytesToHexa((byte[])value).replaceAll("\'", "''")+"\'"); //$NON-NLS-1$ //$NON-NLS-2$				  
					  }else if (value instanceof Timestamp){
						  sb.append("'"+DateTimeUtil.getDB2Timestamp((Timestamp)value).replaceAll("\'", "''")+"'"); //$NON-NLS-1$ //$NON-NLS-2$				  
					  }else if (value instanceof String){
						  sb.append("'"+BytesUtils.getStringOfBytes(((String)value).replaceAll("\'", "''").getBytes())+"'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				  						  
					  }else{
						  sb.append("'"+value+"'"); //$NON-NLS-1$ //$NON-NLS-2$				  
					  }
			  }
		  }
		  return sb;
	  }
	  
	  return sb;
  }

  /**
   * Builds the comma separated SQL value list of the checked columns of a source row.
   * @param row
   * @return
   */
  private StringBuffer getSourceValuesString(List row, int[] colOrder){
	  // Rendering rules: null becomes NULL, and numbers and Booleans are written bare. byte[]
	  // values go inside x'...'. Anything else is quoted with apostrophes doubled, and backslashes
	  // are doubled too for kinds 4 and 5; for example, O'B\x becomes 'O''B\\x' there.
	  StringBuffer sb = new StringBuffer();

	  // The date-time style option is passed to JDBCUtils, which renders temporal values as text.
	  String timestampFormat = (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT");
	  ConnectionInfo targetInfo = PluginInstance.getInstance().getConnectionInfo(targetConnectionKey);
	  boolean isBackslashEscape = targetInfo != null && (targetInfo.getKindOfDB() == 4 || targetInfo.getKindOfDB() == 5);
	  
	  int colCount = row.size();
	  if (colOrder != null)
		  colCount = colOrder.length;
	  for(int i=0;i<colCount;i++){
		  // Example: colOrder {2,0}, checkedList {true,false} and row [a,b,c] yield only row[2],
		  // giving 'c'.
		  if (checkedList == null || checkedList.get(i)){
			  Object value = colOrder != null ? row.get(colOrder[i]) : row.get(i);
			  if (sb.length()>0) sb.append(", "); //$NON-NLS-1$
			  if (value == null){
				  sb.append("NULL"); //$NON-NLS-1$						  
			  }else {
				  Object toValue = JDBCUtils.getResultRowValue(value, timestampFormat);
				  if (toValue instanceof Number){
					  sb.append(toValue);
				  }else if (value instanceof byte[]){
					  sb.append("x\'"+((String)toValue).replaceAll("\'", "''")+"\'"); //$NON-NLS-1$ //$NON-NLS-2$				  
				  }else if (value instanceof Boolean){
					  sb.append((Boolean)toValue);
				  }else{
					  String strValue = isBackslashEscape ? ((String)toValue).replaceAll("\\\\", "\\\\\\\\") : (String)toValue;
					  sb.append("'"+strValue.replaceAll("\'", "''")+"'"); //$NON-NLS-1$ //$NON-NLS-2$				  
				  }
			  }
		  }
	  }
	  return sb;
  }

  /**
   * Assigns the checked column values of the current source row to the insert statement parameters.
   * @param pstmt
   * @param rs
   * @param colOrder
   * @throws SQLException 
   */
  private void assignSourceValuesRS(PreparedStatement pstmt, ResultSet rs, int[] colOrder) throws SQLException{
	  ResultSetMetaData rsMeta = rs.getMetaData();
	  int colCount = rsMeta.getColumnCount();
	  if (colOrder != null)
		  colCount = colOrder.length;
	  
	  int paramIndex = 0;
	  for(int i=1;i<=colCount;i++){
		  if (checkedList == null || checkedList.get(i-1)){
			  Object value = null;
			  int colType = 0;
			  paramIndex++;

			  // colOrder holds 0-based result column indexes
			  if (colOrder != null){
		    	  // colOrder entries are 0-based while JDBC columns start at 1, hence the +1.
		    	  value = rs.getObject(colOrder[i-1]+1);
		    	  colType = rsMeta.getColumnType(colOrder[i-1]+1);
			  }else{
		    	  value = rs.getObject(i);
		    	  colType = rsMeta.getColumnType(i);
			  }
		    	
		      // The SQL type comes from the source metadata, so the target driver converts both
		      // nulls and values from the source column type.
		      if (value == null){
		    	  pstmt.setNull(paramIndex, colType);
		      }else{
		    	  pstmt.setObject(paramIndex, value, colType);
		      }
		  }
	  }
  }

  

	/**
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * @return the targetConnectionKey
	 */
	public String getTargetConnectionKey() {
		return targetConnectionKey;
	}
	
	/**
	 * @return the generated Insert Statement
	 */
	public String getGeneratedInsert() {
		// The buffer is null after a cancelled selection run or before any run, so this must only
		// be read after a completed selection run.
		return generatedInsert.toString();
	}

	/**
	 * @return the isExecuteInsert
	 */
	public boolean isExecuteInsert() {
		return isExecuteInsert;
	}
	
	/**
	 * @param connectionKey the targetConnectionKey to set
	 */
	public void setTargetConnectionKey(String connectionKey) {
		this.targetConnectionKey = connectionKey;
	}

	/**
	 * @param connectionKey the sourceConnectionKey to set
	 */
	public void setSourceConnectionKey(String connectionKey) {
		this.sourceConnectionKey = connectionKey;
	}

	/**
	 * @param selectionData the selectionData to set
	 */
	public void setSelectionData(List selectionData) {
		this.selectionData = selectionData;
	}

	/**
	 * @param tableSchema the tableSchema to set
	 */
	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @param commitText the commitText to set
	 */
	public void setCommitText(String commitText) {
		// Must be set before either run method, since both trim it without a null check.
		this.commitText = commitText;
	}

	/**
	 * @param columnString the columnString to set
	 */
	public void setColumnString(String columnString) {
		this.columnString = columnString;
	}

	/**
	 * @param colOrder the colOrder to set
	 */
	public void setColOrder(int[] colOrder) {
		this.colOrder = colOrder;
	}

	/**
	 * @param checkedList the checkedList to set
	 */
	public void setCheckedList(List<Boolean> checkedList) {
		this.checkedList = checkedList;
	}
	
	/**
	 * @param isExecuteInsert the isExecuteInsert to set
	 */
	public void setExecuteInsert(boolean isExecuteInsert) {
		this.isExecuteInsert = isExecuteInsert;
	}
	
	/**
	 * @param sql the executeSQL to set
	 */
	public void setExecuteSQL(String sql) {
		this.executeSQL = sql;
	}
	
	/**
	 * @param paramMap the executeParamMap to set
	 */
	public void setExecuteParamMap(HashMap paramMap) {
		this.executeParamMap = paramMap;
	}

	/**
	 * @param totalWorked the totalWorked to set
	 */
	public void setTotalWorked(int totalWorked) {
		// Leaving it at 0 lets run(IProgressMonitor) derive it from the selection size.
		this.totalWorked = totalWorked;
	}

	/**
	 * @return the tableSchema
	 */
	public String getTargetTableSchema() {
		return tableSchema;
	}

	/**
	 * @return the tableName
	 */
	public String getTargetTableName() {
		return tableName;
	}
	
	/**
	 * @return the totalWorked
	 */
	public int getTotalWorked() {
		// Can be -1 after a query-mode run of run(IProgressMonitor).
		return totalWorked;
	}

	/**
	 * @return the proceedRowCnt
	 */
	public int getProceedRowCnt() {
		// In multi-insert execute mode it moves only at commit points; in query mode it counts
		// rows executed, including ones not yet committed.
		return proceedRowCnt;
	}

	/**
	 * 
	 * @return start time in millis seconds. ( new Date().getTime() )
	 */
	public long getStartMillis() {
		return startMS;
	}
	
	/**
	 * 
	 * @return end time in millis seconds. ( new Date().getTime() )
	 */
	public long getEndMillis() {
		// Stays 0 until a run method reaches its finally block.
		return endMS;
	}	
	
}
