/*
 * Places two Nebula grid viewers side by side in a SashForm, so the divider between them can be
 * dragged. Both grids get the same setup: registration with the preference listener, cell
 * selection, visible lines and header, control-key copy support and grid colours. Callers fill the
 * grids through getFirstViewer and getSecondViewer. The info area stays empty, and focus always
 * goes to the first viewer.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.composites.info.InfoComposite;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SplitTableComposite extends InfoComposite {
    private GridTableViewer firstViewer;

    private GridTableViewer secondViewer;

    /**
     * 생성자
     * @param parent Composite
     * @param style int
     */
    public SplitTableComposite(Composite parent, int style) {
        super(parent, style, true);

        init();
    }

    protected void createViewControl(Composite parent) {
        // A SashForm created with SWT.NONE uses its default horizontal orientation. Children
        // appear in creation order, so the first viewer is on the left and the second on the
        // right.
        SashForm sashForm = new SashForm(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        sashForm.setLayout(gl);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        firstViewer = new GridTableViewer(sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
        OptionManager.getInstance().getPreferenceListener().register(firstViewer);

        Grid grid = firstViewer.getGrid();

        GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(tableGridData);
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);

        // grid console문 copy 지원을 위한 controlkey 지원..
        grid.addKeyListener(new GridCopyKeyListener());
        ResourceFactory.applyGridColor(grid);

        // Configured the same way as the first viewer; the grid variable is reused to point at
        // this viewer's widget.
        secondViewer = new GridTableViewer(sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
        OptionManager.getInstance().getPreferenceListener().register(secondViewer);
        grid = secondViewer.getGrid();

        tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(tableGridData);
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);

        // grid console문 copy 지원을 위한 controlkey 지원..
        grid.addKeyListener(new GridCopyKeyListener());
        ResourceFactory.applyGridColor(grid);
    }

    public GridTableViewer getFirstViewer() {
        return firstViewer;
    }

    public GridTableViewer getSecondViewer() {
        return secondViewer;
    }

    @Override
    public boolean setFocus() {
        return this.firstViewer.getControl().setFocus();
    }

    /**
     * Left empty, so this composite adds no content to its info section.
     */
    @Override
    protected void createInfoControl(Composite parent) {

    }

}
