/*
 * Shows a JFace icon-and-message dialog whose type decides its buttons and icon. It can also show
 * an optional detail text that a Details button folds in and out. For direct use, construct it
 * with a type, call the setters, then open(); create() and createDialogArea read the setters'
 * values. The static helpers do the same on the UI thread and turn the return code into a boolean,
 * an SWT code or the typed string, and the error helpers put a stack trace into the detail. open()
 * gives JFace ids, except for the question type, which gives SWT.YES, SWT.NO or SWT.CANCEL.
 */
package org.zendarex.develop.plugin.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The program's message box: an icon and a message, an optional detail text behind a Details
 * button (for errors, the stack trace), and buttons by type. The static open methods may be
 * called from any thread; the dialog runs on the UI thread.
 */
public class MessageDialog extends IconAndMessageDialog {

	/**
	 * Any type value not named here gets a single OK button and the question icon.
	 */
	public static final short TYPE_INFORMATION = 0;

	/** OK and Cancel */
	public static final short TYPE_CONFIRMATION = 1;

	public static final short TYPE_WARNING = 2;

	public static final short TYPE_ERROR = 3;

	/** Yes, No and Cancel; open() gives SWT.YES, SWT.NO or SWT.CANCEL */
	public static final short TYPE_QUESTION_WITH_CANCEL = 4;

	/** a text field with OK and Cancel */
	public static final short TYPE_INPUT_TEXT = 5;

	/**
	 * Height of the detail text, in lines of its font.
	 */
	private static final int DETAIL_LINES = 12;

	private final short type;

	private String titleString = null;

	private String messageString = null;

	private String detailMessageString = null;

	private int intervalSec = 0;

	private boolean showDetail = false;

	private Text detailText = null;

	private Button detailsButton = null;

	private Text inputField = null;

	private String inputValue = null;

	public MessageDialog(Shell parentShell, short type) {
		super(parentShell);
		this.type = type;
		// Resizable, so a long detail text can be given more room.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setTitleString(String title) {
		this.titleString = title;
	}

	public void setMessageString(String message) {
		this.messageString = message;
	}

	/** text shown behind the Details button; none when null or empty */
	public void setDetailMessageString(String detail) {
		this.detailMessageString = detail;
	}

	/** closes the dialog by itself after that many seconds (0: stays open) */
	public void setIntervalSec(int intervalSec) {
		this.intervalSec = intervalSec;
	}

	/** whether the detail text shows when the dialog opens */
	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	private boolean hasDetail() {
		return detailMessageString != null && detailMessageString.length() > 0;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title leaves the text the base class set.
		if (titleString != null) {
			shell.setText(titleString);
		}
	}

