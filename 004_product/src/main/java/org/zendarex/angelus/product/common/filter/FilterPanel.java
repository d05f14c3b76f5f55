/*
 * Builds a one-row toolbar panel holding a pin toggle, an area of filter input fields, a row-limit
 * selector, and export and refresh buttons. setFilter turns a SnapshotFilterItem's parameters into
 * label-plus-combo or label-plus-text fields and records them in items. collectParamValues reads
 * those fields into a map of query parameters. applyParamValues writes a map back into the fields,
 * or, when the map carries FILTER_LABEL, replaces the fields with a label or link. A link's source
 * composite is watched through this panel's dispose listener, which strips the label and link keys
 * from the stored map when that source is disposed.
 */
package org.zendarex.angelus.product.common.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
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

/**
 * Acts as a DisposeListener only for the link-source composite registered in applyParamValues.
 */
public class FilterPanel extends Composite implements DisposeListener {
	/**
	 * FILTER_LABEL Filter label name.
	 */
	public static final String FILTER_LABEL = "__FILTER_LABEL__";
	
	/**
	 * FILTER_LINK Filter link name.
	 */
	public static final String FILTER_LINK = "__FILTER_LINK__";
	
	/**
	 * PAGE_SIZES result page sizes.
	 */
	public static final String[] PAGE_SIZES = {"1", "50", "100", "200", "500", "1000"};
		
	/**
	 * FilterItem filter item.
	 */
	public class FilterItem {
		/**
		 * Stays null when the parameter has no name, so applyParamValues skips such items.
		 */
		private Label label = null;
		/**
		 * A read-only Combo when the parameter lists values, otherwise a Text.
		 */
		private Control control = null;
		private ParamItem item = null; 
	}

	private Composite filterArea = null;
	/**
	 * Last filter built; setFilter compares against it to skip rebuilding an equal filter, and
	 * applyParamValues sets it to null.
	 */
	private SnapshotFilterItem filter = null;
	/**
	 * FilterItem entries in parameter order; emptied whenever the filter area's children are
	 * disposed.
	 */
	private ArrayList items = new ArrayList(1);
	private Label limitLabel = null;
	private Combo limitCombo = null;
	private Button exportButton = null;
	private Button refreshButton = null;
	private Link filterLink = null;
	/**
	 * The map last passed to applyParamValues, held by reference; dispose reads the link source
	 * from it and widgetDisposed removes keys from it.
	 */
	private HashMap filterValues = null;
	
	private Button pinButton = null;

	/**
	 * @param parent the parent composite
	 * @param style the control style
	 */
	public FilterPanel(final Composite parent, final int style) {
		super(parent, style);
		// Nine columns leave room for the eight controls the default build methods add, so they
		// lie in one row.
		GridLayout layout = new GridLayout(9, false);
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 0;
		this.setLayout(layout);
		
		buildControls(this);
	}
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildControls(final Composite parent) {
		// The call order sets the left-to-right order of the grid cells.
		buildPinButton(parent);
		buildFilterArea(parent);
		buildLimitCombo(parent);
		buildExportButton(parent);
		buildRefreshButton(parent);
	}
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildPinButton(final Composite parent) {
		pinButton = new Button(parent, SWT.FLAT | SWT.TOGGLE);
		pinButton.setToolTipText(Messages2.PIN_TOOLTIP);
		pinButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/pinTabItem.gif"));
		pinButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}	
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildFilterArea(final Composite parent) {		
		// The only cell set to grab extra width, so the buttons keep their natural size; RowLayout
		// wraps fields onto new lines when space runs short.
		filterArea = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 2;
		layout.marginRight = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		filterArea.setLayout(layout);
		filterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	}
	
	/**
	 * @param parent the parent composite
	 */
	private void clearChildren(final Composite parent) {
		// Disposes every child, whether fields, labels or links, then drops the FilterItem records
		// so none points at a disposed widget.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		items.clear();		
	}
	 
