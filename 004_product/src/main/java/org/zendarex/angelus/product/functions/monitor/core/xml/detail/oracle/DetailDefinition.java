/*
 * Holds one definition entry read from a detail XML document. It has string attributes, a
 * visibility flag and lists of parameter and SQL items, and it is linked to a parent DetailItem.
 * loadAttributes copies the recognised XML attributes onto the fields. The add methods collect
 * child ParamItem and SqlItem objects as they are supplied. Fields that the XML does not set keep
 * their defaults: null strings, visible true and empty lists.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ISqlItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 
 * タブの構成要素 設計値格納クラス
 *
 */
public class DetailDefinition implements IParamItemUsable, ISqlItemUsable
{
	/**
	 * 親要素 
	 */
	private DetailItem parent = null;
	
	/**
	 * Not filled by loadAttributes; only setText writes it.
	 */
	private String text = null;
	
	private String id = null;

	private String sqlId = null;

	private String name = null;

	private String action = null;

	private String icon = null;

	private String type = null;
	
	/**
	 * Starts true, so an element without a visible attribute stays visible.
	 */
	private boolean visible = true;
	
	private String className = null;
	
	/**
	 * The list object is handed out by getParamItems, so items a caller adds through that
	 * reference appear here too.
	 */
	private ArrayList paramItems = new ArrayList(1);
	
	private ArrayList sqlItems = new ArrayList(1);

	
	public DetailDefinition()
	{
		super();
	}
	
	/**
	 * 
	 * @param parent
	 */
	public DetailDefinition(DetailItem parent)
	{
		super();
		
        // The no-argument constructor leaves parent null until setParent is called.
        this.parent = parent;
	}
	
	/**
	 * 
	 * @param attributes
	 */
	public void loadAttributes(NamedNodeMap attributes)
	{
		int cntAttribute = attributes.getLength();
		// Attribute names are matched exactly and case-sensitively, such as "sqlid" and
		// "className". Unrecognised attributes are ignored, and a null value leaves the field
		// unchanged.
		for (int i = 0; i < cntAttribute; i++) {
			Node node = attributes.item(i);
			node.getOwnerDocument().getXmlEncoding();

			if (node.getNodeName().equals("id")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setId(buffer);
				}
			} else if (node.getNodeName().equals("sqlid")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setSqlId(buffer);
				}
			} else if (node.getNodeName().equals("name")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setName(buffer);
				}
			} else if (node.getNodeName().equals("action")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setAction(buffer);
				}
			} else if (node.getNodeName().equals("icon")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setIcon(buffer);
				}
			} else if (node.getNodeName().equals("type")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setType(buffer);
				}
            } else if (node.getNodeName().equals("visible")) {
                String buffer = node.getNodeValue();
                if (buffer != null) {
                    // parseBoolean yields true only for "true" in any letter case; values such as
                    // "yes" or "1" give false.
                    setVisible(Boolean.parseBoolean(buffer));
                }
			} else if (node.getNodeName().equals("className")) {
				String buffer = node.getNodeValue();
				if (buffer != null) {
					setClassName(buffer);
				}
			}
		}
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setParent(DetailItem parent)
	{
		this.parent = parent;
	}

	public DetailItem getParent()
	{
		return this.parent;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getSqlId()
	{
		return this.sqlId;
	}

	public void setSqlId(String sqlId)
	{
		this.sqlId = sqlId;
	} 

	public String getAction()
	{
		return this.action;
	}

	public void setAction(String action)
	{
		this.action = action;
	} 

	public String getIcon()
	{
		return this.icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	} 

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	} 

	public String getType()
	{
		return this.type;
	}

	public void setType(String type)
	{
		this.type = type;
	} 

    public boolean isVisible()
    {
        return this.visible;
    } 

    public String getClassName()
    {
    	return this.className;
    } 

    public void setClassName(String className)
    {
    	this.className = className;
    } 

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    } 

	public void addParamItem(ParamItem i)
	{
		this.paramItems.add(i);
	}

	public ArrayList getParamItems()
	{
		return paramItems;
	}
	
	public void setParamItems(ArrayList paramItems)
	{
		// Replaces the list that addParamItem appends to, so the argument must be non-null for
		// later adds to work.
		this.paramItems = paramItems;
	}

	public void addSqlItem(SqlItem i)
	{
		this.sqlItems.add(i);
	}

	public ArrayList getSqlItems()
	{
		// Returns the list object this instance appends to; there is no setter for it.
		return this.sqlItems;
	}
}
