/*
 * A JFace dialog collects new storage group, buffer pool, index buffer pool and CCSID values for
 * an existing database, previews the matching ALTER DATABASE statement, and runs the change
 * through an SqlAction that the caller supplies. The caller fills the dialog through its setters
 * before open(), because createDialogArea copies those values into the text fields. On OK,
 * buildParameterMap turns the field contents into a keyed map and hands it to the SqlAction. The
 * action is then dispatched on a background thread and reports back through an ISqlActionTarget
 * callback. The Preview button checks the same inputs, then shows buildAlterStatement's text in a
 * ResultDialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ResultDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The fields hold two kinds of state: the Text widgets, created in createInputFields and read back
 * by buildParameterMap and buildAlterStatement, and the initial values and collaborators that the
 * setters pass in before the dialog opens.
 */
public class AlterDatabaseDialog extends Dialog {

	/* widgets */
	private Text nameText				= null;
	private Text storageGroupText		= null;
	private Text bufferPoolText			= null;
	private Text indexBufferPoolText	= null;
	private Text ccsidText				= null;
	/* parameters */
	private String databaseName			= null;
	/**
	 * Together with databaseName, these are the initial values for the storage group, buffer pool
	 * and index buffer pool fields. Each one is passed to SWT's Text.setText, which rejects null,
	 * so each must be set to a non-null value before open().
	 */
	private String storageGroup			= null;
	private String bufferPool			= null;
	private String indexBufferPool		= null;
	/**
	 * When left null, the CCSID field is made read-only and stays empty, so no __CCSID__ entry can
	 * reach the parameter map.
	 */
	private String ccsid				= null;
	/**
	 * Must be set before OK is pressed, because buttonPressed gives it the parameter map and a
	 * result callback and then dispatches it.
	 */
	private SqlAction sqlAction			= null;
	/**
	 * Same object as this; buttonPressed uses it to get the dialog's shell as the parent of the
	 * error and preview dialogs.
	 */
	private AlterDatabaseDialog self 	= null;
	/**
	 * Optional. Only when it is an ObjectBrowserComposite is it told to run its go-button event
	 * after a successful alter.
	 */
	private Composite objectBrowser		= null;
	
	public AlterDatabaseDialog(Shell parentShell, int struct) {
		super(parentShell);
		self								= this;
	}
	
	protected Control createDialogArea(Composite parent){
		/***** PANEL ****/
		Composite panel		= (Composite) super.createDialogArea(parent);
		// Two columns: createHeaderLabels fills the left one with right-aligned captions and
		// createInputFields fills the right one with the fields. The two calls in
		// createDialogContents must keep that order, because grid cells fill left to right.
		GridLayout gl_panel				= new GridLayout(2, false);
		gl_panel.horizontalSpacing	= 0;
		gl_panel.verticalSpacing	= 0;
		gl_panel.marginTop			= 05;
		gl_panel.marginBottom		= 05;
		gl_panel.marginLeft			= 05;
		gl_panel.marginRight		= 05;
		gl_panel.marginHeight		= 00;
		gl_panel.marginWidth		= 00;
		panel.setLayout(gl_panel);
		createDialogContents(panel);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return panel;
	}
	
	private void createDialogContents(Composite panel){
		
		/* row labels */
		createHeaderLabels(panel);
		/* column input fields */
		createInputFields(panel);
		
	}
	
	/**
	 * Creates a Composite with the default settings applied.
	 * @param panel The parent composite
	 * @return the new composite
	 */
	private Composite createRowComposite(Composite panel){
		
		// Each row puts an input field and its info label side by side in a two-column grid with
		// no margins or spacing. The field therefore starts at the row's left edge, like the name
		// and CCSID fields that sit directly in the column.
		Composite composite		= new Composite(panel, SWT.NONE);
		GridLayout gl_inputPanel				= new GridLayout(2, false);
		gl_inputPanel.horizontalSpacing	= 0;
		gl_inputPanel.verticalSpacing	= 0;
		gl_inputPanel.marginTop			= 00;
		gl_inputPanel.marginBottom		= 00;
		gl_inputPanel.marginLeft		= 00;
		gl_inputPanel.marginRight		= 00;
		gl_inputPanel.marginHeight		= 00;
		gl_inputPanel.marginWidth		= 00;
		composite.setLayout(gl_inputPanel);
		composite.setLayoutData( new GridData(SWT.NONE, SWT.NONE, false, false));
				
		return composite;
		
	}
	
