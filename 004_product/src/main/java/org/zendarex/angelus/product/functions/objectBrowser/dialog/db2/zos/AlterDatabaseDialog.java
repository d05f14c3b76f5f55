/*
 * A JFace dialog that gathers options for a DB2 for z/OS ALTER DATABASE statement and either
 * displays the statement or hands the options to a SqlAction. Callers use the setters to fill the
 * initial values and the action before opening, because createDialogInput copies those fields into
 * the widgets while the dialog area is built. The area is two independent columns, header labels
 * on the left and inputs on the right, kept in line only by their vertical indents. Apply turns
 * the widget contents into a parameter map via getParam and runs the action asynchronously; the
 * action's callback reports the outcome and may refresh the parent view.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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
 * The dialog stays open after Apply; only the Close button dismisses it.
 */
public class AlterDatabaseDialog extends Dialog {

  /** SWTWidget */
  private Text databaseText = null;
  /**
   * Editable inputs; read back by makeSQL and getParam, never by the setters.
   */
  private Text storageGroupText = null;
  private Text bufferPoolText = null;
  private Text indexBPIText = null;
  private Text cCSIDText = null;
  
  /** Parameter */  
  private String databaseName = null;
  /**
   * Initial values copied into the matching Text widgets when the dialog area is built, so they
   * must be set before open.
   */
  private String storageGroupName = null;
  private String bufferPoolName = null;
  private String indexBPIName = null;
  /**
   * When null, the CCSID field is left empty and made read-only, so no CCSID reaches the parameter
   * map.
   */
  private String cCSIDName = null;
  
  /** SqlAction */
  private SqlAction action = null;
  
  /** Dialog */
  private AlterDatabaseDialog self = null;
  
  /** Composite */
  private Composite parentComposite = null;
  
  /**
   * Keeps a reference to itself in self, which buttonPressed uses to find the dialog's shell for
   * error and statement dialogs.
   */
  public AlterDatabaseDialog(Shell parentShell,int style) {
    super(parentShell);
    self = this;
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    // The two grid columns are filled by the two calls in createDialogItemCompo, left then right.
    Composite composite = (Composite) super.createDialogArea(parent);
  
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 5;
    gridLayout.marginBottom = 5;
    gridLayout.marginLeft = 5;
    gridLayout.marginRight = 5;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    composite.setLayout(gridLayout);
  
    // GridLayout places children left to right, so the label column must be created before the
    // input column.
    createDialogItemCompo(composite);
    
     ResourceFactory.applyThemeCompositeColor(parent);
     ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
    
    return composite;
  }
  
  private void createDialogItemCompo(Composite parent) {
    createDialogItem(parent);
    createDialogInput(parent);
  }
  
