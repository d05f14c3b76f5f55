/*
 * Builds the analyzer view: a button row that brings up the transaction or SQL comparative
 * analysis tab, and a tab folder that always holds one of each. setConnInfo pushes the connection
 * key from the model into both analysis tabs. As an IResultTarget it receives ResultGetFileAction
 * results on the display thread. It opens a closable TransactionDetailInfoComposite tab for each
 * TkprofResult and shows an error dialog for each stored exception.
 */
package org.zendarex.angelus.product.angelus6.views;

import java.util.HashMap;
import java.util.Iterator;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.angelus6.action.IResultTarget;
import org.zendarex.angelus.product.angelus6.action.ResultGetFileAction;
import org.zendarex.angelus.product.angelus6.models.Angelus6AnalyzerModel;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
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

public class Angelus6Analyzer extends ConnectionViewSubComposite implements IResultTarget{
	
	/**
	 * Created eagerly, so it exists before setConnInfo stores a key.
	 */
	private Angelus6AnalyzerModel 		model 			= new Angelus6AnalyzerModel();

	/** 접속 정보 화면 ( Tab Folder 구성 ) */
	private ConnectionInfoNewTabComposite connInfoTabComposite;
	
	public Angelus6Analyzer(Composite parent, int style) {
		super(parent, style);
		// Building the widgets in the constructor ensures connInfoTabComposite exists before
		// setConnInfo or receive use it.
		createComposite(this);
	}
	
	/**
	 * A null connInfo changes nothing. Otherwise the key goes to the model first, then each
	 * analysis tab is found or created and given that key. The transaction tab is opened last, so
	 * it ends up selected.
	 */
	public void setConnInfo(ConnectionInfo connInfo) {
		if (connInfo != null) {
			model.setConnectionKey(connInfo.getConnectionKey());
			connInfoTabComposite.setConnectionInfo(connInfo);
			
			// SQL Comparative Analysis
			SQLComparativeAnalysis sqlAnalysis = openSQLComparativeAnalysis();
			sqlAnalysis.setConnectionKey(model.getConnectionKey());
			sqlAnalysis.getLevelDesc();
			
			// Transaction Comparative Analysis
			TransactionComparativeAnalysis tranAnalysis = openTransactionComparativeAnalysis();
			tranAnalysis.setConnectionKey(model.getConnectionKey());
			tranAnalysis.getLevelDesc();
		}
	}
	
	public String getConnectionKey(){
		if(model != null){
			return model.getConnectionKey();
		}else{
			return null;
		}
	}
	
	public void createComposite(Composite parent) {
		// All spacing and margins are zero so the button row and tab folder sit flush in a single
		// column.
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
		
		// Buttons are created before the body so they sit above the tab folder in the grid.
		createButtons(parent);
		createBodyArea(parent);
	}
	
	private void createButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		comp.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		comp.setLayoutData(gridData);
		
