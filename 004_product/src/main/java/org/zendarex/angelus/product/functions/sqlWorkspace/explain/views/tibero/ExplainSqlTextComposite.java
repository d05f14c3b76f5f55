/*
 * Shows the original SQL text of a Tibero explain result in a read-only, syntax-partitioned text
 * viewer, with a checkbox that switches between the SQL as received and a realigned form.
 * showResult stores the action and result, building the widgets on first use, and then fills in
 * the text. The checkbox listener re-renders from the same stored SQL. A right-click menu and
 * Ctrl+R pass the shown text to a SQL workspace or a timer run, using the connection key of the
 * last action given to showResult, so showResult must be called before those paths are used. The
 * shown text also serves as this view's save data.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSqlAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ExplainSqlTextComposite extends Composite implements IExplainResultSaveComposite, VerifyKeyListener, SelectionListener {

	private StyledText		styledText;
	private InputTextViewer	viewer;
	/**
	 * Set by each showResult call. The context menu and the workspace actions read its connection
	 * key, so it must be non-null before they run.
	 */
	private ISqlAction		sqlAction					= null;
	private ExplainSqlResultTIBERO explainResult = null;

	private Button			realignCheckbox				= null;
	/**
	 * Unformatted SQL from the last result, kept apart from the widget text so the realign
	 * checkbox can always rebuild the display from it, whichever way it is toggled.
	 */
	private String			originalSql					= "";

	private String			explainMenuLabel			= Messages2.explainMenuLabel;
	private String			runMenuLabel				= Messages2.runMenuLabel;
	private String			openWorkspaceMenuLabel		= Messages2.openWorkspaceMenuLabel;

	private int				selectedIndex				= -1;
	private int				highlightIndex				= -1;

	public ExplainSqlTextComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Widgets are created lazily on the first call, or again if the text widget was disposed, so
	 * callers need no separate setup step. The text follows the checkbox state at the moment of
	 * the call. A result whose SQL is null or empty leaves the previous text in place.
	 */
	public void showResult(final ISqlAction sqlAction, Object result) {
		this.sqlAction = sqlAction;
		
		if (this.styledText == null || this.styledText.isDisposed()) {
			createLayout();
		}

		if(result instanceof ExplainSqlResultTIBERO){
			if (result != null) {
				explainResult = (ExplainSqlResultTIBERO) result;
				originalSql = (explainResult).getOriginalSQL();
				if (originalSql != null && originalSql.length() > 0) {
					try {
						String realignedSql = null;
						// The checkbox does not exist until createLayout has run, hence the null
						// and disposed checks before reading its selection.
						if (realignCheckbox != null && !realignCheckbox.isDisposed() && realignCheckbox.getSelection()) {
							realignedSql = SQLRealigner.realign(originalSql);
							styledText.setText(realignedSql);
						} else {
							realignedSql = originalSql;
							styledText.setText(realignedSql);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			} else {
				this.styledText.setText("");
			}
		}
		
	}

	/**
	 * Builds the widget tree: a content composite filling this control, holding the viewer above
	 * the realign checkbox.
	 */
	private void createLayout() {
		GridLayout parentLayout = new GridLayout(1, false);
		parentLayout.horizontalSpacing = 0;
		parentLayout.verticalSpacing = 0;
		parentLayout.marginTop = 1;
		parentLayout.marginBottom = 1;
		parentLayout.marginLeft = 1;
		parentLayout.marginRight = 1;
		parentLayout.marginHeight = 0;
		parentLayout.marginWidth = 0;
		// The same layout object is set on this control and on the content composite, so both get
		// the 1-pixel outer margins and zero spacing.
		this.setLayout(parentLayout);

		Composite contentComposite = new Composite(this, SWT.NONE);
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contentComposite.setLayout(parentLayout);

		viewer = new InputTextViewer(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// These content type names must match the partition types the scanner returns, or the
		// partitioner will not recognise those partitions.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {
		        "__sql_comment", "__sql_content" });
		viewer.setDocumentPartitioner(partitioner);

		viewer.setCongigure(new SQLSyntaxConfiguration());
		this.styledText = viewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		// Read-only, so the text changes only through setText, always from the stored SQL or its
		// realigned form.
		this.styledText.setEditable(false);

		// Key events go to verifyKey below, which maps Ctrl+R to opening the workspace.
		this.styledText.addVerifyKeyListener(this);
		OptionManager.getInstance().getPreferenceListener().register(this.styledText);
		ResourceFactory.applyInputColor(styledText);

		styledText.setToolTipText(Messages2.sqlTextToolTip);
		styledText.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				super.mouseDown(event);
				// Button 3 is the right mouse button in SWT. Nothing is shown when the text is
				// blank or only whitespace.
				if (event.button == 3 && styledText.getText().trim().length() > 0) {
					Menu menu = styledText.getMenu();
					// The menu is built once, on the first right-click, and cached with setMenu.
					// Later clicks reuse it, so the labels, items and enabled states chosen here
					// are not recomputed for later results or connection changes.
					if (menu == null) {
						Menu contextMenu = new Menu(styledText.getShell(), SWT.POP_UP);
						MenuItem menuItem = null;
						boolean isExplain = sqlAction!=null && sqlAction instanceof ExplainSqlActionTIBERO;
						String connkey = sqlAction.getConnectionKey();
						CatalogConnectionBase conninfo = WorkbenchManager.getInstance().getConnectionInfo(connkey); 
						ConnectionModelHolder holder = conninfo.getCache();
						// For an explain action only the explain item is added. Other actions also
						// get the open-workspace and run items, each followed by a separator.
						if (isExplain == false) {							
							menuItem = new MenuItem(contextMenu, SWT.PUSH);
							menuItem.setText(openWorkspaceMenuLabel);
							menuItem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event) {
									super.widgetSelected(event);
									String text = styledText.getText().trim();
									if (text.length() > 0) {
										openWorkspaceWithText(text);
									}
								}
							});
							
							new MenuItem(contextMenu, SWT.SEPARATOR);
													
							menuItem = new MenuItem(contextMenu, SWT.PUSH);
							menuItem.setText(runMenuLabel);
			                Image icon = WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Runner.png");
			                menuItem.setImage(icon);
			                holder = conninfo.getCache();
			                // The run item is enabled only while the connection's timer model is
			                // enabled. It opens the workspace with auto-run off.
			                menuItem.setEnabled(holder.getTimerModel().isEnabled());
							menuItem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event) {
									super.widgetSelected(event);
									openWorkspaceWithoutRun();
								}
							});
							menuItem.setEnabled(holder.getTimerModel().isEnabled());
							new MenuItem(contextMenu, SWT.SEPARATOR);
						}

						menuItem = new MenuItem(contextMenu, SWT.PUSH);
						menuItem.setText(explainMenuLabel);
		                Image icon = WorkbenchManager.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png");
		                menuItem.setImage(icon);
		                holder = conninfo.getCache();
		                menuItem.setEnabled(holder.getTimerModel().isEnabled());
						menuItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								super.widgetSelected(event);
								executeSql();
							}
						});
						// This item gets two setEnabled calls. This later one, driven by the
						// iterator model, decides its final state.
						menuItem.setEnabled(holder.getIteratorModel().isEnabled());
						
						
						styledText.setMenu(contextMenu);
						contextMenu.setVisible(true);
					} else {
						menu.setVisible(true);
					}
				}
			}
		});

		realignCheckbox = new Button(contentComposite, SWT.CHECK);
		realignCheckbox.setText(Messages2.realignSqlLabel);
		GridData checkGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		checkGridData.horizontalIndent = 5;
		realignCheckbox.setLayoutData(checkGridData);
		// Toggling rebuilds the text from originalSql in both directions, so switching realignment
		// off restores the exact SQL received rather than reformatting the shown text.
		realignCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					String realignedSql = null;
					if (realignCheckbox.getSelection()) {
						realignedSql = SQLRealigner.realign(originalSql);
						styledText.setText(realignedSql);
					} else {
						realignedSql = originalSql;
						styledText.setText(realignedSql);
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});
	}

	/**
	 * Passes the trimmed text and the current connection key to the workspace action with auto-run
	 * off. asyncExec queues the action on the workbench display thread, where it runs after the
	 * current event has finished.
	 */
	private void openWorkspaceWithoutRun() {
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setSqlText(styledText.getText().trim());
		action.setConnectionKey(sqlAction.getConnectionKey());
		action.setAutoRun(false);
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Runs the trimmed text through a new timer action, with no event passed to run.
	 */
	private void executeSql() {
		TimerSqlAction action = new TimerSqlAction();
		action.setQuery(styledText.getText().trim());
		action.run(null);
	}

	/**
	 * Opens the workspace on the current connection with the viewer's full, untrimmed text, queued
	 * on the display thread in the same way as openWorkspaceWithoutRun.
	 */
	private void openWorkspaceWithText(String text) {
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setConnectionKey(sqlAction.getConnectionKey());
		action.setSqlText(viewer.getStyledText().getText());
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (styledText != null) {
			map.put("", styledText.getText());
		}

		return map;
	}

	@Override
	public String getSaveTitle() {
		return Messages2.sqlTextSaveTitle;
	}

	/**
	 * Only Ctrl+R is handled. The event is not cancelled, so the key still reaches the read-only
	 * text widget.
	 */
	public void verifyKey(VerifyEvent event) {
		if ((event.stateMask & SWT.CTRL) != 0) {
			switch (event.keyCode) {
			case 'r':
				openWorkspaceWithoutRun();
				break;
			}
		}
	}

	public void widgetSelected(SelectionEvent event) {
		collectGridSelection(event.getSource());
	}

	public void widgetDefaultSelected(SelectionEvent event) {

	}

	private void collectGridSelection(Object source) {
		if (source instanceof Grid) {
			Grid tableStats = (Grid) source;

			GridItem[] selection = tableStats.getSelection();
			if (selection.length > 0) {
				String[] queryNames = new String[selection.length];
				int[] ids = new int[selection.length];
				int[] depths = new int[selection.length];
				String[] owners = new String[selection.length];
				String[] objectNames = new String[selection.length];
				
				int queryNameCell = GridUtils.getColumnIndex(tableStats, "QBNAME");
				int idCell = GridUtils.getColumnIndex(tableStats, "ID");
				int depthCell = GridUtils.getColumnIndex(tableStats, "DEPTH");
				int ownerCell = GridUtils.getColumnIndex(tableStats, "OBJECT_OWNER");
				int objectNameCell = GridUtils.getColumnIndex(tableStats, "OBJECT_NAME");

				for (int i = 0; i < selection.length; i++) {
					Object data = selection[i].getData();
					if (data instanceof List) {
						List row = (List) data;
						String queryName = (String) ((DSGridCellModel) row.get(queryNameCell)).getValue();
						int id = ((Number) ((DSGridCellModel) row.get(idCell)).getValue()).intValue();
						int depth = ((Number) ((DSGridCellModel) row.get(depthCell)).getValue()).intValue();
						String owner = (String) ((DSGridCellModel) row.get(ownerCell)).getValue();
						String objectName = (String) ((DSGridCellModel) row.get(objectNameCell)).getValue();
						
						queryNames[i] = queryName;
						ids[i] = id;
						depths[i] = depth;
						owners[i] = owner;
						objectNames[i] = objectName;
					}
				}

				return;
			}

		} 
	}

	private void highlightRange(int start, int length) {

		styledText.setRedraw(false);

		StyleRange[] clearStyleRanges = styledText.getStyleRanges();
		for (int i = 0; i < clearStyleRanges.length; i++) {
			clearStyleRanges[i].background = null;
		}
		styledText.setStyleRanges(clearStyleRanges);

		if (start != -1 && length > 0) {
			StyleRange[] ranges = styledText.getStyleRanges(start, length);
			for (int i = 0; i < ranges.length; i++) {
				ranges[i].background = ColorFactory.getInstance().getColor("ColorWarning");
			}

			styledText.replaceStyleRanges(start, length, ranges);

			int line = styledText.getLineAtOffset(start);
			styledText.setTopIndex(line);
		}
		styledText.setRedraw(true);

	}

}
