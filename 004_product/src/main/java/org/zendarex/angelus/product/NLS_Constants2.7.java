package org.zendarex.angelus.product;

// This file shows only one part of the class NLS_Constants2. It declares a run of public static
// String constants holding UI labels, messages and tooltips, each paired with its text.
public class NLS_Constants2 {

	/**
	 * Each value holds an English text and its Korean text in one literal, joined by '='. Neither
	 * half here contains another '=', so the first '=' marks the split; keep that true when
	 * editing. The fields are not final, so they are not constant variables. Other classes read
	 * the current value at run time instead of a copy inlined when they were compiled, and any
	 * code may reassign them. In this value the Korean half has a "\n" where the English half has
	 * none: each half carries its own line breaks.
	 */
	public static String TEXT_UserIDDesc										= "To register multiple user IDs, use a newline as the delimiter(Enter).=여러개의 사용자아이디를 등록하려면\n줄 바꿈(Enter)을 구분자로 하십시오.";

	public static String GROUP_SAVE_TO											= "To Save=저장 대상";

	public static String TEXT_Upper_Case										= "To Uppercase=대문자로 변경";

	/**
	 * Both halves carry "\n" breaks, and the break points differ between the two languages, so
	 * they need not line up when either text is reworded.
	 */
	public static String MESSAGE_ToManyResult_Memory							= "Too many result sets to run out of memory.\nPlease limit the number of queries \nor reset the conditional expression.=결과 세트가 너무 많아 메모리가 부족합니다.\n조회 건수를 제한 하거나 조건식을 다시 설정하십시오.";

	public static String TEXT_Total_CpuTime										= "Total CPU=총 CPU시간";

	/**
	 * Shares the English half "Total Elapsed" with TEXT_Total_Elapsed but has a different Korean
	 * half. Editing one field leaves the other unchanged, and neither can stand in for the other
	 * without changing the Korean text shown.
	 */
	public static String MESSAGE_Total_ElapsedTime								= "Total Elapsed=총 소요 시간";

	public static String TEXT_Total_Elapsed										= "Total Elapsed=총 수행시간";

	public static String TEXT_Total_ExecCount									= "Total EXEC=총 실행 횟수";

	public static String TEXT_AnalyzeInfo										= "Trace analysis information=Trace 분석 정보";

	public static String TOOLTIP_TRACE_ANALYZER									= "Trace Analyzer=Trace 분석기            // ORACLE";

	public static String TEXT_TraceAnalyzer										= "Trace deep analysis=Trace 상세분석";

	public static String MESSAGE_TRACE_PROCESSED_SUCCESSFULLY					= "Trace executed normally.=Trace가 정상적으로 실행되었습니다.";

	public static String TOOLTIP_TraceProfiling									= "Trace Profiling=트레이스 분석중";

	public static String TEXT_TkprofText										= "Trace Report(Text)=Trace 보고서(텍스트)";
	
	/**
	 * Both halves are the same text here, as in BUTTON_UPDATE, COLUMN_USERNAME, GROUP_Value,
	 * TEXT_WITH_BOM and LABEL_XPLAN. The term stays untranslated in the Korean half.
	 */
	public static String TEXT_NGLS6_TRAN_ID 									= "Tran ID=Tran ID";	

	public static String BUTTON_TRANSACTION_COMPARATIVE_ANALYSIS				= "Transaction comparison analysis=트랜잭션 비교분석";

	public static String POPUP_TRANSACTION_DETAIL								= "Transaction Detail=트랜잭션 상세";

	public static String PROGRESS_Sending_Data_to_Excel							= "Transferring data to Excel=엑셀로 데이터 전송 중";

	public static String DIALOG_TRIAL_CONNECT_DIALOG_TITLE						= "Trial License=체험판 라이선스";

	public static String PROGRESS_CatalogShowDataComposite_2					= "Unable to collect accessable information.(ACCLIMTB)=수정 가능한 정보를 수집 할 수 없습니다.(ACCLIMTB)";

	public static String EXCEPTION_ConnectionInfoMARIADB_0						= "Unable to connect to MARIADB. Does not have permission.=MariaDB에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoMYSQL_0							= "Unable to connect to MySQL. Does not have permission.=MySQL에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoORACLE_0						= "Unable to connect to Oracle. Does not have permission.=ORACLE에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoDB2_1							= "Unable to connect to UDB for LUW. Does not have permission.=LUW를 위한 UDB에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String MESSAGE_Not_Create_Connection							= "Unable to create connection.=연결을 생성할 수 없습니다.";

