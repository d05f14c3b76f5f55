/*
 * Builds an object-browser view that puts the result grid and a read-only SQL-highlighted text
 * pane side by side in a horizontal SashForm, with the text pane collapsed at first. When a row's
 * source is requested, showSource picks the navigation popup child whose id ends in ".Source".
 * getSourceData then creates that child's action class by reflection, fills its parameters from
 * the row and runs it on a background thread. The action's callback puts the returned DDL text
 * into the pane and opens the pane. Edit, Save and Close buttons under the pane hand the text to
 * the SQL workspace, write it to a file, or collapse the pane again.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class ObjectBrowserCompositeWithViewer extends ObjectBrowserComposite {

    /**
     * Text widget of the right-hand pane, shared by the Edit and Save buttons and the source
     * callback; only the callback in getSourceData changes its content.
     */
    private StyledText styledText;
    /**
     * Horizontal split whose first weight is the grid pane and whose second is the text pane;
     * weights {100, 0} hide the text pane.
     */
    private SashForm subSash;

    public ObjectBrowserCompositeWithViewer(ObjectBrowser parent, int style, String connectionKey, ObjectBrowser objectBrowser) {
        super(parent, style, objectBrowser);
        this.connectionKey = connectionKey;
        // Kept so the anonymous result callback can reach this composite's shell for its error
        // dialog.
        this.self = this;
        
        // Zero-margin, one-column layout; the same instance is reused for both pane composites, so
        // changing it changes all three.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        
        // Set before createCompositeControl runs, so the grid is built after the mode is chosen; a
        // table mode of -1 clears the flag and any other value sets it.
        if (ThemeManager.getInstance().getTableMode() == -1)
            isUsedNatTable = false;
        else
            isUsedNatTable = true;

        // sashForm - divide grid and other pane
        subSash = new SashForm(this, SWT.SMOOTH | SWT.HORIZONTAL);
        subSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Grid pane
        Composite composite = new Composite(subSash, SWT.NONE);
        composite.setLayout(layout);
        // Inherited sashForm field; createCompositeControl fills it with the grid controls.
        sashForm = new SashForm(composite, SWT.SMOOTH | SWT.V_SCROLL);
        sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        createCompositeControl(sashForm);

        // StyledText pane
        composite = new Composite(subSash, SWT.NONE);
        composite.setLayout(layout);
        InputTextViewer viewer = new InputTextViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        viewer.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));

        // The partitioner splits the document into the two listed content types from
        // SQLSyntaxPartitionScanner; it is installed before the syntax configuration is applied.
        FastPartitioner fp = new FastPartitioner(new SQLSyntaxPartitionScanner(),
                new String[] { 
                        "__sql_comment", 
                        "__sql_content"});
        viewer.setDocumentPartitioner(fp);
        
        viewer.setCongigure(new SQLSyntaxConfiguration());
        styledText = viewer.getStyledText();
        // The pane is read-only; the SQL can only be changed after Edit copies it into the SQL
        // workspace.
        styledText.setEditable(false);

        Composite subComposite = new Composite(composite, SWT.NONE);
        // Three columns, one for each button, in a strip aligned to the right under the viewer.
        layout = new GridLayout(3, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 5;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 5;
        layout.verticalSpacing = 0;
        subComposite.setLayout(layout);
        subComposite.setLayoutData(new GridData(SWT.RIGHT, GridData.FILL, true, false));

        Button btn = new Button(subComposite, SWT.PUSH);
        btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        btn.setText(NLS_Constants.LABEL_EDIT);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Edit builds a fresh action with this model's connection key and the pane's
                // current text; autoRun false opens the SQL without running it, and asyncExec runs
                // the action later on the workbench display thread.
                GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
                action.setConnectionKey(model.getConnectionKey());
                action.setSqlText(styledText.getText());
                action.setAutoRun(false);
                pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
            }
        });
        
        ResourceFactory.applyFont(btn, "BASE_TEXT_FONT");
        
        btn = new Button(subComposite, SWT.PUSH);
        btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        btn.setText(NLS_Constants.LABEL_SAVE);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveSQL();
            }
        });
        ResourceFactory.applyFont(btn, "BASE_TEXT_FONT");

        btn = new Button(subComposite, SWT.PUSH);
        btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        btn.setText(NLS_Constants.BUTTON_CLOSE);
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Close collapses the text pane to {100, 0} unless the first weight already reads
                // 100.
                int[] weights = subSash.getWeights();
                if (weights[0] != 100) {
                    subSash.setWeights(new int[] { 100, 0 });
                }
            }
        });
        ResourceFactory.applyFont(btn, "BASE_TEXT_FONT");
        
        // Start with the text pane hidden; it is opened only when a source result arrives.
        subSash.setWeights(new int[]{100, 0});
    }
    
    /**
     * Scans the navigation popup's children and stops at the first id ending in ".Source";
     * popupItem is reset to null after each miss, so when nothing matches no request is made.
     * Failures while building or starting the request are printed to the error stream and not
     * shown to the user.
     */
    protected void showSource(final List columnList, final List row) {
        PopupItem popup = model.getNavigationPopupInfo();
        Vector childs = popup.getChilds();
        PopupItem popupItem = null;
        
        if (childs != null && childs.size() > 0) {
            Iterator iter = childs.iterator();
            String id;
            while(iter.hasNext()) {
                popupItem = (PopupItem)iter.next();
                id = popupItem.getId();
                if (id != null && id.endsWith(".Source")) break;
                popupItem = null;
            }
        }
        
        if (popupItem != null) {
            try {
                getSourceData(popupItem, columnList, row);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The action class comes from the popup definition; a null or blank name returns quietly, the
     * class needs a public no-argument constructor, and an object that is not a SqlAction is
     * dropped without running.
     */
    private void getSourceData(final PopupItem popupItem, final List columnList, final List row) throws Exception {
        final String clazz = popupItem.getAction();
		if(clazz == null || clazz.trim().length() == 0) return;
        Object actionObj = Class.forName(clazz).newInstance();

		if(actionObj instanceof SqlAction) {
			final SqlAction action = (SqlAction)actionObj;
	        // Parameters are written into the action's own map from the popup definition together
	        // with the clicked row's columns and values.
	        HashMap parameterMap = action.getParameterMap();
	        ObjectBrowserCompositeModel.makeParamMapByPopupItem(parameterMap, popupItem, columnList, row);
	        action.setId(popupItem.getId());
	        action.setSqlId(popupItem.getSqlId());
	        action.setConnectionKey(model.getConnectionKey());
	        
	        // Result handling: an exception shows an error dialog and clears the pane, and an
	        // empty result sets a status message and clears it. String data is displayed, and any
	        // other data type leaves the previous text in place.
	        action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object receive) {
	                if (receive != null && receive instanceof IResult){
	                    IResult result = (IResult)receive;
	                    if (result.isException()){
	                        Exception e = result.getException();
	                        MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Receive_DDL_Info, e);
	                        styledText.setText("");
	                    } else if(result.isNull()) {
	                        pluginInstance.setMessage(NLS_Constants.TEXT_DATANOTFOUND);
	                        styledText.setText("");
	                    } else {
	                        Object ddlInfo = result.getData();
	                        if (ddlInfo instanceof String){
	                            styledText.setText((String)ddlInfo);
	                            
	                            // The pane is opened to a 50/50 split only when the first weight
	                            // reads exactly 1000; any other current split is kept as it is.
	                            int[] weights = subSash.getWeights();
	                            if (weights[0] == 1000) {
	                                subSash.setWeights(new int[] {50, 50});
	                            }
	                        }
	                    }
	                }
				}
			});
	        
	        // Runs the action off the UI thread; the result comes back through the receive
	        // callback set above.
	        ThreadDispatcher.async(action, "Get source data");
		}
    }
    
    /**
     * Lets the user choose a file, defaulting to savesql.txt in "/". Cancel returns null and
     * nothing is written. The text is encoded with the platform default charset and overwrites any
     * existing file. Any write failure shows an error dialog, while errors on close are ignored.
     */
    protected void saveSQL() {
    	// save file
        FileDialog fileDialog = new FileDialog(getShell(),SWT.SAVE);
        fileDialog.setText("save");
        
        String[] filterExt = {"*.txt","*.*"};
        fileDialog.setFilterExtensions(filterExt);
        fileDialog.setFileName("savesql.txt");
        fileDialog.setFilterPath("/");
        String selected = fileDialog.open();
        if (selected == null) {
            return;
        }
        
        File file = new File(selected);
        FileOutputStream foStream = null;
        try {
        	foStream = new FileOutputStream(file);
            foStream.write(styledText.getText().getBytes());
            foStream.flush();
        } catch (Exception e) {
            MessageDialog.openError(getShell(),NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_Error_Save_File);
        } finally {
        	try {
            	if (foStream != null) foStream.close();
        	} catch (Exception e) { }
        }

    }
    
}
