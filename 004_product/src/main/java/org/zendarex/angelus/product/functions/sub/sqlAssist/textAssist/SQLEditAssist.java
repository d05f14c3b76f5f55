/*
 * Drives SQL content assist in a text editor. The constructor installs a content assistant and
 * processor on the viewer. Each process call then reads the word at the caret and parses the
 * statement around it to find referenced tables. It builds candidate groups (columns, schemas,
 * data objects, user functions, functions, procedures) and opens the proposal popup with them. A
 * connection info must be set before process is called; it supplies the parser kind, the assist
 * model and the metadata used for column lookups.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.MetaDataDB;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.ColumnAssistantHelper;
import org.zendarex.angelus.product.functions.sub.sqlAssist.model.ColumnAssistantInfo;
import org.zendarex.develop.framework.util.ThreadDispatcher;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class SQLEditAssist {

	/**
	 * Created in install, which the constructor calls, so it is non-null by the time process runs.
	 */
	private InputTextContentAssistant assistant;
	
	/**
	 * Receives a new set of result groups from makeAssistProcessor each time proposals are
	 * rebuilt.
	 */
	private AssistProcessor assistProcessor;
	
	private ConnectionInfo connInfo;
	
    /**
     * Created lazily on the first process call from the connection's DB kind and reused
     * afterwards; setConnectionInfo does not reset it.
     */
    private ISQLParser parser = null;

	public SQLEditAssist(ITextViewer textViewer) {
		// Install runs here so the assistant and processor exist before any process call.
		install(textViewer);
	}
	
	public void setConnectionInfo(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}
 
	/**
	 * text viewer를 이용하여
	 * Assist Action를 생성하고, 이를 이용해 AssistModel을 생성한다.
	 * 
	 * @param textViewer  text viewer
	 * @param isCommaAction  input이 comma인 경우 처리중인지 여부
	 * @param delimiter  dialiter
	 */
	public void process(StyledText textViewer, boolean isCommaAction, String delimiter) {
		// The document is found by climbing two parents, from the StyledText to a Canvas and then
		// to an InputTextViewer; any other layout leaves document null.
		Control control = textViewer.getParent();
		Document document = null;
		if (control instanceof Canvas) {
			Canvas canvas = (Canvas) control;
			if (canvas != null) {
				Control parent = canvas.getParent();
				if (parent instanceof InputTextViewer) {
					document = ((InputTextViewer)parent).getDocument();
				}
			}
		}
		int offset = textViewer.getCaretOffset();
		 
		// Assist is skipped when both the caret position and the character before it lie in a
		// non-default partition. A null document or an offset out of range throws, and the catch
		// treats that as "no assist".
		try {
			if (!document.getContentType(offset).equals(IDocument.DEFAULT_CONTENT_TYPE))
				if (!document.getContentType(offset-1).equals(IDocument.DEFAULT_CONTENT_TYPE))
					return;
		} catch(Exception e) {
			return;
		}
		
      	 // Without a connection info no parser can be chosen, so the call only logs and returns.
      	 if (parser == null) {
	          if (connInfo == null) {
	        	  System.err.println("Not setted ConnectionInfo");
	        	  return;
	          }
	 		parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());
      	 }
      	parser.enable_tracing();
  		parser.setEnableErrorRecovery(true);
  		
		String currWord = StyledTextUtils.getCaretPositionText(textViewer, true);
		if (currWord != null) {
			// 기본으로 String.split이 '.'처리하지 않음
			boolean isEndsWithComma = false;
			// String.split drops trailing empty pieces, so a space is appended: "t." becomes "t. "
			// and splits into ["t", " "] rather than ["t"]. This keeps the text before the dot
			// visible as a qualifier.
			if (currWord.endsWith(".")) {
				isEndsWithComma = true;
				currWord = currWord+" ";
			}
			String[] splitCurrWord =currWord.split("\\.");		

			// A word starting with a dot, such as ".x", splits into ["", "x"]; during a
			// comma-triggered call that case is ignored.
			if (isCommaAction && splitCurrWord[0].equals(""))
				// comma action에서 '.' 처리
				return ;

			// With no popup open, proposals are rebuilt from a fresh parse; with one already open,
			// the existing processor is reused and the popup is only reshown.
			if (!assistant.isProposalPopupActive()) {
				SQLReconstruct recon = new SQLReconstruct(textViewer.getText(), delimiter);
				Point point = textViewer.getSelection();
				// Narrows the reconstructed SQL to the statement at the selection start; only the
				// first statement in the list is parsed.
				recon.setMeaningfulSqlList(point.x, point.x);
				List<ColumnAssistantInfo> columnInfoList = null;
				if (recon.getSqlList() != null && recon.getSqlList().size() > 0) {
					SQLString sqlString = recon.getSqlList().get(0); 
					if (sqlString != null) {
						int sqlStart = sqlString.getFromIndex();

						int line = ColumnAssistantHelper.getLineForJavaCC(textViewer, offset);
						int column = ColumnAssistantHelper.getColumnforJavaCC(textViewer, line-1, offset);
						int sqlStartLine = ColumnAssistantHelper.getLineForJavaCC(textViewer, sqlStart);
						int sqlStartColumn = ColumnAssistantHelper.getColumnforJavaCC(textViewer, sqlStartLine-1, sqlStart);

						int javaCCLine = line + 1 - sqlStartLine;
						int javaCCColumn = column;
						if (line == sqlStartLine) {
							javaCCColumn = column + 1 - sqlStartColumn;
						}
						columnInfoList = ColumnAssistantHelper.getColumnAssistantInfo(parser, sqlString.getSql(), javaCCLine, javaCCColumn);
					}
				}
				updateAssistProcessor(splitCurrWord, isEndsWithComma, columnInfoList);
		    } else {
		    	// Turns off the processor's auto change before redisplaying the popup.
		    	assistProcessor.setAutoChange(false);
		    	assistant.showPossibleCompletions();
				if (assistProcessor.getMessage() != null) {
					assistant.setStatusMessage(assistProcessor.getMessage());
				}
		    }
		}
	}
	
	/**
	 * ConnectionInfo로부터 Assist Action(AbstractSQLAssistAction)을 생성하고,
	 * 이를 이용해 AssistModel을 생성한다.
	 * 
	 * @param splitDotWord  '.'을 기준으로 tokenize 된 단어들
	 * @param isEndsWithComma  입력 단어가 '.'으로 끝나는지 여부
	 */
	private void updateAssistProcessorDirect(final String[] splitDotWord, final boolean isEndsWithComma, final List<ColumnAssistantInfo> columnInfoList) {
		// Same steps as updateAssistProcessor, but it runs the metadata lookup and the popup
		// update synchronously on the calling thread.
		final AssistAction assistAction = this.connInfo.getSqlAssistAction();
		if (assistAction != null) {
			final AssistModel assistModel = assistAction.getModel();
			if (assistModel != null) {
				AssistResult columnResult = null;
				if (columnInfoList != null && columnInfoList.size() > 0) {
					MetaDataDB metaData = null;
					metaData = this.connInfo.getMetaData();
					columnResult = makeColumnAssistResult(columnInfoList, metaData, isEndsWithComma, splitDotWord);
				}

				if (splitDotWord != null) {
					String schema = null;
					// 단어 갯수
					int splitDotWordCnt = splitDotWord.length;
					// Chooses the schema that narrows object, function and procedure lists from
					// the dot-split word: one piece without a trailing dot means no schema, and
					// exactly two pieces means the first one is the schema. Three or more pieces,
					// for example "a.b.c", also leave schema null.
					if (splitDotWordCnt <= 1 && !isEndsWithComma) {
						schema = null;
					} else if (splitDotWordCnt == 1 && isEndsWithComma) {
						// Schema상태에서 '.'을 입력하면 splitWord.length가 1이 된다.
						schema = splitDotWord[0];
						schema = schema.trim(); // 공백제거
					} else if (splitDotWordCnt == 2) {
						schema = splitDotWord[0];
						schema = schema.trim(); // 공백제거
					}
					makeAssistProcessor(assistModel, columnResult, schema);
					if (assistProcessor != null) {
						assistProcessor.setOpenWordArr(splitDotWord);
						assistant.showPossibleCompletions();
						if (assistProcessor.getMessage() != null) {
							assistant.setStatusMessage(assistProcessor.getMessage());
						}
					}
				}
			}
		}
	}
	
	/**
	 * ConnectionInfo로부터 Assist Action(AbstractSQLAssistAction)을 생성하고,
	 * 이를 이용해 AssistModel을 생성한다.
	 * 
	 * @param splitDotWord  '.'을 기준으로 tokenize 된 단어들
	 * @param isEndsWithComma  입력 단어가 '.'으로 끝나는지 여부
	 */
	private void updateAssistProcessor(final String[] splitDotWord, final boolean isEndsWithComma, final List<ColumnAssistantInfo> columnInfoList) {
		final AssistAction assistAction = this.connInfo.getSqlAssistAction();
		if (assistAction != null) {
			final AssistModel assistModel = assistAction.getModel();
			if (assistModel != null) {
				try {
				// The column lookup may query database metadata, so it runs on a background thread
				// named "SQLEditAssist".
				ThreadDispatcher.async(new Runnable() {
					public void run() {	
						AssistResult columnResult = null;
						if (columnInfoList != null && columnInfoList.size() > 0) {
							MetaDataDB metaData = null;
							metaData = connInfo.getMetaData();
							columnResult = makeColumnAssistResult(columnInfoList, metaData, isEndsWithComma, splitDotWord);
						}

						if (splitDotWord != null) {
							String schema = null;
							// 단어 갯수
							int splitDotWordCnt = splitDotWord.length;
							// "scott.em" splits into ["scott", "em"] and yields schema "scott";
							// "scott." is padded to "scott. " in process and yields the same
							// schema.
							if (splitDotWordCnt <= 1 && !isEndsWithComma) {
								schema = null;
							} else if (splitDotWordCnt == 1 && isEndsWithComma) {
								// Schema상태에서 '.'을 입력하면 splitWord.length가 1이 된다.
								schema = splitDotWord[0];
								schema = schema.trim(); // 공백제거
							} else if (splitDotWordCnt == 2) {
								schema = splitDotWord[0];
								schema = schema.trim(); // 공백제거
							}

							final String assistSchema = schema;
							final AssistResult assistColumnResult = columnResult;
							// Building the processor and showing the popup touch SWT widgets, so
							// this part is run on the workbench display thread. The background
							// thread waits for it to finish.
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									makeAssistProcessor(assistModel, assistColumnResult, assistSchema);
									if (assistProcessor != null) {
										assistProcessor.setOpenWordArr(splitDotWord);
										assistant.showPossibleCompletions();
										if (assistProcessor.getMessage() != null) {
											assistant.setStatusMessage(assistProcessor.getMessage());
										}
									}
								}
							});
						}
					}
				}, "SQLEditAssist");
			} catch(Exception ie) {
			}
			}
		}
	}
	
	/**
	 * AssistModel로부터 Assist 이벤트 처리를 하기 위해 AssistResult를 생성한다.
	 * 
	 * @param assistModel  AssistModel
	 * @param columnResult 컬럼 Assist 결과
	 * @param schema 대상이 되는 스키마
	 */
	private void makeAssistProcessor(AssistModel assistModel, AssistResult columnResult, String schema) {
		// The value passed to initAssistResult starts at 6 and grows by one for each optional
		// group. Example: column results present and no schema gives 8.
		int assistInit = 6;
		if (columnResult != null && columnResult.getItemList().size() > 0) {
			assistInit++;
		} 
		if (schema == null) {
			assistInit++;
		}
		assistProcessor.initAssistResult(assistInit);
		
		// Groups are added in a fixed order: Column if any, Schema if no schema is typed, then
		// DataObject, User Function, Function and Procedure. Each message names the group that
		// Ctrl+Space moves to next.
		AssistResult result = null;
		int assistIndex = 0;
		if (columnResult != null && columnResult.getItemList().size() > 0) {
			columnResult.setMessage("Column ('Ctrl+Space' to Schema)");
			assistProcessor.addAssistResult(assistIndex++, columnResult);
		} 
		if (schema == null) {
			result = assistModel.getSchemaList();
			if (result == null) {
				// A null group from the model is replaced by an empty result so that every group
				// keeps its place in the order.
				result = new AssistResult();
			}
			result.setMessage("Schema ('Ctrl+Space' to DataObject)");
			assistProcessor.addAssistResult(assistIndex++, result);				
		}
		result = assistModel.getObjectAssistResult(schema);
		if (result == null) {
			result = new AssistResult();
		}
		result.setMessage("DataObject ('Ctrl+Space' to User Function)");
		assistProcessor.addAssistResult(assistIndex++, result);

		result = assistModel.getFuncAssistResult(schema);
		if (result == null) {
			result = new AssistResult();
		}
		result.setMessage("User Function ('Ctrl+Space' to Function)");
		assistProcessor.addAssistResult(assistIndex++, result);

		result = assistModel.getDefaultFunctionList();
		if (result == null) {
			result = new AssistResult();
		}
		result.setMessage("Function ('Ctrl+Space' to Procedure)");
		assistProcessor.addAssistResult(assistIndex++, result);

		result = assistModel.getProcAssistResult(schema);
		if (result == null) {
			result = new AssistResult();
		}
		// The Procedure message points back to the first group, which is Column when column
		// results exist and Schema otherwise.
		if (columnResult != null && columnResult.getItemList().size() > 0) {
			result.setMessage("Procedure ('Ctrl+Space' to Column)");
		} else {
			result.setMessage("Procedure ('Ctrl+Space' to Schema)");
		}
		assistProcessor.addAssistResult(assistIndex++, result);
	}

	
	/**
	 * Aliase 정보산정을 위해 Column을 이용한 Assist 데이터 구성.
	 * 
	 * @param columnInfoList column 정보
	 * @param metaData MetaDataDB 정보
	 * @param isEndsWithComma 입력 단어가 '.'으로 끝나는 경우
	 * @param splitCurrWord 입력된 SQL 단어리스트
	 * 
	 * @return Column을 이용한 Assist 결과
	 */
	private AssistResult makeColumnAssistResult(List<ColumnAssistantInfo> columnInfoList, MetaDataDB metaData, boolean isEndsWithComma, String[] splitCurrWord) {
		// Returns null when the column info list is null or empty, and then makeAssistProcessor
		// adds no Column group.
		AssistResult result = null;
		Image image = ImageFactory.getInstance().getImage("icons/angelus/ObjectBrowser/Columns.png");
		String inputAlias = null;
		// The text before the dot is taken as the qualifier the user typed: "t." arrives as ["t",
		// " "] and "t.c" as ["t", "c"], both giving inputAlias "t".
		if ((splitCurrWord.length == 1 && splitCurrWord[0].length() > 0 && isEndsWithComma) 
			|| splitCurrWord.length == 2) {
			// asdf. 또는 asdf.q 인 경우
			inputAlias = splitCurrWord[0];
		}

		if (columnInfoList != null && columnInfoList.size() > 0) {
			result = new AssistResult();

			List<String> dispStrList = new ArrayList<String>();
			for (int i=0; i<columnInfoList.size(); i++) {
				ColumnAssistantInfo info = columnInfoList.get(i);
				List<String> columnList = info.getColumnList();

				String schema = info.getSchema();
				String name = info.getName();
				String alias = info.getAlias();
				
				// A table entry contributes columns when no dot was typed. After a dot, it also
				// contributes when its alias, or its name if it has no alias, is empty or matches
				// the typed qualifier ignoring case.
				if ((alias != null) ?!isEndsWithComma || alias == null || alias.length() <= 0 || alias.equalsIgnoreCase(inputAlias)
						:!isEndsWithComma || name == null || name.length() <= 0 || name.equalsIgnoreCase(inputAlias) ) {

					// 파싱된 컬럼 목록이 있는 경우
					if (columnList != null && columnList.size() > 0) {
						// Parsed column lists give insert text that is qualified unless the user
						// already typed the qualifier. Example: alias "e" and column "SAL" insert
						// "SAL" after "e." and "e.SAL" otherwise, and both display as "e.SAL".
						String str = null;
						String displayStr = null;
						for (int j=0; j<columnList.size(); j++) {
							String column = columnList.get(j);
							// asdf.컬럼명 인 경우
							if (alias != null && alias.length() > 0) {
								if (inputAlias != null && inputAlias.equalsIgnoreCase(alias)) {
									str = column;
								} else {
									str = alias+"."+column;
								}
								displayStr = alias+"."+column;
							} else if (name != null && name.length() > 0) {
								if (inputAlias != null && inputAlias.equalsIgnoreCase(name)) {
									str = column;
								} else {
									// Without an alias and without a matching qualifier, the
									// column is quoted: backticks for DB kinds 4 and 5, double
									// quotes for all others.
									if (connInfo.getKindOfDB() == 4 || connInfo.getKindOfDB() == 5) {
										str = "`" + column +"`";
									} else {
										str = "\""+column+"\"";
									}
								} 
								displayStr = name+"."+column;
							} else {
								str = (name != null ? name+"." : "")+column;
								displayStr = column+(schema != null ? schema : (name != null ? "."+name : ""));
							}
							
							// The display string is the duplicate key, so a column reachable
							// through several entries appears once.
							if (!dispStrList.contains(displayStr)) {
								dispStrList.add(displayStr);
								result.addData(str, displayStr, image);								
							}
						}
					} else if (name != null) {
						// 컬럼을 메타에서 가져와야하는 경우: Table명만 있기 때문에 schema 및 table을 입력
						HashMap paramMap = new HashMap();
						// name, schema가 따옴표로 감싸졌는지 확인
						if (schema != null && schema.length() > 0) {
							if (schema.startsWith("\"") || schema.endsWith("\"")) {
								paramMap.put("__SCHEMA__", schema.replaceAll("\"", "").toUpperCase());
							} else if (!schema.startsWith("`") && !schema.endsWith("`")) {
								paramMap.put("__SCHEMA__", schema.toUpperCase());
							} else {
								paramMap.put("__SCHEMA__", schema.replaceAll("`", "").toUpperCase());
							}
						}
						// name, schema가 따옴표로 감싸졌는지 확인
						if (name != null && name.length() > 0) {
							if (name.startsWith("\"") && name.endsWith("\"")) {
								paramMap.put("__NAME__", name.replaceAll("\"", "").toUpperCase());
							} else if (name == null || (!name.startsWith("`") && !name.endsWith("`"))) {
								paramMap.put("__NAME__", name.toUpperCase());
							} else {
								paramMap.put("__NAME__", name.replaceAll("`", "").toUpperCase());
							}
						}

						// Oracle인 경우 DBA 권한 여부를 paramMap에 반영
						if (connInfo instanceof ConnectionInfoORACLE) {
							if (((ConnectionInfoORACLE)connInfo).isGrantedDBA()) {
								paramMap.put("ISGRANTEDDBA", "true"); // DBA 권한이 없으면 key 자체를 삭제
							} else {
								paramMap.remove("ISGRANTEDDBA");
							}
						}
						SqlResult sqlResult = metaData.getColumnList(paramMap);
						// The last flag is true when the statement references more than one table,
						// so that unaliased columns are then inserted with their table name.
						getColumnAssistResult(sqlResult, (schema != null ? true : false), alias, inputAlias, result, dispStrList, image, columnInfoList.size() > 1);
					}
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Aliase 정보산정을 위해 Column을 이용한 Assist 데이터 구성.
	 * 
	 * @param sqlResult sql 결과
	 * @param isWithSchema schema 있음 여부
	 * @param alias 원래 alias가 있을때 원상유지 하려는 알리아스
	 * @param inputAlias input된 알리아스
	 * @param assistResult assist 결과
	 * @param dispStrList 중복 데이터를 방지 하기 위해 display할 String이 들어간 리스트
	 */
	private void getColumnAssistResult(SqlResult sqlResult, boolean isWithSchema, String alias, String inputAlias, AssistResult assistResult, List<String> dispStrList, Image image, boolean isContainName) {
		// except 아닌지, Rows가 있는지 검사
		if (!sqlResult.isException() && sqlResult != null && sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
			// Only a List of LinkedHashMap rows is read; other data shapes add nothing. Each row
			// supplies OWNER, TABLE_NAME, COLUMN_NAME, COLUMN_TYPE and NULLABLE, and all of them
			// are trimmed.
			Object rows = sqlResult.getData();
			if (rows instanceof List) {
				List list = (List)sqlResult.getData();
				for (int i=0; i<list.size(); i++) {
					Object tmp = list.get(i);
					if (tmp instanceof LinkedHashMap) {
						LinkedHashMap row = (LinkedHashMap)tmp;
						String schema = (String)row.get("OWNER");
						String name = (String)row.get("TABLE_NAME");
						String column = (String)row.get("COLUMN_NAME");
						String type = (String)row.get("COLUMN_TYPE");
						String nullable = (String)row.get("NULLABLE");
								
						if (schema != null)
							schema = schema.trim();
						if (name != null)
							name = name.trim();
						if (column != null)
							column = column.trim();
						if (type != null)
							type = type.trim();
						if (nullable != null)
							nullable = nullable.trim();
					
						StringBuffer sbAssistStr = new StringBuffer();
						StringBuffer sbDisplayStr = new StringBuffer();
						// asdf.컬럼명 인 경우
						if (alias != null && alias.length() > 0) {
							if (inputAlias != null && inputAlias.equalsIgnoreCase(alias)) {
								sbAssistStr.append(column);
							} else {
								sbAssistStr.append(alias);
								sbAssistStr.append(".");
								sbAssistStr.append(column);								
							}
							sbDisplayStr.append(alias);
							sbDisplayStr.append(".");
							sbDisplayStr.append(column);
						} else if (name != null && name.length() > 0) {
							if (inputAlias != null && inputAlias.equalsIgnoreCase(name)) {
								sbAssistStr.append(column);
							} else {
								if (isContainName == true){
									sbAssistStr.append(name);
									sbAssistStr.append(".");
								}
								sbAssistStr.append(column);
							} 
							sbDisplayStr.append(name);
							sbDisplayStr.append(".");
							sbDisplayStr.append(column);
						} else {
							// With neither alias nor table name, the insert text adds the schema
							// only when the lookup had one; the display always shows schema, name
							// and column.
							if (isWithSchema) {
								sbAssistStr.append(schema);
								sbAssistStr.append(".");
							}
							if (name != null) {
								sbAssistStr.append(name);
								sbAssistStr.append(".");
							}
							sbAssistStr.append(column);
							
							sbDisplayStr.append(schema);
							sbDisplayStr.append(".");
							sbDisplayStr.append(name);
							sbDisplayStr.append(".");
							sbDisplayStr.append(column);
						}
						// Type and nullability are appended to the display text only. Example:
						// table "EMP", column "SAL", type "NUMBER" and nullable "Y" display as
						// "EMP.SAL  NUMBER Y" and insert "SAL" or "EMP.SAL".
						if (type != null) {
							sbDisplayStr.append("  ");
							sbDisplayStr.append(type);
						}
						if (nullable != null) {
							sbDisplayStr.append(" ");
							sbDisplayStr.append(nullable);
						}
						String displayStr = sbDisplayStr.toString();
						// Sharing dispStrList with the caller keeps metadata rows from repeating
						// columns already added from parsed lists.
						if (!dispStrList.contains(displayStr)) {
							dispStrList.add(displayStr);
							assistResult.addData(sbAssistStr.toString(), displayStr, image);						
						}
					}
				}
			}
		}
	}
	
	/**
	 * 주어진 text viewer에 Assist 처리를 위한 초기화를 한다.
	 * 
	 * @param textViewer  text viewer
	 */
	public void install(ITextViewer textViewer) {
		// The processor gets the viewer first, then the assistant is configured, installed and
		// bound to that processor for the default content type.
		assistProcessor = new AssistProcessor();
		assistProcessor.setITextViewerListeener(textViewer);
		
		assistant = new InputTextContentAssistant();
		assistant.setShowEmptyList(true);
		assistant.setEmptyMessage(NLS_Constants.TEXT_NotAvailable);
		// Repeated invocation lets Ctrl+Space step through the result groups, matching the
		// messages set in makeAssistProcessor.
		assistant.setRepeatedInvocationMode(true);
		assistant.enableAutoActivation(true);
		assistant.enableAutoInsert(false);
		assistant.setStatusLineVisible(true);
		assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_REMOVE);
		assistant.install(textViewer);
		assistant.enablePrefixCompletion(false);
		// The processor is registered only for the default content type, which fits process
		// skipping non-default partitions.
		assistant.setContentAssistProcessor(assistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
	}
}
