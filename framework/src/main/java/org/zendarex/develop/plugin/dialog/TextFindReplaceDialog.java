/*
 * A modeless find/replace window that runs literal-text searches over whichever StyledText it
 * currently points at. Each button press goes through buttonPressed, which saves the find string
 * in lastFind and then calls find, replace or replaceAll. Each of those builds a new Pattern from
 * the find field and the option checkboxes through pattern(). Forward search starts at the end of
 * the selection, backward search at its start, and either can wrap around. setStyledText may be
 * called at any time, and it turns the replace buttons on or off to match whether the target is
 * editable.
 */
package org.zendarex.develop.plugin.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.custom.StyledText;

/**
 * A modeless find/replace window for one StyledText at a time; {@link #setStyledText} points it
 * at another text. Replacing is offered only for editable texts.
 */
public class TextFindReplaceDialog extends Dialog {

	/**
	 * The ids are above CLIENT_ID so they cannot clash with JFace's own ids such as CLOSE_ID, and
	 * buttonPressed dispatches on them.
	 */
	private static final int FIND_ID = IDialogConstants.CLIENT_ID + 1;

	private static final int REPLACE_ID = IDialogConstants.CLIENT_ID + 2;

	private static final int REPLACE_FIND_ID = IDialogConstants.CLIENT_ID + 3;

	private static final int REPLACE_ALL_ID = IDialogConstants.CLIENT_ID + 4;

	/**
	 * Null until setStyledText is called; every action checks it for null or disposal before using
	 * it.
	 */
	private StyledText styledText = null;

	private Text findText;

	private Text replaceText;

	private Button forwardButton;

	private Button caseButton;

	private Button wordButton;

	private Button wrapButton;

	private Label statusLabel;

	/**
	 * Holds the find string of the last action and outlives closing the window, so initialFind can
	 * fill the field again on the next open.
	 */
	private String lastFind = "";

	public TextFindReplaceDialog(Shell parentShell) {
		super(parentShell);
		// Modeless and non-blocking, so open() returns at once and the user can keep editing the
		// target while the window stays up.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.RESIZE);
		setBlockOnOpen(false);
	}

	/** the text searched from now on */
	public void setStyledText(StyledText styledText) {
		this.styledText = styledText;
		// Before the first open there are no buttons; updateButtons skips the missing ones, and
		// createButtonsForButtonBar calls it again once they exist.
		updateButtons();
	}

