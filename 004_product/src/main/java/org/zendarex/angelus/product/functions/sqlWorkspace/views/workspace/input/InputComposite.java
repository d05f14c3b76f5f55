/*
 * Builds the SQL input panel of a workspace: a syntax-coloured editor that can be split into a
 * second editor, a right-hand tab folder for outline and parameter panels, and a settings bar with
 * delimiter, fetch-count and result-option controls. The constructor only sets the layout.
 * setObjectComposite must be called next, because init and createSettingArea read the owning
 * ObjectComposite and its model; setConnectionKey then shows the connection-dependent controls and
 * attaches SQL assist. Most editing commands act on whichever editor getFocusedStyledText returns,
 * while dirty tracking compares the main editor with the model text and reports changes through
 * the PropertyChangeSupport delegate. Delimiter changes in the combo are pushed to the bracket,
 * split-editor and assist listeners, and getDelimiter reads the combo directly.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input;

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
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.InputKeyListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.InputPopupMenuListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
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
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
import org.zendarex.develop.plugin.utils.sql.TermInfo;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sqlparser.ast.SqlParser;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Implements MouseListener so it can be registered on a column grid, where a double-click inserts
 * a column name, and on a label, where mouse-up refocuses the editor; IModifyCheck is served by
 * isDirty and resetDirty.
 */
