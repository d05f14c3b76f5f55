/*
 * Collects one index's catalog attributes, key columns and per-partition storage entries, and
 * renders them as a commented header, a CREATE INDEX statement and an optional COMMENT ON INDEX.
 * Loader code fills it through the setters, addColumn and addPartition. String setters ignore null
 * and translate single-letter catalog flags into DDL words, leaving empty strings when a flag is
 * unset. toString reads the fields in a fixed order, so an empty field just drops its clause.
 * Equality compares schema.name only.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class IndexDef {

	String schema = "";
	String name = "";
	String partitioned = "";
	String tableSchema = "";
	String tableName = "";
	String uniqueType = "";
	String cluster = "";
	String compress = "";

	String bufferPool = "";
	String close = "";
	String copy = "";
	String pieceSize = "0 K";
	String comment = null;
	int includeCount = 0;
	/**
	 * TablespaceInfo entries in insertion order; exactly one yields flat storage clauses, and any
	 * other count goes through the partition list.
	 */
	ArrayList partitions = new ArrayList();
	/**
	 * IndexColumn entries in insertion order, which is the key order written into the DDL.
	 */
	ArrayList columns = new ArrayList();

	/**
	 * One index key entry: either a named column with ordering A or D, or an expression printed
	 * verbatim in place of the name.
	 */
	class IndexColumn {
		IndexColumn(String name, int ordinal, String ordering, boolean include) {
				this.name = name.trim();
				this.ordinal = ordinal;
				// A null ordering returns early, so include also stays false and the column can
				// never move to the INCLUDE list.
				if(ordering == null) {
					return;
				}
				this.ordering = ordering.trim();
				this.include = include;
		}

		IndexColumn(String expression) {
			this.expression = expression.trim();
		}

		String name = "";
		int ordinal;
		String ordering = "";
		String expression = "";
		boolean include = false;
		public boolean isInclude() {
			return include;
		}

		public String toString() {
			StringBuffer result = new StringBuffer();
			if(this.expression.trim().length() == 0) {
				result.append(this.name);
				if(this.ordering.equals("A")) {
					result.append(" ASC");
				}
				else if(this.ordering.equals("D")) {
					result.append(" DESC");
				}
			}
			else {
				result.append(this.expression);

			}
			return result.toString();
		}
	}

	private String qualifiedName() {
		StringBuffer result = new StringBuffer();
		result.append(this.schema);
		result.append(".");
		result.append(this.name);
		return result.toString();
	}

	public void addPartition(TablespaceInfo value) {
		if(value == null) {
			return;
		}
		partitions.add(value);
	}

	public void addColumn(String aColumn) {
		if(aColumn == null) {
			return;
		}
		// The text is trimmed and upper-cased before storing, so expression text is upper-cased as
		// well.
		String value = aColumn.trim().toUpperCase();
		columns.add(new IndexColumn(value));
	}

	public void addColumn(String aColumn, int ordinal, String ordering, boolean include) {
		if(aColumn == null) {
			return;
		}
		String value = aColumn.trim().toUpperCase();
		columns.add(new IndexColumn(value, ordinal, ordering, include));
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof IndexDef)) {
			return false;
		}
		IndexDef that  = (IndexDef)obj;
		return this.qualifiedName().equals(that.qualifiedName());
	}

	public void setBufferPool(String bufferPool) {
		if(bufferPool == null) {
			return;
		}
		this.bufferPool = bufferPool.trim();
	}

	public void setClose(String close) {
		if(close == null) {
			return;
		}
		// Only Y and N, trimmed and in any case, are translated; any other value leaves close
		// empty, so no CLOSE clause is written.
		String temp = close.trim().toUpperCase();
		if(temp.equals("Y")) {
			this.close = "YES";
		}
		else if(temp.equals("N")) {
			this.close = "NO";
		}
	}

	public void setCluster(String cluster) {
		if(cluster == null) {
			return;
		}
		// Any value other than Y leaves cluster empty, so the CLUSTER line is omitted.
		if(cluster.trim().toUpperCase().equals("Y")) {
			this.cluster = "CLUSTER";
		}
	}

	public void setCompress(String compress) {
		if(compress == null) {
			return;
		}
		if(compress.trim().toUpperCase().equals("Y")) {
			this.compress = "COMPRESS YES";
		}
	}

	public void setCopy(String copy) {
		if(copy == null) {
			return;
		}
		// Same Y/N translation as setClose; other values leave copy empty and drop the COPY
		// clause.
		String temp = copy.trim().toUpperCase();
		if(temp.equals("Y")) {
			this.copy = "YES";
		}
		else if(temp.equals("N")) {
			this.copy = "NO";
		}
	}

	public void setSchema(String schema) {
		if(schema == null) {
			return;
		}
		this.schema = schema.trim();
	}

	public void setPartitioned(String partitioned) {
		if(partitioned == null) {
			return;
		}
		this.partitioned = partitioned.trim();
	}

	public void setName(String name) {
		if(name == null) {
			return;
		}
		this.name = name.trim();
	}

	public void setTableSchema(String tableSchema) {
		if(tableSchema == null) {
			return;
		}
		this.tableSchema = tableSchema.trim();
	}

	public void setTableName(String tableName) {
		if(tableName == null) {
			return;
		}
		this.tableName = tableName.trim();
	}

	public void setUniqueType(String uniqueType) {
		if(uniqueType == null) {
			return;
		}
		this.uniqueType = uniqueType.trim();
	}

	/**
	 * Treats the value as kilobytes and scales it by whole 1024 steps with truncating division.
	 * For example, 524288 gives 512 M and 2097152 gives 2 G, while 1000 stays 1000 K.
	 */
	public void setPieceSize(int value) {
		if((value/1024) > 0) {
			value = value/1024;
			if((value/1024) > 0) {
				value = value/1024;
				this.pieceSize  = value + " G";
			}
			else {
				this.pieceSize  = value + " M";
			}
		}
		else {
			this.pieceSize  = value + " K";
		}
	}

	public void setComment(String comment) {
		// A blank or null comment is ignored, so comment stays null and toString writes no COMMENT
		// ON INDEX.
		if((comment == null) || (comment.trim().length()<=0)) {
			return;
		}
		this.comment = comment;
	}

	/**
	 * @return Returns the comment on the index, or null.
	 */
	public String getSchema() {
		return comment;
	}

	public int getIncludeCount() {
		return includeCount;
	}

	public void setIncludeCount(int includeCount) {
		this.includeCount=includeCount;
	}

	public String toString() {

		StringBuffer result = new StringBuffer();

		// index header
		result.append("\r\n");
		result.append("----------------------------------------------------------------------\r\n");
		result.append("--");
		result.append("   Index=");
		result.append(schema);
		result.append(".");
		result.append(name);
		result.append("        On ");
		result.append(tableSchema);
		result.append(".");
		result.append(tableName);
		result.append("\r\n");
		result.append("----------------------------------------------------------------------");
		result.append("\r\n");
		result.append("\r\n");

		// index
		result.append( "CREATE ");
		// Every uniqueType except D is written as UNIQUE; N also adds WHERE NOT NULL.
		if(!this.uniqueType.equals("D"))
			result.append("UNIQUE ");
		if(this.uniqueType.equals("N"))
			result.append("WHERE NOT NULL ");
		result.append("INDEX ");
		result.append(schema).append(".").append(name);
		result.append(" ON \n").append(tableSchema).append(".").append(tableName);
		result.append("(");

		List includeColumns = new ArrayList();
		boolean firstKey = true;

		Iterator icolumns = this.columns.iterator();
		while(icolumns.hasNext()) {
			IndexColumn column = (IndexColumn)icolumns.next();
			// A column goes to the INCLUDE list only when it is flagged as include and
			// includeCount is positive; otherwise it stays a key column. firstKey puts commas
			// between key entries only.
			if(!(column.isInclude() && (this.includeCount > 0))) {
				if(!firstKey) {
					result.append(", ");
				}
				result.append("\n\t").append(column);
				firstKey = false;
			}
			else {
				includeColumns.add(column);
			}
		}
		result.append("\n) ");

		// include columns
		if(includeColumns != null && includeColumns.size()>0) {
			result.append(" INCLUDE (\n");
			Iterator iInclude = includeColumns.iterator();
			while(iInclude.hasNext()) {
				IndexColumn ic = (IndexColumn)iInclude.next();
				result.append("\n\t").append(ic.name);
				if(iInclude.hasNext()) {
					result.append(", ");
				}
			}
			result.append("\n) ");
		}


		// Partitioned codes P and D both produce the PARTITIONED keyword.
		if(this.partitioned.equals("P") || this.partitioned.equals("D")) {
			result.append("PARTITIONED ");
		}

		if(!this.compress.equals("")) {
			result.append(this.compress).append("\n");
		}

		if(!this.cluster.equals("")) {
			result.append("\nCLUSTER");
		}

		// A single partition gets flat storage clauses; any other count goes to the partitioned
		// branch, which writes the closing parenthesis.
		if(this.partitions.size() == 1) {
			TablespaceInfo aPart =(TablespaceInfo)this.partitions.get(0);

			// vcat tablespace
			if(aPart.storName.equals("")&& !aPart.vcatName.equals("")) {
				result.append("\nUSING VCAT ");
				result.append(aPart.vcatName);
			}
			else if(!aPart.storName.equals("")) {
				result.append("\nUSING STOGROUP ");
				result.append(aPart.storName);

				if(!aPart.primaryQuantity.equals("")) {
					result.append("\n\tPRIQTY ").append(aPart.primaryQuantity);
				}

				if(!aPart.secondaryQuantity.equals("")) {
					result.append("\n\tSECQTY ").append(aPart.secondaryQuantity);
				}
			}

			if(!aPart.freePage.equals("")) {
				result.append("\nFREEPAGE ").append(aPart.freePage);
			}

			if(!aPart.pctFree.equals("")) {
				result.append("\nPCTFREE ").append(aPart.pctFree);
			}

			if(!aPart.gbpCache.equals("")) {
				result.append("\nGBPCACHE ").append(aPart.gbpCache);
			}
		}
		else {
			Iterator itr = this.partitions.iterator();
			boolean bFirst = true;
			TablespaceInfo aPartition;

			while(itr.hasNext())
			{
				aPartition = (TablespaceInfo)itr.next();

				// long partition
				if(!aPartition.limitKey.equals("")) {

					// The first partition decides the opening: "PARTITION BY (" for a limit key, a
					// bare "(" for a classic part. The single closing ")" after the loop is
					// written only if something was opened, so an empty list adds nothing.
					if(bFirst == true) {
						result.append("\nPARTITION BY (");
						bFirst = false;
					}
					result.append("\n\tPARTITION ").append(aPartition.partition);
					result.append(" ENDING ( '").append(aPartition.limitKey).append("' )");
				}
				// classic partition
				else {
					if(bFirst==true) {
						result.append("( ");
						bFirst = false;
					}
					result.append("\n\tPART ").append(aPartition.partition);
				}

				// vcat case
				if(aPartition.storName.equals("")&& !aPartition.vcatName.equals("")) {
					result.append("\n\t\tUSING VCAT ").append(aPartition.vcatName);
				}
				//stogroup case
				else if(!aPartition.storName.equals("")) {
					result.append("\n\t\tUSING STOGROUP ").append(aPartition.storName);

					if(!aPartition.primaryQuantity.equals("")) {
						result.append("\n\t\t\tPRIQTY ").append(aPartition.primaryQuantity);
					}

					if(!aPartition.secondaryQuantity.equals("")) {
						result.append("\n\t\t\tSECQTY ").append(aPartition.secondaryQuantity);
					}
				}

				if(!aPartition.freePage.equals("")) {
					result.append("\n\t\tFREEPAGE ").append(aPartition.freePage);
				}

				if(!aPartition.pctFree.equals("")) {
					result.append("\n\t\tPCTFREE ").append(aPartition.pctFree);
				}

				if(!aPartition.gbpCache.equals("")) {
					result.append("\n\t\tGBPCACHE ").append(aPartition.gbpCache);
				}

				// Commas go between partitions, never after the last one.
				if(itr.hasNext()) {
					result.append(",");
				}
			}
			if(!bFirst) {
				result.append("\n)");
			}
		}

		if(!this.bufferPool.equals("")) {
			result.append("\nBUFFERPOOL ").append(this.bufferPool);
		}

		if(!this.close.equals("")) {
			result.append("\nCLOSE ").append(this.close);
		}

		if(!this.copy.equals("")) {
			result.append("\nCOPY ").append(this.copy);
		}

		// pieceSize starts as "0 K" and setPieceSize always sets a value, so this line is always
		// written; the leading "--" makes it an SQL comment.
		if(!this.pieceSize.equals("")) {
			result.append("\n-- PIECESIZE ").append(this.pieceSize);
		}

		result.append("\n").append(";").append("\r\n");

		//	comment
		if(this.comment != null) {
			result.append("\r\n");

			result.append("COMMENT ON INDEX ");

			result.append(schema+"."+name);
			result.append(" IS '");
			// Single quotes are doubled so the text stays inside the SQL literal, e.g. It's
			// becomes It''s.
			result.append(this.comment.replaceAll("'", "''"));
			result.append("';");
			result.append("\r\n");
		}
		return result.toString();
	}

}