  /**
   * Builds a zero-margin, two-column holder that places a text field beside its hint label; every
   * caller replaces the layout data set here with its own.
   */
  private Composite createComposite(Composite parent){
    Composite composite = new Composite(parent,SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;    
    composite.setLayout(gridLayout);  
    composite.setLayoutData(new GridData(SWT.NONE,SWT.NONE,false,false));
    return composite;
  }
  
  /**
   * Builds the right-hand column of inputs and copies the name fields into them; any of the first
   * four names still null makes SWT's Text.setText fail with an illegal-argument error.
   */
  private void createDialogInput(Composite parent) {

    // These indents and the ones in createDialogItem (15, 15, 18, 18, 17) are tuned together,
    // since nothing else aligns a label with its input; changing one column alone shifts the rows
    // apart.
    int indentSize = 11; //LAYOUT
    int widthHint = 100; //LAYOUT
    
    Composite composite = new Composite(parent,SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 5;
    composite.setLayout(gridLayout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    /** Database */
    databaseText = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
    // The name is shown but not editable, and the grey background marks it as fixed; makeSQL and
    // getParam still read it as the target database.
    databaseText.setEditable(false);
    databaseText.setEnabled(true);
    GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData.widthHint = widthHint;
    layoutData.verticalIndent = indentSize;
    databaseText.setLayoutData(layoutData);
    ResourceFactory.applyFont(databaseText, "BASE_TEXT_FONT");
    databaseText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    databaseText.setText(databaseName);
    
    /** Storage Group */
    
    Composite newComposite = createComposite(composite);
    GridData layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData1.verticalIndent = indentSize;
    // Replaces the non-growing layout data from createComposite so this row gets the shared
    // vertical indent.
    newComposite.setLayoutData(layoutData1);
    
    storageGroupText = new Text(newComposite, SWT.SINGLE|SWT.BORDER);
    storageGroupText.setEditable(true);
    storageGroupText.setEnabled(true);
    
    layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData1.widthHint = widthHint;
    storageGroupText.setLayoutData(layoutData1);
    ResourceFactory.applyFont(storageGroupText, "BASE_TEXT_FONT");
    storageGroupText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    // Storage group is the first editable field, so the cursor starts there.
    storageGroupText.setFocus();
    storageGroupText.setText(storageGroupName);    
    
    Label item = new Label(newComposite, SWT.NONE);
    item.setText("Storage Group(Optional)");
    layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData1.horizontalIndent = 5;
    layoutData1.verticalIndent = 3;
    item.setLayoutData(layoutData1);
    ResourceFactory.applyFont(item, "BASE_TEXT_FONT");

    /** Buffer Pool */
    Composite newComposite1 = createComposite(composite);
    GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData2.verticalIndent = indentSize;
    newComposite1.setLayoutData(layoutData2);
    
    bufferPoolText = new Text(newComposite1, SWT.SINGLE|SWT.BORDER);
    bufferPoolText.setEditable(true);
    bufferPoolText.setEnabled(true);
    
    layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData2.widthHint = widthHint;
    bufferPoolText.setLayoutData(layoutData2);
    ResourceFactory.applyFont(bufferPoolText, "BASE_TEXT_FONT");
    bufferPoolText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    bufferPoolText.setText(bufferPoolName);  
    
    Label item1 = new Label(newComposite1, SWT.NONE);
    // The accepted values are only displayed; getParam and makeSQL pass whatever is typed without
    // checking it against this list.
    item1.setText(NLS_Constants.LABEL_Optional+" : BP0-BP49, BP8K0-9, BP16K0-9, BP32K-BP32K9");
    layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData2.horizontalIndent = 5;
    layoutData2.verticalIndent = 3;
    item1.setLayoutData(layoutData2);
    ResourceFactory.applyFont(item1, "BASE_TEXT_FONT");

    /** Index Buffer Pool */
    Composite newComposite2 = createComposite(composite);
    GridData layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData3.verticalIndent = indentSize;
    newComposite2.setLayoutData(layoutData3);
    
    indexBPIText = new Text(newComposite2, SWT.SINGLE|SWT.BORDER);
    indexBPIText.setEditable(true);
    indexBPIText.setEditable(true);
    
    layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData3.widthHint = widthHint;
    indexBPIText.setLayoutData(layoutData3);
    ResourceFactory.applyFont(indexBPIText, "BASE_TEXT_FONT");
    indexBPIText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    indexBPIText.setText(indexBPIName);    
    
    Label item2 = new Label(newComposite2, SWT.NONE);
    item2.setText(NLS_Constants.LABEL_Optional+" : BP0, BP1, ... or BP49");
    layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData3.horizontalIndent = 5;
    layoutData3.verticalIndent = 3;
    item2.setLayoutData(layoutData3);
    ResourceFactory.applyFont(item2, "BASE_TEXT_FONT");

    /** CCSID */
    cCSIDText = new Text(composite, SWT.SINGLE|SWT.BORDER);
    cCSIDText.setEditable(true);
    cCSIDText.setEditable(true);
    GridData layoutData4 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    layoutData4.widthHint = widthHint;
    layoutData4.verticalIndent = indentSize;
    cCSIDText.setLayoutData(layoutData4);
    ResourceFactory.applyFont(cCSIDText, "BASE_TEXT_FONT");
    cCSIDText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    // A null CCSID leaves the field empty and read-only, so getParam never adds __CCSID__; a
    // non-null one is shown and stays editable.
    if (cCSIDName == null){
      cCSIDText.setEditable(false);
    } else {
      cCSIDText.setText(cCSIDName);    
    }
    
  }
  
  /**
   * Builds the left-hand column of right-aligned header labels, one per input row, in the same
   * order as createDialogInput.
   */
  private void createDialogItem(Composite parent) {
  
    int indentSize = 15;  //LAYOUT

    Composite composite = new Composite(parent,SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 5;
    composite.setLayout(gridLayout);
    composite.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, true));

    /** DATABASE */
    Label item = new Label(composite, SWT.NONE);
    GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
    item.setText("Database");
    gridData.verticalIndent = indentSize;
    item.setLayoutData(gridData);
    ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

    /** STOGROUP */
    item = new Label(composite, SWT.NONE);
    item.setText("Storage Group");
    gridData = new GridData(SWT.END, SWT.CENTER, true, false);
    gridData.verticalIndent = indentSize;
    item.setLayoutData(gridData);
    ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
    
    /** BUFFERPOOL */
    item = new Label(composite, SWT.NONE);
    item.setText("BufferPool");
    gridData = new GridData(SWT.END, SWT.CENTER, true, false);
    // The extra pixels for these rows offset the taller holder rows in the input column.
    gridData.verticalIndent = indentSize+3;
    item.setLayoutData(gridData);
    ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
    
    /** INDEXBUFFERPOOL */
    item = new Label(composite, SWT.NONE);
    item.setText("Index BufferPool");
    gridData = new GridData(SWT.END, SWT.CENTER, true, false);
    gridData.verticalIndent = indentSize+3;
    item.setLayoutData(gridData);
    ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

    /** CCSID */
    item = new Label(composite, SWT.NONE);
    item.setText("CCSID");
    gridData = new GridData(SWT.END, SWT.CENTER, true, false);
    gridData.verticalIndent = indentSize+2;
    item.setLayoutData(gridData);
    ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
    
  }
  
  /**
   * Both the statement and Apply buttons ask to be the default; JFace sets the shell default
   * button on each such call, so Apply, created last, answers the Enter key.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    
    // 11: show statement button
    createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true);
    createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
    createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
    
    ResourceFactory.applyThemeCompositeColor(parent);
  }
  
  /**
   * Overrides the closing behaviour so Apply only records OK and the dialog stays open for further
   * changes.
   */
  protected void okPressed() {
    setReturnCode(OK);
  }

  /**
   * OK is Window.OK, which has the same value as IDialogConstants.OK_ID, so this branch is the
   * Apply button.
   */
  protected void buttonPressed(int buttonId) {
    
    /** APPLY */
    if (buttonId == OK) {
      HashMap parameterMap = null;
      try {
        // A getParam failure shows the message and returns before super.buttonPressed, so nothing
        // is run.
        parameterMap = getParam();
      } catch (Exception e1) {
        MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e1.getMessage());
        return;
      }
      // action must have been supplied through setAction; the map and a new callback target are
      // set on every Apply.
      action.setParameterMap(parameterMap);
      action.setTarget(new ISqlActionTarget() {
        public void receive(ISqlAction action,Object object) {
          // The instanceof test alone already rejects null; results of other types are ignored
          // silently.
          if(object!=null&&object instanceof IResult) {
            IResult result = (IResult)object;
            if(result.isException()) {
              Exception e = result.getException();
              // The message dialogs are parented to the display's active shell instead of this
              // dialog's shell.
              MessageDialog.openError(Display.getDefault().getActiveShell(),NLS_Constants.DIALOG_Internal_Error,NLS_Constants.MESSAGE_Not_Normal_processing,e);
            } else {
             MessageDialog.openInformation(Display.getDefault().getActiveShell(),NLS_Constants.DIALOG_Information,NLS_Constants.MESSAGE_Normal_processed);
              // Only an ObjectBrowserComposite parent is refreshed after success; any other or
              // null parent is left as it is.
              if (parentComposite instanceof ObjectBrowserComposite) {
                ((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
              }
            }
          }
        }
      });
      
      try{
        // Returns at once; the outcome arrives later through receive, and a failure to dispatch is
        // only printed.
        ThreadDispatcher.async(action, "Altering Database");    
      }catch(Exception e){
        e.printStackTrace();
      }
      /** SHOW SQL STATEMENT */
    } else if (buttonId == 11) {
      try {
        // Called only to validate: the map is discarded, and makeSQL reads the widgets directly,
        // so the statement is shown only when at least one option besides the name is filled in.
        getParam();
       } catch (Exception e1) {
        MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Information,e1.getMessage());
        return;
      }
      String sql = makeSQL();
      DDLViewDialog dialog = new DDLViewDialog(self.getShell(),SWT.MAX|SWT.RESIZE);
      dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
      dialog.setInitialSize(400, 300);
      // Reformats the one-line statement for display before it is handed to the viewer.
      sql = SQLRealigner.realign(sql);
      dialog.setTextString(sql);
      // Blocks until the statement viewer is closed.
      dialog.setBlockOnOpen(true);
      dialog.open();
    }
    // For Apply this calls the overridden okPressed, for Close it closes the dialog, and for
    // button 11 it does nothing further.
    super.buttonPressed(buttonId);
  }
  
  /**
   * Builds the ALTER DATABASE statement.
   * @return
   */
  private String makeSQL() {
    
    // Example: database DB1, storage group sg1 and the other fields empty give "ALTER DATABASE DB1
    // STOGROUP sg1". Values keep the case they were typed in, whereas getParam upper-cases them.
    // CCSID is not part of this text; it reaches the action only through getParam's map.
    StringBuffer sb = new StringBuffer();
    sb.append("ALTER DATABASE ");
    sb.append(databaseText.getText().trim());
    if(storageGroupText!=null&&!storageGroupText.getText().equalsIgnoreCase("")) {
      sb.append(" STOGROUP ");
      sb.append(storageGroupText.getText().trim());
    }
    
    if(bufferPoolText!=null&&!bufferPoolText.getText().equalsIgnoreCase("")) {
      sb.append(" BUFFERPOOL ");
      sb.append(bufferPoolText.getText().trim());      
    }
    
    if(indexBPIText!=null&&!indexBPIText.getText().equalsIgnoreCase("")) {
      sb.append(" INDEXBP ");
      sb.append(indexBPIText.getText().trim());      
    }
    
    return sb.toString();
  }

  /**
   * Collects the entered values as action parameters.
   * @throws Exception when no option besides the database name was entered
   */
  private HashMap getParam() throws Exception {

    // Keys are placeholder names for the action; __NAME__ is always present, and each option is
    // added only when its trimmed text is non-empty.
    HashMap param = new HashMap();
    param.put("__NAME__", databaseText.getText().trim());
    
    if(storageGroupText.getText().trim() != null && !storageGroupText.getText().trim().equalsIgnoreCase("")){
      // Upper-cased and then trimmed, so " sg1 " becomes "SG1".
      param.put("__STOGROUP__", storageGroupText.getText().toUpperCase().trim());
    }
    
    if(bufferPoolText.getText().trim() != null && !bufferPoolText.getText().trim().equalsIgnoreCase("")){
      param.put("__BUFFERPOOL__", bufferPoolText.getText().toUpperCase().trim());
    }
    
    if(indexBPIText.getText().trim() != null && !indexBPIText.getText().trim().equalsIgnoreCase("")){
      param.put("__INDEXBPI__", indexBPIText.getText().toUpperCase().trim());
    }
    
    if(cCSIDText.getText().trim() != null && !cCSIDText.getText().trim().equalsIgnoreCase("")){
      param.put("__CCSID__", cCSIDText.getText().toUpperCase().trim());
    }
    // Size 1 means only __NAME__ was stored. Example: with just CCSID 1208 entered the map has two
    // entries and passes; with every option empty the exception message is shown by buttonPressed.
    if(param.size() == 1 ) {
      throw new Exception(NLS_Constants.EXCEPTION_AlterDatabaseDialog_0);
    }
    return param;
  }

  /**
   * Sets the title and a 570 by 250 minimum size, then centers on the parent using that size.
   * Example: a parent at (100, 100) sized 1000 by 800 gives x = 100 + (500 - 285) = 315 and y =
   * 100 + (400 - 125) = 375. The lookup needs the dialog to have a parent shell.
   */
  protected void configureShell(Shell newShell) {
    
    super.configureShell(newShell);
    newShell.setText(NLS_Constants.DIALOG_ALTER_DATABASE);
    Point thisSize = new Point(570,250);
    newShell.setMinimumSize(thisSize);
    
    Point parentPoint = newShell.getParent().getLocation();
    Point parentSize = newShell.getParent().getSize();
    int newLocationX = parentPoint.x + ((parentSize.x/2)-(thisSize.x/2));
    int newLocationY = parentPoint.y + ((parentSize.y/2)-(thisSize.y/2));  
    newShell.setLocation(newLocationX,newLocationY);
  }

  /**
   * Must be called before Apply, which sets parameters and a target on this action and dispatches
   * it.
   */
  public void setAction(SqlAction action) {
    this.action = action;
  }

  /**
   * Must be non-null before open, since it is copied into the read-only database field.
   */
  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public void setStorageGroupName(String storageGroupName) {
    this.storageGroupName = storageGroupName;
  }

  public void setBufferPoolName(String bufferPoolName) {
    this.bufferPoolName = bufferPoolName;
  }

  public void setIndexBPIName(String indexBPIName) {
    this.indexBPIName = indexBPIName;
  }

  /**
   * Null here makes the CCSID field read-only and empty.
   */
  public void setCCSIDName(String name) {
    cCSIDName = name;
  }

  /**
   * The composite refreshed after a successful alter when it is an ObjectBrowserComposite.
   */
  public void setParentComposite(Composite parentComposite) {
    this.parentComposite = parentComposite;
  }

}
