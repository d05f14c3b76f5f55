/*
 * Builds a FETCHResult from one FETCH line, read with the same keys as EXEC lines, and adds it to
 * the result. Splitting on commas, colons and spaces leaves '#n' and key=value tokens; an empty
 * value such as 'r=' is skipped.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.resullt.FETCHResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class FETCHParser extends BaseParser {
	
	public static void parse(String line, TkprofResult tkprofResult) throws Exception {
		if (isSection(line,"FETCH[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			FETCHResult result = new FETCHResult();
			try {
				parse(line,result);
				// Added only after every field parsed; a NumberFormatException from a value like
				// 'c=abc' lands in the catch, where the exception itself is added instead.
				tkprofResult.add(result);
			}
			catch (Exception e) {
				tkprofResult.add(e);
				e.printStackTrace();
			}			
		}
	}
	
	private static void parse(String line,FETCHResult result) {
		// Example: 'FETCH #7:c=0,e=40,p=2,cr=5,cu=0,mis=0,r=10,dep=0,og=1,tim=500' gives cursor
		// '#7', two physical reads, five consistent reads and ten rows.
		String[] temp = line.split("[,: ]+");
		for (int i = 0; i < temp.length; i++) {
			String element = temp[i];
			if (element.matches("#[0-9]+")) {
				result.setCursorId(element);
			}
			else if (element.indexOf("=") >= 0) {
				String[] ttmp = element.split("=");
				if (ttmp.length > 1) {
					if (ttmp[0].compareTo("c") == 0) {
						result.setCpuTime(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("e") == 0) {
						result.setElapsedTime(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("p") == 0) {
						result.setPhysicalBlockReads(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("cr") == 0) {
						result.setConsistentBlockReads(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("cu") == 0) {
						result.setCurrentBlockCount(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("mis") == 0) {
						result.setParseStatus(Integer.parseInt(ttmp[1]));
					}
					else if (ttmp[0].compareTo("r") == 0) {
						result.setRowCount(Long.parseLong(ttmp[1]));
					}
					else if (ttmp[0].compareTo("dep") == 0) {
						result.setRecursiveCallDepth(Integer.parseInt(ttmp[1]));
					}
					else if (ttmp[0].compareTo("og") == 0) {
						result.setOptimizerGoal(Integer.parseInt(ttmp[1]));
					}
					else if (ttmp[0].compareTo("tim") == 0) {
						result.setTime(ttmp[1]);
					}	
				}
			}
		}			
	}		
}
