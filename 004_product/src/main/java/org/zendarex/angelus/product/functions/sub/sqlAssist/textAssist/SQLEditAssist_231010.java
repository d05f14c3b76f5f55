/*
 * Provides SQL content assist for a text viewer by choosing which groups of proposals to show at
 * the caret. install creates the assistant and its processor once, and every later call relies on
 * them. process reads the word at the caret, parses the statement around it to find tables and
 * columns in scope, and passes the result to updateAssistProcessor. That method fills the
 * processor with an ordered list of groups: columns, schemas, data objects, user functions,
 * functions and procedures. The parser is cached between calls and rebuilt after
 * setConnectionInfo.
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

public class SQLEditAssist_231010 {

	/**
	 * Created in install; process asks it whether the proposal popup is already open to decide
	 * between rebuilding the groups and only re-showing them.
	 */
	private InputTextContentAssistant assistant;

	/**
	 * Holds the ordered proposal groups; makeAssistProcessor reinitializes and refills it each
	 * time the popup is opened fresh.
	 */
	private AssistProcessor assistProcessor;
	/**
	 * Must be set before process runs; while it is null, process prints an error and does nothing.
	 */
	private ConnectionInfo connInfo;
	/**
	 * SQL 파서<br>
	 */
	private ISQLParser parser = null;

	/**
	 * Installs at once, so assistant and assistProcessor are non-null before process or
	 * updateAssistProcessor can run.
	 */
	public SQLEditAssist_231010(ITextViewer textViewer) {
		install(textViewer);
	}

	/**
	 * Clearing the parser makes the next process call build a new one for the new connection's
	 * database kind.
	 */
	public void setConnectionInfo(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
		this.parser = null;
	}

	/**
	 * isCommaAction is true when triggered by typing '.', and delimiter is used by SQLReconstruct
	 * to split the whole text into statements.
	 */
	public void process(final StyledText textViewer, boolean isCommaAction, String delimiter) {

		// The document is reached through the parent chain StyledText, Canvas, InputTextViewer;
		// with any other parent it stays null, and the getContentType call below throws and is
		// caught, so nothing happens.
		final Control control = textViewer.getParent();
		Document document = null;
		if (control instanceof Canvas) {
			Canvas canvas = (Canvas) control;
			if (canvas != null) {
				final Control parent = canvas.getParent();
				if (parent instanceof org.zendarex.develop.plugin.swt.textViewer.InputTextViewer) {
					document = ((InputTextViewer) parent).getDocument();
				}
			}
		}

		int offset = textViewer.getCaretOffset();
		try {

			// Proceeds only if the character at the caret or the one just before it is in the
			// default content type, the only type the processor is registered for in install.
			if (!document.getContentType(offset).equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				if (!document.getContentType(offset - 1).equals(IDocument.DEFAULT_CONTENT_TYPE))
					return;
			}
		} catch (Exception e) {
			// 문서를 구할 수 없거나 위치가 범위를 벗어나면 동작하지 않음
			return;
		}

		// The parser is created from the connection's database kind. Calling
		// setConnectionInfo later makes it be created again.
		if (parser == null) {
			if(connInfo == null) {
				System.err.println("Not setted ConnectionInfo");
				return;
			}
			parser = ParserFactory.getSqlParser(connInfo.getKindOfDB());
		}
		// Error recovery is switched on every call so that the unfinished statement being typed
		// can still be parsed.
		parser.enable_tracing();
		parser.setEnableErrorRecovery(true);

		String currWord = StyledTextUtils.getCaretPositionText(textViewer, true);

		if (currWord == null)
			return;

		// 'OBJECT.' 과 같이 입력되는 경우의 처리를 위한 변수
		boolean isEndsWithComma = false;
		// The space keeps the empty part after the dot: "EMP.".split("\\.") gives ["EMP"] because
		// trailing empty strings are dropped, while "EMP. " gives ["EMP", " "].
		if (currWord.endsWith(".")) {
			isEndsWithComma = true;
			currWord = currWord + " ";
		}

		String[] splitCurrWord = currWord.split("\\.");

		// A word that starts with the dot, such as ". ", splits into ["", " "], so there is no
		// qualifier to complete after it.
		if (isCommaAction && splitCurrWord[0].equals("")) {
			// '.' 입력으로 호출되었는데 앞 단어가 없으면 동작하지 않음
			return;
		}

		// Parsing and metadata lookups happen only when the popup is closed; while it is open, the
		// else branch reuses the groups already in the processor.
		if (!assistant.isProposalPopupActive()) {

			// 입력에 대한 파싱처리
			SQLReconstruct recon = new SQLReconstruct(textViewer.getText(), delimiter);
			Point point = textViewer.getSelection();
			// Narrows the reconstructed statement list to the statement at the selection start, so
			// index 0 below is the statement under the caret.
			recon.setMeaningfulSqlList(point.x, point.x);

			List<ColumnAssistantInfo> columnInfoList = null;
			if (recon.getSqlList() != null && recon.getSqlList().size() > 0) {
				SQLString sqlString = recon.getSqlList().get(0);
				if (sqlString != null) {
					int sqlStart = sqlString.getFromIndex();
					int line = ColumnAssistantHelper.getLineForJavaCC(textViewer, offset);
					int column = ColumnAssistantHelper.getColumnforJavaCC(textViewer, line - 1, offset);
					int sqlStartLine = ColumnAssistantHelper.getLineForJavaCC(textViewer, sqlStart);
					int sqlStartColumn = ColumnAssistantHelper.getColumnforJavaCC(textViewer, sqlStartLine - 1, sqlStart);
					int javaCCLine = line + 1 - sqlStartLine;
					int javaCCColumn = column;
					if (line == sqlStartLine) {
						javaCCColumn = column + 1 - sqlStartColumn;
					}
					columnInfoList = ColumnAssistantHelper.getColumnAssistantInfo(parser, sqlString.getSql(), javaCCLine, javaCCColumn);
				}
			}

			// assistProcessor 업데이트
			updateAssistProcessor(splitCurrWord, isEndsWithComma, columnInfoList);

		} else {
			assistProcessor.setAutoChange(false);
			assistant.showPossibleCompletions();
			if (assistProcessor.getMessage() != null)
				assistant.setStatusMessage(assistProcessor.getMessage());
		}

	}

	/**
	 * Dot(.)의 좌,우의 문자열을 인자로 받아서 자동 완성 기능을 수행함
	 */
	private void updateAssistProcessor(String[] splitDotWord, boolean isEndsWithComma, List<ColumnAssistantInfo> columnInfoList) {

		// Without an assist action or model on the connection, no groups are built and no popup is
		// shown.
		AssistAction assistAction = connInfo.getSqlAssistAction();
		if (assistAction != null) {
			AssistModel assistModel = assistAction.getModel();
			if (assistModel != null) {
				AssistResult columnResult = null;

				if (columnInfoList != null && columnInfoList.size() > 0) {
					MetaDataDB metaData = null;
					metaData = connInfo.getMetaData();
					// 자동완성 데이터셋 생성
					columnResult = makeColumnAssistResult(columnInfoList, metaData, isEndsWithComma, splitDotWord);
				}

				if (splitDotWord != null) {

					String schema = null;
					int splitDotWordCnt = splitDotWord.length;

					// One part with no trailing dot ("EMP") leaves schema null, so the schema
					// group is offered. Two parts ("HR.EM" or "HR. ") take the first part as
					// schema. Three or more parts also leave schema null.
					if (splitDotWordCnt <= 1 && isEndsWithComma == false) {
						// ...see schemaList
						schema = null;

					} else if ((splitDotWordCnt == 1 && isEndsWithComma) || splitDotWordCnt == 2) {
						// ... see object, (user) function, procedure etc...
						schema = splitDotWord[0];
						schema = schema.trim();
					}

					makeAssistProcessor(assistModel, columnResult, schema);

					if (assistProcessor != null) {
						// Passes the split word to the processor together with the groups just
						// built, before the popup is shown.
						assistProcessor.setOpenWordArr(splitDotWord);
						assistant.showPossibleCompletions();
						if (assistProcessor.getMessage() != null)
							assistant.setStatusMessage(assistProcessor.getMessage());
					}
				}
			}
		}

	}

	private void makeAssistProcessor(AssistModel assistModel, AssistResult columnResult, String schema) {
		int assistInit = 6;
		if (columnResult != null && columnResult.getItemList().size() > 0)
			assistInit++;
		if (schema == null)
			assistInit++;
		assistProcessor.initAssistResult(assistInit); // 1:
																// columnResult
																// 2: Schema 3:
																// Object, 4:
																// UserFunc, 5:
																// Function, 6:
																// Procedure

		AssistResult result = null;
		// The order in which groups are added, from this index upward, is the order the status
		// messages describe for cycling with Ctrl+Space.
		int assistIndex = 0;

		// columnResult 가 있으면 추가
		if (columnResult != null && columnResult.getItemList().size() > 0) {
			columnResult.setMessage("Column ('Ctrl+Space' to Schema)");
			assistProcessor.addAssistResult(assistIndex++, columnResult);
		}

		// 1. Schema Result
		if (schema == null) {
			result = assistModel.getSchemaList();
			if (result == null)
				result = new AssistResult();
			result.setMessage("Schema ('Ctrl+Space' to DataObject)");
			assistProcessor.addAssistResult(assistIndex++, result);
		}

		// 2. Object
		result = assistModel.getObjectAssistResult(schema);
		// A missing result is replaced by an empty one so the group still takes its slot and shows
		// its status message.
		if (result == null)
			result = new AssistResult();
		result.setMessage("DataObject ('Ctrl+Space' to User Function)");
		assistProcessor.addAssistResult(assistIndex++, result);

		// 3. UserFunction
		result = assistModel.getFuncAssistResult(schema);
		if (result == null)
			result = new AssistResult();
		result.setMessage("User Function ('Ctrl+Space' to Function)");
		assistProcessor.addAssistResult(assistIndex++, result);

		// 4. Function
		result = assistModel.getDefaultFunctionList();
		if (result == null)
			result = new AssistResult();
		result.setMessage("Function ('Ctrl+Space' to Procedure)");
		assistProcessor.addAssistResult(assistIndex++, result);

		// 5. Procedure
		result = assistModel.getProcAssistResult(schema);
		if (result == null)
			result = new AssistResult();
		// With a column group present, the last message points back to it as the first group;
		// otherwise it names Schema.
		if (columnResult != null && columnResult.getItemList().size() > 0) {
			result.setMessage("Procedure ('Ctrl+Space' to Column)");
		} else {
			result.setMessage("Procedure ('Ctrl+Space' to Schema)");
		}
		assistProcessor.addAssistResult(assistIndex++, result);

	}

	// Column Assist 결과를 생성한다.
	private AssistResult makeColumnAssistResult(List<ColumnAssistantInfo> columnInfoList, MetaDataDB metaData, boolean isEndsWithComma, String[] splitCurrWord) {
		AssistResult result = null;
		Image image = ImageFactory.getInstance().getImage("icons/angelus/ObjectBrowser/Columns.png");

		String inputAlias = null;
		// The qualifier typed before the dot, e.g. "e" for "e.NA" or "e. ", is used to keep only
		// matching tables and to decide whether to insert a bare column.
		if ((splitCurrWord.length == 1 && splitCurrWord[0].length() > 0 && isEndsWithComma) || splitCurrWord.length == 2)
			inputAlias = splitCurrWord[0];

		if (columnInfoList != null && columnInfoList.size() > 0) {
			result = new AssistResult();
			List<String> dispStrList = new ArrayList<String>();

			for (int i = 0; i < columnInfoList.size(); i++) {
				ColumnAssistantInfo info = columnInfoList.get(i);
				List<String> columnList = info.getColumnList();
				String schema = info.getSchema();
				String name = info.getName();
				String alias = info.getAlias();

				// '.' 입력 후 자동완성할 때는 입력한 alias 또는 name에 속하는 것만 사용함
				if (alias != null) {
					// After a dot, tables are skipped unless their alias (or, when there is no
					// alias, their name) equals the typed qualifier, ignoring case. With FROM EMP
					// e, DEPT d and "e." typed, only EMP's columns remain.
					if ((isEndsWithComma && (alias != null && alias.length() > 0 && !alias.equalsIgnoreCase(inputAlias))) || (isEndsWithComma && alias == null && inputAlias != null))
						continue;
				} else {
					if (isEndsWithComma && name != null && name.length() > 0 && !name.equalsIgnoreCase(inputAlias))
						continue;
				}

				if (columnList != null && columnList.size() > 0) {
					String str = null;
					String displayStr = null;
					for (int j = 0; j < columnList.size(); j++) {
						String column = columnList.get(j);

						// str is the inserted text and displayStr the popup label. When the
						// qualifier already typed matches the alias, only the column is inserted,
						// so the alias is not doubled.
						if (alias != null && alias.length() > 0) {
							if (inputAlias != null && inputAlias.equalsIgnoreCase(alias))
								str = column;
							else
								str = alias + "." + column;
							displayStr = alias + "." + column;
						} else if (name != null && name.length() > 0) {
							if (inputAlias != null && inputAlias.equalsIgnoreCase(name)) {
								str = column;
							} else {
								// For database kinds 4 and 5, the column is wrapped in backticks;
								// for all others, it is wrapped in double quotes.
								if (connInfo.getKindOfDB() == 4 || connInfo.getKindOfDB() == 5) {
									str = "`" + column + "`";
								} else {
									str = "\"" + column + "\"";
								}
							}
							displayStr = name + "." + column;
						} else {
							str = (name != null ? name + "." : "") + column;
							displayStr = column + (schema != null ? schema : (name != null ? "." + name : ""));
						}

						// dispStrList is shared across all tables, so a label that is already
						// present is not added twice.
						if (!dispStrList.contains(displayStr)) {
							dispStrList.add(displayStr);
							result.addData(str, displayStr, image);
						}
					}
				} else if (name != null) {
					// column list가 없는 경우 추가적으로 정보를 가져와야 함.
					HashMap paramMap = new HashMap();
					// Without a parsed column list, the columns are fetched from metadata. Quotes
					// are stripped and the text is upper-cased, so "\"Hr\"" becomes HR. The schema
					// is stripped when either end has a quote, but the name only when both ends
					// have double quotes.
					if (schema != null && schema.length() > 0) {
						if ((schema.startsWith("\"") || schema.endsWith("\"")))
							paramMap.put("__SCHEMA__", schema.replaceAll("\"", "").toUpperCase());
						else if ((schema.startsWith("`") || schema.endsWith("`")))
							paramMap.put("__SCHEMA__", schema.replaceAll("`", "").toUpperCase());
						else
							paramMap.put("__SCHEMA__", schema.toUpperCase());
					}
					if (name != null && name.length() > 0) {
						if ((name.startsWith("\"") && name.endsWith("\"")))
							paramMap.put("__NAME__", name.replaceAll("\"", "").toUpperCase());
						else if (name != null && (name.startsWith("`") || name.endsWith("`"))) {
							paramMap.put("__NAME__", name.replaceAll("`", "").toUpperCase());
						} else
							paramMap.put("__NAME__", name.toUpperCase());
					}
					// Oracle connections add ISGRANTEDDBA only when the user has DBA grant; for
					// all others, the key is removed.
					if (connInfo instanceof ConnectionInfoORACLE) {
						if (((ConnectionInfoORACLE) connInfo).isGrantedDBA())
							paramMap.put("ISGRANTEDDBA", "true");
						else
							paramMap.remove("ISGRANTEDDBA");
					}
					SqlResult sqlResult = metaData.getColumnList(paramMap);

					// The last argument is true when the statement has more than one table, so
					// metadata columns are prefixed with their table name to tell them apart.
					getColumnAssistResult(sqlResult, schema != null, alias, inputAlias, result, dispStrList, image, (columnInfoList.size() > 1));
				}
			}
			return result;
		}
		return result;
	}

	private void getColumnAssistResult(SqlResult sqlResult, boolean isWithSchema, String alias, String inputAlias, AssistResult assistResult, List<String> dispStrList, Image image,
			boolean isContainName) {
		// Reads only a non-failed, non-empty result whose rows are LinkedHashMaps keyed by OWNER,
		// TABLE_NAME, COLUMN_NAME, COLUMN_TYPE and NULLABLE; other rows are ignored.
		if (sqlResult != null && !sqlResult.isException() && sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
			Object rows = sqlResult.getData();
			if (rows instanceof List) {
				List list = (List) sqlResult.getData();
				for (int i = 0; i < list.size(); i++) {
					Object tmp = list.get(i);
					if (tmp instanceof LinkedHashMap) {
						LinkedHashMap row = (LinkedHashMap) tmp;
						String schema = (String) row.get("OWNER");
						String name = (String) row.get("TABLE_NAME");
						String column = (String) row.get("COLUMN_NAME");
						String type = (String) row.get("COLUMN_TYPE");
						String nullable = (String) row.get("NULLABLE");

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

						// The same rules as makeColumnAssistResult: a matching typed alias or name
						// means only the column is inserted, otherwise the qualifier is prepended.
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
								if (isContainName) {
									sbAssistStr.append(name);
									sbAssistStr.append(".");
								}
								sbAssistStr.append(column);
							}
							sbDisplayStr.append(name);
							sbDisplayStr.append(".");
							sbDisplayStr.append(column);
						} else {
							// The schema is prepended only when the parsed table had a schema; the
							// label always shows schema, table and column.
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

						// 컬럼 타입, Null 허용여부
						if (type != null) {
							sbDisplayStr.append("  ");
							sbDisplayStr.append(type);
						}

						if (nullable != null) {
							sbDisplayStr.append(" ");
							sbDisplayStr.append(nullable);
						}

						String displayStr = sbDisplayStr.toString();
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
	 * Install a content assistant on the supported view.
	 * 
	 * @param textViewer
	 *            the text viewer on which to install the assistant
	 */
	public void install(ITextViewer textViewer) {
		// The processor listens to the same viewer that the assistant is installed on.
		assistProcessor = new AssistProcessor();
		assistProcessor.setITextViewerListeener(textViewer);

		assistant = new InputTextContentAssistant();
		// An empty group still opens the popup and shows the not-available message instead of
		// closing.
		assistant.setShowEmptyList(true);
		assistant.setEmptyMessage(NLS_Constants.TEXT_NotAvailable);
		assistant.setRepeatedInvocationMode(true);
		assistant.enableAutoActivation(true);
		// Auto insert is off, so a single proposal is shown rather than inserted without asking.
		assistant.enableAutoInsert(false);
		assistant.setStatusLineVisible(true);
		assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_REMOVE);
		assistant.install(textViewer);
		assistant.enablePrefixCompletion(false);
		// The processor serves only the default content type, which matches the content-type check
		// at the start of process.
		assistant.setContentAssistProcessor(assistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
	}

}
