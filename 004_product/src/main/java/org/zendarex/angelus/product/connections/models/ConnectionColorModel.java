/*
 * Builds one shared list of connection color items, one per factory color key from
 * ColorDialogConn1 to ColorDialogConn26, each with gradient colors for the selected, deselected
 * and hover states. getInstance creates the list on its first call using the given Display, and
 * later calls return that same list whatever Display they pass. dispose releases each item,
 * empties the list and drops the instance, so the next getInstance builds a fresh list.
 */
package org.zendarex.angelus.product.connections.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.utils.ColorUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * 접속 색상별 gradient 색상 목록 (singleton)
 */
public class ConnectionColorModel  extends ArrayList {

	/**
	 * Null until the first getInstance call, and null again after dispose.
	 */
	private static ConnectionColorModel self = null;
	
	/**
	 * Synchronized so that concurrent first calls build only one list.
	 */
	public static synchronized ConnectionColorModel getInstance(Display display) {
		if (self==null) {
			self = new ConnectionColorModel(display);
		}
		
		return self;
	}

	//INSTANCE CONSTRUCT
	private ConnectionColorModel(Display display) {
		super();
		// Insertion order fixes each item's position: ColorDialogConn1 lands at index 0 and
		// ColorDialogConn26 at index 25.
		ColorFactory colorF = ColorFactory.getInstance();
		addColorItem(display, colorF.getColor("ColorDialogConn1"));
		addColorItem(display, colorF.getColor("ColorDialogConn2"));
		addColorItem(display, colorF.getColor("ColorDialogConn3"));
		addColorItem(display, colorF.getColor("ColorDialogConn4"));
		addColorItem(display, colorF.getColor("ColorDialogConn5"));
		addColorItem(display, colorF.getColor("ColorDialogConn6"));
		addColorItem(display, colorF.getColor("ColorDialogConn7"));
		addColorItem(display, colorF.getColor("ColorDialogConn8"));
		addColorItem(display, colorF.getColor("ColorDialogConn9"));
		addColorItem(display, colorF.getColor("ColorDialogConn10"));
		addColorItem(display, colorF.getColor("ColorDialogConn11"));
		addColorItem(display, colorF.getColor("ColorDialogConn12"));
		addColorItem(display, colorF.getColor("ColorDialogConn13"));
		addColorItem(display, colorF.getColor("ColorDialogConn14"));
		addColorItem(display, colorF.getColor("ColorDialogConn15"));
		addColorItem(display, colorF.getColor("ColorDialogConn16"));
		addColorItem(display, colorF.getColor("ColorDialogConn17"));
		addColorItem(display, colorF.getColor("ColorDialogConn18"));
		addColorItem(display, colorF.getColor("ColorDialogConn19"));
		addColorItem(display, colorF.getColor("ColorDialogConn20"));
		addColorItem(display, colorF.getColor("ColorDialogConn21"));
		addColorItem(display, colorF.getColor("ColorDialogConn22"));
		addColorItem(display, colorF.getColor("ColorDialogConn23"));
		addColorItem(display, colorF.getColor("ColorDialogConn24"));
		addColorItem(display, colorF.getColor("ColorDialogConn25"));
		addColorItem(display, colorF.getColor("ColorDialogConn26"));
	}
	
	private void addColorItem(Display display, Color baseColor) {
		// A missing or disposed base color falls back to the system title gradient color. Such an
		// item gets none of the gradient colors assigned below. The item gets its own copy, as its
		// dispose releases it and the factory and system colors are shared.
		ConnectionColorItem colorItem = new ConnectionColorItem( new Color(display, (baseColor != null && !baseColor.isDisposed() ? baseColor : display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)).getRGB()) );

		// 선택시 그리고 Hover시 gradient 색상
		if ( baseColor != null && !baseColor.isDisposed() ) {
			// color1 and color2 are new colors held by the item. The intermediate tempColor is
			// disposed as soon as the saturated color2 has been made from it, since only that
			// result is kept.
			Color color1 = ColorUtils.createNewBlendedColor(baseColor, display.getSystemColor(SWT.COLOR_WHITE),30);
			Color tempColor = ColorUtils.createNewBlendedColor(baseColor, display.getSystemColor(SWT.COLOR_WHITE),80);
			Color color2 = ColorUtils.createNewSaturatedColor(tempColor, 0.01f);
			tempColor.dispose();
			
			colorItem.selectedGradient1 = color1;
			colorItem.selectedGradient2 = color2;
			
			// The shared system widget background is copied first, so the copy can be disposed
			// after blending without touching the system color.
			Color tempColor1 = new Color(display, display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
			Color color11 =  ColorUtils.createNewBlendedColor(tempColor1, display.getSystemColor(SWT.COLOR_WHITE),90);
			tempColor1.dispose();
			
			// Reusing tempColor1 loses nothing, because the previous copy was already disposed.
			tempColor1 = ColorUtils.createNewBlendedColor(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),baseColor,70);
			Color color21 = ColorUtils.createNewSaturatedColor(tempColor1, 0.02f);
			tempColor1.dispose();

			colorItem.deselectedGradient1 = color11;
			colorItem.deselectedGradient2 = color21;
			
			// Hover reuses the selected Color objects themselves rather than new copies.
			colorItem.hoverGradient1 = colorItem.selectedGradient1;
			colorItem.hoverGradient2 = colorItem.selectedGradient2;
		}
		add(colorItem);
	}
	
	public synchronized void dispose() {
		
		Iterator iter = iterator();
		while ( iter.hasNext() ) {
			ConnectionColorItem item = (ConnectionColorItem)iter.next();
			item.dispose();
		}
		// Clearing the list and dropping the instance makes a later getInstance rebuild the list
		// instead of handing back items whose colors were already disposed.
		clear();
		self = null;
	}
	
}