	/**
	 * @param parent the parent composite
	 * @param filter the snapshot filter item
	 * @param l the key listener
	 */
	protected void buildParamFields(final Composite parent, final SnapshotFilterItem filter, final KeyListener l) {
		// Stored before building so setFilter can later detect an equal filter.
		this.filter = filter;
		// Only the first field's label skips the 10-pixel indent; first turns false after every
		// item, labeled or not.
		boolean first = true;
		// The limit controls are hidden without a row limit and shown again when the filter has one.
		if (filter == null || !filter.getRowLimit()) {
			if (limitLabel != null) {
				limitLabel.setVisible(false);
			}
			if (limitCombo != null) {
				limitCombo.setVisible(false);
			}
		} else {
			if (limitLabel != null) {
				limitLabel.setVisible(true);
			}
			if (limitCombo != null) {
				limitCombo.setVisible(true);
			}
		}
		if (filter != null) {
			Iterator it = filter.getParamItems().iterator();
			while (it.hasNext()) {
				FilterItem item = new FilterItem();
				item.item = (ParamItem)it.next();
				String labelName = item.item.getName();
				String[] values = item.item.getValues();
				String value = item.item.getValue();
				int pixel = item.item.getSize();
				boolean isEnable = item.item.isEnable();
				boolean isVisible = item.item.isVisible();
				
				// Each parameter gets its own two-column group, label then control, so RowLayout
				// wraps them as a unit.
				Composite g = new Composite(parent, SWT.NONE);
				GridLayout glayout = new GridLayout(2, false);
				glayout.horizontalSpacing = 5;
				glayout.verticalSpacing = 0;
				glayout.marginHeight = 0;
				glayout.marginWidth = 0;
				g.setLayout(glayout);
				g.setLayoutData(new RowData());
				
				// A null or empty name gives no label and leaves item.label null.
				if (labelName != null && labelName.length() > 0) {
					item.label = new Label(g, SWT.NONE);
					item.label.setText(labelName);
					item.label.setVisible(isVisible);
					ResourceFactory.applyFont(item.label, "BASE_TEXT_FONT");
					
					GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
					if (first == false) {
						data.horizontalIndent = 10;
					}
					item.label.setLayoutData(data);			
				}
								
				// When value matches several entries, the last match stays selected; with no match
				// nothing is selected.
				if (values != null) {
					Combo combo = new Combo(g, SWT.FLAT | SWT.READ_ONLY);
					for (int i = 0; i < values.length; i++) {
						combo.add(values[i], i);
						if (value != null && values[i].equals(value)) {
							combo.select(i);	
						}	
					}
					item.control = combo;
				} else {
					// Without a value list, a free-text field shows the current value, if any.
					Text text = new Text(g, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
					if (value != null) {
						text.setText(value);
					}
					item.control = text;	
				}
				item.control.setToolTipText(labelName);
				item.control.setEnabled(isEnable);
				item.control.setVisible(isVisible);
				ResourceFactory.applyFont(item.control, "BASE_TEXT_FONT");
				
				GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				// The parameter's size is the control width in pixels.
				data.widthHint = pixel;
				item.control.setLayoutData(data);
								
				// The same listener is added to every control.
				if (l != null) {		
					item.control.addKeyListener(l);	
				}
				
				items.add(item);
				
				first = false;
			}
		} else {
			// A null filter shows only the no-filter text and leaves items empty.
			Label label = new Label(parent, SWT.NONE);
			label.setText(Messages2.NO_FILTER_TEXT);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setLayoutData(new RowData());
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		}
	}
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildExportButton(final Composite parent) {
		exportButton = new Button(parent, SWT.FLAT | SWT.PUSH);
		exportButton.setToolTipText(Messages2.EXPORT_TOOLTIP);
		exportButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/ExcelSave.png"));
		exportButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		// A vertical separator, 5 by 25 pixels, after the button.
		Label label = new Label(parent, SWT.SEPARATOR);
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		data.widthHint = 5;
		data.heightHint = 25;
		label.setLayoutData(data);
	}
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildLimitCombo(final Composite parent) {
		// buildParamFields later shows or hides this label and the combo according to the filter's
		// row-limit flag.
		limitLabel = new Label(parent, SWT.NONE);
		limitLabel.setText(Messages2.ROW_LIMIT_TEXT);
		ResourceFactory.applyFont(limitLabel, "BASE_TEXT_FONT");
		
		limitCombo = new Combo(parent, SWT.READ_ONLY);
		limitCombo.setToolTipText(Messages2.ROW_LIMIT_TEXT);
		limitCombo.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));		
		ResourceFactory.applyFont(limitCombo, "BASE_TEXT_FONT");
				
