/*
 * Holds the state behind one object's general data display: the action that produced it, the SQL
 * result it returned, and a row-detail flag. The connection key and id are not stored but read
 * through the action on each call, so setAction must run before getConnectionKey or getId. The
 * popup item is taken from the action once, when it is set.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.ShowDataComposite;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 * 기본 오브젝트들에 대한  General model
 */
public class GeneralModel implements IConnectionKey, IReflect {
    private ShowDataComposite view = null;

    private ObjectGeneralAction generalAction = null;

    private ISqlResult generalResult = null;

    /**
     * Captured from the action when setAction runs and not re-read afterward.
     */
    private PopupItem popupInfo = null;

    private boolean isShowRowDetail = true;

    public void setView(ShowDataComposite view) {
        this.view = view;

    }

    public void dispose() {


    }


    /**
     * Also refreshes the cached popup info, so action must not be null because getPopupInfo is
     * called on it.
     */
    public void setAction(ObjectGeneralAction action) {
        this.generalAction = action;
        this.popupInfo = action.getPopupInfo();

    }

    public ObjectGeneralAction getAction() {
        return this.generalAction;
    }

    public void setResult(ISqlResult result) {
        this.generalResult = result;

    }

    public ISqlResult getResult() {
        return this.generalResult;

    }

    @Override
    public String getConnectionKey() {
        return this.generalAction.getConnectionKey();
    }

    public String getId() {
        return this.generalAction.getId();
    }

    public PopupItem getNavigationPopupInfo() {
        return this.popupInfo;
    }

    public boolean isShowRowDetail() {
        return isShowRowDetail;
    }

    public void setShowRowDetail(boolean isShowRowDetail) {
        this.isShowRowDetail = isShowRowDetail;
    }
}
