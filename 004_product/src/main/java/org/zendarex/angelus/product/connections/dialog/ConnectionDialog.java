/*
 * Modal JFace dialog for choosing, editing and opening database connections. A product combo sets
 * the int kindOfDB, which decides which single per-product input composite is live. A grid mirrors
 * the connection history list owned by PluginInstance: append, remove, up/down, sort-save,
 * drag-and-drop and import all change that shared list in place and then rebuild the grid rows
 * from it. Pressing OK connects either every selected history row or the form's values through
 * makeConnection, and collects the results in connectedList for getConnectionInfo. setCanConnect
 * and setInitParamMap are read while the contents are built, so they take effect only before open.
 */
package org.zendarex.angelus.product.connections.dialog;

import com.ibm.db2.jcc.DB2Connection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.PostConnectionGetInfoAction;
import org.zendarex.angelus.product.connections.models.ConnectionColorItem;
import org.zendarex.angelus.product.connections.models.ConnectionColorModel;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoORACLE;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoTIBERO;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.develop.framework.ProductConstants;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.info.ConnectionInfoDND;
import org.zendarex.develop.plugin.info.ConnectionInfoTransfer;
import org.zendarex.develop.plugin.nebula.grid.GridSortSelectionListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.tableCombo.DSTableCombo;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings({
        "rawtypes",
        "unchecked",
        "restriction",
})
public class ConnectionDialog extends Dialog {
    // Column positions of the history grid. Each ordinal indexes both the header labels in columns
    // and the cell order that listHistoryConstruction adds to every row, so the three must stay in
    // the same order. KINDOFDB is used by ordinal to give the product column its fixed width.
    private enum Columns {
        KINDOFDB,
        CONNECT_NAME,
        IPAddress,
        PORT,
        DATABASE,
        USER,
        LATEST_CONNECT
    }

    // Viewer over rows built by listHistoryConstruction. Each row's DSGridItemModel carries the
    // ConnectionHistory object itself, which is how selection, removal, reordering and
    // drag-and-drop map grid rows back to entries in the plugin's history list.
    private GridTableViewer listHistory;
    // Stays null until createButtonsForButtonBar runs, which JFace does after the dialog area is
    // built, and is never created when isCanConnect is false. setDBSelection therefore checks it
    // for null before toggling visibility.
    private Button btChangePW = null;
    // Product code of the form now on screen. Every per-product branch in this class compares it
    // against 1, 3, 4, 5, 6, 7 and 8 to pick the matching input composite field or connection
    // builder. Combo changes, history selections and initial parameters write it before calling
    // createProductInputComposite.
    private int kindOfDB = 1;
    // Read-only product chooser. On selection its text is turned back into a code with
    // ProductConstants.getKindOfDB, and dialogOKPressed compares the same text against literal
    // product names to find the form to read.
    private DSTableCombo dbCombo = null;
    // Parent of the per-product form and content of the ScrolledComposite. The product composites
    // are created and disposed inside it, and the combo sits above them as its first child.
    private Composite inputComposite = null;
    // One field per product. createProductInputComposite disposes all of them before creating the
    // one for kindOfDB, but the fields keep their references, so apart from the live one they may
    // point at disposed widgets; that is why the checks there test isDisposed as well as null.
    private ConnectDB2Composite inputDB2Composite = null;
    private ConnectORACLEComposite inputORACLEComposite = null;
    private ConnectMYSQLComposite inputMYSQLComposite = null;
    private ConnectMARIADBComposite inputMARIADBComposite = null;
    private ConnectPOSTGRESComposite inputPOSTGRESComposite = null;
    private ConnectMSSQLComposite inputMSSQLComposite = null;
    private ConnectTIBEROComposite inputTIBEROComposite = null;

    //connection history list buttons
    private Button btnUp = null;
    // btnUp and btnDown are enabled only while no grid column is sorted, and btnSortSave only
    // while one is, as NewGridSortSelectionListener toggles them. Manual moves rely on grid row
    // order equalling list order, which holds only while the grid is unsorted.
    private Button btnDown = null;
    private Button btnSortSave = null;
    // Connections opened during the latest OK press. It is replaced with a new list at the start
    // of each dialogOKPressed, is returned by getConnectionInfo, and is null if OK was never
    // pressed.
    private List<ConnectionInfo> connectedList = null;
    // Caller-supplied starting values, set through setInitParamMap before open. makeInputComposite
    // reads its KINDOFDB entry, and createDialogArea passes the whole map to selectionHistoryList
    // and then clears it so it is applied only once.
    private HashMap initParamMap = null;
    // Decides what makeConnection does when the plugin already holds the same connection key. True
    // shows an already-connected error and yields no connection; false reuses the plugin's
    // existing ConnectionInfo after checking that it can still hand out a connection.
    private boolean isCheckDupConn = true;
    // When false the dialog is browse-only: createButtonsForButtonBar leaves out the
    // change-password, new-connection and connect buttons, and buttonPressed ignores the OK and
    // change-password ids.
    private boolean isCanConnect = true;
    private int latestSortOrdinal = Columns.CONNECT_NAME.ordinal();

    // Progress window for a connect run. createProgress creates it on demand in dialogOKPressed,
    // and that method's finally block closes it.
    private ProgressDialog progressD = null;
    // Set by the progress dialog's cancel button and reset at the start of each OK run.
    private boolean isCanceled = false;
    // connectCnt is the number of selected rows for the current run and currentCnt the number
    // processed so far; updateProgress turns the pair into the percentage and counter text.
    private int connectCnt = 0;
    private int currentCnt = 0;
    // Header texts indexed by Columns ordinal; createListHistoryCol creates one grid column per
    // entry, in this order.
    private final String[] columns = new String[]{
            NLS_Constants.LABEL_DBPROD,
            NLS_Constants.LABEL_CONNECTIONNAME,
            NLS_Constants.CONNECTION_IP_ADDRESS,
            NLS_Constants.LABEL_PORT,
            NLS_Constants.LABEL_DATABASE,
            NLS_Constants.LABEL_USER,
            NLS_Constants.COLUMN_Latest_Connect
    };

