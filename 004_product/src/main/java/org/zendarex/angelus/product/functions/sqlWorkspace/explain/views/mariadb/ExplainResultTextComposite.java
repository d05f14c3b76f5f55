/*
 * Shows a MariaDB explain result as read-only, SQL-highlighted text. The composite starts empty
 * with only a grid layout. receive is the entry point: when it gets a MariaDB explain action with
 * a result holding a non-null SqlResult, it stores the action, builds the text viewer and fills it
 * from the result's toString. The stored action supplies the connection key for the object-detail
 * mouse handler, so it must be set before createViewer runs. getText2 and getDisplayedText read
 * the viewer text back.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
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

/**
 * Text information view
 * 
 *
 */

public class ExplainResultTextComposite extends Composite implements IExplainResultSaveComposite,ISqlActionTarget 
{
	/**
	 * Created by receive and null until a qualifying result arrives, which is what getText2 tests.
	 */
	private InputTextViewer viewer	= null;
	/**
	 * Last explain action accepted by receive; createViewer reads its connection key.
	 */
	private ISqlAction sqlAction	= null;
	
	
	/**
	 * Plan text view
	 * @param parent 
	 * @param style
	 */

	public ExplainResultTextComposite(Composite parent, int style) 
	{
		super(parent, style);
		
		// One column with no spacing, so the viewer fills the composite; the 1-pixel top, left and
		// right margins and the 2-pixel bottom margin are the only border space.
		GridLayout mainLayout = new GridLayout(1,false);
		mainLayout.horizontalSpacing	= 0;
		mainLayout.verticalSpacing		= 0;
		mainLayout.marginTop			= 1;
		mainLayout.marginBottom			= 2;
		mainLayout.marginLeft			= 1;
		mainLayout.marginRight			= 1;
		mainLayout.marginHeight			= 0;
		mainLayout.marginWidth			= 0;
		setLayout(mainLayout);
	}
	
	
	private void createViewer(Composite parent,String title)
	{
		int stype =		SWT.BORDER			| 
	  					SWT.V_SCROLL		| 
	  					SWT.H_SCROLL;

    	viewer	= new InputTextViewer(parent, stype);
    	
		// Splits the document into comment and content partitions so SQLSyntaxConfiguration can
		// color each kind separately.
		FastPartitioner part2  = new FastPartitioner(
				new SQLSyntaxPartitionScanner(), 
				new String[] {
						"__sql_comment", 
						"__sql_content", });
    	
    	viewer.setDocumentPartitioner	(part2);
    	viewer.setCongigure				(new SQLSyntaxConfiguration());
    	viewer.setLayoutData			(new GridData(SWT.FILL, SWT.FILL, true, true));
    	
    	// Registers the text widget so that preference changes reach it.
    	OptionManager.getInstance().getPreferenceListener().register(viewer.getStyledText());
    	StyledText styledText = viewer.getStyledText();
    	styledText.setMargins(5, 0, 5, 0);
    	// Read-only, because the text is explain output, not user input.
    	styledText.setEditable(false);
    	ResourceFactory.applyInputColor(styledText);
    	ResourceFactory.applyFont(styledText,"BASE_INPUT_TEXT_FONT");
    	
    	// A connection key is available only when an action is known; when called from receive,
    	// the action has just been set.
    	if (sqlAction!=null)
    	{
    		// ObjectDetailOpener オブジェクト詳細画面のオープナ
    		viewer.getStyledText().addMouseListener(
    				new ObjectDetailOpener(
    						this.getShell(),
    						sqlAction.getConnectionKey()
    						)
    				);
    	}
		
	}

	@Override
	public String getSaveTitle()
	{
		// Returns null, so callers get no save title for this view.
		return null;
	}
	
	@Override
	public LinkedHashMap<String, Object> getSaveData() 
	{
		LinkedHashMap<String,Object> returnHash = new LinkedHashMap<String,Object>();
		
        // Tabs are collected only when the first child is a CTabFolder; otherwise, including when
        // there are no children before any result, the map comes back empty.
        if ( null != getChildren()
                && getChildren().length>0
                && getChildren()[0] instanceof CTabFolder){

            CTabFolder tabfolder = (CTabFolder) getChildren()[0];
            for(int item_index=0;item_index<tabfolder.getItemCount();item_index++){
                CTabItem item = tabfolder.getItem(item_index);

                if (item != null
                        && item.getText() != null
                        && item.getControl()!=null
                        && ! item.getControl().isDisposed()){

                    // Keys are tab labels in tab order and values are the live tab controls;
                    // unlabeled or disposed tabs are skipped, and a repeated label keeps its first
                    // position but takes the later control.
                    returnHash.put(item.getText(),item.getControl());
                }

            }
		}
		return returnHash;
	}
    public String getText2()
	{
		// Null until receive has built the viewer.
		return viewer!=null?viewer.getStyledText().getText():null;	
	}

    public String getDisplayedText(){
        return this.getText2();
    }

	@Override
	public void receive(ISqlAction action, Object result) 
	{
		// Both type checks must pass; any other action or result is ignored and the view stays as
		// it was.
		if ( action instanceof ExplainSqlActionMARIADB 
				&& result instanceof ExplainSqlResultMARIADB)
		{
			ExplainSqlResultMARIADB    explainResult	=	(ExplainSqlResultMARIADB)result;
			SqlResult  				   sqlResult		=	explainResult.getResult();
			
			this.sqlAction	=	action;
			
			// Each qualifying call builds a new viewer as a further child of this composite, and
			// the viewer field then points at the newest one.
			if (sqlResult!=null)
			{
				createViewer(this,Messages2.explainResultTitle+"   ");
				this.showResult(this,explainResult);
			}
		}
	}
	
	private void showResult(Composite parent,ExplainSqlResultMARIADB explainResult)
	{
		String planText	=	explainResult.toString();
		// Null or empty plan text leaves the new viewer blank.
		if (planText!=null && planText.length() > 0)
		{
			viewer.getStyledText().setText(planText);
		}
	}
}
