/*
 * Edits the catalog statistics of one index by building an UPDATE against SYSIBM.SYSINDEXES.
 * Before opening, the caller must supply a parameter map holding the schema, name, current
 * statistics and clustered flag, plus the connection and its key. The dialog area has a column of
 * header labels beside a column of fields prefilled from that map. OK turns the non-empty fields
 * into one UPDATE, runs it through InputSqlAction on ThreadDispatcher and reports the result. The
 * DDL button shows the same statement in a save dialog. The dialog stays open after OK and closes
 * only through Cancel or the window.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Field widgets are created in createStatisticsArea and read back in buildUpdateSql, so the SQL
 * can only be built after the dialog area exists.
 */
public class IndexStatisticsDialog extends Dialog {
  private Text qualifiedNameText = null;
  private Text firstKeyCardfText = null;
  private Text fullKeyCardfText = null;
  private Text nleafText = null;
  private Text nlevelsText = null;
  private Text clusterRatioText = null;
  private Combo clusteredCombo = null;  
  /**
   * Read with the "__SCHEMA__", "__NAME__", "__FIRSTKEYCARDF__", "__FULLKEYCARDF__", "__NLEAF__",
   * "__NLEVELS__", "__CLUSTERRATIO__" and "__CLUSTERED__" keys, and passed on unchanged to the SQL
   * action; it must be set before open().
   */
  private HashMap parameterMap = null;
  /**
   * Lets the anonymous result target reach this dialog's shell for its message boxes.
   */
  private IndexStatisticsDialog thisDialog = null;
  /**
   * Optional; after a successful update it is refreshed only when it is an ObjectBrowserComposite.
   */
  private Composite browserComposite = null;
  /**
   * Both the connection and its key are handed to the SQL action, and the key also goes to the DDL
   * dialog.
   */
  private Connection connection;
  private String connectionKey;

  public IndexStatisticsDialog( Shell parentShell, int dialogType) {
    super(parentShell);

    thisDialog = this;
  }
  