public class InputComposite extends AbstractInputComposite
							implements IExported, MouseListener, IModifyCheck {
	/**
	 * Owning workspace view, set by setObjectComposite before any widget is built; it supplies the
	 * model, the connection key and the targets of the result-option toggles.
	 */
	private ObjectComposite objectComposite = null;
	/**
	 * Lets the anonymous Runnable in updateDirty name this composite as the event source, since
	 * this inside that Runnable would be the Runnable itself.
	 */
	private InputComposite self = this;
	private Combo deliCombo;
	/**
	 * Delimiter choices for the combo; ";" is selected by default, and "GO" is forced when the
	 * connection kind is 7.
	 */
	private String[] delimiter = {";",
			"%",
			"!",
			"@",
			"GO"
	};
	
	private Composite fetchComposite = null;
	private Combo fetchCombo;
	/**
	 * Fetch-count choices in ascending numeric order with "ALL" last; setConnectionKey relies on
	 * this order to insert a configured count at its sorted place.
	 */
	private String[] fetchCount = {
			"100",
			"1000",
			"5000",
			"10000",
			"ALL"
	};
	
	private Composite optionComposite = null;
	private Button linkBtn, addResultBtn, rmNewLineBtn;
	/**
	 * One caret listener instance is shared by the main editor and the split editor.
	 */
	private StyledTextCaretListener caretListener = new StyledTextCaretListener();
	private BracketDrawListener bracketListener = null;
	private HighlightDrawListener highlightListener = null;
	/**
	 * Holds only the listener most recently created by addSQLAssistKeyListener, and stays null
	 * until setConnectionKey or the split editor creates one.
	 */
	private SQLAssistKeyListener keyListener = null;
	/**
	 * Result of the last updateDirty comparison between the main editor text and the model text.
	 */
	private boolean isDirty = false;

	/** PropertyChangeEvent delegate */
	private PropertyChangeSupport pcsDelegate = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * Only the zero-margin layout is set here; the widgets are built later, when
	 * setObjectComposite calls init.
	 */
	public InputComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = null;

		layout = new GridLayout(1, false);
    	layout.horizontalSpacing = 0;
    	layout.marginBottom = 0;
    	layout.marginHeight = 0;
    	layout.marginLeft = 0;
    	layout.marginRight = 0;
    	layout.marginTop = 0;
    	layout.marginWidth = 0;
    	layout.verticalSpacing = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	/**
	 * Must come before any other use of the composite, because init and the listeners it creates
	 * read this reference.
	 */
	public void setObjectComposite(ObjectComposite composite) {
		this.objectComposite = composite;
		this.init();
	}
	
	/**
	 * Order matters: the input area creates sourceViewer and styledText, and the setting area
	 * creates deliCombo, which getDelimiter reads when the highlight and bracket listeners are
	 * built below.
	 */
	public void init() {
		createInputArea();
		createSettingArea();

		// The highlight listener hears selection, text, resize and both scroll bars, so it can
		// redraw whenever the text or the visible region changes.
		highlightListener = new HighlightDrawListener(sourceViewer, getDelimiter());
		styledText.addSelectionListener(highlightListener);
		styledText.addModifyListener(highlightListener);
		styledText.addControlListener(highlightListener);
		styledText.getVerticalBar().addSelectionListener(highlightListener);
		styledText.getHorizontalBar().addSelectionListener(highlightListener);
		
		styledText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Clears the mode text published to the plugin, so that text only ever describes a
				// focused editor.
				if (sourceViewer != null) {
					pluginInstance.setContributionText(null);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				if (sourceViewer != null) {
					// Publishes this editor's mode text; with an editor split enabled, the focused
					// widget's block-selection state is also stored in the model.
					pluginInstance.setContributionText(sourceViewer.getStyledTextModeText());
					
					if (isEnableEditorSplit()) {
						StyledText st = (StyledText) e.widget;
						boolean isBlockSelection = getBlockSelection(st);
						fireBlockSelection(isBlockSelection);
					}
				}
			}
		});
		
		postCreateSourceViewer();

		// The bracket listener is linked to the highlight listener and hears both document edits
		// and caret moves.
		bracketListener = new BracketDrawListener(sourceViewer, getDelimiter());
		bracketListener.setHighlightDrawListener(highlightListener);
		
		sourceViewer.getDocument().addDocumentListener(bracketListener);
		styledText.addCaretListener(bracketListener);
	}
	
	private void createInputArea() {
    	// SQL Input Area
    	Composite composite = new Composite(this, SWT.NONE);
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
    	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Input Sash & Default tab folder
    	inputSash = new FixableSashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
    	layout = new GridLayout(2, false);
    	layout.horizontalSpacing = 0;
    	layout.marginBottom = 0;
    	layout.marginHeight = 0;
    	layout.marginLeft = 0;
    	layout.marginRight = 0;
    	layout.marginTop = 0;
    	layout.marginWidth = 0;
    	layout.verticalSpacing = 0;
    	inputSash.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    	inputSash.setLayoutData(data);

		SashForm subSash = new SashForm(inputSash, SWT.HORIZONTAL | SWT.SMOOTH);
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

		sourceViewer = new InputTextViewer(subSash, (SWT.H_SCROLL | SWT.V_SCROLL));
		// Partitions the document into the two listed content types, comment and content, for the
		// SQL syntax configuration set below.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content"});
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		styledText.addCaretListener(caretListener);
		styledText.setToolTipText(NLS_Constants.TOOLTIP_SQLEDITOR_INPUT);
		// Every edit re-runs the dirty comparison against the model text.
		styledText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDirty();
			}
		});
		// Key strokes are verified through InputKeyListener, and the popup menu is attached to the
		// main viewer here.
		addInputVerifyKeyListener(styledText);
		addInputPopupMenuListener(sourceViewer.getSourceViewer());

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Sub tab folder (outline or parameter setting)
		rightTabFolder = new CTabFolder(inputSash, SWT.TOP | SWT.BORDER | SWT.FLAT);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		rightTabFolder.setLayout(layout);
		rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rightTabFolder.setSimple(false);
		rightTabFolder.setTabHeight(20);
		// A closed tab is identified by its label text; each branch disposes the tab's control,
		// drops the inherited reference to it and calls the hide method that also records the
		// hidden state in the model.
		rightTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				super.close(event);
				
				CTabItem item = (CTabItem) event.item;
				if (NLS_Constants.LABEL_SQL_OUTLINE.equals(item.getText())) {
					// The outline timer is cancelled first, so it no longer runs against the
					// control that is disposed just below.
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
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		// All weight goes to the editor and the sash width is zero, so the right tab folder starts
		// out invisible.
		inputSash.setWeights(new int[] {100, 0});
		inputSash.SASH_WIDTH = 0;
		inputSash.layout();
		inputSash.setFixed(SWT.RIGHT, 250);
		inputSash.init();
		
		// The split editor shares subSash with the main viewer; only its popup menu is wired here,
		// and its other listeners come from setEditSplitKeyListener.
		editorSplit = new EditorSplit(subSash, sourceViewer);
		if (editorSplit != null) {
			InputTextViewer viewer = editorSplit.getInputTextViewer();
			if (viewer != null) {
				addInputPopupMenuListener(viewer.getSourceViewer());
			}
		}
	}
	
	/**
	 * Settings bar with four columns: the delimiter group, the fetch-count group, a vertical
	 * separator and the three option toggles.
	 */
	private void createSettingArea() {
		Composite composite = new Composite(this, SWT.BORDER);
		GridLayout layout = new GridLayout(4, false);
		layout.marginBottom = 2;
		layout.marginHeight = 0;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(data);
		
		// Connection info is looked up from the model's key; with no key it stays null, which
		// hides the connection-dependent groups at the end of this method.
		ConnectionInfo connInfo = null;
		String connectionKey = objectComposite.getModel().getConnectionKey();
		if (connectionKey != null) {
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
		}
		
		Composite deliComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		deliComposite.setLayout(layout);
		deliComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label deliLabel = new Label(deliComposite, SWT.NONE);
		deliLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		deliLabel.setText(NLS_Constants.LABEL_Delimiter);
		ResourceFactory.applyFont(deliLabel, "BASE_TEXT_FONT");
		
		deliCombo = new Combo(deliComposite, SWT.READ_ONLY);
		deliCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		for (int i = 0; i < delimiter.length; i++) {
			deliCombo.add(delimiter[i]);
		}
		// keyListener is still null on the first build, because only addSQLAssistKeyListener
		// creates it.
		deliCombo.setText(";");
		if (keyListener != null) {
			keyListener.setDelimiter(";");
		}
		// Combo changes are pushed to each consumer that keeps its own copy of the delimiter,
		// while getDelimiter itself always reads the combo.
		deliCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (e.getSource() instanceof Combo) {
					String delimiter = ((Combo) e.getSource()).getText();

					if (bracketListener != null) {
						bracketListener.setDelimiter(delimiter);
					}
					
					if (editorSplit != null) {
						editorSplit.setDelimiter(delimiter);
					}
					
					if (keyListener != null) {
						keyListener.setDelimiter(delimiter);
					}
				}
			}
		});
		ResourceFactory.applyFont(deliCombo, "BASE_TEXT_FONT");

		Label deliSpacer = new Label(deliComposite, SWT.NONE);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data.widthHint = 10;
		deliSpacer.setLayoutData(data);
		deliSpacer.setText("");
		
			fetchComposite = new Composite(composite, SWT.NONE);
			layout = new GridLayout(4, false);
			layout.horizontalSpacing = 3;
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			fetchComposite.setLayout(layout);
			fetchComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			Label fetchLabel = new Label(fetchComposite, SWT.NONE);
			fetchLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			fetchLabel.setText(NLS_Constants.LABEL_FETCH_COUNT);
			ResourceFactory.applyFont(fetchLabel, "BASE_TEXT_FONT");

			fetchCombo = new Combo(fetchComposite, SWT.READ_ONLY);
			fetchCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			for (int i = 0; i < fetchCount.length; i++) {
				fetchCombo.add(fetchCount[i]);
			}
			// "ALL" is only the initial choice; setConnectionKey replaces it with the configured
			// catalog fetch count.
			fetchCombo.setText("ALL");
			ResourceFactory.applyFont(fetchCombo, "BASE_TEXT_FONT");

			fetchLabel = new Label(fetchComposite, SWT.NONE);
			fetchLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			fetchLabel.setText(NLS_Constants.TEXT_Rows);
			ResourceFactory.applyFont(fetchLabel, "BASE_TEXT_FONT");
			
			fetchLabel = new Label(fetchComposite, SWT.NONE);
			data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			data.widthHint = 1;
			fetchLabel.setLayoutData(data);
			fetchLabel.setText("");
		
		Label line = new Label(composite, SWT.SEPARATOR);
		GridData gridData = new GridData (SWT.RIGHT, SWT.CENTER, false, false);
		gridData.horizontalIndent = 2;
		gridData.widthHint = 5;
		gridData.heightHint = 17;
		line.setLayoutData(gridData);

		// Option Composite
		optionComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 3;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		optionComposite.setLayout(layout);
		optionComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		linkBtn = new Button(optionComposite, SWT.TOGGLE);
		linkBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		linkBtn.setImage(pluginInstance.getImage("icons/angelus/Workspace/SyncSQL.png"));
		linkBtn.setToolTipText(NLS_Constants.TOOLTIP_LINK_WITH_SQL);
		linkBtn.setText(NLS_Constants.BUTTON_LINK_WITH_SQL);
		// Link-with-SQL starts on and the other two toggles start off; each toggle writes its
		// state straight to the workspace.
		linkBtn.setSelection(true);
		linkBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isLinkWithSQL = linkBtn.getSelection();
				objectComposite.setLinkWithSQL(isLinkWithSQL);
			}
		});
		ResourceFactory.applyFont(linkBtn, "BASE_TEXT_FONT");

		addResultBtn = new Button(optionComposite, SWT.TOGGLE);
		addResultBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addResultBtn.setImage(pluginInstance.getImage("icons/angelus/Workspace/AppendResult.png"));
		addResultBtn.setToolTipText(NLS_Constants.TOOLTIP_ADD_RESULT);
		addResultBtn.setText(NLS_Constants.BUTTON_ADD_RESULT);
		addResultBtn.setSelection(false);
		addResultBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isAppendResult = addResultBtn.getSelection();
				objectComposite.setAppendResult(isAppendResult);
			}
		});
		ResourceFactory.applyFont(addResultBtn, "BASE_TEXT_FONT");

		rmNewLineBtn = new Button(optionComposite, SWT.TOGGLE);
		rmNewLineBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		rmNewLineBtn.setImage(pluginInstance.getImage("icons/angelus/Workspace/RemoveNewLine.png"));
		rmNewLineBtn.setToolTipText(NLS_Constants.TOOLTIP_REMOVE_NEW_LINE);
		rmNewLineBtn.setText(NLS_Constants.BUTTON_REMOVE_NEW_LINE);
		rmNewLineBtn.setSelection(false);
		rmNewLineBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isRmNewLine = rmNewLineBtn.getSelection();
				objectComposite.setRemoveNewLineResult(isRmNewLine);
			}
		});
		ResourceFactory.applyFont(rmNewLineBtn, "BASE_TEXT_FONT");

    	ResourceFactory.applyThemeCompositeColor(composite);
		
		// Without a real connection, the fetch and option groups are hidden until setConnectionKey
		// shows them again.
		if (connInfo == null || connInfo instanceof ConnectionInfoNONE) {
			fetchComposite.setVisible(false);
			optionComposite.setVisible(false);
		}
	}

	/**
	 * Switches the panel to a connection. When getKindOfDB returns -1, only the key is stored.
	 * Otherwise the hidden groups are shown, the tooltip and delimiter are chosen by kind, the
	 * fetch combo is set to the configured count, and assist and popup listeners are attached to
	 * both editors.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		if (connInfo.getKindOfDB() != -1) {
				fetchComposite.setVisible(true);
				optionComposite.setVisible(true);

				if (connInfo.getKindOfDB() == 7) {
					styledText.setToolTipText(NLS_Constants.TOOLTIP_QUERY_VIEW_INPUT_NOT_SUPPORT_EXPLAN);
					// For kind 7 the delimiter becomes "GO"; the assist listeners created below
					// read their delimiter from this combo.
					deliCombo.setText("GO");
					if (keyListener != null) {
						keyListener.setDelimiter("GO");
					}

				} else {
					styledText.setToolTipText(NLS_Constants.TOOLTIP_QUERY_VIEW_INPUT);
				}
			
			// The configured count defaults to "500". The loop inserts it before the first larger
			// entry unless an equal one exists: 500 is neither equal to nor smaller than 100, but
			// is smaller than 1000, so it is added at index 1, giving 100, 500, 1000, 5000, 10000,
			// ALL.
			String fetchCnt = (String) OptionsInstance.getInstance().getStyle("KEY_CATALOG_FETCH_CNT");
			if (fetchCnt == null) {
				fetchCnt = "500";
			}
			int i = 0;
			for (i = 0; i < fetchCount.length; i++) {
				if (Integer.parseInt(fetchCnt) == Integer.parseInt(fetchCount[i])) {
					break;
				}
				
				if (Integer.parseInt(fetchCnt) < Integer.parseInt(fetchCount[i])) {
					fetchCombo.add(fetchCnt, i);
					break;
				}
			}
			fetchCombo.setText(fetchCnt);

			// The assist listeners are built with the connection info for the key just stored, for
			// the main editor and, if present, the split editor.
			addSQLAssistKeyListener(sourceViewer.getSourceViewer());
			addInputPopupMenuListener(sourceViewer.getSourceViewer());
			
			if (editorSplit != null) {
				InputTextViewer viewer = editorSplit.getInputTextViewer();
				if (viewer != null) {
					addSQLAssistKeyListener(viewer.getSourceViewer());
					addInputPopupMenuListener(viewer.getSourceViewer());
				}
			}
		}
	}
	
	/**
	 * Binds a key manager to the given widget and hands it, together with the workspace, to an
	 * InputKeyListener that checks key strokes before they change the text.
	 */
	private void addInputVerifyKeyListener(StyledText styledText) {
		SqlStyledTextKeyManager keyManager = new SqlStyledTextKeyManager();
		keyManager.setStyledText(styledText);
		
		InputKeyListener inputKeyListener = new InputKeyListener();
		inputKeyListener.setObjectComposite(objectComposite);
		inputKeyListener.setTextKeyManager(keyManager);
		
		styledText.addVerifyKeyListener(inputKeyListener);
	}
	
	/**
	 * The popup listener receives the current connectionKey, the workspace and the viewer's undo
	 * manager, and listens for mouse events on the viewer's widget.
	 */
	private void addInputPopupMenuListener(TextViewer viewer) {
		StyledText styledText = viewer.getTextWidget();
		
		InputPopupMenuListener popupMenuListener = new InputPopupMenuListener(styledText);
		popupMenuListener.setConnectionKey(connectionKey);
		popupMenuListener.setObjectComposite(objectComposite);
		popupMenuListener.setUndoManager(viewer.getUndoManager());
		
		styledText.addMouseListener(popupMenuListener);
	}
	
	/**
	 * Creates a new assist listener with the combo's current delimiter and a SQLEditAssist bound
	 * to the viewer and the current connection, then stores it in keyListener in place of the
	 * previous reference.
	 */
	private void addSQLAssistKeyListener(TextViewer viewer) {
		keyListener = new SQLAssistKeyListener();
		if (deliCombo != null) {
			keyListener.setDelimiter(deliCombo.getText());
		}

		SQLEditAssist sqlAssist = new SQLEditAssist(viewer);
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		sqlAssist.setConnectionInfo(connInfo);
		keyListener.setSQLAssist(sqlAssist);
		keyListener.setInputComposite(this);
		viewer.getTextWidget().addKeyListener(keyListener);
	}
	
	/**
	 * Replaces the focused editor's text and re-checks dirtiness. The undo history of both editors
	 * is reset even when text is null or no editor has focus, so loaded text cannot be undone.
	 */
	public void setText(String text) {
		StyledText styledText = getFocusedStyledText();
		
		if (styledText != null && text != null) {
			styledText.setText(text);
			
			updateDirty();
		}
		
		sourceViewer.undoManagerReset();
		if (editorSplit != null) {
			editorSplit.undoMangerReset();
		}
	}
	
	/**
	 * Returns null when getFocusedStyledText gives no editor.
	 */
	public String getText() {
		StyledText styledText = getFocusedStyledText();
		
		if (styledText != null) {
			return styledText.getText();
		}
		
		return null;
	}
	
	/**
	 * True when there is no focused editor or when it holds zero characters.
	 */
	public boolean isEmpty() {
		boolean result = true;

		StyledText styledText = getFocusedStyledText();
		if (styledText != null && styledText.getCharCount() > 0) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Always reports true, even when no editor could take focus.
	 */
	@Override
	public boolean setFocus() {
		StyledText styledText = getFocusedStyledText();
		
		if (styledText != null && !styledText.isDisposed()) {
			styledText.setFocus();
		}
		
		return true;
	}

	/**
	 * There are three cases: a non-empty selection limits the reconstruction to the selected
	 * offsets, isAll keeps the whole text, and otherwise only the statement at the caret is marked
	 * meaningful. Returns null for empty or missing text.
	 */
	public SQLReconstruct getSqlRecon(boolean isAll) {
		String sql = getText();
		if (sql != null && sql.length() > 0) {
			StyledText styledText = getFocusedStyledText();
			Point selection = styledText.getSelection();

			SQLReconstruct recon = null;
			if (styledText.getSelectionText().length() > 0) {
				recon = new SQLReconstruct(sql, getDelimiter(), selection.x, selection.y);
			} else if (isAll) {
				recon = new SQLReconstruct(sql, getDelimiter());
			} else {
				recon = new SQLReconstruct(sql, getDelimiter());

				// With no selection, the range collapses to the start of the caret's line; a caret
				// at offset 25 on a line that starts at 20 gives (20, 20).
				if (selection.x == selection.y) {
					selection.x = styledText.getOffsetAtLine(styledText.getLineAtOffset(selection.x));
					selection.y = selection.x;
				}
				recon.setMeaningfulSqlList(selection.x, selection.y);

				// The first meaningful statement is recorded as the history entry.
				List<SQLString> sqlList = recon.getSqlList();
				if (sqlList != null && sqlList.size() > 0) {
					recon.setHistorySql(sqlList.get(0).getSql());
				}
			}

			return recon;
		}
		
		return null;
	}
	
	/**
	 * Applies the setting to the main editor's highlight listener and to the split editor.
	 */
	public void setHighlightMarker(boolean isHighlightMarker) {
		if (highlightListener != null) {
			highlightListener.setHighlightMarker(isHighlightMarker);
		}
		
		if (editorSplit != null) {
			editorSplit.setHighlightMarker(isHighlightMarker);
		}
	}

	/**
	 * Acts only on the main editor, not on the focused one.
	 */
	public void setBlockSelection(boolean isBlockSelection) {
		StyledTextUtils.setBlockSelectionMode(styledText, isBlockSelection);
	}
	
	public boolean getBlockSelection(StyledText styledText) {
		return StyledTextUtils.getBlockSelectionMode(styledText);
	}

	/**
	 * Formats either the whole text or only the selection with SqlParser, using the shared
	 * SQLFormatOption spacing and comma settings. A failure while parsing happens before any edit,
	 * so the text stays as it was and only the input and stack trace are printed.
	 */
	public void sqlFormatting() {
		StyledText styledText = this.getFocusedStyledText();
		
		boolean isNotSelection = styledText.getSelectionText().isEmpty();
		Point selection = styledText.getSelectionRange(); 
		String sql = null;
		
		if (isNotSelection) {
			sql = styledText.getText();
		} else {
			sql = styledText.getSelectionText();
		}

		if (sql != null && sql.length() > 0) {
			try {
				final SQLFormatOption option = SQLFormatOption.getInstance();
	
				SqlParser parser = new SqlParser(sql);
				sql = parser.getFormattedSQL(option.getSpaces(), option.isAfterComma());
				
				if (isNotSelection) {
					styledText.setText(sql);
				} else {
					// getSelectionRange gives (offset, length), so exactly the selection is
					// replaced, and the formatted text is then reselected at its new length.
					styledText.replaceTextRange(selection.x, selection.y, sql);
					styledText.setSelectionRange(selection.x, sql.length());
				}
			} catch (Exception e) {
				System.out.println(sql);
				e.printStackTrace();
			}
		}
    }

    public void toUpperCase() {
		StyledText styledText = this.getFocusedStyledText();
		
    	// The range is (offset, length); the selection is replaced in place and the same range is
    	// reselected, and with an empty selection the text does not change.
    	Point selection = styledText.getSelectionRange();
    	if (selection != null) {
    		styledText.replaceTextRange(selection.x, selection.y, styledText.getSelectionText().toUpperCase());
    		styledText.setSelectionRange(selection.x, selection.y);
    	}
    }

    public void toLowerCase() {
		StyledText styledText = this.getFocusedStyledText();
		
    	// Mirror of toUpperCase, converting the selection to lower case instead.
    	Point selection = styledText.getSelectionRange();
    	if (selection != null) {
    		styledText.replaceTextRange(selection.x, selection.y, styledText.getSelectionText().toLowerCase());
    		styledText.setSelectionRange(selection.x, selection.y);
    	}
    }

    public void lineUtils() {
    	StyledText styledText = this.getFocusedStyledText();
		// The dialog works directly on the focused editor's widget.
		LineUtilsDialog dialog = new LineUtilsDialog(this.getShell(), styledText);
		
		dialog.open();
    }
    
    public void addHintFormat() {
    	// Does nothing while the workspace is running, or unless the connection kind is 1.
    	if (!objectComposite.isRunning()) {
        	StyledText styledText = this.getFocusedStyledText();

        	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
        	if (connInfo.getKindOfDB() == 1) {
        		int index = styledText.getCaretOffset();
        		// The whole text is split into statements here, and getSqlRecon returns null only
        		// when the text is empty or missing.
        		SQLReconstruct recon = getSqlRecon(true);

            	if (recon != null) {
        	    	// Narrows the reconstruction to the statement at the caret, whose bounds come
        	    	// from getFromIndex and getToIndex; -1 for either bound leaves the text
        	    	// untouched.
        	    	recon.setMeaningfulSqlList(index, index);

        			SQLString sqlString = recon.getSql(0);
	    			if (sqlString != null) {
	    				int startIndex = sqlString.getFromIndex();
	    				int endIndex = sqlString.getToIndex();

	    				if (startIndex != -1 && endIndex != -1) {
	    					String hintAddedSql = new StringBuilder( String.valueOf(sqlString.getSql()) )
	        			                            .append("\n\n")
	        			                            .append("/*\n")
	        			                            .append("\t<OPTGUIDELINES>\n")
	        			                            .append("\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n")
	        			                            .append("\t\t<TBSCAN TABLE='schema.name'/>\n")
	        			                            .append("\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n")
	        			                            .append("\t\t<NLJOIN> ... </NLJOIN>\n")
	        			                            .append("\t\t<HSJOIN> ... </HSJOIN>\n")
	        			                            .append("\t\t<MSJOIN> ... </MSJOIN>\n")
	        			                            .append("\t</OPTGUIDELINES>\n")
	        			                            .append("*/\n")
	        			                            .toString();

	    					// Replaces endIdx - startIdx characters from startIdx, so a statement
	    					// at 10..40 becomes its own text followed by the hint block. The caret
	    					// then goes to the end of the inserted text and is shown.
	    					styledText.replaceTextRange(startIndex, endIndex - startIndex, hintAddedSql);
	    					
	    					int scrollIndex = startIndex + hintAddedSql.length();
	    					styledText.setSelection(scrollIndex, scrollIndex);
	    					styledText.showSelection();
	    				}
	    			}
            	} else {
            		// With no text at all, the hint block is appended at the end and the caret is
            		// moved there.
            		styledText.append(  new StringBuilder()
					                        .append("\n\n")
					                        .append("/*\n")
					                        .append("\t<OPTGUIDELINES>\n")
					                        .append("\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n")
					                        .append("\t\t<TBSCAN TABLE='schema.name'/>\n")
					                        .append("\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n")
					                        .append("\t\t<NLJOIN> ... </NLJOIN>\n")
					                        .append("\t\t<HSJOIN> ... </HSJOIN>\n")
					                        .append("\t\t<MSJOIN> ... </MSJOIN>\n")
					                        .append("\t</OPTGUIDELINES>\n")
					                        .append("*/\n")
					                        .toString());
		    		
					int caretIndex = styledText.getCharCount();
					styledText.setSelection(caretIndex, caretIndex);
    				styledText.showSelection();
            	}
        	}
    	}
    }

	public void editorSplit(int type) {
		if (editorSplit != null && type != -1) {
			// Type SWT.CLOSE is handled apart from the other types. If the two editors differ in block
			// selection mode, the main editor's mode is stored in the model before the switch.
			// Every other type wires listeners onto the split editor again.
			if (type != SWT.CLOSE) {
				editorSplit.setSplitType(type);

				setEditSplitKeyListener();
			} else {
				boolean		isBlockSelection1 = this.getBlockSelection(styledText);
				boolean		isBlockSelection2 = this.getBlockSelection(editorSplit.getStyledText());
				if (isBlockSelection1 != isBlockSelection2) {
					fireBlockSelection(isBlockSelection1);
				}

				editorSplit.setSplitType(type);
			}
		}
	}
	
	/**
	 * Wires the split editor the way init wires the main one: the shared caret listener,
	 * verify-key, assist and popup listeners, its own linked bracket and highlight listeners,
	 * focus handling, a drop target and the model's highlight-marker setting. Runs for each split
	 * type other than SWT.CLOSE.
	 */
	private void setEditSplitKeyListener() {
		final InputTextViewer viewer = editorSplit.getInputTextViewer();
		StyledText styledText = viewer.getStyledText();
		SourceViewer sourceViewer = viewer.getSourceViewer();

		styledText.addCaretListener(caretListener);
		this.addInputVerifyKeyListener(styledText);
		this.addSQLAssistKeyListener(sourceViewer);
		this.addInputPopupMenuListener(sourceViewer);
		
		ObjectModel objectModel = objectComposite.getModel();
		BracketDrawListener bracketDrawListener = new BracketDrawListener(viewer, getDelimiter());
		sourceViewer.getDocument().addDocumentListener(bracketDrawListener);
		styledText.addCaretListener(bracketDrawListener);

		HighlightDrawListener highlightDrawListener = new HighlightDrawListener(viewer, getDelimiter());
		styledText.addSelectionListener(highlightDrawListener);
		styledText.addModifyListener(highlightDrawListener);
		styledText.addControlListener(highlightDrawListener);
		styledText.getVerticalBar().addSelectionListener(highlightDrawListener);
		styledText.getHorizontalBar().addSelectionListener(highlightDrawListener);
		
		bracketDrawListener.setHighlightDrawListener(highlightDrawListener);
		styledText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (viewer != null && !viewer.isDisposed()) {
					pluginInstance.setContributionText(null);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Unlike the main editor's handler, this one stores the block-selection state
				// without checking isEnableEditorSplit.
				if (viewer != null && !viewer.isDisposed()) {
					pluginInstance.setContributionText(viewer.getStyledTextModeText());

					StyledText st = (StyledText) e.widget;
					boolean isBlockSelection = getBlockSelection(st);
					fireBlockSelection(isBlockSelection);
				}
			}
		});

		postEnableEditorSplit(styledText);
		
		// Registers the split editor as a drop target for the two transfer ids, using the current
		// connection key.
		editorSplit.addDNDTargetListener(connectionKey, 
										"angelus.Connection", 
										"angelus.Connection.SQLWorkspace");
		
		editorSplit.setBracketDrawListener(bracketDrawListener);
		editorSplit.setHighlightMarker(objectModel.isHighlightMarker());
	}

	/**
	 * Finds the bounds of the current statement around the caret from the delimiter, then walks
	 * the bracket pairs found within them and stops at the first pair whose span strictly contains
	 * the caret.
	 */
	public void moveCaretToParedBracket(boolean isStart) {
		if (!sourceViewer.isDisposed()) {
			Document document = sourceViewer.getDocument();
			if (document != null) {
				StyledText	styledText = this.getFocusedStyledText();

				String inputText = styledText.getText();
				int currentOffset = styledText.getCaretOffset();

				// The start is one past the returned index, or 0 when none is found; the end is
				// the returned index, or the text length when none is found.
				int sqlStartIdx = SqlUtils.getLastMeaningfulWordIndex(document, inputText, getDelimiter(), currentOffset);
				if (sqlStartIdx != -1) {
					sqlStartIdx += 1;
				} else {
					sqlStartIdx = 0;
				}

				int sqlEndIdx = SqlUtils.getMeaningfulWordIndex(document, inputText, getDelimiter(), currentOffset);
				if (sqlEndIdx == -1) {
					sqlEndIdx = inputText.length();
				}

				List<TermInfo> matchingResult = SqlUtils.getMatchingWordInfo(document, inputText, "(", ")", sqlStartIdx, sqlEndIdx);
				for (int i = 0; i < matchingResult.size(); i++) {
					TermInfo termInfo = matchingResult.get(i);
					
					int startIdx = termInfo.getStartIdx();
					int endIdx = termInfo.getEndIdx();
					
					// endIdx is exclusive: for "(a,b)" at offsets 10 to 15 with the caret at 12,
					// isStart puts the caret at 11, after '(', and otherwise at 14, before ')'.
					// When a pair end is not a bracket character, the raw bound is used.
					if (currentOffset > startIdx && currentOffset < endIdx) {
						// Any selection is collapsed to the caret first, so the move does not
						// extend it.
						if (styledText.getSelectionCount() != 0) {
							styledText.setSelection(currentOffset);
						}

						if (isStart) {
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

	/**
	 * Uses the same statement bounds and pair search as moveCaretToParedBracket, but selects the
	 * text between the brackets instead of moving the caret.
	 */
	public void selectTextInBracketArea() {
		if (!sourceViewer.isDisposed()) {
			Document document = sourceViewer.getDocument();
			if (document != null) {
				StyledText	styledText = this.getFocusedStyledText();

				String inputText = styledText.getText();
				int currentOffset = styledText.getCaretOffset();

				int sqlStartIdx = SqlUtils.getLastMeaningfulWordIndex(document, inputText, getDelimiter(), currentOffset);
				if (sqlStartIdx != -1) {
					sqlStartIdx += 1;
				} else {
					sqlStartIdx = 0;
				}

				int sqlEndIdx = SqlUtils.getMeaningfulWordIndex(document, inputText, getDelimiter(), currentOffset);
				if (sqlEndIdx == -1) {
					sqlEndIdx = inputText.length();
				}

				List<TermInfo> matchingResult = SqlUtils.getMatchingWordInfo(document, inputText, "(", ")", sqlStartIdx, sqlEndIdx);
				for (int i = 0; i < matchingResult.size(); i++) {
					TermInfo termInfo = matchingResult.get(i);
					
					int startIdx = termInfo.getStartIdx();
					int endIdx = termInfo.getEndIdx();
					
					if (currentOffset > startIdx && currentOffset < endIdx) {
						// For "(a,b)" at 10 to 15 the selection is 11 to 14, covering "a,b"; when
						// the closing character is not ')', the start is still advanced by one.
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

	/**
	 * Flips an "OVERWRITE_MODE" flag kept as widget data on the focused editor, treating a missing
	 * value as false so the first call turns it on, then republishes the mode text from the
	 * focused source viewer.
	 */
	public void setOverwriteMode() {
		StyledText styledText = getFocusedStyledText();

		if (styledText != null) {
			boolean isOverwrite = false;
			if (styledText.getData("OVERWRITE_MODE") != null) {
				isOverwrite = (Boolean) styledText.getData("OVERWRITE_MODE");
			}
			styledText.setData("OVERWRITE_MODE", !isOverwrite);

			pluginInstance.setContributionText(getFocusedSourceViewer().getStyledTextModeText());
		}
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INNER CLASS
    ////////////////////////////////////////////////////////////////////////////////////////////////

	public class StyledTextCaretListener implements CaretListener {
		/**
		 * Once an editor carries the "STYLEDTEXT" data mark, its next caret move calls
		 * setSqlBackground with isShow false and a count of 0, then removes the mark so later
		 * moves skip this step.
		 */
		@Override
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
	public String getDelimiter() {
		// Reads the combo directly, so it only works after createSettingArea has run.
		return deliCombo.getText();
	}
	
	@Override
	public void preProcessSQLAssist() {
		// Before SQL assist runs on a ConnectionInfoMSSQL, this aligns the assist connection's
		// database with the workspace connection's. If both names are known and differ ignoring
		// case, the assist connection switches database, resetSqlMapSession is called on it and
		// the assist action is force-refreshed. Any exception is printed and swallowed.
		String connectionKey = this.objectComposite.getConnectionKey();
		
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo != null && connInfo instanceof ConnectionInfoMSSQL) {
			try {
				String connId = this.objectComposite.getModel().getConnId();
				ConnectionDetailMSSQL connDetail = (ConnectionDetailMSSQL) ((ConnectionInfoMSSQL) connInfo).getSQLWorkspaceConnectionDetail(connId);
				String curDatabase = connDetail.getDatabase();
				Connection assistConn = ((ConnectionInfoMSSQL) connInfo).getAssistConnection();
				ConnectionDetailMSSQL assistDetail = (ConnectionDetailMSSQL) connInfo.getConnectionDetail(assistConn);
				String assistDatabase = assistDetail.getDatabase();
				
				if (curDatabase != null && assistDatabase != null && curDatabase.equalsIgnoreCase(assistDatabase) == false) { 
					((ConnectionInfoMSSQL) connInfo).setCurrentDatabase(assistConn, curDatabase);
					((ConnectionInfoMSSQL) connInfo).resetSqlMapSession(assistConn);
					
					AssistAction assistAction = connInfo.getSqlAssistAction();
					if (assistAction != null) {
						assistAction.refreshForce();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHOD
    ////////////////////////////////////////////////////////////////////////////////////////////////

	public void setPcsDelegate(PropertyChangeSupport pcsDelegate) {
		// Without a delegate, updateDirty still tracks state but sends no change events.
		this.pcsDelegate = pcsDelegate;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Takes the first grid column whose header is Colname or COLUMN_NAME in any case, reads
		// that cell from the selected row, inserts it into the focused editor, moves the caret
		// past it and refocuses the editor. Nothing happens without such a column or a selected
		// row.
		Object source = e.getSource();
		if (source instanceof Grid) {
			Grid grid = (Grid) source;

			int colIndex = -1;
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				String colname = columns[i].getText();
				if (colname.equalsIgnoreCase("Colname")
						|| colname.equalsIgnoreCase("COLUMN_NAME")) {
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
				styledText.insert(columnName);
				styledText.setCaretOffset(styledText.getCaretOffset() + columnName.length());
				styledText.setFocus();
			}
		}
	}
	
	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
		// A click on a CLabel hands focus back to the focused editor.
		if (e.getSource() instanceof CLabel) {
			this.getFocusedStyledText().setFocus();
		}
	}

	/**
     * <PRE>
     * SQL 위치 영역에 Background Color 설정한다. StyleRange에 Background Color 설정하고 다시 StyledText에 설정한다.
     * </PRE>
     *
     * @param x
     * @param y
     * @param sqlCnt
     * @param isShow
     */
	public void setSqlBackground(Integer x, Integer y, int sqlCnt, boolean isShow) {
		StyledText	styledText = this.getFocusedStyledText();

		if (styledText != null && !styledText.isDisposed()) {
			Integer		startIdx = x;
			Integer		endIdx = y;

			// Original ranges saved as "STYLEDTEXT_RANGE" data are paired by index with the
			// current ranges. A range wholly inside [x, y] gets the cursor colour and the others
			// get their saved background back: with x=10 and y=40, a range at 12 of length 5 ends
			// at 17 and is coloured. The line numbers of both editors are redrawn afterwards.
			if (isShow) {
				Color						newColor = ColorFactory.getInstance().getColor("ColorCursor");
				StyleRange[]				allStyleRanges = (StyleRange[]) styledText.getData("STYLEDTEXT_RANGE");
				StyleRange[]				currentSR = styledText.getStyleRanges();
	
				if (allStyleRanges != null) {
					if (allStyleRanges != null && currentSR != null) {
				    	for (int i = 0; i < allStyleRanges.length; i++) {
			    			StyleRange	range = allStyleRanges[i];
			    			if (currentSR.length > i) {
			    				StyleRange	currentRange = currentSR[i];
			    			
				    			if (startIdx != null && endIdx != null && range.start >= startIdx && range.start + range.length <= endIdx) {
				    				currentRange.background = newColor;
				    			} else {
				    				currentRange.background = range.background;
				    			}
			    			}
			    		}
					}

					styledText.setStyleRanges(currentSR);
					sourceViewer.getLineNumber().redraw();
					if (editorSplit != null) {
						editorSplit.redrawLineNumber();
					}
				}
			}
	    	
	    	// When more than one statement is involved, the caret moves to just past y, or to y if
	    	// that offset is refused, or to x when x is 0.
	    	if (sqlCnt > 1 && styledText.getVerticalBar() != null) {
	    		if (startIdx > 0) {
	    			try {
	    				styledText.setSelection(endIdx + 1);
					} catch (Exception e) {
						styledText.setSelection(endIdx);
					}
	    		} else {
	    			styledText.setSelection(startIdx);
	    		}
	    	}
		}
    }

	public void setLinkWithSQL(boolean isLinkWithSQL) {
		if (linkBtn != null) {
			linkBtn.setSelection(isLinkWithSQL);
		}
	}

	/**
	 * Returns the combo text, such as "100" or "ALL", or null before the settings bar is built.
	 */
	public String getFetchSize() {
		if (fetchCombo != null) {
			return fetchCombo.getText();
		}
		
		return null;
	}
	
	/**
	 * False before the settings bar is built.
	 */
	public boolean isAvailableLink() {
		if (linkBtn != null) {
			return linkBtn.getSelection();
		}

		return false;
	}
	
	public void setAppendResult(boolean isAppendResult) {
		addResultBtn.setSelection(isAppendResult);
	}
	
	public boolean isAppendResult() {
		if (addResultBtn != null) {
			return addResultBtn.getSelection();
		}
		
		return false;
	}


	private void updateDirty() {
		// Compares the main editor's text with the model text, counting null as empty. Only when
		// the dirty state flips is PROP_DIRTY fired, asynchronously on the display thread, with a
		// null old value; the Runnable reads isDirty at the moment it runs.
		boolean before = isDirty;
		
		if (styledText != null) {
			String orgText = objectComposite.getModel().getText();
			isDirty = (Utils.compareTo((orgText == null) ? "" : orgText, styledText.getText()) != 0);
			
			if (pcsDelegate != null && before != isDirty) {
				try {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							pcsDelegate.firePropertyChange(new PropertyChangeEvent(self, "PROP_DIRTY", null, isDirty));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean isDirty() {
		return isDirty;
	}
	
	@Override
	public void resetDirty() {
		// Recomputes against the model's current text, so the flag clears once the model holds
		// what the editor shows.
		updateDirty();
	}
	
	private void fireBlockSelection(boolean isBlockSelection) {
		// Only stores the mode in the model; neither editor is changed here.
		objectComposite.getModel().setBlockSelection(isBlockSelection);
	}

	@Override
	public void hideParamMarkComposite() {
		// Besides the inherited hide, records in the model that the parameter panel is no longer
		// shown; the right tab folder's close handler calls this.
		super.hideParamMarkComposite();
		objectComposite.getModel().setShowParamSetting(false);
	}

	@Override
	public void hideSQLOutline() {
		// Besides the inherited hide, records in the model that the SQL outline is no longer
		// shown; the right tab folder's close handler calls this.
		super.hideSQLOutline();
		objectComposite.getModel().setShowSQLOutline(false);
	}

}
