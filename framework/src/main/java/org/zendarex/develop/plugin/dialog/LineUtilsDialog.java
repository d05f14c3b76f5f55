/*
 * Changes the lines of a StyledText by the chosen options: trims blanks at either end, drops lines
 * left empty, and adds text at the start or end of each line. The dialog only collects the
 * options. On OK, apply() rebuilds every line touched by the selection, or the whole text when
 * nothing is selected, puts the result back with a single replaceTextRange, and selects it.
 * Nothing changes when the editor is disposed or read-only.
 */
package org.zendarex.develop.plugin.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Line tools for an editor: trims the lines, drops empty lines and puts text before or after
 * every line, on the selected lines (all lines when nothing is selected).
 */
public class LineUtilsDialog extends Dialog {

	/**
	 * The editor being changed; it may be null, which okPressed checks before applying.
	 */
	private final StyledText styledText;

	private Button rtrimButton;

	private Button ltrimButton;

	private Button removeEmptyButton;

	private Button prefixButton;

	private Text prefixText;

	private Button suffixButton;

	private Text suffixText;

	public LineUtilsDialog(Shell parentShell, StyledText styledText) {
		super(parentShell);
		this.styledText = styledText;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Line Utilities");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;
		rtrimButton = check(composite, "Remove trailing blanks", true);
		ltrimButton = check(composite, "Remove leading blanks", false);
		removeEmptyButton = check(composite, "Remove empty lines", false);
		prefixButton = new Button(composite, SWT.CHECK);
		prefixButton.setText("Add at line start:");
		prefixText = field(composite, prefixButton);
		suffixButton = new Button(composite, SWT.CHECK);
		suffixButton.setText("Add at line end:");
		suffixText = field(composite, suffixButton);
		applyDialogFont(composite);
		return composite;
	}

	private static Button check(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * The field starts disabled and follows its checkbox; apply() reads the checkbox, not whether
	 * the field is enabled.
	 */
	private static Text field(Composite parent, final Button toggle) {
		final Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		text.setLayoutData(data);
		text.setEnabled(false);
		toggle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				text.setEnabled(toggle.getSelection());
			}
		});
		return text;
	}

	@Override
	protected void okPressed() {
		// A disposed or read-only editor still lets the dialog close through OK, just without any
		// change.
		if (styledText != null && !styledText.isDisposed() && styledText.getEditable()) {
			apply();
		}
		super.okPressed();
	}

	/** rewrites the whole lines touched by the selection in one replacement */
	private void apply() {
		int lineCount = styledText.getLineCount();
		Point selection = styledText.getSelection();
		int firstLine = 0;
		int lastLine = lineCount - 1;
		// An empty selection (y == x) leaves the range at all lines.
		if (selection.y > selection.x) {
			firstLine = styledText.getLineAtOffset(selection.x);
			lastLine = styledText.getLineAtOffset(selection.y);
			if (lastLine > firstLine && styledText.getOffsetAtLine(lastLine) == selection.y) {
				lastLine--;
			}
		}
		int start = styledText.getOffsetAtLine(firstLine);
		// end takes in the last line's delimiter, except on the text's final line, which has none.
		int end = lastLine + 1 < lineCount ? styledText.getOffsetAtLine(lastLine + 1) : styledText.getCharCount();
		// Every rewritten line is joined with this one delimiter, whatever delimiters the original
		// lines had.
		String delimiter = styledText.getLineDelimiter();
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int i = firstLine; i <= lastLine; i++) {
			String line = styledText.getLine(i);
			if (rtrimButton.getSelection()) {
				// Only spaces and tabs are trimmed here.
				line = line.replaceAll("[ \\t]+$", "");
			}
			if (ltrimButton.getSelection()) {
				line = line.replaceAll("^[ \\t]+", "");
			}
			// Emptiness is tested after trimming and before the prefix and suffix are added;
			// trim() drops every character up to a space, so a line of control characters also
			// counts as empty.
			if (removeEmptyButton.getSelection() && line.trim().length() == 0) {
				continue;
			}
			if (prefixButton.getSelection()) {
				line = prefixText.getText() + line;
			}
			if (suffixButton.getSelection()) {
				line = line + suffixText.getText();
			}
			// Delimiters go only between kept lines, so a removed line leaves no blank line
			// behind.
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(line);
			first = false;
		}
		// the range ends with the last line's delimiter unless it is the last line of the text
		if (!first && lastLine + 1 < lineCount) {
			sb.append(delimiter);
		}
		// If every line was dropped, sb is empty and the whole range, its delimiters included, is
		// deleted.
		styledText.replaceTextRange(start, end - start, sb.toString());
		// Selecting the new text lets the next run work on exactly the same lines.
		styledText.setSelection(start, start + sb.length());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
}
