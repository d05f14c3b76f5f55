/*
 * Rewrites SQL text with regular expressions so a statement can be passed to an explain step. It
 * strips cursor declarations and INTO host-variable clauses, and replaces host variables such as
 * ":HV1" inside INSTR, LTRIM/RTRIM, INT, CASE and SELECT-list spans with empty literals or
 * parameter markers. Every method is static, compiles its patterns on each call and follows one
 * loop: copy the text between matches unchanged, append the rewritten match, then copy the tail
 * after the last match. The methods share only the pattern constants below.
 */
package org.zendarex.angelus.explain.db2.resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.base.interfaces.IExported;

public class ExplainHelper implements IExported {

	public final static String STR_INT = "INT";
	public final static String STR_INSTR = "INSTR";
	public final static String STR_LTRIM_RTRIM = "(LTRIM|RTRIM)";
	/**
	 * Allows zero or more whitespace characters; because each keyword pattern carries \b, two
	 * keywords joined by this still need a non-word character between them.
	 */
	public final static String STR_SPACE = "[\\s]*";
	public final static String STR_ROUND_START = "\\(";
	public final static String STR_ROUND_CLOSE = "\\)";
	public final static String STR_CASE = "\\bCASE\\b";
	public final static String STR_WHEN = "\\bWHEN\\b";
	public final static String STR_END = "\\bEND\\b";
	/**
	 * A colon, optional blanks, then a run of word characters, for example ":HV1" or ": HV1".
	 */
	public static final String STR_HOST_VARIABLE = ":[ ]*[\\w-_]+";
	public static final String STR_SELECT = "\\bSELECT\\b";
	public static final String STR_WITH = "\\bWITH\\b";
	public static final String STR_AS = "\\bAS\\b";
	public static final String STR_SET = "\\bSET\\b";
	public static final String STR_FROM = "\\bFROM\\b";
	public static final String STR_DECLARE = "\\bDECLARE\\b";
	public static final String STR_CURSOR = "\\bCURSOR\\b";
	public static final String STR_FOR = "\\bFOR\\b";
	public static final String STR_GLOBAL = "\\bGLOBAL\\b";
	public static final String STR_TEMPORARY = "\\bTEMPORARY\\b";
	public static final String STR_TABLE = "\\bTABLE\\b";
	public static final String STR_INTO = "\\bINTO\\b";

	
	/**
	 * Returns true if the text contains DECLARE GLOBAL TEMPORARY TABLE with whitespace between the
	 * words. The pattern has no case-insensitive flag, so only upper-case keywords match.
	 */
	public static boolean skipDeclareGlobalTemporaryTable(String sqlStmtOrg) {

		Pattern P_TEMP = Pattern
				.compile(STR_DECLARE + ExplainHelper.STR_SPACE + STR_GLOBAL + ExplainHelper.STR_SPACE
						+ STR_TEMPORARY + ExplainHelper.STR_SPACE + STR_TABLE);

		Matcher M_TEMP = P_TEMP.matcher(sqlStmtOrg);

		return M_TEMP.find();
	}
	
	
	// replaces host variables inside INSTR( ... ) with empty string literals
	public static String avoidExplainErrorForZOS_SQLCODE_171(String sqlStmtOrg) {

		String sqlStmt = sqlStmtOrg;
		Pattern P_INSTR = Pattern.compile(STR_INSTR + ExplainHelper.STR_SPACE + STR_ROUND_START, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Pattern P_ROUND_CLOSE = Pattern.compile(STR_ROUND_CLOSE, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

		Matcher M_INSTR = P_INSTR.matcher(sqlStmt);

		int indextStart = 0;
		int indextEnd = sqlStmt.length();
		StringBuffer strbBuffer = new StringBuffer();
		// Each INSTR( match is extended to the first ")" after it; for example "INSTR(NAME, :HV1)
		// > 0" becomes "INSTR(NAME, '') > 0". With a nested call the span ends at the inner ")",
		// so "INSTR(TRIM(:A), :B)" only rewrites ":A".
		while (M_INSTR.find()) {

			// find resumes inside the span just rewritten, so a match that starts before
			// indextStart is skipped and that text is not copied a second time.
			if(indextStart <= M_INSTR.start() ) {

				strbBuffer.append(sqlStmt.substring(indextStart, M_INSTR.start()));

				Matcher M_ROUND_CLOSE = P_ROUND_CLOSE.matcher(sqlStmt.substring(M_INSTR.end()));

				if (M_ROUND_CLOSE.find()) {

					String strTemp = sqlStmt.substring(M_INSTR.start(), M_INSTR.end() + M_ROUND_CLOSE.end());

					String replaceAfterText = strTemp.replaceAll(STR_HOST_VARIABLE, "''");

					strbBuffer.append(replaceAfterText);
					indextStart = M_INSTR.end() + M_ROUND_CLOSE.end();
				}
			}
		}
		// Copies everything after the last rewritten span, or the whole input when nothing
		// matched.
		strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));
		return strbBuffer.toString();
	}

