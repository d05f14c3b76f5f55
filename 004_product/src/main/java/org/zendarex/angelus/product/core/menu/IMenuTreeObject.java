/*
 * Read-only menu tree node: text, id, visibility, parent link, leaf status and action class name.
 */
package org.zendarex.angelus.product.core.menu;

public interface IMenuTreeObject {
	public boolean isLeaf();
	public String getActionClass();
	public IMenuTreeObject getParent();
	public String getText();
	public boolean isVisible();
	public String getId();
}
