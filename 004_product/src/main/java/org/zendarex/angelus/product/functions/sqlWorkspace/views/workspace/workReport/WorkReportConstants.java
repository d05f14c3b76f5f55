/*
 * Builds one HTML work report string from a WorkReportModel by filling HTML fragment templates
 * whose placeholders are written as $NAME$. getWorkReportHTML appends the fragments to a single
 * buffer in a fixed order: head with charset, a style block with font names, title and creation
 * time, a DB connection table, an index of work windows that links to anchors, then one detail
 * section per window with memo, bind values, SQL text and trace or plan output, then the closing
 * tags. Each template field is a non-final public static, so reassigning one changes every later
 * report. The BEGIN and END fragments must be appended in pairs or the tables and body stay open.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.workReport;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkReportModel;
import org.zendarex.develop.framework.util.Utils;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the report templates and the converter. Placeholders are matched with String.replaceAll,
 * so each pattern escapes its dollar signs (for example "\\$DB_NAME\\$"), and any value inserted
 * with a literal $ or backslash must be quoted first.
 */
public class WorkReportConstants {

	// ヘッダ
	public static String HEADER =
			"<html>\n" +
			"<head>\n" +
			"<meta http-equiv=Content-Type content=\"text/html; charset=$CHARSET_NAME$\">\n" +
			"<meta name=\"author\" content=\"A.SAMPLE\"/>\n" +
			"<meta name=\"product\" content=\"Angelus,Angelus6,DOSOME\"/>\n" +
			"</head>\n";

	// css
	public static String CSS_AREA =
			"<style type=\"text/css\">\n" +
			"BODY,TD,DIV,TEXTAREA {\n" +
			"	font-size:9pt;\n" +
			"	font-family: '$FIXED_FONT$';\n" +
			"	line-height:1.25;\n" +
			"	color:0\n" +
			"	word-wrap: break-word;\n" +
			"}\n" +
			"XMP {\n" +
			"	font-size:9pt;\n" +
			"	font-family: '$FIXED_FONT$';\n" +
			"	line-height:1.25;\n" +
			"	color:0\n" +
			"	word-wrap: break-word;\n" +
			"	white-space : pre-wrap;\n" +
			"}\n" +

			"A:link {color:#4077a0;text-decoration:none;font-weight: bold}\n" +
			"A:visited {color:#4077a0;text-decoration:none;font-weight: bold}\n" +
			"A:hover{color:#990000;text-decoration:none;font-weight: bold}\n" +

			"body {\n" +
			"	background-repeat: no-repeat;\n" +
			"	background-size: 100%;\n" +
			"}\n" +
	
			"red    {color: #FF0000;}\n" +
			"blue   {color: #0000CD;}\n" +
			"orange {color: #FF4500;}\n" +
			"purple {color: #800080;}\n" +
			"green  {color: #008000;}\n" +
			"bold   {font-weight: bold;}\n" +
			"italic {font-style: italic;}\n" +
			"result {\n" +
			"   font-weight: bold;\n" +
			"   font-size: 12pt;}\n" +
			"subtitle {\n" +
			"	font-weight: bold;\n" +
			"	font-size: 12pt;\n" +
			"}\n" +
			"impact {\n" +
			"	font-weight: bold;\n" +
			"	color: #228B22;\n" +
			"}\n" +
			"reserved {\n" +
			"	font-weight: normal;\n" +
			"	color: #0000CD;\n" +
			"}\n" +
			"property {\n" +
			"	font-weight: bold;\n" +
			"	font-style: italic;\n" +
			"	color: #0000CD;\n" +
			"}\n" +
			"example {\n" +
			"	font-family: Consolas,'$VARIABLE_FONT$';\n" +
			"	font-size:9pt;\n" +
			"	float:left;\n" +
			"	line-height: 1.5;\n" +
			"	text-align:left;\n" +
			"	border-width:0.1px;\n" +
			"	border-style:groove;\n" +
			"	border-color:#E1E1E1;\n" +
			"	padding:5pt;\n" +
			"	word-wrap: break-word;\n" +
			"	background-color: #E6F5F7;\n" +
			"	-webkit-overflow-scrolling: touch;\n" +
			"}\n" +

