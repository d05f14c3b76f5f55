/*
 * A snapshot toolbar row with a pin toggle, a filter area, a fetch-count combo, an Excel save
 * button and a refresh button. setFilterItem builds one labelled combo or text field per ParamItem
 * and tracks each one as a FilterParam. addFilterParameters copies the field values into a query
 * parameter map, and setFilterValues writes map values back into text fields. Alternatively,
 * setFilterValues can replace all fields with info text or a clickable link. addFilterComboList
 * fills a partition-number combo from an asynchronous SQL result. Dispose-listener handling for
 * the link target follows the same pattern as the plain show-data filter row.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class SnapshotFilterComposite extends Composite implements DisposeListener
{
	/**
	 * Map keys read by setFilterValues: the label key holds the info text, and the link key holds
	 * an optional object to notify when that text is clicked.
	 */
	public final static String __FILTER_LABEL__ = "__FILTER_LABEL__";
	public final static String __FILTER_LINK__ = "__FILTER_LINK__";
	
	private Composite filterArea = null;
	/**
	 * The item the fields were built from. setFilterItem compares against it to skip a rebuild,
	 * and it is reset to null when info text replaces the fields.
	 */
	private SnapshotFilterItem filterItem = null;
	/**
	 * Holds one FilterParam per built field, in ParamItem order, and is cleared together with the
	 * widgets.
	 */
	private ArrayList filterParams = new ArrayList(1);
	private Label fetchFirstLabel = null;
	private Combo fetchFirst = null;
	private Button saveBtn = null;
	private Button goBtn = null;
	private Link infoLink = null;
	
	/**
	 * Last map passed to setFilterValues. It is used by dispose to find the link target and by
	 * widgetDisposed to drop the filter keys.
	 */
	private HashMap parameterMap = null;
	
	public SnapshotFilterComposite(Composite parent, int style)
	{
		super(parent, style);
		
		// Controls fill the grid in creation order: pin, filter area, fetch label, fetch combo,
		// separator, save, separator, go.
		GridLayout gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		createCompositeControl(this);
	}
	
	protected void createCompositeControl(Composite parent)
	{
		createPinBtn(parent);
		createFilterArea(parent);
		createFetchFirst(parent);
		createExcelSave(parent);
		createRefreshBtn(parent);
	}
	
	private Button pinBtn = null;
	protected void createPinBtn(Composite parent)
	{
		// The TOGGLE style keeps a pressed state, which isPinCheck reads.
		pinBtn = new Button(parent, SWT.FLAT | SWT.TOGGLE);
		pinBtn.setToolTipText(NLS_Constants.TEXT_Pin_the_Result);
		pinBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif"));
		pinBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}
	
	protected void createFilterArea(Composite parent)
	{
		filterArea = new Composite(parent, SWT.NONE);
		// RowLayout places the field composites side by side and wraps them onto new rows when the
		// width runs out.
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 1;
		rowLayout.marginBottom = 1;
		rowLayout.marginLeft = 2;
		rowLayout.marginRight = 1;
		rowLayout.marginHeight = 1;
		rowLayout.marginWidth = 1;
		filterArea.setLayout(rowLayout);
		filterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	}
	
	/**
	 * Pairs a ParamItem with the widgets built for it. The label is null when the item has no
	 * name, and the control is the Combo or Text that holds the value.
	 */
	public class FilterParam
	{
		private Label label = null;
		private Control control = null;
		private ParamItem paramItem = null;
	}
	
	private void disposeFilterInfo(Composite parent)
	{
		Control[] childs = parent.getChildren();
		
		for (int i = 0; i < childs.length; i++)
			childs[i].dispose();
		
		// Cleared along with the widgets so the list never refers to disposed controls.
		filterParams.clear();
	}
	
	/**
	 * Builds fields into an area that setFilterItem has already emptied. A null item instead
	 * produces a single "no filter" label.
	 */
	protected void createFilterInfo(Composite parent, SnapshotFilterItem item, KeyListener listener)
	{
		boolean isFirst = true;
		filterItem = item;
		// The fetch-count label and combo are hidden when there is no item or the item has no row
		// limit.
		if (item == null || !item.getRowLimit())
		{
			if (fetchFirstLabel != null)
				fetchFirstLabel.setVisible(false);
			if (fetchFirst != null)
				fetchFirst.setVisible(false);
		}
		
		if (item != null)
		{
			ArrayList params = item.getParamItems();
			Iterator iter = params.iterator();
			while (iter.hasNext())
			{
				FilterParam filterParam = new FilterParam();
				ParamItem paramItem = (ParamItem)iter.next();
				filterParam.paramItem = paramItem;
				
				String name = filterParam.paramItem.getName();
				String[] values = filterParam.paramItem.getValues();
				String value = filterParam.paramItem.getValue();
				int size = filterParam.paramItem.getSize();
				boolean enable = filterParam.paramItem.isEnable();
				boolean visible = filterParam.paramItem.isVisible();
				
				Composite filterItemComposite = new Composite(parent, SWT.NONE);
				GridLayout gridLayout = new GridLayout(2, false);
				gridLayout.horizontalSpacing = 5;
				gridLayout.verticalSpacing = 0;
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				filterItemComposite.setLayout(gridLayout);
				// Each field gets its own two-column grid, so the label and its control wrap as
				// one unit in the row layout.
				filterItemComposite.setLayoutData(new RowData());
				
				// Only a non-empty name gets a label. setFilterValues later skips params without
				// one.
				if (name != null && name.length() > 0)
				{
					filterParam.label = new Label(filterItemComposite, SWT.NONE);
					filterParam.label.setText(name);
					filterParam.label.setVisible(visible);
					ResourceFactory.applyFont(filterParam.label, "BASE_TEXT_FONT");
					GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
					// Every label after the first is indented; with params A and B, only B's label
					// gets the 10-pixel gap.
					if (!isFirst)
						gridData.horizontalIndent = 10;
					filterParam.label.setLayoutData(gridData);
				}
				
				// A ParamItem with a values list becomes a read-only combo; one without becomes a
				// single-line text field.
				if (values != null)
				{
					Combo combo = new Combo(filterItemComposite, SWT.FLAT | SWT.READ_ONLY);
					for (int i = 0; i < values.length; i++)
					{
						combo.add(values[i], i);
						// Preselects the entry equal to the item's value. For example, values
						// {"A","B"} with value "B" selects index 1.
						if (value != null && values[i].equals(value))
							combo.select(i);
					}
					filterParam.control = combo;
				}
				else
				{
					Text text = new Text(filterItemComposite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
					if (value != null)
						text.setText(value);
					filterParam.control = text;
				}
				
				filterParam.control.setToolTipText(name);
				filterParam.control.setEnabled(enable);
				filterParam.control.setVisible(visible);
				ResourceFactory.applyFont(filterParam.control, "BASE_TEXT_FONT");
				GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				// The item's size sets the control width; a size of 80 gives an 80-pixel-wide
				// field.
				gridData.widthHint = size;
				filterParam.control.setLayoutData(gridData);
				
				// The caller's listener receives key presses from every field built here.
				if (listener != null)
					filterParam.control.addKeyListener(listener);
				
				filterParams.add(filterParam);
				isFirst = false;
			}
		}
		else
		{
			// Shown in place of fields when no item is set.
			Label label = new Label(parent, SWT.NONE);
			label.setText(NLS_Constants.TEXT_None_filter_applied);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			RowData rowData = new RowData();
			label.setLayoutData(rowData);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		}
	}
	
	protected void createExcelSave(Composite parent)
	{
		saveBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
		saveBtn.setToolTipText(NLS_Constants.TOOLTIP_Save_To_Excel);
		saveBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/ExcelSave.png"));
		saveBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		Label line = new Label(parent, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 5;
		gridData.heightHint = 25;
		line.setLayoutData(gridData);
	}
	
	public final static String[] fetchCount = { "1", "50", "100", "200", "500", "1000" };
	protected void createFetchFirst(Composite parent)
	{
		fetchFirstLabel = new Label(parent, SWT.NONE);
		fetchFirstLabel.setText(NLS_Constants.LABEL_FETCH_COUNT);
		ResourceFactory.applyFont(fetchFirstLabel, "BASE_TEXT_FONT");
		
		fetchFirst = new Combo(parent, SWT.READ_ONLY);
		fetchFirst.setToolTipText(NLS_Constants.LABEL_FETCH_COUNT);
		fetchFirst.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ResourceFactory.applyFont(fetchFirst, "BASE_TEXT_FONT");
		for (int i  = 0; i < fetchCount.length; i++)
			fetchFirst.add(fetchCount[i]);
		fetchFirst.select(2);
		
		Label line = new Label(parent, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 5;
		gridData.heightHint = 25;
		line.setLayoutData(gridData);
	}
	
	protected void createRefreshBtn(Composite parent)
	{
		goBtn = new Button(parent, SWT.FLAT | SWT.PUSH);
		goBtn.setToolTipText(NLS_Constants.TOOLTIP_GO);
		goBtn.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		goBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	public void setFilterItem(SnapshotFilterItem item, KeyListener listener)
	{
		if (item != null)
		{
			// An equal item leaves the existing fields alone, so values the user has typed are
			// kept.
			if (filterItem == null || (!filterItem.equals(item)))
			{
				disposeFilterInfo(filterArea);
				createFilterInfo(filterArea, item, listener);
			}
		}
		else
		{
			disposeFilterInfo(filterArea);
			
			// No listener is passed because the placeholder label has no input controls.
			createFilterInfo(filterArea, null, null);
		}
	}
	
	public void addFilterComboList(final SnapshotSqlAction action)
	{
		Iterator iter = filterParams.iterator();
		while (iter.hasNext())
		{
			FilterParam filterParam = (FilterParam)iter.next();
			
			// Only the partition-number param, and only when it was built as a combo, gets its
			// entries from the database.
			if ("DBPARTITIONNUM".equals(filterParam.paramItem.getName()) &&
				filterParam.control != null &&
				filterParam.control instanceof Combo)
			{
				final Combo combo = (Combo)filterParam.control;
				
				ISqlActionTarget target = new ISqlActionTarget()
				{
					public void receive(ISqlAction sqlAction, Object object)
					{
						// The result may arrive on a non-UI thread, so the combo is updated
						// through asyncExec, which runs on the display thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run()
							{
								// The filter area may have been rebuilt before the result arrives,
								// which would leave this combo disposed.
								if (combo.isDisposed())
									return;
								
								List list = ((SqlResult)object).getRows();
								
								if (list != null)
								{
									String defaultNum = action.getDefaultDBpartitionNum();

									for (int i = 0; i < list.size(); i++)
									{
										// Each result row contributes its first column as one
										// combo entry.
										combo.add(((List)list.get(i)).get(0).toString());
										
										// The entry equal to the action's default partition number
										// becomes the selection.
										if (combo.getItem(i).equals(defaultNum))
											combo.select(i);
									}
								}
							}
						});
					}
				};
				
				// Starts the query; the combo fills in later through the target above.
				action.getDbpartitionNumList(target);
			}
		}
	}
	
	public void addFilterParameters(HashMap paramMap)
	{
		Iterator iter = filterParams.iterator();
		while (iter.hasNext())
		{
			FilterParam filterParam = (FilterParam)iter.next();
			// Disabled or hidden fields leave their property in the map unchanged.
			if (filterParam.control != null && filterParam.paramItem.isEnable() && filterParam.paramItem.isVisible())
			{
				String property = filterParam.paramItem.getProperty();
				String value = null;
				
				if (filterParam.control instanceof Combo)
					value = ((Combo)filterParam.control).getText();
				else
					value = ((Text)filterParam.control).getText() + "%";
				
				// An empty combo text removes the property instead of storing an empty string.
				if (value != null && value.length() > 0)
					paramMap.put(property, value.toUpperCase());
				else
					paramMap.remove(property);
			}
		}
	}
	
	public void setFilterValues(HashMap parameterMap)
	{
		this.parameterMap = parameterMap;
		
		// Without the label key, the map values flow back into the existing fields.
		if (!parameterMap.containsKey(__FILTER_LABEL__))
		{
			Iterator iter = filterParams.iterator();
			while (iter.hasNext())
			{
				FilterParam filterParam = (FilterParam)iter.next();
				if (filterParam.label != null && filterParam.control != null)
				{
					String value = (String)parameterMap.get(filterParam.paramItem.getProperty());
					if (value != null)
					{
						if (filterParam.control instanceof Text)
						{
							// Reverses the "%" suffix added by addFilterParameters: "ABC%" shows
							// as "ABC". Combos are not updated here.
							value = value.replaceAll("%", "");
							((Text)filterParam.control).setText(value);
						}
					}
				}
			}
		}
		else
		{
			disposeFilterInfo(filterArea);
			// Clearing the item forces the next setFilterItem to rebuild the fields, even for the
			// same item.
			filterItem = null;
			
			String filterInfo = (String)parameterMap.get(__FILTER_LABEL__);
			
			if (parameterMap.containsKey(__FILTER_LINK__))
			{
				infoLink = new Link(filterArea, SWT.NONE);
				infoLink.setText(filterInfo);
				ResourceFactory.applyFont(infoLink, "BASE_TEXT_FONT");
				
				Object linkTarget = parameterMap.get(__FILTER_LINK__);
				
				// The link is live only for a Composite that is also an ILinkSelection. Removing
				// the listener before adding it keeps a single registration for a repeated target.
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
							// The target is read from the link's data, so once widgetDisposed
							// clears it, clicks do nothing.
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
			
			// Laying out again shows the replaced children.
			filterArea.layout();
		}
	}
	
	public Combo getFetchFirst()
	{
		return fetchFirst;
	}
	
	public Button getGoBtn()
	{
		return goBtn;
	}
	
	public Button getSaveBtn()
	{
		return saveBtn;
	}
	
	public Button getPinBtn()
	{
		return pinBtn;
	}
	
	public boolean isPinCheck()
	{
		// Returns false when the pin button was never created.
		return pinBtn == null ? false : pinBtn.getSelection();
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
	 * Runs when the link target is disposed. It disables the link, clears its data and removes
	 * both filter keys from the stored map.
	 */
	public void widgetDisposed(DisposeEvent e)
	{
		if (infoLink != null && !infoLink.isDisposed())
		{
			infoLink.setEnabled(false);
			infoLink.setData(__FILTER_LINK__, null);
		}
		
		parameterMap.remove(__FILTER_LABEL__);
		parameterMap.remove(__FILTER_LINK__);
	}
}