	public static String MESSAGE_OPEN_ERROR_ANOTHER_DBMS						= "Unable to read file.\nIt is a file saved from another kind of DBMS.=파일을 읽을 수 없습니다.\n다른 종류의 DBMS 에서 저장된 파일입니다.";

	public static String MESSAGE_ShowDataModifyDialog_0							= "Unable to receive user authority. Please try again in a few seconds.=권한 사용자 정보를 수신 할 수 없습니다. 몇초 후 다시 시도해 주세요.";

	public static String DIALOG_Not_use_syntax									= "Unavailable syntax=사용 불가 구문";

	public static String MESSAGE_WhereClauseInputDialog_0						= "Unavailable syntax.=사용할 수 없는 문장이 사용되었습니다.";

	public static String SHORTCUT_TEXT_UNDO										= "Undo=실행취소";

	public static String MESSAGE_Failed_gathering_Unique_key_info				= "Unique Key information could not be collected.=유일 키 정보를 수집하지 못했습니다.";

	public static String EXCEPTION_Unknown_CLIENT								= "Unknown client=알수 없는 클라이 언트";

	public static String MESSAGE_ConnectComposite_0								= "Unknown server name.\nPlease re-enter the server name and IP address.=알 수 없는 서버이름입니다.\n서버이름 및 IP주소를 다시 입력해 주십시오.";

	public static String MESSAGE_SaveFile_HasBeenModified						= "Unsaved changes.\nDo you want to save the changes?=저장되지 않은 변경 내용이 있습니다.\n변경 내용을 저장 하겠습니까?";

	public static String TOOLTIP_NotUsing										= "Unuse=미사용";

	public static String TOOLTIP_Up												= "Up=위로";

	public static String BUTTON_UPDATE											= "Update=Update";

	public static String LABEL_UPDATEDATA										= "Update Data=데이터 수정";

	public static String DIALOG_Update_DB_CFG									= "Update DBCFG=DBCFG 갱신";

	public static String DIALOG_Update_DBM_CFG									= "Update DBMCFG=DBMCFG 갱신";

	public static String LABEL_UPDATE_RUNSTATS									= "Update Runstats=통계정보 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_COLUMN							= "Update Runstats Column=Runstats 컬럼 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_Index							= "Update Runstats Index=Runstats 인덱스 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_Table							= "Update Runstats Table=Runstats 테이블 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_TABLESPACE						= "Update Runstats Tablespace=Runstats 테이블스페이스 갱신";

	public static String PROGRESS_MAKEING_ASSISTANT_DATA						= "Updating Assistant data...=Assistant 데이터 갱신 중...";

	public static String LABEL_USABLE_INDEXES									= "Usable Indexes=사용 가능 인덱스";

	public static String CHART_ITEM_FREE_SIZE									= "Usable Space=사용 가능 크기";

	public static String TEXT_UsageByTablespace									= "Usage by Tablespace=Tablespace 별 사용 현황";

	public static String TEXT_ObjectUsedRatioBySegmentType						= "Usage rate by Tablespace Segment Type=Tablespace Segment Type 별 Object 사용률";

	public static String TOOLTIP_Using											= "Use=사용";

	public static String BUTTON_USE_ADD_BATCH									= "Use Add Batch=Add Batch 사용";

	public static String CONNECTION_Using_DB2_Connect							= "Use DB2Connect=DB2 Connect 사용";

	public static String TEXT_FTP_FileBrowser									= "Use FTP to select the files on the server.=FTP를 이용하여 서버의 파일을 선택합니다.";

	public static String TEXT_UseLocalFile										= "Use LocalFile=Use 로컬 파일";

	public static String CONNECTION_Using_SSL									= "Use SSL=SSL 사용";

	public static String BUTTON_USE_FIRST_ROW_TO_COLUMN							= "Use the first row of the file as a column=파일의 첫 번째 행을 컬럼으로 사용";

	public static String TAB_Used_Objects										= "Used Object=사용 Object";

	public static String TOOLTIP_Used_Objects									= "Used Objects=사용 오브젝트";

	public static String TEXT_Used_page											= "Used Pages=사용된 페이지수";

	public static String LABEL_USED_RATIO										= "Used Ratio=사용률";

	public static String LABEL_USED_SPACE										= "Used Space=사용크기";

	public static String POPUP_USEFUL											= "Useful=편의 기능";

	public static String LABEL_USER												= "User=사용자";

	public static String MESSAGE_User_Canceled									= "User cancel=사용자 취소";

	public static String TEXT_UserID											= "User ID=사용자아이디";

	public static String MESSAGE_Duplicate_USER_ID								= "USER_ID is a duplicate.=중복되는 USER_ID 를 입력했습니다.";

