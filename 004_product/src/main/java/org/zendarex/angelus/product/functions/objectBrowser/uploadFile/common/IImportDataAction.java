/*
 * Defines a cancellable runnable import, configured through setters for the sheet, model, target,
 * error handling, commit count and SQL execution type.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import org.zendarex.develop.framework.common.interfaces.ICancelable;

public interface IImportDataAction extends Runnable, ICancelable {

	public void setSelectedSheet(String selectedSheet);

	public void setModel(ImportModel model);

	public void setTarget(IImportTarget target);

	public void setIgnoreError(boolean ignoreError);

	public void setCommitCnt(int commitCnt);

	public void setSqlExecuteType(int sqlExecuteType);

}
