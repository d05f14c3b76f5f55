/*
 * Contract for views that can open a tablespace manager and hand back the resulting
 * TablespaceManager.
 */
package org.zendarex.angelus.product.connections.views;

import org.zendarex.angelus.product.functions.tablespaceManager.TablespaceManager;

public interface IOpenSubTbspManager {

	public TablespaceManager openTbspManager();

}
