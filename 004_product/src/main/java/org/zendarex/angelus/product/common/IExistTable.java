/*
 * Names a database table by its schema and table name.
 */
package org.zendarex.angelus.product.common;

/**
 * Table on DB
 *
 */
public interface IExistTable {
    public String 	getTableSchema();
    public String 	getTableName();
}
