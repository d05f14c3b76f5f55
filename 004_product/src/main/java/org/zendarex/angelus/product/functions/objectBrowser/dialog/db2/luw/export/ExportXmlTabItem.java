/*
 * Builds a tab labelled XML holding two groups: a server group with the XML file path and name
 * fields, an FTP browse button and an XMLSAVESCHEMA checkbox, and a local group with a read-only
 * file path and name. The constructor builds both groups into one composite and installs it as the
 * tab's control. The browse button's listener is the only code that writes the local fields and
 * the FTP action, copying them from the FTP dialog when it closes with OK. The getters read the
 * fields back as trimmed text, or as trailing-space fragments of export-statement text for a
 * caller to join.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.export;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.window.Window;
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

public class ExportXmlTabItem extends CTabItem {
  private Text xmlFilePathText = null;
  private Text xmlFileNameText = null;

  private Button xmlSaveSchemaBtn = null;

  private Text localFilePathText = null;
  private Text localFileNameText = null;

  /**
   * Set only when the FTP dialog closes with OK, so it stays null until the user completes a
   * browse.
   */
  private FTP_Action ftpAction = null;

  public ExportXmlTabItem(CTabFolder parent, int style) {
    super(parent, style);
    this.setText("XML");
    this.setToolTipText("XML");

    // The composite is parented to the folder because a CTabItem is not a Composite; setControl at
    // the end binds it to this tab.
    Composite compsite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 5;
    layout.marginTop = 5;
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    compsite.setLayout(layout);
    compsite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
        true));

    // The server group goes above the local group in the one-column grid. The browse listener uses
    // fields that are created later in both methods, which works because the listener only runs on
    // a click after construction has finished.
    createXmlInfo(compsite);

    createLocalFileInfo(compsite);

    this.setControl(compsite);
  }

  private void createXmlInfo(Composite comp) {
    Group serverGroup = new Group(comp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
    ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
    serverGroup.setText(NLS_Constants.GROUP_Server_XML_File_Info);
    serverGroup.setLayout(new GridLayout(2, false));
    serverGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
        false));

    CLabel label = new CLabel(serverGroup, SWT.SHADOW_NONE);
    label.setText(NLS_Constants.LABEL_XML_File_Path + " ");
    ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

    // A nested two-column grid with zero margins puts the path text and the browse button together
    // in the group's second column, so this row lines up with the name and checkbox rows below it.
    Composite composite = new Composite(serverGroup, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);
    GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
    composite.setLayoutData(data);

    xmlFilePathText = new Text(composite, SWT.SINGLE | SWT.BORDER);
    ResourceFactory.applyFont(xmlFilePathText, "BASE_TEXT_FONT");
    xmlFilePathText.setLayoutData(new GridData(GridData.FILL,
        GridData.CENTER, true, false));
    // Gives the server path field the initial keyboard focus.
    xmlFilePathText.setFocus();

    Button button = new Button(composite, SWT.NONE);
    button.setLayoutData(new GridData(GridData.END,
        SWT.NONE, false, false));
    button.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
    button.setToolTipText(NLS_Constants.TEXT_FTP_FileBrowser);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        FTP_TEST_Dialog dialog = new FTP_TEST_Dialog(
            xmlFilePathText.getShell());
        dialog.setDisplayFolderOnly(false);
        dialog.setServerFilePath(xmlFilePathText.getText());
        dialog.setServerFileName(xmlFileNameText.getText());
        // The local path starts from the value stored under LocalFtpFilePath, and the local file
        // name starts as the current server file name.
        String defaultPath = PluginInstance.getInstance().getFilePath(
            "LocalFtpFilePath");
        dialog.setLocalFilePath(defaultPath);
        dialog.setLocalFileName(xmlFileNameText.getText());

        // 0 is the dialog's OK return code
        if (dialog.open() == Window.OK) {
          // On OK, all four text fields are overwritten, including the disabled local fields,
          // which the user cannot edit directly.
          xmlFilePathText.setText(dialog.getServerFilePath());
          xmlFileNameText.setText(dialog.getServerFileName());

          localFilePathText.setText(dialog.getLocalFilePath());
          localFileNameText.setText(dialog.getLocalFileName());

          ftpAction = dialog.getFtpAction();
          // Storing the chosen local path under the same key makes the next browse start in that
          // folder.
          PluginInstance.getInstance().putFilePath(
              "LocalFtpFilePath",
              dialog.getLocalFilePath());
        }
      }
    });

    CLabel label2 = new CLabel(serverGroup, SWT.SHADOW_NONE);
    label2.setText(NLS_Constants.LABEL_XML_File_Name + " ");
    ResourceFactory.applyFont(label2, "BASE_TEXT_FONT");
    xmlFileNameText = new Text(serverGroup, SWT.SINGLE | SWT.BORDER);
    ResourceFactory.applyFont(xmlFileNameText, "BASE_TEXT_FONT");
    xmlFileNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
        true, false));

    CLabel label3 = new CLabel(serverGroup, SWT.SHADOW_NONE);
    label3.setText("XMLSAVESCHEMA ");
    ResourceFactory.applyFont(label3, "BASE_TEXT_FONT");
    xmlSaveSchemaBtn = new Button(serverGroup, SWT.CHECK);
    ResourceFactory.applyFont(xmlSaveSchemaBtn, "BASE_TEXT_FONT");
    xmlSaveSchemaBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
        true, false));
  }

  private void createLocalFileInfo(Composite comp) {
    Group localGroup = new Group(comp, SWT.SHADOW_IN | SWT.SHADOW_OUT);
    ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
    localGroup.setText(NLS_Constants.GROUP_Local_File_Info);
    localGroup.setLayout(new GridLayout(2, false));
    localGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
        false));

    CLabel label4 = new CLabel(localGroup, SWT.SHADOW_NONE);
    label4.setText(NLS_Constants.LABEL_File_Path + " ");
    localFilePathText = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    ResourceFactory.applyFont(localFilePathText, "BASE_TEXT_FONT");
    localFilePathText.setLayoutData(new GridData(GridData.FILL,
        GridData.CENTER, true, false));
    // Disabled and read-only, so these fields hold only what the FTP dialog returned.
    localFilePathText.setEnabled(false);
    localFilePathText.setEditable(false);

    CLabel label5 = new CLabel(localGroup, SWT.SHADOW_NONE);
    label5.setText(NLS_Constants.LABEL_File_Name + " ");
    ResourceFactory.applyFont(label5, "BASE_TEXT_FONT");

    localFileNameText = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
    ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
    localFileNameText.setLayoutData(new GridData(GridData.FILL,
        GridData.FILL, true, false));
    localFileNameText.setEnabled(false);
    localFileNameText.setEditable(false);
  }

  /**
   * Currently has no body, so calling it changes nothing.
   */
  public void applidFilePath(String connectionKey) {
  }

  public String getFilePath() {
    // Returns the same trimmed server path as getServerFilePath.
    return xmlFilePathText.getText().trim();
  }

  /**
   * The emptiness test uses trimmed text, but the untrimmed text is appended. Example: path
   * "/tmp/out" and name "data" give "XML TO /tmp/out XMLFILE data ". Each part ends with a space
   * so it can be followed directly by other fragments. If both fields are blank, the result is an
   * empty string.
   */
  public String getXmlFileString() {
    StringBuffer buffer = new StringBuffer();
    if (xmlFilePathText.getText().trim().length() > 0) {
      buffer.append("XML TO " + xmlFilePathText.getText() + " ");
    }

    if (xmlFileNameText.getText().trim().length() > 0) {
      buffer.append("XMLFILE " + xmlFileNameText.getText() + " ");
    }
    return buffer.toString();
  }

  /**
   * Returns "XMLSAVESCHEMA " with a trailing space when the checkbox is ticked, and an empty
   * string otherwise.
   */
  public String getXmlSaveSchemaString() {
    StringBuffer buffer = new StringBuffer();
    if (xmlSaveSchemaBtn.getSelection()) {
      buffer.append("XMLSAVESCHEMA ");
    }
    return buffer.toString();
  }

  public String getServerFilePath() {
    return xmlFilePathText.getText().trim();
  }

  public String getServerFileName() {
    return xmlFileNameText.getText().trim();
  }

  public String getLocalFilePath() {
    // Empty until a browse ends with OK, because the field can only be filled from the dialog's
    // result.
    return localFilePathText.getText().trim();
  }

  public String getLocalFileName() {
    return localFileNameText.getText().trim();
  }

  /**
   * Returns null if no browse has ended with OK.
   */
  public FTP_Action getFtpAction() {
    return ftpAction;
  }

}