	@Override
	public void create() {
		super.create();
		// The timer is set after super.create() so the shell exists; it runs on the UI thread, and
		// the disposal check covers a dialog the user closed first.
		if (intervalSec > 0) {
			final Shell shell = getShell();
			// Seconds to milliseconds; 5 becomes 5000.
			shell.getDisplay().timerExec(intervalSec * 1000, new Runnable() {
				public void run() {
					if (!shell.isDisposed()) {
						close();
					}
				}
			});
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// createMessageArea reads the inherited message field, so it must be set first; null
		// becomes empty.
		message = messageString == null ? "" : messageString;
		createMessageArea(composite);

		if (type == TYPE_INPUT_TEXT) {
			inputField = new Text(composite, SWT.SINGLE | SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan = 2;
			inputField.setLayoutData(data);
		}
		if (hasDetail()) {
			// The detail text is built even when hidden; exclude keeps a hidden one from taking up
			// layout space.
			detailText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			detailText.setText(detailMessageString);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.horizontalSpan = 2;
			// Twelve line heights, so the dialog's size does not follow the length of the detail.
			data.heightHint = detailText.getLineHeight() * DETAIL_LINES;
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			data.exclude = !showDetail;
			detailText.setLayoutData(data);
			detailText.setVisible(showDetail);
		}
		applyDialogFont(composite);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		switch (type) {
		case TYPE_CONFIRMATION:
		case TYPE_INPUT_TEXT:
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			break;
		case TYPE_QUESTION_WITH_CANCEL:
			createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
			createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			break;
		default:
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			break;
		}
		if (hasDetail()) {
			// The label matches the initial state chosen by setShowDetail.
			detailsButton = createButton(parent, IDialogConstants.DETAILS_ID,
					showDetail ? IDialogConstants.HIDE_DETAILS_LABEL : IDialogConstants.SHOW_DETAILS_LABEL, false);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.DETAILS_ID:
			toggleDetails();
			break;
		case IDialogConstants.YES_ID:
			// YES and NO return SWT constants rather than JFace ids, which open() then passes on.
			setReturnCode(SWT.YES);
			close();
			break;
		case IDialogConstants.NO_ID:
			setReturnCode(SWT.NO);
			close();
			break;
		case IDialogConstants.CANCEL_ID:
			// For the other types, cancelPressed gives the JFace CANCEL_ID.
			if (type == TYPE_QUESTION_WITH_CANCEL) {
				setReturnCode(SWT.CANCEL);
				close();
			} else {
				cancelPressed();
			}
			break;
		case IDialogConstants.OK_ID:
			// The input is read before okPressed closes the dialog and disposes the field.
			if (inputField != null && !inputField.isDisposed()) {
				inputValue = inputField.getText();
			}
			okPressed();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	@Override
	protected void handleShellCloseEvent() {
		// The code is set after the base close handling, so the question type reports SWT.CANCEL
		// when the window is closed by its title bar.
		super.handleShellCloseEvent();
		if (type == TYPE_QUESTION_WITH_CANCEL) {
			setReturnCode(SWT.CANCEL);
		}
	}

	private void toggleDetails() {
		if (detailText == null || detailText.isDisposed()) {
			return;
		}
		// The state flips from the current visibility, so repeated presses alternate.
		boolean show = !detailText.getVisible();
		((GridData) detailText.getLayoutData()).exclude = !show;
		detailText.setVisible(show);
		detailsButton.setText(show ? IDialogConstants.HIDE_DETAILS_LABEL : IDialogConstants.SHOW_DETAILS_LABEL);
		Shell shell = getShell();
		Point oldSize = shell.getSize();
		Point newSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Width never shrinks and height fits the new content: a 500 by 200 shell with a computed
		// 420 by 380 becomes 500 by 380.
		shell.setSize(new Point(Math.max(oldSize.x, newSize.x), newSize.y));
		shell.layout(true, true);
	}

	@Override
	public Image getImage() {
		// Confirmation, question and input types use the question icon.
		switch (type) {
		case TYPE_INFORMATION:
			return getInfoImage();
		case TYPE_WARNING:
			return getWarningImage();
		case TYPE_ERROR:
			return getErrorImage();
		default:
			return getQuestionImage();
		}
	}

	// ---------------------------------------------------------------- static forms

	public static void openInformation(Shell shell, String title, String message) {
		openInformation(shell, title, message, null);
	}

	public static void openInformation(Shell shell, String title, String message, String detail) {
		show(shell, TYPE_INFORMATION, title, message, detail, false);
	}

	public static void openWarning(Shell shell, String title, String message) {
		openWarning(shell, title, message, null, false);
	}

	public static void openWarning(Shell shell, String title, String message, String detail) {
		openWarning(shell, title, message, detail, false);
	}

	public static void openWarning(Shell shell, String title, String message, String detail, boolean showDetail) {
		show(shell, TYPE_WARNING, title, message, detail, showDetail);
	}

	public static void openError(Shell shell, String title, String message) {
		openError(shell, title, message, (String) null, false);
	}

	/** the message of t, with its stack trace as detail */
	public static void openError(Shell shell, String title, Throwable t) {
		// Falls back to the exception's class name when it has no message.
		openError(shell, title, messageOf(t), null, t, false);
	}

	public static void openError(Shell shell, String title, String message, Throwable t) {
		openError(shell, title, message, null, t, false);
	}

	public static void openError(Shell shell, String title, String message, String detail) {
		openError(shell, title, message, detail, false);
	}

	public static void openError(Shell shell, String title, String message, String detail, boolean showDetail) {
		show(shell, TYPE_ERROR, title, message, detail, showDetail);
	}

	/** detail text followed by the stack trace of t */
	public static void openError(Shell shell, String title, String message, String detail, Throwable t, boolean showDetail) {
		// Detail and trace are separated by a blank line; when both are missing the detail is
		// empty, so there is no Details button.
		StringBuilder sb = new StringBuilder();
		if (detail != null && detail.length() > 0) {
			sb.append(detail);
		}
		if (t != null) {
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			sb.append(traceOf(t));
		}
		show(shell, TYPE_ERROR, title, message, sb.toString(), showDetail);
	}

	/** true when OK was pressed */
	public static boolean openConfirm(Shell shell, String title, String message) {
		return openConfirm(shell, title, message, null, false);
	}

	public static boolean openConfirm(Shell shell, String title, String message, String detail) {
		return openConfirm(shell, title, message, detail, false);
	}

	public static boolean openConfirm(Shell shell, String title, String message, String detail, boolean showDetail) {
		// Cancel or closing the window gives false.
		return show(shell, TYPE_CONFIRMATION, title, message, detail, showDetail) == IDialogConstants.OK_ID;
	}

	/** SWT.YES, SWT.NO or SWT.CANCEL */
	public static int openConfirmWithCancel(Shell shell, String title, String message) {
		int code = show(shell, TYPE_QUESTION_WITH_CANCEL, title, message, null, false);
		// Maps any other code, such as the CANCEL_ID that show() starts with, to SWT.CANCEL.
		return code == SWT.YES || code == SWT.NO ? code : SWT.CANCEL;
	}

	/** the text typed in, or null when cancelled */
	public static String openInputTextWithCancel(final Shell shell, final String title, final String message) {
		// The one-element array lets the runnable hand back its value; runInUI waits for the
		// runnable, so result is set before it is read.
		final String[] result = new String[1];
		runInUI(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(usable(shell), TYPE_INPUT_TEXT);
				dialog.setTitleString(title);
				dialog.setMessageString(message);
				if (dialog.open() == IDialogConstants.OK_ID) {
					result[0] = dialog.inputValue;
				}
			}
		});
		return result[0];
	}

	private static int show(final Shell shell, final short type, final String title, final String message,
			final String detail, final boolean showDetail) {
		// Stays CANCEL_ID if the dialog gives no code of its own.
		final int[] code = { IDialogConstants.CANCEL_ID };
		runInUI(new Runnable() {
			public void run() {
				// A disposed parent is replaced by null, so the dialog opens without a parent
				// shell.
				MessageDialog dialog = new MessageDialog(usable(shell), type);
				dialog.setTitleString(title);
				dialog.setMessageString(message);
				dialog.setDetailMessageString(detail);
				dialog.setShowDetail(showDetail);
				code[0] = dialog.open();
			}
		});
		return code[0];
	}

	private static void runInUI(Runnable runnable) {
		// On the UI thread the dialog runs directly; from any other thread syncExec blocks the
		// caller until the dialog closes, because open() blocks.
		Display display = Display.getCurrent();
		if (display != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
	}

	private static Shell usable(Shell shell) {
		return shell != null && !shell.isDisposed() ? shell : null;
	}

	private static String messageOf(Throwable t) {
		if (t == null) {
			return "";
		}
		// Never returns null: the class name stands in when there is no message.
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	/** stack trace; for SQL exceptions also SQL state, error code and the chained exceptions */
	private static String traceOf(Throwable t) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		if (t instanceof SQLException) {
			SQLException next = (SQLException) t;
			// Prints every exception in the getNextException chain before the stack trace.
			while (next != null) {
				out.println("SQLState: " + next.getSQLState() + ", ErrorCode: " + next.getErrorCode() + ", " + next.getMessage());
				next = next.getNextException();
			}
			out.println();
		}
		// printStackTrace also prints the cause chain.
		t.printStackTrace(out);
		out.flush();
		return writer.toString();
	}
}
