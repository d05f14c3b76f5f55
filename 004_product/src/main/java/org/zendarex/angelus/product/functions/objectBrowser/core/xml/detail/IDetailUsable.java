/*
 * Contract for parent objects that DetailXMLParser attaches nested Detail elements to.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

import java.util.ArrayList;

public interface IDetailUsable {
	
	public void addDetail(Detail paramData);
	public ArrayList getDetails();

}
