/*
 * Collects one SQL statement block: a PARSING IN CURSOR line, whose attributes fill an STMTResult,
 * then the statement text up to END OF STMT. An identifier line stops reading and is returned. A
 * separator, END OF STMT or end of input returns null. The STMTResult, with an SQLIDInfo built
 * from its text, is added only when END OF STMT was reached, because only then is sql_stmt set.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;

public class SqlStmtParser extends ParserBase{
	public static String parseSqlStmt(BufferedReader rdr,String hdr,TkprofResult rs) throws Exception {
		String nhdr=null;
		// True only while statement text is being collected, between the PARSING IN CURSOR line
		// and END OF STMT.
		boolean bflag=false;
		StringBuffer sbRawContent=new StringBuffer(); // Raw sql content
		StringBuffer sbContent=new StringBuffer(); // Pure SQL content
		STMTResult stmtr=new STMTResult();
		do{
			// Blank lines are skipped only outside the statement, so blank lines within the SQL
			// text are kept.
			if(!bflag && StringUtils.rtrim(hdr).length()<=0) continue;
			if(isIdentifier(hdr)){
				nhdr=hdr;
				break;
			}
			if(isSeparator(hdr)){
				nhdr=null;
				break;
			}
			
			// For "PARSING IN CURSOR #5 len=8 ...", then "select 1", then "END OF STMT", sql_stmt
			// becomes "select 1\n" and text holds all three lines, the last without a newline.
			if(isSection(hdr, "END[ ]+OF[ ]+STMT.*")){
				bflag=false;
				nhdr=null;
				sbRawContent.append(hdr);
				stmtr.setSql_stmt(sbContent.toString());
				stmtr.setText(sbRawContent.toString());
				break;
			}
			if(bflag){ // Collect SQL statements
				sbContent.append(hdr);
				sbContent.append("\n");
				sbRawContent.append(hdr);
				sbRawContent.append("\n");
				continue;
			}
			if(isSection(hdr, "PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*")){
				fillStmtResult(hdr, stmtr);
				bflag=true;
				sbRawContent.append(hdr);
				sbRawContent.append("\n");
				continue;
			}
		}while((hdr=rdr.readLine())!=null);
		
		if(stmtr.getSql_stmt()!=null){
			SQLIDInfo si=new SQLIDInfo(stmtr.getSql_stmt());
			if(si!=null){
				stmtr.setSqlIdInfo(si);
			}
			rs.add(stmtr);
		}
		return nhdr;
	}
	
	private static void fillStmtResult(String s,STMTResult r) {
		// A bad numeric value throws from here uncaught and leaves parseSqlStmt.
		String[] t=s.split("[,: ]+");
		for(int i=0;i<t.length;i++) {
			String e=t[i];
			if(e.matches("#[0-9]+")){
				r.setCursorId(e);
			}else if(e.indexOf("=")>=0) {
				String[] t1=e.split("=");
				if(t1.length>1) {
					if(t1[0].compareTo("len")==0)
						r.setLen(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("dep")==0)
						r.setRecursiveCallDepth(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("uid")==0) 
						r.setUid(t1[1]);
					else if(t1[0].compareTo("oct")==0) 
						r.setOct(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("lid")==0) 
						r.setLid(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("tim")==0) 
						r.setTime(t1[1]);
					else if(t1[0].compareTo("hv")==0)
						r.setHv(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("sqlid")==0)
						r.setSqlid(t1[1]);
				}
			}
		}
	}
}
