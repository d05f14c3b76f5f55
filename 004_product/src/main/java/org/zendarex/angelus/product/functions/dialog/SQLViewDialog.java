/*
 * Shows SQL text with Edit, Save and OK buttons. Edit appears only when a connection key is set
 * and the flag allows it. It sends the text to the SQL workspace through GotoSQLWorkspaceAction
 * and then closes the dialog as OK. saveSQL writes the text to a chosen file and remembers its
 * folder under the "SQLFilePath" key for the next save. The connection key and the button flag
 * must be set before open, since the buttons are built then.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/** SQL viewer */
public class SQLViewDialog extends ShowTextDialog
{
    /** SQL 이 실행될 Connection 에 대한 key */
    private String connectionKey = null;

    /** 'Edit' button 표시 여부 */
    private boolean isShowExplainButton = true;

    
    public SQLViewDialog(Shell parentShell)
    {
        super(parentShell);
        // This constructor turns SQL syntax on; the constructor that takes a style does not.
        setShellStyle(SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
        setSqlSyntax(true);
    }

    /**
     * Constructor<br>
     * @param parentShell Dialog가 디스플레이될 shell 화면<br>
     * @param style Dialog가 가질 style<br>
     */
    public SQLViewDialog(Shell parentShell, int style)
    {
        super(parentShell);
        // The given style fully replaces the default one, and SQL syntax is left as the base
        // dialog sets it.
        setShellStyle(style);
    }
    
    /**
     * Edit, Save, OK 버튼을 만듬<br>
     * @param parent 버튼을 붙일 parent 컨포넌트
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        if(connectionKey != null) {
            if(isShowExplainButton) {
                // Edit uses id 10 and Save uses id 11; buttonPressed handles 10 itself and passes
                // 11 and every other id to the parent.
                Button editButton = createButton(parent, 10, NLS_Constants.LABEL_EDIT, true);
                editButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLWorkspace_16.png"));
            }
        }

        Button saveButton = createButton(parent, 11, NLS_Constants.LABEL_SAVE, true);
        saveButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Save.png"));
        Button okButton = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
        okButton.setImage(org.zendarex.develop.plugin.PluginInstance.getInstance().getImage("icons/columnFilter/Apply.png"));

        ResourceFactory.applyThemeCompositeColor(parent);
    }

    /*
     * Edit 버튼은 SQL Workspace로 이동 후 Dialog Close, 나머지는 상위 처리
     */
    protected void buttonPressed(int buttonId)
    {
        switch(buttonId) {
            // Without a connection key, Edit does nothing and the dialog stays open.
            case 10:
                if(connectionKey != null) {
                    gotoSQLWorkspace();
                    // Closes through the OK path after the workspace action is queued.
                    super.buttonPressed(IDialogConstants.OK_ID);
                }
                break;
            default:
                super.buttonPressed(buttonId);
                break;
        }
    }

    protected void saveSQL()
    {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setText("save");
        String[] filterExt = { "*.txt", "*.sql", "*.*" };
        fileDialog.setFilterExtensions(filterExt);
        // Suggests the dialog title as the file name and offers the last used folder, or the root
        // when none is stored.
        fileDialog.setFileName(super.getTitle());
        String defaultPath = PluginInstance.getInstance().getFilePath("SQLFilePath");
        if(defaultPath != null) {
            fileDialog.setFilterPath(defaultPath);
        } else {
            fileDialog.setFilterPath("/");
        }
        String selected = fileDialog.open();
        // Cancelling the file chooser returns null, and nothing is written.
        if(selected == null) return;

        File file = new File(selected);
        FileOutputStream foStream = null;
        try {
            foStream = new FileOutputStream(file);
            // Overwrites any existing file, and the bytes use the platform default charset.
            foStream.write(super.getTextString().getBytes());
            foStream.flush();
            // The folder is remembered only after a successful write.
            PluginInstance.getInstance().putFilePath("SQLFilePath", file.getParent());
        } catch (Exception e) {
            MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Save_File);
        } finally {
            if(foStream != null) {
                try {
                    // Close errors are ignored, so the stream is closed on both paths without a
                    // second message.
                    foStream.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    private void gotoSQLWorkspace()
    {
        String sqlStmt = super.getTextString(true);

        GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
        action.setSqlText(sqlStmt);
        action.setConnectionKey(connectionKey);

        // Posted with asyncExec on the workbench display, so the switch to the workspace happens
        // after the current button event finishes.
        PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
    }

    public String getConnectionKey()
    {
        return connectionKey;
    }

    @Override
    public void setConnectionKey(String connectionKey)
    {
        this.connectionKey = connectionKey;
    }

    public void setShowExplainButton(boolean isShowExplainButton)
    {
        this.isShowExplainButton = isShowExplainButton;
    }
    
}
