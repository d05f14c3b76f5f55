/*
 * Contract for holders of a list of ParamItem entries, such as SqlItem.
 */
package org.zendarex.angelus.product.core.xml;

import java.util.ArrayList;

public interface IParamItemUsable {
	public void addParamItem(ParamItem paramInfo);
	public ArrayList getParamItems();
	public void setParamItems(ArrayList paramItems);
}
