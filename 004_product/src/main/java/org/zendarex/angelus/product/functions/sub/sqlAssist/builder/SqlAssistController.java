/*
 * Drives SQL content assist for a text viewer. On each trigger it checks that the caret lies in
 * the default partition, parses the statement under the caret to find the tables it references,
 * and builds a column group from them. It then fills the completion processor with up to six
 * ordered groups: columns, schemas, data objects, user functions, functions and procedures. The
 * groups come from the connection's assist data loader, and the controller then opens the popup.
 * configure, run from the constructor, wires the popup to the processor. setConnectionInfo must be
 * called before the first trigger, because the parser is built from the connection on first use
 * and then reused.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.info.AbstractAssistInfo;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.SqlTableLocator;
import org.zendarex.angelus.product.functions.sub.sqlAssist.model.AssistInfo;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Sql Assist Controller class  <br>
 */
public class SqlAssistController {
	/**
	 * Code-Completion Popup  <br>
	 */
	private AssistPopup 				proposalPopup 		;
	/**
	 * Receives the groups and qualifiers that showProposals prepares; the popup asks it for the
	 * actual proposals.
	 */
	private SqlCompletionProcessor 		completionProcessor	;
	/**
	 * Supplies the database kind, the assist action with its loader, and the column queries.
	 */
	private CatalogConnectionBase 		connectionInfo 		;
	/**
	 * Built on the first trigger from the connection's database kind and kept afterwards.
	 */
	private ISQLParser 					sqlParser			= null;
	
	/**
	 * Constructor
	 * @param viewer
	 */
	public SqlAssistController(ITextViewer viewer) {
		
		// The popup and processor exist from construction on, so triggerProposals uses them
		// without null checks.
		configure(viewer);
	}
	
