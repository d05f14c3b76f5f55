/*
 * ExplainResultModel subtype for the TIBERO package; it adds no members beyond a fixed
 * serialVersionUID, so all state and behavior come from the base class.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.tibero;

import java.io.Serializable;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;

public class ExplainResultModelTIBERO extends ExplainResultModel implements IConnectionKey, Serializable {

	private static final long serialVersionUID = -4861481001106806302L;

}
