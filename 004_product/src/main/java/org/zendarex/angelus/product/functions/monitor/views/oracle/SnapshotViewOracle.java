/*
 * Hosts snapshot monitor pages as tabs in the CTabFolder from infoTabComposite, and keeps a
 * NavigableItemList model whose name serves as the connection key. openTab builds a page by
 * reflection from a menu item's action class. It puts the page in a new tab or in an unpinned tab
 * with the same title, records the tab in the model and starts a SnapshotSqlAction asynchronously
 * to fill it. Selecting a tab, through selectTab or TabSelectionListener, adds it to the model
 * again and focuses its page. Closing a tab removes it from the model and disposes its page.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle;

import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.model.oracle.NavigableItemList;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.Reflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoTabComposite;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class SnapshotViewOracle extends ConnectionViewSubComposite {

	/**
	 * Supplies the tab folder that holds every snapshot tab; openTab and selectTab read it without
	 * a null check, so it must be set before either is called.
	 */
	private ConnectionInfoTabComposite infoTabComposite;
	private Composite hostComposite = null;
	/**
	 * Records tabs as they are opened or selected, and its name is passed as the connection key to
	 * pages and actions, so openTab needs it set.
	 */
	private NavigableItemList model = null;

	/**
	 * Holds the inner listener whose handler feeds tabs the user selects into the model.
	 */
	private TabSelectionListener selectionListener;

	public SnapshotViewOracle() {
		super(null,SWT.NONE);
		throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.connections.views.DatabaseComposite cannot be resolved\n\tImplicit super constructor ConnectionViewSubComposite() is undefined. Must explicitly invoke another constructor\n\tThe method createPartControl(Composite) of type SnapshotViewOra must override or implement a supertype method\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe method getViewSite() is undefined for the type SnapshotViewOra\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe return type is incompatible with Composite.setFocus()\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n");
	}

	public void createPartControl(Composite parent) {
		throw new Error("Unresolved compilation problem: \n\tThe method createPartControl(Composite) of type SnapshotViewOra must override or implement a supertype method\n");
	}

	public void setConnectionInfo(CatalogConnectionBase connectionInfo) {
		throw new Error("Unresolved compilation problems: \n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe method getViewSite() is undefined for the type SnapshotViewOra\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n");
	}

	/**
	 * Does nothing when the action class is null or empty. The class needs a (Composite, int,
	 * String) constructor, and an instance that is not an AbstractSnapshotObjectCompoiste is
	 * dropped. With reuse true, an unpinned tab with the same title is emptied and reused instead
	 * of adding a tab.
	 */
	public void openTab(MenuItem2 menuItem, boolean reuse) {
		CTabFolder tabFolder = this.infoTabComposite.getControl();
		String actionClass = menuItem.getActionClass();
		if (actionClass != null && actionClass.length() > 0) {
			try {
				// The page is created with the tab folder as parent and the menu item id as its
				// third constructor argument.
				Object obj = Reflect.getInstance(Reflect.getClass(actionClass), new Class[] { Composite.class, int.class, String.class },
						new Object[] { tabFolder, SWT.NONE, menuItem.getId() });
				if (obj instanceof AbstractSnapshotObjectCompoiste) {
					AbstractSnapshotObjectCompoiste composite = (AbstractSnapshotObjectCompoiste)obj;
					// Connection key and SQL id are set before the filter area is built and before
					// the SQL action is pointed at this page.
					composite.setConnectionKey(this.model.getName());

					composite.setSqlId(menuItem.getSqlId());

					// 3. フィルター表示
					composite.createFilterArea();

					// 4. タブアイテムの作成
					// 再利用するタブの場合
					CTabItem tabItem = null;
					if (reuse == true) {
						// A null result, meaning no unpinned tab with this title, falls through to
						// creating a new tab.
						tabItem = findReusableTab(tabFolder, menuItem.getText());
					}
					if (tabItem == null) {
						tabItem = new CTabItem(tabFolder, SWT.NONE);
						// イメージ設定
						if (menuItem.getSelectedStyle().getIcon() != null) {
							Image iconImage = WorkbenchManager.getInstance().loadImage(menuItem.getSelectedStyle().getIcon());
							if (iconImage != null) {
								tabItem.setImage(iconImage);
							}
						}
					} else {
						// 既存のタブを使用する場合は、インプリメンテーションを消す。
						model.removeItem(tabItem);
						// The old page is disposed and the tab leaves the model, so the tab stays
						// empty until the new composite is attached below; a reused tab gets one
						// more dispose listener each time.
						tabItem.getControl().dispose();
					}
					tabItem.setText(menuItem.getText());
					tabItem.setToolTipText(menuItem.getTooltip());
					// タブディスポーズ
					tabItem.addDisposeListener(new DisposeListener() {
						// Runs when the tab is disposed: it drops the tab from the model and
						// disposes its page unless that page is already gone.
						public void widgetDisposed(DisposeEvent e) {
							CTabItem tmp = (CTabItem) e.getSource();
							model.removeItem(tmp);
							Control target = tmp.getControl();
							if (target != null && target.isDisposed() == false) {
								target.dispose();
							}
						}
					});
					// Attaching, selecting and only then recording the tab keeps the model in step
					// with the tab now shown.
					tabItem.setControl(composite);
					tabFolder.setSelection(tabItem);
					model.addItem(tabItem);
					// 5. フォーカスの設定
					composite.setFocus();

					this.showComposite(composite);

					// テーマカラーの適用
					ResourceFactory.applyThemeCompositeColor(composite);

					// 6. SQLの実行
					SnapshotSqlAction action = new SnapshotSqlAction();
					// The icon is loaded again for the action; with no icon path the action has no
					// image.
					if (menuItem.getSelectedStyle().getIcon() != null) {
						action.setImage(WorkbenchManager.getInstance().loadImage(menuItem.getSelectedStyle().getIcon()));
					}
					// 接続のデフォルトパラメータを設定
					WorkbenchManager.getInstance().getConnectionInfo(this.model.getName()).withDefaultParameters(action.getParameterMap());
					// The action's parameter map has already been filled with the connection's
					// defaults before text, ids and target are set.
					action.setText(menuItem.getText());
					action.setId(menuItem.getId());
					action.setSqlId(menuItem.getSqlId());
					action.setConnectionKey(this.model.getName());
					action.setTarget(composite);
					// The SQL runs off the calling thread under the name SnapshotView and delivers
					// its result to the composite set as target; filtering is disabled right after
					// dispatch.
					ThreadDispatcher.async(action, "SnapshotView");
					// フィルター操作を無効化
					composite.setEnableFilterControl(false);
				}
			} catch (Exception e) {
				// Failures are only printed; a tab created before the failure stays in the folder.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 再利用するタブを探す
	 * @param tabFolder
	 * @param text
	 * @return 再利用するタブ
	 */
	private CTabItem findReusableTab(CTabFolder tabFolder, String text) {
		// Returns the first tab whose title equals text and whose page is an
		// IObjectBrowserSubComposite without the pin checked. Pinned tabs and pages of other types
		// are skipped. For tabs A (pinned) then A (unpinned), the second is returned; null means a
		// new tab is needed.
		CTabItem tabItem = null;
		int count = tabFolder.getItemCount();
		for(int i = 0; i < count; ++i) {
			CTabItem candidate = tabFolder.getItem(i);
			if(candidate.getText().equals(text)) {
				if(candidate.getControl() instanceof IObjectBrowserSubComposite) {
					boolean pinned = ((IObjectBrowserSubComposite)candidate.getControl()).isPinCheck();
					if(pinned == true) {
						continue;
					}else {
						// 未ピン、テキストも一致のものを利用する。ピン済はスルー。
						tabItem = candidate;
						break;
					}
				}
			}
		}
		return tabItem;
	}

	/**
	 * オブジェクトの選択
	 * @param object
	 */
	public void selectTab(Object object) {
		// Object が TabItem でない時
		if (!(object instanceof CTabItem)) {
			// A non-tab object is taken as a page: the tab holding it is selected, recorded in the
			// model and focused; if no tab holds it, nothing changes.
			CTabFolder tabFolder = infoTabComposite.getControl();
			CTabItem[] tabItems = tabFolder.getItems();
			for (int i = 0; i < tabItems.length; i++) {
				if(((Object) tabItems[i].getControl()).equals(object)) {
					tabFolder.setSelection(tabItems[i]);
					model.addItem(tabItems[i]);
					((Composite) object).setFocus();
					break;
				}
			}
		} else {
			// A tab given directly is only selected and is not added to the model.
			infoTabComposite.getControl().setSelection((CTabItem) object);
		}
	}

	@Override
	public String getConnectionKey() {
		// Null until a model has been assigned.
		if (model != null) {
			return model.getName();
		}
		return null;
	}

	public void activate() {
		throw new Error("Unresolved compilation problem: \n\tThe return type is incompatible with Composite.setFocus()\n");
	}

	@Override
	public void dispose() {
		throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
	}
	
	public NavigableItemList getModel() {
		return this.model;
	}

	/**
	 * Handles tab switches in the folder: records the new tab and focuses its snapshot page.
	 * Status and error messages are cleared even when no tab is selected.
	 */
	private class TabSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			CTabItem tabItem = ((CTabFolder) e.getSource()).getSelection();
			if (tabItem != null) {
				model.addItem(tabItem);
				Control control = tabItem.getControl();
				if (control instanceof AbstractSnapshotObjectCompoiste) {
					AbstractSnapshotObjectCompoiste objectComposite = (AbstractSnapshotObjectCompoiste) control;
					objectComposite.setFocus();
					showComposite(objectComposite);
				}
			}
			// ステータスメッセージとエラーメッセージをクリア
			WorkbenchManager.getInstance().setStatusMessage("");
			WorkbenchManager.getInstance().setStatusErrorMessage("");
		}
	}

	private void showComposite(AbstractSnapshotObjectCompoiste oracleObjectComposite) {
		throw new Error("Unresolved compilation problems: \n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n");
	}

	/**
	 * Depth-first search for the tree item whose MenuItem2 data has the given id, returning null
	 * when none matches. Every item's data must be a MenuItem2 with a non-null id, or the cast or
	 * equals call fails.
	 */
	private TreeItem findTreeItem(TreeViewer viewer, TreeItem[] items, String id) {
		TreeItem ret = null;
		for (int i = 0; i < items.length; i++) {
			if (!viewer.isExpandable(items[i])) {
				// Each visited item for which isExpandable is false is set to the expanded state.
				viewer.setExpandedState(items[i], true);
			}
			// Children are searched only when the item itself does not match, and the first hit
			// stops the loop at every level of the recursion.
			if (((MenuItem2) items[i].getData()).getId().equals(id)) {
				ret = items[i];
			} else if (items[i].getItems() != null) {
				ret = findTreeItem(viewer, items[i].getItems(), id);
			}
			if (ret != null) {
				break;
			}
		}
		return ret;
	}
}
