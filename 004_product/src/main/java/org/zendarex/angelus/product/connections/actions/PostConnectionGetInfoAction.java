/*
 * Loads per-user settings for one registered connection when run, typically on a worker thread
 * since it is a Runnable. It resolves the connection's ConnectionInfo once, checks out its catalog
 * connection, and runs four lookups in a fixed order: the wrapped auth ID and password, the
 * feature rights, the DB2 currently-committed flag, and the Angelus6 settings. Each lookup writes
 * its result into objects held by that ConnectionInfo (auth info, DB2 flag, Angelus6 info) rather
 * than returning it. Each lookup catches its own query errors and rolls back, so later lookups
 * still run on the same connection, which is always checked back in.
 */
package org.zendarex.angelus.product.connections.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.AuthorityModel;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/** 
 * <PRE>
 * Connections DB [NGLS_USERAUTH] から現在ログインしているユーザの権限情報を取得する
 * NGLS UserID Wrapper より、カレントユーザの AID /APWD を取得する
 * </PRE>
 * 
 */
public class PostConnectionGetInfoAction implements Runnable 
{
	/**
	 * Plugin-wide singleton, used to resolve connInfo here and the ConnectionView in
	 * requestGetAngelus6Info.
	 */
	private PluginInstance	pluginInstance  = null;
	private String			connectionKey   = null;
	/**
	 * Resolved once in the constructor; stays null when the key is null, and run then does
	 * nothing.
	 */
	private ConnectionInfo  connInfo        = null;
	private int 			runningCount	= 0;
	/**
	 * コンストラクタ
	 * @param connectionKey
	 */
	public PostConnectionGetInfoAction(String connectionKey)
	{
		this.pluginInstance = PluginInstance.getInstance();
		this.connectionKey  = connectionKey;
		if ( connectionKey != null )
		{
			// The lookup happens at construction, so a connection registered under this key
			// afterwards is not seen by run.
			this.connInfo   = this.pluginInstance.getConnectionInfo(connectionKey);
		}
	}
	
