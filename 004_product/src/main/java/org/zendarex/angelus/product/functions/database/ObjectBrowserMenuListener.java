/*
 * Handles context-menu selections over a grid. It reads cell values from the single selected row
 * and, depending on the connection's database kind and the menu item's text, either asks the
 * TablespaceViewComposite callback to open a chart, report or detail tab or opens the object
 * browser with a menu id and a parameter map. setConnectionKey, and setCallback for the tab
 * actions, must be called before any selection arrives, since the connection info is looked up by
 * that key. Cells are located by exact header text, so grid captions must match the strings used
 * here, including embedded line breaks.
 */
package org.zendarex.angelus.product.functions.database;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;

public class ObjectBrowserMenuListener
	implements
		SelectionListener
{
	/**
	 * Menu items must carry exactly these texts, because widgetSelected picks its action by
	 * comparing the item text with them.
	 */
	public static final String OBJECT_INFO_ITEM = "Object Infomation";
	public static final String CONTAINER_ITEM = "Container";
	
	public static final String FILESYSTEM_ITEM = "FileSystem";
	public static final String CATALOG_TABLESPACE_ITEM = "Catalog Tablespace";
	
	public static final String CATALOG_BUFFERPOOL_ITEM = "Catalog BufferPool";
	
	public static final String CATALOG_TABLE_ITEM = "Catalog Table";
	public static final String CATALOG_INDEX_ITEM = "Catalog Index";
	
	/**
	 * Receives the chart, report and detail tab requests for kind 1.
	 */
	private TablespaceViewComposite callback;
	private String connectionKey;
	
	public ObjectBrowserMenuListener()
	{
	}
	
	/**
	 * Acts only when the source is a MenuItem whose data is the Grid to read from. Database kinds
	 * other than 1, 3 and 8 do nothing, as do item texts that a kind's branch does not list; for
	 * example, Container and FileSystem are handled only for kind 1.
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (e.getSource() instanceof MenuItem)
		{
			MenuItem menuItem = (MenuItem) e.getSource();
			if (menuItem.getData() instanceof Grid)
			{
				Grid gridTable = (Grid) menuItem.getData();
				
				final CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
				// 1: DB2 LUW, 3: Oracle, 8: Tibero
				switch (info.getKindOfDB())
				{
					case 1:
						if (menuItem.getText().equals(OBJECT_INFO_ITEM))
						{
							// The header caption includes a line break, so it must be written with
							// "\n" to match the column text.
							Object tbSPID = findCellValue(gridTable, "TBSP\nID");
							Object tableName = findCellValue(gridTable, "NAME");
							Object usedSize = findCellValue(gridTable, "SUM USED PAGE SIZE");
							Object totalSize = findCellValue(gridTable, "SUM TOTAL PAGE SIZE");
							// The total must already be a Double to be passed through, while the
							// used size is passed as whatever object the cell holds.
							if (tbSPID != null && tableName != null && usedSize != null && totalSize instanceof Double)
								callback.openChartTab(tbSPID, tableName, usedSize, (Double) totalSize);
						}
						else if (menuItem.getText().equals(CONTAINER_ITEM))
						{
							Object tbSPID = findCellValue(gridTable, "TBSP\nID");
							Object tableName = findCellValue(gridTable, "NAME");
							
							// The caption comes from the data of the menu that owns this item, and
							// stays null when there is no parent menu.
							Object tbSPCaption = null;
							if (menuItem.getParent() != null)
								tbSPCaption = menuItem.getParent().getData();
							
							if (tbSPID != null && tableName instanceof String)
								callback.openReportTab(tbSPID, tbSPCaption, (String) tableName);
						}
						else if (menuItem.getText().equals(FILESYSTEM_ITEM))
						{
							Object containerName = findCellValue(gridTable, "ID");
							// The tablespace name is read from the grid's "TBSP_NAME" data entry
							// rather than from a cell, so the grid must carry that entry for this
							// item to act.
							Object tbSpName = gridTable.getData("TBSP_NAME");
							if (tbSpName instanceof String && containerName != null)
								callback.openDetailTab((String) tbSpName, containerName);
						}
						else if (menuItem.getText().equals(CATALOG_TABLESPACE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object tbspName = findCellValue(gridTable, "NAME");
							// The name goes into the map only when it is a String, but the object
							// browser opens either way, possibly with an empty map.
							if (tbspName instanceof String)
								paramMap.put("__NAME__", tbspName);
							openObjectBrowser("LUW.catalog.object.Tablespace", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_BUFFERPOOL_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object bpName = findCellValue(gridTable, "NAME");
							paramMap.put("__NAME__", bpName);
							openObjectBrowser("LUW.catalog.object.Bufferpool", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_TABLE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object schema = findCellValue(gridTable, "SCHEMA");
							Object name = findCellValue(gridTable, "NAME");
							paramMap.put("__SCHEMA__", schema);
							paramMap.put("__NAME__", name);
							openObjectBrowser("LUW.catalog.object.Table", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_INDEX_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object schema = findCellValue(gridTable, "SCHEMA");
							Object name = findCellValue(gridTable, "NAME");
							paramMap.put("__SCHEMA__", schema);
							paramMap.put("__NAME__", name);
							openObjectBrowser("LUW.catalog.object.Index", paramMap);
						}
						break;
						
					case 3:
						if (menuItem.getText().equals(OBJECT_INFO_ITEM))
						{
							// These branches pass a null id and convert both byte values with
							// Number.doubleValue, so a cell holding a non-Number value throws
							// ClassCastException.
							Object tbSPName = findCellValue(gridTable, "TABLESPACE_NAME");
							Object usedByte = findCellValue(gridTable, "USEDBYTE");
							Object totalByte = findCellValue(gridTable, "TOTALBYTES");
							if (tbSPName != null && usedByte != null && totalByte != null)
								callback.openChartTab(null, tbSPName, ((Number) usedByte).doubleValue(), ((Number) totalByte).doubleValue());
						}
						else if (menuItem.getText().equals(CATALOG_TABLESPACE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object tbspName = findCellValue(gridTable, "TABLESPACE_NAME");
							paramMap.put("__NAME__", tbspName);
							openObjectBrowser("ORA.catalog.object.Tablespace", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_TABLE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object owner = findCellValue(gridTable, "OWNER");
							Object segmentName = findCellValue(gridTable, "SEGMENT_NAME");
							paramMap.put("__SCHEMA__", owner);
							paramMap.put("__NAME__", segmentName);
							openObjectBrowser("ORA.catalog.object.Table", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_INDEX_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object owner = findCellValue(gridTable, "OWNER");
							Object segmentName = findCellValue(gridTable, "SEGMENT_NAME");
							paramMap.put("__SCHEMA__", owner);
							paramMap.put("__NAME__", segmentName);
							openObjectBrowser("ORA.catalog.object.Index", paramMap);
						}
						break;
						
					case 8:
						if (menuItem.getText().equals(OBJECT_INFO_ITEM))
						{
							Object tbSPName = findCellValue(gridTable, "TABLESPACE_NAME");
							Object usedByte = findCellValue(gridTable, "USEDBYTE");
							Object totalByte = findCellValue(gridTable, "TOTALBYTES");
							if (tbSPName != null && usedByte != null && totalByte != null)
								callback.openChartTab(null, tbSPName, ((Number) usedByte).doubleValue(), ((Number) totalByte).doubleValue());
						}
						else if (menuItem.getText().equals(CATALOG_TABLESPACE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object tbspName = findCellValue(gridTable, "TABLESPACE_NAME");
							paramMap.put("__NAME__", tbspName);
							openObjectBrowser("TIBERO.catalog.object.Tablespace", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_TABLE_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object owner = findCellValue(gridTable, "OWNER");
							Object segmentName = findCellValue(gridTable, "SEGMENT_NAME");
							paramMap.put("__SCHEMA__", owner);
							paramMap.put("__NAME__", segmentName);
							openObjectBrowser("TIBERO.catalog.object.Table", paramMap);
						}
						else if (menuItem.getText().equals(CATALOG_INDEX_ITEM))
						{
							LinkedHashMap paramMap = new LinkedHashMap();
							Object owner = findCellValue(gridTable, "OWNER");
							Object segmentName = findCellValue(gridTable, "SEGMENT_NAME");
							paramMap.put("__SCHEMA__", owner);
							paramMap.put("__NAME__", segmentName);
							openObjectBrowser("TIBERO.catalog.object.Index", paramMap);
						}
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Does nothing while the connection key is null; otherwise it runs the action at once with the
	 * key, the parameters and the menu id.
	 */
	private void openObjectBrowser(String menuId, LinkedHashMap paramMap)
	{
		if (connectionKey != null)
		{
			GotoObjectBrowserAction action = new GotoObjectBrowserAction();
			action.setConnectionKey(connectionKey);
			action.setParamMap(paramMap);
			action.setMenuId(menuId);
			action.run();
		}
	}
	
	/**
	 * Returns null unless the grid is live and exactly one undisposed row is selected, the header
	 * text is found, and the row data is a List long enough to hold that index. For example, with
	 * two rows selected the result is null.
	 */
	public static Object findCellValue(Grid gridTable, String columnText)
	{
		Object retValue = null;
		if (gridTable != null && !gridTable.isDisposed())
		{
			GridItem[] items = gridTable.getSelection();
			if (items.length == 1 && items[0] != null && !items[0].isDisposed())
			{
				int columnIndex = findColumnIndex(gridTable, columnText);
				if (columnIndex != -1 && items[0].getData() != null && items[0].getData() instanceof List)
				{
					List rowData = (List) items[0].getData();
					if (rowData.size() > columnIndex)
						retValue = rowData.get(columnIndex);
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Returns the index of the first column whose text equals columnText, or -1 when there is no
	 * match or either argument is null.
	 */
	private static int findColumnIndex(Grid gridTable, String columnText)
	{
		int retVal = -1;
		if (gridTable != null && columnText != null)
		{
			for (int columnIndex = 0; columnIndex < gridTable.getColumnCount(); columnIndex++)
			{
				String text = gridTable.getColumn(columnIndex).getText();
				if (text != null && text.equals(columnText))
					return columnIndex;
			}
		}
		return retVal;
	}
	
	/**
	 * Default selection is ignored, so only plain selection triggers actions.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}
	
	public void setCallback(TablespaceViewComposite callback)
	{
		this.callback = callback;
	}
	
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}
}
