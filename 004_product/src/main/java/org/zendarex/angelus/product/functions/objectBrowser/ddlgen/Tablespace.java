/*
 * Holds one tablespace's catalog attributes and its partitions, and renders them as a dashed
 * banner followed by a CREATE TABLESPACE statement, with any attached table and view DDL after it.
 * On the way in, setters turn null into an empty string, trim values and expand single-letter
 * codes to DDL keywords such as YES, NO or ROW. toString writes a clause only when its field is
 * non-empty. It chooses a partitioned or non-partitioned layout from the number of Tablepart
 * entries in parts. Every tablespace-level setter must run before toString, and parts must hold at
 * least one entry.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.Iterator;

class Tablespace {
	/**
	 * Except for define and member_cluster, these String fields start null, and toString calls
	 * equals on each of them, so each setter must run before rendering; every setter stores ""
	 * instead of null.
	 */
	String tstype;
	String tsname;
	String dbname;
	String log;
	String define;
	String dsssize;
	String member_cluster;
	String numparts;
	/**
	 * Holds one Tablepart per partition. Its size decides the layout in toString, and parts.get(0)
	 * there requires at least one entry. The handlers sort it with Collections.sort so that the
	 * PART clauses come out in that order.
	 */
	ArrayList parts = new ArrayList();
	String segsize;
	String bpname;
	String locksize;
	String lockmax;
	String close;
	String ccsid;
	String lockpart;
	String maxrows;
	String erase;
	
	// for tablespace + table ddl generation
	ArrayList tables = null;
	/**
	 * Stays null unless a handler attaches it. tables holds Table objects that render themselves,
	 * views holds ready-made DDL strings, and both are appended after the tablespace statement.
	 */
	ArrayList views = null;
	
	/**
	 * Only these two are preset, so toString can test them even when setDefine or
	 * setMember_cluster is never called.
	 */
	public Tablespace() {
		define = new String();
		member_cluster = new String();
	}

    /**
     * Builds the identity "dbname.tsname", e.g. DB1.TS1. Two objects with the same key count as
     * equal even when their partitions or options differ.
     */
    private String getKeys() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.dbname);
		sb.append(".");
		sb.append(this.tsname);
		
		return sb.toString();
	}
	
	/**
	 * The handler's List.contains and indexOf rely on this to merge catalog rows of the same
	 * tablespace into one object.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof Tablespace)) return false;
		Tablespace ts = (Tablespace) o;
		
		return this.getKeys().equals(ts.getKeys());
	}
	
    /**
     * Example for DB1.TS1 with one part on stogroup SG1: a banner reading Database=DB1,
     * Stogroup=SG1 and Tablespace=DB1.TS1; then CREATE, the type, TABLESPACE TS1 IN DB1; then
     * USING STOGROUP SG1 with its quantities; then the shared options and a closing semicolon
     * line. The banner's stogroup always comes from the first part.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator iterator;
        Tablepart p = (Tablepart) parts.get(0);

        // Banner lines end in \r\n, while clause breaks inside the statement use a bare \n.
        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------\r\n");
        sb.append("--");
        sb.append("Database=");
        sb.append(this.dbname);
		sb.append("      Stogroup=");
		sb.append(p.stogroup);
        sb.append("\r\n");
        sb.append("--");
        sb.append("Tablespace=");
        sb.append(this.dbname);
		sb.append(".");
		sb.append(this.tsname);
        sb.append("\r\n");
        sb.append("----------------------------------------------------------------------");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("CREATE");
        sb.append(" ");
        sb.append(this.tstype);
        sb.append(" TABLESPACE ");
        sb.append(this.tsname);
        // With an empty dbname the IN clause is dropped, and the statement names no database.
        if (!this.dbname.equals("")) {
            sb.append(" IN ");
            sb.append(this.dbname);
        }
        // Any count other than one takes the NUMPARTS layout with one PART entry per partition.
        // Exactly one part puts USING, COMPRESS and the other storage options directly on the
        // statement, and only that layout can write SEGSIZE.
        if (parts.size() != 1) {
            if (!this.define.equals("")) {
                sb.append("\n\tDEFINE ");
                sb.append(this.define);
            }
            // DSSIZE is written after "--", so in the DDL it is an SQL line comment, not an active
            // clause; dsssize "4" gives "-- DSSIZE 4 G".
            if (!this.dsssize.equals("")) {
                sb.append("\n\t-- DSSIZE ");
                sb.append(this.dsssize);
                sb.append(" G");
            }
            iterator = parts.iterator();
            sb.append("\n\tNUMPARTS ");
            sb.append(this.numparts);
            sb.append(" (");
            while (iterator.hasNext()) {
                p = (Tablepart) iterator.next();
                sb.append("\n\t\tPART ");
                sb.append(p.part);
                // VCAT is written only when there is no stogroup, so if both are set, STOGROUP
                // wins. PRIQTY, SECQTY and the tablespace-wide ERASE appear only under STOGROUP.
                if (!p.vcat.equals("") && p.stogroup.equals("")) {
                    sb.append("\n\t\t\tUSING");
                    sb.append(" VCAT ");
                    sb.append(p.vcat);
                }
                if (!p.stogroup.equals("")) {
                    sb.append("\n\t\t\tUSING");
                    sb.append(" STOGROUP ");
                    sb.append(p.stogroup);
                    if (!p.priqty.equals("")) {
                        sb.append("\n\t\t\t\tPRIQTY ");
                        sb.append(p.priqty);
                    }
                    if (!p.secqty.equals("")) {
                        sb.append("\n\t\t\t\tSECQTY ");
                        sb.append(p.secqty);
                    }
                    if (!this.erase.equals("")) {
                        sb.append("\n\t\t\t\tERASE ");
                        sb.append(this.erase);
                    }
                }
                if (!p.compress.equals("")) {
                    sb.append("\n\t\t\tCOMPRESS ");
                    sb.append(p.compress);
                }
                if (!p.freepage.equals("")) {
                    sb.append("\n\t\t\tFREEPAGE ");
                    sb.append(p.freepage);
                }
                if (!p.pctfree.equals("")) {
                    sb.append("\n\t\t\tPCTFREE ");
                    sb.append(p.pctfree);
                }
                if (!p.gbpcache.equals("")) {
                    sb.append("\n\t\t\tGBPCACHE ");
                    sb.append(p.gbpcache);
                }
                if (!p.trackmod.equals("")) {
                    sb.append("\n\t\t\tTRACKMOD ");
                    sb.append(p.trackmod);
                }
                // The separator goes between parts, not after the last one, so three parts get two
                // commas before the closing parenthesis.
                if (iterator.hasNext()) {
                    sb.append(" , ");
                }
            }
            sb.append("\n\t) ");

            // In this layout MEMBER CLUSTER follows ") " on the same line. The single-part layout
            // puts it on its own indented line.
            if(!this.member_cluster.equals("")) {
            	sb.append(this.member_cluster);
            }
        } else {
            // Writes the same per-part clauses as the partitioned layout, indented one level less.
            // DEFINE, DSSIZE, MEMBER CLUSTER and SEGSIZE follow, in that order.
            p = (Tablepart) parts.get(0);
            if (!p.vcat.equals("") && p.stogroup.equals("")) {
                sb.append("\n\tUSING");
                sb.append(" VCAT ");
                sb.append(p.vcat);
            }
            if (!p.stogroup.equals("")) {
                sb.append("\n\tUSING");
                sb.append(" STOGROUP ");
                sb.append(p.stogroup);
                if (!p.priqty.equals("")) {
                    sb.append("\n\t\tPRIQTY ");
                    sb.append(p.priqty);
                }
                if (!p.secqty.equals("")) {
                    sb.append("\n\t\tSECQTY ");
                    sb.append(p.secqty);
                }
                if (!this.erase.equals("")) {
                    sb.append("\n\t\tERASE ");
                    sb.append(this.erase);
                }
            }
            if (!p.compress.equals("")) {
                sb.append("\n\tCOMPRESS ");
                sb.append(p.compress);
            }
            if (!p.freepage.equals("")) {
                sb.append("\n\tFREEPAGE ");
                sb.append(p.freepage);
            }
            if (!p.pctfree.equals("")) {
                sb.append("\n\tPCTFREE ");
                sb.append(p.pctfree);
            }
            if (!p.gbpcache.equals("")) {
                sb.append("\n\tGBPCACHE ");
                sb.append(p.gbpcache);
            }
            if (!p.trackmod.equals("")) {
                sb.append("\n\tTRACKMOD ");
                sb.append(p.trackmod);
            }
            if (!this.define.equals("")) {
                sb.append("\n\tDEFINE ");
                sb.append(this.define);
            }
            if (!this.dsssize.equals("")) {
                sb.append("\n\t-- DSSIZE ");
                sb.append(this.dsssize);
                sb.append(" G");
            }
            
            
            if (!this.member_cluster.equals("")) {
            	sb.append("\n\t").append(member_cluster);
            }
            if (!this.segsize.equals("")) {
                sb.append("\n\tSEGSIZE ");
                sb.append(this.segsize);
            }
        }
        // These options are shared by both layouts and always come after the partition or storage
        // clauses.
        if (!this.bpname.equals("")) {
            sb.append("\n\tBUFFERPOOL ");
            sb.append(this.bpname);
        }
        if (!this.locksize.equals("")) {
            sb.append("\n\tLOCKSIZE ");
            sb.append(this.locksize);
        }
        if (!this.lockmax.equals("")) {
            sb.append("\n\tLOCKMAX ");
            sb.append(this.lockmax);
        }
        if (!this.close.equals("")) {
            sb.append("\n\tCLOSE ");
            sb.append(this.close);
        }
        if (!this.ccsid.equals("")) {
            sb.append("\n\tCCSID ");
            sb.append(this.ccsid);
        }
        if (!this.lockpart.equals("")) {
            sb.append("\n\tLOCKPART ");
            sb.append(this.lockpart);
        }
        if (!this.maxrows.equals("")) {
            sb.append("\n\tMAXROWS ");
            sb.append(this.maxrows);
        }
        if (!this.log.equals("")) {
            sb.append("\n\tLOG ");
            sb.append(this.log);
        }
        // The statement ends with a semicolon on its own line, and any table and view DDL follows
        // it directly.
        sb.append("\n;\r\n");
        
        // tables
        if(this.tables != null && tables.size() > 0) {
			// Each Table contributes its own toString output, in list order.
			for(Iterator it=this.tables.iterator(); it.hasNext();) {
				Table tab = (Table)it.next();
				sb.append(tab.toString());
			}
        }
        // views
        if(this.views != null && this.views.size() > 0) {
        	for(Iterator it=this.views.iterator(); it.hasNext();) {
        		String viewDDL = (String) it.next();
        		sb.append(viewDDL);
        	}
        }

        return sb.toString();
    }

    public void setBpname(String bpname) {
        if (bpname == null) {
            this.bpname = "";
            return;
        }
        this.bpname = bpname.trim();
    }

    /**
     * Expands the encoding letters E, A and U to EBCDIC, ASCII and UNICODE. Any other value is
     * kept trimmed, so an empty input leaves CCSID out of the DDL.
     */
    public void setCcsid(String ccsid) {
        if (ccsid == null) {
            this.ccsid = "";
            return;
        }
        String tmpstr = ccsid.trim();
        if (tmpstr.equals("E")) {
            this.ccsid = "EBCDIC";
        } else if (tmpstr.equals("A")) {
            this.ccsid = "ASCII";
        } else if (tmpstr.equals("U")) {
            this.ccsid = "UNICODE";
        } else {
            this.ccsid = tmpstr;
        }
    }

    /**
     * Y becomes YES, N becomes NO, and any other value is kept trimmed. setDefine, setErase,
     * setLockpart and setLog follow the same pattern.
     */
    public void setClose(String close) {
        if (close == null) {
            this.close = "";
            return;
        }
        String tmpstr = close.trim();
        if (tmpstr.equals("Y")) {
            this.close = "YES";
        } else if (tmpstr.equals("N")) {
            this.close = "NO";
        } else {
            this.close = tmpstr;
        }
    }

    public void setDbname(String dbname) {
        if (dbname == null) {
            this.dbname = "";
            return;
        }
        this.dbname = dbname.trim();
    }

    public void setDefine(String define) {
        if (define == null) {
            this.define = "";
            return;
        }
        String tmpstr = define.trim();
        if (tmpstr.equals("Y")) {
            this.define = "YES";
        } else if (tmpstr.equals("N")) {
            this.define = "NO";
        } else {
            this.define = tmpstr;
        }
    }

    public void setDsssize(String dsssize) {
        if (dsssize == null) {
            this.dsssize = "";
            return;
        }
        this.dsssize = dsssize.trim();
    }

    public void setErase(String erase) {
        if (erase == null) {
            this.erase = "";
            return;
        }
        String tmpstr = erase.trim();
        if (tmpstr.equals("Y")) {
            this.erase = "YES";
        } else if (tmpstr.equals("N")) {
            this.erase = "NO";
        } else {
            this.erase = tmpstr;
        }
    }

    /**
     * "-1" becomes SYSTEM; any other count, such as "1000", is kept as given.
     */
    public void setLockmax(String lockmax) {
        if (lockmax == null) {
            this.lockmax = "";
            return;
        }
        String tmpstr = lockmax.trim();
        if (tmpstr.equals("-1")) {
            this.lockmax = "SYSTEM";
        } else {
            this.lockmax = tmpstr;
        }
    }

    public void setLockpart(String lockpart) {
        if (lockpart == null) {
            this.lockpart = "";
            return;
        }
        String tmpstr = lockpart.trim();
        if (tmpstr.equals("Y")) {
            this.lockpart = "YES";
        } else if (tmpstr.equals("N")) {
            this.lockpart = "NO";
        } else {
            this.lockpart = tmpstr;
        }
    }

    /**
     * Maps one-letter lock size codes to keywords, e.g. "S" to TABLESPACE and "T" to TABLE.
     * Unknown codes pass through unchanged.
     */
    public void setLocksize(String locksize) {
        if (locksize == null) {
            this.locksize = "";
            return;
        }
        String tmpstr = locksize.trim();
        if (tmpstr.equals("A")) {
            this.locksize = "ANY";
        } else if (tmpstr.equals("L")) {
            this.locksize = "LOB";
        } else if (tmpstr.equals("P")) {
            this.locksize = "PAGE";
        } else if (tmpstr.equals("R")) {
            this.locksize = "ROW";
        } else if (tmpstr.equals("S")) {
            this.locksize = "TABLESPACE";
        } else if (tmpstr.equals("T")) {
            this.locksize = "TABLE";
        } else {
            this.locksize = tmpstr;
        }
    }

    public void setLog(String log) {
        if (log == null) {
            this.log = "";
            return;
        }
        String tmpstr = log.trim();
        if (tmpstr.equals("Y")) {
            this.log = "YES";
        } else if (tmpstr.equals("N")) {
            this.log = "NO";
        } else {
            this.log = tmpstr;
        }
    }

    public void setMaxrows(String maxrows) {
        if (maxrows == null) {
            this.maxrows = "";
            return;
        }
        this.maxrows = maxrows.trim();
    }

    public void setMember_cluster(String member_cluster) {
        if (member_cluster == null) {
            this.member_cluster = "";
            return;
        }
        this.member_cluster = member_cluster.trim();
    }

    public void setNumparts(String numparts) {
        if (numparts == null) {
            this.numparts = "";
            return;
        }
        this.numparts = numparts.trim();
    }

    public void setSegsize(String segsize) {
        if (segsize == null) {
            this.segsize = "";
            return;
        }
        this.segsize = segsize.trim();
    }

    public void setTsname(String tsname) {
        if (tsname == null) {
            this.tsname = "";
            return;
        }
        this.tsname = tsname.trim();
    }

    /**
     * Unlike the other setters, this one drops unknown codes. Only K and L give LARGE and O gives
     * LOB; anything else, including I, leaves tstype empty. toString then writes "CREATE
     * TABLESPACE" with no type between the words.
     */
    public void setTstype(String tstype) {
        if (tstype == null) {
            this.tstype = "";
            return;
        }
        String tmpstr = tstype.trim();
        if (tmpstr.equals("")) {
            this.tstype = "";
            return;
        }
        if (tmpstr.equals("K") || tmpstr.equals("L")) {
            this.tstype = "LARGE";
        } else if (tmpstr.equals("O")) {
            this.tstype = "LOB";
        } else {
            this.tstype = "";
        }
        if (tmpstr.equals("I") || tmpstr.equals("K")) {
        	this.setMember_cluster("MEMBER CLUSTER");
        }
    }
}
