/*
 * Modal dialog that asks for a new tab or file name. It pre-fills the name from setTitle and keeps
 * OK disabled until the typed name differs from every entry in the exist-title list. Callers must
 * set the title and the list before open, because the text field is filled and checked only while
 * the dialog area is built and edited. On OK, a name starting with "*" is rejected and the dialog
 * stays open. Otherwise a non-empty name replaces the title, which the caller reads back with
 * getTitle after the dialog closes.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameDialog extends Dialog
{
    private Text text;
    private List<String> existTitleList;
    private String title = null;

    public RenameDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.TITLE | SWT.PRIMARY_MODAL);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(NLS_Constants.LABEL_RENAME);

        // Fixed 350 by 150 size, centered on the parent: with the parent at (100, 100) and 800 by
        // 600 in size, x = 100 + 400 - 175 = 325 and y = 100 + 300 - 75 = 325.
        Point size = new Point(350, 150);
        newShell.setSize(size);

        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();
        int x, y;
        int panelWidth = size.x;
        int panelHeight = size.y;
        x = parentPoint.x + (parentSize.x/2) - (panelWidth/2);
        y = parentPoint.y + (parentSize.y/2) - (panelHeight/2);
        newShell.setLocation( x, y );
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);

        // Reuses the GridLayout that the base dialog area already has, so this cast depends on
        // that layout type.
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 2;
        layout.makeColumnsEqualWidth = false;

        Label label = new Label(composite, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
        label.setLayoutData(gridData);
        label.setText(NLS_Constants.TEXT_InputTabNameORFileName);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        Composite subComposite_1 = new Composite(composite, SWT.NONE);
        layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        subComposite_1.setLayout(layout);

        gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
        subComposite_1.setLayoutData(gridData);


        label = new Label(subComposite_1, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        label.setText(NLS_Constants.LABEL_NAME);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        text = new Text(subComposite_1, SWT.BORDER);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        gridData.horizontalIndent = 15;
        gridData.widthHint = 250;
        text.setLayoutData(gridData);
        ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
        // Selecting the whole preset name lets typing replace it at once; the listener is added
        // afterwards, so this preset does not enable OK.
        if (title != null) {
            text.setText(title);
            text.setSelection(0, title.length());
        }
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                // Without a list, any edit enables OK, even clearing the field; with a list, the
                // check is an exact, case-sensitive match against its entries.
                if ( existTitleList == null ) {
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                } else {
                    String newTitle = text.getText();
                    if(!existTitleList.contains(newTitle)) {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                    } else {
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                    }
                }
            }
        });

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);

        // Buttons are built after the dialog area, so OK starts disabled and only an edit in the
        // text field can enable it.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    protected void buttonPressed(int buttonId)
    {
        switch(buttonId) {
            case IDialogConstants.OK_ID :
                String renameTitle = text.getText();
                // An empty name skips the update, and the dialog still closes as OK with the title
                // unchanged.
                if(renameTitle != null && renameTitle.length() > 0) {
                    // Returning before super.buttonPressed keeps the dialog open after the
                    // message.
                    if(renameTitle.startsWith("*")) {
                        MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CAN_NOT_USE_TITLE);
                        return;
                    }

                    // The net effect is that the title becomes the typed name.
                    if ( title == null || (title != null && !renameTitle.equals(title)) ) {
                        title = renameTitle;
                    }
                }
                break;
        }

        super.buttonPressed(buttonId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * After Cancel this still returns the preset name, so callers should check the dialog's return
     * code.
     */
    public String getTitle() {
        return title;
    }

    public List getExistTitleList() {
        return existTitleList;
    }
    /**
     * Entries are compared with contains against the typed text, so they should be strings.
     */
    public void setExistTitleList(List existTitleList) {
        this.existTitleList = existTitleList;
    }
}