	public static String MESSAGE_Not_Valid_USER_ID								= "USER_ID is invalid.=유효한 USER_ID 가 없습니다.";

	public static String COLUMN_USERNAME										= "USERNAME=USERNAME";

	/**
	 * GROUP_Value and COLUMN_VALUE both have the English half "Value". Only COLUMN_VALUE
	 * translates it, so the two fields are not interchangeable.
	 */
	public static String GROUP_Value											= "Value=Value";

	public static String COLUMN_VALUE											= "Value=값";

	public static String GROUP_Value_Option										= "Value Option=Value 옵션";

	public static String EXCEPTION_CreateStorageGroupDialog_2					= "VCAT is not valid.=VCAT 정보가 올바르지 않습니다.";

	public static String TEXT_EditorSplit_Vertical								= "Vertical=세로";

	public static String PROGRESS_Query_for_show_data							= "Viewing Show Data=데이터 조회중";

	public static String EXCEPTION_CreateStorageGroupDialog_1					= "Volumes name is not valid.=생성될 Volumes 값이 올바르지 않습니다.";

	public static String TEXT_Total_WaitCount									= "Wait Count=대기 발생 횟수";

	public static String TEXT_Total_WaitElapsed									= "Wait Elapsed=총 대기 시간";

	public static String TEXT_EventWaited										= "Wait Event=대기 이벤트";

	public static String TEXT_WaitEventAnalyzer									= "Wait Event Analysis=Wait Event 분석";

	public static String TEXT_WaitEventList										= "Wait Event List=발생한 Wait Event 목록";

	public static String LABEL_Warning											= "Warning=경고";

	/**
	 * The Korean half is split over three lines with "\n" while the English half is a single line;
	 * a change to one half's wording does not adjust the other's breaks.
	 */
	public static String TEXT_UserIDDesc2										= "When you add a user, the columns except the USER_ID column are set to the default values set in the table.=사용자를 추가할 경우 사용자아이디(USER_ID) 컬럼을 제외한\n나머지 컬럼들은 테이블에 설정된 기본 값으로 \n설정됩니다.";

	public static String MESSAGE_Confirm_Connection_Reset_2						= "When you disconnect, the task pane is assigned a different connection.=연결 해제 후, 해제된 연결을 사용하는 작업창들은 다른 연결이 할당됩니다.";

	public static String TOOLTIP_IgnoreConditionBySQLID							= "When you enter a SQLID search condition, other conditions are ignored.=SQL_ID 검색 조건 입력 시 다른 조회 조건은 무시됩니다.";

	public static String LABEL_WHERE_CLAUSE										= "Where Clause=Where구문";

	public static String TEXT_WITH_BOM											= "with BOM=with BOM";

	public static String TOOLTIP_WITH_Optional									= "WITH(Optional)=WITH(선택)";

	public static String LABEL_WORKLOAD											= "Workload=워크로드";

	public static String GROUP_WORKLOAD_LIST									= "Workload list=워크로드 목록";

	public static String TEXT_SQLWorkspace										= "Workspace=워크스페이스";

	public static String DIALOG_Workspace_Open_Error1							= "Workspace and other files can not be opened at the same time.=워크스페이스 파일과 다른 파일을 동시에 열 수 없습니다.";

	public static String TEXT_WorkspaceName										= "Workspace Name=워크스페이스";

	public static String TEXT_WorkspaceNameMustSpecified						= "Workspace name must be specified=워크스페이스 이름은 반드시 입력해야합니다.";

	public static String PROGRESS_Now_File_Writing								= "Writing to file=파일에 쓰는 중";

	public static String GROUP_Server_XML_File_Info								= "XML File=서버 XML 파일 정보";

	public static String LABEL_XML_File_Name									= "XML File Name=XML 파일 이름";

	public static String LABEL_XML_File_Path									= "XML File Path=XML 파일 경로 ";

	public static String GROUP_XMLPARSE_Option									= "XMLPARSE Option=XMLPARSE 옵션";

	public static String GROUP_XMLVALIDATE_Option								= "XMLVALIDATE Option=XMLVALIDATE 옵션";

	public static String LABEL_XPLAN											= "XPlan=XPlan";

	public static String MESSAGE_ConnectComposite_1								= "You can not access the database of the address you entered.\nPlease contact the administrator.=입력하신 주소의 데이터베이스에는 접속할 수 없습니다.\n관리자에게 문의 바랍니다.";

	public static String MESSAGE_DDLGenAction_0									= "Invalid Function.=현재 Database 에 NGLS.RMICMD 가 설치되지 않았을 경우, \n이 기능을 사용할 수 없습니다. \n- 기술지원 담당자에게 문의 바랍니다.";
}
