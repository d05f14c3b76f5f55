/*
 * Holds regular expressions for trace header lines giving the database release, ORACLE_HOME,
 * instance, system and node names.
 */
package org.zendarex.angelus.oracle.tkprof.core.interfaces;

import org.zendarex.angelus.oracle.tkprof.core.BaseInterface;

public interface HEADConst extends BaseInterface {
    /**
     * The release number allows only digits and dots; the dot is escaped twice for the Java
     * string.
     */
    public static final String SEC_HEAD_VERSION = "Oracle Database .* Release [0-9\\.]+ .*";
    public static final String SEC_HEAD_ORACLE_HOME = "ORACLE_HOME[ ]+=[ ]+.*";
    public static final String SEC_HEAD_INSTANCE = "Instance name:[ ]+.*";
    public static final String SEC_HEAD_SYSTEM = "System name:[ ]+.*";
    public static final String SEC_HEAD_NODE = "Node name:[ ]+.*";

}
