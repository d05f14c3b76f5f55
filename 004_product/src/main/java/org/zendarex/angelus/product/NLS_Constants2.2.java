package org.zendarex.angelus.product;

/**
 * Public static message, label, tooltip and dialog strings, each pairing an English
 * text with its Korean translation.
 */
public class NLS_Constants2 {
	
	/**
	 * Every value joins the English text and the Korean text with a single '=' and uses no other
	 * '='. Adding an '=' to either half would make the split between the two languages ambiguous.
	 * The fields are public static and not final, so any code can reassign them at runtime.
	 */
	public static String MESSAGE_CONNECTION_EXPORT_WITH_PASSWORD = "Do you want to export with password?=암호와 함께 내보내기 하겠습니까?";
	public static String MESSAGE_CONFIRM_IMPORT_TO_WORKSPACE = "Do you want to import the contents of the external file into the current workspace?\nSubsequent changes are not reflected in the external file.=현재 Workspace로 외부 파일 내용을 Import 하시겠습니까?\n이후에는 내용 변경이 외부 파일에 반영되지 않습니다.";
	public static String DIALOG_LICENSE_INITIALIZE_CONFIRM = "Do you want to initialize the license?\nIt will be changed to trial license.=라이선스를 초기화 하겠습니까?\n체험판 라이선스로 변경됩니다.";
	public static String MESSAGE_Inserted_User = "Do you want to insert USER?=개의 USER를 Insert 하시겠습니까?";
	public static String MESSAGE_Do_you_want_to_INSERT = "Do you want to INSERT?=데이터를 추가하시겠습니까?";
	public static String DIALOG_Confirm_Rollback = "Do you want to Rollback?=정말 Rollback을 수행하시겠습니까?";
	public static String MESSAGE_SAVE_SQL_AND_COLUMN_LIST = "Do you want to save only the SQL and column list?=SQL 및 컬럼 목록만 저장하시겠습니까?";
	public static String MESSAGE_InsertSentenceDialog_0 = "Do you want to stop generating INSERT statements?=INSERT 문장 생성을 종료하시겠습니까?";
	public static String MESSAGE_Do_you_want_to_UPDATE = "Do you want to UPDATE?=데이터를 갱신하시겠습니까?";
	public static String MESSAGE_CONFIRM_OPEN_WORKREPORT_FILE = "Do you want to view the saved WorkReport file?=저장된 WorkReport파일을 확인하시겠습니까?";
	/**
	 * ACCLIMTB is written the same way in both halves and should stay identical in each.
	 */
	public static String MESSAGE_ShowDataModifyDialog_2 = "Does not have permission(ACCLIMTB).\nContact your administrator.=권한이 없습니다.(ACCLIMTB).\n관리자에게 문의 하십시오.";
	public static String MESSAGE_Not_Received_Argument = "Does not receive Argument Information.=변수 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Cost_Info = "Does not receive Cost Information.=비용 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Index_Column = "Does not receive Index Column information.=인덱스 컬럼 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Object_Column = "Does not receive Object Column information.=오브젝트 컬럼 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Object_Info = "Does not receive Object information.=오브젝트 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Predicate_Info = "Does not receive Predicate Information.=Predicate 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Snapshot = "Does not receive Snapshot Information.=Snapshot 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Statement_Cost = "Does not receive Statement Cost.=문장의 비룔정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Recommend_Index = "Does not received any referral index information.=추천 인덱스 정보를 수신하지 못했습니다.";
	
	public static String TOOLTIP_DoubleClick_SearchColumns = "Double click : Column Informations=더블 클릭 : 컬럼 정보";
	public static String TOOLTIP_DoubleClick_Search_DistributionInfo = "Double click : Distribution Informations=더블 클릭 : 분포 정보";
	
