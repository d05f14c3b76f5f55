/*
 * Supplies the product's user-facing texts as public static String fields, each initialised to an
 * English text and a Korean text joined by "=". Java runs the field initialisers and then the
 * static block in textual order, so localize at the end sees every combined value. It rewrites
 * each field in place to one half, chosen from the default locale's language at that moment. After
 * initialisation, code elsewhere reads single-language strings. The choice is made once, and a
 * later change of the default locale leaves the texts as they are.
 */
package org.zendarex.angelus.product;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/*
 * User-facing text constants. Each value holds the English text and its
 * Korean translation, separated by '='. Loading the class keeps the half
 * for the default locale (see localize at the end).
 */
public class NLS_Constants {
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
	/**
	 * After localize runs in a non-Korean locale, this field and
	 * MESSAGE_CAN_NOT_USE_PARAM_MARK_WITH_HOST_VAR hold equal strings, so equals cannot tell which
	 * of the two was shown. They differ only in a Korean locale: one keeps Host Variable in Latin
	 * letters and the other uses a Korean phrase for a string variable.
	 */
	public static String MESSAGE_CAN_NOT_USE_PARAM_MARKER_TOGETHER = "? And host variables can not be used together.=? \uc640 \ubb38\uc790\uc5f4 \ubcc0\uc218\ub294 \ud568\uaed8 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	/**
	 * This field and the next two share the same English half, and only the translated half names
	 * the kind of file. Changing the English wording of one does not change the others.
	 */
	public static String MESSAGE_Same_Excel_name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 Excel \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	public static String MESSAGE_Same_SQLText_Name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 SQL txt \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	/**
	 * Of the three same-name messages, this is the one whose Korean half names no particular kind
	 * of file. In a non-Korean locale all three fields hold the same sentence after localize.
	 */
	public static String MESSAGE_Same_File_Name = "A file with the same name exists.=\uac19\uc740 \uc774\ub984\uc758 \ud30c\uc77c\uc774 \uc874\uc7ac \ud569\ub2c8\ub2e4.";
	/**
	 * The English half mentions the workspace, while the Korean half only says that a project with
	 * the same name already exists. The two locales therefore give different amounts of detail.
	 */
	public static String TEXT_ProjectAlreadyExist = "A project with that name already exists in the workspace.=\uc774\ubbf8 \ub3d9\uc77c\ud55c \uc774\ub984\uc758 \ud504\ub85c\uc81d\ud2b8\uac00 \uc874\uc7ac\ud569\ub2c8\ub2e4.";
	/**
	 * This is the success message for the simple plan. MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY
	 * further down covers the full plan analysis, and both halves of each end with a period.
	 */
	public static String MESSAGE_SIMPLE_PLAN_PROCESSED_SUCCESSFULLY = "A Simple Plan analysis has run successfully.=\uac04\ub2e8\ud55c \uc2e4\ud589\uacc4\ud68d \ubd84\uc11d\uc774 \uc815\uc0c1\uc801\uc73c\ub85c \uc2e4\ud589\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	/**
	 * VALUE and Type stay in Latin letters inside the Korean half, so these two words read the
	 * same in both locales and only the sentence around them changes.
	 */
	public static String MESSAGE_INCORRECT_TYPE_OF_VALUE = "A Type that does not match the VALUE value has been set.=VALUE \uac12\uc5d0 \ub9de\uc9c0 \uc54a\ub294 Type\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	/**
	 * Traced through localize: the "=" sits at index 5, so a Korean default locale keeps the
	 * substring from index 6, the Korean word for abort, and any other locale keeps "Abort".
	 * Single words take the same path as the long messages.
	 */
	public static String COMBO_ABORT = "Abort=\uc911\ub2e8";
	/**
	 * Both halves are the same text, so the column header reads identically in either language.
	 */
	public static String COLUMN_ACTION = "ACTION=ACTION";
	/**
	 * TOOLTIP_Append near the end also reads Add in English but has an empty Korean half, so in a
	 * Korean locale these two fields differ.
	 */
	public static String BUTTON_ADD = "Add=\ucd94\uac00";
	/**
	 * The "?" at the end of each half is plain text. localize looks only for the first "=", so
	 * question marks, colons and parentheses never move the split.
	 */
	public static String MESSAGE_WORKSPACE_CONNECTION_CONFIRM = "Add new connection?=\uc0c8\ub85c\uc6b4 \uc5f0\uacb0\uc744 \ucd94\uac00\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
	/**
	 * Add Result also appears in TOOLTIP_SQL_EXECUTE and the Shift+F5 entries. The Korean halves
	 * here and there phrase it as adding an execution result or a result tab.
	 */
	public static String BUTTON_ADD_RESULT = "Add Result=\uc2e4\ud589 \uacb0\uacfc \ucd94\uac00";
	/**
	 * The English half reads as an action, Add Rows, whereas the Korean half reads as the number
	 * of rows to add, so the label means something slightly different in each locale.
	 */
	public static String TEXT_InsertRowCount = "Add Rows=\ucd94\uac00 Row \uc218";
	/**
	 * This Korean half translates User, while MESSAGE_Inserted_User keeps USER in Latin letters
	 * inside its Korean half.
	 */
	public static String DIALOG_Insert_User_Dialog = "Add User=\uc0ac\uc6a9\uc790 \ucd94\uac00";
	/**
	 * The line break appears only in the translated half, so the two languages wrap this message
	 * differently.
	 */
	public static String MESSAGE_AlterStorageGroupDialog_0 = "Add Volumes and Remove Volumes must be entered.=Add Volumes\uc640 Remove Volumes \uc911 \ud55c\uac1c\ub294\n\uc785\ub825\ud558\uc5ec\uc57c \ud569\ub2c8\ub2e4.";
	/**
	 * Ad-hoc query keeps its Latin spelling, hyphen included, inside the Korean half.
	 */
	public static String MESSAGE_CAN_NOT_USE_ADHOC_QUERY = "Ad-hoc queries are not allowed.=Ad-hoc query\ub294 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	public static String TEXT_All = "All=\uc804\uccb4";
	public static String TAB_Index_All_For_Table = "All indexes in the table=\ud14c\uc774\ube14\uc758 \ubaa8\ub4e0 \uc778\ub371\uc2a4";
	/**
	 * Each half holds exactly one "\n", which puts the instruction to clear ALL PRIVILEGE from the
	 * list on a second line in both languages.
	 */
	public static String MESSAGE_ALL_PRIVILEGES_ADDED_TO_THE_LIST = "ALL PRIVILEGES have been added to the list.\nTo add another permission, clear ALL PRIVILEGE from the list.=ALL PRIVILEGES\uac00 \ubaa9\ub85d\uc5d0 \ucd94\uac00\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.\n\ub2e4\ub978 privileges \ucd94\uac00\ub97c \uc6d0\ud558\uba74 ALL PRIVILEGE\ub97c \ubaa9\ub85d\uc5d0\uc11c \uc9c0\uc6b0\uc2ed\uc2dc\uc624.";
	/**
	 * Each half has three lines, with two "\n" apiece: what was selected, what will be cleared,
	 * and the closing question. It is the confirmation that goes with the message above.
	 */
	public static String MESSAGE_ARE_YOU_SURE_YOU_WANT_TO_ADD = "ALL PRIVILEGES was selected.\nAll privileges that have already been added will be cleared.\nDo you want to add it?=ALL PRIVILEGES\ub97c \uc120\ud0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc774\ubbf8 \ucd94\uac00\ub41c \ubaa8\ub4e0 privileges\uac00 \uc9c0\uc6cc\uc9d1\ub2c8\ub2e4.\n\uc815\ub9d0 \ucd94\uac00\ud558\uaca0\uc2b5\ub2c8\uae4c?";
	/**
	 * TAB_Result_ALL and TEXT_All share the English word All and render it with the same Korean
	 * word.
	 */
	public static String TAB_Result_ALL = "All Result=\uc804\uccb4 \uacb0\uacfc";
	public static String POPUP_SQLs_Execute = "All SQL Run=\uc804\uccb4 SQL \uc2e4\ud589";
	/**
	 * TEXT_CompletedALLSQLRun, POPUP_SQLs_Execute and SHORTCUT_TEXT_RUNALL all begin with the
	 * English words All SQL Run. Their Korean halves are worded separately, so renaming the
	 * feature means editing each field.
	 */
	public static String TEXT_CompletedALLSQLRun = "All SQL Run is complete.=\ubaa8\ub4e0 SQL \uc2e4\ud589\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
	/**
	 * The shortcut keys F5 and Shift+F5 appear in both halves, so a change to the key bindings has
	 * to be made in both.
	 */
	public static String TOOLTIP_SQL_EXECUTE = "All SQL Run\nF5 : SQL Run\nShift+F5 : SQL Run Add Result=\ubaa8\ub4e0 SQL \uc2e4\ud589\nF5 : SQL \uc2e4\ud589\nShift+F5 : \uc2e4\ud589 \ud6c4 \uacb0\uacfc \ud0ed \ucd94\uac00";
	/**
	 * The parenthesised part names the alternative, the selected SQL, in both halves. The Korean
	 * half renders Blocked SQL as selected SQL.
	 */
	public static String SHORTCUT_TEXT_RUNALL = "All SQL Run(or Blocked SQL)=\uc804\uccb4 SQL \uc2e4\ud589(\ub610\ub294 \uc120\ud0dd\ub41c SQL)";
	public static String GROUP_Access = "Allow Access=\uc811\uadfc \ud5c8\uc6a9";
	public static String MESSAGE_ALREADY_ADDED_TO_THE_LIST = "Already added to the list.=\ubaa9\ub85d\uc5d0 \uc774\ubbf8 \ucd94\uac00\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.";
	/**
	 * Ends with a period in both halves, like the other full-sentence messages. Labels such as
	 * BUTTON_ADD above have no final period.
	 */
	public static String MESSAGE_Already_connected = "Already connected.=\uc774\ubbf8 \uc5f0\uacb0 \ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.";
	/**
	 * The English half begins in lower case and has no subject, so it only reads as the end of a
	 * longer sentence.
	 */
	public static String TEXT_AlreadyExist = "already exists.=\uc774\ubbf8 \uc874\uc7ac\ud569\ub2c8\ub2e4.";
	/**
	 * The Alter dialog titles from here to DIALOG_Alter_Talbe share one shape: English Alter plus
	 * an object, and in Korean the object followed by the word for change. Their Create
	 * counterparts near the end, such as DIALOG_CREATE_DATABASE, have empty Korean halves.
	 */
	public static String DIALOG_ALTER_DATABASE = "Alter Database=\ub370\uc774\ud130\ubca0\uc774\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_Alter_Index = "Alter Index=\uc778\ub371\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_Alter_Index_Partition = "Alter Index Partition=\uc778\ub371\uc2a4 \ud30c\ud2f0\uc158 \ubcc0\uacbd";
	public static String DIALOG_Alter_Sequence = "Alter Sequence=\uc2dc\ud000\uc2a4 \ubcc0\uacbd";
	public static String DIALOG_ALTER_STORAGE_GROUP = "Alter StorageGroup=\uc2a4\ud1a0\ub9ac\uc9c0 \uadf8\ub8f9 \ubcc0\uacbd";
	public static String DIALOG_Alter_Talbe = "Alter Table=\ud14c\uc774\ube14 \ubcc0\uacbd";
	/**
	 * The English half keeps the hyphenated lower-case form, as TOOLTIP_identity_alteration does,
	 * while the Korean half is an ordinary phrase.
	 */
	public static String TOOLTIP_altered_data_type = "altered-data-type=\ubcc0\uacbd \ub370\uc774\ud130 \uc720\ud615";
	/**
	 * CONNECTION_Alternate_Server_Address and CONNECTION_Alternate_Port are a pair. Here the
	 * English half says Server IP where the Korean half says server address.
	 */
	public static String CONNECTION_Alternate_Server_Address = "Alternate Server IP=\ub300\uccb4 \uc11c\ubc84 \uc8fc\uc18c";
	public static String CONNECTION_Alternate_Port = "Alternate Server Port=\ub300\uccb4 \uc11c\ubc84 \ud3ec\ud2b8";
	/**
	 * From here the error messages are complete sentences ending with a period in both halves.
	 * None contains a placeholder, so none of them carries the details of a particular failure.
	 */
	public static String MESSAGE_Error_Occurred = "An error has occurred.=\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * Export failures have two texts: this sentence and the short MESSAGE_Export_Error further
	 * down. They are separate fields and change separately.
	 */
	public static String MESSAGE_AN_ERROR_OCCURED_DURING_EXPORTING = "An error occurred during the export operation.=\ub0b4\ubcf4\ub0b4\uae30 \uc791\uc5c5 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * Each half has two lines: the failed cancellation, then whether to reset the connection.
	 * MESSAGE_ERROR_STMT_CANCEL_HANG further down asks the same question after a 10-second wait.
	 */
	public static String MESSAGE_ERROR_STMT_CANCEL = "An error occurred requesting cancellation of a running SQL.\nDo you want to reset connection?=\uc218\ud589 \uc911\uc778 SQL \ubb38\uc7a5\uc758 \ucde8\uc18c \uc694\uccad\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n\ud574\ub2f9 \uc5f0\uacb0\uc744 \uac15\uc81c\ub85c \ud574\uc81c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
	/**
	 * Explain stays in Latin letters inside the Korean half, as it does in several other Explain
	 * messages.
	 */
	public static String MESSAGE_Error_Explain_Running = "An error occurred when executing Explain.=Explain \uc2e4\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * MESSAGE_Error_Runner_Running and MESSAGE_Error_SQL_Running below differ by one English word,
	 * when against while, and their Korean halves also differ. Neither changes when the other is
	 * edited.
	 */
	public static String MESSAGE_Error_Runner_Running = "An error occurred when executing SQL.=SQL \uc218\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_AdviseSQLDialog_0 = "An error occurred when executing the Advise table reference.=Advise \ud14c\uc774\ube14 \ucc38\uc870 \uc2e4\ud589\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_ERROR_TABLE_LIST = "An error occurred when querying the table list.=\ud14c\uc774\ube14 \ubaa9\ub85d \uc870\ud68c \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * MESSAGE_SaveToExcel_2 covers a failure to run Excel itself, while MESSAGE_SaveToExcel_1
	 * reports that Excel is not installed.
	 */
	public static String MESSAGE_SaveToExcel_2 = "An error occurred when running Excel.=Excel \uc2e4\ud589 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
	/**
	 * The upload and download failures are separate fields whose halves match word for word except
	 * for the verb.
	 */
	public static String MESSAGE_file_upload_error = "An error occurred when uploading the file.=\ud30c\uc77c \uc5c5\ub85c\ub4dc \uc624\ub958\uac00 \ubc1c\uc0dd \ud588\uc2b5\ub2c8\ub2e4.";
	/**
	 * MESSAGE_Not_Create_Connection further down is a separate field about connection creation,
	 * worded differently in both halves.
	 */
	public static String MESSAGE_WORKSPACE_CONNECTION_ERROR = "An error occurred while creating the connection.=\uc5f0\uacb0 \uc0dd\uc131 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_file_download_error = "An error occurred while downloading the file.=\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958\uac00 \ubc1c\uc0dd \ud588\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_SQL_Running = "An error occurred while executing SQL.=SQL \uc2e4\ud589 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd \ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_Saved = "An error occurred while executing the save.=\uc800\uc7a5 \uc2e4\ud589\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * The translated half ends with a space, and that space is part of the value shown.
	 */
	public static String MESSAGE_ExplainResultComposite_0 = "An error occurred while processing the results after running Explain.=Explain \uc218\ud589\ud6c4 \uacb0\uacfc \ucc98\ub9ac\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. ";
	public static String MESSAGE_Error_File_Reading = "An error occurred while reading the file.=\ud30c\uc77c\uc744 \uc77d\ub294 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * This Korean half renders SQL Iterator as a Korean word, whereas LABEL_GOTO_SQLITERATOR keeps
	 * it in Latin letters.
	 */
	public static String MESSAGE_Error_SQLRepeater_Running = "An error occurred while running the SQL Iterator.=SQL \ubc18\ubcf5\uae30 \uc2e4\ud589\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * This value is identical to the next field's value, but the two are separate fields. Editing
	 * one leaves the other as it was.
	 */
	public static String DIALOG_FILE_WRITE_ERROR = "An error occurred while saving the file.=\ud30c\uc77c \uc800\uc7a5\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	public static String MESSAGE_Error_Save_File = "An error occurred while saving the file.=\ud30c\uc77c \uc800\uc7a5\uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	/**
	 * The Excel messages use MESSAGE_SaveToExcel_ with suffixes 0 to 6. The number exists only in
	 * the field name and appears in neither half.
	 */
	public static String MESSAGE_SaveToExcel_5 = "An error occurred while transferring data to Excel.=Excel \ub85c \ub370\uc774\ud130 \uc804\uc1a1 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";

	/*
	 * Public static message, label, tooltip and dialog strings, each pairing an English
	 * text with its Korean translation.
	 */
	/**
	 * Every value joins the English text and the Korean text with a single '=' and uses no other
	 * '='. Adding an '=' to either half would make the split between the two languages ambiguous.
	 * The fields are public static and not final, so any code can reassign them at runtime.
	 */
	public static String MESSAGE_CONNECTION_EXPORT_WITH_PASSWORD = "Do you want to export with password?=암호와 함께 내보내기 하겠습니까?";
	/**
	 * Each half has two lines. The second warns that later edits stay in the workspace copy and do
	 * not reach the external file. TEXT_IMPORT_TO_WORKSPACE further down is the short title for
	 * the same import.
	 */
	public static String MESSAGE_CONFIRM_IMPORT_TO_WORKSPACE = "Do you want to import the contents of the external file into the current workspace?\nSubsequent changes are not reflected in the external file.=현재 Workspace로 외부 파일 내용을 Import 하시겠습니까?\n이후에는 내용 변경이 외부 파일에 반영되지 않습니다.";
	/**
	 * Each half is a question followed, on a second line, by its consequence: a switch to the
	 * trial license.
	 */
	public static String DIALOG_LICENSE_INITIALIZE_CONFIRM = "Do you want to initialize the license?\nIt will be changed to trial license.=라이선스를 초기화 하겠습니까?\n체험판 라이선스로 변경됩니다.";
	/**
	 * The Korean half opens with a counting word, so it reads as the tail of a phrase that begins
	 * with a number. The English half is a complete question with no count. localize keeps that
	 * opening word as written.
	 */
	public static String MESSAGE_Inserted_User = "Do you want to insert USER?=개의 USER를 Insert 하시겠습니까?";
	/**
	 * MESSAGE_Do_you_want_to_INSERT and MESSAGE_Do_you_want_to_UPDATE keep the SQL keyword in
	 * capitals in English, while their Korean halves use plain words for adding and updating data.
	 */
	public static String MESSAGE_Do_you_want_to_INSERT = "Do you want to INSERT?=데이터를 추가하시겠습니까?";
	/**
	 * The Korean half adds an emphasis the English lacks, asking whether to really roll back.
	 * Rollback itself stays in Latin letters there.
	 */
	public static String DIALOG_Confirm_Rollback = "Do you want to Rollback?=정말 Rollback을 수행하시겠습니까?";
	/**
	 * Names the SQL and the column list, in the same order in both halves, as the only items to
	 * save.
	 */
	public static String MESSAGE_SAVE_SQL_AND_COLUMN_LIST = "Do you want to save only the SQL and column list?=SQL 및 컬럼 목록만 저장하시겠습니까?";
	/**
	 * LABEL_GENERATE_INSERT and MESSAGE_CREATE_INSERT_SQL name the same INSERT-generation activity
	 * in other fields.
	 */
	public static String MESSAGE_InsertSentenceDialog_0 = "Do you want to stop generating INSERT statements?=INSERT 문장 생성을 종료하시겠습니까?";
	public static String MESSAGE_Do_you_want_to_UPDATE = "Do you want to UPDATE?=데이터를 갱신하시겠습니까?";
	/**
	 * WorkReport is one word in both halves here, while TEXT_SAVE_WORK_REPORT near the end writes
	 * Work Report as two words and has an empty Korean half.
	 */
	public static String MESSAGE_CONFIRM_OPEN_WORKREPORT_FILE = "Do you want to view the saved WorkReport file?=저장된 WorkReport파일을 확인하시겠습니까?";
	/**
	 * ACCLIMTB is written the same way in both halves and should stay identical in each.
	 */
	public static String MESSAGE_ShowDataModifyDialog_2 = "Does not have permission(ACCLIMTB).\nContact your administrator.=권한이 없습니다.(ACCLIMTB).\n관리자에게 문의 하십시오.";
	/**
	 * In the MESSAGE_Not_Received_ group from here, the English starts with Does not receive and
	 * the Korean ends with the phrase for could not be received. Only the subject, such as
	 * Argument or Cost, changes from field to field.
	 */
	public static String MESSAGE_Not_Received_Argument = "Does not receive Argument Information.=변수 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Cost_Info = "Does not receive Cost Information.=비용 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Index_Column = "Does not receive Index Column information.=인덱스 컬럼 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Object_Column = "Does not receive Object Column information.=오브젝트 컬럼 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Object_Info = "Does not receive Object information.=오브젝트 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Predicate_Info = "Does not receive Predicate Information.=Predicate 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Snapshot = "Does not receive Snapshot Information.=Snapshot 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Statement_Cost = "Does not receive Statement Cost.=문장의 비룔정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Received_Recommend_Index = "Does not received any referral index information.=추천 인덱스 정보를 수신하지 못했습니다.";
	
