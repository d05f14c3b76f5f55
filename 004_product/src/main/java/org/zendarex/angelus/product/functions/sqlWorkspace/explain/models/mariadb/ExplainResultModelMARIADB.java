/*
 * Adds one package name to the shared explain result model; it is null until setPackageName is
 * called, and the getter returns whatever was last set, null included, with no default. Because
 * the class is Serializable, the package name is serialized with the object.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb;

import java.io.Serializable;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;

/**
 * Explain model of a MariaDB connection; like the DB2 model it carries the package name that the
 * default file name of a static explain uses.
 */
public class ExplainResultModelMARIADB extends ExplainResultModel implements IConnectionKey, Serializable {

	private static final long serialVersionUID = -3190542706861870511L;

	private String packageName = null;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
