/*
 * A toolbar row above a data view: a where-clause button, a stretching filter area, a fetch-count
 * combo and a refresh button, laid out left to right. Callers take the buttons and the combo
 * through the getters and attach their own listeners. setFilterValues fills the filter area from a
 * map, as plain text or as a clickable link. When the link target is a composite, this composite
 * registers as its dispose listener, so the link is disabled and the map keys are dropped once the
 * target goes away. dispose removes that registration again.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ShowDataFilterComposite extends Composite implements DisposeListener
{
	/**
	 * Keys looked up in the map given to setFilterValues: the label key carries the text to show,
	 * and the link key carries an optional object to notify when that text is clicked.
	 */
	public final static String __FILTER_LABEL__ = "__FILTER_LABEL__";
	public final static String __FILTER_LINK__ = "__FILTER_LINK__";
	
	private Composite filterArea = null;
	private Button whereClauseBtn = null;
	private Combo fetchFirst = null;
	private Button goBtn = null;
	private Link infoLink = null;
	
	/**
	 * Last map passed to setFilterValues. dispose uses it to find the link target, and
	 * widgetDisposed removes both filter keys from it.
	 */
	private HashMap parameterMap = null;
	
	public ShowDataFilterComposite(Composite parent, int style)
	{
		super(parent, style);
		
		// Five columns hold the where button, filter area, fetch label, fetch combo and go button,
		// so all five sit in a single row.
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 1;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		this.setLayout(gridLayout);
		
		createCompositeControl(this);
	}
	
	protected void createCompositeControl(Composite parent)
	{
		createWhereClauseBtn(parent);
		createFilterArea(parent);
		createFetchFirst(parent);
		createRefreshBtn(parent);
	}
	
	protected void createWhereClauseBtn(Composite parent)
	{
		whereClauseBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
		whereClauseBtn.setText(NLS_Constants.LABEL_WHERE_CLAUSE);
		whereClauseBtn.setToolTipText(NLS_Constants.LABEL_WHERE_CLAUSE);
		whereClauseBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	protected void createFilterArea(Composite parent)
	{
		filterArea = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 1;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		filterArea.setLayout(gridLayout);
		// Grabbing extra width lets the filter area stretch between the where button and the fetch
		// controls.
		filterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	}
	
	public final static String[] fetchCount = { "1", "50", "100", "200", "500", "1000" };
	protected void createFetchFirst(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(NLS_Constants.LABEL_FETCH_COUNT);
		
		fetchFirst = new Combo(parent, SWT.READ_ONLY);
		fetchFirst.setToolTipText(NLS_Constants.LABEL_FETCH_COUNT);
		fetchFirst.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		for (int i  = 0; i < fetchCount.length; i++)
			fetchFirst.add(fetchCount[i]);
		// Index 2 of fetchCount, so the combo starts at "100".
		fetchFirst.select(2);
	}
	
	protected void createRefreshBtn(Composite parent)
	{
		goBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
		goBtn.setToolTipText(NLS_Constants.TOOLTIP_GO);
		goBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		goBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	/**
	 * Every child is disposed so the new text or link replaces the previous one instead of sitting
	 * beside it.
	 */
	private void disposeFilterInfo(Composite parent)
	{
		Control[] childs = parent.getChildren();
		
		for (int i = 0; i < childs.length; i++)
			childs[i].dispose();
	}
	
	public void setFilterValues(HashMap parameterMap)
	{
		this.parameterMap = parameterMap;
		
		// Without the label key the map is only stored, and the current filter info stays on
		// screen unchanged.
		if (parameterMap.containsKey(__FILTER_LABEL__))
		{
			disposeFilterInfo(filterArea);
			
			String filterInfo = (String)parameterMap.get(__FILTER_LABEL__);
			
			if (parameterMap.containsKey(__FILTER_LINK__))
			{
				infoLink = new Link(filterArea, SWT.NONE);
				infoLink.setText(filterInfo);
				ResourceFactory.applyFont(infoLink, "BASE_TEXT_FONT");
				
				Object linkTarget = parameterMap.get(__FILTER_LINK__);
				
				// The link is live only for a target that is both a Composite and an
				// ILinkSelection; any other value leaves the text shown but disabled. Removing the
				// listener before adding it keeps a single registration when the same target
				// arrives twice.
				if (linkTarget != null && linkTarget instanceof Composite && linkTarget instanceof ILinkSelection)
				{
					((Composite)linkTarget).removeDisposeListener(this);
					((Composite)linkTarget).addDisposeListener(this);
					infoLink.setEnabled(true);
					infoLink.setData(__FILTER_LINK__, linkTarget);
					infoLink.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e)
						{
							super.widgetSelected(e);
							// The target is read back from the link's data rather than captured,
							// so once widgetDisposed clears that data, later clicks reach nothing.
							Object obj = ((Link)e.getSource()).getData(__FILTER_LINK__);
							if (obj != null && obj instanceof ILinkSelection)
								((ILinkSelection)obj).linkSelection(e);
						}
					});
				}
				else
					infoLink.setEnabled(false);
			}
			else
			{
				CLabel infoLabel = new CLabel(filterArea, SWT.SHADOW_NONE);
				infoLabel.setText(filterInfo);
			}
			
			// The area's children were replaced after the last layout, so it must be laid out
			// again to show them.
			filterArea.layout();
		}
	}
	
	public Button getGoBtn()
	{
		return goBtn;
	}
	
	public Button getWhereClauseBtn()
	{
		return whereClauseBtn;
	}

	public Combo getFetchFirst()
	{
		return fetchFirst;
	}
	
	/**
	 * Replaces only the reference that getFetchFirst returns; the combo built in createFetchFirst
	 * stays in this composite.
	 */
	public void setFetchFirst(Combo fetchFirst)
	{
		this.fetchFirst = fetchFirst;
	}
	
	public void dispose()
	{
		super.dispose();
		
		if (parameterMap != null)
		{
			Object linkTarget = parameterMap.get(__FILTER_LINK__);
			// A disposed target is skipped, because SWT rejects listener changes on a disposed
			// widget.
			if (linkTarget != null && linkTarget instanceof Composite && linkTarget instanceof ILinkSelection && (!((Composite)linkTarget).isDisposed()))
			{
				((Composite)linkTarget).removeDisposeListener(this);
			}
		}
	}

	/**
	 * Runs when the link target is disposed. The link is disabled and unhooked, and both keys are
	 * removed from the stored map so it no longer points at the dead target.
	 */
	public void widgetDisposed(DisposeEvent e)
	{
		if (infoLink != null && !infoLink.isDisposed())
		{
			infoLink.setEnabled(false);
			infoLink.setData(__FILTER_LINK__, null);
		}
		
		if (parameterMap != null)
		{
			parameterMap.remove(__FILTER_LABEL__);
			parameterMap.remove(__FILTER_LINK__);
		}
	}
}
