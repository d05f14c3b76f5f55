/*
 * Collects everything parsed for one SQL statement, or for a grand total across statements when
 * built with isTotal, and writes it as a text report. Parser records arrive through add. add
 * merges repeated PARSE, EXEC, FETCH and CLOSE records into one of each and also folds them into a
 * running total. It keeps the latest STAT list and merges waits by event name. It adopts the last
 * BINDS seen before an EXEC that raises the highest getCpuTime so far. merge folds another
 * statement in, cloning the records it copies. accumulate must run after all STAT lines are in, so
 * depth and order are set before writeReportText prints them.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;

/**
 * 결과 Bean
 */
public class STMTResult extends CURSORResult implements IExported, Serializable {
	
	private static final long serialVersionUID = -9178622911899824118L;
	
	/**
	 * IDENTIFIER 유무를 위해 설정 
	 */
	public IDENTIFIERResult identifier = null;
	
	/**
	 * 자신이 실행한 SQL 설정 
	 */
	protected boolean isSelfSQL = false;
	
	/**
	 *  문자열 길이
	 */
	protected long len = -1; 
	
	/**
	 *  Hash user id 
	 */
	protected String uid = null;
	
	/**
	 *  명령어 타입 
	 */
	protected long oct = -1;
	
	/**
	 *  실행자 정보(?) 
	 */
	protected long lid = -1;
	
	/**
	 *  Hash 값 
	 */
	protected long hv = -1;
	
	/**
	 *  SQLID 값
	 */
	protected String sqlid = null;	

	/**
	 *  SQL 문장 자체
	 */
	protected String sql_stmt = null;
	
	/**
	 *  실제 읽혀진 SQL 문장
	 */
	protected String text = null;	

	/**
	 *  SQL ID Information 값
	 */
	protected SQLIDInfo sqlIdInfo = null;	
	
	/**
     * 실행된 SQL 
     */
    private List<STMTResult> stmtChilds = new ArrayList<STMTResult>();
	
    /**
     * 총집계 항목 
     */
    private CURSORResult total = new CURSORResult("Total");
	
    /* 
	 * PARSE, EXEC, FETCH, CLOSE
	 */
	public PARSEResult parse = null;
	/**
	 * These stay null until add or merge supplies a record of that kind. writeReportText prints
	 * the call table only when at least one of the four is non-null.
	 */
	public EXECResult  exec = null;
	public FETCHResult fetch = null;
	public CLOSEResult close = null;

	/**
	 * BIND
	 */
	public BINDSResult binds = null;

	/**
	 * STATS 
	 */
	public List<STATResult> stats = new ArrayList<STATResult>();
	
	/**
	 * WAIT
	 */
	public LinkedHashMap<String, WAITResult> waitMap = new LinkedHashMap<String, WAITResult>();

	/**
	 * 진짜 종합
	 */
	private boolean isTotal = false;
	 	
	/**
	 * 생성자.
	 */
	public STMTResult() {
		this(false);
	}

	/**
	 * 생성자
	 */
	public STMTResult(boolean isTotal) {
		// The flag also decides later behaviour: a total skips the header, SQL, STAT and BINDS
		// sections, and merge records every merged statement as a child.
		if (isTotal)  {
			super.setTypeName("Total");
			this.isTotal = isTotal;
		} else {
			super.setTypeName("Parsing");
		}
	}

	public IDENTIFIERResult getIdentifier() {
		return identifier;
	}

