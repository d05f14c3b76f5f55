/*
 * Presents an explain-plan result as two tab folders side by side in a horizontal sash. The
 * constructor builds only the model and the layout. receive accepts an ExplainSqlActionTIBERO
 * together with an ExplainSqlResultTIBERO and stores both in the model. It then decides from the
 * result which optional right-hand tabs to show, builds both folders, and passes the action and
 * data to every view. updateDetailTabs then links the summary and statistics views with the detail
 * views through selection listeners.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.tibero.ExplainResultModelTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.IndexGridSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.ExplainDetailSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.IndexTreeSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.ExplainDetailObjectsListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.TableGridSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.TableTreeSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners.ExplainIdSelectionListener;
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

public class TIBEROExplainResultComposite extends ObservableComposite implements IExplainResultComposite, ISqlActionTarget {

	/**
	 * The left folder holds the summary, plan and statistics tabs, plus an xplan tab when the
	 * result has one. The right folder holds the optional detail tabs, followed by the tab titled
	 * with the SQL-text message, which is always added.
	 */
	private CTabFolder leftTabFolder = null;
	private CTabFolder rightTabFolder = null;
	
	private ExplainResultView		summaryComposite = null;
	private ExplainPlanView			planComposite = null;
	private ExplainStatisticsView	graphComposite = null;  	
	private XplanResultComposite	xplanComposite = null;
	
	/**
	 * optimizeComposite is the view in the tab titled with the SQL-text message, while
	 * sqlTextComposite holds the predicate view. Each of the four detail fields is set when its
	 * tab is added, and reset to null when its remove method finds and disposes the view.
	 */
	private ExplainSqlTextComposite							optimizeComposite = null;
	private ExplainPredicateView							sqlTextComposite = null;
	private TIBEROExplainDetailObjectsComposite				objectsComposite = null;
	private TIBEROExplainDetailIndexComposite					indexComposite = null;
	
	private SashForm sashForm = null;  							
	
	/**
	 * Set by receive from the parts the result contains, before createFolders reads them through
	 * addRightTabs.
	 */
	private boolean showSqlText  = false;
	private boolean showObjects  = false;
	private boolean showIndexes  = false;
	
	/**
	 * Created once in initLayout; every accepted result overwrites its action and result.
	 */
	private ExplainResultModelTIBERO model = null;

	public TIBEROExplainResultComposite(Composite parent, int style) {
		super(parent, style);
		initLayout();
	}

	private void initLayout() {
		this.model = new ExplainResultModelTIBERO();
				
		GridLayout layout = new GridLayout(1, false);
	    layout.horizontalSpacing = 0;
	    layout.verticalSpacing = 2;
	    layout.marginTop = 0;
	    layout.marginBottom = 0;
	    layout.marginLeft = 0;
	    layout.marginRight = 0;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    this.setLayout(layout);
	    
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(gridData);	
	}
		
	/**
	 * Builds the sash and both folders under parent. The left folder is filled before the right,
	 * and the two panes start at equal width with weights of 50 and 50.
	 */
	private void createFolders(Composite parent) {
		
	    sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
	    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    // --------------------------------------------------
		// left-tab

	    leftTabFolder =  new CTabFolder(sashForm, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);
	    leftTabFolder.setTabHeight(20);
	    leftTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
	    ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");
	    
	    // The gray foreground is applied only when the colour factory returns a colour for that
	    // key.
	    Color color = ColorFactory.getInstance().getColor("COLOR_GRAY");
	    if (color != null) {
	    	leftTabFolder.setForeground(color);
	    }
	    
	    addFirstTabs(leftTabFolder);
	    // --------------------------------------------------
	    
	    // --------------------------------------------------
		// right-tab
	    rightTabFolder =  new CTabFolder(sashForm, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);  
	    rightTabFolder.setTabHeight(20);
	    rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
	    ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");
	    
	    color = ColorFactory.getInstance().getColor("COLOR_GRAY");
	    if (color != null) {
	    	rightTabFolder.setForeground(color);
	    }
	    
	    addRightTabs(rightTabFolder);
	    // --------------------------------------------------
	    
	    sashForm.setWeights(new int[] {50, 50});
	}

	/**
	 * Tabs are added in the order summary, plan, statistics, so the summary tab is at index 0 and
	 * is the one selected.
	 */
	private void addFirstTabs(CTabFolder tabFolder) {
		addSummaryTab(tabFolder);
		addPlanTab(tabFolder);
		addGraphTab(tabFolder);
		
		tabFolder.setSelection(0);
	}
	
	/**
	 * Adds each optional tab whose flag is true; when a flag is false, it removes that view from
	 * this folder if it is there. The SQL-text tab is always added after them. The second child is
	 * then selected when the folder has more than one, otherwise the first. The method returns
	 * true whenever the folder and its children array are non-null, and createFolders does not use
	 * the value.
	 */
	private boolean addRightTabs(CTabFolder tabFolder) {
		if (showSqlText) {
			addSqlTextTab(tabFolder);
		}
		else {
			removeSqlTextTab(tabFolder);
		}
		
		if (showObjects) {
			addObjectsTab(tabFolder);
		}
		else {
			removeObjectsTab(tabFolder);
		}
		
		if (showIndexes) {
			addIndexTab(tabFolder);
		}
		else {
			removeIndexTab(tabFolder);
		}	
		
		addOptimizeTab(tabFolder);

		boolean result = false;
		if (tabFolder != null && tabFolder.getChildren() != null) {
			result = true;
			if (tabFolder.getChildren().length > 1) {
				tabFolder.setSelection(1);
			}
			else if (tabFolder.getChildren().length > 0) {
				tabFolder.setSelection(0);
			}
		}
		
		return result;
	}
	
	private void addGraphTab(CTabFolder tabFolder) {
		graphComposite = new ExplainStatisticsView(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		// Disposing the tab item also disposes the view it shows, so a view never outlives its
		// tab. Each add method installs this same listener.
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainStatisticsTabTitle);
		tabItem.setToolTipText(Messages2.explainStatisticsTabTitle);
		tabItem.setControl(graphComposite);
	}

	private void addSummaryTab(CTabFolder tabFolder) {
		summaryComposite = new ExplainResultView(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainSummaryTabTitle);
		tabItem.setToolTipText(Messages2.explainSummaryTabTitle);
		tabItem.setControl(summaryComposite);
	}

	private void addPlanTab(CTabFolder tabFolder) {
	
		planComposite = new ExplainPlanView(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainPlanTabTitle);
		tabItem.setToolTipText(Messages2.explainPlanTabTitle);
		tabItem.setControl(planComposite);
	}

	/**
	 * Called only from receive, on the left folder, after the three fixed tabs, so the xplan tab
	 * becomes the fourth left tab.
	 */
	private void addXplanTab(CTabFolder tabFolder) {
		
		xplanComposite = new XplanResultComposite(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.xplanTabTitle);
		tabItem.setToolTipText(Messages2.xplanTabTitle);
		tabItem.setControl(xplanComposite);
	}

	private void addOptimizeTab(CTabFolder tabFolder) {
		optimizeComposite = new ExplainSqlTextComposite(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainSqlTextTabTitle);
		tabItem.setToolTipText(Messages2.explainSqlTextTabTitle);
		tabItem.setControl(optimizeComposite);
	}

	private void addSqlTextTab(CTabFolder tabFolder) {
		
		sqlTextComposite = new ExplainPredicateView(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainPredicateTabTitle);
		tabItem.setToolTipText(Messages2.explainPredicateTabTitle);
		tabItem.setControl(sqlTextComposite);
	}

	/**
	 * Finds the item whose control is the current predicate view, disposes both the view and the
	 * item, and clears the field. It does nothing when the field is null or the folder has no
	 * items. The loop stops at the first match, so the item count read before the loop stays
	 * valid.
	 */
	private void removeSqlTextTab(CTabFolder tabFolder) {
		
		if (sqlTextComposite != null && tabFolder.getItemCount() > 0) {
			int count = tabFolder.getItemCount();
			for (int i=0; i<count; i++) {
				CTabItem tabItem = tabFolder.getItem(i);
				if (tabItem != null && ! tabItem.isDisposed() ) {
					Control control = tabItem.getControl();
					if (control.equals(sqlTextComposite)) {
						control.dispose();
						tabItem.dispose();
						sqlTextComposite = null;
						break;
					}
				}
			}
		}
	}
	
	private void addObjectsTab(CTabFolder tabFolder) {
		objectsComposite = new TIBEROExplainDetailObjectsComposite(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainObjectsTabTitle);
		tabItem.setToolTipText(Messages2.explainObjectsTabTitle);
		tabItem.setControl(objectsComposite);
	}

	/**
	 * Performs the same search-and-dispose as removeSqlTextTab, applied to the objects view.
	 */
	private void removeObjectsTab(CTabFolder tabFolder) {
		if (objectsComposite != null && tabFolder.getItemCount() > 0) {
			int count = tabFolder.getItemCount();
			for (int i=0; i<count; i++) {
				CTabItem tabItem = tabFolder.getItem(i);
				if (tabItem != null && ! tabItem.isDisposed() ) {
					Control control = tabItem.getControl();
					if (control.equals(objectsComposite)) {
						control.dispose();
						tabItem.dispose();
						objectsComposite = null;
						break;
					}
				}
			}
		}
	}
	
	private void addIndexTab(CTabFolder tabFolder) {
		indexComposite = new TIBEROExplainDetailIndexComposite(tabFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(tabFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent event) {  
				Control control = ((CTabItem)event.getSource()).getControl();
				if( control != null && ! control.isDisposed() ) {  
					control.dispose();  
				}  
			}  
		});  
		tabItem.setText(Messages2.explainIndexTabTitle);
		tabItem.setControl(indexComposite);
	}

	/**
	 * Performs the same search-and-dispose as removeSqlTextTab, applied to the index view.
	 */
	private void removeIndexTab(CTabFolder tabFolder) {
		if (indexComposite != null && tabFolder.getItemCount() > 0) {
			int count = tabFolder.getItemCount();
			for (int i=0; i<count; i++) {
				CTabItem tabItem = tabFolder.getItem(i);
				if (tabItem != null && ! tabItem.isDisposed() ) {
					Control control = tabItem.getControl();
					if (control.equals(indexComposite)) {
						control.dispose();
						tabItem.dispose();
						indexComposite = null;
						break;
					}
				}
			}
		}
	}

	@Override
	public void receive(ISqlAction action, Object data) {
		try {
			if (action instanceof ExplainSqlActionTIBERO && data instanceof ExplainSqlResultTIBERO) {
				model.setAction(action);
				model.setResult((ExplainSqlResultTIBERO)data);

				ExplainSqlResultTIBERO result = (ExplainSqlResultTIBERO) data;
				
				// Folders and tab views are created on each accepted result, not in the
				// constructor. The optional right tabs are added for the parts the result carries.
				showSqlText = result.getResult() != null;
				showObjects = result.getObjectResult() != null;
				showIndexes = result.getIndexResult() != null;
				createFolders(this);
			    
			    // Each view is given the same action and the whole result object.
			    if (graphComposite != null) {
			    	graphComposite.receive(action, data);
			    }
				if (summaryComposite != null) {
					summaryComposite.receive(action, data);
				}
				if (planComposite != null) {
					planComposite.receive(action, data);
				}
				// The xplan view exists only after addXplanTab, so it is created here before the
				// result is passed to it.
				if (result.getXplanResult() != null) {
					addXplanTab(leftTabFolder);
					xplanComposite.receive(action, data);
				}
				if (optimizeComposite != null) {
					optimizeComposite.showResult(action, data);
					// The SQL-text view is registered as a listener of the statistics view;
					// graphComposite is non-null here because createFolders always creates it.
					graphComposite.addSelectionListener3(optimizeComposite);
				}
				
				// Detail views are wired last, after the summary and statistics views have
				// received the result.
				updateDetailTabs(action, result);
				
				// Applied once all folders and views of this result exist.
				ResourceFactory.applyThemeCompositeColor(this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(this.getShell(), Messages2.errorDialogTitle, Messages2.explainErrorMessage, e);
		}
	}

	/**
	 * Handles the objects, index and predicate views in that order, skipping any that do not
	 * exist. Each is given the result and wrapped in a listener, which is attached to the summary
	 * view with resetSelectionListener and to the statistics view with addSelectionListener3. The
	 * objects and index views also get listeners that point back to the summary and statistics
	 * views, so selection flows both ways. The predicate view only receives selections. Data of
	 * any other type does nothing.
	 */
	private void updateDetailTabs(ISqlAction action, Object data) {
		
		if (data instanceof ExplainSqlResultTIBERO) {
			ExplainSqlResultTIBERO result = (ExplainSqlResultTIBERO) data;
	    
		    if (objectsComposite != null) {
				objectsComposite.receive(action, data);
				ExplainDetailObjectsListener objectListener = new ExplainDetailObjectsListener(objectsComposite);
				if (summaryComposite != null) {
					summaryComposite.resetSelectionListener(objectListener);
					objectsComposite.addSelectionListener(new TableTreeSelectionListener(summaryComposite));
				}
				if (graphComposite != null) {
					graphComposite.addSelectionListener3(objectListener);
					objectsComposite.addSelectionListener(new TableGridSelectionListener(graphComposite));
				}
			}
		    
		    if (indexComposite != null) {
				indexComposite.receive(action, data);
				ExplainDetailSelectionListener indexGridListener = new ExplainDetailSelectionListener(indexComposite);
				if (summaryComposite != null) {
					summaryComposite.resetSelectionListener(indexGridListener);
					indexComposite.addSelectionListener(new IndexTreeSelectionListener(summaryComposite));
				}
				if (graphComposite != null) {
					graphComposite.addSelectionListener3(indexGridListener);
					indexComposite.addSelectionListener(new IndexGridSelectionListener(graphComposite));
				}
			}
		    
		    if (sqlTextComposite != null) {
				sqlTextComposite.receive(action, data);
				ExplainIdSelectionListener textListener = new ExplainIdSelectionListener(sqlTextComposite);
				if (summaryComposite != null) {
					summaryComposite.resetSelectionListener(textListener);
				}
				if (graphComposite != null) {
					graphComposite.addSelectionListener3(textListener);
				}
			}
		}
	}
	
	/**
	 * Non-null from construction on; receive updates it in place.
	 */
	@Override
	public ExplainResultModel getModel() {
		return this.model;
	}

	/**
	 * Returns the plan view's SQL text, or null before the first accepted result has created the
	 * plan view.
	 */
	@Override
	public String getTreeText() {
		
		String treeText = null;
		
		if (planComposite != null) {
			treeText = planComposite.getSqlText();
		}
		
		return treeText;
	}
	
	/**
	 * Returns the summary view's comparison string, or null until receive has created the summary
	 * view.
	 */
	public String getSummaryText() {
			
		String summaryText = null;
		if (this.summaryComposite != null) {
			summaryText = summaryComposite.getCompareString();
		}
		
		return summaryText;
	}
}
