package org.zendarex.angelus.product;

/**
 * Static display strings used for labels, tooltips, messages and dialogs.
 */
public class NLS_Constants2 {
	/**
	 * Each value holds the English text, then an '=', then the Korean text. No half in this class
	 * contains a further '=', so the first '=' always marks the split, and edits should keep it
	 * that way. The fields are static but not final, so any code may reassign them at runtime.
	 */
	public static String LABEL_SQL_HISTORY = "SQL History=SQL 수행이력";
    public static String TEXT_NGLS6_SQL_ID = "SQL ID=SQL ID";
    public static String GROUP_SQL_Information = "SQL Info=SQL 정보";
    public static String MESSAGE_SQL_running_CancelSQL = "SQL is running. Do you want to cancel?=SQL이 실행 중입니다. 취소 하시겠습니까?";
    public static String TOOLTIP_SQL_ITERATOR = "SQL Iterator=SQL반복기";
    public static String MESSAGE_TimerSQLObjectComposite_1 = "SQL Iterator requires only one SQL to exist.\nAll SQL except SQL must be deleted or commented out.=SQL 반복기는 하나의 SQL만 존재해야 합니다.\n하나의 SQL을 제외한 나머지 SQL에 대해서는 삭제 또는 주석 처리 해야 합니다.";
    public static String LABEL_SQLNOTE = "SQL Note=SQL 노트";
    public static String TEXT_SQLNoteName = "SQL Note Name=SQL 노트명";
    public static String TEXT_SQLNoteNameMustSpecified = "SQL Note name must be specified=SQL 노트 이름은 반드시 입력해야합니다.";
    public static String LABEL_SQL_OUTLINE = "SQL Outline=SQL 아웃라인";
    public static String TEXT_SQLAnalyzer = "SQL performance analysis=SQL 성능 분석";
    public static String SHORTCUT_TEXT_EXPLAIN_APPEND = "SQL Plan Add Result(Cursor position or Blocked SQL)=현재 SQL 실행계획 결과 탭 추가(현재 커서 위치 또는 선택된 SQL)";
    /**
     * The text after the tab is the shortcut label. It is repeated unchanged in both halves and
     * matches the key named in the related tooltip, here Shift+F6 as in TOOLTIP_SQL_EXPLAIN.
     */
    public static String POPUP_SQL_EXPLAIN_APPEND = "SQL Plan Add Result\tShift+F6=SQL 실행계획분석 후 결과 추가\tShift+F6";
    public static String SHORTCUT_TEXT_EXPLAIN = "SQL Plan(Cursor position or Blocked SQL)=현재 SQL 실행계획 확인(현재 커서 위치 또는 선택된 SQL)";
    /**
     * Each "\n" starts a new tooltip line. The second line describes the Shift variant, which
     * pairs with POPUP_SQL_EXPLAIN_APPEND.
     */
    public static String TOOLTIP_SQL_EXPLAIN = "SQL Plan(F6)\nShift+F6 : SQL Plan Add Result=SQL 실행계획분석(F6)\nShift+F6 : SQL 실행계획분석 후 결과 탭 추가";
    public static String POPUP_SQL_Explain = "SQL Plan\tF6=SQL 실행계획분석\tF6";
    public static String SHORTCUT_TEXT_RUN_APPEND = "SQL Run Add Result(Cursor position or Blocked SQL)=현재 SQL 실행 후 결과 탭 추가(현재 커서 위치 또는 선택된 SQL)";
    public static String POPUP_SQL_Exec_Append = "SQL Run Add Result\tShift+F5=SQL 실행 후 결과 추가\tShift+F5";
    public static String TOOLTIP_SQL_EXECUTE_WITH_TRACE = "SQL Run wirh Trace(Ctrl+F5)\nShift+Ctrl+F5 : SQL Run with Trace Add Result=SQL을 Trace와 함께 수행(Ctrl+F5)\nShift+Ctrl+F5 : SQL을 Trace와 수행 후 결과 추가";
    public static String POPUP_SQL_Exec_Trace = "SQL Run wirh Trace\tCtrl+F5=Trace와 함께 SQL 실행\tCtrl+F5";
    public static String SHORTCUT_TEXT_RUNTRACE = "SQL Run with Trace=현재 SQL을 Trace와 함께 실행(ORACLE만 지원)";
    public static String SHORTCUT_TEXT_RUNTRACE_APPEND = "SQL Run with Trace Add Result=현재 SQL을 Trace와 수행 후 결과 추가(ORACLE만 지원)";
    public static String POPUP_SQL_Exec_Trace_Append = "SQL Run with Trace Add Result\tShift+Ctrl+F5=Trace와 함께 SQL 실행 후 결과 추가\tShift+Ctrl+F5";
    public static String SHORTCUT_TEXT_RUN = "SQL Run(Cursor position or Blocked SQL)=현재 SQL 실행(현재 커서 위치 또는 선택된 SQL)";
    public static String TOOLTIP_SQL_EXECUTE_FROM_CURSOR = "SQL Run(F5)\nShift+F5 : SQL Run Add Result=SQL 실행 (F5)\nShift+F5 : 실행 후 결과 탭 추가";
    /**
     * Two shortcuts, Ctrl+Enter and F5, share one label after the tab, separated by a comma.
     */
    public static String POPUP_SQL_Execute = "SQL Run\tCtrl+Enter, F5=SQL 실행\tCtrl+Enter, F5";
    public static String LABEL_SQL_STATEMENT = "SQL Statement=SQL 문장";
    public static String DIALOG_SQL_Text = "SQL Text=SQL 텍스트";
    public static String TOOLTIP_SQL_WORKSPACE = "SQL Workspace=SQL워크스페이스          // ALL";
    public static String SHORTCUT_TEXT_EXPLAIN_XPLAN_APPEND = "SQL XPlan Add Result(Cursor position or Blocked SQL)=현재 SQL XPlan정보와 실행계획 결과 탭 추가(현재 커서 위치 또는 선택된 SQL, ORACLE만 지원)";
    public static String POPUP_SQL_XPLAN_APPEND = "SQL XPlan Add Result\tShift+Ctrl+F6=XPlan 실행 후 결과 추가\tShift+Ctrl+F6";
    public static String TOOLTIP_SQL_XPLAN = "SQL XPlan(Ctrl+F6)\nShift+Ctrl+F6 : SQL XPlan Add Result=XPlan 실행(Ctrl+F6)\nShift+Ctrl+F6 : XPlan 실행 후 결과 탭 추가";
    public static String SHORTCUT_TEXT_EXPLAIN_XPLAN = "SQL XPlan(Cursor position or Blocked SQL)=현재 SQL XPlan정보와 실행계획 확인(현재 커서 위치 또는 선택된 SQL, ORACLE만 지원)";
    public static String POPUP_SQL_Xplan = "SQL XPlan\tCtrl+F6=XPlan 실행\tCtrl+F6";
    public static String TEXT_SQLText_Part = "SQL(part)=SQL문장(일부)";
    public static String TAB_SQL = "SQL=SQL";
    public static String COLUMN_SQL_CHILD_NUMBER = "SQL_CHILD_NUMBER=SQL_CHILD_NUMBER";
    public static String COLUMN_SQL_EXEC_TIME = "SQL_EXEC_TIME=SQL_EXEC_TIME";
    public static String COLUMN_SQL_ID = "SQL_ID=SQL_ID";
    public static String DIALOG_Change_Catalog_SQLID_Error = "SQLID change erorr=SQLID 변경 오류";
    public static String TEXT_SQLNote = "SQLNote=SQL노트";
    public static String LABEL_START = "Start=시작";
    public static String SHORTCUT_TEXT_RUN_REPEATER = "Start SQL Iteration=SQL 반복 수행 시작";
    public static String TOOLTIP_PLAN_OPERATION_FIRST = "Start step=시작 수행 단계";
    public static String MESSAGE_Start_Upload_Start = "Start uploading data.=데이터 업로드를 시작합니다.";
    public static String COLUMN_START_LINE = "Starting=시작 줄";
    public static String GROUP_Statement = "Statement=문장";
    public static String LABEL_STATEMENT_COST = "Cost=비용";
    /**
     * This holds the same value as LABEL_STATISTICS_OPTION, but the two are separate fields, so
     * changing one leaves the other as it is.
     */
    public static String TOOLTIP_STATISTICS_OPTION = "Statistics Option=통계 옵션";
    public static String LABEL_STATISTICS_OPTION = "Statistics Option=통계 옵션";
    public static String GROUP_Stats_Format = "Stats Format=Stats 형식";
    public static String COLUMN_STATUS = "STATUS=STATUS";
    public static String EXCEPTION_CreateStorageGroupDialog_0 = "STOGROUP name is not valid.=생성될 스토리지 그룹명 이 올바르지 않습니다.";
    public static String EXCEPTION_StoredProcedureAction = "Stored Procedure is not installed.=스토어드 프로시저가 설치되어있지 않습니다.";
    /**
     * The 10 MB figure is only text inside both halves. Changing it in one half alone would make
     * the two languages disagree.
     */
    public static String MESSAGE_RunstatsOptionDialog_2 = "Storing more than 10 MB of data on the clipboard may slow down or stop the system.\nOnly some of the selected ITEMs are saved to the clipboard.=10Mbyte 이상의 데이터를 클립보드에 저장되면 시스템이 느려지거나 멈출수 있습니다.\n선택한 ITEM들중 일부만을 클립보드에 저장합니다.";
    public static String COMBO_SUBSTRING = "Substring=문자열자르기";
    public static String TEXT_Success = "Successed=성공";
    public static String TEXT_ProcessedSuccessfully = "Successfully processed.=정상적으로 처리 되었습니다.";
    public static String MESSAGE_Normal_processed = "Successfully processed.=정상처리 되었습니다.";
    public static String DIALOG_TRIAL_CONNECT_DIALOG_URLS = "support@vendor.example\n\nhttp://www.vendor.example/page=support@vendor.example\n\nhttp://www.vendor.example/page";

