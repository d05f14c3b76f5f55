/*
 * Holds the state of a show data view: the action that ran, its result, the column and unique key
 * results, and a modifiable flag. It derives from these whether insert, update and delete are
 * allowed. setAction must come before getConnectionKey, getId or getNavigationPopupInfo, which all
 * read through the action.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.NavigationPopupMenus;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.ShowDataComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 * Show Data Model
 */
public class ShowDataModel implements IConnectionKey {
    
	private ShowDataComposite view = null;
    private ShowDataAction action = null;
	private ISqlResult result = null;
	
	private ISqlResult columnInfoResult = null;
	private ISqlResult uniqueKeyResult = null; 
	
	private boolean isModifiable = true;
	
	/**
	 * AID and APWD are stored and returned exactly as set, with no checks.
	 */
	private String AID = null;
	private String APWD = null;
	
	/**
	 * View 설정
	 * @param view  Show Data View
	 */
	public void setView(ShowDataComposite view) {
		this.view = view;
	}

	public void dispose() {
		
	}

	/**
	 * 화면에서 실행되어진 action 설정.
	 * @param action
	 */
	public void setAction(ShowDataAction action) {
		this.action = action;
	}
	
	/**
	 * 화면에서 실행되어진 action 리턴
	 */
	public ShowDataAction getAction() {
		return action;
	}
	
	/**
	 * 화면에 설정할 Data
	 * @param result
	 */
	public void setResult(ISqlResult result) {
		this.result = result;
	}
	
	/**
	 *  화면에 설정할 Data
	 */
	public ISqlResult getResult(){
		return this.result;
	}
	
	public String getConnectionKey() {
		return this.action.getConnectionKey();
	}
	
	public String getId() 
    {
        return action.getId();
    }
    
    /**
     * Popup 메뉴 정보
     */
    public PopupItem getNavigationPopupInfo(){
    	// Looks up the popup menu entry by connection key and id.
    	return NavigationPopupMenus.getPopupInfo(getConnectionKey() ,getId());
    }

    /**
     * unique key info
     */
	public ISqlResult getUniqueKeyResult() {
		return uniqueKeyResult;
	}

	public void setUniqueKeyResult(ISqlResult uniqueKeyResult) {
		this.uniqueKeyResult = uniqueKeyResult;
	}

	public ISqlResult getColumnInfoResult() {
		return columnInfoResult;
	}

	public void setColumnInfoResult(ISqlResult columnInfoResult) {
		this.columnInfoResult = columnInfoResult;
	}

	
	public boolean isModifiable() {
		return isModifiable;
	}
	
	/**
	 * Once the flag is false it stays false: a later call with true is ignored, so only the first
	 * call with false takes effect.
	 */
	public void setModifiable(boolean isModifiable) {
		if(this.isModifiable)
			this.isModifiable = isModifiable;
	}
	
	/**
	 * Insert needs only the modifiable flag and column info.
	 */
	public boolean isCanInsert() {
		if(isModifiable==true && this.columnInfoResult!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Update and delete share the same test: the modifiable flag, column info and unique key info
	 * must all be present.
	 */
	public boolean isCanUpdate() {
		if(isModifiable==true && this.columnInfoResult!=null && this.uniqueKeyResult!=null) {
			return true;
		}
		return false;
	}
	
	public boolean isCanDelete() {
		if(isModifiable==true && this.columnInfoResult!=null && this.uniqueKeyResult!=null) {
			return true;
		}
		return false;
	}

	public String getAID() {
		return AID;
	}

	public void setAID(String aid) {
		AID = aid;
	}

	public String getAPWD() {
		return APWD;
	}

	public void setAPWD(String apwd) {
		APWD = apwd;
	}	
}
