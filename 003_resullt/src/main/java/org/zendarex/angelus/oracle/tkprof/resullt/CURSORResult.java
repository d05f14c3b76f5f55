package org.zendarex.angelus.oracle.tkprof.resullt;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * SQL 请求结果信息，系一几类操作的基础信息
 */
public class CURSORResult implements Cloneable, IExported, Serializable
{
	private static final long serialVersionUID = -1492204769070563350L;

	/**
	 * 解析结果辅助信息，包括原始内容等；
	 */
	protected STMTResult stmtResult = null;

	/**
	 * 记录对象初始化时间
	 */
	protected Timestamp timestamp = null;

	/**
	 * 与创建相关联的Cursor ID（16进制字符转换）
	 */
	protected String cursorId = null;

	/**
	 * 当前对象存储的节点类型；<br>
	 * 包括：PARSE/PARSEERROR/EXECUTE/FETCH/CLOSE等
	 */
	protected String typeName = null;

	/**
	 * 重复合并计数
	 */
	protected long mergeCnt = 1L;

	/**
	 * CPU 占用时间<br>
	 * 单位是微妙，格式化输出时转换为 秒
	 */
	protected long c = -1L;

	/**
	 * 执行时间<br>
	 * 单位是微妙，格式化输出时转换为 秒
	 */
	protected long e = -1L;

	/**
	 * 物理 IO 块数量
	 */
	protected long p = -1L;

	/**
	 * 逻辑 IO 中的SCN查询读取块数量
	 */
	protected long cr = -1L;

	/**
	 * 逻辑 IO 中的 SCN当前模式读取块数量
	 */
	protected long cu = -1L;

	/**
	 * SQL解析状态，包括<br>
	 * 0：使用已有的SQL;<br>
	 * 1：生成新的SQL;<br>
	 */
	protected long mis = -1L;

	/**
	 * 处理的记录行数
	 */
	protected long r = -1L;

	/**
	 * 递归调用深度，即由该请求调用的深度；<br>
	 * 深度 > 0，即表示为递归调用生成；
	 */
	protected long dep = -1L;

	/**
	 * 执行优化目标
	 */
	protected long og = -1L;

	/**
	 * SQL执行计划HASH值
	 */
	protected long plh = -1L;

	/**
	 * 游标创建时间；<br>
	 * 仅在PARSE时出现
	 */
	protected String tim = null;

	/**
	 * 用于处理重复Parse语句的数量计算
	 */
	protected long misCount = 0L;

	/**
	 * 用于占位显示，保持12位数字长度
	 */
	protected static DecimalFormat fmt11_6 = new DecimalFormat("####0.000000");

	/**
	 * 用于占位显示，保持14位数字长度
	 */
	protected static DecimalFormat fmt13_6 = new DecimalFormat("######0.000000");

	/**
	 * 用于占位显示，保持16位数字长度
	 */
	protected static DecimalFormat fmt15_6 = new DecimalFormat("########0.000000");

