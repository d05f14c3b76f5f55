/*
 * Collects the data for a work report: a title, creation time, database details and an ordered
 * list of items. Each item holds a title, anchor, memo, bind parameters, input text and a list of
 * results with trace and plan text. The lists and the bind-parameter map are created on first add,
 * so their getters return null until then. The item and result classes are inner classes, so
 * building one needs an enclosing instance.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.util.DateUtils2;

public class WorkReportModel {
	
	private String title = null;
	private String createTime = null;
	private String dbAddress = null;
	private String dbPort = null;
	private String dbName = null;
	private String dbUser = null;
	/**
	 * This list is package-private and stays null until the first addWorkReportItemModel call.
	 */
	List<WorkReportItemModel> windowModelList = null;

	/**
	 * Escapes "&" as "&amp;". createTime is stamped at construction in the "yyyy-MM-dd HH:mm:ss"
	 * format.
	 */
	public WorkReportModel(String title) {
		if (title != null) {
			title = title.replaceAll("&", "&amp;");
		}
		this.title = title;
		this.createTime = DateUtils2.getTime("yyyy-MM-dd HH:mm:ss");
	}
	public String getTitle() {
		return title;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDbAddress() {
		return dbAddress;
	}
	public void setDbAddress(String dbAddress) {
		this.dbAddress = dbAddress;
	}
	public String getDbPort() {
		return dbPort;
	}
	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDbUser() {
		return dbUser;
	}
	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	public List<WorkReportItemModel> getWorkReportItemModel() {
		return windowModelList;
	}
	public void addWorkReportItemModel(WorkReportItemModel windowModel) {
		if (windowModelList == null) {
			windowModelList = new ArrayList<WorkReportItemModel>();
		}
		// The anchor comes from the item's 1-based position, read before the add: the first item
		// gets "ANCHOR1" and the second "ANCHOR2". Any anchor set earlier is overwritten, and a
		// null item throws NullPointerException.
		windowModel.setAnchor(new StringBuilder("ANCHOR").append(this.windowModelList.size() + 1).toString());
		this.windowModelList.add(windowModel);
	}
	
	public class WorkReportItemModel {
		private String title = null;
		private String anchor = null;
		private String memo = null;
		/**
		 * The map is raw and keeps insertion order; it is null until the first putBindParams call.
		 */
		private LinkedHashMap bindParams = null;
		private String inputText = null;
		/**
		 * This stays null until the first addResult call.
		 */
		private List<WorkReportItemResult> results = null;
		public WorkReportItemModel(String title) {
			// Uses the same escaping as the report title, applied once: "A & B" becomes "A &amp;
			// B", and an input already holding "&amp;" becomes "&amp;amp;".
			if (title != null) {
				title = title.replaceAll("&", "&amp;");
			}
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public String getAnchor() {
			return anchor;
		}
		public void setAnchor(String anchor) {
			this.anchor = anchor;
		}
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public String getInputText() {
			return inputText;
		}
		public void setInputText(String inputText) {
			this.inputText = inputText;
		}
		public LinkedHashMap getBindParams() {
			return bindParams;
		}
		public void putBindParams(Object key, Object value) {
			if (bindParams == null) {
				bindParams = new LinkedHashMap();
			}
			bindParams.put(key, value);
		}
		public List<WorkReportItemResult> getResults() {
			return results;
		}
		public void addResult(WorkReportItemResult result) {
			if (results == null) {
				results = new ArrayList<WorkReportItemResult>();
			}
			results.add(result);
		}
		
		/**
		 * The timeStamp is fixed by the constructor and has no setter; trace and plan text start
		 * as null.
		 */
		public class WorkReportItemResult {
			private String traceText = null;
			private String planText = null;
			private String timeStamp = null;
			public WorkReportItemResult(String timeStamp) {
				this.timeStamp = timeStamp;
			}
			public String getTimeStamp() {
				return timeStamp;
			}
			public String getTraceText() {
				return traceText;
			}
			public void setTraceText(String traceText) {
				this.traceText = traceText;
			}
			public String getPlanText() {
				return planText;
			}
			public void setPlanText(String planText) {
				this.planText = planText;
			}
		}
		
	}
	
}
