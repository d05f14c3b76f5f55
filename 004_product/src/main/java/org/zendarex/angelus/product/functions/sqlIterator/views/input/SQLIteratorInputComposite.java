/*
 * Builds the SWT input area of the SQL iterator view: a SQL source viewer inside a sash whose
 * right pane is a tab folder for outline and parameter tabs, an optional split editor sharing that
 * pane, and a bottom bar with a fetch-count combo and job progress indicators. Construction only
 * sets the layout; setSQLIteratorComposite must follow, because init creates every widget and
 * reads the owning composite's model for the connection key. Editing commands (formatting, case
 * change, bracket navigation, hints) act on whichever editor getFocusedStyledText returns, so the
 * main and split panes behave alike. Dirty tracking compares the current text with originText and
 * reports transitions through an externally supplied PropertyChangeSupport, while progress updates
 * are posted to the UI thread with asyncExec.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.control.AbstractInputComposite;
import org.zendarex.angelus.product.common.listener.BracketDrawListener;
import org.zendarex.angelus.product.common.listener.HighlightDrawListener;
import org.zendarex.angelus.product.common.listener.SQLAssistKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.functions.common.EditorSplit;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorCompositeModel;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist.SQLEditAssist;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.LineUtilsDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.swt.sash.FixableSashForm;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
import org.zendarex.develop.plugin.utils.sql.TermInfo;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Besides hosting the editor, the class is a mouse listener: a double-click on a grid inserts the
 * selected row's column-name cell at the caret, and a mouse release on a CLabel returns focus to
 * the editor.
 */
public class SQLIteratorInputComposite extends AbstractInputComposite implements IExported, MouseListener, IModifyCheck {
	private SQLIteratorComposite sqlIteratorComposite					= null;
	/**
	 * Lets the anonymous Runnable in updateDirty name this composite as the event source, where a
	 * bare this would be the Runnable.
	 */
	private SQLIteratorInputComposite self								= this;													// self

	private Composite fetchComposite									= null;													// fetch count composite
	private Combo fetchCombo;																									// fetch count combobox
	/**
	 * Choices for the read-only fetch combo; createSettingArea selects "1" and getFetchSize
	 * returns the chosen entry as text, such as "50".
	 */
	private String[] fetchCount										= new String[] { "1", "5", "50", "100", "300", "500", "1000" };	// fetch count array
	private Composite optionComposite									= null;													// send sql option composite

	private ProgressBar allJobProgress									= null;													// all job progress bar
	private Label allJobState											= null;													// all job state label
	private ProgressBar singleJobProgress								= null;													// single job progress bar

	/**
	 * One instance is added to the main editor and, when a split is opened, to the split editor
	 * too, so both panes clear SQL background marking the same way.
	 */
	private StyledTextCaretListener caretListener						= new StyledTextCaretListener();							// styledText caret listener
	private BracketDrawListener bracketListener							= null;													// bracket listener
	private HighlightDrawListener highlightListener						= null;													// highlight marker listener

	private SQLAssistKeyListener keyListener							= null;

	/**
	 * Baseline text for dirty checks; setText stores it before writing the widget and resetDirty
	 * replaces it with the current text.
	 */
	private String originText = "";
	private boolean isDirty												= false;												// current editor dirty check
	/**
	 * Stays null until setPcsDelegate is called; until then dirty changes update isDirty but no
	 * PROP_DIRTY event is sent.
	 */
	private PropertyChangeSupport pcsDelegate							= null;

	private PluginInstance pluginInstance								= PluginInstance.getInstance();

	// constructor
	public SQLIteratorInputComposite(Composite parent, int style) {
		// The composite itself and the input composite below use zero margins and spacing so the
		// editor reaches the edges of its parent.
		super(parent, style);

		// setting layout
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);

		// setting layout data
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	// set SQLIteratorComposite
	public void setSQLIteratorComposite(SQLIteratorComposite sqlIteratorComposite) {
		// Each call runs init, which creates a new set of widgets; the reference has to be stored
		// first because createSettingArea and the key and popup listeners read it.
		this.sqlIteratorComposite = sqlIteratorComposite;
		this.init();
	}

	// init
	public void init() {
		// create input area
		this.createInputArea();

		// create setting area
		this.createSettingArea();

		// create highlight marker listener
		highlightListener = new HighlightDrawListener(this.sourceViewer, this.getDelimiter());
		// init runs after createInputArea and createSettingArea, so sourceViewer and styledText
		// exist here. The highlight listener follows selection, edits, resizes and both scroll
		// bars, so the marker is redrawn whenever the visible text changes.
		styledText.addSelectionListener(highlightListener);
		styledText.addModifyListener(highlightListener);
		styledText.addControlListener(highlightListener);
		styledText.getVerticalBar().addSelectionListener(highlightListener);
		styledText.getHorizontalBar().addSelectionListener(highlightListener);

		// create sqlStyledText focus listener
		styledText.addFocusListener(new FocusListener() {
			// Losing focus clears the contribution text, so status text for this editor is not
			// shown while another control has focus.
			public void focusLost(FocusEvent e) {
				if (sourceViewer != null) {
					pluginInstance.setContributionText(null);
				}
			}

			public void focusGained(FocusEvent e) {
				if (sourceViewer != null) {
					pluginInstance.setContributionText(sourceViewer.getStyledTextModeText());

					// With the split editor enabled, the model's block-selection flag is set from
					// the pane that just got focus, since the two panes can be in different modes.
					if (isEnableEditorSplit()) {
						// Edit Split 기능 설정 시 BlockSelection 상태 설정
						StyledText st = (StyledText) e.widget;
						boolean isBlockSelection = getBlockSelection(st);
						fireBlockSelection(isBlockSelection);
					}
				}
			}
		});

		// The inherited post-creation step runs after the highlight listener exists and before the
		// bracket listener is built.
		this.postCreateSourceViewer();

		// create bracket listener
		bracketListener = new BracketDrawListener(this.sourceViewer, this.getDelimiter());
		// The bracket listener gets the highlight listener and is driven by both document changes
		// and caret moves, so bracket marks follow typing as well as navigation.
		bracketListener.setHighlightDrawListener(highlightListener);

		sourceViewer.getDocument().addDocumentListener(bracketListener);
		styledText.addCaretListener(bracketListener);
	}

