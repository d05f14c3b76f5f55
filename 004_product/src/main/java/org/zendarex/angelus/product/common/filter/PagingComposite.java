/*
 * A paging bar widget: a five-column row with a reset button, an info area showing the current
 * filter text, a page size label and read-only combo, and a refresh button. Callers fetch the
 * buttons and combo through getters to attach their own listeners. setFilterValues rebuilds the
 * info area as either a plain label or a link whose clicks are forwarded to a linked control. This
 * object listens for that control's disposal, then disables the link and removes both filter
 * entries from the caller's map; its own dispose detaches that listener.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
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

public class PagingComposite extends Composite implements DisposeListener
{
    /**
     * Map key whose String value is the text shown in the info area; setFilterValues only rebuilds
     * the display when this key is present.
     */
    public static final String LABEL_KEY = "__FILTER_LABEL__";

    /**
     * Map key whose presence makes the info area use a Link instead of a CLabel; its value is the
     * click target, and the same key holds that target in the link's data.
     */
    public static final String LINK_KEY = "__FILTER_LINK__";

    /**
     * フィルター領域
     */
    private Composite infoArea = null;

    private Button resetBtn = null;

    private Combo pageSizeCombo = null;

    private Button refreshBtn = null;

    private Link infoLink = null;

    /**
     * The caller's map, kept by reference, so the removals in widgetDisposed change the caller's
     * copy too.
     */
    private HashMap filterValues = null;

    /**
     * Combo entries in display order; index 2, "100", is selected by default.
     */
    public static final String[] PAGE_SIZES = { "1", "50", "100", "200",
            "500", "1000" };

    public PagingComposite(Composite parent, int style)
    {
        super(parent, style);
        // Five columns, one per control created in createControls: reset button, info area, page
        // size label, combo, refresh button.
        GridLayout gl = new GridLayout(5, false);
        gl.horizontalSpacing = 5;
        gl.verticalSpacing = 1;
        gl.marginTop = 1;
        gl.marginBottom = 1;
        gl.marginLeft = 2;
        gl.marginRight = 1;
        gl.marginHeight = 1;
        gl.marginWidth = 1;
        this.setLayout(gl);
        createControls(this);
    }

    protected void createControls(Composite parent)
    {
        // Call order fixes each control's column position.
        createResetBtn(parent);
        createResultArea(parent);
        createPageSizeCombo(parent);
        createRefreshBtn(parent);
    }

    protected void createResetBtn(Composite parent)
    {
        resetBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
        resetBtn.setText(Messages2.resetBtnText);
        resetBtn.setToolTipText(Messages2.resetBtnText);
        resetBtn.setLayoutData(new GridData(SWT.END,
                SWT.CENTER, false, false));
    }

    protected void createResultArea(Composite parent)
    {
        infoArea = new Composite(parent, SWT.NONE);
        // Own grid for the filter controls that setFilterValues puts here; this area is the only
        // control that grabs spare horizontal space.
        GridLayout gl = new GridLayout(5, false);
        gl.horizontalSpacing = 1;
        gl.verticalSpacing = 1;
        gl.marginTop = 1;
        gl.marginBottom = 1;
        gl.marginLeft = 2;
        gl.marginRight = 1;
        gl.marginHeight = 1;
        gl.marginWidth = 1;
        infoArea.setLayout(gl);
        infoArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                true, true));
    }

    protected void createPageSizeCombo(Composite parent)
    {
        Label pageSizeLbl = new Label(parent, SWT.NONE);
        pageSizeLbl.setText(Messages2.pageSizeLabel);

        pageSizeCombo = new Combo(parent, SWT.READ_ONLY);
        pageSizeCombo.setToolTipText(Messages2.pageSizeLabel);
        pageSizeCombo.setLayoutData(new GridData(SWT.END,
                SWT.CENTER, false, false));
        for (int i = 0; i < PAGE_SIZES.length; i++)
        {
            pageSizeCombo.add(PAGE_SIZES[i]);
        }
        // Selects "100", the third entry of PAGE_SIZES.
        pageSizeCombo.select(2);
    }

    protected void createRefreshBtn(Composite parent)
    {
        refreshBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
        refreshBtn.setToolTipText(Messages2.pagingRefreshTooltip);
        refreshBtn.setImage(WorkbenchManager.getInstance().loadImage(
                "icons/angelus/major/Refresh_16.png"));
        refreshBtn.setLayoutData(new GridData(SWT.END,
                SWT.CENTER, false, false));
    }

    /**
     * Disposes every child so the previous filter display is gone before a new one is built.
     */
    private void clearChildren(Composite resultArea)
    {
        Control[] controls = resultArea.getChildren();
        for (int i = 0; i < controls.length; i++)
        {
            controls[i].dispose();
        }
    }

    /**
     * filterValues must not be null, as containsKey is called at once. Without LABEL_KEY the map
     * is still stored but the info area keeps its old content.
     */
    public void setFilterValues(HashMap filterValues)
    {
        this.filterValues = filterValues;
        if (filterValues.containsKey(LABEL_KEY))
        {
            // 清掉filterArea的Child
            clearChildren(this.infoArea);
            // Create the first child(filter info)
            String filterLabelValue = (String) filterValues.get(LABEL_KEY);
            if (filterValues.containsKey(LINK_KEY))
            {
                // Link renders anchor markup in the label text as clickable parts.
                infoLink = new Link(infoArea, SWT.NONE);
                infoLink.setText(filterLabelValue);
                ResourceFactory
                        .applyFont(infoLink, "BASE_TEXT_FONT");
                Object o = filterValues.get(LINK_KEY);
                // Only a value that is both a Composite and an ILinkSelection enables the link.
                // Removing the listener before adding it keeps repeated calls with the same target
                // from registering this object twice.
                if (o != null && o instanceof Composite
                        && o instanceof ILinkSelection)
                {
                    ((Composite) o).removeDisposeListener(this);
                    ((Composite) o).addDisposeListener(this);
                    infoLink.setEnabled(true);
                    // The target is read from the link's data at click time, so clearing it in
                    // widgetDisposed makes later clicks do nothing.
                    infoLink.setData(LINK_KEY, o);
                    infoLink.addSelectionListener(new SelectionAdapter()
                    {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            super.widgetSelected(e);
                            Object o = ((Link) e.getSource()).getData(LINK_KEY);
                            if (o != null && o instanceof ILinkSelection)
                            {
                                ((ILinkSelection) o).linkSelection(e);
                            }
                        }
                    });
                }
                else
                {
                    // The key is present but its value is null or of another type, so the link is
                    // shown but cannot be clicked.
                    infoLink.setEnabled(false);
                }
            }
            else
            {
                CLabel infoItem = new CLabel(infoArea, SWT.SHADOW_NONE);
                infoItem.setText(filterLabelValue);
            }
            // Needed because children were replaced after the area was first laid out.
            infoArea.layout();
        }
    }

    public Button getRefreshBtn()
    {
        return refreshBtn;
    }

    public Button getResetBtn()
    {
        return resetBtn;
    }

    public Combo getPageSizeCombo()
    {
        return pageSizeCombo;
    }

    /**
     * Replaces only the reference; the combo created in createPageSizeCombo stays in the layout.
     */
    public void setPageSizeCombo(Combo pageSizeCombo)
    {
        this.pageSizeCombo = pageSizeCombo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        // Detaches from the linked composite only while it is alive, since SWT throws when a
        // listener is removed from a disposed widget.
        if (filterValues != null)
        {
            Object linkObj = filterValues.get(LINK_KEY);
            if (linkObj != null && linkObj instanceof Composite
                    && linkObj instanceof ILinkSelection)
            {
                if (!((Composite) linkObj).isDisposed())
                {
                    ((Composite) linkObj).removeDisposeListener(this);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt
     * .events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent e)
    {
        // Runs when the linked composite is disposed: the link is disabled and its target cleared
        // so no call reaches a disposed control.
        if (infoLink != null && !infoLink.isDisposed())
        {
            infoLink.setEnabled(false);
            infoLink.setData(LINK_KEY, null);
        }
        if (filterValues != null)
        {
            // Dropping both keys means a later dispose finds no linked object to detach from.
            filterValues.remove(LABEL_KEY);
            filterValues.remove(LINK_KEY);
        }
    }
}
