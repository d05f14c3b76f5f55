/*
 * Lets the user edit, for one connection, the explain-plan display mode and the space-separated
 * format string stored on its OracleConnectionInfo. createDialogArea builds a mode combo, a
 * single-choice format list and two multi-choice lists for detail and statistics words, fills the
 * statistics list by server version, and then loadSettings turns the stored string back into
 * selections. On OK, buttonPressed joins the selections into a new string and writes it, with the
 * mode, back to the same connection info. setConnectionName and setModeEnabled must be called
 * before the dialog opens, because building the area reads both.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ExplainOptionsDialog extends Dialog {
  
  /**
   * Base format levels; the list built from them allows one selection, so at most one of these
   * words reaches the saved string.
   */
  private static String[] formatLevels   = { "basic",
                                             "typical",
                                             "serial",
                                             "all",
                                             "advanced" };
  
  /**
   * Detail words for the multi-select options list; the blank first entry also catches empty
   * tokens when a stored string is parsed.
   */
  private static String[] detailOptions = { "",
                                            "rows",
                                            "bytes",
                                            "cost",
                                            "partition",
                                            "parallel",
                                            "predicate",
                                            "projection",
                                            "alias",
                                            "remote",
                                            "note",
                                            "outline",
                                            "peeked_binds" };
  
  private static String[] statsOptions  = { "",
                                            "allstats",
                                            "iostats",
                                            "memstats",
                                            "last" };
  
  /**
   * Statistics words shown instead of statsOptions when the server version string compares at or
   * below "1001".
   */
  private static String[] runstatsTypes = { "",
                                            "runstats_tot",
                                            "runstats_last" };
  
  private Combo modeCombo = null;
  private List  formatList = null;
  private List  detailList = null;
  private List  statsList = null;
  
  /**
   * Key for the WorkbenchManager lookup; it must resolve before createDialogArea runs, since
   * updateStatsList and loadSettings dereference the result.
   */
  private String connectionName = null;
  private boolean advancedMode = false;
  /**
   * Read once while the dialog area is built, so changing it on an open dialog has no effect.
   */
  private boolean modeEnabled  = true;
  
  public ExplainOptionsDialog( Shell parentShell ) {
    super(parentShell);
    // Modal with a title and close box but no resize style; configureShell also fixes the size.
    setShellStyle( SWT.PRIMARY_MODAL | SWT.TITLE | SWT.CLOSE );
  }
  
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    
    newShell.setText(Messages2.pk);
    
    // The same point is both size and minimum size, and its halves centre the shell on the parent:
    // with the parent at (100, 50) sized 1000 by 800, x = 100 + 500 - 150 = 450 and y = 50 + 400 -
    // 195 = 255.
    Point windowSize = new Point( 300, 390 );
    newShell.setSize( windowSize );
    newShell.setMinimumSize( windowSize );
    
    Point parentLocation = newShell.getParent().getLocation(); 
    Point parentSize     = newShell.getParent().getSize();     
    
    newShell.setLocation( parentLocation.x + ( parentSize.x/2 - windowSize.x/2 )
                        , parentLocation.y + ( parentSize.y/2 - windowSize.y/2 ) );
    
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    
    Composite container = (Composite) super.createDialogArea(parent);
    
    // Two columns: the mode combo spans both, the format group takes the left cell and the sash
    // holding the detail and statistics groups the right.
    GridLayout parentLayout = new GridLayout( 2 , false );
    parentLayout.horizontalSpacing = 5;
    parentLayout.verticalSpacing = 10;
    parentLayout.marginTop = 10;
    parentLayout.marginBottom = 0;
    parentLayout.marginLeft = 10;
    parentLayout.marginRight = 10;
    parentLayout.marginHeight = 0;
    parentLayout.marginWidth = 0;
    
    container.setLayout( parentLayout  );
    
    /*
     * Mode Combo
     */
    
    modeCombo = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
    modeCombo.add("DISPLAY");
    modeCombo.add("DISPLAY_CURSOR");
    
    GridData modeComboGridData = new GridData(SWT.LEFT, SWT.TOP, false,false);
    modeComboGridData.horizontalSpan = 2;
    modeComboGridData.widthHint = 100;
    modeCombo.setLayoutData(modeComboGridData);
    modeCombo.select(0);
    
    ResourceFactory.applyFont(modeCombo, "BASE_TEXT_FONT");
    
    // Statistics apply only to DISPLAY_CURSOR; leaving it clears the selection so old choices do
    // not linger, and buttonPressed also skips the list in DISPLAY mode.
    modeCombo.addSelectionListener( new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        if (modeCombo.getText().equals("DISPLAY_CURSOR")) {
          statsList.setEnabled( true );
        }
        else {
          statsList.setEnabled( false );
          statsList.deselectAll();
        }
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    } );
    
    modeCombo.setEnabled( modeEnabled );
    
    /*
     * Common Layout
     */
    
    GridLayout gridLayout3 = new GridLayout(1,false);
    gridLayout3.horizontalSpacing = 0;
    gridLayout3.verticalSpacing = 0;
    gridLayout3.marginTop = 0;
    gridLayout3.marginBottom = 0;
    gridLayout3.marginLeft = 0;
    gridLayout3.marginRight = 0;
    gridLayout3.marginHeight = 3;
    gridLayout3.marginWidth = 3;
    
    /*
     * Basic Format
     */
    
    Group gp1 = new Group( container, SWT.TOP );
    gp1.setText("Basic Format");
    gp1.setLayout(gridLayout3);
    gp1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    ResourceFactory.applyFont(gp1, "BASE_TEXT_FONT");
    
    formatList = new List( gp1, SWT.BORDER | SWT.V_SCROLL );
    formatList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    formatList.setItems(formatLevels);
    formatList.select(0);
    
    ResourceFactory.applyFont(formatList, "BASE_TEXT_FONT");

    /*
     * Sash
     */
    
    SashForm sashForm = new SashForm( container, SWT.VERTICAL );
    sashForm.setLayout(new FillLayout());
    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    /*
     * Options
     */
    
    Group gp2 = new Group( sashForm, SWT.TOP );
    gp2.setText(Messages2.ef);
    gp2.setLayout(gridLayout3);
    gp2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    ResourceFactory.applyFont(gp2, "BASE_TEXT_FONT");
    
    detailList = new List( gp2, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL  );
    detailList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    detailList.setItems( detailOptions );
    
    ResourceFactory.applyFont(detailList, "BASE_TEXT_FONT");
    
    /*
     * Statistics options
     */
    
    Group gp3 = new Group( sashForm, SWT.TOP );
    gp3.setText(Messages2.qY);
    gp3.setLayout(gridLayout3);
    gp3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    ResourceFactory.applyFont(gp3, "BASE_TEXT_FONT");
    
    statsList = new List( gp3, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL  );
    statsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Must run before loadSettings, which matches stored tokens against the items placed here.
    updateStatsList();
    
    ResourceFactory.applyFont(statsList, "BASE_TEXT_FONT");
    
    // Starts disabled to match the default DISPLAY mode; loadSettings may re-enable it from the
    // stored mode.
    statsList.setEnabled(false);
    
    // A zero-width sash with 68/32 weights gives the options group about two thirds of the column
    // height and the statistics group the rest.
    sashForm.setSashWidth(0);
    sashForm.setWeights(new int[] {68 ,32 });
    
    // Runs last, after every list has its items, because it selects by looking tokens up in the
    // lists.
    loadSettings();

    ResourceFactory.applyThemeCompositeColor(parent);
    
    return container;
  }
  
  private void updateDetailList(String basicFormat) {
    
    boolean localAdvancedMode;
    int[] oldIndexes;
    
    
    if (basicFormat != null
    && basicFormat.equalsIgnoreCase("advanced")) {
      localAdvancedMode = true;
    }
    else {
      localAdvancedMode = false;
    }
    
    if (basicFormat == null 
    || advancedMode != localAdvancedMode) {
      advancedMode =  localAdvancedMode;
      
      oldIndexes = detailList.getSelectionIndices();
      
      detailList.removeAll();
      
      detailList.add("");
      detailList.add("rows");
      detailList.add("bytes");
      detailList.add("cost");
      detailList.add("partition");
      detailList.add("parallel");
      detailList.add("predicate");
      detailList.add("projection");
      detailList.add("alias");
      detailList.add("remote");
      detailList.add("note");
      detailList.add("outline");
      
      // "peeked_binds" is only offered for the advanced format
      if (advancedMode) {
        detailList.add("peeked_binds");
      }
      
      detailList.setSelection( oldIndexes );
      
    }

  }
  
  /**
   * Compares the connected server's version string with "1001" using String.compareTo, which
   * orders character by character rather than numerically; "1001" and anything sorting before it
   * get runstatsTypes, while for example "1002" gets statsOptions.
   */
  private void updateStatsList() {
    WorkbenchManager manager = WorkbenchManager.getInstance();
    CatalogConnectionBase info = manager.getConnectionInfo(connectionName);
    
    String majorMinorVersion = Utils.fullVersion(info.getConnectedMajorVersion(), info.getConnectedMinorVersion());
    
    if (majorMinorVersion.compareTo("1001") <= 0) {
      statsList.setItems(runstatsTypes);
    }
    else {
      statsList.setItems(statsOptions);
    }
  }
  
  /**
   * Restores the mode and selections; the connection info must be an OracleConnectionInfo for the
   * cast to succeed. Each space-separated token is looked up in the format list, then the detail
   * list, then the statistics list, and only the first match counts; unknown tokens are dropped.
   * With nothing stored, "typical rows bytes cost" selects "typical" and detail rows 1, 2 and 3.
   */
  private void loadSettings() {
    WorkbenchManager manager = WorkbenchManager.getInstance();
    OracleConnectionInfo info = (OracleConnectionInfo)manager.getConnectionInfo(connectionName);
    
    String display = info.getXplanDisplay();
    
    int idx = 0;
    
    // With no stored mode the combo keeps DISPLAY from createDialogArea and the statistics list
    // stays disabled.
    if (display != null) {
      idx = modeCombo.indexOf(display);
      modeCombo.select(idx);

      if (modeCombo.getText().equals("DISPLAY_CURSOR")) {
        statsList.setEnabled( true );
      }
      else {
        statsList.setEnabled( false );
      }
    }
    
    String formatValue =  info.getXplanFormat();
    
    if (formatValue == null) {
      formatValue = "typical rows bytes cost";
    }
    
    if (formatValue != null) {
      
      // Repeated spaces yield empty tokens, which match the blank first detail entry because the
      // detail list is checked before the statistics list.
      String[] formatSettings = formatValue.split(" ");
      String formatItem;
      java.util.List<Integer > detailListIndexes = null;
      java.util.List<Integer > statsListIndexes = null;
      
      int[] indexes;
      for (int i=0; i<formatSettings.length; i++) {
        formatItem = formatSettings[i];
        
        if (formatList.indexOf(formatItem) != -1) {
          // The format list is single-select, so if several format words are stored the last one
          // wins.
          formatList.select(formatList.indexOf(formatItem));
          continue;
        }
        else if (detailList.indexOf(formatItem) != -1) {
          if (detailListIndexes == null) {
            detailListIndexes = new ArrayList<Integer>();
          }
          detailListIndexes.add(detailList.indexOf(formatItem));
          continue;
        }
        else if (statsList.indexOf(formatItem) != -1) {
          if (statsListIndexes == null) {
            statsListIndexes = new ArrayList<Integer>();
          }
          statsListIndexes.add(statsList.indexOf(formatItem));
          continue;
        }
      }
      
      
      if (detailListIndexes != null) {
        indexes = new int[detailListIndexes.size()];
        
        for (int i=0; i<detailListIndexes.size(); i++) {
          indexes[i] = detailListIndexes.get(i);
        }
      
        // setSelection replaces the list's whole selection with the gathered indexes in one call.
        detailList.setSelection(indexes);
      }
      
      if (statsListIndexes != null) {
        indexes = new int[statsListIndexes.size()];
        
        for (int i=0; i<statsListIndexes.size(); i++) {
          indexes[i] = statsListIndexes.get(i);
        }
      
        statsList.setSelection(indexes);
      }
    }
  }
  
  @ Override
  protected void buttonPressed(int buttonId) {
    
    if (buttonId == IDialogConstants.OK_ID) {
      
      WorkbenchManager manager = WorkbenchManager.getInstance();
      OracleConnectionInfo info = (OracleConnectionInfo)manager.getConnectionInfo(connectionName);
      
      String display = modeCombo.getText();
      info.setXplanDisplay(display);
      
      StringBuffer buffer = new StringBuffer();
      String[] items;
      if (formatList.getSelectionCount() > 0) {
        
        buffer.append(formatList.getItem(formatList.getSelectionIndex()));
        
      }
      
      if (detailList.getSelectionCount() > 0) {
        
        items = detailList.getSelection();
        
        for (int i=0; i<items.length; i++) {
          
          // A separator is added only after existing text, so the string never starts with a space
          // even when no format is selected.
          if (buffer.length() > 0) buffer.append(" ");
          buffer.append(items[i]);
        }
      }
      
      if (display.equals("DISPLAY_CURSOR")) {
        if (statsList.getSelectionCount() > 0) { 
          if (statsList.getSelectionCount() > 0) {
            
            items = statsList.getSelection();
            
            for (int i=0; i<items.length; i++) {
              
              if (buffer.length() > 0) buffer.append(" ");
              buffer.append(items[i]);
            }
          }
        }
      }
      
      // An empty result is saved as null, which loadSettings later replaces with its default
      // format.
      if (buffer.length() > 0) {
        info.setXplanFormat(buffer.toString());
      }
      else {
        info.setXplanFormat((String)null);
      }
    }
    
    super.buttonPressed( buttonId );
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Messages2.aA, false);
    createButton(parent, IDialogConstants.CANCEL_ID, Messages2.bN, false);
    ResourceFactory.applyThemeCompositeColor(parent);
  }
  
  public void setConnectionName(String connectionName) {
    this.connectionName = connectionName;
  }

  public void setModeEnabled(boolean modeEnabled) {
    this.modeEnabled = modeEnabled;
  }
  
}