	/** true once the window it belongs to is gone; a new dialog is needed then */
	public boolean isDisposed() {
		// With no parent shell this reports false.
		Shell parent = getParentShell();
		return parent != null && parent.isDisposed();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find/Replace");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite fields = new Composite(composite, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(fields, SWT.NONE).setText("Find:");
		findText = new Text(fields, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 240;
		findText.setLayoutData(data);
		// This runs each time the window opens, so the field shows the target's current one-line
		// selection or else the previous search.
		findText.setText(initialFind());
		findText.selectAll();
		new Label(fields, SWT.NONE).setText("Replace with:");
		replaceText = new Text(fields, SWT.BORDER | SWT.SINGLE);
		replaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite groups = new Composite(composite, SWT.NONE);
		groups.setLayout(new GridLayout(2, true));
		groups.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Group direction = new Group(groups, SWT.NONE);
		direction.setText("Direction");
		direction.setLayout(new GridLayout(1, false));
		direction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		forwardButton = new Button(direction, SWT.RADIO);
		forwardButton.setText("Forward");
		// Only the Forward radio button is kept in a field; find reads the direction from its
		// selection, and Backward is simply its unselected sibling.
		forwardButton.setSelection(true);
		new Button(direction, SWT.RADIO).setText("Backward");
		Group options = new Group(groups, SWT.NONE);
		options.setText("Options");
		options.setLayout(new GridLayout(1, false));
		options.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		caseButton = new Button(options, SWT.CHECK);
		caseButton.setText("Case sensitive");
		wordButton = new Button(options, SWT.CHECK);
		wordButton.setText("Whole word");
		wrapButton = new Button(options, SWT.CHECK);
		wrapButton.setText("Wrap search");
		wrapButton.setSelection(true);

		statusLabel = new Label(composite, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		applyDialogFont(composite);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Find is the default button, so pressing Enter in the find field runs a search.
		createButton(parent, FIND_ID, "&Find", true);
		createButton(parent, REPLACE_FIND_ID, "Replace/Fi&nd", false);
		createButton(parent, REPLACE_ID, "&Replace", false);
		createButton(parent, REPLACE_ALL_ID, "Replace &All", false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		// The replace buttons are enabled only when the current target is present and editable.
		updateButtons();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;
		}
		// Close works even with no target, but every other button needs a live text.
		if (styledText == null || styledText.isDisposed()) {
			setStatus("No text to search.");
			return;
		}
		// lastFind is updated before the action runs, even if the search then finds nothing.
		lastFind = findText.getText();
		switch (buttonId) {
		case FIND_ID:
			find();
			break;
		case REPLACE_ID:
			replace();
			break;
		case REPLACE_FIND_ID:
			// replace acts only while the selection still matches, so this replaces the current
			// match and then moves on to the next one.
			replace();
			find();
			break;
		case REPLACE_ALL_ID:
			replaceAll();
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/** the selected text of the target when it is on one line, else the last search */
	private String initialFind() {
		if (styledText != null && !styledText.isDisposed()) {
			String selected = styledText.getSelectionText();
			// Selections that contain line breaks are ignored, because the find field holds a
			// single line.
			if (selected.length() > 0 && selected.indexOf('\n') < 0 && selected.indexOf('\r') < 0) {
				return selected;
			}
		}
		return lastFind;
	}

	private void updateButtons() {
		boolean editable = styledText != null && !styledText.isDisposed() && styledText.getEditable();
		int[] ids = { REPLACE_ID, REPLACE_FIND_ID, REPLACE_ALL_ID };
		for (int id : ids) {
			Button button = getButton(id);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(editable);
			}
		}
	}

	private Pattern pattern() {
		String find = findText.getText();
		// An empty find field gives null, and the callers then return without changing the status.
		if (find.length() == 0) {
			return null;
		}
		// quote makes the text literal, so "a.b" matches only those three characters and not
		// "axb".
		String regex = Pattern.quote(find);
		if (wordButton.getSelection()) {
			// In whole-word mode a word character, '$' or '#' may not sit right before or right
			// after the match. For example, "id" is found in "x id y" but not inside "user_id" or
			// "$id".
			regex = "(?<![\\w$#])" + regex + "(?![\\w$#])";
		}
		// UNICODE_CASE is added to CASE_INSENSITIVE so that case folding also covers letters
		// outside ASCII.
		int flags = caseButton.getSelection() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		return Pattern.compile(regex, flags);
	}

	/** selects the next match; false when there is none */
	private boolean find() {
		Pattern pattern = pattern();
		if (pattern == null) {
			return false;
		}
		String text = styledText.getText();
		Point selection = styledText.getSelection();
		boolean forward = forwardButton.getSelection();
		// Forward search starts at the selection end (y), so pressing Find again moves past the
		// current match. Backward search looks for the last match that ends at or before the
		// selection start (x).
		int[] match = forward ? next(pattern, text, selection.y) : previous(pattern, text, selection.x);
		if (match == null && wrapButton.getSelection()) {
			// Wrapping restarts from the whole text's start or end, so when there is only one
			// match, Find selects that same match again.
			match = forward ? next(pattern, text, 0) : previous(pattern, text, text.length());
		}
		if (match == null) {
			setStatus("String not found.");
			return false;
		}
		// The match is selected so that replace and the next find work from it.
		styledText.setSelection(match[0], match[1]);
		styledText.showSelection();
		setStatus("");
		return true;
	}

	private static int[] next(Pattern pattern, String text, int from) {
		Matcher matcher = pattern.matcher(text);
		// find(from) resets the matcher and begins scanning at offset from; the result is {start,
		// end}.
		return matcher.find(from) ? new int[] { matcher.start(), matcher.end() } : null;
	}

	private static int[] previous(Pattern pattern, String text, int before) {
		Matcher matcher = pattern.matcher(text);
		int[] last = null;
		int from = 0;
		// Matches are scanned from the beginning, and each new scan begins one character past the
		// last start, so overlapping matches are counted. The loop stops at the first match that
		// ends past before. Example: "aa" in "aaaa" with before=4 finds 0..2, 1..3 and 2..4, then
		// find(3) fails, so the result is 2..4.
		while (from <= text.length() && matcher.find(from) && matcher.end() <= before) {
			last = new int[] { matcher.start(), matcher.end() };
			from = matcher.start() + 1;
		}
		return last;
	}

	/** replaces the selection when it is a match */
	private void replace() {
		Pattern pattern = pattern();
		if (pattern == null || !styledText.getEditable()) {
			return;
		}
		Point selection = styledText.getSelection();
		String selected = styledText.getSelectionText();
		// The whole selection must match the pattern, not just contain a match, so an arbitrary
		// user selection is never overwritten. In whole-word mode the lookarounds here see only
		// the selected text.
		if (selected.length() > 0 && pattern.matcher(selected).matches()) {
			String replacement = replaceText.getText();
			styledText.replaceTextRange(selection.x, selection.y - selection.x, replacement);
			// The inserted text is selected, so the find in Replace/Find continues from the end of
			// the replacement.
			styledText.setSelection(selection.x, selection.x + replacement.length());
		}
	}

	private void replaceAll() {
		Pattern pattern = pattern();
		if (pattern == null || !styledText.getEditable()) {
			return;
		}
		// All matches are found in one snapshot of the text, and the result is written back with a
		// single setText instead of one edit per match.
		Matcher matcher = pattern.matcher(styledText.getText());
		int count = 0;
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps '$' and '\' literal; without it, a replacement such as "$1"
			// would be read as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replaceText.getText()));
			count++;
		}
		// When nothing matched, the text and caret are left as they are.
		if (count > 0) {
			matcher.appendTail(sb);
			// The caret is clamped because the text may have become shorter. For example, caret 50
			// with a new length of 30 gives caret 30.
			int caret = Math.min(styledText.getCaretOffset(), sb.length());
			styledText.setText(sb.toString());
			styledText.setCaretOffset(caret);
		}
		// The count is shown even when it is 0.
		setStatus(count + " match(es) replaced.");
	}

	private void setStatus(String status) {
		// The label does not exist before the window is first opened.
		if (statusLabel != null && !statusLabel.isDisposed()) {
			statusLabel.setText(status);
		}
	}
}
