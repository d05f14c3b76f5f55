/*
 * Builds the DDL script for one table from catalog values pushed in through setters, which trim
 * text and translate single-letter codes into DDL keywords. toString chooses a global temporary
 * table statement when the type is "G" and an ordinary CREATE TABLE otherwise. The ordinary form
 * writes the columns, then the check, unique and reference constraints, then storage and option
 * clauses, partitioning, COMMENT ON statements, and finally the text of each index. Callers fill
 * the package-visible column, constraint and index lists directly before calling toString.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class Table
{
    /**
     * Text fields start as empty strings because the DDL builders test each one with equals("") to
     * decide whether to write its clause; remarks starts null and is tested for null instead.
     */
    String creator = "";
    String name = "";
    String dbname = "";
    String tsname = "";
    String edproc = "";
    String valproc = "";
    String aduiting = "";
    String obid = "";
    String dataCapture = "";
    String ClusterType = "";
    String endcodingSchema = "";
    String type = "";
    int parents;
    int children;
    int checks;
    int keyColumns;
    String remarks = null;

    ArrayList columns = new ArrayList();
    /**
     * Check constraints are written in HashMap iteration order, which need not match the order in
     * which they were added.
     */
    HashMap checkConstraints = new HashMap();
    ArrayList uniqueConstraints = new ArrayList();
    /**
     * indexes stays null until a caller assigns a list, and the DDL builder checks for null before
     * appending index text.
     */
    ArrayList indexes = null;
    ArrayList referenceConstarints = new ArrayList();
    /**
     * Partitioning is written only when both of these lists are non-empty: the first gives the key
     * columns and the second the partition elements.
     */
    ArrayList<PartitionExpressionConstraint> partitionExpressionConstarints =
            new ArrayList<>();
    ArrayList<PartitionElementConstraint> partitionElementConstarints =
            new ArrayList<>();

    /**
     * Identity is the creator immediately followed by the name, so creator "S" with name "T" gives
     * the key "ST" that equals compares.
     */
    private String getKeys()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(creator);
        sb.append(name);
        return sb.toString();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Table))
            return false;
        Table t = (Table) o;
        return this.getKeys().equals(t.getKeys());
    }

    public Table()
    {
    }

    public void setAduiting(String aduiting)
    {
        if (aduiting == null)
        {
            return;
        }

        // The code is upper-cased and trimmed first, so a blank value maps to NONE, "a" to ALL and
        // "c" to CHANGES; any other code keeps the previous value.
        String tmp = aduiting.toUpperCase().trim();
        if (tmp.equals(""))
        {
            this.aduiting = "NONE";
        } else if (tmp.equals("A"))
        {
            this.aduiting = "ALL";
        } else if (tmp.equals("C"))
        {
            this.aduiting = "CHANGES";
        }
    }

    public void setChecks(int checks)
    {
        this.checks = checks;
    }

    public void setChildren(int children)
    {
        this.children = children;
    }

    public void setClusterType(String clusterType)
    {
        if (clusterType == null)
        {
            return;
        }
        String tmp = clusterType.trim();

        // Only "Y" sets the restrict-on-drop clause; other values leave the field unchanged, and
        // it is empty by default.
        if (tmp.equals("Y"))
        {
            this.ClusterType = "WITH RESTRICT ON DROP";
        }
    }

    public void setCreator(String creator)
    {
        if (creator == null)
        {
            return;
        }
        String tmp = creator.trim();
        this.creator = tmp;
    }

    public void setDataCapture(String dataCapture)
    {
        if (dataCapture == null)
        {
            return;
        }
        // Every non-null input sets a value here: "Y" in any case gives CHANGES and anything else
        // gives NONE. So once this has been called with non-null input, DATA CAPTURE is always
        // written.
        String tmp = dataCapture.toUpperCase().trim();
        if (tmp.equals("Y"))
        {
            this.dataCapture = "CHANGES";
        } else
        {
            this.dataCapture = "NONE";
        }
    }

    public void setDbname(String dbname)
    {
        if (dbname == null)
        {
            return;
        }
        this.dbname = dbname.trim();
    }

    public void setEdproc(String edproc)
    {
        if (edproc == null)
        {
            return;
        }
        this.edproc = edproc.trim();
    }

    public void setEndcodingSchema(String endcodingSchema)
    {
        if (endcodingSchema == null)
        {
            return;
        }
        // Maps E, A and U, in any case, to the CCSID keyword; other codes leave the field as it
        // was, so no CCSID clause appears if no code was ever mapped.
        String tmp = endcodingSchema.toUpperCase().trim();
        if (tmp.equals("E"))
        {
            this.endcodingSchema = "EBCDIC";
        } else if (tmp.equals("A"))
        {
            this.endcodingSchema = "ASCII";
        } else if (tmp.equals("U"))
        {
            this.endcodingSchema = "UNICODE";
        }
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setKeyColumns(int keyColumns)
    {
        this.keyColumns = keyColumns;
    }

    public void setName(String name)
    {
        if (name == null)
        {
            return;
        }
        this.name = name.trim();
    }

    public void setObid(String obid)
    {
        if (obid == null)
        {
            return;
        }
        this.obid = obid.trim();
    }

    public void setParents(int parents)
    {
        this.parents = parents;
    }

    public void setTsname(String tsname)
    {
        if (tsname == null)
        {
            return;
        }
        // The table space name is stored as given, without trimming.
        this.tsname = tsname;
    }

    public void setValproc(String valproc)
    {
        if (valproc == null)
        {
            return;
        }
        this.valproc = valproc.trim();
    }

    public void setRemarks(String remarks)
    {
        // A remark made only of whitespace is ignored, which leaves remarks null so that no
        // COMMENT ON statements are written; a remark that is kept is stored untrimmed.
        if (remarks != null && remarks.trim().length() > 0)
            this.remarks = remarks;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public String toString()
    {
        String ddl = null;
        // Type "G" produces the global temporary form, which leaves out constraints, storage
        // options, partitioning, comments and indexes; every other type goes through
        // normalTableDDL.
        if (type.equals("G"))
        {
            ddl = globalTemporaryTableDDL();
        } else
        {
            ddl = normalTableDDL();
        }

        return ddl;
    }

    /**
     * Writes a banner comment naming the table, then a CREATE GLOBAL TEMPORARY TABLE with only the
     * column list and an optional CCSID clause, ended by a semicolon line.
     */
    private String globalTemporaryTableDDL()
    {
        StringBuffer sb = new StringBuffer();
        String tmpStr = null;

        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------\r\n");
        sb.append("--");
        sb.append("   Global Temporary Table=");
        sb.append(creator);
        sb.append(".");
        sb.append(name);
        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------");
        sb.append("\r\n");
        sb.append("\r\n");

        sb.append("CREATE GLOBAL TEMPORARY TABLE ");
        sb.append(creator);
        sb.append(".");
        sb.append(name);
        sb.append("\n(");

        if (!columns.isEmpty())
        {
            for (Iterator i = columns.iterator(); i.hasNext();)
            {
                Column c = (Column) i.next();
                sb.append("\n\t");
                sb.append(c.toString());
                // The separator follows every column except the last, so columns A and B appear as
                // "A ," on one line and "B" on the next.
                if (i.hasNext())
                {
                    sb.append(" ,");
                }
            }
        }

        sb.append("\n)");

        tmpStr = this.endcodingSchema;
        if (!tmpStr.equals(""))
        {
            sb.append("\nCCSID ");
            sb.append(tmpStr);
        }
        sb.append("\n;\r\n");
        return sb.toString();
    }

    /**
     * Assembles the banner and the CREATE TABLE body, then the trailing clauses in a fixed order
     * (IN, EDITPROC, VALIDPROC, AUDIT, OBID comment, DATA CAPTURE, restrict-on-drop, CCSID,
     * PARTITION BY). It then writes the terminating semicolon, the optional COMMENT ON statements
     * and each index's DDL.
     */
    private String normalTableDDL()
    {
        StringBuffer sb = new StringBuffer();
        String tmpStr = null;

        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------\r\n");
        sb.append("--");
        sb.append("   Table=");
        sb.append(creator);
        sb.append(".");
        sb.append(name);
        sb.append("        In ");
        sb.append(dbname);
        sb.append(".");
        sb.append(tsname);
        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------");
        sb.append("\r\n");
        sb.append("\r\n");

        sb.append("CREATE TABLE ");
        sb.append(creator);
        sb.append(".");
        sb.append(name);
        sb.append("\n(");

        if (!columns.isEmpty())
        {
            for (Iterator i = columns.iterator(); i.hasNext();)
            {
                Column c = (Column) i.next();
                sb.append("\n\t");
                sb.append(c.toString());
                if (i.hasNext())
                {
                    sb.append(" ,");
                }
            }
        }
        // Each non-empty group adds a leading comma that joins it to whatever was written before
        // it inside the parentheses; within a group, items are separated by " ,".
        if (!checkConstraints.isEmpty())
        {
            sb.append(",");
        }
        if (!checkConstraints.isEmpty())
        {
            for (Iterator i = checkConstraints.values().iterator();
                 i.hasNext();)
            {
                CheckConstraint cc = (CheckConstraint) i.next();
                sb.append("\n\t");
                sb.append(cc.toString());
                if (i.hasNext())
                {
                    sb.append(" ,");
                }
            }
        }
        if (!uniqueConstraints.isEmpty())
        {
            sb.append(",");
        }
        if (!uniqueConstraints.isEmpty())
        {
            for (Iterator i = uniqueConstraints.iterator(); i.hasNext();)
            {
                UniqueConstraint uc = (UniqueConstraint) i.next();
                sb.append("\n\t");
                sb.append(uc.toString());
                if (i.hasNext())
                {
                    sb.append(" ,");
                }
            }
        }
        if (!referenceConstarints.isEmpty())
        {
            sb.append(",");
        }
        if (!referenceConstarints.isEmpty())
        {
            for (Iterator i = referenceConstarints.iterator(); i.hasNext();)
            {
                ReferenceConstraint rc = (ReferenceConstraint) i.next();
                sb.append("\n\t");
                sb.append(rc.toString());
                if (i.hasNext())
                {
                    sb.append(" ,");
                }
            }
        }

        sb.append("\n)");

        // With both names the clause is IN db.ts, and with only the table space it is IN ts. With
        // no table space, no IN clause is written even if dbname is set.
        if (!dbname.equals("") && !tsname.equals(""))
        {
            sb.append("\nIN ");
            sb.append(dbname);
            sb.append(".");
            sb.append(tsname);
        } else if (dbname.equals("") && !tsname.equals(""))
        {
            sb.append("\nIN ");
            sb.append(tsname);
        }

        tmpStr = this.edproc;
        if (!tmpStr.equals(""))
        {
            sb.append("\nEDITPROC ");
            sb.append(tmpStr);
        }
        tmpStr = this.valproc;
        if (!tmpStr.equals(""))
        {
            sb.append("\nVALIDPROC ");
            sb.append(tmpStr);
        }
        tmpStr = this.aduiting;
        if (!tmpStr.equals(""))
        {
            sb.append("\nAUDIT ");
            sb.append(tmpStr);
        }

        // OBID is written as an SQL comment line, so it records the object id without becoming
        // part of the statement.
        tmpStr = this.obid;
        if (!tmpStr.equals(""))
        {
            sb.append("\n-- OBID ");
            sb.append(tmpStr);
        }
        tmpStr = this.dataCapture;
        if (!tmpStr.equals(""))
        {
            sb.append("\nDATA CAPTURE ");
            sb.append(tmpStr);
        }
        tmpStr = this.ClusterType;
        if (!tmpStr.equals(""))
        {
            sb.append("\n");
            sb.append(tmpStr);
        }

        tmpStr = this.endcodingSchema;
        if (!tmpStr.equals(""))
        {
            sb.append("\nCCSID ");
            sb.append(tmpStr);
        }

        // One key column YEAR ascending with two elements produces "PARTITION BY", a parenthesised
        // line "YEAR ASC ", and then a second parenthesised list of the two elements separated by
        // " ,".
        if (!partitionExpressionConstarints.isEmpty()
                && !partitionElementConstarints.isEmpty())
        {
            sb.append("\nPARTITION BY");
            sb.append("\n(");
            for (Iterator iter = partitionExpressionConstarints.iterator();
                 iter.hasNext();)
            {
                PartitionExpressionConstraint rec =
                        (PartitionExpressionConstraint) iter.next();
                sb.append("\n\t");
                sb.append(rec.toString());
                if (iter.hasNext())
                {
                    sb.append(" ,");
                }
            }
            sb.append("\n)");
            sb.append("\n(");
            for (Iterator iter1 = partitionElementConstarints.iterator();
                 iter1.hasNext();)
            {
                PartitionElementConstraint rec =
                        (PartitionElementConstraint) iter1.next();
                sb.append("\n\t");
                sb.append(rec.toString());
                if (iter1.hasNext())
                {
                    sb.append(" ,");
                }
            }
            sb.append("\n)");
        }
        // The CREATE statement ends here, and everything after it is a separate statement.
        sb.append("\n;\r\n");

        // Column comments are written only when a table remark exists. Columns with a null remark
        // are skipped, and the rest are joined with ",\r\n" into a single COMMENT ON table (col IS
        // '...', ...) statement.
        if (remarks != null)
        {
            sb.append("\r\n");
            sb.append("COMMENT ON TABLE \r\n");
            sb.append("    ");
            sb.append(creator + "." + name);
            sb.append(" IS '");
            // single quotes are doubled to keep the SQL string literal intact
            sb.append(remarks.replace("'", "''"));
            sb.append("';\r\n");

            if (columns.size() > 0)
            {
                StringBuffer sbCol = new StringBuffer();
                Iterator iter = columns.iterator();
                while (iter.hasNext())
                {
                    Column col = (Column) iter.next();
                    if (col.remarks != null)
                    {
                        if (sbCol.length() > 0)
                        {
                            sbCol.append(",\r\n");
                        }
                        sbCol.append("    ");
                        sbCol.append(col.name);
                        sbCol.append(" IS '");
                        sbCol.append(col.remarks.replace("'", "''"));
                        sbCol.append("'");
                    }
                }

                // If no column carries a remark, the column COMMENT ON statement is left out
                // entirely.
                if (sbCol.length() > 0)
                {
                    sb.append("\r\n");
                    sb.append("COMMENT ON " + creator + "." + name + " (\r\n");
                    sb.append(sbCol);
                    sb.append(" );\r\n");
                }
            }
            sb.append("\r\n");
        }

        // Index text is appended as it is, in list order, after the table statements; a null or
        // empty list adds nothing.
        if (indexes != null && indexes.size() > 0)
        {
            Iterator it = indexes.iterator();
            while (it.hasNext())
            {
                Index ix = (Index) it.next();
                sb.append(ix.toString());
            }
        }
        return sb.toString();
    }
}
