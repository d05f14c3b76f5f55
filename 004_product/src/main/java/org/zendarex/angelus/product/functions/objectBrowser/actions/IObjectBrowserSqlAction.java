/*
 * Extends ISqlAction with the settings an object-browser query carries besides its SQL: the page
 * size and the next and bulk flags that pick how the page is fetched, whether its result may be
 * filtered, the icon shown for it, and the target that receives its result.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.graphics.Image;

/**
 * A catalog query of the object browser: a SQL id run against one connection, fetched a page of
 * rowCnt rows at a time (next requests continue after the last row shown; bulk requests fetch all
 * shown rows again).
 */
public interface IObjectBrowserSqlAction extends ISqlAction {

	public void setId(String id);

	public ISqlActionTarget getTarget();

	public int getRowCnt();

	public void setRowCnt(int rowCnt);

	public boolean isNextRequest();

	public void setNextRequest(boolean nextRequest);

	public boolean isBulk();

	public void setBulk(boolean bulk);

	public boolean isFilterable();

	public void setFilterable(boolean filterable);

	public Image getImage();

	public void setImage(Image image);
}
