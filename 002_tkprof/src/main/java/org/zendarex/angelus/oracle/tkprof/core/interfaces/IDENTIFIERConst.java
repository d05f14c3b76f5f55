/*
 * Holds regular expressions for trace lines opening with three asterisks: a bare timestamp, or an
 * action, module, service or session ID label.
 */
package org.zendarex.angelus.oracle.tkprof.core.interfaces;

import org.zendarex.angelus.oracle.tkprof.core.BaseInterface;

public interface IDENTIFIERConst extends BaseInterface {
    /**
     * The timestamp body allows only digits, dashes, spaces, colons and dots, so a labelled line
     * such as "*** MODULE NAME:" does not match it.
     */
    public static final String
            SEC_ID_TIMESTAMP = "\\*\\*\\*[ ]+[0-9- :\\.]+";
    public static final String
            SEC_ID_ACTION = "\\*\\*\\*[ ]+ACTION[ ]+NAME:.*";
    public static final String
            SEC_ID_MODULE = "\\*\\*\\*[ ]+MODULE[ ]+NAME:.*";
    public static final String
            SEC_ID_SERVICE = "\\*\\*\\*[ ]+SERVICE[ ]+NAME:.*";
    public static final String
            SEC_ID_SESSIONID = "\\*\\*\\*[ ]+SESSION[ ]+ID:.*";
}
