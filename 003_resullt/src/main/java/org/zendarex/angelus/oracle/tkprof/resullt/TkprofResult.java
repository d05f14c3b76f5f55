/*
 * Collects parsed trace records that arrive one at a time through add. Statement records are
 * grouped by their hv key, and each call record is attached to the group of the statement last
 * opened on its cursor. accumulate then drops statements with no parse, exec or fetch data,
 * filters the rest by recursion type, and rebuilds three totals: all, recursive and non-recursive.
 * The list it returns is meant to be passed to getXMLText, getReportText or writeReportText, which
 * print the header, each statement and the totals from the latest accumulate call. Static helpers
 * sum CPU, elapsed, I/O, fetch and non-idle wait figures from a totals record.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.base.interfaces.IExported;

/**
 * Instances are filled by add in trace order, and that order matters: an identifier must come
 * before the statements it should tag, and a statement before the call records on its cursor.
 */
public class TkprofResult implements IExported, Serializable {

	private static final long	serialVersionUID		= 9066294718140772253L;

	private HEADResult					head							= null;

	/**
	 * All three totals start as empty records, and accumulate only ever replaces them with new
	 * ones, so these fields are never null and the getters below always return an object.
	 */
	private STMTResult					totalResult				= new STMTResult(true);
	private STMTResult					recuvResult				= new STMTResult(true);
	private STMTResult					nrecuvResult			= new STMTResult(true);

	/**
	 * Maps a cursor id to the statement record last added for that cursor. A later statement on
	 * the same cursor replaces the entry, so call records that follow go to the newest statement.
	 */
	private HashMap<String, STMTResult>  activeCursorMap = new HashMap<String, STMTResult>();
	
	/**
	 * Keyed by the statement's hv value. Insertion order is kept, so accumulate lists statements
	 * in the order their hv first appeared; merged duplicates keep the position of the first
	 * record.
	 */
	private LinkedHashMap<Long, STMTResult> stmtHashMap = new LinkedHashMap<Long, STMTResult>();


	/**
	 * The first identifier record seen; each later identifier record is merged into it rather than
	 * replacing it, and every statement added afterwards receives a clone of its state at that
	 * moment.
	 */
	private IDENTIFIERResult		latestIDENTIFIER	= null;

	private Object              data              = null;                          // 用户数据
  
  private String charset = null;

	/**
	 * Becomes true on the first add call, whatever the argument is, including null or an
	 * unrecognised type.
	 */
	private boolean							isCorrect					= false;

	/**
	 * Filter values for accumulate(int). Any other value matches no statement and yields an empty
	 * list.
	 */
	public static final int REPORT_ALL = 3;
	public static final int REPORT_RECURSIVE = 2;
	public static final int REPORT_NONRECURSIVE = 1;

	public TkprofResult() {
	}

  public boolean isCorrect() {
    return isCorrect;
  }

  public String getCharset() {
    return charset;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }
  
  // 清理虚假的STMT 统计
  public void trim(){
    if (stmtHashMap != null){
      Iterator<STMTResult> iter = stmtHashMap.values().iterator();
      while (iter.hasNext()){
        STMTResult result = iter.next();
        if (result.parse == null && result.exec == null && result.fetch == null){
          iter.remove();
        }
      }
    }
  }

