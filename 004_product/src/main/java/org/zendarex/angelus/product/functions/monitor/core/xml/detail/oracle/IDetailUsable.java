/*
 * Lets a parsed parent accept and expose the Detail entries nested under it.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.util.ArrayList;

public interface IDetailUsable {
	public void addDetail(Detail item);
	public ArrayList getDetails();
}