	/**
	 * Both halves keep " : " with a space on each side between the action and what it shows, as
	 * TOOLTIP_DoubleClick_Search_DistributionInfo on the next line does.
	 */
	public static String TOOLTIP_DoubleClick_SearchColumns = "Double click : Column Informations=더블 클릭 : 컬럼 정보";
	public static String TOOLTIP_DoubleClick_Search_DistributionInfo = "Double click : Distribution Informations=더블 클릭 : 분포 정보";
	
	/**
	 * TOOLTIP_Down and TOOLTIP_Up further down are a one-word pair, and both have Korean halves.
	 */
	public static String TOOLTIP_Down = "Down=아래로";
	/**
	 * Each half has two sentences on one line: the file exists, then the overwrite question.
	 */
	public static String MESSAGE_Duplicate_file_Overwrite = "Duplicate file exists. Would you overwrite it?=중복 파일이 존재합니다. 덮어쓰겠습니까?";
	/**
	 * Each half has three lines. The third explains what No does, and the button name No stays in
	 * Latin letters in the Korean half.
	 */
	public static String MESSAGE_ConnectionDialog_1 = "Duplicate name has connection information.\nDo you want to overwrite duplicate information with new information?\nIf you select No, duplicate information will retain existing information.=중복된 이름의 연결정보가 있습니다.\n중복된 정보는 새로운 정보로 덮어 쓰시겠습니까?\nNo 를 선택하시면 중복된 정보는 기존 정보를 유지합니다.";
	public static String LABEL_EDIT = "Edit=편집";
	public static String LABEL_EDITOR = "Editor=에디터";
	public static String LABEL_SQLINPUT = "SQL Input=SQL입력창";
	/**
	 * TEXT_Editor_Split is the plain label. The two tooltips below add the direction in
	 * parentheses in both languages, and TEXT_EditorSplit_Horizontal and TEXT_EditorSplit_Vertical
	 * hold the bare direction words.
	 */
	public static String TEXT_Editor_Split = "Editor split=편집창 나누기";
	public static String TOOLTIP_EditorSplit_Horizontal = "Editor split(Horizontal)=편집창 나누기(가로)";
	public static String TOOLTIP_EditorSplit_Vertical = "Editor split(Vertical)=편집창 나누기(세로)";
	/**
	 * LABEL_Elapse and LABEL_Elapsed are separate fields with the same Korean text, so editing one
	 * does not change the other.
	 */
	public static String LABEL_Elapse = "Elapse=소요시간";
	public static String LABEL_Elapsed = "Elapsed=소요시간";
	/**
	 * The read and write encodings are separate labels. The write-side line separator
	 * GROUP_FILE_WRITE_LINE_SEPA has an empty Korean half, unlike its read-side partner.
	 */
	public static String GROUP_FILE_READ_ENCODING = "Encoding read from file=파일 읽기 인코딩";
	public static String GROUP_FILE_WRITE_ENCODING = "Encoding write to file=파일 쓰기 인코딩";
	/**
	 * The Korean half repeats the English word unchanged. Both halves are still required for the
	 * '=' form.
	 */
	public static String DIALOG_Encrypt = "Encrypt=Encrypt";
	/**
	 * The English half is Ending, while the Korean half says end line. COLUMN_START_LINE, with
	 * Starting, is its partner.
	 */
	public static String COLUMN_END_LINE = "Ending=끝 줄";
	/**
	 * This tooltip and TOOLTIP_PasswordEncyptDialog_0 below describe the two directions of the
	 * password dialog: from an encrypted string to the password here, and from a password to its
	 * encrypted string there.
	 */
	public static String TOOLTIP_PasswordEncyptDialog_1 = "Enter the encrypted String\" and click the OK button to confirm the password.=암호화된 문자열을 입력하고 OK 버튼을 누르면 암호를 확인할 수 있습니다.";
	/**
	 * Both halves end with '\n', so any text appended to this message starts on its own line.
	 */
	public static String MESSAGE_INPUT_TRACE_FILENAME = "Enter the file name that exists in the following folder on the Oracle server.\n=Oracle 서버의 다음 폴더에 존재하는 파일명을 입력하세요.\n";
	/**
	 * Asks for the object name in both halves. EXCEPTION_ShowDataAction_0 near the end reports a
	 * missing schema or name, in English only.
	 */
	public static String EXCEPTION_GrantResourceAuthDialog_0 = "Enter the Object's name.=오브젝트명을 입력하세요.";
	public static String TOOLTIP_PasswordEncyptDialog_0 = "Enter the password and press the OK button to confirm the encrypted String\".=암호를 입력하고 OK 버튼을 누르면 암호화된 문자열을 확인할 수 있습니다.";
	public static String LABEL_CreateDatabaseDialog_3 = "Environment for data sharing only=데이터 공유만을 위한 환경";
	/**
	 * LABEL_Error and DIALOG_Exception are one-word captions. DIALOG_Internal_Error and
	 * DIALOG_Internal_Exception near the end have empty Korean halves.
	 */
	public static String LABEL_Error = "Error=오류";
	/**
	 * The Degree ID and SQL ID errors share one layout. The Korean half of this one keeps the
	 * English words Change Degree ID.
	 */
	public static String EXCEPTION_Change_Degree_ID_Error = "Error changing Degree ID=Change Degree ID 오류";
	public static String EXCEPTION_Change_SQL_ID_Error = "Error changing SQL ID=SQL ID 변경 오류";
	public static String DIALOG_OpenFile_Error = "Error opening file=파일 열기 오류";
	/**
	 * As above, both halves are the same text.
	 */
	public static String COLUMN_EVENT = "EVENT=EVENT";
	/**
	 * Only the prefix changes between the halves. The quoted "*" example is kept in both, quotes
	 * included.
	 */
	public static String LABEL_Ex = "ex)'*'=예)'*'";
	/**
	 * BUTTON_EXCEL writes Excel in Korean script, while MESSAGE_SaveToExcel_0 and its neighbours
	 * keep Excel in Latin letters.
	 */
	public static String BUTTON_EXCEL = "Excel=엑셀";
	/**
	 * The version number 2007 appears as plain text in both halves.
	 */
	public static String MESSAGE_SaveToExcel_0 = "Excel 2007 or later versions are supported.=Excel 2007 이상 version 부터 지원합니다.";
	public static String MESSAGE_SaveToExcel_1 = "Excel is not installed.=Excel 이 설치되어있지 않습니다.";
	/**
	 * Each half has three lines, the last a yes/no question about running the SQL. The Korean half
	 * names full-width characters outside comments as the cause.
	 */
	public static String MESSAGE_1 = "Except for comments, there is an emperor in the SQL syntax.\nIf there is a full-width character in SQL, it may not work properly.\nDo you want to run SQL?=주석을 제외한 SQL 구문에 전각 문자 가 있습니다.\nSQL에 전각 문자 가 있을경우 정상적인 실행이 되지 않을 수 있습니다.\nSQL을 실행 하시겠습니까?";
	public static String DIALOG_Exception = "Exception=예외";
	
	public static String TOOLTIP_Run = "Execute=실행";
	/**
	 * Here Ctrl+Enter is tied to running all SQL, whereas POPUP_SQL_Execute and
	 * TOOLTIP_QUERY_VIEW_INPUT list it beside F5 for SQL Run. Each of these fields writes the key
	 * name identically in both halves.
	 */
	public static String BUTTON_RUN_ALL_SQL_WITH_CTRL_ENTER = "All SQL Run on Ctrl+Enter=Ctrl+Enter 입력시 전체 SQL을 수행";
	/**
	 * The English and Korean halves differ here. Only the Korean half says that execution stops
	 * after the rollback. Check both halves when editing.
	 */
	public static String TOOLTIP_AUTO_COMMIT_ALL = "SQL Run, it is automatically committed.\nIf one of these fails, it will be rollback.=실행하는 SQL들이 모두 성공하면, 자동 Commit합니다.\n하나라도 실패하면, Rollback 하고 수행을 중지합니다.";
	/**
	 * PROGRESS_Xplan_Executing, PROGRESS_Executing and PROGRESS_Query_execution keep XPlan and
	 * Query in Latin letters in Korean. PROGRESS_Explain_Executing near the end has an empty
	 * Korean half.
	 */
	public static String PROGRESS_Xplan_Executing = "Execute XPlan=XPlan 실행";
	public static String PROGRESS_Executing = "Executing=실행 중";
	public static String PROGRESS_Query_execution = "Executing Query=Query 실행";
	public static String ITEM_EXECUTE_CNT = "Execution Count=Exe실행횟수";
	/**
	 * Only the Korean half states the unit, seconds, in parentheses, so the English label shows no
	 * unit.
	 */
	public static String TEXT_RunInterval = "Execution Interval=실행 주기(sec)";
	/**
	 * LABEL_ExecutionTime is the general label. TEXT_ExecTime_First on the next line is the
	 * variant for the first execution and keeps (First) in Latin letters in both halves.
	 */
	public static String LABEL_ExecutionTime = "Execution Time=실행 시간";
	public static String TEXT_ExecTime_First = "Execution Time(First)=실행 시간(First)";
	/**
	 * POPUP_Expand and POPUP_Expand_ALL have Korean halves, while POPUP_Collapse and
	 * POPUP_Collapse_ALL near the end do not. A Korean locale therefore shows Expand in Korean
	 * beside Collapse in English.
	 */
	public static String POPUP_Expand = "Expand=펼치기";
	public static String POPUP_Expand_ALL = "Expand All=전체 펼치기";
	/**
	 * DIALOG_Expiration_License, TEXT_LICENSE_EXPIREDATE, DIALOG_Expired and
	 * DIALOG_LICENSE_EXPIRE_APPLYDATE all have Korean halves. DIALOG_LICENSE_EXPIREDATE near the
	 * end has the same English text as TEXT_LICENSE_EXPIREDATE but an empty Korean half, so the
	 * two differ in a Korean locale.
	 */
	public static String DIALOG_Expiration_License = "Expiration of license=사용권 기간 만료";
	public static String TEXT_LICENSE_EXPIREDATE = "Expire Date=만료일자";
	public static String DIALOG_Expired = "Expired=만료";
	/**
	 * Each half has two lines: the state of the license, then the request to apply a new one.
	 */
	public static String DIALOG_LICENSE_EXPIRE_APPLYDATE = "Expired license.\nApply a new license.=사용기간이 만료된 라이선스입니다.\n새로운 라이선스를 적용하세요.";
	/**
	 * Same first sentence as MESSAGE_ExplainView_3 below, but nothing follows the "=", so localize
	 * gives this English sentence in every locale while MESSAGE_ExplainView_3 switches to Korean.
	 */
	public static String MESSAGE_ORAExplainView_0 = "Explain result not found.=";
	/**
	 * Both halves end with the bare word "ExplainTime" and no trailing separator, so anything
	 * appended follows it directly.
	 */
	public static String MESSAGE_ExplainView_3 = "Explain result not found.\nExplainTime=Explain 결과를 찾을 수 없습니다.\nExplainTime";
	/**
	 * LABEL_EXPORT and LABEL_IMPORT are the one-word pair, and both have Korean halves.
	 */
	public static String LABEL_EXPORT = "Export=내보내기";
	/**
	 * The escaped quotes and the '\n' line breaks belong to the English half. The Korean half has
	 * its own breaks and no quotes.
	 */
	public static String MESSAGE_ExportDialog_1 = "Export can be a time-consuming operation.\nAfter running, you can click \"Run in background\" \nto run in the background and perform other tasks.=내보내기의 경우 시간이 오래 걸리는 작업일 수 있습니다.\n실행후 Run in background 를 클릭하시면 백그라운드로 실행하고\n다른 작업을 하실 수 있습니다.";
	/**
	 * MESSAGE_Export_Completed has no final period, while MESSAGE_EXPORT_HAS_BEEN_COMPLETED
	 * further down is a full sentence. They are separate fields for the same event.
	 */
	public static String MESSAGE_Export_Completed = "Export complete=내보내기 완료";
	public static String MESSAGE_Export_Error = "Export error=내보내기 오류";
	/**
	 * MESSAGE_PREPARING_EXPORT further down is the wording for the step before this one. Both are
	 * full sentences in both halves.
	 */
	public static String MESSAGE_PROGRESSING_EXPORT = "Export is in progress.=내보내기 작업을 진행중입니다.";
	public static String TEXT_ExportResourcesToArchiveFile = "Export resources to an archive file on the local file system.=로컬 파일시스템에 아카이브파일 형태로 내보냅니다.";
	public static String TEXT_EXPORT_FROM_WORKSPACE = "Export the contents of Workspace to external file=Workspace 내용을 외부 파일로 내보내기";
	/**
	 * The archive texts come in pairs, TEXT_ExportToArchiveFile here and
	 * TEXT_ImportFromArchiveFile further down, each with a longer description beside it.
	 */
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
	/**
	 * TEXT_Fail and TEXT_Success are the one-word result labels, and both have Korean halves.
	 */
	public static String TEXT_Fail = "Failed=실패";
	/**
	 * The Korean half of this label appears in brackets inside the Korean half of
	 * MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL, and its English half appears there as the Failed SQL
	 * tab. A rename here has to be repeated there.
	 */
	public static String LABEL_FAILED_SQL = "Failed SQL=실패한 SQL";
	/**
	 * The English half says the change failed, while the Korean half says the object information
	 * could not be updated.
	 */
	public static String MESSAGE_Not_Update_Object_Info = "Failed to change object information.=오브젝트 정보를 갱신하지 못했습니다.";
	/**
	 * This is the failure counterpart of MESSAGE_GRANT_STATEMENT_WAS_EXECUTED_SUCESSFULLY. Grant
	 * stays in Latin letters in both halves.
	 */
	public static String MESSAGE_GRANT_STATEMENT_EXECUTING_WAS_FAIL = "Failed to execute Grant statement.=Grant 문을 실행하지 못하였습니다.";
	public static String MESSAGE_Not_Received_Column_Distribution = "Failed to receive Column Distribution information.=컬럼 분포 정보를 수신하지 못했습니다.";
	/**
	 * MESSAGE_Not_Receive_Data and MESSAGE_Not_Receive_DDL_Info start with Failed to receive in
	 * English, unlike the Does not receive messages above, though their Korean halves end the same
	 * way.
	 */
	public static String MESSAGE_Not_Receive_Data = "Failed to receive Data.=Data 정보를 수신하지 못했습니다.";
	public static String MESSAGE_Not_Receive_DDL_Info = "Failed to receive DDL.=DDL 정보를 수신하지 못했습니다.";

