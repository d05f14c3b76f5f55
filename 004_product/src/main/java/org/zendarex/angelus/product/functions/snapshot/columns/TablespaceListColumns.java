/*
 * Sets up the header map for a tablespace list: page used ratio, used and total size, then the ID,
 * name, member, type and access headers. Each ColumnHeaderInfo goes into a LinkedHashMap under its
 * own name, so the map iterates in the order the constructor adds them. getColumns returns that
 * same map.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceListColumns {
	private LinkedHashMap<String, ColumnHeaderInfo > columns = new LinkedHashMap<String, ColumnHeaderInfo >();

	public TablespaceListColumns(){	
		ColumnHeaderInfo col_page_used_ratio  = null; 
		// The size and ratio headers here pass -1 as the second argument. The ratio keeps two
		// decimals, so 99 shows as "99.00".
		col_page_used_ratio  = new ColumnHeaderInfo("PAGE USED RATIO",-1, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_page_used_ratio.getName(), col_page_used_ratio);

		
		ColumnHeaderInfo col_used_size  = null; 
		col_used_size = new ColumnHeaderInfo("USED SIZE",-1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_used_size.getName(), col_used_size);	
		
		
		ColumnHeaderInfo col_total_size  = null; 
		col_total_size  = new ColumnHeaderInfo("TOTAL SIZE",-1, null, null,  new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_total_size.getName(), col_total_size);
		

		ColumnHeaderInfo col_tbsp_id  = null; 
		// Both ID columns pass SWT.LEFT, as TablespaceSizeColumns.ID does.
		col_tbsp_id = new ColumnHeaderInfo("TBSP ID",SWT.LEFT, null, null, null, null);
		columns.put(col_tbsp_id.getName(), col_tbsp_id);
		

		ColumnHeaderInfo col_id  = null; 
		col_id = new ColumnHeaderInfo("ID",SWT.LEFT, null, null, null, null);
		columns.put(col_id.getName(), col_id);
		


		// TBSP NAME and NAME are separate keys, as are TBSP ID and ID, so both headers of each
		// pair appear in the map.
		ColumnHeaderInfo col_tbsp_name  = null; 
		col_tbsp_name = new ColumnHeaderInfo("TBSP NAME",-1, null, null, null, null);
		columns.put(col_tbsp_name.getName(), col_tbsp_name);
		

		ColumnHeaderInfo col_name  = null; 
		col_name = new ColumnHeaderInfo("NAME",-1, null, null, null, null);
		columns.put(col_name.getName(), col_name);
		

		
		ColumnHeaderInfo col_member  = null; 
		col_member = new ColumnHeaderInfo("MEMBER",-1, null, null, null, null);
		columns.put(col_member.getName(), col_member);
		


		ColumnHeaderInfo col_type  = null; 
		col_type = new ColumnHeaderInfo("TYPE",-1, null, null, null, null);
		columns.put(col_type.getName(), col_type);
		
		
		ColumnHeaderInfo col_accessable  = null; 
		// The key is spelled "ACCESSABLE" here, while MemberColumns uses "ACCESSIBLE". A lookup
		// must match the spelling of the class it targets.
		col_accessable = new ColumnHeaderInfo("ACCESSABLE",-1, null, null, null, null);
		columns.put(col_accessable.getName(), col_accessable);
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo > getColumns(){
		return columns;
	}
}
