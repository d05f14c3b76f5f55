/*
 * Hosts the trace analysis result as a three-tab view: an SQL statement grid, a wait-event view
 * and the plain report text, in that tab order. The constructor only sets the outer layout, and
 * the tabs are built when setModel is called. setModel then gives the same model to both child
 * composites and copies the model's report text into the text tab. A right-click on a tab opens a
 * menu that closes that tab, every other tab, or all tabs. Disposing this composite also disposes
 * the model it holds.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextViewPopupListener;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TraceAnalyzerResultComposite extends Composite implements IExported {
    
    /**
     * Set only by setModel and disposed together with this composite, so the model's lifetime is
     * tied to this view.
     */
    private TraceAnalyzerModel model = null;
    
    private TabComposite tabComposite = null;
    
    private TraceAnalyzerResultSQLComposite sqlResultComposite = null;
    
    private TraceAnalyzerResultWaitComposite waitResultComposite = null;
    
    private StyledText tkProfStyledText = null;
    
	/**
	 * No child controls exist yet after construction. They are created by initComposite, which
	 * runs inside setModel.
	 */
	public TraceAnalyzerResultComposite(Composite parent, int style) {
		super(parent, style);
		//Layout
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		// The top margin is 2 pixels and the other sides are 1, so the tab strip sits slightly
		// lower than the side and bottom borders.
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}
	
	/**
	 * Fills the three child fields used by setModel, so it must run before them. The tabs are
	 * added in order SQL, wait events, report text, and only the first is selected, so the SQL
	 * view shows first.
	 */
	private void initComposite() {
	    
        tabComposite = new TabComposite(this, SWT.FLAT | SWT.BORDER, true, true);
		tabComposite.setTabHeight(18);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // TabPopupMenu only acts when the event source is a CTabFolder.
        tabComposite.addMouseListener(new TabPopupMenu());
        
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");
		// A null color from the factory leaves the default foreground in place.
		if (color != null) {
			tabComposite.setForeground(color);
		}
        
        //Create TKPROFSummary Report
        Control control = null;
		TabItem tabItem = null;
        
        control = createTraceSQLReport(tabComposite);
		tabItem = tabComposite.addItem(SWT.NONE);
        tabItem.setControl(control);
        tabItem.setText(NLS_Constants.TEXT_SQLAnalyzer);
		tabComposite.setSelection(tabItem);
		
		control = createTraceWAITReport(tabComposite);
		tabItem = tabComposite.addItem(SWT.NONE);
        tabItem.setControl(control);
        tabItem.setText(NLS_Constants.TEXT_WaitEventAnalyzer);
		
        control = createTraceReport(tabComposite);
		tabItem = tabComposite.addItem(SWT.NONE);
        tabItem.setControl(control);
        tabItem.setText(NLS_Constants.TEXT_TkprofText);
    }
	
	/**
	 * Creates the first tab's content and keeps it in sqlResultComposite so setModel can pass the
	 * model to it later.
	 */
	private Control createTraceSQLReport(Composite parent) {
		sqlResultComposite = new TraceAnalyzerResultSQLComposite(parent, SWT.BORDER);
		ResourceFactory.applyInputColor(sqlResultComposite);
		return sqlResultComposite;
    }
	
	/**
	 * Creates the second tab's content and keeps it in waitResultComposite, which setModel fills.
	 */
	private Control createTraceWAITReport(Composite parent) {
		waitResultComposite = new TraceAnalyzerResultWaitComposite(parent, SWT.BORDER);
		ResourceFactory.applyInputColor(waitResultComposite);
		return waitResultComposite;
    }
	
	private Control createTraceReport(Composite parent) {
	    
        // An empty content-type array is given both to the partitioner and to the syntax
        // configuration, so both use the same set of types.
        String[] contentTypes = new String[] {};
    
        InputTextViewer sourceViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        FastPartitioner partitioner =
            new FastPartitioner(
                new SQLSyntaxPartitionScanner(), 
                contentTypes);

        SQLSyntaxConfiguration congigure = new SQLSyntaxConfiguration(contentTypes);
        sourceViewer.setCongigure(congigure);
        sourceViewer.setDocumentPartitioner(partitioner);
        		
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.tkProfStyledText = sourceViewer.getStyledText();
		// Sets the margins as left 5, top 0, right 5, bottom 0, so text is padded only on the
		// sides.
		tkProfStyledText.setMargins(5, 0, 5, 0);
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Registering with the resource style manager lets that manager restyle this text together
		// with the other text controls it holds.
		optionsInstance.getResourceStyleManager().addText(this.tkProfStyledText);
		
        // Stores the report text control on this composite under this key, so other code holding
        // the composite can fetch the text widget.
        this.setData("COMPARE_OBJECT_KEY", tkProfStyledText);
		
		DosomeStyledTextViewPopupListener popupListener = new DosomeStyledTextViewPopupListener(this.tkProfStyledText);
		tkProfStyledText.addMouseListener(popupListener);
        
        // The StyledText, not its viewer, is returned, so the tab's control is the text widget
        // itself.
        return tkProfStyledText;
    }

    public TraceAnalyzerModel getModel(){
        return model;
    }
    
	/**
	 * The model must not be null, because its report text is read here. The tabs are built on this
	 * call, and then the same model goes to the SQL and wait views.
	 */
	public void setModel(TraceAnalyzerModel model){
		this.model = model;
		// Init Sub Object
		this.initComposite();
		// Set Model
		this.sqlResultComposite.setModel(model);
		this.waitResultComposite.setModel(model);
		this.tkProfStyledText.setText(model.getReportText());
	}
	
	/**
	 * The parent widget is disposed first, and then the model if one was set. A composite that
	 * never got a model skips the model step.
	 */
	public void dispose(){
		super.dispose();
		if(model!=null){
			model.dispose();
		}
    }
    
    /**
     * Shared state: mouseUp records the tab under the pointer in cTabItem, and widgetSelected
     * later acts on that tab. A menu selection is therefore only valid after a right-click has
     * found a tab.
     */
    private class TabPopupMenu extends MouseAdapter implements SelectionListener {

        private CTabItem cTabItem = null;

        /* (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent e) {
            // Violation Check
            if (e.button == 3 && e.getSource() instanceof CTabFolder) {
                // Button 3 is the right mouse button. The tab is found from the click point, so
                // clicking empty strip space yields null and shows no menu.
                CTabFolder folder = (CTabFolder) e.getSource();

                // Get CTabItem
                this.cTabItem = folder.getItem(new Point(e.x, e.y));
                
                // Violation Check
                if (this.cTabItem != null) {
                    // Set Menu
                    Menu menu = folder.getMenu();
                    if (menu != null) {
                        // Any earlier menu is disposed, so each right-click builds a fresh menu
                        // bound to this listener.
                        menu.dispose();
                        menu = null;
                    }
                    
                    // Make New Menu
                    if (menu == null) {
                        menu = new Menu(folder);
                        // Make MenuItem
                        this.makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result, this);
                        this.makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result_Others, this);
                        this.makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result_All, this);
                        folder.setMenu(menu);
                    }

                    // Show Popup Menu
                    menu.setVisible(true);
                }
            }
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            // The action is chosen by comparing the item's label with the NLS constants, so the
            // labels must stay distinct.
            if (e.getSource() instanceof MenuItem) {
                MenuItem item = (MenuItem) e.getSource();
                String itemText = item.getText();
                // Close Result
                if (itemText.equals(NLS_Constants.POPUP_Close_Result)) {
                    // The tab's content control is disposed before the tab item.
                    this.cTabItem.getControl().dispose();
                    this.cTabItem.dispose();
                }
                // Close Others
                else if (itemText.equals(NLS_Constants.POPUP_Close_Result_Others)) {
                    if (this.cTabItem.getParent() != null) {
                        CTabItem[] items = this.cTabItem.getParent().getItems();
                        for (int i = 0; i < items.length; i++) {
                            // The comparison is by reference, so only the right-clicked tab
                            // survives.
                            if (this.cTabItem != items[i]) {
                                items[i].dispose();
                            }
                        }
                    }
                }
                // Close All
                else if (itemText.equals(NLS_Constants.POPUP_Close_Result_All)) {
                    if (this.cTabItem.getParent() != null) {
                        CTabItem[] items = this.cTabItem.getParent().getItems();
                        for (int i = 0; i < items.length; i++) {                        
                            // Every tab in the folder is disposed, including the right-clicked
                            // one.
                            items[i].dispose();
                        }
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {

        }

        /**
         * @param menu
         * @param style
         * @param image
         * @param menuTxt
         * @param listener
         * @return
         */
        public MenuItem makeMenuItem(Menu menu, int style, Image image, String menuTxt, SelectionListener listener) {
            // The listener is attached before the text is set. The image is optional and is
            // skipped when null.
            MenuItem menuItem = new MenuItem(menu, style);
            menuItem.addSelectionListener(listener);
            menuItem.setText(menuTxt);
            if (image != null) {
                menuItem.setImage(image);
            }
            return menuItem;
        }

    }    
    
}
