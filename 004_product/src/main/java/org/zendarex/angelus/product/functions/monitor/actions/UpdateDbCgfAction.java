/*
 * A SqlAction subclass marked IReflect that keeps no result target: getTarget always returns null
 * and setTarget ignores its argument.
 */
package org.zendarex.angelus.product.functions.monitor.actions;

import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class UpdateDbCgfAction extends SqlAction implements IReflect
{
    public UpdateDbCgfAction()
    {
        super();
    }

    /**
     * 実行結果にアクセスするための実装
     */
    public ISqlActionTarget getTarget()
    {
    	return null;
    }

    public void setTarget(ISqlActionTarget target)
    {
    }
}
