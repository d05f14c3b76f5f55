/*
 * Cursor statistics record for execute calls; merging and output come from CURSORResult.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

/**
 * SQL 执行信息
 */
public class EXECResult extends CURSORResult
{
	private static final long serialVersionUID = -431093527054541949L;

	/**
	 * 
	 */
	public EXECResult()
	{
		super();
		super.setTypeName("Execute");
	}
}
