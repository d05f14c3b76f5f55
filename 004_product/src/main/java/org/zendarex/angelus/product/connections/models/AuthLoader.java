/*
 * Turns the result of an authorization query into the seven model byte arrays of a
 * ConnectionModelHolder. onResult is the entry point: a failed query resets every model to
 * ConnectionModelKind.source, an empty result installs a computed default set, and otherwise the
 * rows are scanned for one that applies. Every path writes only through the holder given to the
 * constructor.
 */
package org.zendarex.angelus.product.connections.models;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class AuthLoader {
	private ConnectionModelHolder info = null;

	public AuthLoader(ConnectionModelHolder info) {
		this.info = info;
	}

	public void onResult(int id, SqlResult result) {
		if (result.isException()) {
			clearAuth();
		} else {
			if (result.getRows() == null || result.getRows().size() == 0){
				applyDefaultAuth();
			} else {
				if (result.getRows() != null) {
					List<HashMap> rows = (List<HashMap>) result.getData();
					applyAuthRows(rows);
				}
			}
		}
	}

	/**
	 * Accepts a date string in yyyy-[m]m-[d]d form or a java.sql.Date; null or any other type
	 * yields null, and a badly formed string makes Date.valueOf throw IllegalArgumentException.
	 */
	private Date toDate(Object obj) {
		Date date = null;
		if (obj != null) {
			if (obj instanceof String) {
				date = Date.valueOf(obj.toString());
			} else if (obj instanceof Date) {
				date = (Date) obj;
			}
		}
		return date;
	}

	
	/**
	 * Stops at the first row applied; a row whose date window has not begun or has passed installs
	 * the defaults but lets later rows overwrite them.
	 */
	private void applyAuthRows(List rows) {
		for (HashMap row:(List<HashMap>) rows) {
			Date authStartDate = toDate(row.get("AUTH_START_DATE"));
			Date authEndDate = toDate(row.get("AUTH_END_DATE"));
			// The window check runs only when both dates are present, so a row missing either date
			// is never rejected by date.
			if (authStartDate != null && authEndDate != null) {
				Date cd = new Date(System.currentTimeMillis());
				Calendar cal = Calendar.getInstance();
				cal.setTime(authEndDate);
				// One day is added so the whole end day counts: an end date of day D becomes
				// midnight of D+1, and only a time after that rejects the row.
				cal.add(Calendar.DATE, 1);
				if (cd.before(authStartDate) || cd.after(cal.getTime())) {
					applyDefaultAuth();
					continue;
				}
			}
			String userId = (String) row.get("USER_ID");
			// a user-specific row wins; the "OTHERS" row applies only when it is the only row
			if ((rows.size() >= 1 && !userId.equals("OTHERS")) || (rows.size() == 1 && userId.equals("OTHERS"))) {
				info.setSqlWorkspaceModel((byte[]) row.get("CATALOG_AUTH"));
				info.setTraceModel(ConnectionModelKind.source);
				info.setTimerModel((byte[]) row.get("RUNNER_AUTH"));
				info.setTablespaceModel((byte[]) row.get("EXPLAIN_AUTH"));
				info.setProfileModel((byte[])row.get("TIMERSQL_AUTH"));
				info.setStatementModel((byte[])row.get("TBSMANAGER_AUTH"));
				info.setObjectModel((byte[])row.get("ADMINVIEW_AUTH"));
				break;
			}
		}
	}

	/**
	 * The workspace model is the OR of four ConnectionModelKind arrays, then ANDed with authMask;
	 * trace and timer get source, the other four get schema.
	 */
	private void applyDefaultAuth() {
		byte[] auth = BytesUtils.byteOrOperation(ConnectionModelKind.connectionKey, ConnectionModelKind.authSeed);
		auth = BytesUtils.byteOrOperation(auth, ConnectionModelKind.jobListener);
		auth = BytesUtils.byteOrOperation(auth, ConnectionModelKind.columnInfoHeaders);
		auth = BytesUtils.byteAndOperation(auth, ConnectionModelKind.authMask);
		info.setSqlWorkspaceModel(auth);
		info.setTraceModel(ConnectionModelKind.source);
		info.setTimerModel(ConnectionModelKind.source);
		info.setTablespaceModel(ConnectionModelKind.schema);
		info.setProfileModel(ConnectionModelKind.schema);
		info.setStatementModel(ConnectionModelKind.schema);
		info.setObjectModel(ConnectionModelKind.schema); 
	}
	
	private void clearAuth() {
		info.setSqlWorkspaceModel(ConnectionModelKind.source);
		info.setTraceModel(ConnectionModelKind.source);
		info.setTimerModel(ConnectionModelKind.source);
		info.setTablespaceModel(ConnectionModelKind.source);
		info.setProfileModel(ConnectionModelKind.source);
		info.setStatementModel(ConnectionModelKind.source);
		info.setObjectModel(ConnectionModelKind.source);		
	}
}
