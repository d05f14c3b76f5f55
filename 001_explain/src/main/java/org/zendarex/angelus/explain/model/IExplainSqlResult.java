/*
 * Contract for an explain result exposing its timestamp, SQL text and a settable load-file path.
 */
package org.zendarex.angelus.explain.model;

import java.sql.Timestamp;

public interface IExplainSqlResult {

	public Timestamp getExplainTime();
	
	public String getOriginalSQL();
	
	public String getLoadFilePath();
	public void setLoadFilePath(String loadFilePath);
}
