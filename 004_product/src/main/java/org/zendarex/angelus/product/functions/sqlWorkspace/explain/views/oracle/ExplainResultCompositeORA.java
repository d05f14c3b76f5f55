/*
 * Shows the result of an Oracle explain run as a two-pane SWT view and keeps its panes in step
 * with each other. When an explain action delivers its result to receive, the result and action
 * are stored in the model, and flags are set from which result parts exist. A horizontal sash is
 * then built with a left tab folder (plan tree, tree text, plan table, and Xplan when present) and
 * a right tab folder (predicates, objects and indexes as flagged, then original SQL). Each child
 * composite is fed the same action and result, and selection listeners are wired so that picking a
 * row in the tree or table moves the detail panes, and objects and indexes can move the tree and
 * table back. preCheckResult must run before the tabs are created, because the flags decide which
 * right-hand tabs exist, and the listener wiring in receive2 needs the composites to exist first.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.oracle.ExplainResultModelORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerIndexToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerIndexToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerObjectToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerObjectToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerTreeToIndex;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerTreeToObject;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener.ORAExplainSelectionListenerTreeToPredicates;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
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
 * Acts as the target that explain actions deliver results to, and through IExplainResultComposite
 * hands out the model and the plan texts built from the last result.
 */
public class ExplainResultCompositeORA extends ResultSubComposite implements ISqlActionTarget, IExplainResultComposite  {

	//Tab folder for left side.
	private CTabFolder leftTabFolder = null;
	//Tab folder for right side.
	private CTabFolder rightTabFolder = null;
	//Composite to view the plan tree.
	private ORAExplainStatisticsTreeComposite explainTreeComposite;
	//Composite to view the plan tree as text.
	private ORAExplainStatisticsTreeTextComposite explainTreeTextComposite;
	//Composite to view the plan analysis table.
	private ORAExplainStatisticsTableComposite explainTableComposite;
	//Composite to view the Xplan information
	private ORAExplainXplanComposite xplanComposite;
	//Composite to view the original SQL
	private ORAExplainDetailOriginalSQLComposite explainOriginalSQLComposite;
	//Composite to view predicates information
	private ORAExplainStatisticsPredicateComposite explainPredicateComposite;
	//Composite to view objects information
	private ORAExplainDetailObjectsComposite  explainObjectsComposite;
	//Composite to view indexes information
	private ORAExplainDetailIndexComposite   explainIndexComposite;
	// Sash for result tab left and right.
	private SashForm sash;

	//Flag indicates that the predicate information exists
	private boolean existPredicatesResult = false; 
	//Flag indicates that the object information exists
	private boolean existObjectData = false;
	//Flag indicates that the indexes information exists
	private boolean existIndexData = false;
		
	//Model of statistics result view
	private ExplainResultModelORACLE model;
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Specifies the parent composite.
	 * @param style
	 *            Specifies the style of composite.
	 */
	public ExplainResultCompositeORA(Composite parent, int style) {
		super(parent, style);
		// Runs after the superclass constructor so the model exists before any result arrives;
		// getModel therefore never returns null once construction finishes.
		init();
	}

	/**
	 * Initialize composite configurations
	 * 
	 */
	private void init() {
		
		model = new ExplainResultModelORACLE();

		// Sets the layout of composite
		GridLayout layout = new GridLayout(1, false);
		// Zero margins and spacing let the sash fill the whole area; only a 2 pixel vertical gap
		// is kept between stacked children.
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		// Fill in both directions with grab space, so this composite takes all the room its
		// grid-laid-out parent offers.
		this.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
	}
	
