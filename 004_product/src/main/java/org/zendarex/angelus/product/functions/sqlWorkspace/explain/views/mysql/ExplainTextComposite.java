/*
 * Shows a MySQL explain result as read-only, SQL-highlighted text in a viewer that is created when
 * a result arrives. receive stores the action before it builds the viewer, so createTextViewer can
 * attach an ObjectDetailOpener for that action's connection key. After that, setResultText fills
 * in the text. getSqlText and getPlanText read the text back, and getSaveData collects tab
 * contents for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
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

public class ExplainTextComposite extends Composite implements IExplainResultSaveComposite,ISqlActionTarget{
	
	/**
	 * Stays null until receive gets an explain result with a non-null inner result.
	 */
	private InputTextViewer				textViewer 		= null;
	
	private ISqlAction action = null;
	
	public ExplainTextComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout = new GridLayout(1,false);
		
		layout.horizontalSpacing	= 0;
		layout.verticalSpacing		= 0;
		layout.marginTop		    = 1;
		layout.marginBottom		    = 2;
		layout.marginLeft		    = 1;
		layout.marginRight		    = 1;
		layout.marginHeight			= 0;
		layout.marginWidth			= 0;
		
		this.setLayout(layout);
	}

    //初始化文本查看器
    private void createTextViewer(Composite parent,String title){

    	//不是编辑区域，可以选中
    	textViewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    	
        FastPartitioner partitioner = new FastPartitioner(
                new SQLSyntaxPartitionScanner(),new String[] {
                		"__sql_comment",
                		"__sql_content"
                		});
        
        textViewer.setDocumentPartitioner(partitioner);
        textViewer.setCongigure(new SQLSyntaxConfiguration());
        textViewer.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        OptionManager.getInstance().getPreferenceListener().registerStyledText(textViewer.getStyledText());
        StyledText textArea=textViewer.getStyledText(); 
        textArea.setMargins(5, 0, 5, 0);
        textArea.setEditable(false);
        
        ResourceFactory.applyInputColor(textArea);
        ResourceFactory.applyFont(textArea, "BASE_INPUT_TEXT_FONT");
        // Clicks open object details only when an action is known. receive sets action before it
        // calls this method.
        if(action !=null){
        	textViewer.getStyledText().addMouseListener(new ObjectDetailOpener(getShell(), action.getConnectionKey()));
        }
    }
	
	public String getSaveTitle() {
		return null;
	}
	
	/**
	 * Fills the map only when this composite's first child is a CTabFolder. Each tab that has text
	 * and a live control goes in under its tab text, in tab order. Otherwise the map is empty.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
		if(getChildren() !=null && getChildren().length >0 && getChildren()[0] instanceof CTabFolder){
			CTabFolder folder = (CTabFolder)getChildren()[0];
			for(int i=0; i<folder.getItemCount(); i++){
				CTabItem item = folder.getItem(i);
				if(item !=null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()){
					data.put(item.getText(), item.getControl());
				}
			}
			return data;
		}
		return data;
	}

	public String getSqlText() {
		// Returns null until a viewer has been created.
		return textViewer != null? textViewer.getStyledText().getText(): null;
	}

	public String getPlanText() {
		return getSqlText();
	}

	/**
	 * Does nothing unless the action is ExplainSqlActionMYSQL and the result is
	 * ExplainSqlResultMYSQL. The action is stored even when the inner result is null, but no
	 * viewer is built in that case.
	 */
	public void receive(ISqlAction sqlAction, Object resultObj) {
		if (sqlAction instanceof ExplainSqlActionMYSQL){
			if (resultObj instanceof ExplainSqlResultMYSQL){
				ExplainSqlResultMYSQL	explainDataObj=(ExplainSqlResultMYSQL)resultObj;
				SqlResult	result=explainDataObj.getResult();
				this.action = sqlAction;
				if (result!=null){
					createTextViewer(this, Messages2.explainTextTitle+"   ");
					setResultText(this, explainDataObj);
				}
			}
		}
	}
	
	private void setResultText(Composite composite, ExplainSqlResultMYSQL  explainDataObj){
		// The plan text is whatever the result object's toString returns. A null or empty string
		// leaves the viewer blank.
		String plan=explainDataObj.toString();
		
		if (plan!=null&&plan.length()>0){
		    textViewer.getStyledText().setText(plan);
		}
	}
}
