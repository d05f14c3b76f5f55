/*
 * Parses one CLOSE line into a CLOSEResult and adds it to the result. If a number fails to parse,
 * the exception is recorded on the result instead and the line adds no entry.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.resullt.CLOSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class CLOSEParser extends BaseParser {
	
	public static void parse(String line, TkprofResult tkprofResult) throws Exception {
		// The pattern is checked again here, so a line that doesn't match adds nothing.
		if (isSection(line,"CLOSE[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			CLOSEResult result = new CLOSEResult();
			try {
				parse(line,result);
				tkprofResult.add(result);
			}
			catch (Exception e) {
				tkprofResult.add(e);
				e.printStackTrace();				
			}			
		}
	}
	
	private static void parse(String line,CLOSEResult result) {
		// Example: 'CLOSE #5:c=0,e=3,dep=0,type=3,tim=900' splits into 'CLOSE', '#5', 'c=0',
		// 'e=3', 'dep=0', 'type=3', 'tim=900'; tim is kept as text, the rest are parsed as
		// numbers.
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
					else if (ttmp[0].compareTo("dep") == 0) {
						result.setRecursiveCallDepth(Integer.parseInt(ttmp[1]));
					}
					else if (ttmp[0].compareTo("type") == 0) {
						result.setType(Integer.parseInt(ttmp[1]));
					}
					else if (ttmp[0].compareTo("tim") == 0) {
						result.setTime(ttmp[1]);
					}						
				}				
			}
		}			
	}
}