		Button btnTranAnalysis = new Button(comp, SWT.FLAT|SWT.PUSH);
		btnTranAnalysis.setText(NLS_Constants.BUTTON_TRANSACTION_COMPARATIVE_ANALYSIS);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		btnTranAnalysis.setLayoutData(gridData);
		// Each button only finds or recreates its tab; no data is loaded here.
		btnTranAnalysis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openTransactionComparativeAnalysis();
			}
		});
		
		Button btnSQLAnalysis = new Button(comp, SWT.FLAT|SWT.PUSH);
		btnSQLAnalysis.setText(NLS_Constants.BUTTON_SQL_COMPARATIVE_ANALYSIS);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		btnSQLAnalysis.setLayoutData(gridData);
		btnSQLAnalysis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSQLComparativeAnalysis();
			}
		});
	}
	
	private void createBodyArea(Composite parent) {
		// The folder's close-menu mouse listener is swapped for a BaseCTabFolderMenuListener on
		// the underlying tab control.
		connInfoTabComposite = new ConnectionInfoNewTabComposite(parent, SWT.NONE, SWT.FLAT | SWT.BORDER | SWT.TOP);
		connInfoTabComposite.getControl().removeMouseListener(connInfoTabComposite.getTabFolderCloseMenuListener());
		connInfoTabComposite.getControl().addMouseListener(new BaseCTabFolderMenuListener());
		
		// Both fixed tabs are created at startup. The SQL tab is added without selection, so the
		// transaction tab stays in front.
		openTransactionComparativeAnalysis();
		openSQLComparativeAnalysis();
	}
	
	/**
	 * Scans every tab for a TransactionComparativeAnalysis control; with no break, the last match
	 * wins and is selected. If none exists, a new non-closable tab is created, linked back to this
	 * view and selected.
	 */
	private TransactionComparativeAnalysis openTransactionComparativeAnalysis() {
		TransactionComparativeAnalysis tranAnalysis = null;
		
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		TabItem item;
		Object control;
		for (int i=0; i<itemCount; i++) {
			item = tabComposite.getItem(i);
			control = item.getControl();
			if (control instanceof TransactionComparativeAnalysis) {
				tranAnalysis = (TransactionComparativeAnalysis)control;
				tabComposite.setSelection(item);
			}
		}
		
		if (tranAnalysis == null) {
			tranAnalysis = new TransactionComparativeAnalysis(tabComposite, SWT.NONE);
			tranAnalysis.setAngelus6Analyzer(this);
			item = tabComposite.addItem(SWT.NONE);
			item.setText(NLS_Constants.BUTTON_TRANSACTION_COMPARATIVE_ANALYSIS);
			item.setShowClose(false);
			item.setControl(tranAnalysis);
			
			tabComposite.setSelection(item);
		}
		
		return tranAnalysis;
	}
	
	/**
	 * Same lookup as openTransactionComparativeAnalysis, but a newly created SQL tab is not
	 * selected; only an existing one is.
	 */
	private SQLComparativeAnalysis openSQLComparativeAnalysis() {
		SQLComparativeAnalysis sqlAnalysis = null;
		
		TabComposite tabComposite = connInfoTabComposite.getControl();
		int itemCount = tabComposite.getItemCount();
		TabItem item;
		Object control;
		for (int i=0; i<itemCount; i++) {
			item = tabComposite.getItem(i);
			control = item.getControl();
			if (control instanceof SQLComparativeAnalysis) {
				sqlAnalysis = (SQLComparativeAnalysis)control;
				tabComposite.setSelection(item);
			}
		}
		
		if (sqlAnalysis == null) {
			sqlAnalysis = new SQLComparativeAnalysis(tabComposite, SWT.NONE);
			sqlAnalysis.setAngelus6Analyzer(this);
			item = tabComposite.addItem(SWT.NONE);
			item.setText(NLS_Constants.BUTTON_SQL_COMPARATIVE_ANALYSIS);
			item.setShowClose(false);
			item.setControl(sqlAnalysis);
		}
		
		return sqlAnalysis;
	}

	/**
	 * Called on the display thread with the map built by ResultGetFileAction; anything other than
	 * a HashMap is ignored.
	 */
	public void receive(ResultGetFileAction action, Object object) {
		if(object instanceof HashMap) {
			HashMap<?,?> resultMap = (HashMap<?,?>) object;
			Iterator<?> iter = resultMap.keySet().iterator();
			while(iter.hasNext()) {
				Object key = iter.next();
				Object obj = resultMap.get(key);
				if(obj instanceof TkprofResult) {
					TkprofResult result = (TkprofResult) obj;
					TabComposite tabComp = connInfoTabComposite.getControl();
					TabItem [] items = tabComp.getItems();
					// Keys are Strings here. A TkprofResult is stored under tranId_uuid, so the
					// tab title doubles as the lookup key, e.g. T01_ab12.
					String text = (String) key;
					int findIndex = -1;
					for(int i=0; i<items.length; i++) {
						if(text.equals(items[i].getText())) {
							findIndex = i;
							break;
						}
					}
					
					// An existing tab with the same title is only selected; its content is not
					// replaced with the new result.
					if(findIndex != -1) {
						tabComp.setSelection(tabComp.getItem(findIndex));
					}
					else {
						// New result tabs are closable, unlike the two analysis tabs, and show the
						// request fields from the action above the trace result.
						TabItem tabItem = tabComp.addItem(SWT.CLOSE);
						tabItem.setText((String)key);
						TransactionDetailInfoComposite detailInfoComp = new TransactionDetailInfoComposite(tabComp, SWT.NONE);
						tabItem.setControl(detailInfoComp);
						detailInfoComp.setInfo(Integer.toString(action.getLevel())
											, action.getServer()
											, action.getInstance()
											, action.getDBServer()
											, action.getDBInstance()
											, action.getTranID()
											, action.getUuid());
						detailInfoComp.setResult(result);
						tabComp.setSelection(tabItem);
					}
				}
				else if(obj instanceof Exception) {
					// Each stored exception opens its own error dialog, so several failed files
					// produce several dialogs.
					MessageDialog.openError(getShell(), "Error", (Exception)obj);
				}
			}

		}
	}
	
}