  /**
   * Creates the dialog area.
   * 
   * @param parent
   *            the parent SWT composite
   * @return Control
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    // The four-column grid receives only two children, the header composite and the statistics
    // composite, so they sit side by side in its first row.
    Composite top = (Composite) super.createDialogArea(parent);

    GridLayout grid = new GridLayout(4, false);
    grid.horizontalSpacing = 0;
    grid.verticalSpacing = 0;
    grid.marginTop = 5;
    grid.marginBottom = 5;
    grid.marginLeft = 5;
    grid.marginRight = 5;
    grid.marginHeight = 0;
    grid.marginWidth = 0;

    top.setLayout(grid);

    // The theme colour and font are applied afterwards, to the parent that holds every control
    // built here.
    createFieldsArea(top);

    ResourceFactory.applyThemeCompositeColor(parent);
    ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

    return top;
  }

  private void createFieldsArea(Composite parent) {
    
    createHeaderArea(parent);
    createStatisticsArea(parent);
  }
  
  /**
   * Builds the qualified name box and then five rows; each row is a two-column composite with an
   * input on the left and a descriptive label on the right. Vertical indents are fixed pixel
   * values chosen to line up with the header labels built in createHeaderArea.
   */
  private void createStatisticsArea(Composite parent) {
    
    // area is the gap between rows; input boxes are baseWidth - 7 = 93 pixels wide, the name box
    // 150 and the combo 71.
    int area = 13;
    int baseWidth = 100;
    
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 5;
    gridLayout.marginLeft = 5;
    gridLayout.marginRight = 5;
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 5;

    composite.setLayout(gridLayout);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
    composite.setLayoutData(gd);
    
    // Display only: it is both read-only and disabled, and the UPDATE takes its WHERE values from
    // the map rather than from this box.
    qualifiedNameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
    qualifiedNameText.setEditable(false);
    qualifiedNameText.setEnabled(false);

    GridData gdObjectNamePanel = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
    gdObjectNamePanel.widthHint = baseWidth + 50;
    gdObjectNamePanel.verticalIndent = 7;

    qualifiedNameText.setLayoutData(gdObjectNamePanel);
    ResourceFactory.applyFont(qualifiedNameText, "BASE_TEXT_FONT");

    qualifiedNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    
    // Shows schema and name as "SCHEMA.NAME"; parameterMap must already be set or this line
    // throws.
    qualifiedNameText.setText((String)parameterMap.get("__SCHEMA__") + "." +
                              (String)parameterMap.get("__NAME__") );

// FIRSTKEYCARDF, FULLKEYCARDF, NLEAF, NLEVELS, CLUSTERING

    Composite composite2 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout2 = new GridLayout(2, false);
    gridLayout2.horizontalSpacing = 0;
    gridLayout2.verticalSpacing = 0;
    gridLayout2.marginTop = 0;
    gridLayout2.marginBottom = 0;
    gridLayout2.marginLeft = 0;
    gridLayout2.marginRight = 0;
    gridLayout2.marginHeight = 0;
    gridLayout2.marginWidth = 0;
    composite2.setLayout(gridLayout2);
    GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    // The first row is pushed down by area + 40 = 53 pixels so it clears the name box and sits
    // opposite the FIRSTCARDF header below SET.
    gd2.verticalIndent = area + 40;
    gd2.widthHint = 320;
    composite2.setLayoutData(gd2);
    
    firstKeyCardfText = new Text(composite2, SWT.BORDER | SWT.SINGLE);
    firstKeyCardfText.setEditable(true);
    firstKeyCardfText.setEnabled(true);
    GridData gd5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd5.widthHint = baseWidth - 7;
    firstKeyCardfText.setLayoutData(gd5);
    ResourceFactory.applyFont(firstKeyCardfText, "BASE_TEXT_FONT");
    
    firstKeyCardfText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    // The map value must be a parsable number; a missing or non-numeric value makes formatNumber
    // throw while the dialog is being built.
    String firstKeyCardf = formatNumber((String)parameterMap.get("__FIRSTKEYCARDF__"));

    firstKeyCardfText.setText(firstKeyCardf);
    
    Label firstTypeLabel = new Label(composite2, SWT.NONE);
    firstTypeLabel.setText("FIRSTKEYCARD");
    GridData gdSchemaLabel2 = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_BEGINNING);
    gdSchemaLabel2.horizontalIndent = 5;
    firstTypeLabel.setLayoutData(gdSchemaLabel2);
    ResourceFactory.applyFont(firstTypeLabel, "BASE_TEXT_FONT");

/* 1번째 줄 -*/

    Composite composite3 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout3 = new GridLayout(2, false);
    gridLayout3.horizontalSpacing = 0;
    gridLayout3.verticalSpacing = 0;
    gridLayout3.marginTop = 0;
    gridLayout3.marginBottom = 0;
    gridLayout3.marginLeft = 0;
    gridLayout3.marginRight = 0;
    gridLayout3.marginHeight = 0;
    gridLayout3.marginWidth = 0;
    composite3.setLayout(gridLayout3);
    GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd3.verticalIndent = area;
    gd3.widthHint = 320;
    composite3.setLayoutData(gd3);
    
    fullKeyCardfText = new Text(composite3, SWT.BORDER | SWT.SINGLE);
    fullKeyCardfText.setEditable(true);
    fullKeyCardfText.setEnabled(true);
    GridData gd6 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd6.widthHint = baseWidth - 7;
    fullKeyCardfText.setLayoutData(gd6);
    ResourceFactory.applyFont(fullKeyCardfText, "BASE_TEXT_FONT");

    fullKeyCardfText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    String fullKeyCardf = formatNumber((String)parameterMap.get("__FULLKEYCARDF__"));
    fullKeyCardfText.setText(fullKeyCardf);

    Label fulltype = new Label(composite3, SWT.NONE);
    fulltype.setText("FULLKEYCARD");
    GridData gdSchemaLabel4 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gdSchemaLabel4.horizontalIndent = 5;
    fulltype.setLayoutData(gdSchemaLabel4);
    ResourceFactory.applyFont(fulltype, "BASE_TEXT_FONT");

/* 2번째 줄 -*/
    
