/*
 * Shows a PostgreSQL explain result as a horizontal split. The left tab folder holds a statistics
 * tab and an SQL text tab, and the right tab folder holds the tree view. The constructor sets only
 * the layout and an empty model. receive stores the action and result in the model, builds the
 * splitter and the three views, and then hands the same result to each view. The SQL text view
 * also supplies the panel's tree text and title.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.postgres.ExplainResultModelPOSTGRES;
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

/**********************************************************************
 * PostgreSQL explain result panel
 **********************************************************************/
public class ExplainResultPanel extends ObservableComposite 
        implements IStaticTarget, IExplainResultComposite, ISqlActionTarget {
	
	//객체 선언 부분
	private CTabFolder leftTabFolder = null;
	private CTabFolder rightTabFolder = null;
	/**
	 * These three view fields stay null until createSplitter builds the tabs inside receive, so
	 * receive and getTreeText test them before use.
	 */
	private ExplainStatisticsView statisticsView;
	private ExplainSqlTextView sqlTextView;
	private ExplainSqlComposite treeView;
	private ExplainResultModelPOSTGRES model;
	private ExplainResultPanel self = null;
	private SashForm splitter;
	
	public ExplainResultPanel(Composite parent, int style) {
		super(parent, style);
		self = this;
		initialize();
	}
	
	/**
	 * No tabs or views are created here, and they wait for the first matching result in receive.
	 */
	private void initialize() {
		model = new ExplainResultModelPOSTGRES();
		// A single column with zero margins and 2 pixels of vertical spacing lets the splitter
		// fill the whole panel.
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
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	@Override
	public ExplainResultModel getModel() {
		return model;
	}

	@Override
	public void receiveStaticResult(ISqlAction action, Object result) {
		// 미실행 유. - 객체 없음.
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
		try {
			// Only a PostgreSQL explain action paired with a PostgreSQL explain result is handled,
			// and any other pair is ignored without a message.
			if((action instanceof ExplainSqlActionPOSTGRES) && result instanceof ExplainSqlResultPOSTGRES) {
				// The model keeps the action and the result, and its connection key is then passed
				// to createSplitter.
				model.setAction((ExplainSqlActionPOSTGRES)action);
				model.setResult((ExplainSqlResultPOSTGRES)result);
				
				// Everything below relies on createSplitter, which assigns the three view fields,
				// and each view then gets the same action and result.
				ExplainSqlResultPOSTGRES resultPostgres = (ExplainSqlResultPOSTGRES)result;
				
				//패널 생성 부분.
				createSplitter(this, model.getConnectionKey());
				
				//객체 부분.
				//1. 상태 리스트
				if(statisticsView != null){
					statisticsView.receive(action, resultPostgres);
				}
				//2. sql 텍스트 부분.
				if(sqlTextView != null){
					sqlTextView.receive(action, result);
				}
				//3. 트리 부분.
				if(treeView != null) {
					treeView.showResult(action, resultPostgres);
				}
				
				// Theme colors are applied last, once the new splitter and views are in place.
				ResourceFactory.applyThemeCompositeColor(this);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any exception from building or filling the views is printed and then reported in an
			// error dialog on this panel's shell, together with the exception.
			MessageDialog.openError(getShell(), Messages2.jh, Messages2.ag, e);
		}
	}

	@Override
	public String getTreeText() {
		// Returns null until a result has created the SQL text view's viewer, and after that
		// returns the full text shown there.
		String title = null;
		if(sqlTextView != null){
			title =sqlTextView.getSqlText();
		}
		
		return title;
	}

	public String getTitle() {
		return this.getTreeText();
	}

	//창 분할 영역 생성.
	private void createSplitter(Composite parent, String key) {
		// SWT.SMOOTH makes the sash redraw the panes while it is dragged, not only when it is
		// released.
		splitter = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		splitter.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		leftTabFolder = new CTabFolder(splitter, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		// Both folders get the same 20-pixel tab height, theme colors, BASE_TEXT_FONT and
		// COLOR_GRAY foreground, and the foreground stays at its default when the factory returns
		// null.
		leftTabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");
		Color color = ColorFactory.getInstance().getColor("COLOR_GRAY");
		if (color != null) {
			leftTabFolder.setForeground(color);
		}
		// The left folder is created first, so it is the sash's first child and takes the first
		// weight.
		addLeftTabs(leftTabFolder, key);

		rightTabFolder = new CTabFolder(splitter, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		rightTabFolder.setTabHeight(20);
		rightTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");
		Color color2 = ColorFactory.getInstance().getColor("COLOR_GRAY");
		if (color2 != null) {
			rightTabFolder.setForeground(color2);
		}

		addRightTabs(rightTabFolder, key);
		
		// Weights are set last because SashForm needs one weight per child control. 70 and 30 give
		// a 1000-pixel-wide panel about 700 pixels for the statistics and SQL tabs and 300 for the
		// tree.
		splitter.setWeights(new int[] { 70, 30 });
	}

	/**********************************************************************
	 * 왼쪽 패널 생성
	 * 왼쪽 상태 Tab, SQL Tab 생성
	 **********************************************************************/
	private void addLeftTabs(final CTabFolder tabFolder, final String key) {
		addStatisticsTab(tabFolder);
		addSqlTab(tabFolder);
		// Index 0 is the statistics tab, because it is added before the SQL tab.
		tabFolder.setSelection(0);
	}
	
	/**********************************************************************
	 * 오른쪽 패널 생성
	 * 오른쪽 실행계획 트리 Tab 생성
	 **********************************************************************/
	private void addRightTabs(final CTabFolder tabFolder, final String key) {
		addTreeTab(tabFolder);
		tabFolder.setSelection(0);
	}
	
	/**********************************************************************
	 * 1. 상태 Tab
	 * Statistics view Tab 생성
	 **********************************************************************/
	private void addStatisticsTab(final CTabFolder tabFolder) {
		statisticsView = new ExplainStatisticsView(tabFolder, SWT.NONE);
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		// Disposing the tab item also disposes its view, so the view lives exactly as long as its
		// tab.
		item.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				Control control = ((CTabItem) event.getSource())
						.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		// Messages2.mx serves as both the label and the tooltip, and
		// ExplainStatisticsView.getSaveTitle returns the same text.
		item.setText(Messages2.mx);
		item.setToolTipText(Messages2.mx);
		item.setControl(statisticsView);
	}
	
	/**********************************************************************
	 * 2. 쿼리문 Tab 부분 생성
	 * SQL View Tab 생성
	 **********************************************************************/
	private void addSqlTab(final CTabFolder tabFolder) {
		sqlTextView = new ExplainSqlTextView(tabFolder, SWT.NONE);
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				Control control = ((CTabItem) event.getSource())
						.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		item.setText(Messages2.mz);
		item.setToolTipText(Messages2.mz);
		item.setControl(sqlTextView);
	}

	/**********************************************************************
	 * 3. 실행계획 부분
	 * Tree View Tab 생성
	 **********************************************************************/
	private void addTreeTab(final CTabFolder tabFolder) {
		treeView = new ExplainSqlComposite(tabFolder, SWT.NONE);
		CTabItem item = new CTabItem(tabFolder, SWT.TOP);
		item.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				Control control = ((CTabItem) event.getSource())
						.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		item.setText(Messages2.lU);
		item.setToolTipText(Messages2.lU);
		item.setControl(treeView);
	}
}
