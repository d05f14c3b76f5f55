/*
 * Shows a result table above an expandable info section that lists three ratio thresholds, F1 to
 * F3, each with a description. The constructor reads the theme's table mode once: -1 selects a
 * Nebula GridTableViewer and any other value selects a DSNatTable, and later methods branch on
 * that stored flag. The parent must be the ScrolledComposite that hosts this panel, because the
 * cast fails otherwise. Expanding or collapsing the info section resets that scroller's minimum
 * size to this composite's preferred size. init() runs last in the constructor, after the mode
 * flag, layout and scroller reference are in place.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.swt.composites.info.InfoComposite;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;

public class GridInfoComposite extends InfoComposite {

    /**
     * Created only when the table mode is -1; otherwise it stays null.
     */
    private GridTableViewer tableViewer;

    /**
     * Created only when the table mode is not -1; otherwise it stays null.
     */
    private DSNatTable natTable;

    /**
     * Parent scroller whose minimum size is refreshed after each expansion change of the info
     * section.
     */
    private ScrolledComposite scrolledComposite = null;

    /**
     * Holds this instance for the anonymous expansion listener, where "this" would refer to the
     * listener itself.
     */
    private GridInfoComposite owner = null;
    
    /**
     * Set once in the constructor; decides which of the two table fields exists.
     */
    private boolean natTableMode = true;

    public GridInfoComposite(Composite parent, int style) {
        super(parent, style, true);
        if (ThemeManager.getInstance().getTableMode() == -1) {
            natTableMode = false;
        } else {
            natTableMode = true;
        }

        // One column with all spacing and margins at zero, so the table and info section sit flush
        // against the scroller.
        GridLayout gl = new GridLayout(1, true);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.setLayout(gl);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(gd);

        //for calculating minimum size..
        scrolledComposite = (ScrolledComposite) parent;
        this.owner = this;
        
        // Called after the mode flag and scroller are assigned, so any controls it builds see the
        // chosen mode.
        init();
    }

    /**
     * Builds whichever table the mode selects and makes it fill the space it is given.
     */
    protected void createViewControl(Composite parent) {
        if (!natTableMode) {

            tableViewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            OptionManager.getInstance().getPreferenceListener().register(tableViewer);

            Grid grid = tableViewer.getGrid();

            GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            grid.setLayoutData(tableGridData);
            // Cell selection together with GridCopyKeyListener lets individual cells be selected
            // and copied with control-key shortcuts.
            grid.setCellSelectionEnabled(true);
            grid.setLinesVisible(true);
            grid.setHeaderVisible(true);
            //grid console문 copy 지원을 위한 controlkey 지원..
            grid.addKeyListener(new GridCopyKeyListener());

            ResourceFactory.applyGridColor(grid);
        } else {
            // The theme is applied, preference changes are registered and the timestamp format is
            // set before configure() is called. The format is read from the KEY_DATE_TIME_FORMAT
            // option and cast to String, so that option must hold a string.
            natTable = new DSNatTable(parent, false, 18);

            natTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            natTable.applyTheme();
            
            OptionManager optionManager = OptionManager.getInstance();
            optionManager.getPreferenceListener().register(natTable);
            natTable.getDisplayConverter().setTimestampFormat((String)optionManager.getOption("KEY_DATE_TIME_FORMAT"));

            natTable.configure();
        }
    }

    /**
     * Returns the live table as Object: a GridTableViewer when the mode is -1, otherwise a
     * DSNatTable. Callers must cast according to the mode.
     */
    public Object getTable() {
        if (!natTableMode) {
            return tableViewer;
        } else {
            return natTable;
        }
    }

    /**
     * Precondition: the table mode is -1, because tableViewer exists only in that mode.
     */
    public void setContentProvider(IContentProvider contentProvider) {
        tableViewer.setContentProvider(contentProvider);

    }

    /**
     * Same precondition as setContentProvider: this method needs the grid-viewer mode.
     */
    public void setLabelProvider(ILabelProvider labelProvider) {
        tableViewer.setLabelProvider(labelProvider);

    }

    /**
     * Focus goes to the widget of whichever table was created. For NatTable this is the inner
     * control returned by getNatTable().
     */
    @Override
    public boolean setFocus() {
        if (!natTableMode) {
            return this.tableViewer.getControl().setFocus();
        } else {
            return this.natTable.getNatTable().setFocus();
        }

    }

    /**
     * Lays out the info area as a two-column grid. Each row pairs a threshold label, for example
     * "F1 : <ratio label>(%) < 5", with its description, and every label uses the BASE_TEXT_FONT
     * font. The background copies the section's background so the labels match it.
     */
    protected void createInfoControl(Composite parent) {

        parent.setLayout(new GridLayout(2, false));
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        parent.setBackground(this.section.getBackground());
        Label label = formToolKit.createLabel(parent, "F1 : " + Messages2.f1RatioLabel + "(%) < 5"); //$NON-NLS-1$
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label = formToolKit.createLabel(parent, Messages2.f1Description); //$NON-NLS-1$
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label = formToolKit.createLabel(parent, "F2 : " + Messages2.f2F5RatioLabel + "(%) > 70");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label = formToolKit.createLabel(parent, Messages2.f2Description);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label = formToolKit.createLabel(parent, "F3 : " + Messages2.f3RatioLabel + "(%) > 80");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        label = formToolKit.createLabel(parent, Messages2.f3Description);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        this.setExpandItemTitle(-1, Messages2.gridInfoTitle); //$NON-NLS-1$	

        // Expanding or collapsing changes the composite's preferred size. That size is recomputed
        // and set as the scroller's minimum size, so the scrollable extent matches the new content
        // instead of the old one.
        section.addExpansionListener(new IExpansionListener() {
            public void expansionStateChanging(ExpansionEvent e) {}

            public void expansionStateChanged(ExpansionEvent e) {
                System.out.println(owner.getClientArea().height); //for test.
                scrolledComposite.setMinSize(owner.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            }
        });
    }

}
