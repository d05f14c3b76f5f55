/*
 * Turns one PARSE call line into a PARSEResult. The public parse checks the line shape, and the
 * private overload splits the line into the cursor token and key=value pairs. A line of another
 * shape adds nothing. A value that fails number parsing adds the exception to tkprofResult instead
 * of the partly filled result.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.resullt.PARSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * 解析调用
 * 解析 "PARSE #游标号:c=..,e=..,..." 行。
 */
public class PARSEParser extends BaseParser {

	public static void parse(String line, TkprofResult tkprofResult)
			throws Exception {
		if (isSection(line, "PARSE[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			PARSEResult result = new PARSEResult();
			try {
				parse(line, result);
				tkprofResult.add(result);
			} catch (Exception e) {
				tkprofResult.add(e);
				e.printStackTrace();
			}
		}

	}

	private static void parse(String line, PARSEResult result) {
		// Splitting on commas, colons and spaces turns "PARSE #3:c=10,e=25,mis=1" into "PARSE",
		// "#3", "c=10", "e=25", "mis=1". The cursor id keeps its "#".
		String[] temp = line.split("[,: ]+");
		for (int i = 0; i < temp.length; i++) {
			String element = temp[i];
			// #0
			if(element.matches("#[0-9]+")){
				result.setCursorId(element);
			}else{
				// key=value 形式
				if (element.indexOf("=") >= 0) {
					String[] ttmp = element.split("=");

					// A token such as "c=" is skipped, because split drops its trailing empty
					// value. Keys not listed below are ignored, and tim is kept as text.
					if (ttmp.length > 1) {
						if(ttmp[0].compareTo("c")==0){
							result.setCpuTime(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("e")==0){
							result.setElapsedTime(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("p")==0){
							result.setPhysicalBlockReads(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("cr")==0){
							result.setConsistentBlockReads(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("cu")==0){
							result.setCurrentBlockCount(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("mis")==0){
							result.setParseStatus(Integer.parseInt(ttmp[1]));
						}else if (ttmp[0].compareTo("r")==0){
							result.setRowCount(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("dep")==0){
							result.setRecursiveCallDepth(Integer.parseInt(ttmp[1]));
						}else if(ttmp[0].compareTo("og")==0){
							result.setOptimizerGoal(Integer.parseInt(ttmp[1]));
						}else if(ttmp[0].compareTo("plh")==0){
							result.setPlanHashValue(Long.parseLong(ttmp[1]));
						}else if(ttmp[0].compareTo("tim")==0){
							result.setTime(ttmp[1]);
						}
					}

				}
			}
		}
	}

}
