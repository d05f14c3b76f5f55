/*
 * Builds the trace analyzer's toolbar with open, remote-open and save buttons, and routes their
 * clicks to the TraceAnalyzer view passed to the constructor. One shared SelectListener tells the
 * buttons apart by their event source. The save button is a drop-down: its main part saves the
 * selected result. Its arrow shows a lazily built menu that reports the current file-write
 * encoding and newline settings and can open a file-options preference dialog. Every button action
 * calls straight into the stored view, so that view must be non-null.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.toolbar;

import java.nio.charset.Charset;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TraceAnalyzerToolBar implements DisposeListener {
	/**
	 * View whose openFile, openRemoteFile and save methods the buttons call; it is set once in the
	 * constructor.
	 */
	private TraceAnalyzer traceAnalyzerComposite = null;
	private ToolBar 	   toolBar;
	/** Oracle Trace File Open */
	private ToolItem 	   toolItemOpen = null;
	/** Oracle Remote Trace File Open */
	private ToolItem 	   toolItemOpenRemote = null;
	/** Oracle Trace Save */
	private ToolItem 	   toolItemSave = null;

	/* ToolTipText定義 */
	private static final String toolTip_OPEN 		= NLS_Constants.TEXT_OpenTraceFile + " (Ctrl+O)";
	/**
	 * These strings only add the shortcut text to the tooltips; this class binds no keys.
	 */
	private static final String toolTip_OPEN_REMOTE = NLS_Constants.TEXT_OpenRemoteTraceFile + " (Ctrl+Alt+O)";
	private static final String toolTip_SAVE 		= NLS_Constants.TEXT_SaveTkprof + " (Ctrl+S)";

	/**
	 * A single instance serves all three tool items and compares the event source against the
	 * stored ToolItem fields, so those fields must be set before any click arrives.
	 */
	private class SelectListener extends SelectionAdapter {
		/** Encoding選択用 */
		private Menu trcSaveMenu = null;

		public void widgetSelected(final SelectionEvent event) {
			Object src = event.getSource();
			if (src instanceof ToolItem) {
				if (src.equals(toolItemOpen)) {
					/* Oracle Trace File Open */
					traceAnalyzerComposite.openFile();
				} else if (src.equals(toolItemOpenRemote)) {
					/* Oracle Remote Trace File Open */
					traceAnalyzerComposite.openRemoteFile();
				} else if (src.equals(toolItemSave)) {
					/* TKPROF結果保存 */
					trcSave(event);
				}
			}
		}

		/** TKPROF結果保存Menu表示 */
		private void trcSave(final SelectionEvent event) {
			// The menu is built on the first save click, from either part of the button, and then
			// reused. Its three items keep a fixed order: encoding label, newline label, options
			// entry.
			if (trcSaveMenu == null) {
				trcSaveMenu = new Menu(toolBar.getShell());

				/* Encoding表示Entry */
				OptionsInstance optionsInstance = OptionsInstance.getInstance();
				// When the charset option is set, its name is shown, followed by the with-BOM
				// marker if the BOM flag is true. When it is unset, the label shows the default
				// marker with the JVM default charset in parentheses.
				String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
				Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
				StringBuffer sb = new StringBuffer();
				sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
				if (csName != null) {
					 sb.append(csName);
					 if (isBom)
						sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
				} else {
					sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
				}

				//↓メニュー項目追加(Encoding)
				MenuItem menuItem = new MenuItem(trcSaveMenu, SWT.NONE);
				menuItem.setText(sb.toString());
				// Disabled so the line only informs and cannot be chosen.
				menuItem.setEnabled(false);

				/* 改行表示Entry */
				String lineSepa = (String)optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
				sb = new StringBuffer();
				sb.append(NLS_Constants.TEXT_CURRENT_NEWLINE).append(" : ");
				if (lineSepa != null) {
					sb.append(lineSepa);
				} else {
					// With no newline option, FileOptionsInfo.getLineSepaName turns the system
					// line separator into a display name.
					sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(FileOptionsInfo.getLineSepaName(System.getProperty("line.separator"))).append(")");
				}
				//↓メニュー項目追加(改行)
				menuItem = new MenuItem(trcSaveMenu, SWT.NONE);
				menuItem.setText(sb.toString());
				menuItem.setEnabled(false);

				menuItem = new MenuItem(trcSaveMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.TITLE_FILE_OPTIONS);
				// Only this third item reacts to clicks: it opens a preference dialog holding a
				// single FileOptionsPreferencePage node, where the encoding and newline options
				// are edited.
				menuItem.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						IPreferencePage page = new FileOptionsPreferencePage(NLS_Constants.TITLE_FILE_OPTIONS);
						PreferenceManager mgr=new PreferenceManager();
						IPreferenceNode node=new PreferenceNode("Encoding",page);/*$NON-NLS-1$*/
						mgr.addToRoot(node);
						PreferenceDialog dialog=new PreferenceDialog(toolBar.getShell(),mgr);
						dialog.create();
						dialog.setMessage(page.getTitle());
						dialog.open();
					}

				});
			}

			// SWT.ARROW in event.detail means the drop-down arrow was clicked; any other click on
			// the save button saves at once.
			if (event.detail == SWT.ARROW) {
				// The labels are rebuilt on every arrow click, so settings changed in the options
				// dialog after the menu was built are shown. Items 0 and 1 are the two labels.
				if (trcSaveMenu.getItemCount() == 3) {
					/* Menuが生成済みの場合、表示Encoding、改行を再設定 */
					OptionsInstance optionsInstance = OptionsInstance.getInstance();
					String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
					Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
					StringBuffer sb = new StringBuffer();
					sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
					if (csName != null) {
						 sb.append(csName);
						 if (isBom)
							sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
					} else {
						sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
					}
					trcSaveMenu.getItem(0).setText(sb.toString());

					String lineSepa = (String)optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
					sb = new StringBuffer();
					sb.append(NLS_Constants.TEXT_CURRENT_NEWLINE).append(" : ");
					if (lineSepa != null) {
						sb.append(lineSepa);
					} else {
						sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(FileOptionsInfo.getLineSepaName(System.getProperty("line.separator"))).append(")");
					}
					trcSaveMenu.getItem(1).setText(sb.toString());
				}
				// The menu is placed just below the item: its top-left corner is converted to
				// display coordinates and moved down by its height. For example, an item at (40,
				// 2) with height 22 on a toolbar at display (100, 200) gives a menu at (140, 224).
				ToolItem toolItem = (ToolItem) event.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle toolItemBounds = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
				trcSaveMenu.setLocation(point.x, point.y + toolItemBounds.height);
				trcSaveMenu.setVisible(true);
			} else {
				// The boolean from save is ignored; with no selected tab, or no report text,
				// nothing is written.
				traceAnalyzerComposite.save();
			}
		}
	}

	public TraceAnalyzerToolBar(Composite parent, TraceAnalyzer composite) {
		traceAnalyzerComposite = composite;
		// WRAP lets items move to a new row when the toolbar is narrower than they are. The grid
		// data stretches the toolbar across the width but not the height.
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		/* フォントを適用 */
		ResourceFactory.applyFont(toolBar, "BASE_TEXT_FONT");
		// Runs after the ToolBar widget exists, because createToolBar adds its items to it.
		createToolBar();
	}

	/**
	 *   アクションバー初期設定
	 */
	public void createToolBar() {
		// One listener instance is shared, so the save menu it caches belongs to the whole
		// toolbar.
		SelectListener itemListener = new SelectListener();
		PluginInstance pluginInstance = PluginInstance.getInstance();
		/** Oracle Trace File Open */
		toolItemOpen = new ToolItem(toolBar, SWT.PUSH);
		toolItemOpen.setImage(pluginInstance.getImage("icons/angelus/Workspace/Open.png"));
		toolItemOpen.setToolTipText(toolTip_OPEN);
		toolItemOpen.addSelectionListener(itemListener);

		/** Oracle Remote Trace File Open */
		toolItemOpenRemote = new ToolItem(toolBar, SWT.PUSH);
		toolItemOpenRemote.setImage(pluginInstance.getImage("icons/angelus/TraceAnalyzer/OpenRemote.png"));
		toolItemOpenRemote.setToolTipText(toolTip_OPEN_REMOTE);
		toolItemOpenRemote.addSelectionListener(itemListener);

		/** セパレータ */
		new ToolItem(toolBar, SWT.SEPARATOR);

		/** Oracle TKPROF Save */
		toolItemSave = new ToolItem(toolBar, SWT.DROP_DOWN);
		toolItemSave.setImage(pluginInstance.getImage("icons/angelus/Workspace/Save.png"));
		toolItemSave.setToolTipText(toolTip_SAVE);
		toolItemSave.addSelectionListener(itemListener);
	}

	/**
	 * Called when a result tab is disposed. It returns at once if the toolbar itself is already
	 * disposed.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (toolBar.isDisposed())
			return;
		/* TabFolderの初期化処理 */
		CTabItem item = (CTabItem)e.getSource();
		if (item != null && (item.getParent() == null || item.getParent().getItemCount() != 0)) {
			item.getParent();
		}
	}

}
