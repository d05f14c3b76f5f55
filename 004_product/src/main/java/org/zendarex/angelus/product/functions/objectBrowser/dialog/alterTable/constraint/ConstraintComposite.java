/*
 * Puts the constraint editing into a tab folder with an ADD tab built from AddConstraintComposite
 * and a DROP tab built from DropConstraintComposite. Tabs are created in that order and ADD is
 * selected first. toString returns the fragment of whichever tab is selected by calling toString
 * on that tab's control. Each tab item disposes its control when the item itself is disposed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.constraint;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConstraintComposite extends Composite
{
	private static final String ADD_STRING = "ADD";
	private static final String DROP_STRING = "DROP";
	
	/**
	 * Assigned in createComposite during construction; toString reads its selection.
	 */
	private CTabFolder tabFolder = null;
	
	public ConstraintComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	    this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    this.createComposite(this);
	}
	
	private void createComposite(Composite parent)
	{
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		this.tabFolder = new CTabFolder(parent, SWT.TOP | SWT.BORDER | SWT.FLAT);
		this.tabFolder.setTabHeight(20);
		this.tabFolder.setSimple(false);
		this.tabFolder.setTabHeight(20);
		this.tabFolder.setLayoutData(data);
		ResourceFactory.applyThemeTabfolderColor(this.tabFolder);
		ResourceFactory.applyFont(this.tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		this.createAddComposite(this.tabFolder);
		this.createDropComposite(this.tabFolder);
		// Index 0 is the ADD tab because it is created first. toString relies on a tab always
		// being selected, and this call ensures one is selected from the start.
		this.tabFolder.setSelection(0);
	}
	
	private void createAddComposite(CTabFolder parent)
	{
		Composite composite = new AddConstraintComposite(parent);
		
		CTabItem tabItem = this.createTabItem(parent, composite);
		tabItem.setText(ADD_STRING);
	    tabItem.setToolTipText(ADD_STRING);
	}
	
	private void createDropComposite(CTabFolder parent)
	{
		Composite composite = new DropConstraintComposite(parent);
		
		CTabItem tabItem = this.createTabItem(parent, composite);
		tabItem.setText(DROP_STRING);
	    tabItem.setToolTipText(DROP_STRING);
	}
	
	/**
	 * The control must already be a child of the folder, as both callers create it with the folder
	 * as parent, before it can be set on the item.
	 */
	private CTabItem createTabItem(CTabFolder parent, Control control)
	{
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Dispose the tab's content together with the tab item
		tabItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				// The control may already be disposed, for example when the whole folder is torn
				// down, so the check avoids disposing it a second time.
				if(control != null && !control.isDisposed())
				{
					control.dispose();
				}
			}
		});
		tabItem.setControl(control);
		
		return tabItem;
	}
	
	public String toString()
	{
		CTabItem selectionTabFolder = this.tabFolder.getSelection();
		
		return selectionTabFolder.getControl().toString();
	}
}