	public void setIdentifier(IDENTIFIERResult identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return Returns the len.
	 */
	public long getLen() {
		return len;
	}

	/**
	 * @param len The len to set.
	 */
	public void setLen(long len) {
		this.len = len;
	}

	/**
	 * @return Returns the uid.
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid The uid to set.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return Returns the oct.
	 */
	public long getOct() {
		return oct;
	}

	/**
	 * @param oct The oct to set.
	 */
	public void setOct(long oct) {
		this.oct = oct;
	}

	/**
	 * @return Returns the lid.
	 */
	public long getLid() {
		return lid;
	}

	/**
	 * @param lid The lid to set.
	 */
	public void setLid(long lid) {
		this.lid = lid;
	}

	/**
	 * @return Returns the hv.
	 */
	public long getHv() {
		return hv;
	}

	/**
	 * @param hv The hv to set.
	 */
	public void setHv(long hv) {
		this.hv = hv;
	}

	/**
	 * returns sqlid
	 */
	public String getSqlid() {
		return sqlid;
	}

	/**
	 * sets sqlid
	 * @param sqlid
	 */
	public void setSqlid(String sqlid) {
		/**
		 * SQL ID 가 ' 가 붙어서 나와 제거함 (ex: 'fxbjb3n2q7t61') 
		 */
		this.sqlid = sqlid.replaceAll("'", "");
	}

	/**
	 * returns sql_stmt
	 */
	public String getSql_stmt() {
		return sql_stmt;
	}

	/**
	 * sets sql_stmt
	 */
	public void setSql_stmt(String sql_stmt) {
		// The text is stored even when it matches none of the markers below. A null statement
		// leaves isSelfSQL unchanged.
		this.sql_stmt = sql_stmt;

		if (sql_stmt != null) {
			// A plain substring match against any marker marks the statement as self-issued.
			// Nothing here resets the flag to false, so once set it stays set until setSelfSQL or
			// merge changes it.
			if (     sql_stmt.indexOf("TRACE_ONOFF(") >= 0
				|| sql_stmt.indexOf("PROCTRC(") >= 0
				|| sql_stmt.indexOf("DISPTRC(") >= 0
				|| sql_stmt.indexOf("NGLS.TRACE.CONNSTART(") >= 0
				|| sql_stmt.indexOf("NGLS.TRACE.CONNSTOP(") >= 0
				|| sql_stmt.indexOf("BEGIN DBMS_OUTPUT.ENABLE(:1 ); END;") >= 0
				|| sql_stmt.indexOf("BEGIN DBMS_OUTPUT.GET_LINE(:1 ,:2 ); END;") >= 0
				|| sql_stmt.indexOf("BEGIN DBMS_OUTPUT.DISABLE; END;") >= 0
				|| sql_stmt.indexOf("'_QRY'") >= 0
				|| sql_stmt.indexOf("ANGELUS6") >= 0
				|| sql_stmt.indexOf("SELECT SQL_TRACE FROM V$SESSION") >= 0
				|| sql_stmt.indexOf("SELECT SYS_CONTEXT('USERENV','SID') FROM DUAL") >= 0
				|| sql_stmt.indexOf("SELECT SERIAL# FROM V$SESSION") >= 0
			) {
					this.isSelfSQL = true;
			}
		}
	}
	
	public SQLIDInfo getSqlIdInfo() {
		return sqlIdInfo;
	}

	public void setSqlIdInfo(SQLIDInfo sqlIdInfo) {
		this.sqlIdInfo = sqlIdInfo;
	}

	/**
	 * @return Returns the text.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @param text The text to set.
	 */
	public void setText(String text) {
		// A null argument is ignored, so an earlier non-null text survives.
		if (text != null) {
			this.text = text;	
		}
	}	
	
	/**
	 * @return Returns the isSelfSQL.
	 */
	public boolean isSelfSQL() {
		return isSelfSQL;
	}
	
	/**
	 * @param isSelfSQL The isSelfSQL to set.
	 */
	public void setSelfSQL(boolean isSelfSQL) {
		this.isSelfSQL = isSelfSQL;
	}
	
	/**
	 * returns STMT Child
	 */
	public List getStmtChilds() {
		// Returns the live list, which only merge fills, and only on a total.
		return this.stmtChilds;
	}	

	/**
	 * whether total
	 * @return
	 */
	public boolean isTotal() {
		return isTotal;
	}

	/**
	 * sets total
	 * @param isTotal
	 */
	public void setTotal(boolean isTotal) {
		this.isTotal = isTotal;
	}

	/**
	 * returns total
	 * @return
	 */
	public CURSORResult getTotal() {
		// The running total is created in the constructor and never replaced here. add and merge
		// fold every call record into it.
		return total;
	}

	/**
	 * returns parse 
	 */
	public CURSORResult getParse()	{
		return parse;
	}	
	
	/**
	 * returns fetch
	 */
	public CURSORResult getFetch()	{
		return fetch;
	}	

	/**
	 * returns exec
	 */
	public CURSORResult getExec()	{
		return exec;
	}	

	/**
	 * returns close
	 */
	public CURSORResult getClose()	{
		return close;
	}
	
	public CURSORResult getBinds() {
		return binds;
	}

	/**
	 * returns stats
	 */
	public List<STATResult> getStats() { 
		return stats; 
	}

	/**
	 * returns waits
	 */
	public List<WAITResult> getWaits() { 
		// Builds a new list of the wait records in first-seen order, so changing the list does not
		// change waitMap. It is null only if the public waitMap field was set to null.
		List<WAITResult> rtn = null;
		if (waitMap != null) {
			rtn = new ArrayList<WAITResult>(waitMap.values()); 
		}
		return rtn;
	}

	/**
	 * maxCpu starts at -1, so the first EXEC, even with a cpu time of 0, raises it. prevBinds
	 * holds the most recent BINDS record seen.
	 */
	private long    maxCpu = -1;
	private BINDSResult prevBinds = null;

	/**
	 * <p> PARSE, EXEC, FETCH, CLOSE 에 대해서 merge 수행 </p>
	 * 
	 */
	public void add(Object obj) {
		// The first record of each kind is stored as given, not copied. Later records of the same
		// kind are merged into that first object, so the caller's first instance is changed.
		if (obj == null) { return ; }
		
		if (obj instanceof PARSEResult) {
			PARSEResult result = (PARSEResult)obj;
			if (this.parse == null) {
				this.parse = result;
			} else {
				this.parse.merge(result);
			}
			// total
			this.total.merge(result);
		} else if (obj instanceof CLOSEResult) {
			CLOSEResult result = (CLOSEResult)obj;
			if (this.close == null) {
				this.close = result;
			} else {
				this.close.merge(result);
			}
			this.total.merge(result);
		} else if (obj instanceof EXECResult ) {
			EXECResult result = (EXECResult)obj;
	
			if (this.exec == null) {
				this.exec = result;
			} else {
				this.exec.merge(result);
			}
			this.total.merge(result);
			// The comparison is strict, so a tie keeps the earlier binds. For EXEC cpu times 5, 9
			// and 7, binds are adopted at 5 and 9 but not at 7. If no BINDS had been seen yet when
			// maxCpu rose, that peak is used up without any binds.
			if (result.getCpuTime() > maxCpu) {
				maxCpu = result.getCpuTime();
				if (prevBinds != null) {
					binds = prevBinds;	
				}
				
			}
		} else if (obj instanceof FETCHResult) {
			FETCHResult result = (FETCHResult)obj;
			if (this.fetch == null) {
				this.fetch = result;
			} else {
				this.fetch.merge(result);
			}
			this.total.merge(result);
		} else if (obj instanceof STATResult) {
			STATResult result = (STATResult)obj;
			
			/**
			 * Stat id 가 1번인 시점은 이전 데이터라고 추정하고
			 * Stat List를 새로 만들고 추가함
			 */
			if (result.getId() == 1 && stats.size() > 0) {
				// The previous list object is dropped from this statement. Any reference obtained
				// earlier through getStats still points at the old lines.
				stats = new ArrayList<STATResult>();
			}
			
			stats.add(result);
		} else if (obj instanceof WAITResult) {
			WAITResult result = (WAITResult)obj;
			// Waits are keyed by getNam. The first record for a name is stored itself, and later
			// records with that name are merged into it.
			if (waitMap.containsKey(result.getNam())) {
				WAITResult waitResult = waitMap.get(result.getNam());
				waitResult.merge(result);
			} else {
				waitMap.put(result.getNam(), result);
			}
		} else if (obj instanceof BINDSResult) {
			BINDSResult result = (BINDSResult)obj;
			// A BINDS record only waits here. It becomes binds only when a later EXEC raises
			// maxCpu.
			prevBinds = result;
		}
	}
	
	/**
	 * merge
	 * 
	 * @param result
	 * @return success
	 */
	protected boolean merge(STMTResult result) { 
		// isSelfSQL follows the most recently merged statement. By contrast, the identity fields
		// below keep the first non-sentinel value (null or negative means unset).
		this.isSelfSQL = result.isSelfSQL;		
		
		// 가장 먼저 들어온 SQL 에 설정
		if (this.identifier==null)      { this.identifier = result.identifier; }
		if (this.len < 0)         { this.len = result.len;   }
		if (this.uid == null)         { this.uid = result.uid;   }
		if (this.oct < 0)         { this.oct = result.oct;   }
		if (this.lid < 0)         { this.lid = result.lid;   }
		if (this.hv < 0)          { this.hv = result.hv;     }
		if (this.sqlid == null)   { this.sqlid = result.sqlid;}
		if (this.sql_stmt == null){ this.sql_stmt = result.sql_stmt;}
		
		if (this.isTotal) { 
			// A total keeps a reference to each merged statement, not a copy, in merge order.
			this.stmtChilds.add(result);
		}
		
		// total
		if (result.total != null) { 
			// The incoming running total is folded in separately from the call records below. Each
			// call record is cloned on first sight, so later merges do not change the source
			// statement's objects.
			this.total.merge(result.total);
		}

		try {
			if (this.parse == null) {
				if (result.parse != null) { this.parse = (PARSEResult)result.parse.clone(); }
			} else {
				if (result.parse != null) { this.parse.merge(result.parse); }
			}
			if (this.close == null) {
				if (result.close != null) { this.close = (CLOSEResult)result.close.clone(); }
			} else {
				if (result.close != null) { this.close.merge(result.close); }
			}
			if (this.exec == null)  {
				if (result.exec != null) { this.exec = (EXECResult)result.exec.clone();   }
			} else {
				if (result.exec != null) { this.exec.merge(result.exec);   }
			}
			if (this.fetch == null) {
				if (result.fetch != null) { this.fetch = (FETCHResult)result.fetch.clone(); }
			} else {
				if (result.fetch != null) { this.fetch.merge(result.fetch); }
			}
			
			// stats 정보 복제
			if (result.stats.size() > 0) { this.stats = (List)((ArrayList)result.stats).clone(); }

			// wait map merge
			if (result.waitMap != null && result.waitMap.size() > 0) {
				// A wait name already present is merged into the existing record. A new name gets
				// a clone of the incoming record.
				Iterator<String> iter = result.waitMap.keySet().iterator();
				while (iter.hasNext()) {
					String nam = iter.next();
					if (this.waitMap.containsKey(nam)) {
						WAITResult waitResult = this.waitMap.get(nam);
						waitResult.merge(result.waitMap.get(nam));
					} else {
						this.waitMap.put(nam, (WAITResult)result.waitMap.get(nam).clone());
					}
				}
			}

			// Binds and SQL ID info are replaced by copies from the latest merged statement that
			// has them, not combined.
			if (result.binds != null ) {
				this.binds = (BINDSResult)result.binds.clone();
			}
			
			if (result.sqlIdInfo != null ) {
				this.sqlIdInfo = (SQLIDInfo)result.sqlIdInfo.clone();
			}
			
			
		} catch (CloneNotSupportedException cne) {
			cne.printStackTrace();
		}
		
		// The inherited counters are merged last, after the statement-level parts.
		super.merge(result);
		return true;
	}
	

	/**
	 * sets accumulates
	 */
	public void accumulate() {
		// set level to STATS
		this.depthSTATS();
		
		// set order to STATS
		this.orderSTATS();
	}

	/**
	 * STATS 의 depth 를 parent id 로 계산하고, parent 의 실제 값을 설정한다
	 */
	private void depthSTATS() {
		// Depth is derived from how the parent id changes from one line to the next, so lines must
		// arrive with each parent before its children. A rising pid adds 1 and an equal pid keeps
		// the depth. A falling pid takes the parent's depth plus 1, or 0 if no parent is found.
		// For pids 0,1,2,1 on ids 1 to 4, the depths are 0,1,2,1.
		if (stats == null || stats.size()<=0) { return ; }

		STATResult stat;
		
		long beforeParentId = 0;
		int depth = 0;
		
		Iterator<STATResult> iter = stats.iterator(); 
		while(iter.hasNext()) {
			stat = iter.next();
			if (beforeParentId < stat.getParentId()) {
				depth += 1;
			} else if (beforeParentId > stat.getParentId()) {
				STATResult parent = getSTATResult(stat.getParentId());
				if (parent != null) {
					depth = parent.depth + 1;
				} else {
					depth = 0;
				}
			}
			beforeParentId = stat.getParentId();
						
			// Each line with a matching parent subtracts its counters from that parent's derived
			// copy. The parent's getActuallySet then gives values excluding its children.
			STATResult parent = getSTATResult(stat.getParentId());
			if (parent != null) {
				parent.actuallySetApply(stat);
			}

			stat.depth = depth;
			
		}
	}

	/**
	 * 실행 순서를 표시한다
	 */
	private void orderSTATS() {
		// A single line simply gets order 1. Otherwise a throwaway STATResult serves only as the
		// shared counter, starting at 1, for the recursive numbering.
		if (stats == null || stats.size()<=0) { return ; }

		Iterator<STATResult> iter = stats.iterator();  

		STATResult stat = iter.next();
		if (iter.hasNext()) {
			STATResult root = new STATResult();
			root.order = 1;
			orderSTATS(iter, root, stat);	
		} else {
			stat.order = 1;
		}
	}
	
	/**
	 * 하위 STAT 부터 순서를 매기고, 아직 순서가 매겨지지 않은 다음 STAT 을 돌려준다
	 */
	private STATResult orderSTATS(Iterator iter, STATResult root, STATResult stat) {
		// Numbers lines so that deeper lines after a line get their numbers before it, and
		// siblings are numbered in list order. For depths 0,1,2,1 on ids 1 to 4, the orders come
		// out 4,2,1,3. The return value is the next line already read but not yet numbered, or
		// null when the list is used up.
		STATResult next = null;
		if (iter == null) { return next; }
		
		if (iter.hasNext()) {
			while(true) {
				if (next == null && iter.hasNext()) {
					next = (STATResult)iter.next();
				} else if (next == null && !iter.hasNext()){
					break;
				}
				
				// A deeper next line is numbered first by recursion. A null result means the list
				// ended inside, so this line is numbered now. Otherwise the returned line is
				// compared against this one again.
				if (stat.depth < next.depth) {
					STATResult readed = orderSTATS(iter, root, next);
					if (readed == null) {
						stat.order = root.order++;
					}
					next = readed;
				} else if (stat.depth > next.depth) {
					stat.order = root.order++;
					break;
				} else if( !iter.hasNext() ) {
					stat.order = root.order++;	
					break;
				} else {
					// A same-depth sibling with more lines after it: number this line and continue
					// the loop with the sibling as the current line.
					stat.order = root.order++;
					stat = next;
					next = null;
				}
			}
		} else {
			stat.order = root.order++;
			next = null;
		}
		return next;
	}
	

	/**
	 * gets STATResult
	 */
	private STATResult getSTATResult(long id) {
		// Linear scan that returns the first line whose id matches. It returns null when none
		// does, for example for a top line whose pid is 0 when no line has id 0.
		STATResult rtn = null;
		Iterator iter = stats.iterator();
		while(iter.hasNext()) {
			STATResult stat = (STATResult)iter.next();
			if (stat.getId() == id) {
				rtn = stat;
				break;
			}
		}
		return rtn;
	}	
	
	// static function for reporting 
	/**
	 * writes HEAD
	 */
	private static void reportHEAD(STMTResult result, Writer out) throws Exception {	
		// The separator and identifier text are written only when getTime is non-null.
		if (result.getTime() != null) {
			out.write("\n");
			out.write("****************************************************************************************");
			out.write("\n");
			
			if (result.identifier != null) {
				out.write(result.identifier.getReportText());
				out.write("\n");
			}
			result.getTime();
			out.write("\n");
		}
	}

	
	/**
	 * writes sql
	 */
	private static void reportSQL(STMTResult result, Writer out) throws Exception {	
		// The SQL ID and plan hash lines appear only when set. A plan hash of 0 or below is left
		// out.
		if (result.sqlid != null) {
			out.write("\n");
			out.write("SQL ID: '");
			out.write(result.sqlid);
			out.write("'");			
		}

		if (result.getPlanHashValue() > 0) {
			out.write("\n");
			out.write("Plan Hash: ");
			out.write(String.valueOf(result.getPlanHashValue()));
		}

		boolean isSQLRealign = false;
		
		out.write("\n");
		// The statement is written as stored. writeReportText calls this only for a non-empty
		// statement.
		String sqlStmt = result.sql_stmt; 
		if (isSQLRealign) {
			sqlStmt = SQLRealigner.realign(sqlStmt);
		}
		out.write(sqlStmt);
		out.write("\n");
	}
	
	/**
	 * writes stmt
	 */
	public static void reportSTMT(STMTResult result, Writer out) throws Exception {
		out.write("\n");
		out.write("\n");
		out.write("call     count           cpu        elapsed       disk      query    current        rows");
		out.write("\n");
		out.write("------- ------  ------------ -------------- ---------- ---------- ----------  ----------");
		out.write("\n");

		String  parsUserId = null;
        String  optimizerMode = null;

    	long    missInLibCacheParse = 0;
    	long    missInLibCacheExec  = 0;
    	
    	long    recursiveDepth = 0;
    	CURSORResult total = null;
		
    	// A clone of the first call record present is used to read the parse miss count. The exec
    	// miss count is read from exec directly, but only once such a clone exists. Both counts
    	// stay 0 when their record is missing.
    	if (result.parse != null) {
    		if (total == null) {
    			try {
    				total = (CURSORResult)result.parse.clone();
    				total.setTypeName("Total");
    			} catch (CloneNotSupportedException cne) {
    				cne.printStackTrace();
    			}
			}
    		out.write(result.parse.getReportText());						
			if (total != null) {
				missInLibCacheParse = total.getParseMisCount();
				total.setParseMisCount(0);
			}        
        }
	            
		if (result.exec != null) {
			if (total == null) {
    			try {
    				total = (CURSORResult)result.exec.clone();
    				total.setTypeName("Total");
    			} catch (CloneNotSupportedException cne) {
    				cne.printStackTrace();
    			}
    		}
			out.write(result.exec.getReportText());
			if (optimizerMode == null) {
				// Optimizer goals 1 to 4 map to ALL_ROWS, FIRST_ROWS, RULE and CHOOSE, and any
				// other value prints "Unknown". Mode, parsing user and recursive depth are taken
				// only when an EXEC record exists.
				if ( result.exec.getOptimizerGoal() == 1 ) {
					optimizerMode = "ALL_ROWS";
				} else if ( result.exec.getOptimizerGoal() == 2 ) {
					optimizerMode = "FIRST_ROWS";
				} else if ( result.exec.getOptimizerGoal() == 3 ) {
					optimizerMode = "RULE";
				} else if ( result.exec.getOptimizerGoal() == 4 ) {
					optimizerMode = "CHOOSE";
				} else {
					optimizerMode = "Unknown";
				}
			}
			if (parsUserId == null) {
				if (result.getUid() != null) {
					parsUserId = result.getUid();
				}
			}
			if (recursiveDepth == 0) {
				if (result.getRecursiveCallDepth() > 0 ) {
					recursiveDepth = result.getRecursiveCallDepth();
				}
			}

			if (total != null) {
				missInLibCacheExec = result.exec.getParseMisCount();
				total.setParseMisCount(0);
			}			
        }
		 
		if (result.fetch != null) {
			if (total == null) {
    			try {
    				total = (CURSORResult)result.fetch.clone();
    				total.setTypeName("Total");
    			} catch (CloneNotSupportedException cne) {
    				cne.printStackTrace();
    			}
    		}
		    out.write(result.fetch.getReportText());
		}

        if (result.close != null) {
			if (total == null) {
    			try {
    				total = (CURSORResult)result.close.clone();
    				total.setTypeName("Total");
    			} catch (CloneNotSupportedException cne) {
    				cne.printStackTrace();
    			}
    		}
			out.write(result.close.getReportText());
        }

        // The Total row printed here is the running total built by add and merge, not the local
        // clone above.
        CURSORResult overallTotal =	result.getTotal();
	    if (overallTotal != null) {
			out.write("------- ------  ------------ -------------- ---------- ---------- ----------  ----------");
			out.write("\n");	
	
		    if (overallTotal != null) {
		    	out.write(overallTotal.getReportText());
		    }
	    }
	    
	    out.write("\n");		
	    out.write("\nMisses in library cache during parse: ");
	    out.write(String.valueOf(missInLibCacheParse));
	    out.write("\nMisses in library cache during execute: ");
	    out.write(String.valueOf(missInLibCacheExec));
	    
	    // Optimizer mode and parsing user are printed only for a single statement. The recursive
	    // depth is appended only alongside a parsing user and only when above 0.
	    if (!result.isTotal()) {
	        if (optimizerMode != null) {
				out.write("\nOptimizer mode: ");
				out.write(optimizerMode);    	
	        }
	        if (parsUserId != null) {
				out.write("\nParsing user id: ");
				out.write(parsUserId);
	
				/**
				 * 재귀 깊이
				 */
				if (recursiveDepth > 0) {
					out.write("      (recursive depth: "+recursiveDepth+")");
				}
	        }
	    }
	    out.write("\n");		
	}

	/**
	 * writes stat
	 */
	public static void reportSTAT(STMTResult result, Writer out) throws Exception {
	    // Lines print in list order. The Order column shows the post-order numbering from
	    // accumulate, so it reads 0 for every line if accumulate never ran.
	    if (result.stats != null && result.stats.size() > 0) {	
	        out.write("\n");	    
			out.write("Rows     Order   Row Source Operation");	    
			out.write("\n");	    
			out.write("-------  -----  ------------------------------------------------------------------------");
		    out.write("\n");	

		    STATResult stat;
		    Iterator<STATResult> iter = result.stats.iterator();
			while (iter.hasNext()) {
			    stat = iter.next();
			    out.append(stat.getReportText());
			}   
			out.write("\n");	
	    }
		
		out.write("\n");	    
	}

	/**
	 * writes wait
	 */
	public static void reportWAIT(STMTResult result, Writer out) throws Exception {
	    // Waits print in the order their names were first seen, one line per distinct name.
	    if (result.waitMap != null && result.waitMap.size() > 0) {	
	        out.write("\n");	    
	    	out.write("Event waited on                             Times       Max. Wait      Total Waited");
	    	out.write("\n");	    
		    out.write("----------------------------------------   Waited  --------------  ----------------");
	        out.write("\n");	    
	    	Iterator<WAITResult> iter = result.waitMap.values().iterator();
	        while (iter.hasNext()) {
	            WAITResult wait = iter.next();
	            out.write(wait.getReportText());	
	        }    
	        out.write("\n");	
	    }	
	}

	/**
	 * writes binds
	 */
	public static void reportBINDS(STMTResult result, Writer out) throws Exception {
	    if (result.binds != null ) {	
	        BINDSResult bind;
	        List<BINDSResult> childs = result.binds.getChilds();

	        if (childs != null && childs.size() > 0) {
	            out.write("\n");
	            
	            // 가장 CPU 를 많이 사용하는 바인드 아큐먼트 출력
	            out.write("Consumed the most CPU time. MAX(");
	            // maxCpu is divided by 1E06 before formatting, so a value of 2500000 is written as
	            // 2.5. The heading and rows appear only when the binds record has children.
	            out.write(fmt11_6.format(result.maxCpu / 1E06));
	            out.write(")\n\n");
	            
	            out.write("Bind#  Value");
	        	out.write("\n");	    
	    		out.write("-----  ---------------------------------------------------------------------------------");
	        	out.write("\n");

	        	Iterator<BINDSResult> iter = childs.iterator();
	            while (iter.hasNext()) {
	                bind = iter.next();
	                out.write(bind.getReportText());	
	            }    
	        }
	        out.write("\n");	
	    }	
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * @see org.zendarex.base.interfaces.IExported#writeReportText(java.io.Writer)
	 */
	public void writeReportText(Writer out) throws Exception { 
	    // Sections are written in a fixed order: header, SQL, call table, STAT rows, waits, binds.
	    // A total prints only the call table and waits, and each section is skipped when it has no
	    // data.
	    if (!isTotal) {
			reportHEAD(this, out);
			if (sql_stmt != null && sql_stmt.length() > 0) {
				reportSQL(this, out);
			}
	    }
	    
	    if (parse != null || exec != null || fetch != null || close != null) {
	    	reportSTMT(this, out);
	    }
	    
	    if (!isTotal && stats != null && stats.size() > 0) {
	        reportSTAT(this, out);
	    }
	    
	    if (waitMap != null && waitMap.size() > 0) {
	        reportWAIT(this, out);
	    }
	    
	    if (!isTotal && binds != null) {
	        reportBINDS(this, out);	
	    }
	    
	}
	
}
