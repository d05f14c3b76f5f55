/*
 * Groups SWT colors around one main color so they can be released together. The main color comes
 * from the constructor; the nine lettered colors start null and, being protected, can be assigned
 * only by subclasses or code in the same package. disposeColors is the single place where they are
 * released.
 */
package org.zendarex.angelus.product.connections.models;

import org.eclipse.swt.graphics.Color;

public class ColorSet {

	private Color mainColor = null;
	
	protected Color colorA = null;
	protected Color colorB = null;
	protected Color colorC = null;
	protected Color colorD = null;
	protected Color colorE = null;
	protected Color colorF = null;
	protected Color colorG = null;
	protected Color colorH = null;
	protected Color colorI = null;
	
	
	public ColorSet(Color mainColor) {
		this.mainColor = mainColor;
	}

	public Color getMainColor(){
		return this.mainColor;
	}
	
	/**
	 * These getters return null for colors never assigned, and after disposeColors they return the
	 * disposed Color object rather than null.
	 */
	public Color getColorA() {
		return colorA;
	}

	public Color getColorB() {
		return colorB;
	}

	public Color getColorC() {
		return colorC;
	}
	
	public Color getColorD() {
		return colorD;
	}
	
	public Color getColorE() {
		return colorE;
	}
	
	public Color getColorF() {
		return colorF;
	}

	public Color getColorG() {
		return colorG;
	}
	
	public Color getColorH() {
		return colorH;
	}
	
	public Color getColorI() {
		return colorI;
	}	
	
	/**
	 * Skips null and already disposed colors, so calling it more than once does nothing further.
	 */
	public void disposeColors(){
		if(this.mainColor!=null && !this.mainColor.isDisposed())
			this.mainColor.dispose();
		if(this.colorA!=null && !this.colorA.isDisposed())
			this.colorA.dispose();
		if(this.colorB!=null && !this.colorB.isDisposed())
			this.colorB.dispose();
		if(this.colorC!=null && !this.colorC.isDisposed())
			this.colorC.dispose();
		if(this.colorD!=null && !this.colorD.isDisposed())
			this.colorD.dispose();
		if(this.colorE!=null && !this.colorE.isDisposed())
			this.colorE.dispose();
		if(this.colorF!=null && !this.colorF.isDisposed())
			this.colorF.dispose();
		if(this.colorG!=null && !this.colorG.isDisposed())
			this.colorG.dispose();
		if(this.colorH!=null && !this.colorH.isDisposed())
			this.colorH.dispose();
		if(this.colorI!=null && !this.colorI.isDisposed())
			this.colorI.dispose();
	}

}