	/*
	 * Holds public static String constants that carry UI labels, titles, tooltips and messages,
	 * each written as its English text, an equals sign and its Korean text.
	 */
	/**
	 * Each value holds exactly one '=', which parts the English text on its left from the Korean
	 * text on its right. These fields are not final, so any code can reassign them at run time,
	 * and readers see whatever value was set last.
	 */
	public static String MESSAGE_Not_Received_Recommend_Index_DDLInfo = "Failed to receive referral index DDL information.=추천 인덱스 DDL 정보를 수신하지 못했습니다." ;	
	/**
	 * The MESSAGE_Not_Received_ and MESSAGE_Failed_Request_ fields in this block name two separate
	 * steps, receiving and requesting, and the Korean halves use different verbs for them.
	 */
	public static String MESSAGE_Not_Received_SQL_Info = "Failed to receive SQL information.=SQL 정보를 수신하지 못했습니다." ;	
	/**
	 * This is the request-side twin of MESSAGE_Not_Received_Column_Distribution above: the same
	 * subject, with request in place of receive in both halves.
	 */
	public static String MESSAGE_Failed_Request_Column_Distribution = "Failed to request Column Distribution information.=컬럼 분포 정보를 요청하지 못했습니다." ;	
	public static String MESSAGE_Failed_Request_Object_Column = "Failed to request Object Column information.=오브젝트 컬럼 정보를 요청하지 못했습니다." ;	
	/**
	 * TEXT_Total_FetchCount, TEXT_Total_FetchCpuTime and TEXT_Total_FetchElapsed go with the other
	 * TEXT_Total_ labels further down. The Korean halves write FETCH in capitals.
	 */
	public static String TEXT_Total_FetchCount = "Fetch Count=FETCH 횟수" ;	
	/**
	 * This field has a Korean half, meaning the number of rows retrieved, while LABEL_FETCH_COUNT
	 * near the end has an empty one.
	 */
	public static String LABEL_FETCH_ROWS = "Fetch Rows=조회 건수" ;	
	public static String TEXT_Total_FetchCpuTime = "Fetch CPU=FETCH CPU시간" ;	
	public static String TEXT_Total_FetchElapsed = "Fetch Elapsed=FETCH 수행시간" ;	
	/**
	 * The download and upload completion messages, this one and MESSAGE_file_upload_completed, are
	 * worded alike in both halves.
	 */
	public static String MESSAGE_file_download_Completed = "File download is complete.=파일 다운로드가 완료 되었습니다." ;	
	/**
	 * GROUP_File_Info has a Korean half, whereas GROUP_Local_File_Info and GROUP_Server_File_Info
	 * near the end have only English halves.
	 */
	public static String GROUP_File_Info = "File Info=파일 정보" ;	
	/**
	 * The Korean half ends with a trailing space, so it is one character longer than the visible
	 * label.
	 */
	public static String LABEL_File_Name = "File Name=파일 이름 " ;	
	/**
	 * TEXT_NotSetFileName is, word for word, the first sentence of
	 * MESSAGE_FILE_NAME_IS_NOT_ENTERED in both languages. The longer field adds the request to
	 * enter a name.
	 */
	public static String TEXT_NotSetFileName = "File name not entered.=파일명이 입력되지 않았습니다." ;	
	public static String MESSAGE_FILE_NAME_IS_NOT_ENTERED = "File name not entered. Please enter a file name.=파일명이 입력되지 않았습니다. 파일명을 입력하십시오." ;	
	/**
	 * The sentence ends with a period in both halves and names no characters, so the forbidden
	 * characters are not part of this text.
	 */
	public static String MESSAGE_File_Name_Error = "File names can not contain the following characters.=파일 이름에는 다음 문자를 사용 할 수 없습니다." ;	
	public static String TITLE_FILE_OPTIONS = "File options=파일옵션" ;	
	/**
	 * LABEL_File_Path and LABEL_File_Name are a pair. Only the Korean half of the name label ends
	 * with a space.
	 */
	public static String LABEL_File_Path = "File Path=파일 경로" ;	
	/**
	 * Its write-side partner GROUP_FILE_WRITE_LINE_SEPA has an empty Korean half, so in a Korean
	 * locale the read label is Korean and the write label English.
	 */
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
	/**
	 * LABEL_FileSystem, COLUMN_FS_ID and CHART_FS_ID_Size all have Korean halves for FileSystem.
	 * CHART_FS_Used near the end does not.
	 */
	public static String LABEL_FileSystem = "FileSystem=파일 시스템" ;	
	public static String COLUMN_FS_ID = "FileSystem ID=파일 시스템 ID" ;	
	/**
	 * The Korean half is longer than the English one: it names the file-system size per file
	 * system.
	 */
	public static String CHART_FS_ID_Size = "FileSystem size=파일 시스템별 파일 시스템크기" ;	
	/**
	 * GROUP_Find and SHORTCUT_TEXT_FIND both start with Find, and the shortcut adds Replace after
	 * a slash in both halves.
	 */
	public static String GROUP_Find = "Find=찾기" ;	
	public static String SHORTCUT_TEXT_FIND = "Find/Replace=찾기/바꾸기" ;	
	public static String TEXT_Folder = "Folder=폴더" ;	
	public static String TEXT_FolderName = "Folder Name=폴더 이름" ;	
	/**
	 * The must-be-specified messages for folder and project end with a period in both halves. The
	 * SQL Note and workspace versions further down have none in English.
	 */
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
	/**
	 * TEXT_FromArchiveFile and TEXT_ToArchiveFile differ in English but share the same Korean
	 * half, so after localize in a Korean locale the two fields hold equal strings.
	 */
	public static String TEXT_FromArchiveFile = "From archive file=대상 아카이브파일" ;	
	/**
	 * FTP stays in Latin letters in the Korean halves of TEXT_FTPConnectInfo,
	 * TOOLTIP_FTP_File_browser and TEXT_FTP_FileBrowser.
	 */
	public static String TEXT_FTPConnectInfo = "FTP Connection Properties=FTP 연결 정보" ;	
	public static String TOOLTIP_FTP_File_browser = "FTP FileBrowser=FTP 파일 browser" ;	
	/**
	 * The Gathering progress texts from here to PROGRESS_GATHERING_SQL_INFO are participle phrases
	 * in English, and each Korean half ends with the word for in progress.
	 */
	public static String PROGRESS_GATHERING_BIND_INFO = "Gathering Bind information=Bind 정보를 가져오는 중" ;	
	public static String PROGRESS_Gathering_Informations = "Gathering information=정보 수집 중" ;	
	public static String PROGRESS_Gethering_Catalog_Informations = "Gathering Object information=오브젝트 정보 수집 중" ;	
	public static String PROGRESS_GATHERING_PLAN_INFO = "Gathering Plan information=Plan 정보를 가져오는 중" ;	
	public static String PROGRESS_StoredProcedureAction_0 = "Gathering Procedure information=스토어드 프로시저 정보 수집 중" ;	
	public static String PROGRESS_Get_Skew_Check_Info = "Gathering Skew information=Skew 점검 정보 수집 중" ;	
	public static String PROGRESS_Gathering_snapshot_infomations = "Gathering Snapshot information=Snapshot 정보 수집 중" ;	
	public static String PROGRESS_GATHERING_SQL_INFO = "Gathering SQL information=SQL 정보를 가져오는 중" ;	
	/**
	 * POPUP_DDL_Generator is the menu text and PROGRESS_Generating_DDL_statements the matching
	 * progress text. Both keep DDL in Latin letters in Korean.
	 */
	public static String POPUP_DDL_Generator = "Generate DDL=DDL 생성" ;	
	/**
	 * LABEL_GENERATE_INSERT and MESSAGE_CREATE_INSERT_SQL both name INSERT generation, and the
	 * second is worded as ongoing work in both halves.
	 */
	public static String LABEL_GENERATE_INSERT = "Generate INSERT Statements=INSERT 문장 생성" ;	
	public static String PROGRESS_Generating_DDL_statements = "Generating DDL=DDL 문장 생성중" ;	
	public static String MESSAGE_CREATE_INSERT_SQL = "Generating Insert SQL=Insert SQL 생성 중" ;	
	/**
	 * This field keeps SQL Iterator in Latin letters in the Korean half, whereas
	 * TOOLTIP_SQL_ITERATOR further down renders it in Korean.
	 */
	public static String LABEL_GOTO_SQLITERATOR = "Goto SQL Iterator=SQL Iterator로 이동" ;	
	public static String POPUP_GoToSQLWorkspace = "Goto SQL Workspace=SQL Workspace로 이동" ;	
	/**
	 * The English and Korean halves are identical here, so either half yields "Grant".
	 */
	public static String BUTTON_GRANT = "Grant=Grant" ;	
	/**
	 * Grant stays in Latin letters, followed by the Korean word for option.
	 */
	public static String BUTTON_WITH_GRANT_OPTION = "Grant Option=Grant 옵션" ;	
	/**
	 * Grant and Revoke stay in Latin letters in both halves.
	 */
	public static String EXCEPTION_Grant_0 = "Grant or Revoke is not selected.=Grant 혹은 Revoke 할 것이 선택되지 않았습니다." ;	
	/**
	 * Both halves read "GUID", so the text is the same in either language.
	 */
	public static String TEXT_NGLS6_GUID = "GUID=GUID" ;	
	/**
	 * This field has a Korean half, unlike CONNECTION_Using_HADR near the end.
	 */
	public static String CONNECTION_HADR_Info = "HADR Info=HADR정보" ;	
	/**
	 * The Korean half adds the word for description, which the English label lacks.
	 */
	public static String GROUP_hierarchy_description = "Hierarchy=Hierarchy 설명" ;	
	public static String TEXT_EditorSplit_Horizontal = "horizontal=가로" ;	
	/**
	 * Host Variable stays in Latin letters in the Korean half.
	 */
	public static String MESSAGE_ALREADY_ADDED_PARAM_SETTING = "Host Variable already added.=이미 추가되어 있는 Host Variable입니다." ;	
	/**
	 * The English half is Hour, while the Korean half is the general word for time, so the English
	 * label is narrower.
	 */
	public static String TEXT_TIME = "Hour=시간" ;	
	public static String TOOLTIP_identity_alteration = "identity-alteration=아이덴티티 변경" ;	
	/**
	 * NULL, Type and Auto stay in Latin letters inside the Korean half.
	 */
	public static String MESSAGE_NULL_TYPE_CANT_BE_AUTO = "If a NULL value is set, the type can not be set automatically.=NULL 값 설정 시 Type을 Auto로 선택할 수 없습니다." ;	
	/**
	 * Both halves use one \n to put the checked and unchecked cases on separate lines.
	 */
	public static String TOOLTIP_ADD_RESULT = "If checked, the results you run are added to the Existing Results window.\nIf it is not selected, the existing result windows are removed and the execution result is displayed.=선택한 경우, 실행한 결과가 기존 결과창에 추가됩니다.\n선택하지 않은 경우, 기존 결과창들이 제거되고 실행 결과가 표시됩니다." ;	
	/**
	 * The Korean half states the rule plainly: each SQL is committed on success and rolled back on
	 * failure, and with many statements each one's success or error is shown as it goes.
	 * TOOLTIP_AUTO_COMMIT_ALL, TOOLTIP_AUTO_COMMIT_NONE and TOOLTIP_AUTO_COMMIT_SQL_ON cover the
	 * other modes.
	 */
	public static String TOOLTIP_AUTO_COMMIT_SQL = "If the executed SQL succeeds, it rolls back if Commit fails.\nWhen executing a lot of SQL, it is done by displaying success / error in SQL.=실행하는 SQL별로 성공하면 Commit, 실패하면 Rollback 합니다.\n다수 SQL을 수행하는 경우, SQL별로 성공/오류를 표시하며 진행합니다." ;	
	/**
	 * One sentence per half about falling back to the default value. Default stays in Latin
	 * letters in Korean.
	 */
	public static String TEXT_SQLIteratorVToolBarDesc = "If the value is not present, it is set to the default value.=해당 값이 없을 경우 Default 값으로 설정 됩니다." ;	
	/**
	 * MESSAGE_IBATIS_XML_PARSING_ERROR1 further down is the first of the two iBatis messages. This
	 * second one adds advice about delimiters.
	 */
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
	/**
	 * MESSAGE_Completed_Import and MESSAGE_Import_Completed are separate fields. The first keeps
	 * Import in Latin letters in Korean, and the second renders it in Korean.
	 */
	public static String MESSAGE_Completed_Import = "Import completed.=Import가 완료 되었습니다." ;	
	/**
	 * Each half has two lines, and the second names the Failed SQL tab with the same words as
	 * LABEL_FAILED_SQL in each language.
	 */
	public static String MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL = "Import failed during import.\nTo view the failed SQL, select the Failed SQL tab.=Import 도중 실패한 내용이 있습니다.\n실패한 SQL을 확인하려면 [실패한 SQL] 탭을 확인하세요." ;	
	/**
	 * This message reports the import as a whole failing, whereas
	 * MESSAGE_IMPORT_FAIL_CHECK_FAILED_SQL reports failures during an import that carried on.
	 */
	public static String MESSAGE_FAILED_Import = "Import failed.=Import에 실패 하였습니다." ;	
	public static String TEXT_ImportFromArchiveFile = "Import from Archive File=아카이브파일로 부터 가져오기" ;	
	public static String TEXT_ImportIntoFolder = "Import into Folder=폴더로 가져오기" ;	
	public static String MESSAGE_Import_Completed = "Import is complete.=가져오기가 완료 되었습니다." ;	
	/**
	 * Both halves read "Import Log", so the text is the same in either language.
	 */
	public static String TEXT_ImportLog = "Import Log=Import Log" ;	
	/**
	 * Import stays in Latin letters in the Korean half, as in most Import texts here.
	 */
	public static String GROUP_IMPORT_OPTION = "Import Option=Import 옵션" ;	
	public static String GROUP_PREFERENCE_IMPORT_EXPORT = "Import/Export Preference=환경설정 가져오기/내보내기" ;	
	public static String TEXT_IMPORT_TO_WORKSPACE = "Importing external files into Workspace=외부 파일을 Workspace으로 가져 오기" ;	
	/**
	 * The English half ends with three dots, while the Korean half is a full sentence.
	 */
	public static String MESSAGE_Import_DataSaving = "Importing...=Import 중 입니다." ;	
	/**
	 * After each \n, the Korean lines begin with two spaces, while the English lines do not. The
	 * English half has four lines and the Korean half has three.
	 */
	public static String MESSAGE_WhereClauseInputDialog_1 = "In the Where Clause, you can only use \nthe complete Where and Order by statements.\nSub Query, Join, Group by, Union, and Union All \ncan not be used.=Where구문에서는 완전한 Where구문과 Order by구문만 사용할 수 있습니다.\n  Sub Query, Join, Group by, Union, Union All 등의 문장은 사용될 수 없습니다.\n  또한 항상 WHERE 나 ORDER BY 로 시작하여야 합니다." ;	
	public static String TEXT_IncludeColumnHeader = "Include column headers=컬럼 헤더 포함" ;	
	/**
	 * LABEL_INDEX and TEXT_Indexes share the same Korean half, so in a Korean locale the singular
	 * and plural labels become equal strings.
	 */
	public static String LABEL_INDEX = "Index=인덱스" ;	
	/**
	 * Index Clause and GROUP_Table_Clause are a pair whose Korean halves both end with the word
	 * for clause.
	 */
	public static String GROUP_Index_Clause = "Index Clause=인덱스 구문" ;	
	/**
	 * LABEL_COLUMNS_OF_INDEX and LABEL_COLUMNS_OF_OBJECT further down are built the same way in
	 * both languages.
	 */
	public static String LABEL_COLUMNS_OF_INDEX = "Index Columns of selected=선택된 인덱스의 컬럼" ;	
	/**
	 * Several Explain detail texts here report missing information in one form, the subject
	 * followed by not found. Their Korean halves all end with the phrase for cannot be found.
	 */
	public static String PROGRESS_ExplainDetailAdviseIndexComposite_1 = "Index DDL information not found.=인덱스 DDL 정보를 찾을 수 없습니다." ;	
	/**
	 * LABEL_INDEX_EVALUATION is the label, and PROGRESS_ExplainSqlForLUW_0 further down is the
	 * progress text for the same step.
	 */
	public static String LABEL_INDEX_EVALUATION = "Index evaluation=인덱스 평가" ;	
	/**
	 * Close in wording to MESSAGE_Not_Received_Index_Column above, but about index information as
	 * a whole. The two are separate fields.
	 */
	public static String TEXT_NOT_RECEIVE_INDEX_INFO = "Index information was not received.=인덱스 정보를 수신하지 못하였습니다." ;	
	public static String LABEL_INDEX_LIST = "Index list=인덱스 목록" ;	
	/**
	 * Both halves read "Index Only", so the text is the same in either language.
	 */
	public static String POPUP_Index_Only = "Index Only=Index Only" ;	
	public static String GROUP_Index_Options = "Index Option=인덱스 옵션" ;	
	public static String GROUP_Index_Partition_Option = "Index Partition Option=인덱스 파티션 옵션" ;	
	public static String GROUP_Index_Statistics = "Index Statistics=인덱스 통계" ;	
	/**
	 * TOOLTIP_Column_Statistics_Option near the end has the same shape, but only this field has a
	 * Korean half.
	 */
	public static String TOOLTIP_Index_Statistics_Option = "Index Statistics Option=인덱스 통계 옵션" ;	
	public static String PROGRESS_ExplainDetail_1 = "Index(es) information not found.=인덱스 정보를 찾을 수 없습니다." ;	
	public static String TEXT_Indexes = "Indexes=인덱스" ;	
	public static String DIALOG_Information = "Information=정보" ;	
	public static String BUTTON_INITIALIZE = "Initialize=초기화" ;	
	/**
	 * Inplace stays in Latin letters in the Korean half.
	 */
	public static String GROUP_Inplace_Options = "Inplace Option=Inplace 옵션" ;	
	/**
	 * TAB_Input_SQL and TEXT_Input_SQLs differ by the (s) suffix, which the second keeps in Latin
	 * letters in its Korean half.
	 */
	public static String TAB_Input_SQL = "Input SQL=입력 SQL" ;	
	public static String TEXT_Input_SQLs = "Input SQL(s)=입력 SQL(s)" ;	

	/*
	 * Holds public static message, label and title strings used by the product's user interface.
	 */
	// Format : English=Korean
	
	public static String EXCEPTION_CreateTablespaceDialog_2 = "NUMPARTS is numeric only.=NUMPARTS는 숫자만 가능합니다.";
	/**
	 * Like every field in this class, this one is static but not final. Java therefore does not
	 * inline it into callers as a compile-time constant, and any code can reassign it at runtime.
	 * Changing a value here takes effect for callers without recompiling them.
	 */
	public static String TOOLTIP_OBJECT_BROWSER = "Object Browser=오브젝트 브라우저";

	/**
	 * The English half says the columns belong to an index, while the Korean half only says the
	 * object's column information cannot be found.
	 */
	public static String PROGRESS_ExplainDetailObjectsComposite_1 = "Object Column(s) information for Index not found.=오브젝트의 컬럼 정보를 찾을 수 없습니다.";

	public static String LABEL_COLUMNS_OF_OBJECT = "Object Columns of selected=선택된 오브젝트의 컬럼";
	/**
	 * Object stays in Latin letters here, unlike GROUP_OBJECT_INFORMATION, which renders it in
	 * Korean.
	 */
	public static String POPUP_OBJECT_DETAIL = "Object Detail=Object 상세";
	
	/**
	 * Each half has two sentences on one line: there is no unique index, so update and delete are
	 * disabled. MESSAGE_CatalogShowDataComposite_0 below states the same outcome for missing key
	 * information.
	 */
	public static String PROGRESS_CatalogShowDataComposite_0 = "Object does not have a unique index. Disable update/delete.=오브젝트에 고유인덱스가 없습니다. 갱신/삭제를 비활성화 됩니다.";

	/**
	 * GROUP_OBJECT_INFORMATION has a Korean half, while LABEL_OBJECT_INFORMATION near the end has
	 * the same English text and an empty one.
	 */
	public static String GROUP_OBJECT_INFORMATION = "Object Information=오브젝트 정보";
	/**
	 * MESSAGE_Not_Receive_Catalog_Info keeps Object in Latin letters in Korean, whereas
	 * PROGRESS_ExplainDetail_2 on the next line renders it in Korean.
	 */
	public static String MESSAGE_Not_Receive_Catalog_Info = "Object information could not be received.=Object 정보를 수신하지 못했습니다.";
	public static String PROGRESS_ExplainDetail_2 = "Object information not found.=오브젝트 정보를 찾을 수 없습니다.";
	public static String GROUP_OBJECT_LIST = "Object List=오브젝트 목록";
	/**
	 * Both halves are identical, so this column header reads the same in either language. The same
	 * applies to the other upper-case column names in this class.
	 */
	public static String COLUMN_OBJECT_NAME = "OBJECT_NAME=OBJECT_NAME";
	public static String COLUMN_OBJECT_OWNER = "OBJECT_OWNER=OBJECT_OWNER";

	/**
	 * The slash inside the parentheses is plain text in both halves.
	 */
	public static String LABEL_OBJECT_TABLEVIEW = "Objects(Table/View)=오브젝트(테이블/뷰)";

	/**
	 * Both halves keep the same "(&O)" marker. When editing one language, keep the marker the same
	 * in the other.
	 */
	public static String BUTTON_OK = "OK(&O)=확인(&O)";

	/**
	 * The English half here is One by one, while BUTTON_EXECUTE_EACH_SQL near the end says Execute
	 * Each SQL and has an empty Korean half.
	 */
	public static String DIALOG_EXECUTE_EACH_SQL = "One by one=SQL 한 건씩 수행";
	/**
	 * TEXT_OnlyNumberDesc states the general rule, and EXCEPTION_CreateTablespaceDialog_2 applies
	 * the same rule to NUMPARTS.
	 */
	public static String TEXT_OnlyNumberDesc = "Only numbers can be entered.=숫자만 입력 가능합니다.";
	public static String MESSAGE_ONLY_ONE_SELECT_STATEMENT_CAN_BE_ENTERED = "Only one SELECT statement can be entered.=하나의 SELECT 문장만 입력할 수 있습니다.";
	/**
	 * Line breaks need not match between the halves. Here only the Korean text has a "\n", so the
	 * two languages wrap differently.
	 */
	public static String EXCEPTION_SQLAction_0 = "Only SELECT statements can be executed with Select Only privilege.=Select Only 권한으로는\nSELECT문을 실행 할 수 있습니다.";
	/**
	 * The English half starts like EXCEPTION_SQLAction_0 above, but this Korean half names the SQL
	 * Iterator, which the English half does not mention.
	 */
	public static String MESSAGE_SQL_REPEATER_CAN_EXECUTE_SELECT_ONLY = "Only SELECT statements can be executed.=SQL Iterator에서는 SELECT 문만 실행할 수 있습니다.";
	public static String LABEL_OPEN = "Open=열기";
	public static String TEXT_Open_Project = "Open Project=프로젝트 열기";
	/**
	 * TEXT_OpenRemoteTraceFile and TEXT_OpenTraceFile differ in English only by Remote, while
	 * their Korean halves say DB server and local explicitly.
	 */
	public static String TEXT_OpenRemoteTraceFile = "Open Remote Trace File=DB서버의 Trace파일 열기";
	public static String TEXT_SQL_FILE = "Open SQL File=SQL 파일 열기";
	/**
	 * The English half speaks of the plan analysis, and the Korean half adds that it is a file.
	 */
	public static String TOOLTIP_Open_Result = "Open the plan analysis=실행계획 분석파일 열기";
	public static String TEXT_OpenTraceFile = "Open Trace File=로컬 Trace파일 열기";
	public static String LABEL_OPEN_WORKSPACE = "Open Workspace=워크스페이스 열기";
	public static String GROUP_Operate = "Operate Option=수행 옵션";
	/**
	 * Both halves are the same English text, so the tooltip reads Optimization level in every
	 * locale.
	 */
	public static String TOOLTIP_Optimization_level = "Optimization level=Optimization level";
	public static String LABEL_OPTION = "Option=옵션";
	/**
	 * The range in this text (1 to 254 for partitioned, 0 for none) is stated in both halves. If
	 * the numbers change, both halves must be updated together.
	 */
	public static String TEXT_CreateTablespaceDialog_3 = "Option: 1-254 for partitioned, 0 for not part=옵션 : 1~254파티션, 파티션이 없는 경우 0";
	/**
	 * The Option: labels here render the prefix as the Korean word for option followed by " : ",
	 * with a space on each side. The values after it, such as ASCII/EBCDIC/UNICODE, stay in Latin
	 * letters.
	 */
	public static String LABEL_CreateDatabaseDialog_2 = "Option: ASCII/EBCDIC/UNICODE=옵션 : ASCII/EBCDIC/UNICODE";
	/**
	 * The Korean half ends with a space after the word for default. localize does not trim, so the
	 * space is kept.
	 */
	public static String LABEL_CreateTablespaceDialog_0 = "Option: Default=옵션 : 기본 ";
	public static String LABEL_CreateDatabaseDialog_1 = "Option: Default values are defined at install.=옵션 : 기본값은 설치시에 정의 됩니다.";
	/**
	 * The Korean half has two spaces before Y(y/n), and the English half has one.
	 */
	public static String LABEL_CreateTablespaceDialog_2 = "Option: Define the database now. Default Y(y/n)=옵션 : 지금 데이터베이스를 정의 합니다. 기본값  Y(y/n)";
	public static String LABEL_CreateTablespaceDialog_1 = "Option: Maximum size of Part or LOG: 16, 26, 46,=옵션 : Part또는 LOG의 최대 크기 : 16, 26, 46,";
	/**
	 * The default value SYSDEFLT is written in capitals in both halves.
	 */
	public static String LABEL_CreateDatabaseDialog_0 = "Option: The default value is SYSDEFLT.=옵션 : 기본 값은 SYSDEFLT 입니다.";
	/**
	 * The Korean half names the currently connected user as the default.
	 */
	public static String LABEL_CreateDatabaseDialog_5 = "Option: The default value is the current user.=옵션 : 기본값은 현재 접속 사용자입니다.";
	public static String LABEL_Optional = "Optional=선택";
	public static String LABEL_ORIGINAL_SQL = "Original SQL=원본 SQL";
	public static String COLUMN_OS_PID = "OS PID=OS PID";
	/**
	 * The Korean half is the English word followed by two spaces, so a Korean locale gets Other
	 * with trailing spaces and every other locale gets plain Other.
	 */
	public static String BUTTON_OTHER = "Other=Other  ";
	public static String TEXT_OverflowRatio = "Overflow Ratio=오버플로우 발생비율";
	public static String LABEL_PACKAGE = "Package=패키지";

