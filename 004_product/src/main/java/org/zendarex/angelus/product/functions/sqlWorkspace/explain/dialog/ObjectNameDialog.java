/*
 * Asks for the name of the plan table used by one connection and records it. The text field is
 * pre-filled from setInitialValue and upper-cases what is typed; on OK, buttonPressed trims the
 * entry, qualifies it with the connection's user when it has no dot, and saves it on the Oracle or
 * Tibero connection info and in WorkbenchManager's plan entries. setConnectionName and
 * setInitialValue must be called before the dialog opens.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.info.TiberoConnectionInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ObjectNameDialog extends Dialog {
  
  private Text valueText = null;
  /**
   * Read only while the dialog area is built; setting it later does not change the field.
   */
  private String initialValue = null;
  /**
   * Looked up only on OK; it must resolve to connection info, whose user name is read when the
   * entry has no dot.
   */
  private String connectionName = null;
  
  public ObjectNameDialog( Shell parentShell ) {
    super(parentShell);
    setShellStyle( SWT.PRIMARY_MODAL | SWT.TITLE | SWT.RESIZE );
  } 
  
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    
    newShell.setText(Messages2.pf);
    
    // Only a minimum size is set, yet centring uses these 350 by 130 values: a parent at (0, 0)
    // sized 1000 by 700 puts the shell at (325, 285).
    Point windowSize = new Point( 350, 130 );
    newShell.setMinimumSize( windowSize );
    
    Point parentLocation = newShell.getParent().getLocation(); 
    Point parentSize     = newShell.getParent().getSize();     
    
    newShell.setLocation( parentLocation.x + ( parentSize.x/2 - windowSize.x/2 )
                        , parentLocation.y + ( parentSize.y/2 - windowSize.y/2 ) );
    
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);  
    
    GridLayout layout = new GridLayout(2,false);
    layout.horizontalSpacing = 5;
    layout.verticalSpacing = 0;
    layout.marginTop = 10;
    layout.marginBottom = 0;
    layout.marginLeft = 10;
    layout.marginRight = 10;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    
    container.setLayout(layout);
    
    Label title = new Label( container,  SWT.NONE );
    title.setText(Messages2.mw+" :");
    
    ResourceFactory.applyFontStyle(title, "BASE_TEXT_FONT");
    
    valueText = new Text( container, SWT.BORDER | SWT.SINGLE );
    valueText.setEditable(true);
    valueText.setEnabled(true);
    
    GridData gridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
    valueText.setLayoutData( gridData );
    
    ResourceFactory.applyFontStyle(valueText, "BASE_TEXT_FONT");
    
    if (initialValue != null) {
      valueText.setText( initialValue );
    }
    
    // Object names are forced to upper case and may not contain double quotes
    valueText.addVerifyListener( new VerifyListener() {
      @Override
      public void verifyText( VerifyEvent arg0 ) {
        // Upper-cases every inserted fragment; an insertion is rejected only when it is exactly
        // one double quote, so pasted text holding quotes still passes.
        arg0.text = arg0.text.toUpperCase();
        
        if (arg0.text.equals("\"")) {
          arg0.doit = false;
        }
      }
    } );
    
    ResourceFactory.applyThemeCompositeColor( parent );
    
    return container;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, Messages2.aA, false);
    createButton(parent, IDialogConstants.CANCEL_ID, Messages2.br, false);
    
    ResourceFactory.applyThemeCompositeColor(parent);
  }
  
  @ Override
  protected void buttonPressed(int buttonId) {
    
    if (buttonId == IDialogConstants.OK_ID) {
      
      WorkbenchManager manager = WorkbenchManager.getInstance();
      CatalogConnectionBase info = manager.getConnectionInfo( connectionName );
      
      String objectName = valueText.getText().trim();
      
      if (objectName.length() == 0) objectName = null;
      
      if (objectName != null) {
        if (objectName.indexOf(".") == -1) {
          
          String userName = info.getUser().toUpperCase();
          objectName = userName+"."+objectName;
        }
      }
      
      // Only Oracle and Tibero connection info take the plan table; other connection types are
      // recorded only through putPlanEntry below.
      if (info instanceof OracleConnectionInfo) {
        ( ( OracleConnectionInfo ) info ).setPlanTable( objectName );
      }
      else if (info instanceof TiberoConnectionInfo) {
        ( ( TiberoConnectionInfo ) info ).setPlanTable( objectName );
      }
      
      manager.putPlanEntry(connectionName, objectName);
      
    }
    
    // Runs for both buttons so the default OK and Cancel handling still closes the dialog.
    super.buttonPressed( buttonId );
  }
  
  public void setInitialValue(String initialValue) {
    this.initialValue = initialValue;
  }
  
  public String getInitialValue() {
    return initialValue;
  }
  
  public void setConnectionName(String connectionName) {
    this.connectionName = connectionName;
  }
  
  public String getConnectionName() {
    return connectionName;
  }
  
}
