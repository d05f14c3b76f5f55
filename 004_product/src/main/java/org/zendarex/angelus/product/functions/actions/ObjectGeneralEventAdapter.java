/*
 * Turns a selection or double-click in statistics and explain views into a lookup of one database
 * object, and shows the result in the shared Object General dialog. selectionChanged and
 * mouseDoubleClick each take a schema and object name from the clicked row's data, or from the
 * caret line of a text view. They pass these to processObjectGeneral, which runs an
 * ObjectGeneralDelegator in the background under the stored connection key. When rows come back,
 * it posts the dialog update to the display thread of the stored shell. If either name is still
 * null, no lookup is run.
 */
package org.zendarex.angelus.product.functions.actions;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectGeneralDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Object General 관련 Action 실행 Event Adapter<br>
 * -Statistics Menu-Object General<br>
 * -Explain Menu-Object General<br>
 * -Statistics View - Column Object General 동작을 하기 위한 listener<br>
 * -Explan View - Column Object Dblul Click 시  
 */
public class ObjectGeneralEventAdapter implements ISelectionChangedListener, MouseListener {
	/**
	 * Passed to each delegator so the lookup runs on the same connection as the view that fired
	 * the event.
	 */
	private String connectionKey = null;	//접속 Key
	/**
	 * Its display runs the dialog work; when it is null, results are dropped and nothing is shown.
	 */
	private Shell shell = null;			//Event를 ui화 시켜주기 위해 Refresh를 받아야 할 화면의 object 
	
	/**
	 * Constructor<br>
	 * @param shell Object General 아이템이 디스플레이될 shell 화면<br>
	 * @param connectionKey 현재 UI의 DB접속 키<br>
	 */
	public ObjectGeneralEventAdapter(Shell shell, String connectionKey) {
		this.connectionKey = connectionKey;
		this.shell = shell;
	}
	