			"example2 {\n" +
			"	white-space:nowrap;\n" +
			"	font-family: Consolas,'$VARIABLE_FONT$';\n" +
			"	font-size:9pt;\n" +
			"	float:left;\n" +
			"	line-height: 1.5;\n" +
			"	text-align:left;\n" +
			"	border-width:0.1px;\n" +
			"	border-style:groove;\n" +
			"	border-color:#E1E1E1;\n" +
			"	padding:5pt;\n" +
			"	word-wrap: break-word;\n" +
			"	background-color: #CCE2E3;\n" +
			"	-webkit-overflow-scrolling: touch;\n" +
			"}\n" +
			
			
			"notice {\n" +
			"	width: 580px;\n" +
			"	line-height: 1.5;\n" +
			"	float:left;\n" +
			"	text-align:left;\n" +
			"	border-width:thin;\n" +
			"	border-style:groove;\n" +
			"	border-color:#333;\n" +
			"	border-radius: 5px;\n" +
			"	padding:3pt;\n" +
			"	background-color:#faf0e6;\n" +
			"}\n" +
	
			".tableType1 {\n" +
			"   border-color:#000000;\n" +
			"   margin-right:auto;\n" +
			"   border-style:solid;\n" +
			"   border-width:0px;\n" +
			"}\n" +
	
			".tableType2 {\n" +
			"   border-style:solid;\n" +
			"   border-width:0px;\n" +
			"   border-color:#000000;\n" +
			"   border-spacing: 10px 0px;\n" +
			"   margin-left:10px;\n" +
			"}\n" +
	
			".tableType3 {\n" +
			"   border-style:solid;\n" +
			"   border-width:0px;\n" +
			"   border-color:#000000;\n" +
			"   border-spacing: 10px 0px;\n" +
			"   margin-left:5px;\n" +
			"   margin-righ:5px;\n" +
			"   text-align:right;\n" +
			"}\n" +

			".blockquote1 {\n" +
			"	margin: 0 20px;\n" +
			"}\n" +
			".lineBottom1{border-bottom:1px solid black;}\n" +
			".lineBottom2{border-bottom:2px solid black;}\n" +
			".lineBottom3{border-bottom:3px solid black;}\n" +
			".lineUp1{border-top:1px solid black;}\n" +
			".lineUp2{border-top:2px solid black;}\n" +
			".lineUp3{border-top:3px solid black;}\n" +
			"</style>\n";

	// body開始部
	public static String BODY_BEGIN =
			"<body>\n" +
			"<table width=\"800\">\n" +
			"   <tr>\n" +
			"       <td align=\"center\">\n" +
			"           <h1>$REPORT_TITLE$</h1>\n" +
			"           <br><br>\n" +
			"       </td>\n" +
			"   </tr>\n" +
			"   <tr>\n" +
			"		<td align=\"right\">Created : $CREATE_TIME$</td>\n" +
			"	</tr>\n" +
			"</table>\n" +
			"<br><br>\n";

	// DB情報エリア開始部

	public static String DB_INFO_BEGIN =
			"<table width=\"200\" class=\"tableType1\">\n" +
			"	<tr>\n"+
			"		<td colspan=\"2\" class=\"lineBottom1\"><bold>\n"+
			"			DB Server Info\n"+
			"		</bold></td>\n"+
			"	</tr>\n" +
			"	<tr>\n"+
			"		<td width=\"100\">DB Address</td>\n"+
			"		<td>\n" +
			"           $DB_ADDRESS$\n"+
			"		</td>\n"+
			"	</tr>\n" +
			"	<tr>\n"+
			"		<td width=\"100\">DB Port</td>\n"+
			"		<td>\n" +
			"           $DB_PORT$\n"+
			"		</td>\n"+
			"	</tr>\n" +
			"	<tr>\n"+
			"		<td>DB Name</td>\n"+
			"		<td>\n" +
			"           $DB_NAME$\n"+
			"		</td>\n"+
			"	</tr>\n" +
			"	<tr>\n"+
			"		<td>Login User</td>\n"+
			"		<td>\n" +
			"           $DB_USER$\n"+
			"		</td>\n"+
			"	</tr>\n" +
			"";
	// DB情報エリア終了部
	public static String DB_INFO_END =
			"</table>\n" +
			"<br><br>\n";

	// 作業WindowList
	// WindowListヘッダ
	public static String WINDOW_LIST_BEGIN =
			"<table width=\"800\" class=\"tableType1\">\n" +
			"   <tr>\n"+
			"		<td colspan=\"2\" class=\"lineBottom2\"><bold>$WINDOWS_LIST_TITLE$</bold></td>\n"+
			"	</tr>\n"+

