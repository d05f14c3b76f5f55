package org.zendarex.angelus.product.functions.objectBrowser.views;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.GrantAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantFunctionProcedureDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantPackageDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantRoleDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantSchemaDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantSequenceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantServerDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantTableViewNicknameDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantTablespaceDialogLUW;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.GrantWorkloadDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantResourceAuthDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.GrantUserAuthDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantFunctionProcedureModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantIndexModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantPackageModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantRoleModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSchemaModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSequenceModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantServerModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTableViewNicknameModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTablespaceModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantWorkloadModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * DB2 카탈로그 객체를 브라우징하는 컴포지트
 * 
 * @see org.eclipse.swt.widgets.Composite
 */
public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	// Model 객체
	protected ObjectBrowserCompositeModel model = null;

	// Grid Viewer
	protected GridTableViewer viewer = null;
	
	// Self
	protected ObjectBrowserComposite self = null;

	// DSNatTable
	protected DSNatTable dsNatTable = null;
	
	// Connection Key
	protected String connectionKey = null;

	/**********************************************************************************************************
	 **************************************** Inner Classes Starting ********************************************
	 **********************************************************************************************************/

	/**
	 * Popup 메뉴에 대한 Selection Listener.
	 */
	private class PopupMenuSelectionListener implements SelectionListener {

		
	
		/**
		 * Opens the LUW grant dialog that matches the popup id. Selected rows are turned into the
		 * model's object list using the column headers of whichever table is showing. Each branch
		 * returns once its dialog has been opened.
		 */
		private void grantActionLuw(PopupItem popupItem, Object actionObject){

			// The action object must be a GrantActionLUW; any other type fails this cast.
			GrantActionLUW 				grantAction = (GrantActionLUW)actionObject;
			
			List<String> columnList         = null;
			List<Object> selectionRows      = null;
			// The grid viewer wins when both are present; the NatTable is read only when there is
			// no viewer. With neither, both lists stay null, every column lookup returns -1 and no
			// dialog opens.
			if( viewer != null ){
				Grid            grid            = viewer.getGrid();
				GridColumn[]    gColumns        = grid.getColumns();
				if( gColumns != null ) {
					// A grid with no columns still gives an empty list here, so the later lookups
					// return -1.
					columnList = new ArrayList<String>();
					for(int i = 0; i < gColumns.length; i++ ) {
						columnList.add(gColumns[i].getText());
					}
				}
				GridItem[]      gItems          = grid.getSelection();
				if( gItems != null ) {
					// Only the data object of each selected item is kept. Its type is checked only
					// when it is cast to List further down.
					selectionRows = new ArrayList<Object>();
					for(int i = 0; i < gItems.length; i++ ) {
						selectionRows.add(gItems[i].getData());
					}
				}
			}else if( dsNatTable != null ){
				columnList = dsNatTable.getColumnList();
				selectionRows = dsNatTable.getSelectionRows();
			}
			
			Iterator rowsIter = (selectionRows != null)? selectionRows.iterator() : null;          
	        
			String          id         = popupItem.getId();
	        // LUW popup ids are matched case-sensitively here, while the z/OS ids below use
	        // equalsIgnoreCase.
	        if( id.equals("LUW.catalog.object.Table.Grant") ||
	        	id.equals("LUW.catalog.object.Nickname.Grant") ||
	        	id.equals("LUW.catalog.object.View.Grant") ){
	        	
	        	int schemaIndex = -1;
	        	int nameIndex   = -1;
	        	// Tables and nicknames share the TABSCHEMA and TABNAME columns. Views use their
	        	// own VIEWSCHEMA and VIEWNAME headers.
	        	if( id.equals("LUW.catalog.object.Table.Grant") ||
		        	id.equals("LUW.catalog.object.Nickname.Grant") ) {
	        		schemaIndex = getColumnIndex(columnList, "TABSCHEMA");
		        	nameIndex   = getColumnIndex(columnList, "TABNAME");
	        	}else if( id.equals("LUW.catalog.object.View.Grant") ){
	        		schemaIndex = getColumnIndex(columnList, "VIEWSCHEMA");
		        	nameIndex   = getColumnIndex(columnList, "VIEWNAME");
	        	}
	            // If either column is missing from the result set, no branch opens a dialog and
	            // the method ends without any message.
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantTableViewNicknameDialog dialog = new GrantTableViewNicknameDialog(getShell());
	  	            GrantTableViewNicknameModel model =  new GrantTableViewNicknameModel();
	  	            model.setConnectionKey(connectionKey);
	  	            // The dot is escaped because split takes a regular expression, and a bare "."
	  	            // would match every character and leave an empty array. The last segment
	  	            // becomes the from id, so a parent id of "A.B.Table" gives "Table". An id with
	  	            // no dot is used whole.
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    // Each selected row is expected to be a List of cell values in the same
	                    // order as the column headers, so a header index also indexes the row.
	                    // Null rows are skipped.
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            // The action and model are both handed over before open, so the dialog has
	  	            // them when it is shown.
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Tablespace.Grant") ){
	        	int nameIndex = getColumnIndex(columnList, "TBSPACE");
	            if( nameIndex != -1 ){
	            	GrantTablespaceDialogLUW dialog = new GrantTablespaceDialogLUW(getShell());
	  	            GrantTablespaceModel model =  new GrantTablespaceModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String tbspName   = (String)row.get(nameIndex);
	                        model.addTablespaceList(tbspName);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Index.Grant") ){
	        	int schemaIndex = getColumnIndex(columnList, "INDSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "INDNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantIndexDialog dialog = new GrantIndexDialog(getShell());
	  	            GrantIndexModel model =  new GrantIndexModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Role.Grant") ){
	        	int nameIndex = getColumnIndex(columnList, "ROLENAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantRoleDialog dialog = new GrantRoleDialog(getShell());
	  	            GrantRoleModel model =  new GrantRoleModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addRoleList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Schema.Grant") ){
	        	int nameIndex = getColumnIndex(columnList, "SCHEMANAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantSchemaDialog dialog = new GrantSchemaDialog(getShell());
	  	            GrantSchemaModel model =  new GrantSchemaModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Sequence.Grant") ){
	        	int schemaIndex = getColumnIndex(columnList, "SEQSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "SEQNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantSequenceDialog dialog = new GrantSequenceDialog(getShell());
	  	            GrantSequenceModel model =  new GrantSequenceModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Package.Grant") ){
	        	int schemaIndex = getColumnIndex(columnList, "PKGSCHEMA");
	        	int nameIndex   = getColumnIndex(columnList, "PKGNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantPackageDialog dialog = new GrantPackageDialog(getShell());
	  	            GrantPackageModel model =  new GrantPackageModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Function.Grant") ||
	        		  id.equals("LUW.catalog.object.Procedure.Grant")){
	        	int schemaIndex = -1;
	        	int nameIndex   = -1;
        		if( id.equals("LUW.catalog.object.Function.Grant") ){
        			schemaIndex = getColumnIndex(columnList, "FUNCSCHEMA");
        		}else if( id.equals("LUW.catalog.object.Procedure.Grant") ){
        			schemaIndex = getColumnIndex(columnList, "PROCSCHEMA");
        		}
        		
        		// Functions and procedures are both identified by SPECIFICNAME, not by routine
        		// name, so overloaded routines stay distinct. Only the schema column differs
        		// between the two.
        		nameIndex   = getColumnIndex(columnList, "SPECIFICNAME");
	        	
	            if( schemaIndex != -1 && nameIndex != -1 ){
	            	GrantFunctionProcedureDialog dialog = new GrantFunctionProcedureDialog(getShell());
	  	            GrantFunctionProcedureModel model =  new GrantFunctionProcedureModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);
	  	            
	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String schema   = (String)row.get(schemaIndex);
	                        String name     = (String)row.get(nameIndex);
	                        model.addSchemaNameList(schema, name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Server.Grant") ){
	        	int nameIndex = getColumnIndex(columnList, "SERVERNAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantServerDialog dialog = new GrantServerDialog(getShell());
	  	            GrantServerModel model =  new GrantServerModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addServerList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }else if( id.equals("LUW.catalog.object.Workload.Grant") ){
	        	int nameIndex = getColumnIndex(columnList, "WORKLOADNAME");
	        	
	            if( nameIndex != -1 ){
	            	GrantWorkloadDialog dialog = new GrantWorkloadDialog(getShell());
	  	            GrantWorkloadModel model =  new GrantWorkloadModel();
	  	            model.setConnectionKey(connectionKey);
	  	            String[] split = popupItem.getParent().getId().split("\\.");
	  	            model.setFromId(split[split.length - 1]);

	                while( rowsIter.hasNext() ) {
	                    List row = (List)rowsIter.next();
	                    if( row != null ) {
	                        String name     = (String)row.get(nameIndex);
	                        model.addWorkloadList(name);
	                    }
	                }
		    		  
	  	            dialog.setAction(grantAction);
	  	            dialog.setModel(model);
		    		  dialog.open();
			        return;
	            }
	        }
		}
		
	    /**
	     * Opens the z/OS grant dialog that matches the popup id. An id that matches no branch
	     * opens nothing.
	     */
	    private void grantAction(PopupItem popupItem, Object actionObject){
	        // The action object must be a GrantAction; any other type fails this cast.
	        GrantAction      grantAction    = (GrantAction)actionObject;
	        // The SQL id and connection key are set on the shared action before any dialog
	        // receives it.
	        grantAction.setSqlId(popupItem.getSqlId());
	        // The z/OS path takes the connection key from the model, while the LUW path uses this
	        // composite's own connectionKey field.
	        grantAction.setConnectionKey(model.getConnectionKey());
	        HashMap parameterMap    = grantAction.getParameterMap();
	        
			// 파라미터 처리
	        makeFilterPopupParamMap(parameterMap, popupItem);
			
	        if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Grant") ||
	        	popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.View.Grant") ){
	        	
	        	// The z/OS dialogs are parented on the outer composite's shell and are resizable
	        	// and maximizable.
	        	GrantTableDialog grantDialog = new GrantTableDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	grantDialog.setAction(grantAction);
	        	grantDialog.tableStrings((String)parameterMap.get("__SCHEMA__"), (String)parameterMap.get("__NAME__"));
	    		grantDialog.open();
		        return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Grant") ){
	        	
	        	GrantStorageGroupDialog grantDialog = new GrantStorageGroupDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	grantDialog.setAction(grantAction);
	        	grantDialog.tableStrings((String)parameterMap.get("__NAME__"));
	    		grantDialog.open();
		        return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Grant") ){
	        	GrantDatabaseDialog dialog = new GrantDatabaseDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	dialog.setAction(grantAction);
	        	dialog.setDBNAME((String)parameterMap.get("__NAME__"));
	        	dialog.open();
	        	return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Grant") ){
        		 GrantTablespaceDialog dialog = new GrantTablespaceDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	 dialog.setAction(grantAction);
	        	 // The z/OS tablespace is passed as "database.tablespace", so DB1 and TS1 give
	        	 // "DB1.TS1". A key that is absent turns that part into the text "null".
	        	 dialog.setTableSpaceStrings(((String)parameterMap.get("__DBNAME__")) + "." + ((String)parameterMap.get("__NAME__")));
	        	 dialog.open();
	        	 return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.UserAuth.Grant") ){
	        	// The user and resource authority dialogs take no object name from the map. They
	        	// get the owning composite instead.
	        	GrantUserAuthDialog dialog = new GrantUserAuthDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	dialog.setAction(grantAction);
	        	 dialog.setParentComposite(self);
	        	 dialog.open();
	        	 return;
	        }else if( popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.ResourceAuth.Grant") ){
	        	 GrantResourceAuthDialog dialog = new GrantResourceAuthDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
	        	 dialog.setAction(grantAction);
	        	 dialog.setParentComposite(self);
	        	 dialog.open();
	        	 return;
	        }
	    }

		/**
		 * Returns the position of the first header equal to colName ignoring case, or -1 when the
		 * list is null or has no match. For example, ["TABSCHEMA", "tabname"] with "TABNAME" gives
		 * 1.
		 */
		private int getColumnIndex(List<String> columns, String colName) {
		    int i = (-1);
		    if( columns != null ) {
		        for( i = 0; i < columns.size(); i++ ) {
		            if( columns.get(i).equalsIgnoreCase(colName) ) {
		                break;
		            }
		        }
		        // The loop only runs to the end when nothing matched, so an index equal to the
		        // size means not found.
		        if( i >= columns.size() ) {
		            i = (-1);
		        }
		        return i;
		    }else {
		        return i;
		    }
		}
		
	 
	}
	
}
