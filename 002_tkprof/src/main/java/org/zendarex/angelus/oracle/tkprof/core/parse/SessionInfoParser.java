/*
 * Reads a run of identifier lines, starting at the line passed in, into one IDENTIFIERResult,
 * skipping blank and timestamp lines. The first non-blank line that is not an identifier stops
 * reading and is returned. An identifier line that is also a separator, or end of input, returns
 * null. The result is always added, even when empty.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.IDENTIFIERConst;
import org.zendarex.angelus.oracle.tkprof.resullt.IDENTIFIERResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * TKPROF Session Info Parser
 */
public class SessionInfoParser extends ParserBase implements IDENTIFIERConst {
	/**
	 * 根据TKPROF执行记录的Session Info, 并解析出结构化信息
	 */
	public static String parseSessionInfo(BufferedReader rdr,String hdr,TkprofResult rs) throws Exception{
		String nhdr=null;
		IDENTIFIERResult ir=new IDENTIFIERResult();
		do {
			if(hdr.trim().length()>0){
				if(!isIdentifier(hdr)){
					nhdr=hdr;
					break;
				}
				if(isSeparator(hdr)){
					nhdr=null;
					break;
				}
				if(isSection(hdr,"\\*\\*\\*[ ]+[0-9- :\\.]+")){
					continue;
				}
				if(isSection(hdr, "\\*\\*\\*[ ]+ACTION[ ]+NAME:.*")){
					// "*** MODULE NAME:(abc) tail" splits into three parts with abc in the middle;
					// with nothing after ")" the trailing empty part is dropped, the length is 2,
					// and nothing is set.
					String[] t=hdr.split("[()]+");
					if(t.length==3)
						ir.setActionName(t[1]);
					continue;
				}
				if(isSection(hdr, "\\*\\*\\*[ ]+MODULE[ ]+NAME:.*")){
					String[] t=hdr.split("[()]+");
					if(t.length==3)
						ir.setModuleName(t[1]);
					continue;
				}
				if(isSection(hdr,"\\*\\*\\*[ ]+SERVICE[ ]+NAME:.*")){
					String[] t=hdr.split("[()]+");
					if(t.length==3)
						ir.setServiceName(t[1]);
					continue;
				}
				if(isSection(hdr, "\\*\\*\\*[ ]+SESSION[ ]+ID:.*")) {
					String[] t=hdr.split("[()]+");
					if(t.length==3)
						ir.setSessionId(t[1]);
					continue;
				}
			}
		}while((hdr=rdr.readLine())!=null);
		
		// Add to result
		rs.add(ir);
		return nhdr;
	}
}
