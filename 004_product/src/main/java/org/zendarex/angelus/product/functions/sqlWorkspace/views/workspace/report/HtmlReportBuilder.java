/*
 * Builds a complete HTML report page from an OutputDocument by filling the static template strings
 * below, whose $NAME$ placeholders are swapped in with regular-expression replaceAll calls.
 * buildHtml appends the pieces in a fixed order: the page head with its charset, the style sheet
 * with font names taken from SWT and OptionManager, the title block, a server-info table, an
 * anchored list of sections, a page break, then one block per section and finally the body end.
 * Each section block holds its caption, an attribute table, its text, and trace or plan items. The
 * templates are public static fields that are not final, so reassigning one changes every later
 * report. Every opening template, such as windowListStart or bindValuesStart, only forms closed
 * markup when its matching end template is appended after it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.report;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.OutputDocument;
import org.zendarex.develop.framework.util.Utils;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * <b>HtmlReportBuilder</b><br>
 * <br>
 * This class builds an HTML report from an OutputDocument.<br>
 *
 */
public class HtmlReportBuilder {

	/**
	 * <b>HTML Page Header</b>
	 */
	public static String metaHead = 
					 "<html>\n" +
					 "<head>\n" +
					 "<meta http-equiv=Content-Type content=\"text/html; charset=$CHARSET_NAME$\">\n" +
					 "<meta name=\"author\" content=\"Sam Example\"/>\n" +
					 "<meta name=\"product\" content=\"Angelus,Angelus6,EXAMPLECO\"/>\n" +
					 "</head>\n";

	/**
	 * <b>HTML Style Sheet</b>
	 */
	public static String styleSheet = 			
			         "<style type=\"text/css\">\n" +
				     "BODY,TD,DIV,TEXTAREA {\n" +
			         "	font-size:9pt;\n"+
			         "	font-family: '$FIXED_FONT$';\n"+
			         "	line-height:1.25;\n"+
				     "	color:0\n"+
			   		 "	word-wrap: break-word;\n"+
					 "}\n" +
				     "XMP {\n" +
					 "	font-size:9pt;\n"+
					 "	font-family: '$FIXED_FONT$';\n"+
					 "	line-height:1.25;\n"+
					 "	color:0\n"+
					 "	word-wrap: break-word;\n"+
					 "	white-space : pre-wrap;\n"+					 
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

	/**
	 * <b>HTML Body Top - TitleBlock</b>
	 */
	public static String titleBlock = 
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
	
	/**
	 * <b>HTML Body DB Infomation Table begin</b>
	 */
	public static String dbInfoTable = 
							"<table width=\"200\" class=\"tableType1\">\n" +
							"	<tr>\n" +
							"		<td colspan=\"2\" class=\"lineBottom1\"><bold>\n" +
							"			DB Server Info\n" +
							"		</bold></td>\n" +
							"	</tr>\n" +
							"	<tr>\n" +
							"		<td width=\"100\">DB Address</td>\n" +
							"		<td>\n           $DB_ADDRESS$\n" +
							"		</td>\n" +
							"	</tr>\n" +
							"	<tr>\n" +
							"		<td width=\"100\">DB Port</td>\n" +
							"		<td>\n           $DB_PORT$\n" +
							"		</td>\n" +
							"	</tr>\n" +
							"	<tr>\n" +
							"		<td>DB Name</td>\n" +
							"		<td>\n           $DB_NAME$\n" +
							"		</td>\n" +
							"	</tr>\n" +
							"	<tr>\n" +
							"		<td>Login User</td>\n" +
							"		<td>\n           $DB_USER$\n" +
							"		</td>\n" +
							"	</tr>\n";

	/**
	 * <b>HTML Body DB Infomation Table end</b>
	 */
	public static String dbInfoEnd = 
							"</table>\n" +
							"<br><br>\n";

