/*
 * Cursor statistics record for fetch calls.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

/**
 * SQL 请求结果，识别的FETCH请求列表，其它关闭等请求状态细不入列，仅最后从总表中关联
 */
public class FETCHResult extends CURSORResult
{
	private static final long serialVersionUID = -7333298017561836859L;

	/**
	 * 
	 */
	public FETCHResult()
	{
		super();
		// This label fills the seven-wide type column of each report line.
		super.setTypeName("Fetch");
	}
}
