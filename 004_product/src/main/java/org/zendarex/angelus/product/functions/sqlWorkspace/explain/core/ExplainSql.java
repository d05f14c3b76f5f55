/*
 * Base class for database-specific explainers. It keeps the ConnectionInfo, runs named iBATIS
 * queries whose exceptions are translated according to the license, and rewrites embedded SQL into
 * text that can be explained.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.common.interfaces.ICancelable;

/**
 * <p>Title: ExplainSql</p>
 * <p>Description: Explain Sql 하기 위한 기본 class</p>
 */
public abstract class ExplainSql implements ICancelable {

	protected ConnectionInfo connInfo		= null;						// Connection Info
	
	/**
	 * ExplainSql 생성자
	 * @param connInfo
	 */
	public ExplainSql(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}
	
	/**
	 * 실행 대상 SQL을 이용하여 조회 결과를 가져온다.
	 * 조회 후 예외 발생시 후처리를 위한 Listener 역할
	 * @param sqlMapSession
	 * @param sqlId
	 * @param paramMap
	 * @return (List)result
	 * @throws SQLException
	 */
	protected List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap) throws SQLException {
		List result = null;
		try {
			result = sqlMapSession.queryForList(sqlId, paramMap);
		} catch (NestedSQLException e) {
			
			// Internal licenses get the original NestedSQLException; others get a new SQLException
			// carrying only its cause's message.
			if (PluginInstance.getInstance().getLicenseInfo().isInternal()) {
				throw e;
			} else {
				throw new SQLException(e.getCause().getMessage());
			}
		} catch (Exception e) {
			// Any other exception is printed and swallowed, and the caller receives null.
			e.printStackTrace();
		}
		return result;
	}

	public String getReconstructSQL(String strSQL) {
		String strRetSQL = strSQL.trim();
		boolean bMerge = false;
		String []sqlsplit = strRetSQL.split("[ ]");
		// MERGE 여부 체크.
		if (sqlsplit[0].equalsIgnoreCase("MERGE") || sqlsplit[0].equalsIgnoreCase("INSERT")) {
			bMerge = true;
		}
		strRetSQL = strRetSQL.replaceAll("into", "INTO");
		String REGEXP_INTO = "INTO.+\n?FROM";
		if (!bMerge) {
			// For other statements an INTO ... FROM span becomes a line break before FROM, so
			// "SELECT a INTO :x FROM t" turns into "SELECT a \nFROM t".
			strRetSQL = strRetSQL.replaceAll(REGEXP_INTO, "\nFROM");
		}
		
		strRetSQL = strRetSQL.replaceAll("declare", "DECLARE");
		strRetSQL = strRetSQL.replaceAll("select", "SELECT");
		REGEXP_INTO = "DECLARE.+\n?SELECT";
		
		strRetSQL = strRetSQL.replaceAll(REGEXP_INTO, "\nSELECT");
		
		String REGEXP = ":HI\\S+";
		strRetSQL = strRetSQL.replaceAll(REGEXP, "");
		
		REGEXP = ":X\\S+";
		strRetSQL = strRetSQL.replaceAll(REGEXP, "");
		// The lookahead needs an even number of quotes after the match, so colon tokens inside
		// string literals stay and the rest become ?. For example, "WHERE id = :id AND c = ':x'"
		// gives "WHERE id = ? AND c = ':x'".
		REGEXP = "(?=(?:[^']*'[^']*')*[^']*$):\\S+";
		strRetSQL = strRetSQL.replaceAll(REGEXP, "?");
		return strRetSQL;
	}

}
