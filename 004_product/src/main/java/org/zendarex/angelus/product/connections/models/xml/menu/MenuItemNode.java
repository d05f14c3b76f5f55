package org.zendarex.angelus.product.connections.models.xml.menu;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * menuItem 정보를 담고 있는 클래스 
 *
 */
public class MenuItemNode {
	/**
	 * Parent link; stays null for the root built by the no-argument constructor unless setParent
	 * is called.
	 */
	private MenuItemNode parentNode 	= null;
	private String nodeName				= null;
	private Vector childNodes 			= null;
	
	private boolean visible				= false;
	private String text 				= null;
	private String toolTip				= null;
	private String id 					= null;
	private String sqlid 				= null;
	private boolean bulk				= false;
	private String action				= null;
	private MenuSelectItem selected		= null;
	private MenuSelectItem unselected	= null;
	private boolean isSelected			= false;
	/**
	 * Starts as "" rather than null so isApplyVersion treats a missing attribute as no lower
	 * bound.
	 */
	private String applyFromVersion		= "";
	private String applyToVersion		= "";
	private String applyCustomerName	= null;
	/**
	 * Defaults to true; only an isExecute attribute that is not "true" turns it off.
	 */
	private boolean isExecute			= true;
	
	
	
	/**
	 * 생성자
	 */
	public MenuItemNode() {
		
	}
	
	
	/**
	 * 생성자
	 * 
	 * @param parent 부모 노드
	 */
	public MenuItemNode(MenuItemNode parent) {
		this.parentNode = parent;
	}
	
	/**
	 * 속성을 등록한다
	 * 
	 * @param attributes 속성
	 */
	@SuppressWarnings("unchecked")
	public void load(NamedNodeMap attributes){
		Node att;

		// Attributes with names not listed below are ignored. A field with no matching attribute
		// keeps its default.
		int n = attributes.getLength();

		for (int i = 0; i < n; i++) {
			att = attributes.item(i);
			att.getOwnerDocument().getXmlEncoding();
			
			if (att.getNodeName().equals("text")) {
				this.setText(att.getNodeValue());
			} else if (att.getNodeName().equals("tooltip")) {
				this.setToolTip(att.getNodeValue());
			} else if (att.getNodeName().equals("visible")) {
				// Only "true", in any letter case, gives true. Any other value, including "yes" or
				// "1", gives false.
				this.setVisible(Boolean.parseBoolean(att.getNodeValue()));
			} else if (att.getNodeName().equals("id")) {
				this.setId(att.getNodeValue());
			} else if (att.getNodeName().equals("sqlid")) {
				this.setSqlId(att.getNodeValue());
			} else if (att.getNodeName().equals("bulk")) {
				// Follows the same rule as Boolean.parseBoolean: only "true", ignoring case,
				// yields true.
				this.setBulk(new Boolean(att.getNodeValue()));
			} else if (att.getNodeName().equals("applyFromVersion")) {
				this.setApplyFromVersion(att.getNodeValue());
			} else if (att.getNodeName().equals("applyToVersion")) {
				this.setApplyToVersion(att.getNodeValue());
			} else if (att.getNodeName().equals("applyCustomerName")) {
				this.setCustomerName(att.getNodeValue());
			} else if (att.getNodeName().equals("isExecute")) {
				this.setExecute(Boolean.parseBoolean(att.getNodeValue()));
			}
		}
	}
	
	/**
	 * 노드명을 설정한다
	 * 
	 * @param nodename
	 */
	public void setNodeName(String nodename) {
		nodeName = nodename;
	}
	
	/**
	 * 노드명을 반환한다
	 * 
	 * @return 노드명
	 */
	public String getNodeName() {
		return nodeName;
	}
	
	/**
	 * 부모 노드를 설정한다
	 * 
	 * @param parent 부모 노드
	 */
	public void setParent(MenuItemNode parent) {
		this.parentNode = parent;
	}
	
	
	/**
	 * 자신의 부모 노드를 반환한다
	 * 
	 * @return 부모 노드
	 */
	public MenuItemNode getParent() {
		return this.parentNode;
	}
	
	
	/**
	 * 특정 id의 값을 가지는 메뉴 아이템을 반환한다
	 * 
	 * @param menuItemId MenuItem ID
	 * @return 메뉴 아이템
	 */
	public MenuItemNode getMenuItem(String menuItemId) {
		MenuItemNode menuItem = null;
		
		// Only leaves are compared by id, so a branch node's own id never matches. The search is
		// depth-first and returns the first match in child order.
		if (!this.isLeaf()) {
			Iterator iter = this.getChilds().iterator();
			MenuItemNode child;
			
			while (iter.hasNext()) {
				child = (MenuItemNode) iter.next();
				
				menuItem = child.getMenuItem(menuItemId);
				
				if (menuItem != null) {
					break;
				}
			}
		} else {
			// Every leaf reached must carry an id, because getId() is dereferenced without a null
			// check.
			if (this.getId().equals(menuItemId)) {
				menuItem = this;
			}
		}
		
		return menuItem;
	}
	
	
	/**
	 * 자식 노드의 인덱스를 반환한다
	 * 
	 * @param child 자식 노드
	 * @return 인덱스
	 */
	public int getIndex(MenuItemNode child) {
		// childNodes is null until addChild or setChilds runs, so call this only on a node that
		// has children.
		return childNodes.indexOf(child);
	}
	
