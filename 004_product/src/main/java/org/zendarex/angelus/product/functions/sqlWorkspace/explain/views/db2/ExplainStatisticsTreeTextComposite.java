/*
 * Shows the text form of a DB2 explain plan in a read-only viewer with SQL highlighting. A DB2
 * explain action hands over its result through receive. receive uses the connection info to choose
 * the z/OS or the LUW path, builds the matching statistics tree model, creates the viewer and
 * fills it with text from that model. The model is kept so that getPlanText can return its compare
 * string later, while getTreeText reads back whatever the viewer shows. Both getters return null
 * until receive has accepted a result.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainStatisticsTreeTextComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
						
	/**
	 * Created by receive. It stays null until an explain result is accepted, and getTreeText
	 * relies on that to return null.
	 */
	private InputTextViewer textViewer=null;	
	/**
	 * Set by receive before the viewer is built, because the LUW viewer's mouse listener reads its
	 * connection key.
	 */
	private ISqlAction action=null;
	/**
	 * Model of the last accepted result, either z/OS or LUW; getPlanText reads it.
	 */
	private IExplainStatisticsTreeModel statisticsTreeModel=null;

	public ExplainStatisticsTreeTextComposite(Composite parent, int nStyle) {
		super(parent, nStyle);		
		// One column with no spacing, so the viewer fills the composite. Because marginHeight and
		// marginWidth are 0, the edges are exactly 1 pixel at the top, left and right and 2 at the
		// bottom.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing=0;

		gridLayout.marginTop=1;
		gridLayout.marginBottom=2;
		gridLayout.marginLeft=1;
		gridLayout.marginRight=1;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;	
		this.setLayout(gridLayout);		
	
	}
	 
	
	/**
	 * 创建显示LUW文本树的只读SQL文本框，并注册对象的鼠标事件。
	 * @param parent
	 */
	private void createTabItemForTextTree(Composite parent){
	

		// Called from updateTree only, after receive has stored the action; the mouse listener set
		// up at the end dereferences this.action.
		textViewer = new InputTextViewer(parent,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Splits the document into SQL comment and content partitions so that the SQL syntax
		// configuration can style each kind separately.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
		new String[] {"__sql_comment","__sql_content" });
		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new  SQLSyntaxConfiguration());	
		textViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		
		OptionsInstance  optionsInstance=OptionsInstance.getInstance();
		// Registers the text widget with the shared resource style manager, which then styles it
		// along with the other registered texts.
		optionsInstance.getResourceStyleManager().addText(textViewer.getStyledText());		
			
		
		StyledText styledText = textViewer.getStyledText();
		// Adds five pixels of padding on the left and right and blocks editing, since the text
		// only displays a plan.
		styledText.setMargins(5,  0,  5,  0);	
		styledText.setEditable(false);
		// The adapter gets the shell and the connection key of the current explain action, which
		// is why action must be set before this method runs.
		styledText.addMouseListener(new ObjectGeneralEventAdapter(this.getShell(), this.action.getConnectionKey()));		 
		
	}
	


	private void createTabItemForTextTreeZOS(Composite parent){
		
		
		// Same viewer setup as the LUW variant except that no mouse listener is added, so clicks
		// in the z/OS text are not handled here.
		textViewer = new InputTextViewer(parent,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);	
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
		new String[] {"__sql_comment","__sql_content" });
		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new  SQLSyntaxConfiguration());	
		textViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		
		OptionsInstance  optionsInstance=OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(textViewer.getStyledText());			  
		
		textViewer.getStyledText().setMargins(5,  0,  5,  0);		
		textViewer.getStyledText().setEditable(false);
	  

		
	}
		
	 

	

   
 
	/**
	 * Returns the text the viewer currently shows. For LUW this includes the plan heading and the
	 * predicate section, and it is empty if the model produced no tree text. Returns null before
	 * any result has been received.
	 */
	public String getTreeText(){
		
		return  (textViewer!=null) ?textViewer.getStyledText().getText():null;
		
	}

	/**
	 * 获取Plan的文本。
	 */
	public String getPlanText(){
		// Null until receive has stored a model; after that, the compare string of whichever
		// model, z/OS or LUW, was built.
		String rtn=null;
		if(this.statisticsTreeModel!=null){
			
			rtn=this.statisticsTreeModel.getCompareStr();
		} 
		
		return rtn;
	}
	

 


	@Override
	public String getSaveTitle() {
	 
		// No save title is supplied.
		return null;
	}


	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// When the first child is a CTabFolder, maps each tab's title to its control in tab order.
		// Tabs with no title, no control or a disposed control are skipped, and a repeated title
		// keeps the control of the later tab. Otherwise the map is empty.
		LinkedHashMap<String, Object>  saveData=new LinkedHashMap<String, Object>(); 
		
		if(this.getChildren()!=null&&this.getChildren().length>0&&this.getChildren()[0] instanceof CTabFolder){
			
			CTabFolder  tabForder=(CTabFolder)this.getChildren()[0];
			for(int i=0;i<tabForder.getItemCount();i++){
				CTabItem tabItem = tabForder.getItem(i);
				if(tabItem!=null&&tabItem.getText()!=null&&tabItem.getControl()!=null&&!tabItem.getControl().isDisposed()){					
					saveData.put(tabItem.getText(),tabItem.getControl());
				} 
			}
			return saveData;	
		}

		return saveData;
	}


	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		
		// Only results from a DB2 explain action are handled; anything else leaves all state
		// unchanged.
		if(action instanceof ExplainSqlActionDB2){
			this.action=action;
			String connectionKey=action.getConnectionKey();
			// The connection info for the action's key decides which platform layout is built.
			IConnectionBaseInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if(object instanceof ExplainSqlResultDB2){
				ExplainSqlResultDB2 explainResult=(ExplainSqlResultDB2)object;
				// z/OS path: the tree node strings and tree nodes load the z/OS model, and the
				// viewer shows its compare string directly. Nothing is created if the node list is
				// null.
				if(connInfo.isConnectedToZOS()){
					List treeNodeRoot=explainResult.getTreeNodeString();
					if(treeNodeRoot!=null){
						// Each accepted result adds another viewer as a child of this composite,
						// and textViewer then points at the newest one.
						createTabItemForTextTreeZOS(this);
						ExplainStatisticsTreeModelZOS treeModel = new ExplainStatisticsTreeModelZOS (explainResult.getExplainTime());
						if(treeModel!=null){
							
							 treeModel.setData(treeNodeRoot,explainResult.getTreeNodes());
							 statisticsTreeModel=treeModel;	
							 textViewer.getStyledText().setText(treeModel.getCompareStr());
						} 
					} 
					
				}else{
					// LUW path: needs the main tree result. updateTree creates the viewer and the
					// model, and addPlanTreeText fills the viewer.
					SqlResult result =explainResult.getMainTreeResult();
					if(result!=null){
						ExplainStatisticsTreeModelLUW treeModel = updateTree(this, explainResult);
						//添加文本格式的结构.
						if(treeModel!=null){
							addPlanTreeText(this,explainResult,treeModel);
							statisticsTreeModel=treeModel;						
						}
					}			  
				}	 		 
			}
		}		
	}
	

	/**
	 * Creates the viewer first, then a model stamped with the explain time and loaded from the
	 * whole explain result.
	 */
	private ExplainStatisticsTreeModelLUW updateTree(Composite parent,ExplainSqlResultDB2 explainResult){
		
		createTabItemForTextTree(parent);		
		ExplainStatisticsTreeModelLUW	treeModel = new ExplainStatisticsTreeModelLUW (explainResult.getExplainTime()); 
		if(treeModel!=null){
			treeModel.setData(explainResult);
		}	
		return treeModel;
	}		

	
	/**
	 * Builds the plan heading and the operations table, then appends a predicate section only when
	 * predicate text exists. If the tree text is null or empty, the viewer keeps its empty text,
	 * even when predicates exist. The model is still stored by receive, so getPlanText can return
	 * text while getTreeText returns "".
	 */
	private void addPlanTreeText(Composite parent,ExplainSqlResultDB2 explainResult,ExplainStatisticsTreeModelLUW treeModel){
	  
		String explainTreeText = treeModel.getTreeText();
		if(explainTreeText!=null&&explainTreeText.length()>0){
			
			StringBuffer planText=new StringBuffer();
			// For an explain time T, the text starts with "Plan(T)" and a blank line, followed by
			// the column header and its dashed underline.
			planText.append("Plan(").append(explainResult.getExplainTime()).append(")\n\n");
			planText.append("   ID    ORD   OPERATIONS\n").append("-----  -----  ------------------------------------------------------------------\n");
			planText.append(explainTreeText);
			
			String predicateText = explainResult.getPredicateText();
			if(predicateText!=null&&predicateText.length()>0){
				
				planText.append("\n\n");
				planText.append("   ID  HOW     F.FACTOR   PREDICATES\n");
				planText.append("-----  ------  --------  ---------------------------------------------------\n");				
				planText.append(predicateText);				
			}
			textViewer.getStyledText().setText(planText.toString());	
			
		}
		 	
	}
	
}
