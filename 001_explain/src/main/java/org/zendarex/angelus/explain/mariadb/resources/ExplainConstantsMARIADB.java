/*
 * Publishes one constant, a slash-separated classpath path to an iBATIS SQL map configuration XML
 * file in a MariaDB resource package.
 */
package org.zendarex.angelus.explain.mariadb.resources;

import org.zendarex.base.interfaces.IExported;

public class ExplainConstantsMARIADB implements IExported {

  // Default Setting....
  public static final String FILE_IBATIS_EXPLAIN_MARIADB = "org/zendarex/angelus/explain/mariadb/resources/data/ibatis/config/sqlMapConfigMARIADB.xml";

}
