/*
 * Turns explain statistics trees of two kinds into lists of HierarchyModel for display, one model
 * per root, each built recursively from its children. The ZOS variant labels a node by splitting
 * its text on commas and adds children in reverse order. The LUW variant builds labels from raw
 * operator fields and keeps child order. getImage picks each node's icon. The LUW
 * makeHierarchyModel stores the bind time in a static field that its makeModel reads, so it must
 * run before that makeModel.
 */
package org.zendarex.angelus.explain.db2.resources.model;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeRawData;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.font.FontFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.eclipse.swt.graphics.Image;

/**
 * ExplainStatisticsTreeModel을 사용자 정보로 구성한다.
 */
public class ExplainTreeNodeInfoDB2 implements IExported {
	
	/**
	 * Shared by all calls: the LUW makeHierarchyModel overwrites it, and Return nodes read it, so
	 * one tree's bind time replaces the previous one.
	 */
	private static Timestamp bindTime = null;

	/**
	 * ExplainStatisticsTreeModel 루트 구조체 배열을 만든다.
	 * @param treeModel
	 * @return
	 */
	public static List<HierarchyModel> makeHierarchyModel(ExplainStatisticsTreeModelZOS treeModel) {
		List<HierarchyModel> modelList = new ArrayList<HierarchyModel>();
		// Each root must be a StatisticsTreeDataZOS, or the cast below throws ClassCastException.
		Object[] rootArray = treeModel.getRootList().toArray();
		for (int i = 0; i < rootArray.length; i++) {
			modelList.add(makeModel((StatisticsTreeDataZOS) rootArray[i]));
		}
		return modelList;
	}

	private static HierarchyModel makeModel(StatisticsTreeDataZOS treeData) {
		// The icon is chosen from the ZOS node itself, by the prefix of its text.
		HierarchyModel model = new HierarchyModel(treeData.getDepth(), getImage(treeData));
		// 원위치
		model.setData(treeData);
		// Passes false here, while the LUW variant passes true.
		model.setImageWithText(false);
		// 데이타 표시
		String labelText = treeData.toString();
		// Each comma-separated piece becomes one bold line, untrimmed: "Table T1, Rows 10" gives
		// "Table T1" and " Rows 10".
		String[] splitedText = labelText.split(",");
		for (int i = 0; i < splitedText.length; i++) {
			model.addLineText(splitedText[i], FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));
		}

