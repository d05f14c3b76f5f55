/*
 * Turns the result of an authority query into the permission masks held by a shared
 * ConnectionAuthInfo. setAuthData chooses one of three paths: a query exception grants every area
 * (tableNone), an empty result applies a restricted default (dataNone), and otherwise authDataSet
 * applies the first row that is within its date range and passes the OTHERS rule. Every path
 * writes through the ConnectionAuthInfo given to the constructor, so later readers of that object
 * see the outcome.
 */
package org.zendarex.angelus.product.connections.models;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class AuthorityModel 
{
	private ConnectionAuthInfo authInfo = null;
	
	public AuthorityModel(ConnectionAuthInfo authInfo) 
	{
		this.authInfo = authInfo;
	}
	
	/**
	 * The result must not be null. kindOfDB is not read here.
	 */
	public void setAuthData(int kindOfDB, SqlResult result)
	{
		if( result.isException() )
        {   
            // 조회 중 예외가 발생한 경우 권한을 모두 SET
            tableNone();
        }
        else
        {    	
            if( result.getRows() == null || result.getRows().size() == 0 )
            {
                // Auth Table Data가 없는 경우 - 기본 권한만 SET
                dataNone();
            }
            else
            {
                if( result.getRows() != null )
                {
                	// Auth 테이블의 권한체크
                	authDataSet((List) result.getData());
                }
            }
        }
	}
	
	/**
	 * A String must be in the form yyyy-[m]m-[d]d, or Date.valueOf throws
	 * IllegalArgumentException. Any other type returns null, and a null start or end date skips
	 * the date check for that row.
	 */
	private Date getDate(Object obj)
	{
		Date date = null;
		
		if( null != obj )
		{
			if ( obj instanceof String )
				date = Date.valueOf(obj.toString());
			
			else if (obj instanceof Date)
				date = (Date)obj;
		}
		
		return date;
	}
	
	/**
	 * Rows are HashMaps keyed by AuthorityColInfo names. An out-of-range row applies the
	 * restricted default and the loop goes on, so a later valid row still overwrites it; if no row
	 * qualifies, nothing from the rows is applied.
	 */
	private void authDataSet(List rows)
	{
		Iterator iter = rows.iterator();
		while(iter.hasNext())
		{
			HashMap row = (HashMap)iter.next();
			Date startDate = getDate(row.get(AuthorityColInfo.AUTH_START_DATE));
			Date endDate = getDate(row.get(AuthorityColInfo.AUTH_END_DATE));
			if( startDate != null && endDate != null )
			{
				Date date = new Date(System.currentTimeMillis());
				Calendar cal = Calendar.getInstance();
				cal.setTime(endDate);
				// The end date is inclusive: a date D becomes midnight of the next day, so any
				// moment during D still passes the after() test.
				cal.add(Calendar.DATE, 1);
				
				if( date.before(startDate) || date.after(cal.getTime()) )
				{
    				// 권한 기간이 아닌 경우이므로, None을 Update
    				dataNone();
    				continue;
				}
			}
			
			String userID = (String)row.get(AuthorityColInfo.USER_ID);
			// OTHERS 행은 유일한 행일 때만 적용
			if ((rows.size() >= 1 && !userID.equals("OTHERS")) || (rows.size() == 1 && userID.equals("OTHERS")))
			{
				authInfo.setCatalogAuth((byte[])row.get(AuthorityColInfo.CATALOG_AUTH));
				// Query view is always granted in full; the QUERY_VIEW_AUTH column is never read.
				authInfo.setQueryViewAuth(AuthorityColInfo.BYTE_USABLE_ALL);
				authInfo.setRunnerAuth((byte[])row.get(AuthorityColInfo.RUNNER_AUTH));
				authInfo.setExplainAuth((byte[])row.get(AuthorityColInfo.EXPLAIN_AUTH));
				authInfo.setTimerSQLAuthInfo((byte[])row.get(AuthorityColInfo.TIMERSQL_AUTH));
				authInfo.setTablespaceManagerAuth((byte[])row.get(AuthorityColInfo.TBSMANAGER_AUTH));
				authInfo.setAdminViewAuth((byte[])row.get(AuthorityColInfo.ADMINVIEW_AUTH));
				
				// Only the first qualifying row is applied.
				break;					
			}
		}

	}

	
	/**
	 * Default for users with no authority rows: catalog gets search, impact analysis, data change
	 * and DDL generate, masked with the inverse of the export bit; query view and runner get every
	 * permission, and the other areas get none.
	 */
	private void dataNone()
	{
		// Catalog
		// Search.IMPACT.DATA_CHANGE.DDL_GENERATE 권한만 설정
		byte[] catalogAuth = AuthorityColInfo.BYTE_USABLE_SEARCH;
		catalogAuth = BytesUtils.byteOrOperation(catalogAuth, AuthorityColInfo.BYTE_CATALOG_USABLE_IMPACE_ANALYSIS);
		catalogAuth = BytesUtils.byteOrOperation(catalogAuth, AuthorityColInfo.BYTE_CATALOG_USABLE_DATA_CHANGE);
		catalogAuth = BytesUtils.byteOrOperation(catalogAuth, AuthorityColInfo.BYTE_CATALOG_USABLE_DDL_GENERATE);
		catalogAuth = BytesUtils.byteAndOperation(catalogAuth, AuthorityColInfo.BYTE_CATALOG_NON_USABLE_EXPORT);
		
		authInfo.setCatalogAuth(catalogAuth);

		// Query View
		authInfo.setQueryViewAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// Runner
		authInfo.setRunnerAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// Explain, Timer SQL
		authInfo.setExplainAuth(AuthorityColInfo.BYTE_USABLE_NONE);
		authInfo.setTimerSQLAuthInfo(AuthorityColInfo.BYTE_USABLE_NONE);
		
		// TBS Manager
		authInfo.setTablespaceManagerAuth(AuthorityColInfo.BYTE_USABLE_NONE);
		
		// Admin View
		authInfo.setAdminViewAuth(AuthorityColInfo.BYTE_USABLE_NONE);
	}
	
	/**
	 * Used when the lookup itself failed: every area gets every permission.
	 */
	private void tableNone()
	{
		// Catalog
		byte[] catalogAuth = AuthorityColInfo.BYTE_USABLE_ALL;
		authInfo.setCatalogAuth(catalogAuth);
		
		// Query View
		authInfo.setQueryViewAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// Runner
		authInfo.setRunnerAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// Explain, Timer SQL
		authInfo.setExplainAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		authInfo.setTimerSQLAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// TBS Manager
		authInfo.setTablespaceManagerAuth(AuthorityColInfo.BYTE_USABLE_ALL);
		
		// Admin View
		authInfo.setAdminViewAuth(AuthorityColInfo.BYTE_USABLE_ALL);
	}
	
	
}
