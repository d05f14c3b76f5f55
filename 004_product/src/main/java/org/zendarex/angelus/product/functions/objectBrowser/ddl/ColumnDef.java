/*
 * Holds one column's catalog attributes and renders them as a column definition for CREATE TABLE
 * DDL. String setters return early on null and mostly trim, so missing catalog values keep their
 * empty-string defaults and simply drop their clauses. toString appends the type, then length,
 * scale or LOB size, FOR BIT DATA, NOT NULL, WITH DEFAULT and identity clauses in a fixed order.
 * Single-letter codes in type, nullable, generated and bitData decide which clauses appear.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.text.DecimalFormat;

class ColumnDef {

	String name = "";
	int position;
	String type = "";
	int length;
	int lobSize;
	int scale;
	int digits;
	String nullable = "";
	String generated = "";
	String bitData = "";
	String remarks = "";
	String defaultValue = "";
	String label;
	String tag = "";

	double startWith;
	double increment;
	int cache;
	String cycle = "";
	double maxValue;
	double minValue;
	String defaultExpr = null;

	public void setCache(int cache) {
		this.cache = cache;
	}

	public void setGenerated(String generated) {
		if(generated == null) {
			return;
		}
		this.generated = generated;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setType(String type) {
		if(type == null) {
			return;
		}
		this.type = type.trim();
	}

	public void setCycle(String cycle) {
		if(cycle == null) {
			return;
		}
		String temp = cycle.toUpperCase().trim();
		if(temp.equals("Y")) {
			this.cycle = "YES";
		}
		else if(temp.equals("N")) {
			this.cycle = "NO";
		}
		this.cycle = cycle;
	}

	public void setDefaultValue(String defaultValue) {
		if(defaultValue == null) {
			return;
		}
		this.defaultValue = defaultValue.trim();
	}

	public void setRemarks(String remarks) {
		if(remarks == null) {
			return;
		}
		this.remarks = remarks.trim();
	}

	public void setBitData(String bitData) {
	if(bitData == null) {
		return;
	}
		this.bitData = bitData.trim();
	}

	public void setIncrement(double increment) {
		this.increment = increment;
	}

	public void setLobSize(int lobSize) {
		this.lobSize  = lobSize;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setName(String name) {
		if(name == null) {
			return;
		}
		this.name = name.trim();
	}

	/**
	 * Only a trimmed "N" in any case becomes NOT NULL; any other value leaves nullable empty, so
	 * no nullability clause is written.
	 */
	public void setNullable(String nullable) {
		if(nullable == null) {
			return;
		}
		nullable = nullable.trim();
		if(nullable.toUpperCase().equals("N")) {
			this.nullable = "NOT NULL";
		}
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setTag(String tag) {
		if(tag == null) {
			return;
		}
		this.tag = tag.trim();
	}

	public void setStartWith(double startWith) {
		this.startWith = startWith;
	}

	public void setLabel(String label) {
		if(label == null) {
			return;
		}
		this.label = label.trim();
	}

	public void setDigits(int digits) {
		this.digits = digits;
	}

	/**
	 * Null or blank input is ignored, so defaultExpr stays null.
	 */
	public void setDefaultExpr(String defaultExpr) {
		if((defaultExpr == null) || (defaultExpr.trim().length()<=0)) {
			return;
		}
		this.defaultExpr = defaultExpr;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		String identFor = null;

		result.append(this.name);
		result.append(" ");

		// column type
		String colType  = this.type;
		// Catalog codes LONGVAR, VARG, LONGVARG and TIMESTMP are written as SQL type names; every
		// other type prints as stored.
		if (colType.equals("LONGVAR"))
			result.append("VARCHAR");
		else if (colType.equals("VARG") || colType.equals("LONGVARG") )
			result.append("VARGRAPHIC");
		else if(colType.equals("TIMESTMP")) {
			result.append("TIMESTAMP");
		}
		else
			result.append(this.type);

		if(colType.equals("DECIMAL")) {
			result.append(" ( ").append(this.length).append(" , ").append(this.scale).append(" ) ");
		}

		// The checks below test the raw catalog code, so VARG gets a length while LONGVAR and
		// LONGVARG get only a space.
		if(colType.equals("VARCHAR")||colType.equals("CHAR")||colType.equals("VARG")||colType.equals("GRAPHIC")) {
			result.append(" ( ").append(this.length).append(" ) ");
		}

		if(colType.equals("LONGVAR")||colType.equals("LONGVARG")) {
			result.append(" ");
		}

		// LOB parts
		if(colType.equals("CLOB")||colType.equals("BLOB")||colType.equals("DBCLOB")) {
			// The byte count is reduced by whole 1024 steps with truncating division, up to G. For
			// example, 1572864 becomes 1536 K and then 1 M, giving "( 1 M )". A value below 1024
			// prints with an empty unit.
			int value =this.lobSize;
			String lobunit = "";
			if((value/1024) > 0) {
				value = value/1024;
				lobunit = "K";
				if((value/1024) > 0) {
					value = value/1024;
					lobunit = "M";
					if((value/1024) > 0) {
						value = value/1024;
						lobunit = "G";
					}
				}
			}
			result.append(" ( ").append(value).append(" ").append(lobunit).append(" ) ");
		}

		//Bitdata
		if(this.bitData.equals("B")) {
			result.append(" FOR BIT DATA");
		}

		// Nullable
		if(!this.nullable.equals("")) {
			result.append(" ").append(this.nullable);
		}

		//Default
		if((!this.defaultValue.equals(""))||(this.generated.equals("B"))
			|| ((this.nullable.equals("NOT NULL")) && (this.generated.equals("Y")))) {

			// Written for a non-empty default, for generated code B, or for a NOT NULL column with
			// code Y; without a default value the clause stays bare.
			result.append(" WITH DEFAULT ");
			String value  = this.type;

			if(!this.defaultValue.equals("")) {
				// Numeric types and ROWID take the value unquoted; every other type wraps it in
				// single quotes.
				if(value.equals("INTEGER")||value.equals("SMALLINT")||value.equals("FLOAT")||
					value.equals("REAL") || value.equals("DECIMAL")||value.equals("ROWID")) {
					result.append(this.defaultValue);
				}
				else {
					result.append("'").append(this.defaultValue).append("'");
				}
			}

		}

		//GENERATED ALWAYS
		if((this.generated.equals("A"))||(this.generated.equals("I"))) {
			result.append(" GENERATED ALWAYS");
		}

		//GENERATED BY DEFAULT
		if((this.generated.equals("J"))||(this.generated.equals("D"))) {
			result.append(" GENERATED BY DEFAULT");
		}

		//IDENTITY
		if((this.generated.equals("I"))||(this.generated.equals("J"))) {
			// Prints at most two decimals with no trailing zeros, using the default locale's
			// separator, so 1.0 prints as "1".
			DecimalFormat format = new DecimalFormat("###.##");

			result.append(" AS IDENTITY (");
			result.append(" START WITH ").append(format.format(startWith));
			result.append(" , INCREMENT BY ").append(format.format(increment));

			// A cache of 0 means NO CACHE.
			if(cache == 0) {
				result.append(", NO CACHE");
			}
			else {
				result.append(", CACHE ").append(cache);
			}

			// Any non-empty cycle string adds CYCLE.
			if(!this.cycle.equals("")) {
				result.append(", CYCLE");
			}

			 result.append(", MAXVALUE ").append(format.format(this.maxValue));
			 result.append(", MINVALUE ").append(format.format(this.minValue)).append( " ) ");

		}
		return result.toString();
	}




}