	/**
	 * Builds the right-hand column from top to bottom in the same order as the captions from
	 * createHeaderLabels: name, storage group, buffer pool, index buffer pool, CCSID. Each field
	 * gets a 100-pixel width hint and an 11-pixel top indent. For the three fields that sit in
	 * rows, the indent goes on the row composite instead.
	 */
	private void createInputFields(Composite panel){
		
		final int topIndent		= 11;
		final int labelWidth	= 100;
		
		Composite columnComposite	= new Composite(panel, SWT.NONE);
		GridLayout gl_columnComposite				= new GridLayout(1, true);
		gl_columnComposite.horizontalSpacing	= 0;
		gl_columnComposite.verticalSpacing		= 0;
		gl_columnComposite.marginTop			= 00;
		gl_columnComposite.marginBottom			= 00;
		gl_columnComposite.marginLeft			= 00;
		gl_columnComposite.marginRight			= 00;
		gl_columnComposite.marginHeight			= 00;
		gl_columnComposite.marginWidth			= 05;
		columnComposite.setLayout(gl_columnComposite);
		columnComposite.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/*
		 * PARAMETERS
		 */
		/* database name */
		nameText		= new Text(columnComposite, SWT.BORDER | SWT.READ_ONLY);
		// The name is shown but cannot be edited; buildParameterMap still reads it back as the
		// required __NAME__ entry.
		nameText.setEditable(false);
		nameText.setEnabled(true);
		GridData gd_txt_databaseName			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_txt_databaseName.widthHint			= labelWidth;
		gd_txt_databaseName.verticalIndent		= topIndent;	
		nameText.setLayoutData(gd_txt_databaseName);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		nameText.setText(databaseName);			
		/* storage group */
		Composite rowComposite1	= createRowComposite(columnComposite);
		GridData gd_rowComposite1		= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_rowComposite1.verticalIndent	= topIndent;
		rowComposite1.setLayoutData(gd_rowComposite1);
		/* input field */
		storageGroupText		= new Text(rowComposite1, SWT.SINGLE | SWT.BORDER);
		storageGroupText.setEditable(true);
		storageGroupText.setEnabled(true);
		GridData gd_txt_storageGroup			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_txt_storageGroup.widthHint			= labelWidth;
		storageGroupText.setLayoutData(gd_txt_storageGroup);
		ResourceFactory.applyFont(storageGroupText, "BASE_TEXT_FONT");
		storageGroupText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The storage group field takes keyboard focus when the dialog opens.
		storageGroupText.setFocus();
		storageGroupText.setText(storageGroup);
		/* info label */
		Label storageGroupLabel_ = new Label(rowComposite1 , SWT.NONE);
		storageGroupLabel_.setText("Storage Group(Optional)");
		GridData gd_storageGroupLabel			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_storageGroupLabel.horizontalIndent	= 05;
		gd_storageGroupLabel.verticalIndent		= 03;
		storageGroupLabel_.setLayoutData(gd_storageGroupLabel);
		ResourceFactory.applyFont(storageGroupLabel_, "BASE_TEXT_FONT");
		/* buffer pool name */
		Composite rowComposite2			= createRowComposite(columnComposite);
		GridData gd_rowComposite2		= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_rowComposite2.verticalIndent	= topIndent;
		rowComposite2.setLayoutData(gd_rowComposite2);
		/* input field */
		bufferPoolText		= new Text(rowComposite2, SWT.SINGLE | SWT.BORDER);
		bufferPoolText.setEditable(true);
		bufferPoolText.setEnabled(true);
		GridData gd_txt_bufferPool				= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_txt_bufferPool.widthHint				= labelWidth;
		bufferPoolText.setLayoutData(gd_txt_bufferPool);
		ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT");
		bufferPoolText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		bufferPoolText.setText(bufferPool);
		
		Label bufferPoolLabel_ = new Label(rowComposite2, SWT.NONE);
		bufferPoolLabel_.setText(Messages2.bufferPoolLabel + " : BP0-BP49, BP8K0-9, BP16K0-9, BP32K-BP32K9");
		GridData gd_bufferPoolLabel				= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_bufferPoolLabel.horizontalIndent		= 05;
		gd_bufferPoolLabel.verticalIndent		= 03;
		bufferPoolLabel_.setLayoutData(gd_bufferPoolLabel);
		ResourceFactory.applyFont(bufferPoolLabel_, "BASE_TEXT_FONT");
		/* index buffer pool */
		Composite rowComposite3			= createRowComposite(columnComposite);
		GridData gd_rowComposite3		= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_rowComposite3.verticalIndent	= topIndent;
		rowComposite3.setLayoutData(gd_rowComposite3);
		
		indexBufferPoolText		= new Text(rowComposite3, SWT.SINGLE | SWT.BORDER);
		indexBufferPoolText.setEditable(true);
		indexBufferPoolText.setEditable(true);
		GridData gd_indexBufferPoolText			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_indexBufferPoolText.widthHint		= labelWidth;
		indexBufferPoolText.setLayoutData(gd_indexBufferPoolText);
		ResourceFactory.applyFont(indexBufferPoolText, "BASE_TEXT_FONT");
		indexBufferPoolText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		indexBufferPoolText.setText(indexBufferPool);
		
		Label indexBufferPoolInfo		= new Label(rowComposite3, SWT.NONE);
		indexBufferPoolInfo.setText(Messages2.bufferPoolLabel + " : BP0, BP1, ... or BP49");
		GridData gd_indexBufferPoolInfo			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_indexBufferPoolInfo.horizontalIndent	= 05;
		gd_indexBufferPoolInfo.verticalIndent	= 03;
		indexBufferPoolInfo.setLayoutData(gd_indexBufferPoolInfo);
		ResourceFactory.applyFont(indexBufferPoolInfo, "BASE_TEXT_FONT");
		/* CCSID Info */
		ccsidText			= new Text(columnComposite, SWT.SINGLE | SWT.BORDER);
		ccsidText.setEditable(true);
		ccsidText.setEditable(true);
		GridData gd_ccsidText			= new GridData(GridData.BEGINNING,SWT.CENTER,true,false);
		gd_ccsidText.widthHint			= labelWidth;
		gd_ccsidText.verticalIndent		= topIndent;
		ccsidText.setLayoutData(gd_ccsidText);
		ResourceFactory.applyFont(ccsidText, "BASE_TEXT_FONT");
		ccsidText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		/* without a given CCSID the field stays read-only */
		if(ccsid==null){
			ccsidText.setEditable(false);
		} else { ccsidText.setText(ccsid); }
		
	}
	
