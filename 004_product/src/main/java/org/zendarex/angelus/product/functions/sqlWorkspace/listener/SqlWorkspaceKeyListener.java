/*
 * Maps keyboard shortcuts in the SQL workspace editor to SqlWorkspaceComposite actions. Each
 * handler switches on the VerifyEvent key code for one modifier combination. Some handlers pass
 * unmatched keys to the inherited textKeyManager, but only if it exists and the event has not been
 * cancelled. Trace and XPlan keys look up the editor's connection on every press and act only for
 * kind 3, and simple explain runs only when isConnectedToZOS is false. setEditor must be called
 * before any key arrives, since every handler uses the editor directly.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

/**
 * SQL 워크스페이스에 키 입력이벤트 리스너
 */
public class SqlWorkspaceKeyListener extends StyledTextKeyListener {
	/**
	 * Set through setEditor and used by every handler without a null check.
	 */
	private SqlWorkspaceComposite editor = null;
	
	/**
	 * The editor stays null until setEditor is called.
	 */
	public SqlWorkspaceKeyListener() {
		
	}
	
	/**
	 * Ctrl 조합 키 처리
	 */
	public void ctrlButton(VerifyEvent e) {
		switch(e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR: {
				// '\n' 강제 삽입을 막는다.
				e.doit = false;
				
				// 현재 환경설정의 Ctrl + Enter 처리여부 확인
				Boolean isFromCursorExec = (Boolean)OptionManager.getInstance().getOption("KEY_EXEC_SHORTCUT_OPT");
				// When the option is true, Ctrl+Enter runs like the popup's Run item,
				// executeAll(true, ...); when it is null or false, it runs from the cursor.
				if(isFromCursorExec != null && isFromCursorExec) {
					this.editor.executeAll(true, false, false);
				} else {
					this.editor.executeAll(false, false, false);
				}
				break;
			}
			case SWT.F5: {
				// The connection info for the editor's key must exist, since it is used without a
				// null check.
				CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
				
				// DB 종류가 3인 경우만 TRACE 수행 가능
				if(connectionInfo.getKindOfDB() == 3) {
					editor.executeAll(false, false, true);
				}
				break;
			}
			case SWT.F6: {
				CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
				
				// DB 종류가 3인 경우만 XPlan explain 수행 가능
				if(connectionInfo.getKindOfDB() == 3) {
					editor.explainCurrent(false, false);
				}
				break;
			}
			// '[' passes true and ']' passes false to pick the direction of bracket navigation.
			case '[': {
				this.editor.moveCaretToBracket(true);
				break;
			}
			case ']': {
				this.editor.moveCaretToBracket(false);
				break;
			}
			case 'l': {
				this.editor.sqlFormatting();
				break;
			}
			case 'b': {
				this.editor.setParamMarkVisible(!this.editor.getWorkspaceModel().isParamMarkVisible());
				break;
			}
			// File and tab actions are not done here; they are raised through firePromptChange
			// with a property name and null values.
			case 's': {
				this.editor.firePromptChange("PROP_SQLWORKSPACE_SAVE_FILE", null, null);
				break;
			}
			case 'o': {
				this.editor.firePromptChange("PROP_SQLWORKSPACE_OPEN_FILE", null, null);
				break;
			}
			case 'n': {
				this.editor.firePromptChange("PROP_SQLWORKSPACE_ADD_TAB", null, null);
				break;
			}
			case 'e': {
				this.editor.firePromptChange("PROP_SQLWORKSPACE_EXPORT_WORKSPACE", null, null);
				break;
			}
			case 'h': {
				this.editor.firePromptChange("PROP_SQLWORKSPACE_SQLHISTORY_DIALOG", null, null);
				break;
			}
			
			default: {
				if (!e.doit || this.textKeyManager == null) return;

				// 텍스트 관련 키 처리
				this.textKeyManager.ctrlButton(e);
			}
		}
	}
	