	/**
	 * MESSAGE_PACKAGE_DATA_NOT_FOUND near the end says no package was found, in English only.
	 */
	public static String GROUP_PACKAGE_LIST = "Package list=패키지 목록";
	/**
	 * MESSAGE_InsertSQL_Parameter and LABEL_SETTING_PARAMETERS share the English text Parameters,
	 * and only the first has a Korean half.
	 */
	public static String MESSAGE_InsertSQL_Parameter = "Parameters=파라미터";
	public static String COLUMN_PARENT_INSTANCE = "PARENT_INSTANCE=PARENT_INSTANCE";
	public static String COLUMN_PARENT_SID = "PARENT_SID=PARENT_SID";

	/**
	 * LABEL_PARTITION and LABEL_PARTITION_OPTION have Korean halves, as do the index and
	 * tablespace partition options nearby.
	 */
	public static String LABEL_PARTITION = "Partition=파티션";

	/**
	 * Partition Group stays in Latin letters in the Korean half.
	 */
	public static String TEXT_PartitionGroupUsedRatio = "Partition Group Usage=Partition Group별 사용률";
	/**
	 * The English half shortens number to num, while the Korean half says partition number in
	 * full.
	 */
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
	/**
	 * MESSAGE_Password_Expiration warns before the password expires, and MESSAGE_password_Expired
	 * further down is the message afterwards.
	 */
	public static String MESSAGE_Password_Expiration = "Password will expire soon.=암호 만료가 얼마남지 않았습니다.";
	public static String MESSAGE_ChangePasswordDialog_0 = "Passwords does not match. Please try again.=비밀 번호가 일치 하지 않습니다. 다시 시도 하십시오";
	/**
	 * LABEL_PASTE has a Korean half, while LABEL_COPY and SHORTCUT_TEXT_CUT near the end do not,
	 * so a Korean locale mixes languages across the three edit labels.
	 */
	public static String LABEL_PASTE = "Paste=붙여넣기";
	public static String MESSAGE_Not_Found_Path = "Path not found.=경로를 찾지 못했습니다.";
	public static String TOOLTIP_Pause = "Pause=일시 정지";
	/**
	 * The English half is an instruction, Perform index evaluation, while the Korean half says the
	 * evaluation is in progress.
	 */
	public static String PROGRESS_ExplainSqlForLUW_0 = "Perform index evaluation=인덱스 평가 수행 중";
	public static String TEXT_PerformanceInfo = "Performance Information=성능 정보";
	public static String TEXT_Pin_the_Result = "Pin the Result=결과창 유지";
	/**
	 * Both halves read PK, so localize changes nothing visible.
	 */
	public static String COLUMN_PK = "PK=PK";
	public static String TEXT_Plan = "Plan=실행계획";
	/**
	 * MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY, MESSAGE_SIMPLE_PLAN_PROCESSED_SUCCESSFULLY and
	 * MESSAGE_TRACE_PROCESSED_SUCCESSFULLY are separate success messages, each naming its own
	 * feature in both halves.
	 */
	public static String MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY = "Plan analysis executed successfully.=실행계획 분석이 정상적으로 실행되었습니다.";
	/**
	 * The Korean half adds (Graphics) after the tree, which the English half does not say.
	 */
	public static String TAB_Explain_Tree = "Plan B-Tree=실행계획 트리(Graphics)";
	/**
	 * Both halves read Plan Table, so the label is the same in every locale.
	 */
	public static String LABEL_PLAN_TABLE_NAME = "Plan Table=Plan Table";
	public static String LABEL_PLAN_ANALYSIS_TABLE = "Plan Analysis Table=실행계획 분석정보";
	/**
	 * Each half has two lines: the Plan Table is missing, then the advice to contact the database
	 * administrator.
	 */
	public static String EXCEPTION_ExplainSql_0 = "Plan Table not found.\nPlease contact DBA.=Plan Table을 찾을 수 없습니다.\n데이터베이스 관리자에게 문의 하세요.";
	/**
	 * LABEL_PLANTREE_TEXT and LABEL_PLANTREE differ in English by the word Text and in Korean by
	 * the matching word.
	 */
	public static String LABEL_PLANTREE_TEXT = "Plan Text=실행계획 텍스트";
	public static String LABEL_PLANTREE = "Plan Tree=실행계획 트리";
	public static String MESSAGE_Contact_Support = "Please contact EXAMPLECORP technical support.=EXAMPLECORP 기술 지원팀에 문의 하세요.";
	/**
	 * Comment stays in Latin letters inside the Korean half.
	 */
	public static String TEXT_InputComment = "Please enter a Comment.=Comment를 입력하십시오.";
	public static String TEXT_InputTabNameORFileName = "Please enter a tab name or file name to change.=변경할 탭 이름 또는 파일명을 입력하세요.";
	public static String MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM = "Please enter Authorization name.=권한 부여 이름을 입력하세요.";
	/**
	 * Asks for exactly one special character. TOOLTIP_ONE_Delimiter near the end states a
	 * single-character rule for the delimiter.
	 */
	public static String TEXT_InputSpecialCharacter = "Please enter one special character.=한개의 특수 문자를 입력하세요.";
	/**
	 * Asks for a search condition in both halves.
	 */
	public static String MESSAGE_ENTER_FILTER_STRING = "Please enter search condition.=검색 조건을 입력하세요.";
	public static String MESSAGE_Set_InputSQL = "Please enter SQL.=SQL을 입력해 주세요.";
	/**
	 * To(From) is kept unchanged in both halves, naming one field by two captions.
	 */
	public static String EXCEPTION_Grant_2 = "Please enter To(From).=To(From)를 입력 하세요.";

	
	/**
	 * LABEL_PORT, CONNECTION_Alternate_Port and CONNECTION_IP_PORT all read Port in English, and
	 * only the first two have Korean halves.
	 */
	public static String LABEL_PORT = "Port=포트";
	public static String LABEL_PREDICATES = "Predicates=조건";
	/**
	 * Preference stays in Latin letters in this and TITLE_PREFERENCE_MISSING.
	 */
	public static String MESSAGE_PREFERENCE_IMPORT_COMPLETE = "Preference setting import completed.=Preference 설정 가져오기가 완료되었습니다.";
	public static String TITLE_PREFERENCE_MISSING = "Preferences missing=Preference 미설정";
	public static String MESSAGE_PREPARING_EXPORT = "Preparing an export.=내보내기 작업을 준비중입니다.";
	public static String TAB_DATA_PREVIEW = "Preview Data=데이터 미리보기";
	/**
	 * TOOLTIP_PLAN_OPERATION_BACK and TOOLTIP_PLAN_OPERATION_FIRST have Korean halves, while
	 * TOOLTIP_PLAN_OPERATION_NEXT and TOOLTIP_PLAN_OPERATION_LAST near the end do not, so a Korean
	 * locale mixes languages across the four step tooltips.
	 */
	public static String TOOLTIP_PLAN_OPERATION_BACK = "Previous step=이전 수행 단계";
	/**
	 * The second line of the Korean half begins with a space after the "\n", and the English
	 * second line does not.
	 */
	public static String MESSAGE_CatalogShowDataComposite_0 = "Primary or Unique Key information could not be collected.\nUpdate/Delete is not available.=Primary Key또는 Unique Key 수집에 실패 했습니다.\n 갱신/삭제 를 사용 할 수 없습니다.";
	public static String DIALOG_Privilege_Error = "Privilege Error=권한 오류";
	public static String GROUP_PRIVILEGES_LIST = "Privilege List=특권(Privilege) 목록";
	public static String COLUMN_PRIVILEGES = "Privileges=Privileges";
	/**
	 * COLUMN_PRIVILEGES keeps Privileges in both halves, while this label gives a Korean word with
	 * Privileges in parentheses, as GROUP_PRIVILEGES_LIST above does.
	 */
	public static String LABEL_PRIVILEGES = "Privileges=특권(Privileges)";
	/**
	 * The Korean half ends with three spaces after the dots, and localize copies them unchanged
	 * into the field.
	 */
	public static String PROGRESS_NEXT_FETCH = "Processing next fetch ...=Next fetch 처리 중...   ";
	public static String DIALOG_LICENSE_PRODUCT = "Product=제품명";
	public static String LICENSE_Product_Info = "Product Info=제품정보";
	public static String COLUMN_PROGRAM = "PROGRAM=PROGRAM";
	public static String LABEL_PROJECT = "Project=프로젝트";
	public static String LABEL_PROJECT_NAME = "Project Name=프로젝트명";

	public static String TEXT_ProjectNameMustSpecified = "Project name must be specified.=프로젝트 이름은 반드시 입력해야합니다.";
	/**
	 * LABEL_QUICK_REFERENCE is the bare label, and POPUP_QUICK_REFERENCE below adds the F1 key
	 * after a tab.
	 */
	public static String LABEL_QUICK_REFERENCE = "Quick Reference=빠른 참조";
	/**
	 * A tab character separates the label from "F1" in both halves. Replacing it with spaces
	 * changes the text that is shown.
	 */
	public static String POPUP_QUICK_REFERENCE = "Quick Reference\tF1=빠른 참조\tF1  ";
	public static String DIALOG_FileData_Read = "Read the file=파일 읽기";

	/**
	 * MESSAGE_UploadFile_Data_Loading is the in-progress text and this field the finished one.
	 * Their Korean halves use past and progressive forms of the same verb.
	 */
	public static String MESSAGE_Completed_UploadFile_Data_Loading = "Readed file to upload.=업로드할 파일을 읽었습니다.";
	public static String MESSAGE_FileData_Reading = "Reading File Data.=파일 데이타를 읽는 중 입니다.";
	public static String MESSAGE_UploadFile_Data_Loading = "Reading file to upload.=업로드할 파일을 읽는 중입니다.";
	public static String LABEL_RECOMMENDED_INDEX = "Recommended Index=추천 인덱스";
	public static String GROUP_Recoverable = "Recoverable Mode=복구 모드";
	/**
	 * Both halves read Recursive, so the label is the same in every locale. POPUP_RecursiveSQL
	 * near the end has an empty Korean half.
	 */
	public static String TEXT_Recursive = "Recursive=Recursive";
	/**
	 * SHORTCUT_TEXT_REDO and SHORTCUT_TEXT_UNDO further down both have Korean halves, while
	 * SHORTCUT_TEXT_CUT near the end does not.
	 */
	public static String SHORTCUT_TEXT_REDO = "Redo=다시하기";
	public static String LABEL_REFRESH = "Refresh=새로고침";
	public static String TOOLTIP_REFRESH_ASSIST = "Refresh Object Assist=오브젝트 정보 갱신";
	public static String TOOLTIP_Schema_List_Refresh = "Refresh schema list=스키마 목록 새로 고침";
	public static String MESSAGE_ConnectionDialog_0 = "Remember status now?=지금 상태를 기억하시겠습니까?";
	/**
	 * This is the title that goes with MESSAGE_INPUT_TRACE_FILENAME, the prompt text with its
	 * trailing newline.
	 */
	public static String TITLE_INPUT_REMOTE_TRACE_FILENAME = "Remote Trace File Selection=원격 파일 선택";
	/**
	 * BUTTON_REMOVE_NEW_LINE has a Korean half, while TOOLTIP_REMOVE_NEW_LINE near the end, worded
	 * differently in English, does not.
	 */
	public static String BUTTON_REMOVE_NEW_LINE = "Remove newline=개행 문자 제거";
	/**
	 * The Korean half says remove the selected parameters, a limit to the selection that the
	 * English half does not state.
	 */
	public static String TOOLTIP_REMOVE_PARAMETER_VALUES = "Remove Parameters=선택된 파라미터 삭제";
	public static String LABEL_RENAME = "Rename=이름 바꾸기";
	/**
	 * Both halves read Reorg, and MESSAGE_Reorg_Error below also keeps Reorg in Latin letters in
	 * Korean.
	 */
	public static String BUTTON_REORG = "Reorg=Reorg";
	/**
	 * Only one unescaped '=' separates the two halves, and no shown value contains a second '='. A
	 * "Format : English=Korean" value that needed '=' inside its text would make the split point
	 * ambiguous. The escaped quotes and the "\n" line breaks are Java escapes that become part of
	 * the displayed text.
	 */
	public static String MESSAGE_ReorgDialog_1 = "Reorg can be a time-consuming operation.\nAfter running, you can click \"Run in background\" \nto run in the background and perform other tasks.=Reorg 의 경우 시간이 오래 걸리는 작업일 수 있습니다.\n실행후 Run in background 를 클릭하시면 백그라운드로 실행하고\n다른 작업을 하실 수 있습니다.";
	/**
	 * No final period in English, unlike MESSAGE_Reorg_Completed on the next line. That field's
	 * Korean half is empty, so it reads in English in every locale.
	 */
	public static String MESSAGE_Reorg_Error = "Reorg failed=Reorg 오류";
	public static String MESSAGE_Reorg_Completed = "Reorg is complete.=";

	/*
	 * Static display strings used for labels, tooltips, messages and dialogs.
	 */
	/**
	 * Each value holds the English text, then an '=', then the Korean text. No half in this class
	 * contains a further '=', so the first '=' always marks the split, and edits should keep it
	 * that way. The fields are static but not final, so any code may reassign them at runtime.
	 */
	public static String LABEL_SQL_HISTORY = "SQL History=SQL 수행이력";
    public static String TEXT_NGLS6_SQL_ID = "SQL ID=SQL ID";
    public static String GROUP_SQL_Information = "SQL Info=SQL 정보";
    /**
     * Each half has two sentences, the running state and the cancel question.
     * MESSAGE_SQL_BGJob_Cancel near the end asks a similar question about background SQL.
     */
    public static String MESSAGE_SQL_running_CancelSQL = "SQL is running. Do you want to cancel?=SQL이 실행 중입니다. 취소 하시겠습니까?";
    public static String TOOLTIP_SQL_ITERATOR = "SQL Iterator=SQL반복기";
    /**
     * Each half has two lines, and the second requires deleting or commenting out every SQL except
     * one.
     */
    public static String MESSAGE_TimerSQLObjectComposite_1 = "SQL Iterator requires only one SQL to exist.\nAll SQL except SQL must be deleted or commented out.=SQL 반복기는 하나의 SQL만 존재해야 합니다.\n하나의 SQL을 제외한 나머지 SQL에 대해서는 삭제 또는 주석 처리 해야 합니다.";
    /**
     * SQL Note appears in LABEL_SQLNOTE, TEXT_SQLNote and TEXT_SQLNoteName. The Korean halves of
     * the first two differ only by a space before the word for note.
     */
    public static String LABEL_SQLNOTE = "SQL Note=SQL 노트";
    public static String TEXT_SQLNoteName = "SQL Note Name=SQL 노트명";
    public static String TEXT_SQLNoteNameMustSpecified = "SQL Note name must be specified=SQL 노트 이름은 반드시 입력해야합니다.";
    /**
     * This field has a Korean half, unlike SHORTCUT_TEXT_SQL_OUTLINE near the end, which has the
     * same English text.
     */
    public static String LABEL_SQL_OUTLINE = "SQL Outline=SQL 아웃라인";
    public static String TEXT_SQLAnalyzer = "SQL performance analysis=SQL 성능 분석";
    /**
     * The shortcut texts from here name their scope in parentheses in both halves: the cursor
     * position or the selected SQL.
     */
    public static String SHORTCUT_TEXT_EXPLAIN_APPEND = "SQL Plan Add Result(Cursor position or Blocked SQL)=현재 SQL 실행계획 결과 탭 추가(현재 커서 위치 또는 선택된 SQL)";
    /**
     * The text after the tab is the shortcut label. It is repeated unchanged in both halves and
     * matches the key named in the related tooltip, here Shift+F6 as in TOOLTIP_SQL_EXPLAIN.
     */
    public static String POPUP_SQL_EXPLAIN_APPEND = "SQL Plan Add Result\tShift+F6=SQL 실행계획분석 후 결과 추가\tShift+F6";
    /**
     * The plain SQL Plan shortcut text. The F6 key itself appears in POPUP_SQL_Explain and
     * TOOLTIP_SQL_EXPLAIN, not here.
     */
    public static String SHORTCUT_TEXT_EXPLAIN = "SQL Plan(Cursor position or Blocked SQL)=현재 SQL 실행계획 확인(현재 커서 위치 또는 선택된 SQL)";
    /**
     * Each "\n" starts a new tooltip line. The second line describes the Shift variant, which
     * pairs with POPUP_SQL_EXPLAIN_APPEND.
     */
    public static String TOOLTIP_SQL_EXPLAIN = "SQL Plan(F6)\nShift+F6 : SQL Plan Add Result=SQL 실행계획분석(F6)\nShift+F6 : SQL 실행계획분석 후 결과 탭 추가";
    /**
     * A tab separates the label from F6 in both halves, and F6 matches the key given in
     * TOOLTIP_SQL_EXPLAIN and TOOLTIP_QUERY_VIEW_INPUT.
     */
    public static String POPUP_SQL_Explain = "SQL Plan\tF6=SQL 실행계획분석\tF6";
    public static String SHORTCUT_TEXT_RUN_APPEND = "SQL Run Add Result(Cursor position or Blocked SQL)=현재 SQL 실행 후 결과 탭 추가(현재 커서 위치 또는 선택된 SQL)";
    /**
     * Shift+F5 here matches the second line of TOOLTIP_SQL_EXECUTE_FROM_CURSOR and
     * TOOLTIP_SQL_EXECUTE.
     */
    public static String POPUP_SQL_Exec_Append = "SQL Run Add Result\tShift+F5=SQL 실행 후 결과 추가\tShift+F5";
    /**
     * Ctrl+F5 and Shift+Ctrl+F5 here match the keys after the tabs in POPUP_SQL_Exec_Trace and
     * POPUP_SQL_Exec_Trace_Append, so a binding change has to be made in all three fields.
     */
    public static String TOOLTIP_SQL_EXECUTE_WITH_TRACE = "SQL Run wirh Trace(Ctrl+F5)\nShift+Ctrl+F5 : SQL Run with Trace Add Result=SQL을 Trace와 함께 수행(Ctrl+F5)\nShift+Ctrl+F5 : SQL을 Trace와 수행 후 결과 추가";
    public static String POPUP_SQL_Exec_Trace = "SQL Run wirh Trace\tCtrl+F5=Trace와 함께 SQL 실행\tCtrl+F5";
    /**
     * Only the Korean half says, in parentheses, that this is supported for ORACLE only.
     * SHORTCUT_TEXT_RUNTRACE_APPEND and the two XPlan shortcut texts carry the same note in Korean
     * alone.
     */
    public static String SHORTCUT_TEXT_RUNTRACE = "SQL Run with Trace=현재 SQL을 Trace와 함께 실행(ORACLE만 지원)";
    public static String SHORTCUT_TEXT_RUNTRACE_APPEND = "SQL Run with Trace Add Result=현재 SQL을 Trace와 수행 후 결과 추가(ORACLE만 지원)";
    public static String POPUP_SQL_Exec_Trace_Append = "SQL Run with Trace Add Result\tShift+Ctrl+F5=Trace와 함께 SQL 실행 후 결과 추가\tShift+Ctrl+F5";
    public static String SHORTCUT_TEXT_RUN = "SQL Run(Cursor position or Blocked SQL)=현재 SQL 실행(현재 커서 위치 또는 선택된 SQL)";
    /**
     * F5 and Shift+F5 here match POPUP_SQL_Execute and POPUP_SQL_Exec_Append.
     */
    public static String TOOLTIP_SQL_EXECUTE_FROM_CURSOR = "SQL Run(F5)\nShift+F5 : SQL Run Add Result=SQL 실행 (F5)\nShift+F5 : 실행 후 결과 탭 추가";
    /**
     * Two shortcuts, Ctrl+Enter and F5, share one label after the tab, separated by a comma.
     */
    public static String POPUP_SQL_Execute = "SQL Run\tCtrl+Enter, F5=SQL 실행\tCtrl+Enter, F5";
    public static String LABEL_SQL_STATEMENT = "SQL Statement=SQL 문장";
    public static String DIALOG_SQL_Text = "SQL Text=SQL 텍스트";
    public static String TOOLTIP_SQL_WORKSPACE = "SQL Workspace=SQL워크스페이스          // ALL";
    public static String SHORTCUT_TEXT_EXPLAIN_XPLAN_APPEND = "SQL XPlan Add Result(Cursor position or Blocked SQL)=현재 SQL XPlan정보와 실행계획 결과 탭 추가(현재 커서 위치 또는 선택된 SQL, ORACLE만 지원)";
    /**
     * The XPlan fields use Ctrl+F6 and Shift+Ctrl+F6 consistently, so POPUP_SQL_Xplan,
     * TOOLTIP_SQL_XPLAN and this field change together if the keys change.
     */
    public static String POPUP_SQL_XPLAN_APPEND = "SQL XPlan Add Result\tShift+Ctrl+F6=XPlan 실행 후 결과 추가\tShift+Ctrl+F6";
    public static String TOOLTIP_SQL_XPLAN = "SQL XPlan(Ctrl+F6)\nShift+Ctrl+F6 : SQL XPlan Add Result=XPlan 실행(Ctrl+F6)\nShift+Ctrl+F6 : XPlan 실행 후 결과 탭 추가";
    public static String SHORTCUT_TEXT_EXPLAIN_XPLAN = "SQL XPlan(Cursor position or Blocked SQL)=현재 SQL XPlan정보와 실행계획 확인(현재 커서 위치 또는 선택된 SQL, ORACLE만 지원)";
    public static String POPUP_SQL_Xplan = "SQL XPlan\tCtrl+F6=XPlan 실행\tCtrl+F6";
    /**
     * The Korean half says SQL statement with part in parentheses, mirroring the English
     * SQL(part).
     */
    public static String TEXT_SQLText_Part = "SQL(part)=SQL문장(일부)";
    /**
     * Both halves read SQL, so this tab title is the same in every locale.
     */
    public static String TAB_SQL = "SQL=SQL";
    /**
     * COLUMN_SQL_CHILD_NUMBER, COLUMN_SQL_EXEC_TIME and COLUMN_SQL_ID repeat the same text on both
     * sides, so localize changes nothing visible for them.
     */
    public static String COLUMN_SQL_CHILD_NUMBER = "SQL_CHILD_NUMBER=SQL_CHILD_NUMBER";
    public static String COLUMN_SQL_EXEC_TIME = "SQL_EXEC_TIME=SQL_EXEC_TIME";
    public static String COLUMN_SQL_ID = "SQL_ID=SQL_ID";
    public static String DIALOG_Change_Catalog_SQLID_Error = "SQLID change erorr=SQLID 변경 오류";
    public static String TEXT_SQLNote = "SQLNote=SQL노트";
    public static String LABEL_START = "Start=시작";
    public static String SHORTCUT_TEXT_RUN_REPEATER = "Start SQL Iteration=SQL 반복 수행 시작";
    public static String TOOLTIP_PLAN_OPERATION_FIRST = "Start step=시작 수행 단계";
    public static String MESSAGE_Start_Upload_Start = "Start uploading data.=데이터 업로드를 시작합니다.";
    /**
     * Pairs with COLUMN_END_LINE: Starting in English, start line in Korean.
     */
    public static String COLUMN_START_LINE = "Starting=시작 줄";
    public static String GROUP_Statement = "Statement=문장";
    /**
     * LABEL_STATEMENT_COST and LABEL_COST near the end both read Cost in English, and only this
     * one has a Korean half.
     */
    public static String LABEL_STATEMENT_COST = "Cost=비용";
    /**
     * This holds the same value as LABEL_STATISTICS_OPTION, but the two are separate fields, so
     * changing one leaves the other as it is.
     */
    public static String TOOLTIP_STATISTICS_OPTION = "Statistics Option=통계 옵션";
    public static String LABEL_STATISTICS_OPTION = "Statistics Option=통계 옵션";
    /**
     * Stats stays in Latin letters in the Korean half.
     */
    public static String GROUP_Stats_Format = "Stats Format=Stats 형식";
    public static String COLUMN_STATUS = "STATUS=STATUS";
    /**
     * STOGROUP appears only in the English half, while the Korean half names the storage group to
     * be created.
     */
    public static String EXCEPTION_CreateStorageGroupDialog_0 = "STOGROUP name is not valid.=생성될 스토리지 그룹명 이 올바르지 않습니다.";
    public static String EXCEPTION_StoredProcedureAction = "Stored Procedure is not installed.=스토어드 프로시저가 설치되어있지 않습니다.";
    /**
     * The 10 MB figure is only text inside both halves. Changing it in one half alone would make
     * the two languages disagree.
     */
    public static String MESSAGE_RunstatsOptionDialog_2 = "Storing more than 10 MB of data on the clipboard may slow down or stop the system.\nOnly some of the selected ITEMs are saved to the clipboard.=10Mbyte 이상의 데이터를 클립보드에 저장되면 시스템이 느려지거나 멈출수 있습니다.\n선택한 ITEM들중 일부만을 클립보드에 저장합니다.";
    /**
     * The Korean half describes cutting a string, a longer phrase than the English Substring.
     */
    public static String COMBO_SUBSTRING = "Substring=문자열자르기";
    public static String TEXT_Success = "Successed=성공";
    /**
     * TEXT_ProcessedSuccessfully and MESSAGE_Normal_processed share the English sentence but have
     * different Korean halves, so only a Korean locale tells them apart.
     */
    public static String TEXT_ProcessedSuccessfully = "Successfully processed.=정상적으로 처리 되었습니다.";
    public static String MESSAGE_Normal_processed = "Successfully processed.=정상처리 되었습니다.";
    /**
     * Both halves are the same text, so the value is identical in every locale. The two "\n\n"
     * pairs leave a blank line between its parts.
     */
    public static String DIALOG_TRIAL_CONNECT_DIALOG_URLS = "support@vendor.example\n\nhttp://www.vendor.example/page=support@vendor.example\n\nhttp://www.vendor.example/page";