    Composite composite31 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout31 = new GridLayout(2, false);
    gridLayout31.horizontalSpacing = 0;
    gridLayout31.verticalSpacing = 0;
    gridLayout31.marginTop = 0;
    gridLayout31.marginBottom = 0;
    gridLayout31.marginLeft = 0;
    gridLayout31.marginRight = 0;
    gridLayout31.marginHeight = 0;
    gridLayout31.marginWidth = 0;
    composite31.setLayout(gridLayout31);
    GridData gd31 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd31.verticalIndent = area;
    gd31.widthHint = 320;
    composite31.setLayoutData(gd31);
    
    nleafText = new Text(composite31, SWT.BORDER | SWT.SINGLE);
    nleafText.setEditable(true);
    nleafText.setEnabled(true);
    GridData gd32 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd32.widthHint = baseWidth - 7;
    nleafText.setLayoutData(gd32);
    ResourceFactory.applyFont(nleafText, "BASE_TEXT_FONT");

    nleafText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    String nleaf = formatNumber((String) parameterMap.get("__NLEAF__"));
    nleafText.setText(nleaf);

    Label nleafLabel = new Label(composite31, SWT.NONE);
    nleafLabel.setText("NLEAF");
    GridData gdNleafLabel = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gdNleafLabel.horizontalIndent = 5;
    nleafLabel.setLayoutData(gdNleafLabel);
    ResourceFactory.applyFont(nleafLabel, "BASE_TEXT_FONT");
    
    Composite composite32 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout32 = new GridLayout(2, false);
    gridLayout32.horizontalSpacing = 0;
    gridLayout32.verticalSpacing = 0;
    gridLayout32.marginTop = 0;
    gridLayout32.marginBottom = 0;
    gridLayout32.marginLeft = 0;
    gridLayout32.marginRight = 0;
    gridLayout32.marginHeight = 0;
    gridLayout32.marginWidth = 0;
    composite32.setLayout(gridLayout32);
    GridData gd33 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd33.verticalIndent = area;
    gd33.widthHint = 320;
    composite32.setLayoutData(gd33);
    
    nlevelsText = new Text(composite32, SWT.BORDER | SWT.SINGLE);
    nlevelsText.setEditable(true);
    nlevelsText.setEnabled(true);
    GridData gd333 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd333.widthHint = baseWidth - 7;
    nlevelsText.setLayoutData(gd333);
    ResourceFactory.applyFont(nlevelsText, "BASE_TEXT_FONT");

    nlevelsText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    String nlevels = formatNumber((String) parameterMap.get("__NLEVELS__"));
    nlevelsText.setText(nlevels);

    Label nlevelsLabel = new Label(composite32, SWT.NONE);
    nlevelsLabel.setText("number of index levels");
    GridData gdNlevelsLabel = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_BEGINNING);
    gdNlevelsLabel.horizontalIndent = 5;
    nlevelsLabel.setLayoutData(gdNlevelsLabel);
    ResourceFactory.applyFont(nlevelsLabel, "BASE_TEXT_FONT");
    
/* 4번째 줄 -*/
    
    Composite composite34 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout34 = new GridLayout(2, false);
    gridLayout34.horizontalSpacing = 0;
    gridLayout34.verticalSpacing = 0;
    gridLayout34.marginTop = 0;
    gridLayout34.marginBottom = 0;
    gridLayout34.marginLeft = 0;
    gridLayout34.marginRight = 0;
    gridLayout34.marginHeight = 0;
    gridLayout34.marginWidth = 0;
    composite34.setLayout(gridLayout34);
    GridData gd34 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd34.verticalIndent = area;
    gd34.widthHint = 320;
    composite34.setLayoutData(gd34);
    
    clusterRatioText = new Text(composite34, SWT.BORDER | SWT.SINGLE);
    clusterRatioText.setEditable(true);
    clusterRatioText.setEnabled(true);
    GridData gd35 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd35.widthHint = baseWidth - 7;
    clusterRatioText.setLayoutData(gd35);
    ResourceFactory.applyFont(clusterRatioText, "BASE_TEXT_FONT");

    clusterRatioText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    // The ratio passes through the same integer pattern, so any fraction in the stored value is
    // rounded away before the user sees it.
    String clusterRatio = formatNumber((String) parameterMap.get("__CLUSTERRATIO__"));
    clusterRatioText.setText(clusterRatio);

    Label clusterRatioLabel = new Label(composite34, SWT.NONE);
    clusterRatioLabel.setText("% of rows in clustering order");
    GridData gdNlevelsLabel4 = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_BEGINNING);
    gdNlevelsLabel4.horizontalIndent = 5;
    clusterRatioLabel.setLayoutData(gdNlevelsLabel4);
    ResourceFactory.applyFont(clusterRatioLabel, "BASE_TEXT_FONT");
    
