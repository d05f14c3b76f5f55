/*
 * Holds one partition key column and its sort direction, and renders them as the fragment that
 * goes under PARTITION BY.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

class PartitionExpressionConstraint
{
    String colName = null;
    String partKeyColOrdering = null;

    public PartitionExpressionConstraint()
    {
    }

    public void setColName(String colName)
    {
        if (colName == null)
        {
            return;
        }
        this.colName = colName.trim();
    }

    public void setPartKeyColOrdering(String partKeyColOrdering)
    {
        if (partKeyColOrdering == null)
        {
            return;
        }
        // Only the codes "A" and "D" are mapped; any other code leaves the earlier value, which is
        // null if none was ever set.
        if (partKeyColOrdering.trim().equals("A"))
        {
            this.partKeyColOrdering = "ASC";
        } else if (partKeyColOrdering.trim().equals("D"))
        {
            this.partKeyColOrdering = "DESC";
        }
    }

    public String toString()
    {
        // Yields null rather than half a fragment; colName "YEAR" with code "D" gives "YEAR DESC
        // ".
        if (colName == null || partKeyColOrdering == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(colName + " ");
        sb.append(partKeyColOrdering + " ");

        return sb.toString();
    }
}
