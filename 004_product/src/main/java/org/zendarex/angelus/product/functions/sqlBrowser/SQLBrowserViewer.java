/*
 * Navigator viewer that keeps the drop adapter the base class creates, so it can be fetched
 * through getCommonDropAdapter; the field is null until the base viewer calls createDropAdapter.
 */
package org.zendarex.angelus.product.functions.sqlBrowser;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonViewer;

public class SQLBrowserViewer extends CommonViewer {
	private CommonDropAdapter dropAdapter;

	public SQLBrowserViewer(String aViewerId, Composite aParent, int aStyle) {
		super(aViewerId, aParent, aStyle);
	}

	@Override
	protected CommonDropAdapter createDropAdapter() {
		dropAdapter = super.createDropAdapter();
		return dropAdapter;
	}

	public CommonDropAdapter getCommonDropAdapter() {
		return dropAdapter;
	}
}
