package org.zendarex.angelus.product;

// Public static String constants holding user-facing messages, titles and descriptions.
public class NLS_Constants2 {

    /**
     * Every value is the English text, one '=' and the Korean text, with no other '=' in either
     * half. Keep that shape when editing, and change both halves together. These fields are static
     * but not final, so other classes read them at run time rather than copying the value in at
     * compile time. That also means any code can reassign them. The threshold here is 80 percent
     * in both languages: an index with a ratio of 79 falls short.
     */
    public static String TEXT_IndexReorgClusterRatioDesc = "The clustering ratio of an index should by greater than 80%. When multiple indexes are defined on one table,\nsome of these indexes have a low cluster ratio.=인덱스의 클러스터 비율은 80퍼센트를 초과해야 합니다.\n하나의 테이블에서 여러 개의 인덱스가 정의되는 경우 일부 인덱스는 클러스터 비율이 낮습니다.";

    /**
     * The '.epl' file extension appears the same way in both halves.
     */
    public static String MESSAGE_ExplainToolBar_0 = "The Connection information in the .epl file does not match the currently connected Databese Connection information.\nIP, Database name, Port, or user information.\nWould you like to continue?=.epl 파일의 Connection 정보와 현재 연결된 Databese Connection 정보가 일치하지 않습니다.\nIP, Database 이름, Port, 사용자 정보 중 하나 이상의 데이터가 일치하지 않습니다.\n계속 하시겠습니까?";

    public static String SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END = "The cursor is moved to the end position of the parentheses.=짝이 되는 괄호 끝으로 커서 이동";

    public static String SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START = "The cursor is moved to the start position of the parentheses.=짝이 되는 괄호 시작으로 커서 이동";

    public static String MESSAGE_MEMORY_MIGHT_NOT_ENOUGH_LOAD_EXCEL_FILE = "The Excel file is too large to run out of memory.\nDo you want to continue?=Excel 파일 용량이 커 메모리가 부족할 수 있습니다.\n계속 하시겠습니까?";

    public static String MESSAGE_EXPORT_HAS_BEEN_COMPLETED = "The export operation is complete.=내보내기 작업이 완료되었습니다.";

    public static String MESSAGE_DO_YOU_WANT_TO_CANCEL_EXPORT = "The export operation is in progress. Do you want to cancel?=내보내기 작업이 진행중입니다. 취소하시겠습니까?";

    public static String EXCEPTION_ExportToCsvDialog_1 = "The Export To CSV function can execute SELECT statements.=Export To CSV 기능은 SELECT문을 실행할 수 있습니다.";

    /**
     * The Korean half ends with a space and has a double space before the word for "file".
     */
    public static String MESSAGE_Not_Found_File = "The file does not exist.=해당  파일이 존재하지 않습니다. ";

    public static String MESSAGE_Not_Selected_Server_File_Name = "The file name of the server is not entered.=서버의 파일명이 입력되지 않았습니다.";

    public static String MESSAGE_Not_Selected_Server_File_Path = "The file path of the server is not entered.=서버의 파일경로가 입력되지 않았습니다.";

    public static String MESSAGE_GRANT_STATEMENT_WAS_EXECUTED_SUCESSFULLY = "The Grant statement executed successfully.=Grant 문이 성공적으로 실행되었습니다.";

    public static String MESSAGE_CatalogShowDataComposite_3 = "The ID is missing or not the latest version.\nInsert/Update/Delete is not available.=ID 가 없거나, 최신버전이 아닙니다.\n데이터 추가/수정/삭제를 할 수 없습니다.";

    public static String MESSAGE_SaveToExcel_6 = "The length of the SQL is long and stored as a .txt file with the same name as the Excel save location.=SQL의 길이가 길어 Excel 저장된 위치의  같은 이름 .txt 파일로 저장 되었습니다.";

    public static String MESSAGE_Not_Found_LICENSE_FILE = "The license file can not be found, or it is not correct.\nPlease contact your administrator.=라이센스 파일을 찾을 수 없거나, 정상적이지 않습니다.\n관리자에게 문의하십시오.";

