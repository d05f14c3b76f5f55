/*
 * Shows a MariaDB EXPLAIN result as two tab folders side by side in a horizontal sash. The left
 * folder holds the statistics and tree tabs, and the right folder holds the source SQL. The
 * constructor only sets the layout; receive() stores the action and result in the model, builds
 * the sash and tabs, then hands the result to each tab in turn. Each tab item disposes its content
 * control when the item itself is disposed. getTreeText reads the tree tab, so it returns null
 * until receive has built it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb.ExplainResultModelMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * MariaDBのExplain結果をタブで表示するComposite。
 *
 */
public class ExplainResultTabs
		extends ObservableComposite
		implements IStaticTarget, IExplainResultComposite ,
				   ISqlActionTarget{

	/**
	 * Both folders stay null until receive() calls createSashLayout.
	 */
	private CTabFolder leftFolder = null;
	private CTabFolder rightFolder = null;

	/**
	 * 統計情報タブ
	 */
	private ExplainStatisticsComposite statisticsTab;

	/**
	 * Null until receive() builds the left folder, which is why getTreeText checks it.
	 */
	private ExplainResultTextComposite treeTab;

	private ExplainSqlTextComposite sqlTab;

	/**
	 * Created in initLayout and filled by receive() with the last accepted action and result;
	 * getModel hands it out typed as the common base model.
	 */
	private ExplainResultModelMARIADB model;

	private ExplainResultTabs self  = null;
	private SashForm sashForm;
	public ExplainResultTabs(Composite parent, int style) {
		super(parent, style);
		self = this;
		// Only the layout is prepared here; the child widgets are created later, when a result
		// arrives.
		initLayout();
	}

	/**
	 * レイアウト初期化
	 */
	private void initLayout() {
		this.model = new ExplainResultModelMARIADB();

		// A single column with zero margins and spacing, so the sash added later fills this
		// composite edge to edge.
		GridLayout form_Main = new GridLayout(1, false);
		form_Main.horizontalSpacing = 0;
		form_Main.verticalSpacing = 2;
		form_Main.marginTop = 0;
		form_Main.marginBottom = 0;
		form_Main.marginLeft = 0;
		form_Main.marginRight = 0;
		form_Main.marginHeight = 0;
		form_Main.marginWidth = 0;
		setLayout(form_Main);
		setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));


	}

	public  ExplainResultModel getModel() {
		return (ExplainResultModel)model;
	}


	/**
	 * 左・右にSash領域を接続して、構造を作成する。
	 * @param parent
	 */
	private void createSashLayout(Composite parent, String connectionKey) {
		// The sash is created on the parent passed in, which receive() gives as this composite, so
		// its fill-both GridData fits the one-column layout above.
		sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		leftFolder = new CTabFolder(sashForm, SWT.BOTTOM | SWT.FLAT | SWT.BORDER );
		leftFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(leftFolder);
		ResourceFactory.applyFont(leftFolder, "BASE_TEXT_FONT"); //$NON-NLS-1$
		// The gray foreground is applied only when the color factory returns the key; otherwise
		// the folder keeps its default color.
		Color fColor = ColorFactory.getInstance().getColor("COLOR_GRAY"); //$NON-NLS-1$
		if(fColor!=null){
			leftFolder.setForeground(fColor);
		}
		// The left folder is created and filled before the right one, so it is the sash's first
		// child and receives the first weight below.
		fillLeftFolder(leftFolder, connectionKey);
		rightFolder = new CTabFolder(sashForm, SWT.BOTTOM | SWT.FLAT | SWT.BORDER );
		rightFolder.setTabHeight(20);
		rightFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		ResourceFactory.applyThemeTabfolderColor(rightFolder);
		ResourceFactory.applyFont(rightFolder, "BASE_TEXT_FONT"); //$NON-NLS-1$
		fColor = ColorFactory.getInstance().getColor("COLOR_GRAY"); //$NON-NLS-1$
		if(fColor!=null){
			rightFolder.setForeground(fColor);
		}

		fillRightFolder(rightFolder, connectionKey);

		// The two weights follow child creation order: the left folder gets 70% of the width and
		// the SQL folder gets 30%.
		sashForm.setWeights(new int[]{70, 30});

	}

	/**
	 * Folder内のアイテムを作成します
	 * @param leftFolder
	 * @param connectionKey
	 */
	private void fillLeftFolder(CTabFolder leftFolder, String connectionKey) {
		// Statistics is added first, so it is item 0 and becomes the initially selected tab.
		addStatisticsTab(leftFolder);
		addTreeTab(leftFolder);

		//初期選択項目を先頭に
		leftFolder.setSelection(0);
	}

	/**
	 * Folder内のアイテムを作成します
	 * @param rightFolder
	 * @param connectionKey
	 */
	private void fillRightFolder(CTabFolder rightFolder, String connectionKey) {
		addSqlTab(rightFolder);

		//初期選択項目を先頭に
		rightFolder.setSelection(0);
	}

	private void addStatisticsTab(CTabFolder folder){
		statisticsTab = new ExplainStatisticsComposite(folder, SWT.NONE);
		CTabItem item = new CTabItem (folder, SWT.NONE);
		// Disposing a CTabItem does not dispose its control, so this listener releases the content
		// with its tab; the isDisposed check skips a control already torn down with the folder.
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent se) {
		    		Control c = ((CTabItem)se.getSource()).getControl() ;
		    		if(c !=null && !c.isDisposed()){
		    			c.dispose();
		    		}
			}});

		item.setText(Messages2.explainStatisticsTabTitle);
		item.setToolTipText(Messages2.explainStatisticsTabTitle);
		item.setControl (statisticsTab);
	}
	private void addTreeTab(CTabFolder folder){
		treeTab = new ExplainResultTextComposite(folder, SWT.NONE);
		CTabItem item = new CTabItem (folder, SWT.NONE);
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent se) {
		    		Control c = ((CTabItem)se.getSource()).getControl() ;
		    		if(c !=null && !c.isDisposed()){
		    			c.dispose();
		    		}
			}});

		item.setText(Messages2.explainTreeTabTitle);
		item.setToolTipText(Messages2.explainTreeTabTitle);
		item.setControl (treeTab);
	}

	private void addSqlTab(CTabFolder folder){

		//元SQLを表示。
		sqlTab  = new ExplainSqlTextComposite(folder, SWT.NONE);
		CTabItem sqlTabItem = new CTabItem(folder, 128);
		sqlTabItem.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent se) {
		    		Control c = ((CTabItem)se.getSource()).getControl() ;
		    		if(c !=null && !c.isDisposed()){
		    			c.dispose();
		    		}
			}});

		sqlTabItem.setText(Messages2.explainSqlTabTitle);
		sqlTabItem.setToolTipText(Messages2.explainSqlTabTitle);
		sqlTabItem.setControl (sqlTab);

	}


	/**
	 * Only a MariaDB explain action paired with a MariaDB explain result is handled; any other
	 * pair is ignored without feedback. Each accepted call builds a sash and tabs on this
	 * composite.
	 */
	public void receive(final ISqlAction action, final Object result) {

		try{

			if(action instanceof  ExplainSqlActionMARIADB
					&&
							(result instanceof ExplainSqlResultMARIADB  )
			){

				this.model.setAction((ExplainSqlActionMARIADB)action);
				this.model.setResult((ExplainSqlResultMARIADB)result);

				ExplainSqlResultMARIADB  explainResult = (ExplainSqlResultMARIADB)result;
				// Read after setAction, so the key comes from the action just received.
				String connectionKey = this.model.getConnectionKey();
				createSashLayout(this, connectionKey);

				if(statisticsTab==null){

				}else{
					// The statistics tab gets the typed result, the tree tab the raw object, and
					// the SQL tab goes through showResult.
					statisticsTab.receive(action, explainResult);
				}

				if(treeTab==null){

				}else{
					treeTab.receive(action, result);
				}
				if(sqlTab==null){

				}else{
					sqlTab.showResult(action,explainResult);
				}
				// Runs last, once all tabs exist, so the theme is applied with them in place.
				ResourceFactory.applyThemeCompositeColor(this);
			}

		}catch(Exception e){
			// Any exception while building or filling the tabs is printed and shown in an error
			// dialog rather than rethrown.
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages2.errorTitle,
					Messages2.errorMessage, e);

		}
	}


	/**
	 *
	 * {@inheritDoc}
	 */
	public void receiveStaticResult(ISqlAction action, Object result){

	}

	/**
	 * Returns null before receive() has created the tree tab.
	 */
	public String getTreeText() {
		String htmlText = null;
		if(treeTab!=null){
			htmlText = treeTab.getText2();
		}
		return htmlText;
	}

	/**
	 * The label is the same string as the tree text.
	 */
	public String getTreeLabel(){
		return getTreeText();
	}

}
