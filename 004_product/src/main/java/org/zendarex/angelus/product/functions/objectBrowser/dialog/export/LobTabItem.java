/*
 * Tab that collects where exported LOB data is written and where it is later downloaded to. An
 * editable group holds the remote LOB path and file name. A read-only group shows a local path and
 * file name that only the FTP button's dialog can fill, and that dialog's OK also stores the FTP
 * connection kept in ftpAction. describe turns the two remote fields into the LOB clause of the
 * export command, and the getters hand trimmed field values to the export dialog for saving and
 * for the download step.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.export;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.ftp.FtpDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class LobTabItem extends CTabItem {

	/** LOBファイルパスエリア. */
	private Text lobPathText = null ;
    /** LOBファイル名エリア. */
	private Text lobFileNameText = null;

	/** ダウンロード先ローカルパスエリア. */
	private Text lobSizeText = null;
	/** ダウンロード先ローカルファイル名エリア. */
	private Text lobDescText = null;

	/** ファイルダウンロード接続情報. **/
	private  FTP_Action      ftpAction      = null;

	/**
	 * コンストラクタ. 
	 * 
	 * @param parent
	 * @param style
	 */
	public LobTabItem(CTabFolder parent, int style) {
		super(parent, style);
		setText("LOB");
		setToolTipText("LOB");
		// The content composite is a child of the folder rather than the item, and setControl at
		// the end attaches it to this tab.
		Composite aComposite = new Composite(parent, SWT.NONE);
		GridLayout aLayout = new GridLayout(1,false);
		aLayout.verticalSpacing = 5;
		aLayout.marginTop = 5;
		aLayout.marginHeight = 5;
		aLayout.marginWidth = 5;
		aComposite.setLayout(aLayout);
		aComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		/** LOBファイルパス入力グループの生成. **/
		createLocationGroup(aComposite);
		/** ローカルファイル表示グループの生成. **/
		createInfoGroup(aComposite);
		
		setControl(aComposite);
	}

	/**
	 * LOBファイルパス入力グループの生成.
	 * @param parent
	 */
	private void createLocationGroup(Composite parent) {

        Group localGroup= new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setText(Messages2.lobFileGroupLabel);
		/** Layoutの生成. **/
		GridLayout layout = new GridLayout(2, false);
		localGroup.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		localGroup.setLayoutData(data);
		
        /* LOBファイルパスのラベル */
		final CLabel lob = new CLabel(localGroup, SWT.SHADOW_NONE);
		lob.setText("LOB File Path ");
		ResourceFactory.applyFont(lob, "BASE_TEXT_FONT");
		
		/** LOBPATHエリア Layoutの生成. **/
		Composite areaLayoutcontainer = new Composite(localGroup, SWT.NONE);
		GridLayout areaLayout = new GridLayout(2, false);
		areaLayout.marginWidth =0;
		areaLayout.marginHeight=0;
		areaLayoutcontainer.setLayout(areaLayout);
        data = new GridData(GridData.FILL_BOTH);
		areaLayoutcontainer.setLayoutData(data);
            
		/** LOBPATHエリアの生成. **/
		lobPathText = new Text(areaLayoutcontainer, SWT.SINGLE|SWT.BORDER);
		ResourceFactory.applyFont(lobPathText, "BASE_TEXT_FONT");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		lobPathText.setLayoutData(data);
        lobPathText.setFocus();
		/** <br>FTPボタンの生成. */ 
		final Button ftpButton = new Button(areaLayoutcontainer, SWT.NONE);
		data = new GridData(SWT.END, SWT.NONE, false, false);

		ftpButton.setLayoutData(data);
		ftpButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png"));
		ftpButton.setToolTipText(Messages2.ftpButtonToolTip);
		// The listener reads lobFileNameText and the local fields at click time, so it works even
		// though those widgets are created after it is registered.
		ftpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FtpDialog dialog = new FtpDialog (lobPathText.getShell());
				dialog.setDisplayFolderOnly(false);
				dialog.setRemotePath(lobPathText.getText());
				dialog.setRemoteFileName(lobFileNameText.getText());
				// The local directory starts from the path last saved under LocalFtpFilePath, and
				// the local file name defaults to the current remote file name.
				String localDir = WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath");

				dialog.setLocalPath(localDir);
				dialog.setLocalFileName(lobFileNameText.getText());
				// Only OK copies the dialog's four values back and replaces ftpAction; Cancel
				// leaves the fields and the connection unchanged, and ftpAction stays null until
				// the first OK.
				if(dialog.open() == Dialog.OK){
					lobPathText.setText(dialog.getRemotePath());
					lobFileNameText.setText(dialog.getRemoteFileName());

					lobSizeText.setText(dialog.getLocalPath());
					lobDescText.setText(dialog.getLocalFileName());

					ftpAction = dialog.getFtpAction();
					// Saves the chosen local folder so the next click on this button starts there.
					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalPath());
				}
			}
		});
		
        /* LOBファイル名のラベル */
		final CLabel desc = new CLabel(localGroup, SWT.SHADOW_NONE);
		desc.setText("LOB FileName ");
		ResourceFactory.applyFont(desc, "BASE_TEXT_FONT");
		/** LOBFileNameエリアの生成. **/
		lobFileNameText = new Text(localGroup, SWT.SINGLE|SWT.BORDER);
		ResourceFactory.applyFont(lobFileNameText, "BASE_TEXT_FONT");
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		lobFileNameText.setLayoutData(data);

	}

	/**
	 * ローカルファイル表示グループの生成.
	 * @param parent
	 */
	private void createInfoGroup(Composite parent) {
        Group localGroup= new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
        ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setText(Messages2.localFileGroupLabel);
		/** Layoutの生成. **/
		GridLayout layout = new GridLayout(2, false);
		localGroup.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		localGroup.setLayoutData(data);
		
        /* ローカルパスのラベル */
		final CLabel lso = new CLabel(localGroup, SWT.SHADOW_NONE);
		lso.setText(Messages2.localPathLabel + " ");
		ResourceFactory.applyFont(lso, "BASE_TEXT_FONT");
		/** ローカルパスエリアの生成. **/
		lobSizeText = new Text(localGroup, SWT.SINGLE|SWT.BORDER);
		ResourceFactory.applyFont(lobSizeText, "BASE_TEXT_FONT");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		lobSizeText.setLayoutData(data);
        // Disabled and read-only, so the local target changes only through the FTP dialog.
        lobSizeText.setEnabled(false);
        lobSizeText.setEditable(false);

        /* ローカルファイル名のラベル */
		CLabel lsdesc = new CLabel(localGroup, SWT.SHADOW_NONE);
		lsdesc.setText(Messages2.localFileNameLabel + " ");
		ResourceFactory.applyFont(lsdesc, "BASE_TEXT_FONT");
		/** ローカルファイル名エリアの生成. **/
		lobDescText = new Text(localGroup, SWT.SHADOW_IN|SWT.BORDER);
		ResourceFactory.applyFont(lobDescText, "BASE_TEXT_FONT");
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		lobDescText.setLayoutData(data);
        lobDescText.setEnabled(false);
        lobDescText.setEditable(false);

	}
	/**
	 * 接続キーを受け取る. このタブでは使用しない.
	 *
	 */
	public void setConnectionKey(String aKey){
	}
	
	/**
	 * LOBEntryパスを戻す.
	 * @return
	 */
	public String getLobPath(){
		// Same trimmed value as getLobPathText; this one is what the export dialog saves as the
		// LOB path.
		return lobPathText.getText().trim();
	}

	
	/**
	 * LOB指定部を出力する.
	 */
	public String describe(){
		StringBuffer buffer = new StringBuffer() ;
		/** LOBのパスを出力する. **/
		if( !lobPathText.getText().trim().isEmpty() ){
			buffer.append("LOBS TO ");
			buffer.append(lobPathText.getText());
			buffer.append(" ");
        }
		/** LOBのファイル名を出力する. **/
		if( !lobFileNameText.getText().trim().isEmpty() ){
			buffer.append("LOBFILE ");
			buffer.append(lobFileNameText.getText());
			buffer.append(" "); 
        }
		return     buffer.toString();
    }
	
	/** LOBのパスを戻す. **/
	public String getLobPathText(){
		return lobPathText.getText().trim();
	}
	/** LOBのファイル名を戻す. **/
	public String getLobFileName(){
		return lobFileNameText.getText().trim();
	}
	/** ローカルパスを戻す. **/
	public String getLobSize(){
		// Returns the local path field, which the export dialog passes as the download's
		// localPath; a blank value means no LOB download starts.
		return lobSizeText.getText().trim();
	}
	/** ローカルファイル名を戻す. **/
	public String getLobDescription(){
		// Local file name for the download target; a blank value also stops the LOB download from
		// starting.
		return lobDescText.getText().trim();
	}

	/**
	 * FTP接続情報を戻す.<br>
	 * @return
	 */
	public  FTP_Action   getFtpAction(){
		
		// Null until an FTP dialog has been confirmed with OK.
		return ftpAction;
	}

}