	/**
	 * 자식 노드를 추가한다
	 * 
	 * @param child 자식 노드
	 */
	synchronized public void addChild(MenuItemNode child) {
		// Created lazily, so leaves keep a null list and getChilds returns null for them.
		if (childNodes == null) {
			childNodes = new Vector();
		}
		
		childNodes.add(child);
	}
	
	
	/**
	 * 모든 자식 노드의 목록을 반환한다
	 * 
	 * @return 자식 노드 모음
	 */
	public Vector getChilds() {
		// Returns the live Vector, not a copy; changes made through it alter this tree. Null for a
		// node that never had children.
		return childNodes;
	}
	
	/**
	 * 자식 노드를 설정한다
	 * 
	 * @param childNodes 자식 노드
	 */
	public void setChilds(Vector childNodes) {
		this.childNodes = childNodes;
	}
	
	
	/**
	 * 현재 아이템이 리프 노드인지 실행용 항목인지 확인한다.<br>
	 * childnode의 존재 유무만으로 확인한다.
	 * 
	 * @return 리프 노드 여부
	 */
	public boolean isLeaf() {
		// A null list and an empty list both count as a leaf.
		if (childNodes != null && childNodes.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 해당 메뉴가 실행할 액션
	 * 
	 * @return the action
	 */
	public String getAction() {
		return action;
	}


	/**
	 * 해당 메뉴가 실행할 액션
	 * 
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}


	/**
	 * 체크 후 설정 정보
	 * 
	 * @return the selected
	 */
	public MenuSelectItem getSelected() {
		return selected;
	}


	/**
	 * 체크 후 설정 정보
	 * 
	 * @param selected the selected to set
	 */
	public void setSelected(MenuSelectItem selected) {
		this.selected = selected;
	}


	/**
	 * 체크 해제 후 설정 정보
	 * 
	 * @return the unselected
	 */
	public MenuSelectItem getUnselected() {
		return unselected;
	}


	/**
	 * 체크 해제 후 설정 정보
	 * 
	 * @param unselected the unselected to set
	 */
	public void setUnselected(MenuSelectItem unselected) {
		this.unselected = unselected;
	}


	/**
	 * 메뉴 표시 여부
	 * 
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}


	/**
	 * 메뉴 표시 여부를 설정
	 * 
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	/**
	 * 메뉴 아이디
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * 메뉴 아이디를 설정한다
	 * 
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * SQLID
	 * 
	 * @return the sqlid
	 */
	public String getSqlId() {
		return sqlid;
	}


	/**
	 * SQLID
	 * 
	 * @param sqlid the sqlid to set
	 */
	public void setSqlId(String sqlid) {
		this.sqlid = sqlid;
	}


	/**
	 * 텍스트 값
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * 텍스트 값 설정
	 * 
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * 도움말
	 * 
	 * @return the toolTip
	 */
	public String getToolTip() {
		return toolTip;
	}


	/**
	 * 도움말 설정
	 * 
	 * @param toolTip the toolTip to set
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}


	/**
	 * 현재 선택 상태
	 * 
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}


	/**
	 * 현재 선택 상태 설정
	 * 
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	/**
	 * Bulk 여부
	 * 
	 * @return the bulk
	 */
	public boolean isBulk() {
		return bulk;
	}


	/**
	 * Bulk 여부 설정
	 * 
	 * @param bulk the bulk to set
	 */
	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}


	/**
	 * applyFromVersion get
	 * 
	 * @return the applyFromVersion
	 */
	public String getApplyFromVersion() {
		return applyFromVersion;
	}


	/**
	 * applyFromVersion
	 * 
	 * @param applyVersion the applyFromVersion to set
	 */
	public void setApplyFromVersion(String applyVersion) {
		// Null is stored as "" and the value is trimmed, so a whitespace-only attribute also means
		// no bound.
		this.applyFromVersion = (applyVersion == null) ? "" : applyVersion.trim();
	}
	
	
	/**
	 * applyToVersion get
	 * 
	 * @return the applyToVersion
	 */
	public String getApplyToVersion() {
		return applyToVersion;
	}


	/**
	 * applyToVersion
	 * 
	 * @param applyVersion the applyToVersion to set
	 */
	public void setApplyToVersion(String applyVersion) {
		this.applyToVersion = (applyVersion == null) ? "" : applyVersion.trim();
	}
	
	
	/**
	 * Version Range의 적용 여부를 확인하기 위한 메소드
	 * 
	 * @param ver 받은 버전 정보
	 */
	public boolean isApplyVersion(String ver) {
		boolean isApply = false;
		
		// Bounds are inclusive and compared as plain strings, not numbers. With from "1.2" and to
		// "1.5", "1.3" applies and "1.6" does not. "10.0" sorts before "9.0". ver must be non-null
		// whenever a bound is set.
		if (this.applyFromVersion == null || this.applyFromVersion.length() == 0 || this.applyFromVersion.compareTo(ver) <= 0) {
			if (this.applyToVersion == null || this.applyToVersion.length() == 0 || this.applyToVersion.compareTo(ver) >= 0) {
				isApply = true;
			}
		}
		
		return isApply;
	}

	
	/**
	 * 적용 고객사명을 설정한다
	 * 
	 * @param customerName 고객사명
	 */
	public void setCustomerName(String customerName) {
		applyCustomerName = customerName;
	}

	/**
	 * 적용 고객사명을 반환한다
	 * 
	 * @return 고객사명
	 */
	public String getCustomerName() {
		return applyCustomerName;
	}


	/**
	 * 실행 여부
	 * 
	 * @param isExecute 
	 */
	public void setExecute(boolean isExecute) {
		this.isExecute = isExecute;
	}


	/**
	 * 실행 여부
	 * 
	 * @return the isExecute
	 */
	public boolean isExecute() {
		return isExecute;
	}
}
