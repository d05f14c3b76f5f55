/*
 * Draws the first two grid columns as check marks and leaves all other columns to the base label
 * provider. A cell in column 0 or 1 shows the checked icon when its value is Boolean true. It
 * shows no image when the value is false, null or not a Boolean, and it never shows text. The four
 * constructors only pass their arguments to the base class.
 */
package org.zendarex.angelus.product.common;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * CHECKであればCHECKED画像を、そのほかは無いという単純なLabelProvider
 *
 */
public class CheckedColumnLabelProvider extends DSGridTableLabelProvider {

    /**
     * @param control
     */
    public CheckedColumnLabelProvider(Control control) {
        super(control);
    }

    /**
     * @param control
     * @param columnHeaders
     */
    public CheckedColumnLabelProvider(Control control, String columnHeaders) {
        super(control, columnHeaders);
    }

    /**
     * @param control
     * @param columnHeaders
     * @param columnTextMode
     */
    public CheckedColumnLabelProvider(Control control, String columnHeaders, int columnTextMode) {
        super(control, columnHeaders, columnTextMode);
    }

    /**
     * @param control
     * @param isListControl
     */
    public CheckedColumnLabelProvider(Control control, boolean isListControl) {
        super(control, isListControl);
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // Only columns 0 and 1 are check columns. For example, column 2 falls through to the base
        // class image.
        if (columnIndex == 0 || columnIndex == 1) {
            Image image = null;
            Object obj = this.getCellObject(element, columnIndex);
            if (obj != null && obj instanceof Boolean) {
                // The icon is looked up through the shared ImageFactory on each call, so this
                // class never creates or disposes an image itself.
                image = (((Boolean)obj).booleanValue()) ? 
                        ImageFactory.getInstance().getImage("icons/angelus/common/checked.png") : null;
                
            }
            return image;
        } else {
            return super.getColumnImage(element, columnIndex);            
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // The check columns return null text so only the icon appears in those cells.
        if (columnIndex == 0 || columnIndex == 1) {
            return null;
        } else {
            return super.getColumnText(element, columnIndex);            
        }
    }

}
