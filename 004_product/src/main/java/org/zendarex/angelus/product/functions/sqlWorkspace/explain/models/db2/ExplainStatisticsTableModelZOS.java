/*
 * Turns raw explain plan rows into grid items whose cells turn red where fixed rules mark an
 * access path as costly. makeBadAccessPathMarkRows walks the rows and gives each run of
 * consecutive rows with the same QNO one of two theme background colours in turn. For each row it
 * asks makeBadAccessPathMaekRow to build the cells. Column positions come from the inherited
 * columns list and getColumnIndex, so every raw row must be ordered like columns.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.AbstractExplainStatisticsTableModelZOS;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ExplainStatisticsTableModelZOS extends	AbstractExplainStatisticsTableModelZOS {
	
	public ExplainStatisticsTableModelZOS() {
		super();
	}
	
	/**
	 * Returns an empty list for null or empty input. Example: QNO values 1, 1, 2 start from
	 * backColor1 with an empty qno, so the first two rows switch to backColor2 and the third
	 * switches back to backColor1. A row whose QNO is null keeps the current colour and does not
	 * start a new group.
	 */
	protected List makeBadAccessPathMarkRows(List resultRows) {
		ThemeManager themeMgr =ThemeManager.getInstance();
		Color backColor1 =themeMgr.getGridTableViewerBackgroundColor1();
		Color backColor2 =themeMgr.getGridTableViewerBackgroundColor2();
		
		Color backColor = backColor1;
		
		int qnoIndex = this.getColumnIndex("QNO");
		String qno = "";
		
		ArrayList rows =new ArrayList();
		if(resultRows !=null && resultRows.size() >0) {
			Iterator iter =resultRows.iterator();
			while(iter.hasNext()) {

				DSGridItemModel item =new DSGridItemModel();				
				
				List resultRow =(List) iter.next();
				Object value =resultRow.get(qnoIndex);
				if(value != null) {
					String rowQno =value.toString();
					
					// alternate the background color whenever the query number changes
					if(!qno.equalsIgnoreCase(rowQno)) {
						backColor =(backColor ==backColor1 ? backColor2 : backColor1);
						qno =rowQno;
					}
				}
				
				item.setBackground(backColor);
				
				List row =makeBadAccessPathMaekRow(resultRow);
				if(row != null) {
					item.addAll(row);
					rows.add(item);
				}
				// The raw row is kept as the item's data, so its original values stay available
				// next to the formatted cells.
				item.setData(resultRow);
			}
			return rows;
		}
		
		return rows;
	}
	
	/**
	 * Builds one cell per entry in columns and stores the raw value in it. Each rule is judged on
	 * the trimmed text, and a null value is read as an empty string, so no rule fires for it. The
	 * red colour comes from Display.getCurrent(), so this must run on the SWT UI thread whenever a
	 * rule fires.
	 */
	protected List makeBadAccessPathMaekRow(List resultRow) {
		
		ArrayList row =new ArrayList();

		for (int i=0; i< columns.size(); i++) {
			String columnName = (String)columns.get(i);
			
			Object value = resultRow.get(i);
			String text = value !=null ? value.toString().trim() : "";
			DSGridCellModel cellModel =new DSGridCellModel();
			cellModel.setValue(value);
			row.add(cellModel);
			
			// String.matches needs the whole text to match, so an MT of "3" is red but "13" is
			// not, and likewise a PF of "S" is red but "D" is not.
			if (columnName.equals("MT")) {
				// merge scan join, sort and hybrid join methods are shown in red
				if (text.matches("[234]"))
					cellModel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

			} else if (columnName.equals("AT")) {
				// tablespace scan and multiple index access are shown in red;
				// for index access, the matching column count is checked to
				// detect a non-matching index scan
				if (text.equals("R")
						|| text.matches("^M.*")
						|| text.equals("I")) {

					// AT and MC are checked against each other. With AT "I" and MC "0", both cells
					// turn red as a non-matching index scan, while AT "I" with MC "2" leaves both
					// cells uncoloured.
					if (text.equals("I")) {
						int index = this.getColumnIndex("MC");
						Object temp = resultRow.get(index);
						if (temp != null
								&& temp.toString().trim().equalsIgnoreCase("0"))
							cellModel.setForeground(Display.getCurrent()
									.getSystemColor(SWT.COLOR_RED));
					} else

						cellModel.setForeground(Display.getCurrent()
								.getSystemColor(SWT.COLOR_RED));

				}
			} else if (columnName.equals("MC")) {

				if (text.equals("0")) {

					// check whether this is an index access

					int index = this.getColumnIndex("AT");
					Object temp = resultRow.get(index);
					if (temp != null
							&& temp.toString().trim().equalsIgnoreCase("I"))
						cellModel.setForeground(Display.getCurrent()
								.getSystemColor(SWT.COLOR_RED));

				}
			} else if (columnName.equals("SCU")) {
				// sort for unique, sort for join, sort for order, sort for
				// group on the composite table

				if (text.equals("Y"))

					cellModel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_RED));
			} else if (columnName.equals("SCJ")) {
				if (text.equals("Y"))

					cellModel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_RED));
			} else if (columnName.equals("SCO")) {
				if (text.equals("Y"))

					cellModel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_RED));
			} else if (columnName.equals("SCG")) {
				if (text.equals("Y"))

					cellModel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_RED));
			} else if (columnName.equals("PF")) {
				// sequential prefetch and list prefetch
				if (text.matches("[SL]"))
					cellModel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_RED));
			}

		}
		
		return row;
	}
	
	
}