	public void add(Object obj) {
		// Set before the type dispatch, so even an object that matches no branch marks the result
		// as correct.
		isCorrect = true;

		if (obj instanceof HEADResult) {
			this.head = (HEADResult) obj;
		} else if (obj instanceof IDENTIFIERResult) {
			// Later identifier records are folded into the one already held, so statements added
			// afterwards see the combined state.
			if (this.latestIDENTIFIER != null) {
				this.latestIDENTIFIER.merge((IDENTIFIERResult) obj);
			} else {
				this.latestIDENTIFIER = (IDENTIFIERResult) obj;
			}
		} else if (obj instanceof STMTResult) {
			STMTResult stmtResult = (STMTResult) obj;
			try {
				if (this.latestIDENTIFIER != null) {
					// A clone is attached instead of the shared instance because latestIDENTIFIER
					// keeps absorbing later identifier records. If cloning throws, the trace is
					// printed and the statement is still registered, just without an identifier.
					stmtResult.identifier = (IDENTIFIERResult) this.latestIDENTIFIER.clone();
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cursor maps to this record itself, not to its hv group. Call records still reach
			// the group because the hv lookup below is redone for each of them.
			this.activeCursorMap.put(stmtResult.getCursorId(), stmtResult);
			STMTResult hvStmtResult = this.stmtHashMap.get(stmtResult.hv);
			// The first record for an hv becomes the group and later ones merge into it. Example:
			// statements with hv 123 on cursors #1 and #2 leave one map entry, and calls on either
			// cursor accumulate into that first record.
			if (hvStmtResult == null){
        this.stmtHashMap.put(stmtResult.hv, stmtResult);
			} else {
        hvStmtResult.merge(stmtResult);
			}
		} else if (obj instanceof CURSORResult) {
			String key = ((CURSORResult) obj).getCursorId();
			// Close records are ignored. Other call records whose cursor has no preceding
			// statement, or whose hv group was removed by trim, are dropped without notice.
			if (!(obj instanceof CLOSEResult)) {
        STMTResult stmtResult = activeCursorMap.get(key);
        if (stmtResult != null){
          STMTResult hvStmtResult = this.stmtHashMap.get(stmtResult.getHv());
          if (hvStmtResult != null){
            ((CURSORResult)obj).setSTMTResult(hvStmtResult);
            hvStmtResult.add(obj);
          }
        }
      }
		}
	}

	/**
	 * 输出获取文件的oracle 版本信息
	 * @return
	 */
	public String getOracleVersion() {
	  // The header getters return null until a HEADResult has been added.
	  return head != null?head.oracleVersion:null;
	}
	
	/**
   * 输出获取文件的instance 信息
   * @return
   */
  public String getOracleInstance() {
    return head != null?head.instanceName:null;
  }

  /**
   * 输出获取文件的trace file 信息
   * @return
   */
  public String getTraceFile() {
    return head != null?head.traceFile:null;
  }

	/**
	 * Same as accumulate(REPORT_ALL): recursive and non-recursive statements together.
	 */
	public List<STMTResult> accumulate() {
		return accumulate(REPORT_ALL);
	}

	/* 
	 * 统计单条SQL 信息 返回处理记录集
	 */
	public List<STMTResult> accumulate(int type) {
		// Returns null, not an empty list, when no statements are held. In that case the totals
		// are not reset, so they still hold whatever an earlier call built.
		List<STMTResult> rtn = null;
		if (this.stmtHashMap != null && this.stmtHashMap.size() > 0) {

			// Fresh totals on every call, so that calling accumulate again does not count the same
			// statements twice.
			this.totalResult = new STMTResult(true);
			this.recuvResult = new STMTResult(true);
			this.nrecuvResult = new STMTResult(true);

			// 清理虚假的STMT 统计
			trim();
			
			rtn = new ArrayList<STMTResult>();

			Iterator<STMTResult> iter = this.stmtHashMap.values().iterator();
			while (iter.hasNext()) {
				STMTResult child = iter.next();
				// Statements for which isSelfSQL() is true are left out of both the list and the
				// totals, whatever the type. The rest pass only if their recursive flag matches
				// the requested type.
				if (child != null && !child.isSelfSQL()
				    && (type == REPORT_ALL 
				        || (type == REPORT_NONRECURSIVE && !child.isRecursiveSQL())
				        || (type == REPORT_RECURSIVE && child.isRecursiveSQL()))) {
					child.accumulate();
					rtn.add(child);
					// Each selected statement goes into the overall total and into exactly one of
					// the two partial totals. With REPORT_NONRECURSIVE, for example, recuvResult
					// receives nothing on this call.
					this.totalResult.merge(child);
					if (child.isRecursiveSQL()) {
						this.recuvResult.merge(child);
					} else {
						this.nrecuvResult.merge(child);
					}
				}
			}
		}

		return rtn;
	}

	public STMTResult getTotal() {
		return this.totalResult;
	}

	public STMTResult getRecursiveTotal() {
		return this.recuvResult;
	}

	public STMTResult getNonRecursiveTotal() {
		return this.nrecuvResult;
	}
	
	
  /**
   * 获取全部执行SQL语句的数量
   * @return
   */
  public int getTotalCount(){
    // Counts the statements merged into the overall total by the last accumulate, read from the
    // total's child list; a null list counts as 0. The -1 branch needs a null total, which the
    // field never holds.
    int rtn = -1;
    if (totalResult != null){
      List childs = this.totalResult.getStmtChilds();
      if (childs != null){
        rtn = childs.size();
      }else{
        rtn = 0;
      }
    }
    return rtn;
  }
	
  /**
   * 获取全部递归执行SQL语句的数量
   * @return
   */
  public int getRecursiveCount(){
    // Same counting as getTotalCount, applied to the recursive total.
    int rtn = -1;
    if (recuvResult != null){
      List childs = this.recuvResult.getStmtChilds();
      if (childs != null){
        rtn = childs.size();
      }else{
        rtn = 0;
      }
    }
    return rtn;
  }

  /**
   * 获取全部无递归执行SQL语句的数量
   * @return
   */
  public int getNoneRecursiveCount(){
    // Same counting as getTotalCount, applied to the non-recursive total. The report writers use
    // it to decide whether to print the non-recursive section.
    int rtn = -1;
    if (nrecuvResult != null){
      List childs = nrecuvResult.getStmtChilds();
      if (childs != null){
        rtn = childs.size();
      }else{
        rtn = 0;
      }
    }
    return rtn;
  }
  
	/**
	 * 构建cache解析文本
	 * @param cacheMap
	 */
	public static String cacheMapToTrace(LinkedHashMap cacheMap) {
		// Builds trace text from the map's values, which must all be STMTResult or the cast fails.
		// Each statement's text is followed by the original text of each of its stats, all
		// separated by newlines, with one trailing newline if anything was written. Example: s1
		// with one stat t1, then s2, gives "s1\nt1\ns2\n". A null map gives an empty string.
		StringBuffer cacheText = new StringBuffer();
		if (cacheMap != null) {
			Iterator iter = cacheMap.values().iterator();
			while (iter.hasNext()) {
				STMTResult stmtResult = (STMTResult) iter.next();
				if (stmtResult != null) {
					String		text	= stmtResult.getText();
					if (cacheText.length() > 0) {
						cacheText.append("\n");
					}
					cacheText.append(text);
					if (stmtResult.stats != null && stmtResult.stats.size() > 0) {
						Iterator<STATResult> statIter = stmtResult.stats.iterator();
						while (statIter.hasNext()) {
							STATResult statResult = statIter.next();
							text = statResult.getOriginalText();
							if (cacheText.length() > 0) {
								cacheText.append("\n");
							}
							cacheText.append(text);
						}
					}
				}
			}
			if (cacheText.length() > 0) {
				cacheText.append("\n");
			}
		}
		return cacheText.toString();
	}

	/**
	 * A null or empty list gives an empty buffer with no XML declaration. The header and statement
	 * fragments are simply concatenated after the declaration, with no enclosing root element
	 * added here.
	 */
	public StringBuffer getXMLText(List<STMTResult> childs) {
    StringBuffer rtn = new StringBuffer();
    
    if (childs != null && childs.size() > 0){
      rtn.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      if (null != head){
        rtn.append(head.getXMLText());        
      }
      Iterator<STMTResult> iter = childs.iterator();
      while (iter.hasNext()) {
        STMTResult child = iter.next();
        if (null != child && !child.isSelfSQL()) {
          rtn.append(child.getXMLText());
        }
      }
      // The totals come from the latest accumulate call, not from the list passed in. The partial
      // totals are emitted only when non-empty; the overall total is always emitted.
      if (getNoneRecursiveCount()>0){
        rtn.append(this.getNonRecursiveTotal().getXMLText());
      }
      if (getRecursiveCount()>0){
        rtn.append(this.getRecursiveTotal().getXMLText());
      }
      rtn.append(this.getTotal().getXMLText());
    }
    return rtn;
  }

	/**
	 * Collects writeReportText output into a string; an empty or null list gives "".
	 */
	public String getReportText(List<STMTResult> childs) {
	  StringWriter writer = new StringWriter();
	  writeReportText(writer, childs);
		return writer.toString();
	}

  public void writeReportText(Writer out, List<STMTResult> childs) {
    // Nothing is written for a null writer or an empty list. Any exception, IOException included,
    // is printed as a stack trace into the same writer, so the report may end with that trace in
    // place of the remaining sections.
    if (out != null && childs != null && childs.size() > 0){
      try{
        if (null != head){
          out.write(head.getReportText());        
        }
        Iterator<STMTResult> iter = childs.iterator();
        while (iter.hasNext()){
          STMTResult child = iter.next();
          if (null != child && !child.isSelfSQL()){
            child.writeReportText(out);
          }
        }
        // Section order is non-recursive, then recursive, then overall; only the overall section
        // is always present, and all three use the totals from the latest accumulate.
        if (getNoneRecursiveCount() > 0) {
          out.write("\n\n*** OVERALL TOTALS FOR ALL NON-RECURSIVE STATEMENTS\n");
          this.getNonRecursiveTotal().writeReportText(out);
        }
        if (getRecursiveCount() > 0){
          out.write("\n\n*** OVERALL TOTALS FOR ALL RECURSIVE STATEMENTS\n");
          this.getRecursiveTotal().writeReportText(out);
        }
        out.write("\n\n*** OVERALL TOTALS FOR ALL STATEMENTS\n");
        this.getTotal().writeReportText(out);
      }catch(Exception e){
        e.printStackTrace(new PrintWriter(out));
      }
    }
  }

	/* ===========================
	 * Conventional methods for easy accessing 
	 * ===========================
	 */
	public static long getTotalExecCountByTotal(STMTResult totalStmtResult){
		// Returns the merge count of the exec record, meaning the number of exec records combined
		// into it. It returns 0 when the argument or its exec record is null.
		long rtn = 0;
		if (totalStmtResult != null){
			CURSORResult cursorResult = totalStmtResult.getExec();
			if (cursorResult != null){
				rtn = cursorResult.getMergeCnt();
			}
		}
		return rtn;
	}	
	
  /**
   * Adds up the CPU time of the parse, exec and fetch records, where a missing phase adds 0.
   * Example: parse 10, no exec, fetch 5 gives 15.
   */
  public static long getTotalCPUByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      CURSORResult cursorResult = null;

      cursorResult = totalStmtResult.getParse();
      if (cursorResult != null){
        rtn += cursorResult.getCpuTime();
      }
      cursorResult = totalStmtResult.getExec();
      if (cursorResult != null){
        rtn += cursorResult.getCpuTime();
      }
      cursorResult = totalStmtResult.getFetch();
      if (cursorResult != null){
        rtn += cursorResult.getCpuTime();
      }
    }
    return rtn;
  }
  