    /**
     * The English half is System, while the Korean half is the word for category, so the two
     * locales label this differently.
     */
    public static String TEXT_NGLS6_LEVEL = "System=구분";
    /**
     * The English half only says a tab exists, while the Korean half says a tab with the same name
     * as the file exists.
     */
    public static String MESSAGE_Same_File_Tab = "Tab exist.=File과 같은 Tab이 존재합니다.";
    /**
     * Tab stays in Latin letters in the Korean half.
     */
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
    /**
     * LABEL_TABLE and TEXT_Tables share the same Korean half, so in a Korean locale they become
     * equal strings even though the English differs by the plural s.
     */
    public static String TEXT_Tables = "Tables=테이블";
    public static String LABEL_TABLESPACE = "Tablespace=테이블스페이스";
    public static String GROUP_DETAIL_BY_TABLESPACE = "Tablespace detail=테이블스페이스 상세";
    public static String MESSAGE_failed_Tablespace_information = "Tablespace information was not received.=테이블스페이스 정보를 가져오지 못했습니다.";
    public static String GROUP_TABLESPACE_LIST = "Tablespace list=테이블스페이스 목록";
    public static String TOOLTIP_TBSP_MANAGER = "Tablespace Manager=테이블스페이스 매니저       // ALL";
    /**
     * There is a space before the word for name in this Korean half, while GROUP_table_name writes
     * its Korean half without one.
     */
    public static String TEXT_TablespaceName = "Tablespace Name=테이블스페이스 명";    
    public static String EXCEPTION_CreateTablespaceDialog_0 = "Tablespace name was not entered.=테이블스페이스 이름이 입력되지 않았습니다.";
    /**
     * GROUP_Tablespace_Options and GROUP_Tablespace_Partition_Option mirror the index options
     * above, and all four have Korean halves.
     */
    public static String GROUP_Tablespace_Options = "Tablespace Option=테이블스페이스 옵션";
    public static String GROUP_Tablespace_Partition_Option = "Tablespace Partition Option=테이블스페이스 파티션 옵션";
    /**
     * TEXT_TablespaceTotalSpace and TEXT_TablespaceUsedSpace are a pair. LABEL_USED_SPACE and
     * CHART_ITEM_FREE_SIZE further down use the same words for used and usable space.
     */
    public static String TEXT_TablespaceTotalSpace = "Tablespace Total Space=테이블스페이스 전체 크기";
    public static String TEXT_TablespaceUsedSpace = "Tablespace Used Space=테이블스페이스 사용 크기";
    /**
     * The English halves of this and the next field put two spaces between their two sentences,
     * and the Korean halves put one.
     */
    public static String TEXT_TargetNotExistConfirmCreate = "Target directory does not exist.  Would you like to create it?=폴더가 존재하지 않습니다. 생성하겠습니까?";
    public static String TEXT_TargetExistConfirmOverwrite = "Target file already exists.  Would you like to overwrite it?=대상파일이 이미 존재합니다. 덮어쓰겠습니까?";
    public static String GROUP_Target_Table = "Target Table=대상 테이블";
    /**
     * TAB_TEXT, BUTTON_TEXT_FILE and TEXT_TkprofText all render Text with the same Korean word.
     */
    public static String TAB_TEXT = "Text=텍스트";
    public static String BUTTON_TEXT_FILE = "Text File=텍스트 파일";
    /**
     * The 10-second wait appears in both halves and should stay the same number in each.
     */
    public static String MESSAGE_ERROR_STMT_CANCEL_HANG = "The cancellation of the SQL statement being executed is not responding for 10 seconds.\nDepending on the database situation, additional latency may be required.\nDo you want to reset connection?=수행 중인 SQL 문장의 취소가 10초 동안 응답이 없습니다.\n데이터베이스 상황에 따라 추가 대기 시간이 필요할 수 있습니다.\n해당 연결을 강제로 해제 하시겠습니까?";

	// Public static String constants holding user-facing messages, titles and descriptions.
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

    /**
     * SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END and SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START are full
     * sentences in English but short phrases in Korean, and only the Korean halves say the bracket
     * is the matching one.
     */
    public static String SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_END = "The cursor is moved to the end position of the parentheses.=짝이 되는 괄호 끝으로 커서 이동";

    public static String SHORTCUT_TEXT_MOVE_CURSOR_BRACKET_START = "The cursor is moved to the start position of the parentheses.=짝이 되는 괄호 시작으로 커서 이동";

    /**
     * Each half has two lines, the second asking whether to continue.
     * MESSAGE_NOT_ENOUGH_MEMORY_TO_OPEN_EXCEL_FILE further down covers memory that has already run
     * out.
     */
    public static String MESSAGE_MEMORY_MIGHT_NOT_ENOUGH_LOAD_EXCEL_FILE = "The Excel file is too large to run out of memory.\nDo you want to continue?=Excel 파일 용량이 커 메모리가 부족할 수 있습니다.\n계속 하시겠습니까?";

    /**
     * A full sentence, unlike the shorter MESSAGE_Export_Completed above. The two fields are
     * independent.
     */
    public static String MESSAGE_EXPORT_HAS_BEEN_COMPLETED = "The export operation is complete.=내보내기 작업이 완료되었습니다.";

    /**
     * Each half has two sentences on one line: the export is running, then the cancel question.
     */
    public static String MESSAGE_DO_YOU_WANT_TO_CANCEL_EXPORT = "The export operation is in progress. Do you want to cancel?=내보내기 작업이 진행중입니다. 취소하시겠습니까?";

    /**
     * Export To CSV keeps its capitals in both halves, matching LABEL_EXPORT_TO_CSV rather than
     * TEXT_EXPORT_TO_CSV.
     */
    public static String EXCEPTION_ExportToCsvDialog_1 = "The Export To CSV function can execute SELECT statements.=Export To CSV 기능은 SELECT문을 실행할 수 있습니다.";

    /**
     * The Korean half ends with a space and has a double space before the word for "file".
     */
    public static String MESSAGE_Not_Found_File = "The file does not exist.=해당  파일이 존재하지 않습니다. ";

    /**
     * MESSAGE_Not_Selected_Server_File_Name and MESSAGE_Not_Selected_Server_File_Path have Korean
     * halves, whereas the local-file versions near the end have only English halves.
     */
    public static String MESSAGE_Not_Selected_Server_File_Name = "The file name of the server is not entered.=서버의 파일명이 입력되지 않았습니다.";

    public static String MESSAGE_Not_Selected_Server_File_Path = "The file path of the server is not entered.=서버의 파일경로가 입력되지 않았습니다.";

    /**
     * This is the success counterpart of MESSAGE_GRANT_STATEMENT_EXECUTING_WAS_FAIL, and both keep
     * Grant in Latin letters.
     */
    public static String MESSAGE_GRANT_STATEMENT_WAS_EXECUTED_SUCESSFULLY = "The Grant statement executed successfully.=Grant 문이 성공적으로 실행되었습니다.";

    /**
     * Each half has two lines. The second lists three operations, insert, update and delete, where
     * MESSAGE_CatalogShowDataComposite_0 lists two.
     */
    public static String MESSAGE_CatalogShowDataComposite_3 = "The ID is missing or not the latest version.\nInsert/Update/Delete is not available.=ID 가 없거나, 최신버전이 아닙니다.\n데이터 추가/수정/삭제를 할 수 없습니다.";

    /**
     * One line in each half, with .txt written literally in both.
     */
    public static String MESSAGE_SaveToExcel_6 = "The length of the SQL is long and stored as a .txt file with the same name as the Excel save location.=SQL의 길이가 길어 Excel 저장된 위치의  같은 이름 .txt 파일로 저장 되었습니다.";

    /**
     * Each half has two lines: the license problem, then the advice to contact the administrator.
     */
    public static String MESSAGE_Not_Found_LICENSE_FILE = "The license file can not be found, or it is not correct.\nPlease contact your administrator.=라이센스 파일을 찾을 수 없거나, 정상적이지 않습니다.\n관리자에게 문의하십시오.";

    /**
     * Both halves end in a newline, so text placed right after this message starts on a new line.
     */
    public static String DIALOG_LICENSE_DESCRIPTION = "The license information currently applied to the product.\nApply the license serial to apply the new license.\n=현재 제품에 적용되어 있는 라이선스 정보입니다.\n새로운 라이선스를 적용하려면 라이선스 시리얼을 적용하세요.\n";

    /**
     * The English half has two lines, while the Korean half puts both sentences on one line with
     * no "\n".
     */
    public static String MESSAGE_ERROR_LICENSE_INFO = "The license information is incorrect.\nPlease contact your administrator.=라이센스 정보가 정상적이지 않습니다. 관리자에게 문의하십시오.";

    public static String MESSAGE_MAX_CONN_WORKSPACE = "The maximum number of connections available in SQL Workspace.=SQL Workspace에서는 사용가능한 최대 연결개수입니다.";

    /**
     * NGLS.TRACE appears unchanged in both halves, as it does in MESSAGE_DETAIL_NGLS_TRACE, which
     * lists the setup steps.
     */
    public static String MESSAGE_INVALID_NGLS_TRACE = "The NGLS.TRACE package is not installed or is in an invalid state.=NGLS.TRACE 패키지가 설치되지 않았거나, Invalid 상태입니다.";

    /**
     * Both halves state the same 20 percent limit. For example, a table of 1,000 pages stays under
     * it with at most 199 empty pages.
     */
    public static String TEXT_TableReorgUsedPageDesc = "The number of pages that contain no rows at all should by less than 20% of the total number of pages.=행을 포함하지 않는 페이지 수는 총 페이지 수의 20퍼센트 미만이어야 합니다.";

    /**
     * Each half has two lines: the operation is complete, then a question about refreshing the
     * results.
     */
    public static String MESSAGE_COMMENT_COMPLETE = "The operation is complete.\nDo you want to refresh the results?=작업이 완료되었습니다.\n조회 결과를 새로고침 하시겠습니까?";

    public static String MESSAGE_password_Expired = "The password has expired.=암호가 만료되었습니다.";

    /**
     * Password stays in Latin letters in the Korean half.
     */
    public static String MESSAGE_Selected_Not_Password = "The selected connection information is missing password.=선택된 연결 정보 중 Password 정보가 없습니다.";

    public static String MESSAGE_No_Server_File_information = "The server file information is missing.=서버 파일 정보가 없습니다.";

    /**
     * The English half has three lines and the Korean half four, because the Korean half puts the
     * note about items marked in red on a line of its own.
     */
    public static String MESSAGE_WARNING_CONFIRM_BEFORE_IMPORT = "The table column name is different from the mapped column name,\nor the column is not included in the import(Items marked in red).\nDo you want to continue?=매핑 된 컬럼 명과 테이블의 컬럼 명이 다르거나,\n가져오기 대상에서 제외된 컬럼이 존재합니다.\n(붉은 색으로 표시 된 항목)\n그대로 계속 진행하시겠습니까?";

    /**
     * EXCEPTION_DB2ControlSystemAction_1 reports a missing table, and
     * EXCEPTION_DB2ControlSystemAction_0 further down reports a table that does not qualify.
     */
    public static String EXCEPTION_DB2ControlSystemAction_1 = "The table for the DB2 managed system does not exist.=DB2 관리 시스템용 테이블이 존재하지 않습니다.";

    /**
     * Both halves state the same 5 percent limit. For example, a table of 10,000 rows stays under
     * it with at most 499 overflow rows.
     */
    public static String TEXT_TableReorgOverflowRatioDesc = "The total number of overflow rows in the table should be less than 5% of the total number of rows.=테이블에 있는 총 오버플로우 행 수는 총 행 수의 5퍼센트 미만이어야 합니다.";

    /**
     * One sentence per half, and the Korean one is shorter: it only says there is nothing to
     * import.
     */
    public static String TEXT_NoResourcesSelectedImport = "There are no resources currently selected for import.=가져올 대상이 없습니다.";

    /**
     * This field has the same Korean half as MESSAGE_ToManyResult_Memory further down, so the two
     * are equal in a Korean locale. In English they differ in wording and in where the lines
     * break.
     */
    public static String EXCEPTION_0 = "There are too many result sets to run out of memory.\nPlease limit the number of queries or reset the conditional expression.=결과 세트가 너무 많아 메모리가 부족합니다.\n조회 건수를 제한 하거나 조건식을 다시 설정하십시오.";

    public static String MESSAGE_Nothing_Stored_Data = "There is no content stored in the file.=파일에 저장 된 내용이 없습니다.";

    /**
     * This field has a Korean half, unlike MESSAGE_DATA_IS_NOT_FOUND_FROM_EXCEL_FILE near the end,
     * which covers the Excel case in English only.
     */
    public static String MESSAGE_DATA_IS_NOT_FOUND_FROM_CSV_OR_TXT_FILE = "There is no data to import in the csv or txt file.=csv 또는 txt 파일에 Import 할 데이터가 없습니다.";

    /**
     * Like DIALOG_LICENSE_DESCRIPTION, both halves end in a newline.
     */
    public static String MESSAGE_ResultSubComposite_0 = "There is not enough memory to display the results on the screen.\nLimit the number of queries or reset the conditional expression.\n=메모리가 부족하여 화면에 결과를 표시할 수 없습니다.\n조회 건수를 제한 하거나 조건식을 다시 설정하십시오.\n";

    /**
     * Each half has two lines, and the second suggests a smaller file.
     */
    public static String MESSAGE_NOT_ENOUGH_MEMORY_TO_OPEN_EXCEL_FILE = "There is not enough memory to open the Excel file.\nTry small files.=Excel 파일을 열기 위한 메모리가 부족합니다.\n더 적은 크기의 excel 파일을 사용해보십시오.";

    public static String MESSAGE_nothing_save = "There is nothing to save.=저장할 내용이 없습니다.";

    /**
     * Each half has three lines: the error, the request to enter the serial, and the advice to
     * contact technical support.
     */
    public static String DIALOG_LICENSE_APPLY_EXCEPTION = "There was an error applying the license.\nPlease enter license serial.\nIf the problem continue, contact technical support.=라이선스 적용시 오류가 발생했습니다.\n정상적인 라이선스를 입력해주세요.\n문제가 지속되면 기술지원팀에 문의하세요.";

    /**
     * This has the same English text as MESSAGE_OpenFile_Error, but the Korean half names an Excel
     * file. Only the Korean half tells the two apart.
     */
    public static String MESSAGE_ERROR_DURING_OPEN_EXCEL_FILE = "There was an error opening the file.=Excel 파일을 여는 중 오류가 발생했습니다.";

    public static String MESSAGE_OpenFile_Error = "There was an error opening the file.=파일을 여는중 오류가 발생 하였습니다.";

    /**
     * Each half has two lines, and iBatis stays in Latin letters in both.
     */
    public static String MESSAGE_IBATIS_XML_PARSING_ERROR1 = "There was an error parsing the iBatis XML.\nMake sure the iBatis statement is written correctly.=iBatis XML 구문 분석시 에러가 발생하였습니다.\niBatis 문장이 정확하게 작성되었는지 확인하세요.";

    /**
     * The English half has two lines, while the Korean half keeps both sentences on one line.
     */
    public static String MESSAGE_ConfirmProcessLongJob = "This can be a time-consuming operation.\nDo you want to run it?=실행시간이 오래 걸리는 작업일 수 있습니다. 실행하시겠습니까?";

    /**
     * MESSAGE_Using_file and DIALOG_Using_file share the same subject. MESSAGE_Referencing_File
     * near the end says the file is used by another program and has an empty Korean half.
     */
    public static String MESSAGE_Using_file = "This file is already in use.=이미 사용 중인 파일 입니다.";

    /**
     * The Korean half has a second line about tables whose 9-character names start with 'TH',
     * which the English half does not carry.
     */
    public static String EXCEPTION_DB2ControlSystemAction_0 = "This is not a table for DB2 managed systems.=DB2 관리 시스템 용 테이블이 아닙니다.\n'TH' 로 시작하는 9자리의 테이블이 아닙니다.";

