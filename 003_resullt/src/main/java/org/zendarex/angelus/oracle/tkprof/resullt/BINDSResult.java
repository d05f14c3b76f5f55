package org.zendarex.angelus.oracle.tkprof.resullt;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * SQL 请求绑定参数
 */
public class BINDSResult extends CURSORResult
{

	/**
	 * 参数顺序/绑定体 顺序
	 */
	private int argno = 0;

	private String oacdty = null;

	private String mxl = null;

	private String mxlc = null;

	private String mal = null;

	private String scl = null;

	private String pre = null;

	private String oacflg = null;

	private String fl2 = null;

	private String frm = null;

	private String csi = null;

	private String siz = null;

	private String off = null;

	private String kxsbbbfp = null;

	private String bln = null;

	private String avl = null;

	/**
	 * 表示已经取到属性信息？
	 */
	private String flg = null;

	/**
	 * 参数值
	 */
	private String value = null;

	/**
	 * 子节点属性
	 */
	private List<BINDSResult> childs = null;

	/**
	 * 
	 */
	public BINDSResult()
	{
		// Marks this node as a bind entry. The XML and report methods overridden below never print
		// the type name.
		super();
		super.setTypeName("Bind");
	}
	
	/**
	 * add Child Data
	 *
	 * @param childResult
	 */
	public void addChild(BINDSResult childResult)
	{
		// The child list is created only on the first addChild, so getChilds returns null until
		// then and callers must check for it.
		if (childs == null)
		{
			childs = new ArrayList<BINDSResult>();
		}
		
		// Children are kept in insertion order, and nothing stops the same child from being added
		// twice.
		childs.add(childResult);
	}
	
	/**
	 * get Childs Data
	 *
	 * @return
	 */
	public List<BINDSResult> getChilds()
	{
		// Returns the live list, not a copy, so changes made by a caller are seen here.
		return childs;
	}

	/**
	 * @return the argno
	 */
	public int getArgno()
	{
		return argno;
	}

	/**
	 * @param argno
	 *            the argno to set
	 */
	public void setArgno(int argno)
	{
		this.argno = argno;
	}

	/**
	 * @return the oacdty
	 */
	public String getOacdty()
	{
		return oacdty;
	}

	/**
	 * @param oacdty
	 *            the oacdty to set
	 */
	public void setOacdty(String oacdty)
	{
		this.oacdty = oacdty;
	}

	/**
	 * @return the mxl
	 */
	public String getMxl()
	{
		return mxl;
	}

	/**
	 * @param mxl
	 *            the mxl to set
	 */
	public void setMxl(String mxl)
	{
		this.mxl = mxl;
	}

	/**
	 * @return the mxlc
	 */
	public String getMxlc()
	{
		return mxlc;
	}

	/**
	 * @param mxlc
	 *            the mxlc to set
	 */
	public void setMxlc(String mxlc)
	{
		this.mxlc = mxlc;
	}

	/**
	 * @return the mal
	 */
	public String getMal()
	{
		return mal;
	}

	/**
	 * @param mal
	 *            the mal to set
	 */
	public void setMal(String mal)
	{
		this.mal = mal;
	}

	/**
	 * @return the scl
	 */
	public String getScl()
	{
		return scl;
	}

	/**
	 * @param scl
	 *            the scl to set
	 */
	public void setScl(String scl)
	{
		this.scl = scl;
	}

	/**
	 * @return the pre
	 */
	public String getPre()
	{
		return pre;
	}

	/**
	 * @param pre
	 *            the pre to set
	 */
	public void setPre(String pre)
	{
		this.pre = pre;
	}

	/**
	 * @return the oacflg
	 */
	public String getOacflg()
	{
		return oacflg;
	}

	/**
	 * @param oacflg
	 *            the oacflg to set
	 */
	public void setOacflg(String oacflg)
	{
		this.oacflg = oacflg;
	}

	/**
	 * @return the fl2
	 */
	public String getFl2()
	{
		return fl2;
	}

	/**
	 * @param fl2
	 *            the fl2 to set
	 */
	public void setFl2(String fl2)
	{
		this.fl2 = fl2;
	}

	/**
	 * @return the frm
	 */
	public String getFrm()
	{
		return frm;
	}

	/**
	 * @param frm
	 *            the frm to set
	 */
	public void setFrm(String frm)
	{
		this.frm = frm;
	}

	/**
	 * @return the csi
	 */
	public String getCsi()
	{
		return csi;
	}

