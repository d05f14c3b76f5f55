package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.ClickNaviItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Popmenue Item Data Class
 * 
 *
 */
@SuppressWarnings("serial")
public class PopupItem implements IParamItemUsable {
    /**
     * A "text" attribute equal to this value, in any letter case, marks the item as a separator,
     * and its text is then left null.
     */
    private final static String idSeparator = "__SEPARATOR__";

    @SuppressWarnings("unused")
	private PopupItem parentNode   = null;
    private String nodeName = null;

    private Vector<PopupItem> childNodes = new Vector<PopupItem>(1);

    private String text = null;
    private String toolTip = null;
    private String shortCut = null;

    private String id = null;
    private String sqlid = null;

    private String icon = null;
    private String action = null;
    /**
     * Items are hidden unless the XML sets visible="true".
     */
    private boolean visible = false;
    private boolean separator = false;
    private boolean isNextable = false;
    /**
     * These default to true, so an absent attribute enables the item, unlike visible.
     */
    private boolean isDevUsable = true;
    private boolean isCheckStyle = false;
    private boolean isGeneral = false;
    private boolean isPopup   = true;
    /**
     * An empty string means no bound on that side; see isApplyVersion.
     */
    private String  applyFromVersion = "";
    private String  applyToVersion = "";
    private String  applyCustomerName = null;
    
    /**
     * PopupXMLParser replaces this list with a copy of the parent's list before the item's own
     * paramItem children are added, so inherited parameters come first.
     */
    private ArrayList<ParamItem> params = new ArrayList<ParamItem>(1);
    
    private List<ClickNaviItem> clickNaviItems = new ArrayList<ClickNaviItem>();

    public PopupItem() {
    }   // end public PopupItem()

    public PopupItem(PopupItem parentNode) {
        this.parentNode = parentNode;
    }   // end public PopupItem(PopupItem parentNode)