    /**
     * Two lines in English and one in Korean. The Korean half speaks of the product's period of
     * use rather than the license.
     */
    public static String MESSAGE_Expiration_License = "This license has expired.\nPlease contact your administrator.=본 제품의 사용기간이 만료 되었습니다. 관리자에게 문의하십시오.";

    public static String GROUP_Tip = "Tip=팁";

    public static String TEXT_ToArchiveFile = "To archive file=대상 아카이브파일";

    /**
     * 'OTHERS' is a literal user ID quoted in both halves. The Korean half also breaks the line
     * where the English half does not.
     */
    public static String TEXT_UserIDDesc1 = "To control permissions for unspecified users, enter the user ID 'OTHERS'.=설정된 사용자아이디를 제외한 나머지 사용자들의권한 제어는\n사용자아이디를 'OTHERS'로 입력 하세요.";

    /**
     * The English half has four lines and the Korean half a single line, with PCTFREE unchanged in
     * both.
     */
    public static String TEXT_IndexReorgBalanceDesc = "To determine if recreating the index would result in a tree having fewer levels.\nThis formula checks the ratio between the amount of space in an index tress that has one less level\nthan the current tree, and the amount of space needed.\nIf a tree with on less level could be created and still leave PCTFREE available, then a reorganization is recommended.=인덱스를 재작성한 결과 더 적은 레벨을 갖는 트리가 생성되는지 여부를 판별합니다. 이 공식은 현재 트리보다 레벨이 하나 적은 인덱스 트리의 스페이스 양과 필요한 스페이스 양 사이의 비율을 점검합니다. 레벨이 하나 적은 트리를 작성하고 계속 PCTFREE가 사용 가능하도록 둘 수 있으면, 재구성이 권장됩니다.";

    /**
     * TEXT_Lower_Case and TEXT_Upper_Case are a pair, and each Korean half names the target case
     * followed by the word for change.
     */
    public static String TEXT_Lower_Case = "To Lowercase=소문자로 변경";

	// A run of public static String constants holding UI labels, messages and tooltips, each
	// paired with its text.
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

	/**
	 * TEXT_Total_CpuTime, TEXT_Total_Elapsed, TEXT_Total_ExecCount and TEXT_Total_WaitElapsed have
	 * Korean halves that begin with the word for total. TEXT_Total_WaitCount and the fetch labels
	 * do not.
	 */
	public static String TEXT_Total_CpuTime										= "Total CPU=총 CPU시간";

	/**
	 * Shares the English half "Total Elapsed" with TEXT_Total_Elapsed but has a different Korean
	 * half. Editing one field leaves the other unchanged, and neither can stand in for the other
	 * without changing the Korean text shown.
	 */
	public static String MESSAGE_Total_ElapsedTime								= "Total Elapsed=총 소요 시간";

	public static String TEXT_Total_Elapsed										= "Total Elapsed=총 수행시간";

	public static String TEXT_Total_ExecCount									= "Total EXEC=총 실행 횟수";

	/**
	 * TEXT_AnalyzeInfo and TEXT_TraceAnalyzer keep Trace in Latin letters in Korean, while
	 * TOOLTIP_TraceProfiling renders it in Korean.
	 */
	public static String TEXT_AnalyzeInfo										= "Trace analysis information=Trace 분석 정보";

	public static String TOOLTIP_TRACE_ANALYZER									= "Trace Analyzer=Trace 분석기            // ORACLE";

	public static String TEXT_TraceAnalyzer										= "Trace deep analysis=Trace 상세분석";

	/**
	 * Parallel to MESSAGE_EXPLAIN_PROCESSED_SUCCESSFULLY, with Trace in place of the plan
	 * analysis.
	 */
	public static String MESSAGE_TRACE_PROCESSED_SUCCESSFULLY					= "Trace executed normally.=Trace가 정상적으로 실행되었습니다.";

	/**
	 * The English half is a noun phrase, Trace Profiling, while the Korean half says the trace is
	 * being analysed.
	 */
	public static String TOOLTIP_TraceProfiling									= "Trace Profiling=트레이스 분석중";

	/**
	 * TEXT_TkprofText and TEXT_SaveTkprof near the end both concern the trace report, and only
	 * this one has a Korean half.
	 */
	public static String TEXT_TkprofText										= "Trace Report(Text)=Trace 보고서(텍스트)";
	
	/**
	 * Both halves are the same text here, as in BUTTON_UPDATE, COLUMN_USERNAME, GROUP_Value,
	 * TEXT_WITH_BOM and LABEL_XPLAN. The term stays untranslated in the Korean half.
	 */
	public static String TEXT_NGLS6_TRAN_ID 									= "Tran ID=Tran ID";	

	/**
	 * This field has a Korean half, unlike BUTTON_SQL_COMPARATIVE_ANALYSIS near the end, which has
	 * the same shape.
	 */
	public static String BUTTON_TRANSACTION_COMPARATIVE_ANALYSIS				= "Transaction comparison analysis=트랜잭션 비교분석";

	public static String POPUP_TRANSACTION_DETAIL								= "Transaction Detail=트랜잭션 상세";

	/**
	 * PROGRESS_Sending_Data_to_Excel and PROGRESS_Save_To_Excel near the end are both Excel
	 * progress texts, and only the first has a Korean half.
	 */
	public static String PROGRESS_Sending_Data_to_Excel							= "Transferring data to Excel=엑셀로 데이터 전송 중";

	/**
	 * This belongs with DIALOG_TRIAL_CONNECT_DIALOG_TEXT and DIALOG_TRIAL_CONNECT_DIALOG_DETAIL at
	 * the top of the class, and all three have Korean halves.
	 */
	public static String DIALOG_TRIAL_CONNECT_DIALOG_TITLE						= "Trial License=체험판 라이선스";

	/**
	 * ACCLIMTB appears in parentheses in both halves, as in MESSAGE_ShowDataModifyDialog_2.
	 */
	public static String PROGRESS_CatalogShowDataComposite_2					= "Unable to collect accessable information.(ACCLIMTB)=수정 가능한 정보를 수집 할 수 없습니다.(ACCLIMTB)";

	/**
	 * The connection-permission messages from here share one sentence shape and differ only in the
	 * product named. The spelling may differ between halves, as MARIADB and MariaDB do here. The
	 * MSSQL, PostgreSQL and Tibero versions near the end have empty Korean halves.
	 */
	public static String EXCEPTION_ConnectionInfoMARIADB_0						= "Unable to connect to MARIADB. Does not have permission.=MariaDB에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoMYSQL_0							= "Unable to connect to MySQL. Does not have permission.=MySQL에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoORACLE_0						= "Unable to connect to Oracle. Does not have permission.=ORACLE에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String EXCEPTION_ConnectionInfoDB2_1							= "Unable to connect to UDB for LUW. Does not have permission.=LUW를 위한 UDB에 연결 할 수 없습니다. 권한이 없습니다.";

	public static String MESSAGE_Not_Create_Connection							= "Unable to create connection.=연결을 생성할 수 없습니다.";

	/**
	 * Each half has two lines, and DBMS stays in Latin letters in Korean.
	 */
	public static String MESSAGE_OPEN_ERROR_ANOTHER_DBMS						= "Unable to read file.\nIt is a file saved from another kind of DBMS.=파일을 읽을 수 없습니다.\n다른 종류의 DBMS 에서 저장된 파일입니다.";

	/**
	 * Each half has two sentences on one line: the failure, then the request to retry in a few
	 * seconds.
	 */
	public static String MESSAGE_ShowDataModifyDialog_0							= "Unable to receive user authority. Please try again in a few seconds.=권한 사용자 정보를 수신 할 수 없습니다. 몇초 후 다시 시도해 주세요.";

	/**
	 * DIALOG_Not_use_syntax and MESSAGE_WhereClauseInputDialog_0 carry the same idea, one as a
	 * short title and one as a full sentence. They are separate fields.
	 */
	public static String DIALOG_Not_use_syntax									= "Unavailable syntax=사용 불가 구문";

	public static String MESSAGE_WhereClauseInputDialog_0						= "Unavailable syntax.=사용할 수 없는 문장이 사용되었습니다.";

	public static String SHORTCUT_TEXT_UNDO										= "Undo=실행취소";

	/**
	 * This field has a Korean half, while MESSAGE_Failed_gathering_Column_Information near the end
	 * has the same shape and an empty one.
	 */
	public static String MESSAGE_Failed_gathering_Unique_key_info				= "Unique Key information could not be collected.=유일 키 정보를 수집하지 못했습니다.";

	public static String EXCEPTION_Unknown_CLIENT								= "Unknown client=알수 없는 클라이 언트";

	/**
	 * Each half has two lines: the server name is unknown, then a request to re-enter the server
	 * name and IP address.
	 */
	public static String MESSAGE_ConnectComposite_0								= "Unknown server name.\nPlease re-enter the server name and IP address.=알 수 없는 서버이름입니다.\n서버이름 및 IP주소를 다시 입력해 주십시오.";

	/**
	 * Each half has two lines: there are unsaved changes, then the save question.
	 */
	public static String MESSAGE_SaveFile_HasBeenModified						= "Unsaved changes.\nDo you want to save the changes?=저장되지 않은 변경 내용이 있습니다.\n변경 내용을 저장 하겠습니까?";

	/**
	 * TOOLTIP_NotUsing and TOOLTIP_Using are a pair with Korean halves. TOOLTIP_IS_AVAILABLE near
	 * the end also reads Use in English but has none.
	 */
	public static String TOOLTIP_NotUsing										= "Unuse=미사용";

	public static String TOOLTIP_Up												= "Up=위로";

	public static String BUTTON_UPDATE											= "Update=Update";

	/**
	 * LABEL_UPDATEDATA has a Korean half, while LABEL_INSERTDATA and LABEL_DELETEDATA near the end
	 * have only English halves.
	 */
	public static String LABEL_UPDATEDATA										= "Update Data=데이터 수정";

	/**
	 * DBCFG and DBMCFG are kept unchanged in both halves of these two titles.
	 */
	public static String DIALOG_Update_DB_CFG									= "Update DBCFG=DBCFG 갱신";

	public static String DIALOG_Update_DBM_CFG									= "Update DBMCFG=DBMCFG 갱신";

	/**
	 * The Runstats texts from here to DIALOG_UPDATE_RUNSTATS_TABLESPACE keep Runstats in Latin
	 * letters in Korean, except this first one, whose Korean half says statistics.
	 */
	public static String LABEL_UPDATE_RUNSTATS									= "Update Runstats=통계정보 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_COLUMN							= "Update Runstats Column=Runstats 컬럼 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_Index							= "Update Runstats Index=Runstats 인덱스 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_Table							= "Update Runstats Table=Runstats 테이블 갱신";

	public static String DIALOG_UPDATE_RUNSTATS_TABLESPACE						= "Update Runstats Tablespace=Runstats 테이블스페이스 갱신";

	/**
	 * The three dots at the end are part of both halves.
	 */
	public static String PROGRESS_MAKEING_ASSISTANT_DATA						= "Updating Assistant data...=Assistant 데이터 갱신 중...";

	public static String LABEL_USABLE_INDEXES									= "Usable Indexes=사용 가능 인덱스";

	/**
	 * The English Usable Space and the Korean half both describe free space, and LABEL_USED_SPACE
	 * below is the used counterpart.
	 */
	public static String CHART_ITEM_FREE_SIZE									= "Usable Space=사용 가능 크기";

	public static String TEXT_UsageByTablespace									= "Usage by Tablespace=Tablespace 별 사용 현황";

	public static String TEXT_ObjectUsedRatioBySegmentType						= "Usage rate by Tablespace Segment Type=Tablespace Segment Type 별 Object 사용률";

	public static String TOOLTIP_Using											= "Use=사용";

	/**
	 * Add Batch stays in Latin letters in the Korean half.
	 */
	public static String BUTTON_USE_ADD_BATCH									= "Use Add Batch=Add Batch 사용";

	/**
	 * The English half writes DB2Connect as one word, and the Korean half writes DB2 Connect with
	 * a space.
	 */
	public static String CONNECTION_Using_DB2_Connect							= "Use DB2Connect=DB2 Connect 사용";

	public static String TEXT_FTP_FileBrowser									= "Use FTP to select the files on the server.=FTP를 이용하여 서버의 파일을 선택합니다.";

	/**
	 * The Korean half keeps the English word Use before the Korean for local file.
	 */
	public static String TEXT_UseLocalFile										= "Use LocalFile=Use 로컬 파일";

	/**
	 * CONNECTION_Using_SSL has a Korean half, and CONNECTION_Using_SSH near the end does not.
	 */
	public static String CONNECTION_Using_SSL									= "Use SSL=SSL 사용";

	public static String BUTTON_USE_FIRST_ROW_TO_COLUMN							= "Use the first row of the file as a column=파일의 첫 번째 행을 컬럼으로 사용";

	/**
	 * TAB_Used_Objects and TOOLTIP_Used_Objects differ in English by the plural s and in Korean by
	 * whether Object is written in Latin letters.
	 */
	public static String TAB_Used_Objects										= "Used Object=사용 Object";

	public static String TOOLTIP_Used_Objects									= "Used Objects=사용 오브젝트";

	public static String TEXT_Used_page											= "Used Pages=사용된 페이지수";

	public static String LABEL_USED_RATIO										= "Used Ratio=사용률";

	public static String LABEL_USED_SPACE										= "Used Space=사용크기";

	public static String POPUP_USEFUL											= "Useful=편의 기능";

	/**
	 * This field has a Korean half, while LICENSE_User near the end has the same English text and
	 * an empty one.
	 */
	public static String LABEL_USER												= "User=사용자";

	public static String MESSAGE_User_Canceled									= "User cancel=사용자 취소";

	/**
	 * The USER_ID messages below write the column name the same way in both halves, and
	 * TEXT_UserIDDesc2 puts it in parentheses beside the Korean word for user ID.
	 */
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

	/**
	 * VCAT stays unchanged in both halves.
	 */
	public static String EXCEPTION_CreateStorageGroupDialog_2					= "VCAT is not valid.=VCAT 정보가 올바르지 않습니다.";

	public static String TEXT_EditorSplit_Vertical								= "Vertical=세로";

	public static String PROGRESS_Query_for_show_data							= "Viewing Show Data=데이터 조회중";

	public static String EXCEPTION_CreateStorageGroupDialog_1					= "Volumes name is not valid.=생성될 Volumes 값이 올바르지 않습니다.";

	/**
	 * TEXT_Total_WaitCount and TEXT_Total_WaitElapsed have Korean halves, while
	 * TEXT_Total_AvgWaitElapsed and TEXT_Total_MaxWaitElapsed near the end have English only.
	 */
	public static String TEXT_Total_WaitCount									= "Wait Count=대기 발생 횟수";

	public static String TEXT_Total_WaitElapsed									= "Wait Elapsed=총 대기 시간";

	public static String TEXT_EventWaited										= "Wait Event=대기 이벤트";

	/**
	 * TEXT_WaitEventAnalyzer and TEXT_WaitEventList keep Wait Event in Latin letters in Korean,
	 * while TEXT_EventWaited renders it in Korean.
	 */
	public static String TEXT_WaitEventAnalyzer									= "Wait Event Analysis=Wait Event 분석";

	public static String TEXT_WaitEventList										= "Wait Event List=발생한 Wait Event 목록";

	public static String LABEL_Warning											= "Warning=경고";

	/**
	 * The Korean half is split over three lines with "\n" while the English half is a single line;
	 * a change to one half's wording does not adjust the other's breaks.
	 */
	public static String TEXT_UserIDDesc2										= "When you add a user, the columns except the USER_ID column are set to the default values set in the table.=사용자를 추가할 경우 사용자아이디(USER_ID) 컬럼을 제외한\n나머지 컬럼들은 테이블에 설정된 기본 값으로 \n설정됩니다.";

	/**
	 * This field has a Korean half, while MESSAGE_Confirm_Connection_Reset and
	 * MESSAGE_Confirm_Connection_Reset_1 near the end have only English halves, so a Korean locale
	 * shows the three disconnect texts in two languages.
	 */
	public static String MESSAGE_Confirm_Connection_Reset_2						= "When you disconnect, the task pane is assigned a different connection.=연결 해제 후, 해제된 연결을 사용하는 작업창들은 다른 연결이 할당됩니다.";

	/**
	 * The English half writes SQLID, while the Korean half writes SQL_ID.
	 */
	public static String TOOLTIP_IgnoreConditionBySQLID							= "When you enter a SQLID search condition, other conditions are ignored.=SQL_ID 검색 조건 입력 시 다른 조회 조건은 무시됩니다.";

	/**
	 * This field has a Korean half, while DIALOG_Where_Clause_Input near the end has the same
	 * English text and an empty one.
	 */
	public static String LABEL_WHERE_CLAUSE										= "Where Clause=Where구문";

	public static String TEXT_WITH_BOM											= "with BOM=with BOM";

	public static String TOOLTIP_WITH_Optional									= "WITH(Optional)=WITH(선택)";

	public static String LABEL_WORKLOAD											= "Workload=워크로드";

	public static String GROUP_WORKLOAD_LIST									= "Workload list=워크로드 목록";

	/**
	 * TEXT_SQLWorkspace and TEXT_WorkspaceName share the same Korean half, so in a Korean locale
	 * the two fields hold equal strings.
	 */
	public static String TEXT_SQLWorkspace										= "Workspace=워크스페이스";

	public static String DIALOG_Workspace_Open_Error1							= "Workspace and other files can not be opened at the same time.=워크스페이스 파일과 다른 파일을 동시에 열 수 없습니다.";

	public static String TEXT_WorkspaceName										= "Workspace Name=워크스페이스";

	public static String TEXT_WorkspaceNameMustSpecified						= "Workspace name must be specified=워크스페이스 이름은 반드시 입력해야합니다.";

	public static String PROGRESS_Now_File_Writing								= "Writing to file=파일에 쓰는 중";

	/**
	 * The English half is only XML File, while the Korean half adds that it is the server's XML
	 * file information.
	 */
	public static String GROUP_Server_XML_File_Info								= "XML File=서버 XML 파일 정보";

	public static String LABEL_XML_File_Name									= "XML File Name=XML 파일 이름";

	/**
	 * The Korean half ends with a space after the word for path, and LABEL_XML_File_Name above has
	 * none.
	 */
	public static String LABEL_XML_File_Path									= "XML File Path=XML 파일 경로 ";

	public static String GROUP_XMLPARSE_Option									= "XMLPARSE Option=XMLPARSE 옵션";

	public static String GROUP_XMLVALIDATE_Option								= "XMLVALIDATE Option=XMLVALIDATE 옵션";

	public static String LABEL_XPLAN											= "XPlan=XPlan";

	/**
	 * Each half has two lines: the entered address cannot be reached, then the advice to contact
	 * the administrator.
	 */
	public static String MESSAGE_ConnectComposite_1								= "You can not access the database of the address you entered.\nPlease contact the administrator.=입력하신 주소의 데이터베이스에는 접속할 수 없습니다.\n관리자에게 문의 바랍니다.";

	/**
	 * The English half is one short sentence, while the Korean half runs over three lines and
	 * names NGLS.RMICMD, which the English half does not mention.
	 */
	public static String MESSAGE_DDLGenAction_0									= "Invalid Function.=현재 Database 에 NGLS.RMICMD 가 설치되지 않았을 경우, \n이 기능을 사용할 수 없습니다. \n- 기술지원 담당자에게 문의 바랍니다.";

