/*
 * Holds the SWT colors for one connection: a base color passed to the constructor plus derived
 * foreground, gradient and line colors. The derived fields are protected and have no setters, so
 * only subclasses or classes in this package fill them; until then they stay null. dispose()
 * releases every non-null color, including the base color passed in by the caller.
 */
package org.zendarex.angelus.product.connections.models;

import org.eclipse.swt.graphics.Color;

public class ConnectionColorItem 
{
	/**
	 * Owned by this item: dispose() releases it, so the caller must not keep using it after
	 * disposal.
	 */
	private Color baseColor = null;
	
	/**
	 * The getters return these as they are, null if never set.
	 */
	protected Color selectedForeground = null;
	protected Color deselectedForeground = null;
	protected Color selectedGradient1 = null;
	protected Color selectedGradient2 = null;
	protected Color hoverGradient1 = null;
	protected Color hoverGradient2 = null;
	protected Color deselectedGradient1 = null;
	protected Color deselectedGradient2 = null;
	protected Color lineColor = null;
	
	public ConnectionColorItem(Color baseColor) 
	{
		this.baseColor = baseColor;
	}

	public Color getBaseColor() {
		return baseColor;
	}

	public Color getSelectedForeground() {
		return selectedForeground;
	}

	public Color getDeselectedForeground() {
		return deselectedForeground;
	}

	public Color getSelectedGradient1() {
		return selectedGradient1;
	}

	public Color getSelectedGradient2() {
		return selectedGradient2;
	}

	public Color getHoverGradient1() {
		return hoverGradient1;
	}

	public Color getHoverGradient2() {
		return hoverGradient2;
	}

	public Color getDeselectedGradient1() {
		return deselectedGradient1;
	}

	public Color getDeselectedGradient2() {
		return deselectedGradient2;
	}

	public Color getLineColor() {
		return lineColor;
	}
	
	/**
	 * Null checks and isDisposed() checks make repeated calls harmless. The fields keep their
	 * references afterwards, so the getters then return disposed colors, not null.
	 */
	public void dispose()
	{
		if( baseColor != null && !baseColor.isDisposed() )
			baseColor.dispose();
		
		if( selectedForeground != null && !selectedForeground.isDisposed() )
			selectedForeground.dispose();
		
		if( deselectedForeground != null && !deselectedForeground.isDisposed() )
			deselectedForeground.dispose();
		
		if( selectedGradient1 != null && !selectedGradient1.isDisposed() )
			selectedGradient1.dispose();
		
		if( selectedGradient2 != null && !selectedGradient2.isDisposed() )
			selectedGradient2.dispose();
		
		if( hoverGradient1 != null && !hoverGradient1.isDisposed() )
			hoverGradient1.dispose();
		
		if( hoverGradient2 != null && !hoverGradient2.isDisposed() )
			hoverGradient2.dispose();
		
		if( deselectedGradient1 != null && !deselectedGradient1.isDisposed() )
			deselectedGradient1.dispose();
	
		if( deselectedGradient2 != null && !deselectedGradient2.isDisposed() )
			deselectedGradient2.dispose();
		
		if( lineColor != null && !lineColor.isDisposed() )
			lineColor.dispose();
	}

}
