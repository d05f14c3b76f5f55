package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.ConnectionInfo;

/**
 * This Class is used to support the DDL Generation for Table_ALL.
 */
public class TableAllHandler
{
    private ConnectionInfo connInfo = null;

    public TableAllHandler(ConnectionInfo connInfo)
    {
        this.connInfo = connInfo;
    }

    /**
     * Generates the ddl using the schema and name taken from the parameter map.
     *
     * @param paramMap  java.util.HashMap
     *
     */
    public String processRequest(HashMap paramMap) throws Exception
    {
        // The "__SCHEMA__" and "__NAME__" entries must be Strings, or the cast throws. A missing
        // entry passes null on.
        String ddlResponse =
                processRequest((String) paramMap.get("__SCHEMA__"),
                        (String) paramMap.get("__NAME__"));
        return ddlResponse;
    }

    /**
     * Generates the ddl for the given table.
     *
     * @param creator   java.lang.String
     * @param name      java.lang.String
     *
     */
    public String processRequest(String creator, String name) throws Exception
    {
        String response = null;



        Table ts = generateTableAll(creator, name);

        response = ts.toString();

        return response;
    }

    /**
     * Generates the ddl for the entire <code>Table_All</code> given the
     * <code>creator</code> and the <code>name</code>.
     *
     * @param creator java.lang.String --The creator name of the table
     * @param name    java.lang.String --The name of the table
     *
     * @return org.zendarex.angelus.product.functions.objectBrowser.ddlgen.Table
     *         --Table information including its indexes.
     */
    Table generateTableAll(String creator, String name) throws Exception
    {
        // The table is read first and its indexes are attached afterward. Only the non-temporary
        // rendering prints them, after the table statement and comments.
        TableOnlyHandler th = new TableOnlyHandler(connInfo);
        IndexOnlyHandlerZOS ix = new IndexOnlyHandlerZOS(connInfo);

        Table table = th.generateTable(creator, name);
        table.indexes = ix.generateIndexes(creator, name);

        return table;
    }

}
