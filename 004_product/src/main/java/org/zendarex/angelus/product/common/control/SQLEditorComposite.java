/*
 * Hosts a SQL text editor beside a right-hand tab folder that can show a parameter-mark grid and
 * an SQL outline tree, with a sash between them. Subclasses create styledText, sourceViewer,
 * inputSash and rightTabFolder, then call postCreateSourceViewer (and postEnableEditorSplit for a
 * split pane) so that edits and caret moves schedule a delayed outline refresh. That refresh runs
 * through a java.util.Timer, which hands the work to the UI thread. Parameter marks gathered from
 * a SQLReconstruct are matched against values kept per connection in WorkbenchManager: a
 * positional list for "?" marks and a name-keyed map for named marks. getParamMarkInfoList writes
 * grid edits back into those stores, and hiding the last side tab collapses the sash while saving
 * its weights for the next show.
 */
package org.zendarex.angelus.product.common.control;

import com.ibatis.sqlmap.engine.type.JdbcTypeRegistry;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.CheckedColumnLabelProvider;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqleditor.SqlEditorPanel;
import org.zendarex.develop.framework.util.JdbcSqlTypeInfo;
import org.zendarex.develop.plugin.dialog.GridTableFindDialog;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.clipboard.ClipBoard;
import org.zendarex.develop.plugin.swt.sash.FixableSashForm;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLOutlineComposite;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.sql.core.ast.outline.base.Outline;
import org.zendarex.sql.parser.sql.core.ast2.outline.Outline2;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract because the statement delimiter comes from getDelimiter. The protected widget fields
 * start null and must be filled by the subclass before the show and hide methods run, since
 * showParamMarkComposite, setParamMarkList and the hide methods call rightTabFolder or inputSash
 * directly.
 */
@SuppressWarnings("restriction")
public abstract class SQLEditorComposite extends Composite {
	
	/**
	 * Optimizer guideline skeleton: two leading newlines, then an OPTGUIDELINES element with
	 * IXSCAN, TBSCAN, LPREFETCH and join entries inside an SQL block comment. The schema.name,
	 * boolean and "..." entries are left for the user to fill in.
	 */
	public final static String	HINT_STRING			= "\n\n" + "/*\n" + "\t<OPTGUIDELINES>\n"
														+ "\t\t<IXSCAN TABLE='schema.name' INDEX='schema.name' FIRST='boolean'/>\n"
														+ "\t\t<TBSCAN TABLE='schema.name'/>\n"
														+ "\t\t<LPREFETCH TABLE='schema.name' INDEX='schema.name'/>\n" + "\t\t<NLJOIN> ... </NLJOIN>\n"
														+ "\t\t<HSJOIN> ... </HSJOIN>\n" + "\t\t<MSJOIN> ... </MSJOIN>\n" + "\t</OPTGUIDELINES>\n"
														+ "*/\n";

	public final static String	STYLEDTEXT_RANGE	= "STYLEDTEXT_RANGE";

	public final static String	STYLEDTEXT			= "STYLEDTEXT";

	/** 소스 뷰 */
	protected InputTextViewer	sourceViewer;

	/** 소스 편집기 */
	protected StyledText		styledText;

	/** 분할 에디터 */
	protected SqlEditorPanel	editorSplit;

	/** 탭 폴더 - Param/SQL Outline */
	protected CTabFolder		rightTabFolder;

	/** Param Table Viewer */
	protected GridTableViewer	paramViewer;

	/** sql outline */
	protected SQLOutlineComposite	sqlOutlineComp;

	/** Sash Form */
	protected FixableSashForm		inputSash;

	/** 접속 정보 키 */
	protected String			connectionKey;

	/**
	 * Weights applied when the side panel is reopened, 70 for the editor and 30 for the tabs by
	 * default. The hide methods overwrite it with the current weights just before collapsing, so a
	 * user-dragged split such as 60/40 comes back unchanged.
	 */
	protected int[]				sashSize			= new int[] { 70, 30 };

	/** ParamEditor 테이블 카럼 */
	protected final static String[]		paramColumns		= new String[] { " ", "NULL", "PARAMETER", "VALUE", "Type" };

	/**
	 * Holds the single pending outline refresh. scheduleOutlineRefresh and hideSQLOutline cancel
	 * it and set it back to null, so at most one delayed refresh is outstanding.
	 */
	protected Timer				sqlOutlineTimer		= null;

	/**
	 * Kept as one shared instance so the outline tree handler can remove it from styledText and
	 * add it back around a programmatic selection. Each caret move pushes the refresh one second
	 * out.
	 */
	protected CaretListener		sqlOutlineCaretListener	= new CaretListener() {
															public void caretMoved(CaretEvent event) {
																scheduleOutlineRefresh(1000l);
															}
														};

	/**
	 * SQLEditorComposite 클래스의 인스턴스를 생성한다
	 * 
	 * @param parent
	 * @param style
	 */
	protected SQLEditorComposite(Composite parent, int style) {
		// Only builds the base Composite; the editor, sash and tab folder fields are left for the
		// subclass.
		super(parent, style);
	}

