/*
 * Declares history navigation as eight void methods, each taking one untyped argument: four that
 * move back, forward, first or last, and four availability checks.
 */
package org.zendarex.angelus.product.common.info;

/**
 * The history interface
 */
public interface IHistoryNavigation {
	public void goBack(final Object arg);
	
	public void goForward(final Object arg);
	
	public void goFirst(final Object arg);
	
	public void goLast(final Object arg);
	
	public void isAvailableBack(final Object arg);
	
	public void isAvailableForward(final Object arg);
	
	public void isAvailableFirst(final Object arg);
	
	public void isAvailableLase(final Object arg);
}
