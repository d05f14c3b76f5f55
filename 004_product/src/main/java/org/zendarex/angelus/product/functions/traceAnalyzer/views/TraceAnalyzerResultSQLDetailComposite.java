/*
 * Shows the details of one parsed statement result in a split pane: on the left, a tab folder of
 * read-only report viewers, and on the right, a SQL viewer with a formatting check box. No child
 * widgets are built in the constructor. setModel builds them from the given model, then fills each
 * viewer that was created by writing a report into a StringWriter. Which tabs exist depends on the
 * model's stats, waits and binds. The SQL formatting choice lives in a static flag shared by every
 * instance, so each newly shown statement keeps the last choice made in any of them.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STATResult;
import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextViewPopupListener;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TraceAnalyzerResultSQLDetailComposite extends Composite implements IExported {

	private SashForm leftRightSash = null;
	
	private InputTextViewer planTextViewer = null;
	private InputTextViewer reportTextViewer = null;
	private InputTextViewer waitTextViewer = null;
	private InputTextViewer bindTextViewer = null;
	
	private CTabFolder subTabFolder = null;
	
	private InputTextViewer sqlTextViewer = null;
	private Button realignBtn = null;
	
	private STMTResult model = null;
	/**
	 * Static, not per instance: toggling the check box in one detail view decides whether the next
	 * setModel on any instance shows formatted SQL.
	 */
	private static boolean isSqlRealign = false;
	
	/**
	 * Only sets a zero-margin, zero-spacing single-column grid and fills the parent. The sash,
	 * tabs and viewers come later from setModel.
	 */
	public TraceAnalyzerResultSQLDetailComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}
	
	/**
	 * The left tab folder is created before the SQL viewer, so it becomes the sash's first (left)
	 * child.
	 */
	private void createComposite(Composite parent) {
		leftRightSash = new SashForm(parent, SWT.HORIZONTAL);
		leftRightSash.setLayout(new FillLayout());
		leftRightSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		createLeftComposite(leftRightSash);
		
		createSqlViewer(leftRightSash);
		// Must run after both children exist, because SWT requires one weight per sash child. Two
		// children here give an even half-and-half split.
		leftRightSash.setWeights(new int[]{50,50});
	}
	
	private void createLeftComposite(Composite parent) {
		
		subTabFolder = new CTabFolder(parent, SWT.BORDER);
		subTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		subTabFolder.setTabHeight(20);
		subTabFolder.addMouseListener(new BaseCTabFolderMenuListener());

		// Relies on setModel having rejected a null model before calling this.
		STMTResult stat = model;
			
		// Every tab hangs on a non-null stats list. When it is null, the folder stays empty and no
		// tab is selected.
		if(stat.getStats()!=null){
			
			reportTextViewer = createStyledText(subTabFolder);
			
			CTabItem tabItem = new CTabItem(subTabFolder, SWT.NONE);
			tabItem.setControl(reportTextViewer);
		    tabItem.setText(NLS_Constants.TEXT_AnalyzeInfo);
		    
		    List waits = stat.getWaits();
		    // Waits need a non-empty list, so an empty list adds no tab.
		    if(waits!=null && waits.size()>0){
		    	waitTextViewer = createStyledText(subTabFolder);
			    CTabItem tabItem1 = new CTabItem(subTabFolder, SWT.NONE);
			    tabItem1.setControl(waitTextViewer);
			    tabItem1.setText(NLS_Constants.TEXT_EventWaited);
		    }
		    
		    // Unlike waits and plan, an empty but non-null bind list still adds a tab.
		    if(stat.getBinds()!=null){
		    	bindTextViewer = createStyledText(subTabFolder);
			    CTabItem tabItem1 = new CTabItem(subTabFolder, SWT.NONE);
			    tabItem1.setControl(bindTextViewer);
			    tabItem1.setText(NLS_Constants.TEXT_BindValue);
		    }
		    
		    List stats = stat.getStats();
		    if(stats!=null && stats.size()>0){
			    planTextViewer = createStyledText(subTabFolder);
			    CTabItem tabItem1 = new CTabItem(subTabFolder, SWT.NONE);
			    tabItem1.setControl(planTextViewer);
			    tabItem1.setText(NLS_Constants.TEXT_Plan);
		    }
		    
		    // Index 0 is the report tab, which is always the first tab added inside this branch.
		    subTabFolder.setSelection(0);
		}
	}
		
	/**
	 * Builds one read-only, SQL-highlighted viewer with the app's text style, input colour and
	 * popup menu, to serve as a tab's control.
	 */
	private InputTextViewer createStyledText(CTabFolder parent) {
		InputTextViewer viewer = new InputTextViewer(parent, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(), 
				new String[] { 
						"__sql_comment",
						"__sql_content" });
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		viewer.setLayoutData(new GridData(GridData.FILL,GridData.FILL));
		
		StyledText styledText = viewer.getStyledText();
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		styledText.setMargins(5, 0, 5, 0);
		styledText.setEditable(false);
		ResourceFactory.applyInputColor(styledText);
		DosomeStyledTextViewPopupListener popupMenuListener = new DosomeStyledTextViewPopupListener(styledText);
		styledText.addMouseListener(popupMenuListener);
		return viewer;
	}
	
	private void createSqlViewer(Composite parent) {
		
		// Stacks the SQL viewer above the check box in one column. The viewer grabs all spare
		// space and the check box keeps its natural size.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		comp.setLayout(gridLayout);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		sqlTextViewer = new InputTextViewer(comp, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		sqlTextViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(), 
				new String[] { 
						"__sql_comment",
						"__sql_content" });
		sqlTextViewer.setDocumentPartitioner(partitioner);
		sqlTextViewer.setCongigure(new SQLSyntaxConfiguration());
		StyledText sqlText = sqlTextViewer.getStyledText();
		sqlText.setMargins(5, 0, 5, 0);
		sqlText.setEditable(false);
		
		DosomeStyledTextViewPopupListener popupMenuListener = new DosomeStyledTextViewPopupListener(sqlText);
		sqlText.addMouseListener(popupMenuListener);
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(sqlText);
		ResourceFactory.applyInputColor(sqlText);
		
		realignBtn = new Button(comp,SWT.CHECK );
		realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
		GridData realignBtnGD = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		realignBtnGD.horizontalIndent =5;
		realignBtn.setLayoutData(realignBtnGD);
		realignBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The shared static flag is updated before reformatting, so later models in
					// any instance follow this choice.
					isSqlRealign = realignBtn.getSelection();
					sqlRealign(isSqlRealign);
				} catch (Exception e1) {
					
					// On failure the trace goes only to standard error, and the box stays in its
					// new state.
					e1.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * A null model is ignored and nothing is built. Otherwise the widget tree is created under
	 * this composite first, so each viewer field below is non-null exactly when its tab was
	 * created.
	 */
	public void setModel(STMTResult model) {
		if(model==null){
			return ;
		}
		
		this.model = model;
		createComposite(this);
		
		if(reportTextViewer!=null){
			STMTResult stat = model;
			StringWriter writer = new StringWriter();
			try {
				// Header lines go before the statement report. A plan hash of 0 or less is left
				// out, so a value of 0 prints only the SQL ID line.
				if(stat.getSqlid()!=null){
					writer.write("\n");writer.write("SQL ID: '");writer.write(stat.getSqlid());writer.write("'");
				}
				if(stat.getPlanHashValue()>0){
					writer.write("\n");writer.write("Plan Hash: ");writer.write(String.valueOf(stat.getPlanHashValue()));
				}

				STMTResult.reportSTMT(stat, writer);
			} catch (Exception e) {
				// The stack trace is appended to the same writer, so the viewer shows any partial
				// report followed by the error.
				e.printStackTrace(new PrintWriter(writer));
			}
			reportTextViewer.getStyledText().setText(writer.toString());
		}

		if(waitTextViewer!=null){
			StringWriter writer = new StringWriter();
			try {
				STMTResult.reportWAIT(model, writer);
			} catch (Exception e) {
				e.printStackTrace(new PrintWriter(writer));
			}
			waitTextViewer.getStyledText().setText(writer.toString());
		}
		
		if(bindTextViewer!=null){
			StringWriter writer = new StringWriter();
			try {
				STMTResult.reportBINDS(model, writer);
			} catch (Exception e) {
				e.printStackTrace(new PrintWriter(writer));
			}
			bindTextViewer.getStyledText().setText(writer.toString());
		}
		
		if(planTextViewer!=null){
			List<STATResult> stats = model.getStats();
			// Repeats the tab-creation check. planTextViewer only exists when this list was
			// non-empty.
			if(stats!=null && stats.size()>0){
				StringWriter writer = new StringWriter();
				try {
					STMTResult.reportSTAT(model, writer);
				} catch (Exception e) {
					e.printStackTrace(new PrintWriter(writer));
				}
				planTextViewer.getStyledText().setText(writer.toString());
			}
		}
		
		// createComposite always creates sqlTextViewer, so this applies the current shared format
		// choice to the new statement.
		if(sqlTextViewer!=null){
			sqlRealign(isSqlRealign);
		}
		
	}

	/**
	 * Syncs the check box with the requested mode, then shows the statement's SQL raw or
	 * realigned. It needs the widgets from setModel, since realignBtn is used unconditionally.
	 * With no model, only the box changes.
	 */
	public void sqlRealign(boolean isRealign) {
			
		realignBtn.setSelection(isRealign);
		
		if(this.model!=null){
			try {
				String sql = null;
				if(isRealign){
					// If realigning throws, the viewer keeps its previous text while the box
					// already shows the new mode.
					sql = SQLRealigner.realign(model.getSql_stmt());
					sqlTextViewer.getStyledText().setText(sql);
				}else{
					sqlTextViewer.getStyledText().setText(model.getSql_stmt());
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
	}
}
