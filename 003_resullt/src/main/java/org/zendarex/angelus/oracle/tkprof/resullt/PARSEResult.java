/*
 * Cursor statistics record for parse calls.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

/**
 * SQL 解析状态对应的SQL信息;<br>
 * 包括：优化器目标等；
 */
public class PARSEResult extends CURSORResult
{
	private static final long serialVersionUID = -8710659188470905928L;

	/**
	 * 
	 */
	public PARSEResult()
	{
		super();
		// The label appears in the report type column and the XML type attribute.
		super.setTypeName("Parse");
	}
	
}
