package org.zendarex.angelus.product;

/**
 * Holds public static message, label and title strings used by the product's user interface.
 */
public class NLS_Constants2 {
		
	// Format : English=Korean
	
	public static String EXCEPTION_CreateTablespaceDialog_2 = "NUMPARTS is numeric only.=NUMPARTS는 숫자만 가능합니다.";
	/**
	 * Like every field in this class, this one is static but not final. Java therefore does not
	 * inline it into callers as a compile-time constant, and any code can reassign it at runtime.
	 * Changing a value here takes effect for callers without recompiling them.
	 */
	public static String TOOLTIP_OBJECT_BROWSER = "Object Browser=오브젝트 브라우저";

	public static String PROGRESS_ExplainDetailObjectsComposite_1 = "Object Column(s) information for Index not found.=오브젝트의 컬럼 정보를 찾을 수 없습니다.";

	public static String LABEL_COLUMNS_OF_OBJECT = "Object Columns of selected=선택된 오브젝트의 컬럼";
	public static String POPUP_OBJECT_DETAIL = "Object Detail=Object 상세";
	
	public static String PROGRESS_CatalogShowDataComposite_0 = "Object does not have a unique index. Disable update/delete.=오브젝트에 고유인덱스가 없습니다. 갱신/삭제를 비활성화 됩니다.";

	public static String GROUP_OBJECT_INFORMATION = "Object Information=오브젝트 정보";
	public static String MESSAGE_Not_Receive_Catalog_Info = "Object information could not be received.=Object 정보를 수신하지 못했습니다.";
	public static String PROGRESS_ExplainDetail_2 = "Object information not found.=오브젝트 정보를 찾을 수 없습니다.";
	public static String GROUP_OBJECT_LIST = "Object List=오브젝트 목록";
	/**
	 * Both halves are identical, so this column header reads the same in either language. The same
	 * applies to the other upper-case column names in this class.
	 */
	public static String COLUMN_OBJECT_NAME = "OBJECT_NAME=OBJECT_NAME";
	public static String COLUMN_OBJECT_OWNER = "OBJECT_OWNER=OBJECT_OWNER";

	public static String LABEL_OBJECT_TABLEVIEW = "Objects(Table/View)=오브젝트(테이블/뷰)";

	/**
	 * Both halves keep the same "(&O)" marker. When editing one language, keep the marker the same
	 * in the other.
	 */
	public static String BUTTON_OK = "OK(&O)=확인(&O)";

	public static String DIALOG_EXECUTE_EACH_SQL = "One by one=SQL 한 건씩 수행";
	public static String TEXT_OnlyNumberDesc = "Only numbers can be entered.=숫자만 입력 가능합니다.";
	public static String MESSAGE_ONLY_ONE_SELECT_STATEMENT_CAN_BE_ENTERED = "Only one SELECT statement can be entered.=하나의 SELECT 문장만 입력할 수 있습니다.";
	/**
	 * Line breaks need not match between the halves. Here only the Korean text has a "\n", so the
	 * two languages wrap differently.
	 */
	public static String EXCEPTION_SQLAction_0 = "Only SELECT statements can be executed with Select Only privilege.=Select Only 권한으로는\nSELECT문을 실행 할 수 있습니다.";
	public static String MESSAGE_SQL_REPEATER_CAN_EXECUTE_SELECT_ONLY = "Only SELECT statements can be executed.=SQL Iterator에서는 SELECT 문만 실행할 수 있습니다.";
	public static String LABEL_OPEN = "Open=열기";
	public static String TEXT_Open_Project = "Open Project=프로젝트 열기";
	public static String TEXT_OpenRemoteTraceFile = "Open Remote Trace File=DB서버의 Trace파일 열기";
	public static String TEXT_SQL_FILE = "Open SQL File=SQL 파일 열기";
	public static String TOOLTIP_Open_Result = "Open the plan analysis=실행계획 분석파일 열기";
	public static String TEXT_OpenTraceFile = "Open Trace File=로컬 Trace파일 열기";
	public static String LABEL_OPEN_WORKSPACE = "Open Workspace=워크스페이스 열기";
	public static String GROUP_Operate = "Operate Option=수행 옵션";
	public static String TOOLTIP_Optimization_level = "Optimization level=Optimization level";
	public static String LABEL_OPTION = "Option=옵션";
	/**
	 * The range in this text (1 to 254 for partitioned, 0 for none) is stated in both halves. If
	 * the numbers change, both halves must be updated together.
	 */
	public static String TEXT_CreateTablespaceDialog_3 = "Option: 1-254 for partitioned, 0 for not part=옵션 : 1~254파티션, 파티션이 없는 경우 0";
	public static String LABEL_CreateDatabaseDialog_2 = "Option: ASCII/EBCDIC/UNICODE=옵션 : ASCII/EBCDIC/UNICODE";
	public static String LABEL_CreateTablespaceDialog_0 = "Option: Default=옵션 : 기본 ";
	public static String LABEL_CreateDatabaseDialog_1 = "Option: Default values are defined at install.=옵션 : 기본값은 설치시에 정의 됩니다.";
	public static String LABEL_CreateTablespaceDialog_2 = "Option: Define the database now. Default Y(y/n)=옵션 : 지금 데이터베이스를 정의 합니다. 기본값  Y(y/n)";
	public static String LABEL_CreateTablespaceDialog_1 = "Option: Maximum size of Part or LOG: 16, 26, 46,=옵션 : Part또는 LOG의 최대 크기 : 16, 26, 46,";
	public static String LABEL_CreateDatabaseDialog_0 = "Option: The default value is SYSDEFLT.=옵션 : 기본 값은 SYSDEFLT 입니다.";
	public static String LABEL_CreateDatabaseDialog_5 = "Option: The default value is the current user.=옵션 : 기본값은 현재 접속 사용자입니다.";
	public static String LABEL_Optional = "Optional=선택";
	public static String LABEL_ORIGINAL_SQL = "Original SQL=원본 SQL";
	public static String COLUMN_OS_PID = "OS PID=OS PID";
	public static String BUTTON_OTHER = "Other=Other  ";
	public static String TEXT_OverflowRatio = "Overflow Ratio=오버플로우 발생비율";
	public static String LABEL_PACKAGE = "Package=패키지";