    /**
     * Both halves end in a newline, so text placed right after this message starts on a new line.
     */
    public static String DIALOG_LICENSE_DESCRIPTION = "The license information currently applied to the product.\nApply the license serial to apply the new license.\n=현재 제품에 적용되어 있는 라이선스 정보입니다.\n새로운 라이선스를 적용하려면 라이선스 시리얼을 적용하세요.\n";

    public static String MESSAGE_ERROR_LICENSE_INFO = "The license information is incorrect.\nPlease contact your administrator.=라이센스 정보가 정상적이지 않습니다. 관리자에게 문의하십시오.";

    public static String MESSAGE_MAX_CONN_WORKSPACE = "The maximum number of connections available in SQL Workspace.=SQL Workspace에서는 사용가능한 최대 연결개수입니다.";

    public static String MESSAGE_INVALID_NGLS_TRACE = "The NGLS.TRACE package is not installed or is in an invalid state.=NGLS.TRACE 패키지가 설치되지 않았거나, Invalid 상태입니다.";

    /**
     * Both halves state the same 20 percent limit. For example, a table of 1,000 pages stays under
     * it with at most 199 empty pages.
     */
    public static String TEXT_TableReorgUsedPageDesc = "The number of pages that contain no rows at all should by less than 20% of the total number of pages.=행을 포함하지 않는 페이지 수는 총 페이지 수의 20퍼센트 미만이어야 합니다.";

    public static String MESSAGE_COMMENT_COMPLETE = "The operation is complete.\nDo you want to refresh the results?=작업이 완료되었습니다.\n조회 결과를 새로고침 하시겠습니까?";

    public static String MESSAGE_password_Expired = "The password has expired.=암호가 만료되었습니다.";

    public static String MESSAGE_Selected_Not_Password = "The selected connection information is missing password.=선택된 연결 정보 중 Password 정보가 없습니다.";

    public static String MESSAGE_No_Server_File_information = "The server file information is missing.=서버 파일 정보가 없습니다.";

    public static String MESSAGE_WARNING_CONFIRM_BEFORE_IMPORT = "The table column name is different from the mapped column name,\nor the column is not included in the import(Items marked in red).\nDo you want to continue?=매핑 된 컬럼 명과 테이블의 컬럼 명이 다르거나,\n가져오기 대상에서 제외된 컬럼이 존재합니다.\n(붉은 색으로 표시 된 항목)\n그대로 계속 진행하시겠습니까?";

    public static String EXCEPTION_DB2ControlSystemAction_1 = "The table for the DB2 managed system does not exist.=DB2 관리 시스템용 테이블이 존재하지 않습니다.";

    /**
     * Both halves state the same 5 percent limit. For example, a table of 10,000 rows stays under
     * it with at most 499 overflow rows.
     */
    public static String TEXT_TableReorgOverflowRatioDesc = "The total number of overflow rows in the table should be less than 5% of the total number of rows.=테이블에 있는 총 오버플로우 행 수는 총 행 수의 5퍼센트 미만이어야 합니다.";

    public static String TEXT_NoResourcesSelectedImport = "There are no resources currently selected for import.=가져올 대상이 없습니다.";

    public static String EXCEPTION_0 = "There are too many result sets to run out of memory.\nPlease limit the number of queries or reset the conditional expression.=결과 세트가 너무 많아 메모리가 부족합니다.\n조회 건수를 제한 하거나 조건식을 다시 설정하십시오.";

    public static String MESSAGE_Nothing_Stored_Data = "There is no content stored in the file.=파일에 저장 된 내용이 없습니다.";

    public static String MESSAGE_DATA_IS_NOT_FOUND_FROM_CSV_OR_TXT_FILE = "There is no data to import in the csv or txt file.=csv 또는 txt 파일에 Import 할 데이터가 없습니다.";

    /**
     * Like DIALOG_LICENSE_DESCRIPTION, both halves end in a newline.
     */
    public static String MESSAGE_ResultSubComposite_0 = "There is not enough memory to display the results on the screen.\nLimit the number of queries or reset the conditional expression.\n=메모리가 부족하여 화면에 결과를 표시할 수 없습니다.\n조회 건수를 제한 하거나 조건식을 다시 설정하십시오.\n";

