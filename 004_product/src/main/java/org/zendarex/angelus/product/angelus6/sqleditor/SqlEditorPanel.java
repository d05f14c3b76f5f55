/*
 * Shows a read-only SQL text in a syntax-coloured viewer, with a check box below it that switches
 * between the raw SQL and a realigned form. setSql stores the raw text in the sql field, and the
 * visible text is rebuilt from that field each time, realigned only while the box is checked. The
 * box's listener re-renders from the same field, so unchecking it restores the original text
 * exactly.
 */
package org.zendarex.angelus.product.angelus6.sqleditor;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SqlEditorPanel extends Composite {

	private StyledText styledText;

	private InputTextViewer viewer;

	private Button realignButton = null;

	/**
	 * Raw SQL from the last non-null setSql call; realigned output is only displayed and never
	 * written back here.
	 */
	private String sql = "";//$NON-NLS-1$

	/**
	 * SqlEditor 패널
	 *
	 * @param parent
	 * @param style
	 */
	public SqlEditorPanel(Composite parent, int style) {
		super(parent, style);
		this.buildUi(this);
	}

	private void buildUi(Composite parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 1;
		gl.marginBottom = 1;
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginHeight = 0;
		gl.marginWidth = 0;

		parent.setLayout(gl);
		// text viewer setting
		viewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// JFace's FastPartitioner only accepts these content types, so they must match the
		// partition names the scanner produces.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		viewer.setDocumentPartitioner(partitioner);
		viewer.setCongigure(new SQLSyntaxConfiguration());
		styledText = viewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		// Read-only, so the text changes only through setSql or the realign check box.
		styledText.setEditable(false);
		OptionManager.getInstance().getPreferenceListener().trackControl(styledText);
		// color 설정.
		ResourceFactory.applyInputColor(styledText);
		// button 생성
		realignButton = new Button(parent, SWT.CHECK);
		realignButton.setText(Messages2.realignSqlLabel);
		GridData bgd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		bgd.horizontalIndent = 5;
		realignButton.setLayoutData(bgd);
		realignButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If realign throws, the error is printed and setText is skipped, so the previous
				// text stays on screen.
				try {
					String realignedSql = null;
					if (realignButton.getSelection()) {
						realignedSql = SQLRealigner.realign(sql);
						styledText.setText(realignedSql);
					} else {

						realignedSql = sql;
						styledText.setText(realignedSql);
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});

	}

	/**
	 * SQL content 세팅
	 *
	 * @param sql
	 */
	public void setSql(String sql) {
		// A null argument is ignored, keeping both the stored SQL and the displayed text.
		if (sql != null) {
			this.sql = sql;
			// The disposed check avoids calling getSelection on a disposed button, which SWT
			// rejects with an exception.
			if (realignButton != null && !realignButton.isDisposed() && realignButton.getSelection()) {
				// Unlike the check box listener, this path lets realign exceptions reach the
				// caller.
				String realignedSql = SQLRealigner.realign(this.sql);
				styledText.setText(realignedSql);
			} else {
				String realignedSql = this.sql;
				styledText.setText(realignedSql);
			}
		}
	}

}
