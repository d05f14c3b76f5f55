/*
 * A JFace dialog that collects a storage group name, a volume list and a VCAT name, and turns them
 * into a CREATE STOGROUP statement. Button 11 validates the three fields and shows the generated
 * SQL in a DdlSaveDialog. OK validates the same fields, hands them as a parameter map to the
 * injected SqlAction and runs it asynchronously; a callback reports success or failure and, on
 * success, notifies the browser composite. setSqlAction must be called before OK is pressed,
 * because buttonPressed dereferences sqlAction without a check.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateStorageGroupDialog extends Dialog {
	
	// Members
	private Text nameText = null;
	private Text volumesText = null;
	private Text vcatText = null;
	private SqlAction sqlAction = null;
	/**
	 * Holds this instance so the anonymous ISqlActionTarget and the error paths can reach the
	 * dialog's shell.
	 */
	private CreateStorageGroupDialog dialog = null;
	/**
	 * Optional; it is only acted on when it is an ObjectBrowserComposite, after a successful
	 * create.
	 */
	private Composite browserComposite = null;
	

	public CreateStorageGroupDialog(Shell parentShell, int privileges) {
		super(parentShell);
		dialog = this;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 5;
		gl.marginBottom = 5;
		gl.marginLeft = 5;
		gl.marginRight = 5;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		// Composite/Layout zuweisen
		area.setLayout(gl);
		
		// The input area is built before theme colour and font are applied, so the parent's new
		// children exist when those calls run.
		this.createInputArea(area);
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return area;
	}
	
	
	private void createInputArea(Composite area) {
		Composite inputarea = new Composite(area, SWT.NONE);
		inputarea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the header labels on the left and the input fields with their hints on the
		// right.
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 5;
		gl.marginBottom = 5;
		gl.marginLeft = 5;
		gl.marginRight = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		// Composite/Layout zuweisen
		inputarea.setLayout(gl);
		
		createHeaderLabels(inputarea);
		createFieldsArea(inputarea);
	}
	
	
	private void createFieldsArea(Composite area) {
		// The fields' vertical indents are matched by the label indents in createHeaderLabels, so
		// each header lines up beside its field.
		final int verticalIndent = 10;
		final int inputFieldsWidth = 120;
		Composite fieldsarea = new Composite(area, SWT.NONE);
		GridLayout gl1 = new GridLayout(1, true);
		gl1.horizontalSpacing = 0;
		gl1.verticalSpacing = 0;
		gl1.marginTop = 0;
		gl1.marginBottom = 0;
		gl1.marginLeft = 0;
		gl1.marginRight = 0;
		gl1.marginHeight = 0;
		gl1.marginWidth = 0;
		fieldsarea.setLayout(gl1);
		fieldsarea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		nameText = new Text(fieldsarea, SWT.BORDER | SWT.SINGLE);
		nameText.setEditable(true);
		GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd2.widthHint = inputFieldsWidth;
		gd2.verticalIndent = 0;
		nameText.setLayoutData(gd2);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		
		volumesText = new Text(fieldsarea, SWT.BORDER | SWT.SINGLE);
		volumesText.setEditable(true);
		GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		// The volume list needs more room than a single name, so this field is 250 pixels wide
		// against 120 for the other two.
		gd3.widthHint = inputFieldsWidth + 130;
		gd3.verticalIndent = verticalIndent;
		volumesText.setLayoutData(gd3);
		ResourceFactory.applyFont(volumesText, "BASE_TEXT_FONT");
		
		Label textlabel = new Label(fieldsarea, SWT.NONE);
		textlabel.setText(Messages2.volumesHint);
		GridData gd4 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd4.verticalIndent = 5;
		textlabel.setLayoutData(gd4);
		ResourceFactory.applyFont(textlabel, "BASE_TEXT_FONT");
		
		Label volumesLabel = new Label(fieldsarea, SWT.NONE);
		volumesLabel.setText(Messages2.volumesHintFormat);
		volumesLabel.setLayoutData(gd4);
		ResourceFactory.applyFont(volumesLabel, "BASE_TEXT_FONT");
		
		Label volumesLabel1 = new Label(fieldsarea, SWT.NONE);
		volumesLabel1.setText("    VOLID");
		volumesLabel1.setLayoutData(gd4);
		ResourceFactory.applyFont(volumesLabel1, "BASE_TEXT_FONT");
		
		Label volumesLabel2 = new Label(fieldsarea, SWT.NONE);
		volumesLabel2.setText("    VOLID1, VOLID2, ...");
		volumesLabel2.setLayoutData(gd4);
		ResourceFactory.applyFont(volumesLabel2, "BASE_TEXT_FONT");
		
		vcatText = new Text(fieldsarea, SWT.BORDER | SWT.SINGLE);
		vcatText.setEditable(true);
		GridData gd5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gd5.widthHint = inputFieldsWidth;
		// The extra 10 pixels push the VCAT field below the four hint labels above it.
		gd5.verticalIndent = verticalIndent + 10;
		vcatText.setLayoutData(gd5);
		ResourceFactory.applyFont(vcatText, "BASE_TEXT_FONT");
	}	
	
	
	private void createHeaderLabels(Composite area) {
		// Each header label's indent is tuned to sit level with its field on the right, so
		// changing field sizes or hint text means adjusting these numbers too.
		final int labelIndentior = 15;
		// Composite für Label-Widgets erstellen
		Composite labelarea = new Composite(area, SWT.NONE);
		GridLayout gl1 = new GridLayout(1, true);
		gl1.horizontalSpacing = 0;
		gl1.verticalSpacing = 0;
		gl1.marginTop = 0;
		gl1.marginBottom = 0;
		gl1.marginLeft = 0;
		gl1.marginRight = 0;
		gl1.marginHeight = 0;
		gl1.marginWidth = 0;
		// Composite/Layout zuweisen
		labelarea.setLayout(gl1);
		labelarea.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, true));
		
		Label privilegeLabel = new Label(labelarea, SWT.NONE);
		GridData privilegeLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		privilegeLabelData.verticalIndent = 3;
		privilegeLabel.setText("STOGROUP");
		privilegeLabel.setLayoutData(privilegeLabelData);
		ResourceFactory.applyFont(privilegeLabel, "BASE_HEADER_FONT");
		
		Label objectnameLabel = new Label(labelarea, SWT.NONE);
		objectnameLabel.setText("VOLUMES");
		GridData objectnameLabelData = new GridData(SWT.END, SWT.CENTER, true, false);
		// 15 + 2 = 17 pixels down, which brings VOLUMES level with the volumes field after its
		// 10-pixel indent.
		objectnameLabelData.verticalIndent = labelIndentior + 2;
		objectnameLabel.setLayoutData(objectnameLabelData);
		ResourceFactory.applyFont(objectnameLabel, "BASE_HEADER_FONT");
		
		Label granteeLabel = new Label(labelarea, SWT.NONE);
		granteeLabel.setText("VCAT");
		GridData granteeLabelData = new GridData(SWT.END, SWT.CENTER, true, false);
		// 15 + 78 = 93 pixels, which skips the height of the four hint labels so VCAT lands beside
		// the VCAT field.
		granteeLabelData.verticalIndent = labelIndentior + 78;
		granteeLabel.setLayoutData(granteeLabelData);
		ResourceFactory.applyFont(granteeLabel, "BASE_HEADER_FONT");
	}
	

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button 11 zeigt das generierte SQL-Statement an
		createButton(parent, 11, Messages2.showSqlLabel, true);
		// JFace gives the default-button role to the last button created with true, so OK, not
		// button 11, ends up as the default.
		createButton(parent, IDialogConstants.OK_ID, Messages2.okButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonLabel, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	
	@Override
	protected void okPressed() {
		// Overridden to set only the return code. super.buttonPressed calls this for OK, so the
		// dialog stays open after OK and the user can see the asynchronous result.
		setReturnCode(IDialogConstants.OK_ID);
	}
    

	@Override
	protected void buttonPressed(int buttonId) {
		// OK path: validate, attach the parameters and a result callback to sqlAction, then
		// dispatch it; nothing is executed when validation fails.
		if(buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				// The message is the one thrown by collectParameters, and that field already has
				// focus.
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			sqlAction.setParameterMap(parameterMap);
			sqlAction.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object sqlResult) {
					// A null result or one that is not an IResult is ignored, so no message
					// appears.
					if((sqlResult != null) && (sqlResult instanceof IResult)) {
						IResult result = (IResult) sqlResult;
						if(result.isException()) {
							Exception ex = result.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.createStorageGroupFailed, ex);
						} else {
							MessageDialog.openInformation(dialog.getShell(), Messages2.messageTitle, Messages2.createStorageGroupSucceeded);
							// Only after success does the browser get its go-button event, which
							// lets it pick up the new storage group.
							if(browserComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) browserComposite).eventProcessGoButton();
							}
						}
					}
				}
			});
			try {
				// A dispatch failure is only printed to the error stream; the user sees no message
				// for it.
				ThreadDispatcher.async(sqlAction, "CreateStorageGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(buttonId == 11) {
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			String sql = buildSql(parameterMap);
			DdlSaveDialog saveDialog = new DdlSaveDialog(dialog.getShell(), SWT.MAX | SWT.RESIZE);
			saveDialog.setDialogTitle(Messages2.showSqlLabel);
			saveDialog.setDialogSize(400, 300);
			saveDialog.setDdlText(SQLRealigner.realign(sql));
			saveDialog.setBlockOnOpen(true);
			saveDialog.open();
		}
		// For CANCEL this closes the dialog through cancelPressed, and for OK it calls the
		// okPressed override above; id 11 has no effect in the base class.
		super.buttonPressed(buttonId);
	}
	
	
	/**
	 * The statement comes straight from the text widgets, upper-cased and trimmed. For example,
	 * name " sg1 ", volumes "vol1, vol2" and VCAT "cat" give CREATE STOGROUP SG1 VOLUMES (VOL1,
	 * VOL2) VCAT CAT. Callers run collectParameters first, so no empty field reaches this point.
	 */
	private String buildSql(HashMap parameterMap) {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("CREATE STOGROUP ");
		sqlBuffer.append(nameText.getText().toUpperCase().trim());
		sqlBuffer.append(" VOLUMES (");
		sqlBuffer.append(volumesText.getText().toUpperCase().trim());
		sqlBuffer.append(") VCAT ");
		sqlBuffer.append(vcatText.getText().toUpperCase().trim());
		return sqlBuffer.toString();
	}
	
	
	/**
	 * The checks run in the order name, volumes, VCAT. The first blank field, including one
	 * holding only spaces, gets focus and ends the method with its message, so later fields are
	 * not checked. Valid values are stored trimmed and upper-cased under __NAME__, __VOLUMES__ and
	 * __VCAT__ for setParameterMap.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap parameterMap = new HashMap();
		
		// Name-, Volumes- und VCAT-Feld muessen ausgefuellt sein, damit das SQL-Statement generiert werden kann
		if((nameText.getText() == null) || (nameText.getText().trim().length() < 1)) {
			nameText.setFocus();
			throw new Exception(Messages2.nameMissing);
		} else {
			parameterMap.put("__NAME__", nameText.getText().trim().toUpperCase());
		}
		
		if((volumesText.getText() == null) || (volumesText.getText().trim().length() < 1)) {
			volumesText.setFocus();
			throw new Exception(Messages2.volumesMissing);
		} else {
			parameterMap.put("__VOLUMES__", volumesText.getText().trim().toUpperCase());
		}
		
		if((vcatText.getText() == null) || (vcatText.getText().trim().length() < 1)) {
			vcatText.setFocus();
			throw new Exception(Messages2.vcatMissing);
		} else {
			parameterMap.put("__VCAT__", vcatText.getText().trim().toUpperCase());
		}	
		
		return parameterMap;
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Text der Titelleiste einstellen
		newShell.setText(Messages2.createStorageGroupTitle);
		// Mindestgroesse des Dialogs einstellen
		Point pt = new Point(450, 260);
		newShell.setMinimumSize(pt);
		// Position des Dialogs einstellen
		Point parentPos = newShell.getParent().getLocation();
		Point parentSiz = newShell.getParent().getSize();
		// Centres a 450 by 260 box on the parent. A parent at (100, 50) with size 1000 by 800
		// gives x = 100 + 500 − 225 = 375 and y = 50 + 400 − 130 = 320.
		newShell.setLocation(
			parentPos.x + (
				(parentSiz.x / 2) - (pt.x / 2)
			),
			parentPos.y + (
				(parentSiz.y / 2) - (pt.y / 2)
			)
		);	
	}


	/**
	 * Must be called before the user presses OK, since buttonPressed uses this action directly.
	 */
	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}


	public void setBrowserComposite(Composite browserComposite) {
		this.browserComposite = browserComposite;
	}

}