	private void createHeaderLabels(Composite panel){
		
		// Caption indents are tuned by hand against the field column. The first two captions use
		// 15 pixels, the two buffer pool captions use 18 (their rows carry a 3-pixel-indented info
		// label), and CCSID uses 17.
		final int topIndent		= 15;
		
		Composite rowComposite	= new Composite(panel, SWT.NONE);
		GridLayout gl_rowComposite				= new GridLayout(1, true);
		gl_rowComposite.horizontalSpacing		= 0;
		gl_rowComposite.verticalSpacing			= 0;
		gl_rowComposite.marginTop				= 00;
		gl_rowComposite.marginBottom			= 00;
		gl_rowComposite.marginLeft				= 00;
		gl_rowComposite.marginRight				= 00;
		gl_rowComposite.marginHeight			= 00;
		gl_rowComposite.marginWidth				= 05;
		rowComposite.setLayout(gl_rowComposite);
		rowComposite.setLayoutData( new GridData(SWT.NONE, SWT.FILL, true, true));
		/* database name */
		Label label_databaseName		= new Label(rowComposite, SWT.NONE);
		GridData gd_databaseName		= new GridData(SWT.END , SWT.CENTER, true, false );
		label_databaseName.setText("Database");
		gd_databaseName.verticalIndent = topIndent;
		label_databaseName.setLayoutData(gd_databaseName);
		ResourceFactory.applyFont(label_databaseName, "BASE_HEADER_FONT");
		/* storage group */
		Label label_storageGroup			= new Label(rowComposite, SWT.NONE);
		label_storageGroup.setText("Storage Group");
		GridData gd_storageGroup		=new GridData(SWT.END, SWT.CENTER, true, false );
		gd_storageGroup.verticalIndent	= topIndent;
		label_storageGroup.setLayoutData(gd_storageGroup);
		ResourceFactory.applyFont(label_storageGroup, "BASE_HEADER_FONT");
		/* BufferPool */
		Label label_storeName		= new Label(rowComposite, SWT.NONE);
		label_storeName.setText("BufferPool");
		GridData gd_storeName		= new GridData(SWT.END, SWT.CENTER, true, false);
		gd_storeName.verticalIndent = topIndent + 03;
		label_storeName.setLayoutData(gd_storeName);
		ResourceFactory.applyFont(label_storeName, "BASE_HEADER_FONT");
		/* Index BufferPool */
		Label label_Index		= new Label(rowComposite, SWT.NONE);
		label_Index.setText("Index BufferPool");
		GridData gd_Index		= new GridData(SWT.END, SWT.CENTER, true, false);
		gd_Index.verticalIndent	= topIndent + 03;
		label_Index.setLayoutData(gd_Index);
		ResourceFactory.applyFont(label_Index, "BASE_HEADER_FONT");
		/* CCSID */
		Label label_ccsid		= new Label(rowComposite, SWT.NONE);
		label_ccsid.setText("CCSID");
		GridData gd_ccsid			= new GridData(SWT.END, SWT.CENTER, true, false);
		gd_ccsid.verticalIndent	= topIndent + 02;
		label_ccsid.setLayoutData(gd_ccsid);
		ResourceFactory.applyFont(label_ccsid, "BASE_HEADER_FONT");
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
	    // Preview reuses OPEN_ID, which JFace's Dialog.buttonPressed does not handle itself, so
	    // only the branch in buttonPressed below reacts to it.
	    createButton(parent, IDialogConstants.OPEN_ID, Messages2.preview, true);
	    createButton(parent, IDialogConstants.OK_ID, Messages2.ok, true);
	    createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false);

	    ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only sets the return code and does not close the dialog. The dialog therefore stays open
	 * after OK while the alter runs in the background, and the outcome arrives as a message box.
	 */
	protected void okPressed(){
		setReturnCode(0);
	}
	
