/*
 * Collects one foreign key relationship, with its column pairs and delete rule, and renders it as
 * a FOREIGN KEY clause for a CREATE TABLE body. Setters trim their input and ignore null, so each
 * field keeps its empty-string default unless it is set.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.Iterator;

class ReferenceConstraint
{
    String relName = "";
    String creator = "";
    String tbname = "";
    String refTBCreator = "";
    String refTBname = "";
    String deleteRule = "";
    /**
     * foreignKeys and refKeys are parallel lists: addColumn appends to both, so the n-th foreign
     * column pairs with the n-th referenced column.
     */
    ArrayList foreignKeys = new ArrayList();
    ArrayList refKeys = new ArrayList();

    public ReferenceConstraint()
    {
    }

    /**
     * Equality depends only on the relationship name, not on the columns or tables.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof ReferenceConstraint))
        {
            return false;
        }
        ReferenceConstraint rc = (ReferenceConstraint) o;
        return relName.equals(rc.relName);
    }

    public void addColumn(String fk, String rk)
    {
        // A pair with either side null is dropped whole, which keeps the two lists the same
        // length.
        if (fk == null || rk == null)
        {
            return;
        }
        foreignKeys.add(fk.trim());
        refKeys.add(rk.trim());
    }

    public void setCreator(String creator)
    {
        if (creator == null)
        {
            return;
        }
        this.creator = creator.trim();
    }

    public void setDeleteRule(String deleteRule)
    {
        if (deleteRule == null)
        {
            return;
        }
        this.deleteRule = deleteRule.trim();
    }

    public void setRefTBCreator(String refTBCreator)
    {
        if (refTBCreator == null)
        {
            return;
        }
        this.refTBCreator = refTBCreator.trim();
    }

    public void setRefTBname(String refTBname)
    {
        if (refTBname == null)
        {
            return;
        }
        this.refTBname = refTBname.trim();
    }

    public void setRelName(String relName)
    {
        if (relName == null)
        {
            return;
        }
        this.relName = relName.trim();
    }

    public void setTbname(String tbname)
    {
        if (tbname == null)
        {
            return;
        }
        this.tbname = tbname.trim();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        String tmpStr = null;
        boolean isFirst = true;

        // With no columns there is no clause, and an empty string is returned.
        if (foreignKeys.isEmpty() && refKeys.isEmpty())
        {
            return sb.toString();
        }

        // With relName "FK1", the pair (DEPTNO, DEPTNO), referenced table S.DEPT and rule "C", the
        // output is "CONSTRAINT FK1 FOREIGN KEY ( DEPTNO ) REFERENCES S.DEPT ( DEPTNO ) ON DELETE
        // CASCADE". Without a name the clause starts at FOREIGN KEY.
        if (!relName.equals(""))
        {
            sb.append("CONSTRAINT ");
            sb.append(relName);
            isFirst = false;
        }

        if (!isFirst)
        {
            sb.append(" ");
        }
        sb.append("FOREIGN KEY ( ");
        for (Iterator i = foreignKeys.iterator(); i.hasNext();)
        {
            tmpStr = (String) i.next();
            sb.append(tmpStr);
            if (i.hasNext())
            {
                sb.append(", ");
            }
        }
        sb.append(" ) ");
        sb.append("REFERENCES ");
        sb.append(refTBCreator);
        sb.append(".");
        sb.append(refTBname);
        sb.append(" ( ");
        for (Iterator i = refKeys.iterator(); i.hasNext();)
        {
            tmpStr = (String) i.next();
            sb.append(tmpStr);
            if (i.hasNext())
            {
                sb.append(", ");
            }
        }
        sb.append(" ) ");
        // Only the codes C, R, N and A add an ON DELETE phrase; any other rule, including the
        // empty default, leaves the clause ending in " ) ".
        if (deleteRule.equals("C"))
        {
            sb.append("ON DELETE CASCADE");
        } else if (deleteRule.equals("R"))
        {
            sb.append("ON DELETE RESTRICT");
        } else if (deleteRule.equals("N"))
        {
            sb.append("ON DELETE SET NULL");
        } else if (deleteRule.equals("A"))
        {
            sb.append("ON DELETE NO ACTION");
        }

        return sb.toString();
    }
}