	/**
	 * @param csi
	 *            the csi to set
	 */
	public void setCsi(String csi)
	{
		this.csi = csi;
	}

	/**
	 * @return the siz
	 */
	public String getSiz()
	{
		return siz;
	}

	/**
	 * @param siz
	 *            the siz to set
	 */
	public void setSiz(String siz)
	{
		this.siz = siz;
	}

	/**
	 * @return the off
	 */
	public String getOff()
	{
		return off;
	}

	/**
	 * @param off
	 *            the off to set
	 */
	public void setOff(String off)
	{
		this.off = off;
	}

	/**
	 * @return the kxsbbbfp
	 */
	public String getKxsbbbfp()
	{
		return kxsbbbfp;
	}

	/**
	 * @param kxsbbbfp
	 *            the kxsbbbfp to set
	 */
	public void setKxsbbbfp(String kxsbbbfp)
	{
		this.kxsbbbfp = kxsbbbfp;
	}

	/**
	 * @return the bln
	 */
	public String getBln()
	{
		return bln;
	}

	/**
	 * @param bln
	 *            the bln to set
	 */
	public void setBln(String bln)
	{
		this.bln = bln;
	}

	/**
	 * @return the avl
	 */
	public String getAvl()
	{
		return avl;
	}

	/**
	 * @param avl
	 *            the avl to set
	 */
	public void setAvl(String avl)
	{
		this.avl = avl;
	}

	/**
	 * @return the flg
	 */
	public String getFlg()
	{
		return flg;
	}

	/**
	 * @param flg
	 *            the flg to set
	 */
	public void setFlg(String flg)
	{
		this.flg = flg;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @return
	 * @see org.zendarex.angelus.oracle.tkprof.resullt.CURSORResult#getXMLText()
	 */
	@Override
	public String getXMLText()
	{
		// Writes only the bind number and value, as in <bind no="0" value="abc" />. A null value
		// appears as the text null.
		StringBuffer sbRtn = new StringBuffer();
		
		sbRtn.append("<bind ");
		sbRtn.append("no=\"");
		sbRtn.append(getArgno());
		sbRtn.append("\" ");
		sbRtn.append("value=\"");
		sbRtn.append(escapeXmlAttr(getValue()));
		sbRtn.append("\" ");
		sbRtn.append("/>\n");
		
		return sbRtn.toString();
	}

	private static String escapeXmlAttr(String s)
	{
		if (s == null)
		{
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * @return
	 * @see org.zendarex.angelus.oracle.tkprof.resullt.CURSORResult#getReportText()
	 */
	@Override
	public String getReportText()
	{
		StringBuffer sbRtn = new StringBuffer();
		
		// The bind number is padded to 5 characters so values line up in one report column.
		sbRtn.append(StringUtils.lPadding(String.valueOf(getArgno()), 5, " "));
		sbRtn.append("  ");
		sbRtn.append(getValue());
		sbRtn.append("\n");
		
		return sbRtn.toString();
	}

	/**
	 * 获取绑定参数的原始格式文本
	 * 
	 * @return
	 */
	public String getOriginalText()
	{
		// Rebuilds the bind block as three lines: number, then type fields, then value. kxsbbbfp,
		// bln, avl, flg and the children are not written, and null fields print as null.
		StringBuffer text = new StringBuffer(" Bind#");
		text.append(argno);
		text.append("\n  ");
		text.append(" oacdty=");
		text.append(oacdty);
		text.append(" mxl=");
		text.append(mxl);
		text.append(" mxlc=");
		text.append(mxlc);
		text.append(" mal=");
		text.append(mal);
		text.append(" scl=");
		text.append(scl);
		text.append(" pre=");
		text.append(pre);
		text.append("\n ");
		text.append(" oacflg=");
		text.append(oacflg);
		text.append(" fl2=");
		text.append(fl2);
		text.append(" frm=");
		text.append(frm);
		text.append(" csi=");
		text.append(csi);
		text.append(" siz=");
		text.append(siz);
		text.append(" off=");
		text.append(off);
		text.append("\n ");
		text.append(" value=");
		text.append(value);
		text.append("\n");

		return text.toString();
	}

	/**
	 * @return
	 * @see org.zendarex.angelus.oracle.tkprof.resullt.CURSORResult#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Made public here. The copy is shallow, so the clone and the original share the same
		// child list.
		return super.clone();
	}

}
