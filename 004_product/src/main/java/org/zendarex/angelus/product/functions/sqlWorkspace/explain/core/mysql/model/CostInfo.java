package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser.NodeCostInfo;

/**
 * The cost_info of a query block or table of a MySQL JSON explain; the same values as the
 * parser's NodeCostInfo (query, read, eval and prefix cost, data read per join).
 */
public class CostInfo extends NodeCostInfo {
}
