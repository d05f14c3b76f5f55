/*
 * Hosts the comparison screen for one connection: two buttons over a tab folder. The folder holds
 * a transaction comparison panel, a comparative analysis panel, and one closable tab per received
 * trace result. applyConnectionInfo stores the connection key and pushes it into both panels. The
 * panels get this composite through setFileTarget and setResultTarget, and a FileFetchTask posts
 * its results back to receive. receive runs on the display thread with the results map; each
 * TkprofResult opens or reselects a ResultDetailComposite tab titled by its key, and each
 * Exception opens an error dialog.
 */
package org.zendarex.angelus.product.angelus6.comparison;

import java.util.HashMap;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.angelus6.action.FileFetchTask;
import org.zendarex.angelus.product.angelus6.connection.ConnectionKey;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ResultTabComposite extends ConnectionViewSubComposite {
	/**
	 * Only holds the connection key string; it performs no fetching itself.
	 */
	private ConnectionKey fetcher = new ConnectionKey();

	private ConnectionInfoNewTabComposite infoTabs;

	public ResultTabComposite(Composite parent, int style) {
		super(parent, style);

		this.createLayout(this);
	}

	public void applyConnectionInfo(CatalogConnectionBase connectionInfo) {
		if (connectionInfo != null) {
			// The key is stored before the panels are touched, because each panel is handed this
			// stored value.
			this.fetcher.setConnectionKey(connectionInfo.getConnectionKey());
			this.infoTabs.setConnectionInfo(connectionInfo);

			// Tree tab first, level tab last: the level lookup selects its tab, so the level tab
			// ends up shown after a connection change.
			ComparativeAnalysisPanel comparativeAnalysisPanel = this.getOrCreateTreeTab();
			comparativeAnalysisPanel.setConnectionKey(this.fetcher.getConnectionKey());
			comparativeAnalysisPanel.getOrCreateLevelTab();

			TransactionComparativePanel transactionComparativePanel = this.getOrCreateLevelTab();
			transactionComparativePanel.setConnectionKey(this.fetcher.getConnectionKey());
			transactionComparativePanel.loadLevels();
		}
	}

	@Override
	public String getConnectionKey() {
		return this.fetcher != null ? this.fetcher.getConnectionKey() : null;
	}

	public void createLayout(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);

		// Button row first, then the tab folder below it.
		this.createButtons(parent);
		this.createTabs(parent);
	}

	private void createButtons(Composite parent) {
		// Panel을 선택할 버튼을 배치한다.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		buttonComposite.setLayout(gridLayout);
		buttonComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		Button levelButton = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
		levelButton.setText(Messages2.transactionComparativeTitle);
		levelButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		levelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getOrCreateLevelTab();
			}
		});

		Button treeButton = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
		treeButton.setText(Messages2.comparativeAnalysisTitle);
		treeButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		treeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getOrCreateTreeTab();
			}
		});
	}

	private void createTabs(Composite parent) {
		this.infoTabs = new ConnectionInfoNewTabComposite(parent, SWT.NONE, SWT.FLAT | SWT.BORDER | SWT.TOP);
		// Swaps the folder's close-menu mouse listener for a BaseCTabFolderMenuListener.
		this.infoTabs.getControl().removeMouseListener(this.infoTabs.getTabFolderCloseMenuListener());
		this.infoTabs.getControl().addMouseListener(new BaseCTabFolderMenuListener());

		// bottom tab panel을 생성한다.
		this.getOrCreateLevelTab();
		this.getOrCreateTreeTab();
	}

	/**
	 * 레벨 탭을 찾아 선택하고, 없으면 생성하여 선택한다.
	 */
	private TransactionComparativePanel getOrCreateLevelTab() {
		TransactionComparativePanel levelPanel = null;

		TabComposite tabComposite = this.infoTabs.getControl();
		int count = tabComposite.getItemCount();
		// Scans every item; if several hold this panel type, the last one found is selected and
		// returned.
		for (int i = 0; i < count; i++) {
			TabItem item = tabComposite.getItem(i);
			Control control = item.getControl();
			if (control instanceof TransactionComparativePanel) {
				levelPanel = (TransactionComparativePanel) control;
				tabComposite.setSelection(item);
			}
		}

		if (levelPanel == null) {
			levelPanel = new TransactionComparativePanel(tabComposite, SWT.NONE);
			// Gives the panel this composite as the target it reports to.
			levelPanel.setFileTarget(this);

			TabItem tabItem = tabComposite.addItem(0);
			tabItem.setText(Messages2.transactionComparativeTitle);
			tabItem.setShowClose(false);
			tabItem.setControl(levelPanel);
			tabComposite.setSelection(tabItem);
		}

		return levelPanel;
	}

	/**
	 * 트리 탭을 찾아 선택하고, 없으면 생성한다.
	 */
	private ComparativeAnalysisPanel getOrCreateTreeTab() {
		ComparativeAnalysisPanel treePanel = null;

		TabComposite tabComposite = this.infoTabs.getControl();
		int count = tabComposite.getItemCount();
		for (int i = 0; i < count; i++) {
			TabItem item = tabComposite.getItem(i);
			Control control = item.getControl();
			if (control instanceof ComparativeAnalysisPanel) {
				treePanel = (ComparativeAnalysisPanel) control;
				tabComposite.setSelection(item);
			}
		}

		// Unlike the level tab, a newly created tree tab is not selected; only a found one is.
		if (treePanel == null) {
			treePanel = new ComparativeAnalysisPanel(tabComposite, SWT.NONE);
			treePanel.setResultTarget(this);

			TabItem tabItem = tabComposite.addItem(0);
			tabItem.setText(Messages2.comparativeAnalysisTitle);
			tabItem.setShowClose(false);
			tabItem.setControl(treePanel);
		}

		return treePanel;
	}

	public void receive(FileFetchTask fileFetchTask, Object object) {

		// object is the results map built by FileFetchTask; anything else is ignored.
		if (object instanceof HashMap<?, ?>) {
			HashMap<?, ?> results = (HashMap<?, ?>) object;

			// Entries that are neither TkprofResult nor Exception, such as text file contents, are
			// skipped.
			for (Object key : results.keySet()) {
				Object result = results.get(key);
				if (result instanceof TkprofResult) {
					TkprofResult tkprofResult = (TkprofResult) result;

					TabComposite tabComposite = this.infoTabs.getControl();

					int itemIdx = -1;
					TabItem[] items = tabComposite.getItems();

					// Keys are Strings here; a TkprofResult key is sessionId + "_" + uuid, for
					// example "42_a1b2".
					String keyStr = (String) key;

					// Matching on tab text means a second result with the same key only reselects
					// the existing tab and leaves its shown data unchanged.
					for (int i = 0; i < items.length; i++) {
						if (keyStr.equals(items[i].getText())) {
							itemIdx = i;
							break;
						}
					}

					if (itemIdx != -1) {
						tabComposite.setSelection(tabComposite.getItem(itemIdx));
					} else {
						TabItem tabItem = tabComposite.addItem(SWT.CLOSE);
						tabItem.setText((String) key);

						ResultDetailComposite resultDetailComposite = new ResultDetailComposite(tabComposite, SWT.NONE);
						tabItem.setControl(resultDetailComposite);

						// The level is shown as its int text, so an unset level shows "-1".
						resultDetailComposite.setInfo(Integer.toString(fileFetchTask.getLevel()), fileFetchTask.getServer(), fileFetchTask.getInstance(), fileFetchTask.getDatabase(), fileFetchTask.getAccount(), fileFetchTask.getSessionId(),
								fileFetchTask.getUuid());

						resultDetailComposite.showResult(tkprofResult);

						tabComposite.setSelection(tabItem);
					}

				} else if (result instanceof Exception) {
					Exception e = (Exception) result;

					// One dialog opens per failed entry, so several failed paths give several
					// dialogs.
					MessageDialog.openError(this.getShell(), "Error", e);
				}
			}
		}
	}
}
