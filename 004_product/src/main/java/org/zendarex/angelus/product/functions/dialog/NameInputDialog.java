/*
 * Asks for a single name in a modal dialog and hands it back through getName once the dialog
 * closes. The OK button starts disabled, because JFace builds the button bar after the dialog
 * area. The text field's modify listener then re-enables it on each edit, unless the current text
 * is one of the reserved names. Pressing OK rejects a name beginning with "*" and keeps the dialog
 * open, while any other non-empty text becomes the stored name. setName and setReservedNames must
 * be called before open to pre-fill the field and to take part in the check.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.util.List;

import org.zendarex.angelus.product.Messages2;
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

/**
 * 다이얼로그에 이름을 입력시 사용
 * 
 *
 */
public class NameInputDialog extends Dialog
{
    private Text nameText;
    
    /**
     * 값
     */
    private String name = null;
    
    private List<String> reservedNames;

    
    public NameInputDialog(Shell parentShell)
    {
        super(parentShell);
        this.setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages2.nameInputTitle);
        
        // 쉘의 위치/크기등을 지정한다.
        Point size = new Point(350, 150);
        
        newShell.setSize(size);
        
        // Centres the fixed 350x150 shell on the parent. For a parent at (100,100) sized 800x600,
        // the dialog lands at (100+400-175, 100+300-75) = (325,325).
        Point parentLoc = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();
        
        newShell.setLocation(
        		parentLoc.x + (parentSize.x/2 - size.x/2)
        		, parentLoc.y + (parentSize.y/2 - size.y/2)
        		);    
    }

	
    @Override
    protected Control createDialogArea(Composite parent)
    {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		Composite panel = null;
		Label label = null;

		
		GridLayout glDialogArea = null;
		GridLayout gl_panel = null;
		GridData gdLabel = null;
		
		glDialogArea = (GridLayout)composite.getLayout();
		glDialogArea.numColumns = 1;
		glDialogArea.verticalSpacing = 2;
		glDialogArea.makeColumnsEqualWidth = false;
		
		label = new Label(composite, SWT.NONE);
		label.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, true) );
		label.setText(Messages2.nameInputMessage);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		panel = new Composite(composite,SWT.NONE);
		gl_panel = new GridLayout(2,false);
		gl_panel.horizontalSpacing = 0;
		gl_panel.marginBottom = 0;
		gl_panel.marginHeight = 0;
		gl_panel.marginLeft = 0;
		gl_panel.marginRight = 0;
		gl_panel.marginTop = 0;
		gl_panel.marginWidth = 0;
		gl_panel.verticalSpacing = 0;
		panel.setLayout(gl_panel);
		panel.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
		
		label = new Label(panel, SWT.NONE);
		label.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, true, false) );
		label.setText(Messages2.nameLabel);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		nameText = new Text(panel,SWT.BORDER);
		gdLabel = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gdLabel.horizontalIndent = 15;
		gdLabel.widthHint = 250;
		nameText.setLayoutData(gdLabel);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		
		// A preset name fills the field fully selected, so typing replaces it. This setText runs
		// before the listener is added, so the OK button stays disabled until the user edits the
		// text.
		if (name != null)
		{
			nameText.setText(name);
			nameText.setSelection(0,name.length());
		}
		
		nameText.addModifyListener(
				new ModifyListener(){
					public void modifyText(ModifyEvent e)
					{
						// With no reserved list, every edit enables OK. Otherwise the exact,
						// case-sensitive text is looked up, so "abc" blocks only "abc", and
						// clearing the field still enables OK unless "" is in the list.
						if (reservedNames == null)
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						else
						{
							String text = nameText.getText();
							if (!reservedNames.contains(text))
								getButton(IDialogConstants.OK_ID).setEnabled(true);
							else
								getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					}
				
				}
		);
		
		return composite;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
    	super.createButtonsForButtonBar(parent);    	
    	// Runs after createDialogArea, so OK is off when the dialog first shows, including when a
    	// name was preset.
    	getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
    
    
    
	@Override
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
		case IDialogConstants.OK_ID:
			// This local shadows the field, which is written through this.name below. An empty
			// field skips the checks and closes with OK, leaving the earlier name, or null, in
			// place.
			String name = nameText.getText();
			if (name != null && name.length()>0)
			{
				if (name.startsWith("*"))
				{
					MessageDialog.openInformation(
							getShell()
							,Messages2.informationTitle
							,Messages2.invalidNameMessage);
					
					return;
				}
				
				if (this.name == null || !name.equals(this.name))
					this.name = name;
			}
		}

		// Reached for Cancel and for an accepted OK; JFace then sets the return code and closes
		// the dialog.
		super.buttonPressed(buttonId);
	}
    
    public void setName(String name)
    {
    	this.name = name;
    }

	/**
	 * @return 입력된 이름을 반환한다.
	 */
	public String getName()
	{
		return name;
	}

	public List getReservedNames()
	{
		return reservedNames;
	}

	/**
	 * 허용하지 않는 이름들의 목록
	 * 
	 * @param reservedNames
	 */
	@SuppressWarnings("unchecked")
	public void setReservedNames(List reservedNames)
	{
		this.reservedNames = reservedNames;
	}
	

    
}
