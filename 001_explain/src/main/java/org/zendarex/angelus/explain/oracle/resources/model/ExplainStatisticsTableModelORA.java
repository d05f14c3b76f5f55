/*
 * Presents the plan rows of an ExplainSqlResultORA as a statistics table. setData wraps each row
 * of getResult() data in ExplainRawData and stores that object's 23-cell grid row in the inherited
 * rows list. getData turns every stored row back into a map from column name to cell, in the order
 * of columns.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTableModelORA extends SqlResult implements IExported	{
    private static final long serialVersionUID = 3834107473705190108L;
    
    /**
     * Position c names cell c of ExplainRawData.getStatisticsTableList, so both must stay in step;
     * the first cell holds QBLOCK_NAME under the name QBNAME.
     */
    private static final String[] columns = {
            "QBNAME", "PLAN_ID", "TIMESTAMP", "ID", "ORD", "DEPTH", "OPERATION", "OPTIONS",
            "OBJECT_NODE", "OBJECT_OWNER", "OBJECT_NAME", "OBJECT_ALIAS", "OBJECT_INSTANCE", "OBJECT_TYPE",
            "OPTIMIZER", "SEARCH_COLUMNS", "COST", "CARDINALITY", "BYTES", "OTHER_TAG", "DISTRIBUTION",
            "PARTITION_START", "PARTITION_STOP"
    };

    @Override
    public String[] getColumnsArray()
    {
        return columns;
    }

    public void setData(ExplainSqlResultORA explainResult)
    {
        SqlResult result = explainResult.getResult();

        // When getResult() is null, rows is left as it was.
        if (result != null)
        {
            // An exception result here, and a null-data result below, both clear rows.
            if (result.isException())
            {
                this.rows = null;
            }
            else if (!result.isNull())
            {
                // An existing list is appended to, so a second setData call adds its rows after
                // the earlier ones.
                if (rows == null)
                {
                    rows = new ArrayList();
                }

                for (Iterator iter = ((List)result.getData()).iterator(); iter.hasNext(); )
                {
                    Map row = (Map) iter.next();

                    ExplainRawData rawData = new ExplainRawData(row);

                    rows.add(rawData.getStatisticsTableList());
                }
                return;
            }
            else
            {
                this.rows = null;
            }
        }
    }

    @Override
    public Object getData()
    {
        List rtn = new ArrayList();

        for (Iterator iter = rows.iterator(); iter.hasNext();)
        {
            List row = (List) iter.next();
            LinkedHashMap rtnRow = new LinkedHashMap();

            for (int c=0; c<columns.length; c++)
            {
                // Values are the DSGridCellModel objects themselves; LinkedHashMap keeps the key
                // order of columns.
                rtnRow.put(columns[c], row.get(c));
            }
            rtn.add(rtnRow);
        }

        return rtn;
    }
}