	/**
	 * Sets the connection used for parsing and column lookup.   <br>
	 * 
	 * @param connectionInfo
	 */
	public void setConnectionInfo(CatalogConnectionBase connectionInfo) {
		// Only the field changes; a parser already built for an earlier connection stays in use.
		this.connectionInfo = connectionInfo;
	}

	
	/**
	 * Trigger 
	 * CompletionProposal popup창을 보여준다.  <br>
	 * @param text
	 * @param isEnterKey
	 * @param chrString
	 */
	public void triggerProposals(StyledText text, boolean isEnterKey, String chrString) {
		
		//#  0.0 Prepare
		Document document = null;
		
		// The document is found by walking up the widgets: the StyledText inside a Canvas inside
		// an InputTextViewer; with any other nesting, document stays null.
		Composite compParent	= text.getParent();

		if (compParent instanceof Canvas) {
			Canvas canvas = (Canvas) compParent;
			if(canvas != null) {
				Composite comp = canvas.getParent();
				
				if(comp instanceof InputTextViewer) {
					document = ((InputTextViewer)comp).getDocument();
				}
			}
		}
	
		int curPos 		= text.getCaretOffset();
		
		try {
			// Proceeds only when the caret or the character before it is in
			// "__dftl_partition_content_type", the JFace default content type the processor is
			// registered for; a null document or an invalid offset throws and the method returns
			// quietly.
			if(	(	document.getContentType(curPos).equals("__dftl_partition_content_type")||
					document.getContentType(curPos-1).equals("__dftl_partition_content_type")
				)==false)
				return;
			
		} catch (Exception e) {
			return ;
		}
		
		// The parser cannot be built without a connection, so the trigger is dropped with a
		// console message.
		if(sqlParser == null) {
			if(this.connectionInfo == null) {
				System.err.println("Not setted ConnectionInfo");
				return;
			}
			sqlParser = ParserFactory.getSqlParser(this.connectionInfo.getKindOfDB());
		}
		
		// Both flags are set on every trigger, before SqlTableLocator uses the parser.
		sqlParser.enable_tracing();
		sqlParser.setEnableErrorRecovery(true);
		
		boolean			isPeriod 			= false;
		
		String 			crtText	= StyledTextUtils.getCaretPositionText(text, true);
		if(crtText != null) {
			
			// The appended space keeps a trailing empty part after splitting: "a." becomes "a. "
			// and splits to ["a", " "], whereas String.split would drop the trailing empty string
			// of "a.".
			if(crtText.endsWith("."))
			{
				isPeriod = true;
				crtText += " ";
			}
			
			String[] 		splitCrt 	= crtText.split("\\.");

			// For Enter, empty text or text starting with a dot (first part "") opens nothing.
			if(isEnterKey && splitCrt[0].equals(""))
				return;
			
			// A fresh trigger rebuilds every group; a trigger while the list is already open
			// instead steps to the next group, as the "'Ctrl+Space' to …" titles describe.
			if(proposalPopup.isProposalPopupActive() == false)				{
				
				SQLReconstruct code2Sql = new SQLReconstruct(text.getText(), chrString);
				Point sel = text.getSelection();
				// The selection start is passed as both bounds; only the first statement found is
				// parsed.
				code2Sql.setMeaningfulSqlList(sel.x, sel.x);
				
				List<AssistInfo> assistInfos = null;
				if(code2Sql.getSqlList() != null && code2Sql.getSqlList().size() > 0) {
					
					SQLString sqlStr = (SQLString) code2Sql.getSqlList().get(0);
					if(sqlStr != null) {
						
						// Start offset of the statement within the whole editor text.
						int realOff = sqlStr.getFromIndex();
						
						int curLine = SqlTableLocator.offsetToLine(text, curPos);
						int curCol 	= SqlTableLocator.offsetToColumn(text, curLine-1, curPos);
						int strLine = SqlTableLocator.offsetToLine(text, realOff);
						int strCol 	= SqlTableLocator.offsetToColumn(text, strLine-1, realOff);
						
						// line and column of the caret relative to the start of the statement
						if(curLine == strLine)
							strCol  = curCol + 1 - strCol;
						else 
							strCol 	= curCol;
						strLine = (curLine + 1 - strLine);
						
						// Stays null when no statement was found, and then no column group is
						// built.
						assistInfos = SqlTableLocator.findTablesAt(sqlParser, sqlStr.getSql(), strLine, strCol);
						
					}
				}
				
				showProposals(splitCrt, isPeriod, assistInfos);
			}else {
				// Disabling cycling advances the processor's group index at once, so this
				// invocation shows the next group; collectMatches turns cycling back on
				// afterwards.
				completionProcessor.setCycleEnabled(false);
				proposalPopup.showPossibleCompletions();
				if(completionProcessor.getGroupTitle() != null) {
					proposalPopup.setStatusMessage(completionProcessor.getGroupTitle());
				}
			}
		}
	}
	/**
	 * 
	 * <p>
	 * @param splitCrt	: split currentText array
	 * @param isPeriod : boolean value
	 * @param assistInfos  : AssistInfo list
	 */
	private void showProposals(String[] splitCrt, boolean isPeriod, List<AssistInfo> assistInfos) {
		
		// Nothing is shown when the connection has no assist action or the action has no loader.
		AssistAction action = connectionInfo.getAssistAction();
		if(action != null) {
			AssistDataLoader loader = action.getModel();
			if(loader != null) {
				ProposalGroup columns 	= null;
				// Columns exist only when the parser found tables at the caret.
				if(assistInfos != null && assistInfos.size() > 0){
					columns = buildColumnGroup(assistInfos, this.connectionInfo.getConnectionModel(), isPeriod, splitCrt);
				}
				
				if(splitCrt != null)
				{
					String selectedPrefix = null;
					// Counts the dot-separated parts, for example: "emp" is one part with no dot,
					// so the prefix is null and schemas are offered. "hr." splits to ["hr", " "]
					// and "hr.e" to ["hr", "e"], so both give prefix "hr". Three or more parts
					// also leave the prefix null.
					int caretPos = splitCrt.length;
					
					if((caretPos <= 1) && (isPeriod == false))
					{
						selectedPrefix = null;
					}
					else
					{
						if((caretPos == 1 && isPeriod == true) || caretPos == 2)
							selectedPrefix = splitCrt[0].trim();
					}
					// A non-null prefix narrows the data objects, user functions and procedures
					// and leaves out the schema group.
					fillProposalGroups(loader, columns, selectedPrefix);
					
					if(completionProcessor != null) {
						// Stored so the processor offers items only while the caret text keeps the
						// same number of dot parts.
						completionProcessor.setQualifiers(splitCrt);
						proposalPopup.showPossibleCompletions();
						if(completionProcessor.getGroupTitle() != null) {
							proposalPopup.setStatusMessage(completionProcessor.getGroupTitle());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills the processor with the column, schema, object, function and procedure groups.
	 * @param loader
	 * @param columns
	 * @param prefix
	 */
	private void fillProposalGroups(AssistDataLoader loader, ProposalGroup columns, String prefix) {
		
		ProposalGroup 	allSchemas 				= null;
		
		ProposalGroup 	allUserFunctions		= null;
		ProposalGroup 	allFunctions 			= null;
		
		ProposalGroup 	allProcedures			= null;
		
		// Slot count is 6, plus 1 with columns, plus 1 with no prefix. For example, columns with
		// no prefix give 8 slots, of which six are filled; the unfilled slots stay null, and
		// collectMatches skips them while cycling.
		int numGroups 	= 6;
		if (columns != null) {
			if (columns.getItems().size() > 0)
				numGroups = 7;
		}
		
		if(prefix == null)
			numGroups++;
		
		// Also resets the group index to 0, so the first group placed below is the one shown
		// first.
		completionProcessor.resetGroups(numGroups);

		// Groups are placed in this fixed order; each title names the group that the next
		// invocation moves to.
		int iCounter	= 0;
		allSchemas 		= null;
		
		if (columns != null) {
			if (columns.getItems().size() > 0) {
				columns.setTitle("Column ('Ctrl+Space' to Schema)");
				completionProcessor.setGroup(iCounter++, columns);
			}
		}
		
		// Schemas are offered only when the caret text carries no qualifier.
		if(prefix == null) {
			allSchemas = loader.getSchemas();
			if(allSchemas == null)
				allSchemas = new ProposalGroup();
			
			allSchemas.setTitle("Schema ('Ctrl+Space' to DataObject)");
			completionProcessor.setGroup(iCounter++, allSchemas);	
		}
		
		// A null result from the loader becomes an empty titled group, so the remaining groups
		// keep their places in the order.
		ProposalGroup allObjects = loader.findObjects(prefix);
		if(allObjects == null)
			allObjects = new ProposalGroup();
		
		allObjects.setTitle("DataObject ('Ctrl+Space' to User Function)");
		completionProcessor.setGroup(iCounter++, allObjects);
		
		allUserFunctions = loader.findFunctions(prefix);
		if(allUserFunctions == null)
			allUserFunctions = new ProposalGroup();
		
		allUserFunctions.setTitle("User Function ('Ctrl+Space' to Function)");
		completionProcessor.setGroup(iCounter++, allUserFunctions);
		
		allFunctions = loader.getDefaultFunctions();
		if(allFunctions == null)
			allFunctions = new ProposalGroup();
		
		allFunctions.setTitle("Function ('Ctrl+Space' to Procedure)");
		completionProcessor.setGroup(iCounter++, allFunctions);
		
		allProcedures = loader.findProcedures(prefix);
		if(allProcedures == null)
			allProcedures = new ProposalGroup();
		
		// The title names columns as the next group only when a non-empty column group was placed
		// first.
		if (columns != null) {
			if (columns.getItems().size() > 0) {
				allProcedures.setTitle("Procedure ('Ctrl+Space' to Column)");
			} else {
				allProcedures.setTitle("Procedure ('Ctrl+Space' to Schema)");
			}
		} else {
			allProcedures.setTitle("Procedure ('Ctrl+Space' to Schema)");
		}
		completionProcessor.setGroup(iCounter++, allProcedures);
		
	}
	
	/**
	 * <pre>
	 * -- ProposalGroup의 Column을 구성하는 함수 
	 * </pre>
	 * @param dataModels
	 * @param connectionModel
	 * @param endPeriod
	 * @param splitCrt
	 * @return
	 */
	private ProposalGroup buildColumnGroup(List<AssistInfo> dataModels, AbstractAssistInfo connectionModel, boolean endPeriod, String[] splitCrt) 	{

		// Returns null when there are no tables. Otherwise it returns one group holding each
		// distinct column once, keyed by its label. Column names come from the parser's AssistInfo
		// when it has them, and from a query on the connection when it does not.
		ProposalGroup columns = null;
		Image colImage  = ImageFactory.getInstance().getImage("icons/angelus/ObjectBrowser/Columns.png");
		SqlResult result		= null;
		AssistInfo assInfo		= null;
		
		String owner 			= null;
		String tname 			= null;
		String alias			= null;
		String cQualifier		= null;
		
		// The qualifier is the text before the dot, as in "e" for "e." or "e.na"; text without a
		// dot leaves it null.
		if ((splitCrt.length == 1 && splitCrt[0].length() > 0 && endPeriod) || splitCrt.length == 2) {
			cQualifier = splitCrt[0];
		}
		
		if ((dataModels != null) && dataModels.size() > 0) {
		
			columns 				= new ProposalGroup();
			List<String> colIdentifiers = new ArrayList<String>();
			
			for (int x = 0; x < dataModels.size(); x++) {
				assInfo 			= dataModels.get(x);
				List<String> colNms = assInfo.getColumns();
	
				owner 				= assInfo.getSchemaName();
				tname 				= assInfo.getTableName();
				alias 				= assInfo.getRemark();
				
				// When the caret text ends in a dot, any table whose alias differs from the
				// qualifier adds nothing. A table without an alias is skipped when its name
				// differs. For example, with "e.", a table aliased d is skipped.
				if (alias != null && (endPeriod && (alias != null && alias.length() > 0 && alias.equalsIgnoreCase(cQualifier) == false))) 
				{
				}
				else if ((alias == null && (endPeriod == true && (tname != null && tname.length() > 0 && tname.equalsIgnoreCase(cQualifier) == false)))) 
				{
				}
				else if (colNms != null && colNms.size() > 0) {
					String aliasDotName = null;
					String tDotCol 		= null;
	
					for (int y = 0; y < colNms.size(); y++) {
						String colName = colNms.get(y);						
						
						// With an alias, the insert text is the bare column when the qualifier is
						// that alias, otherwise "alias.column". For example, alias e and column
						// name give "name" for "e." but "e.name" without a qualifier. The label is
						// always "alias.column".
						if (alias != null && alias.length() > 0) {
							if (cQualifier != null && cQualifier.equalsIgnoreCase(alias)) {
								aliasDotName = colName;
							} else {
								aliasDotName = alias + "." + colName;
							}
							tDotCol = alias + "." + colName;
						} else if (tname != null && tname.length() > 0) {
							// With only a table name, the column is inserted bare when the
							// qualifier matches the table; otherwise it is inserted as a quoted
							// identifier without the table.
							if (cQualifier != null && cQualifier.equalsIgnoreCase(tname)) {
								aliasDotName = colName;
							} else {
								// database kinds 4 and 5 quote identifiers with backticks
								if(connectionInfo.getKindOfDB() == 4 || connectionInfo.getKindOfDB() == 5)
									aliasDotName = "`" + colName + "`";
								else 
									aliasDotName = "\"" + colName + "\"";
							}
							tDotCol = tname + "." + colName;
						} else {
							aliasDotName = (tname == null ? "" : tname + ".") + colName;
							if(owner != null)
								tDotCol = colName + owner;
							else
								tDotCol = colName + (tname == null? "":"."+tname) ;
						}
	
						// The label serves as the duplicate key across all tables, so a column
						// reached twice the same way is listed once.
						if (colIdentifiers.contains(tDotCol) == false) {
							colIdentifiers.add(tDotCol);
							columns.addItem(aliasDotName, tDotCol, colImage);
						}
					}
				} else if (tname != null) {
					// Without parsed column names, the columns are queried from the connection.
					// The schema and table names are first stripped of quote characters and
					// upper-cased into the __SCHEMA__ and __NAME__ keys; for example, "hr" in
					// double quotes becomes HR.
					String TABLE_NAME = null;
					String oWner = null;
					Map<String, String> keyMap = new HashMap<String, String>();
					
					if(owner != null && owner.length() > 0) {
						if(owner.startsWith("\"") || owner.endsWith("\"")) {
							oWner = owner.replaceAll("\"", "");
							oWner = oWner.toUpperCase();
							keyMap.put("__SCHEMA__", oWner);
							
						} else if(owner.startsWith("`") || owner.endsWith("`")) {
							oWner = owner.replaceAll("`", "");
							oWner = oWner.toUpperCase();
							keyMap.put("__SCHEMA__", oWner);
						} else {
							oWner = owner.toUpperCase();
							keyMap.put("__SCHEMA__", oWner);
						}
					}
					if(tname != null && tname.length() > 0) {
						if(tname.startsWith("\"") && tname.endsWith("\"")) {
							TABLE_NAME = tname.replaceAll("\"", "");
							keyMap.put("__NAME__", TABLE_NAME.toUpperCase());
						}else if(tname != null && 
								(tname.startsWith("`"))||tname.endsWith("`")) {
							TABLE_NAME = tname.replaceAll("`", "");
							keyMap.put("__NAME__", TABLE_NAME.toUpperCase());
						}else {
							TABLE_NAME = tname.toUpperCase();
							keyMap.put("__NAME__", TABLE_NAME.toUpperCase());
						}
					}
					// For Oracle connections, the ISGRANTEDDBA key is present only when the
					// connection reports a DBA grant.
					if(connectionInfo instanceof OracleConnectionInfo) {
						if(((OracleConnectionInfo)connectionInfo).isGrantedDba()) {
							keyMap.put("ISGRANTEDDBA", "true");
						}else {
							keyMap.remove("ISGRANTEDDBA");
						}
					}
					
					result = connectionModel.getColumnList(keyMap);
					// hasSchema tells whether the reference named a schema; the last argument,
					// true when several tables were found, decides whether table names prefix the
					// inserted columns.
					addColumnProposals(result, owner!=null, alias, cQualifier, columns, colIdentifiers, colImage, dataModels.size() > 1) ;
				}
			}
		}
		
		return columns;
	}
	
	/**
	 * Adds a proposal for every column row of the query result.
	 * @param result
	 * @param hasSchema
	 * @param alias
	 * @param cQualifier
	 * @param columns
	 * @param colIdentifiers
	 * @param colImage
	 * @param hasTableCount
	 */
	private void addColumnProposals(SqlResult result, boolean hasSchema, String alias, String cQualifier, ProposalGroup columns, List<String> colIdentifiers, Image colImage, boolean hasTableCount) {
		
		// A failed query or one without rows adds nothing.
		if(result.isException())
			return;
		
		List<LinkedHashMap> resultDatas = null;
		if(result == null)
			return;
		
		if(result.getRows() == null || result.getRows().size() <=0)
			return;
		
		Object 	colData 	= null;
		String 	OWNER			= null;
		String 	TABLE_NAME		= null;
		String 	COLUMN_NAME		= null;
		String 	COLUMN_TYPE		= null;
		String 	NULLABLE		= null;
		LinkedHashMap linkedHashMap = null;
				
		// Only list data whose rows are LinkedHashMaps is read. Each value is trimmed, and a
		// missing key stays null.
		if(result.getData() instanceof List) {
			resultDatas = (List<LinkedHashMap>) result.getData();
			
			for(int ii=0; ii<resultDatas.size();ii++) {
				colData	= resultDatas.get(ii);
				
				if(colData instanceof LinkedHashMap) {
					linkedHashMap = (LinkedHashMap) colData;
					OWNER 			= (String) linkedHashMap.get("OWNER");
					TABLE_NAME 		= (String) linkedHashMap.get("TABLE_NAME");
					COLUMN_NAME 	= (String) linkedHashMap.get("COLUMN_NAME");
					COLUMN_TYPE 	= (String) linkedHashMap.get("COLUMN_TYPE");
					NULLABLE 		= (String) linkedHashMap.get("NULLABLE");
					
					if(OWNER != null)
						OWNER = OWNER.trim();
					
					if(TABLE_NAME != null)
						TABLE_NAME = TABLE_NAME.trim();
					
					if(COLUMN_NAME != null)
						COLUMN_NAME = COLUMN_NAME.trim();
					
					if(COLUMN_TYPE != null)
						COLUMN_TYPE = COLUMN_TYPE.trim();
					
					if(NULLABLE != null)
						NULLABLE = NULLABLE.trim();
					
					String dotName 		= null;
					String dotColumn 	= null;

					StringBuffer dotNameBuff 	= new StringBuffer();
					StringBuffer dotColBuff	 	= new StringBuffer();
					
					// Insert text for alias e and column NAME is "NAME" when the qualifier is e
					// and "e.NAME" otherwise; the label is always "e.NAME".
					if (alias != null && alias.length() > 0) {
						if (cQualifier != null && cQualifier.equalsIgnoreCase(alias)) {
							dotNameBuff.append(COLUMN_NAME);
						} else {
							dotNameBuff.append(alias);
							dotNameBuff.append(".");
							dotNameBuff.append(COLUMN_NAME);
						}
						dotColBuff.append(alias);
						dotColBuff.append(".");
						dotColBuff.append(COLUMN_NAME);
					} else if (TABLE_NAME != null && TABLE_NAME.length() > 0) {
						if (cQualifier != null && cQualifier.equalsIgnoreCase(TABLE_NAME)) {
							dotNameBuff.append(COLUMN_NAME);
						} else {
							if(hasTableCount) {
								dotNameBuff.append(TABLE_NAME);
								dotNameBuff.append(".");
							}
							dotNameBuff.append(COLUMN_NAME);
						}
						
						dotColBuff.append(TABLE_NAME);
						dotColBuff.append(".");
						dotColBuff.append(COLUMN_NAME);
					} else {
						// With neither alias nor table name, the schema prefix is added only when
						// the reference named a schema; the label always joins OWNER, TABLE_NAME
						// and COLUMN_NAME.
						if(hasSchema) {
							dotNameBuff.append(OWNER);
							dotNameBuff.append(".");
						}
						
						if(TABLE_NAME != null) {
							dotNameBuff.append(TABLE_NAME);
							dotNameBuff.append(".");
						}
						
						dotNameBuff.append(COLUMN_NAME);
						
						dotColBuff.append(OWNER);
						dotColBuff.append(".");
						dotColBuff.append(TABLE_NAME);
						dotColBuff.append(".");
						dotColBuff.append(COLUMN_NAME);
					}
					// Type and nullability go into the label only, for example "EMP.NAME  VARCHAR2
					// Y", so the inserted text is unaffected.
					if(COLUMN_TYPE != null) {
						dotColBuff.append("  ");
						dotColBuff.append(COLUMN_TYPE);
					}
					
					if(NULLABLE != null) {
						dotColBuff.append(" ");
						dotColBuff.append(NULLABLE);
					}
					
					dotColumn = dotColBuff.toString();
					dotName   = dotNameBuff.toString();
					
					// The full label, including type and nullability, is the duplicate key.
					if (colIdentifiers.contains(dotColumn) == false) {
						colIdentifiers.add(dotColumn);
						columns.addItem(dotName, dotColumn, colImage);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Content Assist를 위한 ProposalPopup을 구성하고 관련한 클래스를 링크 해준다.
	 * @param viewer
	 */
	public void configure(ITextViewer viewer) {
		// The processor's key listener goes onto the viewer before the popup is installed. The
		// processor is then registered for the default content type, matching the partition check
		// in triggerProposals.
		completionProcessor = new SqlCompletionProcessor();
		completionProcessor.installKeyListener(viewer);

		proposalPopup = new AssistPopup();
		// An empty list still opens with the configured message. The status line carries the group
		// title set after each showPossibleCompletions call.
		proposalPopup.setShowEmptyList(true);
		proposalPopup.setEmptyMessage(Messages2.emptyProposalMessage);
		proposalPopup.setRepeatedInvocationMode(true);
		proposalPopup.enableAutoActivation(true);
		// With auto insert off, a single matching proposal is listed rather than inserted at once.
		proposalPopup.enableAutoInsert(false);
		proposalPopup.setStatusLineVisible(true);
		proposalPopup.setProposalPopupOrientation(ContentAssistant.PROPOSAL_REMOVE);
		proposalPopup.install(viewer);
		// Prefix completion is disabled after install, so a common prefix of the proposals is not
		// inserted on its own.
		proposalPopup.enablePrefixCompletion(false);
		proposalPopup.setContentAssistProcessor(completionProcessor,IDocument.DEFAULT_CONTENT_TYPE);
	
	}
}