		List<StatisticsTreeDataZOS> children = treeData.getChilds();
		// Walks backwards, so children [c0, c1, c2] are added as c2, c1, c0.
		for (int i = children.size() - 1; i >= 0; i--) {
			StatisticsTreeDataZOS child = children.get(i);
			model.addChild(makeModel(child));
		}
		return model;
	}

	/**
	 * ExplainStatisticsTreeModelLUW 루트 구조체 배열을 만든다.
	 * @param treeModel
	 * @return
	 */
	public static List<HierarchyModel> makeHierarchyModel(ExplainStatisticsTreeModelLUW treeModel) {
		List<HierarchyModel> modelList = new ArrayList<HierarchyModel>();
		// Set before any node is built, because Return nodes read it while labeling.
		bindTime = treeModel.getBindTime();
		Object[] rootArray = treeModel.getRootArray();
		for (int i = 0; i < rootArray.length; i++) {
			modelList.add(makeModel((StatisticsTreeData) rootArray[i]));
		}
		return modelList;
	}

	private static HierarchyModel makeModel(StatisticsTreeData treeData) {
		StatisticsTreeRawData treeRawData = treeData.getData();

		String labelText = null;
		// The icon comes from the raw data's operator type, not from the tree node.
		HierarchyModel model = new HierarchyModel(treeData.getDepth(), getImage(treeRawData));
		// 원위치
		model.setData(treeData);

		model.setImageWithText(true);
		// 부가정보
		model.setAdditionalInfo(treeRawData.getAdditionalInfo());
		// 경고정보
		model.setWarningMessage(treeRawData.getWarningMessage());

		// 일부 노드는 표시 정보가 달라서 표시정보를 구분한다.
		if (treeRawData.operatorTypeDesc != null) {
			// The table queue type, when present, replaces the description: id 3 with description
			// "TBSCAN" and no queue type gives "[3] TBSCAN".
			if (treeRawData.tabalQueueType != null) {
				labelText = new StringBuilder("[").append(treeRawData.operatorId).append("] ")
						.append(treeRawData.tabalQueueType).toString();
			} else {
				labelText = new StringBuilder("[").append(treeRawData.operatorId).append("] ")
						.append(treeRawData.operatorTypeDesc).toString();
			}
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));

			// 테이블(스키마명이 없으면 스킵한다.)
			if ((treeRawData.objectSchema != null) && (treeRawData.objectName != null)) {
				// Both parts are trimmed: "SYSIBM  " and "T1 " give "SYSIBM.T1".
				labelText = new StringBuilder(treeRawData.objectSchema.trim()).append(".").append(treeRawData.objectName.trim())
						.toString();
				model.addLineText(labelText);
			}

			// Groups thousands and keeps up to six decimals: 1234567.5 gives "Rows [1,234,567.5]".
			labelText = new StringBuilder("Rows [").append(new DecimalFormat("###,###,###,###,###,###,##0.######").format(treeRawData.streamCount))
					.append("]").toString();
			model.addLineText(labelText);

			// totalCost is appended in its default string form, without formatting.
			labelText = new StringBuilder("Cost [").append(treeRawData.totalCost).append("]").toString();
			model.addLineText(labelText);

			// 아규먼트
			if (treeRawData.argumentValueDesc != null) {
				labelText = treeRawData.argumentValueDesc;
				model.addLineText(labelText);
			}
		} else {
			// A null operator type description marks the Return node, which shows the bind time
			// and statement number instead of operator fields.
			labelText = "Return";
			model.addLineText(labelText, FontFactory.getInstance().getFont("BASE_TEXT_BOLD_FONT"));

			// Requires bindTime to have been set by the LUW makeHierarchyModel.
			labelText = bindTime.toString();
			model.addLineText(labelText);

			labelText = new StringBuilder("STMTNO : ").append(treeData.getStmtNo()).toString();
			model.addLineText(labelText);
		}

		List<StatisticsTreeData> children = treeData.getChilds();
		// Children keep their getChilds order, unlike the ZOS variant.
		for (int i = 0; i < children.size(); i++) {
			StatisticsTreeData child = children.get(i);
			model.addChild(makeModel(child));
		}
		return model;
	}

	/**
	 * 연산타입 정보에 따라 아이콘을 매칭한다.
	 * @param obj
	 * @return
	 */
	private static Image getImage(Object obj) {
		// Stays null for a null object, for an object of another type, or for an unlisted operator
		// type.
		Image image = null;
		ImageFactory imageFactory = ImageFactory.getInstance();

		if (obj != null) {
			if (obj instanceof StatisticsTreeRawData) {
				StatisticsTreeRawData data = (StatisticsTreeRawData) obj;
				if (data.operatorType != null) {
					// Trimmed, then compared exactly and case-sensitively. RQUERY and SHIP share
					// one icon.
					String operatorType = data.operatorType.trim();
					if (operatorType.equals("RETURN"))
						image = imageFactory.getImage("icons/angelus/Explain/DataOperationComplete.png");
					else if (operatorType.equals("TBSCAN"))
						image = imageFactory.getImage("icons/angelus/Explain/TableScan.png");
					else if (operatorType.equals("IXSCAN"))
						image = imageFactory.getImage("icons/angelus/Explain/IndexScan.png");
					else if (operatorType.equals("RIDSCN"))
						image = imageFactory.getImage("icons/angelus/Explain/RIDScan.png");
					else if (operatorType.equals("MSJOIN"))
						image = imageFactory.getImage("icons/angelus/Explain/MergeScanJoin.png");
					else if (operatorType.equals("NLJOIN"))
						image = imageFactory.getImage("icons/angelus/Explain/NestedLoopJoin.png");
					else if (operatorType.equals("HSJOIN"))
						image = imageFactory.getImage("icons/angelus/Explain/HashJoin.png");
					else if (operatorType.equals("DELETE"))
						image = imageFactory.getImage("icons/angelus/Explain/DeleteData.png");
					else if (operatorType.equals("INSERT"))
						image = imageFactory.getImage("icons/angelus/Explain/InsertData.png");
					else if (operatorType.equals("UPDATE"))
						image = imageFactory.getImage("icons/angelus/Explain/UpdateData.png");
					else if (operatorType.equals("FETCH"))
						image = imageFactory.getImage("icons/angelus/Explain/FetchTableData.png");
					else if (operatorType.equals("SORT"))
						image = imageFactory.getImage("icons/angelus/Explain/Sort.png");
					else if (operatorType.equals("FILTER"))
						image = imageFactory.getImage("icons/angelus/Explain/FilterRows.png");
					else if (operatorType.equals("GRPBY"))
						image = imageFactory.getImage("icons/angelus/Explain/GroupBy.png");
					else if (operatorType.equals("IXAND"))
						image = imageFactory.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
					else if (operatorType.equals("RQUERY"))
						image = imageFactory.getImage("icons/angelus/Explain/RemoteQuery.png");
					else if (operatorType.equals("SHIP"))
						image = imageFactory.getImage("icons/angelus/Explain/RemoteQuery.png");
					else if (operatorType.equals("TEMP"))
						image = imageFactory.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
					else if (operatorType.equals("GENROW"))
						image = imageFactory.getImage("icons/angelus/Explain/GenerateRow.png");
					else if (operatorType.equals("TQ"))
						image = imageFactory.getImage("icons/angelus/Explain/TableQueue.png");
					else if (operatorType.equals("UNION"))
						image = imageFactory.getImage("icons/angelus/Explain/Union.png");
					else if (operatorType.equals("UNIQUE"))
						image = imageFactory.getImage("icons/angelus/Explain/DuplicateElimination.png");
					// 재정의
					else if (operatorType.equals("TBSCAN_SORT"))
						image = imageFactory.getImage("icons/angelus/Explain/SortedTableDataScan.png");
					else if (operatorType.equals("TBSCAN_TEMP"))
						image = imageFactory.getImage("icons/angelus/Explain/TempTableDataScan.png");
				} else {
					// A raw node without an operator type gets the generic access plan icon.
					image = imageFactory.getImage("icons/angelus/Explain/AccessPlan.png");
				}
			} else if (obj instanceof StatisticsTreeDataZOS) {
				StatisticsTreeDataZOS data = (StatisticsTreeDataZOS) obj;
				// ZOS nodes are matched by text prefix. "Query Block" and "Table" share the open
				// folder icon, and any other text falls back to the end icon, so every ZOS node
				// gets an image.
				String nodeText = data.toString();      
				
				if (nodeText.startsWith("Collid"))
					image = imageFactory.getImage("icons/angelus/Explain/tree_root.gif");
				else if (nodeText.startsWith("Estimated"))
					image = imageFactory.getImage("icons/angelus/Explain/tree_won.gif");
				else if (nodeText.startsWith("Query Block") || nodeText.startsWith("Table"))
					image = imageFactory.getImage("icons/angelus/Explain/tree_folder_open.gif");
				else
					image =imageFactory.getImage("icons/angelus/Explain/tree_endicon.gif");
			}
		}
		return image;
	}
}
