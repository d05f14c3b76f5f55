/*
 * Shows a Tibero explain plan result as two side-by-side tab folders, with plan views on the left
 * and detail views on the right. After construction only the layout and the model exist. The
 * receive method accepts a Tibero explain action and result, stores them in the model, and sets
 * the three exist flags from whichever parts of the result are non-null. It then builds both
 * folders and hands the same action and result to each tab's composite. receive2 connects the plan
 * tree and plan table to the object, index and predicate tabs through selection listeners, and the
 * getters return null until a result has arrived.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.tibero.ExplainResultModelTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerIndexToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerIndexToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerObjectToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerObjectToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerTreeToIndex;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerTreeToObject;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener.TIBEROExplainSelectionListenerTreeToPredicates;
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
 * As an ISqlActionTarget, the class takes all its data through receive; the public getters read
 * only what receive has built.
 */
public class ExplainResultCompositeTIBERO extends ResultSubComposite implements ISqlActionTarget, IExplainResultComposite{

	private CTabFolder leftTabFolder=null;//플랜 정보
	private CTabFolder rightTabFolder=null;//상세 정보
	
	/** 플랜정보트리 정보 Composite */
	private TIBEROExplainStatisticsTreeComposite explainTreeComposite;
	/** 플랜정보트리 텍스트 Composite */
	private TIBEROExplainStatisticsTreeTextComposite explainTreeTextComposite;
	/** 플랜정보 테이블 Composite */
	private TIBEROExplainStatisticsTableComposite explainTableComposite;
	/** XPLAN */
	private TIBEROExplainXplanComposite xplanComposite;

	/** Original SQL Composite */
	private TIBEROExplainDetailOriginalSQLComposite explainOriginalSQLComposite;
	/** Predicate 상세 정보 Composite */
	private TIBEROExplainStatisticsPredicateComposite explainPredicateComposite;
	/** Object 상세 정보 Composite */
	private TIBEROExplainDetailObjectsComposite explainObjectsComposite;
	/** Index 상세 정보 Composite */
	private TIBEROExplainDetailIndexComposite explainIndexComposite;

	/** SashForm */
	private SashForm sash;

	/** Predicate 결과 */
	private boolean existPredicatesResult = false;
	/** Object 결과 */
	private boolean existObjectData = false;
	/** Index 결과 */
	private boolean existIndexData = false;

	/**
	 * Created once in init and reused; each accepted receive overwrites its action and result.
	 */
	private ExplainResultModelTIBERO model;
	
	public ExplainResultCompositeTIBERO(Composite parent, int style){
		super(parent, style);
		// Only the layout and model are set up here; the sash, the tab folders and every tab
		// composite stay null until a result is received.
		init();
	}

	/**
	 * Composite 초기화
	 */
	private void init(){
		model = new ExplainResultModelTIBERO();
		GridLayout layout= new GridLayout(1, false);
		// All spacing and margins are zero except the 2-pixel vertical gap, so the sash fills the
		// whole area of this composite.
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	}
	