    /**
     * Copies known attributes onto this item. Names are matched case-sensitively and unknown
     * attributes are ignored. Attributes that are absent keep their field defaults.
     */
    public void loadFromXML(NamedNodeMap attributes) {
        int n = attributes.getLength();
        for (int i = 0; i < n; i++) {
            Node att = attributes.item(i);
            att.getOwnerDocument().getXmlEncoding();

            // A separator keeps text null, so callers must check isSeparator before using getText.
            if (att.getNodeName().equals("text")) {
                String text = att.getNodeValue();
                if (text.equalsIgnoreCase(idSeparator)) {
                    setSeparator(true);
                } else {
                    setText(text);
                }
                continue;
            }   // end if
            if (att.getNodeName().equals("tooltip")) {
                setToolTip(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("shortcut")) {
                setShortCut(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("action")) {
                setAction(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("visible")) {
                // Boolean.parseBoolean yields true only for "true" in any case. Any other value,
                // such as "yes" or "1", yields false.
                setVisible(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("id")) {
                setId(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("sqlid")) {
                setSqlId(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("icon")) {
                setIcon(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("nextable")) {
                setNextable(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("isDevUsable")) {
                setDevUsable(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("isCheckStyle")) {
                setCheckStyle(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("isGeneral")) {
                setGeneral(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("isPopup")) {
                setPopup(Boolean.parseBoolean(att.getNodeValue()));
                continue;
            }   // end if
            if (att.getNodeName().equals("applyFromVersion")) {
                setApplyFromVersion(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("applyToVersion")) {
                setApplyToVersion(att.getNodeValue());
                continue;
            }   // end if
            if (att.getNodeName().equals("applyCustomerName")) {
                setCustomerName(att.getNodeValue());
                continue;
            }   // end if
        }   // end for
    }   // end public void loadFromXML(NamedNodeMap attributes)

    public String getNodeName() {
        return nodeName;
    }   // end public String getNodeName()

    public void setNodeName(String name) {
        this.nodeName = name;
    }   // end public void setNodeName(String name)

    public void setParent(PopupItem parent) {
        this.parentNode = parent;
    }   // end public void setParent(PopupItem parent)

    public PopupItem getParent() {
        return parentNode;
    }   // end public PopupItem getParent()
    
    // 指定されたIDのPopupItemを返す
    public PopupItem getPopupItemOfID(String id){
    	// Only direct children are searched, not deeper descendants. Returns the first match, or
    	// null if none matches.
    	PopupItem rtn = null;
    	
    	if ( childNodes != null && childNodes.size() > 0 ) {
			Iterator<PopupItem> iter = childNodes.iterator();
			while ( iter.hasNext() ) {
				PopupItem item = iter.next();
				// getId() is called on each child in turn; children without an id attribute are
				// skipped.
				if ( item.getId() != null && item.getId().equals(id) ) {
					rtn = item;
					break;
				}
			}
    	}
    	return rtn;
    }  //end public PopupItem getPopupItemOfID(String id)

	public void addChild(PopupItem childNode) {
        childNodes.add(childNode);
    }   // end public void addChild(PopupItem childNode)

    /**
     * Returns the live list, so changes made by callers change this item's children.
     */
    public Vector<PopupItem> getChilds() {
        return childNodes;
    }   // end public Vector<PopupItem> getChilds()

    public String getAction() {
        return action;
    }   // end public String getAction()

    public void setAction(String action) {
        this.action = action;
    }   // end public void setAction(String action)

    public boolean isLeaf() {
        if (childNodes.size() <= 0) {
            return true;
        } else {
            return false;
        }   // end if
    }   // end public boolean isLeaf()

    public boolean isSeparator() {
        return separator;
    }   // end public boolean isSeparator()

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }   // end public void setSeparator(boolean separator)

    public boolean isVisible() {
        return visible;
    }   // end public boolean isVisible()

    public void setVisible(boolean visible) {
        this.visible = visible;
    }   // end public void setVisible(boolean visible)

    public boolean isGeneral() {
        return isGeneral;
    }

	public void setGeneral(boolean isGeneral) {
		this.isGeneral = isGeneral;
	}

    
    public boolean isPopup() {
        return isPopup;
    }

	public void setPopup(boolean isPopup) {
		this.isPopup = isPopup;
	}

	public String getId() {
        return id;
    }   // end public String getId()
    
    public void setId(String id) {
    	this.id = id;
    }

    public String getSqlId() {
        return sqlid;
    }   // end public String getSqlId()

    public void setSqlId(String sqlid) {
        this.sqlid = sqlid;
    }   // end public void setSqlId(String sqlid)

    public String getText() {
        return text;
    }   // end public String getText()

    public void setText(String text) {
        this.text = text;
    }   // end public void setText(String text)

    public String getToolTip() {
        return toolTip;
    }   // end public String getToolTip()

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }   // end public void setToolTip(String toolTip)

    public String getShortCut() {
        return shortCut;
    }   // end public String getShortCut()

    public void setShortCut(String shortCut) {
        this.shortCut = shortCut;
    }   // end public void setShortCut(String shortCut)

    @Override
    public void addParamItem(ParamItem item) {
    	params.add(item);
    }   // end public void addParamItem(ParamItem item)

    @Override
    public ArrayList<ParamItem> getParamItems() {
        return params;
    }   // end public ArrayList<ParamItem> getParamItems()

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setParamItems(ArrayList params) {
        // The list is stored as given. PopupXMLParser passes a clone so that sibling items do not
        // share one list.
        this.params = params;
    }   // end public void setParamItems(ArrayList params)

    public String getIcon() {
        return icon;
    }   // end public String getIcon()

    public void setIcon(String icon) {
        this.icon = icon;
    }   // end public void setIcon(String icon)

    public boolean isNextable() {
        return isNextable;
    }   // end public boolean isNextable()

    public void setNextable(boolean isNextable) {
        this.isNextable = isNextable;
    }   // end public void setNextable(boolean isNextable)

    public boolean isDevUsable() {
        return isDevUsable;
    }   // end public boolean isDevUsable()

    public void setDevUsable(boolean isDevUsable) {
        this.isDevUsable = isDevUsable;
    }   // end public void setDevUsable(boolean isDevUsable)
    
    public boolean isCheckStyle() {
        return isCheckStyle;
    }   // end public boolean isCheckStyle()
    
    /**
     * Private, so only loadFromXML sets this flag.
     */
    private void setCheckStyle(boolean isCheckStyle) {
        this.isCheckStyle = isCheckStyle;
    }   // end private void setCheckStyle(boolean isCheckStyle)

    public String getApplyFromVersion() {
        return applyFromVersion;
    }

    public void setApplyFromVersion(String applyFromVersion) {
        // A null value is stored as "" and surrounding blanks are trimmed, so " 9.1 " and "9.1"
        // behave alike.
        this.applyFromVersion = applyFromVersion==null?"":applyFromVersion.trim();
    }

    public String getApplyToVersion() {
        return applyToVersion;
    }

    public void setApplyToVersion(String applyToVersion) {
        this.applyToVersion = applyToVersion==null?"":applyToVersion.trim();
    }

    /**
     * True when version lies within [applyFromVersion, applyToVersion], both ends inclusive. An
     * empty bound is open. version must be non-null whenever a bound is set.
     */
    public boolean isApplyVersion(String version) {
        boolean rtn = false;
        // These are plain String comparisons, character by character. From "9.1" to "9.7" accepts
        // "9.5". "10.1" sorts before "9.1" because '1' < '9'.
        if (  ( applyFromVersion == null || applyFromVersion.length() == 0 || applyFromVersion.compareTo(version) <= 0 ) && 
              ( applyToVersion == null || applyToVersion.length() == 0 || applyToVersion.compareTo(version) >= 0 )) {
            rtn = true;
        }
        return rtn;
    }

    public void setCustomerName(String applyCustomerName) {
        this.applyCustomerName = applyCustomerName;
    }

    public String getCustomerName() {
        return applyCustomerName;
    }

    public void addClickNaviitem(ClickNaviItem item) {
    	clickNaviItems.add(item);
    }

    public List<ClickNaviItem> getClickNaviItems() {
        return clickNaviItems;
    }
}   // end public class PopupItem implements IParamItemUsable
