/*
 * Holds a regular expression for indented bind lines such as "  Bind#0"; at least one leading
 * space is required.
 */
package org.zendarex.angelus.oracle.tkprof.core.interfaces;

import org.zendarex.angelus.oracle.tkprof.core.BaseInterface;

public interface BINDConst extends BaseInterface {

    public static final
            String SEC_ID_BIND = "[ ]+Bind#[0-9]+.*";
}
