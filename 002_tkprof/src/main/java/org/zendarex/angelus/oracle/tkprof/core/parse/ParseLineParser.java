/*
 * Turns one PARSE line into a PARSEResult added to the TkprofResult, and ignores lines that do not
 * match PARSE #n:. If filling throws, for example on a non-numeric value, the exception itself is
 * added and printed instead, and the partly filled PARSEResult is dropped.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.PARSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * TKPROF PARSE Line Parser
 */
public class ParseLineParser extends ParserBase{
	/**
	 * 解析PARSE中所有的统计信息（类似PARSE #288:c=0,e=54,p=0,cr=1,cu=0,mis=0,r=0,dep=1,og=4,plh=2847109971,tim=120554846790508）
	 */
	public static void parseParseLine(String hdr,TkprofResult rs) throws Exception {
		if(isSection(hdr, "PARSE[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			PARSEResult pr=new PARSEResult();
			try {
				fillParseResult(hdr, pr);
				// Add to result
				rs.add(pr);
			}catch(Exception e) {
				rs.add(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 填充PARSE中的信息
	 */
	private static void fillParseResult(String s,PARSEResult r) {
		// Splitting on commas, colons and spaces turns "PARSE #288:c=0,e=54,tim=1205" into PARSE,
		// #288, c=0, e=54, tim=1205. The cursor id keeps its leading #.
		String[] t=s.split("[,: ]+");
		for(int i=0;i<t.length;i++) {
			String e=t[i];
			if(e.matches("#[0-9]+")) {
				r.setCursorId(e);
			}else if(e.indexOf("=")>=0) {
				String[] t1=e.split("=");
				// A key with nothing after = gives length 1 and is skipped, as are unknown keys;
				// tim is kept as text and the others are parsed as numbers.
				if(t1.length>1) {
					if(t1[0].compareTo("c")==0) 
						r.setCpuTime(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("e")==0) 
						r.setElapsedTime(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("p")==0) 
						r.setPhysicalBlockReads(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("cr")==0) 
						r.setConsistentBlockReads(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("cu")==0) 
						r.setCurrentBlockCount(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("mis")==0) 
						r.setParseStatus(Integer.parseInt(t1[1]));
					else if(t1[0].compareTo("r")==0) 
						r.setRowCount(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("dep")==0) 
						r.setRecursiveCallDepth(Integer.parseInt(t1[1]));
					else if(t1[0].compareTo("og")==0) 
						r.setOptimizerGoal(Integer.parseInt(t1[1]));
					else if(t1[0].compareTo("plh")==0) 
						r.setPlanHashValue(Long.parseLong(t1[1]));
					else if(t1[0].compareTo("tim")==0)
						r.setTime(t1[1]);
				}
			}
		}
	}
}
