/*
 * Extends the SQL dialog with a button, id 10, that sends the edited SQL to the SQL Workspace and
 * then closes with OK. That button is shown only when a connection key is set and
 * showWorkspaceButton is still true at open. Saving writes only the editor text, without the extra
 * text, and remembers the chosen folder for the next save.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * 작업공간으로 보내기등의 버튼을 추가로 부여한다.
 * 
 *
 */
public class SqlSaveDialog extends SqlEditorDialog
{
	/**
	 * Shadows the base class's private key. The setConnectionKey override below stores the key
	 * only here, so the base field read by runObjectQuery stays unset.
	 */
	private String connectionKey = null;
	private boolean showWorkspaceButton = true;	// SQL Workspace 버튼생성여부
	
	public SqlSaveDialog(Shell parentShell)
	{
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
		// Only this constructor turns on syntax highlighting; the constructor that takes a style
		// leaves it off.
		setSyntaxHighlighting(true);
	}

	public SqlSaveDialog(Shell parentShell, int style)
	{
		super(parentShell);
		setShellStyle(style);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		Button button = null;
		
		// Read when the button bar is built at open, so the key and the flag must be set
		// beforehand.
		if (this.connectionKey != null && showWorkspaceButton)
		{
			button = createButton( parent, 10, Messages2.gotoSqlWorkspaceLabel, true);
			button.setImage(WorkbenchManager.getInstance().loadImage( "icons/angelus/major/SQLWorkspace_16.png"));
		}

		button = createButton(parent, 11, Messages2.saveLabel, true);	
		button.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Save.png"));

		button = createButton(parent, IDialogConstants.OK_ID, Messages2.applyLabel, true);
		button.setImage(PluginInstance.getInstance().getImage("icons/columnFilter/Apply.png"));
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
		case 10:
			// Without a key the press does nothing and the dialog stays open. With a key, the SQL
			// is sent first and the dialog then closes with the OK return code.
			if (this.connectionKey != null)
			{
          		sendToSqlWorkspace();
        		super.buttonPressed(IDialogConstants.OK_ID);
			}
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * SQL을 파일로 저장하고, 저장한 디렉토리를 기억한다.
	 */
	@Override
	protected void saveToFile()
	{
		// save 메뉴 처리
		FileDialog fileSelect = new FileDialog(this.getShell(), SWT.SAVE);
		fileSelect.setText("save");
		fileSelect.setFilterExtensions(new String[] {"*.txt","*.sql","*.*"});
		fileSelect.setFileName(super.getTitle());

		// Offers first the folder stored after the last successful save here; when none is stored,
		// the root is used.
		String dirPath = WorkbenchManager.getInstance().getFilePath("SQLFilePath");
		if (dirPath != null)
			fileSelect.setFilterPath(dirPath);
		else
			fileSelect.setFilterPath("/");

		String fileName = fileSelect.open();
		if (fileName == null) return;

		File file = new File(fileName);

		FileOutputStream foe = null;
		try
		{
			foe = new FileOutputStream(file);
			// Writes the live editor text in the platform default charset.
			// A failure here shows the error dialog.
			foe.write( super.getSqlText(true).getBytes());
			foe.flush();

			// Stored only after the write and flush succeed, so a failed save leaves the
			// remembered folder unchanged.
			WorkbenchManager.getInstance().putFilePath("SQLFilePath", file.getParent());

		}
		catch (Exception e1)
		{
			MessageDialog.openError(getShell(), Messages2.saveErrorTitle, Messages2.saveErrorMessage);
		}
		finally
		{
			if (foe != null)	try{foe.close();}catch(Exception e){}
		}
	}		

    


	/**
	 * 편집기의 SQL을 SQL Workspace로 보낸다.
	 */
	private void sendToSqlWorkspace()
	{
	    String sqlText = super.getSqlText(true);
	    
	    GotoSQLWorkspaceAction sqlAction = new GotoSQLWorkspaceAction();
	    sqlAction.setSqlText( sqlText);
	    sqlAction.setConnectionKey(this.connectionKey);
	    
	    // The action is queued on the display thread and runs after this method returns, using the
	    // SQL text captured above.
	    WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(sqlAction);
	}


	public String getConnectionKey()
	{
		return connectionKey;
	}

	/**
	 * 실행을 위한 커넥션키를 설정한다.
	 */
	@Override
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}

	public void setShowWorkspaceButton(boolean showWorkspaceButton)
	{
		this.showWorkspaceButton = showWorkspaceButton;
	}
	
}
