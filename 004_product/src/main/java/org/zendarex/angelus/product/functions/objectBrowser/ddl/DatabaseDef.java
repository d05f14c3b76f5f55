/*
 * Holds one database's catalog attributes and its tablespace objects, and renders a commented
 * header, a CREATE DATABASE statement and then each tablespace's DDL in list order. Setters store
 * values as given. toString trims storageType, groupMember, stogroup and ccsid without a null
 * check, so they must be non-null, while bufferPool and indexBufferPool may be null.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.Iterator;

class DatabaseDef {
	String name;
	String  bufferPool;
	String  indexBufferPool;
	String  stogroup;
	String  ccsid;
	String  storageType;
	String groupMember;
	/**
	 * Set by the caller after loading; elements are cast to TablespaceDdl when rendered, and null
	 * or empty means no tablespace DDL follows.
	 */
	ArrayList tables = null;

	public void setBufferPool(String bufferPool) {
		this.bufferPool = bufferPool;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCcsid(String ccsid) {
		this.ccsid = ccsid;
	}

	public void setGroupMember(String groupMember) {
		this.groupMember = groupMember;
	}

	public void setIndexBufferPool(String indexBufferPool) {
		this.indexBufferPool = indexBufferPool;
	}

	public void setStogroup(String stogroup) {
		this.stogroup = stogroup;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();

		// database header
		result.append("\r\n");
		result.append("----------------------------------------------------------------------\r\n");
		result.append("--");
		result.append("Database=");
		result.append(this.name);
		result.append("      Stogroup=");
		result.append(this.stogroup);
		result.append("\r\n");
		result.append("----------------------------------------------------------------------");
		result.append("\r\n");
		result.append("\r\n");

		// Database
		result.append("CREATE DATABASE ").append(this.name);

		// use bufferpool
		if((bufferPool != null) && (!bufferPool.trim().equals("")) )
		{
			result.append("\n\tBUFFERPOOL ").append(bufferPool);
		}

		// use indexBP
		if((indexBufferPool != null) && (!indexBufferPool.trim().equals("")) )
		{
			result.append("\n\tINDEXBP ").append(indexBufferPool);
		}

		// Workfile database
		if(storageType.trim().equals("W"))
		{
			result.append("\n\tAS ").append("WORKFILE ");
			if(!groupMember.trim().equals(""))
			{
				result.append("FOR ").append(groupMember);
			}
		}
		else
		// Temp Database
		if(storageType.trim().equals("T"))
		{
			result.append("\n\tAS ").append(" TEMP ");
			if(!groupMember.trim().equals(""))
			{
				result.append("FOR ").append(groupMember);
			}
		}

		// Use stogroup
		if(!this.stogroup.trim().equals(""))
		{
			result.append("\n\tSTOGROUP ").append(this.stogroup);
		}

		// CCSID
		if(!this.ccsid.trim().equals(""))
		{
			// Encoding codes E, A and U map to EBCDIC, ASCII and UNICODE.
			result.append("\n\tCCSID ");
			if(this.ccsid.trim().equals("E")){
				result.append("EBCDIC");
			}
			else if(this.ccsid.trim().equals("A"))
			{
				result.append("ASCII");
			}

			if(this.ccsid.trim().equals("U"))
			{
				result.append("UNICODE");
			}
		}
		result.append("\n").append(";").append("\r\n");

		// tablespaces
		if(tables != null && tables.size()>0)
		{
			// Each tablespace's own toString output is appended directly after the database
			// statement.
			Iterator itr = tables.iterator();
			while(itr.hasNext()){
				TablespaceDdl table = (TablespaceDdl)itr.next();
				result.append(table.toString());
			}
		}
		return result.toString();
	}

}