	// strips the "DECLARE ... CURSOR ... FOR" prefix so only the query remains
	public static String avoidExplainDECLARESELECT(String sqlStmtOrg) {
		String sqlStmt = sqlStmtOrg;
		// DOTALL lets the span cross line breaks, and the lazy groups stop at the first CURSOR and
		// the first FOR after it. For example, "DECLARE C1 CURSOR WITH HOLD FOR SELECT A FROM T"
		// becomes " SELECT A FROM T".
		Pattern P_INTO = Pattern
				.compile(STR_DECLARE + "(.*?)" + STR_CURSOR + "(.*?)" + STR_FOR,
						Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

		Matcher M_INTO = P_INTO.matcher(sqlStmt);

		int indextStart = 0;
		int indextEnd = sqlStmt.length();
		StringBuffer strbBuffer = new StringBuffer();

		while (M_INTO.find()) {
			// Only the text before the match is kept; the matched declaration itself is dropped.
			strbBuffer.append(sqlStmt.substring(indextStart, M_INTO.start()));

			M_INTO.group();

			indextStart = M_INTO.end();
		}
		strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

		return strbBuffer.toString();
	}

	// removes "INTO :var ..." clauses up to FROM, keeping the FROM keyword
	public static String avoidExplainINTOVARIABLE(String sqlStmtOrg) {
		String sqlStmt = sqlStmtOrg;
		// At each position the alternatives are tried left to right, so a leading "AS SET" or
		// "SET" is removed together with INTO. Without DOTALL, INTO and FROM must sit on the same
		// line for a match.
		Pattern P_INTO = Pattern
				.compile(STR_AS + STR_SPACE + STR_SET+ STR_SPACE + STR_INTO +STR_SPACE +STR_HOST_VARIABLE+"(.*?)"+STR_FROM+"|"+
							STR_SET+ STR_SPACE + STR_INTO +STR_SPACE +STR_HOST_VARIABLE+"(.*?)"+STR_FROM+"|"+
							STR_INTO +STR_SPACE +STR_HOST_VARIABLE+"(.*?)"+STR_FROM,						
						Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

		Matcher M_INTO = P_INTO.matcher(sqlStmt);

		int indextStart = 0;
		int indextEnd = sqlStmt.length();
		StringBuffer strbBuffer = new StringBuffer();

		while (M_INTO.find()) {
			strbBuffer.append(sqlStmt.substring(indextStart, M_INTO.start()));

			M_INTO.group();

			// The match consumed FROM, so it is written back. For example, "SELECT A, B INTO :HA,
			// :HB FROM T" becomes "SELECT A, B  FROM  T".
			strbBuffer.append(" FROM ");
			indextStart = M_INTO.end();
		}
		strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

		return strbBuffer.toString();
	}
	
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case1(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;
	
			// Lazy span from CASE to the nearest WHEN on the same line, so only host variables in
			// the CASE operand are replaced. For example, "CASE :HV WHEN 1" becomes "CASE '' WHEN
			// 1", while host variables after WHEN stay.
			Pattern P_CASE_WHEN = Pattern.compile(STR_CASE+"(.*?)"+STR_WHEN, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			
			Pattern P_HOST_VARIABLE = Pattern.compile(STR_HOST_VARIABLE , Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Matcher M_CASE_WHEN = P_CASE_WHEN.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			while (M_CASE_WHEN.find()) {
				strbBuffer.append(sqlStmt.substring(indextStart, M_CASE_WHEN.start()));
	
				String strTemp = M_CASE_WHEN.group();
				
				Matcher M_HOST_VARIABLE = P_HOST_VARIABLE.matcher(strTemp);
				
				// The find only decides whether replaceAll runs; a span without host variables
				// comes out the same either way.
				if(M_HOST_VARIABLE.find())
				{					
					strTemp = strTemp.replaceAll(STR_HOST_VARIABLE,"''");
				}
				
				strbBuffer.append(strTemp);
				
				indextStart = M_CASE_WHEN.end();
			}			
			
			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

			return strbBuffer.toString();
		}
		
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case2(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;
				
			// Lazy span from SELECT to the nearest FROM on the same line, so only host variables
			// in the select list become ''. For example, "SELECT :HV1, A FROM T" gives "SELECT '',
			// A FROM T", and host variables in WHERE remain.
			Pattern P_SELECT = Pattern.compile(STR_SELECT+"(.*?)"+STR_FROM, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			
			Pattern P_HOST_VARIABLE = Pattern.compile(STR_HOST_VARIABLE , Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Matcher M_SELECT = P_SELECT.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			while (M_SELECT.find()) {
				strbBuffer.append(sqlStmt.substring(indextStart, M_SELECT.start()));
	
				
				String strTemp = M_SELECT.group();
				
				Matcher M_HOST_VARIABLE = P_HOST_VARIABLE.matcher(strTemp);
				
				if(M_HOST_VARIABLE.find())
				{					
					strTemp = strTemp.replaceAll(STR_HOST_VARIABLE ,"''");
				}
				
				strbBuffer.append(strTemp);
				
				indextStart = M_SELECT.end();
			}
			
			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

			return strbBuffer.toString();
		}
		
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case3(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;
	
			// Same span rule as the INSTR rewrite, running from LTRIM( or RTRIM( to the first ")";
			// for example "RTRIM(:NAME)" becomes "RTRIM('')".
			Pattern P_LTRIM_RTRIM = Pattern.compile(STR_LTRIM_RTRIM 
											+ STR_SPACE +STR_ROUND_START, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Pattern P_ROUND_CLOSE = Pattern.compile(STR_ROUND_CLOSE, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Matcher M_LTRIM_RTRIM = P_LTRIM_RTRIM.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			while (M_LTRIM_RTRIM.find()) {
				
				if(indextStart <= M_LTRIM_RTRIM.start() )
				{
					strbBuffer.append(sqlStmt.substring(indextStart, M_LTRIM_RTRIM.start()));
		
					Matcher M_ROUND_CLOSE = P_ROUND_CLOSE.matcher(sqlStmt.substring(M_LTRIM_RTRIM.end()));
					
					if (M_ROUND_CLOSE.find()) {
						
						String strTemp = sqlStmt.substring(M_LTRIM_RTRIM.start(), M_LTRIM_RTRIM.end() + M_ROUND_CLOSE.end());
						
						String replaceAfterText = strTemp.replaceAll(STR_HOST_VARIABLE,"''");
	      	 
						strbBuffer.append(replaceAfterText);
						indextStart = M_LTRIM_RTRIM.end() + M_ROUND_CLOSE.end();
					}
				}
			}

			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

			return strbBuffer.toString();
		}
		
		// host variables inside INT( ... ) become typed parameter markers
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case4(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;

			Pattern P_INT = Pattern.compile(STR_INT 
								+ STR_SPACE + STR_ROUND_START, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Pattern P_ROUND_CLOSE = Pattern.compile(STR_ROUND_CLOSE, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			
	
			Matcher M_INT = P_INT.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			while (M_INT.find())
			{
				if(indextStart <= M_INT.start() )
				{
					strbBuffer.append(sqlStmt.substring(indextStart, M_INT.start()));

					Matcher M_ROUND_CLOSE = P_ROUND_CLOSE.matcher(sqlStmt.substring(M_INT.end()));
					
					if (M_ROUND_CLOSE.find()) {
						
						String strTemp = sqlStmt.substring(M_INT.start(), M_INT.end() + M_ROUND_CLOSE.end());
						
						
						// Each host variable becomes a typed marker, for example "INT(:HV1)"
						// becomes "INT( CAST(? AS INT) )", so the statement now carries "?"
						// parameters.
						String replaceAfterText = strTemp.replaceAll(STR_HOST_VARIABLE," CAST(? AS INT) ");
						
						strbBuffer.append(replaceAfterText);
						indextStart = M_INT.end() + M_ROUND_CLOSE.end();
					}
				}
			}
	
			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));

			return strbBuffer.toString();
		}
		
		/**
		 * Replaces a whole CASE ... END block with " ? " when a host variable appears between CASE
		 * and the first WHEN after it, and otherwise copies the block unchanged. The block ends at
		 * the first whole-word END anywhere later in the text, even across lines.
		 */
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case1_orig(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;
	
			Pattern P_CASE = Pattern.compile(STR_CASE, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Pattern P_WHEN = Pattern.compile(STR_WHEN, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Pattern P_END = Pattern.compile(STR_END, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Pattern P_HOST_VARIABLE = Pattern.compile(STR_HOST_VARIABLE 
											, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Matcher M_CASE = P_CASE.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			boolean bFind = false;
			while (M_CASE.find()) {
				// A CASE that lies inside a block already emitted is skipped.
				if (M_CASE.start() < indextStart)
					continue;
				strbBuffer.append(sqlStmt.substring(indextStart, M_CASE.start()));
				String strTemp = sqlStmt.substring(M_CASE.end());
	
				Matcher M_WHEN = P_WHEN.matcher(strTemp);
				if (M_WHEN.find()) {
					strTemp = sqlStmt.substring(M_CASE.start(), M_CASE.end() + M_WHEN.end());
					Matcher M_HOST_VARIABLE = P_HOST_VARIABLE.matcher(strTemp);
					if (M_HOST_VARIABLE.find()) {
						bFind = true;
					}
				}
	
				strTemp = sqlStmt.substring(M_CASE.end());
				Matcher M_END = P_END.matcher(strTemp);
				if (M_END.find()) {
					if (bFind)
						strbBuffer.append(" ? ");
					else
						strbBuffer.append(sqlStmt.substring(M_CASE.start(), M_CASE.end() + M_END.end()));
					indextStart = M_CASE.end() + M_END.end();
				}
			}
			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));
	
			return strbBuffer.toString();
		}
	
	
		/**
		 * From each SELECT to the first FROM after it, line breaks allowed, host variables become
		 * " ? " markers rather than ''. For example, "SELECT :A, B FROM T" becomes "SELECT  ? , B
		 * FROM T", and spans with no host variable are copied unchanged.
		 */
		public static String avoidExplainErrorForZOS_SQLCODE_418_Case2_Orig(String sqlStmtOrg) {
			String sqlStmt = sqlStmtOrg;
			Pattern P_SELECT = Pattern.compile(STR_SELECT, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Pattern P_FROM = Pattern.compile(STR_FROM, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Pattern P_HOST_VARIABLE = Pattern.compile(STR_HOST_VARIABLE 
											, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
			Matcher M_SELECT = P_SELECT.matcher(sqlStmt);
	
			int indextStart = 0;
			int indextEnd = sqlStmt.length();
			StringBuffer strbBuffer = new StringBuffer();
			while (M_SELECT.find()) {
				if (M_SELECT.start() < indextStart)
					continue;
				strbBuffer.append(sqlStmt.substring(indextStart, M_SELECT.start()));
				String strTemp = sqlStmt.substring(M_SELECT.end());
	
				Matcher M_FROM = P_FROM.matcher(strTemp);
				if (M_FROM.find()) {
					strTemp = sqlStmt.substring(M_SELECT.start(), M_SELECT.end() + M_FROM.end());
					Matcher M_HOST_VARIABLE = P_HOST_VARIABLE.matcher(strTemp);
					if (M_HOST_VARIABLE.find()) {
						strTemp = strTemp.replaceAll(STR_HOST_VARIABLE, " ? ");
						strbBuffer.append(strTemp);
					} else {
						strbBuffer.append(sqlStmt.substring(M_SELECT.start(), M_SELECT.end() + M_FROM.end())); 
					} 			
					
					indextStart = M_SELECT.end() + M_FROM.end();
				}
			}
	
			strbBuffer.append(sqlStmt.substring(indextStart, indextEnd));
	
			return strbBuffer.toString();
		}
}
