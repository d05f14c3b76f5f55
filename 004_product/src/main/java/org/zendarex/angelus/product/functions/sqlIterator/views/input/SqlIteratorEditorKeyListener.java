/*
 * Routes key presses from an SQL editor StyledText to the SQLIteratorComposite that owns its tabs,
 * and acts on the current SQLIteratorComposite2 tab for commands that belong to one tab. key
 * handles keys pressed without modifiers and then passes the event to the base listener.
 * ctrlButton, ctrlShiftButton, altButton and ctrlAltButton handle modifier combinations and pass
 * keys they do not match to textKeyManager while the event's doit is still true. setView must be
 * called before any key arrives, because several cases call the view without a null check.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.control.SQLEditorComposite;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite2;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Control;

public class SqlIteratorEditorKeyListener extends StyledTextKeyListener {

    /**
     * Receives every command from this listener; it stays null until setView is called.
     */
    private SQLIteratorComposite view = null;

    @Override
    public void key(VerifyEvent e) {

        StyledText source;

        switch (e.keyCode) {

            case SWT.F2: {
                view.closeTab((CTabItem) null);
                break;
            }

            case (int) SWT.INSERT: {
                source = (StyledText) e.getSource();
                boolean mode = false;
                // A missing OVERWRITE_MODE value counts as false, so the first Insert press stores
                // true and each later press flips the stored Boolean.
                if (source.getData("OVERWRITE_MODE") != null) {
                    mode = (Boolean) source.getData("OVERWRITE_MODE");
                }
                source.setData("OVERWRITE_MODE", !mode);

                // Called only after the new flag has been stored on the widget.
                view.updateOverwriteMode();
                break;
            }
            case (int) SWT.F1: {
                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().openObjectBrowser();
                }
                break;
            }
            case SWT.F9: {
                if (view != null && view.getCurrentTab() != null) {
                    SQLIteratorComposite2 currentView = view.getCurrentTab();
                    // Passes the current bottom-pane state as the argument, so with the pane shown
                    // toggleSplitWeights(true) is called.
                    currentView.toggleSplitWeights(currentView.isBottomPaneShown());
                }
                break;
            }

            default:
                break;
        }

        // Runs for every key, including the ones handled above, so the event also reaches the base
        // listener.
        super.key(e);
    }

    public void ctrlShiftButton(VerifyEvent e) {
        switch (e.keyCode) {
            case 's':
                view.exportToFile();
                break;
            case 'o':
                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().toggleSQLOutline();
                }
                break;
            // Both bracket keys run the same formatting command.
            case (int) '[':
                view.formatSql();
                break;
            case (int) ']':
                view.formatSql();
                break;
            case 'l':
                view.copyText();
                break;
            case 'u':
                view.redo();
                break;
            // A key with no command here reaches textKeyManager only if doit is still true and a
            // manager is set.
            default:
                if (e.doit) {
                    if (textKeyManager != null) {
                        textKeyManager.key(e);
                    }
                }
                break;
        }
    }

    public void ctrlAltButton(VerifyEvent e) {
        switch (e.keyCode) {
            default:
                if (e.doit) {
                    if (textKeyManager != null) {
                        textKeyManager.key(e);
                    }
                }
                break;
        }
    }

    public void ctrlButton(VerifyEvent e) {

        // Looked up before the switch for every Ctrl key, and only 'r' and 'e' read it; it needs
        // view and connection info registered for the view's connection key.
        ConnectionModelHolder cache = WorkbenchManager.getInstance().getConnectionInfo(view.getConnectionKey()).getCache();

        switch (e.keyCode) {
            case 'b':
                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().toggleParamMarkComposite();
                }
                break;
            // Ctrl+Enter clears doit so no line break is inserted, and runs the statement only
            // when a tab is open. It then returns, which also skips the default forwarding.
            case SWT.CR:
            case SWT.KEYPAD_CR:
                e.doit = false;
                if (view != null && view.getCurrentTab() != null) {
                    view.executeStatement();
                }
                return;
            case (int) 'n':
                view.openNewTab();
                break;
            // Clears doit so the keystroke does not change the text, even when there is no tab to
            // undo.
            case (int) 'l':
                e.doit = false;
                if (view != null && view.getCurrentTab() != null) {
                    view.undo();
                }
                break;
            case (int) '[':
                view.setAutoFormat(true);
                break;
            case (int) ']':
                view.setAutoFormat(false);
                break;
            case (int) 's':
                view.saveTab(false, null);
                break;
            case (int) 'o':
                view.openSelectedFiles();
                break;
            case (int) 'h':
                e.doit = false;
                view.openParamDialog();
                break;
            // 'r' shows the history only when the connection's timer model is enabled, and 'e'
            // only when the tablespace model is enabled; otherwise the key does nothing.
            case (int) 'r':
                if (cache.getTimerModel().isEnabled()) {
                    view.showHistory();
                }
                break;
            case (int) 'e':
                if (cache.getTablespaceModel().isEnabled()) {
                    view.showHistory();
                }
                break;
            // Forwarded to textKeyManager.ctrlButton only while doit is true and a tab is open.
            default:
                if (e.doit) {
                    if (textKeyManager != null && view != null && view.getCurrentTab() != null) {
                        textKeyManager.ctrlButton(e);
                    }
                }
        }
    }

    @Override
    public void altButton(VerifyEvent e) {

        // The base handling runs first, so if it clears doit the default forwarding below is
        // skipped.
        super.altButton(e);

        switch (e.keyCode) {
            case (int) 'c':
                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().toggleBlockSelection();
                }
                break;
            // Both arrow cases clear doit before setting the current tab's split orientation: Down
            // passes false and Right passes true.
            case SWT.ARROW_DOWN:
                e.doit = false;

                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().setSplitOrientation(false);
                }

                break;
            case SWT.ARROW_RIGHT:
                e.doit = false;

                if (view != null && view.getCurrentTab() != null) {
                    view.getCurrentTab().setSplitOrientation(true);
                }
                break;
            default:
                // Alt+0..9 inserts a quick sentence into the current editor
                if (e.keyCode >= 48 && e.keyCode <= 57) {
                    // The quick-sentence lookup applies only when the current control is an
                    // SQLIteratorComposite2. When quickSentenceByKeyCode returns true, the break
                    // leaves the switch and the key is not forwarded.
                    Control c = view.getCurrentControl();
                    if (c instanceof SQLIteratorComposite2) {
                        SQLIteratorComposite2 iterator = (SQLIteratorComposite2) c;
                        SQLEditorComposite editor = iterator.getInputComposite();
                        if (editor instanceof SQLEditorComposite) {
                            if (((SQLEditorComposite) editor).quickSentenceByKeyCode(e.keyCode)) {
                                break;
                            }
                        }
                    }
                }

                // Reached for keys other than digits, and for digits that no quick sentence
                // handled.
                if (e.doit) {
                    if (textKeyManager != null) {
                        textKeyManager.altButton(e);
                    }
                }

        }
    }

    public void setView(SQLIteratorComposite view) {
        this.view = view;
    }

}
