/*
 * Holds, as a constant, the classpath path of the MSSQL iBATIS SQL map configuration file.
 */
package org.zendarex.angelus.explain.mssql.resources;

import org.zendarex.base.interfaces.IExported;

public class ExplainConstantsMSSQL implements IExported {

	public static final String FILE_IBATIS_EXPLAIN_MSSQL = "org/zendarex/angelus/explain/mssql/resources/data/ibatis/config/sqlMapConfigMSSQL.xml";
		
	public ExplainConstantsMSSQL() {
		super();
	}
}
