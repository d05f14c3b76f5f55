/*
 * Parses one STAT plan line into a STATResult. The line is split into tokens, and key=value pairs
 * fill the row fields. The quoted op value, which the split breaks apart, is joined back and
 * handed to opParser, which takes the operator name before the parentheses and the statistics
 * inside them. Number parsing failures are recorded in tkprofResult in place of the result.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.resullt.STATResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * 执行计划
 * 解析 "STAT #游标号 id=.. cnt=.. pid=.. pos=.. obj=.. op='...'" 行。
 */
public class STATParser extends BaseParser {
	
	public static void parse(String line, TkprofResult tkprofResult) throws Exception{
		if (isSection(line, "STAT[ ]+#[0-9]+[ ]+.*")) {
			STATResult result = new STATResult();
			try {
				parse(line, result);
				tkprofResult.add(result);
			} catch (Exception e) {
				tkprofResult.add(e);
				e.printStackTrace();
			}
		}
	}
	

	private static void parse(String line, STATResult result) {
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

					// A token ending in "=" loses its empty value in split, so the value is taken
					// from the next token, and i moves past that token so it is not read again as
					// a key.
					if (ttmp.length == 1) {
						i++;
						value = temp[i];
					}else{
						value = ttmp[1];
					}
					
					// 引号包围且含空格的值被拆成多段，需拼接回来并去掉引号
					if((value.startsWith("'") && !value.endsWith("'"))){
						StringBuffer sbValue = new StringBuffer(value);
						sbValue.deleteCharAt(0);
						for (i=i+1;i<temp.length;i++){
							if(temp[i].endsWith("'")){
								sbValue.append(" ");
								sbValue.append(temp[i]);
								sbValue.deleteCharAt(sbValue.length()-1);
								break;
							}else{
								sbValue.append(" ");
								sbValue.append(temp[i]);
							}
						}
						value = sbValue.toString();
					}
					
					if(ttmp.length>0){
						if(ttmp[0].compareTo("id")==0){
							result.setId(Long.parseLong(value));
						}else if (ttmp[0].compareTo("cnt")==0){
							result.setRowCount(Long.parseLong(value));
						}else if (ttmp[0].compareTo("pid")==0){
							result.setParentId(Long.parseLong(value));
						}else if (ttmp[0].compareTo("pos")==0){
							result.setPos(Long.parseLong(value));
						}else if (ttmp[0].compareTo("obj")==0){
							result.setObjectId(Long.parseLong(value));
						}else if(ttmp[0].compareTo("op")==0){
							result.setOp(value);
							opParser(result,value);
						}
					}
				}
			}
		}
		
	}
	

	private static void opParser(STATResult result, String operator){
		// Splitting on parentheses gives "SORT AGGREGATE " and "cr=3 time=120 us". The first part,
		// trimmed, is the operator; the second is split on spaces into statistics.
		String[] temp = operator.split("[()]+");
		result.setOperator(temp[0].trim());
		if(temp.length>1){
			
			temp = temp[1].split("[ ]+");
			for (int i = 0; i < temp.length; i++) {
				String element = temp[i];
				// key=value 形式
				if (element.indexOf("=") >= 0) {
					String value = null;
					String[] ttmp = element.split("=");

					if (ttmp.length == 1) {
						i++;
						value = temp[i];
					}else{
						value = ttmp[1];
					}
					
					if(ttmp[0].compareTo("time")==0){
						long time = Long.parseLong(value);
						long timeValue = 0L;
						// 处理单位，换算为微秒
						if (i + 1 < temp.length && temp[i+1].indexOf("=") < 0) {
							i++;
							String unit = temp[i];
							if(unit.equalsIgnoreCase("s")|| unit.equalsIgnoreCase("sec")){
								timeValue = time * 1000000L;
							}
							if(unit.equalsIgnoreCase("cs")|| unit.equalsIgnoreCase("csec")){
								timeValue = time * 10000L;
							}
							if(unit.equalsIgnoreCase("ms")|| unit.equalsIgnoreCase("msec")){
								timeValue = time * 1000L;
							}
							if(unit.equalsIgnoreCase("us")|| unit.equalsIgnoreCase("usec")){
								timeValue = time;
							}
							result.setTimeUnit(unit);
							result.setTimeValue(timeValue);
						}else{
							result.setTimeValue(Long.parseLong(value));
						}
						result.setTime(value);
					}else if(ttmp[0].compareTo("cr")==0){
						result.setConsistentBlockReads(Long.parseLong(value));
					}else if(ttmp[0].compareTo("pr")==0){
						result.setPhysicalBlockReads(Long.parseLong(value));
					}else if(ttmp[0].compareTo("pw")==0){
						result.setPhysicalBlockWrites(Long.parseLong(value));
					}else if(ttmp[0].compareTo("cost")==0){
						result.setCost(Long.parseLong(value));
					}else if(ttmp[0].compareTo("size")==0){
						result.setSize(Long.parseLong(value));
					}else if(ttmp[0].compareTo("card")==0){
						result.setCard(Long.parseLong(value));
					}
				}
			}
		}
	}
	
}
