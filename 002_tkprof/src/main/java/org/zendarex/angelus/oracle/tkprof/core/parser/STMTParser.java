/*
 * Gathers one cursor's SQL block into an STMTResult. Lines before the PARSING IN CURSOR header are
 * skipped. The header's fields are parsed, and each following line goes into both the SQL and the
 * full text until END OF STMT. The result is added, with an SQLIDInfo built from the SQL, only
 * when END OF STMT was reached. The returned line is an identifier line for the caller to handle
 * next; otherwise it is null.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;

/**
 * SQL语句部分
 * 从 "PARSING IN CURSOR" 行开始读取SQL文本，直到 "END OF STMT" 行为止。
 */
public class STMTParser extends BaseParser {

	public static String parse(BufferedReader reader, String line,
			TkprofResult tkprofResult) throws Exception {
		String readedLine = null;
		boolean isStmt = false;
		
		StringBuffer text = new StringBuffer();
		StringBuffer stmt = new StringBuffer();
		STMTResult result = new STMTResult();
		do {
			// Once inside the statement, blank lines are kept so the SQL keeps its layout; before
			// the statement, they are skipped.
			if(isStmt || StringUtils.rtrim(line).length()>0){
				// 遇到标识行时结束，交由调用方继续处理该行
				if(isIdentifier(line)){
					readedLine = line;
					break;
				}
				
				// 判断分隔符
				if (isSeparator(line)) {
					readedLine = null;
					break;
				}
				
				// 语句结束
				if(isSection(line, "END[ ]+OF[ ]+STMT.*")){
					isStmt = false;
					readedLine = null;
					
					// text ends with the END OF STMT line and no newline, while stmt holds only
					// the SQL lines, each followed by a newline.
					text.append(line);
					
					result.setSql_stmt(stmt.toString());
					result.setText(text.toString());
					break;
				}
				
				// 读取sql内容
				
				if(isStmt){
					stmt.append(line);
					stmt.append("\n");
					
					text.append(line);
					text.append("\n");
				}else if(isSection(line, "PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*")){
					parse(line, result);
					isStmt = true;
					text.append(line);
					text.append("\n");
				}
				
			}
			
		} while ((line = reader.readLine()) != null);

		if(result.getSql_stmt()!=null){
			SQLIDInfo sqlIdInfo = new SQLIDInfo(result.getSql_stmt());
			if(sqlIdInfo!=null){
				result.setSqlIdInfo(sqlIdInfo);
			}
			
			tkprofResult.add(result);
		}
		
		return readedLine;
	}

	/**
	 * PARSING IN CURSOR #224298747424 
	 * len=281 
	 * dep=1 
	 * uid=64 
	 * oct=3
	 * lid=64 
	 * tim=1064826663374310 
	 * hv=2724312211 
	 * ad='80019adc8'
	 * sqlid='ahh6x1u2khcaf'
	 * @param line
	 */
	private static void parse(String line,STMTResult result) {

		String[] temp = line.split("[,: ]+");
		for (int i = 0; i < temp.length; i++) {
			String element = temp[i];
			// #0
			if(element.matches("#[0-9]+")){
				result.setCursorId(element);
			}else{
				// key=value 形式
				if (element.indexOf("=") >= 0) {
					// Only the listed keys are stored; ad and any other key are ignored, and sqlid
					// keeps its quotes. A bad number here is not caught, so it propagates out of
					// the reading parse.
					String[] ttmp = element.split("=");

					if (ttmp.length > 1) {
						if(ttmp[0].compareTo("len")==0){
							result.setLen(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("dep")==0){
							result.setRecursiveCallDepth(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("uid")==0){
							result.setUid(ttmp[1]);
						}else if (ttmp[0].compareTo("oct")==0){
							result.setOct(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("lid")==0){
							result.setLid(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("tim")==0){
							result.setTime(ttmp[1]);
						}else if (ttmp[0].compareTo("hv")==0){
							result.setHv(Long.parseLong(ttmp[1]));
						}else if (ttmp[0].compareTo("sqlid")==0){
							result.setSqlid(ttmp[1]);
						}
					}
				}
			}
		}
	}

}
