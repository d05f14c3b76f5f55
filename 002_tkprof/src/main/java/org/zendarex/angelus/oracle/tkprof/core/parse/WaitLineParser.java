/*
 * Turns one WAIT line into a WAITResult added to the TkprofResult, taking event name, elapsed
 * time, driver id, byte count, p3, object number and timestamp. Other keys are ignored, and lines
 * not matching WAIT #n: are skipped. An exception while filling is added to the result in place of
 * the WAITResult.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;

public class WaitLineParser extends ParserBase{
	public static void parseWaitLine(String line,TkprofResult rs) throws Exception {
		if(isSection(line, "WAIT[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			WAITResult wr=new WAITResult();
			try {
				fillWaitResult(line, wr);
				// Add to result
				rs.add(wr);
			}catch(Exception e) {
				rs.add(e);
				e.printStackTrace();
			}
		}
	}
	
	private static void fillWaitResult(String s,WAITResult r) {
		String[] t=s.split("[,: ]+");
		for(int i=0;i<t.length;i++) {
			String e=t[i];
			if(e.matches("#[0-9]+")) {
				r.setCursorId(e);
			}else if(e.indexOf("=")>=0) {
				String val=null;
				String[] t1=e.split("=");
				if(t1.length==1) {
					val=t[++i]; // fetch value after token
				}else {
					val=t1[1]; // token value
				}
				// val may be surrounded by ''
				if(val.startsWith("'")&&!val.endsWith("'")) {
					StringBuffer sb=new StringBuffer(val);
					i++;
					for(;i<t.length;i++) {
						if(t[i].endsWith("'")) {
							sb.append(" ");
							sb.append(t[i]);
							break;
						}else {
							sb.append(" ");
							sb.append(t[i]);
						}
					}
					sb.deleteCharAt(0);
					sb.deleteCharAt(sb.length()-1);
					val=sb.toString();
				}
				if(t1[0].compareTo("nam")==0)
					r.setNam(val);
				else if(t1[0].compareTo("ela")==0) 
					r.setElapsedTime(Long.parseLong(val));
				else if(i>0 && t[i-1].compareTo("driver")==0 && t1[0].compareTo("id")==0) 
					r.setP1(Long.parseLong(val));
				else if(t1[0].compareTo("#bytes")==0)
					r.setP2(Long.parseLong(val));
				else if(t1[0].compareTo("p3")==0) 
					r.setP3(Long.parseLong(val));
				else if(t1[0].compareTo("obj#")==0) 
					r.setObjNo(Integer.parseInt(val));
				else if(t1[0].compareTo("tim")==0) 
					r.setTime(val);
			}
		}
	}
}