    // Resizable, closable dialog that blocks input to the rest of the application while it is
    // open.
    public ConnectionDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }

    // Sets a default size of 850 by 600 with a 500 by 300 minimum and centres the shell over its
    // parent window.
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(NLS_Constants.DIALOG_Connection);
        PluginInstance pluginInstance = PluginInstance.getInstance();
        newShell.setImage(pluginInstance.getImage("icons/angelus/common/Connection.png"));

        Point size = new Point(500, 300);
        Point thisSize = new Point(850, 600);

        newShell.setSize(thisSize);
        newShell.setMinimumSize(size);

        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();


        // Centring subtracts half the dialog size from half the parent size. With the parent at
        // (100, 50) and sized 1250 by 900, x = 100 + (625 - 425) = 300 and y = 50 + (450 - 300) =
        // 200. A parent smaller than the dialog gives a negative offset, placing the dialog left
        // of or above it.
        int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
        int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));

        newShell.setLocation(newLocationX, newLocationY);
    }

    // Builds the input side and the history grid, then applies any caller-supplied starting
    // values. JFace creates the button bar only after this returns, so nothing here may depend on
    // btChangePW.
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setData("org.eclipse.e4.ui.css.id", "DialogBaseComposite");
        GridLayout layout = (GridLayout) composite.getLayout();
        // The body composite is the only child of the dialog area, so a single column lets it take
        // the full width.
        layout.numColumns = 1;
        layout.verticalSpacing = 2;
        layout.makeColumnsEqualWidth = false;

        createBodyArea(composite);

        // Must run after createBodyArea, because selectionHistoryList selects a grid row and fills
        // the product composite, and both exist only now. Clearing the map keeps it from being
        // applied again.
        if (initParamMap != null) {
            selectionHistoryList(initParamMap);
            initParamMap = null;
        }
        dbCombo.select(dbCombo.indexOf("ORACLE"));
        kindOfDB = 3;
        return composite;
    }

    private void createImageArea(Composite parent) {
        Composite imageComposite = new Composite(parent, SWT.NONE);

        // Setting GridLayout
        GridLayout gridLayout = new GridLayout(3, true);
        gridLayout.marginBottom = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        imageComposite.setLayout(gridLayout);

        imageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Label label = new Label(imageComposite, SWT.NONE);
        label = new Label(imageComposite, SWT.NONE);

        // Add image
        String imgString = "icons/angelus/AngelusLogo.png";
        label.setImage(PluginInstance.getInstance().getImage(imgString));

        // Define label
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");


        // Create a FacebookComposite
        Composite linkComposite = new Composite(imageComposite, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginBottom = 0;
        linkComposite.setLayout(gridLayout);
        linkComposite.setLayoutData(new GridData(SWT.END, SWT.END, true, false));

        // Add facebook logo image
        label = new Label(linkComposite, SWT.NONE);
        label.setImage(PluginInstance.getInstance().getImage("icons/angelus/facebook.png"));
        label.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
        label.setVisible(false);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");


        // Add facebook link
        Link link = new Link(linkComposite, SWT.NONE);
        link.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
        String message = "<a href=\"" + "http://product-page.example/" + "\">" + "Facebook" + "</a>";
        link.setText(message);
        link.setToolTipText(NLS_Constants.TOOLTIP_Angelus_page + "(https://product-page.example/)");

        link.setSize(400, 100);
        ResourceFactory.applyFont(link, "BASE_TEXT_FONT");

        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
                } catch (PartInitException ex) {
                    ex.printStackTrace();
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        });
        link.setVisible(false);

    }

    // Lays out the form column and the history column side by side. makeInputComposite must come
    // first because it creates dbCombo and inputComposite. The button listeners it registers touch
    // listHistory only when clicked, by which time makeListComposite has created it.
    private void createBodyArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.numColumns = 3;
        gridLayout.marginBottom = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 3;
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Creates the product combo, the first product form and the button row under it.
        makeInputComposite(composite);

        // Creates the history grid, which takes the remaining width because its layout data grabs
        // horizontal space.
        makeListComposite(composite);
    }

    private void makeListComposite(Composite parent) {
        Composite listComposite = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        listComposite.setLayout(gridLayout);
        listComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The viewer must exist before the next two calls: drag-and-drop attaches to its grid, and
        // makeHistoryInfo adds columns and input to it.
        listHistory = createTableViewer(listComposite);

        addGridDNDListener();

        // Loads the shared history list into the grid; when the plugin has no list yet, no columns
        // are created.
        makeHistoryInfo();
    }

    // Builds the row of five history buttons: append, remove, move up, move down and save sort
    // order. Each handler edits the ArrayList returned by PluginInstance.getConnectionHistoryList
    // in place. It then rebuilds the grid input from that list and repacks columns from index 1,
    // leaving the product column at the fixed width set in createListHistoryCol.
    private void makeBtnComposite(Composite parent) {
        Composite btnComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        btnComposite.setLayout(gridLayout);
        // Aligned to the end and bottom so the buttons sit under the right edge of the form
        // column.
        GridData layoutData = new GridData(SWT.END, SWT.BOTTOM, true, false);
        btnComposite.setLayoutData(layoutData);

        Button btnAppend = new Button(btnComposite, SWT.PUSH);
        btnAppend.setToolTipText(NLS_Constants.TOOLTIP_Append);
        btnAppend.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Append.png"));
        ResourceFactory.applyFont(btnAppend, "BASE_TEXT_FONT");

        btnAppend.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);

                HashMap paramMap = null;
                // Reads the values of whichever product form matches kindOfDB. If that field is
                // null, paramMap stays null and the click does nothing.
                if (kindOfDB == 1) {
                    if (inputDB2Composite != null)
                        paramMap = inputDB2Composite.getValueParamMap();
                } else if (kindOfDB == 3) {
                    if (inputORACLEComposite != null)
                        paramMap = inputORACLEComposite.getValueParamMap();
                } else if (kindOfDB == 4) {
                    if (inputMYSQLComposite != null)
                        paramMap = inputMYSQLComposite.getValueParamMap();
                } else if (kindOfDB == 5) {
                    if (inputMARIADBComposite != null)
                        paramMap = inputMARIADBComposite.getValueParamMap();
                } else if (kindOfDB == 6) {
                    if (inputPOSTGRESComposite != null)
                        paramMap = inputPOSTGRESComposite.getValueParamMap();
                } else if (kindOfDB == 7) {
                    if (inputMSSQLComposite != null)
                        paramMap = inputMSSQLComposite.getValueParamMap();
                } else if (kindOfDB == 8) {
                    if (inputTIBEROComposite != null)
                        paramMap = inputTIBEROComposite.getValueParamMap();
                }
                if (paramMap != null) {
                    // Adds or updates the entry with this alias. Passing false leaves the
                    // latest-connect time untouched, since nothing was connected.
                    appendHistoryList(paramMap, false);

                    PluginInstance pluginInstance = PluginInstance.getInstance();
                    ArrayList historyList = pluginInstance.getConnectionHistoryList();

                    if (historyList != null) {
                        listHistory.setInput(listHistoryConstruction(historyList));

                        int cnt = listHistory.getGrid().getColumnCount();
                        // Column 0 is skipped so it keeps the 75-pixel width set in
                        // createListHistoryCol; the other columns shrink or grow to fit the new
                        // content.
                        for (int i = 1; i < cnt; i++) {
                            GridColumn aColumn = listHistory.getGrid().getColumn(i);
                            GridUtils.packColumn(aColumn);
                        }

                        // appendHistoryList adds a new alias at the end, so the last row is the
                        // added entry. Firing Selection runs selectedHistoryListView, which
                        // reloads the form from that row.
                        listHistory.getGrid().setSelection(listHistory.getGrid().getItemCount() - 1);
                        listHistory.getGrid().notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        });

        Button btnRemove = new Button(btnComposite, SWT.PUSH);
        btnRemove.setToolTipText(NLS_Constants.LABEL_DELETE);
        btnRemove.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Remove.png"));
        ResourceFactory.applyFont(btnRemove, "BASE_TEXT_FONT");

        btnRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);

                if (listHistory.getGrid().getSelectionCount() >= 0) {
                    // Collects the ConnectionHistory objects behind the selected rows before
                    // asking for confirmation. Rows whose data is not a DSGridItemModel holding a
                    // history entry are skipped.
                    List removeList = new ArrayList();
                    GridItem selected[] = listHistory.getGrid().getSelection();
                    for (int i = 0; i < selected.length; i++) {
                        Object itemData = selected[i].getData();
                        if (itemData instanceof DSGridItemModel) {
                            Object data = ((DSGridItemModel) itemData).getData();
                            if (data != null) {
                                if (data instanceof ConnectionHistory) {
                                    removeList.add((ConnectionHistory) data);
                                }
                            }
                        }
                    }

                    // Nothing is removed unless the user confirms; removeHistoryList also clears
                    // the current product form.
                    if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_DELELTE_CONNECTION_HISTORY)) {
                        removeHistoryList(removeList);

                        PluginInstance pluginInstance = PluginInstance.getInstance();
                        ArrayList historyList = pluginInstance.getConnectionHistoryList();
                        if (historyList != null) {
                            listHistory.setInput(listHistoryConstruction(historyList));

                            int cnt = listHistory.getGrid().getColumnCount();
                            for (int i = 1; i < cnt; i++) {
                                GridColumn aColumn = listHistory.getGrid().getColumn(i);
                                GridUtils.packColumn(aColumn);
                            }

                            // After removal the first remaining row is selected, and the Selection
                            // event refills the form from it. With no rows left, the form stays
                            // cleared.
                            if (listHistory.getGrid().getItemCount() > 0) {
                                listHistory.getGrid().setSelection(0);
                                listHistory.getGrid().notifyListeners(SWT.Selection, new Event());
                            }
                        }
                    }
                }
            }
        });

        btnUp = new Button(btnComposite, SWT.PUSH);
        btnUp.setToolTipText(NLS_Constants.TOOLTIP_Up);
        btnUp.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/arrow_up.png"));
        ResourceFactory.applyFont(btnUp, "BASE_TEXT_FONT");

        // Moves each selected entry one place toward the top of the shared list. Grid row i and
        // list index i refer to the same entry only while the grid is unsorted, which is why this
        // button is disabled while a column sort is active.
        btnUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (listHistory.getGrid().getSelectionCount() > 0) {
                    GridItem[] selectedItems = listHistory.getGrid().getSelection();
                    int[] selectedIXs = listHistory.getGrid().getSelectionIndices();

                    PluginInstance pluginInstance = PluginInstance.getInstance();
                    ArrayList historyList = pluginInstance.getConnectionHistoryList();

                    // newIXs is the same array as selectedIXs, so the loop rewrites the selection
                    // indices in place before they are applied to the rebuilt grid.
                    int[] newIXs = selectedIXs;

                    // If the first selected row is already at the top, nothing moves, so a
                    // selected block never splits at index 0.
                    if ((historyList != null) && (newIXs[0] != 0)) {
                        for (int i = 0; i < selectedItems.length; i++) {
                            GridItem item = selectedItems[i];
                            DSGridItemModel model = (DSGridItemModel) item.getData();
                            ConnectionHistory info = (ConnectionHistory) model.getData();

                            // Looked up by object rather than by row index, so each move acts on
                            // the list position the entry has after the earlier moves in this
                            // loop.
                            int infoIX = historyList.indexOf(info);

                            if (infoIX >= 0) {
                                historyList.remove(infoIX);
                                // Removes the entry and inserts it one slot earlier. With
                                // [A,B,C,D] and rows 2 and 3 selected in that order, C moves to
                                // index 1 giving [A,C,B,D], then D moves to index 2 giving
                                // [A,C,D,B]. The new selection is 1 and 2.
                                historyList.add(infoIX - 1, info);

                                newIXs[i] = selectedIXs[i] - 1;
                            }
                        }

                        listHistory.setInput(listHistoryConstruction(historyList));
                        int cnt = listHistory.getGrid().getColumnCount();
                        for (int i = 1; i < cnt; i++) {
                            GridColumn aColumn = listHistory.getGrid().getColumn(i);
                            GridUtils.packColumn(aColumn);
                        }
                        // Reselects the moved entries at their new rows, so repeated clicks keep
                        // moving the same block.
                        listHistory.getGrid().setSelection(newIXs);
                    }
                }
            }
        });

        btnDown = new Button(btnComposite, SWT.PUSH);
        btnDown.setToolTipText(NLS_Constants.TOOLTIP_Down);
        btnDown.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/arrow_down.png"));
        ResourceFactory.applyFont(btnDown, "BASE_TEXT_FONT");

        // Mirror of the up handler, moving each selected entry one place toward the end of the
        // list.
        btnDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (listHistory.getGrid().getSelectionCount() > 0) {
                    GridItem[] selectedItems = listHistory.getGrid().getSelection();
                    int[] selectedIXs = listHistory.getGrid().getSelectionIndices();

                    PluginInstance pluginInstance = PluginInstance.getInstance();
                    ArrayList historyList = pluginInstance.getConnectionHistoryList();

                    int[] newIXs = selectedIXs;

                    // Stops when the last selected row is already the last entry of the list.
                    if ((historyList != null) && (newIXs[selectedIXs.length - 1] != (historyList.size() - 1))) {
                        // Walks the selection from the bottom, so a lower entry moves out of the
                        // way before the one above it takes its place.
                        for (int i = selectedItems.length - 1; i >= 0; i--) {
                            GridItem item = selectedItems[i];
                            DSGridItemModel model = (DSGridItemModel) item.getData();
                            ConnectionHistory info = (ConnectionHistory) model.getData();

                            int infoIX = historyList.indexOf(info);

                            if (infoIX >= 0) {
                                historyList.remove(infoIX);
                                // With [A,B,C,D] and rows 1 and 2 selected, C goes to index 3
                                // giving [A,B,D,C], then B goes to index 2 giving [A,D,B,C]. The
                                // new selection is 2 and 3.
                                historyList.add(infoIX + 1, info);

                                newIXs[i] = selectedIXs[i] + 1;
                            }
                        }

                        listHistory.setInput(listHistoryConstruction(historyList));
                        int cnt = listHistory.getGrid().getColumnCount();
                        for (int i = 1; i < cnt; i++) {
                            GridColumn aColumn = listHistory.getGrid().getColumn(i);
                            GridUtils.packColumn(aColumn);
                        }
                        listHistory.getGrid().setSelection(newIXs);
                    }
                }
            }
        });

        // Disabled until a column sort is active. It turns the order the grid currently shows into
        // the stored order of the history list.
        btnSortSave = new Button(btnComposite, SWT.PUSH);
        btnSortSave.setToolTipText(NLS_Constants.TOOLTIP_Sort_Save);
        btnSortSave.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/saveSort.png"));
        btnSortSave.setEnabled(false);
        ResourceFactory.applyFont(btnSortSave, "BASE_TEXT_FONT");

        btnSortSave.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_ConnectionDialog_0)) {

                    PluginInstance pluginInstance = PluginInstance.getInstance();
                    ArrayList historyList = pluginInstance.getConnectionHistoryList();

                    GridItem[] items = listHistory.getGrid().getItems();
                    // Row i of the sorted grid is moved to index i of the list by removing it and
                    // inserting it there. With list [A,B,C] and the grid showing [C,A,B], step 0
                    // gives [C,A,B] and the later steps leave it unchanged, since each step fixes
                    // one more leading position.
                    for (int i = 0; i < items.length; i++) {
                        GridItem item = items[i];
                        DSGridItemModel model = (DSGridItemModel) item.getData();
                        ConnectionHistory info = (ConnectionHistory) model.getData();
                        historyList.remove(info);
                        historyList.add(i, info);
                    }

                    GridColumn[] gridColumns = listHistory.getGrid().getColumns();
                    for (int i = 0; i < gridColumns.length; i++) {
                        if (gridColumns[i].getSort() == SWT.UP) {
                            GridSortSelectionListener.columnSort(gridColumns[i], SWT.NONE);
                            GridSortSelectionListener.columnSort(gridColumns[i], SWT.NONE);
                        } else if (gridColumns[i].getSort() == SWT.DOWN) {
                            GridSortSelectionListener.columnSort(gridColumns[i], SWT.NONE);
                            break;
                        }
                    }

                    // Rebuilding from the reordered list makes the grid show the saved order as
                    // plain list order.
                    listHistory.setInput(listHistoryConstruction(historyList));

                    int cnt = listHistory.getGrid().getColumnCount();
                    for (int i = 1; i < cnt; i++) {
                        GridColumn aColumn = listHistory.getGrid().getColumn(i);
                        GridUtils.packColumn(aColumn);
                    }
                }
            }
        });
    }

    // Builds the form column: the product combo, the scrollable holder for the per-product form,
    // and the history button row below it.
    private void makeInputComposite(Composite parent) {
        if (initParamMap != null && initParamMap.containsKey("KINDOFDB")) {
            try {
                // Utils.getObjectValue supplies 3 when the entry is missing. Any exception, such
                // as a non-Integer value, also falls back to 3.
                kindOfDB = (Integer) Utils.getObjectValue(initParamMap.get("KINDOFDB"), 3);
            } catch (Exception e) {
                kindOfDB = 3;
            }
        }

        Composite right = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        right.setLayout(gridLayout);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, true);
        right.setLayoutData(layoutData);

        // Wraps the product form so that a form taller or wider than the column can be scrolled
        // instead of clipped.
        ScrolledComposite scroll = new ScrolledComposite(right, SWT.V_SCROLL | SWT.H_SCROLL);
        gridLayout = new GridLayout(1, false);
        gridLayout.numColumns = 1;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 5;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 3;
        gridLayout.horizontalSpacing = 10;
        scroll.setLayout(gridLayout);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        scroll.setLayoutData(layoutData);

        inputComposite = new Composite(scroll, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.numColumns = 1;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 5;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 3;
        gridLayout.horizontalSpacing = 10;
        inputComposite.setLayout(gridLayout);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        inputComposite.setLayoutData(layoutData);

        // READ_ONLY stops free typing, so the text always equals one of the product strings added
        // below. The selection listener and dialogOKPressed depend on that.
        dbCombo = new DSTableCombo(inputComposite, SWT.READ_ONLY | SWT.BORDER);
        dbCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // Items are added in display order. Each addDSTableComboItem call also selects the item it
        // just added, and setDBSelection later sets the text to match the live form.
        addDSTableComboItem(dbCombo, 3);
        addDSTableComboItem(dbCombo, 1);
        addDSTableComboItem(dbCombo, 7);
        addDSTableComboItem(dbCombo, 5);
        addDSTableComboItem(dbCombo, 4);
        addDSTableComboItem(dbCombo, 6);
        addDSTableComboItem(dbCombo, 8);

        boolean debugMode = Activator.DEBUG_MODE;

        dbCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Switches the form to the chosen product. createProductInputComposite returns at
                // once if that product's form is already live, so reselecting the same entry keeps
                // what was typed.
                kindOfDB = ProductConstants.getKindOfDB(dbCombo.getText());
                createProductInputComposite(inputComposite);
            }
        });

        kindOfDB = 3;
        createProductInputComposite(inputComposite);

        // expandVertical and expandHorizontal make the content fill the viewport; the minimum size
        // set in the resize listener below decides when scrollbars appear.
        scroll.setContent(inputComposite);
        scroll.setExpandVertical(true);
        scroll.setExpandHorizontal(true);

        /** SashForm과 달리 ScrolledComposite는 영역 축소 시 최소 size 때문에 띠가 생긴다. 최소 사이즈를 재설정한다. */
        scroll.addControlListener(new ControlListener() {
            public void controlResized(ControlEvent event) {
                Rectangle r = scroll.getClientArea();
                // The width follows the visible client area and the height is what the form needs
                // at that width, so vertical scrolling appears only when the form is taller than
                // the viewport.
                scroll.setMinSize(inputComposite.computeSize(r.width, SWT.DEFAULT));
            }

            public void controlMoved(ControlEvent event) {
            }
        });

        // Placed in the same column as the scroll area, below it.
        makeBtnComposite(right);
    }

    // Adds one combo row with the product name from ProductConstants and a product icon. Any code
    // without its own image gets the generic 16x16 icon.
    private void addDSTableComboItem(DSTableCombo combo, int kindOfDB) {
        TableItem ti = new TableItem(combo.getTable(), SWT.NONE);

        ti.setText(ProductConstants.getKindOfDBString(kindOfDB));

        TableEditor editor = new TableEditor(combo.getTable());

        ImageFactory imgFactory;
        Image img;
        imgFactory = ImageFactory.getInstance();
        img = imgFactory.getImage("icons/angelus/angelus_16x16.png");

        if (kindOfDB == 3)
            img = imgFactory.getImage("icons/angelus/db/ORACLE_16_16.png");
        else if (kindOfDB == 1)
            img = imgFactory.getImage("icons/angelus/db/DB2_16_16.png");
        else if (kindOfDB == 5)
            img = imgFactory.getImage("icons/angelus/db/MARIADB_16_16.png");
        else if (kindOfDB == 4)
            img = imgFactory.getImage("icons/angelus/db/MYSQL_16_16.png");
        else if (kindOfDB == 6)
            img = imgFactory.getImage("icons/angelus/db/POSTGRESQL_16_16.png");
        else if (kindOfDB == 7)
            img = imgFactory.getImage("icons/angelus/db/MSSQL_16_16.png");
        else if (kindOfDB == 8)
            img = imgFactory.getImage("icons/angelus/db/TIBERO_16_16.png");

        ti.setImage(img);
        editor.setEditor(null, ti, 0);

        // Selects the row just added, so after the whole sequence of adds the last-added product
        // is selected until something sets the text.
        combo.select(combo.indexOf(ProductConstants.getKindOfDBString(kindOfDB)));

    }

    // Captures a product form's values before disposing it, so the next form can start with them.
    // Returns null when the composite is null or already disposed, which is how callers skip forms
    // that are not live.
    private HashMap disposeConnectInputComposite(ConnectInputComposite connectInputComposite) {
        HashMap paramMap = null;
        if (connectInputComposite != null) {
            if (!connectInputComposite.isDisposed()) {
                paramMap = connectInputComposite.getValueParamMap();
                connectInputComposite.dispose();
                connectInputComposite = null;
            }
        }
        return paramMap;
    }

    // Makes the form for kindOfDB the live one. If that form already exists, the method returns
    // without touching it. Otherwise every existing form is disposed, the values of the one that
    // was live are kept, and a new composite for kindOfDB is created and given those values
    // through setValueParamMap.
    private void createProductInputComposite(Composite parent) {
        if ((kindOfDB == 1) && ((inputDB2Composite != null) && !inputDB2Composite.isDisposed())) {
            return;
        } else if (((kindOfDB == 3) && ((inputORACLEComposite != null) && !inputORACLEComposite.isDisposed()))) {
            return;
        } else if (((kindOfDB == 4) && ((inputMYSQLComposite != null) && !inputMYSQLComposite.isDisposed()))) {
            return;
        } else if (((kindOfDB == 5) && ((inputMARIADBComposite != null) && !inputMARIADBComposite.isDisposed()))) {
            return;
        } else if (((kindOfDB == 6) && ((inputPOSTGRESComposite != null) && !inputPOSTGRESComposite.isDisposed()))) {
            return;
        } else if (((kindOfDB == 7) && ((inputMSSQLComposite != null) && !inputMSSQLComposite.isDisposed()))) {
            return;
        } else if (((kindOfDB == 8) && ((inputTIBEROComposite != null) && !inputTIBEROComposite.isDisposed()))) {
            return;
        }

        HashMap paramMap = null;
        HashMap tempMap = null;

        // Each call overwrites paramMap only when it gets a map back. Since only one form is
        // undisposed at a time, the surviving map holds that form's values.
        tempMap = disposeConnectInputComposite(inputDB2Composite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputORACLEComposite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputMYSQLComposite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputMARIADBComposite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputPOSTGRESComposite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputMSSQLComposite);
        if (tempMap != null)
            paramMap = tempMap;

        tempMap = disposeConnectInputComposite(inputTIBEROComposite);
        if (tempMap != null)
            paramMap = tempMap;

        Composite prodComposite = null;
        if (kindOfDB == 1) {
            // Syncs the combo text and the change-password button before creating the form. This
            // matters when the switch came from a history row rather than from the combo.
            setDBSelection(kindOfDB);
            inputDB2Composite = new ConnectDB2Composite(parent, SWT.NONE);
            if (paramMap != null)
                inputDB2Composite.setValueParamMap(paramMap);
            prodComposite = inputDB2Composite;
        } else if (kindOfDB == 3) {
            setDBSelection(kindOfDB);
            inputORACLEComposite = new ConnectORACLEComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputORACLEComposite.setValueParamMap(paramMap);
            prodComposite = inputORACLEComposite;
        } else if (kindOfDB == 4) {
            setDBSelection(kindOfDB);
            inputMYSQLComposite = new ConnectMYSQLComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputMYSQLComposite.setValueParamMap(paramMap);
            prodComposite = inputMYSQLComposite;
        } else if (kindOfDB == 5) {
            setDBSelection(kindOfDB);
            inputMARIADBComposite = new ConnectMARIADBComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputMARIADBComposite.setValueParamMap(paramMap);
            prodComposite = inputMARIADBComposite;
        } else if (kindOfDB == 6) {
            setDBSelection(kindOfDB);
            inputPOSTGRESComposite = new ConnectPOSTGRESComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputPOSTGRESComposite.setValueParamMap(paramMap);
            prodComposite = inputPOSTGRESComposite;
        } else if (kindOfDB == 7) {
            setDBSelection(kindOfDB);
            inputMSSQLComposite = new ConnectMSSQLComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputMSSQLComposite.setValueParamMap(paramMap);
            prodComposite = inputMSSQLComposite;
        } else if (kindOfDB == 8) {
            setDBSelection(kindOfDB);
            inputTIBEROComposite = new ConnectTIBEROComposite(parent, SWT.NONE);
            if (paramMap != null)
                inputTIBEROComposite.setValueParamMap(paramMap);
            prodComposite = inputTIBEROComposite;
        }

        // Both layouts are needed because the new form was added after the parent had been laid
        // out; without them the form would not be sized until the next layout pass.
        prodComposite.layout();
        parent.layout();

    }

    // Shows the combo text for the given code, and shows the change-password button only for codes
    // 1, 3 and 8, hiding it for the rest. The null check covers calls made while the dialog area
    // is built, before the button bar exists.
    private void setDBSelection(int kindOfDB) {
        dbCombo.setText(ProductConstants.getKindOfDBString(kindOfDB));

        if ((kindOfDB == 1) || (kindOfDB == 3) || (kindOfDB == 8)) {
            if (btChangePW != null) {
                btChangePW.setVisible(true);
            }
        } else {
            if (btChangePW != null) {
                btChangePW.setVisible(false);
            }
        }

    }

    /**
     * History List DND Support
     */
    private void addGridDNDListener() {

        /** Set Drag Listener */

        DragSource source = new DragSource(listHistory.getGrid(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE);
        // Drag data travels as ConnectionInfoDND arrays through ConnectionInfoTransfer, the same
        // transfer the drop target below accepts, so rows can be dragged within this grid.
        source.setTransfer(new Transfer[]{ConnectionInfoTransfer.getInstance()});
        source.addDragListener(new DragSourceListener() {
            // Selection indices captured at drag start and read in dragSetData. They are kept in
            // the listener because the selection at drag start defines which rows are being
            // dragged.
            int indices[] = null;

            public void dragStart(DragSourceEvent e) {
                if (e.getSource() instanceof DragSource) {
                    Control control = ((DragSource) e.getSource()).getControl();
                    if (control instanceof Grid) {
                        Grid grid = (Grid) control;
                        // An empty selection cancels the drag, so dragSetData never sees a null
                        // indices array from this grid.
                        if (grid.getSelectionCount() == 0) {
                            e.doit = false;
                        } else {
                            indices = grid.getSelectionIndices();
                        }
                    }
                }
            }

            public void dragSetData(DragSourceEvent e) {
                if (e.getSource() instanceof DragSource) {
                    Control control = ((DragSource) e.getSource()).getControl();
                    if (control instanceof Grid) {
                        Grid grid = (Grid) control;
                        if (ConnectionInfoTransfer.getInstance().isSupportedType(e.dataType)) {
                            // Find items which were being dragged. Make
                            // ConnectionInfoDND.
                            ConnectionInfoDND infoDNDs[] = new ConnectionInfoDND[indices.length];
                            // Each dragged row becomes a ConnectionInfoDND that carries the grid's
                            // hash code and its own row index; the drop handler uses the index to
                            // know where each row came from.
                            for (int i = 0; i < indices.length; i++) {
                                GridItem item = grid.getItem(indices[i]);
                                DSGridItemModel itemModel = (DSGridItemModel) item.getData();

                                ConnectionHistory historyInfo = (ConnectionHistory) itemModel.getData();
                                infoDNDs[i] = getConnectionInfoDND(historyInfo, grid.hashCode());
                                infoDNDs[i].setPrevIndex(indices[i]);
                            }
                            e.data = infoDNDs;
                        }
                    }
                }
            }

            public void dragFinished(DragSourceEvent e) {
            }
        });

        /** Set Drop listener */
        DropTarget target = new DropTarget(listHistory.getGrid(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE);
        target.setTransfer(new Transfer[]{ConnectionInfoTransfer.getInstance()});
        target.addDropListener(new DropTargetListener() {
            public void dragEnter(DropTargetEvent e) {
                // Every drag is reported as a copy, both on enter and when the modifier keys
                // change; the drop handler itself reorders the list.
                e.detail = DND.DROP_COPY;
            }

            public void dragLeave(DropTargetEvent e) {
            }

            public void dropAccept(DropTargetEvent event) {
            }

            // Reorders the history so the dragged rows land at the row under the pointer. It then
            // writes that order into the plugin list and rebuilds the grid.
            public void drop(DropTargetEvent e) {
                if (e.getSource() instanceof DropTarget) {
                    Control control = ((DropTarget) e.getSource()).getControl();
                    if (control instanceof Grid) {
                        Grid grid = (Grid) control;

                        ConnectionInfoDND infoDNDs[] = (ConnectionInfoDND[]) e.data;
                        if ((infoDNDs != null) && (infoDNDs.length > 0)) {
                            // Finds the grid index of the row under the pointer. Dropping below
                            // the last row or outside any row leaves it at -1, and the drop is
                            // ignored.
                            GridItem dropPointItem = (GridItem) e.item;
                            int dropPointIndex = -1;
                            for (int i = 0; i < grid.getItemCount(); i++) {
                                GridItem item = grid.getItem(i);
                                if (item.equals(dropPointItem)) {
                                    dropPointIndex = i;
                                    break;
                                }
                            }
                            if (dropPointIndex != -1) {
                                int sourceIndices[] = new int[infoDNDs.length];
                                int targetIndices[] = new int[infoDNDs.length];

                                int selectionStartIndex = dropPointIndex;

                                for (int i = 0; i < infoDNDs.length; i++) {
                                    ConnectionInfoDND dnd = infoDNDs[i];
                                    sourceIndices[i] = dnd.getPrevIndex();
                                }

                                // Dropping back onto the first dragged row changes nothing, so the
                                // handler stops.
                                if (dropPointIndex == sourceIndices[0]) {
                                    return;
                                }

                                /** 3 rows List Construction */
                                List<Integer> downList = new ArrayList<Integer>();
                                // Splits the source indices into rows above the drop row
                                // (downList), the drop row itself (eqList) and rows below it
                                // (upList); each group is moved differently below.
                                List<Integer> eqList = new ArrayList<Integer>();
                                List<Integer> upList = new ArrayList<Integer>();

                                for (int i = 0; i < sourceIndices.length; i++) {
                                    int sourceIndex = sourceIndices[i];
                                    if (sourceIndex < selectionStartIndex)
                                        downList.add(sourceIndex);
                                    else if (sourceIndex == selectionStartIndex)
                                        eqList.add(sourceIndex);
                                    else
                                        upList.add(sourceIndex);

                                }

                                /** Change Information before Dragging */
                                GridItem items[] = listHistory.getGrid().getItems();
                                // Works on a copy of the grid order, so the result reflects what
                                // the user sees rather than the stored list.
                                ArrayList<ConnectionHistory> tempList = new ArrayList<ConnectionHistory>();
                                for (int i = 0; i < items.length; i++) {
                                    DSGridItemModel model = (DSGridItemModel) items[i].getData();
                                    tempList.add((ConnectionHistory) model.getData());
                                }
                                int j = 0;
                                int downPointIndex = dropPointIndex;
                                for (int i = downList.size() - 1; i >= 0; i--) {
                                    int sourceIndex = downList.get(i).intValue();

                                    // A row from above is removed and reinserted at the drop
                                    // index. Because the removal shifts later rows up, it lands
                                    // just after the drop row. With [A,B,C,D,E] and B dragged onto
                                    // D, removing index 1 gives [A,C,D,E] and inserting at 3 gives
                                    // [A,C,D,B,E].
                                    ConnectionHistory connHist = tempList.remove(sourceIndex);

                                    tempList.add(downPointIndex, connHist);

                                    downPointIndex--;

                                    targetIndices[i] = downPointIndex;

                                    j++;
                                }

                                for (int i = 0; i < eqList.size(); i++) {
                                    targetIndices[j] = dropPointIndex;
                                    dropPointIndex++;
                                    j++;
                                }

                                for (int i = 0; i < upList.size(); i++) {
                                    int sourceIndex = upList.get(i).intValue();
                                    // A row from below is reinserted at downPointIndex, which is
                                    // still the drop index when nothing came from above, so it
                                    // lands just before the drop row. With [A,B,C,D,E] and D
                                    // dragged onto B, removing index 3 gives [A,B,C,E] and
                                    // inserting at 1 gives [A,D,B,C,E].
                                    ConnectionHistory connHist = tempList.remove(sourceIndex);
                                    tempList.add(downPointIndex, connHist);

                                    targetIndices[j] = dropPointIndex;
                                    dropPointIndex++;
                                    j++;
                                }

                                PluginInstance pluginInstance = PluginInstance.getInstance();
                                ArrayList historyList = pluginInstance.getConnectionHistoryList();

                                // Copies the new order into the shared list by removing and
                                // reinserting at each index, the same scheme the sort-save button
                                // uses.
                                for (int i = 0; i < tempList.size(); i++) {
                                    ConnectionHistory info = tempList.get(i);
                                    historyList.remove(info);
                                    historyList.add(i, info);
                                }

                                listHistory.setInput(listHistoryConstruction(historyList));
                                int cnt = listHistory.getGrid().getColumnCount();
                                for (int i = 1; i < cnt; i++) {
                                    GridColumn aColumn = listHistory.getGrid().getColumn(i);
                                    GridUtils.packColumn(aColumn);
                                }
                            }
                        }
                    }
                }
            }

            public void dragOver(DropTargetEvent e) {
                // Highlights the row under the pointer and scrolls the grid near its edges, so a
                // drop target can be reached in a long list.
                e.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
            }

            public void dragOperationChanged(DropTargetEvent e) {
                e.detail = DND.DROP_COPY;
            }
        });
    }

    // Copies the history entry's common fields into a transferable ConnectionInfoDND tagged with
    // the source grid's hash code. It adds alternate-server details and a partition number for
    // ConnectionHistoryInfoDB2, or the role for ConnectionHistoryInfoORACLE.
    private ConnectionInfoDND getConnectionInfoDND(ConnectionHistory historyInfo, int hashCode) {
        ConnectionInfoDND infoDND = new ConnectionInfoDND(hashCode);

        infoDND.setConnName(historyInfo.getAlias());
        infoDND.setAddress(historyInfo.getAddress());
        infoDND.setPort(historyInfo.getPort());
        infoDND.setDatabase(historyInfo.getDatabase());
        infoDND.setUser(historyInfo.getUser());
        infoDND.setColorIx(historyInfo.getColorIndex());
        infoDND.setKindofDB(historyInfo.getKindOfDB());
        if (historyInfo instanceof ConnectionHistoryInfoDB2) {
            ConnectionHistoryInfoDB2 db2HistoryInfo = (ConnectionHistoryInfoDB2) historyInfo;
            // Alternate-server fields are copied only when one is defined, and the partition
            // number only when it is not -1.
            if (db2HistoryInfo.isDefinedAlternate()) {
                infoDND.setalternate(db2HistoryInfo.isDefinedAlternate());
                infoDND.setAlternateServer(db2HistoryInfo.getAlternateServer());
                infoDND.setAlternatePort(db2HistoryInfo.getAlternatePort());
            }
            if (db2HistoryInfo.getPartNo() != -1) {
                infoDND.setPartNo(db2HistoryInfo.getPartNo());
            }
        } else if (historyInfo instanceof ConnectionHistoryInfoORACLE) {
            ConnectionHistoryInfoORACLE oracleHistoryInfo = (ConnectionHistoryInfoORACLE) historyInfo;
            infoDND.setRole(oracleHistoryInfo.getRole());
        }
        return infoDND;
    }

    private void appendConnectionInfoDND(ConnectionInfoDND infoDND, int hashCode) {
        HashMap paramMap = new HashMap();
        paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, infoDND.getKindofDB());
        paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, infoDND.getConnName());
        paramMap.put(ConnectInputComposite.PARAMKEY_ADDRESS, infoDND.getAddress());
        paramMap.put(ConnectInputComposite.PARAMKEY_PORT, String.valueOf(infoDND.getPort()));
        paramMap.put(ConnectInputComposite.PARAMKEY_DATABASE, infoDND.getDatabase());
        paramMap.put(ConnectInputComposite.PARAMKEY_USER, infoDND.getUser());
        paramMap.put(ConnectInputComposite.PARAMKEY_COLORINDEX, infoDND.getColorIx());

        if (infoDND.getKindofDB() == 1) {
            paramMap.put(ConnectInputComposite.PARAMKEY_ISHADR, infoDND.isAlternate());
            paramMap.put(ConnectInputComposite.PARAMKEY_HADRADDRESS, infoDND.getAlternateServer());
            paramMap.put(ConnectInputComposite.PARAMKEY_HADRPORT, String.valueOf(infoDND.getAlternatePort()));
            paramMap.put(ConnectInputComposite.PARAMKEY_PARTNO, String.valueOf(infoDND.getPartNo()));
        } else if (infoDND.getKindofDB() == 3) {
            paramMap.put(ConnectInputComposite.PARAMKEY_ROLE, infoDND.getRole());
        }

        if (infoDND.getHashCode() == hashCode) {
            return;
        }

        appendHistoryList(paramMap, false);
    }

    // Creates the multi-select history grid. Its content provider expects an ArrayList of row
    // models, and its label provider formats dates using the KEY_DATE_TIME_FORMAT option.
    private GridTableViewer createTableViewer(Composite parent) {
        GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

        /** define Resource.. */
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

        viewer.setContentProvider(new ObjectGridContentProvider());
        viewer.setLabelProvider(
                new DSGridTableLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));

        ResourceFactory.applyGridColor(viewer.getGrid());

        Grid grid = viewer.getGrid();
        // Row selection rather than cell selection, so getSelection returns whole rows carrying
        // their ConnectionHistory.
        grid.setCellSelectionEnabled(false);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(false);
        GridData alayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(alayoutData);

        grid.addKeyListener(new AdminGridKeyListener());
        grid.addMouseListener(new MouseAdapter() {

            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
            }

            // Double-clicking a row connects the current selection, exactly like pressing the
            // connect button.
            public void mouseDoubleClick(MouseEvent e) {
                Grid grid = (Grid) e.getSource();
                GridItem item = grid.getItem(new Point(e.x, e.y));
                if (item != null) {
                    if ((grid.getSelection() != null) && (grid.getSelection().length > 0)) {
                        // Dialog.OK and IDialogConstants.OK_ID are both 0 in JFace, so this
                        // reaches the OK case of buttonPressed and its isCanConnect check.
                        buttonPressed(Dialog.OK);
                    }
                }
            }
        });

        grid.addSelectionListener(new SelectionListener() {

            // Any selection change reloads the form from the selected entry, whether it comes from
            // the user or from the Selection events this class fires after rebuilding rows.
            public void widgetSelected(SelectionEvent e) {
                /** data grid selection change */
                if (e.getSource() instanceof Grid) {
                    // Keeps keyboard focus on the grid after the form has been rebuilt and
                    // refilled.
                    selectedHistoryListView((Grid) e.getSource());
                    ((Grid) e.getSource()).setFocus();
                }

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        return viewer;

    }

    // Fills the grid from the shared history list. Columns are created only here, so a null list
    // leaves the grid with no columns for as long as the dialog is open.
    private void makeHistoryInfo() {
        PluginInstance pluginInstance = PluginInstance.getInstance();
        ArrayList historyList = pluginInstance.getConnectionHistoryList();
        if (historyList != null) {
            createListHistoryCol();
            listHistory.setInput(listHistoryConstruction(historyList));

            // Starts at column 1 so the product column keeps its fixed width.
            for (int i = 1; i < listHistory.getGrid().getColumnCount(); i++) {
                GridColumn aColumn = listHistory.getGrid().getColumn(i);
                GridUtils.packColumn(aColumn);
            }
        }
    }

    // Loads the product form from the selected row. It switches kindOfDB to that entry's product,
    // makes its form live, and passes the entry to setSelectConnectionInfo. Only one row is loaded
    // even when several are selected.
    private void selectedHistoryListView(Grid control) {
        int selectIndex = control.getSelectionIndex();

        // An index of -1 means nothing is selected, and the form is left as it is.
        if (selectIndex >= 0) {
            GridItem selectedItem = control.getItem(selectIndex);
            Object rowData = selectedItem.getData();
            if (rowData instanceof DSGridItemModel) {
                DSGridItemModel rowItem = (DSGridItemModel) rowData;
                try {
                    ConnectionHistory info = null;

                    rowData = rowItem.getData();

                    if (rowData != null) {
                        if (rowData instanceof ConnectionHistory)
                            info = (ConnectionHistory) rowItem.getData();
                    }
                    // The kind stored in the entry, not the combo, decides which form is shown.
                    if (info != null) {
                        kindOfDB = info.getKindOfDB();
                        createProductInputComposite(inputComposite);

                        ConnectInputComposite iComposite = null;
                        if (kindOfDB == 1)
                            iComposite = inputDB2Composite;
                        else if (kindOfDB == 3)
                            iComposite = inputORACLEComposite;
                        else if (kindOfDB == 4)
                            iComposite = inputMYSQLComposite;
                        else if (kindOfDB == 5)
                            iComposite = inputMARIADBComposite;
                        else if (kindOfDB == 6)
                            iComposite = inputPOSTGRESComposite;
                        else if (kindOfDB == 7)
                            iComposite = inputMSSQLComposite;
                        else if (kindOfDB == 8)
                            iComposite = inputTIBEROComposite;
                        iComposite.setSelectConnectionInfo(info);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    // Adds one centre-aligned column per header. All columns share a single sort listener that
    // starts in the descending direction. The product column gets a fixed 75-pixel width and the
    // others are packed to their headers.
    private void createListHistoryCol() {
        NewGridSortSelectionListener selectionListener = new NewGridSortSelectionListener(listHistory, SWT.DOWN, false);
        Grid grid = listHistory.getGrid();

        for (int i = 0; i < columns.length; i++) {
            GridColumn column = new GridColumn(grid, SWT.CENTER);
            column.setText(columns[i]);

            column.addSelectionListener(selectionListener);

            if (i == Columns.KINDOFDB.ordinal()) {
                column.setWidth(75);
            } else {
                column.pack();
            }
        }

    }

    // Sort listener that runs after the base class has sorted by the clicked column. It keeps the
    // move and save-order buttons in step with whether any column is now sorted.
    private class NewGridSortSelectionListener extends GridSortSelectionListener {

        public NewGridSortSelectionListener(AbstractTableViewer viewer, int defaultDirection, boolean keepDirection) {
            super(viewer, defaultDirection, keepDirection);
        }

        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);

            boolean isSort = false;
            GridColumn gridColumns[] = listHistory.getGrid().getColumns();
            for (int i = 0; i < gridColumns.length; i++) {
                if (gridColumns[i].getSort() != SWT.NONE) {
                    // a sorted column disables manual ordering until the order is saved
                    btnUp.setEnabled(false);
                    btnDown.setEnabled(false);
                    btnSortSave.setEnabled(true);
                    isSort = true;
                    break;
                }
            }

            // With no sort left, grid row order equals list order again, so manual moving is
            // allowed and there is no sorted order to save.
            if (!isSort) {
                btnUp.setEnabled(true);
                btnDown.setEnabled(true);
                btnSortSave.setEnabled(false);
            }
        }
    }

    // Turns each ConnectionHistory into one grid row, in list order. The row keeps the entry as
    // its data, and its cells follow the Columns order: product, alias, address, port, database,
    // user, latest connect. Every element must be a ConnectionHistory or the cast fails.
    private ArrayList listHistoryConstruction(ArrayList historyList) {
        Iterator iter = historyList.iterator();

        ConnectionColorModel colorModel = ConnectionColorModel.getInstance(getShell().getDisplay());

        ArrayList connList = new ArrayList();
        while (iter.hasNext()) {
            ConnectionHistory info = null;
            Object data = iter.next();

            info = (ConnectionHistory) data;
            DSGridItemModel connrow = new DSGridItemModel();
            connrow.setData(info);

            DSGridCellModel model = new DSGridCellModel();
            // Product cell: the name plus an icon for the seven known codes; any other code shows
            // the text Unknown with no icon.
            switch (info.getKindOfDB()) {
                case 1:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/DB2_16_16.png"));
                    break;
                case 3:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/ORACLE_16_16.png"));
                    break;
                case 4:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/MYSQL_16_16.png"));
                    break;
                case 5:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/MARIADB_16_16.png"));
                    break;
                case 6:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/POSTGRESQL_16_16.png"));
                    break;
                case 7:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/MSSQL_16_16.png"));
                    break;
                case 8:
                    model.setValue(ProductConstants.getKindOfDBString(info.getKindOfDB()));
                    model.setImage(ImageFactory.getInstance().getImage("icons/angelus/db/TIBERO_16_16.png"));
                    break;
                default:
                    model.setValue("Unknown");
                    break;
            }
            connrow.add(model);

            DSGridCellModel model1 = new DSGridCellModel();

            model1.setValue(info.getAlias());
            ConnectionColorItem colorItem = null;
            try {
                // The alias cell takes the background colour for the entry's colour index from
                // ConnectionColorModel. If the lookup or cast fails, the cell keeps the default
                // background.
                Object cItem = colorModel.get(info.getColorIndex());
                colorItem = (ConnectionColorItem) cItem;

                model1.setBackground(colorItem.getBaseColor());
            } catch (Exception e) {

            }
            connrow.add(model1);
            // For SSH entries the address cell shows the SSH host and port instead of the database
            // address, for example gw.host (ssh:22) for SSH host gw.host on port 22.
            if (info.isSSH()) {
                StringBuffer sbAddress = new StringBuffer(info.getSSHaddress());
                sbAddress.append(" (ssh:");
                sbAddress.append(info.getSSHport());
                sbAddress.append(")");

                connrow.add(sbAddress.toString());
            } else
                connrow.add(info.getAddress());
            connrow.add(info.getPort());
            connrow.add(info.getDatabase());

            DSGridCellModel model2 = new DSGridCellModel();
            model2.setValue(info.getUser());
            // A check icon next to the user marks entries that store a password.
            if (info.getSavePassword()) {
                Image image = PluginInstance.getInstance().getImage("icons/angelus/common/checked.png");
                model2.setImage(image);
            }
            connrow.add(model2);

            connrow.add(info.getLatestConnect());
            connList.add(connrow);
        }
        return connList;
    }

    // Writes every history entry to a user-chosen text file, one entry per line. The user first
    // decides whether passwords are included, then picks the file. An existing file is replaced
    // only after a second confirmation.
    private void exportConnHistory() {
        boolean isSavePW = false;
        FileDialog dialog = createSaveFileDialog();
        String selected = null;

        // The answer is passed to ConnectionHistory.getString for every line, so passwords are
        // written either for all entries or for none.
        if (MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_CONNECTION_EXPORT_WITH_PASSWORD))
            isSavePW = true;

        // A cancelled file dialog returns null, and the method then does nothing further.
        selected = dialog.open();

        /** 중복 파일명 방지 */
        if (selected != null) {
            File file = new File(selected);
            if (file.exists()) {
                if (!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Duplicate_file_Overwrite))
                    return;
            }
        }


        if (selected != null) {
            File file = new File(selected);
            BufferedWriter bfWrite = null;


            try {
                // The false argument opens the file for overwriting rather than appending.
                bfWrite = new BufferedWriter(new FileWriter(file, false));

                ArrayList historyList = PluginInstance.getInstance().getConnectionHistoryList();

                for (int i = 0; i < historyList.size(); i++) {
                    ConnectionHistory info = (ConnectionHistory) historyList.get(i);
                    String str = info.getString(isSavePW);
                    bfWrite.write(str);
                    // A line break is written between entries but not after the last one, so N
                    // entries give N lines with no trailing empty line.
                    if (i != (historyList.size() - 1))
                        bfWrite.newLine();
                }

                // Remembers the directory so the next save or open dialog starts there.
                PluginInstance.getInstance().putFilePath("ConnHistoryPath", file.getParent());

            } catch (Exception e1) {
                MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e1);
                // On failure the error is shown and the success message is skipped; the finally
                // block still closes the writer.
                return;
            } finally {
                try {
                    if (bfWrite != null)
                        bfWrite.close();
                } catch (IOException e) {
                }
            }

            MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Completed_Saved);
        }

    }

    // Reads history entries from a file and merges them into the shared list by alias. Each
    // non-empty line becomes a product-specific history object. Duplicates of existing aliases are
    // either replaced in place or skipped after one confirmation, and new aliases are appended.
    // The grid is then rebuilt and the form cleared.
    private void importConnHistory() {
        boolean isEmpty = true;
        ArrayList importHitoryList = null;
        FileDialog dialog = createOpenFileDialog();
        String selected = null;

        selected = dialog.open();

        if ((selected != null) && (selected.length() > 0)) {
            BufferedReader bfReader = null;

            try {
                bfReader = new BufferedReader(new FileReader(selected));
                importHitoryList = new ArrayList();

                String line = null;
                while ((line = bfReader.readLine()) != null) {
                    // Any line read, even an empty one, counts as content, so only a file with no
                    // lines at all produces the nothing-stored message.
                    isEmpty = false;
                    if (line.length() > 0) {
                        // Drops one character from each end of the line before parsing. A
                        // one-character line makes substring throw, which ends the whole import
                        // with the read-error message.
                        line = line.substring(1, (line.length() - 1));
                        ConnectionHistory info = new ConnectionHistory();

                        // A generic ConnectionHistory is parsed first only to learn the product
                        // code; the matching subclass then parses the line again. An unknown code
                        // keeps the generic object.
                        info.setString(line);

                        if (info.getKindOfDB() == 1)
                            info = new ConnectionHistoryInfoDB2(line);
                        else if (info.getKindOfDB() == 3)
                            info = new ConnectionHistoryInfoORACLE(line);
                        else if (info.getKindOfDB() == 4)
                            info = new ConnectionHistoryInfoMYSQL(line);
                        else if (info.getKindOfDB() == 5)
                            info = new ConnectionHistoryInfoMARIADB(line);
                        else if (info.getKindOfDB() == 6)
                            info = new ConnectionHistoryInfoPOSTGRES(line);
                        else if (info.getKindOfDB() == 7)
                            info = new ConnectionHistoryInfoMSSQL(line);
                        else if (info.getKindOfDB() == 8)
                            info = new ConnectionHistoryInfoTIBERO(line);

                        if (info != null)
                            importHitoryList.add(info);
                    }
                }
                PluginInstance.getInstance().putFilePath("ConnHistoryPath", dialog.getFilterPath());

            } catch (Exception e1) {
                MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_File_Reading, e1);
                return;
            } finally {
                try {
                    if (bfReader != null)
                        bfReader.close();
                } catch (IOException e) {
                }
            }

            // Checked after the reader is closed; an empty file changes nothing.
            if (isEmpty) {
                MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Nothing_Stored_Data);
                return;
            }

            boolean bOverWrite = false;

            PluginInstance pluginInstance = PluginInstance.getInstance();
            ArrayList historyList = pluginInstance.getConnectionHistoryList();
            {
                boolean bBreak = false;

                Iterator aIter = importHitoryList.iterator();
                while (aIter.hasNext()) {
                    ConnectionHistory aHistory = (ConnectionHistory) aIter.next();

                    Iterator bIter = historyList.iterator();
                    while (bIter.hasNext()) {
                        ConnectionHistory bHistory = (ConnectionHistory) bIter.next();

                        // The first imported alias that matches an existing one, ignoring case,
                        // triggers a single question whose answer applies to every duplicate.
                        if (aHistory.getAlias().equalsIgnoreCase(bHistory.getAlias())) {
                            bOverWrite = MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm,
                                    NLS_Constants.MESSAGE_ConnectionDialog_1);
                            bBreak = true;
                            break;
                        }
                    }

                    if (bBreak)
                        break;
                }
            }

            {
                Iterator aIter = importHitoryList.iterator();
                while (aIter.hasNext()) {
                    ConnectionHistory aHistory = (ConnectionHistory) aIter.next();

                    boolean bAppend = true;

                    ConnectionHistory bHistory = null;
                    int b = 0;
                    int e = historyList.size();
                    // Compares against the list as it grows. Two imported lines with the same
                    // alias keep only the first, unless overwriting was chosen, in which case the
                    // later one replaces it.
                    while (b < e) {
                        bHistory = (ConnectionHistory) historyList.get(b);

                        if (aHistory.getAlias().equalsIgnoreCase(bHistory.getAlias())) {
                            // set keeps the existing entry's position, so replaced entries do not
                            // move.
                            if (bOverWrite)
                                historyList.set(b, aHistory);
                            bAppend = false;
                            break;
                        }

                        b++;
                    }

                    if (bAppend)
                        historyList.add(aHistory);
                }
            }

            // Clearing the input first drops the old rows before the new row models are built.
            listHistory.setInput(null);
            if (historyList != null) {
                listHistory.setInput(listHistoryConstruction(historyList));
                int cnt = listHistory.getGrid().getColumnCount();
                for (int i = 1; i < cnt; i++) {
                    GridColumn aColumn = listHistory.getGrid().getColumn(i);
                    GridUtils.packColumn(aColumn);
                }
            }

            // The form may still hold the values of an entry that was just replaced, so it is
            // emptied.
            clearAllField();
        }
    }


    // Empties the live product form for kindOfDB; codes outside the seven products do nothing.
    private void clearAllField() {
        switch (kindOfDB) {
            case 1:
                inputDB2Composite.clearAllField();
                break;
            case 3:
                inputORACLEComposite.clearAllField();
                break;
            case 4:
                inputMYSQLComposite.clearAllField();
                break;
            case 5:
                inputMARIADBComposite.clearAllField();
                break;
            case 6:
                inputPOSTGRESComposite.clearAllField();
                break;
            case 7:
                inputMSSQLComposite.clearAllField();
                break;
            case 8:
                inputTIBEROComposite.clearAllField();
                break;
        }
    }

    // Save dialog for history exports. It starts with the name ConnectionHistoryList, an .inf
    // filter, and either the last-used history directory or the file system root.
    private FileDialog createSaveFileDialog() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setText(NLS_Constants.LABEL_SAVE);

        fileDialog.setFileName("ConnectionHistoryList");
        fileDialog.setFilterExtensions(new String[]{"*.inf"});

        String defaultPath = PluginInstance.getInstance().getFilePath("ConnHistoryPath");
        if (defaultPath != null)
            fileDialog.setFilterPath(defaultPath);
        else
            fileDialog.setFilterPath("/");

        return fileDialog;
    }

    // Open dialog for history imports, with the same filter and starting directory as the save
    // dialog.
    private FileDialog createOpenFileDialog() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setText(NLS_Constants.LABEL_OPEN);

        fileDialog.setFilterExtensions(new String[]{"*.inf"});

        String defaultPath = PluginInstance.getInstance().getFilePath("ConnHistoryPath");
        if (defaultPath != null)
            fileDialog.setFilterPath(defaultPath);
        else
            fileDialog.setFilterPath("/");

        return fileDialog;
    }

    /**
     * 버튼 바의 이미지 버튼과 연결/취소 버튼 생성
     */
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns++;
        // The parent's column count was raised by one to make room for this composite; JFace's
        // createButton raises it again for each standard button it adds.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        // The image buttons on the left send their ids (1024 change password, 7 export, 14 import)
        // to buttonPressed. The change-password button exists only when connecting is allowed.
        if (isCanConnect) {
            btChangePW = createButtonForImageButton(composite, 1024, NLS_Constants.CONNECTION_Change_Password,
                    "icons/angelus/common/change_password.png");
            // Shown for the kind the combo holds now, as setDBSelection does on later changes.
            btChangePW.setVisible((kindOfDB == 1) || (kindOfDB == 3) || (kindOfDB == 8));
        }
        createButtonForImageButton(composite, 7, NLS_Constants.LABEL_EXPORT,
                "icons/angelus/common/connection_export.png");
        createButtonForImageButton(composite, 14, NLS_Constants.LABEL_IMPORT,
                "icons/angelus/common/connection_import.png");

        if (isCanConnect) {
            // Id 10 clears the form for a new connection. OK is the default button, so Enter
            // connects.
            createButton(parent, 10, NLS_Constants.LABEL_NEWCONNECTION, false);
            createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_CONNECTION, true);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);
    }

    // Creates an image push button that stores its id as an Integer in the widget data. The
    // listener reads the id back and calls buttonPressed with it, so these buttons go through the
    // same dispatch as JFace's own.
    private Button createButtonForImageButton(Composite parent, int id, String tooltip, String image) {
        Button btn = new Button(parent, SWT.PUSH);
        btn.setImage(PluginInstance.getInstance().getImage(image));
        btn.setData(Integer.valueOf(id));
        btn.setToolTipText(tooltip);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                buttonPressed(((Integer) event.widget.getData()).intValue());
            }
        });
        return btn;
    }

    /**
     * <pre>
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     * </pre>
     */
    protected void buttonPressed(int buttonId) {
        // Dispatches button ids. OK runs dialogOKPressed, which closes the dialog itself only when
        // something connected. Export, new connection, import and change password return early, so
        // the dialog stays open. Any other id, such as cancel, reaches JFace's buttonPressed.
        switch (buttonId) {
            case IDialogConstants.OK_ID: {
                if (isCanConnect == false)
                    return;

                dialogOKPressed();
                break;
            }
            case 7:
                exportConnHistory();
                return;
            case 10:
                clearAllField();
                return;
            case 14:
                importConnHistory();
                return;
            case 1024:

                if (isCanConnect == false)
                    return;

                LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
                // For licences whose customer name matches this case-insensitive pattern, an
                // external browser page opens instead of a password change here; browser errors
                // are reported in a dialog.
                if (licenseInfo.getCustomerName().matches(".*(?i)(SampleCustomer).*")) {
                    try {
                        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("https://password-portal.example"));
                    } catch (PartInitException e) {
                        MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e.getMessage(), e);
                    } catch (MalformedURLException e) {
                        MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e.getMessage(), e);
                    }
                    return;
                }

                // Only codes 1 and 3 have a password-change path; for other products the button
                // does nothing.
                if (kindOfDB == 1)
                    changePasswordDB2();
                else if (kindOfDB == 3)
                    changePasswordORACLE();

                return;
        }
        // OK is excluded because dialogOKPressed already calls super.buttonPressed when a
        // connection succeeds. Calling it here as well would close the dialog even after a failed
        // run.
        if (buttonId != Dialog.OK)
            super.buttonPressed(buttonId);
    }

    // Connects the chosen entries and closes the dialog when at least one connection was opened.
    // With more than one grid row selected it works from those history entries. Otherwise it reads
    // the live product form, which selectedHistoryListView has already filled for a single
    // selected row. Failures are gathered per alias and shown together at the end.
    private void dialogOKPressed() {
        List<ConnectionHistory> selectedConnHistList = getListConnectionHistoryOfSelected();
        connectedList = new ArrayList<ConnectionInfo>();

        LinkedHashMap<String, Exception> errorList = new LinkedHashMap<String, Exception>();
        try {
            // A new progress window is created when there is none, or when close() on the previous
            // one reports true.
            if ((progressD == null) || (progressD.close())) {
                createProgress();
            }

            connectCnt = selectedConnHistList.size();
            currentCnt = 0;
            // Reset before any work, so a cancel from an earlier run cannot stop this one.
            isCanceled = false;

            if (connectCnt > 1) {
                // All selected entries are validated before any connection is tried. One invalid
                // entry shows a warning and aborts the run with nothing connected.
                Iterator<ConnectionHistory> iter = selectedConnHistList.iterator();
                while (iter.hasNext()) {
                    ConnectionHistory connHistory = iter.next();

                    // DB2
                    if (connHistory.getKindOfDB() == 1) {
                        if (!ConnectDB2Composite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // ORACLE
                    else if (connHistory.getKindOfDB() == 3) {
                        if (!ConnectORACLEComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // MARIADB
                    else if (connHistory.getKindOfDB() == 5) {
                        if (!ConnectMARIADBComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // MYSQL
                    else if (connHistory.getKindOfDB() == 4) {
                        if (!ConnectMYSQLComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // POSTGRES
                    else if (connHistory.getKindOfDB() == 6) {
                        if (!ConnectPOSTGRESComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // MSSQL
                    else if (connHistory.getKindOfDB() == 7) {
                        if (!ConnectMSSQLComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }
                    // TIBERO
                    else if (connHistory.getKindOfDB() == 8) {
                        if (!ConnectTIBEROComposite.isValidInputValue(connHistory)) {
                            MessageDialog.openWarning(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_InsertSentenceDialog_1);
                            return;
                        }
                    }

                }

                iter = selectedConnHistList.iterator();
                // The cancel flag is checked between entries, so a cancel stops after the
                // connection in progress. Connections already made stay in connectedList and still
                // close the dialog.
                while (iter.hasNext() && !isCanceled) {
                    ConnectionHistory connHistory = iter.next();

                    HashMap param = null;

                    if (connHistory.getKindOfDB() == 1) {
                        param = ConnectDB2Composite.getValueParamMap(connHistory);
                    } else if (connHistory.getKindOfDB() == 5) {
                        param = ConnectMARIADBComposite.getValueParamMap(connHistory);
                    } else if (connHistory.getKindOfDB() == 4) {
                        param = ConnectMYSQLComposite.getValueParamMap(connHistory);
                    } else if (connHistory.getKindOfDB() == 6) {
                        param = ConnectPOSTGRESComposite.getValueParamMap(connHistory);
                    } else if (connHistory.getKindOfDB() == 7) {
                        param = ConnectMSSQLComposite.getValueParamMap(connHistory);
                    } else if (connHistory.getKindOfDB() == 8) {
                        param = ConnectTIBEROComposite.getValueParamMap(connHistory);
                    } else {
                        param = ConnectORACLEComposite.getValueParamMap(connHistory);
                    }
                    if (param != null) {
                        try {
                            ConnectionInfo connInfo = makeConnection(param, true);
                            if (connInfo != null) {
                                // makeConnection can return a ConnectionInfo the plugin already
                                // knows, so this check keeps the same connection from being listed
                                // twice.
                                if (!connectedList.contains(connInfo)) {
                                    connInfo.setConnectionHistory(connHistory);
                                    connectedList.add(connInfo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String alias = connHistory.getAlias();
                            // Errors are keyed by alias in insertion order; two failing entries
                            // with the same alias keep only the later exception.
                            errorList.put(alias, e);
                        }
                    }

                    currentCnt++;
                    updateProgress();
                }
            } else {
                HashMap param = null;
                // The combo text, not kindOfDB, picks the form. An invalid or missing form leaves
                // param null, and nothing is attempted.
                if ("DB2".equals(dbCombo.getText()) && inputDB2Composite != null
                        && inputDB2Composite.isValidInputValue()) {
                    param = inputDB2Composite.getValueParamMap();
                } else if ("ORACLE".equals(dbCombo.getText()) && inputORACLEComposite != null
                        && inputORACLEComposite.isValidInputValue()) {
                    param = inputORACLEComposite.getValueParamMap();
                } else if ("MYSQL".equals(dbCombo.getText()) && inputMYSQLComposite != null
                        && inputMYSQLComposite.isValidInputValue()) {
                    param = inputMYSQLComposite.getValueParamMap();
                } else if ("MARIADB".equals(dbCombo.getText()) && inputMARIADBComposite != null
                        && inputMARIADBComposite.isValidInputValue()) {
                    param = inputMARIADBComposite.getValueParamMap();
                } else if ("POSTGRES".equals(dbCombo.getText()) && inputPOSTGRESComposite != null
                        && inputPOSTGRESComposite.isValidInputValue()) {
                    param = inputPOSTGRESComposite.getValueParamMap();
                } else if ("MSSQL".equals(dbCombo.getText()) && inputMSSQLComposite != null
                        && inputMSSQLComposite.isValidInputValue()) {
                    param = inputMSSQLComposite.getValueParamMap();
                } else if ("TIBERO".equals(dbCombo.getText()) && inputTIBEROComposite != null
                        && inputTIBEROComposite.isValidInputValue()) {
                    param = inputTIBEROComposite.getValueParamMap();
                }

                if (param != null) {
                    try {
                        ConnectionInfo connInfo = makeConnection(param, true);
                        if (connInfo != null) {
                            if (!connectedList.contains(connInfo)) {
                                // The form's values are saved to the history only after a
                                // successful connection; passing true stamps the entry with the
                                // current time.
                                ConnectionHistory connHistory = appendHistoryList(param, true);

                                connInfo.setConnectionHistory(connHistory);

                                connectedList.add(connInfo);

                                connectCnt = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String alias = (String) param.get(ConnectInputComposite.PARAMKEY_ALIAS);
                        errorList.put(alias, e);
                    }
                }

                currentCnt++;
                updateProgress();
            }
        } finally {

            // The progress window is closed on every exit path, including the early returns on
            // invalid entries.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    if (progressD != null) {
                        progressD.close();
                    }

                }
            });
        }

        // Builds one block per failed alias: a separator line, a line such as [ Connect Name :
        // prod ], then the exception text.
        if ((errorList != null) && (errorList.size() > 0)) {
            StringBuffer message = new StringBuffer();
            Iterator<String> iter = errorList.keySet().iterator();
            while (iter.hasNext()) {
                String alias = iter.next();
                Exception e = errorList.get(alias);
                message.append("\n");
                message.append("===================================================\n");
                message.append("[ Connect Name : " + alias + " ]\n");
                message.append(e.toString());
                if (e.getMessage() != null)
                    message.append(e.getMessage());
            }

            if (message.length() > 0) {
                MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, message.toString());
            }

        }

        // When nothing connected, the dialog stays open so the user can correct the input.
        if (connectedList.size() > 0)
            super.buttonPressed(Dialog.OK);
    }

    // Creates a system-modal progress window over the plugin's main window with a 0 to 100 range.
    // Its cancel button only sets isCanceled, which dialogOKPressed checks between connections.
    private void createProgress() {
        progressD = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(), SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL);

        progressD.setProgressMinimum(0);
        progressD.setProgressMaximum(100);
        progressD.setTitle(NLS_Constants.DIALOG_CREATE_CONNECTION);
        progressD.setCancelListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                isCanceled = true;
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        progressD.open();
        progressD.setMessageString(NLS_Constants.MESSAGE_CREATING_CONNECTION + " (0/" + connectCnt + ")");
    }

    // Updates the percentage and counter on the UI thread, and only for runs of more than one
    // connection.
    private void updateProgress() {
        Display.getDefault().syncExec(new Runnable() {

            public void run() {

                if (connectCnt > 1) {
                    // 100 / connectCnt is integer division and is done first. With 4 connections
                    // and 2 done, 100 / 4 = 25 and 2 * 25 = 50, shown as 50% (2/4).
                    BigDecimal round = new BigDecimal(currentCnt * (100 / connectCnt));
                    round = round.setScale(2, BigDecimal.ROUND_HALF_UP);

                    int value = round.intValue();

                    progressD.setMessageString(NLS_Constants.MESSAGE_CREATING_CONNECTION + "  " + value + "% (" + currentCnt + "/" + connectCnt + ")");
                    progressD.setProgressSelection(value);
                }

            }
        });
    }


    // Returns the history entries behind the selected rows, in the order the grid returns them,
    // skipping rows without a ConnectionHistory.
    private List<ConnectionHistory> getListConnectionHistoryOfSelected() {
        List<ConnectionHistory> rtn = new ArrayList<ConnectionHistory>();

        Grid grid = listHistory.getGrid();

        GridItem[] items = grid.getSelection();

        for (int i = 0; i < items.length; i++) {
            GridItem item = items[i];
            ConnectionHistory info = getConnectionHistoryGridItem(item);
            if (info != null) {
                rtn.add(info);
            }
        }

        return rtn;
    }

    // Null-safe unwrap of a row's ConnectionHistory; returns null for a null item or unexpected
    // row data.
    private ConnectionHistory getConnectionHistoryGridItem(GridItem item) {
        ConnectionHistory info = null;

        if (item != null) {
            Object itemData = item.getData();
            if (itemData != null && itemData instanceof DSGridItemModel) {
                Object rowData = ((DSGridItemModel) itemData).getData();
                if (rowData != null && rowData instanceof ConnectionHistory) {
                    info = (ConnectionHistory) rowData;
                }
            }
        }

        return info;
    }

    /**
     * make a connection
     */
    private ConnectionInfo makeConnection(HashMap paramMap, boolean isInit) throws Exception {
        // Creates or finds a ConnectionInfo for the parameters and, when isInit is true, registers
        // it with the plugin. A connection already in the plugin's table with a matching key is
        // reused; otherwise a product-specific builder creates a new one. Returns null when the
        // connection cannot be opened, when the product code is unknown, or when the duplicate
        // check rejects it.
        ConnectionInfo connInfo = null;

        // A missing product code defaults to 1 and missing text fields to empty strings, so the
        // key below is always built from non-null values.
        Short strKindofDB = Utils.getShortValue(paramMap.get("KINDOFDB"), 1);
        String strAlias = Utils.getStringValue(paramMap.get("ALIAS"), "");
        String strAddress = Utils.getStringValue(paramMap.get("ADDRESS"), "");
        String strPort = Utils.getStringValue(paramMap.get("PORT"), "");
        String strDatabase = Utils.getStringValue(paramMap.get("DATABASE"), "");
        String strUser = Utils.getStringValue(paramMap.get("USER"), "");

        PluginInstance pluginInstance = PluginInstance.getInstance();
        // getting same connection informations.
        Hashtable<String, ConnectionInfo> connInfoTable = pluginInstance.getConnectionInfoTable();
        if (connInfoTable != null) {
            Collection<ConnectionInfo> value = connInfoTable.values();
            if (value != null) {
                // The new key is built from trimmed fields and compared with each stored key
                // ignoring case.
                String newConnectionKey = ConnectionInfo.getConnectionKey(strAlias.trim(), strAddress.trim(), strPort.trim(), strDatabase.trim(),
                        strUser.trim());
                Iterator<ConnectionInfo> iter = value.iterator();
                while (iter.hasNext()) {
                    ConnectionInfo iterConnInfo = iter.next();
                    String iterConnectionKey = iterConnInfo.getConnectionKey();
                    if (iterConnectionKey != null) {
                        if (iterConnectionKey.equalsIgnoreCase(newConnectionKey)) {
                            connInfo = iterConnInfo;
                            break;
                        }
                    }

                }
            }
        }
        if (connInfo == null) {
            if (strKindofDB.shortValue() == 1) {
                connInfo = makeConnectionDB2(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 3) {
                connInfo = makeConnectionORACLE(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 4) {
                connInfo = makeConnectionMYSQL(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 5) {
                connInfo = makeConnectionMARIADB(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 6) {
                connInfo = makeConnectionPOSTGRES(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 7) {
                connInfo = makeConnectionMSSQL(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            } else if (strKindofDB.shortValue() == 8) {
                connInfo = makeConnectionTIBERO(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, isInit);
            }
        }

        if (connInfo != null) {
            String connectionKey = connInfo.getConnectionKey();
            // When the plugin already holds this key during a connect run and duplicate checking
            // is on, the user sees an error and gets nothing. With checking off, the plugin's own
            // ConnectionInfo is reused if it can still hand out a connection.
            if (pluginInstance.isContainedConnection(connectionKey) && isInit) {
                if (isCheckDupConn) {
                    MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Already_connected);

                    connInfo = null;
                } else {
                    connInfo = pluginInstance.getConnectionInfo(connectionKey);

                    Connection connection = null;
                    connection = getConnectionByConnectionInfo(connInfo);
                    if (connection == null) {
                        connInfo = null;
                    }
                }

            } else {
                // For a new connection the catalog connection is opened first. Only on success
                // with isInit is the info registered under its key and the post-connection action
                // run synchronously. A failure from that action is printed but does not undo the
                // connection.
                Connection connection = getConnectionByConnectionInfo(connInfo);
                if (connection != null && isInit) {
                    pluginInstance.putConnectionInfo(connectionKey, connInfo);
                    try {
                        PostConnectionGetInfoAction authAction = new PostConnectionGetInfoAction(connInfo.getConnectionKey());
                        ThreadDispatcher.sync(authAction, "AuthoritySet");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
                    licenseInfo.isTrial();
                } else
                    connInfo = null;
            }
        }

        return connInfo;
    }

    // Builds a ConnectionInfoDB2 in one of two ways. With PARAMKEY_ISDB2CONNECT true it uses a
    // catalog alias with alias, database, user and password only. Otherwise it uses address and
    // port plus driver Properties for user, password, SSH, alternate-server reroute, partition and
    // SSL.
    private ConnectionInfoDB2 makeConnectionDB2(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoDB2 rtn = null;

        boolean isDB2Connect = (Boolean) Utils.getObjectValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISDB2CONNECT), false);

        if (isDB2Connect) {
            String strPassword = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), "");
            rtn = new ConnectionInfoDB2(strAlias, strDatabase, strUser, strPassword, isInit);
        } else {
            Properties connProp = new Properties();
            connProp.put("user", strUser);
            connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

            boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
            connProp.put("isSSH", isSSH);

            if (isSSH) {
                connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
                // The SSH port defaults to 22 when the form gives none.
                connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
                connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
                connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
                connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
            }

            boolean isHadr = (Boolean) Utils.getObjectValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISHADR), false);
            // With an alternate server, the driver gets three reroute retries with an interval of
            // 3. Without one, rerouting is set to zero retries and automatic reconnect is
            // disabled.
            if (isHadr) {
                connProp.put("clientRerouteAlternateServerName", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_HADRADDRESS), ""));

                connProp.put("clientRerouteAlternatePortNumber", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_HADRPORT), ""));
                connProp.put("maxRetriesForClientReroute", "3");
                connProp.put("retryIntervalForClientReroute", "3");
                connProp.put("disableAutoReconnect", false);
            } else {
                connProp.put("maxRetriesForClientReroute", "0");
                connProp.put("disableAutoReconnect", true);
            }

            // partition
            String strPartNo = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PARTNO), "0");

            // Utils supplies "0" when the partition key is missing, so connectNode is then sent as
            // "0"; only an explicit empty string leaves the property out.
            if (strPartNo.length() > 0)
                connProp.put("connectNode", strPartNo);

            // SSL
            boolean isSSL = (Boolean) Utils.getObjectValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSL), false);
            // SSL adds the trust store location and password from the form.
            if (isSSL) {
                connProp.put("sslConnection", "true");
                connProp.put("sslTrustStoreLocation", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSLKEYSTORE), ""));
                String sslPassword = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSLPASSWORD), "");
                if (sslPassword != null)
                    connProp.put("sslTrustStorePassword", sslPassword);
            }

            rtn = new ConnectionInfoDB2(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        }
        return rtn;
    }

    // Builds a ConnectionInfoORACLE from user, password and SSH properties, plus a program name
    // for the session, an optional new password, and an internal logon mode taken from the role.
    private ConnectionInfoORACLE makeConnectionORACLE(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoORACLE rtn = null;

        String strRole = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ROLE), "");

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        // v$session.program is the Oracle JDBC property that names the client program in the
        // server's session view.
        connProp.put("v$session.program", "Angelus");
        // Set by changePasswordORACLE: the thin driver changes the password at login under this key.
        if (paramMap.get("OCINewPassword") != null)
            connProp.put("oracle.jdbc.newPassword", paramMap.get("OCINewPassword"));

        // Only the roles sysoper and sysdba, matched ignoring case, set internal_logon; any other
        // role, including empty, connects as a normal user.
        if ((strRole != null) && (strRole.equalsIgnoreCase("sysoper"))) {
            connProp.put("internal_logon", "sysoper");
        } else if ((strRole != null) && (strRole.equalsIgnoreCase("sysdba"))) {
            connProp.put("internal_logon", "sysdba");
        }

        rtn = new ConnectionInfoORACLE(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Builds a ConnectionInfoMYSQL from user, password and optional SSH settings. Address, port
    // and database go to the constructor rather than into the Properties.
    private ConnectionInfoMYSQL makeConnectionMYSQL(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoMYSQL rtn = null;

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        rtn = new ConnectionInfoMYSQL(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Same property set as the MYSQL builder (user, password, optional SSH), passed to
    // ConnectionInfoMARIADB.
    private ConnectionInfoMARIADB makeConnectionMARIADB(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoMARIADB rtn = null;

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        rtn = new ConnectionInfoMARIADB(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Same property set as the MYSQL builder (user, password, optional SSH), passed to
    // ConnectionInfoPOSTGRES.
    private ConnectionInfoPOSTGRES makeConnectionPOSTGRES(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoPOSTGRES rtn = null;

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        rtn = new ConnectionInfoPOSTGRES(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Same property set as the MYSQL builder (user, password, optional SSH), passed to
    // ConnectionInfoMSSQL.
    private ConnectionInfoMSSQL makeConnectionMSSQL(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoMSSQL rtn = null;

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        rtn = new ConnectionInfoMSSQL(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Builds a ConnectionInfoTIBERO with the same user, password and SSH properties as the other
    // builders.
    private ConnectionInfoTIBERO makeConnectionTIBERO(String strAlias, String strAddress, String strPort, String strDatabase, String strUser,
            HashMap paramMap, boolean isInit) throws Exception {
        ConnectionInfoTIBERO rtn = null;

        String strRole = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ROLE), "");

        Properties connProp = new Properties();
        connProp.put("user", strUser);
        connProp.put("password", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_PASSWORD), ""));

        boolean isSSH = Utils.getBooleanValue(paramMap.get(ConnectInputComposite.PARAMKEY_ISSSH), false);
        connProp.put("isSSH", isSSH);

        if (isSSH) {
            connProp.put("sshAddress", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHADDRESS), ""));
            connProp.put("sshPort", Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPORT), 22));
            connProp.put("sshUser", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHUSER), ""));
            connProp.put("sshPassword", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPASSWORD), ""));
            connProp.put("sshPrivateKey", Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_SSHPRIVATEKEY), ""));
        }

        // Sets the same session program-name property as the ORACLE builder.
        connProp.put("v$session.program", "Angelus");
        rtn = new ConnectionInfoTIBERO(strAlias, strAddress, strPort, strDatabase, connProp, isInit);
        return rtn;
    }

    // Changes a DB2 password from the live DB2 form. All five key fields must be non-empty, or a
    // warning is shown. The change dialog is prefilled with address, port, database and user. On
    // OK, a one-off connection is opened with the current password and asked to change it.
    private void changePasswordDB2() {
        if (inputDB2Composite != null) {
            HashMap paramMap = inputDB2Composite.getValueParamMap();
            if (paramMap != null) {
                String strAlias = (String) paramMap.get(ConnectInputComposite.PARAMKEY_ALIAS);
                String strAddress = (String) paramMap.get(ConnectInputComposite.PARAMKEY_ADDRESS);
                String strPort = (String) paramMap.get(ConnectInputComposite.PARAMKEY_PORT);
                String strDatabase = (String) paramMap.get(ConnectInputComposite.PARAMKEY_DATABASE);
                String strUser = (String) paramMap.get(ConnectInputComposite.PARAMKEY_USER);

                if ((strAlias != null) && (strAlias.length() > 0) && (strAddress != null) && (strAddress.length() > 0) && (strPort != null) &&
                        (strPort.length() > 0) && (strDatabase != null) && (strDatabase.length() > 0) && (strUser != null) && (strUser.length() > 0)) {
                    ChangePasswordDialog dialog = new ChangePasswordDialog(getShell());
                    dialog.setIpAddress(strAddress);
                    dialog.setPort(strPort);
                    dialog.setDatabase(strDatabase);
                    dialog.setUser(strUser);
                    int result = dialog.open();

                    // 0 is JFace's Window.OK, so cancelling the change dialog does nothing.
                    if (result == 0) {
                        try {
                            String currentPw = dialog.getCurrentPw();
                            paramMap.put(ConnectInputComposite.PARAMKEY_PASSWORD, currentPw);
                            // isInit is false, so this connection is not registered with the
                            // plugin and is used only for the password change.
                            ConnectionInfoDB2 connInfoDB2 = makeConnectionDB2(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, false);

                            Connection conn = connInfoDB2.getConnection();
                            if (conn != null) {
                                try {
                                    if (conn instanceof DB2Connection) {
                                        DB2Connection db2Conn = (DB2Connection) conn;
                                        String newPw = dialog.getNewPw();
                                        try {
                                            db2Conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                                            // changeDB2Password is the DB2 JDBC driver call that
                                            // replaces the logged-in user's password on the
                                            // server. It runs under read-committed isolation, and
                                            // the work is committed before the success message.
                                            db2Conn.changeDB2Password(currentPw, newPw);
                                            db2Conn.commit();

                                            MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
                                                    NLS_Constants.MESSAGE_Normal_processed);
                                        } catch (SQLException e) {
                                            MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e);
                                        }

                                    }
                                } finally {
                                    if (conn != null) {
                                        // The one-off connection is handed back through
                                        // resetConnection whether or not the change succeeded.
                                        connInfoDB2.resetConnection(conn);
                                    }
                                }
                            } else {
                                MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Create_Connection);
                            }
                        } catch (Exception e) {
                            MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, e.getMessage(), e);
                        }
                    }
                } else {
                    showChangePasswordMessage();
                }
            }
        }
    }

    // Changes the password for the live ORACLE form. It logs in with the current password and
    // passes the new one as a connection property, so a successful login is the change itself.
    private void changePasswordORACLE() {
        if (inputORACLEComposite != null) {
            HashMap paramMap = inputORACLEComposite.getValueParamMap();
            if (paramMap != null) {
                String strAlias = (String) paramMap.get(ConnectInputComposite.PARAMKEY_ALIAS);
                String strAddress = (String) paramMap.get(ConnectInputComposite.PARAMKEY_ADDRESS);
                String strPort = (String) paramMap.get(ConnectInputComposite.PARAMKEY_PORT);
                String strDatabase = (String) paramMap.get(ConnectInputComposite.PARAMKEY_DATABASE);
                String strUser = (String) paramMap.get(ConnectInputComposite.PARAMKEY_USER);

                if ((strAlias != null) && (strAlias.length() > 0) && (strAddress != null) && (strAddress.length() > 0) && (strPort != null) &&
                        (strPort.length() > 0) && (strDatabase != null) && (strDatabase.length() > 0) && (strUser != null) && (strUser.length() > 0)) {
                    ChangePasswordDialog dialog = new ChangePasswordDialog(getShell());
                    dialog.setIpAddress(strAddress);
                    dialog.setPort(strPort);
                    dialog.setDatabase(strDatabase);
                    dialog.setUser(strUser);
                    int result = dialog.open();

                    if (result == 0) {
                        String currentPw = dialog.getCurrentPw();
                        String newPw = dialog.getNewPw();

                        // Logs in with the current password entered in the change dialog, as for DB2.
                        paramMap.put(ConnectInputComposite.PARAMKEY_PASSWORD, currentPw);
                        // makeConnectionORACLE reads this key and forwards it to the driver.
                        paramMap.put("OCINewPassword", newPw);
                        try {
                            ConnectionInfoORACLE connInfoORACLE = makeConnectionORACLE(strAlias, strAddress, strPort, strDatabase, strUser, paramMap, false);

                            Connection conn = connInfoORACLE.getConnection();
                            if (conn != null) {
                                try {
                                    if (conn instanceof OracleConnection) {
                                        // Success is reported only for an OracleConnection; any
                                        // exception from the builder or the login is shown with
                                        // the general error message.
                                        MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
                                                NLS_Constants.MESSAGE_Normal_processed);
                                    }
                                } finally {
                                    if (conn != null) {
                                        connInfoORACLE.resetConnection(conn);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, e);
                        }
                    }
                } else {
                    showChangePasswordMessage();
                }
            }
        }
    }

    // Shown when the form lacks any of alias, address, port, database or user.
    private void showChangePasswordMessage() {
        MessageDialog.openWarning(getShell(), NLS_Constants.CONNECTION_Change_Password,
                NLS_Constants.MESSAGE_CanNotChangePassword_NoneConnInfo);
    }


    // Opens the catalog connection for a ConnectionInfo while the dialog shows a wait cursor. It
    // reports failures itself, so callers only need to test for null. Every ConnectionInfo passed
    // in must implement ICatalogConnectionInfo.
    private synchronized Connection getConnectionByConnectionInfo(ConnectionInfo connInfo) {
        Connection rtn = null;

        final String connName = connInfo.getConnName();

        // A null device makes SWT use the current display. The cursor is disposed in finally after
        // the shell's cursor is reset.
        final Cursor cursor = new Cursor(null, SWT.CURSOR_WAIT);
        try {
            getShell().setCursor(cursor);

            final ConnectionInfo finalConnInfo = connInfo;

            try {

                rtn = ((ICatalogConnectionInfo) finalConnInfo).getCatalogConnection();
                // For code 3, a successful login that carries warning code 28002 shows the
                // password-expiration message, and the connection is still returned.
                if (connInfo.getKindOfDB() == 3) {
                    SQLWarning sqlw = rtn.getWarnings();
                    if (sqlw != null) {
                        if (sqlw.getErrorCode() == 28002) {
                            MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Warning,
                                    NLS_Constants.MESSAGE_Password_Expiration + " ( " + NLS_Constants.LABEL_CONNECTIONNAME + " : " + connName + " )",
                                    sqlw);
                        }
                    }

                }
            } catch (final Exception e) {
                e.printStackTrace();
                // For code 3, SQL error code 28001 shows the expired-password dialog. The generic
                // failure dialog below is skipped for that code, so the user sees one message.
                if (connInfo.getKindOfDB() == 3) {
                    if (e instanceof SQLException) {
                        int errCd = ((SQLException) e).getErrorCode();
                        if (errCd == 28001) {
                            MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.DIALOG_Expired,
                                    NLS_Constants.MESSAGE_password_Expired + " ( " + NLS_Constants.LABEL_CONNECTIONNAME + " : " + connName + " )");
                        }

                    }
                }

                // Every other failure, SQL or not, shows the could-not-connect message with the
                // connection name, and null is returned.
                if (!(e instanceof SQLException)) {
                    final Exception exception = e;
                    MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error,
                            NLS_Constants.MESSAGE_Not_Create_Connection + " ( " + NLS_Constants.LABEL_CONNECTIONNAME + " : " + connName + " )",
                            exception);
                } else {
                    if (e instanceof SQLException) {
                        int errCd = ((SQLException) e).getErrorCode();
                        if (errCd != 28001) {
                            final Exception exception = e;
                            MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error,
                                    NLS_Constants.MESSAGE_Not_Create_Connection + " ( " + NLS_Constants.LABEL_CONNECTIONNAME + " : " + connName + " )",
                                    exception);
                        }

                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            getShell().setCursor(null);
            cursor.dispose();
        }
        return rtn;
    }

    // Static path for opening a connection straight from a history entry, without the dialog. It
    // handles only code 1; any other code returns null. On success the info is registered with the
    // plugin; exceptions are printed and rethrown to the caller.
    public static ConnectionInfo getConnectionByHistoryInfo(ConnectionHistory historyInfo) throws Exception {
        ConnectionInfo rtn = null;

        try {
            ConnectionInfo connInfo = null;
            if (historyInfo.getKindOfDB() == 1) {
                ConnectionInfoDB2 connInfoDB2 = null;
                // A negative port marks a catalog-alias entry, which is opened with alias,
                // database, user and password only.
                if (historyInfo.getPort() < 0) {
                    connInfoDB2 = new ConnectionInfoDB2(historyInfo.getAlias(), historyInfo.getDatabase(), historyInfo.getUser(),
                            historyInfo.getPassword(), true);
                } else {
                    ConnectionHistoryInfoDB2 historyInfoDB2 = (ConnectionHistoryInfoDB2) historyInfo;
                    // The Properties follow makeConnectionDB2, except that connectNode is set only
                    // for partition numbers above 0 and no SSH properties are added.
                    Properties connProp = new Properties();

                    connProp.put("user", historyInfo.getUser());
                    connProp.put("password", historyInfo.getPassword());
                    if (historyInfoDB2.isDefinedAlternate()) {
                        connProp.put("clientRerouteAlternateServerName", historyInfoDB2.getAlternateServer());
                        connProp.put("clientRerouteAlternatePortNumber", historyInfoDB2.getAlternatePort());
                        connProp.put("maxRetriesForClientReroute", "3");
                        connProp.put("retryIntervalForClientReroute", "3");
                        connProp.put("disableAutoReconnect", false);
                    } else {
                        connProp.put("disableAutoReconnect", true);
                        connProp.put("maxRetriesForClientReroute", "0");
                    }

                    // partition
                    if (historyInfoDB2.getPartNo() > 0)
                        connProp.put("connectNode", String.valueOf(historyInfoDB2.getPartNo()));

                    // SSL
                    if (historyInfoDB2.isSSL()) {
                        connProp.put("sslConnection", "true");
                        connProp.put("sslTrustStoreLocation", historyInfoDB2.getSSLKeyStore());
                        if (historyInfoDB2.getSSLPassword() != null)
                            connProp.put("sslTrustStorePassword", historyInfoDB2.getSSLPassword());
                    }

                    connInfoDB2 = new ConnectionInfoDB2(historyInfo.getAlias(), historyInfo.getAddress(), String.valueOf(historyInfo.getPort()),
                            historyInfo.getDatabase(), connProp, true);
                }
                connInfo = connInfoDB2;
            }

            // Registered only when the catalog connection opens; otherwise null is returned.
            if ((connInfo instanceof ICatalogConnectionInfo) && (((ICatalogConnectionInfo) connInfo).getCatalogConnection() != null)) {
                PluginInstance.getInstance().putConnectionInfo(connInfo.getConnectionKey(), connInfo);
                rtn = connInfo;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }

        return rtn;
    }

    // Adds or updates the history entry for the alias in paramMap and returns it. An entry with
    // the same alias, compared case-sensitively, is taken out of the list. It is reused when the
    // product code matches; otherwise a new subclass is built from the map. The entry goes back at
    // its current grid row so it keeps its place, or at the end when it is new.
    private ConnectionHistory appendHistoryList(HashMap paramMap, boolean isConnected) {
        ConnectionHistory rtn = null;
        PluginInstance pluginInstance = PluginInstance.getInstance();
        ArrayList historyList = pluginInstance.getConnectionHistoryList();
        try {
            int kindOfDB = Utils.getIntValue(paramMap.get(ConnectInputComposite.PARAMKEY_KINDOFDB), 1);
            String strAlias = Utils.getStringValue(paramMap.get(ConnectInputComposite.PARAMKEY_ALIAS), "");
            Iterator iter = historyList.iterator();
            while (iter.hasNext()) {
                ConnectionHistory temp = (ConnectionHistory) iter.next();
                if (temp.getAlias().equals(strAlias)) {
                    iter.remove();
                    rtn = temp;
                    break;
                }
            }
            // A product change under the same alias replaces the object, because each product has
            // its own history subclass.
            if ((rtn == null) || (kindOfDB != rtn.getKindOfDB())) {

                if (kindOfDB == 1) {
                    rtn = new ConnectionHistoryInfoDB2(paramMap);
                } else if (kindOfDB == 3) {
                    rtn = new ConnectionHistoryInfoORACLE(paramMap);
                } else if (kindOfDB == 4) {
                    rtn = new ConnectionHistoryInfoMYSQL(paramMap);
                } else if (kindOfDB == 5) {
                    rtn = new ConnectionHistoryInfoMARIADB(paramMap);
                } else if (kindOfDB == 6) {
                    rtn = new ConnectionHistoryInfoPOSTGRES(paramMap);
                } else if (kindOfDB == 7) {
                    rtn = new ConnectionHistoryInfoMSSQL(paramMap);
                } else if (kindOfDB == 8) {
                    rtn = new ConnectionHistoryInfoTIBERO(paramMap);
                }
            }

            if (rtn != null) {
                // setMap loads the form values into the entry, whether reused or new. With
                // isConnected true, the latest-connect time is also stamped.
                rtn.setMap(paramMap);
                if (isConnected)
                    rtn.setLatestConnect(new Timestamp(System.currentTimeMillis()));

                int updateIndex = -1;
                Grid grid = listHistory.getGrid();
                int itemCnt = grid.getItemCount();
                // The grid row index stands for the list index because rows are built from the
                // list in order. With list [A,B,C], saving B removes it from the list giving
                // [A,C], finds row 1, and inserting at 1 restores [A,B,C].
                for (int i = 0; i < itemCnt; i++) {
                    GridItem gridItem = grid.getItem(i);
                    Object itemData = gridItem.getData();
                    if (itemData != null) {
                        if (itemData instanceof DSGridItemModel) {
                            Object modelData = ((DSGridItemModel) itemData).getData();
                            if (modelData != null) {
                                if (modelData instanceof ConnectionHistory) {
                                    if (((ConnectionHistory) modelData).getAlias().equals(strAlias)) {
                                        // Takes the old row out of the viewer so the grid does not
                                        // keep showing the previous entry object.
                                        listHistory.remove(i);
                                        updateIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (updateIndex != -1) {
                    historyList.add(updateIndex, rtn);
                } else {
                    historyList.add(rtn);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    // Removes each given entry from the shared list by object, skipping nulls, and then clears the
    // live form, even for an empty list.
    private void removeHistoryList(List removeList) {
        PluginInstance pluginInstance = PluginInstance.getInstance();
        ArrayList historyList = pluginInstance.getConnectionHistoryList();

        if (removeList.size() > 0) {
            Iterator iter = removeList.iterator();
            while (iter.hasNext()) {
                ConnectionHistory info = (ConnectionHistory) iter.next();
                if (info != null)
                    historyList.remove(info);
            }
        }

        clearAllField();
    }

    // Preselects the history entry that matches the caller's ADDRESS, PORT, DATABASE and optional
    // USERID, switching the form to its product and filling it. Address must match exactly;
    // database and user match ignoring case. When no entry matches, the form for the current
    // kindOfDB is filled from the map itself.
    private void selectionHistoryList(HashMap paramMap) {
        boolean isSelect = false;
        String strAlias = null;
        String strIPAddress = null;
        int nPort = 0;
        String strDBName = null;
        String strUserId = null;

        try {
            if (paramMap.containsKey("ALIAS"))
                strAlias = Utils.getStringValue(paramMap.get("ALIAS"), null);

            if (paramMap.containsKey("ADDRESS"))
                strIPAddress = Utils.getStringValue(paramMap.get("ADDRESS"), null);

            // A missing PORT counts as 0, which still passes the port check below.
            if (paramMap.containsKey("PORT"))
                nPort = Utils.getIntValue(paramMap.get("PORT"), 0);

            if (paramMap.containsKey("DATABASE"))
                strDBName = Utils.getStringValue(paramMap.get("DATABASE"), null);

            if (paramMap.containsKey("USERID"))
                strUserId = Utils.getStringValue(paramMap.get("USERID"), null);

            // Without an address or a database, nothing is selected or filled.
            if ((strIPAddress != null) && (nPort >= 0) && (strDBName != null)) {
                PluginInstance pluginInstance = PluginInstance.getInstance();
                ArrayList historyList = pluginInstance.getConnectionHistoryList();
                if (historyList != null) {
                    int nSelection = -1;
                    Iterator iter = historyList.iterator();
                    while (iter.hasNext()) {
                        ConnectionHistory info = (ConnectionHistory) iter.next();
                        // The list position counts up with each entry and equals the grid row,
                        // since the grid was built from this list in order.
                        nSelection++;
                        if (info.getAddress().equals(strIPAddress) && (info.getPort() == nPort) && info.getDatabase().equalsIgnoreCase(strDBName)) {
                            if (strUserId == null || info.getUser().equalsIgnoreCase(strUserId)) {
                                listHistory.getGrid().setSelection(nSelection);

                                kindOfDB = info.getKindOfDB();
                                createProductInputComposite(inputComposite);

                                if (info.getKindOfDB() == 1)
                                    inputDB2Composite.setSelectConnectionInfo((ConnectionHistoryInfoDB2) info);
                                else if (info.getKindOfDB() == 3)
                                    inputORACLEComposite.setSelectConnectionInfo((ConnectionHistoryInfoORACLE) info);
                                else if (info.getKindOfDB() == 4)
                                    inputMYSQLComposite.setSelectConnectionInfo((ConnectionHistoryInfoMYSQL) info);
                                else if (info.getKindOfDB() == 5)
                                    inputMARIADBComposite.setSelectConnectionInfo((ConnectionHistoryInfoMARIADB) info);
                                else if (info.getKindOfDB() == 6)
                                    inputPOSTGRESComposite.setSelectConnectionInfo((ConnectionHistoryInfoPOSTGRES) info);
                                else if (info.getKindOfDB() == 7)
                                    inputMSSQLComposite.setSelectConnectionInfo((ConnectionHistoryInfoMSSQL) info);
                                else if (info.getKindOfDB() == 8)
                                    inputTIBEROComposite.setSelectConnectionInfo((ConnectionHistoryInfoTIBERO) info);

                                isSelect = true;
                                break;
                            }
                        }
                    }
                }

                // When no history entry matches, the map is turned into a history object of the
                // current product so its values appear in the form.
                if (!isSelect) {
                    createProductInputComposite(inputComposite);

                    if (kindOfDB == 1) {
                        ConnectionHistory info = new ConnectionHistoryInfoDB2(paramMap);
                        inputDB2Composite.setSelectConnectionInfo((ConnectionHistoryInfoDB2) info);
                    } else if (kindOfDB == 3) {
                        ConnectionHistory info = new ConnectionHistoryInfoORACLE(paramMap);
                        inputORACLEComposite.setSelectConnectionInfo((ConnectionHistoryInfoORACLE) info);
                    } else if (kindOfDB == 4) {
                        ConnectionHistory info = new ConnectionHistoryInfoMYSQL(paramMap);
                        inputMYSQLComposite.setSelectConnectionInfo((ConnectionHistoryInfoMYSQL) info);
                    } else if (kindOfDB == 5) {
                        ConnectionHistory info = new ConnectionHistoryInfoMARIADB(paramMap);
                        inputMARIADBComposite.setSelectConnectionInfo((ConnectionHistoryInfoMARIADB) info);
                    } else if (kindOfDB == 6) {
                        ConnectionHistory info = new ConnectionHistoryInfoPOSTGRES(paramMap);
                        inputPOSTGRESComposite.setSelectConnectionInfo((ConnectionHistoryInfoPOSTGRES) info);
                    } else if (kindOfDB == 7) {
                        ConnectionHistory info = new ConnectionHistoryInfoMSSQL(paramMap);
                        inputMSSQLComposite.setSelectConnectionInfo((ConnectionHistoryInfoMSSQL) info);
                    } else if (kindOfDB == 8) {
                        ConnectionHistory info = new ConnectionHistoryInfoTIBERO(paramMap);
                        inputTIBEROComposite.setSelectConnectionInfo((ConnectionHistoryInfoTIBERO) info);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Connections opened by the last OK press, or null if OK was never pressed; callers read it
    // after the dialog closes.
    public List getConnectionInfo() {
        return connectedList;
    }

    // Content provider whose input is an ArrayList of row models, returned as an array. The viewer
    // is remembered on the first input change and released on dispose.
    private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
        private StructuredViewer viewer;

        public ObjectGridContentProvider() {
        }

        public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
            if (viewer == null) {
                viewer = (StructuredViewer) inputViewer;
            }
        }

        public void dispose() {
            viewer = null;

        }

        /**
         * 입력된 행 목록을 배열로 반환한다.
         *
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object parent) {
            // The input must be an ArrayList; listHistoryConstruction always supplies one.
            ArrayList rows = (ArrayList) parent;
            return rows.toArray();
        }

        /** property 값에 변경이 감지되었을 경우 호출되는 method */
        public void propertyChange(PropertyChangeEvent event) {

        }
    }

    // Read each time makeConnection meets an already-held connection, so it can be set at any
    // point before OK.
    public void setCheckDupConn(boolean isCheckDupConn) {
        this.isCheckDupConn = isCheckDupConn;

    }

    // Must be called before open, because the button bar is built from it once.
    public void setCanConnect(boolean isCanConnect) {
        this.isCanConnect = isCanConnect;
    }

    // Must be called before open, because the map is consumed while the dialog area is built.
    public void setInitParamMap(HashMap paramMap) {
        this.initParamMap = paramMap;
    }
}