	/**
	 * Creates result composite.
	 * 
	 * @param parent
	 *            Specifies the parent composite.
	 */
	private void createResultComposite(Composite parent) {

		// Built with this composite as parent on every receive call, so each delivered result adds
		// a fresh sash with new tab folders under it.
		sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));

		
		//Create the tab folder for left.
		leftTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);
		// Both folders use the same 20 pixel tab height, theme colors and base text font so the
		// two panes look alike.
		leftTabFolder.setTabHeight(20);		
		leftTabFolder.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");
		// The gray foreground is applied only when the color factory returns a color; otherwise
		// the themed default stays.
		if(color != null) leftTabFolder.setForeground(color);
		
		createResultLeftComposite(leftTabFolder);
		
		//Create the tab folder for right.
		rightTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);
		rightTabFolder.setTabHeight(20);		
		rightTabFolder.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF1 = ColorFactory.getInstance();
		Color color1 = colorF1.getColor("COLOR_GRAY");
		if(color1 != null) rightTabFolder.setForeground(color1);
		
		// The right side is built after the left, so right-hand tabs can rely on the flags already
		// set by preCheckResult.
		createResultRightComposite(rightTabFolder);
		
		//Applies weight for SashForm
		sash.setWeights(new int[]{50,50});
		
	}
	
	/**
	 * Create the left side composites
	 * 
	 * @param tabFolder
	 */
	private void createResultLeftComposite(CTabFolder tabFolder){
		
			// Tab order on the left is plan tree, tree text, then plan table; selecting index 0
			// shows the plan tree first, and an Xplan tab added later in receive goes after these
			// three.
			createStatisticsTreeComposite(tabFolder);
			createStatisticsTreeTextComposite(tabFolder);
			createStatisticsTableComposite(tabFolder);
						
			tabFolder.setSelection(0);
	}

	/**
	 * Create the right side composites
	 * 
	 * @param tabFolder
	 */
	private boolean createResultRightComposite(CTabFolder tabFolder){
		
			// Predicates are always created in practice because preCheckResult sets their flag to
			// true unconditionally; the dispose branches only act when a composite from an earlier
			// build is still held and found in this folder.
			if (existPredicatesResult){
				createPredicateComposite(tabFolder);
			}else{
				disposePredicateComposite(tabFolder);
			}
			if (existObjectData){
				createObjectsComposite(tabFolder);
			}else{
				disposeObjectComposite(tabFolder);
			}
			if (existIndexData){
				createIndexComposite(tabFolder);
			}else{
				disposeIndexComposite(tabFolder);
			}
			
			// The original SQL tab is added unconditionally and always last in the right folder.
			createOriginalSQLComposite(tabFolder);
			
			// Returns true whenever the folder and its child array are non-null, regardless of how
			// many tabs were made.
			boolean rtn = false;
			if (tabFolder != null && tabFolder.getChildren() != null){
				rtn = true;
				// Counts the folder's child controls to pick the start tab. Example: predicates,
				// objects and original SQL give three children, so index 1 (objects) is selected;
				// with only predicates and original SQL, index 1 is original SQL.
				if(tabFolder.getChildren().length > 1)
					tabFolder.setSelection(1);
				else if(tabFolder.getChildren().length > 0)
					tabFolder.setSelection(0);				
			}
			return rtn;

	}

	
	/**
	 * Creates plan analysis for table composite.
	 * 
	 * @param parent
	 *            Specifies the parent composite.
	 */
	private void createStatisticsTableComposite(CTabFolder parent) {
		explainTableComposite = new ORAExplainStatisticsTableComposite(parent,
				SWT.NONE);

		final CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Disposing the tab also disposes the composite it shows, so a closed tab does not leave
		// its view as a hidden child of the folder.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed())
					control.dispose();
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		// The composite was created with the folder as parent, which is required for it to be used
		// as the tab's control.
		tabItem.setControl(explainTableComposite);
		
	}	
	
	
	/**
	 * Creates plan analysis for tree composite.
	 * 
	 * @param parent
	 *            Specifies the parent composite.
	 */
	private void createStatisticsTreeComposite(CTabFolder parent) {
		explainTreeComposite = new ORAExplainStatisticsTreeComposite(parent,
				SWT.NONE);

		final CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed())
					control.dispose();
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLANTREE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE);
		tabItem.setControl(explainTreeComposite);
		
	}
	
	/**
	 * Creates plan analysis for textLabel composite.
	 * 
	 * @param parent
	 *            Specifies the parent composite.
	 */
	private void createStatisticsTreeTextComposite(CTabFolder parent) {
		explainTreeTextComposite = new ORAExplainStatisticsTreeTextComposite(parent,
				SWT.NONE);

		final CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed())
					control.dispose();
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setControl(explainTreeTextComposite);

	}
	
	/**
	 * Only called from receive when the result carries Xplan data, so this tab is appended to the
	 * left folder after the three statistics tabs.
	 */
	private void createXplanComposite(CTabFolder parent) {
		
		xplanComposite = new ORAExplainXplanComposite(parent,SWT.NONE);

		final CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed())
					control.dispose();
			}
		});

		tabItem.setText(NLS_Constants.LABEL_XPLAN);
		tabItem.setToolTipText(NLS_Constants.LABEL_XPLAN);
		tabItem.setControl(xplanComposite);
		
	}
	
	private void createOriginalSQLComposite(CTabFolder parent) {
		
			explainOriginalSQLComposite = new ORAExplainDetailOriginalSQLComposite(parent,SWT.NONE);
			
			final CTabItem tabItem = new CTabItem(parent, SWT.TOP);
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed())
						control.dispose();
				}
			});

			tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
			tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);
			tabItem.setControl(explainOriginalSQLComposite);
			

	}

	private void createPredicateComposite(CTabFolder parent) {
		
			explainPredicateComposite = new ORAExplainStatisticsPredicateComposite(parent,SWT.NONE);
	
			final CTabItem tabItem = new CTabItem(parent, SWT.NONE);
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed())
						control.dispose();
				}
			});
	
			tabItem.setText(NLS_Constants.LABEL_PREDICATES);
			tabItem.setToolTipText(NLS_Constants.LABEL_PREDICATES);
			tabItem.setControl(explainPredicateComposite);
	}
	
	private void disposePredicateComposite(CTabFolder parent) {
		
		// Searches the folder's tabs for the one whose control is the stored predicate composite,
		// disposes both, clears the field and stops at the first match; nothing happens if the
		// field is null or the folder has no tabs.
		if(explainPredicateComposite != null && parent.getItemCount() > 0 ){
			int cnt = parent.getItemCount();
			for(int i=0; i< cnt; i++){
				CTabItem item = parent.getItem(i);
				if(item != null && !item.isDisposed()){
					Control control = item.getControl();
				    if (control.equals(explainPredicateComposite)){
				    	control.dispose();
				    	item.dispose();
				    	explainPredicateComposite = null;
				    	return;
				    }
				}
			}			
		}
	
	}
	
	private void createObjectsComposite(CTabFolder parent) {
		
			explainObjectsComposite = new ORAExplainDetailObjectsComposite(parent,SWT.NONE);
	
			final CTabItem tabItem = new CTabItem(parent, SWT.TOP);
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed())
						control.dispose();
				}
			});
	
			tabItem.setText(NLS_Constants.TAB_Used_Objects);
			tabItem.setToolTipText(NLS_Constants.TAB_Used_Objects);
			tabItem.setControl(explainObjectsComposite);
		
	}
	
	private void disposeObjectComposite(CTabFolder parent) {
		
		// Same search as for predicates: the matching tab and its objects composite are disposed
		// and the field is cleared so later null checks skip object wiring.
		if(explainObjectsComposite != null && parent.getItemCount() > 0 ){
			int cnt = parent.getItemCount();
			for(int i=0; i< cnt; i++){
				CTabItem item = parent.getItem(i);
				if(item != null && !item.isDisposed()){
					Control control = item.getControl();
				    if (control.equals(explainObjectsComposite)){
				    	control.dispose();
				    	item.dispose();
				    	explainObjectsComposite = null;
				    	return;
				    }
				}
			}			
		}
	
	}
	
	
	private void createIndexComposite(CTabFolder parent) {
		
			explainIndexComposite = new ORAExplainDetailIndexComposite(parent,SWT.NONE);
	
			final CTabItem tabItem = new CTabItem(parent, SWT.TOP);
			tabItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					CTabItem item = (CTabItem) e.getSource();
					Control control = item.getControl();
					if (control != null && !control.isDisposed())
						control.dispose();
				}
			});
	
			tabItem.setText(NLS_Constants.LABEL_USABLE_INDEXES);
			tabItem.setControl(explainIndexComposite);
		
	}
	
	private void disposeIndexComposite(CTabFolder parent) {
		
		// Same search as for predicates, applied to the index composite; clearing the field makes
		// receive2 skip index data and listeners.
		if(explainIndexComposite != null && parent.getItemCount() > 0 ){
			int cnt = parent.getItemCount();
			for(int i=0; i< cnt; i++){
				CTabItem item = parent.getItem(i);
				if(item != null && !item.isDisposed()){
					Control control = item.getControl();
				    if (control.equals(explainIndexComposite)){
				    	control.dispose();
				    	item.dispose();
				    	explainIndexComposite = null;
				    	return;
				    }
				}
			}			
		}
	
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {

		try {
			// Any other action or result type is ignored silently, leaving the view unchanged.
			if (action instanceof ExplainSqlActionORACLE && object instanceof ExplainSqlResultORA) {
				//Sets action and result to model
				model.setAction(action);
				// The model gets the result before any view is built, so getModel already reflects
				// this result if a later step throws.
				model.setResult((ExplainSqlResultORA)object);
				
				ExplainSqlResultORA explainSqlResult = (ExplainSqlResultORA) object;
	
				//Pre process for checking the result
				preCheckResult(explainSqlResult);
	
				// Tabs must exist before the receive calls below, since each null check here
				// depends on what createResultComposite just built.
				createResultComposite(this);
				
				//Set explain statistics information to the statistics views
				if(explainTableComposite != null	)
					explainTableComposite.receive(action, object);
					
				if (explainTreeComposite != null)
					explainTreeComposite.receive(action, object);
				
				if(explainTreeTextComposite != null)
					explainTreeTextComposite.receive(action, object);
	
				//Set Xplan information
				if (explainSqlResult.getXplanResult() != null) {
					createXplanComposite(leftTabFolder);
					// The Xplan composite is created right before use, so it cannot be null here.
					xplanComposite.receive(action, object);
				}
				
				//Set original SQL text
				if(explainOriginalSQLComposite != null ){
					// The original SQL view also listens to row selection in the plan table; the
					// table composite is always created by createResultComposite, so it is
					// non-null at this point.
					explainOriginalSQLComposite.receive(action, object);
					//Adds the listener to the statistics table
					explainTableComposite.addSelectionListener(explainOriginalSQLComposite);
				}
					
				// Detail views and their two-way listeners are set up last, after the statistics
				// views already hold the result.
				receive2(action, explainSqlResult);
				// Theme colors are applied after all tabs exist so the newly added children pick
				// them up too.
				ResourceFactory.applyThemeCompositeColor(this);

			}			
		} catch (Exception e) {
			// Any failure while building or filling the views is printed and reported in an error
			// dialog with the exception; widgets built before the failure are kept.
			e.printStackTrace();
			MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
					NLS_Constants.MESSAGE_Error_Explain_Running, e);
		}

	}
	
	private void receive2(ISqlAction action, Object object) {
		
		if(object instanceof ExplainSqlResultORA ){
			ExplainSqlResultORA oras = (ExplainSqlResultORA)object;
		
			if(explainObjectsComposite != null ){
				explainObjectsComposite.receive(action, object);
				
				// One tree-to-object listener instance is shared by the tree and the table, so
				// selecting a plan step in either view updates the objects pane.
				ORAExplainSelectionListenerTreeToObject listener = new ORAExplainSelectionListenerTreeToObject(explainObjectsComposite);
				
				if(explainTreeComposite != null) {
					explainTreeComposite.addSelectionListener(listener);
					// The reverse listener lets a selection in the objects pane move the plan
					// tree, giving two-way linking.
					explainObjectsComposite.addSelectionListener(new ORAExplainSelectionListenerObjectToTree(explainTreeComposite));
				}


				if(explainTableComposite != null) {
					explainTableComposite.addSelectionListener(listener);
					explainObjectsComposite.addSelectionListener(new ORAExplainSelectionListenerObjectToTable(explainTableComposite));
				}

			}
	
			if(explainIndexComposite != null ){
				explainIndexComposite.receive(action, object);
				
				// Mirrors the object wiring: tree and table share one listener into the index
				// pane, and the index pane gets listeners back to each.
				ORAExplainSelectionListenerTreeToIndex listener = new ORAExplainSelectionListenerTreeToIndex(explainIndexComposite);
	
				if(explainTreeComposite  != null) {
					explainTreeComposite.addSelectionListener(listener);
					explainIndexComposite.addSelectionListener(new ORAExplainSelectionListenerIndexToTree(explainTreeComposite));
				}
				
				if(explainTableComposite  != null) {
					explainTableComposite.addSelectionListener(listener);
					explainIndexComposite.addSelectionListener(new ORAExplainSelectionListenerIndexToTable(explainTableComposite));
				}

			}
	
			if(explainPredicateComposite != null ){
				explainPredicateComposite.receive(action, object);
	
				// Predicates are linked one way only: tree and table drive the predicate pane, but
				// it has no listener back to them.
				ORAExplainSelectionListenerTreeToPredicates listener = new ORAExplainSelectionListenerTreeToPredicates(explainPredicateComposite);
	
				if(explainTreeComposite  != null) {
					explainTreeComposite.addSelectionListener(listener);
				}
				
				if(explainTableComposite  != null) {
					explainTableComposite.addSelectionListener(listener);
				}

			}
				
		}
		

	}


	private void preCheckResult(ExplainSqlResultORA explainResult) {
	
		// Set to true on every call, without looking at the result.
		existPredicatesResult = true;

		// Object and index flags are only ever set to true here, never reset, so once a result has
		// carried that data the tabs are created for later results too.
		if (explainResult.getObjectResult() != null)
			existObjectData = true;
		
		if (explainResult.getIndexResult() != null)
			existIndexData = true;

	}

	@Override
	public ExplainResultModel getModel() {
		return this.model;
	}
	
	@Override
	public String getTreeText(){
		// Returns null until a result has been received and the tree text composite built.
		String rtn = null;
		if(explainTreeTextComposite != null){
		    rtn = explainTreeTextComposite.getTreeText();
		}
		return rtn;
	}

	/**
	 * Supplies the plan tree's text for plan comparison; null if no result has been received yet.
	 */
	public String getPlanCompareString() {
		String rtn = null;
		
		if(this.explainTreeComposite != null){
			rtn = this.explainTreeComposite.getPlanText();
		}
		
		return rtn;
	}
}
