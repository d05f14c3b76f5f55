/*
 * Carries one row of per-table explain statistics for a grid and derives performance warnings for
 * it. getList turns the fields into 26 cells in a fixed order. computePerformance appends numbered
 * warning lines to message and may raise isCaution. ExplainStatisticsTreeModelLUW later matches
 * this row to tree nodes by stmtNo, sectNo and targetId, and copies the message only when
 * isCaution is true.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.NLS_Constants;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.advice.ExplainAdviceForLUW;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;

/**
 * UI에서 table 쿼리결과를 보여주기 위해 사용하는  Row   데이터 전달객체.
 */
public class StatisticsTableData {
	public Timestamp 	explainTime	 	=  null;
	public int          targetId        =  0;
	public String 		schema 		    =  null;
	public String         programName     =  null;

	public int            stmtNo           =  0;
	public int            sectNo          =  0;

	public String         tabSchema       =  null;
	public String         tabName         =  null;
	public String         mt              =  null;

	public String         operator       = null;
	public String         accrtr          = null;
	public String         acnm            = null;
	public int            mc               = 0;

	public String         io               = "N";

	/**
	 * The sort flags default to "N", and computePerformance treats only "Y", trimmed and in any
	 * case, as set.
	 */
	public String         sortTemp        = "N";
	public String         sortGrby        = "N";
	public String         sortOrby        = "N";
	public String         sortUnique      = "N";

	public String         pf              = null;

	public String         jtp             = null;

	public String         qbtp            = null;
	public double cost             = 0D;

	public int join_order = 0;
	public int streamId    = 0;
	public int targetIdIXAND = 0;
	public int targetIdIXOR = 0;
	
	/**
	 * message is never cleared, so each computePerformance call appends again with numbering
	 * restarting at 1; isCaution likewise never returns to false once set.
	 */
	private StringBuffer message = new StringBuffer();
	private boolean isCaution = false;
	
	public List getList() {
		// Cell order here fixes the column positions, so a new field needs its cell inserted at
		// the index its column expects.
		List rtn = new DSGridItemModel();
		DSGridCellModel cell = null;
		
		cell = new DSGridCellModel();
		cell.setValue(explainTime);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(targetId);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(schema);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(programName);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(stmtNo);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(sectNo);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(tabSchema);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(tabName);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(mt);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(operator);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(accrtr);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(acnm);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(mc);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(io);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(sortTemp);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(sortGrby);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(sortOrby);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(sortUnique);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(pf);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(jtp);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(qbtp);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(cost);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(join_order);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(streamId);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(targetIdIXAND);
		rtn.add(cell);
		
		cell = new DSGridCellModel();
		cell.setValue(targetIdIXOR);
		rtn.add(cell);
		return rtn;
	}
	
	public int getTargetId() {
		return targetId;
	}
	
	/**
	 * explainResult must be non-null, because its object result is read at once. The object row
	 * found by tabSchema and tabName supplies TYPE, and several checks fire only when TYPE is T or
	 * S.
	 */
	public void computePerformance(ExplainSqlResultDB2 explainResult) {

		LinkedHashMap objectRow = ExplainAdviceForLUW.getObjectInfo(explainResult.getObjectResult(), tabSchema, tabName);
		int warningIndex = 1;

		if(operator != null && operator.trim().equalsIgnoreCase("TBSCAN") && (objectRow != null) && tabSchema != null && tabName != null) {
			
			String tableType = (String)objectRow.get("TYPE");
			if(tableType != null && (tableType.trim().equalsIgnoreCase("T") || tableType.trim().equalsIgnoreCase("S"))) {
				message.append((warningIndex++) + ". " + tabSchema.trim() + "." + tabName.trim() + NLS_Constants.LUW_SQL_TSSCAN_MSG + "\n");
			}
		}
		
		// When mc is 0, operator is IXSCAN, and accrtr and acnm are set, a warning is added.
		// Unlike the TBSCAN check, this one needs objectRow to be present but does not look at its
		// TYPE.
		if((mc == 0) && operator != null && operator.trim().equalsIgnoreCase("IXSCAN") && (objectRow != null) && tabSchema != null && tabName != null && accrtr != null && acnm != null) {
			message.append((warningIndex++) + ". " + tabSchema.trim() + "." + tabName.trim() + " > " + accrtr.trim() + "." + acnm.trim() + NLS_Constants.LUW_SQL_NOIXSCAN_MSG + "\n");
		}
		
		if(operator != null && (operator.trim().equalsIgnoreCase("INDEX ANDing") || operator.trim().equalsIgnoreCase("INDEX ORing"))) {
			message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_MULTIIX_MSG + "\n");			
		}
		
		// 여기까지의 경고만 caution으로 표시
		if(message.length() > 0) {
			isCaution = true;
		}
		
		if(sortUnique != null && sortUnique.trim().equalsIgnoreCase("Y")) {
			message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_SUNIQUE_MSG + "\n");
		}
		// The join-sort warning needs sortTemp Y, a type T or S table and a non-blank jtp; such a
		// row also receives the plain sortTemp warning further down.
		if(sortTemp != null && sortTemp.trim().equalsIgnoreCase("Y") && objectRow != null) {
			
			String tableType = (String)objectRow.get("TYPE");
			if(tableType != null && (tableType.trim().equalsIgnoreCase("T") || tableType.trim().equalsIgnoreCase("S"))) {
				if(jtp != null && !jtp.trim().equalsIgnoreCase("")) {
					message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_SJOIN_MSG + "\n");
				}
			}
		}
		if(sortOrby != null && sortOrby.trim().equalsIgnoreCase("Y")) {
			message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_SORDER_MSG + "\n");
		}
		if(sortGrby != null && sortGrby.trim().equalsIgnoreCase("Y")) {
			message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_SGROUP_MSG + "\n");
		}
		if(sortTemp != null && sortTemp.trim().equalsIgnoreCase("Y")) {
			message.append((warningIndex++) + ". " + NLS_Constants.LUW_SQL_STEMP_MSG + "\n");
		}
		// pf is compared without trimming, unlike the other flags, so padded values match neither
		// SEQUENTIAL nor LIST.
		if(pf != null && pf.equalsIgnoreCase("SEQUENTIAL") && (objectRow != null) && tabSchema != null && tabName != null) {
			
			String tableType = (String)objectRow.get("TYPE");			
			if(tableType != null && (tableType.trim().equalsIgnoreCase("T") || tableType.trim().equalsIgnoreCase("S"))) {
				message.append((warningIndex++) + ". " + tabSchema.trim() + "." + tabName.trim() + NLS_Constants.LUW_SQL_SPREFCH_MSG + "\n");
			}
		}
		
		if(pf != null && pf.equalsIgnoreCase("LIST") && (objectRow != null) && tabSchema != null && tabName != null && accrtr != null && acnm != null) {
			
			String tableType = (String)objectRow.get("TYPE");
			if(tableType != null && (tableType.trim().equalsIgnoreCase("T") || tableType.trim().equalsIgnoreCase("S"))) {
				message.append((warningIndex++) + ". " + tabSchema.trim() + "." + tabName.trim() + " > " + accrtr.trim() + "." + acnm.trim() + NLS_Constants.LUW_SQL_LPREFCH_MSG + "\n");
			}
		}
	}
	
	public String getMessage() {
		return message.toString();
	}
	
	public boolean isCaution() {
		return isCaution;
	}
}
