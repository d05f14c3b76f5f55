/*
 * Stand-in for org.eclipse.nebula.widgets.tablecombo.TableCombo (Nebula), which no registry
 * serves. Own small implementation: a combo whose drop-down list is an SWT Table.
 */
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Shows the image and text of the selected table row and an arrow button that drops the table
 * down. Rows are added by callers to getTable(). Choosing a row sends SWT.Selection to the combo.
 */
public class TableCombo extends Composite {

	private static final int VISIBLE_ROWS = 10;

	private final Label imageLabel;
	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;

	public TableCombo(Composite parent, int style) {
		super(parent, style & (SWT.BORDER | SWT.FLAT));
		imageLabel = new Label(this, SWT.NONE);
		text = new Text(this, SWT.SINGLE | ((style & SWT.READ_ONLY) != 0 ? SWT.READ_ONLY : SWT.NONE));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new org.eclipse.swt.layout.FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		super.setLayout(new ComboLayout());

		Listener dropListener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.MouseDown && e.widget == text && text.getEditable())
					return;
				dropDown(!popup.isVisible());
			}
		};
		arrow.addListener(SWT.Selection, dropListener);
		text.addListener(SWT.MouseDown, dropListener);
		imageLabel.addListener(SWT.MouseDown, dropListener);
		text.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				int index = table.getSelectionIndex();
				if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0)
					dropDown(true);
				else if (e.keyCode == SWT.ARROW_DOWN && index + 1 < table.getItemCount())
					choose(index + 1);
				else if (e.keyCode == SWT.ARROW_UP && index > 0)
					choose(index - 1);
			}
		});
		table.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event e) {
				TableItem item = table.getItem(new Point(e.x, e.y));
				if (item != null) {
					dropDown(false);
					choose(table.indexOf(item));
				}
			}
		});
		table.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				if (e.character == SWT.CR) {
					dropDown(false);
					choose(table.getSelectionIndex());
				} else if (e.character == SWT.ESC) {
					dropDown(false);
				}
			}
		});
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event e) {
				popup.setVisible(false);
			}
		});
		// Escape closes a shell; the drop-down is only hidden, so it can drop again
		popup.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event e) {
				e.doit = false;
				popup.setVisible(false);
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				if (!popup.isDisposed())
					popup.dispose();
			}
		});
	}

	/** The parts are placed by the combo itself; a layout set by a caller is not used. */
	@Override
	public void setLayout(Layout layout) {
		checkWidget();
	}

	public Table getTable() {
		checkWidget();
		return table;
	}

	private void dropDown(boolean drop) {
		if (!drop) {
			popup.setVisible(false);
			return;
		}
		Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
		int rows = Math.max(1, Math.min(VISIBLE_ROWS, table.getItemCount()));
		int height = table.computeTrim(0, 0, 0, rows * table.getItemHeight()).height;
		popup.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, height);
		popup.setVisible(true);
		table.setFocus();
		if (table.getSelectionIndex() >= 0)
			table.showSelection();
	}

	/** Selects a row as the user does and sends SWT.Selection. */
	private void choose(int index) {
		if (index < 0 || index >= table.getItemCount())
			return;
		select(index);
		Event e = new Event();
		e.item = table.getItem(index);
		notifyListeners(SWT.Selection, e);
	}

	/** Selects a row and shows its image and text. No event is sent. */
	public void select(int index) {
		checkWidget();
		if (index < 0 || index >= table.getItemCount()) {
			table.deselectAll();
			showItem(null);
			return;
		}
		table.setSelection(index);
		showItem(table.getItem(index));
	}

	private void showItem(TableItem item) {
		imageLabel.setImage(item == null ? null : item.getImage());
		text.setText(item == null ? "" : item.getText());
		layout(true);
	}

	public int getSelectionIndex() {
		checkWidget();
		return table.getSelectionIndex();
	}

	public int getItemCount() {
		checkWidget();
		return table.getItemCount();
	}

	/** The index of the first row whose text equals string, or -1. */
	public int indexOf(String string) {
		checkWidget();
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText().equals(string))
				return i;
		return -1;
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	/** Selects the row with this text; without such a row the text is only shown. */
	public void setText(String string) {
		checkWidget();
		int index = indexOf(string);
		if (index >= 0) {
			select(index);
		} else {
			table.deselectAll();
			imageLabel.setImage(null);
			text.setText(string == null ? "" : string);
		}
	}

	public void setEditable(boolean editable) {
		checkWidget();
		text.setEditable(editable);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		imageLabel.setBackground(color);
		text.setBackground(color);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		table.setFont(font);
	}

	@Override
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		text.setToolTipText(string);
		imageLabel.setToolTipText(string);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	/** Image at the left, text in the middle, arrow at the right. */
	private class ComboLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Point textSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Point arrowSize = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			int imageWidth = imageLabel.getImage() == null ? 0 : imageLabel.getImage().getBounds().width + 2;
			int textWidth = textSize.x;
			GC gc = new GC(text);
			for (TableItem item : table.getItems())
				textWidth = Math.max(textWidth, gc.textExtent(item.getText()).x + 8);
			gc.dispose();
			int width = wHint != SWT.DEFAULT ? wHint : imageWidth + textWidth + arrowSize.x;
			int height = hHint != SWT.DEFAULT ? hHint : Math.max(textSize.y, arrowSize.y);
			return new Point(width, height);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			Point arrowSize = arrow.computeSize(SWT.DEFAULT, area.height);
			int imageWidth = imageLabel.getImage() == null ? 0 : imageLabel.getImage().getBounds().width + 2;
			imageLabel.setBounds(area.x, area.y, imageWidth, area.height);
			text.setBounds(area.x + imageWidth, area.y, Math.max(0, area.width - imageWidth - arrowSize.x), area.height);
			arrow.setBounds(area.x + area.width - arrowSize.x, area.y, arrowSize.x, area.height);
		}
	}
}
