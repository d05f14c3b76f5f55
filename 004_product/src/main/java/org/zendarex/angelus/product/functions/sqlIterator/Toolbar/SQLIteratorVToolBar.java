/*
 * Builds a vertical tool bar for an SQLIterator view that starts, pauses and cancels repeated SQL
 * runs and holds the interval and run-count settings. The constructor only lays out an empty
 * ToolBar, and createToolBar must be called afterwards to add the items, which is why later code
 * checks each widget for null. User edits go through NumericVerifyListener, which checks typed or
 * stepped numbers and writes them into the iterator's model. VToolBarSelectListener forwards item
 * presses to the iterator. Property change events call enableToolBarStatus, which works out every
 * widget's enabled state again from the iterator's running and paused flags.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;

public class SQLIteratorVToolBar extends Composite implements IExported,
		PropertyChangeListener {

	private Text textLoopCount;
	private Button btnLoopIncrease;
	private Button btnLoopDecrease;
	private Text textInterval;
	private Button btnIntervalIncrease;
	private Button btnIntervalDecrease;
	private ToolBar toolBar;
	private ToolItem resultAppendTab = null, resultAppendRow = null,
			startLoop = null, pauseLoop = null, cancelLoop = null;

	/**
	 * The iterator this bar drives; it is assigned only in the constructor and read by both inner
	 * listeners and by enableToolBarStatus.
	 */
	private SQLIterator sqlIterator = null;

	public static final String toolTip_RUN = NLS_Constants.LABEL_START;
	public static final String toolTip_CANCEL = NLS_Constants.TOOLTIP_IterationCancel;
	public static final String toolTip_PAUSE = NLS_Constants.TOOLTIP_Pause;

	private static final String toolTip_INTERVAL = NLS_Constants.TEXT_RunInterval;
	private static final String toolTip_RUNCNT = NLS_Constants.TEXT_RunCount;

	private static final String toolTip_RESULTADDTAB = NLS_Constants.TOOLTIP_Append_Result_Tab;
	private static final String toolTip_RESULTADDROW = NLS_Constants.TOOLTIP_Append_Result_Row;

	/**
	 * Fallback text used wherever a field is empty, so an empty interval reads as 3 and an empty
	 * count as 5.
	 */
	private String DEFAULT_INTERVAL = "3";
	private String DEFAULT_RUNCNT = "5";

	/**
	 * Inclusive run-count range; it is handed to the count listener in createToolBar and checked
	 * again in isRunCheck.
	 */
	private int minRunCnt = 2;
	private int maxRunCnt = 1000;

	/**
	 * Inclusive interval range, handled the same way as the run-count range.
	 */
	private int minInterval = 1;
	private int maxInterval = 6000;

	/**
	 * Values stored under BUTTONKEY on each step button to tag the field it belongs to; the
	 * listeners themselves tell buttons apart by identity.
	 */
	private static final String INTERVAL = "INTERVAL";
	private static final String RUNCNT = "RUNCNT";
	private static final String BUTTONKEY = "BUTTONKEY";

	public SQLIteratorVToolBar(Composite parent, SQLIterator timerSQL,
			int style) {
		super(parent, style);
		this.sqlIterator = timerSQL;

		// Zero margins and spacing, except a 3-pixel top margin, keep the single column tight
		// against its neighbours.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));

		// VERTICAL stacks the items top to bottom, and WRAP lets them continue in a further column
		// when the bar is too short.
		toolBar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));

	}

	public void createToolBar() {

		// A single listener serves all five tool items and tells them apart by comparing the event
		// source with the fields.
		VToolBarSelectListener itemListener = new VToolBarSelectListener(
				this.sqlIterator);

		PluginInstance pluginInstance = PluginInstance.getInstance();

		// START/STOP/PAUSE
		startLoop = new ToolItem(toolBar, SWT.PUSH);
		startLoop.setImage(pluginInstance
				.getImage("icons/angelus/TimerSQL/TimerSQL_Run.png"));
		startLoop.setToolTipText(toolTip_RUN);
		startLoop.addSelectionListener(itemListener);
		// Pause and cancel start disabled because nothing is running yet; enableToolBarStatus
		// turns them on later.
		pauseLoop = new ToolItem(toolBar, SWT.PUSH);
		pauseLoop.setImage(pluginInstance
				.getImage("icons/angelus/TimerSQL/TimerSQL_Pause.png"));
		pauseLoop.setToolTipText(toolTip_PAUSE);
		pauseLoop.setEnabled(false);
		pauseLoop.addSelectionListener(itemListener);
		cancelLoop = new ToolItem(toolBar, SWT.PUSH);
		cancelLoop.setImage(pluginInstance
				.getImage("icons/angelus/TimerSQL/TimerSQL_Stop.png"));
		cancelLoop.setToolTipText(toolTip_CANCEL);
		cancelLoop.addSelectionListener(itemListener);
		cancelLoop.setEnabled(false);

		// Separator
		new ToolItem(toolBar, SWT.SEPARATOR);

		// RUN_INTERVAL
		ToolItem iItem = new ToolItem(toolBar, SWT.SEPARATOR);

		Composite ttbInterval = new Composite(toolBar, SWT.NONE);
		ttbInterval.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		GridLayout gl_pageNavi = new GridLayout(2, false);
		gl_pageNavi.horizontalSpacing = 0;
		gl_pageNavi.verticalSpacing = 0;
		gl_pageNavi.marginTop = 0;
		gl_pageNavi.marginBottom = 0;
		gl_pageNavi.marginLeft = 1;
		gl_pageNavi.marginRight = 1;
		gl_pageNavi.marginHeight = 0;
		gl_pageNavi.marginWidth = 0;
		ttbInterval.setLayout(gl_pageNavi);

		textInterval = new Text(ttbInterval, SWT.BORDER | SWT.SINGLE
				| SWT.RIGHT);
		GridData gridDataInterval = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		// Spanning both columns puts the text on its own row, so the plus and minus buttons share
		// the row below it.
		gridDataInterval.horizontalSpan = 2;
		textInterval.setSize(15,20);
		textInterval.setOrientation(SWT.RIGHT);
		textInterval.setLayoutData(gridDataInterval);
		textInterval.setToolTipText(toolTip_INTERVAL);
		ResourceFactory.applyFont(textInterval, "BASE_TEXT_FONT");

		textInterval.setText(DEFAULT_INTERVAL);

		// Each field gets its own listener, so each keeps its own range and its own lazily created
		// balloon tooltip; the same object handles verify, focus and step-button events.
		NumericVerifyListener intervalListener = new NumericVerifyListener();
		intervalListener.setMinNumber(minInterval);
		intervalListener.setMaxNumber(maxInterval);

		textInterval.addVerifyListener(intervalListener);
		textInterval.addFocusListener(intervalListener);

		this.btnIntervalIncrease = new Button(ttbInterval, SWT.PUSH);
		btnIntervalIncrease.setData(BUTTONKEY, INTERVAL);
		gridDataInterval = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		
		gridDataInterval.widthHint = 19;
		gridDataInterval.heightHint = 15;		
		btnIntervalIncrease.setLayoutData(gridDataInterval);
		btnIntervalIncrease.setText("+"); //$NON-NLS-1$
		btnIntervalIncrease.addSelectionListener(intervalListener);

		this.btnIntervalDecrease = new Button(ttbInterval, SWT.PUSH);
		btnIntervalDecrease.setData(BUTTONKEY, INTERVAL);
		gridDataInterval = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gridDataInterval.widthHint = 19;
		gridDataInterval.heightHint = 15;	
		btnIntervalDecrease.setLayoutData(gridDataInterval);
		btnIntervalDecrease.setText("-"); //$NON-NLS-1$
		btnIntervalDecrease.addSelectionListener(intervalListener);

		iItem.setControl(ttbInterval);

		// Separator
		new ToolItem(toolBar, SWT.SEPARATOR);

		Composite ttbRuncnt = new Composite(toolBar, SWT.NONE);
		ttbRuncnt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		GridLayout glRuncnt = new GridLayout(2, false);
		glRuncnt.horizontalSpacing = 0;
		glRuncnt.verticalSpacing = 0;
		glRuncnt.marginTop = 0;
		glRuncnt.marginBottom = 0;
		glRuncnt.marginLeft = 1;
		glRuncnt.marginRight = 1;
		glRuncnt.marginHeight = 0;
		glRuncnt.marginWidth = 0;
		ttbRuncnt.setLayout(glRuncnt);

		// RUNCNT
		iItem = new ToolItem(toolBar, SWT.SEPARATOR);

		textLoopCount = new Text(ttbRuncnt, SWT.BORDER | SWT.SINGLE
				| SWT.RIGHT);
		GridData gridDataTextCount = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		gridDataTextCount.horizontalSpan = 2;
		textLoopCount.setSize(15,20);
		textLoopCount.setOrientation(SWT.RIGHT);
		textLoopCount.setLayoutData(gridDataTextCount);
		textLoopCount.setToolTipText(toolTip_RUNCNT);
		ResourceFactory.applyFont(textLoopCount, "BASE_TEXT_FONT");

		textLoopCount.setText(DEFAULT_RUNCNT);

		NumericVerifyListener loopListener = new NumericVerifyListener();
		loopListener.setMinNumber(minRunCnt);
		loopListener.setMaxNumber(maxRunCnt);

		textLoopCount.addVerifyListener(loopListener);
		textLoopCount.addFocusListener(loopListener);

		this.btnLoopIncrease = new Button(ttbRuncnt, SWT.PUSH);
		btnLoopIncrease.setData(BUTTONKEY, RUNCNT);
		gridDataTextCount = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
		gridDataTextCount.widthHint = 19;
		gridDataTextCount.heightHint = 15;			
		
		btnLoopIncrease.setLayoutData(gridDataTextCount);
		btnLoopIncrease.setText("+"); //$NON-NLS-1$
		btnLoopIncrease.addSelectionListener(loopListener);

		this.btnLoopDecrease = new Button(ttbRuncnt, SWT.PUSH);
		btnLoopDecrease.setData(BUTTONKEY, RUNCNT);
		gridDataTextCount = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true);
		gridDataTextCount.widthHint = 19;
		gridDataTextCount.heightHint = 15;	
		btnLoopDecrease.setLayoutData(gridDataTextCount);
		btnLoopDecrease.setText("-"); //$NON-NLS-1$
		btnLoopDecrease.addSelectionListener(loopListener);

		iItem.setControl(ttbRuncnt);

		// CHECK items keep a toggled state, and row-append starts selected; this initial selection
		// is not written to the model here.
		resultAppendRow = new ToolItem(toolBar, SWT.CHECK);
		resultAppendRow.setImage(pluginInstance
				.getImage("icons/angelus/TimerSQL/TimerSQL_Append.png"));
		resultAppendRow.setToolTipText(toolTip_RESULTADDROW);
		resultAppendRow.setSelection(true);
		resultAppendRow.addSelectionListener(itemListener);

		resultAppendTab = new ToolItem(toolBar, SWT.CHECK);
		resultAppendTab.setImage(pluginInstance
				.getImage("icons/angelus/TimerSQL/TimerSQL_AddTab.png"));
		resultAppendTab.setToolTipText(toolTip_RESULTADDTAB);
		resultAppendTab.addSelectionListener(itemListener);

		// pack sizes the bar to its items, so it runs only after every item, including the hosted
		// composites, exists.
		toolBar.pack();

	}

	/**
	 * Callers on any thread can request a refresh; asyncExec runs the work later on the UI thread,
	 * when widgets may already be disposed, hence every disposed check below.
	 */
	public void enableToolBarStatus() {

		// Update widgets on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {

				boolean applyEnabled = true;
				// Without a selected object the start, pause and cancel items all stay disabled,
				// whatever the run state.
				if (sqlIterator.getSelectObjectComposite() == null) {
					applyEnabled = false;
				}

				// Start needs idle or paused, pause needs running and not paused, and cancel needs
				// running; for example running and paused enables start and cancel and disables
				// pause.
				if (startLoop != null && !startLoop.isDisposed()) {
					startLoop
							.setEnabled(applyEnabled
									&& (!sqlIterator.isRunning() || sqlIterator
											.isPause()));
				}

				if (pauseLoop != null && !pauseLoop.isDisposed()) {
					pauseLoop.setEnabled(applyEnabled
							&& sqlIterator.isRunning()
							&& !sqlIterator.isPause());
				}

				if (cancelLoop != null && !cancelLoop.isDisposed()) {
					cancelLoop.setEnabled(applyEnabled
							&& sqlIterator.isRunning());
				}

				// Input fields, step buttons and append toggles depend only on running, so they
				// stay locked while a run is paused too.
				if (textLoopCount != null && !textLoopCount.isDisposed()) {
					textLoopCount.setEnabled(!sqlIterator.isRunning());
				}

				if (btnLoopIncrease != null && !btnLoopIncrease.isDisposed()) {
					btnLoopIncrease.setEnabled(!sqlIterator.isRunning());
				}
				if (btnLoopDecrease != null && !btnLoopDecrease.isDisposed()) {
					btnLoopDecrease.setEnabled(!sqlIterator.isRunning());
				}

				if (textInterval != null && !textInterval.isDisposed()) {
					textInterval.setEnabled(!sqlIterator.isRunning());
				}

				if (btnIntervalIncrease != null
						&& !btnIntervalIncrease.isDisposed()) {
					btnIntervalIncrease.setEnabled(!sqlIterator.isRunning());
				}
				if (btnIntervalDecrease != null
						&& !btnIntervalDecrease.isDisposed()) {
					btnIntervalDecrease.setEnabled(!sqlIterator.isRunning());
				}

				if (resultAppendTab != null && !resultAppendTab.isDisposed()) {
					resultAppendTab.setEnabled(!sqlIterator.isRunning());
				}

				if (resultAppendRow != null && !resultAppendRow.isDisposed()) {
					resultAppendRow.setEnabled(!sqlIterator.isRunning());
				}

			}
		});

	}

	public void propertyChange(PropertyChangeEvent evt) {

		String property = evt.getPropertyName();

		// Only these two property names trigger a refresh; any other name, or null, is ignored.
		if (property != null
				&& (property.equals("PROP_SQLITERATOR_EANBLE_TOOLBAR") || property
						.equals("PROP_SQLITERATOR_UPDATE_TOOLBAR"))) {

			enableToolBarStatus();

		}
	}

	/**
	 * Inner Classes
	 * 
	 */

	private class VToolBarSelectListener extends SelectionAdapter {

		public VToolBarSelectListener(SQLIterator timerSQL) {
		}

		public void widgetSelected(SelectionEvent event) {

			Object source = event.getSource();

			// Events from other sources, or from items not held in the fields, fall through with
			// no effect.
			if (source instanceof ToolItem) {

				if (source.equals(startLoop)) {

					SQLIteratorVToolBar.this.sqlIterator.sqlRun();

				} else if (source.equals(pauseLoop)) {

					SQLIteratorVToolBar.this.sqlIterator.sqlPause();

				} else if (source.equals(cancelLoop)) {

					SQLIteratorVToolBar.this.sqlIterator.sqlCancel();

				} else if (source.equals(resultAppendTab)) {

					SQLIteratorVToolBar.this.sqlIterator.getModel()
							.setAddResultTab(resultAppendTab.getSelection());

				} else if (source.equals(resultAppendRow)) {

					// Both check items write the same addResultTab flag: the tab item writes its
					// selection and the row item writes its negation, so checking row-append
					// stores false.
					SQLIteratorVToolBar.this.sqlIterator.getModel()
							.setAddResultTab(!resultAppendRow.getSelection());

				}

			}

		}

	}

	/**
	 * Min and max must be set before any event arrives, because isNumberError compares against
	 * maxNumber and the count branch compares against minNumber, and both are unboxed from
	 * Integer.
	 */
	public class NumericVerifyListener extends FocusAdapter implements
			VerifyListener, SelectionListener {
		/**
		 * Created on the first verify or button event and reused after that; the range message and
		 * the hint message share it, so the last setMessage wins.
		 */
		ToolTip toolTip = null;

		Integer minNumber = null;
		Integer maxNumber = null;		
		
		public void verifyText(VerifyEvent e) {

			// Only display Numeric letters
			// 8 backspace / 127 delete

			if (toolTip == null && e.getSource() instanceof Control) {
				Control control = (Control) e.getSource();
				toolTip = new ToolTip(control.getShell(), SWT.BALLOON);
				toolTip.setMessage(NLS_Constants.TEXT_OnlyNumberDesc);				
				toolTip.setAutoHide(true);
			}

			Text text = (Text) e.getSource();

			String valueString = text.getText().toString().trim();

			// Builds the text as it would read after the edit. For example, with "12" and "3"
			// typed at the end, start=end=2, so the result is "12"+"3"+"" = "123", which passes
			// 1..6000 for the interval and is written to the model at once. Selecting all of "5"
			// and typing "0" gives "0", which isNumberError rejects, so doit=false keeps the old
			// text.
			StringBuffer sb = new StringBuffer();
			sb.append(valueString.substring(0, e.start));
			sb.append(e.text);
			sb.append(valueString.substring(e.end));
			String newValue = sb.toString();

			// Backspace and delete skip validation, so a deletion that leaves text, such as "12"
			// to "1", is accepted without updating the model, and focusLost writes it later. An
			// edit that empties the field skips validation as well and only shows the hint.
			if (e.keyCode != SWT.BS
					&& e.keyCode != SWT.DEL
					&& newValue.trim().length() > 0) {

				// Only the inserted characters are checked as numeric here; the whole new value is
				// range checked in the next branch.
				if (!StringUtils.isNumeric(e.text)) {

					e.doit = false;
					if (toolTip != null) {						
						toolTip.setVisible(true);
					}

				} else {

					if (isNumberError(newValue, text.getToolTipText())) {
						
						e.doit = false;						

					} else {

						// Accepted values reach the model while typing, and the field that raised
						// the event decides which setter is used.
						if (e.getSource().equals(textInterval)) {
							String value = newValue;
							Integer loopInterval = Integer
									.valueOf(value.length() == 0 ? DEFAULT_INTERVAL
											: value);
							sqlIterator.getModel()
									.setLoopInterval(loopInterval);

						} else if (e.getSource().equals(textLoopCount)) {

							String value = newValue;
							Integer loopCount = Integer
									.valueOf(value.length() == 0 ? DEFAULT_RUNCNT
											: value);
							sqlIterator.getModel().setLoopCount(loopCount);

						}

					}
				}

			} else if (newValue.trim().length() == 0) {

				toolTip.setMessage(NLS_Constants.TEXT_SQLIteratorVToolBarDesc);				
				toolTip.setVisible(true);
			}

		}

		public void setMaxNumber(Integer maxNumber) {
			this.maxNumber = maxNumber;
		}

		public void setMinNumber(Integer minNumber) {
			this.minNumber = minNumber;
		}

		
		/**
		 * Returns true when number does not parse or lies outside 1..maxNumber, and in that case
		 * shows the range tooltip unless one is already visible; name is the label placed before
		 * the range.
		 */
		public boolean isNumberError(String number, String name) {
			boolean isNumberError = false;

			try {
				Integer value = Integer.parseInt(number);

				// 1, not minNumber: typed text is checked per keystroke, so "1" must pass on the way to "10".
				if (maxNumber < value || 1 > value) {
					isNumberError = true;
				}

			} catch (Exception ex) {
				isNumberError = true;
			}

			// Show tooltip describing the valid numeric range.
			if (isNumberError && !toolTip.isVisible()) {
				
				toolTip.setMessage(makeToolTipMessage(minNumber, maxNumber, name));	
				toolTip.setVisible(true);
				
			}

			return isNumberError;
		}
		
		

		/**
		 * When a field loses focus, the model gets its current text, or the default when the field
		 * is empty; this covers deletions, which verifyText lets through without a model update.
		 */
		public void focusLost(FocusEvent e) {
			super.focusLost(e);

			if (e.getSource().equals(textInterval)) {
				String value = textInterval.getText();
				Integer loopInterval = Integer
						.valueOf(value.length() == 0 ? DEFAULT_INTERVAL : value);
				sqlIterator.getModel().setLoopInterval(loopInterval);

			} else if (e.getSource().equals(textLoopCount)) {

				String value = textLoopCount.getText();
				Integer loopCount = Integer
						.valueOf(value.length() == 0 ? DEFAULT_RUNCNT : value);
				sqlIterator.getModel().setLoopCount(loopCount);

			}

		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		/**
		 * Plus and minus read the field (the default when empty), step it by one, and then either
		 * write the result to the field and model or put the old text back. For example, an
		 * interval of 1 with minus gives 0, which isNumberError rejects, so "1" stays.
		 */
		public void widgetSelected(SelectionEvent e) {

			if (e.getSource() instanceof Button) {

				Button bt = (Button) e.getSource();
				
				// The tooltip may not exist yet when a button is pressed before any typing, so it
				// is created here without a message; isNumberError sets one before showing it.
				if (toolTip == null && e.getSource() instanceof Control) {					
					toolTip = new ToolTip(bt.getShell(), SWT.BALLOON);
					toolTip.setAutoHide(true);
				}
				
				if (bt.equals(btnIntervalIncrease)
						|| bt.equals(btnIntervalDecrease)) {

					String value = textInterval.getText();
					Integer loopInterval = Integer
							.valueOf(value.length() == 0 ? DEFAULT_INTERVAL
									: value);

					if (bt.equals(btnIntervalIncrease)) {

						loopInterval = (loopInterval + 1);

					} else if (bt.equals(btnIntervalDecrease)) {

						loopInterval = (loopInterval - 1);

					}

					if (isNumberError(loopInterval.toString(), NLS_Constants.TEXT_RunInterval)) {
						
						textInterval.setText(value);
						
					} else {
						
						textInterval.setText(loopInterval.toString());
						
						sqlIterator.getModel().setLoopInterval(loopInterval);
						
					}
					
					
				} else if (bt.equals(btnLoopIncrease)
						|| bt.equals(btnLoopDecrease)) {

					String value = textLoopCount.getText();
					Integer loopCount = Integer
							.valueOf(value.length() == 0 ? DEFAULT_RUNCNT
									: value);

					if (bt.equals(btnLoopIncrease)) {

						loopCount = (loopCount + 1);

					} else if (bt.equals(btnLoopDecrease)) {

						loopCount = (loopCount - 1);

					}
					
					// isNumberError only bounds from below by 1, so this minNumber test is what
					// stops the count dropping under 2. For example, "2" with minus gives 1, and 1
					// < 2 restores "2"; the short-circuit skips isNumberError, so no tooltip
					// appears.
					if (loopCount < minNumber || isNumberError(loopCount.toString(), NLS_Constants.TEXT_RunCount)) {
						
						textLoopCount.setText(value);
						
					} else {
						
						textLoopCount.setText(loopCount.toString());
						
						sqlIterator.getModel().setLoopCount(loopCount);
						
					}

				}

			}

		}

		
	}
	

	/**
	 * Produces "name : min ~ max", for example a label followed by " : 2 ~ 1000"; a null name
	 * gives an empty string.
	 */
	private String makeToolTipMessage(int minNumber, int maxNumber, String name) {
		StringBuffer sb = new StringBuffer();
		if (name != null) {
			sb.append(name);
			sb.append(" : "); //$NON-NLS-1$
			sb.append(minNumber);
			sb.append(" ~ "); //$NON-NLS-1$
			sb.append(maxNumber);
		}
		return sb.toString();
	}

	/**
	 * Creates a new centred information tooltip on each call, unlike the balloon that each
	 * listener reuses.
	 */
	private void showToolTip(Control control, int minNumber, int maxNumber,
			String name) {
		ToolTip toolTip = new ToolTip(control.getShell(), SWT.CENTER | SWT.ICON_INFORMATION);
		toolTip.setMessage(makeToolTipMessage(minNumber, maxNumber, name));		
		toolTip.setAutoHide(true);
		toolTip.setVisible(true);

	}

	

	/**
	 * Final check before a run. Both fields must hold integers, or parseInt throws, and each value
	 * must lie within its full range, minimum included. On failure the tooltip points at the
	 * interval when the count is in range, and at the count otherwise. For example, count 5 with
	 * interval 7000 points at the interval, while count 1 points at the count whatever the
	 * interval is.
	 */
	public boolean isRunCheck() {

		String runCnt = this.textLoopCount.getText().trim();
		String runInterval = this.textInterval.getText().trim();

		Integer cnt = Integer.parseInt(runCnt);
		Integer interval = Integer.parseInt(runInterval);

		boolean isRun = false;

		if (cnt.intValue() >= this.minRunCnt
				&& cnt.intValue() <= this.maxRunCnt
				&& interval.intValue() >= this.minInterval
				&& interval.intValue() <= this.maxInterval) {

			isRun = true;
		} else {
			isRun = false;
		}

		if (!isRun) {

			if (cnt.intValue() >= this.minRunCnt
					&& cnt.intValue() <= this.maxRunCnt) {

				showToolTip(this.textInterval, this.minInterval,
						this.maxInterval, NLS_Constants.TEXT_RunInterval);

			} else {

				showToolTip(this.textLoopCount, this.minRunCnt,
						this.maxRunCnt, NLS_Constants.TEXT_RunCount);

			}

		}

		return isRun;
	}

}