	/**
	 * Result Composite 생성
	 * @param parent 부모 Composite
	 */
	private void createResultComposite(Composite parent){
		// The sash is built as a child of the given parent, which is this composite when called
		// from receive, so it sits in the one-column grid from init.
		sash=new SashForm(parent,SWT.HORIZONTAL|SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Tabs are drawn at the bottom of each folder, 20 pixels high.
		leftTabFolder=new CTabFolder(sash,SWT.FLAT|SWT.BORDER|SWT.BOTTOM);
		leftTabFolder.setTabHeight(20);
		leftTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF =ColorFactory.getInstance();
		Color color =colorF.getColor("COLOR_GRAY");
		// The gray foreground is applied only when the color factory returns a color; otherwise
		// the folder keeps its default foreground.
		if(color!=null){
			leftTabFolder.setForeground(color);
		}
		
		// The left folder is filled before the right folder is created, so the sash's children are
		// left then right, which is the order the weights array below follows.
		createResultLeftComposite(leftTabFolder);
		rightTabFolder=new CTabFolder(sash,SWT.FLAT|SWT.BORDER|SWT.BOTTOM);
		rightTabFolder.setTabHeight(20);
		rightTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF1 =ColorFactory.getInstance();
		Color color1 =colorF1.getColor("COLOR_GRAY");
		if(color1!=null){
			rightTabFolder.setForeground(color1);
		}
		createResultRightComposite(rightTabFolder);
		// One weight per sash child in creation order; 50 and 50 split the width into equal
		// halves.
		sash.setWeights(new int[]{50,50});
	}
	
	private void createResultLeftComposite(CTabFolder tabFolder){
		// Plan Detail
		createStatisticsTreeComposite(tabFolder);
		createStatisticsTreeTextComposite(tabFolder);
		createStatisticsTableComposite(tabFolder);
		
		// Index 0 is the plan tree tab, because it is created first; the tree text tab is 1 and
		// the table tab is 2.
		tabFolder.setSelection(0);	
	}
	
	private boolean createResultRightComposite(CTabFolder tabFolder){
		
		// Predicate Detail
		if(existPredicatesResult){
			createPredicateComposite(tabFolder);
		}else{
			// On the first build the composite field is still null, so the dispose call does
			// nothing; it only removes a tab left over from earlier.
			disposePredicateComposite(tabFolder);
		}

		// Objects Detail
		if(existObjectData){
			createObjectsComposite(tabFolder);
		}else{
			disposeObjectComposite(tabFolder);
		}

		// Usable Index
		if(existIndexData){
			createIndexComposite(tabFolder);
		}else{
			disposeIndexComposite(tabFolder);
		}
		
		// Original SQL
		createOriginalSQLComposite(tabFolder);
		
		boolean rtn =false;
		
		// getChildren returns the folder's child controls, one composite per tab. For example,
		// with predicates, objects, index and original SQL there are 4 children, so index 1 (the
		// objects tab) is selected; with only original SQL there is 1 child, so index 0 is
		// selected.
		if(tabFolder!=null){
			if(tabFolder.getChildren()!=null){
				rtn =true;
				if(tabFolder.getChildren().length > 1){
					tabFolder.setSelection(1);	
				}else if(tabFolder.getChildren().length > 0){
					tabFolder.setSelection(0);
				}
			}
		}
		
		return rtn;
		
	}
	
	/**
	 * 테이블 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createStatisticsTableComposite(CTabFolder parent){
		explainTableComposite = new TIBEROExplainStatisticsTableComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// In SWT, disposing a CTabItem does not dispose its control, so this listener disposes the
		// composite along with its tab. The same listener is attached to every tab this class
		// creates.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		
		// The composite was created with the folder as its parent, which CTabItem.setControl
		// requires.
		tabItem.setControl(explainTableComposite);
	}
	/**
	 * 트리 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createStatisticsTreeComposite(CTabFolder parent){
		explainTreeComposite = new TIBEROExplainStatisticsTreeComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLANTREE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE);
		
		tabItem.setControl(explainTreeComposite);
	}
	/**
	 * 트리정보 TEXT 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createStatisticsTreeTextComposite(CTabFolder parent){
		explainTreeTextComposite = new TIBEROExplainStatisticsTreeTextComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);
		
		tabItem.setControl(explainTreeTextComposite);
	}	
	/**
	 * XPLAN 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createXplanComposite(CTabFolder parent){
		// Unlike the other left-side tabs, this one is created from receive, and only when the
		// result has XPLAN data.
		xplanComposite = new TIBEROExplainXplanComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_XPLAN);
		tabItem.setToolTipText(NLS_Constants.LABEL_XPLAN);
		tabItem.setControl(xplanComposite);
	}

	/**
	 * Original SQL 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createOriginalSQLComposite(CTabFolder parent){
		explainOriginalSQLComposite = new TIBEROExplainDetailOriginalSQLComposite(parent, SWT.NONE);
		// Because it is built after the optional tabs in createResultRightComposite, this tab is
		// always last in the right folder.
		CTabItem tabItem = new CTabItem(parent, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setControl(explainOriginalSQLComposite);
	}
	
	/**
	 * Predicate 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createPredicateComposite(CTabFolder parent){
		explainPredicateComposite = new TIBEROExplainStatisticsPredicateComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PREDICATES);
		tabItem.setToolTipText(NLS_Constants.LABEL_PREDICATES);
		tabItem.setControl(explainPredicateComposite);
	}

	private void disposePredicateComposite(CTabFolder parent){
		// Does nothing when the field is null or the folder has no tabs. Otherwise it scans the
		// tabs for the one whose control is this composite.
		if((explainPredicateComposite != null) && (parent.getItemCount() > 0)){
			int cnt = parent.getItemCount();
			for(int i=0; i<cnt; i++ ){
				CTabItem item = parent.getItem(i);
				if(item!=null && !item.isDisposed()){
					Control control = item.getControl();
					// The composite is found by matching it against each tab's control; disposing
					// both the control and the item removes the tab from the folder.
					if(control.equals(explainPredicateComposite)){
						control.dispose();
						item.dispose();
						// The field is cleared so that the null checks in receive2 skip wiring
						// listeners to a disposed composite.
						explainPredicateComposite = null;
						// Returns after the first match, so the loop never reads indexes that
						// shifted after the dispose.
						return;
					}
				}
			}
		}

	}
	
	/**
	 * Object 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createObjectsComposite(CTabFolder parent){
		explainObjectsComposite = new TIBEROExplainDetailObjectsComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.TAB_Used_Objects);
		tabItem.setToolTipText(NLS_Constants.TAB_Used_Objects);
		tabItem.setControl(explainObjectsComposite);
	}

	private void disposeObjectComposite(CTabFolder parent){
		// Same search and removal as disposePredicateComposite, applied to the objects tab and its
		// field.
		if((explainObjectsComposite != null) && (parent.getItemCount() > 0)){
			int cnt = parent.getItemCount();
			for(int i=0; i<cnt; i++ ){
				CTabItem item = parent.getItem(i);
				if(item!=null && !item.isDisposed()){
					Control control = item.getControl();
					if(control.equals(explainObjectsComposite)){
						control.dispose();
						item.dispose();
						explainObjectsComposite = null;
						return;
					}
				}
			}
		}

	}
	
	/**
	 * Index 정보를 생성한다.
	 * @param parent 부모 CTabFolder
	 */
	private void createIndexComposite(CTabFolder parent){
		
		explainIndexComposite = new TIBEROExplainDetailIndexComposite(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent,  SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();

				if ((control != null) && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_USABLE_INDEXES);
		tabItem.setControl(explainIndexComposite);
	}

	private void disposeIndexComposite(CTabFolder parent){
		// Same search and removal as disposePredicateComposite, applied to the index tab and its
		// field.
		if((explainIndexComposite != null) && (parent.getItemCount() > 0)){
			int cnt = parent.getItemCount();
			for(int i=0; i<cnt; i++ ){
				CTabItem item = parent.getItem(i);
				if(item!=null && !item.isDisposed()){
					Control control = item.getControl();
					if(control.equals(explainIndexComposite)){
						control.dispose();
						item.dispose();
						explainIndexComposite = null;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Tibero 수행 결과를 Viewer에 표시해준다.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		try{
			// Any other action or result type is ignored, leaving the model and the widgets
			// unchanged.
			if(action instanceof ExplainSqlActionTIBERO && object instanceof ExplainSqlResultTIBERO){
				model.setAction(action);
				model.setResult((ExplainSqlResultTIBERO)object);
				ExplainSqlResultTIBERO explainSqlResult = (ExplainSqlResultTIBERO)object;
				
				// The tab folders and their composites are built only here, when a Tibero explain
				// result arrives. The composite fields stay null until then, so every reader below
				// and in the getters checks for null.
				// The optional detail tabs are built for the parts the result carries.
				existPredicatesResult = explainSqlResult.getResult() != null;
				existObjectData = explainSqlResult.getObjectResult() != null;
				existIndexData = explainSqlResult.getIndexResult() != null;
				// The flags must be set first because the right folder reads them while it is
				// built.
				createResultComposite(this);
				if(explainTableComposite!=null) 			explainTableComposite.receive(action, object);
				if(explainTreeComposite!=null) 				explainTreeComposite.receive(action, object);
				if(explainTreeTextComposite!=null) 			explainTreeTextComposite.receive(action, object);
				// XPLAN 결과가 있을 때만 XPLAN 탭을 생성
				if(explainSqlResult.getXplanResult()!=null) {
					// The XPLAN tab is appended to the left folder after the tree, tree text and
					// table tabs, at index 3; the selection stays on the tree tab.
					createXplanComposite(leftTabFolder );
					xplanComposite.receive(action, object);
				}
				if(explainOriginalSQLComposite!=null) {explainOriginalSQLComposite.receive(action, object);
				// The original SQL composite also serves as a selection listener on the plan
				// table. The table composite always exists at this point because
				// createResultComposite builds it.
				explainTableComposite.addSelectionListener(explainOriginalSQLComposite);}
				// Runs after both folders exist, so the detail composite fields are non-null only
				// for the parts present in this result.
				receive2(action, explainSqlResult);
				
				// Applied last so that it runs over the finished widget tree, including any XPLAN
				// tab added above.
				ResourceFactory.applyThemeCompositeColor(this);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while building or feeding the tabs is printed and shown to the user in
			// an error dialog instead of being rethrown.
			MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Error_Explain_Running, e);
		}
	}
	
	/** 
	 * Sql 문장 수행 결과를 각 Composite에 전달 하고 Listener 설정을 하기 위해 수행함.
	 * @param action Action 객체
	 * @param object Explain Plan 결과 객체
	 */
	private void receive2(ISqlAction action, Object object){
		if(object instanceof ExplainSqlResultTIBERO){
			ExplainSqlResultTIBERO tibero = (ExplainSqlResultTIBERO)object;
			if(explainObjectsComposite != null){
				explainObjectsComposite.receive(action, object);
				// A single tree-to-object listener instance is shared by the plan tree and the
				// plan table.
				TIBEROExplainSelectionListenerTreeToObject listener = new TIBEROExplainSelectionListenerTreeToObject(explainObjectsComposite);
				if(explainTreeComposite != null){
					explainTreeComposite.addSelectionListener(listener);
					// The reverse object-to-tree link is added only when the tree exists, the same
					// condition as the forward link.
					explainObjectsComposite.addSelectionListener(new TIBEROExplainSelectionListenerObjectToTree(explainTreeComposite));
				}
				if(explainTableComposite != null){
					explainTableComposite.addSelectionListener(listener);
					explainObjectsComposite.addSelectionListener(new TIBEROExplainSelectionListenerObjectToTable(explainTableComposite));
				}
			}
	
			if(explainIndexComposite != null){
				explainIndexComposite.receive(action, object);
				// Index wiring mirrors the object wiring: one shared listener from the tree and
				// table, plus a reverse listener toward each view that exists.
				TIBEROExplainSelectionListenerTreeToIndex listener = new TIBEROExplainSelectionListenerTreeToIndex(explainIndexComposite);
				if(explainTreeComposite != null){
					explainTreeComposite.addSelectionListener(listener);
					explainIndexComposite.addSelectionListener(new TIBEROExplainSelectionListenerIndexToTree(explainTreeComposite));
				}
				if(explainTableComposite != null){
					explainTableComposite.addSelectionListener(listener);
					explainIndexComposite.addSelectionListener(new TIBEROExplainSelectionListenerIndexToTable(explainTableComposite));
				}
			}
	
			if(explainPredicateComposite != null){
				explainPredicateComposite.receive(action, object);
				// Predicates are linked in one direction only: the tree and the table notify the
				// predicate tab, but no listener is added on the predicate composite.
				TIBEROExplainSelectionListenerTreeToPredicates listener = new TIBEROExplainSelectionListenerTreeToPredicates(explainPredicateComposite);
				if(explainTreeComposite != null){
					explainTreeComposite.addSelectionListener(listener);
				}
				if(explainTableComposite != null){
					explainTableComposite.addSelectionListener(listener);
				}
			}
		}
	}

	@Override
	public ExplainResultModel getModel(){
		// Never null after construction, because init creates the model.
		return model;
	}
	
	@Override
	public String getTreeText(){
		// Stays null until receive has built the tree text composite.
		String rtn= null;
		if(explainTreeTextComposite!=null){
			rtn =explainTreeTextComposite.getTreeText();
		}
		return rtn;
	}
	
	public String getPlanCompareString(){
		// Returns the plan tree's text, or null before any result has been received.
		String rtn= null;
		if(explainTreeComposite!=null){
			rtn =explainTreeComposite.getPlanText();
		}
		return rtn;
	}

}
