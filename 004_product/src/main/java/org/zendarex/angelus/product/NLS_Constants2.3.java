package org.zendarex.angelus.product;

/**
 * Holds public static String constants that carry UI labels, titles, tooltips and messages,
 * each written as its English text, an equals sign and its Korean text.
 */
public class NLS_Constants2 {
	/**
	 * Each value holds exactly one '=', which parts the English text on its left from the Korean
	 * text on its right. These fields are not final, so any code can reassign them at run time,
	 * and readers see whatever value was set last.
	 */
	public static String MESSAGE_Not_Received_Recommend_Index_DDLInfo = "Failed to receive referral index DDL information.=추천 인덱스 DDL 정보를 수신하지 못했습니다." ;	
	public static String MESSAGE_Not_Received_SQL_Info = "Failed to receive SQL information.=SQL 정보를 수신하지 못했습니다." ;	
	public static String MESSAGE_Failed_Request_Column_Distribution = "Failed to request Column Distribution information.=컬럼 분포 정보를 요청하지 못했습니다." ;	
	public static String MESSAGE_Failed_Request_Object_Column = "Failed to request Object Column information.=오브젝트 컬럼 정보를 요청하지 못했습니다." ;	
	public static String TEXT_Total_FetchCount = "Fetch Count=FETCH 횟수" ;	
	public static String LABEL_FETCH_ROWS = "Fetch Rows=조회 건수" ;	
	public static String TEXT_Total_FetchCpuTime = "Fetch CPU=FETCH CPU시간" ;	
	public static String TEXT_Total_FetchElapsed = "Fetch Elapsed=FETCH 수행시간" ;	
	public static String MESSAGE_file_download_Completed = "File download is complete.=파일 다운로드가 완료 되었습니다." ;	
	public static String GROUP_File_Info = "File Info=파일 정보" ;	
	/**
	 * The Korean half ends with a trailing space, so it is one character longer than the visible
	 * label.
	 */
	public static String LABEL_File_Name = "File Name=파일 이름 " ;	
	public static String TEXT_NotSetFileName = "File name not entered.=파일명이 입력되지 않았습니다." ;	
	public static String MESSAGE_FILE_NAME_IS_NOT_ENTERED = "File name not entered. Please enter a file name.=파일명이 입력되지 않았습니다. 파일명을 입력하십시오." ;	
	public static String MESSAGE_File_Name_Error = "File names can not contain the following characters.=파일 이름에는 다음 문자를 사용 할 수 없습니다." ;	
	public static String TITLE_FILE_OPTIONS = "File options=파일옵션" ;	
	public static String LABEL_File_Path = "File Path=파일 경로" ;	
	public static String GROUP_FILE_READ_LINE_SEPA = "File read line separator=파일 읽기 개행문자" ;	
	/**
	 * The English half ends in "Save Rows " with a space kept before the '=', and both halves end
	 * just after an open parenthesis. Shown alone, each text stops at that point.
	 */
	public static String TEXT_SaveCanceled = "File Save Canceled(Save Rows =파일 저장이 취소 되었습니다.(저장 Row수" ;	
	/**
	 * This follows the same layout as the canceled text above: the English half keeps a trailing
	 * space and both halves end after an open parenthesis.
	 */
	public static String TEXT_SaveCompleted = "File Saved(Save Rows =파일이 저장되었습니다.(저장 Row수" ;	
	public static String LABEL_File_Type = "File Type=파일 유형" ;	
	public static String MESSAGE_file_upload_completed = "File upload is complete.=파일 업로드가 완료 되었습니다." ;	
	public static String DIALOG_Using_file = "Files in use=사용 중인 파일" ;	
	public static String LABEL_FileSystem = "FileSystem=파일 시스템" ;	
	public static String COLUMN_FS_ID = "FileSystem ID=파일 시스템 ID" ;	
	public static String CHART_FS_ID_Size = "FileSystem size=파일 시스템별 파일 시스템크기" ;	
	public static String GROUP_Find = "Find=찾기" ;	
	public static String SHORTCUT_TEXT_FIND = "Find/Replace=찾기/바꾸기" ;	
	public static String TEXT_Folder = "Folder=폴더" ;	
	public static String TEXT_FolderName = "Folder Name=폴더 이름" ;	
	public static String TEXT_FolderNameMustSpecified = "Folder name must be specified.=폴더 이름은 반드시 입력해야합니다." ;	
	/**
	 * Three constants share the English text "Font" and differ only in Korean, so the English half
	 * alone cannot tell them apart.
	 */
	public static String TEXT_Font = "Font=폰트" ;	
	public static String TEXT_Font_Dialog = "Font=폰트 선택" ;	
	public static String GROUP_Font_Information = "Font=폰트 정보" ;	
	/**
	 * Embedded \n breaks differ between the halves: two in the English text and one in the Korean
	 * text, so the two halves wrap at different points.
	 */
	public static String DIALOG_DOWNLOAD_TRIAL = "For trial versions, \nyou can extend the period of use by applying a new license.\nNew trial license are supported on the product page.=체험판의 경우, 새로운 라이선스를 적용하면 사용기간을 연장할 수 있습니다.\n라이선스 연장발급은 제품 페이지에서 지원합니다." ;	
	public static String TEXT_Fragmentation = "Fragmentation=조각화" ;	
	public static String POPUP_FROZEN = "Freeze panes=틀 고정" ;	
	public static String TEXT_FromArchiveFile = "From archive file=대상 아카이브파일" ;	
	public static String TEXT_FTPConnectInfo = "FTP Connection Properties=FTP 연결 정보" ;	
	public static String TOOLTIP_FTP_File_browser = "FTP FileBrowser=FTP 파일 browser" ;	
	public static String PROGRESS_GATHERING_BIND_INFO = "Gathering Bind information=Bind 정보를 가져오는 중" ;	
	public static String PROGRESS_Gathering_Informations = "Gathering information=정보 수집 중" ;	
	public static String PROGRESS_Gethering_Catalog_Informations = "Gathering Object information=오브젝트 정보 수집 중" ;	
	public static String PROGRESS_GATHERING_PLAN_INFO = "Gathering Plan information=Plan 정보를 가져오는 중" ;	
	public static String PROGRESS_StoredProcedureAction_0 = "Gathering Procedure information=스토어드 프로시저 정보 수집 중" ;	
	public static String PROGRESS_Get_Skew_Check_Info = "Gathering Skew information=Skew 점검 정보 수집 중" ;	
	public static String PROGRESS_Gathering_snapshot_infomations = "Gathering Snapshot information=Snapshot 정보 수집 중" ;	
	public static String PROGRESS_GATHERING_SQL_INFO = "Gathering SQL information=SQL 정보를 가져오는 중" ;	
	public static String POPUP_DDL_Generator = "Generate DDL=DDL 생성" ;	
	public static String LABEL_GENERATE_INSERT = "Generate INSERT Statements=INSERT 문장 생성" ;	
	public static String PROGRESS_Generating_DDL_statements = "Generating DDL=DDL 문장 생성중" ;	
	public static String MESSAGE_CREATE_INSERT_SQL = "Generating Insert SQL=Insert SQL 생성 중" ;	
	public static String LABEL_GOTO_SQLITERATOR = "Goto SQL Iterator=SQL Iterator로 이동" ;	
	public static String POPUP_GoToSQLWorkspace = "Goto SQL Workspace=SQL Workspace로 이동" ;	
	/**
	 * The English and Korean halves are identical here, so either half yields "Grant".
	 */
	public static String BUTTON_GRANT = "Grant=Grant" ;	
	public static String BUTTON_WITH_GRANT_OPTION = "Grant Option=Grant 옵션" ;	
	public static String EXCEPTION_Grant_0 = "Grant or Revoke is not selected.=Grant 혹은 Revoke 할 것이 선택되지 않았습니다." ;	
	/**
	 * Both halves read "GUID", so the text is the same in either language.
	 */
	public static String TEXT_NGLS6_GUID = "GUID=GUID" ;	
	public static String CONNECTION_HADR_Info = "HADR Info=HADR정보" ;	
	public static String GROUP_hierarchy_description = "Hierarchy=Hierarchy 설명" ;	
	public static String TEXT_EditorSplit_Horizontal = "horizontal=가로" ;	
	public static String MESSAGE_ALREADY_ADDED_PARAM_SETTING = "Host Variable already added.=이미 추가되어 있는 Host Variable입니다." ;	
	public static String TEXT_TIME = "Hour=시간" ;	
	public static String TOOLTIP_identity_alteration = "identity-alteration=아이덴티티 변경" ;	
	public static String MESSAGE_NULL_TYPE_CANT_BE_AUTO = "If a NULL value is set, the type can not be set automatically.=NULL 값 설정 시 Type을 Auto로 선택할 수 없습니다." ;	
	/**
	 * Both halves use one \n to put the checked and unchecked cases on separate lines.
	 */
	public static String TOOLTIP_ADD_RESULT = "If checked, the results you run are added to the Existing Results window.\nIf it is not selected, the existing result windows are removed and the execution result is displayed.=선택한 경우, 실행한 결과가 기존 결과창에 추가됩니다.\n선택하지 않은 경우, 기존 결과창들이 제거되고 실행 결과가 표시됩니다." ;	
	public static String TOOLTIP_AUTO_COMMIT_SQL = "If the executed SQL succeeds, it rolls back if Commit fails.\nWhen executing a lot of SQL, it is done by displaying success / error in SQL.=실행하는 SQL별로 성공하면 Commit, 실패하면 Rollback 합니다.\n다수 SQL을 수행하는 경우, SQL별로 성공/오류를 표시하며 진행합니다." ;	
	public static String TEXT_SQLIteratorVToolBarDesc = "If the value is not present, it is set to the default value.=해당 값이 없을 경우 Default 값으로 설정 됩니다." ;	
	public static String MESSAGE_IBATIS_XML_PARSING_ERROR2 = "If you are writing a generic SQL, ensure that a delimiter is specified.=일반 SQL을 함께 작성한 경우 구분자가 명시되어 있는지 확인하세요." ;	
	/**
	 * The English half is a single line, while the Korean half breaks once after
	 * "<filename>_(n)으로". The "<filename>_(n)" token appears literally in both halves.
	 */
	public static String MESSAGE_ExportToCsvDialog_0 = "If you execute multiple SQLs, the file name will be automatically assigned to <filename>_(n) according to the order of the result, and duplicate files will be overwritten. Do you want to proceed?=여러개의 SQL을 실행할 경우, 결과 순서에 따라 파일명이 <filename>_(n)으로\n자동 부여되며 중복 파일은 덮어쓰게 됩니다. 진행하시겠습니까?" ;	
	public static String BUTTON_IGNORE_ERROR = "Ignore error=오류 무시" ;	
	public static String LABEL_IMPORT = "Import=가져오기" ;	
	/**
	 * The quotes around "Run in background" are escaped in the English half only. The Korean half
	 * names the same button without quotes.
	 */
	public static String MESSAGE_ImportDialog_1 = "Import can be a time-consuming operation.\nAfter running, you can click \"Run in background\" \nto run in the background and perform other tasks.=Import의 경우 시간이 오래 걸리는 작업일 수 있습니다.\n실행후 Run in background 를 클릭하시면 백그라운드로 실행하고\n다른 작업을 하실 수 있습니다." ;	
	public static String MESSAGE_Completed_Import = "Import completed.=Import가 완료 되었습니다." ;	
	public static String MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL = "Import failed during import.\nTo view the failed SQL, select the Failed SQL tab.=Import 도중 실패한 내용이 있습니다.\n실패한 SQL을 확인하려면 [실패한 SQL] 탭을 확인하세요." ;	
	public static String MESSAGE_FAILED_Import = "Import failed.=Import에 실패 하였습니다." ;	
	public static String TEXT_ImportFromArchiveFile = "Import from Archive File=아카이브파일로 부터 가져오기" ;	
	public static String TEXT_ImportIntoFolder = "Import into Folder=폴더로 가져오기" ;	
	public static String MESSAGE_Import_Completed = "Import is complete.=가져오기가 완료 되었습니다." ;	
	/**
	 * Both halves read "Import Log", so the text is the same in either language.
	 */
	public static String TEXT_ImportLog = "Import Log=Import Log" ;	
	public static String GROUP_IMPORT_OPTION = "Import Option=Import 옵션" ;	
	public static String GROUP_PREFERENCE_IMPORT_EXPORT = "Import/Export Preference=환경설정 가져오기/내보내기" ;	
	public static String TEXT_IMPORT_TO_WORKSPACE = "Importing external files into Workspace=외부 파일을 Workspace으로 가져 오기" ;	
	public static String MESSAGE_Import_DataSaving = "Importing...=Import 중 입니다." ;	
	/**
	 * After each \n, the Korean lines begin with two spaces, while the English lines do not. The
	 * English half has four lines and the Korean half has three.
	 */
	public static String MESSAGE_WhereClauseInputDialog_1 = "In the Where Clause, you can only use \nthe complete Where and Order by statements.\nSub Query, Join, Group by, Union, and Union All \ncan not be used.=Where구문에서는 완전한 Where구문과 Order by구문만 사용할 수 있습니다.\n  Sub Query, Join, Group by, Union, Union All 등의 문장은 사용될 수 없습니다.\n  또한 항상 WHERE 나 ORDER BY 로 시작하여야 합니다." ;	
	public static String TEXT_IncludeColumnHeader = "Include column headers=컬럼 헤더 포함" ;	
	public static String LABEL_INDEX = "Index=인덱스" ;	
	public static String GROUP_Index_Clause = "Index Clause=인덱스 구문" ;	
	public static String LABEL_COLUMNS_OF_INDEX = "Index Columns of selected=선택된 인덱스의 컬럼" ;	
	public static String PROGRESS_ExplainDetailAdviseIndexComposite_1 = "Index DDL information not found.=인덱스 DDL 정보를 찾을 수 없습니다." ;	
	public static String LABEL_INDEX_EVALUATION = "Index evaluation=인덱스 평가" ;	
	public static String TEXT_NOT_RECEIVE_INDEX_INFO = "Index information was not received.=인덱스 정보를 수신하지 못하였습니다." ;	
	public static String LABEL_INDEX_LIST = "Index list=인덱스 목록" ;	
	/**
	 * Both halves read "Index Only", so the text is the same in either language.
	 */
	public static String POPUP_Index_Only = "Index Only=Index Only" ;	
	public static String GROUP_Index_Options = "Index Option=인덱스 옵션" ;	
	public static String GROUP_Index_Partition_Option = "Index Partition Option=인덱스 파티션 옵션" ;	
	public static String GROUP_Index_Statistics = "Index Statistics=인덱스 통계" ;	
	public static String TOOLTIP_Index_Statistics_Option = "Index Statistics Option=인덱스 통계 옵션" ;	
	public static String PROGRESS_ExplainDetail_1 = "Index(es) information not found.=인덱스 정보를 찾을 수 없습니다." ;	
	public static String TEXT_Indexes = "Indexes=인덱스" ;	
	public static String DIALOG_Information = "Information=정보" ;	
	public static String BUTTON_INITIALIZE = "Initialize=초기화" ;	
	public static String GROUP_Inplace_Options = "Inplace Option=Inplace 옵션" ;	
	public static String TAB_Input_SQL = "Input SQL=입력 SQL" ;	
	public static String TEXT_Input_SQLs = "Input SQL(s)=입력 SQL(s)" ;	
}
