/*
 * Declares one callback that receives an SQL action together with the result of executing it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain;

import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;

public interface IStaticTarget {
    public abstract void receiveStaticResult(ISqlAction action,
	    Object executionResult);
}
