/*
 * Holds the resource path of the iBATIS SQL map configuration for PostgreSQL explain support.
 */
package org.zendarex.angelus.explain.postgres.resources;

import org.zendarex.base.interfaces.IExported;

public class ExplainConstantsPOSTGRES implements IExported {
  public static final String FILE_IBATIS_EXPLAIN_POSTGRES = "org/zendarex/angelus/explain/postgres/resources/data/ibatis/config/sqlMapConfigPOSTGRES.xml";
}
