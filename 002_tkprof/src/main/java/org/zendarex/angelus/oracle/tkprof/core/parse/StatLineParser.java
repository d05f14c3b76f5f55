/*
 * Turns one STAT line into a STATResult. Key=value tokens give id, row count, parent id, position
 * and object id. The quoted op value is reassembled, then split into an operator name and its
 * bracketed figures: reads, writes, time, cost, size and card. Lines not matching STAT #n are
 * ignored. Any exception while filling is added to the result and printed in place of the
 * STATResult.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.STATResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class StatLineParser extends ParserBase{
	public static void parseStatLine(String line,TkprofResult rs) throws Exception {
		if(isSection(line, "STAT[ ]+#[0-9]+[ ]+.*")) {
			STATResult sr=new STATResult();
			try {
				fillStatResult(line, sr);
				rs.add(sr);
			}catch(Exception e) {
				rs.add(e);
				e.printStackTrace();
			}
		}
	}
	
	private static void fillStatResult(String line,STATResult sr) {
		String[] t=line.split("[,: ]+");
		for(int i=0;i<t.length;i++) {
			String e=t[i];
			if(e.matches("#[0-9]+")) {
				sr.setCursorId(e);
			}else if(e.indexOf("=")>=0) { // param such as "id" and "cnt"
				String val=null;
				String[] t1=e.split("=");
				// A key ending in = takes its value from the next token, as in "id= 1", and i
				// moves past that token.
				if(t1.length==1) {
					val=t[++i]; // fetch value after token
				}else {
					val=t1[1]; // token value
				}
				// val may be surrounded by ''
				if(val.startsWith("'")&&!val.endsWith("'")) {
					StringBuffer sb=new StringBuffer(val);
					sb.deleteCharAt(0);
					i++;
					for(;i<t.length;i++) {
						if(t[i].endsWith("'")) {
							sb.append(" ");
							sb.append(t[i]);
							sb.deleteCharAt(sb.length()-1);
							break;
						}else {
							sb.append(" ");
							sb.append(t[i]);
						}
					}
					val=sb.toString();
				}
				if(t1.length>0) {
					if(t1[0].compareTo("id")==0)
						sr.setId(Long.parseLong(val));
					else if(t1[0].compareTo("cnt")==0) 
						sr.setRowCount(Long.parseLong(val));
					else if(t1[0].compareTo("pid")==0) 
						sr.setParentId(Long.parseLong(val));
					else if(t1[0].compareTo("pos")==0) 
						sr.setPos(Long.parseLong(val));
					else if(t1[0].compareTo("obj")==0) 
						sr.setObjectId(Long.parseLong(val));
					else if(t1[0].compareTo("op")==0) {
						sr.setOp(val);
						fillOperatorDetails(sr, val);
					}
				}
			}
		}
	}
	
	private static void fillOperatorDetails(STATResult sr,String op) {
		// "SORT AGGREGATE (cr=7 time=40 us)" gives operator SORT AGGREGATE and the figures part;
		// text after a second bracket group is not read.
		String[] t=op.split("[()]+");
		sr.setOperator(t[0].trim());
		if(t.length>1) {
			String[] t1=t[1].split("[ ]+");
			for(int i=0;i<t1.length;i++) {
				String e=t1[i];
				if(e.indexOf("=")>=0) {
					String val=null;
					String[] t2=e.split("=");
					if(t2.length==1) {
						val=t1[++i]; // fetch value after token
					}else {
						val=t2[1]; // token value
					}
					if(t2[0].compareTo("time")==0) {
						// e.g. time=18910 us (cost=24 size=2307 card==78)
						long ltm=Long.parseLong(val);
						long tm=0;
						// A following token without = is the unit, and the value is converted to
						// microseconds: time=5 ms gives 5000, time=2 s gives 2000000, and an
						// unknown unit gives 0. Without a unit the number is stored as it is. A
						// time token at the end makes t1[i+1] throw, which parseStatLine catches.
						if(t1[i+1].indexOf("=")<0) { // time followed by a unit
							String unit=t1[++i];
							if(unit.equalsIgnoreCase("s")||unit.equalsIgnoreCase("sec")) {
								tm=ltm*1000000;
							}
							if(unit.equalsIgnoreCase("cs")||unit.equalsIgnoreCase("csec")) {
								tm=ltm*10000;
							}
							if(unit.equalsIgnoreCase("ms")||unit.equalsIgnoreCase("msec")) {
								tm=ltm*1000;
							}
							if(unit.equalsIgnoreCase("us")||unit.equalsIgnoreCase("usec")) {
								tm=ltm;
							}
							sr.setTimeUnit(unit);
							sr.setTimeValue(tm);
						}else {
							sr.setTimeValue(Long.parseLong(val));
						}
						sr.setTime(val);
					}else if(t2[0].compareTo("cr")==0) { // explain plan with stats
						sr.setConsistentBlockReads(Long.parseLong(val));
					}else if(t2[0].compareTo("pr")==0) {
						sr.setPhysicalBlockReads(Long.parseLong(val));
					}else if(t2[0].compareTo("pw")==0) {
						sr.setPhysicalBlockWrites(Long.parseLong(val));
					}else if(t2[0].compareTo("cost")==0) {
						sr.setCost(Long.parseLong(val));
					}else if(t2[0].compareTo("size")==0) {
						sr.setSize(Long.parseLong(val));
					}else if(t2[0].compareTo("card")==0) {
						sr.setCard(Long.parseLong(val));
					}
				}
			}
		}
	}
}
