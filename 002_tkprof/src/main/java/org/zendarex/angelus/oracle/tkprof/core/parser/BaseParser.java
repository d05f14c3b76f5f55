/*
 * Shared static line tests for the section parsers; each uses String.matches, so the whole line
 * must fit the pattern.
 */
package org.zendarex.angelus.oracle.tkprof.core.parser;

import org.zendarex.angelus.oracle.tkprof.core.BaseInterface;

public class BaseParser implements BaseInterface {
	protected BaseParser() {
	
	}
	
	/**
	 * Matches '*** ERROR SIZE ...' or '*** ERROR FILE NOT FOUND ...', with single spaces inside
	 * the latter.
	 */
	protected static boolean isError(String line) {
		boolean rtn = false;
		if (line.matches("\\*\\*\\*[ ]+ERROR[ ]+(SIZE|FILE NOT FOUND)[ ]+.*"))
			rtn = true;

		return rtn;
	}
	

	
	protected static boolean isErrorSizeOver(String line) {
		boolean rtn = false;
		if (line.matches("\\*\\*\\*[ ]+ERROR[ ]+SIZE[ ]+.*"))
			rtn = true;

		return rtn;
	}

	
	protected static boolean isErrorFileNotFound(String line) {
		boolean rtn = false;
		if (line.matches("\\*\\*\\*[ ]+ERROR[ ]+FILE[ ]+NOT[ ]+FOUND[ ]+.*"))
			rtn = true;
		
		return rtn;
	}
	
	
	protected static boolean isSection(String src,String key) {
		return src.matches(key);
	}
	
	protected static boolean isSeparator(String line) {
		boolean rtn = false;
		
		// Only '=' characters; a line with spaces or other text is not a separator.
		if (line.matches("[=]+"))
			rtn = true;
		
		return rtn;
		
	}
	
	/**
	 * Also true for error lines, so callers test isError first.
	 */
	protected static boolean isIdentifier(String line) {
		boolean rtn = false;

		if (line.matches("\\*\\*\\*[ ]+.*"))
			rtn = true;

		return rtn;
	}
}
