/*
 * Presents a MySQL explain result in two tab folders placed side by side in a SashForm: the first
 * holds a statistics tree tab and a text tab, and the second shows the explained SQL. Construction
 * only creates the empty model and the layout. The panes are built inside receive once a MySQL
 * explain action and result arrive, after the model has been given both so that its connection key
 * is available. receive then hands the result to each tab, and any exception is printed and shown
 * in an error dialog. getTreeText reads text back from the text tab.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mysql.ExplainResultModelMYSQL;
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
 * Composite for MySQL Explain result
 * 
 *
 */

public class ExplainResultComposite extends ObservableComposite implements IStaticTarget,IExplainResultComposite,ISqlActionTarget 
{

	// 子タブ
	private CTabFolder					topTabFolder		=	null;
	/**
	 * Both folders exist only after receive has run createSplitter.
	 */
	private CTabFolder					bottomTabFolder		=	null;
	
	// Tree/Text
	private ExplainStatisticsComposite	treeTab;
	/**
	 * Tab contents stay null until createSplitter creates them, hence the null checks in receive
	 * and getTreeText.
	 */
	private ExplainTextComposite		textTab;
	
	// SQL表示タブ
	private ExplainSqlTextComposite		sqlTextTab;
	
	/**
	 * Holds the action and result of the latest receive; it is created empty in initLayout, so
	 * getModel returns a model even before any result arrives.
	 */
	private ExplainResultModelMYSQL		model;
	
	// Self reference
	private ExplainResultComposite		selfReference	=	null;
	
	// 2つの領域の分割
	private SashForm					splitter;

	public ExplainResultComposite(Composite parent, int style) 
	{
		super(parent, style);

		selfReference = this;
		
		initLayout();
	}
	
	private void initLayout()
	{
		model = new ExplainResultModelMYSQL();

		// Main layout
		GridLayout mainLayout = new GridLayout(1,false);
		mainLayout.horizontalSpacing	= 0;
		mainLayout.verticalSpacing		= 2;
		mainLayout.marginTop			= 0;
		mainLayout.marginBottom			= 0;
		mainLayout.marginLeft			= 0;
		mainLayout.marginRight			= 0;
		mainLayout.marginHeight			= 0;
		mainLayout.marginWidth			= 0;
		
		setLayout(mainLayout);
		// Makes this composite fill its cell; this takes effect only when the parent lays out with
		// a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	public ExplainResultModel getModel() 
	{
		return model;
	}
	
	
	private void createSplitter(Composite parent,String connectionKey)
	{
		// With no SWT.VERTICAL flag, the SashForm places its children side by side, in the order
		// they are created; the weights below follow that same order.
		splitter = new SashForm(parent,SWT.SMOOTH | SWT.H_SCROLL);
		splitter.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		topTabFolder = new CTabFolder(splitter,SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		
		topTabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(topTabFolder);
		ResourceFactory.applyFont(topTabFolder, "BASE_TEXT_FONT");
		
		// The gray foreground is applied only when the color factory knows the key.
		Color tabColor	=	ColorFactory.getInstance().getColor("COLOR_GRAY");
		if (tabColor!=null)
		{
			topTabFolder.setForeground(tabColor);
		}
		
		fillTopFolder(topTabFolder, connectionKey);

		bottomTabFolder	=	new CTabFolder(splitter,SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		bottomTabFolder.setTabHeight(20);
		bottomTabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		ResourceFactory.applyThemeTabfolderColor(bottomTabFolder);
		ResourceFactory.applyFont(bottomTabFolder, "BASE_TEXT_FONT");
		
		tabColor	=	ColorFactory.getInstance().getColor("COLOR_GRAY");
		if (tabColor!=null)
		{
			bottomTabFolder.setForeground(tabColor);
		}
		
		fillBottomFolder(bottomTabFolder, connectionKey);
		
		// Weights are relative, so the first folder gets about 70% and the second about 30% of the
		// width, roughly 700 and 300 pixels of 1000.
		splitter.setWeights(new int[]{70, 30});
		
	}
	
	private void fillTopFolder(CTabFolder tabFolder,String connectionKey)
	{
		//	Tree/Text
		addTreeTab(tabFolder);
		addTextTab(tabFolder);
		
		// Selects the tree tab, which is the first one added.
		tabFolder.setSelection(0);
	}
	
	private void fillBottomFolder(CTabFolder tabFolder,String connectionKey)
	{
		// SQL表示
		addSqlTextTab(tabFolder);
		tabFolder.setSelection(0);
	}
	
	private void addTreeTab(CTabFolder tabFolder)
	{
		treeTab = new ExplainStatisticsComposite(tabFolder,SWT.NONE);
		CTabItem treeTabItem	=	new CTabItem(tabFolder,SWT.NONE);
		// Disposing the tab item also disposes the control it shows, so the tab's content does not
		// outlive the item.
		treeTabItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event) 
					{
						CTabItem item	=	(CTabItem)event.getSource();
						Control control	=	item.getControl();
						if (control!=null && !control.isDisposed())
						{
							control.dispose();
						}
					}
				});
		treeTabItem.setText(Messages2.treeTabLabel);
		treeTabItem.setToolTipText(Messages2.treeTabLabel);
		treeTabItem.setControl(treeTab);
	}
	