			"";
	// WindowListイテレータ
	public static String WINDOW_LIST_ITERATOR =
			"	<tr>\n" +
			"		<td width=\"100\" class=\"lineBottom1\"><a href=\"#$WINDOW_ANCHOR$\">$WINDOW_TITLE$</a></td>\n" +
			"		<td  class=\"lineBottom1\"><xmp>$WINDOW_MEMO$		</xmp></td>\n" +
			"	</tr>\n"+

			"";
	// WindowListフッタ
	public static String WINDOW_LIST_END =
			"</table>\n"+
			"<br><br>\n" +
			"<br><br>\n"+
			"";

	// Window改ページ
	public static String PAGE_DELIMITER =
			"<div style='page-break-before:always'></div>\n" +

			"";
	// Windowヘッダ
	public static String WINDOW_DETAIL_BEGIN =
			"<table width=\"800\">\n" +
			"	<tr>\n" +
			"		<td class=\"lineBottom2\">\n" +
			"			<a name=\"$WINDOW_ANCHOR$\"><h3>\n" +
			"				$WINDOW_TITLE$\n" +
			"			</h3></a>\n" +
			"		</td>\n" +
			"	</tr>\n" +
			"</table>\n" +

			"";
	// Windowヘッダ・メモ開始部
	public static String WINDOW_DETAIL_MEMO_BEGIN =
			"<table width=\"800\">\n" +
			"	<tr>\n" +
			"		<td width=\"500\"><xmp>$WINDOW_MEMO$		</xmp></td>\n" +
			"		<td>\n" +

			"";

	// Bind値リスト開始
	public static String WINDOW_DETAIL_MEMO_BINDPARAMS_BEGIN =
			"			<table>\n" +
			"				<tr>\n" +
			"					<td colspan=\"2\" class=\"lineBottom1\">Bind Values</td>\n"+
			"				</tr>\n" +

			"";

	// Bind値イテレータ
	public static String WINDOW_DETAIL_MEMO_BINDPARAMS_ITERATOR =
			"				<tr>\n" +
			"					<td width=\"100\">$PARAM_KEY$</td>\n" +
			"					<td width=\"200\">$PARAM_VALUE$</td>\n" +
			"				</tr>\n";
	// Bind値リスト終了
	public static String WINDOW_DETAIL_MEMO_BINDPARAMS_END =
			"			</table>\n" +

			"";

	// Windowヘッダ・メモ終了部
	public static String WINDOW_DETAIL_MEMO_END =
			"		</td>\n" +
			"	</tr>\n" +
			"</table>\n" +

			"";

	// SQL本文
	public static String WINDOW_DETAIL_TEXT =
			"<table width=\"800\">\n" +
			"	<tr>\n" +
			"		<td colspan=\"2\" class=\"lineUp1\"><xmp>$WINDOW_TEXT$</xmp>\n" +
			"		</td>\n" +
			"	</tr>\n" +
			"</table>\n" +
			"<br><br>\n" +

			"";

	// Trace結果
	public static String WINDOW_DETAIL_TRACE =
			"<table width=\"800\" class=\"tableType1\">\n" +
			"	<tr>\n" +
			"		<td width=\"50\"><bold>Trace</bold></td>\n" +
			"		<td align=\"left\">$TRACE_TIMESTAMP$</td>\n" +
			"		<td align=\"right\"><bold>$WINDOW_TITLE$</bold></td>\n" +
			"	</tr>\n" +
			"	<tr>\n" +
			"		<td class=\"lineUp1\" colspan=\"3\"><xmp>$WINDOW_TRACE$		</xmp></td>\n" +
			"	</tr>\n" +
			"</table>\n" +
			"<br><br>\n" +

			"";

	// Plan結果
	public static String WINDOW_DETAIL_PLAN =
			"<table width=\"800\" class=\"tableType1\">\n" +
			"	<tr>\n" +
			"		<td width=\"50\"><bold>Plan</bold></td>\n" +
			"		<td align=\"left\">$PLAN_TIMESTAMP$</td>\n" +
			"		<td align=\"right\"><bold>$WINDOW_TITLE$</bold></td>\n" +
			"	</tr>\n" +
			"	<tr>\n" +
			"		<td class=\"lineUp1\" colspan=\"3\"><xmp>$WINDOW_PLAN$		</xmp></td>\n" +
			"	</tr>\n" +
			"</table>\n" +
			"<br><br>\n" +

