/*
 * Dialog that previews load-column text as SQL: one outer tab per table key, and inside each a
 * closeable tab per ColumnLoadInfo holding a syntax-highlighted text viewer. setTableItems must be
 * called before the dialog opens, because createDialogArea walks that map. Every tab registers the
 * dialog as a dispose listener, so closing a tab also disposes its viewer and the first live tab
 * with the same title in that folder. The only button is a Close button bound to the cancel id.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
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

public class SqlPreviewDialog extends Dialog implements DisposeListener {
	
	/**
	 * Outer folder, with one tab per table key.
	 */
	private CTabFolder tbfUploadDate = null;
	
	/**
	 * Inner folder of the key being built; once createDialogArea returns it refers to the last
	 * folder created.
	 */
	private CTabFolder tbfTab = null;
	
	/**
	 * Maps each table key to its columns in tab order; keys whose list is null or empty get no
	 * tab.
	 */
	private LinkedHashMap<String, List<ColumnLoadInfo>> tableItems = null;
	
	public SqlPreviewDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages2.loadColumnTitle);
		// Fixed 600x600 size, which is also the minimum, centred on the parent: a parent at
		// (100,50) sized 1000x800 places the dialog at (100+500-300, 50+400-300) = (300,150).
		Point desSize = new Point(600, 600);
		newShell.setSize(desSize);

		newShell.setMinimumSize( desSize );

		if ( newShell.getParent() != null ) {
			Point parentLoc = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			newShell.setLocation( parentLoc.x + ( parentSize.x / 2 - desSize.x / 2 ), parentLoc.y + ( parentSize.y / 2 - desSize.y / 2 ) );
		}
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = null;
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		container.setLayout(gridLayout);

		tbfUploadDate = new CTabFolder( container, SWT.NONE );
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		gd.horizontalSpan = 3;
		tbfUploadDate.setLayoutData( gd );
		tbfUploadDate.setTabHeight(20);
		ResourceFactory.applyFont(tbfUploadDate, "ACTIVE_TAB_HEADER_FONT");
		
		Iterator<String> keys = tableItems.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			List<ColumnLoadInfo> items = tableItems.get(key);
			// Skipping empty lists means no outer tab is ever created around an empty inner
			// folder.
			if (items == null || items.size() <= 0) {
				continue;
			}
			tbfTab = new CTabFolder( tbfUploadDate, SWT.BORDER );
			gd = new GridData( SWT.FILL, SWT.FILL, true, true );
			tbfTab.setLayoutData( gd );
			tbfTab.setTabHeight(20);
			ResourceFactory.applyFont(tbfTab, "ACTIVE_TAB_HEADER_FONT");

			// The outer tab uses style NONE, so it has no close control; only the inner tabs below
			// carry SWT.CLOSE.
			CTabItem item = createTab( tbfUploadDate, tbfTab, SWT.NONE );
			item.setText(key);
			ColumnLoadInfo loadColumnInfo = null;
			InputTextViewer inputTextViewer = null;
			for (int index = 0; index < items.size(); index++) {
				loadColumnInfo = items.get(index);
				inputTextViewer = new InputTextViewer( tbfTab, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
				// Splits the document into the named comment and content partitions before the SQL
				// configuration is applied.
				inputTextViewer.setDocumentPartitioner(
						new FastPartitioner( new SQLSyntaxPartitionScanner(),
								new String[] {
										"__sql_comment",
										"__sql_content"
					} ) );
				
				inputTextViewer.setCongigure( new SQLSyntaxConfiguration() );
				inputTextViewer.getStyledText().setText(loadColumnInfo.getLoadColumn());
				item = createTab(tbfTab, inputTextViewer, SWT.CLOSE );
				// The tab title is the load column index passed through StringUtils.rPadding with
				// width 4 and a space; equal indices give equal titles, and widgetDisposed matches
				// tabs by title.
				item.setText(StringUtils.rPadding(Integer.toString(loadColumnInfo.getLoadColIndex()), 4, " "));
			}
			// The list is non-empty at this point, so index 0 exists and one viewer is shown when
			// the outer tab opens.
			tbfTab.setSelection(0);
			ResourceFactory.applyThemeTabfolderColor(tbfTab);
		}
		ResourceFactory.applyThemeTabfolderColor(tbfUploadDate);
		ResourceFactory.applyThemeCompositeColor(parent);
		return container;
	}
	private CTabItem createTab(CTabFolder tabFolder, Control control, int style) {
		CTabItem item = new CTabItem( tabFolder, style );
		item.addDisposeListener( this );
		item.setControl( control );
		return item;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created as the default button with the cancel id, so pressing it closes the dialog
		// through the standard cancel path.
		Button btnExit = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.closeButtonLabel,	true);
		btnExit.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/close.png"));
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	/**
	 * Only tab items are handled. The check on whether the item's control is already disposed ends
	 * the recursion: disposing the matching tab fires this method again, but that tab's control
	 * was disposed first, so the second call returns at once. The item's own control is disposed
	 * last, so closing a tab also removes its viewer.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (e.getSource() instanceof CTabItem) {
			CTabItem item = (CTabItem) e.getSource();
			CTabFolder folder = item.getParent();
			String title = item.getText();
			Control control = item.getControl();
			
			CTabItem ownItem = null;
			if (control != null) {
				if (control.isDisposed()) {
					return;
				}
				int index = indexOfTab(folder, title);
				if ( index > -1 ) {
					ownItem = folder.getItem( index );
				}
				if (ownItem != null) {
					CTabItem ownItem2 = ownItem;
					Control control2 = ownItem2.getControl();
					control2.dispose();
					ownItem2.dispose();
				}
				control.dispose();
			}
		}
	}
	/**
	 * Returns the index of the first non-disposed tab whose text equals title, or -1 when none
	 * matches.
	 */
	private int indexOfTab(CTabFolder folder, String title) {
		int i = -1;
		int itemCount = folder.getItemCount();
		for ( int idx = 0; idx < itemCount; idx ++ ) {
			CTabItem item = folder.getItem( idx );
			if ( item != null && !item.isDisposed() ) {
				if ( item.getText().equals( title ) ) {
					i = idx;
					break;
				}
			}
		}
		return i;
	}
	public void setTableItems(LinkedHashMap<String, List<ColumnLoadInfo>> tableItems) {
		this.tableItems = tableItems;
	}

	public LinkedHashMap<String, List<ColumnLoadInfo>> getTableItems() {
		return tableItems;
	}
	
}
