/*
 * Stand-in for org.eclipse.nebula.widgets.datechooser.DateChooserCombo (Nebula DateChooser), which
 * no registry serves. Own small implementation: a date text field with a drop-down calendar.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * The text shows the value in the formatter's pattern and may be typed into; the button opens a
 * calendar. Every change of the text sends SWT.Modify to the combo.
 */
public class DateChooserCombo extends Composite {

	private final Text text;
	private final Button button;
	private DateFormatter formatter = new DateFormatter("yyyy-MM-dd");
	private Shell popup;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & (SWT.BORDER | SWT.FLAT));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		text.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				notifyListeners(SWT.Modify, new Event());
			}
		});
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				openCalendar();
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				if (popup != null && !popup.isDisposed())
					popup.dispose();
			}
		});
	}

	public void setFormatter(DateFormatter formatter) {
		checkWidget();
		Date value = getValue();
		this.formatter = formatter;
		setValue(value);
	}

	/** The date in the text, or null when the text is empty or not a date in the pattern. */
	public Date getValue() {
		checkWidget();
		return formatter.parse(text.getText());
	}

	/** Shows the date; null empties the text. */
	public void setValue(Date value) {
		checkWidget();
		text.setText(formatter.format(value));
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	public void addModifyListener(ModifyListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addListener(SWT.Modify, new TypedListener(listener));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
	}

	/**
	 * Opens a calendar below the combo at the current value (today when empty). A click on a
	 * day takes it; a double click, Enter or leaving the calendar closes it.
	 */
	private void openCalendar() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		Calendar current = Calendar.getInstance();
		Date value = getValue();
		if (value != null)
			current.setTime(value);
		calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		calendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				setValue(chosen.getTime());
			}
		});
		Listener close = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.KeyDown && e.character != SWT.CR && e.character != SWT.ESC)
					return;
				if (popup != null && !popup.isDisposed())
					popup.dispose();
				text.setFocus();
			}
		};
		calendar.addListener(SWT.DefaultSelection, close);
		calendar.addListener(SWT.KeyDown, close);
		popup.addListener(SWT.Deactivate, close);
		popup.pack();
		Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
		popup.setLocation(bounds.x, bounds.y + bounds.height);
		popup.setVisible(true);
		calendar.setFocus();
	}
}