	/**
	 * <b>HTML Body Window List begin</b>
	 */
	public static String windowListStart = 
							"<table width=\"800\" class=\"tableType1\">\n" +
							"   <tr>\n" +
							"		<td colspan=\"2\" class=\"lineBottom2\"><bold>$WINDOWS_LIST_TITLE$</bold></td>\n" +
							"	</tr>\n";
	
	/**
	 * <b>Window List Row</b>
	 */
	public static String windowListRow = 
							"	<tr>\n" +
							"		<td width=\"100\" class=\"lineBottom1\"><a href=\"#$WINDOW_ANCHOR$\">$WINDOW_TITLE$</a></td>\n" +
							"		<td  class=\"lineBottom1\"><xmp>$WINDOW_MEMO$		</xmp></td>\n" +
							"	</tr>\n";
	/**
	 * <b>HTML Body Window List End</b>
	 */
	public static String windowListEnd = 
							"</table>\n" +
							"<br><br>\n" +
							"<br><br>\n";
	
	/**
	 * <b>HTML Page Break</b>
	 */
	public static String pageBreak = 
		                 		"<div style='page-break-before:always'></div>\n";
	
	/**
	 * <b>HTML Body Window Header</b>
	 */
	public static String windowHeader= 
							"<table width=\"800\">\n" +
							"	<tr>\n" +
							"		<td class=\"lineBottom2\">\n" +
							"			<a name=\"$WINDOW_ANCHOR$\"><h3>\n" +
							"				$WINDOW_TITLE$\n" +
							"			</h3></a>\n" +
							"		</td>\n" +
							"	</tr>\n" +
							"</table>\n";
	
	/**
	 * <b>HTML Body Window Memo Block</b>
	 */
	public static String windowMemoStart =
							"<table width=\"800\">\n" +
							"	<tr>\n" +
							"		<td width=\"500\"><xmp>$WINDOW_MEMO$		</xmp></td>\n" +
							"		<td>\n"; 

	/**
	 * <b>HTML Body Window BindValues begin</b>
	 */
	public static String bindValuesStart = 
							"			<table>\n" +
							"				<tr>\n" +
							"					<td colspan=\"2\" class=\"lineBottom1\">Bind Values</td>\n" +
							"				</tr>\n";

	/**
	 * <b>HTML Body Window BindValues row</b>
	 */
	public static String bindValueRow = 
							"				<tr>\n" +
							"					<td width=\"100\">$PARAM_KEY$</td>\n" +
							"					<td width=\"200\">$PARAM_VALUE$</td>\n" +
							"				</tr>\n";

	/**
	 * <b>HTML Body Window BindValues end</b>
	 */
	public static String bindValuesEnd = 
							"			</table>\n";
	
	/**
	 * <b>HTML Body Window Memo Block End</b>
	 */
	public static String windowMemoEnd =
							"		</td>\n" +
							"	</tr>\n" +
							"</table>\n";
	
	/**
	 * <b>HTML Body WindowTextBlock Block</b>
	 */
	public static String windowTextBlock =
							"<table width=\"800\">\n" +
							"	<tr>\n" +
							"		<td colspan=\"2\" class=\"lineUp1\"><xmp>$WINDOW_TEXT$</xmp>\n" +
							"		</td>\n" + 
							"	</tr>\n" +
							"</table>\n" +
							"<br><br>\n"; 
	
	/**
	 * <b>HTML Body Window Trace Block</b>
	 */
	public static String traceBlock = 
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
							"<br><br>\n";
	
	/**
	 * <b>HTML Body Window Plan Block</b>
	 */
	public static String planBlock = 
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
							"<br><br>\n";

	/**
	 * <b>HTML Body WorkWindow Block Footer</b>
	 */
	public static String windowFooter =
							"<table width=\"800\">\n" +
							"   <tr><td class=\"lineUp2\"></td></tr>\n" +
							"</table>\n" +
							"<br><br>\n";
	
	/**
	 * <b>HTML Body End</b>
	 */
	public static String documentEnd = "</body>\n" +
									    "</html>";

