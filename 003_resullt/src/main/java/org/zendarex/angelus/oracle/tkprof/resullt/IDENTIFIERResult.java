package org.zendarex.angelus.oracle.tkprof.resullt;

import java.io.Serializable;

/**
 * SQL 执行标识信息
 */
public class IDENTIFIERResult implements Cloneable, Serializable
{
	private static final long serialVersionUID = 3811418043621978205L;

	/**
	 * printIdentifying 调用时间标记
	 */
	protected String timeStamp = null;

	/**
	 * SQL执行action name
	 */
	protected String actionName = null;

	/**
	 * SQL执行module name
	 */
	protected String moduleName = null;

	/**
	 * SQL执行服务名
	 */
	protected String serviceName = null;

	/**
	 * SQL执行Oracle会话号
	 */
	protected String sessionId = null;

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName()
	{
		return actionName;
	}

	/**
	 * @param actionName
	 *            the actionName to set
	 */
	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName()
	{
		return moduleName;
	}

	/**
	 * @param moduleName
	 *            the moduleName to set
	 */
	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * @param serviceName
	 *            the serviceName to set
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * 合并;<br>
	 * 仅将不为空值部分 merge到新对象中，便于处理标识切换的数据需求
	 *
	 * @param anotherResult
	 */
	protected void merge(IDENTIFIERResult anotherResult)
	{
		// A null field in anotherResult leaves the current value in place, so merge can change
		// values but never clear them. anotherResult itself must not be null.
		if (anotherResult.timeStamp != null)
		{
			this.timeStamp = anotherResult.timeStamp;
		}

		if (anotherResult.actionName != null)
		{
			this.actionName = anotherResult.actionName;
		}

		if (anotherResult.moduleName != null)
		{
			this.moduleName = anotherResult.moduleName;
		}

		if (anotherResult.serviceName != null)
		{
			this.serviceName = anotherResult.serviceName;
		}

		if (anotherResult.sessionId != null)
		{
			this.sessionId = anotherResult.sessionId;
		}
	}

	/**
	 * 获得 XML 内容
	 *
	 * @return
	 */
	public String getXMLText()
	{
		// Returns attributes only, with no enclosing element, so the caller writes the tag. With
		// every field null, the result is an empty string.
		StringBuffer rtn = new StringBuffer();

		if (timeStamp != null)
		{
			rtn.append("timeStamp=\"");
			rtn.append(timeStamp);
			rtn.append("\" ");
		}

		if (actionName != null)
		{
			rtn.append("actionName=\"");
			rtn.append(actionName);
			rtn.append("\" ");
		}
		if (moduleName != null)
		{
			rtn.append("moduleName=\"");
			rtn.append(moduleName);
			rtn.append("\" ");
		}
		if (serviceName != null)
		{
			rtn.append("serviceName=\"");
			rtn.append(serviceName);
			rtn.append("\" ");
		}
		if (sessionId != null)
		{
			rtn.append("sessionId=\"");
			rtn.append(sessionId);
			rtn.append("\" ");
		}

		return rtn.toString();
	}

	/**
	 * 获得 文本格式内容
	 *
	 * @return
	 */
	public String getReportText()
	{
		StringBuffer sbTemp = new StringBuffer();

		// Only action, module and service appear in the report. timeStamp and sessionId are left
		// out.
		if (actionName != null)
		{
			sbTemp.append("*** ACTION NAME:");
			sbTemp.append(actionName);
			sbTemp.append("\n");
		}
		if (moduleName != null)
		{
			sbTemp.append("*** MODULE NAME:");
			sbTemp.append(moduleName);
			sbTemp.append("\n");
		}
		if (serviceName != null)
		{
			sbTemp.append("*** SERVICE NAME:");
			sbTemp.append(serviceName);
			sbTemp.append("\n");
		}

		return sbTemp.toString();
	}

	/**
	 * @return
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Shallow copy. All fields are immutable Strings, so setters on the copy do not affect the
		// original.
		return super.clone();
	}
}