	protected void buttonPressed(int buttonId){
		// OK checks the input, attaches the map and callback to sqlAction, then dispatches it. If
		// the check fails, the message is shown and the method returns early, which skips
		// super.buttonPressed.
		if(buttonId == IDialogConstants.OK_ID){
			HashMap parameterMap				=	null;
			try{
				parameterMap			= buildParameterMap();
			}catch(Exception e){
				MessageDialog.openError( self.getShell(), Messages2.errorTitle, e.getMessage());
				return;
			}
			
			// Set on every OK press from the current field contents.
			sqlAction.setParameterMap(parameterMap);
			sqlAction.setTarget(new ISqlActionTarget(){
				// Called with the action's outcome, and anything other than an IResult is ignored.
				// Message boxes are parented to the display's active shell as it is at call time,
				// not to this dialog's shell.
				public void receive(ISqlAction sqlAction, Object data) {
					if(data!=null && data instanceof IResult){
						IResult result			= (IResult)data;
						if(result.isException()){
							Exception exception			= result.getException();
							MessageDialog.openError(Display.getDefault().getActiveShell() , Messages2.sqlErrorTitle, Messages2.sqlErrorMessage, exception);
						}else{
							MessageDialog.openInformation(Display.getDefault().getActiveShell() , Messages2.errorTitle, Messages2.successMessage);
							if(objectBrowser instanceof ObjectBrowserComposite){
								((ObjectBrowserComposite)objectBrowser).eventProcessGoButton();
							}
						}
					}
				}
			});
			
			try{
				// Runs the action asynchronously under the given task name. A dispatch failure is
				// only printed to the console; the user sees no message.
				ThreadDispatcher.async(sqlAction, "Altering Database");
			} catch (Exception e){
				e.printStackTrace();
			}
			
			
		} 
		else if (buttonId == IDialogConstants.OPEN_ID){
			
			// Preview runs the same check as OK, so a statement with no optional value is never
			// previewed. The map it builds is discarded, and the statement is rebuilt from the
			// fields.
			try{
				buildParameterMap();
			}catch(Exception e){
				MessageDialog.openError( self.getShell(), Messages2.errorTitle, e.getMessage());
				return;
			}
			
			String sqlStatement	= buildAlterStatement();
			ResultDialog d	= new ResultDialog(	self.getShell(), SWT.MAX | SWT.RESIZE);
			d.setTitle(Messages2.preview);
			d.setInitialSize(400, 300);
			d.setExtraText(SQLRealigner.realign(sqlStatement));
		    d.setBlockOnOpen(true);
		    d.open();
			
		    
		}
		// For OK this calls the okPressed override above, and for Cancel JFace's cancelPressed
		// closes the dialog. Preview has no base handling.
		super.buttonPressed(buttonId);
	}
	
