/*
 * Reads a trace text line by line and records each recognised entry on one TkprofResult, creating
 * the result when none is passed in. The public parse chooses the charset and wraps the stream.
 * The private loop then classifies each line by regular expression and hands it to a section
 * parser. PARSE, EXEC, FETCH, WAIT, STAT and CLOSE lines are parsed in place. Identifier,
 * statement and bind blocks read further lines themselves and return the line that stopped them,
 * which the loop takes next instead of reading a new one.
 */
package org.zendarex.angelus.oracle.tkprof.core;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.zendarex.angelus.oracle.tkprof.core.parser.BINDSParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.BaseParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.CLOSEParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.EXECParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.FETCHParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.IDENTIFIERParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.PARSEParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.STATParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.STMTParser;
import org.zendarex.angelus.oracle.tkprof.core.parser.WAITParser;
import org.zendarex.angelus.oracle.tkprof.exception.SizeOverException;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.base.interfaces.IExported;

/**
 * Extends BaseParser to use its protected static line tests; it keeps no instance state.
 */
public class TkprofParser extends BaseParser implements BaseInterface,IExported {


	
	/**
	 * The charset comes from the argument first, then the org.zendarex.external.file.charset
	 * property, then the platform default.
	 */
	public static TkprofResult parse(InputStream is,String charset,TkprofResult result) throws Exception {
		BufferedReader reader = null;
		if (charset == null)
			charset = System.getProperty("org.zendarex.external.file.charset");
		
		if (charset == null)
			charset = Charset.defaultCharset().name();

		try {
			reader = new BufferedReader(new InputStreamReader(is,charset));
		} catch (UnsupportedEncodingException e) {
			// The exception is printed, the stream is then read with the platform default, and
			// null is what gets recorded as the charset.
			e.printStackTrace();
			charset = null;
			reader = new BufferedReader(new InputStreamReader(is));
		}
		
		TkprofResult rst = parse(reader,result,null);
		if (rst != null)
			rst.setCharset(charset);
		return rst;
	}

	private static TkprofResult parse(BufferedReader reader,TkprofResult result,HashMap plhStmtMap) throws Exception {
		if (result == null)
			result = new TkprofResult();
		
		String line = null;
		String readedLine = null;
		try {
			for (;;) {
				// readedLine holds a line a block parser already read; taking it first keeps that
				// line from being lost.
				if (readedLine != null) {
					line = readedLine;
					readedLine = null;
				} 
				else {
					line = reader.readLine();
				}
	
				if (line == null)
					break;
				
				// a line ending with the marker continues on the next line
				if (line.endsWith("*** NL ***")) {
					// Example: 'abc*** NL ***' followed by 'def' becomes 'abcdef'; only the one
					// following line is joined.
					line = line.substring(0,line.length()-"*** NL ***".length());
					String readed =	reader.readLine();
					if (readed != null)
						line += readed;
				}
				
				if (line.trim().length() == 0)
					continue;
				
				// Error lines are tested before isIdentifier because they also begin with '*** '
				// and would otherwise go to the identifier parser.
				if (isError(line)) {
					if (isErrorSizeOver(line)) {
						throw new SizeOverException(line);
					}
					else if (isErrorFileNotFound(line)) {
						throw new FileNotFoundException(line);
					}
	
					throw new Exception(line);
				}
				
				if (isSeparator(line))
					continue;
				
				if (isIdentifier(line)) {
					readedLine = IDENTIFIERParser.parse(reader, line, result);
				}
				else if (line.matches("PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*")) {
					readedLine = STMTParser.parse(reader, line, result);
				}
				else if (isSection(line,"PARSE[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					// These records fit on one line, so nothing is read ahead and the next pass
					// reads a fresh line.
					PARSEParser.parse(line,result);
					readedLine = null;
				}
				else if (isSection(line,"EXEC[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					EXECParser.parse(line,result);
					readedLine = null;					
				}
				else if (isSection(line,"FETCH[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					FETCHParser.parse(line,result);
					readedLine = null;					
				}
				else if (isSection(line,"WAIT[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					WAITParser.parse(line,result);
					readedLine = null;					
				}
				else if (isSection(line,"STAT[ ]+#[0-9]+[ ]+.*")) {
					STATParser.parse(line,result);
					readedLine = null;					
				}
				else if (isSection(line,"CLOSE[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					CLOSEParser.parse(line,result);
					readedLine = null;					
				}
				else if (isSection(line,"BINDS[ ]+#[0-9]+[ ]*:[ ]*.*")) {
					// The bind block consumes its indented lines and returns the line that ended
					// it, or null at end of input; lines that match no pattern above are dropped.
					readedLine = BINDSParser.parse(reader,line,result);
				}
			}
		} catch (Exception e) {
			// Failures reach the caller unchanged, so trim is skipped and no result is returned.
			throw e;
		}
		
		if (result != null)
			result.trim();
		
		return result;
	}
}
