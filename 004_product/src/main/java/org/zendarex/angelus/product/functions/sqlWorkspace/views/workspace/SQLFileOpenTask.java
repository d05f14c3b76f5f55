/*
 * Opens a list of file paths as SQL tabs on a worker thread while a progress dialog is showing.
 * For each path the file is read on the worker, and then two blocking display.syncExec calls do
 * the UI work. The first selects a tab that already shows the file and tells the user. The second
 * either fills the selected empty tab or asks the owner for a new note. The cancelled and
 * itemOpened flags carry state between the worker and those UI runnables, and the dialog is closed
 * on the UI thread when the loop ends.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.helper.FileDialogHelper;
import org.zendarex.develop.framework.file.FileInformation;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.WorkspaceModel;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class SQLFileOpenTask implements Runnable {

  final SQLWorkspaceComposite owner;
  /**
   * Set by the dialog's cancel button on the UI thread and checked only at the head of the loop,
   * so the file being processed still finishes before the loop stops.
   */
  boolean cancelled;
  /**
   * Reset before each file and set inside the first syncExec when the file is already open; it is
   * read only after that syncExec returns, because syncExec blocks until the UI runnable has run.
   */
  boolean itemOpened;
  private final ProgressDialog dialog;
  private final Display display;
  private final List fileNames;

  SQLFileOpenTask(SQLWorkspaceComposite owner, ProgressDialog progressDialog, Display display, List fileNames) {
    super();
    this.owner = owner;
    this.dialog = progressDialog;
    this.display = display;
    this.fileNames = fileNames;
    cancelled = false;
    itemOpened = false;
  }

  @Override
  public void run() {
    dialog.setCancelListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        cancelled = true;
      }
    });

    try {
      for (int i = 0; i < fileNames.size() && !cancelled; i++) {
        final int fileIndex = i;
        try {
          // Each entry of the raw list is cast to a String path; a null FileInformation skips the
          // file without any message.
          FileInformation fileInfo = FileDialogHelper.readFileInformation(new File((String) fileNames.get(i)));
          if (fileInfo != null) {
            itemOpened = false;
            display.syncExec(new Runnable() {
              public void run() {
                int index = owner.indexOfNamedTab(fileInfo.getFilePath());

                // The division happens before the multiplication, so with 3 files 100 / 3 = 33 and
                // the bar moves to 33, 66 and 99.
                dialog.setProgressSelection(100 / fileNames.size() * (fileIndex + 1));

                if (index != -1) {
                  owner.folder.setSelectItem(index);
                  MessageDialog.openInformation(owner.getShell(), Messages2.informationTitle, Messages2.fileAlreadyOpen);
                  itemOpened = true;
                  return;
                }
              }
            });

            Thread.sleep(300);

            if (!itemOpened) {
              display.syncExec(new Runnable() {
                public void run() {
                 TabItem tabItem = null;
                 String prepareInput = null;
                 SqlWorkspaceComposite workspace = null;
                 
                 tabItem = owner.folder.getSelection();
                 
                 if(tabItem != null && !tabItem.isDisposed()) {
                    Control comp = tabItem.getControl();
                    if(comp != null && (comp instanceof SqlWorkspaceComposite)) {
                      workspace = (SqlWorkspaceComposite) comp;
                      prepareInput = workspace.getInputText().trim();
                    }
                  }
                  String source = fileInfo.getFileName();
                  Charset encoding = fileInfo.getCharset();
                  String input = fileInfo.getText();
                  String absolutePath = fileInfo.getFilePath();
                  
                  // The selected tab is reused only when it holds an editor with blank input and
                  // no output path yet, and the owner has no workspace title; otherwise a new note
                  // is created.
                  if(tabItem != null && !tabItem.isDisposed() && (prepareInput == null || prepareInput.length() == 0) &&
                      workspace != null && workspace.getWorkspaceModel().getOutputPath() == null && owner.workspaceModel.getTitle() == null) {
                    tabItem.setText(source);
                    tabItem.setToolTipText(source);
                    
                    workspace.setInputText(input);
                    WorkspaceModel model = workspace.getWorkspaceModel();
                    model.setEncoding(encoding);
                    model.setOutputPath(absolutePath);
                    model.setQueryText(source);
                  } else {
                    if(owner.workspaceModel.getTitle() != null) {
                      // In a titled workspace the new tab gets no file path, so indexOfNamedTab
                      // will not find it later.
                      absolutePath = null;
                    }
                    
                    owner.newSQLNote(source, input, null, absolutePath, encoding);
                  }
                  
                  // clearTabMarks receives the tab that is selected at this point (the reused one
                  // or the one just created) together with the file's name, path and text.
                  if(owner.workspaceModel.getTitle() == null) {
                    owner.clearTabMarks(owner.getSelectedTabItem(), source, absolutePath, input);
                  }
                }
              });
            }
          }
        } catch (InterruptedException ex) {
          // Only the pause can raise this; the trace is printed and the loop goes on to the next
          // file.
          ex.printStackTrace();
        } catch (FileNotFoundException ex) {
          display.syncExec(new Runnable() {
            public void run() {
              MessageDialog.openError(owner.getShell(), Messages2.errorTitle, Messages2.fileNotFound);
            }
          });
        } catch (Exception ex) {
          // Any other failure reports the path at fileIndex together with the exception, then the
          // loop continues with the next file.
          display.syncExec(new Runnable() {
            public void run() {
              MessageDialog.openError(owner.getShell(), Messages2.errorTitle, new StringBuilder(String.valueOf((String)fileNames.get(fileIndex))).append("\n").append(Messages2.fileOpenError).toString(), ex);
            }
          });
        }
      }
    } finally {
      // Runs whether the loop finished, was cancelled or was ended by an unchecked error, so the
      // modal dialog never stays open.
      display.syncExec(new Runnable() {
        public void run() {
          dialog.close();
        }
      });
    }
  }
}