	/**
	 * 构造函数；<br>
	 * 设置创建时间
	 */
	public CURSORResult()
	{
		// Counters start at -1, meaning "not read from the trace". merge counts negative values as
		// zero when it adds them.
		this.timestamp = new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * 以节点类型初始化 CursorResult 对象
	 *
	 * @param typeName
	 */
	public CURSORResult(String typeName)
	{
		this.typeName = typeName;
		this.timestamp = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return the stmtResult
	 */
	public STMTResult getSTMTResult()
	{
		return stmtResult;
	}

	/**
	 * @param stmtResult the stmtResult to set
	 */
	public void setSTMTResult(STMTResult stmtResult)
	{
		this.stmtResult = stmtResult;
	}

	/**
	 * @return the timestamp
	 */
	public Timestamp getTimestamp()
	{
		return timestamp;
	}

	/**
	 * @return the cursorId
	 */
	public String getCursorId()
	{
		return cursorId;
	}

	/**
	 * @param cursorId
	 *            the cursorId to set
	 */
	public void setCursorId(String cursorId)
	{
		this.cursorId = cursorId;
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * @param typeName
	 *            the typeName to set
	 */
	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	/**
	 * @return the mergeCnt
	 */
	public long getMergeCnt()
	{
		return mergeCnt;
	}

	/**
	 * @param mergeCnt
	 *            the mergeCnt to set
	 */
	public void setMergeCnt(long mergeCnt)
	{
		this.mergeCnt = mergeCnt;
	}

	/**
	 * @return the c
	 */
	public long getCpuTime()
	{
		return c;
	}

	/**
	 * @param c
	 *            the c to set
	 */
	public void setCpuTime(long c)
	{
		this.c = c;
	}

	/**
	 * @return the e
	 */
	public long getElapsedTime()
	{
		return e;
	}

	/**
	 * @param e
	 *            the e to set
	 */
	public void setElapsedTime(long e)
	{
		this.e = e;
	}

	/**
	 * @return the p
	 */
	public long getPhysicalBlockReads()
	{
		return p;
	}

	/**
	 * @param p
	 *            the p to set
	 */
	public void setPhysicalBlockReads(long p)
	{
		this.p = p;
	}

	/**
	 * @return the cr
	 */
	public long getConsistentBlockReads()
	{
		return cr;
	}

	/**
	 * @param cr
	 *            the cr to set
	 */
	public void setConsistentBlockReads(long cr)
	{
		this.cr = cr;
	}

	/**
	 * @return the cu
	 */
	public long getCurrentBlockCount()
	{
		return cu;
	}

	/**
	 * @param cu
	 *            the cu to set
	 */
	public void setCurrentBlockCount(long cu)
	{
		this.cu = cu;
	}

	/**
	 * @return the mis
	 */
	public long getParseStatus()
	{
		return mis;
	}

	/**
	 * @param mis
	 *            the mis to set
	 */
	public void setParseStatus(long mis)
	{
		this.mis = mis;

		// Any nonzero value, including -1, sets misCount to 1. Zero leaves the current count as it
		// is.
		if (mis != 0L)
		{
			this.misCount = 1L;
		}
	}

	/**
	 * @return the r
	 */
	public long getRowCount()
	{
		return r;
	}

	/**
	 * @param r
	 *            the r to set
	 */
	public void setRowCount(long r)
	{
		this.r = r;
	}

	/**
	 * 是否递归SQL；<br>
	 * 深度大于0，即为递归；
	 *
	 * @return
	 */
	public boolean isRecursiveSQL()
	{
		// 深度大于0，即认为是递归
		if (getRecursiveCallDepth() > 0L)
		{
			// Both 0 and the unset -1 count as not recursive.
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return the dep
	 */
	public long getRecursiveCallDepth()
	{
		return dep;
	}

	/**
	 * @param dep
	 *            the dep to set
	 */
	public void setRecursiveCallDepth(long dep)
	{
		this.dep = dep;
	}

	/**
	 * @return the og
	 */
	public long getOptimizerGoal()
	{
		return og;
	}

	/**
	 * @param og
	 *            the og to set
	 */
	public void setOptimizerGoal(long og)
	{
		this.og = og;
	}

	/**
	 * @return the plh
	 */
	public long getPlanHashValue()
	{
		return plh;
	}

	/**
	 * @param plh
	 *            the plh to set
	 */
	public void setPlanHashValue(long plh)
	{
		this.plh = plh;
	}

	/**
	 * @return the tim
	 */
	public String getTime()
	{
		return tim;
	}

	/**
	 * @param tim
	 *            the tim to set
	 */
	public void setTime(String tim)
	{
		this.tim = tim;
	}

	public long getParseMisCount()
	{
		return misCount;
	}

	public void setParseMisCount(long misCount)
	{
		this.misCount = misCount;
	}

	/**
	 * 合并相同CURSOR的信息
	 * 
	 * @param result
	 *            要合并的 CURSOR 信息
	 * 
	 * @return 当前节点是否为新节点，false 标识已存在；
	 */
	protected boolean merge(CURSORResult result)
	{
		// Returns false when this node had no cursor id and took all its values from result.
		// Returns true when the values were added onto existing ones.
		boolean rtn = true;

		if (result != null)
		{
			// cursor id 为空时，直接采用结果对象中的值
			if (this.cursorId == null)
			{
				// The first merge copies every field as it is, including -1 values. mergeCnt is
				// replaced here, not added.
				this.cursorId = result.cursorId;

				this.c = result.c;
				this.e = result.e;
				this.p = result.p;
				this.cr = result.cr;
				this.cu = result.cu;
				this.mis = result.mis;

				// misCount is set to 1 only for a nonzero mis. A zero mis leaves the old count.
				if (result.mis != 0L)
				{
					this.misCount = 1L;
				}

				this.r = result.r;
				this.dep = result.dep;
				this.og = result.og;
				this.plh = result.plh;
				this.tim = result.tim;

				// 节点合并计数更新
				this.mergeCnt = result.mergeCnt;

				rtn = false;
			}
			else
			{
				// Negative (unset) incoming counters add nothing. Example: c=100 plus result.c=-1
				// gives 100, and plus result.c=50 gives 150. mis, og, plh and tim keep their
				// values from the first merge.
				this.c += (result.c < 0 ? 0 : result.c);
				this.e += (result.e < 0 ? 0 : result.e);
				this.p += (result.p < 0 ? 0 : result.p);
				this.cr += (result.cr < 0 ? 0 : result.cr);
				this.cu += (result.cu < 0 ? 0 : result.cu);
				this.r += (result.r < 0 ? 0 : result.r);

				// dep keeps the deepest level seen across merges.
				if (this.dep < result.dep)
				{
					this.dep = (result.dep < 0 ? 0 : result.dep);
				}

				// 节点合并计数更新
				this.mergeCnt += (result.mergeCnt < 0 ? 0 : result.mergeCnt);

				// The other node's parse count is added only when its own mis is nonzero.
				if (result.mis != 0L)
				{
					this.misCount += (result.misCount < 0 ? 0 : result.misCount);
				}
			}
		}

		return rtn;
	}

	/**
	 * 获取 XML 格式文本
	 * 
	 * @return XML 格式文本
	 */
	public String getXMLText()
	{
		StringBuffer sbRtn = new StringBuffer();

		sbRtn.append("<cursor ");
		sbRtn.append("type=\"" + typeName + "\" ");
		sbRtn.append("count=\"" + mergeCnt + "\" ");
		// Microseconds are divided into seconds, e.g. c=1234567 prints as 1.234567. An unset -1
		// prints as -0.000001.
		sbRtn.append("cpu=\"" + fmt11_6.format((double) c / 1000000) + "\" ");
		sbRtn.append("elapsed=\"" + fmt13_6.format((double) e / 1000000) + "\" ");
		sbRtn.append("disk=\"" + p + "\" ");
		sbRtn.append("query=\"" + cr + "\" ");
		sbRtn.append("current=\"" + cu + "\" ");
		sbRtn.append("rows=\"" + r + "\" ");
		sbRtn.append("/>\n");

		return sbRtn.toString();
	}
	
	/**
	 * 获取 TXT 文本
	 * 
	 * @return TXT 文本
	 */
	public String getReportText()
	{
		StringBuffer sbRtn = new StringBuffer();
		
		// 类型名称，7位
		sbRtn.append(StringUtils.rPadding(typeName, 7, " "));
		sbRtn.append(" ");
		// 合并时计数,6位
		sbRtn.append(StringUtils.lPadding(String.valueOf(mergeCnt), 6, " "));
		sbRtn.append("  ");
		// CPU开销（秒）
		sbRtn.append(StringUtils.lPadding(fmt11_6.format((double) c / 1000000), 12, " "));
		sbRtn.append(" ");
		// 执行开销（秒）
		sbRtn.append(StringUtils.lPadding(fmt13_6.format((double) e / 1000000), 14, " "));
		sbRtn.append(" ");
		// 物理读块数，10位
		sbRtn.append(StringUtils.lPadding(String.valueOf(p), 10, " "));
		sbRtn.append(" ");
		// 逻辑读块数（cursor scn）
		sbRtn.append(StringUtils.lPadding(String.valueOf(cr), 10, " "));
		sbRtn.append(" ");
		// 逻辑读块数（当前）
		sbRtn.append(StringUtils.lPadding(String.valueOf(cu), 10, " "));
		sbRtn.append("  ");
		// 取得记录数量
		sbRtn.append(StringUtils.lPadding(String.valueOf(r), 10, " "));
		sbRtn.append("\n");

		return sbRtn.toString();
	}

	/**
	 * @return
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: stmtResult and timestamp stay shared with the original.
		return super.clone();
	}
}
