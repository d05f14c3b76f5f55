/*
 * Dialog for adding or removing volumes of a storage group, which also shows the group's current
 * volumes. createDialogArea builds a two-column grid, with header labels on the left and fields on
 * the right. The fields are filled from sqlAction's __NAME__ parameter and from currentVolumes, so
 * all three setters must run before open. On OK, buttonPressed picks one or two SQL ids from the
 * non-empty fields, puts a fresh parameter map on sqlAction and dispatches it with
 * ThreadDispatcher.async; on success its target dispatches volumeQueryAction, whose target
 * rewrites resultText. Show SQL builds the same ALTER statements as text in buildAlterSql.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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

public class AlterStorageGroupDialog extends Dialog {
	private Text nameText = null;
	private Text addVolumesText = null ;
	private Text removeVolumesText = null ;
	private Text resultText = null ;
	
	/**
	 * Text for the read-only volume list; it must be non-null before open, because
	 * createVolumeFields passes it straight to Text.setText, which rejects null.
	 */
	private String currentVolumes = null ;
	
	/**
	 * Declared as SqlAction, but buttonPressed casts it to AlterAction on OK, so the caller must
	 * supply an AlterAction.
	 */
	private SqlAction sqlAction = null ;	
	/**
	 * Holds this dialog so anonymous targets and error dialogs can reach its shell.
	 */
	private AlterStorageGroupDialog dialog = null ;
	
	/**
	 * Re-run after a successful ALTER; each of its rows must be a LinkedHashMap with a VOLID
	 * entry.
	 */
	private IBatisSqlAction volumeQueryAction = null ;
	
	
	/**
	 * The style argument is accepted but not used; the parent shell is the only value passed on.
	 */
	public AlterStorageGroupDialog(Shell parentShell,  int style) {
		super(parentShell);
		this.dialog = this ;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// create content holder composite
		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns: createHeaderLabels fills the left cell and createVolumeFields fills the
		// right one, in that order.
		GridLayout layout = new GridLayout(2, false) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  5 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  0 ;
		layout.marginWidth  =  0 ;	
		container.setLayout(layout) ;
		
		createFields(container) ;
		
		ResourceFactory.applyThemeCompositeColor(parent) ;
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT") ;

		return container ;
	}

	private void createFields(Composite container) {
		// Line #0 : Labels
		createHeaderLabels(container) ;
		
		// Line #1 : Edit Boxes and Labels	
		createVolumeFields(container) ;
	}
	
	/**
	 * Each field's verticalIndent is tuned against the matching label's indent in
	 * createHeaderLabels, so changing one side shifts the rows out of line.
	 */
	private void createVolumeFields(Composite container) {
		int marginTop = 11;
		// A width base rather than a margin: the name box gets 240 / 3 = 80 pixels, the two volume
		// boxes 240 + 20 = 260 and the result box 240.
		int marginLeft = 240 ;
		Composite editComposite = new Composite(container, SWT.NONE) ;
		final GridLayout layout = new GridLayout(1, true) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  0 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  5 ;
		layout.marginWidth  =  5 ;		
		editComposite.setLayout(layout) ;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1) ;
		editComposite.setLayoutData(data) ;
		
		
		// STOGROUP
		nameText = new Text(editComposite,  SWT.BORDER | SWT.READ_ONLY) ;
		nameText.setEditable(false) ;
		nameText.setEnabled(true);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false) ;
		data.widthHint = marginLeft / 3 ;
		data.verticalIndent = 7 + 0;
		nameText.setLayoutData(data);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT") ;
		nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Reads the storage group name from the parameter map that came with sqlAction, so
		// setSqlAction must be called before the dialog opens.
		nameText.setText((String)this.sqlAction.getParameterMap().get("__NAME__")) ;
		
		// ADD VOLUMES
		addVolumesText = new Text(editComposite,  SWT.SINGLE | SWT.BORDER) ;
		addVolumesText.setEditable(true);
		addVolumesText.setEnabled(true);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false) ;
		data.widthHint = marginLeft + 20 ;
		data.verticalIndent = marginTop - 2;
		addVolumesText.setLayoutData(data);
		ResourceFactory.applyFont(addVolumesText, "BASE_TEXT_FONT") ;
		addVolumesText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Focus starts in the add box, the first field the user can edit.
		addVolumesText.setFocus();
			
		// REMOVE VOLUMES
		removeVolumesText = new Text(editComposite,  SWT.SINGLE | SWT.BORDER) ;
		removeVolumesText.setEditable(true);
		removeVolumesText.setEnabled(true);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false) ;
		data.widthHint = marginLeft + 20 ;
		data.verticalIndent = marginTop - 1;
		removeVolumesText.setLayoutData(data);
		ResourceFactory.applyFont(removeVolumesText, "BASE_TEXT_FONT") ;
		removeVolumesText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));		
		
		Label label2 = new Label(editComposite, SWT.NONE) ;		
		// Tells the user that volume ids are separated by commas; the text is placed inside the
		// parentheses of the ALTER statement as typed, only upper-cased and trimmed.
		label2.setText( Messages2.volumeSeparatorLabel + " : , ") ;
		data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false) ;
		data.verticalIndent = marginTop - 5	;
		label2.setLayoutData(data);
		ResourceFactory.applyFont(label2, "BASE_TEXT_FONT") ;		
		
		// RESULTS VOLUMES
		resultText = new Text(editComposite,  SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER ) ;
		resultText.setEditable(true);
		resultText.setEditable(false);
		data = new GridData(SWT.FILL, SWT.CENTER, false, true ) ;
		data.widthHint = marginLeft + 0 ;
		data.heightHint = 134 ;
		data.verticalIndent = 18;
		resultText.setLayoutData(data);
		resultText.setText(this.currentVolumes) ;
		ResourceFactory.applyFont(resultText, "BASE_TEXT_FONT") ;
		resultText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}
	
	private void createHeaderLabels(Composite container) {
		Composite labelComposite = new Composite(container, SWT.NONE) ;
		GridLayout layout = new GridLayout(1, true) ;
		layout.horizontalSpacing = 0 ;
		layout.verticalSpacing = 0 ;
		layout.marginTop =  0 ;
		layout.marginBottom =  5 ;
		layout.marginLeft =  5 ;
		layout.marginRight =  5 ;
		layout.marginHeight =  5 ;
		layout.marginWidth  =  5 ;		
		labelComposite.setLayout(layout) ;
		GridData data = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1) ;
		labelComposite.setLayoutData(data) ;
		
		// STOGROUP
		Label label = new Label(labelComposite, SWT.NONE) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		label.setText( "STOGROUP" ) ;
		data.verticalIndent = 10;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;
		
		// ADD VOLUMES
		label = new Label(labelComposite, SWT.NONE) ;
		label.setText( "ADD VOLUMNS" ) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		data.verticalIndent = 15;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;
		
		// REMOVE VOLUMES
		label = new Label(labelComposite, SWT.NONE) ;
		label.setText( "REMOVE VOLUMNS" ) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		data.verticalIndent = 15 + 2;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;
		
		// Current Volumes
		label = new Label(labelComposite, SWT.NONE) ;
		label.setText( "Current Volumes" ) ;
		data = new GridData(SWT.END, SWT.CENTER, true, false);
		// The larger indent of 15 + 25 lines this label up with resultText, which sits 18 pixels
		// below the separator hint.
		data.verticalIndent = 15 + 25;
		label.setLayoutData(data);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT") ;		
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Show SQL gets OPEN_ID, which buttonPressed handles itself.
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.showSql, true) ;
		createButton(parent, IDialogConstants.OK_ID, Messages2.ok, true) ;
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false) ;
		
		ResourceFactory.applyThemeCompositeColor(parent) ;		
	}

	/**
	 * Only records the return code and does not close, so after OK the dialog stays open and the
	 * re-query below can refresh resultText.
	 */
	@Override
	protected void okPressed() {
		setReturnCode(OK) ;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK is the Window constant 0, which equals IDialogConstants.OK_ID.
		if( buttonId == OK ) {			
			List sqlIDList = new ArrayList() ;
			if( addVolumesText != null && !addVolumesText.getText().equalsIgnoreCase(""))
				sqlIDList.add("ZOS.catalog.object.StorageGroupAlterAddVol") ;
			if( removeVolumesText != null && !removeVolumesText.getText().equalsIgnoreCase(""))
				sqlIDList.add("ZOS.catalog.object.StorageGroupAlterRemoveVol") ;
			
			
			// Neither field has text, so nothing is dispatched; the early return also skips
			// super.buttonPressed.
			if( sqlIDList.size() == 0 ) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.information, Messages2.noInputMessage) ;
				return ;
			}

			( (AlterAction) this.sqlAction).setSqlIDList(sqlIDList) ;
			

			HashMap beforeParamMap = null ;
			try {
				beforeParamMap = buildParameterMap() ;
			} catch( Exception ee ) {
				MessageDialog.openError(this.dialog.getShell(), Messages2.information, ee.getMessage()) ;
				return ;
			}
			// Replaces the map that supplied __NAME__; the new map keeps __NAME__ from nameText.
			this.sqlAction.setParameterMap(beforeParamMap) ;

			this.sqlAction.setTarget(new ISqlActionTarget() {

				public void receive(final ISqlAction sqlAction, Object object) {
					// Ignores any callback that carries no IResult.
					if( object == null || !(object instanceof IResult))
						return ;

					final IResult result = (IResult) object;	
					if( result.isException() ) {

						Exception exception = result.getException() ;

						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages2.error, Messages2.executionFailedMessage, exception) ;

						return ;

					} else {
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.information,  
								Messages2.executionSucceededMessage) ;

						// re-query
						volumeQueryAction.setTarget(new ISqlActionTarget() {

							public void receive(final ISqlAction sqlAction, Object object) {
								if( object == null || !(object instanceof IResult))
									return ;

								final IResult result = (IResult) object;	
								if( result.isException() ) {

									Exception exception = result.getException() ;

									MessageDialog.openError(Display.getDefault().getActiveShell(),
											Messages2.error, exception.getMessage(), exception) ;

									return ;

								}

								if( result.isNull()) {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.information, Messages2.noDataMessage) ;
									return ;
								}

								// Joins the VOLID values with ", ". A line break is added whenever
								// the buffer length modulo 45 exceeds 35. With 6-character ids
								// each entry adds 8 characters: lengths 8, 16, 24, 32, then 40
								// gives 40 % 45 = 40 > 35 and a break, making 42. Later entries
								// give 50 % 45 = 5 up to 82 % 45 = 37, which breaks again, so the
								// wrap comes about every five entries.
								List volumes = (List) result.getData() ;
								StringBuffer strbuf = new StringBuffer() ;
								for(Iterator itr = volumes.iterator(); itr.hasNext(); ) {
									strbuf.append( ((LinkedHashMap)itr.next()).get("VOLID"));
									if(itr.hasNext())
										strbuf.append(", ");
									if( strbuf.length() % 45  > 35 )
										strbuf.append("\r\n") ;													
								}
																			
								resultText.setText(strbuf.toString()) ;	
							}

						});

						// requery
						try {
							// Exceptions from dispatching the re-query are only printed; the
							// success message has already been shown.
							ThreadDispatcher.async(volumeQueryAction, "Altering StorageGroup");
						} catch(Exception ex ){
							ex.printStackTrace() ;
						}						
					}
				}
			});


			try {
				// Dispatch failures are printed only; the user sees no message for them.
				ThreadDispatcher.async(this.sqlAction, "Altering StorageGroup");
			} catch(Exception e ){
				e.printStackTrace() ;
			}

		} else if (buttonId == IDialogConstants.OPEN_ID ) {
			// Show SQL needs at least one non-empty field; otherwise an information message is
			// shown instead.
			if( (addVolumesText != null && !addVolumesText.getText().equalsIgnoreCase("")) || 
				(	removeVolumesText != null && !removeVolumesText.getText().equalsIgnoreCase(""))) {
				
				String sql = buildAlterSql() ;

				final DdlSaveDialog saveDialog = new DdlSaveDialog(this.dialog.getShell(), SWT.MAX | SWT.RESIZE ) ;
				saveDialog.setDialogTitle(Messages2.showSql) ;
				saveDialog.setDialogSize(400, 300) ;
				
				// The generated text holds up to two statements, each ending in ';', which is
				// passed to the realigner as the separator.
				saveDialog.setDdl(SQLRealigner.realign(sql, ";")) ;
				saveDialog.setBlockOnOpen(true) ;
				saveDialog.open() ;
			} else {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.information, Messages2.noInputMessage) ;
			}
				
			
		}
		
		// For OK this reaches okPressed, for CANCEL_ID it cancels, and for OPEN_ID the base class
		// takes no action.
		super.buttonPressed(buttonId);	
	}
	
	/**
	 * Emits one ALTER statement per non-empty field, ADD first. For name "SG1", add "v1,v2" and
	 * remove "v3" the result is "ALTER STOGROUP SG1 ADD VOLUMES (V1,V2);ALTER STOGROUP SG1 REMOVE
	 * VOLUMES (V3);".
	 */
	private String buildAlterSql() {
		StringBuffer sql = new StringBuffer() ;
		
		if( addVolumesText != null && !addVolumesText.getText().equalsIgnoreCase("")) {
			sql.append("ALTER STOGROUP ") ;
			sql.append(this.nameText.getText().trim()) ;
			sql.append(" ADD VOLUMES (") ;
			sql.append(this.addVolumesText.getText().toUpperCase().trim()) ;
			sql.append(");") ;
		}
		if( removeVolumesText != null && !removeVolumesText.getText().equalsIgnoreCase("")) {
			sql.append("ALTER STOGROUP ") ;
			sql.append(this.nameText.getText().trim()) ;
			sql.append(" REMOVE VOLUMES (") ;
			sql.append(this.removeVolumesText.getText().toUpperCase().trim()) ;
			sql.append(");") ;
		}
		System.out.println(sql.toString()) ;
		return sql.toString() ;
	}

	
	/**
	 * Keys match the SQL ids chosen in buttonPressed. Volume lists are upper-cased and trimmed,
	 * and an empty field leaves its key out.
	 */
	private HashMap buildParameterMap() throws Exception {
		HashMap paramMap = new HashMap() ;

		paramMap.put("__NAME__",		this.nameText.getText().trim()) ;
		
		if( addVolumesText.getText().trim() != null && !addVolumesText.getText().trim().equalsIgnoreCase(""))
			paramMap.put("__ADD_VOLS__",		this.addVolumesText.getText().toUpperCase().trim()) ;
		if( removeVolumesText.getText().trim() != null && !removeVolumesText.getText().trim().equalsIgnoreCase(""))
			paramMap.put("__REMOVE_VOLS__",		this.removeVolumesText.getText().toUpperCase().trim()) ;

		return paramMap ;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
        shell.setText(Messages2.alterStorageGroupTitle);
        Point dialogSize = new Point( 450, 370 ) ;

        shell.setMinimumSize(dialogSize.x, dialogSize.y);
        Point parentLocation = shell.getParent().getLocation();
        Point parentSize = shell.getParent().getSize();

        // Centers the dialog over the parent. With the parent at (100,100) and size 1000x800 the
        // dialog goes to x = 100 + (500 - 225) = 375 and y = 100 + (400 - 185) = 315. A parent
        // smaller than 450x370 shifts it left or up.
        shell.setLocation(parentLocation.x + (parentSize.x / 2 - dialogSize.x / 2),
        					parentLocation.y + (parentSize.y / 2 - dialogSize.y / 2));		
	}
	
	public void setCurrentVolumes(String volumes) {
		this.currentVolumes = volumes ;
	}

	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction ;
	}

	public void setVolumeQueryAction(IBatisSqlAction sqlAction1) {
		this.volumeQueryAction = sqlAction1 ;
	}
}