	/**
	 * Prints the title block with sample values as a quick check of the placeholder substitution,
	 * without needing an OutputDocument or a display.
	 */
	public static void main(String[] args) {
		// Each replaceAll pattern escapes the dollar signs because an unescaped $ is an
		// end-of-input anchor in a regular expression; here "1234" becomes the title and "5678"
		// the creation time.
		System.out.println(titleBlock.replaceAll("\\$REPORT_TITLE\\$", "1234").replaceAll("\\$CREATE_TIME\\$", "5678"));
	}
	/**
	 * Build html with param OutputDocument
	 */
	public static String buildHtml(OutputDocument document) {
		// Stays null when document is null, because the loop body never runs, so callers receive
		// null rather than an empty page.
		String htmlBuild = null;
		// The loop runs at most once, because the body ends with break; it acts as a null guard
		// around the whole build.
		while (document != null) {
			// The initial capacity of 1024 is only a starting size, and the buffer grows as the
			// templates are appended.
			StringBuffer html = new StringBuffer(1024);
			
			// For Font
		    String variableFont = Display.getDefault().getSystemFont().getFontData()[0].getName();
		    // The fixed font starts as the system font, so it stays the system font whenever the
		    // styled-text option below is absent.
		    String fixedFont    = variableFont;
		    
		    // The two option lookups are independent: the styled-text font sets only $FIXED_FONT$
		    // and the grid font sets only $VARIABLE_FONT$.
		    OptionManager manager = OptionManager.getInstance();		    
		    // The option is cast to String, so a stored value of any other type would throw
		    // ClassCastException here.
		    String fontInfo = (String)manager.getOption("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
		    if(fontInfo!= null){
		    	// The FontData string constructor parses the form produced by FontData.toString,
		    	// and only the face name is kept for the CSS font-family.
		    	fixedFont = (new FontData(fontInfo)).getName();
		    }
		    
		    // Reuses fontInfo for the second option; the null check below decides independently
		    // whether the variable font is overridden.
		    fontInfo = (String)manager.getOption("KEY_COMMON_OPTION_GRID_FONT");		    
		    if(fontInfo!= null){
		    	variableFont = (new FontData(fontInfo)).getName();
		    }

			// The page head declares the JVM's default charset name, so the declaration is correct
			// only when the returned string is encoded with that same charset.
			Charset fileCharset = Charset.defaultCharset();
			// Append HTML Page Header
			html.append(metaHead.replaceAll("\\$CHARSET_NAME\\$", fileCharset.name()));
			// Append HTML Style Sheet
			html.append(styleSheet.replaceAll("\\$FIXED_FONT\\$", fixedFont).replaceAll("\\$VARIABLE_FONT\\$", variableFont));
			// Append HTML Body Top - TitleBlock
			html.append(titleBlock.replaceAll("\\$REPORT_TITLE\\$", Matcher.quoteReplacement(( document.getTitle()     !=null)? document.getTitle() :""))
								  .replaceAll("\\$CREATE_TIME\\$" , Matcher.quoteReplacement(( document.getCreatedAt()!=null)? document.getCreatedAt() :"")) );
			
			// Append HTML Body DB Infomation Table begin
			html.append(dbInfoTable.replaceAll("\\$DB_ADDRESS\\$",Matcher.quoteReplacement((document.getSubtitle() !=null)? document.getSubtitle() : ""))
								   .replaceAll("\\$DB_PORT\\$"   ,Matcher.quoteReplacement((document.getAuthor()   !=null)? document.getAuthor() : ""))
								   .replaceAll("\\$DB_NAME\\$"   ,Matcher.quoteReplacement((document.getFooter()   !=null)? document.getFooter() : ""))
								   .replaceAll("\\$DB_USER\\$"   ,Matcher.quoteReplacement((document.getNotes()   !=null)? document.getNotes() :"")));
			// Append HTML Body DB Infomation Table end
			html.append(dbInfoEnd);
			
			/**
			 * Generate WorkWindow List
			 */
			List windows = document.getSections();
			// The section list and its page break are both skipped when getSections returns null
			// or an empty list, but the page break after this block is still appended.
			if (windows != null && windows.size() > 0) {
				// Append HTML Body Window List begin
				html.append(windowListStart.replaceAll("\\$WINDOWS_LIST_TITLE\\$", "WorkWindow List"));
				// Append HTML Body Window List Item
				Iterator iterator = windows.iterator();				
				// Rows follow the list's iteration order, matching the order of the section blocks
				// written further down.
				while (iterator.hasNext()) {
					// The raw list is cast per element, so an element that is not a
					// DocumentSection throws ClassCastException and aborts the whole build.
					OutputDocument.DocumentSection windowDoc = (OutputDocument.DocumentSection)iterator.next();
					// Null entries are skipped and produce no row.
					if (windowDoc != null) {
						// The anchor written into href here matches the name attribute in
						// windowHeader, so each row links to its section block; quoteReplacement
						// keeps $ and backslashes in names literal.
						html.append(windowListRow.replaceAll("\\$WINDOW_ANCHOR\\$", Matcher.quoteReplacement((windowDoc.getAnchor()!=null)? windowDoc.getAnchor() : ""))
												 .replaceAll("\\$WINDOW_TITLE\\$" , Matcher.quoteReplacement((windowDoc.getName()!=null)? windowDoc.getName() : ""))
												 .replaceAll("\\$WINDOW_MEMO\\$"  , Matcher.quoteReplacement((windowDoc.getCaption()!=null)? windowDoc.getCaption() : "")) );
					}
				}
				// Append HTML Body Window List end
				html.append(windowListEnd);
			}
			// Append HTML Body Page Break
			html.append(pageBreak);
			/**
			 * Generate WorkWindow Block
			 */
			windows = document.getSections();
			// Fetches the sections a second time and runs the same emptiness check, so the
			// per-section blocks appear only when the list is present and non-empty.
			if (windows != null && windows.size() > 0) {				
				// Append HTML Body Window Block
				Iterator iterator = windows.iterator();
				// Each non-null section yields a header, a caption-and-attributes table, a text
				// block, its trace or plan items and a footer, in that order.
				while (iterator.hasNext()) {
					// Same unchecked cast as in the list loop above.
					OutputDocument.DocumentSection windowDoc = (OutputDocument.DocumentSection) iterator.next();
					// A null section writes no block, but the page-break check after this if still
					// runs for it.
					if (windowDoc != null) {
						// Append HTML Body Window Header
						html.append(windowHeader.replaceAll("\\$WINDOW_ANCHOR\\$", Matcher.quoteReplacement((windowDoc.getAnchor()!=null) ?  windowDoc.getAnchor() : "" ))
										        .replaceAll("\\$WINDOW_TITLE\\$", Matcher.quoteReplacement((windowDoc.getName()!=null) ? windowDoc.getName() : "" )));
						// Append HTML Body Window Memo Block
						html.append(windowMemoStart.replaceAll("\\$WINDOW_MEMO\\$", Matcher.quoteReplacement((windowDoc.getCaption()!=null)?windowDoc.getCaption():"")));
						// Build bind values
						LinkedHashMap bindValues = windowDoc.getAttributes();
						// The bind values table, including its heading, is written only when the
						// map has at least one entry; otherwise the caption cell ends without it.
						if (bindValues != null && bindValues.size() > 0) {
							// Append HTML Body Window BindValues begin
							html.append(bindValuesStart);
							// LinkedHashMap keeps insertion order, so the rows appear in the order
							// the attributes were put into the map.
							Iterator bindValueIterator = bindValues.keySet().iterator();						
							// Each iteration writes at most one row.
							while (bindValueIterator.hasNext()) {
								// The try is inside the loop, so a failure on one entry skips only
								// that row and the rest of the table is still written.
								try {
									// The key is converted to text, with "" as the default passed
									// to Utils.getStringValue.
									String parameterKey   = Utils.getStringValue(bindValueIterator.next(), "");
									// The value is looked up with the converted key, not with the
									// original key object.
									String parameterValue = Utils.getStringValue(bindValues.get(parameterKey), "");
									// Append HTML Body Window BindValues row
									html.append(bindValueRow.replaceAll("\\$PARAM_KEY\\$", parameterKey)
											                .replaceAll("\\$PARAM_VALUE\\$",  (parameterValue!=null)?parameterValue:""));
								} catch (Exception ex) {
									// The exception is only printed and the build continues with
									// the next key.
									ex.printStackTrace();
								}
							}						
							// Append HTML Body Window BindValues end
							html.append(bindValuesEnd);
						}
						// Append HTML Body Window Memo Block End
						html.append(windowMemoEnd);
						// Append HTML Body WindowText Block ('$' escaped for the regex replacement)
						html.append(windowTextBlock.replaceAll("\\$WINDOW_TEXT\\$", windowDoc.getDescription().replaceAll("\\$", "\\\\\\$")));
						// Append HTML Body Window Trace or Plan Block
						List items = windowDoc.getItems();
						// Items are optional; a section with none goes straight from its text
						// block to its footer.
						if(items != null && items.size() > 0){
							// Items are written in list order, each as its own trace or plan
							// table.
							Iterator itemIterator = items.iterator();
							// Each item yields a trace block, a plan block, or nothing.
							while(itemIterator.hasNext()){
								// Raw cast; any element that is not a SectionItem throws
								// ClassCastException out of buildHtml.
								OutputDocument.DocumentSection.SectionItem item = (OutputDocument.DocumentSection.SectionItem)itemIterator.next();
								// Null items are skipped silently.
								if (item != null) {
									// Append HTML Body Window trace Block
									if (item.getValue() != null) {
										// A non-null value always selects the trace block, even
										// when a label is also set; for example key "10:00", value
										// "x" and label "p" give only a trace. The value's $ signs
										// are escaped, so "cost $5" becomes "cost \$5" and the
										// replacement writes "cost $5" back.
										html.append(traceBlock.replaceAll("\\$TRACE_TIMESTAMP\\$", (item.getKey() !=null)? item.getKey() : "")
														  .replaceAll("\\$WINDOW_TITLE\\$"   , Matcher.quoteReplacement((windowDoc.getName()!=null)?windowDoc.getName():"") )
												 		  .replaceAll("\\$WINDOW_TRACE\\$", (item.getValue()!=null)?item.getValue().replaceAll("\\$", "\\\\\\$"):"" ));
									}else{
										// Append HTML Body Window Plan Block
										if(item.getLabel() != null){											
											// Reached only when the value is null and the label is
											// set, with the key as timestamp and the label as plan
											// text; an item with neither writes nothing.
											html.append(planBlock.replaceAll("\\$PLAN_TIMESTAMP\\$", (item.getKey()  !=null)? item.getKey() : "" )
													        .replaceAll("\\$WINDOW_TITLE\\$"   , Matcher.quoteReplacement((windowDoc.getName()!=null)?windowDoc.getName():"") )
													        .replaceAll("\\$WINDOW_PLAN\\$"    , (item.getLabel()!=null)?item.getLabel().replaceAll("\\$", "\\\\\\$"):"") );										
										}										
									}
								}
							}
						}
						// Append HTML Body WorkWindow Block Footer
						html.append(windowFooter);
					}
					// A break is added only while more sections remain, so the last block ends
					// without one before the body end.
					if (iterator.hasNext())
						// Append HTML Page Break
						html.append(pageBreak);
				}
			}
			// Append HTML Body End
			html.append(documentEnd);
			
			// The page is complete at this point and ends with documentEnd.
			htmlBuild = html.toString();
			// Leaves the single-pass loop so the built string is returned.
			break;
		}
		// Returns the whole page as one string, or null when the input was null.
		return htmlBuild;
	}
}
