/*
 * Loads the statements of a DB2 for z/OS package from the catalog and hands them, one row per
 * statement, to the action's target. run() first queries the character set. It then picks a
 * statement query by the connected major version, probing for a statement column when that version
 * is 10 or more. It passes the rows to convertStmtResult, which groups them by STMTNO and has
 * makeSqlStmtFromSysPackStmt rebuild each statement's text. Up to version 9 the text is
 * reassembled from byte fragments whose total length comes from the HEXAINFO hex field via
 * getStmtLength; later versions join CLOB or string pieces.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.factory.ObjectBrowserResultFactory;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserBaseSqlResult;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.graphics.Image;

public class PackageStatementAction extends ObjectBrowserSqlAction implements IReflect
{
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	private Image image = null;
	/**
	 * Lets the anonymous Runnable in run() pass this action to target.receive, since "this" inside
	 * that Runnable would mean the Runnable itself.
	 */
	private PackageStatementAction self = null;

	public PackageStatementAction()
	{
		self = this;
	}

	/**
	 * Runs a mapped query and returns its rows. A NestedSQLException is rethrown unchanged under
	 * an internal license, and otherwise replaced by a plain SQLException carrying only its
	 * cause's message. Any other exception is printed and null is returned, so callers can get
	 * null back.
	 */
	private List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap) throws SQLException
	{
		List result = null;
		try {
			result = sqlMapSession.queryForList(sqlId, paramMap);
		} catch (NestedSQLException e) {
			if (pluginInstance.getLicenseInfo().isInternal()) {
				throw e;
			}
			throw new SQLException(e.getCause().getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run()
	{
		if (connectionKey != null) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			// Only connections that can reach the catalog are handled; for anything else the
			// action does nothing.
			if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				String sqlId = super.getSqlId();
				List resultList = null;
				try {
					// The result object is chosen by the action's own SQL id; sqlId is later
					// reassigned to the version-specific query, but this result object stays the
					// one used.
					final ObjectBrowserBaseSqlResult result = ObjectBrowserResultFactory.getResult(sqlId);
					if (result != null) {
						HashMap paramMap = getParameterMap();
						// The connection adds its own values into the same map that every query
						// below receives.
						connInfo.getParameterMap(paramMap);
						Connection conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
						try {
							pluginInstance.startProgress(this,
										NLS_Constants.PROGRESS_Gathering_Informations + "...");
							// Checked out here and checked back in by the finally block, so the
							// connection is returned whether the queries succeed or fail.
							connInfo.checkOut(conn);
							SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
							resultList = getQueryResult(sqlMapSession,
									"ZOS.common.check.sql.PackageStatement.CharaterSet", paramMap);
							// Taken from the last row of the query; it decodes the pre-V10
							// statement bytes when the version is above 7.
							String strChartSet = getCharacterSet(resultList);
							int majorVersion = connInfo.getConnectedMajorVersion();
							if (majorVersion >= 10) {	// fall back to the pre-V10 query when the statement column is missing
								resultList = getQueryResult(sqlMapSession,
										"ZOS.common.check.sql.PackageStatement.existColumn.statement", paramMap);
								if (resultList == null || resultList.size() == 0) {
									majorVersion = 9;
								}
							}
							if (majorVersion <= 9) {
								sqlId = "ZOS.catalog.object.sql.PackageToPackageStatements";
							}
							else {
								sqlId = "ZOS.catalog.object.sql.PackageToPackageStatements.v10";
							}
							resultList = getQueryResult(sqlMapSession, sqlId, paramMap);

							result.setData(paramMap, convertStmtResult(majorVersion, resultList, strChartSet));
						} catch (Exception e) {
							// Any failure in the queries or the conversion is stored in the
							// result, so the target still receives something.
							result.setData(e);
						} finally {
							connInfo.checkIn(conn);
							pluginInstance.doneProgress(this);
						}
						// asyncExec makes target.receive run on the SWT display thread; without a
						// target the result is built but never delivered.
						if (target != null) {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run()
								{
									target.receive(self, result);
								}
							});
						}
					}
				} catch (final Exception e) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

						@Override
						public void run()
						{
							MessageDialog.openError(pluginInstance.getPluginWindow().getShell(),
									NLS_Constants.DIALOG_Internal_Error, e);
						}

					});
				}
			}
		}
	}