	// Texts without a translation yet: the half after '=' is empty, so every language shows the
	// English half.
	public static String BUTTON_APPLY_SQL = "Apply SQL=";
	public static String BUTTON_AUTO_DETECTION = "Auto Detect=";
	public static String BUTTON_Apply = "Apply=";
	public static String BUTTON_CLEAR = "Clear=";
	public static String BUTTON_CLIPBOARD = "Clipboard=";
	public static String BUTTON_CLOSE = "Close=";
	public static String BUTTON_COLUMNS = "Columns=";
	/**
	 * BUTTON_COMMIT and DIALOG_Confirm_Commit have empty Korean halves while
	 * DIALOG_Confirm_Rollback above has one, so a Korean locale asks about rollback in Korean and
	 * about commit in English.
	 */
	public static String BUTTON_COMMIT = "Commit=";
	/**
	 * CSV also appears in LABEL_SAVE_CSV, TOOLTIP_Save_To_CSV and the two Export To CSV fields,
	 * and only the export fields have Korean halves.
	 */
	public static String BUTTON_CSV = "CSV=";
	public static String BUTTON_DO_NOT_SHOW_AGAIN = "Do not show again=";
	/**
	 * BUTTON_EXECUTE_EACH_SQL and DIALOG_EXECUTE_EACH_SQL describe the same choice in different
	 * English words, and only the DIALOG_ field has a Korean half.
	 */
	public static String BUTTON_EXECUTE_EACH_SQL = "Execute Each SQL=";
	public static String BUTTON_INSERT_STATEMENT = "Insert Statement=";
	/**
	 * TOOLTIP_LINK_WITH_SQL near the end spells out the same link at greater length, also with no
	 * Korean half.
	 */
	public static String BUTTON_LINK_WITH_SQL = "Link with SQL=";
	public static String BUTTON_RUNSTATS = "Run Runstats=";
	public static String BUTTON_SQL_COMPARATIVE_ANALYSIS = "SQL Comparative Analysis=";
	public static String BUTTON_USE_SQL_ASSISTANT = "Use SQL Assistant=";
	public static String CHART_FS_Used = "File System Usage=";
	public static String CHART_SCHEMA_Object_Count = "Object Count by Schema=";
	/**
	 * COLUMN_AUTHORIZATION and LABEL_AUTHORIZATION hold the same text and, with empty Korean
	 * halves, stay equal in every locale.
	 */
	public static String COLUMN_AUTHORIZATION = "Authorization=";
	public static String COLUMN_BLOCKING_SESSION_STATUS = "Blocking Session Status=";
	public static String COLUMN_CHECK = "Check=";
	public static String COLUMN_DATA_TYPE = "Data Type=";
	/**
	 * For an upper-case name such as INST_ID, an empty Korean half gives the same visible result
	 * as repeating the name after the "=", as COLUMN_PARENT_SID does. Either way a Korean locale
	 * shows the name itself.
	 */
	public static String COLUMN_INST_ID = "INST_ID=";
	public static String COLUMN_LENGTH = "Length=";
	public static String COLUMN_LINE = "Line=";
	public static String COLUMN_LOAD_COLUMN = "Load Column=";
	public static String COLUMN_LOCK_TYPE = "Lock Type=";
	public static String COLUMN_LOCK_WAIT_DEPTH = "Lock Wait Depth=";
	public static String COLUMN_LOGON_TIME = "Logon Time=";
	public static String COLUMN_Latest_Connect = "Latest Connection=";
	public static String COLUMN_MODULE = "Module=";
	public static String COLUMN_NULL = "Null=";
	/**
	 * The "#" in the four Row Wait names is plain text. Only "=" is special to localize.
	 */
	public static String COLUMN_ROW_WAIT_BLOCK_NUM = "Row Wait Block#=";
	public static String COLUMN_ROW_WAIT_FILE_NUM = "Row Wait File#=";
	public static String COLUMN_ROW_WAIT_OBJ_NUM = "Row Wait Object#=";
	public static String COLUMN_ROW_WAIT_ROW_NUM = "Row Wait Row#=";
	public static String COLUMN_SCALE = "Scale=";
	public static String COLUMN_SECONDS_IN_WAIT = "Seconds in Wait=";
	public static String COLUMN_SERIAL_NUM = "Serial#=";
	public static String COLUMN_SERVER_NAME = "Server Name=";
	public static String COLUMN_SID = "SID=";
	/**
	 * The four COMBO_AUTOCOMMIT_ modes share their names with TOOLTIP_AUTO_COMMIT_ALL,
	 * TOOLTIP_AUTO_COMMIT_SQL, TOOLTIP_AUTO_COMMIT_NONE and TOOLTIP_AUTO_COMMIT_SQL_ON. The first
	 * two tooltips have Korean halves, and the last two do not.
	 */
	public static String COMBO_AUTOCOMMIT_ALL = "Auto Commit (All)=";
	public static String COMBO_AUTOCOMMIT_NONE = "Manual Commit=";
	public static String COMBO_AUTOCOMMIT_SQL = "Auto Commit (Each SQL)=";
	public static String COMBO_AUTOCOMMIT_SQL_ON = "Auto Commit (Each SQL, On)=";
	public static String CONNECTION_Base_Color = "Base Color=";
	public static String CONNECTION_Change_Password = "Change Password=";
	/**
	 * CONNECTION_IP_ADDRESS and CONNECTION_IP_PORT read IP Address and Port, while the
	 * alternate-server fields above have Korean halves.
	 */
	public static String CONNECTION_IP_ADDRESS = "IP Address=";
	public static String CONNECTION_IP_PORT = "Port=";
	public static String CONNECTION_Using_HADR = "Use HADR=";
	public static String CONNECTION_Using_SSH = "Use SSH Tunnel=";
	public static String DIALOG_CREATE_CONNECTION = "Connecting=";
	/**
	 * DIALOG_CREATE_DATABASE, DIALOG_CREATE_TABLESPACE, DIALOG_CREATE_TABLE_Similar_Object and
	 * DIALOG_Create_Sequence have empty Korean halves, unlike the Alter titles. In a Korean locale
	 * the Create titles therefore read in English and the Alter titles in Korean.
	 */
	public static String DIALOG_CREATE_DATABASE = "Create Database=";
	public static String DIALOG_CREATE_TABLESPACE = "Create Tablespace=";
	public static String DIALOG_CREATE_TABLE_Similar_Object = "Create Table Like Object=";
	public static String DIALOG_Change_Database_Error = "Database Change Error=";
	public static String DIALOG_Confirm = "Confirm=";
	public static String DIALOG_Confirm_Commit = "Do you want to commit?=";
	public static String DIALOG_Connection = "Connection=";
	public static String DIALOG_Create_Sequence = "Create Sequence=";
	public static String DIALOG_DDL_Information = "DDL=";
	public static String DIALOG_Dialog = "Dialog=";
	/**
	 * This is the short English text beside MESSAGE_ERROR_LICENSE_INFO, which has a Korean half.
	 */
	public static String DIALOG_Error_LICENSE_INFO = "License Error=";
	/**
	 * It uses the same English term as MESSAGE_Error_Insufficitent_Memory further down, but the
	 * two fields are independent.
	 */
	public static String DIALOG_Insufficitent_Memory = "Insufficient Memory=";
	public static String DIALOG_Internal_Error = "Internal Error=";
	public static String DIALOG_Internal_Exception = "Internal Exception=";
	/**
	 * DIALOG_LICENSE_APPLYDATE and DIALOG_LICENSE_EXPIREDATE sit with the other DIALOG_LICENSE_
	 * fields. Among those, DIALOG_LICENSE_DESCRIPTION has a Korean half and these two do not.
	 */
	public static String DIALOG_LICENSE_APPLYDATE = "Applied Date=";
	public static String DIALOG_LICENSE_APPLY_CONFIRM = "Do you want to apply the license?=";
	/**
	 * Two lines: the license has been applied, then the request to restart.
	 */
	public static String DIALOG_LICENSE_APPLY_RESTART = "The license has been applied.\nPlease restart the program.=";
	public static String DIALOG_LICENSE_CUSTOMER = "Customer=";
	public static String DIALOG_LICENSE_EXPIREDATE = "Expire Date=";
	public static String DIALOG_LICENSE_INCORRECT_PHASE = "The license serial is not correct.=";
	public static String DIALOG_LICENSE_SERIAL = "License Serial=";
	public static String DIALOG_LICENSE_UPDATE = "License Registration=";
	public static String DIALOG_Main = "Main=";
	public static String DIALOG_RUNNER_SESSION_KILLED = "The session has been terminated=";
	public static String DIALOG_Save_Resource = "Save Resource=";
	public static String DIALOG_Show_Reorg_Command = "Show Reorg Command=";
	public static String DIALOG_Show_Runstats_command = "Show Runstats Command=";
	public static String DIALOG_Skew_Check = "Skew Check=";
	public static String DIALOG_Source = "Source=";
	public static String DIALOG_TEMPORARY_LICENSE = "You are using a temporary license.=";
	public static String DIALOG_TRIAL_LICENSE = "You are using a trial license.=";
	public static String DIALOG_WARNING_ResultAllFetch = "Fetching all rows of the result can take a long time and use a lot of memory.\nDo you want to continue?=";
	public static String DIALOG_Where_Clause_Input = "Where Clause=";
	public static String EXCEPTION_AlterDatabaseDialog_0 = "Enter at least one option to change.=";
	public static String EXCEPTION_ConnectionInfoMSSQL_0 = "Unable to connect to MSSQL. Does not have permission.=";
	public static String EXCEPTION_ConnectionInfoPOSTGRES_0 = "Unable to connect to PostgreSQL. Does not have permission.=";
	public static String EXCEPTION_ConnectionInfoTIBERO_0 = "Unable to connect to Tibero. Does not have permission.=";
	public static String EXCEPTION_CreateDatabaseDialog_0 = "Enter the database name.=";
	public static String EXCEPTION_CreateTableDialog_4 = "Enter the database of the tablespace.=";
	public static String EXCEPTION_CreateTablespaceDialog_1 = "NUMPARTS must be a number from 0 to 254.=";
	public static String EXCEPTION_Error_Input_Values = "The input values are not valid.=";
	public static String EXCEPTION_ExplainSqlForZOS_1 = "The package was not bound with EXPLAIN(YES).=";
	public static String EXCEPTION_ExplainSqlForZOS_2 = "The owner of the plan table was not found.=";
	public static String EXCEPTION_ExplainSqlForZOS_3 = "The plan table does not exist.=";
	public static String EXCEPTION_Explain_Canceled = "Explain was canceled.=";
	public static String EXCEPTION_GrantDatabaseDialog_0 = "Enter the database name.=";
	public static String EXCEPTION_License_is_null = "No license information.=";
	public static String EXCEPTION_No_Input = "Nothing was entered.=";
	public static String EXCEPTION_ShowDataAction_0 = "The schema or name of the object is missing.=";
	public static String GROUP_AUTHORIZATION_LIST = "Authorization List=";
	public static String GROUP_Column_Distribution_statistics = "Column Distribution Statistics=";
	public static String GROUP_Column_List = "Column List=";
	public static String GROUP_Column_Statistics = "Column Statistics=";
	public static String GROUP_Create_Sequence_Options = "Create Sequence Options=";
	public static String GROUP_DATA_COPY = "Data Copy=";
	public static String GROUP_DATE_FORMAT = "Date Format=";
	public static String GROUP_DDL_Statement = "DDL Statement=";
	public static String GROUP_Database_Partition_Clause = "Database Partition Clause=";
	public static String GROUP_Detail_Format = "Detail Format=";
	public static String GROUP_Details = "Details=";
	public static String GROUP_Distribution_Column = "Distribution Column=";
	public static String GROUP_FILE_WRITE_LINE_SEPA = "Line Separator for Writing Files=";
	public static String GROUP_INPUT_TAB_TITLE_PREFIX = "Input Tab Title Prefix=";
	public static String GROUP_ITEMS = "Items=";
	public static String GROUP_Local_File_Info = "Local File Information=";
	public static String GROUP_MDC_Table_Clause = "MDC Table Clause=";
	public static String GROUP_Method_Option = "Method Option=";
	public static String GROUP_PROGRESS_BAR_SETTING = "Progress Bar=";
	public static String GROUP_ROLE_LIST = "Role List=";
	public static String GROUP_SAVE_FORMAT = "Save Format=";
	public static String GROUP_SCHEMA_LIST = "Schema List=";
	public static String GROUP_SEQUENCE_LIST = "Sequence List=";
	public static String GROUP_SERVER_LIST = "Server List=";
	public static String GROUP_SQL_ASSISTANT_OPT = "SQL Assistant Options=";
	public static String GROUP_SQL_EXEC_OPT = "SQL Execution Options=";
	public static String GROUP_Server_File_Info = "Server File Information=";
	public static String GROUP_Server_Lob_File_Info = "Server LOB File Information=";
	public static String GROUP_Source_Data_Column_Info = "Source Data Columns=";
	public static String GROUP_TARGET_TABLE_SETTING = "Target Table=";
	public static String GROUP_Target_Table_Column_Info = "Target Table Columns=";
	public static String ITEM_SQL_COUNT = "SQL Count=";
	public static String ITEM_SQL_CPUTIME = "SQL CPU Time=";
	public static String ITEM_SQL_DISKIO = "SQL Disk I/O=";
	public static String ITEM_SQL_ELAPSED = "SQL Elapsed Time=";
	public static String ITEM_TOTAL_CPU = "Total CPU=";
	public static String ITEM_TOTAL_DISK = "Total Disk I/O=";
	public static String LABEL_ALT_SHORTCUT = "Alt Shortcuts=";
	public static String LABEL_ATTRIBUTE = "Attribute=";
	public static String LABEL_AUTHORIZATION = "Authorization=";
	public static String LABEL_CANCEL = "Cancel=";
	public static String LABEL_CAPTURE = "Data Capture=";
	public static String LABEL_COLUMN = "Column=";
	public static String LABEL_COMPLETED = "Completed=";
	public static String LABEL_CONNECTION = "Connection=";
	public static String LABEL_CONNECTIONNAME = "Connection Name=";
	public static String LABEL_CONNECTION_PROPERTIES = "Connection Properties=";
	public static String LABEL_CONTAINER = "Container=";
	public static String LABEL_COPY = "Copy=";
	public static String LABEL_COST = "Cost=";
	public static String LABEL_COUNT = "Count=";
	public static String LABEL_Cardinality = "Cardinality=";
	public static String LABEL_CreateDatabaseDialog_4 = "AS TEMP=";
	public static String LABEL_DATABASE = "Database=";
	public static String LABEL_DATAFILE = "Data File=";
	public static String LABEL_DATANOTFOUND = "Data Not Found=";
	public static String LABEL_DBPROD = "Database=";
	public static String LABEL_DEFAULT = "Default=";
	public static String LABEL_DELETE = "Delete=";
	public static String LABEL_DELETEDATA = "Delete Data=";
	public static String LABEL_DISCONNECTION = "Disconnect=";
	public static String LABEL_Delimiter = "Delimiter=";
	public static String LABEL_EXECUTE_MIGRATION = "Execute Migration=";
	public static String LABEL_FETCH_COUNT = "Fetch Count=";
	public static String LABEL_INSERTDATA = "Insert Data=";
	public static String LABEL_LOAD = "Load=";
	public static String LABEL_MIGRATION_DATA = "Migrate Data=";
	public static String LABEL_MIGRATION_OPTION = "Migration Option=";
	public static String LABEL_MIGRATION_OPTION_1 = "Insert the selected rows=";
	public static String LABEL_MIGRATION_OPTION_2 = "Insert all fetched rows=";
	public static String LABEL_MIGRATION_OPTION_3 = "Insert the result of the SQL=";
	public static String LABEL_MIGRATION_OPTION_4 = "Insert the result of the SQL=";
	public static String LABEL_NAME = "Name=";
	public static String LABEL_NEWCONNECTION = "New Connection=";
	public static String LABEL_NGLS6_DB = "DB=";
	public static String LABEL_OBJECT_INFORMATION = "Object Information=";
	public static String LABEL_REGISTER = "Register=";
	public static String LABEL_RESULT = "Result=";
	public static String LABEL_ROLE = "Role=";
	public static String LABEL_ROWS = "Rows=";
	public static String LABEL_ResultAllFetch = "Fetch All Rows=";
	public static String LABEL_SAVE = "Save=";
	public static String LABEL_SAVEALL = "Save All=";
	public static String LABEL_SAVE_CSV = "Save as CSV=";
	public static String LABEL_SAVE_EXCEL = "Save as Excel=";
	public static String LABEL_SAVE_PASSWORD = "Save Password=";
	public static String LABEL_SAVE_WORKSPACE = "Save Workspace=";
	public static String LABEL_SCHEMA = "Schema=";
	public static String LABEL_SELECT_PATH = "Select Path=";
	public static String LABEL_SEQUENCE = "Sequence=";
	public static String LABEL_SERVER = "Server=";
	public static String LABEL_SETTING = "Settings=";
	public static String LABEL_SETTING_PARAMETERS = "Parameters=";
	public static String LABEL_SHORTCUT_INFO = "Shortcut Keys=";
	public static String LABEL_SHOW_COMMAND = "Show Command=";
	public static String LABEL_SHOW_SQL = "Show SQL=";
	public static String LABEL_SHOW_STATEMENT = "Show Statement=";
	public static String LABEL_SIZE = "Size=";
	public static String LABEL_SKEW_INFORMATION = "Skew Information=";
	public static String LABEL_SPECIFIC_NAME = "Specific Name=";
	public static String LABEL_SQLFORMAT = "SQL Format=";
	public static String LABEL_SSH_PrivateKey = "SSH Private Key=";
	public static String LABEL_Show_NL = "Show Line Breaks=";
	public static String LABEL_Specfiy_Volume_Name = "Specify Volume Names=";
	public static String LABEL_TOTAL_ROW_COUNT = "Total Row Count=";
	public static String LABEL_TotalRowCount = "Total Row Count=";
	public static String LABEL_USER_ROLE = "User Role=";
	public static String LABEL_USER_SHORTCUT = "User Shortcuts=";
	public static String LICENSE_DAY = " days=";
	public static String LICENSE_User = "User=";
	public static String MESSAGE_BUSY_CONNECTION_TRY_AGAIN = "The connection is busy. Please try again later.=";
	public static String MESSAGE_BUSY_CONNECTION_USE_OTHER = "The connection is busy running another task.\nPlease use another connection.=";
	public static String MESSAGE_CAN_NOT_USE_TITLE = "A name can not start with '*'.=";
	public static String MESSAGE_CHECK_FAILED_SQL = "Some SQL statements failed.\nDo you want to check the failed SQL?=";
	public static String MESSAGE_CHECK_THE_LIST = "Check the items in the list.=";
	public static String MESSAGE_COMMENT_HAS_BEEN_APPLIED_SUCESSFULLY = "The comment has been applied successfully.=";
	public static String MESSAGE_COMMENT_STATEMENT_EXECUTING_WAS_FAIL = "Failed to execute the Comment statement.=";
	public static String MESSAGE_CONFIRM_EXPORT_FROM_WORKSPACE = "The workspace is saved before it is exported.\nDo you want to continue?=";
	public static String MESSAGE_CONFIRM_SAVE_SQL_DURING_IMPORT = "Do you want to save the SQL generated during the import?=";
	public static String MESSAGE_CREATING_CONNECTION = "Creating connections=";
	public static String MESSAGE_Cancel_Save_File = "Do you want to cancel saving the file?=";
	public static String MESSAGE_CatalogObjectComposite_0 = "Column information could not be collected.=";
	public static String MESSAGE_CatalogObjectComposite_1 = "No column information for the object.=";
	public static String MESSAGE_CatalogShowDataComposite_2 = "Column information could not be collected.\nUpdate/Delete is not available.=";
	public static String MESSAGE_CatalogShowDataComposite_4 = "A row that has already been modified can not be changed again.\nRefresh the data first.=";
	public static String MESSAGE_CatalogShowDataComposite_5 = "A row that has already been deleted can not be changed.\nRefresh the data first.=";
	public static String MESSAGE_CatalogShowDataComposite_6 = "The change has been applied.\nDo you want to refresh the data?=";
	public static String MESSAGE_ChangePasswordDialog_1 = "Enter the new password.=";
	public static String MESSAGE_ChangePasswordDialog_2 = "Enter the current password.=";
	public static String MESSAGE_Change_Schema_Error = "Schema Change Error=";
	public static String MESSAGE_Complete_Data_Transfer = "The data has been transferred to Excel.=";
	public static String MESSAGE_Completed_InsertSQL = "Insert completed=";
	public static String MESSAGE_Completed_Saved = "Saved.=";
	public static String MESSAGE_Completed_file_Saved = "The file has been saved.=";
	public static String MESSAGE_Confirm_Apply_MultiRows = "The change applies to several rows.\nDo you want to continue?=";
	public static String MESSAGE_Confirm_Close = "Do you want to close?=";
	public static String MESSAGE_Confirm_Connection_Reset = "Do you want to disconnect?=";
	public static String MESSAGE_Confirm_Connection_Reset_1 = "Uncommitted work on this connection is rolled back.\n=";
	public static String MESSAGE_Confirm_NotEnoughMemory_KeepGoing = "There may not be enough memory.\nDo you want to continue?=";
	public static String MESSAGE_DATA_IS_NOT_FOUND_FROM_EXCEL_FILE = "No data was found in the Excel file.=";
	public static String MESSAGE_DELELTE_CONNECTION_HISTORY = "Do you want to delete the selected connection history?=";
	public static String MESSAGE_DELIMITER_IS_NOT_DESIGNATED = "The delimiter is not specified.=";
	public static String MESSAGE_DO_YOU_WANT_TO_APPLY_COMMENT_ENTERED = "Do you want to apply the comment entered?=";
	public static String MESSAGE_DO_YOU_WANT_TO_APPLY_SQL_ENTERED = "Do you want to apply the SQL entered?=";
	public static String MESSAGE_DataNotFound = "Data not found.=";
	public static String MESSAGE_Data_Not_Found_Add_Data = "No data was found.\nDo you want to add data?=";
	public static String MESSAGE_Disable_Function_bySecurity = "This function is disabled by the security policy.=";
	public static String MESSAGE_Drop_Object = "Do you want to drop the object?=";
	public static String MESSAGE_Error_Angelus_Activate = "Failed to activate the program.=";
	public static String MESSAGE_Error_Insufficitent_Memory = "There is not enough memory.=";
	public static String MESSAGE_Error_Runner_Tracing = "An error occurred while tracing the SQL.=";
	public static String MESSAGE_FILE_PATH_IS_NOT_DESIGNATED = "The file path is not specified.=";
	public static String MESSAGE_FUNCTION_DATA_NOT_FOUND = "No function was found.=";
	public static String MESSAGE_Failed_gathering_Column_Information = "Failed to gather the column information.=";
	public static String MESSAGE_GENERATE_INSERT_PROGRESS = "Generating INSERT statements=";
	public static String MESSAGE_INDEX_DATA_NOT_FOUND = "No index was found.=";
	public static String MESSAGE_Internal_Exception = "An internal error occurred.=";
	public static String MESSAGE_Isolation_UR_byCustomer = "This connection runs with isolation level UR (Uncommitted Read).=";
	public static String MESSAGE_LicenseInfo_1 = "The license expires soon.=";
	public static String MESSAGE_LoadDialog_1 = "The data is loaded into the table.=";
	public static String MESSAGE_Load_Completed = "Load is complete.=";
	public static String MESSAGE_Loading = "Loading=";
	public static String MESSAGE_MIGRATION_BACKGROUND = "Data migration runs in the background.=";
	public static String MESSAGE_MIGRATION_DATA_PROGRESS = "Migrating data=";
	public static String MESSAGE_Migrate_Fail_Source_Object = "Data migration failed: the source object could not be read.=";
	public static String MESSAGE_Migrate_Fail_Target_DB = "Data migration failed: the target database could not be connected.=";
	public static String MESSAGE_Migrate_Fail_Target_Object = "Data migration failed: the target object could not be found.=";
	public static String MESSAGE_Migrate_Internal_Error = "Data migration failed with an internal error.=";
	public static String MESSAGE_NICKNAME_DATA_NOT_FOUND = "No nickname was found.=";
	public static String MESSAGE_NOTSET_NGLS_UDUMP = "The trace directory is not set.=";
	public static String MESSAGE_NOT_AVAILABLE_IBATIS_IN_SQLITERATOR = "iBATIS SQL can not be used in the SQL Iterator.=";
	public static String MESSAGE_NOT_DB_Connection = "There is no database connection.=";
	public static String MESSAGE_NO_CONNECTION_ADD_CONNECTION = "There is no connection. Add a connection.=";
	public static String MESSAGE_NO_DATA_SELECTED = "No data is selected.=";
	public static String MESSAGE_NO_PARAM_VALUE_ADDED = "No parameter value has been added.=";
	public static String MESSAGE_NO_SETTING_OF_SHEET_FOR_IMPORT = "No sheet is set for the import.=";
	public static String MESSAGE_Navigation_ID_Null = "The navigation ID is missing.=";
	public static String MESSAGE_NotEnoughMemory = "Fetching more rows may run out of memory.=";
	public static String MESSAGE_Not_Appropriate_Input_Value = "The input value is not valid.=";
	public static String MESSAGE_Not_Explain_SQL = "There is no SQL to explain.=";
	public static String MESSAGE_Not_Normal_processing = "The operation did not complete normally.=";
	public static String MESSAGE_Not_Receive_Column_Info = "Failed to receive the column information.=";
	public static String MESSAGE_Not_Receive_Informaction = "Failed to receive the information.=";
	public static String MESSAGE_Not_Selected_Local_File_Name = "Enter the local file name.=";
	public static String MESSAGE_Not_Selected_Local_File_Path = "Select the local file path.=";
	public static String MESSAGE_PACKAGE_DATA_NOT_FOUND = "No package was found.=";
	public static String MESSAGE_PROCEDURE_DATA_NOT_FOUND = "No procedure was found.=";
	public static String MESSAGE_Processed_Data = "Data processed=";
	public static String MESSAGE_ROLE_DATA_NOT_FOUND = "No role was found.=";
	public static String MESSAGE_Referencing_File = "The file is in use by another program.=";
	public static String MESSAGE_RunstatsOptionDialog_1 = "Runstats is run for the selected tables.=";
	public static String MESSAGE_Runstats_Completed = "Runstats is complete.=";
	public static String MESSAGE_Runstats_error = "Runstats failed.=";
	public static String MESSAGE_SCHEMA_DATA_NOT_FOUND = "No schema was found.=";
	public static String MESSAGE_SEQUENCE_DATA_NOT_FOUND = "No sequence was found.=";
	public static String MESSAGE_SERVER_DATA_NOT_FOUND = "No server was found.=";
	public static String MESSAGE_SQL_BGJob_Cancel = "SQL is still running in the background.\nDo you want to cancel it and close?=";
	public static String MESSAGE_SaveToExcel_3 = "The SQL is too long for an Excel cell.\nDo you want to save it as a text file?=";
	public static String MESSAGE_SaveToExcel_4 = "There is not enough memory to transfer the data to Excel.=";
	public static String MESSAGE_Save_Fail = "Failed to save.=";
	public static String MESSAGE_Selected_Index_Option = "Select an option to change.=";
	public static String MESSAGE_Selected_Option = "Select an option.=";
	public static String MESSAGE_Selected_Tablespace_Option = "Select a tablespace option to change.=";
	public static String MESSAGE_ShowDataModifyDialog_1 = "Failed to receive the user authority.=";
	public static String MESSAGE_TABLESPACE_DATA_NOT_FOUND = "No tablespace was found.=";
	public static String MESSAGE_TABLE_DATA_NOT_FOUND = "No table was found.=";
	public static String MESSAGE_Total_Memory = "Total memory : =";
	public static String MESSAGE_Usable_Memory_Ratio = "Usable memory : =";
	public static String MESSAGE_VIEW_DATA_NOT_FOUND = "No view was found.=";
	public static String MESSAGE_WARNING_EXPLAIN_ACTIVE_LOG = "Explain writes to the database log.\nOn a busy database, check the active log space first.=";
	public static String MESSAGE_WORKLOAD_DATA_NOT_FOUND = "No workload was found.=";
	public static String MESSAGE_WSKP_OPEN_WARNING_ANOTHER_DBMS = "The workspace was saved with a different kind of database, so its results are not shown.=";
	public static String POPUP_Char_Delimiter_Setting = "Character Delimiter Setting=";
	public static String POPUP_Close_Result = "Close Result=";
	public static String POPUP_Close_Result_All = "Close All Results=";
	public static String POPUP_Close_Result_Others = "Close Other Results=";
	public static String POPUP_Collapse = "Collapse=";
	public static String POPUP_Collapse_ALL = "Collapse All=";
	public static String POPUP_Index_Catalog = "Index Catalog=";
	public static String POPUP_MULTISORT = "Multi Sort=";
	public static String POPUP_Modify_SQL = "Modify SQL=";
	public static String POPUP_RecursiveSQL = "Show Recursive SQL=";
	public static String POPUP_Row_Detail = "Row Detail=";
	public static String POPUP_SELECTALL = "Select All=";
	public static String POPUP_SELECTCOLUMN = "Select Column=";
	public static String POPUP_SQL_Simple_Plan = "Simple Plan=";
	public static String POPUP_Save_AS = "Save As=";
	public static String POPUP_With_Save_SQL = "Save with SQL=";
	public static String PROGRESS_CatalogShowDataComposite_1 = "Column information not found. Update/Delete is not available.=";
	public static String PROGRESS_CatalogShowDataComposite_3 = "Modifiable information not found. Update/Delete is not available.=";
	public static String PROGRESS_CatalogShowDataComposite_4 = "The object can not be modified.=";
	public static String PROGRESS_ExplainDetailIndexComposite_1 = "Index column information not found.=";
	public static String PROGRESS_ExplainDetailStatementCostComposite_0 = "Statement cost information not found.=";
	public static String PROGRESS_ExplainDetail_0 = "Column distribution information not found.=";
	public static String PROGRESS_Explain_Executing = "Running Explain=";
	public static String PROGRESS_GET_TOTAL_COUNT = "Counting the total rows...=";
	public static String PROGRESS_Get_Result_Set = "Fetching the result set=";
	public static String PROGRESS_Input_SQL_Running = "Running the SQL...=";
	public static String PROGRESS_Migrate_Executing = "Migrating=";
	public static String PROGRESS_Now_Altering = "Altering=";
	public static String PROGRESS_Now_Creating = "Creating=";
	public static String PROGRESS_Now_Dropping = "Dropping=";
	public static String PROGRESS_SQL_Executing = "Running SQL=";
	public static String PROGRESS_Save_To_Excel = "Saving to Excel=";
	public static String PROGRESS_ShowDataModifyDialog_0 = "Unable to collect modifiable information=";
	public static String RESULT_Failed_authenticate_DisConnected = "Authentication failed. Disconnected.=";
	public static String SHORTCUT_TEXT_COLUMNASSIST = "Column Assist=";
	public static String SHORTCUT_TEXT_CUT = "Cut=";
	public static String SHORTCUT_TEXT_HIDE_RESULT = "Show/Hide Result=";
	public static String SHORTCUT_TEXT_HOSTVARIABLES = "Host Variables=";
	public static String SHORTCUT_TEXT_REMARK = "Comment/Uncomment=";
	public static String SHORTCUT_TEXT_SAVE = "Save=";
	public static String SHORTCUT_TEXT_SELECT_IN_BRACKET_AREA = "Select Inside Brackets=";
	public static String SHORTCUT_TEXT_SIMPLEPLAN = "Simple Plan=";
	public static String SHORTCUT_TEXT_SIMPLEPLAN_ON_APPEND = "Simple Plan (Append Result)=";
	public static String SHORTCUT_TEXT_SQL_OUTLINE = "SQL Outline=";
	public static String TAB_CONSTRAINT = "Constraint=";
	public static String TAB_MDC_Table = "MDC Table=";
	public static String TAB_QueryTrace_Result = "Query Trace Result=";
	public static String TAB_Restrict_On_Drop = "Restrict on Drop=";
	public static String TAB_Rewrite_SQL = "Rewrite SQL=";
	public static String TAB_SHOW_DATA = "Show Data=";
	public static String TAB_SimplePlan = "Simple Plan=";
	public static String TEXT_ADD_CONNECTION = "Add Connection=";
	public static String TEXT_Add_Hint_Format = "Add Hint Format=";
	public static String TEXT_AnalyzeProcessing = "Analyzing...=";
	public static String TEXT_Apply_Text_Font = "Apply Text Font=";
	public static String TEXT_AreYouWantDelete = "Do you want to delete=";
	public static String TEXT_AreYouWantDeleteThese = "Do you want to delete the selected resources?=";
	public static String TEXT_Arguments = "Arguments=";
	public static String TEXT_Audit = "Audit=";
	public static String TEXT_AutoCommit = "Commit Mode=";
	public static String TEXT_Balance = "Balance=";
	public static String TEXT_BeforeShowData = "Preview=";
	public static String TEXT_BindValue = "Bind Value=";
	public static String TEXT_Block_Selection_Mode = "Block Selection Mode=";
	public static String TEXT_COMPLETED = "Completed=";
	public static String TEXT_CURRENT_ENCODING = "Current Encoding=";
	public static String TEXT_CURRENT_NEWLINE = "Current Line Separator=";
	public static String TEXT_CalculateDesc = "Sum, average, minimum and maximum of the selected numeric cells=";
	public static String TEXT_CanceledByUserRequest = "Canceled by user request.=";
	public static String TEXT_Character_Delimiter = "Character Delimiter=";
	public static String TEXT_Check_for_with_grant_option = "WITH GRANT OPTION=";
	public static String TEXT_Close_Project = "Close Project=";
	public static String TEXT_ClusterRatio = "Cluster Ratio=";
	public static String TEXT_CommitCount = "Commit Count=";
	public static String TEXT_ContextNotAvailable = "No context is available.=";
	public static String TEXT_DATA = "Data=";
	public static String TEXT_DATANOTFOUND = "Data not found.=";
	public static String TEXT_DATE = "Date=";
	public static String TEXT_DATE_TIME = "Date Time=";
	public static String TEXT_DatafileUsageByTablespace = "Data File Usage by Tablespace=";
	public static String TEXT_DateTimeFormat = "Date Time Format=";
	public static String TEXT_Detail_search = "Detailed Search=";
	public static String TEXT_GRANT_AUTHORIZATION_NAME = "Grantee=";
	public static String TEXT_GRANT_AUTHORIZATION_TYPE = "Grantee Type=";
	public static String TEXT_INVALID_LICENSE_REAPPLY = "The license is not valid. Please apply the license again.=";
	public static String TEXT_IP = "IP=";
	public static String TEXT_IndexReorgDesc = "Index Reorganization Check=";
	public static String TEXT_IndexReorgUsedSpaceDesc = "The space used by the index should be more than 50% of the space allocated for the index.=";
	public static String TEXT_InstanceID = "Instance ID=";
	public static String TEXT_LargeDataProcess = "Large Data=";
	public static String TEXT_Line_Utils = "Line Utilities=";
	public static String TEXT_MakeNewConnection = "Making a new connection...=";
	public static String TEXT_Memo = "Memo=";
	public static String TEXT_Message = "Message=";
	public static String TEXT_NEW_EDITOR = "New Editor=";
	public static String TEXT_NGLS6_AP = "AP=";
	public static String TEXT_NOTMATCHED_COLUMNS = "The columns of the source and the target do not match.=";
	public static String TEXT_NULL_Text = "NULL Text=";
	public static String TEXT_NameMustSpecified = "A name must be specified.=";
	public static String TEXT_NewCreate = "New=";
	public static String TEXT_NewFolder = "New Folder=";
	public static String TEXT_NewProject = "New Project=";
	public static String TEXT_NewSQLNote = "New SQL Note=";
	public static String TEXT_NewSQLWorkspace = "New SQL Workspace=";
	public static String TEXT_None_filter_applied = "No filter applied=";
	public static String TEXT_NotAvailable = "Not available=";
	public static String TEXT_NotSetCharDelimiter = "The character delimiter is not set.=";
	public static String TEXT_NullProcess = "NULL Handling=";
	public static String TEXT_ROWS_RETURND = "rows returned=";
	public static String TEXT_ReturndRows = " rows returned=";
	public static String TEXT_RowsSaved = "rows saved=";
	public static String TEXT_RunCount = "Run Count=";
	public static String TEXT_SAVE_WORK_REPORT = "Save Work Report=";
	public static String TEXT_SEARCH_TIME = "Search Time=";
	public static String TEXT_SORT = "Sort=";
	public static String TEXT_SQLComplete = "SQL completed=";
	public static String TEXT_SQLElapsed = "SQL elapsed=";
	public static String TEXT_SQLError = "SQL error=";
	public static String TEXT_SQLHelp = "SQL Help=";
	public static String TEXT_SQLListByWaitEvent = "SQL List by Wait Event=";
	public static String TEXT_SQLNotFound = "SQL not found=";
	public static String TEXT_Sash_Change = "Change Result Layout=";
	public static String TEXT_SaveTkprof = "Save Tkprof=";
	public static String TEXT_Setting_Plan_Table = "Plan Table Setting=";
	public static String TEXT_Setting_Xplan = "Xplan Setting=";
	public static String TEXT_TableReorgDesc = "Table Reorganization Check=";
	public static String TEXT_Total_AvgWaitElapsed = "Avg Wait Elapsed=";
	public static String TEXT_Total_MaxWaitElapsed = "Max Wait Elapsed=";
	public static String TEXT_WhereClauseInputDialog_0 = "Enter the Where clause (and Order by) for the data.=";
	public static String TITLE_ShowDataModifyDialog = "Modify Data=";
	public static String TOOLTIP_ADD_COMMENT = "Add Comment=";
	public static String TOOLTIP_ADD_PARAMETER_VALUE = "Add Parameter Value=";
	public static String TOOLTIP_AUTO_COMMIT_NONE = "Nothing is committed automatically.\nCommit or roll back manually.=";
	public static String TOOLTIP_AUTO_COMMIT_SQL_ON = "Each SQL is committed automatically when it succeeds.=";
	public static String TOOLTIP_Angelus_page = "Product web page=";
	public static String TOOLTIP_Append = "Add=";
	public static String TOOLTIP_Append_Result_Row = "Append results as rows=";
	public static String TOOLTIP_Append_Result_Tab = "Append results as tabs=";
	public static String TOOLTIP_Apply_Table_Font = "Apply the font to tables=";
	public static String TOOLTIP_Base_Color = "Base color of the connection=";
	public static String TOOLTIP_CONNECTION_LIST = "Connection List=";
	public static String TOOLTIP_CONSTRAINT = "Constraint=";
	public static String TOOLTIP_Child_Detail_Composite = "Details of the selected row=";
	public static String TOOLTIP_Click_Reverse_Columns_Index = "Click a column to reverse the sort order.=";
	public static String TOOLTIP_Column_Statistics_Option = "Column Statistics Options=";
	public static String TOOLTIP_Current_SQLID = "Current SQLID=";
	public static String TOOLTIP_Detail_Cost = "Detailed Cost=";
	public static String TOOLTIP_Detail_Sash = "Drag to resize the detail area=";
	public static String TOOLTIP_GO = "Search=";
	public static String TOOLTIP_Highlight_Marker = "Highlight Marker=";
	public static String TOOLTIP_IS_AVAILABLE = "Use=";
	public static String TOOLTIP_IterationCancel = "Cancel Iteration=";
	public static String TOOLTIP_LINK_WITH_SQL = "Link the parameters with the SQL=";
	public static String TOOLTIP_NEW_WORKSPACE = "New Workspace=";
	public static String TOOLTIP_NGLS6_ANALYZER = "Analyzer=";
	public static String TOOLTIP_Next_fetch = "Next Fetch=";
	public static String TOOLTIP_ONE_Delimiter = "Enter a single character as the delimiter.=";
	public static String TOOLTIP_PLAN_OPERATION_LAST = "Last step=";
	public static String TOOLTIP_PLAN_OPERATION_NEXT = "Next step=";
	public static String TOOLTIP_QUERY_VIEW_INPUT_NOT_SUPPORT_EXPLAN = "Enter SQL. Statements are separated by GO.\nExplain is not supported for this database.=";
	public static String TOOLTIP_RButton_RecursiveSQL = "Right-click to show or hide recursive SQL.=";
	public static String TOOLTIP_REMOVE_NEW_LINE = "Remove Line Breaks=";
	public static String TOOLTIP_RESET_CONNECTION = "Disconnect=";
	public static String TOOLTIP_Restrict_On_Drop = "Restrict on Drop=";
	public static String TOOLTIP_RightClick_Evaluate = "Right-click to evaluate the recommended index.=";
	public static String TOOLTIP_RightClick_Goto_Runner = "Right-click to open the DDL in the SQL runner.=";
	public static String TOOLTIP_RightClick_Index_Catalog = "Right-click to open the index in the Object Browser.=";
	public static String TOOLTIP_RightClick_ModifySQL = "Right-click to modify the SQL.=";
	public static String TOOLTIP_RightClick_ObjectCatalog = "Right-click to open the object in the Object Browser.=";
	public static String TOOLTIP_RightClick_UpdateRunstats = "Right-click to update the statistics.=";
	public static String TOOLTIP_SEARCH_SQLID = "Search SQL by SQL ID=";
	public static String TOOLTIP_SIMPLE_EXPLAIN = "Simple Explain (F7)=";
	public static String TOOLTIP_SQLEDITOR_INPUT = "Enter SQL. Statements are separated by the delimiter.=";
	public static String TOOLTIP_SSH_PrivateKey = "Private key file for the SSH connection=";
	public static String TOOLTIP_Save_Result = "Save Result=";
	public static String TOOLTIP_Save_To_CSV = "Save to CSV=";
	public static String TOOLTIP_Save_To_Excel = "Save to Excel=";
	public static String TOOLTIP_Sort_Save = "Save the order of the list=";
	public static String TOOLTIP_StmtCancel = "Cancel the running SQL=";
	public static String TOOLTIP_column_definition = "Column definition=";
	public static String TOOLTIP_default_clause = "DEFAULT clause=";

	static {
		localize();
	}

	/**
	 * Runs after every field initializer above. Splits each "English=Korean" value at its first
	 * '=' and keeps one half for the default locale: the Korean half when the language is Korean
	 * and that half is not empty, the English half otherwise. A value without '=' stays whole.
	 */
	private static void localize() {
		boolean korean = "ko".equals(Locale.getDefault().getLanguage());
		for (Field field : NLS_Constants.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() != String.class || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			try {
				String value = (String) field.get(null);
				int index = (value == null) ? -1 : value.indexOf('=');
				if (index < 0) {
					continue;
				}
				String translated = value.substring(index + 1);
				field.set(null, (korean && translated.length() > 0) ? translated : value.substring(0, index));
			}
			catch (IllegalAccessException e) {
				// every field here is public, so this does not happen
			}
		}
	}
}
