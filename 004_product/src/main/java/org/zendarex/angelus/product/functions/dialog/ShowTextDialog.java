/*
 * Shows a main text in the upper viewer of a vertical sash and an optional sub text in the lower
 * one, with Save and OK buttons and an F1 lookup of the word at the caret. Callers set the text,
 * sub text, title, image, size, connection key and flags through setters before open():
 * configureShell and createDialogArea read those fields once, while building the widgets, and
 * later setter calls leave the widgets as they are. Save writes the stored strings, not what the
 * user edited in the viewers. F1 splits the caret word into schema and name and runs an
 * ObjectGeneralDelegator through ThreadDispatcher; its result is passed to an ObjectGeneralDialog.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectGeneralDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ShowTextDialog extends Dialog implements VerifyKeyListener {
	private SashForm parentSash = null;
	
	protected InputTextViewer sourceViewer;

	protected StyledText styledText;

	protected InputTextViewer subSourceViewer;
	
	private Button realignBT;
	
	private StyledText subStyledText;
	
	private SashForm sash;

	private String textString;
	
	private String subTextString;

	/**
	 * Read once by configureShell for the shell caption and reused by saveSQL as the suggested
	 * file name.
	 */
	private String title = NLS_Constants.DIALOG_Dialog;

	private Image image = null;

	/**
	 * Serves three purposes: the shell's minimum size, the size used to centre it on the parent,
	 * and the value getInitialSize returns.
	 */
	private Point initSize = new Point(500, 300);

	private String connectionKey = null;
	
	/**
	 * Read only in createDialogArea, so it must be set before open() for the SQL Format checkbox
	 * to appear.
	 */
	private boolean showRealignSQLBT = false;

	private boolean isSqlSyntax = false;

	public ShowTextDialog(Shell parentShell) {
		super(parentShell);
		// The default style is primary-modal, maximizable and resizable; the second constructor
		// takes the caller's style unchanged.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	public ShowTextDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);

		// The user can't shrink the shell below initSize.
		newShell.setMinimumSize(initSize);
		if (image != null)
			newShell.setImage(image);
		// Centres the shell on the parent using initSize. Example: parent at (100,50) with size
		// 1000x600 and initSize 500x300 gives x = 100 + (500 - 250) = 350 and y = 50 + (300 - 150)
		// = 200.
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			int newLocationX = parentPoint.x
					+ (parentSize.x / 2 - initSize.x / 2);
			int newLocationY = parentPoint.y
					+ (parentSize.y / 2 - initSize.y / 2);
			newShell.setLocation(newLocationX, newLocationY);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		if (showRealignSQLBT) {
			final OptionsInstance instance = OptionsInstance.getInstance();
			realignBT = new Button(composite, SWT.CHECK);
			ResourceFactory.applyFont(realignBT, "BASE_TEXT_FONT");
			realignBT.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			realignBT.setText("SQL Format");
			Boolean isRealign = (Boolean) instance.getStyle("KEY_COMMON_SHOWSTATEMENT_REALIGN");
			realignBT.setSelection(isRealign);
			realignBT.addSelectionListener(new SelectionListener() {
				
				public void widgetSelected(SelectionEvent e) {
					Button bt = (Button) e.getSource();
					instance.putStyle("KEY_COMMON_SHOWSTATEMENT_REALIGN", bt.getSelection());							
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
		}
		
		// The horizontal outer sash holds just the vertical sash, which stacks the main viewer
		// above the sub viewer.
		this.parentSash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		parentSash.setLayout(new GridLayout(2, false));
		parentSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		SashForm sash = new SashForm(parentSash, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	    GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		this.sourceViewer = new InputTextViewer(sash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.setLayoutData(data);
		// Both viewers report key events to verifyKey, so F1 works in either one.
		sourceViewer.getStyledText().addVerifyKeyListener(this);
		
		// Splits the document into comment and content partitions whatever isSqlSyntax is; SQL
		// highlighting is configured only when that flag is set.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
                new String[] {
                    "__sql_comment",
                    "__sql_content" });
		sourceViewer.setDocumentPartitioner(partitioner);
		if (isSqlSyntax) {
			sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		}
		this.styledText = sourceViewer.getStyledText();
		
		styledText.setMargins(5, 0, 5, 0);
		// The key manager is bound to the styled text and not kept in a field.
		SqlStyledTextKeyManager sqlTextKeyManager = new SqlStyledTextKeyManager();
		sqlTextKeyManager.setStyledText(styledText);
		
		// A null text shows as empty. The text is realigned only when the checkbox exists and is
		// checked, so without the button it always appears as given.
		String sqlText = (this.textString == null ? "" : this.textString);
		styledText.setText(realignBT != null && realignBT.getSelection() ? SQLRealigner.realign(sqlText) : sqlText);
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Registers the text with the shared resource style manager, and then input colours are
		// applied.
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);
		
		// The sub viewer gets the same partitioning, optional SQL configuration, key manager and
		// styling as the main viewer.
		this.subSourceViewer = new InputTextViewer(sash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		subSourceViewer.setLayoutData(data);
		subSourceViewer.getStyledText().addVerifyKeyListener(this);
		
		FastPartitioner subPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
                new String[] {
                    "__sql_comment",
                    "__sql_content" });
		subSourceViewer.setDocumentPartitioner(subPartitioner);
		if (isSqlSyntax) {
			subSourceViewer.setCongigure(new SQLSyntaxConfiguration());
		}
		this.subStyledText = subSourceViewer.getStyledText();
		
		subStyledText.setMargins(5, 0, 5, 0);
		SqlStyledTextKeyManager subSqlTextKeyManager = new SqlStyledTextKeyManager();
		subSqlTextKeyManager.setStyledText(subStyledText);
		subStyledText.setText(this.subTextString == null ? "" : this.subTextString);
		OptionsInstance subOptionsInstance = OptionsInstance.getInstance();
		subOptionsInstance.getResourceStyleManager().addText(subStyledText);
		ResourceFactory.applyInputColor(subStyledText);
		
		// Weights are relative: 40 and 70 give the main viewer about 36% of the height (40 / 110)
		// and the sub viewer about 64%.
		if (subTextString != null && subTextString.length() != 0) {
			sash.setWeights(new int[] { 40, 70 });
		} else {
			// hide the sub viewer when there is no sub text
			sash.setWeights(new int[] { 100, 0 });
		}

		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}

	/**
	 * Does nothing when the caret is on no word. A name without a dot gets the SQL workspace
	 * schema only for connections of kind 1, which are cast to ConnectionInfoDB2; otherwise the
	 * schema stays null.
	 */
	public void showObjectGeneralDialog() {
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		
		String objectSchema = null;
		String objectName = StyledTextUtils.getCaretPositionText(styledText, false);
		if (objectName.length() > 0) {
			if (objectName.indexOf(".") < 0) {
				if (connInfo.getKindOfDB() == 1) {
					objectSchema = ((ConnectionInfoDB2) connInfo).getSQLWorkspaceSchema();
				}
			} else {
				// "SCH.TAB" gives schema SCH and name TAB; "A.B.C" gives A and B and drops C. For
				// "TAB." split discards the trailing empty part, leaving one element, so the name
				// stays "TAB." and the schema stays null.
				String[] temp = objectName.split("\\.");
				if (temp.length > 1) {
					objectSchema = temp[0];
					objectName = temp[1];
				}
			}
			
			ObjectGeneralDelegator action = new ObjectGeneralDelegator();
			action.setObjectOwner(objectSchema);
			action.setObjectName(objectName);
			action.setConnectionKey(connectionKey);
			
			// Ignores results that aren't a SqlResult, shows an error on an exception and an
			// information box when there are no rows. Otherwise it reuses the current
			// ObjectGeneralDialog, unless that dialog is null, disposed or pinned, in which case
			// it asks getInstance(getShell()) for one.
			action.setTarget(new ISqlActionTarget() {
				
				@Override
				public void receive(ISqlAction action, Object object) {
					if (object == null || !(object instanceof SqlResult))
						return;

					SqlResult result = (SqlResult) object;
					if (result.getException() != null) {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					} else if (result.getRows() == null || result.getRows().size() <= 0) {
						MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
								NLS_Constants.TEXT_DATANOTFOUND);
					} else {
						ObjectGeneralDialog generalDialog = ObjectGeneralDialog.getInstance();
						if (generalDialog == null || generalDialog.isDisposed()) {
							generalDialog = ObjectGeneralDialog.getInstance(getShell());
						} else if (generalDialog.isPinned()) {
							generalDialog = ObjectGeneralDialog.getInstance(getShell());
						}
						generalDialog.receive(action, object);
						generalDialog.open();
					}
				}
			});
			
			try {
				// Runs the lookup on ThreadDispatcher under the name "ObjectGeneralAction"; if
				// dispatching fails, the stack trace is printed and nothing is shown to the user.
				ThreadDispatcher.async(action, "ObjectGeneralAction");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button bt = null;
		// Id 11 is the Save button, which buttonPressed handles itself.
		bt = createButton(parent, 11, NLS_Constants.LABEL_SAVE, true);
		bt.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Save.png"));
		bt = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
		bt.setImage(org.zendarex.develop.plugin.PluginInstance.getInstance().getImage("icons/columnFilter/Apply.png"));
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		// Save leaves the dialog open; every other id goes to Dialog, where OK closes it.
		case 11:
			saveSQL();
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}
	
	protected void saveSQL() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("save");
		String[] filterExt = {"*.txt", "*.*"};
		fileDialog.setFilterExtensions(filterExt);

		// Suggests the dialog title as the file name and starts browsing at the root path.
		fileDialog.setFileName(getTitle());
		fileDialog.setFilterPath("/");
		String selected = fileDialog.open();
		// The user cancelled the file dialog.
		if (selected == null) {
			return;
		}
		
		File file = new File(selected);
		
		FileOutputStream foStream = null;
		
		try {
			foStream = new FileOutputStream(file);
			// Writes the stored textString, not the edited viewer text, using the platform default
			// charset. The sub text is appended only when it is non-empty.
			foStream.write(getTextString().getBytes());
			
			if (subTextString != null && subTextString.length() > 0) {
				foStream.write(getSubTextString().getBytes());
			}
			
			foStream.flush();
		} catch (Exception e1) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Save_File);
		} finally {
			if (foStream != null) {
				try {
					// Close failures are ignored, so the save result depends only on the write and
					// flush above.
					foStream.close();
				} catch (Exception e) {}
			}
		}
	}

	public String getTextString() {
		// Returns the text as it was set, ignoring any edits made in the viewer.
		return getTextString(false);
	}

	public String getTextString(boolean isEdited) {
		if (isEdited) {
			// Reads the live widget, so it needs createDialogArea to have run and the widget to
			// still exist.
			return styledText.getText();
		}
		return textString;
	}

	public void setTextString(String textString) {
		this.textString = textString;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInitialSize(Point newSize) {
		this.initSize = newSize;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setInitialSize(int x, int y) {
		this.initSize = new Point(x, y);
	}

	/**
	 * Overrides the JFace window hook for the shell's starting size, so the dialog opens at
	 * initSize.
	 */
	public Point getInitialSize() {
		return this.initSize;
	}

	public Image getImage() {
		return image;
	}

	public void setSqlSyntax(boolean isSqlSyntax) {
		this.isSqlSyntax = isSqlSyntax;
	}

	/**
	 * @return the subTextString
	 */
	public String getSubTextString() {
		// Puts two CRLF line breaks in front so that, in the saved file, the sub text starts after
		// a blank line following the main text. saveSQL calls this only when the sub text is
		// non-empty.
		return new StringBuilder("\r\n\r\n").append(subTextString).toString();
	}

	/**
	 * @param subTextString the subTextString to set
	 */
	public void setSubTextString(String subTextString) {
		this.subTextString = subTextString;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * Whichever viewer fires the event, the lookup always reads the caret of the main viewer. The
	 * event isn't cancelled, so F1 still reaches the widget.
	 */
	public void verifyKey(VerifyEvent event) {
		int keyCode = event.keyCode;
		switch (keyCode) {
		case SWT.F1:
			showObjectGeneralDialog();
			break;
		default:
			break;
		}
	}

	public void setShowRealignSQLBT(boolean showRealignSQLBT) {
		this.showRealignSQLBT = showRealignSQLBT;
	}
}