	public static String TOOLTIP_Down = "Down=아래로";
	public static String MESSAGE_Duplicate_file_Overwrite = "Duplicate file exists. Would you overwrite it?=중복 파일이 존재합니다. 덮어쓰겠습니까?";
	public static String MESSAGE_ConnectionDialog_1 = "Duplicate name has connection information.\nDo you want to overwrite duplicate information with new information?\nIf you select No, duplicate information will retain existing information.=중복된 이름의 연결정보가 있습니다.\n중복된 정보는 새로운 정보로 덮어 쓰시겠습니까?\nNo 를 선택하시면 중복된 정보는 기존 정보를 유지합니다.";
	public static String LABEL_EDIT = "Edit=편집";
	public static String LABEL_EDITOR = "Editor=에디터";
	public static String LABEL_SQLINPUT = "SQL Input=SQL입력창";
	public static String TEXT_Editor_Split = "Editor split=편집창 나누기";
	public static String TOOLTIP_EditorSplit_Horizontal = "Editor split(Horizontal)=편집창 나누기(가로)";
	public static String TOOLTIP_EditorSplit_Vertical = "Editor split(Vertical)=편집창 나누기(세로)";
	/**
	 * LABEL_Elapse and LABEL_Elapsed are separate fields with the same Korean text, so editing one
	 * does not change the other.
	 */
	public static String LABEL_Elapse = "Elapse=소요시간";
	public static String LABEL_Elapsed = "Elapsed=소요시간";
	public static String GROUP_FILE_READ_ENCODING = "Encoding read from file=파일 읽기 인코딩";
	public static String GROUP_FILE_WRITE_ENCODING = "Encoding write to file=파일 쓰기 인코딩";
	/**
	 * The Korean half repeats the English word unchanged. Both halves are still required for the
	 * '=' form.
	 */
	public static String DIALOG_Encrypt = "Encrypt=Encrypt";
	public static String COLUMN_END_LINE = "Ending=끝 줄";
	public static String TOOLTIP_PasswordEncyptDialog_1 = "Enter the encrypted String\" and click the OK button to confirm the password.=암호화된 문자열을 입력하고 OK 버튼을 누르면 암호를 확인할 수 있습니다.";
	/**
	 * Both halves end with '\n', so any text appended to this message starts on its own line.
	 */
	public static String MESSAGE_INPUT_TRACE_FILENAME = "Enter the file name that exists in the following folder on the Oracle server.\n=Oracle 서버의 다음 폴더에 존재하는 파일명을 입력하세요.\n";
	public static String EXCEPTION_GrantResourceAuthDialog_0 = "Enter the Object's name.=오브젝트명을 입력하세요.";
	public static String TOOLTIP_PasswordEncyptDialog_0 = "Enter the password and press the OK button to confirm the encrypted String\".=암호를 입력하고 OK 버튼을 누르면 암호화된 문자열을 확인할 수 있습니다.";
	public static String LABEL_CreateDatabaseDialog_3 = "Environment for data sharing only=데이터 공유만을 위한 환경";
	public static String LABEL_Error = "Error=오류";
	public static String EXCEPTION_Change_Degree_ID_Error = "Error changing Degree ID=Change Degree ID 오류";
	public static String EXCEPTION_Change_SQL_ID_Error = "Error changing SQL ID=SQL ID 변경 오류";
	public static String DIALOG_OpenFile_Error = "Error opening file=파일 열기 오류";
	/**
	 * As above, both halves are the same text.
	 */
	public static String COLUMN_EVENT = "EVENT=EVENT";
	public static String LABEL_Ex = "ex)'*'=예)'*'";
	public static String BUTTON_EXCEL = "Excel=엑셀";
	public static String MESSAGE_SaveToExcel_0 = "Excel 2007 or later versions are supported.=Excel 2007 이상 version 부터 지원합니다.";
	public static String MESSAGE_SaveToExcel_1 = "Excel is not installed.=Excel 이 설치되어있지 않습니다.";
	public static String MESSAGE_1 = "Except for comments, there is an emperor in the SQL syntax.\nIf there is a full-width character in SQL, it may not work properly.\nDo you want to run SQL?=주석을 제외한 SQL 구문에 전각 문자 가 있습니다.\nSQL에 전각 문자 가 있을경우 정상적인 실행이 되지 않을 수 있습니다.\nSQL을 실행 하시겠습니까?";
	public static String DIALOG_Exception = "Exception=예외";
	
