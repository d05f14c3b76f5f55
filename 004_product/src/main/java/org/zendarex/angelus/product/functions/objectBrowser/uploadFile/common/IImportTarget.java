/*
 * Defines the receiver of an import's results: events with data, log messages, and maps of failed
 * or checked SQL statements grouped by string key.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;

public interface IImportTarget {

	public void receive(Object event, Object data);

	public void setLogMsg(String logMsg);

	public void setFailedSqlList(LinkedHashMap<String, List<FailedSqlModel>> failedSqlMap);

	public void setSqlCheckList(LinkedHashMap<String, List<FailedSqlModel>> sqlCheckMap);

}