/*********************************************************************/
/**                 static methods                                 ***/
/*********************************************************************/
	@SuppressWarnings("unchecked")
	private static String makeSqlStmtFromSysPackStmt(int majorVersion, ArrayList rows,
			String strEncoding)
	{

		// Rebuilds one statement's text from the rows of one STMTNO group, in the order given. Up
		// to version 9 the rows hold byte fragments; from version 10 they hold CLOB or string
		// pieces.
		String strSQL = "";
		int rowCount = rows.size();
		if (majorVersion <= 9) {
			int sqlLen = 0;
			byte[] bTemp = null;
			int nLastPos = 0;
			for (int i = 0; i < rowCount; i++) {
				HashMap row = (HashMap) rows.get(i);
				if (i == 0) {
					String hexaInfo = (String)row.get("HEXAINFO");
					// The total byte length is read from HEXAINFO after its first four characters;
					// zero or less yields an empty statement.
					sqlLen = getStmtLength(hexaInfo.substring(4));
					if (sqlLen <= 0) return "";
					bTemp = new byte[sqlLen];
				}
				byte[] stmtBytes = null;
				Object value = row.get("STMT");
				if (value instanceof byte[]) {
					stmtBytes = (byte[])value;
				}
				else if (value instanceof String) {
					stmtBytes = ((String)value).getBytes();
				}
				if (i == 0) {
					// The first fragment's first eight bytes are skipped and the copy is capped at
					// the total length. Example: with length 10 and a 12-byte first fragment, 4
					// bytes are copied and nLastPos becomes 4.
					nLastPos = stmtBytes.length - 8;
					if (sqlLen < nLastPos) nLastPos = sqlLen;
					BytesUtils.bytesCopy(stmtBytes, 8, bTemp, 0, nLastPos);
				}
				else {
					// A later fragment that would run past the total length is cut to the space
					// left. Continuing the example, an 8-byte second fragment is cut to 6 bytes,
					// so the buffer ends exactly full at 10.
					if (sqlLen < (stmtBytes.length + nLastPos)) {
						byte[] temp = new byte[sqlLen - nLastPos];
						BytesUtils.bytesCopy(stmtBytes, 0, temp, 0, temp.length);
						stmtBytes = temp;
					}
					BytesUtils.bytesCopy(stmtBytes, 0, bTemp, nLastPos, stmtBytes.length);
					nLastPos += stmtBytes.length;
				}
			}
			// Above version 7 the bytes are decoded with the catalog character set, otherwise with
			// the platform default. An unknown character set makes the exception message the
			// returned text.
			if (majorVersion > 7) {
				try {
					strSQL = new String(bTemp, strEncoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					strSQL = e.getMessage();
				}
			}
			else {
				strSQL = new String(bTemp);
			}
		}
		else {
			// A space is put only before CLOB pieces that follow earlier text; string pieces are
			// appended as they are.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rowCount; i++) {
				HashMap row = (HashMap) rows.get(i);
				Object obj = row.get("STMT");
				if (obj != null) {
					if (obj instanceof Clob ) {
						Clob stmt = (Clob) obj;
						if (sb.length() > 0) {
							sb.append(" ");
						}
						sb.append(StringUtils.getStringFromClob(stmt));
					}
					else {
						sb.append((String)obj);
					}
				}
				strSQL = sb.toString();
			}
		}

		// Turns host-variable markers into parameter markers: a space, colon, optional spaces, H
		// and optional spaces become " ? ". So "A = :H" becomes "A = ? ".
		return strSQL.trim().replaceAll(" :[ ]*H[ ]*", " ? ");
	}
/**
 * change a string of upper-case hex digits into an int
 * @param str hex digit string
 * @return the parsed number
 */
	private static int getStmtLength(String str)
	{
		// Each digit is ORed into the low four bits, and the total is shifted left four bits after
		// every digit but the last. So "00A4" gives 0xA4, which is 164. Characters other than 0-9
		// and A-F, lowercase included, count as 0.
		int length = 0;
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			switch(bytes[i]) {
			case 'A':
				length |= 0x0A;
				break;
			case 'B':
				length |= 0x0B;
				break;
			case 'C':
				length |= 0x0C;
				break;
			case 'D':
				length |= 0x0D;
				break;
			case 'E':
				length |= 0x0E;
				break;
			case 'F':
				length |= 0x0F;
				break;
			case '0':
				length |= 0;
				break;
			case '1':
				length |= 1;
				break;
			case '2':
				length |= 2;
				break;
			case '3':
				length |= 3;
				break;
			case '4':
				length |= 4;
				break;
			case '5':
				length |= 5;
				break;
			case '6':
				length |= 6;
				break;
			case '7':
				length |= 7;
				break;
			case '8':
				length |= 8;
				break;
			case '9':
				length |= 9;
				break;
			default:
				length |= 0;
			break;
			}
			if (i != bytes.length - 1) {
				length <<= 4;
			}
		}
		return length;
	}

	/**
	 * Groups consecutive rows that share STMTNO and emits one row per group, so rows must arrive
	 * ordered by STMTNO. For STMTNO 1,1,2 the output has two rows. A group is flushed when a new
	 * number appears and again when the iterator runs out. An empty list gives an empty list.
	 */
	public static List convertStmtResult(int majorVersion, List result, String strEncdoing) {
		ArrayList newResult = new ArrayList();
		int curStmtNo = -1;
		java.util.Iterator iter = result.iterator();
		ArrayList stmtNoList = null;
		while (iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			int stmtNo = (Integer)row.get("STMTNO");

			if(curStmtNo == -1 || curStmtNo != stmtNo) {
				if(stmtNoList != null && stmtNoList.size() > 0) {
					String sqlStmt = makeSqlStmtFromSysPackStmt(majorVersion, stmtNoList, strEncdoing);
					addResultRow(newResult, (LinkedHashMap) stmtNoList.get(0), sqlStmt);
				}
				curStmtNo = stmtNo;
				stmtNoList = new ArrayList();
			}
			stmtNoList.add(row);
			if (!iter.hasNext()) {
				String sqlStmt = makeSqlStmtFromSysPackStmt(majorVersion, stmtNoList, strEncdoing);
				addResultRow(newResult, (LinkedHashMap) stmtNoList.get(0), sqlStmt);
			}
		}
		return newResult;
	}

	@SuppressWarnings("unchecked")
	private static void addResultRow(ArrayList rows, LinkedHashMap preRow, String stmt)
	{
		// The copy keeps the group's first row and its column order intact while STMT is replaced
		// with the rebuilt text.
		LinkedHashMap newRow = (LinkedHashMap) preRow.clone();
		newRow.put("STMT", stmt);
		rows.add(newRow);
	}

	/**
	 * Returns the CHARSET of the last row, or null for an empty list.
	 */
	public static String getCharacterSet(List result) {
		String strCharset = null;
		java.util.Iterator iter = result.iterator();
		while(iter.hasNext()) {
			LinkedHashMap row = (LinkedHashMap) iter.next();
			strCharset = (String) row.get("CHARSET");
		}
		return strCharset;
	}
}