    public static String MESSAGE_NOT_ENOUGH_MEMORY_TO_OPEN_EXCEL_FILE = "There is not enough memory to open the Excel file.\nTry small files.=Excel 파일을 열기 위한 메모리가 부족합니다.\n더 적은 크기의 excel 파일을 사용해보십시오.";

    public static String MESSAGE_nothing_save = "There is nothing to save.=저장할 내용이 없습니다.";

    public static String DIALOG_LICENSE_APPLY_EXCEPTION = "There was an error applying the license.\nPlease enter license serial.\nIf the problem continue, contact technical support.=라이선스 적용시 오류가 발생했습니다.\n정상적인 라이선스를 입력해주세요.\n문제가 지속되면 기술지원팀에 문의하세요.";

    /**
     * This has the same English text as MESSAGE_OpenFile_Error, but the Korean half names an Excel
     * file. Only the Korean half tells the two apart.
     */
    public static String MESSAGE_ERROR_DURING_OPEN_EXCEL_FILE = "There was an error opening the file.=Excel 파일을 여는 중 오류가 발생했습니다.";

    public static String MESSAGE_OpenFile_Error = "There was an error opening the file.=파일을 여는중 오류가 발생 하였습니다.";

    public static String MESSAGE_IBATIS_XML_PARSING_ERROR1 = "There was an error parsing the iBatis XML.\nMake sure the iBatis statement is written correctly.=iBatis XML 구문 분석시 에러가 발생하였습니다.\niBatis 문장이 정확하게 작성되었는지 확인하세요.";

    public static String MESSAGE_ConfirmProcessLongJob = "This can be a time-consuming operation.\nDo you want to run it?=실행시간이 오래 걸리는 작업일 수 있습니다. 실행하시겠습니까?";

    public static String MESSAGE_Using_file = "This file is already in use.=이미 사용 중인 파일 입니다.";

    /**
     * The Korean half has a second line about tables whose 9-character names start with 'TH',
     * which the English half does not carry.
     */
    public static String EXCEPTION_DB2ControlSystemAction_0 = "This is not a table for DB2 managed systems.=DB2 관리 시스템 용 테이블이 아닙니다.\n'TH' 로 시작하는 9자리의 테이블이 아닙니다.";

    public static String MESSAGE_Expiration_License = "This license has expired.\nPlease contact your administrator.=본 제품의 사용기간이 만료 되었습니다. 관리자에게 문의하십시오.";

    public static String GROUP_Tip = "Tip=팁";

    public static String TEXT_ToArchiveFile = "To archive file=대상 아카이브파일";

    /**
     * 'OTHERS' is a literal user ID quoted in both halves. The Korean half also breaks the line
     * where the English half does not.
     */
    public static String TEXT_UserIDDesc1 = "To control permissions for unspecified users, enter the user ID 'OTHERS'.=설정된 사용자아이디를 제외한 나머지 사용자들의권한 제어는\n사용자아이디를 'OTHERS'로 입력 하세요.";

    public static String TEXT_IndexReorgBalanceDesc = "To determine if recreating the index would result in a tree having fewer levels.\nThis formula checks the ratio between the amount of space in an index tress that has one less level\nthan the current tree, and the amount of space needed.\nIf a tree with on less level could be created and still leave PCTFREE available, then a reorganization is recommended.=인덱스를 재작성한 결과 더 적은 레벨을 갖는 트리가 생성되는지 여부를 판별합니다. 이 공식은 현재 트리보다 레벨이 하나 적은 인덱스 트리의 스페이스 양과 필요한 스페이스 양 사이의 비율을 점검합니다. 레벨이 하나 적은 트리를 작성하고 계속 PCTFREE가 사용 가능하도록 둘 수 있으면, 재구성이 권장됩니다.";

    public static String TEXT_Lower_Case = "To Lowsercase=소문자로 변경";

}
