/*
 * Maps key presses in one SQL input editor directly onto its SQLIteratorComposite2, with no
 * current-tab lookup. Commands that reach beyond the editor (adding a tab, opening or saving a
 * file, showing the SQL history dialog) are fired as property-change events named
 * PROP_SQLITERATOR_ADD_TAB, PROP_SQLITERATOR_OPEN_FILE, PROP_SQLITERATOR_SAVE_FILE and
 * PROP_SQLITERATOR_SQLHISTORY_DIALOG, so the listeners on the view decide what happens. Closing a
 * tab and exporting go through the view's getConfig(). setView must run before any key arrives,
 * because no case checks view for null.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite2;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.VerifyEvent;

public class SqlIteratorInputKeyListener extends StyledTextKeyListener {

    private SQLIteratorComposite2 view = null;

    @Override
    public void key(VerifyEvent e) {

        switch (e.keyCode) {
            case SWT.F2: {
                view.getConfig().closeTab((CTabItem) null);
                break;
            }
            case (int) SWT.INSERT: {
                view.toggleOverwriteMode();
                break;
            }
            case (int) SWT.F1: {
                view.openObjectBrowser();
                break;
            }

            case SWT.F5: {
                view.executeSql();
                break;
            }

            case SWT.F9:
                // Passes the inverse of the current bottom-pane state, so with the pane shown
                // toggleSplitWeights(false) is called.
                view.toggleSplitWeights(!view.isBottomPaneShown());
                break;
            default:
                break;
        }
        // The base listener runs for every key, after the switch.
        super.key(e);
    }

    public void ctrlButton(VerifyEvent e) {

        switch (e.keyCode) {
            case SWT.CR:
            case SWT.KEYPAD_CR:
                // Clears doit so Ctrl+Enter runs the SQL without inserting a line break.
                e.doit = false;
                view.executeSql();
                break;
            // '[' passes true and ']' passes false when moving the caret to the paired bracket.
            case (int) '[':
                view.moveCaretToPairedBracket(true);
                break;
            case (int) ']':
                view.moveCaretToPairedBracket(false);
                break;
            case (int) 'h':
                // Old and new values are null; only the property name tells the receiving listener
                // what to do.
                view.firePropertyChange("PROP_SQLITERATOR_SQLHISTORY_DIALOG", null, null);
                break;
            case (int) 'b':
                view.toggleParamMarkComposite();
                break;
            case (int) 'l':
                view.formatSql();
                break;
            case (int) 'n':
                view.firePropertyChange("PROP_SQLITERATOR_ADD_TAB", null, null);
                break;
            case (int) 'o':
                view.firePropertyChange("PROP_SQLITERATOR_OPEN_FILE", null, null);
                break;
            case (int) 's':
                view.firePropertyChange("PROP_SQLITERATOR_SAVE_FILE", null, null);
                break;
            default:
                if (e.doit) {
                    if (textKeyManager != null) {
                        textKeyManager.ctrlButton(e);
                    }
                }
        }
    }

    @Override
    public void altButton(VerifyEvent e) {

        super.altButton(e);

        switch (e.keyCode) {
            case (int) 'c':
                // Toggles block selection by reading the current setting and passing its inverse.
                view.setBlockSelectionMode(!view.getSettings().isBlockSelection());
                break;
            // These arrow cases leave doit unchanged, so the key event is not cancelled here.
            case SWT.ARROW_DOWN:
                view.setSplitOrientation(false);
                break;
            case SWT.ARROW_RIGHT:
                view.setSplitOrientation(true);
                break;
            default:
                // Alt+0..9 inserts a quick sentence
                if (e.keyCode >= 48 && e.keyCode <= 57) {
                    // When handleQuickSentenceKey returns true the switch ends; otherwise the
                    // digit goes on to the textKeyManager forwarding below.
                    if (view.handleQuickSentenceKey(e.keyCode)) break;
                }
                if (e.doit) {
                    if (textKeyManager != null) {
                        textKeyManager.altButton(e);
                    }
                }

        }
    }

    public void shiftButton(VerifyEvent e) {
    }

    public void ctrlShiftButton(VerifyEvent e) {

        // Ctrl+Shift keys not listed here are ignored and are not passed to textKeyManager.
        switch (e.keyCode) {
            case '[':
            case ']':
                view.selectTextInBracketArea();
                break;
            case 'l':
                view.toLowerCaseSelection();
                break;
            case 'u':
                view.toUpperCaseSelection();
                break;
            case 's':
                view.getConfig().exportToFile();
                break;
            case 'o':
                view.toggleSQLOutline();
                break;

            default:
                break;
        }
    }

    public void ctrlAltButton(VerifyEvent e) {

        switch (e.keyCode) {
            default:
                break;
        }
    }

    public void setView(SQLIteratorComposite2 view) {
        this.view = view;
    }

}
