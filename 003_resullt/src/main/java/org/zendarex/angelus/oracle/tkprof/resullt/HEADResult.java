package org.zendarex.angelus.oracle.tkprof.resullt;

/**
 * Sample Header
 */
public class HEADResult
{
	/**
	 * Oracle Version
	 */
	protected String oracleVersion = null;
	
	/**
	 * Oracle Home
	 */
	protected String oracleHome = null;
	
	/**
	 * define Instance
	 */
	protected String instanceName = null;
	
	/**
	 * OS Name
	 */
	protected String systemName = null;
	
	/**
	 * Node Name
	 */
	protected String nodeName = null;
	
	/**
	 * TraceFile Name
	 */
	protected String traceFile = null;

	/**
	 * @return the oracleVersion
	 */
	public String getOracleVersion()
	{
		return oracleVersion;
	}

	/**
	 * @param oracleVersion the oracleVersion to set
	 */
	public void setOracleVersion(String oracleVersion)
	{
		this.oracleVersion = oracleVersion;
	}

	/**
	 * @return the oracleHome
	 */
	public String getOracleHome()
	{
		return oracleHome;
	}

	/**
	 * @param oracleHome the oracleHome to set
	 */
	public void setOracleHome(String oracleHome)
	{
		this.oracleHome = oracleHome;
	}

	/**
	 * @return the instanceName
	 */
	public String getInstanceName()
	{
		return instanceName;
	}

	/**
	 * @param instanceName the instanceName to set
	 */
	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	/**
	 * @return the systemName
	 */
	public String getSystemName()
	{
		return systemName;
	}

	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	/**
	 * @return the nodeName
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	/**
	 * @return the traceFile
	 */
	public String getTraceFile()
	{
		return traceFile;
	}

	/**
	 * @param traceFile the traceFile to set
	 */
	public void setTraceFile(String traceFile)
	{
		this.traceFile = traceFile;
	}

	/**
	 * 获得 XML 内容
	 *
	 * @return
	 */
	public String getXMLText()
	{
		StringBuffer rtn = new StringBuffer();
		
		// Each attribute is written only when its field is non-null, so missing header lines leave
		// no empty attributes.
		if (oracleVersion != null)
		{
			rtn.append("version=\"");
			rtn.append(oracleVersion);
			rtn.append("\" ");
		}
		
		if (oracleHome != null)
		{
			rtn.append("home=\"");
			rtn.append(oracleHome);
			rtn.append("\" ");
		}
		
		if (instanceName != null)
		{
			rtn.append("instance=\"");
			rtn.append(instanceName);
			rtn.append("\" ");
		}
		
		if (systemName != null)
		{
			rtn.append("system=\"");
			rtn.append(systemName);
			rtn.append("\" ");
		}
		
		if (nodeName != null)
		{
			rtn.append("node=\"");
			rtn.append(nodeName);
			rtn.append("\" ");
		}
		
		if (traceFile != null)
		{
			rtn.append("file=\"");
			rtn.append(traceFile);
			rtn.append("\" ");
		}

		// The <head> element is wrapped on only when at least one attribute was written. With
		// every field null, the result is an empty string, not "<head />". With only instance set
		// to x, it gives <head instance="x" />.
		if (rtn.length() > 0)
		{
			rtn.insert(0, "<head ");
			rtn.append("/>\n");
		}
		
		return rtn.toString();
	}
	
	/**
	 * 获得 TXT 内容
	 *
	 * @return
	 */
	public String getReportText()
	{
		// Unlike getXMLText, every field is printed without a null check, so a missing field shows
		// as null. oracleVersion is printed twice. Home, system and node are never printed.
		StringBuffer rtn = new StringBuffer("Oracle Release ");
		
		rtn.append(oracleVersion);
		rtn.append("\n\n");
		rtn.append("Copyright (c) 2018, EXAMPLE CORP. All rights reserved.\n\n");
		rtn.append("Trace file: ");
		rtn.append(traceFile);
		rtn.append("\n");
		rtn.append("Instance: ");
		rtn.append(instanceName);
		rtn.append("\n");
		rtn.append(oracleVersion);
		rtn.append("\n\n");
		
		return rtn.toString();
	}
}
