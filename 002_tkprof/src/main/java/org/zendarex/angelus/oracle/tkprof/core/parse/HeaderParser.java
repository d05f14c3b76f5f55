/*
 * Reads trace header lines, starting at the line passed in, into one HEADResult: the first
 * non-blank line becomes the trace file name, and later lines give version, home, instance, system
 * and node names. An identifier line or any unrecognised line stops reading and is returned to the
 * caller. A separator or end of input returns null. The HEADResult is added only when a version
 * was found.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.HEADConst;
import org.zendarex.angelus.oracle.tkprof.resullt.HEADResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

/**
 * TKPROF Header Parser
 */
public class HeaderParser extends ParserBase implements HEADConst{
	/**
	 * 根据TKPROF执行记录的HEADER, 并解析出结构化信息
	 */
	public static String parseHeader(BufferedReader rdr,String hdr,TkprofResult rs) throws Exception {
		String nhdr=null;
		boolean bflag=true;
		// Always 0 here, so index 1 of each split is the text after the key.
		int ioffset=0;
		HEADResult hr=new HEADResult();
		do {
			if(hdr.trim().length()>0) {
				if(isIdentifier(hdr)) {
					nhdr=hdr;
					break;
				}
				if(isSeparator(hdr)) {
					nhdr=null;
					break;
				}
				if(bflag){
					hr.setTraceFile(hdr);
					bflag=false;
					continue;
				}
				if(isSection(hdr,"Oracle Database .* Release [0-9\\.]+ .*")) {
					// Takes the first token made only of digits and dots, so in "10x Release 1.2.3
					// - y" the token 10x is passed over and 1.2.3 is kept.
					String[] t=hdr.split("[ ]+");
					for(int i=0;i<t.length;i++) {
						if(t[i].matches("[0-9\\.]+")) {
							hr.setOracleVersion(t[i]);
							break;
						}
					}
					continue;
				}
				if(isSection(hdr,"ORACLE_HOME[ ]+=[ ]+.*")) {
					String[] t=hdr.split("[ ]*=[ ]*",2);
					if(t.length>ioffset+1) hr.setOracleHome(t[ioffset+1].trim());
					continue;
				}
				if(isSection(hdr,"Instance name:[ ]+.*")) {
					String[] t=hdr.split(":[ ]+");
					if(t.length>ioffset+1) hr.setInstanceName(t[ioffset+1]);
					continue;
				}
				if(isSection(hdr,"System name:[ ]+.*")) {
					String[] t=hdr.split(":[ ]+");
					if(t.length>ioffset+1) hr.setSystemName(t[ioffset+1]);
					continue;
				}
				if(isSection(hdr,"Node name:[ ]+.*")) {
					String[] t=hdr.split(":[ ]+");
					if(t.length>ioffset+1) hr.setNodeName(t[ioffset+1]);
					continue;
				}
				nhdr=hdr;
				break;
			}
		}while((hdr=rdr.readLine())!=null);
		// Add to result
		if(hr.getOracleVersion()!=null){
			rs.add(hr);
		}
		return nhdr;
	}
}