/* 5번째 줄 -*/

    Composite composite35 = new Composite(composite, SWT.NONE);
    GridLayout gridLayout35 = new GridLayout(2, false);
    gridLayout35.horizontalSpacing = 0;
    gridLayout35.verticalSpacing = 0;
    gridLayout35.marginTop = 0;
    gridLayout35.marginBottom = 0;
    gridLayout35.marginLeft = 0;
    gridLayout35.marginRight = 0;
    gridLayout35.marginHeight = 0;
    gridLayout35.marginWidth = 0;
    composite35.setLayout(gridLayout35);
    GridData gd36 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    // This row is indented by area - 2 = 11 pixels instead of 13.
    gd36.verticalIndent = area - 2;
    gd36.widthHint = 320;
    composite35.setLayoutData(gd36);
    
    // READ_ONLY keeps the user to the listed items, so once a selection is made below,
    // getSelectionIndex stays non-negative.
    clusteredCombo = new Combo(composite35, SWT.BORDER | SWT.READ_ONLY);
    clusteredCombo.setEnabled(true);
    GridData gd37 = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
    gd37.widthHint = baseWidth - 29;
    clusteredCombo.setLayoutData(gd37);
    ResourceFactory.applyFont(clusteredCombo, "BASE_TEXT_FONT");
    clusteredCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    String pk = null;

    // Index 0 is always YES and index 1 NO; buildUpdateSql relies on this order when mapping the
    // selection back to 'Y' or 'N'.
    clusteredCombo.add("YES");
    clusteredCombo.add("NO");

    pk = (String)parameterMap.get("__CLUSTERED__");
    
    // The catalog flag is expected as Y or N in either case; a missing "__CLUSTERED__" entry
    // throws here.
    if( pk.equalsIgnoreCase("Y") ) {
      pk = "YES";
    } else if( pk.equalsIgnoreCase("N") ) {
      pk = "NO";
    }
    
    // keep an unexpected catalog value selectable as it is
    if ( clusteredCombo.indexOf(pk) == -1) {
      // An unrecognised value goes in at index 2 or later, and buildUpdateSql writes 'N' for any
      // index other than 0.
      clusteredCombo.add(pk);
    }
    // Selects the matching entry, for example "y" becomes "YES" and selects index 0.
    clusteredCombo.select(clusteredCombo.indexOf(pk));    
    
  }


  /**
   * Parses the string as a double and reformats it as a whole number with comma grouping; for
   * example "1234567" becomes "1,234,567".
   */
  private String formatNumber(String number) {
    
    double value = Double.parseDouble(number);

    // The US symbols fix the grouping separator to a comma whatever the default locale is, which
    // is the character numericValue strips before the value goes into SQL.
    DecimalFormat df = new DecimalFormat("#,###,###,##0", new DecimalFormatSymbols(Locale.US));
        
    // The pattern has no fraction digits, so DecimalFormat rounds to a whole number using its
    // default half-even mode.
    return df.format(value);
  }
  
  /**
   * Builds the left-hand label column; labels are right-aligned so they sit against the fields in
   * the statistics column.
   */
  private void createHeaderArea(Composite parent) {
    
    // A larger step than the statistics rows' 13, since these labels use the header font and have
    // no input box of their own to space them.
    int area = 18;

    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 5;
    gridLayout.marginLeft = 5;
    gridLayout.marginRight = 5;
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 5;

    composite.setLayout(gridLayout);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    composite.setLayoutData(gd);
    
    Label creator_ixname = new Label(composite, SWT.NONE);
    // Right-aligned and grabbing horizontal space, this label sits opposite the qualified name
    // box.
    GridData gdSchemaLabel = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
    creator_ixname.setText("CREATOR.IXName");
    gdSchemaLabel.verticalIndent = 10;
    creator_ixname.setLayoutData(gdSchemaLabel);
    ResourceFactory.applyFont(creator_ixname, "BASE_HEADER_FONT");

    
    Label set = new Label(composite, SWT.NONE);
    set.setText("SET");
    GridData gdSchemaLabel2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    // SET carries an extra 10 pixels; it acts as a caption above the statistic labels and has no
    // field of its own.
    gdSchemaLabel2.verticalIndent = 10 + area;
    set.setLayoutData(gdSchemaLabel2);
    ResourceFactory.applyFont(set, "BASE_HEADER_FONT");

    Label firstcardf = new Label(composite, SWT.NONE);
    firstcardf.setText("FIRSTCARDF");
    GridData gdSchemaLabel3 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel3.verticalIndent = area;
    firstcardf.setLayoutData(gdSchemaLabel3);
    ResourceFactory.applyFont(firstcardf, "BASE_HEADER_FONT");

    Label fullcardf = new Label(composite, SWT.NONE);
    fullcardf.setText("FULLCARDF");
    GridData gdSchemaLabel4 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel4.verticalIndent = area + 2;
    fullcardf.setLayoutData(gdSchemaLabel4);
    ResourceFactory.applyFont(fullcardf, "BASE_HEADER_FONT");
    
    Label nleaf = new Label(composite, SWT.NONE);
    nleaf.setText("NLEAF");
    GridData gdSchemaLabel5 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel5.verticalIndent = area + 2;
    nleaf.setLayoutData(gdSchemaLabel5);
    ResourceFactory.applyFont(nleaf, "BASE_HEADER_FONT");

    Label nlevels = new Label(composite, SWT.NONE);
    nlevels.setText("NLEVELS");
    GridData gdSchemaLabel6 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel6.verticalIndent = area + 2;
    nlevels.setLayoutData(gdSchemaLabel6);
    ResourceFactory.applyFont(nlevels, "BASE_HEADER_FONT");

    Label cluster = new Label(composite, SWT.NONE);
    cluster.setText("CLUSTERRATIOF");
    GridData gdSchemaLabel8 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel8.verticalIndent = area;
    cluster.setLayoutData(gdSchemaLabel8);
    ResourceFactory.applyFont(cluster, "BASE_HEADER_FONT");

    Label clusteredLabel = new Label(composite, SWT.NONE);
    clusteredLabel.setText("CLUSTERED");
    GridData gdSchemaLabel9 = new GridData(SWT.END, SWT.CENTER, true, false);
    gdSchemaLabel9.verticalIndent = area;
    clusteredLabel.setLayoutData(gdSchemaLabel9);
    ResourceFactory.applyFont(clusteredLabel, "BASE_HEADER_FONT");
    
  }
  /**
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    
    // Id 11 marks the DDL button, and buttonPressed checks for that number; OK is created later
    // with default set, so OK ends up as the shell's default button.
    createButton(parent, 11, Messages.ddlLabel, true);
    
    createButton(parent, IDialogConstants.OK_ID, Messages.okLabel, true);
    createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancelLabel, false);

    ResourceFactory.applyThemeCompositeColor(parent);
  }

  /**
   * Only records OK as the return code; the dialog stays open after the update is started.
   */  
  @Override
  protected void okPressed() {
    // Dialog.buttonPressed routes OK_ID here after the update has been dispatched; because close()
    // is never called, the user can keep editing and submit again.
    setReturnCode(OK);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    
    try {
      
      // buildUpdateSql runs before anything is dispatched, so a non-numeric field throws into the
      // outer catch and no SQL is sent.
      if (buttonId == IDialogConstants.OK_ID) {
        InputSqlAction action = new InputSqlAction();
  
        action.setSql(buildUpdateSql());
        action.setConnection(connection);
        action.setConnectionKey(connectionKey);
        action.setParameterMap(parameterMap);
        
        // Handles the result only when it is an IResult: an exception opens an error box, and
        // success opens a notice and refreshes the browser view.
        action.setTarget(new ISqlActionTarget() {
          @Override
          public void receive(ISqlAction action, Object result) {
  
            if(result != null 
               && result instanceof IResult) {
              
              IResult iResult = (IResult)result;
              
              // The outcome travels inside the result object, so a failed update still arrives
              // here rather than as a thrown exception.
              if(iResult.isException()) {
                
                Exception ex = iResult.getException();
  
                MessageDialog.openError(thisDialog.getShell()
                    , Messages.errorTitle
                    , Messages.errorMessage
                    , ex 
                );
                
              } else {
  
                MessageDialog.openInformation(thisDialog.getShell()
                    , Messages.noticeTitle
                    , Messages.successMessage 
                );
                
                // The refresh re-runs the browser's search, so the grid shows the updated
                // statistics.
                if( browserComposite instanceof ObjectBrowserComposite ) {
                  ((ObjectBrowserComposite)browserComposite).eventProcessGoButton();
                }
                
              }
            }
          }
        });
          
          try {
            // The label names the background task; an exception raised while handing off the
            // action is only printed to the console.
            ThreadDispatcher.async(action, "Update Runstats");
          } catch (Exception e) {
            e.printStackTrace();
          } 
               
      } else if (buttonId == 11) {
        //DDL
        DdlSaveDialog ddlDialog = null;
        
        String ddl = null;
        
        // Builds the same statement the OK button would run, so invalid numbers fail here too
        // before the DDL dialog opens.
        ddl = buildUpdateSql();
        
        ddlDialog = new DdlSaveDialog(thisDialog.getShell(), SWT.MAX | SWT.RESIZE);
  
        ddlDialog.setTitle(Messages.ddlLabel);
        ddlDialog.setDialogSize(380, 300);
        // SQLRealigner reformats the single-line statement before it is shown.
        ddlDialog.setDdl( SQLRealigner.realign(ddl) );
        ddlDialog.setConnectionKey( connectionKey );
        // Blocking makes open() return only after the DDL dialog closes, and only then is the base
        // handler reached.
        ddlDialog.setBlockOnOpen(true);
        ddlDialog.open();
        
      }

      // The base Dialog maps OK_ID to okPressed and CANCEL_ID to cancelPressed, which closes the
      // dialog; id 11 has no base handling.
      super.buttonPressed(buttonId);
      
    } catch (Exception e) {
      // Any failure above, including a NumberFormatException from numericValue, is shown with only
      // its message text.
      MessageDialog.openError(thisDialog.getShell(), Messages.noticeTitle, e.getMessage() );
    }
  }
  

  /**
   * Adds one assignment for each non-empty field and always adds CLUSTERED once the combo has a
   * selection. Each clause ends with a comma, and the last one is removed before WHERE. For
   * example, FIRSTKEYCARDF "1,200", other boxes empty and YES selected gives SET FIRSTKEYCARDF =
   * 1200, FIRSTKEYCARD = 1200, CLUSTERED = 'Y' WHERE NAME = '...' AND CREATOR = '...'.
   */
  private String buildUpdateSql() throws Exception {
    
    StringBuffer sb = new StringBuffer();
    
    sb.append("UPDATE SYSIBM.SYSINDEXES SET ");
    
    // A blank box leaves its column unchanged rather than setting it to zero.
    if( !firstKeyCardfText.getText().trim().equals("") ) {
      sb.append(" FIRSTKEYCARDF = ");
      sb.append(numericValue(firstKeyCardfText));
      sb.append(",");
      // The same number goes to both the float and the integer cardinality columns; FULLKEYCARD
      // below works the same way.
      sb.append(" FIRSTKEYCARD = ");
      sb.append(numericValue(firstKeyCardfText));
      sb.append(",");
    }
    if( !fullKeyCardfText.getText().trim().equals("") ) {
      sb.append(" FULLKEYCARDF = ");
      sb.append(numericValue(fullKeyCardfText));
      sb.append(",");
      sb.append(" FULLKEYCARD = ");
      sb.append(numericValue(fullKeyCardfText));
      sb.append(",");
    }
    if( !nleafText.getText().trim().equals("") ) {
      sb.append(" NLEAF = ");
      sb.append(numericValue(nleafText));
      sb.append(",");
    }
    if( !nlevelsText.getText().trim().equals("") ) {
      sb.append(" NLEVELS = ");
      sb.append(numericValue(nlevelsText));
      sb.append(",");
    }
    if( !clusterRatioText.getText().trim().equals("") ) {
      sb.append(" CLUSTERRATIO = ");
      sb.append(numericValue(clusterRatioText));
      sb.append(",");
    }

    // Because the combo is read-only and a selection is made when it is built, this is normally 0
    // or higher, so at least one clause always exists for the comma removal.
    int sel = clusteredCombo.getSelectionIndex();
    
    if(sel >= 0) {
      sb.append(" CLUSTERED = ");
      sb.append("'");
      
      // Only YES at index 0 writes 'Y'; NO and any catalog value added at index 2 or later write
      // 'N'.
      if(sel == 0) {
        sb.append("Y");
      } else {
        sb.append("N");
      }
      sb.append("'");
      sb.append(",");
    }

    // drop the trailing separator
    sb.deleteCharAt( sb.length() - 1 );

    // Name and creator come from the map, not from the read-only name box, and are quoted as
    // string literals.
    sb.append(" WHERE NAME = '");
    // Quotes in the index name are doubled so the literal cannot end early.
    sb.append(escapeLiteral(parameterMap.get("__NAME__")));
    sb.append("' AND CREATOR = '");
    sb.append(escapeLiteral(parameterMap.get("__SCHEMA__")));
    sb.append("'");
           
    return sb.toString();
  }

  // returns the field text without grouping separators; it must be a number
  private String numericValue(Text text) {
    // Removes the grouping commas added by formatNumber, so "12,345" becomes "12345".
    String value = text.getText().trim().replaceAll(",", "");
    // The BigDecimal is built only to validate the text and then discarded: "12a" throws
    // NumberFormatException, while "12.5" and "1E3" pass and are written to the SQL as typed.
    new BigDecimal(value);
    return value;
  }

  // doubles single quotes so the value stays inside its SQL string literal
  private String escapeLiteral(Object value) {
    // String.valueOf turns a null map value into the text "null"; a name like O'X becomes O''X.
    return String.valueOf(value).replace("'", "''");
  }

  /* 
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    
    super.configureShell(newShell);
    
    newShell.setText(Messages.indexStatisticsTitle);
    
    // This fixed size serves as both the minimum size and the basis for centring, even if the
    // shell later lays out larger.
    Point defaultDialogSize = new Point(500, 355);

    newShell.setMinimumSize(defaultDialogSize);

    // Relies on the shell having a parent, which holds since the constructor receives a parent
    // shell.
    Point dialogLocation = newShell.getParent().getLocation();
    Point parentSize = newShell.getParent().getSize();

    // Centres the fixed 500x355 size over the parent: for a parent at (100, 50) sized 1000x800, x
    // = 100 + 500 - 250 = 350 and y = 50 + 400 - 177 = 273 with integer division.
    newShell.setLocation(dialogLocation.x
        + ((parentSize.x / 2) - (defaultDialogSize.x / 2)), dialogLocation.y
        + ((parentSize.y / 2) - (defaultDialogSize.y / 2)));
    
  }

  /**
   * Must be called before open(), since building the dialog area reads this map at once.
   */
  public void setParameterMap(HashMap parameterMap) {
    this.parameterMap = parameterMap;
  }

  /**
   * Kept only for the refresh that follows a successful update; null simply skips that refresh.
   */
  public void setBrowserComposite(Composite browserComposite) {
    this.browserComposite = browserComposite;
  }

  /**
   * Passed unchanged to each InputSqlAction the OK button creates.
   */
  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  /**
   * Goes to both the SQL action and the DDL dialog.
   */
  public void setConnectionKey(String connectionKey) {
    this.connectionKey = connectionKey;
  }
}