	private String buildAlterStatement(){
		
		// Builds the preview text from the widgets: the trimmed name, then STOGROUP, BUFFERPOOL
		// and INDEXBP clauses, in that order, only for non-empty fields. For example, name DB1 and
		// buffer pool bp1 give ALTER DATABASE DB1 BUFFERPOOL bp1. The text keeps the user's case,
		// unlike the upper-cased parameter map.
		StringBuffer sb	= new StringBuffer();
		/* header */
		sb.append("ALTER DATABASE ");
		/* required parameter */
		sb.append(nameText.getText().trim());
		/* optional parameter - storage group */
		if(storageGroupText!=null && !storageGroupText.getText().equalsIgnoreCase("")){
			sb.append(" STOGROUP ");
			sb.append(storageGroupText.getText().trim());
		}
		/* optional parameter - buffer pool */
		if(bufferPoolText!=null && !bufferPoolText.getText().equalsIgnoreCase("")){
			sb.append(" BUFFERPOOL ");
			sb.append(bufferPoolText.getText().trim());
		}
		/* optional parameter - index buffer pool */
		if(indexBufferPoolText!=null && !indexBufferPoolText.getText().equalsIgnoreCase("")){
			sb.append(" INDEXBP ");
			sb.append(indexBufferPoolText.getText().trim());
		}
		
		System.out.println(sb.toString());
		
		return sb.toString();
	}
	
	/**
	 * Assembles a HashMap object holding all user inputs.
	 * 
	 * @return parameter HashMap used by the SqlAction
	 * @throws Exception if no optional parameter was entered
	 */
	private HashMap buildParameterMap()throws Exception{
		
		// __NAME__ is always put first, so a size of 1 at the end means every optional field was
		// blank. Each optional value is upper-cased and trimmed, so ' bp8k1 ' becomes BP8K1. Blank
		// or whitespace-only fields add no key.
		HashMap parameterMap		= new HashMap();
		/* required parameter */
		parameterMap.put("__NAME__", nameText.getText().trim());
		/* optional parameter */
		if(storageGroupText.getText().trim()!=null && !storageGroupText.getText().trim().equalsIgnoreCase("")){
			parameterMap.put("__STOGROUP__", storageGroupText.getText().toUpperCase().trim());
		}
		/* optional parameter */
		if(bufferPoolText.getText().trim()!=null && !bufferPoolText.getText().trim().equalsIgnoreCase("")){
			parameterMap.put("__BUFFERPOOL__", bufferPoolText.getText().toUpperCase().trim());
		}
		/* optional parameter */
		if(indexBufferPoolText.getText().trim()!=null && !indexBufferPoolText.getText().trim().equalsIgnoreCase("")){
			parameterMap.put("__INDEXBPI__", indexBufferPoolText.getText().toUpperCase().trim());
		}
		/* optional parameter */
		if(ccsidText.getText().trim()!=null && !ccsidText.getText().trim().equalsIgnoreCase("")){
			parameterMap.put("__CCSID__", ccsidText.getText().toUpperCase().trim());
		}
		
		// The missing-parameters message ends up in the error dialog that buttonPressed shows from
		// the exception's text.
		if(parameterMap.size()==1){
			throw new Exception(Messages2.missingParameters);
		}else{
			return parameterMap;
		}
		
	}
	
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText(Messages2.dialogTitle);
		// The 570 by 250 size serves both as the minimum shell size and as the size used to centre
		// the dialog on its parent.
		final Point initSize = new Point(570,250);
		newShell.setMinimumSize(initSize);
		
		// Code for centering the dialog (well almost)
	    Point parentLocation = newShell.getParent().getLocation();
	    Point parentSize = newShell.getParent().getSize();
	    // Centres a 570x250 box on the parent, whatever size the dialog ends up with. For example,
	    // a parent at (100, 50) sized 1000x600 gives x = 100 + 500 - 285 = 315 and y = 50 + 300 -
	    // 125 = 225.
	    newShell.setLocation(parentLocation.x + (parentSize.x/2) - (initSize.x/2), parentLocation.y + (parentSize.y/2) - (initSize.y/2));
	}
	
	/*
	 * === setters ===
	 */
	public void setSqlAction(SqlAction sqlAction){
		this.sqlAction	= sqlAction;
	}
	
	/**
	 * The value setters must run before open(), since createInputFields copies them into the
	 * fields only once, while the dialog area is built. Later calls change no visible field, and
	 * the name must be non-null because it is written into the read-only name field.
	 */
	public void setDatabaseName(String databaseName){
		this.databaseName	= databaseName;
	}
	
	public void setStorageGroup(String storageGroup){
		this.storageGroup	= storageGroup;
	}
	
	public void setBufferPool(String bufferPool){
		this.bufferPool	= bufferPool;
	}

	public void setIndexBufferPool(String indexBufferPool){
		this.indexBufferPool	= indexBufferPool;
	}
	
	public void setCcsid(String ccsid){
		this.ccsid		= ccsid;
	}
	
	public void setObjectBrowser(Composite objectBrowser){
		this.objectBrowser	= objectBrowser;
	}
	
}
