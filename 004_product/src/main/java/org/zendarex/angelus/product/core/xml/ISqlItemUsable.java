/*
 * Contract for holders that collect SqlItem entries into a list.
 */
package org.zendarex.angelus.product.core.xml;

import java.util.ArrayList;

public interface ISqlItemUsable {
	public void addSqlItem(SqlItem sqlItem);
	public ArrayList getSqlItems();
}
