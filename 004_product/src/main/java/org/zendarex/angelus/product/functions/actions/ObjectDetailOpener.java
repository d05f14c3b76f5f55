/*
 * Turns a user's pick of a database object in statistics or explain views into a request to show
 * that object's details. Selection events, and double clicks on a Tree, Grid or StyledText,
 * produce an owner and name. These come from the selected item's data, or from the text on the
 * caret line. openObject then runs an ObjectGeneralDelegator on a background thread through
 * ThreadDispatcher. When the delegator delivers a non-empty SqlResult with no exception,
 * openObject shows it in an ObjectResultDialog on the display thread. Every request shares the
 * shell and connection key given to the constructor.
 */
package org.zendarex.angelus.product.functions.actions;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectResultDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectDetailOpener implements ISelectionChangedListener, MouseListener {
    /**
     * Handed to each delegator so that its query runs against this connection.
     */
    private String connectionKey = null;
    /**
     * Parent for the result dialog and source of the Display used for asyncExec; when null,
     * results are dropped without showing anything.
     */
    private Shell shell = null;
    
    public ObjectDetailOpener(Shell shell, String connectionKey) {
        this.connectionKey = connectionKey;
        this.shell = shell;
    }
    
    /**
     * Does nothing unless both owner and name are non-null, so callers may pass nulls when nothing
     * was recognised.
     */
    private void openObject(String owner, String name) {
        if (owner != null && name != null) {
            ObjectGeneralDelegator action = new ObjectGeneralDelegator();
            action.setObjectOwner(owner);
            action.setObjectName(name);
            action.setConnectionKey(connectionKey);
            // Only a SqlResult with no exception and at least one row leads to a dialog; anything
            // else delivered here is ignored.
            action.setTarget(new ISqlActionTarget() {
                @Override
                public void receive(final ISqlAction sql, final Object object) {
                    if (object != null && object instanceof SqlResult) {
                        final SqlResult result = (SqlResult) object;
                        if (result.getException() == null && result.getRows() != null && result.getRows().size() > 0) {
                            if (shell != null) {
                                // receive may be called off the UI thread, so all dialog work is
                                // posted to the display thread.
                                shell.getDisplay().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObjectResultDialog dialog = ObjectResultDialog.getInstance();
                                        // An existing instance that is not available is reused
                                        // unless its pin is checked, in which case a new one is
                                        // created; when there is no instance, or it is available,
                                        // a new one is always created.
                                        if (dialog != null && !dialog.isAvailable()) {
                                            if (dialog.isPinChecked()) {
                                                dialog = ObjectResultDialog.createInstance(shell);
                                            }
                                        }
                                        else {
                                            dialog = ObjectResultDialog.createInstance(shell);
                                        }
                                        // The result is passed in before open so the dialog has
                                        // its data when shown.
                                        dialog.receive(sql, result);
                                        dialog.open();
                                    }
                                });
                            }
                        }
                    }
                }
            });
            try {
                // Dispatch failures are only printed, so the user sees no dialog and no error.
                ThreadDispatcher.async(action, "ObjectGeneralAction");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void selectionChanged(SelectionChangedEvent event) {
        // Assumes the viewer's selection is a StructuredSelection; only its first element is used.
        List<?> select = ((StructuredSelection) event.getSelection()).toList();
        if (select != null && select.size() > 0) {
            String owner = null;
            String name = null;

            Object object = select.get(0);
            // Only StatisticsTreeData supplies schema and name here; any other element leaves both
            // null, so openObject ignores it.
            if (object instanceof StatisticsTreeData) {
                StatisticsTreeData data = (StatisticsTreeData) object;
                if (data != null) {
                    StatisticsTreeRawData raw = data.getData();
                    owner = raw.objectSchema;
                    name = raw.objectName;
                }
            }
            openObject(owner, name);
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent me) {
        String owner = null;
        String name = null;
        
        Object source = me.getSource();
        // Tree and Grid items are handled the same way; their data may be StatisticsTreeData, read
        // through public fields, or ExplainTreeData, read through getters.
        if (source instanceof Tree) {
            TreeItem[] select = ((Tree) source).getSelection();
            if (select != null && select.length > 0) {
                Object object = select[0].getData();
                if (object instanceof StatisticsTreeData) {
                    StatisticsTreeData data = (StatisticsTreeData) object;
                    if (data != null) {
                        StatisticsTreeRawData raw = data.getData();
                        owner = raw.objectSchema;
                        name = raw.objectName;
                    }
                }
                else if (object instanceof ExplainTreeData) {
                    ExplainTreeData data = (ExplainTreeData) object;
                    if (data != null) {
                        ExplainRawData raw = data.getData();
                        owner = raw.getOBJECT_OWNER();
                        name = raw.getOBJECT_NAME();
                    }
                }
            }
        }
        else if (source instanceof Grid) {
            GridItem[] select = ((Grid) source).getSelection();
            if (select != null && select.length > 0) {
                Object object = select[0].getData();
                if (object instanceof StatisticsTreeData) {
                    StatisticsTreeData data = (StatisticsTreeData) object;
                    if (data != null) {
                        StatisticsTreeRawData raw = data.getData();
                        owner = raw.objectSchema;
                        name = raw.objectName;
                    }
                }
                else if (object instanceof ExplainTreeData) {
                    ExplainTreeData data = (ExplainTreeData) object;
                    if (data != null) {
                        ExplainRawData raw = data.getData();
                        owner = raw.getOBJECT_OWNER();
                        name = raw.getOBJECT_NAME();
                    }
                }
            }
        }
        else if (source instanceof StyledText) {
            StyledText styledText = (StyledText) source;
            if (styledText != null) {
                // For text, the owner and name are parsed from the line under the caret.
                String explainRow = StyledTextUtils.getCaretPositionLine(styledText);
                if (explainRow != null) {
                    int typeBegin = -1;
                    int typeEnd = -1;
                    
                    // locate the "OWNER.NAME(TYPE" token on the caret line
                    explainRow = explainRow.toUpperCase();
                    // Matches "(TABLE)" or "(TABLE (WORD))", tried in the order TABLE, INDEX,
                    // VIEW; the first match sets typeBegin to the position of its opening
                    // parenthesis.
                    if (explainRow.matches(".*(\\(TABLE\\)|\\(TABLE[ ]+\\([A-Z]+\\)).*")) {
                        typeBegin = explainRow.indexOf("(TABLE");
                    }
                    else if (explainRow.matches(".*(\\(INDEX\\)|\\(INDEX[ ]+\\([A-Z]+\\)).*")) {
                        typeBegin = explainRow.indexOf("(INDEX");
                    }
                    else if (explainRow.matches(".*(\\(VIEW\\)|\\(VIEW[ ]+\\([A-Z]+\\)).*")) {
                        typeBegin = explainRow.indexOf("(VIEW");
                    }
                    
                    // The object token ends just before the type's parenthesis.
                    typeEnd = typeBegin;
                    // With typeBegin at -1, lastIndexOf also returns -1, so an unrecognised line
                    // falls through with owner and name null.
                    int objectBegin = explainRow.lastIndexOf(" ", typeBegin);
                    if (objectBegin >= 0 && typeBegin >= 0) {
                        objectBegin = objectBegin + 1;
                        
                        // Example: "  3  SCOTT.EMP(TABLE)" gives typeBegin at "(", objectBegin
                        // just after the preceding space, objectName "SCOTT.EMP", owner "SCOTT",
                        // name "EMP"; values are upper-case because the line was upper-cased.
                        String objectName = explainRow.substring(objectBegin, typeEnd);
                        // Splits on the first dot, so later dots stay in the name; a token with no
                        // dot leaves both values null.
                        int ownerEnd = objectName.indexOf(".");

                        if (ownerEnd >= 0) {
                            owner = objectName.substring(0, ownerEnd);
                            name = objectName.substring(ownerEnd + 1);
                        }
                    }
                }
            }
        }
        
        // All branches end here, and sources of any other type pass nulls, which openObject
        // ignores.
        openObject(owner, name);
    }

    /**
     * Only double clicks open objects; presses and releases do nothing.
     */
    public void mouseDown(MouseEvent me) {
    }

    public void mouseUp(MouseEvent me) {
    }
}
