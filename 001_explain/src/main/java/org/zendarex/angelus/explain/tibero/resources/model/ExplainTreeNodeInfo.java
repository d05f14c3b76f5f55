/*
 * Converts an explain tree model into HierarchyModel nodes for a graphical plan view.
 * makeHierarchyModel records the statement id and walks the model's root array from last to first.
 * makeModel recursively builds one node per ExplainTreeData, giving it a depth, icon, text lines,
 * extra info and warning, then its children, also last to first. Nodes with an operation show id
 * and operation in bold, then object, cost and cardinality lines; nodes without one show "Return"
 * and the statement date. getImage maps the exact operation name to an icon and returns null when
 * nothing matches.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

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
	 * Static, so each makeHierarchyModel call replaces the value for every user of the class.
	 */
	private static String statementId = null;

	public static List<HierarchyModel> makeHierarchyModel(ExplainStatisticsTreeModelTIBERO treeModel) {

		List<HierarchyModel> modelList = new ArrayList<HierarchyModel>();

		statementId = treeModel.getStatementId();

		// roots are added in reverse order
		Object[] rootArray = treeModel.getRootArray();
		for(int i = rootArray.length - 1; i >= 0; i--) {
			modelList.add(makeModel(((ExplainTreeData) rootArray[i])));
		}

		return modelList;
	}

	/**
	 * Depth-first: each child subtree is fully built before it is attached to this node.
	 */
	private static HierarchyModel makeModel(ExplainTreeData treeData) {

		ExplainRawData rawData = treeData.getData();

		HierarchyModel model = null;

		String labelText = null;

		// The node takes the row's depth (-1 when missing) and an icon that may be null.
		model = new HierarchyModel(treeData.getDepth(), getImage(treeData));
		model.setData(treeData);

		model.setImageWithText(true);

		// rawData is used directly here, so this needs getData to return a row.
		model.setAdditionalInfo(rawData.getAdditionalInfo());
		model.setWarningMessage(rawData.getWarningMessage());

		if (treeData.getOperation()!=null) {
			// No space separates id and operation; id 4 with SORT gives "[4]SORT".
			labelText = "[" + treeData.getId() + "]" + rawData.getOPERATION();
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));

			if(rawData.getOBJECT_OWNER()!=null||rawData.getOBJECT_NAME()!=null) {
				StringBuffer sb = new StringBuffer();
				if(rawData.getOBJECT_OWNER()!=null) sb.append(rawData.getOBJECT_OWNER());
				// The owner and name are joined with a dot only when both exist; otherwise
				// whichever one is present stands alone.
				if(rawData.getOBJECT_OWNER()!=null&&rawData.getOBJECT_NAME()!=null) sb.append(".");
				if(rawData.getOBJECT_NAME()!=null) sb.append(rawData.getOBJECT_NAME());

				labelText = sb.toString();
				model.addLineText(labelText);
			}
			if(rawData.getCOST()!=null) {

				// Example: a cost of 1234567 becomes " COST [1,234,567]", with a leading space and
				// thousands grouping in an English locale.
				labelText = " COST ["+(new DecimalFormat("###,###,###,###,###,###,##0")).format(rawData.getCOST())+"]";
				model.addLineText(labelText);
			}
			if(rawData.getCARDINALITY()!=null) {

				labelText = " CARDINALITY ["+(new DecimalFormat("###,###,###,###,###,###,##0")).format(rawData.getCARDINALITY())+"]";
				model.addLineText(labelText);
			}

		} else {

			// Reached when getOperation is null, because either the data or its operation is
			// missing.
			labelText = "Return";
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));

			labelText = treeData.getDate();
			model.addLineText(labelText);

		}

		List<ExplainTreeData> children = treeData.getChilds();
		// Reversed like the roots, so the most recently added child becomes the first child of the
		// model.
		for (int i = (children.size()-1); i >= 0 ; i--) {
			ExplainTreeData child = children.get(i);
			model.addChild(makeModel(child));
		}
		
		return model;
	}

    /**
     * Accepts any Object; anything that is not an ExplainTreeData gets no image.
     */
    private static Image getImage(Object element) {

    	Image image = null;

    	ImageFactory imageFactory = ImageFactory.getInstance();

        if (element instanceof ExplainTreeData) {

        	ExplainTreeData treeData = ((ExplainTreeData) element);

        	// getId gives -1 when the row or its ID is missing, and that row gets the access-plan
        	// icon.
        	if(treeData.getId()==-1) {
        		image = imageFactory.getImage("icons/angelus/Explain/AccessPlan.png");

        	} else {

            	if(treeData.getOperation()!=null) {

            		String operation = treeData.getOperation();

                		 // The comparison is exact and case-sensitive. Branches with empty bodies,
                		 // such as AGGREGATE or VIEW, leave image null, as do operation names not
                		 // listed here.
                		 if(operation.equals("AGGREGATE"))       {
                	} else if(operation.equals("AND-EQUAL"))       {
                	} else if(operation.equals("CONNECT BY"))      {
                	} else if(operation.equals("CONCATENATION"))   {
                	} else if(operation.equals("COUNTING"))        {
                	} else if(operation.equals("FILTER"))          {
                	    image = imageFactory.getImage("icons/angelus/Explain/FilterRows.png");

                	} else if(operation.equals("FIRST ROW"))       {
                		image = imageFactory.getImage("icons/angelus/Explain/FetchTableData.png");

                	} else if(operation.equals("FOR UPDATE"))       {
                		image = imageFactory.getImage("icons/angelus/Explain/UpdateData.png");

                	} else if(operation.equals("INDEX"))           {

                		image = imageFactory.getImage("icons/angelus/Explain/IndexScan.png");

                	} else if(operation.equals("INTERSECTION"))    {
                	} else if(operation.equals("MERGE JOIN"))      {
                	} else if(operation.equals("MINUS"))           {
                	} else if(operation.equals("NESTED LOOPS"))    {
                		image = imageFactory.getImage("icons/angelus/Explain/NestedLoopJoin.png");

                	} else if(operation.equals("PROJECTION"))      {
                	} else if(operation.equals("REMOTE"))          {
                		image = imageFactory.getImage("icons/angelus/Explain/RemoteQuery.png");

                	} else if(operation.equals("SEQUENCE"))        {
                	} else if(operation.equals("SORT"))            {
                		image = imageFactory.getImage("icons/angelus/Explain/Sort.png");

                	} else if(operation.equals("TABLE ACCESS"))    {
                		image = imageFactory.getImage("icons/angelus/Explain/TableScan.png");

                	} else if(operation.equals("UNION"))   {
                		image = imageFactory.getImage("icons/angelus/Explain/Union.png");

                	} else if(operation.equals("VIEW"))            {
                	}

            	}

        	}

        }

        // A null return means the node is shown without an icon choice from this method.
        return image;
    }

}
