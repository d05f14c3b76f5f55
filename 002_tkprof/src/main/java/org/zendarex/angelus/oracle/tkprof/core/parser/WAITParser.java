/*
 * Parses one WAIT event line into a WAITResult. The line is split into tokens, and the event name,
 * elapsed time, three parameters, object number and time are filled from the key=value pairs.
 * Lines of another shape add nothing, and number parsing failures are recorded in tkprofResult
 * instead of the result.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;

/**
 * 等待事件
 * 解析 "WAIT #游标号: nam='...' ela= .. driver id=.. #bytes=.. p3=.. obj#=.. tim=.." 行。
 */
public class WAITParser extends BaseParser {
	
	public static void parse(String line, TkprofResult tkprofResult) throws Exception{
		if (isSection(line, "WAIT[ ]+#[0-9]+[ ]*:[ ]*.*")) {
			WAITResult result = new WAITResult();
			try {
				parse(line, result);
				tkprofResult.add(result);
			} catch (Exception e) {
				tkprofResult.add(e);
				e.printStackTrace();
			}
		}
	}
	

	private static void parse(String line, WAITResult result) {
		String[] temp = line.split("[,: ]+");
		for (int i = 0; i < temp.length; i++) {
			String element = temp[i];
			// #0
			if(element.matches("#[0-9]+")){
				result.setCursorId(element);
			}else{
				// key=value 形式
				if (element.indexOf("=") >= 0) {
					String value = null;
					String[] ttmp = element.split("=");

					// As with "ela= 120", a key ending in "=" takes the next token as its value,
					// and i skips that token.
					if (ttmp.length == 1) {
						i++;
						value = temp[i];
					}else{
						value = ttmp[1];
					}
					
					// 引号包围且含空格的值被拆成多段，需拼接回来并去掉引号
					if((value.startsWith("'") && !value.endsWith("'"))){
						StringBuffer sbValue = new StringBuffer(value);
						for (i=i+1;i<temp.length;i++){
							if(temp[i].endsWith("'")){
								sbValue.append(" ");
								sbValue.append(temp[i]);
								break;
							}else{
								sbValue.append(" ");
								sbValue.append(temp[i]);
							}
						}
						sbValue.deleteCharAt(0);
						sbValue.deleteCharAt(sbValue.length()-1);
						value = sbValue.toString();
					}
					
					if(ttmp[0].compareTo("nam")==0){
						result.setNam(value);
					}else if (ttmp[0].compareTo("ela")==0){
						result.setElapsedTime(Long.parseLong(value));
					}else if (i>0 && temp[i-1].compareTo("driver")==0 && ttmp[0].compareTo("id")==0){
						result.setP1(Long.parseLong(value));
					}else if (ttmp[0].compareTo("#bytes")==0){
						result.setP2(Long.parseLong(value));
					}else if (ttmp[0].compareTo("p3")==0){
						result.setP3(Long.parseLong(value));
					}else if (ttmp[0].compareTo("obj#")==0){
						result.setObjNo(Integer.parseInt(value));
					}else if (ttmp[0].compareTo("tim")==0){
						result.setTime(value);
					}
				}
			}
		}
	}
	
}
