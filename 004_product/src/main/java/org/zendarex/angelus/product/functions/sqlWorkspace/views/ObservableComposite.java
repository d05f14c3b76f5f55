package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Composite;

/**
 * <pre>
 * ObservableComposite.java
 * -> 변경내용을 감지하기 위한 Observable Composite를 구현한다.
 * -> @See java.beans.PropertyChangeSupport
 *  
 */
public class ObservableComposite extends Composite {
	
	/**
	 * Null until setPropertyChangeSupport is called. The support object comes from outside, so
	 * listeners are registered on it, not here.
	 */
	private PropertyChangeSupport propertyChangeSupport = null;
	
	/**
	 * ObservableComposite 생성자
	 * 
	 * @param parent the parent composite control
	 * @param style the SWT style
	 */
	public ObservableComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * propertyName을 통하여 뷰어의 변경사항을 전달한다.
	 * 
	 * @param propertyName the property name
	 * @param oldValue previous property value
	 * @param newValue current property value
	 */
	protected void fireChange(String propertyName, Object oldValue, Object newValue) {
		// With no support set, changes are dropped. PropertyChangeSupport does not fire when old
		// and new values are equal and non-null.
		if(propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}
	
	/**
	 * property change support를 설정한다.
	 * 
	 * @param propertyChangeSupport the PropertyChangeSupport
	 */
	public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
		this.propertyChangeSupport = propertyChangeSupport;
	}
	
	/**
	 * property change support를 return한다.
	 * 
	 * @return the PropertyChangeSupport
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}
}
