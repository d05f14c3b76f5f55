/*
 * Shows the storage containers of one tablespace and the file systems they sit on, as two grids
 * stacked in a vertical sash with an info bar above. setParameters stores the tablespace id and
 * name and calls execute, which clears both grids, stamps the search time and dispatches two
 * asynchronous SQL actions; receive then routes each result to the grid whose query produced it.
 * Selecting a row in either grid colours the linked row in the other, matching container FS_ID to
 * file system ID. Right-clicking the file system grid opens a popup whose item hands off to the
 * listener given to setNavigationListener.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.TbspManagerNavigationListener;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.ContainerFSHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.ContainerHeader;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ContainerComposite extends TablespaceManagerComposite {

	/**
	 * Keys under which setGridHeader keeps each grid's column filter, one per viewer.
	 */
	private static final String CONTAINER_CONTAINER_VIEW_ID = "CONTAINER_CONTAINER_VIEW_ID";
	private static final String CONTAINER_FS_VIEW_ID = "CONTAINER_FS_VIEW_ID";

	/**
	 * Data key on the file system grid that carries the tablespace name, so whoever handles the
	 * popup item (whose data is that grid) can read it.
	 */
	public final static String PARAM_CONTAINER_TBSP_NAME = "TBSP_NAME";
	private static final String TABLESPACE_NAME = "TBSP NAME : ";
	/**
	 * Stays null until setNavigationListener is called; the popup item is wired to whatever this
	 * holds when the menu is first built.
	 */
	private SelectionListener navigationListener = null;
	private Label tbspLabel;
	private Label searchTimeLabel;

	private GridTableViewer containerViewer;
	private GridTableViewer fileSystemViewer;
	/**
	 * Sent as TBSPACEID to both queries; while it is null the cross-grid row highlighting does
	 * nothing.
	 */
	private Object tbsp_ID;
	private Object container_ID;
	private String tbspName;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent composite container
	 * @param style
	 *            Composite style
	 */
	public ContainerComposite(Composite parent, int style) {
		super(parent, style);

		// 레이아웃 : 1열
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		setLayout(layout);
		setLayoutData(layoutData);

		// 정보 영역
		{
			layout = new GridLayout(3, false);
			layout.marginHeight = 7;
			layout.marginWidth = 3;
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
			{
				// TableSpace Label
				{
					tbspLabel = new Label(composite, SWT.NONE);
					tbspLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
					tbspLabel.setText(TABLESPACE_NAME);
					ResourceFactory.applyFont(tbspLabel, "BASE_TEXT_FONT");
				}
				// search time label
				{
					searchTimeLabel = new Label(composite, SWT.NONE);
					searchTimeLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, true, false));
					searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
					ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");
				}
				ResourceFactory.applyColor(composite, ColorFactory.getInstance().getColor("ColorMainTitleBorder"), true);
			}
		}

		// SASH 영역
		{
			SashForm sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
			sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			sashForm.SASH_WIDTH = 5;

			// 컨테이너 Sql Controller 영역
			{
				// Container grid goes into the sash first, so it takes the upper pane and the file
				// system grid the lower one.
				containerViewer = createGridTableViewer(sashForm, "CONTAINERS");
				containerViewer.addSelectionChangedListener(new ContainerSelectionChangeListener());
			}

			// 파일 시스템 Sql Controller 영역
			{
				fileSystemViewer = createGridTableViewer(sashForm, "FILE SYSTEM");
				fileSystemViewer.addSelectionChangedListener(new FsSelectionChangeListener());
				// Listens on the raw Grid widget, not the viewer, because the popup decision needs
				// the mouse button and y position.
				fileSystemViewer.getGrid().addMouseListener(new NavigationListener());
			}
		}
		// Must come after both viewers exist, since initUI dereferences each of them.
		initUI();

	}

	/**
	 * Each grid gets its columns from its own header class's column map, stored under its own view
	 * id.
	 */
	@Override
	protected void applyColumnFilter() {
		// 필터 설정
		setGridHeader(CONTAINER_CONTAINER_VIEW_ID, containerViewer, new ContainerHeader().getColInfoHashMap());
		setGridHeader(CONTAINER_FS_VIEW_ID, fileSystemViewer, new ContainerFSHeader().getColInfoHashMap());

	}

	@Override
	public void execute() {

		try {

			// Clears both grids before querying so rows from a previous tablespace do not linger
			// while the new results are pending.
			initUI();

			// 검색 시점을 갱신한다.
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			searchTimeLabel.getParent().layout();

			// One map is shared by both actions; it holds only the tablespace id.
			HashMap param = new HashMap();
			param.put("TBSPACEID", tbsp_ID);

			// #. SQL 할당
			IBatisSqlAction action = getNewSqlAction();
			action.setParameterMap(param);
			action.setSqlId("tbsp.manager.container.container.luw");
			// Runs in the background; the result comes back through receive, and the two queries
			// may finish in either order.
			ThreadDispatcher.async(action, "Get Container Info.");

			action = getNewSqlAction();
			action.setSqlId("tbsp.manager.container.filssystem.luw");
			action.setParameterMap(param);
			ThreadDispatcher.async(action, "Get FS Info.");

		} catch (Exception e) {
			// Only failures while building or dispatching the actions land here; query errors
			// arrive through receive.
			MessageDialog.openError(getShell(), "Error", "Internal Exception", e.getMessage());
		}
	}

	/**
	 * EMPTY UI.
	 */
	private void initUI() {

		containerViewer.setInput(null);
		fileSystemViewer.setInput(null);
	}

	@Override
	public void receive(ISqlAction action, Object object) {

		// The instanceof test alone already rejects null.
		if (object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;

			if (result.getException() != null) {

				// Clears both grids, including one whose query may already have filled it.
				MessageDialog.openError(getShell(), "Error", "Internal Exception", result.getException());
				initUI();

			} else {

				if (result.getRows() != null && result.getRows().size() > 0) {

					// Routes by SQL id; a result from any other id is dropped.
					if (action.getSqlId().equals("tbsp.manager.container.container.luw")) {
						containerViewer.setInput(result.getRows());
						GridUtils.packColumns(containerViewer.getGrid());
					} else if (action.getSqlId().equals("tbsp.manager.container.filssystem.luw")) {
						fileSystemViewer.setInput(result.getRows());
						GridUtils.packColumns(fileSystemViewer.getGrid());
					}
				}

				else {
					// An empty result from either query clears both grids. For example, if
					// containers arrive with rows and the file system query then returns none, the
					// container grid is emptied too; in the reverse order the container grid ends
					// up filled.
					MessageDialog.openError(getShell(), "Data Not Found", "데이터가 없습니다.");
					initUI();
				}
			}
		}
	}

	/**
	 * Entry point after construction: it sets the label text and immediately runs both queries.
	 */
	public void setParameters(Object tbspID, Object containerID, String tbspName) {

		this.tbsp_ID = tbspID;
		this.container_ID = containerID;
		this.tbspName = tbspName;

		tbspLabel.setText(TABLESPACE_NAME + tbspName);

		execute();
	}

	/**
	 * When a container row is selected, reads that row's FS_ID and colours the file system row
	 * whose ID equals it.
	 */
	private class ContainerSelectionChangeListener implements ISelectionChangedListener {

		/**
		 * Last row handled; selecting a row equal to it skips the recolouring.
		 */
		private List preSelectionRow = null;

		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			if (event.getSelection() instanceof StructuredSelection && event.getSource() instanceof GridTableViewer) {

				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.getFirstElement() instanceof List && selection.size() == 1) {

					List selectionRow = (List) selection.getFirstElement();

					if (preSelectionRow == null || !preSelectionRow.equals(selectionRow)) {

						preSelectionRow = selectionRow;

						if (event.getSource() instanceof GridTableViewer) {

							GridTableViewer containerViewer = (GridTableViewer) event.getSource();
							// Until setParameters has supplied a tablespace id, selection changes
							// have no effect.
							if (containerViewer.getGrid() != null && tbsp_ID != null) {
								Object fs_ID = TbspManagerNavigationListener.getGridSelectionData(containerViewer.getGrid(), "FS_ID");
								setGridTableRowColor(fileSystemViewer, "ID", fs_ID);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Mirror of the container listener: a file system row's ID colours the container rows whose
	 * FS_ID matches.
	 */
	private class FsSelectionChangeListener implements ISelectionChangedListener {

		private List preSelectionRow = null;

		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			if (event.getSelection() instanceof StructuredSelection && event.getSource() instanceof GridTableViewer) {

				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.getFirstElement() instanceof List && selection.size() == 1) {

					List selectionRow = (List) selection.getFirstElement();

					if (preSelectionRow == null || !preSelectionRow.equals(selectionRow)) {

						preSelectionRow = selectionRow;

						if (event.getSource() instanceof GridTableViewer) {

							GridTableViewer fsViewer = (GridTableViewer) event.getSource();
							if (fsViewer.getGrid() != null && tbsp_ID != null) {
								Object fs_ID = TbspManagerNavigationListener.getGridSelectionData(fsViewer.getGrid(), "ID");
								setGridTableRowColor(containerViewer, "FS_ID", fs_ID);
							}
						}
					}
				}
			}
		}
	}

	public void setNavigationListener(SelectionListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	/**
	 * Only mouseDown reacts; double-click and mouse-up are ignored.
	 */
	private class NavigationListener implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) {

		}

		@Override
		public void mouseDown(MouseEvent e) {

			Grid grid = (Grid) e.getSource();
			// 오른쪽 버튼 클릭 시 팝업 메뉴
			if (e.button == 3) {
				final Menu popup = grid.getMenu();
				// Since && binds tighter than ||, the popup opens for clicks below the header row,
				// or anywhere when the header is hidden.
				if (grid.getHeaderVisible() && e.y > grid.getHeaderHeight() || !grid.getHeaderVisible()) {

					{
						// The menu is built once per grid and then reused, so the navigation
						// listener is captured on the first right-click only.
						if (popup == null || popup.isDisposed()) {

							Menu menu;
							MenuItem menuItem = null;

							menu = new Menu(grid.getShell(), SWT.POP_UP);

							// The FileSystem item is added only for the file system grid, the only
							// grid given this listener in the constructor.
							if (grid.equals(fileSystemViewer.getGrid())) {

								// Stored before the menu can fire, so the navigation handler sees
								// the current name.
								grid.setData(PARAM_CONTAINER_TBSP_NAME, tbspName);

								menuItem = new MenuItem(menu, SWT.PUSH);
								menuItem.setText("FileSystem");
								menuItem.setData(grid);
								menuItem.addSelectionListener(navigationListener);
							}
							grid.setMenu(menu);
							// Shown at once so the menu also appears on the click that created it.
							menu.setVisible(true);
						} else {
							// Refreshed on every reuse, because setParameters may have changed the
							// tablespace since the menu was built.
							grid.setData(PARAM_CONTAINER_TBSP_NAME, tbspName);
							popup.setVisible(true);
						}
					}
				}
			}

		}

		@Override
		public void mouseUp(MouseEvent e) {

		}

	}

	/**
	 * Passes the connection's database kind to each grid's label provider when it is a
	 * DSGridTableLabelProvider; an unknown key leaves both providers unchanged.
	 */
	@Override
	public void setConnectionKey( String connectionKey ) {
		super.setConnectionKey( connectionKey );

		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if ( connInfo != null ) {
			
			IBaseLabelProvider baseProvider = containerViewer.getLabelProvider();
			if ( baseProvider instanceof DSGridTableLabelProvider ) {
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(  connInfo.getKindOfDB() );
			}
			
			baseProvider = fileSystemViewer.getLabelProvider();
			if ( baseProvider instanceof DSGridTableLabelProvider ) {
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(  connInfo.getKindOfDB() );
			}
			
			
		}
	}

}
