/*
 * Keeps the drop adapter that the navigator viewer creates and exposes it to callers;
 * getDropAdapter returns null until createDropAdapter has run.
 */
package org.zendarex.angelus.product.functions.sqlBrowser;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonViewer;

public class DropAdapterViewer extends CommonViewer 
{
    private CommonDropAdapter dropAdapter;

    public DropAdapterViewer(String id, Composite parent, int style)
    {
        super(id, parent, style);
    }
    
    @Override
    protected CommonDropAdapter createDropAdapter()
    {
        // Stores the adapter built by the superclass so getDropAdapter hands out that same
        // instance.
        dropAdapter = super.createDropAdapter();
        return this.dropAdapter;
    }
    
    public CommonDropAdapter getDropAdapter()
    {
        return this.dropAdapter;
    }
}
