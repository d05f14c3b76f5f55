/*
 * Base for the grid label providers: JFace LabelProvider's listener handling plus a timestamp
 * pattern field that subclasses read directly when formatting.
 */
package org.zendarex.develop.plugin.nebula.grid.providers;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of the grid label providers: text and image per column, and the pattern timestamps are
 * shown in (null for the database's own layout).
 */
public abstract class AbstractDSGridTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	protected String timestampFormat = null;

	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}
}