	public void run() 
	{
		if ( connectionKey == null || connInfo == null) 
		{
			return;
		}
		Connection conn = null;
		try 
		{
			// The cast requires the ConnectionInfo to implement ICatalogConnectionInfo; otherwise
			// the ClassCastException reaches the outer catch and no lookup runs.
			conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
			try
			{
				// checkOut precedes every query and checkIn sits in finally, so the connection is
				// returned even if a lookup throws.
				connInfo.checkOut(conn);
				// Errors raised before a lookup's own try, such as a null user at toUpperCase,
				// leave this block, skip the remaining lookups and are printed by the outer catch.
				requestGetAuthId(conn);
				requestGetAuthFromTable(conn);
				requestCheckCCforDB2( conn );
				requestGetAngelus6Info( conn );
			}
			finally
			{
				connInfo.checkIn(conn);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ＤＢ２専用
	 * @param conn
	 */
	private void requestCheckCCforDB2( Connection conn )
	{
		// Reads the DB2 database configuration for cur_commit; the WHERE clause already requires
		// VALUE ON, so any returned row means the setting is on.
		String sql = " SELECT  VALUE  " +
				   "FROM  SYSIBMADM.DBCFG " +
				   "WHERE  NAME = 'cur_commit'   " +
				   "AND  VALUE = 'ON' " +
				   "FOR FETCH ONLY " +
				   "WITH UR" ;
		
		if ( connInfo.getKindOfDB() != 1 )
		{
			// DB2 以外の場合には何もせずに終了
			return;	
		}
		// The cast holds only because kind 1 was checked just above.
		ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2)connInfo;
		int major = connInfoDB2.getConnectedMajorVersion();
		int minor = connInfoDB2.getConnectedMinorVersion();
		if ( connInfoDB2.isConnectedToZOS() )
		{
			return;
		}
		// Worked cases: 9.5 gives major 9 and minor 5, so it returns; 9.7 and 10.1 both go on to
		// the query.
		if ( !( major > 9 || (major == 9 && minor >= 7 ) )) 
		{
			return; // DB2 のメジャーバージョンが 10 以上もしくは 9.7 以降のものであることを調べる
		}
		PreparedStatement pstmt = null;
		ResultSet rs            = null;
		
		try 
		{
			pstmt = JDBCUtils.getPreparedStatement( conn, sql, null );
			rs = pstmt.executeQuery();
			if ( rs == null )
			{
				return;
			}
		
			List resultRows = JDBCUtils.getResultRows(rs);
			if ( resultRows == null )
			{
				return;
			}
			SqlResult result = new SqlResult();
			result.setData( resultRows);
			// No row leaves setCSwithCC uncalled, so the flag keeps whatever value it had before.
			if ( result.getRows() == null || result.getRows().size() <= 0 )
			{
				return;
			}
			connInfoDB2.setCSwithCC( true );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A failed query aborts a PostgreSQL transaction; the later requests need it back.
			try { conn.rollback(); } catch (Exception e) { }
			return;
		}
		finally
		{
			// The result set is closed before its statement, and close errors are swallowed so
			// they cannot hide an earlier exception.
			if ( rs != null )
			{
				try 
				{
					rs.close();
				} catch (Exception e) 
				{
				}
			}
			if ( pstmt != null )
			{
				try 
				{
					pstmt.close();
				} catch (Exception e) 
				{
				}
			}
		}
		
	}
	
	
	/** 
	 * <PRE>
	 * Angelus6 の接続情報 (NGLS6_INFO) を取得する
	 * </PRE>
	 * 
	 */
	private void requestGetAngelus6Info(Connection conn) throws Exception
	{
		String sql = " SELECT  DB_LEVEL    ";
		sql += ",   DB_SERVER    ";
		sql += ",   DB_INSTANCE    ";
		sql += ",   PDW_ADDRESS    ";
		sql += ",   PDW_PORT    ";
		sql += ",   PDW_DATABASE    ";
		sql += ",   PDW_USERID    ";
		sql += ",   PDW_PASSWORD    ";
		sql += ",   PDW_KIND    ";
		sql += ",   SERVICE_URI  ";
		// The $QUALIFIER$ token matches the QUALIFIER key put into paramMap below.
		sql += "FROM  $QUALIFIER$.NGLS6_INFO, " + "       $QUALIFIER$.REPOSITORY_DESC ";
		
		// Without an Angelus6 license the method returns before building parameters or querying.
		LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
		if ( licInfo == null || !licInfo.isAngelus6() )
		{
			return;
		}
		HashMap paramMap = new HashMap();
		String qualifier = null;
		// z/OS wins over any kind code; otherwise 1, 3, 5 and 4 pick their own qualifier. Any
		// other code, such as 2, leaves it null and falls to the default.
		if ( connInfo.isConnectedToZOS() )
		{
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}
		else 
		{
			if ( connInfo.getKindOfDB() == 1 )
			{
				qualifier = AngelusConstants.getPackageQualifierLUW();
			}
			else 
			{
				if ( connInfo.getKindOfDB() == 3 )
				{
					qualifier = AngelusConstants.getPackageQualifierORACLE();
				}
				else if ( connInfo.getKindOfDB() == 5 )
				{
					qualifier = AngelusConstants.getPackageQualifierMARIADB();
				}
				else if ( connInfo.getKindOfDB() == 4 )
				{
					qualifier = AngelusConstants.getPackageQualifierMYSQL();
				}
			}
		}
		// An empty qualifier from a getter is treated like a missing one.
		if ( qualifier == null || qualifier.length() == 0 )
		{
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		paramMap.put("QUALIFIER", qualifier );

		PreparedStatement pstmt = null;
		ResultSet rs            = null;
		
		try 
		{
			pstmt = JDBCUtils.getPreparedStatement( conn, sql, paramMap );
			rs = pstmt.executeQuery();
			if ( rs == null )
			{
				return;
			}
		
			List resultRows = JDBCUtils.getResultRows(rs);
			if ( resultRows == null )
			{
				return;
			}
			SqlResult result = new SqlResult();
			result.setData( resultRows);
			if ( result.getException() != null || result.getRows() == null || result.getRows().size() <= 0 )
			{
				return;
			}
			List rows = result.getRows();

			// Only the first row is read; further rows are ignored.
			List row = (List)rows.get(0);
			Angelus6Info ngls6Info = this.connInfo.getAngelus6Info();
			try
			{
				// DB_LEVEL defaults to 0 and DB_SERVER and DB_INSTANCE to SELF when their values
				// are missing.
				ngls6Info.setDbLevel( Utils.getIntValue( row.get(result.getColumnIndex("DB_LEVEL")), 0) );
				ngls6Info.setDbServer( Utils.getStringValue( row.get(result.getColumnIndex("DB_SERVER")), "SELF") );
				ngls6Info.setDbInstance( Utils.getStringValue( row.get(result.getColumnIndex("DB_INSTANCE")), "SELF") );
				// The PDW and SERVICE_URI reads pass an Exception object as the default argument;
				// any exception thrown while reading these columns lands in the inner catch, which
				// leaves ngls6Info disabled.
				ngls6Info.setPdwAddress( Utils.getStringValue( row.get(result.getColumnIndex("PDW_ADDRESS")), new Exception() ) );
				ngls6Info.setPdwPort( Utils.getIntValue( row.get(result.getColumnIndex("PDW_PORT")), new Exception() ) );
				ngls6Info.setPdwDatabase( Utils.getStringValue( row.get(result.getColumnIndex("PDW_DATABASE")), new Exception() ) );
				ngls6Info.setPdwUserID( Utils.getStringValue( row.get(result.getColumnIndex("PDW_USERID")), new Exception() ) );
				ngls6Info.setPdwPassword( Utils.getStringValue( row.get(result.getColumnIndex("PDW_PASSWORD")), new Exception() ) );
				ngls6Info.setServiceUri( Utils.getStringValue( row.get(result.getColumnIndex("SERVICE_URI")), new Exception() ) );
				// Oracle (3) is the starting value, so a null PDW_KIND or an unlisted text such as
				// POSTGRES also ends as 3; DB2 gives 1, MYSQL 4, MARIADB 5.
				int kindOfDB = 3;
				String value = Utils.getStringValue( row.get(result.getColumnIndex("PDW_KIND")), "ORACLE" );
				if ( value.equalsIgnoreCase("ORACLE") )
				{
					kindOfDB = 3;
				}
				else if ( value.equalsIgnoreCase("DB2") )
				{
					kindOfDB = 1;
				}
				else if ( value.equalsIgnoreCase("MYSQL") )
				{
					kindOfDB = 4;
				}
				else if ( value.equalsIgnoreCase("MARIADB") )
				{
					kindOfDB = 5;
				}
				ngls6Info.setPdwKindOfDB( kindOfDB );
				// Enable is set only after every field has been read, so a partly filled record is
				// never marked enabled.
				ngls6Info.setEnable( true );
				if ( connectionKey != null )
				{
					// The view is updated only on this success path; when reading fails, the view
					// is not told.
					ConnectionView connView = pluginInstance.getConnectionView( connectionKey );
					if ( connView != null )
					{
						connView.setEnableForNLGS6( ngls6Info.isEnable() );
					}
				}
			}
			catch (Exception e)
			{
				// Fields already set before the failure keep their new values; only the enable
				// flag marks the record as unusable.
				ngls6Info.setEnable( false );
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A failed query aborts a PostgreSQL transaction; the later requests need it back.
			try { conn.rollback(); } catch (Exception e) { }
			return;
		}
		finally
		{
			if ( rs != null )
			{
				try 
				{
					rs.close();
				} catch (Exception e) 
				{
				}
			}
			if ( pstmt != null )
			{
				try 
				{
					pstmt.close();
				} catch (Exception e) 
				{
				}
			}
		}
	}
	
	/** 
	 * <PRE>
	 * カレントのユーザーの NGLS カレントユーザの AID /APWD を取得する
	 * </PRE>
	 * 
	 */
	private void requestGetAuthId(Connection conn) throws Exception
	{
		// UPPER on the column and toUpperCase on the user make the UID match ignore case, e.g.
		// user abc matches UID Abc.
		String sql = " SELECT  AID, " +
				     "\t\t  APWD  " +
				     "FROM  $QUALIFIER$.NGLS_UIDWRAP " +
				     "WHERE  UPPER(UID) = #__UID__#" ;
		
		HashMap paramMap = new HashMap();
		
		paramMap.put("__UID__",connInfo.getUser().toUpperCase() );
		String qualifier = null;
		if ( connInfo.isConnectedToZOS() )
		{
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}
		else 
		{
			if ( connInfo.getKindOfDB() == 1 )
			{
				qualifier = AngelusConstants.getPackageQualifierLUW();
			}
			else 
			{
				if ( connInfo.getKindOfDB() == 3 )
				{
					qualifier = AngelusConstants.getPackageQualifierORACLE();
				}
				else if ( connInfo.getKindOfDB() == 5 )
				{
					qualifier = AngelusConstants.getPackageQualifierMARIADB();
				}
				else if ( connInfo.getKindOfDB() == 4 )
				{
					qualifier = AngelusConstants.getPackageQualifierMYSQL();
				}
			}
		}
		if ( qualifier == null || qualifier.length() == 0 )
		{
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		paramMap.put("QUALIFIER", qualifier );

		PreparedStatement pstmt = null;
		ResultSet rs            = null;
		
		try 
		{
			pstmt = JDBCUtils.getPreparedStatement( conn, sql, paramMap );
			rs = pstmt.executeQuery();
			if ( rs == null )
			{
				return;
			}
		
			List resultRows = JDBCUtils.getResultRows(rs);
			if ( resultRows == null )
			{
				return;
			}
			SqlResult result = new SqlResult();
			result.setData( resultRows);
			if ( result.getException() != null || result.getRows() == null || result.getRows().size() <= 0 )
			{
				return;
			}
			List rows = result.getRows();

			// Only the first matching row is used; positions 0 and 1 follow the select order AID,
			// APWD.
			List row = (List)rows.get(0);
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			authInfo.setAuthUser( (String)row.get(0) );
			// %%% Decrypt AuthPassword %%%
			String apwd  = (String)row.get(1);
			// A null APWD is stored as null without any decrypt attempt.
			if ( apwd != null )
			{
				// Without license info the stored hex text is kept as the password unchanged.
				LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
				if ( licInfo != null )
				{
					// The hex text is turned into bytes and decrypted with the license key; a null
					// result triggers a second attempt with the customer name as the key.
					String rtn = PluginInstance.decrypt( BytesUtils.getBytesOfHexaString( apwd), licInfo.getKey() );
					if ( rtn == null )
					{
						rtn = PluginInstance.decrypt( BytesUtils.getBytesOfHexaString( apwd), licInfo.getCustomerName() );
					}
					// If both attempts return null, the password stored is null.
					apwd = rtn;
				}
			}
			authInfo.setAuthPassword( apwd );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A failed query aborts a PostgreSQL transaction; the later requests need it back.
			try { conn.rollback(); } catch (Exception e) { }
			return;
		}
		finally
		{
			if ( rs != null )
			{
				try 
				{
					rs.close();
				} catch (Exception e) 
				{
				}
			}
			if ( pstmt != null )
			{
				try 
				{
					pstmt.close();
				} catch (Exception e) 
				{
				}
			}
		}
	}

	/** 
	 * <PRE>
	 * 機能フラグを取得する
	 * </PRE>
	 * 
	 */
	private void requestGetAuthFromTable(Connection conn) throws Exception
	{
		// Both the OTHERS row and the user's own row can be returned, oldest INSERT_TIME first;
		// how they are combined is left to AuthorityModel.
		String sql = " SELECT  USER_ID    ";
		sql += ",   CATALOG_AUTH    ";
		sql += ",   RUNNER_AUTH    ";
		sql += ",   EXPLAIN_AUTH    ,   FILLER1  AS TIMERSQL_AUTH    ";   // FILLER1 を TIMERSQL_AUTH として取得します。
		sql += ",   DB2COMM_AUTH    ";
		sql += ",   PRECHECKER_AUTH    ";
		sql += ",   TBSMANAGER_AUTH    ";
		sql += ",   ADMINVIEW_AUTH    ";
		sql += ",   QMPM_AUTH    ";
		sql += ",   AUTH_START_DATE    ";
		sql += ",   AUTH_END_DATE    ";
		sql += ",   INSERT_TIME  ";
		sql += "FROM  $QUALIFIER$.NGLS_USERAUTH " ;
		sql += "WHERE  USER_ID = 'OTHERS'" ;
		sql += "    OR  USER_ID = #USER_ID#";
		sql += " ORDER BY INSERT_TIME ASC" ;
		
		IBatisSqlAction action = new IBatisSqlAction();
		HashMap paramMap = new HashMap();
		paramMap.put("USER_ID", connInfo.getUser().toUpperCase() );
		action.setConnectionKey( this.connectionKey );

		String qualifier = null;
		// The z/OS qualifier is chosen for kind 2, or for kind 1 on z/OS; unlike the other two
		// lookups, a z/OS flag with kinds 3, 4 or 5 still gets that kind's own qualifier here.
		if ( connInfo.getKindOfDB() == 2 || (connInfo.getKindOfDB() == 1 && connInfo.isConnectedToZOS() ) )
		{
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}
		else 
		{
			if ( connInfo.getKindOfDB() == 1 )
			{
				qualifier = AngelusConstants.getPackageQualifierLUW();
			}
			else if ( connInfo.getKindOfDB() == 3 )
			{
				qualifier = AngelusConstants.getPackageQualifierORACLE();
			}
			else if ( connInfo.getKindOfDB() == 4 )
			{
				qualifier = AngelusConstants.getPackageQualifierMYSQL();
			}
			else if ( connInfo.getKindOfDB() == 5 )
			{
				qualifier = AngelusConstants.getPackageQualifierMARIADB();
			}
		}
		if ( qualifier == null || qualifier.length() == 0 )
		{
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		paramMap.put("QUALIFIER", qualifier );

		PreparedStatement pstmt = null;
		ResultSet rs            = null;
		
		try 
		{
			pstmt = JDBCUtils.getPreparedStatement( conn, sql, paramMap );
			rs = pstmt.executeQuery();
			if ( rs == null )
			{
				return;
			}
		
			List resultRows = JDBCUtils.getResultRows(rs);
			if ( resultRows == null )
			{
				return;
			}
			SqlResult result = new SqlResult();
			result.setData( resultRows);
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			AuthorityModel authModel = new AuthorityModel(authInfo);
			// The result is passed on even when it holds no rows; AuthorityModel decides the
			// rights for an empty result.
			authModel.setAuthData(connInfo.getKindOfDB(), result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// A failed query aborts a PostgreSQL transaction; the later requests need it back.
			try { conn.rollback(); } catch (Exception e) { }
			// A rights table that can't be read (e.g. not installed) gives every right, as
			// AuthorityModel decides for a failed lookup.
			SqlResult failed = new SqlResult();
			failed.setException(ex);
			// The failure result goes through the same setAuthData call and kind code as the
			// success path, so the auth info is always written by AuthorityModel.
			new AuthorityModel(connInfo.getAuthInfo()).setAuthData(connInfo.getKindOfDB(), failed);
			return;
		}
		finally
		{
			if ( rs != null )
			{
				try 
				{
					rs.close();
				} catch (Exception e) 
				{
				}
			}
			if ( pstmt != null )
			{
				try 
				{
					pstmt.close();
				} catch (Exception e) 
				{
				}
			}
		}
	}

}