			"";

	/**
	 * Closes each window's detail section with a 2px top border (lineUp2) as a separator, followed
	 * by spacing before the next page break.
	 */
	public static String WINDOW_DETAIL_END =
			"<table width=\"800\">\n" +
			"   <tr><td class=\"lineUp2\"></td></tr>\n" +
			"</table>\n" +
			"<br><br>\n" +

			"";

	// フッタ
	public static String BODY_END =
			"</body>\n" +
			"</html>";

	/**
	 * テストメイン
	 * @param args 引数
	 */
	public static void main(String[] args) {
		// Prints the title block with sample values to check the placeholder substitution by hand.
		// It needs no model and no display.
		System.out
				.println(BODY_BEGIN.replaceAll("\\$REPORT_TITLE\\$", "1234")
						.replaceAll("\\$CREATE_TIME\\$", "5678"));
		
	}

	/**
	 * WorkReportをHTMLに変換
	 * 
	 * @param model WorkReportModel
	 * @return HTML文字列
	 */
	@SuppressWarnings("rawtypes")
	public static String getWorkReportHTML(WorkReportModel model) {
		// Stays null when no model is given, so callers get null rather than an empty document.
		String rtn = null;
		// Every section below reads from the model. The whole report is built only when the model
		// exists.
		if (model != null) {

			// 1024 is only the starting capacity; the buffer grows as the sections are appended.
			StringBuffer report = new StringBuffer(1024);
			// The grid font defaults to the name from the first FontData of the SWT default
			// display's system font. Both font names start from this value and are overridden only
			// by a stored option.
			String tableFontName = Display.getDefault().getSystemFont()
					.getFontData()[0].getName();
			// textFontName fills $FIXED_FONT$ (body, cells and xmp blocks), and tableFontName
			// fills $VARIABLE_FONT$ (the example and example2 styles).
			String textFontName = tableFontName;
			{
				// Stored style options are read as strings in FontData's serialized form. A
				// missing option (null) leaves the system font in place.
				OptionsInstance oInstance = OptionsInstance.getInstance();
				// The styled-text font option sets the font used for the body text, cells and xmp
				// blocks.
				String fontDataStr = (String) oInstance
						.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
				if (fontDataStr != null) {
					// Only the face name is used. The size and style in the stored FontData are
					// ignored, because the CSS fixes the size at 9pt.
					FontData fData = new FontData(fontDataStr);
					textFontName = fData.getName();
				}
				// The grid font option is read second and affects only tableFontName.
				fontDataStr = (String) oInstance
						.getStyle("KEY_COMMON_OPTION_GRID_FONT");
				if (fontDataStr != null) {
					FontData fData = new FontData(fontDataStr);
					tableFontName = fData.getName();
				}
			}
			// Header生成
			Charset charset = Charset.defaultCharset();

			// The meta charset is the JVM default charset name. A browser decodes the page
			// correctly only if the string is later written to bytes with that same charset.
			report.append(HEADER.replaceAll("\\$CHARSET_NAME\\$", charset
					.name()));

			// Css生成
			report.append(CSS_AREA.replaceAll("\\$FIXED_FONT\\$", textFontName)
					.replaceAll("\\$VARIABLE_FONT\\$", tableFontName));

			// Body開始部生成
			report.append(BODY_BEGIN.replaceAll(
					"\\$REPORT_TITLE\\$",
					Matcher.quoteReplacement(model.getTitle() != null ? model.getTitle() : ""))
					.replaceAll(
							"\\$CREATE_TIME\\$",
							model.getCreateTime() != null ? model
									.getCreateTime() : ""));

			// DB情報エリア開始部
			report.append(DB_INFO_BEGIN.replaceAll(
					"\\$DB_ADDRESS\\$",
					Matcher.quoteReplacement(model.getDbAddress() != null ? model.getDbAddress() : ""))
					.replaceAll("\\$DB_PORT\\$",
							model.getDbPort() != null ? model.getDbPort() : "")
					.replaceAll("\\$DB_NAME\\$",
							Matcher.quoteReplacement(model.getDbName() != null ? model.getDbName() : ""))
					.replaceAll("\\$DB_USER\\$",
							Matcher.quoteReplacement(model.getDbUser() != null ? model.getDbUser() : "")));
			// DB情報エリア終了部
			report.append(DB_INFO_END);

			// 作業WindowList
			// WindowListヘッダ
			List<WorkReportModel.WorkReportItemModel> items = model.getWorkReportItemModel();
			// The index table is written only when the window list has at least one item. With a
			// null or empty list, neither its header nor its footer appears.
			if (items != null && items.size() > 0) {
				// The index heading text is fixed here rather than taken from the model.
				report.append(WINDOW_LIST_BEGIN.replaceAll("\\$WINDOWS_LIST_TITLE\\$",
						"WorkWindow List"));
				// WindowListイテレータ
				Iterator<WorkReportModel.WorkReportItemModel> listIter = items.iterator();
				// Rows are written in list order, and each links with href="#anchor" to the detail
				// section that declares the same anchor name further down.
				while (listIter.hasNext()) {
					WorkReportModel.WorkReportItemModel item = listIter.next();
					// Null entries are skipped and produce no row.
					if (item != null) {
						// Anchor, title and memo pass through Matcher.quoteReplacement so that $
						// or \ in them is inserted literally. For example, a title "cost$1" stays
						// "cost$1" instead of being read as group reference $1.
						report.append(WINDOW_LIST_ITERATOR.replaceAll(
								"\\$WINDOW_ANCHOR\\$",
								Matcher.quoteReplacement(item.getAnchor() != null ? item.getAnchor() : ""))
								.replaceAll(
										"\\$WINDOW_TITLE\\$",
										Matcher.quoteReplacement(item.getTitle() != null ? item.getTitle() : ""))
										.replaceAll(
												"\\$WINDOW_MEMO\\$",
												Matcher.quoteReplacement(item.getMemo() != null ? item.getMemo() : "")));
					}
				}
				// WindowListフッタ
				report.append(WINDOW_LIST_END);
			}
			// This page break is appended whenever a model is present, even with no windows, so
			// the detail sections begin on a new printed page.
			report.append(PAGE_DELIMITER);
			
			// Window詳細 ヘッダ
			List<WorkReportModel.WorkReportItemModel> items1 = model.getWorkReportItemModel();
			// The item list is fetched again for the detail pass. It is traversed a second time
			// with its own iterator.
			if (items1 != null && items1.size() > 0) {
				// Windowイテレータ
				Iterator<WorkReportModel.WorkReportItemModel> listIter = items1.iterator();
				// Each detail section is built from its begin/end fragments in this order: title,
				// memo table (with an optional bind table nested in its second cell), SQL text,
				// results, separator.
				while (listIter.hasNext()) {
					WorkReportModel.WorkReportItemModel item = listIter.next();
					// For a null item nothing is written, but the page-break check below still
					// runs, so a null entry that is not last can add an extra break.
					if (item != null) {
						// The anchor name here must equal the one used in the index row for the
						// link to resolve; both come from item.getAnchor() with the same
						// null-to-empty rule.
						report.append(WINDOW_DETAIL_BEGIN.replaceAll(
								"\\$WINDOW_ANCHOR\\$",
								Matcher.quoteReplacement(item.getAnchor() != null ? item.getAnchor() : ""))
								.replaceAll(
										"\\$WINDOW_TITLE\\$",
										Matcher.quoteReplacement(item.getTitle() != null ? item.getTitle() : "")));
						
						// Windowヘッダ・メモ ヘッダ
						report.append(WINDOW_DETAIL_MEMO_BEGIN.replaceAll(
												"\\$WINDOW_MEMO\\$",
												Matcher.quoteReplacement(item.getMemo() != null ? item.getMemo() : "")));
						
						// The raw LinkedHashMap keeps bind parameters in insertion order, so the
						// rows appear in the order the parameters were added.
						LinkedHashMap paramMap = item.getBindParams();
						// The nested bind table is written only when at least one parameter
						// exists. Otherwise the memo table's second cell stays empty.
						if (paramMap != null && paramMap.size() > 0) {
							// Bind値リスト開始
							report.append(WINDOW_DETAIL_MEMO_BINDPARAMS_BEGIN);
							// Bind値イテレータ
							Iterator paramIter = paramMap.keySet().iterator();
							// Each key becomes one row. Any exception while building a row is
							// caught per key, so that row is dropped and the loop continues with
							// the next key.
							while (paramIter.hasNext()) {
								try {
									// Both key and value are converted to strings with "" as the
									// default value.
									String key = Utils.getStringValue(paramIter.next(), "");
									// The value is looked up with the converted string key, not
									// the original key object, so the lookup succeeds only for
									// keys stored as that string.
									String value = Utils.getStringValue(paramMap.get(key), "");
									// Key and value are passed as replacement strings without
									// quoteReplacement, so a $ or \ inside them is read as
									// replacement syntax.
									report.append(WINDOW_DETAIL_MEMO_BINDPARAMS_ITERATOR.replaceAll(
										"\\$PARAM_KEY\\$",
										key).replaceAll(
										"\\$PARAM_VALUE\\$",
										value != null ? value : ""));
								} catch (Exception e) {
									// A failed row is reported only to standard error. The report
									// still completes without that row.
									e.printStackTrace();
								} 
							}
							// Bind値リスト終了
							report.append(WINDOW_DETAIL_MEMO_BINDPARAMS_END);
						}
	
						// Windowヘッダ・メモ フッタ
						report.append(WINDOW_DETAIL_MEMO_END);
						// SQL本文
						report.append(WINDOW_DETAIL_TEXT.replaceAll(
								"\\$WINDOW_TEXT\\$",
								item.getInputText().replaceAll("\\$", "\\\\\\$")));
	
						// Results are written after the SQL text in list order. Each result
						// produces at most one block.
						List<WorkReportModel.WorkReportItemModel.WorkReportItemResult> results = item.getResults();
						// With no results, the section goes straight from the SQL text to the
						// closing separator.
						if (results != null && results.size() > 0) {
							// SQL結果イテレータ
							Iterator<WorkReportModel.WorkReportItemModel.WorkReportItemResult> resultIter = results
									.iterator();
							// Only non-null results are considered. A result with neither trace
							// nor plan text adds nothing.
							while (resultIter.hasNext()) {
								WorkReportModel.WorkReportItemModel.WorkReportItemResult result = resultIter.next();
								if (result != null) {
									// Trace text takes precedence: a result with both trace and
									// plan text is shown only as a trace. Inside each block, every
									// $ in the text is first turned into \$ so replaceAll inserts
									// it literally. For example, "WHERE a=$x" becomes "WHERE
									// a=\$x" and is written as "WHERE a=$x".
									if (result.getTraceText() != null) {
										// SQLトレース結果
										report.append(WINDOW_DETAIL_TRACE.replaceAll(
																"\\$TRACE_TIMESTAMP\\$",
																result.getTimeStamp() != null ? result
																		.getTimeStamp()
																		: "")
																.replaceAll(
																		"\\$WINDOW_TITLE\\$",
																		Matcher.quoteReplacement(item.getTitle() != null ? item.getTitle() : ""))
																.replaceAll(
																		"\\$WINDOW_TRACE\\$",
																		result.getTraceText() != null ? result.getTraceText().replaceAll(
																				"\\$",
																				"\\\\\\$")
																				: ""));
									} else if (result.getPlanText() != null) {
										// SQLプラン結果
										report.append(WINDOW_DETAIL_PLAN.replaceAll(
																"\\$PLAN_TIMESTAMP\\$",
																result.getTimeStamp() != null ? result
																		.getTimeStamp()
																		: "")
																.replaceAll(
																		"\\$WINDOW_TITLE\\$",
																		Matcher.quoteReplacement(item.getTitle() != null ? item.getTitle() : ""))
																.replaceAll(
																		"\\$WINDOW_PLAN\\$",
																			result.getPlanText() != null ? result.getPlanText()
																					.replaceAll(
																							"\\$",
																							"\\\\\\$")
																					: ""));
									}
								}
							}
						}
						// Window詳細 フッタ
						report.append(WINDOW_DETAIL_END);
					}
					// 最後のWindow以外は改ページ
					if (listIter.hasNext()) {
						// The break is added only when another item follows, so no blank page is
						// left after the last window before the closing tags.
						report.append(PAGE_DELIMITER);
					}
				}
			}
			// フッタ
			report.append(BODY_END);
	
			// The buffer is converted once, after the body and html tags are closed.
			rtn = report.toString();
		}
		// This is the full HTML document, or null when the model was null.
		return rtn;
	}

}