	private void addTextTab(CTabFolder tabFolder)
	{
		textTab = new ExplainTextComposite(tabFolder,SWT.NONE);
		
		CTabItem textTabItem	=	new CTabItem(tabFolder,SWT.NONE);
		textTabItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event) 
					{
						CTabItem item	=	(CTabItem)event.getSource();
						Control control	=	item.getControl();
						if (control!=null && !control.isDisposed())
						{
							control.dispose();
						}
					}
				});

		textTabItem.setText(Messages2.textTabLabel);
		textTabItem.setToolTipText(Messages2.textTabLabel);
		textTabItem.setControl(textTab);
		
		
	}
	
	private void addSqlTextTab(CTabFolder tabFolder)
	{
		sqlTextTab = new ExplainSqlTextComposite(tabFolder, SWT.NONE);
		CTabItem sqlTextTabItem	=	new CTabItem(tabFolder,SWT.TOP);
		sqlTextTabItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event) 
					{
						CTabItem item	=	(CTabItem)event.getSource();
						Control control	=	item.getControl();
						if (control!=null && !control.isDisposed())
						{
							control.dispose();
						}
					}
				});
		
		sqlTextTabItem.setText(Messages2.sqlTabLabel);
		sqlTextTabItem.setToolTipText(Messages2.sqlTabLabel);
		sqlTextTabItem.setControl(sqlTextTab);
	}
		
	@Override
	public void receive(ISqlAction action, Object result) 
	{
		try
		{
			// Anything other than a MySQL explain action paired with a MySQL explain result is
			// ignored.
			if (action instanceof ExplainSqlActionMYSQL && result instanceof ExplainSqlResultMYSQL)
			{
				// The model is filled first because createSplitter takes its connection key from
				// the model.
				model.setAction((ExplainSqlActionMYSQL)action);
				model.setResult((ExplainSqlResultMYSQL)result);
				
				ExplainSqlResultMYSQL sqlResult	=	(ExplainSqlResultMYSQL)result;
				
				// Each qualifying call builds a new splitter with fresh tabs, and the tab fields
				// then point at the newest ones.
				createSplitter(ExplainResultComposite.this,model.getConnectionKey());
				
				// Tree/Text
				if (treeTab!=null)
					this.treeTab.receive(action, sqlResult);
				// The text tab receives the uncast object and the tree tab the cast result; both
				// are the same instance.
				if (textTab!=null)
					this.textTab.receive(action, result);
				
				// SQL View
				if (sqlTextTab!=null)
					sqlTextTab.showResult(action,sqlResult);
				
				// Applied last, once the new panes exist.
				ResourceFactory.applyThemeCompositeColor(ExplainResultComposite.this);
			}
		}
		catch (Exception e) 
		{
			// Any failure while building or filling the panes is printed and reported in an error
			// dialog instead of propagating to the caller.
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages2.errorDialogTitle, Messages2.explainErrorMessage, e);
		}
	}
	
	
	@Override
	public String getTreeText() 
	{
		String returnString	=	null;
		if (textTab!=null)
		{
			// The text comes from the text tab's getSqlText; the result is null before any result
			// has been received.
			returnString = textTab.getSqlText();
		}
		return returnString;
	}
	

	public String getResultText() 
	{
		return this.getTreeText();
	}
	
	/**
	 * Static results are not handled by this view.
	 */
	@Override
	public void receiveStaticResult(ISqlAction action, Object o) 
	{
	}
}
