package org.zendarex.angelus.oracle.tkprof.resullt;

/**
 * 关闭游标信息
 */
public class CLOSEResult extends CURSORResult
{
	private static final long serialVersionUID = 59301178803181334L;

	/**
	 * 类型值，0：close，1：ccursor？
	 */
	protected int type = -1;
	
	/**
	 * 
	 */
	public CLOSEResult()
	{
		super();
		super.setTypeName("Close");
	}

	/**
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * 合并 Close 信息
	 * 
	 * @param result
	 */
	public void merge(CLOSEResult result)
	{
		super.merge(result);

		// Takes the type from the first merged result that carries one. A negative incoming type
		// is stored as 0, so the type is never read from a later merge.
		if (this.type < 0)
		{
			this.type = (result.type < 0 ? 0 : result.type);
		}
	}
}
