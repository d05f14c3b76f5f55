/*
 * Builds a skew view with two Nebula grid viewers, partitionViewer and partitionCntViewer, placed
 * side by side in a SashForm. Callers fill them through the getters. Both grids get the same
 * setup: style-manager registration, cell selection, lines, headers, the admin key listener and
 * grid colors. The info area is left empty, and focus goes to partitionViewer.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.composites.info.InfoComposite;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DetailSkewComposite extends InfoComposite {

	private GridTableViewer	partitionViewer;
	private GridTableViewer partitionCntViewer;

	public DetailSkewComposite(Composite parent, int style) {
		// No fields need values before init(), so it is called right after the superclass
		// constructor.
		super(parent, style, true);
		
		init();
	}

	/**
	 * @see org.zendarex.develop.plugin.swt.composites.info.InfoComposite#createViewControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createViewControl(Composite parent) {
		// With SWT.NONE the SashForm keeps its default horizontal orientation, so the two grids
		// sit side by side with a draggable divider.
		SashForm skewComposite = new SashForm(parent, SWT.NONE);		

		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		skewComposite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		skewComposite.setLayoutData(gridData);
		
		// Created first, so it takes the left pane.
		partitionViewer = new GridTableViewer(skewComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(partitionViewer);
		
		Grid partitionGrid = partitionViewer.getGrid(); 
		partitionGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		partitionGrid.setCellSelectionEnabled(true);
		partitionGrid.setLinesVisible(true);
		partitionGrid.setHeaderVisible(true);
		partitionGrid.addKeyListener(new AdminGridKeyListener());
		
		ResourceFactory.applyGridColor(partitionGrid);
		
		// Set up in the same way as partitionViewer and placed in the right pane.
		partitionCntViewer = new GridTableViewer(skewComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(partitionCntViewer);
		
		Grid partitionCntGrid = partitionCntViewer.getGrid(); 
		partitionCntGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		partitionCntGrid.setCellSelectionEnabled(true);
		partitionCntGrid.setLinesVisible(true);
		partitionCntGrid.setHeaderVisible(true);
		partitionCntGrid.addKeyListener(new AdminGridKeyListener());
		
		ResourceFactory.applyGridColor(partitionCntGrid);
	}
	
	/**
	 * Null until createViewControl has run.
	 */
	public GridTableViewer getPartitionViewer() {
		return partitionViewer;
	}

	public GridTableViewer getPartitionCntViewer() {
		return partitionCntViewer;
	}
	
	@Override
	public boolean setFocus() {
		// Focus always goes to the left grid; before the view exists this throws
		// NullPointerException.
		return partitionViewer.getControl().setFocus();
	}

	/**
	 * @see org.zendarex.develop.plugin.swt.composites.info.InfoComposite#createInfoControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createInfoControl(Composite parent) {
		
	}
}
