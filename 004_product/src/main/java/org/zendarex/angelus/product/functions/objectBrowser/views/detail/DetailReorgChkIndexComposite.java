/*
 * Builds the index reorganization check panel: a result table plus an expandable info section that
 * lists the F4–F6 thresholds with their descriptions. The constructor picks a Nebula grid viewer
 * or a DSNatTable from the theme's table mode. createViewControl, getViewer and setFocus branch on
 * that same flag, so an instance holds only one of viewer and xmNatTable. The parent must be a
 * ScrolledComposite, whose minimum size is recomputed whenever the info section expands or
 * collapses.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.swt.composites.info.InfoComposite;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;

public class DetailReorgChkIndexComposite extends InfoComposite {

	/**
	 * Created only in grid mode; stays null when the NatTable is used.
	 */
	private GridTableViewer	viewer;
	/**
	 * Created only in NatTable mode; stays null in grid mode.
	 */
	private DSNatTable	xmNatTable;
	/**
	 * The parent, kept so the expansion listener can resize its scrollable area.
	 */
	private ScrolledComposite scrollCp = null;
	/**
	 * Reference to this instance, used by the anonymous expansion listener.
	 */
	private DetailReorgChkIndexComposite self = null;
	/**
	 * Set once in the constructor, then read to choose which table to build, return and focus.
	 */
	private boolean isUsedNatTable = true;
	
	public DetailReorgChkIndexComposite(Composite parent, int style) {
		// The mode flag and scrollCp are assigned after this call but before init(), so only code
		// run from init() onward can rely on them.
		super(parent, style, true);

		// table mode -1 means the plain grid is used instead of the NatTable
		if(ThemeManager.getInstance().getTableMode()==-1) {
			isUsedNatTable = false;
		} else {
			isUsedNatTable = true;
		}
		
		//레이아웃 설정
		GridLayout gridLayout = new GridLayout(1,true);
		// Zero spacing and margins let the single column fill the parent edge to edge.
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Throws ClassCastException if the parent is not a ScrolledComposite, so callers must pass
		// one.
		this.scrollCp = (ScrolledComposite)parent;
		self = this;
		init();
	}

	/**
	 * @see org.zendarex.develop.plugin.swt.composites.info.InfoComposite#createViewControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createViewControl(Composite parent) {
		if (!isUsedNatTable) {
			// Grid mode builds a multi-select table with both scrollbars and registers it with the
			// style manager so shared styles reach it.
			viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
	
			viewer.getGrid().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			viewer.getGrid().setCellSelectionEnabled(true);
			viewer.getGrid().setLinesVisible(true);
			viewer.getGrid().setHeaderVisible(true);
			viewer.getGrid().addKeyListener(new AdminGridKeyListener());
			
			ResourceFactory.applyGridColor(viewer.getGrid());
		}else {
			// NatTable mode themes and registers the table, and gives its display converter the
			// user's KEY_DATE_TIME_FORMAT timestamp format before configure() is called.
			xmNatTable = new DSNatTable(parent, false, 18);
			xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			xmNatTable.applyTheme();
			final OptionsInstance optionsInstance = OptionsInstance.getInstance();
			optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
			
			DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
			displayConverter.setTimestampFormat((String)optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
			
			xmNatTable.configure();
		}
	}
	

	/**
	 * @return the grid viewer or the NatTable, depending on the table mode
	 */
	public Object getViewer() {
		// Callers must check whether the result is a GridTableViewer or a DSNatTable before they
		// use it.
		if (!isUsedNatTable) {
			return viewer;
		}else {
			return xmNatTable;
		}
	}
	
	/**
	 * 뷰어에 컨텐트 설정
	 * @param provider
	 */
	public void setTreeViewerContentProvider(IContentProvider provider) {
		// Works only in grid mode; in NatTable mode viewer is null and this throws
		// NullPointerException.
		viewer.setContentProvider(provider);
	}
	
	/**
	 * 뷰어에 라벨프로바이더 설정
	 * @param provider
	 */
	public void setTreeViewerLabelProvider(ILabelProvider provider) {
		// Grid mode only, for the same reason as the content provider setter.
		viewer.setLabelProvider(provider);
	}

	@Override
	public boolean setFocus() {
		if (!isUsedNatTable) {
			return viewer.getControl().setFocus();
		}else {
			// In NatTable mode focus goes to the inner NatTable control, not to the DSNatTable
			// wrapper.
			return xmNatTable.getNatTable().setFocus();
		}
	}

	/**
	 * @see org.zendarex.develop.plugin.swt.composites.info.InfoComposite#createInfoControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createInfoControl(Composite parent) {
		// Two columns pair each threshold on the left with its description on the right, for
		// example "F4 : cluster ratio(%) > 80". These thresholds are display text only and nothing
		// here evaluates them.
		parent.setLayout(new GridLayout(2, false));
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setBackground(this.section.getBackground());
		
		Label label = null;
		label = formToolKit.createLabel(parent, "F4 : "+NLS_Constants.TEXT_ClusterRatio+"(%) > 80");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label = formToolKit.createLabel(parent, NLS_Constants.TEXT_IndexReorgClusterRatioDesc);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		label = formToolKit.createLabel(parent, "F5 : "+NLS_Constants.LABEL_USED_SPACE+"(%) > 50");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label = formToolKit.createLabel(parent, NLS_Constants.TEXT_IndexReorgUsedSpaceDesc);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		label = formToolKit.createLabel(parent, "F6 : "+NLS_Constants.TEXT_Balance+" < 100");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label = formToolKit.createLabel(parent, NLS_Constants.TEXT_IndexReorgBalanceDesc);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.setExpandItemTitle(-1, NLS_Constants.TEXT_IndexReorgDesc);
		
		this.section.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}
			
			public void expansionStateChanged(ExpansionEvent e) {
				// Recomputing the preferred size after an expand or collapse lets the
				// ScrolledComposite scroll over the new height, instead of keeping the old
				// minimum.
				scrollCp.setMinSize(self.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
	}
}
