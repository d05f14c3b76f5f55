/*
 * Collects one BINDS block. The header line gives the cursor id, each indented 'Bind#n' line opens
 * a child entry, and the indented lines after it fill that child. The block ends at the first
 * unindented line or at end of input, and the parent with its children is added to the result
 * either way.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.BINDConst;
import org.zendarex.angelus.oracle.tkprof.resullt.BINDSResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.Utils;

public class BINDSParser extends BaseParser implements BINDConst {
	


	public static String parse(BufferedReader reader, String line,
			TkprofResult tkprofResult) throws Exception {

		String readedLine = null;
		BINDSResult result = new BINDSResult();
		BINDSResult child = null;

		
		do {
			if (line.trim().length() > 0) {
				if (isSection(line,"BINDS[ ]+#[0-9]+[ ]*:[ ]*.*")) {	
					String[] temp = line.split("[: ]+");
					for (int i = 0; i < temp.length; i++) {
						String element = temp[i];
						if (element.matches("#[0-9]+")) {
							result.setCursorId(element);
						} 
					}
				}
				else {
					// Unindented lines, such as a separator or the next record, end the block and
					// are handed back unconsumed.
					if (!line.startsWith(" ")) {
						readedLine =  line;
						break;
					}
					
					if (isSeparator(line)) {
						readedLine = null;
						break;
					}		
					
					if (isSection(line, "[ ]+Bind#[0-9]+.*")) {	
						child = new BINDSResult();
						// Each child copies the parent's cursor id, so every bind carries it as
						// well.
						child.setCursorId(result.getCursorId());
						result.addChild(child);
						
						String[] temp = line.split("#");
						if (temp.length >= 2) {
							// For '  Bind#2' the split gives '2', so argno is 2; -1 is passed as
							// the default.
							child.setArgno(Utils.getIntValue(temp[1], -1));
						}						
					}
					else {
						// Attribute lines go to the child opened by the latest Bind# line.
						parse(line,child);
					}
				}
			}
			
			line = reader.readLine();
		} while(line != null);	
		
		tkprofResult.add(result);
		
		return readedLine;
	}


	private static void parse(String line, BINDSResult child) {
		String[] temp = line.split("[ ]+");
		
		// A value line is handled as a whole because the value can contain spaces. Everything
		// after the first '=' is stored, trimmed.
		if (!line.matches("[ ]+value[ ]*=[ ]*.*")) {
		
			// Example: '  oacdty=01 mxl=32(20) pre=' splits into '', 'oacdty=01', 'mxl=32(20)',
			// 'pre='; oacdty gets '01', mxl keeps '32(20)' as text, and 'pre=' is skipped because
			// nothing follows the '='.
			for (int i = 0; i < temp.length; i++) {
				String element = temp[i];
				if (element.indexOf("=") >= 0) {
					String[] ttmp = element.split("=");
					if (ttmp.length > 1) {
						if (ttmp[0].compareTo("oacdty") == 0) {
							child.setOacdty(ttmp[1]);
						} else if (ttmp[0].compareTo("mxl") == 0) {
							child.setMxl(ttmp[1]);
						} else if (ttmp[0].compareTo("mxlc") == 0) {
							child.setMxlc(ttmp[1]);
						} else if (ttmp[0].compareTo("mal") == 0) {
							child.setMal(ttmp[1]);
						} else if (ttmp[0].compareTo("scl") == 0) {
							child.setScl(ttmp[1]);
						} else if (ttmp[0].compareTo("pre") == 0) {
							child.setPre(ttmp[1]);
						} else if (ttmp[0].compareTo("oacflg") == 0) {
							child.setOacflg(ttmp[1]);
						} else if (ttmp[0].compareTo("fl2") == 0) {
							child.setFl2(ttmp[1]);
						} else if (ttmp[0].compareTo("frm") == 0) {
							child.setFrm(ttmp[1]);
						} else if (ttmp[0].compareTo("csi") == 0) {
							child.setCsi(ttmp[1]);
						} else if (ttmp[0].compareTo("siz") == 0) {
							child.setSiz(ttmp[1]);
						} else if (ttmp[0].compareTo("off") == 0) {
							// Unknown keys are ignored; a repeated key overwrites the earlier
							// value.
							child.setOff(ttmp[1]);
						} 
					}				
				}
			}
		}
		else {
			String[] ttmp = line.split("=", 2);
			if (ttmp.length > 1) {
				child.setValue(ttmp[1].trim());
			}	
		}
		
	}	
}