	// create input area
	private void createInputArea() {
		// setting layout
		Composite composite = new Composite(this, SWT.NONE);
		// Widget tree: an outer composite holds inputSash; its left child is subSash with the
		// source viewer and the split editor, and its right child is rightTabFolder.
		GridLayout layout = new GridLayout(1, false);

		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);

		// setting layout data
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// create sash form
		this.inputSash = new FixableSashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);

		// setting layout
		layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		this.inputSash.setLayout(layout);

		// setting layout data
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.inputSash.setLayoutData(data);

		SashForm subSash = new SashForm(this.inputSash, SWT.HORIZONTAL | SWT.SMOOTH);

		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		subSash.setLayout(layout);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		subSash.setLayoutData(data);

		this.sourceViewer = new InputTextViewer(subSash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		// The partitioner splits the document into SQL comment and SQL content partitions, which
		// the syntax configuration set next colours separately.
		final FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		this.sourceViewer.setDocumentPartitioner(partitioner);
		this.sourceViewer.setCongigure(new SQLSyntaxConfiguration());

		styledText = this.sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);

		styledText.addCaretListener(caretListener);

		styledText.setToolTipText(NLS_Constants.TOOLTIP_SQLEDITOR_INPUT);

		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit, including one made by setText, recomputes the dirty flag from the
				// full text.
				updateDirty(styledText.getText());
			}
		});

		this.addInputVerifyKeyListener(styledText);
		// The popup listener added here carries the connectionKey value current at this moment;
		// setConnectionKey adds another one once a key is known.
		this.addInputPopupMenuListener(sourceViewer.getSourceViewer());

		OptionsInstance optionsInstance = OptionsInstance.getInstance();

		// styledTextUtils
		optionsInstance.getResourceStyleManager().addText(styledText);

		// set color
		ResourceFactory.applyInputColor(styledText);

		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Right pane for the outline and parameter tabs; it starts collapsed by the sash settings
		// set after the listeners.
		this.rightTabFolder = new CTabFolder(this.inputSash, SWT.FLAT | SWT.TOP | SWT.BORDER);

		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		rightTabFolder.setLayout(layout);
		this.rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rightTabFolder.setSimple(false);
		rightTabFolder.setTabHeight(20);

		rightTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			// Closing a tab cleans up by its title: the outline tab cancels its timer and disposes
			// its control before hideSQLOutline clears the model flag; the parameter tab disposes
			// its viewer before hideParamMarkComposite does the same.
			public void close(CTabFolderEvent event) {
				super.close(event);

				CTabItem item = (CTabItem) event.item;

				if (NLS_Constants.LABEL_SQL_OUTLINE.equals(item.getText())) {

					// The timer is cancelled before the control is disposed so that no scheduled
					// refresh runs against a disposed outline.
					if (sqlOutlineTimer != null) {
						sqlOutlineTimer.cancel();
						sqlOutlineTimer = null;
					}

					Control control = item.getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
						control = null;

						sqlOutlineComp = null;
					}

					hideSQLOutline();

				} else if (NLS_Constants.LABEL_SETTING_PARAMETERS.equals(item.getText())) {

					Control control = item.getControl();

					if (control != null && !control.isDisposed()) {
						control.dispose();
						control = null;

						paramViewer = null;
					}

					hideParamMarkComposite();

				}
			}
		});

		// apply theme color
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);

		// apply font
		ResourceFactory.applyFont(rightTabFolder, "ACTIVE_TAB_HEADER_FONT");

		// Weight 0 and a zero sash width leave the right pane invisible until a tab is opened, and
		// the editor takes the full width.
		this.inputSash.setWeights(new int[] { 100, 0 });
		this.inputSash.SASH_WIDTH = 0;
		this.inputSash.layout();
		this.inputSash.setFixed(SWT.RIGHT, 250);

		this.inputSash.init();

		// create Edit Split function.
		editorSplit = new EditorSplit(subSash, sourceViewer);

		// Only the popup listener is added to the split viewer at this point; caret, key, assist,
		// bracket and highlight listeners are added by setEditSplitKeyListener when a split type
		// is chosen.
		if (editorSplit != null) {
			InputTextViewer viewer = editorSplit.getInputTextViewer();
			if (viewer != null) {
				this.addInputPopupMenuListener(viewer.getSourceViewer());
			}
		}
	}

	// create setting area
	private void createSettingArea() {
		// setting layout
		Composite composite = new Composite(this, SWT.BORDER);
		// Bottom bar with three columns: the fetch-count group, a group holding the single-job
		// progress bar and a separator, and a group holding the overall progress bar and its count
		// label.
		GridLayout layout = new GridLayout(3, false);
		layout.marginBottom = 4;
		layout.marginHeight = 0;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 3;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// setting layout data
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridData);

		// connection info
		ConnectionInfo connInfo = null;

		// A null connection key leaves connInfo null, which hides the fetch and option groups at
		// the end of this method.
		String connectionKey = this.sqlIteratorComposite.getModel().getConnectionKey();
		if (connectionKey != null) {
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
		}

		// fetch composite
		fetchComposite = new Composite(composite, SWT.NONE);

		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fetchComposite.setLayout(layout);
		fetchComposite.setLayoutData(new GridData());
		
		// fetch label
		Label label = new Label(fetchComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_FETCH_COUNT);
		
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// fetch combo
		fetchCombo = new Combo(fetchComposite, SWT.READ_ONLY);
		fetchCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		for (int i = 0; i < fetchCount.length; i++) {
			fetchCombo.add(fetchCount[i]);
		}

		// Default fetch size; setConnectionKey resets the combo to the same value.
		fetchCombo.setText("1");
		ResourceFactory.applyFont(fetchCombo, "BASE_TEXT_FONT");

		// fetch suffix label
		label = new Label(fetchComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_Rows);
		
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		// send option composite
		Composite optionComposite = new Composite(composite, SWT.NONE);

		layout = new GridLayout(2, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		optionComposite.setLayout(layout);
		optionComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));

		// single job progressbar
		singleJobProgress = new ProgressBar(optionComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		// Indeterminate bar with a one-pixel width hint, hidden until updateSingleJobState(true)
		// shows it while a statement runs.
		gridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		gridData.widthHint = 1;
		gridData.heightHint = 17;
		singleJobProgress.setLayoutData(gridData);
		singleJobProgress.setVisible(false);

		Label line = new Label(optionComposite, SWT.SEPARATOR);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 2;
		gridData.widthHint = 5;
		gridData.heightHint = 17;
		line.setLayoutData(gridData);

		Composite composite2 = new Composite(composite, SWT.NONE);

		layout = new GridLayout(2, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite2.setLayout(layout);
		composite2.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));

		// send sql progressbar
		allJobProgress = new ProgressBar(composite2, SWT.SMOOTH);
		// Overall progress runs from 0 to 100, since updateJobState(Integer) feeds it a percentage
		// rather than a statement count.
		allJobProgress.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
		allJobProgress.setVisible(false);
		allJobProgress.setMinimum(0);
		allJobProgress.setMaximum(100);

		// job state label
		allJobState = new Label(composite2, SWT.NONE);
		allJobState.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		allJobState.setVisible(false);

		ResourceFactory.applyFont(allJobState, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(composite);

		// With no connection, or a connection of the NONE type, the fetch and option groups stay
		// hidden; the progress group remains in the layout but starts invisible.
		if (connInfo == null || connInfo instanceof ConnectionInfoNONE) {
			fetchComposite.setVisible(false);
			optionComposite.setVisible(false);
		}
	}

	// set connection key
	public void setConnectionKey(String connectionKey) {
		// The key is stored before the lookup because addSQLAssistKeyListener and
		// addInputPopupMenuListener read the field, not the parameter.
		this.connectionKey = connectionKey;

		// connection info
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		// determine database type
		if (connInfo.getKindOfDB() != -1) {
			// Any database kind other than -1 shows the fetch group and attaches SQL assist and
			// popup listeners to the main viewer and, if it exists, the split viewer. Each call
			// registers new listeners without removing earlier ones.
			fetchComposite.setVisible(true);
			fetchCombo.setText("1");

			// SQL Assist Key Listener
			this.addSQLAssistKeyListener(sourceViewer.getSourceViewer());
			this.addInputPopupMenuListener(sourceViewer.getSourceViewer());

			if (editorSplit != null) {
				InputTextViewer viewer = editorSplit.getInputTextViewer();
				if (viewer != null) {
					this.addSQLAssistKeyListener(viewer.getSourceViewer());
					this.addInputPopupMenuListener(viewer.getSourceViewer());
				}
			}
		}
	}

	private void addInputVerifyKeyListener(StyledText styledText) {
		// The key manager is bound to the same widget it listens to, so the listener can be reused
		// for the split editor by calling this method with that widget.
		SqlStyledTextKeyManager keyManager = new SqlStyledTextKeyManager();
		keyManager.setStyledText(styledText);

		// add control key listener
		InputKeyListener inputKeyListener = new InputKeyListener();
		inputKeyListener.setSQLIteratorComposite(sqlIteratorComposite);
		inputKeyListener.setTextKeyManager(keyManager);

		// Verify-key listeners run before the keystroke changes the text, so InputKeyListener can
		// consume keys for the iterator composite.
		styledText.addVerifyKeyListener(inputKeyListener);
	}

	// add input popupMenu Listener
	private void addInputPopupMenuListener(TextViewer viewer) {
		// Works from the TextViewer so the popup listener can use that viewer's own undo manager;
		// the main and split editors each keep their own undo history.
		StyledText styledText = viewer.getTextWidget();

		// add popupMenu Listener
		InputPopupMenuListener popupMenuListener = new InputPopupMenuListener(styledText);
		popupMenuListener.setConnectionKey(this.connectionKey);
		popupMenuListener.setSQLIteratorComposite(this.sqlIteratorComposite);
		popupMenuListener.setUndoManager(viewer.getUndoManager());

		styledText.addMouseListener(popupMenuListener);
	}

	/**
	 * SQL 조코 리스너 등록
	 */
	private void addSQLAssistKeyListener(TextViewer viewer) {
		// 키 리스너 등록 및 초코 초기화
		this.keyListener = new SQLAssistKeyListener();
		// The field keeps only the listener from the latest call; earlier ones stay attached to
		// their widgets. The delimiter matches getDelimiter.
		this.keyListener.setDelimiter(";");

		SQLEditAssist sqlAssist = new SQLEditAssist(viewer);

		// The assist gets the connection info looked up now, so it reflects the connectionKey set
		// before the call.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		sqlAssist.setConnectionInfo(connInfo);

		this.keyListener.setSQLAssist(sqlAssist);

		this.keyListener.setInputComposite(this);

		viewer.getTextWidget().addKeyListener(this.keyListener);
	}

	/**
	 * 초코 활성화 전 전처리
	 * 
	 * 전처리 사항 : MSSQL 데이터베이스가 다를경우 현재 데이터베이스로 이동함
	 */
	@Override
	public void preProcessSQLAssist() {
		// Runs before the assist opens, and only for MSSQL connections. If the iterator connection
		// and the assist connection report different databases, the assist connection is switched
		// to the iterator's database, its session reset and cached assist results refreshed. For
		// example, an iterator on "Sales" and an assist on "master" moves the assist to "Sales";
		// "SALES" against "Sales" counts as equal. Other connection types do nothing.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);

		if (connInfo != null) {
			// DB 유형
			if (connInfo instanceof ConnectionInfoMSSQL) {
				try {
					// 연결정보 획득
					Connection conn = ((ConnectionInfoMSSQL) connInfo).getSQLIteratorConnection();
					ConnectionDetailMSSQL connDetail = (ConnectionDetailMSSQL) ((ConnectionInfoMSSQL) connInfo).getConnectionDetail(conn);

					// 연결정보를 통해 데이터베이스 공간을 확인함
					String curDatabase = connDetail.getDatabase();

					// 보조 연결정보 획득
					Connection assistConn = ((ConnectionInfoMSSQL) connInfo).getAssistConnection();
					ConnectionDetailMSSQL assistDetail = (ConnectionDetailMSSQL) connInfo.getConnectionDetail(assistConn);

					// 보조 연결정보를 통해 데이터베이스 공간을 확인함
					String assistDatabase = assistDetail.getDatabase();

					// 연결정보 내부 인식 데이터베이스와 보조 데이터베이스 공간이 다를경우 보조 연결정보를 현재 데이터베이스 공간으로 이동
					if ((curDatabase != null && assistDatabase != null) && !curDatabase.equalsIgnoreCase(assistDatabase)) {
						((ConnectionInfoMSSQL) connInfo).setCurrentDatabase(assistConn, curDatabase);
						((ConnectionInfoMSSQL) connInfo).resetSqlMapSession(assistConn);

						// 현재 데이터베이스로 이동했다면 기존에 데이터 그리드에 적재된 결과를 삭제
						// : 더이상 유효성이 없음
						AssistAction assistAction = connInfo.getSqlAssistAction();
						// Cached assist results belonged to the old database, so they are
						// refreshed only after the assist connection has moved.
						if (assistAction != null) {
							assistAction.refreshForce();
						}
					}
				} catch (Exception e) {
					// Any failure while comparing or switching databases is printed and swallowed,
					// so the assist still opens with whatever state it had.
					e.printStackTrace();
				}
			}
		}
	}

	public void setText(String text) {
		StyledText styledText = this.getFocusedStyledText();

		// originText is set before the widget text so that the modify listener, which fires during
		// setText, compares equal text and leaves the editor clean. A null text or no focused
		// editor leaves content and baseline untouched.
		if (styledText != null && text != null) {
			this.originText = text;
			styledText.setText(text);
		}

		// Undo history is cleared even when no text was written, so undo never returns to content
		// from before the load; the split editor's history is cleared too.
		sourceViewer.undoManagerReset();

		if (editorSplit != null) {
			editorSplit.undoMangerReset();
		}
	}

	public String getText() {
		StyledText styledText = this.getFocusedStyledText();

		// Returns null when no editor has focus, which getSqlRecon treats like an empty editor.
		if (styledText != null) {
			return styledText.getText();
		}

		return null;
	}

	public boolean isEmpty() {
		boolean result = true;

		StyledText styledText = this.getFocusedStyledText();
		// Counts as empty when there is no focused editor or it holds zero characters.
		if (styledText != null) {
			if (styledText.getCharCount() > 0) {
				result = false;
			}
		}

		return result;
	}

	public boolean setFocus() {
		StyledText styledText = this.getFocusedStyledText();

		if (styledText != null) {
			styledText.setFocus();
		}

		// Returns true whether or not an editor took focus.
		return true;
	}

	// get sqlString array
	public SQLReconstruct getSqlRecon(boolean isAll) {

		String sql = this.getText();

		// Null or empty text yields null, so callers must handle a null result before running
		// anything.
		if (sql != null && sql.length() > 0) {

			StyledText styledText = this.getFocusedStyledText();

			// get caret offset
			Point selection = styledText.getSelection();

			SQLReconstruct recon = null;

			// Selected text always takes precedence, even when isAll is true; the statements are
			// cut at the selection's start and end offsets.
			if (styledText.getSelectionText().length() > 0) {
				// selection 영역이 존재할 경우 무조건 selection 영역을 기준으로 SQL을 분리한다
				recon = new SQLReconstruct(sql, this.getDelimiter(), selection.x, selection.y);

			} else if (isAll) {
				// 전체 SQL을 기준으로 처리
				recon = new SQLReconstruct(sql, this.getDelimiter());

			} else {
				// selection이 존재하지 않을 경우 현재 caret 위치를 고려한다
				recon = new SQLReconstruct(sql, this.getDelimiter());

				// set sql list in meaningful in caret position
				// 라인 전체가 아닌 구성을 위해서 caret 위치에서 별도 로컬 변수 전달을 수행한다.
				if (selection.x == selection.y) {
					// With no selection the caret is moved back to the start of its line, so the
					// statement is chosen by line rather than by the exact caret column. Example:
					// caret at offset 25 on a line starting at 18 gives 18, 18.
					selection.x = styledText.getOffsetAtLine(styledText.getLineAtOffset(selection.x));
					selection.y = selection.x;
				}

				recon.setMeaningfulSqlList(selection.x, selection.y);

				// Only this caret-based case records a history SQL, taken from the first statement
				// chosen for the caret.
				List<SQLString> sqlList = recon.getSqlList();
				if (sqlList != null && sqlList.size() > 0) {
					recon.setHistorySql(sqlList.get(0).getSql());
				}
			}

			return recon;
		}

		return null;
	}
	
	// only single Highlight Marker Select
	public boolean isHighlightMarker() {
		boolean rtn = false;

		// Reports false when the highlight listener has not been created yet.
		if (this.highlightListener != null) {
			rtn = this.highlightListener.isHighlightMarker();
		}

		return rtn;
	}

	// only single Highlight Marker Select
	public void setHighlightMarker(boolean isHighlightMarker) {
		// The flag goes to both the main editor's listener and the split editor, so both panes
		// show or hide markers together.
		if (this.highlightListener != null) {
			this.highlightListener.setHighlightMarker(isHighlightMarker);
		}

		if (this.editorSplit != null) {
			this.editorSplit.setHighlightMarker(isHighlightMarker);
		}
	}

	// is block selection mode
	public boolean isBlockSelectionMode() {
		// Reads the mode of the focused editor, while setBlockSelection below always changes the
		// main editor's widget.
		StyledText styledText = this.getFocusedStyledText();
		return StyledTextUtils.getBlockSelectionMode(styledText);
	}

	// setting block selection mode
	public void setBlockSelection(boolean isBlockSelection) {
		StyledTextUtils.setBlockSelectionMode(styledText, isBlockSelection);
	}

	// is block selection mode
	public boolean getBlockSelection(StyledText styledText) {
		return StyledTextUtils.getBlockSelectionMode(styledText);
	}

	// sql formatting
	public void sqlFormatting() {
		StyledText styledText = this.getFocusedStyledText();

		// getSelectionRange gives start and length, not start and end. Without a selection the
		// whole text is realigned and replaced; otherwise only the selected span is. Example: a
		// selection at 10 with length 20 realigned to 35 characters is replaced and then
		// reselected as offset 10, length 35.
		boolean isNotSelection = styledText.getSelectionText().isEmpty();
		Point selection = styledText.getSelectionRange();
		String sql = null;

		if (isNotSelection) {
			sql = styledText.getText();
		} else {
			sql = styledText.getSelectionText();
		}

		if (sql != null && sql.length() > 0) {
			sql = SQLRealigner.realign(sql);

			if (isNotSelection) {
				styledText.setText(sql);
			} else {
				styledText.replaceTextRange(selection.x, selection.y, sql);
				styledText.setSelectionRange(selection.x, sql.length());
			}
		}
	}

	// uppercase
	public void toUpperCase() {
		StyledText styledText = this.getFocusedStyledText();

		// Replaces the selected span with its upper-cased copy and reselects the same start and
		// length; with no selection a zero-length span is replaced by an empty string, so nothing
		// changes.
		Point selection = styledText.getSelectionRange();

		if (selection != null) {
			styledText.replaceTextRange(selection.x, selection.y, styledText.getSelectionText().toUpperCase());
			styledText.setSelectionRange(selection.x, selection.y);
		}
	}

	// lowercase
	public void toLowerCase() {
		StyledText styledText = this.getFocusedStyledText();

		// Same as toUpperCase but lower-cases the selected span, keeping the same start and length
		// selected.
		Point selection = styledText.getSelectionRange();

		if (selection != null) {
			styledText.replaceTextRange(selection.x, selection.y, styledText.getSelectionText().toLowerCase());
			styledText.setSelectionRange(selection.x, selection.y);
		}
	}

	// line utils
	public void lineUtils() {
		StyledText styledText = this.getFocusedStyledText();

		// The dialog receives the focused editor, so its line operations apply to whichever pane
		// the user was in.
		LineUtilsDialog dialog = new LineUtilsDialog(this.getShell(), styledText);
		dialog.open();
	}

	// add hint
	public void addHintFormat() {
		// Does nothing while the iterator is running or when the connection's database kind is not
		// 1. Text already added is replaced by the statement plus an optimizer-guideline comment
		// template, and the caret moves after the template.
		if (!this.sqlIteratorComposite.isRunning()) {
			StyledText styledText = this.getFocusedStyledText();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);

			if (connInfo.getKindOfDB() == 1) {
				int index = styledText.getCaretOffset();

				// getSqlRecon(true) splits the whole text (or the selection, if any), and
				// setMeaningfulSqlList then narrows it to the statement under the caret.
				SQLReconstruct recon = this.getSqlRecon(true);
				if (recon != null) {
					recon.setMeaningfulSqlList(index, index);

					SQLString sqlString = recon.getSql(0);
					if (sqlString != null) {
						int startIndex = sqlString.getFromIndex();
						int endIndex = sqlString.getToIndex();

						if (startIndex != -1 && endIndex != -1) {
							String hintAddedSql = sqlString.getSql() + "\n\n" + "/*\n\t<OPTGUIDELINES>\n" + "\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n" + "\t\t<TBSCAN TABLE='schema.name'/>\n"
									+ "\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n" + "\t\t<NLJOIN> ... </NLJOIN>\n" + "\t\t<HSJOIN> ... </HSJOIN>\n" + "\t\t<MSJOIN> ... </MSJOIN>\n" + "\t</OPTGUIDELINES>\n*/"
									+ "\n";

							// The statement's span is replaced by its own text plus the template,
							// so the caret ends at startIndex plus that new length. Example: a
							// statement at 40 that grows to 300 characters leaves the caret at
							// 340.
							styledText.replaceTextRange(startIndex, endIndex - startIndex, hintAddedSql);

							int scrollIndex = startIndex + hintAddedSql.length();
							styledText.setSelection(scrollIndex, scrollIndex);
							styledText.showSelection();
						}
					}
				} else {
					// An empty editor gives a null recon, so the template is appended on its own
					// and the caret moved to the new end of text.
					styledText.append("\n\n" + "/*\n\t<OPTGUIDELINES>\n" + "\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n" + "\t\t<TBSCAN TABLE='schema.name'/>\n"
							+ "\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n" + "\t\t<NLJOIN> ... </NLJOIN>\n" + "\t\t<HSJOIN> ... </HSJOIN>\n" + "\t\t<MSJOIN> ... </MSJOIN>\n" + "\t</OPTGUIDELINES>\n*/" + "\n");

					int caretIndex = styledText.getCharCount();
					styledText.setSelection(caretIndex, caretIndex);
					styledText.showSelection();
				}
			}
		}
	}
	
	// set editor split
	public void editorSplit(int type) {
		// -1 is ignored. Type SWT.CLOSE first aligns the model's block selection with the main editor and
		// registers no listeners. Every other type wires a fresh set of listeners onto the split
		// viewer on each call.
		if (this.editorSplit != null && type != -1) {
			if (type != SWT.CLOSE) {
				editorSplit.setSplitType(type);
				this.setEditSplitKeyListener();
			} else {
				// On close, if the two panes differ, the model takes the main editor's mode, since
				// the main editor is the pane that remains.
				boolean isBlockSelection1 = getBlockSelection(this.styledText);
				boolean isBlockSelection2 = getBlockSelection(editorSplit.getStyledText());

				if (isBlockSelection1 != isBlockSelection2) {
					fireBlockSelection(isBlockSelection1);
				}
				editorSplit.setSplitType(type);
			}
		}
	}

	/**
	 * edit split textViewer 리스너 등록
	 */
	private void setEditSplitKeyListener() {

		// Mirrors the listener wiring of init for the split viewer, including the shared caret
		// listener and its own bracket and highlight pair. Each call adds a new set of listeners.
		final InputTextViewer viewer = editorSplit.getInputTextViewer();

		// 초기화
		StyledText styledText = viewer.getStyledText();
		SourceViewer sourceViewer = viewer.getSourceViewer();

		// 캐럿리스너 추가
		styledText.addCaretListener(this.caretListener);

		// 입력 키 리스너 등록
		this.addInputVerifyKeyListener(styledText);

		// 자동완성 키 리스너 등록
		this.addSQLAssistKeyListener(sourceViewer);

		// popupMenu Listener
		this.addInputPopupMenuListener(sourceViewer);

		// bracket 리스너 등록
		final SQLIteratorCompositeModel model = this.sqlIteratorComposite.getModel();
		// bracket listener
		final BracketDrawListener bracketDrawListener = new BracketDrawListener(viewer, this.getDelimiter());

		// The split pane gets its own bracket and highlight listeners, linked to each other as in
		// init, so marks in one pane don't depend on the other.
		sourceViewer.getDocument().addDocumentListener(bracketDrawListener);
		styledText.addCaretListener(bracketDrawListener);

		// highlight 리스너 등록
		final HighlightDrawListener highlightDrawListener = new HighlightDrawListener(viewer, this.getDelimiter());

		styledText.addSelectionListener(highlightDrawListener);
		styledText.addModifyListener(highlightDrawListener);
		styledText.addControlListener(highlightDrawListener);
		styledText.getVerticalBar().addSelectionListener(highlightDrawListener);
		styledText.getHorizontalBar().addSelectionListener(highlightDrawListener);

		// 리스너 등록
		bracketDrawListener.setHighlightDrawListener(highlightDrawListener);

		// focus listener
		styledText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// The disposal check keeps a late focus event on a closed split from touching the
				// viewer.
				if (viewer != null && !viewer.isDisposed()) {
					pluginInstance.setContributionText(null);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				if (viewer != null && !viewer.isDisposed()) {
					pluginInstance.setContributionText(viewer.getStyledTextModeText());

					// Edit Split 기능 설정 시 BlockSelection 상태 설정
					StyledText st = (StyledText) e.widget;
					// Unlike the main editor's focus listener, this one always reports the pane's
					// block-selection mode, since it only exists while a split is active.
					boolean isBlockSelection = getBlockSelection(st);
					fireBlockSelection(isBlockSelection);
				}
			}
		});

		this.postEnableEditorSplit(styledText);

		// edit split dropListener 등록
		editorSplit.addDNDTargetListener(this.connectionKey, "angelus.Connection", "angelus.Connection.TimerSQL");

		editorSplit.setBracketDrawListener(bracketDrawListener);
		// The split starts with the model's current marker setting instead of a default, so both
		// panes agree.
		editorSplit.setHighlightMarker(model.isHighlightMarker());
	}

	// move caret to paired bracket
	public void moveCaretToPairedBracket(boolean isStart) {
		// Moves the caret to just inside the innermost matched parentheses around it, within the
		// current statement. The statement runs from one past the previous ';' (or 0) to the next
		// ';' (or the end of text). Example: in "SELECT (a+b) FROM t;" with the term spanning
		// 7..12 and the caret at 9, isStart puts it at 8 and otherwise at 11.
		if (!sourceViewer.isDisposed()) {
			Document document = sourceViewer.getDocument();
			if (document != null) {
				StyledText styledText = this.getFocusedStyledText();

				String inputText = styledText.getText();

				int currentOffset = styledText.getCaretOffset();

				// inst delimiter
				int sqlStartIdx = SqlUtils.getLastMeaningfulWordIndex(document, inputText, this.getDelimiter(), currentOffset);

				// The delimiter index is shifted by one so the statement starts after the ';'
				// rather than on it; -1 means no earlier delimiter, so the statement starts at
				// offset 0.
				if (sqlStartIdx != -1) {
					sqlStartIdx++;
				} else {
					sqlStartIdx = 0;
				}

				// inst delimiter
				int sqlEndIdx = SqlUtils.getMeaningfulWordIndex(document, inputText, this.getDelimiter(), currentOffset);

				if (sqlEndIdx == -1) {
					sqlEndIdx = inputText.length();
				}

				List<TermInfo> matchingResult = SqlUtils.getMatchingWordInfo(document, inputText, "(", ")", sqlStartIdx, sqlEndIdx);

				for (int i = 0; i < matchingResult.size(); i++) {
					TermInfo termInfo = matchingResult.get(i);
					int startIdx = termInfo.getStartIdx();
					int endIdx = termInfo.getEndIdx();

					// Both bounds are strict, so a caret sitting right before the opening bracket
					// or after the closing one is not inside that term. The first term in the list
					// that contains the caret wins.
					if (currentOffset > startIdx && currentOffset < endIdx) {
						// Any selection is collapsed first so the move leaves a bare caret instead
						// of an extended selection.
						if (styledText.getSelectionCount() != 0) {
							styledText.setSelection(currentOffset);
						}

						if (isStart) {
							// Falls back to the raw term boundary when the boundary character is
							// not a bracket.
							if (inputText.charAt(startIdx) == '(') {
								styledText.setCaretOffset(startIdx + 1);
							} else {
								styledText.setCaretOffset(startIdx);
							}
						} else {
							if (inputText.charAt(endIdx - 1) == ')') {
								styledText.setCaretOffset(endIdx - 1);
							} else {
								styledText.setCaretOffset(endIdx);
							}
						}

						styledText.showSelection();

						break;
					}
				}
			}
		}
	}

	// select text in bracket area
	public void selectTextInBracketArea() {
		// Uses the same statement bounds and term lookup as moveCaretToPairedBracket but selects
		// the text between the brackets. In "SELECT (a+b) FROM t;" with the caret at 9 the
		// selection is 8..11, which is "a+b".
		if (!sourceViewer.isDisposed()) {
			Document document = sourceViewer.getDocument();
			if (document != null) {
				StyledText styledText = this.getFocusedStyledText();

				String inputText = styledText.getText();

				int currentOffset = styledText.getCaretOffset();

				// inst delimiter
				int sqlStartIdx = SqlUtils.getLastMeaningfulWordIndex(document, inputText, this.getDelimiter(), currentOffset);

				if (sqlStartIdx != -1) {
					sqlStartIdx++;
				} else {
					sqlStartIdx = 0;
				}

				// inst delimiter
				int sqlEndIdx = SqlUtils.getMeaningfulWordIndex(document, inputText, this.getDelimiter(), currentOffset);

				if (sqlEndIdx == -1) {
					sqlEndIdx = inputText.length();
				}

				List<TermInfo> matchingResult = SqlUtils.getMatchingWordInfo(document, inputText, "(", ")", sqlStartIdx, sqlEndIdx);

				for (int i = 0; i < matchingResult.size(); i++) {
					TermInfo termInfo = matchingResult.get(i);
					int startIdx = termInfo.getStartIdx();
					int endIdx = termInfo.getEndIdx();

					if (currentOffset > startIdx && currentOffset < endIdx) {
						// Brackets are excluded from the selection when present at either end of
						// the term.
						if (inputText.charAt(endIdx - 1) == ')') {
							if (inputText.charAt(startIdx) == '(') {
								styledText.setSelection(startIdx + 1, endIdx - 1);
							} else {
								styledText.setSelection(startIdx, endIdx - 1);
							}
						} else {
							styledText.setSelection(startIdx + 1, endIdx);
						}

						break;
					}
				}
			}
		}
	}
	
	// set overwrite mode
	public void setOverwriteMode() {
		StyledText styledText = this.getFocusedStyledText();

		if (styledText != null) {
			boolean isOverwrite = false;

			// The mode is kept as widget data under OVERWRITE_MODE; a missing entry counts as
			// false, so the first call turns it on.
			if (styledText.getData("OVERWRITE_MODE") != null) {
				isOverwrite = (boolean) styledText.getData("OVERWRITE_MODE");
			}

			// The contribution text is refreshed right after the toggle so the status shows the
			// new mode of the focused viewer.
			styledText.setData("OVERWRITE_MODE", !isOverwrite);
			// marker 설정
			this.pluginInstance.setContributionText(this.getFocusedSourceViewer().getStyledTextModeText());
		}
	}
	
	// set pcsDelegate
	public void setPcsDelegate(PropertyChangeSupport pcsDelegate) {
		this.pcsDelegate = pcsDelegate;
	}

	 // concat column text
	public void mouseDoubleClick(MouseEvent e) {
		// Only grids are handled. The first column titled "Colname" or "COLUMN_NAME", ignoring
		// case, supplies the value; without such a column or a selected row nothing is inserted.
		Object source = e.getSource();

		if (source instanceof Grid) {
			Grid grid = (Grid) source;

			int colIndex = -1;
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				String colname = columns[i].getText();
				if (colname.equalsIgnoreCase("Colname") || colname.equalsIgnoreCase("COLUMN_NAME")) {
					colIndex = i; 
					break;
				}
			}

			String columnName = null;
			int selectedIndex = grid.getSelectionIndex();

			if (colIndex >= 0 && selectedIndex >= 0) {
				GridItem item = grid.getItem(selectedIndex);
				columnName = item.getText(colIndex);
			}

			if (columnName != null) {
				StyledText styledText = this.getFocusedStyledText();
				// The name is inserted at the caret, the caret moved past it and focus returned to
				// the editor, so typing can continue after the inserted name.
				styledText.insert(columnName);
				styledText.setCaretOffset(styledText.getCaretOffset() + columnName.length());
				styledText.setFocus();
			}

		}
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
		// Clicking a CLabel sends focus back to the focused editor instead of leaving it on the
		// label.
		if (e.getSource() instanceof CLabel) {
			this.getFocusedStyledText().setFocus();
		}
	}

	// set background color in sql script
	public void setSqlBackground(Integer x, Integer y, int sqlCnt, boolean isShow) {
		// When isShow is true, style ranges lying wholly within x..y get the cursor colour and all
		// others get back the background from the STYLEDTEXT_RANGE snapshot. Snapshot and current
		// ranges are paired by index. Example: with x=10 and y=20, a range at 12 with length 5
		// ends at 17 and is coloured, while one ending at 22 is not.
		StyledText styledText = this.getFocusedStyledText();

		if (styledText != null && !styledText.isDisposed()) {
			Integer startIdx = x;
			Integer endIdx = y;
			if (isShow) {
				Color newColor = ColorFactory.getInstance().getColor("ColorCursor");

				StyleRange[] allStyleRanges = (StyleRange[]) styledText.getData("STYLEDTEXT_RANGE");
				StyleRange[] currentSR = styledText.getStyleRanges();

				if (allStyleRanges != null) {
					if ((allStyleRanges != null && currentSR != null)) {
						for (int i = 0; i < allStyleRanges.length; i++) {
							StyleRange range = allStyleRanges[i];
							if (currentSR.length > i) {
								StyleRange currentRange = currentSR[i];
								if (startIdx != null && endIdx != null && range.start >= startIdx && ((range.start + range.length) <= endIdx)) {
									currentRange.background = newColor;
								} else {
									currentRange.background = range.background;
								}
							}
						}
					}

					styledText.setStyleRanges(currentSR);

					// Line-number rulers are redrawn because changing style ranges does not
					// repaint them; the split editor's ruler is redrawn too.
					sourceViewer.getLineNumber().redraw();

					if (editorSplit != null) {
						editorSplit.redrawLineNumber();
					}
				}
			}

			// With more than one statement the caret moves just past the marked span, or to its
			// start when the span begins at 0; if moving to endIdx + 1 throws, endIdx is used
			// instead.
			if (sqlCnt > 1) {
				if (styledText.getVerticalBar() != null) {
					if (startIdx > 0) {
						try {
							styledText.setSelection(endIdx + 1);
						} catch (Exception e) {
							//V_SCROLL 되지 않도록 수정
							styledText.setSelection(endIdx);
						}
					} else {
						styledText.setSelection(startIdx);
					}
				}
			}
		}
	}

	public String getFetchSize() {
		// Returns the selected combo entry as text, or null before createSettingArea has built the
		// combo.
		if (fetchCombo != null) {
			return fetchCombo.getText();
		}

		return null;
	}

	// update single job progress
	public void updateSingleJobState(final boolean isRun) {
		// Posted with asyncExec so worker threads can call it; the disposal check covers a run
		// after the view has closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (singleJobProgress != null && !singleJobProgress.isDisposed()) {
					singleJobProgress.setVisible(isRun);
				}
			}
		});
	}

	// update all job progress
	public void updateJobState(final boolean isRun) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (allJobState != null && !allJobState.isDisposed()) {
					// Visibility is changed only when it differs, and the label and the bar are
					// handled together.
					if (allJobState.isVisible() != isRun) {
						allJobState.setVisible(isRun);
					}
				}

				if (allJobProgress != null && !allJobProgress.isDisposed()) {
					if (allJobProgress.isVisible() != isRun) {
						allJobProgress.setVisible(isRun);
					}
				}
			}
		});
	}

	// update all job progress
	public void updateJobState(final Integer executeCnt) {
		if (allJobProgress != null && singleJobProgress != null && !allJobProgress.isDisposed()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The loop count is read on the UI thread when the update runs. Example: 3 of
					// 7 executed gives ceil(42.86) = 43 on the bar and "(3/7)" in the label, after
					// which the parent is laid out again to fit the new label text.
					Integer runCnt = sqlIteratorComposite.getSQLIterator().getModel().getLoopCount();

					// execute count percentage calculate
					int value = (int) Math.ceil((executeCnt.doubleValue() / runCnt.doubleValue()) * 100);

					allJobState.setText("(" + executeCnt + "/" + runCnt + ")");

					allJobProgress.setSelection(value);

					allJobState.getParent().layout();
				}
			});
		}
	}

	// update dirty flag
	private void updateDirty(String text) {
		boolean before = this.isDirty;
		// Utils.compareTo is treated as equal only on 0; any other result marks the editor dirty.
		this.isDirty = Utils.compareTo(this.originText, text) != 0;

		// An event is sent only when the flag flips. The Runnable reads the isDirty field when it
		// runs, so the event carries the value current then, with null as the old value.
		if (this.pcsDelegate != null && (before != this.isDirty)) {
			try {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						pcsDelegate.firePropertyChange(new PropertyChangeEvent(self, "PROP_DIRTY", null, isDirty));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// check dirty flag
	public boolean isDirty() {
		return this.isDirty;
	}

	public void resetDirty() {
		// The current focused text becomes the baseline, so the editor turns clean and listeners
		// are told if it was dirty.
		this.originText = this.getText();
		updateDirty(this.originText);
	}

	 // Selection 관련 처리 Action 생성
	private void fireBlockSelection(boolean isBlockSelection) {
		// The block-selection state is stored in the iterator composite's model, which editorSplit
		// and the focus listeners keep in step with the focused pane.
		this.sqlIteratorComposite.getModel().setBlockSelection(isBlockSelection);
	}

	// hide param composite
	public void hideParamMarkComposite() {
		super.hideParamMarkComposite();
		
		// Calls the inherited hide and then clears the model's show flag so the model matches the
		// closed parameter tab.
		this.sqlIteratorComposite.getModel().setShowParamSetting(false);
	}

	//hide sql outline
	public void hideSQLOutline() {
		super.hideSQLOutline();
		
		// Calls the inherited hide and then clears the model's outline flag so the model matches
		// the closed outline tab.
		this.sqlIteratorComposite.getModel().setShowSQLOutline(false);
	}

	// styledtext caret listener
	public class StyledTextCaretListener implements CaretListener {
		/**
		 * Runs only for editors whose STYLEDTEXT data entry is set, calls setSqlBackground with no
		 * range, then clears the entry so later caret moves skip the call.
		 */
		public void caretMoved(CaretEvent event) {

			if (event.getSource() instanceof StyledText) {
				StyledText styledText = (StyledText) event.getSource();

				if (styledText.getData("STYLEDTEXT") != null) {
					setSqlBackground(null, null, 0, false);
					styledText.setData("STYLEDTEXT", null);
				}
			}

		}
	}

	@Override
	protected String getDelimiter() {
		// Statement separator used for splitting SQL, statement bounds in bracket navigation, and
		// the bracket and highlight listeners.
		return ";";
	}
}