		for (int i = 0; i < PAGE_SIZES.length; i++) {
			limitCombo.add(PAGE_SIZES[i]);
		}
		// Defaults to index 2, which is "100".
		limitCombo.select(2);
		
		Label label = new Label(parent, SWT.SEPARATOR);
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		data.widthHint = 5;
		data.heightHint = 25;
		label.setLayoutData(data);
	}
	
	/**
	 * @param parent the parent composite
	 */
	protected void buildRefreshButton(final Composite parent) {
		refreshButton = new Button(parent, SWT.FLAT | SWT.PUSH);
		refreshButton.setToolTipText(Messages2.REFRESH_TOOLTIP);
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));	
	}
	
	/**
	 * @param filter the snapshot filter item
	 * @param l the key listener
	 */
	public void setFilter(final SnapshotFilterItem filter, final KeyListener l) {
		// A non-null filter rebuilds the fields only when it differs, by equals, from the one
		// shown; an equal filter keeps the existing fields and the key listener passed earlier.
		if (filter != null) {
			if (this.filter != null && this.filter.equals(filter)) {
			} else {
				clearChildren(filterArea);
				buildParamFields(filterArea, filter, l);
			}	
		} else {
			// With no filter, the old fields are cleared, then a no-filter label is added.
			clearChildren(filterArea);	
			buildParamFields(filterArea, null, null);
		}
	}
	
	/**
	 * @param sqlAction the snapshot sql action
	 */
	public void fillDbPartitions(final SnapshotSqlAction sqlAction) {
		// Only items named DBPARTITIONNUM with a Combo control are filled, and the query result
		// arrives later through a callback.
		Iterator it = items.iterator();
		while (it.hasNext()) {
			final FilterItem item = (FilterItem)it.next();
			if ("DBPARTITIONNUM".equals(item.item.getName()) && item.control != null) {
				if (item.control instanceof Combo) {
					final Combo combo = (Combo)item.control;
					sqlAction.getDbpartitionNumList(new ISqlActionTarget() {
						public void receive(final ISqlAction action, final Object msg) {
							// The callback is moved onto the UI thread before it touches the
							// combo.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// The panel may be disposed by the time the result arrives, so
									// a disposed combo is left alone.
									if (combo.isDisposed()) {
										return;
									}
									List rows = ((SqlResult)msg).getRows();
									if (rows != null) {
										String defaultDBpartitionNum = sqlAction.getDefaultDBpartitionNum();
										for (int i = 0; i < rows.size(); i++) {
											List columns = (List)rows.get(i);
											// The first column of each row becomes the entry text.
											String partitionNum = columns.get(0).toString();
											combo.add(partitionNum);
											// With an initially empty combo, rows 0, 1, 2 and
											// default "1" select index 1.
											if (combo.getItem(i).equals(defaultDBpartitionNum)) {
												combo.select(i);	
											}
										}
									}
								}
							});
						}
					});
				}
			}
		}
	}
	
	/**
	 * @param values the parameter values
	 */
	public void collectParamValues(final HashMap values) {
		// Only enabled, visible fields are read; keys for other fields stay in values as they
		// were.
		Iterator it = items.iterator();
		while (it.hasNext()) {
			final FilterItem item = (FilterItem)it.next();
			if (item.control != null && item.item.isEnable() && item.item.isVisible()) {
				String property = item.item.getProperty();
				String val = null;
				if (item.control instanceof Combo) {
					val = ((Combo)item.control).getText();
				} else {
					// Text input becomes a prefix pattern: "abc" yields "ABC%" after upper-casing,
					// and empty text yields "%", so a Text field always puts its key.
					val = ((Text)item.control).getText() + "%";
				}
				// An empty combo text removes the property instead of storing an empty string.
				if (val != null && val.length() > 0) {
					values.put(property, val.toUpperCase());
				} else {
					values.remove(property);
				}
			}
		}
	}
	
	/**
	 * @param values the parameter values
	 */
	public void applyParamValues(final HashMap values) {
		// Kept so widgetDisposed and dispose can reach the link source and its keys.
		filterValues = values;
		// Without FILTER_LABEL, the values flow back into the existing fields.
		if (!values.containsKey(FILTER_LABEL)) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				FilterItem item = (FilterItem)it.next();
				// Only labeled Text fields are filled; combos and unlabeled fields keep their
				// current state.
				if (item.label != null && item.control != null) {
					String v = (String)values.get(item.item.getProperty());
					if (v != null && item.control instanceof Text) {
						// Every % is removed, so a stored "ABC%" shows as "ABC".
						v = v.replaceAll("%", "");
						((Text)item.control).setText(v);
					}
				}
			}
		} else {
			// This also empties items, so collectParamValues adds nothing afterwards. this.filter
			// is cleared, so a later setFilter with an equal filter rebuilds the fields.
			clearChildren(filterArea);
			this.filter = null;
			String label = (String)values.get(FILTER_LABEL);
			boolean hasLink = values.containsKey(FILTER_LINK);
			// A present FILTER_LINK key, even with a null value, gives a Link; otherwise a plain
			// CLabel shows the text.
			if (hasLink) {
				filterLink = new Link(filterArea, SWT.NONE);
				filterLink.setText(label);
				ResourceFactory.applyFont(filterLink, "BASE_TEXT_FONT");
				Object linkSelection = values.get(FILTER_LINK);
				// Only a Composite that is also an ILinkSelection can receive clicks, and removing
				// the listener before adding keeps one registration when the same source is
				// applied again; any other value leaves the link disabled.
				if (linkSelection != null && linkSelection instanceof Composite && linkSelection instanceof ILinkSelection) {
					((Composite)linkSelection).removeDisposeListener(this);
					((Composite)linkSelection).addDisposeListener(this);
					filterLink.setEnabled(true);
					// Storing the source on the Link lets the click handler read it at click time
					// and lets widgetDisposed clear it.
					filterLink.setData("__FILTER_LINK__", linkSelection);
					filterLink.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							super.widgetSelected(e);
							// Null here means the source was disposed, so the click does nothing.
							Object data = ((Link)e.getSource()).getData("__FILTER_LINK__");
							if (data != null && data instanceof ILinkSelection) {
								((ILinkSelection)data).linkSelection(e);
							}
						}
					});
				} else {
					filterLink.setEnabled(false);
				}
			} else {
				CLabel lbl = new CLabel(filterArea, SWT.SHADOW_NONE);
				lbl.setText(label);
			}
			// Lays out the area again so the new label or link is sized and shown.
			filterArea.layout();
		}
	}
	
	/**
	 * @return Returns the limitCombo.
	 */
	public Combo getLimitCombo() {
		return limitCombo;
	}
	
	/**
	 * @return Returns the refreshButton.
	 */
	public Button getRefreshButton() {
		return refreshButton;
	}
	
	/**
	 * @return Returns the exportButton.
	 */
	public Button getExportButton() {
		return exportButton;
	}
	
	/**
	 * @return the pinButton
	 */
	public Button getPinButton() {
		return pinButton;
	}
	
	/**
	 * @return the pinned
	 */
	public boolean isPinned() {
		// Reports unpinned when no pin button was built.
		if (pinButton == null) {
			return false;
		} else {
			return pinButton.getSelection();
		}
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		// After disposal, the link source stops notifying this panel, unless that source is
		// already disposed.
		super.dispose();
		if (filterValues != null) {
			Object linkSelection = filterValues.get(FILTER_LINK);
			if (linkSelection != null && linkSelection instanceof Composite && linkSelection instanceof ILinkSelection) {
				if (!((Composite)linkSelection).isDisposed()) {
					((Composite)linkSelection).removeDisposeListener(this);
				}
			}
		}
	}

	/**
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(final DisposeEvent e) {
		// Runs when the link source is disposed: the link stays visible but is disabled and loses
		// its target.
		if (filterLink != null && !filterLink.isDisposed()) {
			filterLink.setEnabled(false);
			filterLink.setData("__FILTER_LINK__", null);
		}
		// filterValues is set by now, since registration happens only in applyParamValues;
		// removing both keys makes a later applyParamValues with this map take the field branch.
		filterValues.remove(FILTER_LABEL);
		filterValues.remove(FILTER_LINK);
	}

}