	public static String GROUP_PACKAGE_LIST = "Package list=패키지 목록";
	public static String MESSAGE_InsertSQL_Parameter = "Parameters=파라미터";
	public static String COLUMN_PARENT_INSTANCE = "PARENT_INSTANCE=PARENT_INSTANCE";
	public static String COLUMN_PARENT_SID = "PARENT_SID=PARENT_SID";

	public static String LABEL_PARTITION = "Partition=파티션";

	public static String TEXT_PartitionGroupUsedRatio = "Partition Group Usage=Partition Group별 사용률";
	public static String TOOLTIP_Part_No_Empty = "Partition num=파티션 번호";
	public static String LABEL_PARTITION_OPTION = "Partition Option=파티션 옵션";
	/**
	 * There are two keys whose English text is "Password", and their Korean texts differ. Editing
	 * one does not change the other.
	 */
	public static String CONNECTION_Password = "Password=비밀번호";
	public static String TEXT_Password = "Password=패스워드";
	/**
	 * Both halves span two lines joined by "\n". The second line asks for the same connection
	 * property that the first line reports as missing.
	 */
	public static String MESSAGE_CanNotChangePassword_NoneConnInfo = "Password can not be changed because there is no connection property.\nPlease provide connection property.=연결 정보가 없어 Password을 변경 할 수 없습니다.\n연결 정보를 입력해 주세요";
	public static String MESSAGE_Password_Expiration = "Password will expire soon.=암호 만료가 얼마남지 않았습니다.";
	public static String MESSAGE_ChangePasswordDialog_0 = "Passwords does not match. Please try again.=비밀 번호가 일치 하지 않습니다. 다시 시도 하십시오";
	public static String LABEL_PASTE = "Paste=붙여넣기";
	public static String MESSAGE_Not_Found_Path = "Path not found.=경로를 찾지 못했습니다.";
	public static String TOOLTIP_Pause = "Pause=일시 정지";
	public static String PROGRESS_ExplainSqlForLUW_0 = "Perform index evaluation=인덱스 평가 수행 중";
	public static String TEXT_PerformanceInfo = "Performance Information=성능 정보";
	public static String TEXT_Pin_the_Result = "Pin the Result=결과창 유지";
	public static String COLUMN_PK = "PK=PK";
	public static String TEXT_Plan = "Plan=실행계획";
	public static String MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY = "Plan analysis executed successfully.=실행계획 분석이 정상적으로 실행되었습니다.";
	public static String TAB_Explain_Tree = "Plan B-Tree=실행계획 트리(Graphics)";
	public static String LABEL_PLAN_TABLE_NAME = "Plan Table=Plan Table";
	public static String LABEL_PLAN_ANALYSIS_TABLE = "Plan Analysis Table=실행계획 분석정보";
	public static String EXCEPTION_ExplainSql_0 = "Plan Table not found.\nPlease contact DBA.=Plan Table을 찾을 수 없습니다.\n데이터베이스 관리자에게 문의 하세요.";
	public static String LABEL_PLANTREE_TEXT = "Plan Text=실행계획 텍스트";
	public static String LABEL_PLANTREE = "Plan Tree=실행계획 트리";
	public static String MESSAGE_Contact_Support = "Please contact EXAMPLECORP technical support.=EXAMPLECORP 기술 지원팀에 문의 하세요.";
	public static String TEXT_InputComment = "Please enter a Comment.=Comment를 입력하십시오.";
	public static String TEXT_InputTabNameORFileName = "Please enter a tab name or file name to change.=변경할 탭 이름 또는 파일명을 입력하세요.";
	public static String MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM = "Please enter Authorization name.=권한 부여 이름을 입력하세요.";
	public static String TEXT_InputSpecialCharacter = "Please enter one special character.=한개의 특수 문자를 입력하세요.";
	public static String MESSAGE_ENTER_FILTER_STRING = "Please enter search condition.=검색 조건을 입력하세요.";
	public static String MESSAGE_Set_InputSQL = "Please enter SQL.=SQL을 입력해 주세요.";
	public static String EXCEPTION_Grant_2 = "Please enter To(From).=To(From)를 입력 하세요.";

	
	public static String LABEL_PORT = "Port=포트";
	public static String LABEL_PREDICATES = "Predicates=조건";
	public static String MESSAGE_PREFERENCE_IMPORT_COMPLETE = "Preference setting import completed.=Preference 설정 가져오기가 완료되었습니다.";
	public static String TITLE_PREFERENCE_MISSING = "Preferences missing=Preference 미설정";
	public static String MESSAGE_PREPARING_EXPORT = "Preparing an export.=내보내기 작업을 준비중입니다.";
	public static String TAB_DATA_PREVIEW = "Preview Data=데이터 미리보기";
	public static String TOOLTIP_PLAN_OPERATION_BACK = "Previous step=이전 수행 단계";
	public static String MESSAGE_CatalogShowDataComposite_0 = "Primary or Unique Key information could not be collected.\nUpdate/Delete is not available.=Primary Key또는 Unique Key 수집에 실패 했습니다.\n 갱신/삭제 를 사용 할 수 없습니다.";
	public static String DIALOG_Privilege_Error = "Privilege Error=권한 오류";
	public static String GROUP_PRIVILEGES_LIST = "Privilege List=특권(Privilege) 목록";
	public static String COLUMN_PRIVILEGES = "Privileges=Privileges";
	public static String LABEL_PRIVILEGES = "Privileges=특권(Privileges)";
	public static String PROGRESS_NEXT_FETCH = "Processing next fetch ...=Next fetch 처리 중...   ";
	public static String DIALOG_LICENSE_PRODUCT = "Product=제품명";
	public static String LICENSE_Product_Info = "Product Info=제품정보";
	public static String COLUMN_PROGRAM = "PROGRAM=PROGRAM";
	public static String LABEL_PROJECT = "Project=프로젝트";
	public static String LABEL_PROJECT_NAME = "Project Name=프로젝트명";

