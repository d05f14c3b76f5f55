/*
 * Reads the header block at the top of a trace. The first non-blank line is kept as the trace file
 * name; later lines give version, ORACLE_HOME, instance, system and node. An identifier line or
 * any unrecognised line stops the block and is returned to the caller, while a separator stops it
 * and is consumed. The header is added only if a version was found.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.HEADConst;
import org.zendarex.angelus.oracle.tkprof.resullt.HEADResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class HEADParser extends BaseParser implements HEADConst {


	public static String parse(BufferedReader reader, String line,
			TkprofResult tkprofResult) throws Exception {

		String readedLine = null;
		boolean isFirst = true;

		HEADResult result = new HEADResult();
		do {
			if (line.trim().length() > 0) {
				if (isIdentifier(line)) {
					readedLine =  line;
					break;
				}
				if (isSeparator(line)) {
					readedLine = null;
					break;
				}

				if (isFirst) {				
					result.setTraceFile(line);
					isFirst = false;
				} else {
					if (isSection(line,"Oracle Database .* Release [0-9\\.]+ .*")) {
						String[] temp = line.split("[ ]+");
						for (int i = 0; i < temp.length; i++) {
							// For 'Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 -
							// Production' the first token made only of digits and dots,
							// '19.0.0.0.0', is taken; '19c' does not match.
							if (temp[i].matches("[0-9\\.]+")) {
								result.setOracleVersion(temp[i]);
								break;
							}
						}
					}
					else if (isSection(line,"ORACLE_HOME[ ]+=[ ]+.*")) {
						// Limit 2 keeps any later '=' in the path; the value is trimmed.
						String[] temp = line.split("[ ]*=[ ]*", 2);
						if ( temp.length >= 2 )
							result.setOracleHome(temp[1].trim());
					} else if (isSection(line,"Instance name:[ ]+.*")) {
						String[] temp = line.split(":[ ]+");
						if ( temp.length >= 2 )
							result.setInstanceName(temp[1]);
					} else if (isSection(line,"System name:[ ]+.*")) {
						String[] temp = line.split(":[ ]+");
						if ( temp.length >= 2 )
							result.setSystemName(temp[1]);
					} else if (isSection(line,"Node name:[ ]+.*")) {
						String[] temp = line.split(":[ ]+");
						if ( temp.length >= 2 )
							result.setNodeName(temp[1]);
					}
					else {
						readedLine = line;
						break;
					}
				}
			}
			line = reader.readLine();
		} while (line != null);

		if (result.getOracleVersion() != null)
			tkprofResult.add(result);
		return readedLine;
	}
}