	public void ctrlShiftButton(VerifyEvent e) {
		// Ctrl+Shift keys not listed below are ignored and not passed on to the text key manager.
		switch(e.keyCode) {
			case SWT.F5: {
				// 강제 트레이스 수행
				CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
				
				// DB 종류가 3인 경우만 TRACE 수행 가능
				if(connectionInfo.getKindOfDB() == 3) {
					editor.executeAll(false, true, true);
				}
				break;
			}
			// Ctrl+Shift with either bracket selects the same bracket area.
			case '[':
			case ']': {
				this.editor.selectBracketArea();
				break;
			}
			case SWT.F6: {
				CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
				
				// DB 종류가 3인 경우만 XPlan explain 수행 가능
				if(connectionInfo.getKindOfDB() == 3) {
				editor.explainCurrent(false, true);
				}
				
				break;
			}
			case 'u': {
				this.editor.toUpperCase();
				break;
			}
			case 'l': {
				this.editor.toLowerCase();
				break;
			}
			case 's': {
				this.editor.exportToExcel();
				break;
			}
			case 'o': {
				this.editor.toggleSqlOutline();
				break;
			}
		}
	}
	
	@Override
	public void altButton(VerifyEvent event) {
		// The superclass handler runs first for every Alt key, and the switch below runs after it.
		super.altButton(event);

		// alt 이중 키 입력 처리
		switch (event.keyCode) {
			/* sql 테스트 에디터 : 현재 쿼리 구문에 힌트문 추가 */
			case 'a' : {
				editor.addHintFormat();
				break;
			}
			case 'c' : {
				editor.setBlockSelection(!editor.getWorkspaceModel().isBlockSelection());
				break;
			}
			case SWT.ARROW_RIGHT: {
				editor.setOrientation(true);
				break;
			}
			case SWT.ARROW_DOWN: {
				editor.setOrientation(false);
				break;
			}
			// 기본 동작 처리
			default : {
				// 숫자 키와 매치된 쿼리문이 존재하는 경우 실행
				if (event.keyCode >= '0' && event.keyCode <= '9' && this.editor.quickSentence(event.keyCode)) {
					return;
				}
				
				if (!event.doit || this.textKeyManager == null) return;

				textKeyManager.altButton(event);
			}
		}
	}

	public void ctrlAltButton(VerifyEvent event) {
		switch (event.keyCode) {
			case 's' : {
				editor.exportToCsv();
				break;
			}
			default: {
				if (!event.doit || this.textKeyManager == null) return;

				// Unmatched Ctrl+Alt keys are forwarded to the text key manager's plain key
				// handler.
				this.textKeyManager.key(event);
			}
		}
	}

	/**
	 * shift 키 처리
	 */
	public void shiftButton(VerifyEvent e) {
		// Shift+F5 appends a run with no connection check, unlike Ctrl+Shift+F5; other Shift keys
		// are ignored.
		switch (e.keyCode) {
			case SWT.F5:
				// 강제 트레이스 수행
				editor.executeAll(false, true, false);
				break;

			case SWT.F6:
				editor.executeCurrent(false, true);
				break;

			case SWT.F7:
				CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
				// z/OS 접속이 아닌 경우만 수행
				if(!connectionInfo.isConnectedToZOS())
					editor.explainSelected(false, true);
				break;
		}
	}

	@Override
	public void key(VerifyEvent e) {
		switch (e.keyCode) {
		// Plain F5 makes the same call as Ctrl+Enter when the option is off.
		case SWT.F5 : {
			this.editor.executeAll(false, false, false);
			break;
		}
		case SWT.F6 : {
			this.editor.executeCurrent(false, false);
			break;
		}
		case SWT.F9 : {
			this.editor.setMainSashVisible(!this.editor.getWorkspaceModel().isMainSashVisible());
			break;
		}
		case SWT.F7 : {
			CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(editor.getConnectionKey());
			// z/OS 접속이 아닌 경우만 수행
			if(!connectionInfo.isConnectedToZOS())
				this.editor.explainSelected(false, false);
			break;
		}
		case SWT.F1 : {
			this.editor.openObjectInfo();
			break;
		}
		case SWT.F2 : {
			this.editor.showResultTab();
			break;
		}
		
		case SWT.INSERT : {
			this.editor.setOverwriteMode();
			break;
		}
		default : {
			break;
		}
		}
		
		// The superclass sees every key after the switch, including the keys handled above.
		super.key(e);
	}
	
	/**
	 * 부모 에디터 설정
	 * @param editor SQL 에디터
	 */
	public void setEditor(SqlWorkspaceComposite editor) {
		this.editor = editor;
	}
}
