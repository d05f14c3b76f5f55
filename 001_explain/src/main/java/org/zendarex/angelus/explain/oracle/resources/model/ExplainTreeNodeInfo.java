/*
 * Converts an ExplainStatisticsTreeModelORA tree into HierarchyModel nodes for a graphical plan
 * view. makeHierarchyModel takes the roots in reverse order, and makeModel recursively builds one
 * HierarchyModel per ExplainTreeData. Each model gets the node's depth, an icon chosen by getImage
 * from the operation name, and the node itself as data. Operation nodes get a bold title and
 * object, cost, bytes and cardinality lines; the root gets "Return" and its date. Children are
 * added in reverse order too.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.font.FontFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.eclipse.swt.graphics.Image;

public class ExplainTreeNodeInfo implements IExported {
	/**
	 * Static, so each makeHierarchyModel call overwrites the value for every caller.
	 */
	private static String statementId = null;
	
	public static List<HierarchyModel> makeHierarchyModel(ExplainStatisticsTreeModelORA treeModel) {
		List<HierarchyModel> modelList = new ArrayList();
		
		statementId = treeModel.getStatementId();
		Object[] rootArray = treeModel.getRootArray();
		// Roots go in last-first, so roots [A, B] give models [B, A].
		for ( int i = rootArray.length - 1; i >= 0; i-- )
			modelList.add(makeModel((ExplainTreeData)rootArray[i]));
		
		return modelList;
	}
	
	private static HierarchyModel makeModel(ExplainTreeData treeData) {
		ExplainRawData rawData = treeData.getData();
		String labelText = null;
		
		HierarchyModel model = new HierarchyModel(
			treeData.getDepth(),
			getImage(treeData) );
		model.setData(treeData);
		model.setImageWithText(true);
		// The root also passes through here, reading these values from its raw data built from
		// null.
		model.setAdditionalInfo(rawData.getAdditionalInfo());
		model.setWarningMessage(rawData.getWarningMessage());
		// Only the root has no operation and takes the else branch. An id 0 SELECT STATEMENT with
		// optimizer ALL_ROWS gives the title "[0]SELECT STATEMENT ALL_ROWS"; other operations add
		// their options when present.
		if ( treeData.getOperation() != null  ) {
			if ( rawData.getOPERATION().trim().equals("SELECT STATEMENT") )
				labelText = "["+treeData.getId() + "]" + rawData.getOPERATION() + " " + rawData.getOPTIMIZER();
			else if ( rawData.getOPTIONS() != null )
				labelText = "["+treeData.getId() + "]" + rawData.getOPERATION() + " " + rawData.getOPTIONS();
			else
				labelText = "["+treeData.getId() + "]" + rawData.getOPERATION();
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));
			
			// Owner and name are joined by a dot only when both exist, e.g. "HR.EMP"; otherwise
			// just the one present is shown.
			if ( rawData.getOBJECT_OWNER() != null || rawData.getOBJECT_NAME() != null ) {
				StringBuffer sb = new StringBuffer();
				if ( rawData.getOBJECT_OWNER() != null )
					sb.append(rawData.getOBJECT_OWNER());
				if ( rawData.getOBJECT_OWNER() != null && rawData.getOBJECT_NAME() != null )
					sb.append(".");
				if ( rawData.getOBJECT_NAME() != null )
					sb.append(rawData.getOBJECT_NAME());
				labelText = sb.toString();
				model.addLineText(labelText);
			}
			
			// Each figure gets its own line with comma grouping, e.g. a cost of 12345 gives " COST
			// [12,345]".
			if ( rawData.getCOST() != null ) {
				labelText = " COST [" +
					(new DecimalFormat("###,###,###,###,###,###,##0")).format(rawData.getCOST()) + "]";
				model.addLineText(labelText);
			}
			
			if ( rawData.getBYTES() != null ) {
				labelText = " BYTES [" +
					(new DecimalFormat("###,###,###,###,###,###,##0")).format(rawData.getBYTES()) + "]";
				model.addLineText(labelText);
			}
			
			if ( rawData.getCARDINALITY() != null ) {
				labelText = " CARDINALITY [" +
					(new DecimalFormat("###,###,###,###,###,###,##0")).format(rawData.getCARDINALITY()) + "]";
				model.addLineText(labelText);
			}
						
		} else {
			labelText = "Return";
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));
			
			// The root's date is its plan timestamp as text, or null when the first row had none.
			labelText = treeData.getDate();
			model.addLineText(labelText);
		}
		
		List<ExplainTreeData> children = treeData.getChilds();
		// Children are visited last-first, so children c1, c2, c3 are added as c3, c2, c1.
		for ( int i = children.size() - 1; i >= 0; i-- ) {
			ExplainTreeData child = children.get(i);
			model.addChild(makeModel(child));
		}
		
		return model;
	}
	
	/**
	 * 노드에 보여질 이미지 정보
	 * @param element
	 * @return 이미지
	 */
	private static Image getImage( Object element ) {
		// Returns null for anything not matched to an icon file below, including
		// non-ExplainTreeData elements.
		Image image = null;
		ImageFactory imageFactory = ImageFactory.getInstance();
		if(element instanceof ExplainTreeData) {
			ExplainTreeData treeData = (ExplainTreeData)element;
			
			
			// An id of -1 is the root from the three-argument constructor, which gets the access
			// plan icon.
			if ( treeData.getId() == -1 ) {
				image = imageFactory.getImage("icons/angelus/Explain/AccessPlan.png");
			} else if ( treeData.getOperation() != null ) {
				String operation = treeData.getOperation();
				
				// Matches are exact and case-sensitive on the untrimmed operation, unlike the
				// trimmed comparison in makeModel.
				if ( operation.equals("AGGREGATE") ) {
					
				} else if ( operation.equals("AND-EQUAL") ) {
					
				} else if ( operation.equals("CONCATENATION") ) {
					
				} else if ( operation.equals("CONNECT BY") ) {
					
				} else if ( operation.equals("COUNTING") ) {
					
				} else if ( operation.equals("FILTER") ) {
					image = imageFactory.getImage("icons/angelus/Explain/FilterRows.png");
				} else if ( operation.equals("FIRST ROW") ) {
					image = imageFactory.getImage("icons/angelus/Explain/FetchTableData.png");
				} else if ( operation.equals("FOR UPDATE") ) {
					image = imageFactory.getImage("icons/angelus/Explain/UpdateData.png");
				} else if ( operation.equals("INDEX") ) {
					image = imageFactory.getImage("icons/angelus/Explain/IndexScan.png");
				} else if ( operation.equals("INTERSECTION") ) {
					
				} else if ( operation.equals("MERGE JOIN") ) {
					
				} else if ( operation.equals("MINUS") ) {
					
				} else if ( operation.equals("NESTED LOOPS") ) {
					image = imageFactory.getImage("icons/angelus/Explain/NestedLoopJoin.png");
				} else if ( operation.equals("PROJECTION") ) {
					
				} else if ( operation.equals("REMOTE") ) {
					image = imageFactory.getImage("icons/angelus/Explain/RemoteQuery.png");
				} else if ( operation.equals("SEQUENCE") ) {
					
				} else if ( operation.equals("SORT") ) {
					image = imageFactory.getImage("icons/angelus/Explain/Sort.png");
				} else if ( operation.equals("TABLE ACCESS") ) {
					image = imageFactory.getImage("icons/angelus/Explain/TableScan.png");
				} else if ( operation.equals("UNION") ) {
					image = imageFactory.getImage("icons/angelus/Explain/Union.png");
				} else if ( operation.equals("VIEW") ) {
					
				}
			}
		}			
		
		
		
		return image;
	}
}
