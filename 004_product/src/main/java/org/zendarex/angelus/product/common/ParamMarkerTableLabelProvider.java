/*
 * Label provider for a grid whose first two columns show Boolean cells as a checked icon instead
 * of text, while every other column keeps the rendering inherited from DSGridTableLabelProvider.
 * Each constructor only forwards its arguments to the matching superclass constructor.
 */
package org.zendarex.angelus.product.common;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class ParamMarkerTableLabelProvider extends DSGridTableLabelProvider {
	
	public ParamMarkerTableLabelProvider(Control grid) {
		super(grid);
	}

	public ParamMarkerTableLabelProvider(Control grid, String dateFormat) {
		super(grid, dateFormat);
	}

	public ParamMarkerTableLabelProvider(Control grid, String dateFormat, int kindOfDB) {
		super(grid, dateFormat, kindOfDB);
	}

	public ParamMarkerTableLabelProvider(Control grid, boolean isRemoveNewLine) {
		super(grid, isRemoveNewLine);
	}
	
	/* (非 Javadoc)
	 * @see org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;

		// Columns 0 and 1 show the checked icon only for a Boolean true; false, null or any
		// non-Boolean cell gets no image.
		if (columnIndex == 0 || columnIndex == 1) {
			Object obj = getCellObject(element, columnIndex);

			if (obj != null && obj instanceof Boolean) 
				image = ((Boolean) obj).booleanValue() ? ImageFactory.getInstance().getImage("icons/angelus/common/checked.png") : null;
		} else {
			image = super.getColumnImage(element, columnIndex);
		}

		return image;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Null text for the two icon columns makes those columns show only the icon.
		if (columnIndex == 0 || columnIndex == 1) return null;
		
		return super.getColumnText(element, columnIndex);
	}
	
}
