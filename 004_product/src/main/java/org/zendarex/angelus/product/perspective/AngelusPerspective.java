/*
 * Builds the product perspective's initial layout, leaving its parts movable rather than fixed and
 * the editor area visible.
 */
package org.zendarex.angelus.product.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class AngelusPerspective implements IPerspectiveFactory{
	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setFixed(false);
		layout.setEditorAreaVisible(true);
	}
	
}
