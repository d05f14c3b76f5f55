/*
 * Base composite for result panes that forwards property change events to a PropertyChangeSupport
 * supplied from outside. Until one is set, firePropertyChange does nothing.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Composite;

public class ResultSubComposite extends Composite {
	
	private PropertyChangeSupport pcsDelegate = null;
	
	public ResultSubComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Each event names this composite as its source.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (pcsDelegate != null)
			pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator) {
		pcsDelegate = pcsDelegator;
	}
	
	public PropertyChangeSupport getPropertyChangeDelegator(){
		return pcsDelegate;
	}
}
