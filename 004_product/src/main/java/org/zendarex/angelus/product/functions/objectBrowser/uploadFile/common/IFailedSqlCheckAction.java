/*
 * Defines a cancellable runnable that checks failed SQL, set up with an import model, a report
 * target, a commit flag and failed statements grouped by key.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;
import org.zendarex.develop.framework.common.interfaces.ICancelable;

public interface IFailedSqlCheckAction extends Runnable, ICancelable {

	public void setModel(ImportModel model);

	public void setTarget(IImportTarget target);

	public void setCommit(boolean commit);

	public void setFailedBatchListMap(LinkedHashMap<String, List<FailedSqlModel>> failedBatchListMap);

}
