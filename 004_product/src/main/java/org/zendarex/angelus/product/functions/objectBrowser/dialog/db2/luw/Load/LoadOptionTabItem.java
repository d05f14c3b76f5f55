/*
 * Builds the options tab of a load dialog and turns its controls into clause text. Each control
 * pairs with a keyword. The getters emit "KEYWORD value " fragments only for filled text fields,
 * ticked check boxes and combos moved off the "(No Choice)" entry, and return an empty string when
 * nothing applies. The class is also a selection listener: when a combo holding a file type
 * reports a selection, the method combo is refilled with the method letters that type allows. The
 * method columns field is then disabled until a method is picked again.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Load;

import org.zendarex.angelus.product.NLS_Constants;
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

public class LoadOptionTabItem extends CTabItem implements SelectionListener {
	private Combo useMethodCombo;
	private Text methodColumnText;
	private Text saveCountText;
	private Text rowCountText;
	private Text warningCountText;
	private Combo statisticCombo;
	private Button withoutPromptingBtn;
	private Text dataBufferText;
	private Text sortBufferText;
	private Text cpuParallelismText;
	private Text diskParallelismText;
	private Combo fetchParallelismCombo;
	private Combo indexingCombo;
	private Combo integrityCombo;
	private Button lockWithForceBtn;
	private Button messgeOnServerBtn;
	private Text tempFilePathText;
	/**
	 * Sentinel text placed first in every combo; a combo showing it counts as unset and adds
	 * nothing to the generated clauses.
	 */
	private String noChoice = "(No Choice)";
	
	public LoadOptionTabItem(CTabFolder cTabFolder, int style) {
		super(cTabFolder, style);
		this.setText(NLS_Constants.LABEL_OPTION);
    	setToolTipText(NLS_Constants.LABEL_OPTION);
    	Composite parent = new Composite(cTabFolder, SWT.NONE);
        // Two columns make every label share a row with the control created right after it; adding
        // a label without its control, or reordering the calls, shifts every later pair.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 5;
		layout.marginTop = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createOptionInfo(parent);
		setControl(parent);
	}
	
	private void createOptionInfo(Composite parent) {

		Group comparisonGroup_GP = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(comparisonGroup_GP, "BASE_TEXT_FONT");
		comparisonGroup_GP.setText(NLS_Constants.GROUP_Method_Option);
		comparisonGroup_GP.setLayout(new GridLayout(2, false));
		
		GridData gd_comparisonGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The method group spans both outer columns so the label/control pairs below start on a
		// fresh row.
		gd_comparisonGroup.horizontalSpan = 2;
		comparisonGroup_GP.setLayoutData(gd_comparisonGroup);
		
		CLabel useMethod_CLB = new CLabel(comparisonGroup_GP, SWT.SHADOW_NONE);
		useMethod_CLB.setText("USE METHOD");
		
		useMethodCombo = new Combo(comparisonGroup_GP, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(useMethodCombo, "BASE_TEXT_FONT");
		useMethodCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Until the file-type listener refills it, the combo offers only the sentinel and "L".
		useMethodCombo.add(noChoice);
		useMethodCombo.add("L");
		useMethodCombo.select(0);
		useMethodCombo.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo src = ((Combo)e.getSource());
				// The columns field is enabled only while the method combo is enabled and shows a
				// real method; picking the sentinel again disables it, though any typed text stays
				// in it.
				if (src.getEnabled() && !src.getText().equals(noChoice)) {
					methodColumnText.setEnabled(true);
				} else {
					methodColumnText.setEnabled(false);
				}
			}
		});
		
		CLabel methodColumn_CLB = new CLabel(comparisonGroup_GP, SWT.SHADOW_NONE);
		methodColumn_CLB.setText("METHOD COLUMNS");
		ResourceFactory.applyFont(methodColumn_CLB, "BASE_TEXT_FONT");
		
		methodColumnText = new Text(comparisonGroup_GP, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(methodColumnText, "BASE_TEXT_FONT");
		methodColumnText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Starts disabled because the method combo starts on the sentinel.
		methodColumnText.setEnabled(false);
		
		CLabel saveCount_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		saveCount_CLB.setText("SAVECOUNT");
		
		saveCountText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(saveCountText, "BASE_TEXT_FONT");
		saveCountText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel rowcount_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		rowcount_CLB.setText("ROWCOUNT");
		ResourceFactory.applyFont(rowcount_CLB, "BASE_TEXT_FONT");
		
		rowCountText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(rowCountText, "BASE_TEXT_FONT");
		rowCountText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel warningCount_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		warningCount_CLB.setText("WARNINGCOUNT");
		ResourceFactory.applyFont(warningCount_CLB, "BASE_TEXT_FONT");
		
		warningCountText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(warningCountText, "BASE_TEXT_FONT");
		warningCountText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel messgeOnServer_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		messgeOnServer_CLB.setText("MESSAGES ON SERVER");
		ResourceFactory.applyFont(messgeOnServer_CLB, "BASE_TEXT_FONT");
		
		messgeOnServerBtn = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(messgeOnServerBtn, "BASE_TEXT_FONT");
		
		CLabel tempfiles_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		tempfiles_CLB.setText("TEMPFILES PATH");
		ResourceFactory.applyFont(tempfiles_CLB, "BASE_TEXT_FONT");
		
		tempFilePathText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(tempFilePathText, "BASE_TEXT_FONT");
		tempFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel statistic_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		statistic_CLB.setText("STATISTICS");
		ResourceFactory.applyFont(statistic_CLB, "BASE_TEXT_FONT");
		
		statisticCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(statisticCombo, "BASE_TEXT_FONT");
		statisticCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		statisticCombo.add(noChoice);
		statisticCombo.add("USE PROFILE");
		statisticCombo.add("NO");
		statisticCombo.select(0);
		
		CLabel withoutPrompting_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		withoutPrompting_CLB.setText("WITHOUT PROMPTING");
		ResourceFactory.applyFont(withoutPrompting_CLB, "BASE_TEXT_FONT");
		
		withoutPromptingBtn = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(withoutPromptingBtn, "BASE_TEXT_FONT");
		
		CLabel dataBuffer_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		dataBuffer_CLB.setText("DATA BUFFER SIZE");
		ResourceFactory.applyFont(dataBuffer_CLB, "BASE_TEXT_FONT");
		
		dataBufferText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(dataBufferText, "BASE_TEXT_FONT");
		dataBufferText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel sortBuffer_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		sortBuffer_CLB.setText("SORT BUFFER SIZE");
		ResourceFactory.applyFont(sortBuffer_CLB, "BASE_TEXT_FONT");
		
		sortBufferText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(sortBufferText, "BASE_TEXT_FONT");
		sortBufferText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel cpuPallelism_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		cpuPallelism_CLB.setText("CPU PARALLELISM(n)");
		ResourceFactory.applyFont(cpuPallelism_CLB, "BASE_TEXT_FONT");
		
		cpuParallelismText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(cpuParallelismText, "BASE_TEXT_FONT");
		cpuParallelismText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel diskPallelism_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		diskPallelism_CLB.setText("DISK PARALLELISM(n)");
		ResourceFactory.applyFont(diskPallelism_CLB, "BASE_TEXT_FONT");
		
		diskParallelismText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(diskParallelismText, "BASE_TEXT_FONT");
		diskParallelismText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel fetchPallelism_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		fetchPallelism_CLB.setText("FETCH PARALLELISM");
		ResourceFactory.applyFont(fetchPallelism_CLB, "BASE_TEXT_FONT");
		
		fetchParallelismCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(fetchParallelismCombo, "BASE_TEXT_FONT");
		fetchParallelismCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fetchParallelismCombo.add(noChoice);
		fetchParallelismCombo.add("YES");
		fetchParallelismCombo.add("NO");
		fetchParallelismCombo.select(0);
		
		CLabel indexingMode_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		indexingMode_CLB.setText("INDEXING MODE");
		ResourceFactory.applyFont(indexingMode_CLB, "BASE_TEXT_FONT");
		
		indexingCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(indexingCombo, "BASE_TEXT_FONT");
		indexingCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		indexingCombo.add(noChoice);
		indexingCombo.add("AUTOSELECT");
		indexingCombo.add("REBUILD");
		indexingCombo.add("INCREMENTAL");
		indexingCombo.add("DEFERRED");
		indexingCombo.select(0);
		
		CLabel integrity_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		integrity_CLB.setText("SET INTEGRITY PENDING CASCADE");
		ResourceFactory.applyFont(integrity_CLB, "BASE_TEXT_FONT");
		
		integrityCombo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(integrityCombo, "BASE_TEXT_FONT");
		integrityCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		integrityCombo.add(noChoice);
		integrityCombo.add("IMMEDIATE");
		integrityCombo.add("DEFERRED");
		integrityCombo.select(0);
		
		CLabel lockWithForce_CLB = new CLabel(parent, SWT.SHADOW_NONE);
		lockWithForce_CLB.setText("LOCK WITH FORCE");
		ResourceFactory.applyFont(lockWithForce_CLB, "BASE_TEXT_FONT");
		
		lockWithForceBtn = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(lockWithForceBtn, "BASE_TEXT_FONT");
	}
	
	/**
	 * Exposes the check box itself rather than its state, so callers can read or change it
	 * directly.
	 */
	public Button getMessageOnSvrBtn() {
		return messgeOnServerBtn;
	}
	
	/**
	 * The null check covers only the combo; once a method is chosen, the columns text is appended
	 * untrimmed and even when empty. Example: method "P" with columns "(1, 3)" gives "METHOD P (1,
	 * 3) ".
	 */
	public String getMethodString() {
		StringBuffer methodBuf = new StringBuffer();
		if (useMethodCombo != null && !useMethodCombo.getText().equals(noChoice)) {
			methodBuf.append("METHOD "+useMethodCombo.getText()+" ");
			methodBuf.append(methodColumnText.getText()+" ");
		}
		return methodBuf.toString();
	}
	
	/**
	 * Each text option is tested on its trimmed text but appended as typed, followed by a space.
	 * The output order is SAVECOUNT, ROWCOUNT, WARNINGCOUNT, MESSAGES ON SERVER, TEMPFILES PATH.
	 * Example: save count "1000", the messages box ticked and temp path "/tmp" give "SAVECOUNT
	 * 1000 MESSAGES ON SERVER TEMPFILES PATH /tmp ".
	 */
	public String getFirstOptionString() {
		StringBuffer optionBuf = new StringBuffer();
		
		if (saveCountText.getText().trim().length() > 0) {
			optionBuf.append("SAVECOUNT ");
			optionBuf.append(saveCountText.getText()+" ");
		}
		
		if (rowCountText.getText().trim().length() > 0) {
			optionBuf.append("ROWCOUNT ");
			optionBuf.append(rowCountText.getText()+" ");
		}
		
		if (warningCountText.getText().trim().length() > 0) {
			optionBuf.append("WARNINGCOUNT ");
			optionBuf.append(warningCountText.getText()+" ");
		}

		if (messgeOnServerBtn.getSelection()) {
			optionBuf.append("MESSAGES ON SERVER ");
		}
		
		// The keyword and the path use the same test, so they are always written together.
		if (tempFilePathText.getText().trim().length() > 0) {
			optionBuf.append("TEMPFILES PATH ");
		}
		
		if (tempFilePathText.getText().trim().length() > 0) {
			optionBuf.append(tempFilePathText.getText()+" ");
		}
		
		return optionBuf.toString();
	}
	
	/**
	 * Example: choosing "USE PROFILE" gives "STATISTICS USE PROFILE "; the sentinel gives "".
	 */
	public String getStatisticsString() {
		StringBuffer statisticBuf = new StringBuffer();
		if (!statisticCombo.getText().equals(noChoice)) {
			statisticBuf.append("STATISTICS ");
			statisticBuf.append(statisticCombo.getText()+" ");
		}
		return statisticBuf.toString();
	}
	
	/**
	 * Some keywords differ from their labels: the "DATA BUFFER SIZE" and "SORT BUFFER SIZE" fields
	 * emit "DATA BUFFER" and "SORT BUFFER", and the parallelism fields emit underscore forms.
	 * Example: prompting ticked, data buffer "4000" and indexing "REBUILD" give "WITHOUT PROMPTING
	 * DATA BUFFER 4000 INDEXING MODE REBUILD ".
	 */
	public String getSecondOptionString() {
		StringBuffer optionBuf = new StringBuffer();
		
		if (withoutPromptingBtn.getSelection()) {
			optionBuf.append("WITHOUT PROMPTING ");
		}
		
		if (dataBufferText.getText().trim().length() > 0) {
			optionBuf.append("DATA BUFFER ");
			optionBuf.append(dataBufferText.getText()+" ");
		}
		
		if (sortBufferText.getText().trim().length() > 0) {
			optionBuf.append("SORT BUFFER ");
			optionBuf.append(sortBufferText.getText()+" ");
		}
		
		if (cpuParallelismText.getText().trim().length() > 0) {
			optionBuf.append("CPU_PARALLELISM ");
			optionBuf.append(cpuParallelismText.getText()+" ");
		}
		
		if (diskParallelismText.getText().trim().length() > 0) {
			optionBuf.append("DISK_PARALLELISM ");
			optionBuf.append(diskParallelismText.getText()+" ");
		}
		
		if (!fetchParallelismCombo.getText().equals(noChoice)) {
			optionBuf.append("FETCH_PARALLELISM "+fetchParallelismCombo.getText()+" ");
		}
		
		if (!indexingCombo.getText().equals(noChoice)) {
			optionBuf.append("INDEXING MODE "+indexingCombo.getText()+" ");
		}		
		
		return optionBuf.toString();
	}
	
	/**
	 * Example: "IMMEDIATE" with the lock box ticked gives "SET INTEGRITY PENDING CASCADE IMMEDIATE
	 * LOCK WITH FORCE ".
	 */
	public String getThirdOptionString() {
		StringBuffer optionBuf = new StringBuffer();
		
		if (!integrityCombo.getText().equals(noChoice)) {
			optionBuf.append("SET INTEGRITY PENDING CASCADE ");
			optionBuf.append(integrityCombo.getText()+" ");
		}
		
		if (lockWithForceBtn.getSelection()) {
			optionBuf.append("LOCK WITH FORCE ");
		}
		
		return optionBuf.toString();
	}

	/**
	 * The event source must be a Combo whose text is a file type. "ASC" offers L, "IXF" and
	 * "CURSOR" offer N and P, and "DEL" offers P. Any other text leaves only the sentinel and does
	 * not change whether the method combo is enabled.
	 */
	public void widgetSelected(SelectionEvent e) {
		// refill the method combo with the methods the selected file type supports
		Combo src = (Combo)e.getSource();
		useMethodCombo.removeAll();
		useMethodCombo.add(noChoice);
		if (src.getText().equals("ASC")) {
			useMethodCombo.setEnabled(true);
			useMethodCombo.add("L");
		}

		if (src.getText().equals("IXF") || src.getText().equals("CURSOR")) {
			useMethodCombo.setEnabled(true);
			useMethodCombo.add("N");
		}

		if (src.getText().equals("IXF") || src.getText().equals("DEL") || src.getText().equals("CURSOR")) {
			useMethodCombo.setEnabled(true);
			useMethodCombo.add("P");
		}
		// In SWT, a programmatic select does not fire the combo's selection listener, so the
		// columns field is disabled here directly to match the sentinel now shown.
		useMethodCombo.select(0);
		methodColumnText.setEnabled(false);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	
	}
}