    public static String TEXT_NGLS6_LEVEL = "System=구분";
    public static String MESSAGE_Same_File_Tab = "Tab exist.=File과 같은 Tab이 존재합니다.";
    public static String TEXT_Tab_Size = "Tab Size=Tab 크기";
    public static String LABEL_TABLE = "Table=테이블";
    public static String GROUP_Table_Clause = "Table Clause=테이블 구문";
    public static String GROUP_table_name = "Table Name=테이블명";
    /**
     * These three fields share the English half and differ only in the Korean half. The Korean
     * tells apart the Like table, the table being created, and a table or view. Merging them into
     * one field would lose that distinction in Korean.
     */
    public static String EXCEPTION_CreateTableDialog_3 = "Table Name is not valid.=Like 테이블명 이 올바르지 않습니다.";
    public static String EXCEPTION_CreateTableDialog_1 = "Table Name is not valid.=생성될 테이블명 이 올바르지 않습니다.";
    public static String EXCEPTION_Grant_1 = "Table Name is not valid.=테이블(뷰)명이 올바르지 않습니다.";
    /**
     * The owner messages follow the same pattern, telling the Like table apart from the table
     * being created.
     */
    public static String EXCEPTION_CreateTableDialog_2 = "Table Owner is not valid.=Like 테이블 오너가 올바르지 않습니다.";
    public static String EXCEPTION_CreateTableDialog_0 = "Table Owner is not valid.=생성될 테이블의 오너가 올바르지 않습니다.";
    public static String GROUP_Table_Partition_Clause = "Table Partition Clause=테이블 파티션 구문";
    public static String MESSAGE_InsertSentenceDialog_1 = "Table schema not entered.=테이블 스키마가 입력되지 않았습니다.";
    /**
     * The 70% threshold appears in both halves, and the Korean half also names the size TSIZE. A
     * new figure must go into both halves.
     */
    public static String TEXT_TableReorgUsedSpaceDesc = "Table size should be more than 70% of the total space allocated for the table.=테이블 크기(TSIZE)는 테이블에 할당된 총 스페이스의 70퍼센트보다 커야 합니다.";
    public static String TEXT_Tables = "Tables=테이블";
    public static String LABEL_TABLESPACE = "Tablespace=테이블스페이스";
    public static String GROUP_DETAIL_BY_TABLESPACE = "Tablespace detail=테이블스페이스 상세";
    public static String MESSAGE_failed_Tablespace_information = "Tablespace information was not received.=테이블스페이스 정보를 가져오지 못했습니다.";
    public static String GROUP_TABLESPACE_LIST = "Tablespace list=테이블스페이스 목록";
    public static String TOOLTIP_TBSP_MANAGER = "Tablespace Manager=테이블스페이스 매니저       // ALL";
    public static String TEXT_TablespaceName = "Tablespace Name=테이블스페이스 명";    
    public static String EXCEPTION_CreateTablespaceDialog_0 = "Tablespace name was not entered.=테이블스페이스 이름이 입력되지 않았습니다.";
    public static String GROUP_Tablespace_Options = "Tablespace Option=테이블스페이스 옵션";
    public static String GROUP_Tablespace_Partition_Option = "Tablespace Partition Option=테이블스페이스 파티션 옵션";
    public static String TEXT_TablespaceTotalSpace = "Tablespace Total Space=테이블스페이스 전체 크기";
    public static String TEXT_TablespaceUsedSpace = "Tablespace Used Space=테이블스페이스 사용 크기";
    public static String TEXT_TargetNotExistConfirmCreate = "Target directory does not exist.  Would you like to create it?=폴더가 존재하지 않습니다. 생성하겠습니까?";
    public static String TEXT_TargetExistConfirmOverwrite = "Target file already exists.  Would you like to overwrite it?=대상파일이 이미 존재합니다. 덮어쓰겠습니까?";
    public static String GROUP_Target_Table = "Target Table=대상 테이블";
    public static String TAB_TEXT = "Text=텍스트";
    public static String BUTTON_TEXT_FILE = "Text File=텍스트 파일";
    /**
     * The 10-second wait appears in both halves and should stay the same number in each.
     */
    public static String MESSAGE_ERROR_STMT_CANCEL_HANG = "The cancellation of the SQL statement being executed is not responding for 10 seconds.\nDepending on the database situation, additional latency may be required.\nDo you want to reset connection?=수행 중인 SQL 문장의 취소가 10초 동안 응답이 없습니다.\n데이터베이스 상황에 따라 추가 대기 시간이 필요할 수 있습니다.\n해당 연결을 강제로 해제 하시겠습니까?";
    

}
