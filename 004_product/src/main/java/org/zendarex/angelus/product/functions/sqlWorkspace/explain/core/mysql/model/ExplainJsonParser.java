/*
 * Turns the JSON text of a MySQL EXPLAIN into a tree of model objects, starting from the root's
 * query_block. buildQueryBlock reads a block's cost and table. buildTableInfo reads one table and
 * passes any materialized or attached subqueries to buildSubqueryInfo. That method calls back into
 * buildQueryBlock and into buildGroupingOperation, whose nested_loop tables go back through
 * buildTableInfo, so nesting depth follows the JSON. The builders share no state and return null
 * for null input; each prints any exception instead of throwing it, so callers get a partly filled
 * or null tree, never an error.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.framework.util.Utils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ExplainJsonParser 
{
	/**
	 * Parses the file at the fixed path with json-simple and builds the query block from its root
	 * without keeping the result; args is not read.
	 */
	public static void loadTestFile(String[] args) 
	{
		JSONParser jsonPrsr = new JSONParser();
		
		// FileNotFoundException is caught before IOException because it is its subclass; the
		// reverse order does not compile.
		try {
			// A root that is not a JSON object makes this cast throw ClassCastException, which
			// none of the catches below handle, so it leaves the method.
			JSONObject rootObject = (JSONObject) jsonPrsr.parse(new FileReader("d:\\SQLs\\MySQL80_JSON.txt"));
			
			// [Level 1]
			JSONObject queryBlock = (JSONObject) rootObject.get("query_block");
			if(queryBlock != null) {
				buildQueryBlock(queryBlock);
			}
		} 
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		} 
		catch (ParseException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Parses the JSON explain text into a query block.
	 * 
	 * @param strJson
	 */
	public QueryBlock2 parseJsonText(String strJson) 
	{
		// Stays null, and is returned so, when the text fails to parse, the root is JSON null or
		// not an object, or there is no query_block.
		QueryBlock2 objQueryBlock = null;
		
		JSONParser jsonPrsr = new JSONParser();
		
		try {
			// A null strJson makes the StringReader constructor throw NullPointerException, which
			// the catch below turns into a null return.
			JSONObject rootObject = (JSONObject) jsonPrsr.parse(new StringReader(strJson));
			
			if(rootObject != null) {
				// [Level 1]
				JSONObject queryBlock = (JSONObject) rootObject.get("query_block");
				if(queryBlock != null) {
					objQueryBlock = buildQueryBlock(queryBlock);
				}
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return objQueryBlock;
	}
	
	
	/**
	 * [Level 1] query_block {Object}
	 * 
	 * @param jsonQueryBlock
	 */
	private static QueryBlock2 buildQueryBlock(JSONObject jsonQueryBlock) 
	{
		QueryBlock2 newQueryBlock = null;
		
		if(jsonQueryBlock != null) {
			try {
			
				// Created before any key is read, so an exception part way through returns a block
				// holding only what was set so far; a cost_info that is not an object leaves just
				// the select id.
				newQueryBlock = new QueryBlock2();
				
				newQueryBlock.setSelectId(Utils.getIntValue(jsonQueryBlock.get("select_id"), 0));
				
				JSONObject jsonCostInfo = (JSONObject) jsonQueryBlock.get("cost_info");
				if(jsonCostInfo != null) {
					newQueryBlock.setCostInfo(buildCostInfo(jsonCostInfo));
				}
				
				JSONObject jsonTableInfo = (JSONObject) jsonQueryBlock.get("table");
				if(jsonTableInfo != null) {
					newQueryBlock.setTable(buildTableInfo(jsonTableInfo));
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return newQueryBlock;
	}


	/**
	 * [Level 2] cost_info  {Object}
	 * 
	 * @param jsonCostInfo
	 */
	private static CostInfo buildCostInfo(JSONObject jsonCostInfo) 
	{
		CostInfo newCostInfo = null;
		
		if(jsonCostInfo != null) {
			try {

				newCostInfo = new CostInfo();
				
				newCostInfo.setQueryCost(Utils.getDoubleValue(jsonCostInfo.get("query_cost"), new Double(0)));
				newCostInfo.setReadCost(Utils.getDoubleValue(jsonCostInfo.get("read_cost"), new Double(0)));
				newCostInfo.setEvalCost(Utils.getDoubleValue(jsonCostInfo.get("eval_cost"), new Double(0)));
				newCostInfo.setPrefixCost(Utils.getDoubleValue(jsonCostInfo.get("prefix_cost"), new Double(0)));
				newCostInfo.setDataReadPerJoin(Utils.getStringValue(jsonCostInfo.get("data_read_per_join"), null));
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return newCostInfo;
	}


	/**
	 * [Level 2] table  {Object}  
	 * 
	 * @param jsonTableInfo
	 */
	private static TableInfo2 buildTableInfo(JSONObject jsonTableInfo) 
	{
		TableInfo2 newTableInfo = null;
		
		if(jsonTableInfo != null) {
			try {
			
				// If a later cast fails, for example possible_keys given as a string, the catch
				// returns this object with only table_name and access_type filled and the rest at
				// their defaults.
				newTableInfo = new TableInfo2();
				
				newTableInfo.setTableName(Utils.getStringValue(jsonTableInfo.get("table_name"), null));
				newTableInfo.setAccessType(Utils.getStringValue(jsonTableInfo.get("access_type"), null));
				
				@SuppressWarnings("unchecked")
				List<String> objPossKeys = (List<String>) jsonTableInfo.get("possible_keys");
				newTableInfo.setPossibleKeys(objPossKeys);
				
				newTableInfo.setKey(Utils.getStringValue(jsonTableInfo.get("key"), null));
				
				@SuppressWarnings("unchecked")
				List<String> objUsedKeyParts = (List<String>) jsonTableInfo.get("used_key_parts");
				newTableInfo.setUsedKeyParts(objUsedKeyParts);
				
				newTableInfo.setKeyLength(Utils.getIntValue(jsonTableInfo.get("key_length"), 0));
				
				newTableInfo.setRowsExaminedPerScan(Utils.getLongValue(jsonTableInfo.get("rows_examined_per_scan"), 0));
				newTableInfo.setRowsProducedPerJoin(Utils.getLongValue(jsonTableInfo.get("rows_produced_per_join"), 0));
				
				newTableInfo.setFiltered(Utils.getDoubleValue(jsonTableInfo.get("filtered"), new Double(0)));
				
				newTableInfo.setUsingIndex(Utils.getBooleanValue(jsonTableInfo.get("using_index"), Boolean.FALSE));
				
				JSONObject jsonCostInfo = (JSONObject) jsonTableInfo.get("cost_info");
				if(jsonCostInfo != null) {
					newTableInfo.setCostInfo(buildCostInfo(jsonCostInfo));
				}
				
				@SuppressWarnings("unchecked")
				List<String> objUsedColumns = (List<String>) jsonTableInfo.get("used_columns");
				newTableInfo.setUsedColumns(objUsedColumns);
				
				newTableInfo.setAttachedCondition(Utils.getStringValue(jsonTableInfo.get("attached_condition"), null));

				
				// Built with attached false, which SubqueryInfo keeps to tell it apart from the
				// entries of attached_subqueries.
				JSONObject jsonMatlSubquery = (JSONObject) jsonTableInfo.get("materialized_from_subquery");
				if(jsonMatlSubquery != null) {
					newTableInfo.setMaterializedSubquery(buildSubqueryInfo(jsonMatlSubquery, false));
				}
				
				
				JSONArray jsonAttachedSubquerArray = (JSONArray) jsonTableInfo.get("attached_subqueries");
				if(jsonAttachedSubquerArray != null) {
					
					// attachedSubqueries is set only after the whole array is read; an element
					// that is not an object throws out of the loop and leaves the field null. A
					// JSON null element yields a null result that is still added, so the list can
					// hold nulls.
					List<SubqueryInfo> attachedSubQueryList = new ArrayList<SubqueryInfo>();
					
					Iterator it = jsonAttachedSubquerArray.iterator();
					while(it.hasNext()) {
						JSONObject eachAttsQ = (JSONObject)it.next();
						
						SubqueryInfo objAttQueryInfo = buildSubqueryInfo(eachAttsQ, true);
						
						attachedSubQueryList.add(objAttQueryInfo);
					}
					
					newTableInfo.setAttachedSubqueries(attachedSubQueryList);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return newTableInfo;
	}


	/**
	 * [Level 2] materialized_from_subquery / attached_subqueries  {Object}
	 *  
	 * @param jsonSubquery
	 * @param attached
	 */
	private static SubqueryInfo buildSubqueryInfo(JSONObject jsonSubquery, boolean attached) 
	{
		SubqueryInfo newSubqueryInfo = null;
		
		if(jsonSubquery != null) {
			try {
				
				newSubqueryInfo = new SubqueryInfo(attached);
				
				newSubqueryInfo.setUsingTemporaryTable(Utils.getBooleanValue(jsonSubquery.get("using_temporary_table"), Boolean.FALSE));
				newSubqueryInfo.setDependent(Utils.getBooleanValue(jsonSubquery.get("dependent"), Boolean.FALSE));
				newSubqueryInfo.setCacheable(Utils.getBooleanValue(jsonSubquery.get("cacheable"), Boolean.FALSE));
				
				// query_block and grouping_operation may be absent; the builders return null for
				// null, so these fields end up null rather than failing.
				newSubqueryInfo.setQueryBlock(buildQueryBlock((JSONObject) jsonSubquery.get("query_block")));
				
				newSubqueryInfo.setGroupingOperation(buildGroupingOperation((JSONObject) jsonSubquery.get("grouping_operation")));
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return newSubqueryInfo;
	}


	/**
	 * [Level 3] grouping_operation  {Object}   
	 * 
	 * @param jsonGroupingOp
	 */
	private static GroupingOperation buildGroupingOperation(JSONObject jsonGroupingOp) 
	{
		GroupingOperation newGroupingOp = null;
		
		if(jsonGroupingOp != null) {
			try {

				newGroupingOp = new GroupingOperation();
				
				newGroupingOp.setUsingTemporaryTable(Utils.getBooleanValue(jsonGroupingOp.get("using_temporary_table"), Boolean.FALSE));
				newGroupingOp.setUsingFilesort(Utils.getBooleanValue(jsonGroupingOp.get("using_filesort"), Boolean.FALSE));
		
				
				JSONArray jsonNestedLoop = (JSONArray) jsonGroupingOp.get("nested_loop");

				if(jsonNestedLoop != null) {
					// The name is set whenever nested_loop is present, even as an empty array, and
					// before its entries are read, so a failure in the loop leaves the name set
					// but nestedLoop null.
					newGroupingOp.setNestedLoopName("Nested Loop");
				}
				
				if(jsonNestedLoop != null) {
					List<TableInfo2> nestedLoopTables = new ArrayList<TableInfo2>();
					
					Iterator it = jsonNestedLoop.iterator();
					while(it.hasNext()) {
						JSONObject eachNstdLoop = (JSONObject)it.next();
						
						// Entries without a table object are skipped: three entries with one
						// lacking table give a two-element list.
						JSONObject objNestedTableInfo = (JSONObject) eachNstdLoop.get("table");
						if(objNestedTableInfo != null) {
							TableInfo2 objTableInfo = buildTableInfo(objNestedTableInfo);
							nestedLoopTables.add(objTableInfo);
						}
					}

					newGroupingOp.setNestedLoop(nestedLoopTables);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return newGroupingOp;
	}
}
