/*
 * Lays out a PostgreSQL explain result in a horizontal sash. A left tab folder holds a statistics
 * table and a plan tree text view, and a right tab folder holds the original SQL. The constructor
 * only sets the layout and creates an empty model. receive checks that the action and result are
 * the PostgreSQL types, stores them in the model, builds the sash under this composite and then
 * passes the result to each of the three child composites. Errors in that sequence are printed and
 * shown in an error dialog rather than thrown. getTreeText and getPlanCompareString read from the
 * tree text view.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.postgres.ExplainResultModelPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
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

public class ExplainResultCompositePOSTGRES extends ResultSubComposite implements
	ISqlActionTarget, IStaticTarget, IExplainResultComposite
{
	/************************************************************************
	                                Attributes
	 ***********************************************************************/
	private CTabFolder leftTabFolder  = null;
	private CTabFolder rightTabFolder = null;

	// Conditions, etc.
	private ExplainStatisticsTableCompositePOSTGRES     explainTableComposite;
	private ExplainStatisticsTreeTextCompositePOSTGRES  explainTreeTextComposite;
	private ExplainDetailOriginalSQLCompositePOSTGRES   explainOriginalSQLComposite;

	/**
	 * Created in init, so getModel never returns null, though the model holds no action or result
	 * until receive accepts one.
	 */
	private ExplainResultModelPOSTGRES model;

	private ExplainResultCompositePOSTGRES self = null;

	private SashForm sash;

	/************************************************************************
	                                Methods
	 ***********************************************************************/

	/***********************************************************************
	 * コンストラクタ
	 **********************************************************************/
	public ExplainResultCompositePOSTGRES(
		Composite parent, int style)
	{
		super(parent, style);

		self = this;

		init();
	}

	/***********************************************************************
	 * 初期化
	 **********************************************************************/
	private void init()
	{
		model = new ExplainResultModelPOSTGRES();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);
		// Fills its parent's grid cell in both directions.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/***********************************************************************
	 * Get ExplainModel
	 **********************************************************************/
	public ExplainResultModel getModel()
	{
		return model;
	}

	/***********************************************************************
	 * Create a composite for displaying results
	 **********************************************************************/
	private void createResultComposite(Composite parent, String connectionKey)
	{
		// Main SashForm
		sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		// The sash fills this composite, and its two tab folders become its children in creation
		// order.
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Left side: plan statistics
		leftTabFolder = new CTabFolder(sash, SWT.BOTTOM  |
																				 SWT.FLAT    |
																				 SWT.BORDER);
		// Tabs are a fixed 20 pixels high and use the theme colors and base text font. The gray
		// foreground is applied only if the color factory returns that color.
		leftTabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);

		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");

		
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");

		if (color != null)
		{
			leftTabFolder.setForeground(color);
		}

		// The left folder is created first, so it is the first sash child and takes the first
		// weight set below.
		createResultLeftComposite(leftTabFolder, connectionKey);

		// Right side: original SQL
		rightTabFolder = new CTabFolder(sash, SWT.BOTTOM  |
																						 SWT.FLAT    |
																						 SWT.BORDER);
		rightTabFolder.setTabHeight(20);
		rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");

		ColorFactory rightColorF = ColorFactory.getInstance();
		Color rightColor = rightColorF.getColor("COLOR_GRAY");

		if (rightColor != null)
		{
			rightTabFolder.setForeground(rightColor);
		}

		createResultRightComposite(rightTabFolder, connectionKey);

		// Two weights for the two tab folders: the left gets 70 percent of the width and the right
		// 30.
		sash.setWeights(new int[] { 70, 30 });
	}

	/***********************************************************************
	 * Left display composite
	 **********************************************************************/
	private void createResultLeftComposite(CTabFolder tabFolder, String connectionKey)
	{
		// Log (SQL Result Table)
		createStatisticsTableComposite(tabFolder);

		// Log (SQL Result Text)
		createStatisticsTreeTextComposite(tabFolder);

		// Selects the first tab created, the statistics table.
		tabFolder.setSelection(0);
	}

	/***********************************************************************
	 * Composite on the right
	 **********************************************************************/
	private void createResultRightComposite(CTabFolder tabFolder, String connectionKey)
	{
		// Log (original SQL)
		createOriginalSQLComposite(tabFolder);

		// The original SQL tab is the only tab in this folder.
		tabFolder.setSelection(0);
	}

	private void createStatisticsTableComposite(CTabFolder parent)
	{
		explainTableComposite = new ExplainStatisticsTableCompositePOSTGRES(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Disposing the tab item also disposes the composite it shows. The isDisposed check avoids
		// disposing it a second time.
		tabItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Get the disposed tab item.
				CTabItem item = (CTabItem)e.getSource();

				// Dispose the control shown in the tab.
				Control control = item.getControl();

				if (control != null && control.isDisposed() == false)
				{
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);

		tabItem.setControl(explainTableComposite);
	}

	private void createStatisticsTreeTextComposite(CTabFolder parent)
	{
		explainTreeTextComposite = new ExplainStatisticsTreeTextCompositePOSTGRES(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Get the disposed tab item.
				CTabItem item = (CTabItem)e.getSource();

				// Dispose the control shown in the tab.
				Control control = item.getControl();

				if (control != null && control.isDisposed() == false)
				{
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);

		tabItem.setControl(explainTreeTextComposite);
	}

	private void createOriginalSQLComposite(CTabFolder parent)
	{
		explainOriginalSQLComposite = new ExplainDetailOriginalSQLCompositePOSTGRES(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Get the disposed tab item.
				CTabItem item = (CTabItem)e.getSource();

				// Dispose the control shown in the tab.
				Control control = item.getControl();

				if (control != null && control.isDisposed() == false)
				{
					control.dispose();
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);

		tabItem.setControl(explainOriginalSQLComposite);
	}

	/***********************************************************************
	 * Called from the SQL action
	 **********************************************************************/
	public void receive(ISqlAction action, Object result)
	{
		try
		{
			// Any other action or result type is ignored without a message, and the model and
			// widgets stay unchanged.
			if ((action instanceof ExplainSqlActionPOSTGRES == false) ||
				(result instanceof ExplainSqlResultPOSTGRES == false))
			{
				return;
			}

			// The model is filled before its connection key is read below.
			model.setAction((ExplainSqlActionPOSTGRES)action);
			model.setResult((ExplainSqlResultPOSTGRES)result);

			ExplainSqlResultPOSTGRES explainResult = (ExplainSqlResultPOSTGRES)result;

			String connectionKey = model.getConnectionKey();

			// Create an Explain analysis screen
			createResultComposite(this, connectionKey);

			// [Log] (SQL Result Table) 
			if (explainTableComposite != null)
			{
				explainTableComposite.receive(action, explainResult);
			}

			// [Log] (SQL Result Text) 
			if (explainTreeTextComposite != null)
			{
				explainTreeTextComposite.receive(action, result);
			}

			// [Log] (original SQL)
			if (explainOriginalSQLComposite != null)
			{
				// The original SQL composite takes the SQL from the result and shows it.
				explainOriginalSQLComposite.receive(action, explainResult);
			}

			// Theme colors are applied only after the children have been built and filled.
			ResourceFactory.applyThemeCompositeColor(this);
		}
		catch (Exception ignore)
		{
			// Any exception from building or filling the views ends up here. It is printed and
			// reported in an internal-error dialog, and any widgets already built stay in place.
			ignore.printStackTrace();
			MessageDialog.openError(
				this.getShell(), 
				NLS_Constants.DIALOG_Internal_Error,
				NLS_Constants.MESSAGE_ExplainResultComposite_0, 
				ignore
			);
		}
	}

	// Get TreeText
	public String getTreeText()
	{
		// Returns null until a successful receive has created the tree text view.
		String rtn = null;

		if (explainTreeTextComposite != null)
		{
			rtn = explainTreeTextComposite.getTreeText();
		}

		return rtn;
	}

	/**
	 * Static results are ignored; only receive updates this view.
	 */
	public void receiveStaticResult(ISqlAction action, Object result)
	{
		// Nothing to do for this case
	}

    /**
     * Plan comparison uses the same tree text, so it is null in the same cases.
     */
    public String getPlanCompareString()
    {
        return getTreeText();
    }

}
