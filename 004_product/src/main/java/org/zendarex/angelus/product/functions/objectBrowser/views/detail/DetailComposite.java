/*
 * Abstract SWT composite that stores a Detail and a connection key for its subclasses and lays out
 * its children in a single column with no spacing or margins. Both values are plain mutable
 * fields, so a later setDetail or setConnectionKey takes effect on the subclass's next read.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.Detail;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the composites that show one detail (a Detail of the detail XML) of the selected
 * catalog object. Holds the detail and the connection key; subclasses build the controls and
 * fill them in update().
 */
public abstract class DetailComposite extends Composite implements IDetailComposite {

	protected Detail detail = null;

	/**
	 * Null until setConnectionKey is called; the constructor does not set it.
	 */
	protected String connectionKey = null;

	public DetailComposite(Composite parent, int style, Detail detail) {
		super(parent, style);

		// One column without margins, so the detail content fills the composite.
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.setLayout(gl);

		this.detail = detail;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	@Override
	public String getConnectionKey() {
		return connectionKey;
	}

	@Override
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
