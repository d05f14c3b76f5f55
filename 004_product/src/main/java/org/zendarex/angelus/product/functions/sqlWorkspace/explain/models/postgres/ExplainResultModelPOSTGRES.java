/*
 * ExplainResultModel subtype for the POSTGRES package; it adds no members beyond a fixed
 * serialVersionUID, so all state and behavior come from the base class.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.postgres;

import java.io.Serializable;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;

public class ExplainResultModelPOSTGRES extends ExplainResultModel implements IConnectionKey, Serializable {

	private static final long serialVersionUID = 5092041714234939718L;

}
