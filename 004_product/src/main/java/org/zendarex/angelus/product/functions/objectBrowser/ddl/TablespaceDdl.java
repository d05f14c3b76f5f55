/*
 * Holds one tablespace's catalog attributes, one `TableDetail` per partition, and the DDL text of
 * its tables and trailing statements, and renders them all as a single DDL script. The setters
 * normalise catalog codes into DDL keywords, for example "Y" to "YES", and turn null into "".
 * `toString` writes a comment banner and the CREATE TABLESPACE statement, then appends each
 * table's text and each trailing statement in list order. Most option fields start as null, so
 * every setter used by `toString` must have been called before it runs.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.Iterator;

class TablespaceDdl {

	// Main
	String tablespaceType; // LARGE | LOB
	String tablespaceName;
	String databaseName;
	// Options
	String logged;		    // YES | NO
	String define;		    // YES | NO
	String dsSize;			// datastore size in GBs	
	String extraClause;	    // [MEMBER CLUSTER]
	String numParts;		// # of partitions
	/**
	 * One entry per partition. The entry count decides whether the single or the partitioned form
	 * of CREATE is written.
	 */
	ArrayList<TableDetail> partitions = new ArrayList<TableDetail> ();
	String segSize;
	String bufferPool;
	String lockSize;
	String lockMax;
	String closeRule;
	String ccsid;		    // EBCDIC | ASCII | UNICODE
	String lockPart;
	String maxRows;
	String erase;

	// Table definitions of this tablespace
	ArrayList tables = null;

	/**
	 * Ready-made DDL strings that are appended unchanged after the tables.
	 */
	ArrayList trailingStatements = null;
	
	public TablespaceDdl() {
		// Only these start empty; the other values stay null until set
		define = new String();
		extraClause = new String();
	}

	/**
	 * Gives "database.tablespace". `equals` relies on it, so two objects naming the same
	 * tablespace match whatever their options.
	 */
	private String qualifiedName() {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(databaseName);
		sbBuffer.append(".");
		sbBuffer.append(tablespaceName);

		return sbBuffer.toString();

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TablespaceDdl)) {
			return false;
		}
		TablespaceDdl ddl = (TablespaceDdl)obj;
		return this.qualifiedName().equals(ddl.qualifiedName());
	}

	/**
	 * Needs at least one partition, because the first one supplies the stogroup in the banner. Any
	 * option field that is checked with `equals` must be non-null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Comment Block
		TableDetail t = (TableDetail) this.partitions.get(0);
		sb.append("\r\n");
		sb.append("----------------------------------------------------------------------\r\n");
		sb.append("--");
		sb.append("Database=");
		sb.append(this.databaseName);
		sb.append("      Stogroup=");
		sb.append(t.storName);
		sb.append("\r\n");
		sb.append("--");
		sb.append("Tablespace=");
		sb.append(this.databaseName);
		sb.append(".");
		sb.append(this.tablespaceName);
		sb.append("\r\n");
		sb.append("----------------------------------------------------------------------");
		sb.append("\r\n");
		sb.append("\r\n");

		// CREATE STATEMENT
		sb.append("CREATE");

		sb.append(" ");
		sb.append(this.tablespaceType);
		sb.append(" TABLESPACE ");
		sb.append(this.tablespaceName);

		// With an empty database name the IN clause is left out.
		if (!this.databaseName.equals("")) {
			sb.append(" IN ");
			sb.append(this.databaseName);
		}

		// With any count other than one, the NUMPARTS form is written and each partition gets its
		// own PART block. With exactly one, the storage options go straight onto the statement.
		if (this.partitions.size() != 1) {
			if (!this.define.equals("")) {
				sb.append("\n\tDEFINE ");
				sb.append(this.define);
			}

			// DSSIZE is written behind "--", so it appears in the output as a comment line and not
			// as part of the statement.
			if (!this.dsSize.equals("")) {
				sb.append("\n\t-- DSSIZE ");
				sb.append(this.dsSize);
				sb.append(" G");
			}

			Iterator iter = this.partitions.iterator();
			sb.append("\n\tNUMPARTS ");
			sb.append(this.numParts);
			sb.append(" (");
			while (iter.hasNext()) {
				TableDetail td = (TableDetail)iter.next();
				sb.append("\n\t\tPART ");
				sb.append(td.partition);

				// VCAT is written only when no stogroup is set. A stogroup always takes
				// precedence.
				if (!td.vcatName.equals("") && td.storName.equals("")) {
					sb.append("\n\t\t\tUSING");
					sb.append(" VCAT ");
					sb.append(td.vcatName);
				}
				if (!td.storName.equals("")) {
					sb.append("\n\t\t\tUSING");
					sb.append(" STOGROUP ");
					sb.append(td.storName);

					if (!td.priQty.equals("")) {
						sb.append("\n\t\t\t\tPRIQTY ");
						sb.append(td.priQty);
					}

					if (!td.secQty.equals("")) {
						sb.append("\n\t\t\t\tSECQTY ");
						sb.append(td.secQty);
					}

					// ERASE is a tablespace-level value, but it is repeated inside each stogroup
					// clause.
					if (!this.erase.equals("")) {
						sb.append("\n\t\t\t\tERASE ");
						sb.append(this.erase);
					}
				}

				if (!td.compress.equals("")) {
					sb.append("\n\t\t\tCOMPRESS ");
					sb.append(td.compress);
				}

				if (!td.freePage.equals("")) {
					sb.append("\n\t\t\tFREEPAGE ");
					sb.append(td.freePage);
				}

				if (!td.pctFree.equals("")) {
					sb.append("\n\t\t\tPCTFREE ");
					sb.append(td.pctFree);
				}

				if (!td.gbpCache.equals("")) {
					sb.append("\n\t\t\tGBPCACHE ");
					sb.append(td.gbpCache);
				}

				if (!td.trackMod.equals("")) {
					sb.append("\n\t\t\tTRACKMOD ");
					sb.append(td.trackMod);
				}
				// The separator goes between PART blocks only, so the last block has no trailing
				// comma.
				if (iter.hasNext()) {
					sb.append(" , ");
				}
			}
			sb.append("\n\t) ");

			// Here the extra clause follows the closing parenthesis on the same line.
			if (!this.extraClause.equals("")) {
				sb.append(this.extraClause);
			}

		} else {

			// Single-partition form. The same per-partition checks apply to entry 0, with
			// shallower indentation.
			TableDetail t1 = (TableDetail) partitions.get(0);
			if (!t1.vcatName.equals("") && t1.storName.equals("")) {
				sb.append("\n\tUSING");
				sb.append(" VCAT ");
				sb.append(t1.vcatName);
			}
			if (!t1.storName.equals("")) {
				sb.append("\n\tUSING");
				sb.append(" STOGROUP ");
				sb.append(t1.storName);

				if (!t1.priQty.equals("")) {
					sb.append("\n\t\tPRIQTY ");
					sb.append(t1.priQty);
				}

				if (!t1.secQty.equals("")) {
					sb.append("\n\t\tSECQTY ");
					sb.append(t1.secQty);
				}

				if (!this.erase.equals("")) {
					sb.append("\n\t\tERASE ");
					sb.append(this.erase);
				}
			}

			if (!t1.compress.equals("")) {
				sb.append("\n\tCOMPRESS ");
				sb.append(t1.compress);
			}

			if (!t1.freePage.equals("")) {
				sb.append("\n\tFREEPAGE ");
				sb.append(t1.freePage);
			}

			if (!t1.pctFree.equals("")) {
				sb.append("\n\tPCTFREE ");
				sb.append(t1.pctFree);
			}

			if (!t1.gbpCache.equals("")) {
				sb.append("\n\tGBPCACHE ");
				sb.append(t1.gbpCache);
			}

			if (!t1.trackMod.equals("")) {
				sb.append("\n\tTRACKMOD ");
				sb.append(t1.trackMod);
			}

			if (!this.define.equals("")) {
				sb.append("\n\tDEFINE ");
				sb.append(this.define);
			}

			if (!this.dsSize.equals("")) {
				sb.append("\n\t-- DSSIZE ");
				sb.append(this.dsSize);
				sb.append(" G");
			}

			if (!this.extraClause.equals("")) {
				sb.append("\n\t");
				sb.append(this.extraClause);
			}

			// SEGSIZE is written only in the single-partition form.
			if (!this.segSize.equals("")) {
				sb.append("\n\tSEGSIZE ");
				sb.append(this.segSize);
			}
		}

		// These options are written in both forms, each only when non-empty.
		if (!this.bufferPool.equals("")) {
			sb.append("\n\tBUFFERPOOL ");
			sb.append(this.bufferPool);
		}

		if (!this.lockSize.equals("")) {
			sb.append("\n\tLOCKSIZE ");
			sb.append(this.lockSize);
		}

		if (!this.lockMax.equals("")) {
			sb.append("\n\tLOCKMAX ");
			sb.append(this.lockMax);
		}

		if (!this.closeRule.equals("")) {
			sb.append("\n\tCLOSE ");
			sb.append(this.closeRule);
		}

		if (!this.ccsid.equals("")) {
			sb.append("\n\tCCSID ");
			sb.append(this.ccsid);
		}

		if (!this.lockPart.equals("")) {
			sb.append("\n\tLOCKPART ");
			sb.append(this.lockPart);
		}

		if (!this.maxRows.equals("")) {
			sb.append("\n\tMAXROWS ");
			sb.append(this.maxRows);
		}

		// Ends the CREATE statement before any table DDL follows.
		sb.append("\n;\r\n");

		// Each table definition adds its own `toString` text, in list order.
		if ((this.tables != null) && this.tables.size() > 0) {
			for (Iterator iter = this.tables.iterator(); iter.hasNext();) {
				TableDefinition td = (TableDefinition)iter.next();
				sb.append(td.toString());
			}
		}

		// The list is assumed to hold only strings, because each element is cast before being
		// appended.
		if ((this.trailingStatements != null) && this.trailingStatements.size() > 0) {

			for (Iterator iter = this.trailingStatements.iterator(); iter.hasNext();) {

				String elem = (String) iter.next();
				sb.append(elem);
			}
		}

		return sb.toString();
	}

	//------------------------
	// set of auxiliary methods
	//------------------------

	public void setBufferPool(String s) { 
		if (s == null) { 
			this.bufferPool = "";
			return;
		}
		this.bufferPool = s.trim();
	}

	/**
	 * The one-letter codes map as E to EBCDIC, A to ASCII and U to UNICODE. Any other value is
	 * kept trimmed.
	 */
	public void setCcsid(String s) {

		if (s == null) {
		this.ccsid = "";
		return;
		};

		String cc = s.trim();

		if (cc.equals("E")) {
			this.ccsid = "EBCDIC";
		} else if (cc.equals("A")) {

			this.ccsid = "ASCII";

		} else if (cc.equals("U")) {
			this.ccsid = "UNICODE";

		} else {
			this.ccsid = cc;
		}
	}

	/**
	 * Y and N become YES and NO; any other value passes through trimmed. Define, erase, lock part
	 * and logged follow the same pattern.
	 */
	public void setCloseRule(String s) {

		if (s == null) {

			this.closeRule = "";
			return;
		};

		String cl = s.trim();

		if (cl.equals("Y")) {
			this.closeRule = "YES";
		} else if (cl.equals("N")) {
			this.closeRule = "NO";
		} else
			this.closeRule = cl;

	}

	public void setDatabaseName(String s) {

		if (s == null) {

			this.databaseName = "";
			return;
		}

		this.databaseName = s.trim();

	}

	public void setDefine(String s) {

		if (s == null) {

			this.define = "";
			return;
		};

		String d = s.trim();
		if (d.equals("Y")) {
			this.define = "YES";
		} else if (d.equals("N")) {
			this.define = "NO";
		} else
			this.define = d;
	}

	public void setDsSize(String s) {
		if (s == null) {
			this.dsSize = "";
			return;
		}

		this.dsSize = s.trim();
	}

	public void setErase(String s) {
		if (s == null) {

			this.erase = "";
			return;
		};

		String e = s.trim();
		if (e.equals("Y")) {
			this.erase = "YES";
		} else if (e.equals("N")) {
			this.erase = "NO";
		} else
			this.erase = e;
	}

	/**
	 * A value of "-1" renders as LOCKMAX SYSTEM. For example, "-1" gives "SYSTEM" and "1000" stays
	 * "1000".
	 */
	public void setLockMax(String s) {
		if (s == null) {
			this.lockMax = "";
			return;
		};
		String lm = s.trim();
		if (lm.equals("-1")) {
			lockMax = "SYSTEM";
		} else
			lockMax = lm;
	}

	public void setLockPart(String s) {
		if (s == null) {
			this.lockPart = "";
			return;
		}

		String lp = s.trim();

		if (lp.equals("Y")) {
			this.lockPart = "YES";
		} else if (lp.equals("N")) {
			this.lockPart = "NO";
		} else {
			this.lockPart = lp;
		}
	}

	/**
	 * The letter codes A, L, P, R, S and T map to ANY, LOB, PAGE, ROW, TABLESPACE and TABLE. Any
	 * other code is kept as given.
	 */
	public void setLockSize(String s) {

		if (s == null) {

			this.lockSize = "";
			return;
		}

		String ls = s.trim();

		if (ls.equals("A")) {
			this.lockSize = "ANY";
		} else if (ls.equals("L")) {
			this.lockSize = "LOB";
		} else if (ls.equals("P")) {
			this.lockSize = "PAGE";
		} else if (ls.equals("R")) {
			this.lockSize = "ROW";
		} else if (ls.equals("S")) {
			this.lockSize = "TABLESPACE";
		} else if (ls.equals("T")) {
			this.lockSize = "TABLE";
		} else {
			this.lockSize = ls;
		}
	}

	public void setLogged(String s) {
		if (s == null) {
			this.logged = "";
			return;
		};

		String l = s.trim();

		if (l.equals("Y")) {
			this.logged = "YES";
		} else if (l.equals("N")) {
			this.logged = "NO";
		} else
			this.logged = l;
	}

	public void setMaxRows(String s) {
		if (s == null) {
			this.maxRows = "";
			return;
		}
		this.maxRows =  s.trim();
	}

	public void setExtraClause(String s) {

		if (s == null) {

			this.extraClause = "";
			return;
		};
		this.extraClause =  s.trim();
	}

	public void setNumParts(String s) {
		if (s == null) {
			this.numParts = "";
			return;
		}
		this.numParts = s.trim();
	}

	public void setSegSize(String s) {
		if (s == null) {
			this.segSize = "";
			return;
		}
		this.segSize = s.trim();
	}

	public void setTablespaceName(String s) {

		if (s == null) {
			this.tablespaceName = "";
			return;
		}

		this.tablespaceName = s.trim();

	}

	/**
	 * Codes K and L give LARGE and O gives LOB; any other code leaves the type empty. For example,
	 * "K" sets LARGE and also MEMBER CLUSTER, while "I" leaves the type empty but still sets
	 * MEMBER CLUSTER.
	 */
	public void setTablespaceType(String s) {
		if (s == null) {
			this.tablespaceType = "";
			return;
		}

		String tt = s.trim();
		if (tt.equals("")) {

			this.tablespaceType = "";
			return;
		}

		if (tt.equals("K") || tt.equals("L")){
			this.tablespaceType = "LARGE";
		} else if (tt.equals("O")) {
			this.tablespaceType = "LOB";
		} else {
			this.tablespaceType = "";
		}

		// This sets `extraClause`, so it replaces any earlier extra clause.
		if (tt.equals("I") || tt.equals("K")) {
			this.setExtraClause("MEMBER CLUSTER");
		}

	} 

}
