package org.zendarex.angelus.product;

/*
 * User-facing text constants. Each value holds the English text and its
 * Korean translation, separated by '='.
 */
public class NLS_Constants2 {
	/**
	 * The fields are public static but not final, so any code can reassign them at run time, and
	 * other classes read the current value rather than a copy inlined at compile time. Each value
	 * is split into an English half and a translated half at the '=', so neither half may contain
	 * another '=' without making the split ambiguous. This message, like several others here,
	 * starts both halves with a line break, so it is laid out as a block below whatever precedes
	 * it.
	 */
	public static String MESSAGE_Import_File_Cant_Be_Loaded_Completely = "\nIf the filename contains a '.', It may not load properly.\nPlease select or rename another file.=\n\ud30c\uc77c\uba85\uc5d0 '.'\uc774 \ud3ec\ud568\ub41c \uacbd\uc6b0 \uc81c\ub300\ub85c \ub85c\ub4dc\ub418\uc9c0 \uc54a\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\ub2e4\ub978 \ud30c\uc77c\uc744 \uc120\ud0dd\ud558\uac70\ub098 \ud30c\uc77c\uba85\uc744 \ubc14\uafd4\uc8fc\uc138\uc694.";
	/**
	 * The backslash-quote pairs are Java escapes that put literal double quotes into both halves.
	 * The embedded line breaks lay the text out in paragraphs, and the translated half breaks its
	 * lines at different points from the English half.
	 */
	public static String MESSAGE_DISCONNECTION_DETAIL = "\nThe cancellation of a running SQL statement can take some time depending on the situation and the step being processed in the database.\n\nIf the connection is broken in an abnormal (network failure, etc.) state,\nSymptoms can be that database disconnect is \"unresponsive\".\n\nIf the problem persists, please contact your administrator.=\n\uc218\ud589\uc911\uc778 SQL \ubb38\uc7a5\uc758 \ucde8\uc18c\ub294 \ub370\uc774\ud130\ubca0\uc774\uc2a4\uc5d0\uc11c \ucc98\ub9ac\uc911\uc778 \uc0c1\ud669\uacfc \ub2e8\uacc4\uc5d0 \n\ub530\ub77c \uc2dc\uac04\uc774 \uc18c\uc694\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\n\ube44\uc815\uc0c1\uc801\uc778(\ub124\ud2b8\uc6cc\ud06c \uc7a5\uc560 \ub4f1) \uc0c1\ud0dc\ub85c \uc5f0\uacb0\uc774 \ub04a\uaca8\uc788\ub294 \uacbd\uc6b0,\n\ub370\uc774\ud130\ubca0\uc774\uc2a4 \uc5f0\uacb0 \ud574\uc81c\uac00 \"\uc751\ub2f5\uc5c6\uc74c\"\uc73c\ub85c \ubb36\uc774\ub294 \uc99d\uc0c1\uc774 \ubc1c\uc0dd \ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\n\ubb38\uc81c\uac00 \uc9c0\uc18d\ub420 \uacbd\uc6b0, \uad00\ub9ac\uc790\uc5d0\uac8c \ubb38\uc758\ud558\uc138\uc694.";
	/**
	 * The package name and the directory name are kept unchanged in both halves, so they must
	 * match the names the setup steps refer to.
	 */
	public static String MESSAGE_DETAIL_NGLS_TRACE = "\nThe following settings are required to use this function.\n1. Install the NGLS.TRACE package.\n2. Register the 'NGLS_UDUMP' directory in ORACLE.\n\nPlease try again and try again.\nPlease contact your administrator.=\n\uc774 \uae30\ub2a5\uc744 \uc0ac\uc6a9\ud558\uae30 \uc704\ud574\uc11c\ub294 \ub2e4\uc74c\uc758 \uc124\uc815 \uc791\uc5c5\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.\n\n1. NGLS.TRACE \ud328\ud0a4\uc9c0\ub97c \uc124\uce58\ud558\uc2ed\uc2dc\uc624.\n2. 'NGLS_UDUMP' Directory\ub97c Oracle\uc5d0 \uc0dd\uc131\ud558\uc2ed\uc2dc\uc624.\n\n\uc0c1\uae30 \uc791\uc5c5\uc744 \uc218\ud589 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.\n\uad00\ub9ac\uc790\uc5d0\uac8c \ubb38\uc758\ud558\uc138\uc694.";
	/**
	 * Only the English half begins with a line break, so the two languages start at different
	 * heights in the dialog.
	 */
	public static String DIALOG_TRIAL_CONNECT_DIALOG_TEXT = "\nThe use of the product for the database \nyou are currently accessing is provided as a trial license.\n(It will be provided as a trial version \nfor students and individual users.)=\ud604\uc7ac \uc811\uc18d\ud558\uc2e0 \ub370\uc774\ud130\ubca0\uc774\uc2a4\uc5d0 \ub300\ud55c\n\uc81c\ud488\uc758 \uc0ac\uc6a9\uc740 \uccb4\ud5d8\ud310 \ub77c\uc774\uc120\uc2a4\ub85c \uc81c\uacf5\ub429\ub2c8\ub2e4.\n(\ud559\uc0dd \ubc0f \uac1c\uc778 \uc0ac\uc6a9\uc790\uc5d0\uac8c\ub294 \uccb4\ud5d8\ud310\uc73c\ub85c \uc81c\uacf5\ub429\ub2c8\ub2e4.)";
	/**
	 * The translated half ends with two line breaks that the English half does not have.
	 */
	public static String DIALOG_TRIAL_CONNECT_DIALOG_DETAIL = "\nThis program is provided as a trial version \nfor students and individual users. \nPlease purchase a full license from a business, \norganization, or public/educational institution.\n\nEven if you have already purchased a license, \nyou must purchase a full license \nif you fall outside the scope of the contract, \ndepending on the database type. \nThe copyright of Northwind Labs.=\n\ubcf8 \ud504\ub85c\uadf8\ub7a8\uc740 \ud559\uc0dd \ubc0f \uac1c\uc778 \uc0ac\uc6a9\uc790\uc5d0\uac8c\ub294 \uccb4\ud5d8\ud310\uc73c\ub85c \uc81c\uacf5\ub429\ub2c8\ub2e4.\n\uae30\uc5c5\uc774\ub098 \ub2e8\uccb4, \uacf5\uacf5/\uad50\uc721\uae30\uad00\uc5d0\uc11c\ub294 \uc815\uc2dd \ub77c\uc774\uc120\uc2a4\ub97c \uad6c\ub9e4\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.\n\n\uc774\ubbf8 \ub77c\uc774\uc120\uc2a4\ub97c \uad6c\ub9e4\ud558\uc2e0 \uacbd\uc6b0\ub77c\ub3c4 \ub370\uc774\ud130\ubca0\uc774\uc2a4 \uc885\ub958\uc5d0 \ub530\ub77c\n\uacc4\uc57d \ubc94\uc704\uc5d0\uc11c \ubc97\uc5b4\ub098\ub294 \uacbd\uc6b0, \uc815\uc2dd \ub77c\uc774\uc120\uc2a4\ub97c \uad6c\ub9e4\ud558\uc5ec\uc57c \ud569\ub2c8\ub2e4.\n\n\ubcf8 \ud504\ub85c\uadf8\ub7a8\uc758 \uc800\uc791\uad8c\uc740 Northwind Labs\uc5d0 \uc788\uc2b5\ub2c8\ub2e4.\n\n";
	/**
	 * Both halves are bare fragments in parentheses, with no sentence around them.
	 */
	public static String TEXT_Rows = "(rows)=(\ud589)";
	/**
	 * The English halves of this field and the next are identical while their translated halves
	 * differ. The leading '?' is the literal parameter marker text, not a placeholder.
	 */
	public static String MESSAGE_CAN_NOT_USE_PARAM_MARK_WITH_HOST_VAR = "? And host variables can not be used together.=? \uc640 Host Variable\uc744 \ud568\uaed8 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_CAN_NOT_USE_PARAM_MARKER_TOGETHER = "? And host variables can not be used together.=? \uc640 \ubb38\uc790\uc5f4 \ubcc0\uc218\ub294 \ud568\uaed8 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	/**
	 * This field and the next two share the same English half, and only the translated half names
	 * the kind of file. Changing the English wording of one does not change the others.
	 */
	public static String MESSAGE_Same_Excel_name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 Excel \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	public static String MESSAGE_Same_SQLText_Name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 SQL txt \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	public static String MESSAGE_Same_File_Name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	public static String TEXT_ProjectAlreadyExist = "A project with that name already exists in the workspace.=\uc774\ubbf8 \ub3d9\uc77c\ud55c \uc774\ub984\uc758 \ud504\ub85c\uc81d\ud2b8\uac00 \uc874\uc7ac\ud569\ub2c8\ub2e4.";
	public static String MESSAGE_SIMPLE_PLAN_PROCESSED_SUCCESSFULLY = "A Simple Plan analysis has run successfully.=\uac04\ub2e8\ud55c \uc2e4\ud589\uacc4\ud68d \ubd84\uc11d\uc774 \uc815\uc0c1\uc801\uc73c\ub85c \uc2e4\ud589\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_INCORRECT_TYPE_OF_VALUE = "A Type that does not match the VALUE value has been set.=VALUE \uac12\uc5d0 \ub9de\uc9c0 \uc54a\ub294 Type\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	public static String COMBO_ABORT = "Abort=\uc911\ub2e8";
	/**
	 * Both halves are the same text, so the column header reads identically in either language.
	 */
	public static String COLUMN_ACTION = "ACTION=ACTION";
	public static String BUTTON_ADD = "Add=\ucd94\uac00";
	public static String MESSAGE_WORKSPACE_CONNECTION_CONFIRM = "Add new connection?=\uc0c8\ub85c\uc6b4 \uc5f0\uacb0\uc744 \ucd94\uac00\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
	public static String BUTTON_ADD_RESULT = "Add Result=\uc2e4\ud589 \uacb0\uacfc \ucd94\uac00";
	public static String TEXT_InsertRowCount = "Add Rows=\ucd94\uac00 Row \uc218";
	public static String DIALOG_Insert_User_Dialog = "Add User=\uc0ac\uc6a9\uc790 \ucd94\uac00";
	/**
	 * The line break appears only in the translated half, so the two languages wrap this message
	 * differently.
	 */
	public static String MESSAGE_AlterStorageGroupDialog_0 = "Add Volumes and Remove Volumes must be entered.=Add Volumes\uc640 Remove Volumes \uc911 \ud55c\uac1c\ub294\n\uc785\ub825\ud558\uc5ec\uc57c \ud569\ub2c8\ub2e4.";
	public static String MESSAGE_CAN_NOT_USE_ADHOC_QUERY = "Ad-hoc queries are not allowed.=Ad-hoc query\ub294 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	public static String TEXT_All = "All=\uc804\uccb4";
	public static String TAB_Index_All_For_Table = "All indexes in the table=\ud14c\uc774\ube14\uc758 \ubaa8\ub4e0 \uc778\ub371\uc2a4";
	public static String MESSAGE_ALL_PRIVILEGES_ADDED_TO_THE_LIST = "ALL PRIVILEGES have been added to the list.\nTo add another permission, clear ALL PRIVILEGE from the list.=ALL PRIVILEGES\uac00 \ubaa9\ub85d\uc5d0 \ucd94\uac00\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.\n\ub2e4\ub978 privileges \ucd94\uac00\ub97c \uc6d0\ud558\uba74 ALL PRIVILEGE\ub97c \ubaa9\ub85d\uc5d0\uc11c \uc9c0\uc6b0\uc2ed\uc2dc\uc624.";
	public static String MESSAGE_ARE_YOU_SURE_YOU_WANT_TO_ADD = "ALL PRIVILEGES was selected.\nAll privileges that have already been added will be cleared.\nDo you want to add it?=ALL PRIVILEGES\ub97c \uc120\ud0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc774\ubbf8 \ucd94\uac00\ub41c \ubaa8\ub4e0 privileges\uac00 \uc9c0\uc6cc\uc9d1\ub2c8\ub2e4.\n\uc815\ub9d0 \ucd94\uac00\ud558\uaca0\uc2b5\ub2c8\uae4c?";
	public static String TAB_Result_ALL = "All Result=\uc804\uccb4 \uacb0\uacfc";
	public static String POPUP_SQLs_Execute = "All SQL Run=\uc804\uccb4 SQL \uc2e4\ud589";
	public static String TEXT_CompletedALLSQLRun = "All SQL Run is complete.=\ubaa8\ub4e0 SQL \uc2e4\ud589\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	/**
	 * The shortcut keys F5 and Shift+F5 appear in both halves, so a change to the key bindings has
	 * to be made in both.
	 */
	public static String TOOLTIP_SQL_EXECUTE = "All SQL Run\nF5 : SQL Run\nShift+F5 : SQL Run Add Result=\ubaa8\ub4e0 SQL \uc2e4\ud589\nF5 : SQL \uc2e4\ud589\nShift+F5 : \uc2e4\ud589 \ud6c4 \uacb0\uacfc \ud0ed \ucd94\uac00";
	public static String SHORTCUT_TEXT_RUNALL = "All SQL Run(or Blocked SQL)=\uc804\uccb4 SQL \uc2e4\ud589(\ub610\ub294 \uc120\ud0dd\ub41c SQL)";
	public static String GROUP_Access = "Allow Access=\uc811\uadfc \ud5c8\uc6a9";
	public static String MESSAGE_ALREADY_ADDED_TO_THE_LIST = "Already added to the list.=\ubaa9\ub85d\uc5d0 \uc774\ubbf8 \ucd94\uac00\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Already_connected = "Already connected.=\uc774\ubbf8 \uc5f0\uacb0 \ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.";
	/**
	 * The English half begins in lower case and has no subject, so it only reads as the end of a
	 * longer sentence.
	 */
	public static String TEXT_AlreadyExist = "already exists.=\uc774\ubbf8 \uc874\uc7ac\ud569\ub2c8\ub2e4.";
	public static String DIALOG_ALTER_DATABASE = "Alter Database=\ub370\uc774\ud130\ubca0\uc774\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_Alter_Index = "Alter Index=\uc778\ub371\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_Alter_Index_Partition = "Alter Index Partition=\uc778\ub371\uc2a4 \ud30c\ud2f0\uc158 \ubcc0\uacbd";
	public static String DIALOG_Alter_Sequence = "Alter Sequence=\uc2dc\ud000\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_ALTER_STORAGE_GROUP = "Alter StorageGroup=\uc2a4\ud1a0\ub9ac\uc9c0 \uadf8\ub8f9 \ubcc0\uacbd";
	public static String DIALOG_Alter_Talbe = "Alter Table=\ud14c\uc774\ube14 \ubcc0\uacbd";
	public static String TOOLTIP_altered_data_type = "altered-data-type=\ubcc0\uacbd \ub370\uc774\ud130 \uc720\ud615";
	public static String CONNECTION_Alternate_Server_Address = "Alternate Server IP=\ub300\uccb4 \uc11c\ubc84 \uc8fc\uc18c";
	public static String CONNECTION_Alternate_Port = "Alternate Server Port=\ub300\uccb4 \uc11c\ubc84 \ud3ec\ud2b8";
	public static String MESSAGE_Error_Occurred = "An error has occurred.=\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_AN_ERROR_OCCURED_DURING_EXPORTING = "An error occurred during the export operation.=\ub0b4\ubcf4\ub0b4\uae30 \uc791\uc5c5 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_ERROR_STMT_CANCEL = "An error occurred requesting cancellation of a running SQL.\nDo you want to reset connection?=\uc218\ud589 \uc911\uc778 SQL \ubb38\uc7a5\uc758 \ucde8\uc18c \uc694\uccad\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n\ud574\ub2f9 \uc5f0\uacb0\uc744 \uac15\uc81c\ub85c \ud574\uc81c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
	public static String MESSAGE_Error_Explain_Running = "An error occurred when executing Explain.=Explain \uc2e4\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_Runner_Running = "An error occurred when executing SQL.=SQL \uc218\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_AdviseSQLDialog_0 = "An error occurred when executing the Advise table reference.=Advise \ud14c\uc774\ube14 \ucc38\uc870 \uc2e4\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_ERROR_TABLE_LIST = "An error occurred when querying the table list.=\ud14c\uc774\ube14 \ubaa9\ub85d \uc870\ud68c \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_SaveToExcel_2 = "An error occurred when running Excel.=Excel \uc2e4\ud589 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_file_upload_error = "An error occurred when uploading the file.=\ud30c\uc77c \uc5c5\ub85c\ub4dc \uc624\ub958\uac00 \ubc1c\uc0dd \ud588\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_WORKSPACE_CONNECTION_ERROR = "An error occurred while creating the connection.=\uc5f0\uacb0 \uc0dd\uc131 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_file_download_error = "An error occurred while downloading the file.=\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958\uac00 \ubc1c\uc0dd \ud588\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_SQL_Running = "An error occurred while executing SQL.=SQL \uc2e4\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd \ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_Saved = "An error occurred while executing the save.=\uc800\uc7a5 \uc2e4\ud589\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * The translated half ends with a space, and that space is part of the value shown.
	 */
	public static String MESSAGE_ExplainResultComposite_0 = "An error occurred while processing the results after running Explain.=Explain \uc218\ud589\ud6c4 \uacb0\uacfc \ucc98\ub9ac\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. ";
	public static String MESSAGE_Error_File_Reading = "An error occurred while reading the file.=\ud30c\uc77c\uc744 \uc77d\ub294 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_SQLRepeater_Running = "An error occurred while running the SQL Iterator.=SQL \ubc18\ubcf5\uae30 \uc2e4\ud589\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * This value is identical to the next field's value, but the two are separate fields. Editing
	 * one leaves the other as it was.
	 */
	public static String DIALOG_FILE_WRITE_ERROR = "An error occurred while saving the file.=\ud30c\uc77c \uc800\uc7a5\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_Save_File = "An error occurred while saving the file.=\ud30c\uc77c \uc800\uc7a5\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_SaveToExcel_5 = "An error occurred while transferring data to Excel.=Excel \ub85c \ub370\uc774\ud130 \uc804\uc1a1 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";

}
