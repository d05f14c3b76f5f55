/*
 * Defines the ordered header set for a member table: MEMBER, PAGE USED RATIO, NAME, ID, TYPE,
 * ACCESSIBLE and FS_ID. The constructor puts each ColumnHeaderInfo into a LinkedHashMap under its
 * getName() value, which keeps that insertion order. getColumns returns the map itself.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;

public class MemberColumns {
	public final static String NAME= "NAME";
	public final static String ID= "ID";
	public final static String FS_ID= "FS_ID";
	
	private LinkedHashMap<String, ColumnHeaderInfo >  columns  = new LinkedHashMap<String, ColumnHeaderInfo >();
	public MemberColumns(){	
		ColumnHeaderInfo col_member  = null; 
		// The "##0" pattern drops fraction digits and rounds, so 3 shows as "3" and 2.6 as "3".
		col_member = new ColumnHeaderInfo("MEMBER",-1, null, "", new DecimalFormat("##0"));
		columns.put(col_member.getName(), col_member);
		
		ColumnHeaderInfo col_used_ratio  = null; 
		// The key holds an embedded newline, so a lookup must use "PAGE USED\nRATIO" exactly. Two
		// decimals are kept, so 87.5 shows as "87.50".
		col_used_ratio = new ColumnHeaderInfo("PAGE USED\nRATIO",-1, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_used_ratio.getName(), col_used_ratio);
		
		ColumnHeaderInfo col_name  = null; 
		col_name = new ColumnHeaderInfo(MemberColumns.NAME, -1, null, null, null, null );
		columns.put(col_name.getName(), col_name);
		

		
		ColumnHeaderInfo col_id  = null; 
		col_id = new ColumnHeaderInfo(MemberColumns.ID, -1, null, null, null, null );
		columns.put(col_id.getName(), col_id);
		
		ColumnHeaderInfo col_type  = null; 
		col_type = new ColumnHeaderInfo("TYPE", -1, null, null, null, null );
		columns.put(col_type.getName(), col_type);

		ColumnHeaderInfo col_accessible  = null; 
		col_accessible = new ColumnHeaderInfo("ACCESSIBLE", -1, null, null, null, null );
		columns.put(col_accessible.getName(), col_accessible);

		ColumnHeaderInfo col_fs_id  = null; 
		// FS_ID is the one header here built with the seven-argument constructor ending in false.
		col_fs_id = new ColumnHeaderInfo(MemberColumns.FS_ID, -1, null, null, null, null, false );
		columns.put(col_fs_id.getName(), col_fs_id);
		
	}
	public LinkedHashMap<String, ColumnHeaderInfo >  getColumns(){
		return columns;
	}
}
