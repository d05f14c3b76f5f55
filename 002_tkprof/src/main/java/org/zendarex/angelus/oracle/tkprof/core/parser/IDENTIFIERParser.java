/*
 * Collects the "***" header lines of a trace section into one IDENTIFIERResult, starting with the
 * line the caller has already read and then pulling more lines from the reader. Blank lines and
 * timestamp lines are skipped, and the action, module, service and session values are copied out
 * of their parentheses. The result is added to tkprofResult whenever the loop ends without an
 * exception. The returned line is the first one isIdentifier rejects, handed back for the caller
 * to dispatch; it is null after a separator or at end of input.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.IDENTIFIERConst;
import org.zendarex.angelus.oracle.tkprof.resullt.IDENTIFIERResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * 頭部標識
 * 解析以 "***" 开头的标识行（ACTION NAME、MODULE NAME、SERVICE NAME、SESSION ID），
 * 遇到非标识行或分隔符时结束。
 */
public class IDENTIFIERParser extends BaseParser implements
		IDENTIFIERConst {

	public static String parse(BufferedReader reader, String line,
			TkprofResult tkprofResult) throws Exception {
		String readedLine = null;
		IDENTIFIERResult result = new IDENTIFIERResult();
		do {
			// 忽略空行
			if (line.trim().length() > 0) {
				// 非标识行时结束，交由调用方继续处理该行
				if (!isIdentifier(line)) {
					readedLine = line;
					break;
				}
				// 判断分隔符
				if (isSeparator(line)) {
					readedLine = null;
					break;
				}
				// 追蹤时间行不处理
				if(isSection(line, "\\*\\*\\*[ ]+[0-9- :\\.]+")){

				}else if(isSection(line, "\\*\\*\\*[ ]+ACTION[ ]+NAME:.*")){
					// Splitting on parentheses turns "*** MODULE NAME:(app) 12.3" into three
					// parts, so temp[1] is "app". With nothing after ")", split drops the trailing
					// empty part, the length is 2 and the field stays unset.
					String[] temp = line.split("[()]+");
					if(temp.length==3){
						result.setActionName(temp[1]);
					}
				}else if(isSection(line, "\\*\\*\\*[ ]+MODULE[ ]+NAME:.*")){
					String[] temp = line.split("[()]+");
					if(temp.length==3){
						result.setModuleName(temp[1]);
					}
				}else if(isSection(line, "\\*\\*\\*[ ]+SERVICE[ ]+NAME:.*")){
					String[] temp = line.split("[()]+");
					if(temp.length==3){
						result.setServiceName(temp[1]);
					}
				}else if(isSection(line, "\\*\\*\\*[ ]+SESSION[ ]+ID:.*")){
					String[] temp = line.split("[()]+");
					if(temp.length==3){
						result.setSessionId(temp[1]);
					}
				}
			}
			
		} while ((line = reader.readLine()) != null);
		tkprofResult.add(result);
		return readedLine;
	}

}
