/*
 * Builds a tab of load options and turns the current widget values into keyword fragments for a
 * load command. The constructor lays out label and widget pairs in a two-column grid on a
 * composite, which becomes the tab's control. Each build*Options method reads some of those
 * widgets and returns space-terminated fragments, or an empty string when nothing in its area is
 * set. Every combo starts on the "(No Choice)" entry, which the build methods treat as "leave this
 * option out". As a SelectionListener, the tab can be registered on a format combo whose text
 * decides which METHOD letters methodCombo offers.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.load;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class LoadOptionsTab2 extends CTabItem implements SelectionListener {
	
	/**
	 * Its entries are rebuilt by widgetSelected. Its own listener enables methodColumns only while
	 * a real letter is chosen.
	 */
	private Combo methodCombo = null;
	/**
	 * Free text that buildMethodOptions appends right after the METHOD letter. It starts disabled
	 * because methodCombo starts on the "(No Choice)" entry.
	 */
	private Text methodColumns = null;
	private Text saveCount = null;
	private Text rowCount = null;
	private Text warningCount = null;
	private Combo statisticsCombo = null;
	private Button withoutPrompting = null;
	private Text dataBufferSize = null;
	private Text sortBufferSize = null;
	private Text cpuParallelism = null;
	private Text diskParallelism = null;
	private Combo fetchParallelismCombo = null;
	private Combo indexingModeCombo = null;
	private Combo integrityCascadeCombo = null;
	private Button lockWithForce = null;
	private Button messagesOnServer = null;
	private Text tempfilesPath = null;

	/**
	 * Sentinel first entry of every combo. The build methods compare combo text to it with equals,
	 * so changing this string changes what every combo treats as "unset".
	 */
	private String noChoice = "(No Choice)";
	
	/**
	 * The composite is parented to the folder, not to the tab item, and is attached with
	 * setControl only after createControls has filled it.
	 */
	public LoadOptionsTab2(CTabFolder parent, int style) {
		super(parent, style);
		
		this.setText(Messages2.loadOptionsTitle);
		this.setToolTipText(Messages2.loadOptionsTitle);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 5;
		layout.marginTop = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createControls(composite);
		
		this.setControl(composite);
	}
	
	/**
	 * Creation order sets grid position: each label is followed by its widget, so each pair fills
	 * one row of the parent's two columns. The method group spans both columns.
	 */
	private void createControls(Composite parent) {
		Group methodGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(methodGroup, "BASE_TEXT_FONT");
		methodGroup.setText(Messages2.methodGroupTitle);
		methodGroup.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spanning two columns keeps the nested group on a row of its own, so the label and widget
		// pairs after it still line up in pairs.
		gridData.horizontalSpan = 2;
		methodGroup.setLayoutData(gridData);
		
		CLabel methodLabel = new CLabel(methodGroup, SWT.SHADOW_NONE);
		methodLabel.setText("USE METHOD");
		
		this.methodCombo = new Combo(methodGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(methodCombo, "BASE_TEXT_FONT");
		this.methodCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.methodCombo.add(this.noChoice);
		this.methodCombo.add("L");
		this.methodCombo.select(0);
		// Keeps methodColumns in step with the combo. Choosing a letter enables the column field,
		// and going back to "(No Choice)" disables it again.
		this.methodCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				Combo combo = (Combo)e.getSource();
				
				// Also checks that the combo itself is enabled, so a disabled combo never turns
				// the column field on.
				if (combo.getEnabled() && !combo.getText().equals(noChoice)) {
					methodColumns.setEnabled(true);
				} else {
					methodColumns.setEnabled(false);
				}
			}
		});
		
		CLabel methodLabel1 = new CLabel(methodGroup, SWT.SHADOW_NONE);
		methodLabel1.setText("METHOD COLUMNS");
		ResourceFactory.applyFont(methodLabel1, "BASE_TEXT_FONT");
		
		this.methodColumns = new Text(methodGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(methodColumns, "BASE_TEXT_FONT");
		this.methodColumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.methodColumns.setEnabled(false);
		
		CLabel commitCountLabel = new CLabel(parent, SWT.SHADOW_NONE);
		commitCountLabel.setText("SAVECOUNT");
		
		this.saveCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(saveCount, "BASE_TEXT_FONT");
		this.saveCount.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel rowCountLabel = new CLabel(parent, SWT.SHADOW_NONE);
		rowCountLabel.setText("ROWCOUNT");
		ResourceFactory.applyFont(rowCountLabel, "BASE_TEXT_FONT");
		
		this.rowCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(rowCount, "BASE_TEXT_FONT");
		this.rowCount.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel warnCountLabel = new CLabel(parent, SWT.SHADOW_NONE);
		warnCountLabel.setText("WARNINGCOUNT");
		ResourceFactory.applyFont(warnCountLabel, "BASE_TEXT_FONT");
		
		this.warningCount = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(warningCount, "BASE_TEXT_FONT");
		this.warningCount.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel msgOnServerLabel = new CLabel(parent, SWT.SHADOW_NONE);
		msgOnServerLabel.setText("MESSAGES ON SERVER");
		ResourceFactory.applyFont(msgOnServerLabel, "BASE_TEXT_FONT");
		
		// This checkbox is exposed through getMessagesOnServer and is read by buildCountOptions.
		this.messagesOnServer = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(messagesOnServer, "BASE_TEXT_FONT");
		
		CLabel tempFilesLabel = new CLabel(parent, SWT.SHADOW_NONE);
		tempFilesLabel.setText("TEMPFILES PATH");
		ResourceFactory.applyFont(tempFilesLabel, "BASE_TEXT_FONT");
		
		this.tempfilesPath = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(tempfilesPath, "BASE_TEXT_FONT");
		this.tempfilesPath.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel statLabel = new CLabel(parent, SWT.SHADOW_NONE);
		statLabel.setText("STATISTICS");
		ResourceFactory.applyFont(statLabel, "BASE_TEXT_FONT");
		
		// Fixed entries with "(No Choice)" first. buildStatisticsOptions emits the chosen text as
		// typed here, for example "STATISTICS USE PROFILE ".
		this.statisticsCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(statisticsCombo, "BASE_TEXT_FONT");
		this.statisticsCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.statisticsCombo.add(this.noChoice);
		this.statisticsCombo.add("USE PROFILE");
		this.statisticsCombo.add("NO");
		this.statisticsCombo.select(0);
		
		CLabel withoutPromtingLabel = new CLabel(parent, SWT.SHADOW_NONE);
		withoutPromtingLabel.setText("WITHOUT PROMPTING");
		ResourceFactory.applyFont(withoutPromtingLabel, "BASE_TEXT_FONT");
		
		this.withoutPrompting = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(withoutPrompting, "BASE_TEXT_FONT");
		
		CLabel dataBufferLabel = new CLabel(parent, SWT.SHADOW_NONE);
		dataBufferLabel.setText("DATA BUFFER SIZE");
		ResourceFactory.applyFont(dataBufferLabel, "BASE_TEXT_FONT");
		
		this.dataBufferSize = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(dataBufferSize, "BASE_TEXT_FONT");
		this.dataBufferSize.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel sortBufferLabel = new CLabel(parent, SWT.SHADOW_NONE);
		sortBufferLabel.setText("SORT BUFFER SIZE");
		ResourceFactory.applyFont(sortBufferLabel, "BASE_TEXT_FONT");
		
		this.sortBufferSize = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(sortBufferSize, "BASE_TEXT_FONT");
		this.sortBufferSize.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel cpuParallelismLabel = new CLabel(parent, SWT.SHADOW_NONE);
		cpuParallelismLabel.setText("CPU PARALLELISM(n)");
		ResourceFactory.applyFont(cpuParallelismLabel, "BASE_TEXT_FONT");
		
		this.cpuParallelism = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(cpuParallelism, "BASE_TEXT_FONT");
		this.cpuParallelism.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel diskParallelismLabel = new CLabel(parent, SWT.SHADOW_NONE);
		diskParallelismLabel.setText("DISK PARALLELISM(n)");
		ResourceFactory.applyFont(diskParallelismLabel, "BASE_TEXT_FONT");
		
		this.diskParallelism = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(diskParallelism, "BASE_TEXT_FONT");
		this.diskParallelism.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel fetchParallelismLabel = new CLabel(parent, SWT.SHADOW_NONE);
		fetchParallelismLabel.setText("FETCH PARALLELISM");
		ResourceFactory.applyFont(fetchParallelismLabel, "BASE_TEXT_FONT");

		// The entries here are the exact words appended after FETCH_PARALLELISM, so renaming an
		// entry changes the emitted command.
		this.fetchParallelismCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(fetchParallelismCombo, "BASE_TEXT_FONT");
		this.fetchParallelismCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.fetchParallelismCombo.add(this.noChoice);
		this.fetchParallelismCombo.add("YES");
		this.fetchParallelismCombo.add("NO");
		this.fetchParallelismCombo.select(0);
		
		CLabel indexingLabel = new CLabel(parent, SWT.SHADOW_NONE);
		indexingLabel.setText("INDEXING MODE");
		ResourceFactory.applyFont(indexingLabel, "BASE_TEXT_FONT");
		
		// Index 0 is the sentinel. Each other entry is emitted after "INDEXING MODE" exactly as
		// written.
		this.indexingModeCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(indexingModeCombo, "BASE_TEXT_FONT");
		this.indexingModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.indexingModeCombo.add(this.noChoice);
		this.indexingModeCombo.add("AUTOSELECT");
		this.indexingModeCombo.add("REBUILD");
		this.indexingModeCombo.add("INCREMENTAL");
		this.indexingModeCombo.add("DEFERRED");
		this.indexingModeCombo.select(0);
		
		CLabel integrityLabel = new CLabel(parent, SWT.SHADOW_NONE);
		integrityLabel.setText("SET INTEGRITY PENDING CASCADE");
		ResourceFactory.applyFont(integrityLabel, "BASE_TEXT_FONT");
		
		this.integrityCascadeCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(integrityCascadeCombo, "BASE_TEXT_FONT");
		this.integrityCascadeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.integrityCascadeCombo.add(this.noChoice);
		this.integrityCascadeCombo.add("IMMEDIATE");
		this.integrityCascadeCombo.add("DEFERRED");
		this.integrityCascadeCombo.select(0);
		
		CLabel lockOptionLabel = new CLabel(parent, SWT.SHADOW_NONE);
		lockOptionLabel.setText("LOCK WITH FORCE");
		ResourceFactory.applyFont(lockOptionLabel, "BASE_TEXT_FONT");
		
		this.lockWithForce = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(lockWithForce, "BASE_TEXT_FONT");
	};
	
	/**
	 * Returns the checkbox itself, not its state, so callers can read or change it directly.
	 */
	public Button getMessagesOnServer() {
		return this.messagesOnServer;
	}
	
	/**
	 * Emits nothing when the combo is on "(No Choice)". Otherwise it emits the letter and the
	 * column text as typed, with no trimming. For example, "L" with columns "(1 5, 7 10)" gives
	 * "METHOD L (1 5, 7 10) ". Empty column text still leaves the trailing spaces.
	 */
	public String buildMethodOptions() {
		StringBuffer options = new StringBuffer();
		
		if (this.methodCombo != null && !this.methodCombo.getText().equals(this.noChoice)) {
			options.append("METHOD " + this.methodCombo.getText() + " ");
			options.append(this.methodColumns.getText() + " ");
		}
		
		return options.toString();
	}
	
	/**
	 * Each text option is emitted only when its trimmed text is non-blank, but the untrimmed text
	 * is what gets appended. For example, saveCount "1000" with messagesOnServer checked gives
	 * "SAVECOUNT 1000 MESSAGES ON SERVER ". Fragments always come out in this fixed order.
	 */
	public String buildCountOptions() {
		StringBuffer options = new StringBuffer();
		
		if (this.saveCount.getText().trim().length() > 0) {
			options.append("SAVECOUNT ");
			options.append(this.saveCount.getText() + " ");
		}
		
		if (this.rowCount.getText().trim().length() > 0) {
			options.append("ROWCOUNT ");
			options.append(this.rowCount.getText() + " ");
		}
		
		if (this.warningCount.getText().trim().length() > 0) {
			options.append("WARNINGCOUNT ");
			options.append(this.warningCount.getText() + " ");
		}
		
		if (this.messagesOnServer.getSelection()) {
			options.append("MESSAGES ON SERVER ");
		}
		
		// The TEMPFILES PATH keyword and the path text are guarded by the same non-blank test, so
		// either both appear or neither does.
		if (this.tempfilesPath.getText().trim().length() > 0) {
			options.append("TEMPFILES PATH ");
		}
		
		if (this.tempfilesPath.getText().trim().length() > 0) {
			options.append(this.tempfilesPath.getText() + " ");
		}
		
		return options.toString();
	}
	
	/**
	 * For example, picking "NO" gives "STATISTICS NO ". The sentinel entry gives an empty string.
	 */
	public String buildStatisticsOptions() {
		StringBuffer options = new StringBuffer();
		
		if (!this.statisticsCombo.getText().equals(this.noChoice)) {
			options.append("STATISTICS ");
			options.append(this.statisticsCombo.getText() + " ");
		}
		
		return options.toString();
	}

	/**
	 * The emitted keywords differ from the on-screen labels: "DATA BUFFER" rather than "DATA
	 * BUFFER SIZE", and underscores in CPU_PARALLELISM and DISK_PARALLELISM. For example, with
	 * only CPU set to "4" and fetch set to "YES", the result is "CPU_PARALLELISM 4
	 * FETCH_PARALLELISM YES ".
	 */
	public String buildBufferOptions() {
		StringBuffer options = new StringBuffer();
		
		if (this.withoutPrompting.getSelection()) {
			options.append("WITHOUT PROMPTING ");
		}
		
		if (this.dataBufferSize.getText().trim().length() > 0) {
			options.append("DATA BUFFER ");
			options.append(this.dataBufferSize.getText() + " ");
		}
		
		if (this.sortBufferSize.getText().trim().length() > 0) {
			options.append("SORT BUFFER ");
			options.append(this.sortBufferSize.getText() + " ");
		}
		
		if (this.cpuParallelism.getText().trim().length() > 0) {
			options.append("CPU_PARALLELISM ");
			options.append(this.cpuParallelism.getText() + " ");
		}
		
		if (this.diskParallelism.getText().trim().length() > 0) {
			options.append("DISK_PARALLELISM ");
			options.append(this.diskParallelism.getText() + " ");
		}
		
		if (!this.fetchParallelismCombo.getText().equals(this.noChoice)) {
			options.append("FETCH_PARALLELISM " + this.fetchParallelismCombo.getText() + " ");
		}
		
		if (!this.indexingModeCombo.getText().equals(this.noChoice)) {
			options.append("INDEXING MODE " + this.indexingModeCombo.getText() + " ");
		}
		
		return options.toString();
	}
	
	/**
	 * For example, "DEFERRED" with the lock box checked gives "SET INTEGRITY PENDING CASCADE
	 * DEFERRED LOCK WITH FORCE ".
	 */
	public String buildIntegrityOptions() {
		StringBuffer options = new StringBuffer();
		
		if (!this.integrityCascadeCombo.getText().equals(this.noChoice)) {
			options.append("SET INTEGRITY PENDING CASCADE ");
			options.append(this.integrityCascadeCombo.getText() + " ");
		}
		
		if (this.lockWithForce.getSelection()) {
			options.append("LOCK WITH FORCE ");
		}
		
		return options.toString();
	}

	/**
	 * Rebuilds methodCombo from the source combo's text. "ASC" yields only L. "IXF" and "CURSOR"
	 * yield N then P. "DEL" yields P. For example, "IXF" leaves [(No Choice), N, P]. Any other
	 * text leaves only the sentinel, and because setEnabled is only ever called with true here,
	 * the enabled state is not changed.
	 */
	public void widgetSelected(SelectionEvent e) {
		
		Combo combo = (Combo)e.getSource();
		
		// removeAll also drops the "L" added in createControls, so after the first event the list
		// depends only on the source combo.
		this.methodCombo.removeAll();
		this.methodCombo.add(this.noChoice);

		if (combo.getText().equals("ASC")) {
			this.methodCombo.setEnabled(true);
			this.methodCombo.add("L");
		}
		
		if (combo.getText().equals("IXF") || combo.getText().equals("CURSOR")) {
			this.methodCombo.setEnabled(true);
			this.methodCombo.add("N");
		}
		
		if (combo.getText().equals("IXF") || combo.getText().equals("DEL") || combo.getText().equals("CURSOR")) {
			this.methodCombo.setEnabled(true);
			this.methodCombo.add("P");
		}
		
		// A programmatic select does not fire a SelectionEvent in SWT, so the combo's own listener
		// does not run. methodColumns is therefore disabled explicitly on the next line.
		this.methodCombo.select(0);
		this.methodColumns.setEnabled(false);
	}
	
	/**
	 * Required by SelectionListener. A default selection, such as pressing Enter, leaves
	 * methodCombo unchanged.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}
}
