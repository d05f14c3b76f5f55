/*
 * Declares an SQL action in the DB2 z/OS object browser actions that also takes the IReflect type
 * and keeps no target of its own.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class UpdateRunstatsAction extends SqlAction implements IReflect {

	public ISqlActionTarget getTarget() {
		return null;
	}

	@Override
	public void setTarget(ISqlActionTarget target) {

	}

}