	public static String TOOLTIP_Run = "Execute=실행";
	public static String BUTTON_RUN_ALL_SQL_WITH_CTRL_ENTER = "All SQL Run on Ctrl+Enter=Ctrl+Enter 입력시 전체 SQL을 수행";
	/**
	 * The English and Korean halves differ here. Only the Korean half says that execution stops
	 * after the rollback. Check both halves when editing.
	 */
	public static String TOOLTIP_AUTO_COMMIT_ALL = "SQL Run, it is automatically committed.\nIf one of these fails, it will be rollback.=실행하는 SQL들이 모두 성공하면, 자동 Commit합니다.\n하나라도 실패하면, Rollback 하고 수행을 중지합니다.";
	public static String PROGRESS_Xplan_Executing = "Execute XPlan=XPlan 실행";
	public static String PROGRESS_Executing = "Executing=실행 중";
	public static String PROGRESS_Query_execution = "Executing Query=Query 실행";
	public static String ITEM_EXECUTE_CNT = "Execution Count=Exe실행횟수";
	public static String TEXT_RunInterval = "Execution Interval=실행 주기(sec)";
	public static String LABEL_ExecutionTime = "Execution Time=실행 시간";
	public static String TEXT_ExecTime_First = "Execution Time(First)=실행 시간(First)";
	public static String POPUP_Expand = "Expand=펼치기";
	public static String POPUP_Expand_ALL = "Expand All=전체 펼치기";
	public static String DIALOG_Expiration_License = "Expiration of license=사용권 기간 만료";
	public static String TEXT_LICENSE_EXPIREDATE = "Expire Date=만료일자";
	public static String DIALOG_Expired = "Expired=만료";
	public static String DIALOG_LICENSE_EXPIRE_APPLYDATE = "Expired license.\nApply a new license.=사용기간이 만료된 라이선스입니다.\n새로운 라이선스를 적용하세요.";
	public static String MESSAGE_ORAExplainView_0 = "Explain result not found.=";
	/**
	 * Both halves end with the bare word "ExplainTime" and no trailing separator, so anything
	 * appended follows it directly.
	 */
	public static String MESSAGE_ExplainView_3 = "Explain result not found.\nExplainTime=Explain 결과를 찾을 수 없습니다.\nExplainTime";
	public static String LABEL_EXPORT = "Export=내보내기";
	/**
	 * The escaped quotes and the '\n' line breaks belong to the English half. The Korean half has
	 * its own breaks and no quotes.
	 */
	public static String MESSAGE_ExportDialog_1 = "Export can be a time-consuming operation.\nAfter running, you can click \"Run in background\" \nto run in the background and perform other tasks.=내보내기의 경우 시간이 오래 걸리는 작업일 수 있습니다.\n실행후 Run in background 를 클릭하시면 백그라운드로 실행하고\n다른 작업을 하실 수 있습니다.";
	public static String MESSAGE_Export_Completed = "Export complete=내보내기 완료";
	public static String MESSAGE_Export_Error = "Export error=내보내기 오류";
	public static String MESSAGE_PROGRESSING_EXPORT = "Export is in progress.=내보내기 작업을 진행중입니다.";
	public static String TEXT_ExportResourcesToArchiveFile = "Export resources to an archive file on the local file system.=로컬 파일시스템에 아카이브파일 형태로 내보냅니다.";
	public static String TEXT_EXPORT_FROM_WORKSPACE = "Export the contents of Workspace to external file=Workspace 내용을 외부 파일로 내보내기";
	public static String TEXT_ExportToArchiveFile = "Export to Archive File=아카이브파일로 내보내기";
	/**
	 * LABEL_EXPORT_TO_CSV and TEXT_EXPORT_TO_CSV differ only in English capitalisation. They are
	 * independent fields, so both need editing to keep them in step.
	 */
	public static String LABEL_EXPORT_TO_CSV = "Export To CSV=CSV로 내보내기";
	public static String TEXT_EXPORT_TO_CSV = "Export to CSV=CSV로 내보내기";
	/**
	 * The shortcut keys appear in both halves, one per '\n' line. They should be changed together
	 * with the bindings they describe and with the Ctrl+Enter wording in
	 * BUTTON_RUN_ALL_SQL_WITH_CTRL_ENTER.
	 */
	public static String TOOLTIP_QUERY_VIEW_INPUT = "F5 : SQL Run(Ctrl+Enter)\nF6 : SQL Plan\nF7 : Simple Plan\nF9 : Show/Hidt Result=F5 : SQL 실행(Ctrl+Enter)\nF6 : SQL Plan 분석\nF7 : 간단한 Plan 확인\nF9 : 결과창 보이기 및 숨기기";
	public static String TEXT_Fail = "Failed=실패";
	public static String LABEL_FAILED_SQL = "Failed SQL=실패한 SQL";
	public static String MESSAGE_Not_Update_Object_Info = "Failed to change object information.=오브젝트 정보를 갱신하지 못했습니다.";
	public static String MESSAGE_GRANT_STATEMENT_EXECUTING_WAS_FAIL = "Failed to execute Grant statement.=Grant 문을 실행하지 못하였습니다.";
	public static String MESSAGE_Not_Received_Column_Distribution = "Failed to receive Column Distribution information.=컬럼 분포 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Receive_Data = "Failed to receive Data.=Data 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Receive_DDL_Info = "Failed to receive DDL.=DDL 정보를 수신하지 못했습니다.";
}