	public static String TEXT_ProjectNameMustSpecified = "Project name must be specified.=프로젝트 이름은 반드시 입력해야합니다.";
	public static String LABEL_QUICK_REFERENCE = "Quick Reference=빠른 참조";
	/**
	 * A tab character separates the label from "F1" in both halves. Replacing it with spaces
	 * changes the text that is shown.
	 */
	public static String POPUP_QUICK_REFERENCE = "Quick Reference\tF1=빠른 참조\tF1  ";
	public static String DIALOG_FileData_Read = "Read the file=파일 읽기";

	public static String MESSAGE_Completed_UploadFile_Data_Loading = "Readed file to upload.=업로드할 파일을 읽었습니다.";
	public static String MESSAGE_FileData_Reading = "Reading File Data.=파일 데이타를 읽는 중 입니다.";
	public static String MESSAGE_UploadFile_Data_Loading = "Reading file to upload.=업로드할 파일을 읽는 중입니다.";
	public static String LABEL_RECOMMENDED_INDEX = "Recommended Index=추천 인덱스";
	public static String GROUP_Recoverable = "Recoverable Mode=복구 모드";
	public static String TEXT_Recursive = "Recursive=Recursive";
	public static String SHORTCUT_TEXT_REDO = "Redo=다시하기";
	public static String LABEL_REFRESH = "Refresh=새로고침";
	public static String TOOLTIP_REFRESH_ASSIST = "Refresh Object Assist=오브젝트 정보 갱신";
	public static String TOOLTIP_Schema_List_Refresh = "Refresh schema list=스키마 목록 새로 고침";
	public static String MESSAGE_ConnectionDialog_0 = "Remember status now?=지금 상태를 기억하시겠습니까?";
	public static String TITLE_INPUT_REMOTE_TRACE_FILENAME = "Remote Trace File Selection=원격 파일 선택";
	public static String BUTTON_REMOVE_NEW_LINE = "Remove newline=개행 문자 제거";
	public static String TOOLTIP_REMOVE_PARAMETER_VALUES = "Remove Parameters=선택된 파라미터 삭제";
	public static String LABEL_RENAME = "Rename=이름 바꾸기";
	public static String BUTTON_REORG = "Reorg=Reorg";
	/**
	 * Only one unescaped '=' separates the two halves, and no shown value contains a second '='. A
	 * "Format : English=Korean" value that needed '=' inside its text would make the split point
	 * ambiguous. The escaped quotes and the "\n" line breaks are Java escapes that become part of
	 * the displayed text.
	 */
	public static String MESSAGE_ReorgDialog_1 = "Reorg can be a time-consuming operation.\nAfter running, you can click \"Run in background\" \nto run in the background and perform other tasks.=Reorg 의 경우 시간이 오래 걸리는 작업일 수 있습니다.\n실행후 Run in background 를 클릭하시면 백그라운드로 실행하고\n다른 작업을 하실 수 있습니다.";
	public static String MESSAGE_Reorg_Error = "Reorg failed=Reorg 오류";
	public static String MESSAGE_Reorg_Completed = "Reorg is complete.=";
}
