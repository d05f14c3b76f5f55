/*
 * Builds a borderless panel holding a flat tab folder with one tab for each visible Detail in the
 * given DetailItem whose version rule matches the connected server, each tab showing a
 * DetailObjectComposite bound to the connection key. The constructor lays out the panel, creates
 * the folder and then fills it, but only when a configuration was supplied. Data is pushed in
 * later through updateDetails or update, which pass it to every control in the folder's tab list.
 * The connection key is handed to each tab's composite while the tabs are built, so
 * setConnectionKey afterwards changes only this panel's field.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.Detail;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.detail.DetailObjectComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.detail.IDetailComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ObjectDetailTabs extends Composite implements IDetailComposite {


	/**
	 * Configuration whose Detail list decides which tabs exist; may be null, in which case the
	 * folder stays empty.
	 */
	private DetailItem detailConfig = null;
	private CTabFolder tabFolder = null;
	/**
	 * Key used to look up connection info from WorkbenchManager and passed on to each tab's
	 * composite.
	 */
	private String connectionKey = null;

	public ObjectDetailTabs(Composite parent, int style, String connectionKey,
			DetailItem detailConfig) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);

		this.connectionKey = connectionKey;
		this.detailConfig = detailConfig;
		// The folder must exist before tabs are added, because every tab composite and tab item is
		// parented on it.
		createTabFolder(this);

		if (this.detailConfig != null) {
			createDetailTabs();
		}
	}

	private void createTabFolder(Composite parent) {


		tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP | SWT.BORDER);


		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tabFolder.setTabHeight(20);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder,
				"ACTIVE_TAB_HEADER_FONT");

		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Moves keyboard focus into the newly selected tab's content, so the user can work in
			// it without an extra click.
			public void widgetSelected(SelectionEvent e) {
				CTabItem tabItem = ((CTabFolder) e.getSource()).getSelection();
				tabItem.getControl().setFocus();
			}
		});
	}

	private void createDetailTabs() {

		if (detailConfig != null) {
			ArrayList details = detailConfig.getDetails();

			if (details != null && details.size() > 0) {
				for (Iterator iter = details.iterator(); iter.hasNext();) {
					final Detail detail = (Detail) iter
							.next();

					// Connection info is fetched on each pass of the loop; its major and minor
					// versions form the string that isApplyVersion checks to decide whether this
					// detail gets a tab.
					CatalogConnectionBase connInfo = WorkbenchManager
							.getInstance().getConnectionInfo(connectionKey);

					String majorVersionStr = Utils.fullVersion(
							connInfo.getConnectedMajorVersion(),
							connInfo.getConnectedMinorVersion());

					if (detail != null && detail.isVisible()
							&& detail.isApplyVersion(majorVersionStr)) {
						DetailObjectComposite detailComposite = new DetailObjectComposite(
								tabFolder, SWT.NONE, detail);

						if (null != detailComposite) {
							detailComposite.setDetail(detail);
							detailComposite.setConnectionKey(connectionKey);

							CTabItem item = new CTabItem(tabFolder, SWT.NONE);
							item.setText(detail.getName());
							item.setToolTipText(detail.getName());

							// Disposing a tab item also disposes the composite it shows, and the
							// isDisposed check avoids disposing that control a second time.
							item.addDisposeListener(new DisposeListener() {
								public void widgetDisposed(DisposeEvent e) {

									Control children = ((CTabItem) e
											.getSource()).getControl();

									if (children != null
											&& !children.isDisposed()) {
										children.dispose();
									}
								}
							});

							// Tab content gets small margins on the top, left, right and bottom
							// and no spacing between its children.
							GridLayout gridLayout2 = new GridLayout(1, false);
							gridLayout2.horizontalSpacing = 0;
							gridLayout2.marginBottom = 1;
							gridLayout2.marginHeight = 0;
							gridLayout2.marginLeft = 1;
							gridLayout2.marginRight = 1;
							gridLayout2.marginTop = 2;
							gridLayout2.marginWidth = 0;
							gridLayout2.verticalSpacing = 0;
							detailComposite.setLayout(gridLayout2);

							ColorFactory.getInstance();
							Color systemColor = detailComposite.getDisplay()
									.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);

							if (systemColor != null)
								detailComposite.setBackground(systemColor);

							// Linking the composite to the item lets the folder show it only while
							// that tab is selected.
							item.setControl(detailComposite);
						}
					}
				}
			} else {
				// An empty or null detail list returns before any selection is made, leaving the
				// folder with no tabs.
				return;
			}

			// Opens on the first tab that was created.
			tabFolder.setSelection(0);
		}
	}

	public void updateDetails(HashMap rowMap) {
		// The folder's tab list holds the tab composites; each update sits in its own try block,
		// so one failing tab is printed and skipped while the others are still updated.
		for (Control obj : tabFolder.getTabList()) {
			try {
				((DetailObjectComposite) obj).update(rowMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void update(List result, List colDesc) {
		for (Control obj : tabFolder.getTabList()) {
			try {
				// The instanceof check skips any control in the tab list that is not a detail
				// composite.
				if (obj instanceof DetailObjectComposite)
					((DetailObjectComposite) obj).update(result, colDesc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}

	/**
	 * Focus requests on the panel go to the tab folder.
	 */
	public boolean setFocus() {
		return tabFolder.setFocus();
	}

	public void dispose() {
		super.dispose();
	}
}
