/*
 * Holds one database's catalog attributes and its tablespaces. toString renders them as a dashed
 * comment header, then a CREATE DATABASE statement, then each tablespace's own DDL.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.Iterator;

class Database {

	String dbname;	// Database NAME
	String bpool;	// Data BUFFERPOOL 
	String indexbp;	// Index BUFFERPOOL
	String stgroup;	// Database STOGROUP
	String encoding;// Database ENCODING 'E', 'A' or 'U'
	String type;	// USE Type :
					//		W = WORKFILE, T = TEMP
	String group;	// Group name used when type = 'W' or 'T'
	
	
		
	/**
	 * Filled in by the caller after construction; when it is null or empty, toString emits only
	 * the database statement.
	 */
	ArrayList tablespaces = null;					// ArrayList element is an object of Tablespace.

	public void setBpool(String bpool) {
		this.bpool = bpool;
	}
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public void setIndexbp(String indexbp) {
		this.indexbp = indexbp;
	}
	public void setStgroup(String stgroup) {
		this.stgroup = stgroup;
	}
	public void setType(String type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n");
		sb.append("----------------------------------------------------------------------\r\n");
		sb.append("--");
		sb.append("Database=");
		sb.append(dbname);
		sb.append("      Stogroup=");
		sb.append(stgroup);
		sb.append("\r\n");
		sb.append("----------------------------------------------------------------------");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("CREATE DATABASE ");
		sb.append(dbname);
		
		// BUFFERPOOL and INDEXBP are optional and are skipped when null or blank. type, group,
		// stgroup and encoding are trimmed directly, so toString needs them to be non-null.
		if(bpool!= null && !bpool.trim().equals(""))
		{
			sb.append("\n\tBUFFERPOOL ");
			sb.append(bpool);
		}
		if(indexbp != null && !indexbp.trim().equals(""))
		{
			sb.append("\n\tINDEXBP ");
			sb.append(indexbp);
		}
		
		// W yields AS WORKFILE and T yields AS TEMP, each followed by FOR group when group is
		// non-blank; any other type adds no clause.
		if(type.trim().equals("W"))
		{
			sb.append("\n\tAS ");
			sb.append("WORKFILE ");
			if(!group.trim().equals(""))
			{
				sb.append("FOR ");
				sb.append(group);
			}
		}else if(type.trim().equals("T"))
		{
			sb.append("\n\tAS ");
			sb.append(" TEMP ");
			if(!group.trim().equals(""))
			{
				sb.append("FOR ");
				sb.append(group);
			}
		}
		if(!stgroup.trim().equals(""))
		{
			sb.append("\n\tSTOGROUP ");
			sb.append(stgroup);
		}
		if(!encoding.trim().equals(""))
		{
			sb.append("\n\tCCSID ");
			// After CCSID, E maps to EBCDIC, A to ASCII and U to UNICODE.
			if(encoding.trim().equals("E"))
				sb.append("EBCDIC");
			else if(encoding.trim().equals("A"))
				sb.append("ASCII");
			
			if(encoding.trim().equals("U"))
				sb.append("UNICODE");
		}
		// The statement ends with a semicolon on its own line, and tablespace DDL is then appended
		// in list order.
		sb.append("\n;\r\n");
		if(tablespaces == null || tablespaces.size()<=0)	return sb.toString();
		// Append Tablespaces.
		Iterator it = tablespaces.iterator();
		while(it.hasNext())
		{
			Tablespace tbs = (Tablespace)it.next();
			sb.append(tbs.toString());
		}
		return sb.toString();
	}
}
