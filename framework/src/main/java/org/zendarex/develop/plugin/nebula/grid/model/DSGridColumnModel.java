/*
 * Column-level display settings plus a header tool tip text. GridUtils.configure stores one as
 * each column's data, and DSGridTableLabelProvider looks it up there by column index.
 */
package org.zendarex.develop.plugin.nebula.grid.model;

/**
 * The model of a grid column, kept as the column's data: how its cells are shown unless a cell
 * model overrides it, and the tool tip of its header.
 */
public class DSGridColumnModel extends AbstractDSGridModel {

	private String toolTipText;

	/** @param align SWT.LEFT, SWT.CENTER or SWT.RIGHT */
	public DSGridColumnModel(int align) {
		super(align);
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}
}
