/*
 * Wraps one ExplainPlanRow as a node of a plan tree, holding ids, position, depth, a display label
 * and child nodes attached through addChild. The row constructor maps nullable BigDecimal ids to
 * ints, using -1 for missing ones, and builds the label from the row's operation, optimizer,
 * options, object name and alias. The label-and-alias constructor makes a heading node. getLabel
 * and toString return the stored label, and hasDetails asks the row whether its operation or
 * options are expensive.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 実行計画レコードの階層ツリー
 *
 */
public class PlanTreeNode {
	private ExplainPlanRow planRow = null;
	private String label = null;
	private List<PlanTreeNode> children = new ArrayList<PlanTreeNode>();
	private int planId = -1;
	private BigDecimal rows = null;
	private int parentPlanId = -1;
	private int position = 0;
	private int depth = -1;
	private String alias = null;

	/**
	 * コンストラクタ
	 */
	public PlanTreeNode( String label, String hdngAlias ) {
		this.label = label + " (" + hdngAlias + ")";
		this.alias = hdngAlias;
		// After this planRow is never null, so getOperation, getOptions and hasDetails delegate to
		// the row instead of taking their null branches.
		this.planRow = new ExplainPlanRow(null);
	}

	/**
	 * コンストラクタ
	 */
	public PlanTreeNode( ExplainPlanRow planRow,
			BigDecimal id, BigDecimal pid, BigDecimal position, BigDecimal depth ) {
		this.planRow = planRow;
		// Missing ids become -1 and intValue drops any fraction; planRow must be non-null, since
		// it is read below without a check.
		this.planId = (id!=null) ? id.intValue() : -1;
		this.parentPlanId = (pid!=null) ? pid.intValue() : -1;
		this.position = (position!=null) ? position.intValue() : -1;
		this.depth = (depth!=null) ? depth.intValue() : -1;
		// Here rows holds planRow.getPosition() and the label bracket holds planRow.getParentId(),
		// not the id arguments.
		this.rows = planRow.getPosition();
		StringBuffer dscb = new StringBuffer("[" + planRow.getParentId() +  "]");

		String op = planRow.getOperation();
		String optimizer = planRow.getOptimizer();
		if ( op != null ) {
			// Only a SELECT STATEMENT operation is followed by the optimizer, or by one space when
			// that is null: with parent id 0 and optimizer CHOOSE the label starts "[0]SELECT
			// STATEMENT CHOOSE".
			if ( op.trim().equals("SELECT STATEMENT") ) {
				dscb.append(op + " ");
				dscb.append( optimizer != null ? optimizer:" " );
			}
			else {
				dscb.append(op + " ");
			}
		}

		String options = planRow.getOptions();
		if ( options != null ) {
			dscb.append(options + " ");
		}
		String objectName =  planRow.getObjectName();
		String objectAlias =  planRow.getObjectAlias();
		// Name and alias are joined by a dot, as in "EMP.E"; a name without an alias gets a
		// trailing space, and an alias alone is appended bare.
		if ( objectName != null || objectAlias != null ) {
			if ( objectName != null ) {
				dscb.append( objectName );
			}
			if ( objectName != null && objectAlias != null ) {
				dscb.append( "." );
			}
			else if ( objectName != null && objectAlias == null ) {
				dscb.append( " " );
			}
			if ( objectAlias != null ) {
				dscb.append(objectAlias);
			}
		}
		this.label = dscb.toString();
	}

