/*
 * Edits the execution plan display settings of one Oracle connection: a display mode (DISPLAY or
 * DISPLAY_CURSOR), one basic format, any number of detail options and, only for DISPLAY_CURSOR,
 * statistics options. Building the dialog area fills the lists, choosing the statistics set by
 * server version, then selects the saved values read from the connection's ConnectionInfoORACLE.
 * Apply joins the selections into one space-separated format string and writes it and the display
 * mode back to that same object. Call setConnectionKey and setDiplayEnable before the dialog is
 * opened, since both are read while the controls are built.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog;

import java.util.ArrayList;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class XplanSettingsDialogORACLE extends Dialog {
	/**
	 * Shown in a single-select list, so exactly one basic format ends up in the saved string.
	 */
	private static String[] formatArray = { "basic", "typical", "serial",
											"all", "advanced" };

	/**
	 * The empty first entry is a selectable item of the multi-select detail list.
	 */
	private static String[] detailArray = { "", "rows", "bytes", "cost", "partition",
						"parallel", "predicate", "projection", "alias", "remote",
						"note", "outline", "peeked_binds" };

	/**
	 * Only one of these two statistics sets is loaded, depending on the connected server version
	 * checked in loadStatsList.
	 */
	private static String[] statsArray_102 = { "", "allstats", "iostats", "memstats", "last" };
	private static String[] statsArray_101 = { "", "runstats_tot", "runstats_last" };

	private Combo displayCb = null;
	
	private List formatList = null;
	private List detailList = null;
	private List statsList = null;

	private String connectionKey = null;
	
	/**
	 * Remembers whether the detail list currently holds the advanced-only entry, so
	 * setDetailFormatList rebuilds the list only when this changes.
	 */
	private boolean isAdvanced = false;
	/**
	 * Read once while the dialog area is built, so changing it after opening has no effect.
	 */
	private boolean isDiplayEnable = true;

	public XplanSettingsDialogORACLE(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.TEXT_Setting_Xplan);
		// Unlike PlanTableDialog, the shell gets a fixed size here, so the centering math matches
		// the real size: under an 800x600 parent the offsets are 250 and 105.
		Point thisSize = new Point(300, 390);
		newShell.setSize(thisSize);
		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		int newLocationX = (parentPoint.x + (parentSize.x / 2 - thisSize.x / 2));
		int newLocationY = (parentPoint.y + (parentSize.y / 2 - thisSize.y / 2));

		newShell.setLocation(newLocationX, newLocationY);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		composite.setLayout(gridLayout);

		displayCb = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		displayCb.add("DISPLAY");
		displayCb.add("DISPLAY_CURSOR");
		
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.horizontalSpan = 2;
		gridData.widthHint = 100;
		displayCb.setLayoutData(gridData);
		
		// The dialog starts in DISPLAY mode, which matches the statistics list being created
		// disabled below.
		displayCb.select(0);
		ResourceFactory.applyFont(displayCb, "BASE_TEXT_FONT");
		displayCb.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Leaving DISPLAY_CURSOR also clears the statistics selections, so they cannot
				// linger in a disabled list.
				if (displayCb.getText().equals("DISPLAY_CURSOR")) {
					statsList.setEnabled(true);
				} else {
					statsList.setEnabled(false);
					statsList.deselectAll();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		displayCb.setEnabled(isDiplayEnable);

		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth = 3;

		Group group = new Group(composite, SWT.TOP);
		group.setText("Basic Format");
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		formatList = new List(group, SWT.BORDER | SWT.V_SCROLL);
		formatList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formatList.setItems(formatArray);
		formatList.select(0);
		ResourceFactory.applyFont(formatList, "BASE_TEXT_FONT");

		// The detail and statistics groups share a vertical sash with a 68:32 split; the sash
		// width of 0 below leaves no visible or draggable divider.
		SashForm sash = new SashForm(composite, SWT.VERTICAL);
		sash.setLayout(new FillLayout());
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		group = new Group(sash, SWT.TOP);
		group.setText(NLS_Constants.GROUP_Detail_Format);
		// The same one-column layout object is reused by all three groups.
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		detailList = new List(group, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL);
		detailList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailList.setItems(detailArray);
		ResourceFactory.applyFont(detailList, "BASE_TEXT_FONT");
		
		group = new Group(sash, SWT.TOP);
		group.setText(NLS_Constants.GROUP_Stats_Format);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		statsList = new List(group, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL);
		statsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		loadStatsList();
		ResourceFactory.applyFont(statsList, "BASE_TEXT_FONT");
		// setSavedSetting re-enables this list when the saved display mode is DISPLAY_CURSOR.
		statsList.setEnabled(false);
		
		sash.setSashWidth(0);
		sash.setWeights(new int[] { 68, 32 });
		
		// Runs last because it finds saved tokens by looking them up in the already filled lists.
		setSavedSetting();
		
		ResourceFactory.applyThemeCompositeColor(parent);

		return composite;
	}
	
	/**
	 * Any non-null format other than "advanced" counts as non-advanced, while a null format always
	 * forces a rebuild.
	 */
	private void setDetailFormatList(String format) {
		boolean isTmpAdvanced = false;
		if (format != null && format.equalsIgnoreCase("advanced")) {
			isTmpAdvanced = true;
		} else {
			isTmpAdvanced = false;
		}

		// Rebuild the detail list only when the advanced mode changes
		if (format == null || isAdvanced != isTmpAdvanced) {
			isAdvanced = isTmpAdvanced;
			// The selection is saved by index and restored after the rebuild, so it keeps the same
			// positions rather than the same option names.
			int[] indices = detailList.getSelectionIndices();

			detailList.removeAll();
			detailList.add("");
			detailList.add("rows");
			detailList.add("bytes");
			detailList.add("cost");
			detailList.add("partition");
			detailList.add("parallel");
			detailList.add("predicate");
			detailList.add("projection");
			detailList.add("alias");
			detailList.add("remote");
			detailList.add("note");
			detailList.add("outline");
			
			if (isAdvanced) {
				detailList.add("peeked_binds");
			}

			detailList.setSelection(indices);
		}
	}
	
	private void loadStatsList() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey); 				
		
		// connectionKey must already be set, because this runs while the dialog area is built.
		int major = connInfo.getConnectedMajorVersion();
		int minor = connInfo.getConnectedMinorVersion();
		
		String fullVersion = Utils.fullVersion(major, minor);
		
		// The comparison is between strings, not numbers: a version that sorts at or below "1001"
		// gets the _101 set, and any other version gets the _102 set.
		if (fullVersion.compareTo("1001") <= 0) {
			statsList.setItems(statsArray_101);
		} else {
			statsList.setItems(statsArray_102);
		}
	}
	
	private void setSavedSetting() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// The cast assumes the key names an Oracle connection.
		ConnectionInfoORACLE connHistoryInfo = (ConnectionInfoORACLE)pluginInstance.getConnectionInfo(connectionKey); 
		
		//Display
		String diaplay = connHistoryInfo.getXplanDisplay();
		if (diaplay != null) {
			// A saved display mode missing from the combo gives index -1, which SWT's select
			// ignores, leaving DISPLAY selected.
			int ix = displayCb.indexOf(diaplay);
			displayCb.select(ix);
			
			if (displayCb.getText().equals("DISPLAY_CURSOR")) {
				statsList.setEnabled(true);
			} else {
				statsList.setEnabled(false);
			}
		}

		String xplanFormat = connHistoryInfo.getXplanFormat();
		
		if (xplanFormat == null) {
			// With nothing saved, the dialog opens with "typical" as the format and rows, bytes
			// and cost as details.
			xplanFormat = "typical rows bytes cost";
		}
		
		if(xplanFormat != null) {
			String[] formats = xplanFormat.split(" ");
			
			ArrayList<Integer> detail = null;
			ArrayList<Integer> stats = null;
			
			// Each token is tried against the format list, then the detail list, then the
			// statistics list, and tokens found in none are dropped. An empty token from a double
			// space matches the blank detail entry, because the detail list is checked before the
			// statistics list.
			for (int i=0; i<formats.length; i++) {
				String format = formats[i];
				
				if (formatList.indexOf(format) != -1) {
					// The format list allows one selection, so if several format tokens appear,
					// the last one wins.
					formatList.select(formatList.indexOf(format));
				} else if (detailList.indexOf(format) != -1) {
					if (detail == null) {
						detail = new ArrayList<Integer> ();
					}
					
					detail.add(detailList.indexOf(format));
				} else if (statsList.indexOf(format) != -1) {
					if (stats == null) {
						stats = new ArrayList<Integer> ();
					}
					
					stats.add(statsList.indexOf(format));
				}
			}
			
			if (detail != null) {
				int[] indices = new int[detail.size()];
				
				for(int i=0; i<detail.size(); i++) {
					indices[i] = detail.get(i);
				}
				detailList.setSelection(indices);
			}
			
			if (stats != null) {
				int[] indices = new int[stats.size()];
				
				for(int i=0; i<stats.size(); i++) {
					indices[i] = stats.get(i);
				}
				statsList.setSelection(indices);
			}
		}
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfoORACLE connHistoryInfo = (ConnectionInfoORACLE)pluginInstance.getConnectionInfo(connectionKey); 
			
			//Display
			String display = displayCb.getText();
			connHistoryInfo.setXplanDisplay(display);
			
			StringBuffer format = new StringBuffer();
			
			if (formatList.getSelectionCount() > 0) {
				format.append(formatList.getItem(formatList.getSelectionIndex()));
			}
			
			if (detailList.getSelectionCount() > 0) {
				// Selecting the blank detail entry adds an empty token: "typical" plus blank and
				// "rows" gives "typical  rows", which setSavedSetting splits back into an empty
				// token that reselects the blank entry.
				String[] details = detailList.getSelection();
				for (int i=0; i<details.length; i++) {
					if (format.length() > 0)
					    format.append(" ");

					format.append(details[i]);
				}
			}

			// Statistics options reach the string only in DISPLAY_CURSOR mode, even if some were
			// left selected.
			if (display.equals("DISPLAY_CURSOR")) {
				if (statsList.getSelectionCount() > 0) {
					if (statsList.getSelectionCount() > 0) {
						String[] statses = statsList.getSelection();
						for (int i=0; i<statses.length; i++) {
							if (format.length() > 0)
							    format.append(" ");

							format.append(statses[i]);
						}
					}
				} 					
			}
				
			if (format.length() > 0) {
				connHistoryInfo.setXplanFormat(format.toString());
			} else {
				// Storing null makes the next opening of the dialog fall back to the "typical rows
				// bytes cost" default.
				connHistoryInfo.setXplanFormat(null);
			}
		}

		super.buttonPressed(buttonId);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, false);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	/**
	 * Disabling the combo locks the display mode to the saved value or DISPLAY, and buttonPressed
	 * still saves that value.
	 */
	public void setDiplayEnable(boolean isDisplayEnable) {
		this.isDiplayEnable = isDisplayEnable;
	}
}