	/** 상속 클래스에서 styledText를 생성한 다음 호출해야 함 */
	protected void postCreateSourceViewer() {
		// Calling this before styledText exists registers nothing, so the outline would then not
		// refresh from typing in the main editor.
		if (styledText != null) {
			// Every keystroke restarts the one-second delay, so a burst of typing produces a
			// single outline parse after the pause.
			styledText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					scheduleOutlineRefresh(1000l);
				}
			});
			styledText.addCaretListener(sqlOutlineCaretListener);
		}
	}

	/** 스플릿 생성 후 호출 */
	protected void postEnableEditorSplit(StyledText splitStyledText) {
		// Same hookup as postCreateSourceViewer for the split pane's text, so edits in either pane
		// drive the same timer. showSqlOutline later reads whichever pane has focus.
		if (splitStyledText != null) {
			splitStyledText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					scheduleOutlineRefresh(1000l);
				}
			});
			splitStyledText.addCaretListener(sqlOutlineCaretListener);
		}
	}

	/**
	 * Parameter 입력시 사용되는 Toolbar를 생성한다
	 */
	protected void createParameterToolBar(Composite parent) {
		// SWT.END with horizontal grab pushes the append and remove buttons to the right edge
		// above the grid.
		ToolBar bar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
		bar.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));

		// Add Button
		ToolItem appendItem = new ToolItem(bar, SWT.PUSH);
		appendItem.setToolTipText(Messages2.appendParam);
		appendItem.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/Append.png"));
		// Append inserts a blank row after the selected row, or after the last row when none is
		// selected; remove deletes all selected rows.
		appendItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				addParamValue();
			}
		});

		// Remove Button
		ToolItem removeItem = new ToolItem(bar, SWT.PUSH);
		removeItem.setToolTipText(Messages2.removeParam);
		removeItem.setImage(ImageFactory.getInstance().getImage("icons/angelus/common/Remove.png"));
		removeItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				removeParamValues();
			}
		});

		// Colored like an unselected tab header so the bar matches the tab area.
		bar.setBackground(ThemeManager.getInstance().getTabHeaderBackgroundColor(false));
	}

	/**
	 * SQL 에디터 Param 영역을 표시한다
	 * 
	 * @param reconstruct
	 *            불연속 구문 리스트
	 * @return 기존 파라미터 목록과 같으면 true
	 */
	public boolean showParamMarkComposite(SQLReconstruct reconstruct) {
		// Stays false when the tab folder is missing or disposed. It is true only when
		// collectParamMarks finds that the grid already holds the same marks, in which case the
		// user's values are left untouched.
		boolean flag = false;
		if (rightTabFolder != null && !rightTabFolder.isDisposed()) {
			if (paramViewer == null) createParamSettingArea(); /* 파라미터 테이블 생성 */
			flag = collectParamMarks(reconstruct);
		}
		// createParamSettingArea inserts the parameter tab at index 0, so this brings it to the
		// front.
		rightTabFolder.setSelection(0);

		if (inputSash != null && !inputSash.isDisposed()) {
			// A second weight of 0 means a hide method collapsed the panel. Only in that case are
			// the saved sashSize and a 3-pixel sash restored, so an open panel keeps its current
			// split.
			if (inputSash.getWeights()[1] == 0) {
				inputSash.setWeights(sashSize);
				inputSash.SASH_WIDTH = 3;
				inputSash.layout();
			}
		}

		return flag;
	}

	/** SQL Outline area을 표시한다. */
	public void showSQLOutlineComposite() {
		// Lazily creates the outline tab; a later call reuses the existing composite.
		if (rightTabFolder != null && !rightTabFolder.isDisposed()) {
			if (sqlOutlineComp == null) {
				createSQLOutlineArea();
			}
		}

		// Selects the last tab only when nothing is selected. With both tabs present the outline
		// sits at index 1, which is then the last one.
		if (rightTabFolder.getSelection() == null) {
			int itemCount = rightTabFolder.getItemCount();
			if (itemCount > 0) rightTabFolder.setSelection(itemCount - 1);
		}

		if (inputSash != null && !inputSash.isDisposed()) {
			if (inputSash.getWeights()[1] == 0) {
				inputSash.setWeights(sashSize);
				inputSash.SASH_WIDTH = 3;
				inputSash.layout();
			}
		}
	}

	/**
	 * parameter table 생성
	 */
	protected void createParamSettingArea() {
		// Inserting at index 0 keeps the parameter tab first, even when the outline tab was
		// created earlier.
		if (rightTabFolder == null || rightTabFolder.isDisposed()) return;

		if (paramViewer == null) {
			CTabItem paramTabItem = new CTabItem(rightTabFolder, SWT.CLOSE, 0);
			paramTabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/ParamSetting.png"));
			paramTabItem.setText(Messages2.paramSetting);
			paramTabItem.setToolTipText(Messages2.paramSetting);

			Composite paramComp = new Composite(rightTabFolder, SWT.NONE);
			// All margins are zero and spacing is one pixel, so the toolbar and grid fill the tab
			// edge to edge.
			GridLayout layout = new GridLayout(1, true);
			layout.marginBottom = 0;
			layout.marginTop = 0;
			layout.marginRight = 0;
			layout.marginLeft = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 1;
			layout.verticalSpacing = 1;
			paramComp.setLayout(layout);

			// Param Toolbar
			createParameterToolBar(paramComp);
			// The toolbar is created first, so in this one-column layout it sits above the grid.
			paramViewer = createTableViewer(paramComp);

			paramTabItem.setControl(paramComp);
		}
	}

	/** SQL 구문 분석 정보를 보여주는 sql outline tab을 생성한다. */
	protected void createSQLOutlineArea() {
		if (rightTabFolder == null || rightTabFolder.isDisposed()) return;

		if (sqlOutlineComp == null) {
			// With a tab already present the outline goes to index 1, after the parameter tab; an
			// empty folder gets it at 0.
			int count = rightTabFolder.getItemCount();
			int index = count > 0 ? 1 : 0;
			CTabItem outlineTab = new CTabItem(rightTabFolder, SWT.CLOSE, index);
			outlineTab.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/SqlOutline.png"));
			outlineTab.setText(Messages2.sqlOutline);
			outlineTab.setToolTipText(Messages2.sqlOutline);

			sqlOutlineComp = new SQLOutlineComposite(rightTabFolder, SWT.NONE);
			// Selecting a tree node selects the matching text only while auto-sync is on. Node
			// offsets are relative to the parsed statement, so sqlOutlineComp's start offset is
			// added: a statement starting at 120 with a node spanning 7 to 15 selects 127 to 135.
			sqlOutlineComp.addTreeSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (e.item instanceof TreeItem && sqlOutlineComp.isAutoSynchronous()) {
						TreeItem titem = (TreeItem) e.item;
						Object data = titem.getData();
						if (data instanceof Outline2) {
							Outline2 outline = (Outline2) data;
							if (styledText != null && !styledText.isDisposed()) {
								// The caret listener is detached while the selection is set.
								// Otherwise, moving the caret would schedule a refresh that
								// reparses the statement and rebuilds the tree the user just
								// clicked.
								styledText.removeCaretListener(sqlOutlineCaretListener);
								styledText.setSelection(sqlOutlineComp.getStartOffset() + outline.getStartOffset(), sqlOutlineComp
										.getStartOffset()
										+ outline.getEndOffset());
								styledText.addCaretListener(sqlOutlineCaretListener);
							}
						} else if (data instanceof Outline) {
							Outline outline = (Outline) data;
							if (styledText != null && !styledText.isDisposed()) {
								styledText.removeCaretListener(sqlOutlineCaretListener);
								styledText.setSelection(sqlOutlineComp.getStartOffset() + outline.getStartOffset(), sqlOutlineComp
										.getStartOffset()
										+ outline.getEndOffset());
								styledText.addCaretListener(sqlOutlineCaretListener);
							}
						}
					}
				}
			});
			// Toggling auto-sync asks for an immediate refresh. When the toggle turns sync off,
			// scheduleOutlineRefresh cancels any pending timer and schedules nothing.
			sqlOutlineComp.addAutoSyncSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					scheduleOutlineRefresh(0l);
				}
			});

			outlineTab.setControl(sqlOutlineComp);
		}
	}

	/**
	 * 단위 구문들에서 ParamMarkInfo 리스트를 모아 파라미터 뷰어를 갱신한다. "?" 형식이면 가장 많은 개수를, 명명 형식이면 이름별 ParamMarkInfo를 사용한다.
	 * 
	 * @param reconstruct
	 *            단위 구문 홀더 (ParamMarkInfo 리스트를 가짐)
	 * @return 기존 파라미터 목록과 같으면 true
	 */
	private boolean collectParamMarks(SQLReconstruct reconstruct) {
		// Walks every parameterized statement, using the first mark seen to fix the style. Named
		// marks are kept once each by name in first-seen order, while "?" marks are not stored but
		// counted, keeping the largest per-statement count. For ":A, :B" then ":B, :C", paramList
		// becomes :A, :B, :C; for statements with two and one "?", the count is 2. Mixing styles
		// shows a message, clears the list and skips the viewer refresh, returning false.
		final List<ParamMarkInfo> paramList = new ArrayList<ParamMarkInfo>();
		final List<String> paramNameList = new ArrayList<String>();

		boolean result = false;
		String markString = null;
		int sqlParamCount = 0;

		if (reconstruct == null) return result;

		boolean conflictFlag = false;
		for (int i = 0; i < reconstruct.getSqlSize(); i++) {
			SQLString str = reconstruct.getSql(i);

			// Null entries and statements without parameter marks are skipped and do not set the
			// style.
			if (str == null || !str.isParamSqlFlag()) continue;

			/* 현재 SQL의 Param Mark 목록을 가져온다 */
			List<ParamMarkInfo> infoList = str.getParamMarkInfoList();
			int size = infoList.size();

			for (int j = 0; j < size; j++) {
				ParamMarkInfo paramMark = infoList.get(j);
				String searchParamMarkString = paramMark.getParamMarkString();

				// initial param
				if (markString == null) {
					if (!searchParamMarkString.equals("?") && !paramNameList.contains(searchParamMarkString)) {
						paramNameList.add(searchParamMarkString);
						paramList.add(paramMark);
					}
					markString = searchParamMarkString;
					continue;
				}

				// multi param type
				if (markString.equals("?")) {
					// Once the style is "?", any named mark is a conflict. The break only leaves
					// the current statement's loop, but conflictFlag keeps the viewer from being
					// refreshed.
					if (!searchParamMarkString.equals("?")) {
						MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.mixedParamMark);
						sqlParamCount = 0;
						paramList.clear();
						conflictFlag = true;
						break;
					}
					continue;
				} else {
					if (searchParamMarkString.equals("?")) {
						MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.mixedParamMark);
						sqlParamCount = 0;
						paramList.clear();
						conflictFlag = true;
						break;
					}
				}

				// add param info
				if (!searchParamMarkString.equals("?") && !paramNameList.contains(searchParamMarkString)) {
					paramNameList.add(searchParamMarkString);
					paramList.add(paramMark);
				}

				markString = searchParamMarkString;
			}

			// "?" 형식이면 가장 많은 개수를 사용
			if (markString != null && markString.equals("?") && sqlParamCount < size) {
				// size is the whole mark count of this statement. The maximum, not the sum, is
				// kept, so statements with 3 and 2 marks give 3 rows.
				sqlParamCount = size;
			}
		}

		// On a style conflict the grid keeps its old rows and false is returned.
		if (conflictFlag == false) {
			result = refreshParamViewer(sqlParamCount, paramList);
		}

		return result;
	}

	/**
	 * paramList가 변경되었는지의 여부 검사
	 */
	private boolean refreshParamViewer(int markStringCount, List<ParamMarkInfo> paramList) {
		// Returns true only when the grid already matches the new marks; the grid is then not
		// reset and the user's edits stay. Otherwise, rows are rebuilt from the per-connection
		// stores.
		boolean result = false;
		List<ParamMarkInfo> newValueList = null;

		// Reading the current rows also writes their values into the per-connection list and map,
		// so the rebuild below picks up what the user typed last.
		List<ParamMarkInfo> paramInfoList = getParamMarkInfoList();
		int oldSize = 0;
		if (paramInfoList != null) {
			oldSize = paramInfoList.size();
		}

		// A positive count means "?" style; zero means named marks or no marks at all.
		if (markStringCount > 0) {
			// question 타입의 새로운 입력 시!
			if (oldSize == markStringCount) {
				// The same row count counts as unchanged only if every existing row is a "?" row.
				// For example, two "?" rows and two new "?" marks keep the grid as it is.
				result = true;
				for (int i = 0; i < oldSize; i++) {
					ParamMarkInfo markInfo = paramInfoList.get(i);
					if (!markInfo.getParamMarkString().equals("?")) {
						result = false;
						break;
					}
				}

				// The count is the same but the grid held named rows, so it switches to positional
				// rows.
				if (result == false) {
					// 명명 타입에서 question 타입으로 전환된 경우
					newValueList = new ArrayList<ParamMarkInfo>();
					List<ParamMarkInfo> connectionParamList = getConnectionParamList();
					// Row i reuses the i-th saved positional entry; past the end of the saved
					// list, a fresh "?" entry of type CHAR is used. With one saved entry and three
					// marks, the rows are saved[0], new, new.
					for (int i = 0; i < markStringCount; i++) {
						if (connectionParamList.size() > i) {
							newValueList.add(connectionParamList.get(i));
						} else {
							newValueList.add(new ParamMarkInfo("?", Integer.valueOf(Types.CHAR)));
						}
					}
				}
			} else {
				// 파라미터 개수가 바뀐 경우
				newValueList = new ArrayList<ParamMarkInfo>();
				// The count changed, so rows are rebuilt the same positional way, keeping saved
				// values for the leading positions.
				List<ParamMarkInfo> connectionParamList = getConnectionParamList();
				for (int i = 0; i < markStringCount; i++) {
					if (connectionParamList.size() > i) {
						newValueList.add(connectionParamList.get(i));
					} else {
						newValueList.add(new ParamMarkInfo("?", Integer.valueOf(Types.CHAR)));
					}
				}
			}
		} else {
			// 명명타입의 새로운 입력 시
			if (paramList.size() > 0) {
				// No marks at all leaves newValueList null, so the grid keeps whatever it showed.
				// With equal sizes, the grid is unchanged when every new name appears among the
				// old rows; since the new names are distinct, that means the same set, in any
				// order.
				if (oldSize == paramList.size()) {
					result = true;
					for (int i = 0; i < paramList.size(); i++) {
						String paramMarkString = paramList.get(i).getParamMarkString();
						boolean containes = false;
						for (int j = 0; j < oldSize; j++) {
							ParamMarkInfo info = paramInfoList.get(j);
							String searchParamMarkString = info.getParamMarkString();

							if (searchParamMarkString.startsWith(":")) {
								if (searchParamMarkString.equals(paramMarkString)) {
									containes = true;
									break;
								}
							} else {
								if (searchParamMarkString.equals(paramMarkString)) {
									containes = true;
									break;
								}
							}
						}

						if (containes == false) {
							result = false;
							break;
						}
					}

					// 오리지널 구문 입력시 사용자가 편집한 값 불러 오기
					if (result == false) {
						// The names differ, so rows come from the name map. A saved entry keeps
						// the user's earlier value, and an unseen name gets a new entry with the
						// mark's own type.
						newValueList = new ArrayList<ParamMarkInfo>();
						LinkedHashMap<String, ParamMarkInfo> connectionParamMap = getConnectionParamMap();
						for (int i = 0; i < paramList.size(); i++) {
							ParamMarkInfo info = paramList.get(i);
							String paramMarkString = info.getParamMarkString();
							if (connectionParamMap.containsKey(paramMarkString)) {
								ParamMarkInfo newInfo = connectionParamMap.get(paramMarkString);
								newValueList.add(newInfo);
							} else {
								newValueList.add(new ParamMarkInfo(paramMarkString, info.getParamMarkType()));
							}
						}
					}
				} else {
					// The number of named marks differs, so rows are rebuilt the same way from the
					// name map.
					newValueList = new ArrayList<ParamMarkInfo>();
					LinkedHashMap<String, ParamMarkInfo> connectionParamMap = getConnectionParamMap();
					for (int i = 0; i < paramList.size(); i++) {
						ParamMarkInfo info = paramList.get(i);
						String paramMarkString = info.getParamMarkString();
						if (connectionParamMap.containsKey(paramMarkString)) {
							ParamMarkInfo newInfo = connectionParamMap.get(paramMarkString);
							newValueList.add(newInfo);
						} else {
							newValueList.add(new ParamMarkInfo(paramMarkString, info.getParamMarkType()));
						}
					}
				}
			}
		}

		// Null means nothing changed, so the viewer input is replaced only after a rebuild.
		if (newValueList != null) {
			// 뷰어 표시
			List results = makeParamMarkResult(newValueList);
			paramViewer.setInput(results);
		}

		return result;
	}

	/** add param value */
	protected void addParamValue() {
		// Does nothing until the grid exists. The new row goes at selection index + 1; with no
		// selection the index becomes itemCount - 1, so a 3-row grid gets the row at index 3, the
		// end. The viewer's own input list is changed in place and then refreshed.
		if (paramViewer != null) {
			Object rows = paramViewer.getInput();
			if (rows != null) {
				if (rows instanceof List) {
					List newRows = (List) rows;
					Grid grid = paramViewer.getGrid();
					int row = grid.getSelectionIndex();
					if (row == -1) {
						row = grid.getItemCount() - 1;
					}

					newRows.add(row + 1, makeNewParamRow());
				}
			} else {
				// With no input yet, a new list holding just the blank row becomes the input.
				rows = new ArrayList();
				((List) rows).add(makeNewParamRow());
				paramViewer.setInput(rows);
			}
			paramViewer.refresh();
		}
	}

	/** new param row */
	protected List<Object> makeNewParamRow() {
		// The row layout, by position, matches paramColumns: available flag, null flag, then cell
		// models for mark, value and type. getParamMarkInfoList, the cell modifier and the key
		// adapter all read these fixed indices.
		List<Object> row = new ArrayList<Object>();

		row.add(true); /* Available Flag */
		row.add(false); /* Null Flag */

		DSGridCellModel paramCell = new DSGridCellModel();
		paramCell.setValue("");
		row.add(paramCell);

		paramCell = new DSGridCellModel();
		paramCell.setValue("");
		row.add(paramCell);

		paramCell = new DSGridCellModel();
		// New rows start with the first entry of ParamMarkInfo.db2Types as their type.
		paramCell.setValue(ParamMarkInfo.db2Types[0]);
		row.add(paramCell);

		return row;
	}

	/** remove param values */
	protected void removeParamValues() {
		if (paramViewer != null) {
			Object rows = paramViewer.getInput();
			if (rows instanceof List) {
				List list = (List) rows;
				int[] selection = paramViewer.getGrid().getSelectionIndices();
				// Walks the index array from the end. With indices [1, 3], row 3 is removed before
				// row 1, so the first removal does not shift the second.
				for (int i = selection.length - 1; i >= 0; i--) {
					list.remove(selection[i]);
				}
				paramViewer.refresh();
			}
		}
	}

	/**
	 * Remove ParamMarkComposite (hide)
	 */
	public void hideParamMarkComposite() {
		if (rightTabFolder == null || rightTabFolder.isDisposed()) return;

		CTabItem[] items = rightTabFolder.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// The tab is found by its label text, so this depends on Messages2.paramSetting
				// matching the text set in createParamSettingArea.
				if (!items[i].isDisposed() && Messages2.paramSetting.equals(items[i].getText())) {

					// The grid is disposed and paramViewer cleared, so the next show call builds a
					// fresh table.
					if (paramViewer != null && !paramViewer.getGrid().isDisposed()) {
						paramViewer.getGrid().dispose();
						paramViewer = null;
					}

					items[i].dispose();
					break;
				}
			}
		}

		// Once no tabs remain, the panel collapses to 100/0 with a zero-width sash. The SASH_WIDTH
		// check keeps a second hide from overwriting the saved sashSize with the collapsed 100/0
		// weights.
		if (rightTabFolder.getItemCount() == 0) {
			if (inputSash.SASH_WIDTH != 0) {
				sashSize = inputSash.getWeights();
				inputSash.setWeights(new int[] { 100, 0 });
				inputSash.SASH_WIDTH = 0;
				inputSash.layout();
			}
		}
	}

	/** SQL 구문 분석 정보를 보여주는 sql outline tab을 숨긴다. */
	public void hideSQLOutline() {
		// The pending refresh is cancelled first, even if the tab folder is gone, so no queued
		// parse runs for an outline that no longer exists.
		if (sqlOutlineTimer != null) {
			sqlOutlineTimer.cancel();
			sqlOutlineTimer = null;
		}

		if (rightTabFolder == null || rightTabFolder.isDisposed()) return;

		CTabItem[] items = rightTabFolder.getItems();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// Same label-matching lookup as hideParamMarkComposite, here on
				// Messages2.sqlOutline.
				if (!items[i].isDisposed() && Messages2.sqlOutline.equals(items[i].getText())) {

					if (sqlOutlineComp != null && !sqlOutlineComp.isDisposed()) {
						sqlOutlineComp.dispose();
						sqlOutlineComp = null;
					}

					items[i].dispose();
					break;
				}
			}
		}

		if (rightTabFolder.getItemCount() == 0) {
			if (inputSash.SASH_WIDTH != 0) {
				sashSize = inputSash.getWeights();
				inputSash.setWeights(new int[] { 100, 0 });
				inputSash.SASH_WIDTH = 0;
				inputSash.layout();
			}
		}
	}

	/** 공유된 ParamList 정보를 Workspace로 부터 얻어 낸다 */
	@SuppressWarnings("deprecation")
	private List<ParamMarkInfo> getConnectionParamList() {
		// Returns null when connectionKey is null. Otherwise an empty list is created and
		// registered on first use and the same list object is returned afterward, so entries
		// appended by getParamMarkInfoList stay in the workspace store for this connection.
		List<ParamMarkInfo> infoList = null;
		if (connectionKey != null) {
			WorkbenchManager context = WorkbenchManager.getInstance();
			infoList = context.getParamList(connectionKey);
			if (infoList == null) {
				infoList = new ArrayList<ParamMarkInfo>();
				context.putParamList(connectionKey, infoList);
			}
		}
		return infoList;
	}

	/**
	 * Same lazy registration for named marks, keyed by mark name; every caller using the same
	 * connectionKey shares the map.
	 */
	private LinkedHashMap<String, ParamMarkInfo> getConnectionParamMap() {
		LinkedHashMap<String, ParamMarkInfo> infoMap = null;
		if (connectionKey != null) {
			WorkbenchManager context = WorkbenchManager.getInstance();
			infoMap = context.getHostVars(connectionKey);
			if (infoMap == null) {
				// The initial capacity of 1000 matches the cap that getParamMarkInfoList enforces
				// when it adds names.
				infoMap = new LinkedHashMap<String, ParamMarkInfo>(1000);
				context.putHostVars(connectionKey, infoMap);
			}
		}
		return infoMap;
	}

	/**
	 * Set a Parameter Marks List
	 * 
	 * @param paramList
	 *            PARAMETERS의 정보 리스트
	 */
	public void setParamMarkList(List<ParamMarkInfo> paramList) {
		// Null or empty input leaves the current grid and panel untouched.
		if (paramList == null || paramList.size() == 0) return;

		if (rightTabFolder != null && !rightTabFolder.isDisposed()) {
			// A parameter area is created when none exists yet; the rows are then shown and the
			// side panel reopened with the saved weights.
			if (paramViewer == null) {
				if (paramViewer == null) createParamSettingArea(); /* 파라미터 테이블 생성 */
			}
		}

		/* 뷰어 표시 */
		List results = makeParamMarkResult(paramList);
		// Unlike showParamMarkComposite, the rows are replaced outright with no comparison against
		// the current grid.
		paramViewer.setInput(results);
		rightTabFolder.setSelection(0);

		/* 섹션 보여 주기 */
		inputSash.setWeights(sashSize);
		inputSash.SASH_WIDTH = 3;
		inputSash.layout();
	}

	/**
	 * Param Table List Get
	 * 
	 * @return PARAMETERS CHECK INFO LIST
	 */
	public List<ParamMarkInfo> getParamMarkInfoList() {
		// Returns null when there is no grid or it has no rows. Each row is read by column
		// position and written back into the per-connection stores: "?" rows by row index into the
		// positional list, named rows by name into the map. Calling it therefore updates shared
		// state, which refreshParamViewer relies on.
		List<ParamMarkInfo> paramMarkList = null;

		if (paramViewer != null) {
			Object rows = paramViewer.getInput();
			if (rows instanceof List) {
				List rowList = (List) rows;
				if (rowList != null && rowList.size() > 0) {

					paramMarkList = new ArrayList<ParamMarkInfo>();
					for (int i = 0; i < rowList.size(); i++) {
						Object value = rowList.get(i);
						if (value != null && value instanceof List) {
							List columnList = (List) value;
							boolean checkFlag = (Boolean) columnList.get(0);
							boolean nullFlag = (Boolean) columnList.get(1);
							String paramName = (String) ((DSGridCellModel) columnList.get(2)).getValue();
							String paramValue = (String) ((DSGridCellModel) columnList.get(3)).getValue();
							String paramType = (String) ((DSGridCellModel) columnList.get(4)).getValue();
							// The type name is turned into an int code only for entries created
							// here; existing entries receive the name through setParamMarkType.
							int paramTypeInt = JdbcTypeRegistry.getType(paramType);

							ParamMarkInfo paramInfo = null;
							if (paramName.equals("?")) {
								List<ParamMarkInfo> connectionParamList = getConnectionParamList();
								// The row index i is used as the position. With three "?" rows and
								// two saved entries, rows 0 and 1 update the saved objects, and
								// row 2's new entry is appended.
								if (connectionParamList.size() > i) {
									paramInfo = connectionParamList.get(i);
								} else {
									paramInfo = new ParamMarkInfo(paramName, paramTypeInt);
									connectionParamList.add(paramInfo);
								}

								paramInfo.setAvailable(checkFlag);
								paramInfo.setNull(nullFlag);
								paramInfo.setParamMarkString(paramName);
								paramInfo.setParamMarkValue(paramValue);
								paramInfo.setParamMarkType(paramType);
							} else {
								// Named rows reuse the saved entry for that name or create one;
								// put stores it either way.
								LinkedHashMap<String, ParamMarkInfo> connectionParamMap = getConnectionParamMap();

								if (connectionParamMap.containsKey(paramName)) {
									paramInfo = connectionParamMap.get(paramName);
								} else {
									paramInfo = new ParamMarkInfo(paramName, paramTypeInt);
								}

								paramInfo.setAvailable(checkFlag);
								paramInfo.setNull(nullFlag);
								paramInfo.setParamMarkString(paramName);
								paramInfo.setParamMarkValue(paramValue);
								paramInfo.setParamMarkType(paramType);

								connectionParamMap.put(paramName, paramInfo);

								// The map is kept at 1000 names: once a put makes it 1001, the
								// first key in iteration order is removed. LinkedHashMap keeps
								// insertion order, and re-putting an existing key does not move
								// it, so the name added earliest goes first.
								if (connectionParamMap.size() > 1000) {
									Iterator<String> mapit = connectionParamMap.keySet().iterator();
									if (mapit.hasNext()) {
										Object removeKey = mapit.next();
										connectionParamMap.remove(removeKey);
									}
								}
							}

							paramMarkList.add(paramInfo);

						}
					}
				}
			}
		}
		return paramMarkList;
	}

	/**
	 * parameter composite에 표시하기 위해 리스트 형식으로 파라미터 배열 생성
	 * 
	 * @param paramList
	 *            파라미터 정보 리스트
	 * @return 파라미터 리스트
	 */
	protected List makeParamMarkResult(List<ParamMarkInfo> paramList) {
		// Inverse of getParamMarkInfoList: each info becomes a five-entry row in the paramColumns
		// order.
		List result = new ArrayList();

		for (int i = 0; i < paramList.size(); i++) {
			List columnList = new ArrayList();
			ParamMarkInfo info = paramList.get(i);
			Integer paramDataType = info.getParamMarkType();
			String paramType = null;
			// A null type code skips the lookup; a null name falls back to the first db2Types
			// entry below.
			if (paramDataType != null) {
				paramType = JdbcSqlTypeInfo.getDataTypeName(null, paramDataType);
			}

			columnList.add(info.isAvailable()); /* Available Flag */
			columnList.add(info.isNull()); /* Null Flag */

			DSGridCellModel paramCell = new DSGridCellModel();
			paramCell.setValue(info.getParamMarkString());
			columnList.add(paramCell);

			paramCell = new DSGridCellModel();
			// A null value shows as an empty string.
			paramCell.setValue(info.getParamMarkValue() == null ? "" : info.getParamMarkValue());
			columnList.add(paramCell);

			paramCell = new DSGridCellModel();
			paramCell.setValue((paramType != null) ? paramType : ParamMarkInfo.db2Types[0]);
			columnList.add(paramCell);

			result.add(columnList);
		}

		return result;
	}

	public void setParamEditEnable(boolean flag) {
		// Acts only on the selected tab, and only when its control is a Composite that directly
		// holds a CTabFolder. Every Grid shown in that folder's tabs is disabled when flag is true
		// and enabled when it is false.
		if (rightTabFolder == null || rightTabFolder.isDisposed() || rightTabFolder.getItemCount() <= 0) return;

		CTabItem selection = rightTabFolder.getSelection();
		if (selection == null) return;

		Control control = selection.getControl();
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			CTabFolder tabFolder = null;
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof CTabFolder) {
					tabFolder = (CTabFolder) children[i];
					break;
				}
			}

			if (tabFolder != null && tabFolder.getItemCount() > 0) {
				CTabItem[] items = tabFolder.getItems();
				for (int i = 0; i < items.length; i++) {
					control = items[i].getControl();
					if (control instanceof Grid) {
						((Grid) control).setEnabled(!flag);
					}
				}
			}
		}
	}

	/**
	 * 파라미터 입력 테이블 뷰어를 생성한다
	 * 
	 * @param parent
	 */
	@SuppressWarnings("deprecation")
	protected GridTableViewer createTableViewer(Composite parent) {
		// Builds the five-column parameter grid with its cell editors and modifier. The returned
		// viewer's input is a List of row lists in the layout from makeNewParamRow.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new CheckedColumnLabelProvider(viewer.getGrid()));
		OptionManager.getInstance().getPreferenceListener().registerViewer(viewer);

		// Editing starts on a left click, a programmatic request or tab traversal, but only while
		// exactly one row is selected. F2 with no modifier opens an editor regardless of the
		// selection size.
		GridViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				boolean isSelection = ((IStructuredSelection) viewer.getSelection()).size() == 1 ? true : false;
				boolean isMouseClick = (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION && ((MouseEvent) event.sourceEvent).button == 1) ? true
						: false;
				boolean isKeyF2 = (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && ((KeyEvent) event.sourceEvent).stateMask == 0 &&
						((KeyEvent) event.sourceEvent).keyCode == SWT.F2) ? true : false;

				boolean keyProtocal = false;
				if (isSelection) {
					keyProtocal = (isMouseClick == true) || (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) || (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL);
				}
				return keyProtocal || isKeyF2;
			}
		}, ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW);

		final Grid grid = viewer.getGrid();
		grid.setLayout(new GridLayout(1, false));
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		grid.setRowHeaderVisible(true);
		// Cell selection is needed because the paste and copy shortcuts in ParamGridKeyAdapter
		// read grid.getCellSelection.
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);

		/* 컬럼 스타일 설정 */
		GridColumn checkColumn = new GridColumn(grid, SWT.NONE);
		// The two flag columns and the mark column are packed to their content. The value and type
		// columns get a fixed 120-pixel width and the editor background color.
		checkColumn.setText(paramColumns[0]);
		checkColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		checkColumn.setCellRenderer(new DSGridCellRenderer());
		DSGridColumnModel checkColumnModel = new DSGridColumnModel(SWT.CENTER);
		checkColumnModel.setToolTipText(Messages2.availableColumnTooltip);
		checkColumn.setData(checkColumnModel);
		checkColumn.pack();

		GridColumn nullColumn = new GridColumn(grid, SWT.NONE);
		nullColumn.setText(paramColumns[1]);
		nullColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		nullColumn.setCellRenderer(new DSGridCellRenderer());
		DSGridColumnModel nullColumnModel = new DSGridColumnModel(SWT.CENTER);
		nullColumn.setData(nullColumnModel);
		nullColumn.pack();

		GridColumn paramColumn = new GridColumn(grid, SWT.CENTER);
		paramColumn.setText(paramColumns[2]);
		paramColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		paramColumn.setCellRenderer(new DSGridCellRenderer());
		DSGridColumnModel paramColumnModel = new DSGridColumnModel(SWT.LEFT);
		paramColumn.setData(paramColumnModel);
		paramColumn.pack();

		GridColumn valueColumn = new GridColumn(grid, SWT.CENTER);
		valueColumn.setText(paramColumns[3]);
		valueColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		valueColumn.setCellRenderer(new DSGridCellRenderer());
		DSGridColumnModel valueColumnModel = new DSGridColumnModel(SWT.LEFT);
		valueColumnModel.setBackground(ColorFactory.getInstance().getColor("ColorNormalGridEditor"));
		valueColumn.setData(valueColumnModel);
		valueColumn.setWidth(120);

		GridColumn typeColumn = new GridColumn(grid, SWT.CENTER);
		typeColumn.setText(paramColumns[4]);
		typeColumn.setHeaderRenderer(new DSGridHeaderRenderer());
		typeColumn.setCellRenderer(new DSGridCellRenderer());
		DSGridColumnModel typeColumnModel = new DSGridColumnModel(SWT.LEFT);
		typeColumnModel.setBackground(ColorFactory.getInstance().getColor("ColorNormalGridEditor"));
		typeColumn.setData(typeColumnModel);
		typeColumn.setWidth(120);

		/* viewer에 에디터 및 properties 설정 */
		CheckboxCellEditor checkEditor = new CheckboxCellEditor(grid);
		// The editors array below is ordered to match paramColumns, so editor i serves the column
		// whose property is paramColumns[i].
		CheckboxCellEditor nullEditor = new CheckboxCellEditor(grid);
		TextCellEditor paramEditor = new TextCellEditor(grid, SWT.NONE);
		Text paramText = (Text) paramEditor.getControl();

		// One adapter is shared by the text and combo editors. Those editors are created on the
		// grid, so the adapter takes the grid from the focused control's parent.
		ParamGridKeyAdapter paramgridKeyAdapter = new ParamGridKeyAdapter(viewer);
		paramText.addKeyListener(paramgridKeyAdapter);

		TextCellEditor valueEditor = new TextCellEditor(grid, SWT.NONE);
		Text valueText = (Text) valueEditor.getControl();
		valueText.addKeyListener(paramgridKeyAdapter);

		// A read-only combo listing ParamMarkInfo.db2Types, so the type can only be chosen from
		// that array.
		ComboBoxViewerCellEditor typeEditor = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
		typeEditor.setLabelProvider(new LabelProvider());
		typeEditor.setContenProvider(new ArrayContentProvider());
		typeEditor.setInput(ParamMarkInfo.db2Types);
		CCombo typeCombo = (CCombo) typeEditor.getControl();
		typeCombo.select(0);
		typeCombo.addKeyListener(paramgridKeyAdapter);

		viewer.setCellEditors(new CellEditor[] { checkEditor, nullEditor, paramEditor, valueEditor, typeEditor });
		// The column properties are the header strings themselves, which modify and getValue
		// compare against.
		viewer.setColumnProperties(paramColumns);
		viewer.setCellModifier(new ICellModifier() {
			// modify receives the GridItem, so the row list is taken from its data; getValue
			// instead receives the row list directly.
			public void modify(Object element, String property, Object value) {
				if (element == null) return;
				if (!(element instanceof GridItem)) return;

				GridItem item = (GridItem) element;
				Object itemData = item.getData();
				if (!(itemData instanceof List)) return;
				List datas = (List) itemData;

				// The null flag is captured before any change, so the type check below sees the
				// state prior to this edit.
				boolean isPrevNull = (Boolean) datas.get(1);
				DSGridCellModel markCell = (DSGridCellModel) datas.get(2);
				DSGridCellModel valueCell = (DSGridCellModel) datas.get(3);
				DSGridCellModel typeCell = (DSGridCellModel) datas.get(4);

				Color color = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");

				if (property.equals(paramColumns[0])) {/* available */
					datas.set(0, value);
				} else if (property.equals(paramColumns[1])) {/* null */
					datas.set(1, value);
					String searchType = (String) typeCell.getValue();
					boolean b = ((Boolean) value).booleanValue();
					// Works with the type branch below, which refuses Auto while the null flag is
					// already checked.
					if (b == true && searchType.equals("Auto")) {
						// NULL이면 Auto 대신 기본 타입으로 변경
						typeCell.setValue(ParamMarkInfo.db2Types[0]);
					}
				} else if (property.equals(paramColumns[2])) {/* param mark */
					// A new mark is checked against every other row before it is stored. "?" is
					// refused if another row holds a non-blank named mark, and a non-blank name is
					// refused if another row holds "?" or the same name. With rows :A and :B,
					// typing :A into the second row shows the duplicate message and keeps :B.
					boolean changeFlag = true;

					// Blank marks on other rows never cause a conflict, because each check
					// requires either the other row's text or the new value to be non-blank.
					GridItem[] items = grid.getItems();
					for (int i = 0; i < items.length; i++) {
						Object data = items[i].getData();
						if (!(data instanceof List)) continue;
						List<?> paramList = (List<?>) data;
						DSGridCellModel searchCell = (DSGridCellModel) paramList.get(2);
						String searchString = (String) searchCell.getValue();
						if (markCell == searchCell) {
							continue;
						}

						if (value.equals("?")) {
							// 다른 형식의 파라미터가 있으면
							if (!value.equals(searchString)) {
								if (searchString.trim().length() > 0) {
									MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.mixedParamMarkEdit);
									changeFlag = false;
									break;
								}
							}
						} else {
							if (value.toString().trim().length() > 0 && searchString.equals("?")) {
								MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.mixedParamMarkEdit);
								changeFlag = false;
								break;
							} else if (value.toString().startsWith(":")) {
								if (value.equals(searchString)) {
									// name duplicate
									MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.duplicateParamName);
									changeFlag = false;
									break;
								}
							} else {
								if (value.equals(searchString) && searchString.trim().length() > 0) {
									// name duplicate
									MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.duplicateParamName);
									changeFlag = false;
									break;
								}
							}
						}
					}

					if (changeFlag == true) {
						// For an accepted named mark already saved for this connection, the row's
						// flags, value and type are reloaded from the saved entry; an unknown type
						// code falls back to the first db2Types entry. A "?" mark keeps the row's
						// current values.
						if (!value.equals("?")) {
							LinkedHashMap<String, ParamMarkInfo> paramMap = getConnectionParamMap();
							if (paramMap.containsKey(value)) {
								ParamMarkInfo info = paramMap.get(value);
								datas.set(0, info.isAvailable());
								datas.set(1, info.isNull());
								valueCell.setValue(info.getParamMarkValue());
								String type = JdbcSqlTypeInfo.getDataTypeName(null, info.getParamMarkType());
								if (type != null)
									typeCell.setValue(type);
								else
									typeCell.setValue(ParamMarkInfo.db2Types[0]);
							}
						}

						// Changed cells get the ColorModifiedGridEditor background; a refused mark
						// leaves both text and color as they were.
						markCell.setValue(value);
						markCell.setBackground(color);
					}

				} else if (property.equals(paramColumns[3])) {/* value */
					valueCell.setValue(value);
					valueCell.setBackground(color);
				} else if (property.equals(paramColumns[4])) {
					// Uses the flag captured before this edit; the refused choice returns before
					// the update and refresh below.
					if (isPrevNull == true && value.equals("Auto")) {// NULL이면 Auto 타입은 선택 불가
						MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.nullAutoType);
						return;
					}

					typeCell.setValue(value);
					typeCell.setBackground(color);
				}

				// Redraws the changed cell, then refreshes the whole viewer so that other cells
				// set above, such as reloaded flags, are shown too.
				viewer.update(element, new String[] { property });
				viewer.refresh();
			}

			// Only rows with exactly five entries are read. Cell models are turned into their
			// display text, and that text is also put straight into the matching editor control. A
			// null entry comes back as the string "NULL".
			@SuppressWarnings("rawtypes")
			public Object getValue(Object element, String property) {
				Object value = null;

				if (element instanceof List) {
					List markList = (List) element;

					if (markList != null && markList.size() == paramColumns.length) {
						for (int i = 0; i < paramColumns.length; i++) {
							if (property.equals(paramColumns[i])) {
								value = markList.get(i);
								break;
							}
						}

						if (value instanceof DSGridCellModel) {
							value = ((DSGridCellModel) value).getText();
						}

						if (value != null) {
							if (property.equals(paramColumns[2])) { /* param mark */
								paramText.setText(value.toString());
							} else if (property.equals(paramColumns[3])) { /* value */
								valueText.setText(value.toString());
							} else if (property.endsWith(paramColumns[4])) { /* type */
								typeCombo.setText(value.toString());
							}
						} else {
							value = "NULL";
						}
					}
				}

				return value;
			}

			// Every column, including the mark name, is editable; the rules are enforced in modify
			// instead.
			public boolean canModify(Object element, String property) {
				return true;
			}
		});

		grid.pack();
		return viewer;
	}

	/**
	 * SQL 파리미터 입력창에서 키 입력시 핸들링시 사용됨
	 */
	private class ParamGridKeyAdapter extends KeyAdapter {

		/**
		 * The viewer to refresh after a paste.
		 */
		private GridTableViewer	viewer	= null;

		public ParamGridKeyAdapter(GridTableViewer viewer) {
			this.viewer = viewer;
		}

		/*
		 * ctrl+a(97), ctrl+c(99), ctrl+v(118), ctrl+f(102) 처리. 메모리 부족 시 오류 메시지를 표시한다
		 */
		public void keyPressed(KeyEvent e) {
			// Only handled when Ctrl is the sole modifier, since stateMask must equal SWT.CTRL
			// exactly.
			super.keyPressed(e);
			if (e.stateMask == SWT.CTRL) {
				final Grid grid = (Grid) ((Control) e.getSource()).getParent();
				switch (e.keyCode) {
					case 97:
						Object source = e.getSource();
						try {
							// A MULTI grid selects all rows, otherwise all cells. An
							// OutOfMemoryError from a large grid is shown as an error dialog
							// instead of propagating.
							if ((grid.getStyle() & SWT.MULTI) > 0) {
								grid.selectAll();
							} else {
								grid.selectAllCells();
							}
						} catch (OutOfMemoryError me) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages2.errorTitle, Messages2.outOfMemory
									+ " " + me.getMessage(), me);
						}
						break;
					case 99:
						// doit is cleared so the focused editor control does not also run its own
						// copy.
						e.doit = false;
						try {
							if (grid.getSelectionEnabled()) {
								StringBuffer clipBuf = buildClipboardText(grid);
								System.out.println(clipBuf.length() + "  " + clipBuf.toString());
								ClipBoard.transferTextToClipboard(clipBuf.toString());
							}
						} catch (OutOfMemoryError me) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages2.errorTitle, Messages2.outOfMemory
									+ " " + me.getMessage(), me);
						}
						break;
					case 118: /* ctrl+V */
						e.doit = false;
						Point[] selections = grid.getCellSelection();
						String dataText = ClipBoard.getClipboardText();
						if (selections.length > 0 && dataText != null) {
							// Clipboard text is split into lines on CRLF and each line into cells
							// on tabs. Pasting starts at the first selected row and column and
							// runs until either the lines or the target rows run out.
							String datas[] = dataText.split("\r\n");
							// A multi-row selection limits the paste to the selected rows, while a
							// single selection runs to the last row. With rows 2 to 4 selected,
							// the end is 3 + 2 = 5, so rows 2, 3 and 4 are filled.
							int totalCount = (grid.getSelectionCount() > 1) ? (grid.getSelectionCount() + grid.getSelectionIndex()) : grid.getItemCount();
							int selectPoint = grid.getCellSelection()[0].x;
							int index = grid.getSelectionIndex();
							int paramCounter = 0;

							// Only the mark (2) and value (3) columns take pasted text; any other
							// start column ends the handler, with doit already cleared.
							if (selectPoint != 2 && selectPoint != 3) return;

							for (int i = index; i < totalCount; i++) {
								GridItem item = grid.getItem(i);
								if (paramCounter < datas.length && datas[paramCounter] != null) {
									List datasets = (List) item.getData();
									Color color = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
									String itemValues[] = datas[paramCounter].split("\t");
									// Caps each line at the value column. Starting at column 2,
									// cells 0 and 1 fill mark and value and extra cells are
									// dropped; starting at column 3, only the first cell is used.
									// For example, "a\tb\r\nc\td" pasted at row 1, column 2 sets
									// row 1 to a, b and row 2 to c, d.
									int valueCount = 3 - selectPoint;

									for (int j = 0; j < itemValues.length; j++) {
										if (valueCount >= j) {
											String value = itemValues[j];
											DSGridCellModel markCell = (DSGridCellModel) datasets.get(selectPoint + j);
											markCell.setValue(value);
											markCell.setBackground(color);
										}
									}
									paramCounter++;
								} else {
									break;
								}
							}
							viewer.refresh();
						}
						break;
					case 102:/* ctrl+f */
						// Opens the find dialog bound to this grid.
						GridTableFindDialog findDialog = new GridTableFindDialog(grid.getShell());
						findDialog.setGrid(grid);
						findDialog.open();
						break;
				}
			}
		}

		/**
		 * Builds tab-separated rows joined by CRLF, with no trailing line break, from
		 * collectSelectedRowTexts. After the row that pushes the total cell text past 10,485,760
		 * characters, it stops, shows a message, and moves focus and scrolling to the selected
		 * item at that row count.
		 */
		private StringBuffer buildClipboardText(Grid grid) throws OutOfMemoryError {
			int textSize = 0;
			List rowTexts = collectSelectedRowTexts(grid);
			StringBuffer tempClipBuf = new StringBuffer(0);
			int vsiColumnCount = countVisibleColumns(grid);
			int maxGridRowLen = maxRowLength(rowTexts);
			int curStrBufLen = tempClipBuf.length();
			int dataCount = 0;
			boolean bBreakSelection = true;
			GridItem[] gridItems = grid.getSelection();
			for (Iterator iter = rowTexts.iterator(); iter.hasNext() && bBreakSelection;) {
				List line = (List) iter.next();
				for (int col = 0; col < line.size(); col++) {
					String cellTxt = (String) line.get(col);
					textSize += cellTxt.length();
					tempClipBuf.append(cellTxt);
					if (col + 1 < line.size()) {
						tempClipBuf.append("\t");
					}
				}
				if (iter.hasNext()) {
					tempClipBuf.append("\r\n");
				}
				dataCount++;

				// 10MB를 넘으면 알린다.
				if (textSize > 1024 * 1024 * 10) {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.clipboardSizeExceeded);
					bBreakSelection = false;
					grid.setFocusItem(gridItems[dataCount]);
					int rowIdx = grid.indexOf(gridItems[dataCount]);
					grid.setFocusColumn(grid.getColumns()[grid.getColumnOrder()[0]]);
					grid.showItem(grid.getFocusItem());
				}
			}
			return tempClipBuf;

		}

		/**
		 * Returns one list of cell texts per selected row, in selection order, leaving out the two
		 * checkbox columns. With no selection the list is empty.
		 */
		private List collectSelectedRowTexts(Grid grid) {
			List grouped = groupCellSelectionByRow(grid);
			int[] cols = grid.getColumnOrder();
			ArrayList rowTexts = new ArrayList();
			Object selinfo[] = null;
			if (grid.getSelectionCount() > 0 && grouped.size() > 0) {
				for (Iterator outIter = grouped.iterator(); outIter.hasNext();) {
					List rowCells = (List) outIter.next();
					ArrayList cellTexts = new ArrayList();
					rowTexts.add(cellTexts);
					for (Iterator iter = rowCells.iterator(); iter.hasNext();) {
						Point selCell = (Point) iter.next();
						GridItem row = grid.getItem(selCell.y);
						// 체크박스 컬럼(0, 1)은 제외
						if (row != null && selCell.x != 0 && selCell.x != 1) {
							// Text is read by grid column index, and each match of the string
							// built from a one-byte array is replaced by a space before copying.
							String txtTemp = row.getText(selCell.x);
							cellTexts.add(txtTemp.replaceAll(new String(new byte[1]), " "));
						}
					}
				}
				return rowTexts;
			} else {
				return rowTexts;
			}
		}

		/**
		 * Groups cell points into rows only while consecutive points share the same y, so a row
		 * that reappears later starts a new group. For example, (2,0), (3,0), (2,1) gives
		 * [(2,0),(3,0)] and [(2,1)].
		 */
		private List groupCellSelectionByRow(Grid grid) {
			Point[] selections = grid.getCellSelection();
			Point prePoint = null;
			ArrayList grouped = new ArrayList();
			ArrayList newLine = null;
			for (int i = 0; i < selections.length; i++) {
				if (prePoint == null || prePoint.y != selections[i].y) {
					newLine = new ArrayList();
					grouped.add(newLine);
				}
				newLine.add(selections[i]);
				prePoint = selections[i];
			}
			return grouped;
		}

		/**
		 * The largest number of cells in any row, or 0 for an empty list.
		 */
		private int maxRowLength(List rowTexts) {
			int max = 0;
			for (Iterator iter = rowTexts.iterator(); iter.hasNext();) {
				List line = (List) iter.next();
				int len = line.size();
				max = (max < len) ? len : max;
			}
			return max;
		}

		/**
		 * Counts columns whose isVisible is true.
		 */
		private int countVisibleColumns(Grid grid) {
			int count = 0;
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].isVisible()) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Outline SyncJob 예약
	 */
	private void scheduleOutlineRefresh(long delay) {
		// Debounce: the previous timer is cancelled before anything else, so no older refresh
		// survives even when the outline or auto-sync is off. Each schedule starts a new Timer
		// whose task runs on the timer's own thread, so it hands showSqlOutline to the display
		// thread with asyncExec. Five keystrokes 200 ms apart yield one parse, one second after
		// the last.
		if (sqlOutlineTimer != null) {
			sqlOutlineTimer.cancel();
			sqlOutlineTimer = null;
		}
		if (sqlOutlineComp == null || sqlOutlineComp.isDisposed()) return;
		if (!sqlOutlineComp.isAutoSynchronous()) return;

		sqlOutlineTimer = new Timer();
		sqlOutlineTimer.schedule(new TimerTask() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showSqlOutline();
					}
				});
			}
		}, delay);
	}

	/**
	 * 현재 SQL을 해석한후 outline tree를 show
	 */
	public void showSqlOutline() {
		// Makes sure the outline tab exists, then parses from whichever editor pane has focus.
		showSQLOutlineComposite();

		StyledText textEditor = getFocusedStyledText();
		if (textEditor == null || textEditor.isDisposed()) return;

		String text = textEditor.getText();
		String constructed = null;
		String delimiter = getDelimiter();
		SQLReconstruct sqlRecon = null;
		Point selection = textEditor.getSelection();

		// With selected text, only that range is parsed. Otherwise the caret offset is moved to
		// the start of its line before choosing the statement: a caret at 57 on a line starting at
		// 50 asks for statements at (50, 50).
		if (textEditor.getSelectionText().length() > 0) {
			sqlRecon = new SQLReconstruct(text, delimiter, selection.x, selection.y);
		} else {
			sqlRecon = new SQLReconstruct(text, delimiter);
			if (selection.x == selection.y) {
				selection.x = textEditor.getOffsetAtLine(textEditor.getLineAtOffset(selection.x));
				selection.y = selection.x;
			}
			sqlRecon.setMeaningfulSqlList(selection.x, selection.y);
		}

		if (sqlRecon != null && sqlRecon.getSqlList().size() > 0) {
			WorkbenchManager context = WorkbenchManager.getInstance();
			// The connection's database kind is passed along with the SQL text.
			CatalogConnectionBase connection = context.getConnectionInfo(connectionKey);
			// Only the first chosen statement is shown; iBatis statements are skipped and leave
			// the tree unchanged. Its start offset is stored so that tree node offsets can be
			// mapped back to editor text.
			SQLString str = sqlRecon.getSqlList().get(0);
			if (!str.isIBatis()) {
				sqlOutlineComp.setStartOffset(str.getFromIndex());
				sqlOutlineComp.setSQL(connection.getKindOfDB(), str.getSql());
			}
		}
	}

	/**
	 * 파라미터 정보 panel이 제시되어 있는지의 여부를 확인 한다.
	 */
	public boolean isShowParamMarkComposite() {
		// Reports false before the grid is first created and after hideParamMarkComposite has
		// disposed it.
		if (paramViewer == null || paramViewer.getGrid().isDisposed()) {
			return false;
		}
		return true;
	}

	/** SQL Outline 표시 여부 */
	public boolean isShowSQLOutline() {
		if (sqlOutlineComp == null || sqlOutlineComp.isDisposed()) {
			return false;
		}
		return true;
	}

	/** StyledText를 리턴한다. */
	public StyledText getStyledText() {
		// Public callers get whichever pane has focus, not necessarily the main editor.
		return getFocusedStyledText();
	}

	/** 포커스된 StyledText를 리턴한다. */
	protected StyledText getFocusedStyledText() {
		// The split pane is chosen only while it holds keyboard focus; otherwise the main editor
		// is returned.
		StyledText focusedText = styledText;

		if (editorSplit != null) {
			if (editorSplit.getStyledText() != null) {
				if (editorSplit.getStyledText().isFocusControl()) focusedText = editorSplit.getStyledText();
			}
		}

		return focusedText;
	}

	/** SourceViewer를 리턴한다. */
	public InputTextViewer getSourceViewer() {
		return getFocusedSourceViewer();
	}

	/** 포커스된 SourceViewer를 리턴한다. */
	protected InputTextViewer getFocusedSourceViewer() {
		// Same focus rule as getFocusedStyledText, applied to the viewers.
		InputTextViewer focusedViewer = sourceViewer;

		if (editorSplit != null) {
			if (editorSplit.getStyledText() != null) {
				if (editorSplit.getStyledText().isFocusControl()) focusedViewer = editorSplit.getViewer();
			}
		}

		return focusedViewer;
	}

	/** focused styled textmode를 돌려준다 */
	public String getStyledTextMode() {
		InputTextViewer viewer = getFocusedSourceViewer();
		// Returns null when the focused viewer is missing or disposed.
		if (viewer == null || viewer.isDisposed()) return null;
		return viewer.getStyledTextModeText();
	}

	/** SqlEditor 분할 여부를 검사 한다 */
	protected boolean isEnableEditorSplit() {
		// Layout mode SWT.CLOSE is treated as not split, the same value getEditorSplitType reports when
		// no split panel exists.
		if (editorSplit == null || editorSplit.getNextLayoutMode() == SWT.CLOSE) {
			return false;
		}
		return true;
	}
	
	/**
	 * 에디터 split type
	 */
	public int getEditorSplitType(){
		// SWT.CLOSE stands for no split when no split panel was created.
		if(editorSplit != null){
			return editorSplit.getNextLayoutMode();
		}
		
		return SWT.CLOSE;
	}

	/**
	 * 단축키 전용으로 등록하는 메소드
	 */
	public boolean quickSentenceByShortCut() {
		// Takes the word at the caret, upper-cases it and looks it up as a quick code, so typing
		// "sel" looks up "SEL". On a hit, the "{WORD}" placeholder is dropped and
		// StyledTextUtils.replaceCaretPositionText puts the expansion in place of the caret text.
		// Returns false when nothing matched.
		StyledText editor = getFocusedStyledText();
		boolean isQuickSentence = false;
		String keyString = StyledTextUtils.getCaretPositionText(editor, true);
		if (keyString != null) {
			String insertString = OptionManager.getInstance().lookupQuickCode(keyString.toUpperCase());
			if (insertString != null) {
				insertString = insertString.replaceAll("\\{WORD\\}", "");
				StyledTextUtils.replaceCaretPositionText(editor, insertString, true);
				isQuickSentence = true;
			}
		}
		return isQuickSentence;
	}

	/**
	 * @description 키스토크에 의한 등록
	 * @param keyCode
	 */
	public boolean quickSentenceByKeyCode(int keyCode) {

		boolean isQuickSentence = false;
		// Looks up the expansion by key code instead. "{WORD}" is filled with the text at the
		// caret, or removed when there is none, before the caret text is replaced.
		String insertString = OptionManager.getInstance().getQuickCode(keyCode);

		if (insertString != null) {

			StyledText editor = getFocusedStyledText();
			String keyString = StyledTextUtils.getCaretPositionText(editor, false);

			if (keyString == null) keyString = "";

			insertString = insertString.replaceAll("\\{WORD\\}", keyString);

			StyledTextUtils.replaceCaretPositionText(editor, insertString, false);
			isQuickSentence = true;
		}
		return isQuickSentence;
	}

	/** SQL Delimiter 리턴 */
	protected abstract String getDelimiter();
}