	/**
	 * ノードのラベル・説明を出力（実行計画内容を要約）
	 */
	public String getDescription() {
		StringBuffer dscb = new StringBuffer();

		// A non-null label is returned as is; otherwise the summary is rebuilt from planRow with a
		// space after the bracket and a trailing figures group.
		if ( label != null ) {
			dscb.append( label );
		}
		else {
			dscb.append( "[" + planRow.getParentId() + "] " );

			if ( planRow.getOperation() != null ) {
				if ( planRow.getOperation().trim().equals("SELECT STATEMENT") ) {
					dscb.append(planRow.getOperation() + " ");
					dscb.append( planRow.getOptimizer() != null ? planRow.getOptimizer() : " " );
				}
				else {
					dscb.append(planRow.getOperation() + " ");
				}
			}

			if ( planRow.getOptions() != null ) {
				dscb.append(planRow.getOptions() + " ");
			}

			if ( planRow.getObjectName() != null || planRow.getObjectAlias() != null ) {
				if ( planRow.getObjectName() != null ) {
					dscb.append(planRow.getObjectName());
				}

				if ( planRow.getObjectName() != null && planRow.getObjectAlias() != null ) {
					dscb.append( "." );
				}
				else if ( planRow.getObjectName() != null && planRow.getObjectAlias() == null ) {
					dscb.append( " " );
				}

				if ( planRow.getObjectAlias() != null ) {
					dscb.append(planRow.getObjectAlias() + " ");
				}
			}

			// The group lists cost, bytes and cardinality in that order, with thousands grouping:
			// cost 5, bytes 2048 and cardinality 100 give "(COST:5, BYTES:2,048, CARD:100)".
			if ( planRow.getCost() != null || planRow.getCardinality() != null || planRow.getBytes() != null ) {
				StringBuffer sub2 = new StringBuffer();
				if ( planRow.getCost() != null ) {
					sub2.append(  "COST:" + (new DecimalFormat("###,###,###,###,###,###,##0").format(planRow.getCost())) );
				}
				if ( planRow.getBytes() != null ) {
					if ( dscb.length() > 1) {
						sub2.append(  ", " );
					}
					sub2.append(  "BYTES:" + (new DecimalFormat("###,###,###,###,###,###,##0").format(planRow.getBytes())) );
				}
				if ( planRow.getCardinality() != null ) {
					if ( dscb.length() > 1) {
						sub2.append(  ", " );
					}
					sub2.append( "CARD:" + (new DecimalFormat("###,###,###,###,###,###,##0").format(planRow.getCardinality())) );
				}
				if ( sub2.length() > 0 ) {
					dscb.append( "(" );
					dscb.append( sub2 );
					dscb.append( ")" );
				}
			}
		}
		return dscb.toString();
	}

	/**
	 * ノードに子ノードを追加
	 */
	public void addChild( PlanTreeNode child ) {
		this.children.add( child );
	}

	/**
	 * @return 操作名を戻します。
	 */
	public String getOperation() {
		if ( planRow == null )
			return null;
		return planRow.getOperation();
	}

	/**
	 * @return オプションを戻します。
	 */
	public String getOptions() {
		if ( planRow == null )
			return null;
		return planRow.getOptions();
	}

	/**
	 * 計画内容の詳細を持つか否かチェック
	 */
	public boolean hasDetails() {
		if ( planRow == null )
			return false;
		// The keyword tests live in ExplainPlanRow; a node without a row never has details.
		if ( planRow.isExpensiveOperation() || planRow.isExpensiveOptions() ) {
			return true;
		}
		return false;
	}

	/**
	 * ノードが子ノードを持つか否かチェック
	 */
	public boolean isLeaf() {
		if ( this.children.size() == 0 )
			return true;
		return false;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * @return propertyPlanRow を戻します。
	 */
	public ExplainPlanRow getPlanRow() {
		return planRow;
	}

	/**
	 * @return propertyLabel を戻します。
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return propertyChildren を戻します。
	 */
	public List<PlanTreeNode> getChildren() {
		// The live list is returned, so a caller's changes alter this node's children and the
		// result of isLeaf.
		return children;
	}

	/**
	 * ID
	 * @return planId
	 */
	public int getPlanId() {
		return planId;
	}

	/**
	 * 親ID
	 * @return parentPlanId
	 */
	public int getParentPlanId() {
		return parentPlanId;
	}

	/**
	 * 処理順序
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 表示用の深さ(階層)
	 * @return depth
	 */
	public int getDepth() {
		return depth;
	}

	public BigDecimal getRows() {
		return rows;
	}

	/**
	 * @return propertyAlias を戻します。
	 */
	public String getAlias() {
		return alias;
	}
}
