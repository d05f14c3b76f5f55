/*
 * Modal dialog that shows failed SQL text in nested tabs: an outer tab per map key, and inside it
 * one syntax-highlighted editor tab per failed statement, labelled with its start line. The caller
 * must set the map with setSqlListMap before the dialog opens, because createDialogArea iterates
 * it. Every tab item registers the dialog itself as its dispose listener, and widgetDisposed then
 * also disposes any remaining tab with the same title in that folder, plus the closed item's own
 * control.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens for dispose events of the tab items it creates, and of no other widget.
 */
public class ShowFailedSqlDialog extends Dialog implements DisposeListener{
	
	private CTabFolder tabFolder = null;
	/**
	 * Reassigned for every non-empty map entry, so after createDialogArea it refers to the last
	 * inner folder built.
	 */
	private CTabFolder sqlFolder = null;
	
	/**
	 * Keys become outer tab titles in insertion order; entries whose list is null or empty get no
	 * tab.
	 */
	private LinkedHashMap<String, List<FailedSqlModel>> sqlListMap = null;

	public ShowFailedSqlDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(NLS_Constants.LABEL_FAILED_SQL);

		// The 600x600 size is also the minimum, so the user can enlarge the dialog but not shrink
		// it.
		Point initSize = new Point(600, 600);

		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);

		if(newShell.getParent() != null){
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();

			// Centers over the parent: a parent at (100, 50) sized 1000x800 gives x = 100 + (500 -
			// 300) = 300 and y = 50 + (400 - 300) = 150.
			int newLocationX = parentPoint.x + ((parentSize.x / 2) - (initSize.x / 2));
			int newLocationY = parentPoint.y + ((parentSize.y / 2) - (initSize.y / 2));

			newShell.setLocation(newLocationX, newLocationY);
		}

		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		composite.setLayout(gridLayout);

		// Outer folder has no close buttons, because createTabItem is given SWT.NONE for outer
		// items, unlike the per-statement tabs.
		this.tabFolder = new CTabFolder(composite, SWT.NONE);
		
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 3;
		this.tabFolder.setLayoutData(data);
		
		this.tabFolder.setTabHeight(20);
		ResourceFactory.applyFont(this.tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		Iterator<String> iter = this.sqlListMap.keySet().iterator();
		
		while(iter.hasNext()){
			String key = iter.next();
			List<FailedSqlModel> sqlList = this.sqlListMap.get(key);
			
			if(sqlList != null && sqlList.size() >0){
				// A new inner folder is the control of this key's outer tab item, and holds one
				// tab per failed statement.
				sqlFolder = new CTabFolder(tabFolder, SWT.BORDER );
				
				data = new GridData(GridData.FILL, GridData.FILL, true, true);
				this.sqlFolder.setLayoutData(data);
				
				this.sqlFolder.setTabHeight(20);
				ResourceFactory.applyFont(this.sqlFolder, "ACTIVE_TAB_HEADER_FONT");

				CTabItem tabItem = createTabItem(tabFolder, sqlFolder, SWT.NONE);
				tabItem.setText(key);

				for(int i=0; i<sqlList.size(); i++){
					FailedSqlModel model = sqlList.get(i);
					// Each statement gets its own editor whose partitioner splits text into
					// "__sql_comment" and "__sql_content" partitions for the SQL syntax
					// configuration.
					InputTextViewer viewer = new InputTextViewer(sqlFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL); 
					
					FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content" });
					viewer.setDocumentPartitioner(partitioner);
					viewer.setCongigure(new SQLSyntaxConfiguration());
					viewer.getStyledText().setText(model.getFailedSql());
					
					// SWT.CLOSE lets the user close individual statement tabs, which fires
					// widgetDisposed.
					CTabItem sqlTab = createTabItem(sqlFolder, viewer, SWT.CLOSE);
					
					// The tab label is the statement's start line index passed through
					// StringUtils.rPadding with width 4 and a space.
					sqlTab.setText(StringUtils.rPadding(Integer.toString(model.getStartLineIndex()), 4, " "));
				}
				// Reached only when the list is non-empty, so index 0 always exists.
				sqlFolder.setSelection(0);
				ResourceFactory.applyThemeTabfolderColor(sqlFolder);
			}
		}
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyThemeCompositeColor(parent);

		return composite;
	}
	
	/**
	 * Ties the item to its control and registers this dialog for the item's dispose event, which
	 * widgetDisposed relies on.
	 */
	private CTabItem createTabItem(CTabFolder folder, Control control, int style){
		CTabItem item = new CTabItem(folder, style);
		
		item.addDisposeListener(this);
		item.setControl(control);
		
		return item;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close, mapped to CANCEL_ID, so closing returns the cancel code and
		// there is no OK path.
		Button closeBtn = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, true);
		closeBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/close.png"));
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Acts only when the closed item still owns a live control, so a second dispose pass for
		// the same item does nothing.
		if(e.getSource() instanceof CTabItem){
			CTabItem item = (CTabItem)e.getSource();
			CTabFolder folder = item.getParent();
			String text = item.getText();
			Control control = item.getControl();
			
			CTabItem disposeItem = null;

			if(control != null && !control.isDisposed()){
				// 같은이름을가진 TabItem이 있는지 검색..
				int index = getTabItemIndex(folder, text);
				
				// getTabItemIndex returns -1 when no other live item has this title, and then only
				// the control is disposed.
				if(index > -1){
					disposeItem = folder.getItem(index);
				}
				
				if(disposeItem != null){
					// Disposes the matching item's control before the item, then the original
					// item's control below.
					disposeItem.getControl().dispose();
					disposeItem.dispose();
				}
				
				control.dispose();
			}
		}
	}

	/**
	 * Linear scan returning the first index whose live item has exactly the given title, or -1 if
	 * none; disposed items are skipped.
	 */
	private int getTabItemIndex(CTabFolder folder, String title){
		int index = -1;
		
		int cnt = folder.getItemCount();

		for(int i=0; i<cnt; i++){
			CTabItem item = folder.getItem(i);
			if(item != null && !item.isDisposed() && item.getText().equals(title)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Must be called before open; a null map makes createDialogArea fail on keySet.
	 */
	public void setSqlListMap(LinkedHashMap<String, List<FailedSqlModel>> sqlListMap) {
		this.sqlListMap = sqlListMap;
	}

	public LinkedHashMap<String, List<FailedSqlModel>> getSqlListMap() {
		return sqlListMap;
	}
}