	//Object General을 실행 후 Dialog 창 생성
	private void processObjectGeneral(String objectSchema, String objectName) {
		// Both parts are required, so a row without an owner or name, or a text line that could
		// not be parsed, ends here silently.
		if(objectSchema != null && objectName != null) {
			ObjectGeneralDelegator action = new ObjectGeneralDelegator();
			action.setObjectOwner(objectSchema);
			action.setObjectName(objectName);
			action.setConnectionKey(connectionKey);
			
			action.setTarget(new ISqlActionTarget() {
				public void receive(final ISqlAction action, Object object) {
					if(object!=null && (object  instanceof SqlResult)) {
						final SqlResult result = (SqlResult)object;
						// Failed queries and empty results show nothing and tell the user nothing.
						if (result.getException() == null &&
								result.getRows() != null && result.getRows().size() > 0) {
							if(shell == null) return; 
							
							// Dialog work is posted to the display thread with asyncExec because
							// SWT widgets may only be touched on that thread.
							shell.getDisplay().asyncExec(new Runnable() {
								public void run() {
									ObjectGeneralDialog generalDialog = ObjectGeneralDialog.getInstance();
									// The existing dialog is reused unless it is gone or pinned;
									// in those cases the instance from getInstance(shell) takes
									// the result, so a pinned dialog keeps its current content.
									if (generalDialog == null || generalDialog.isDisposed()) {
										generalDialog = ObjectGeneralDialog.getInstance(shell);
									} else {
										if (generalDialog.isPinned()){
											generalDialog = ObjectGeneralDialog.getInstance(shell);
										}
									}
									generalDialog.receive(action, result);
									generalDialog.open();
								}
							});
							
						}
					}
				}
			});
		
			try {
				// Runs the query off the caller's thread; a failure to dispatch is only printed,
				// and no dialog appears.
				ThreadDispatcher.async(action, "ObjectGeneralAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * ISelectionChangedListener 구현<br>
	 * - StatisticsView 에서 Column 선택 시  
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		List selectionList = ((StructuredSelection)event.getSelection()).toList();
		if (selectionList != null && selectionList.size() > 0) {
			String objectSchema = null, objectName = null;
			// Only the first selected element is used; any other element type leaves both names
			// null, so nothing is run.
			Object selectedObject = selectionList.get(0);
			
			if (selectedObject instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData)selectedObject;
				if(treeData != null) {
					StatisticsTreeRawData rawData = treeData.getData();
					objectSchema = rawData.objectSchema;
					objectName = rawData.objectName;
				}
			} 
			
			processObjectGeneral(objectSchema, objectName);
		}
	}

	// 화살표 클릭 시 - tree 형태 
	// Column 클릭 시 - grid 형태 
	//ExplainView나 StatisticsView 에서 double click 시 이벤트 발생
	public void mouseDoubleClick(MouseEvent e) {
		String objectSchema = null, objectName = null;
		
		Object control = e.getSource();
		// Tree and Grid sources are read the same way: the data of the first selected item, either
		// a statistics row or an explain row, supplies the owner and name.
		if(control instanceof Tree) {
			TreeItem[] items = ((Tree)control).getSelection();
			if (items == null || items.length <= 0) return;
			Object data = items[0].getData();
			if(data instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData)data;
				if(treeData != null) {
					StatisticsTreeRawData rawData = treeData.getData();
					objectSchema = rawData.objectSchema;
					objectName = rawData.objectName;
				}
			} else if(data instanceof ExplainTreeData) {
				ExplainTreeData treeData = (ExplainTreeData)data;
				if(treeData != null) {
					ExplainRawData rawData = treeData.getData();
					objectSchema = rawData.getOBJECT_OWNER();
					objectName = rawData.getOBJECT_NAME();
				}
			}
		} else if(control instanceof Grid) {
			GridItem[] items = ((Grid)control).getSelection();
			if(items == null || items.length <= 0) return;
			Object data = items[0].getData();
			if(data instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData)data;
				if(treeData != null) {
					StatisticsTreeRawData rawData = treeData.getData();
					objectSchema = rawData.objectSchema;
					objectName = rawData.objectName;
				}
			} else if(data instanceof ExplainTreeData) {
				ExplainTreeData treeData = (ExplainTreeData)data;
				if(treeData != null) {
					ExplainRawData rawData = treeData.getData();
					objectSchema = rawData.getOBJECT_OWNER();
					objectName = rawData.getOBJECT_NAME();
				}
			}
		} else if(control instanceof StyledText) {
			StyledText styledText = (StyledText)control;
			if(styledText != null) {
				String line = StyledTextUtils.getCaretPositionLine(styledText);
				if(line != null) {
					int st = -1, ed = -1;
					// Upper-casing makes the marker match case-insensitive, so the schema and name
					// passed on are upper case too.
					line = line.toUpperCase();
					
					// The markers are tried in the order TABLE, INDEX, VIEW, and the first kind
					// that matches decides where the name ends. The name must touch its marker
					// directly: in "ACCESS APP.ORDERS(TABLE)", ed points at "(", the last space
					// before it is found, and the text between them gives APP and ORDERS.
					if(line.matches(".*(\\(TABLE\\)|\\(TABLE[ ]+\\([A-Z]+\\)).*")) {
						ed = line.indexOf("(TABLE");
					} else if(line.matches(".*(\\(INDEX\\)|\\(INDEX[ ]+\\([A-Z]+\\)).*")) {
						ed = line.indexOf("(INDEX");
					} else if(line.matches(".*(\\(VIEW\\)|\\(VIEW[ ]+\\([A-Z]+\\)).*")) {
						ed = line.indexOf("(VIEW");
					}
					
					// With no marker, ed stays -1 and lastIndexOf also returns -1, so the check
					// below skips parsing; a space right before the marker yields an empty name
					// with no dot.
					st = line.lastIndexOf(" ", ed);
					
					if(st >= 0 && ed >= 0) {
						st = st + 1;
						String name = line.substring(st, ed);
						int dotIndex = name.indexOf(".");
						// A name without a schema prefix leaves both values null, so nothing is
						// looked up.
						if(dotIndex >= 0) {
							objectSchema = name.substring(0, dotIndex);
							objectName = name.substring(dotIndex + 1);
						}
					}
				}
			}
		}
		
		processObjectGeneral(objectSchema, objectName);
	}
	
	/**
	 * Single clicks are ignored; only a double click triggers a lookup.
	 */
	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

}