  /**
   * Adds up elapsed time over the parse, exec and fetch records in the same way as CPU; a missing
   * phase adds 0.
   */
  public static long getTotalElapsedByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      CURSORResult cursorResult = null;

      cursorResult = totalStmtResult.getParse();
      if (cursorResult != null){
        rtn += cursorResult.getElapsedTime();
      }
      cursorResult = totalStmtResult.getExec();
      if (cursorResult != null){
        rtn += cursorResult.getElapsedTime();
      }
      cursorResult = totalStmtResult.getFetch();
      if (cursorResult != null){
        rtn += cursorResult.getElapsedTime();
      }
    }
    return rtn;
  }

  /**
   * Adds physical, consistent and current block counts for each present phase. Example: parse
   * 1+2+0 and fetch 4+6+1 with no exec give 14.
   */
  public static long getTotalIOByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      CURSORResult cursorResult = null;

      cursorResult = totalStmtResult.getParse();
      if (cursorResult != null){
        rtn += cursorResult.getPhysicalBlockReads();
        rtn += cursorResult.getConsistentBlockReads();
        rtn += cursorResult.getCurrentBlockCount();
      }
      cursorResult = totalStmtResult.getExec();
      if (cursorResult != null){
        rtn += cursorResult.getPhysicalBlockReads();
        rtn += cursorResult.getConsistentBlockReads();
        rtn += cursorResult.getCurrentBlockCount();
      }
      cursorResult = totalStmtResult.getFetch();
      if (cursorResult != null){
        rtn += cursorResult.getPhysicalBlockReads();
        rtn += cursorResult.getConsistentBlockReads();
        rtn += cursorResult.getCurrentBlockCount();
      }
    }
    return rtn;
  }  
  
  /**
   * Returns the merge count of the fetch record, or 0 when it is missing.
   */
  public static long getTotalFetchCountByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      CURSORResult cursorResult = null;
      cursorResult = totalStmtResult.getFetch();
      if (cursorResult != null){
        rtn += cursorResult.getMergeCnt();
      }
    }
    return rtn;
  }  

  /**
   * Returns the row count of the fetch record, or 0 when it is missing.
   */
  public static long getTotalFetchRowsByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      CURSORResult cursorResult = null;
      cursorResult = totalStmtResult.getFetch();
      if (cursorResult != null){
        rtn += cursorResult.getRowCount();
      }
    }
    return rtn;
  }
  
  /**
   * Adds up the accumulated elapsed time of each wait whose name is not on the idle list. Every
   * wait in the list and every name must be non-null, since the name is passed to isIdleWait,
   * which calls equalsIgnoreCase on it.
   */
  public static long getTotalWaitElapsedByTotal(STMTResult totalStmtResult){
    long rtn = 0;
    if (totalStmtResult != null){
      List<WAITResult> waits = totalStmtResult.getWaits();
      if (waits != null){
        Iterator<WAITResult> iter = waits.iterator();
        while(iter.hasNext()){
          WAITResult wait = iter.next();
          // 过滤 Idle 等待事件
          if (!isIdleWait(wait.getNam())) {
            rtn += wait.getAccumTotalElapsed();
          }
        }
      }
    }
    return rtn;
  }
  
  /**
   * 预置Idle 名单
   * @param waitName
   * @return
   */
  public static boolean isIdleWait(String waitName){
    // Exact match apart from letter case against a fixed list of names; the first hit ends the
    // chain. Spaces are not trimmed or collapsed, so a name matches only with exactly the listed
    // spacing, including the double space in one entry. waitName must not be null.
    boolean rtn = false;
    if (waitName.equalsIgnoreCase("AQ Cross Master idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("AQ: 12c message cache init wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("AQPC idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("ASM background timer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Backup Appliance Comm SGA setup wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Backup Appliance Servlet wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Backup Appliance Surrogate wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Backup Appliance waiting for work")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Backup Appliance waiting restore start")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("DIAG idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("EMON slave idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Emon coordinator main loop")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Emon slave main loop")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("GCR sleep")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("HS message to agent")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("IORM Scheduler Slave Idle Wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("JOX Jit Process Sleep")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("JS external job")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LGWR real time apply sync")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LGWR worker group idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LNS ASYNC archive log")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LNS ASYNC dest activation")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LNS ASYNC end of log")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner builder: branch")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner builder: idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner client: transaction")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner preparer: idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner reader: log (idle)")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner reader: redo (idle)")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner: activate")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner: find session")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner: internal")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner: other")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("LogMiner: reset")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Logical Standby Apply Delay")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("MRP redo arrival")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("OFS idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PING")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PL/SQL lock timer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq Credit: need buffer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq Credit: send blkd")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Execute Reply")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Execution Msg")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Index Merge Close")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Index Merge Execute")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Index Merge Reply")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Join ACK")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Metadata Update")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Msg Fragment")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Parse Reply")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Table Q Normal")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Table Q Sample")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Txn Recovery Reply")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: Txn Recovery Start")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: kdcph_mai")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deq: kdcphc_ack")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Deque wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("PX Idle Wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("REPL Apply: txns")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("REPL Capture/Apply: RAC AQ qmn coordinator")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("REPL Capture/Apply: messages")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("REPL Capture: archive log")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("SGA: MMAN sleep for component shrink")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("SQL*Net message from client")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("SQL*Net vector message from client")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("SQL*Net vector message from dblink")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Sharded  Queues : Part Maintenance idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Space Manager: slave idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: deallocate messages from Streams Pool")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: delete acknowledged messages")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: emn coordinator idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: load balancer idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: qmn coordinator idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: qmn slave idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: waiting for messages in the queue")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("Streams AQ: waiting for time management or cleanup tasks")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("VKRM Idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("VKTM Init Wait for GSGA")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("VKTM Logical Idle Wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("WCR: replay client notify")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("WCR: replay clock")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("WCR: replay paused")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("auto-sqltune: wait graph update")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("cell worker idle")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("class slave wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("cmon timer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("dispatcher timer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("fbar timer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("gcs remote message") 
        ){
        rtn = true;
      }
    else if (waitName.equalsIgnoreCase("ges remote message") 
      ){
      rtn = true;
    }
    else if (waitName.equalsIgnoreCase("gopp msg") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("heartbeat monitor sleep")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("heartbeat redo informer")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("i/o slave wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("imco timer") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("iowp file id") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("iowp msg") 
        ){
        rtn = true;
      }
    
    
    else if (waitName.equalsIgnoreCase("jobq slave wait") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("lreg timer") 
      ){
      rtn = true;
    }
    else if (waitName.equalsIgnoreCase("netp network") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("parallel recovery control message reply")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("parallel recovery coordinator idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("parallel recovery coordinator waits for slave cleanup")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("parallel recovery slave idle wait")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("parallel recovery slave next change")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("pipe get") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("pmon timer") 
      ){
      rtn = true;
    }  
    else if (waitName.equalsIgnoreCase("pool server timer") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("process in prespawned state")  
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("rdbms ipc message") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("recovery merger idle wait") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("recovery receiver idle wait") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("recovery sender idle wait") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("shared server idle wait") 
        ){
        rtn = true;
      }else if (waitName.equalsIgnoreCase("simulated log write delay") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("single-task message") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("smon timer") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("virtual circuit next request") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("wait for unread message on broadcast channel") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("wait for unread message on multiple broadcast channels") 
      ){
      rtn = true;
    }else if (waitName.equalsIgnoreCase("watchdog main loop") 
      ){
      rtn = true;
    }
    // False when no listed name matched, so an unknown wait name counts as non-idle and is
    // included in the wait total.
    return rtn;
  }

  
}
