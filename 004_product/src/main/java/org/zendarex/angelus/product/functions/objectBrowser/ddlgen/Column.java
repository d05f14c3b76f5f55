/*
 * Holds one table column's catalog attributes and renders them as a column definition for a CREATE
 * TABLE statement. The setters normalise raw catalog values, mostly ignoring null and trimming, so
 * the string fields keep the empty-string defaults that toString tests against. toString then
 * appends, in a fixed order, the name, the SQL type with its length, scale or LOB size, FOR BIT
 * DATA, nullability, WITH DEFAULT and the identity options.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.text.DecimalFormat;

class Column {
	String name = ""; // Column name.

	int colNo;

	String colType = ""; // Data type (from Catalog colType).

	int length; // Column length.

	int length2; // Column length for CLOB/BLOB/DBCLOB.

	int scale; // For a DECIMAL column, the number of digits to the
	// right of the decimal point.

	int keySeq; // Key sequence.

	String nulls = ""; // Wether the column is NOT NULL or NOT.

	String colAtrribute = ""; // Column Atrribute, I, J, A , D, B and Y.

	String foreignKey = ""; // 'B' for FOR BIT DATA.

	String fldProc = ""; // ZOS only '(PROCEDURE, LENTH) '.

	String defaultValue = ""; // Default value.

	String updates;

	String seqType = "";

	double start;

	double increase;

	int cache;

	String cycle = "";

	double maxvalue;

	double minvalue;

    String remarks = null;			// column Remarks (Documents)

	public void setCache(int cache) {
		this.cache = cache;
	}

	public void setColAtrribute(String colAtrribute) {
		if (colAtrribute == null)
			return;
		this.colAtrribute = colAtrribute;
	}

	public void setColNo(int colNo) {
		this.colNo = colNo;
	}

	public void setColType(String colType) {
		if (colType == null)
			return;
		this.colType = colType.trim(); // Column Data type.
	}

	public void setCycle(String cycle) {
		if (cycle == null)
			return;
		String tmp = cycle.toUpperCase().trim();
		if (tmp.equals("Y"))
			this.cycle = "YES";
		else if (tmp.equals("N"))
			this.cycle = "NO";
		this.cycle = cycle;
	}

	public void setDefaultValue(String defaultValue) {
		if (defaultValue == null)
			return;
		this.defaultValue = defaultValue.trim();
	}

	public void setFldProc(String fldProc) {
		if (fldProc == null)
			return;
		this.fldProc = fldProc.trim();
	}

	public void setForeignKey(String foreignKey) {
		if (foreignKey == null)
			return;
		this.foreignKey = foreignKey.trim();
	}

	public void setIncrease(double increase) {
		this.increase = increase;
	}

	public void setLenght2(int length2) {
		this.length2 = length2;
	}


	public void setLength(int length) {
		this.length = length;
	}

	public void setMaxvalue(double maxvalue) {
		this.maxvalue = maxvalue;
	}

	public void setMinvalue(double minvalue) {
		this.minvalue = minvalue;
	}

	public void setName(String name) {
		if (name == null)
			return;
		this.name = name.trim();
	}

	/**
	 * Only "N" marks the column NOT NULL, ignoring case and surrounding blanks; any other value
	 * leaves nulls unchanged, so toString adds no nullability clause.
	 */
	public void setNulls(String nulls) {
		if (nulls == null)
			return;
		String tmp = nulls.trim().toUpperCase();
		if (tmp.equals("N"))
			this.nulls = "NOT NULL";

	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSeqType(String seqType) {
		if (seqType == null)
			return;
		this.seqType = seqType.trim();

	}

	public void setStart(double start) {
		this.start = start;
	}

	public void setUpdates(String updates) {
		if (updates == null)
			return;
		this.updates = updates.trim();
	}

	public void setKeyseq(int keySeq) {
		this.keySeq = keySeq;
	}

	/**
	 * Null or blank remarks are ignored, so remarks stays null; non-blank text is kept untrimmed.
	 */
	public void setRemarks(String remarks) {
		if (remarks == null || remarks.trim().length() <= 0)
			return;
		this.remarks = remarks;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String tmpStr = null;

		sb.append(name);
		sb.append(" ");

		// Catalog type names are mapped to SQL names here, but the later length checks still test
		// the catalog name in tmpStr. So VARG gets a length, while LONGVAR and LONGVARG get only a
		// trailing space.
		tmpStr = colType;
		// カタログ上の型名 (LONGVAR, VARG, LONGVARG, TIMESTMP) をSQL構文の型名に置き換える。
		if (tmpStr.equals("LONGVAR")) {
			sb.append("VARCHAR");
		} else if (tmpStr.equals("VARG") || tmpStr.equals("LONGVARG")) {
			sb.append("VARGRAPHIC");
		} else if (tmpStr.equals("TIMESTMP")) {
			sb.append("TIMESTAMP");
		} else {
			sb.append(colType);
		}
		if (tmpStr.equals("DECIMAL")) {
			sb.append(" ( ");
			sb.append(length);
			sb.append(" , ");
			sb.append(scale);
			sb.append(" ) ");
		}
		// A CHAR column with length 10, for example, yields "CHAR ( 10 ) ".
		if (tmpStr.equals("VARCHAR") || tmpStr.equals("CHAR")
				|| tmpStr.equals("VARG") || tmpStr.equals("GRAPHIC")) {
			sb.append(" ( ");
			sb.append(length);
			sb.append(" ) ");
		}
		if (tmpStr.equals("LONGVAR") || tmpStr.equals("LONGVARG")) {
			sb.append(" ");
		}

		// LOB length with a K/M/G unit.
		if(tmpStr.equals("CLOB") || tmpStr.equals("BLOB") || tmpStr.equals("DBCLOB")){
			int size = 0;
			String unit = "";
			
			// The LOB size comes from length2, divided by 1024 while the quotient stays positive,
			// at most three times, with truncation. For example, 1048576 gives "( 1 M )", 1536
			// gives "( 1 K )", and 500 stays "( 500  )" with an empty unit.
			size = length2;
			if((size/1024)>0){
				size = size/1024;
				unit="K";
				if((size/1024)>0){
					size = size/1024;
					unit = "M";
					if((size/1024)>0){
						size = size/1024;
						unit = "G";
					}
				}
			}
			sb.append(" ( ");
			sb.append(size);
			sb.append(" ");
			sb.append(unit);
			sb.append(" ) ");
		}
		
		if (foreignKey.equals("B")) {
			sb.append(" FOR BIT DATA");
		}
		if (!nulls.equals("")) {
			sb.append(" ");
			sb.append(nulls);
		}
		// WITH DEFAULT is written for an explicit default, for attribute B, or for a NOT NULL
		// column with attribute Y; in the last two cases no value follows the keyword.
		if (!defaultValue.equals("") || colAtrribute.equals("B")
				|| (nulls.equals("NOT NULL") && colAtrribute.equals("Y"))) {
			sb.append(" WITH DEFAULT ");
			tmpStr = colType;
			if (!defaultValue.equals("")) {
				// 数値型以外のデフォルト値はシングルコーテーションで囲む。
				if (tmpStr.equals("INTEGER") || tmpStr.equals("SMALLINT")
						|| tmpStr.equals("FLOAT") || tmpStr.equals("REAL")
						|| tmpStr.equals("DECIMAL") || tmpStr.equals("ROWID")) {
					sb.append(defaultValue);
				} else {
					sb.append("'");
					sb.append(defaultValue);
					sb.append("'");
				}
			}
		}

		tmpStr = colAtrribute;
		if (tmpStr.equals("A") || tmpStr.equals("I")) {
			sb.append(" GENERATED ALWAYS");
		}
		if (tmpStr.equals("J") || tmpStr.equals("D")) {
			sb.append(" GENERATED BY DEFAULT");
		}
		if (tmpStr.equals("I") || tmpStr.equals("J")) {
            // The pattern prints at most two fraction digits and no grouping, so 1.0 prints as 1
            // and 1.5 as 1.5.
            DecimalFormat myFormatter = new DecimalFormat("###.##");

			sb.append(" AS IDENTITY (");
			sb.append(" START WITH ");
			sb.append(myFormatter.format(start));
			sb.append(" , INCREMENT BY ");
			sb.append(myFormatter.format(increase));
			// A cache of zero is written as NO CACHE; any other value is written as CACHE n.
			if (cache == 0) {
				sb.append(", NO CACHE");
			} else {
				sb.append(", CACHE ");
				sb.append(cache);
			}
			// Any non-empty cycle value adds CYCLE, whatever its text.
			if (!cycle.equals("")) {
				sb.append(", CYCLE");
			}
			sb.append(", MAXVALUE ");
			sb.append(myFormatter.format(maxvalue));
			sb.append(", MINVALUE ");
			sb.append(myFormatter.format(minvalue));
			sb.append(" ) ");
		}
		return sb.toString();
	}

}
