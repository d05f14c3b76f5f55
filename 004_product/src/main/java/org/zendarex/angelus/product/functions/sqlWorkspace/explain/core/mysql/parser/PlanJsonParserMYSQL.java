/*
 * Turns MySQL JSON execution-plan text into a tree of Node objects. parse reads the text, takes
 * its top-level query_block and hands it to parseQueryBlock, and the private methods then call
 * each other recursively as the JSON nests: a query block holds cost info and one table; a table
 * holds cost info, an optional materialized subquery and a list of attached subqueries; each
 * subquery holds its own query block and grouping operation, whose nested_loop entries are parsed
 * again as tables. Each parse method returns null for null input and catches its own exceptions,
 * printing the stack trace and returning whatever it had filled in so far.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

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

/**
 * 可支持多层节点的 JSON 计划解析程序
 * 结合 SIMPLE-JSON 的OBJECT 和 ARRAY 进行解析
 */
public class PlanJsonParserMYSQL {

	/**
	 * Runs the query-block parse on a plan read from a fixed local file path; the built tree is
	 * not returned or printed, so only errors become visible.
	 */
	public static void main(String[] args) {

		JSONParser parser = new JSONParser();	// 声明 JSON 解析器
		
        try {
        	
        	//获取JOSN格式文件，并获得json节点对象信息
            JSONObject jsonObject =  (JSONObject) parser.parse(new FileReader("d:\\SQLs\\MySQL80_JSON.txt"));
            
    		JSONObject queryBlock = (JSONObject) jsonObject.get("query_block");
    		if (queryBlock != null) {
    			parseQueryBlock(queryBlock);
    		}  
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
	}
	
	// 主入口方法
	public NodeQueryBlock parse(String planJSon) {
		
		// Stays null when the text is not valid JSON, its top level is not an object, or it has no
		// query_block, so callers get null instead of an exception.
		NodeQueryBlock root	= null;
		
		JSONParser parser 	= new JSONParser();		// 声明 JSON 解析器
		JSONObject jsonObject;
		
        try {
        	
        	jsonObject = (JSONObject) parser.parse(new StringReader(planJSon));
        	if (jsonObject != null) {
	    		// The outer object is no longer needed once its query_block has been taken, so the
	    		// same variable is reused.
	    		jsonObject = (JSONObject) jsonObject.get("query_block");
	    		if (jsonObject != null) {
	    			root = parseQueryBlock(jsonObject);
	    		}    			
        	}

        } catch(Exception e) {
        	e.printStackTrace();
		}     
		return root;
		
	}

	// 解析 Query Block 部分
	private static NodeQueryBlock parseQueryBlock(JSONObject jsonObject) {
		
		NodeQueryBlock rtn = null;      	    
    	if (jsonObject != null) {
    		
    		try {
    			
    			rtn = new NodeQueryBlock();
    			// The id is read before the optional children, so a block keeps its id even if
    			// parsing a child fails.
    			rtn.setSelectId(Utils.getIntValue(jsonObject.get("select_id"), 0));
    			
    			JSONObject jObject;
    		    // 解析 Query Block 部分的 Cost Info 节点
    		    jObject = (JSONObject) jsonObject.get("cost_info");
    		    // costInfo stays null when the block has no cost_info key.
    		    if (jObject != null) {
    		    	rtn.setCostInfo(parseCostInfo(jObject));
    		    }  
    		    
    			jObject = (JSONObject) jsonObject.get("table");
    			if (jObject != null) {
    				rtn.setTable(parseTableInfo(jObject));
    			}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}		
    	return rtn;
	}
	
	// 解析 Cost Info 内容
	private static NodeCostInfo parseCostInfo(JSONObject jsonObject) {
					
		NodeCostInfo rtn = null;      	    
    	if (jsonObject != null) {
    		
    		try {
    			
    			rtn = new NodeCostInfo();
    			rtn.setQueryCost(Utils.getDoubleValue(jsonObject.get("query_cost"), 0.0));
    			rtn.setReadCost(Utils.getDoubleValue(jsonObject.get("read_cost"), 0.0));
    			rtn.setEvalCost(Utils.getDoubleValue(jsonObject.get("eval_cost"), 0.0));
    			rtn.setPrefixCost(Utils.getDoubleValue(jsonObject.get("prefix_cost"), 0.0));
    			rtn.setDataReadPerJoin(Utils.getStringValue(jsonObject.get("data_read_per_join"), null));

    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}		
    	return rtn;
    	
	}
	
	// 解析 Table 节点
	private static NodeTable parseTableInfo(JSONObject jsonObject) {
		
		NodeTable rtn = null;      	    
    	if (jsonObject != null) {
    		
    		try {
    			
    			rtn = new NodeTable();
    			rtn.setTableName(Utils.getStringValue(jsonObject.get("table_name"), null));
    			rtn.setAccessType(Utils.getStringValue(jsonObject.get("access_type"), null));
    			// The cast works because a json-simple JSONArray is a List, so the parsed array
    			// itself is stored rather than a new list.
    			rtn.setPossibleKeys((List)jsonObject.get("possible_keys"));
    			rtn.setKey(Utils.getStringValue(jsonObject.get("key"), null));
    			rtn.setUsedKeyParts((List)jsonObject.get("used_key_parts"));
    			rtn.setKeyLength(Utils.getIntValue(jsonObject.get("key_length"), 0));
    			rtn.setRowsExaminedPerScan(Utils.getLongValue(jsonObject.get("rows_examined_per_scan"), 0));
    			rtn.setRowsProducedPerJoin(Utils.getLongValue(jsonObject.get("rows_produced_per_join"), 0));
    			rtn.setFiltered(Utils.getDoubleValue(jsonObject.get("filtered"), 0.0));
    			rtn.setUsingIndex(Utils.getBooleanValue(jsonObject.get("using_index"), false));
    			
    			JSONObject jObject;
    		    // 解析 Table 部分的 Cost Info 节点
    		    jObject = (JSONObject) jsonObject.get("cost_info");
    		    if (jObject != null) {
    		    	rtn.setCostInfo(parseCostInfo(jObject));
    		    } 

    			rtn.setUsedColumns((List)jsonObject.get("used_columns"));
    			rtn.setAttachedCondition(Utils.getStringValue(jsonObject.get("attached_condition"), null));
    	    	
    		    jObject = (JSONObject) jsonObject.get("materialized_from_subquery");
    		    if (jObject != null) {
    		    	// Materialized subqueries are flagged false and attached ones true, so a
    		    	// NodeSubQuery records which of the two shapes it came from, since both carry
    		    	// a query_block.
    		    	rtn.setMaterializedSubQuery(parseSubQuery(jObject, false));
    		    } 
    		    
    		    // 目前一个TABLE下只支持一层
    		    JSONArray jObject2 = (JSONArray) jsonObject.get("attached_subqueries");
    		    if (jObject2 != null) {
    		    	
    		    	List<NodeSubQuery> list = new ArrayList<>();
    				// The unchecked iterator makes next() throw ClassCastException on a non-object
    				// element; the catch below then leaves attachedSubQueries unset while the
    				// fields set above remain.
    				Iterator<JSONObject> iter = jObject2.iterator();
    			    	
    			    // 遍历数组部分, 将其内容转化为对象
    				while(iter.hasNext()) {
    					// Each call can go down again through parseQueryBlock and parseTableInfo,
    					// so recursion depth follows the nesting of the plan.
    					list.add(parseSubQuery(iter.next(), true));
    				}
    				rtn.setAttachedSubQueries(list);
    			    
    		    }       	    
    		    
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}		
    	return rtn;	
		
	}
	
	// 解析 子查询节点
	private static NodeSubQuery parseSubQuery(JSONObject jsonObject, boolean isAttachedSubQuery) {
		
		NodeSubQuery rtn = null;      	    
    	if (jsonObject != null) {
    		
    		try {
    			
    			rtn = new NodeSubQuery(isAttachedSubQuery);
    			
    			rtn.setUsingTempTable(Utils.getBooleanValue(jsonObject.get("using_temporary_table"), false));
    			rtn.setDependent(Utils.getBooleanValue(jsonObject.get("dependent"), false));
    			rtn.setCachable(Utils.getBooleanValue(jsonObject.get("cacheable"), false));
    			
    			// 解析 子查询下的 query_block
    			JSONObject jObject = (JSONObject) jsonObject.get("query_block");
    			// No null check is needed here because parseQueryBlock returns null for a missing
    			// query_block.
    			rtn.setQueryBlock(parseQueryBlock(jObject));

    			// 解析 子查询下的 grouping_operation
    			jObject = (JSONObject) jsonObject.get("grouping_operation");
    			// Likewise a missing grouping_operation yields a null groupOperation.
    			rtn.setGroupOperation(parseGroupingOperation(jObject));
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}		
    	return rtn;   	
		
	}	
	
	// 解析 分组操作 只取了 nested_loop 中的表信息,未取condition等条件
	private static NodeGroupOperation parseGroupingOperation(JSONObject jsonObject) {
		
		NodeGroupOperation rtn = null;      	    
    	if (jsonObject != null) {
    		
    		try {
    			
    			rtn = new NodeGroupOperation();
    			rtn.setUsingTempTable(Utils.getBooleanValue(jsonObject.get("using_temporary_table"), false));    			
    			rtn.setUsingFileSort(Utils.getBooleanValue(jsonObject.get("using_filesort"), false));    	    	

    			JSONArray jObject = (JSONArray) jsonObject.get("nested_loop");
    			if (jObject != null) {
    				// The label is the only grouping type ever set; without nested_loop it stays
    				// null.
    				rtn.setGroupingType("Nested Loop");
    			}

    			if (jObject != null) {
    				
    				List<NodeTable> list = new ArrayList<>();
    				Iterator<JSONObject> iter = jObject.iterator();
    					    	
     				// 遍历数组部分, 将其内容转化为对象
     				while(iter.hasNext()) {
	    				
    					JSONObject nlObject = iter.next();
    					
    	    			JSONObject jObjTableInfo = (JSONObject) nlObject.get("table");
    	    			// Entries without a table key are skipped, so the list can be shorter than
    	    			// the nested_loop array.
    	    			if (jObjTableInfo != null) {
    	    				list.add(parseTableInfo(jObjTableInfo));
    	    			}
    					
    				}
    				rtn.setTables(list);
    				
    			}
    				
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}		
    	return rtn;   		
 
	}

}
