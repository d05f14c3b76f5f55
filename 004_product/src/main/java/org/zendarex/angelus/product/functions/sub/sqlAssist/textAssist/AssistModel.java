/*
 * Turns raw query-result rows, stored per SQL id by putAssistData, into SQL auto-completion lists
 * of display strings with icons. update(sqlId) rebuilds one category (schemas, objects, functions,
 * procedures or built-in functions) by reading the stored rows through getAssistList, optionally
 * filtering them by owner in extractAssistData, and formatting them in the matching process
 * method. While formatting objects, functions and procedures, the same entries are also filed into
 * per-schema buckets keyed by the upper-cased schema, which the get…AssistResult lookups read,
 * falling back to the all-schema list when the schema is null. Rows must be stored with
 * putAssistData before update is called for that id, otherwise the rebuilt list is empty.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.eclipse.swt.graphics.Image;

/**
 * Rows arrive as raw Lists and are iterated as List<String>, so the unchecked and raw-type
 * warnings are silenced for the whole class.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class AssistModel {

    // Shared plugin singleton that supplies every icon and the progress indicator used by update.
    private PluginInstance pluginInstance = PluginInstance.getInstance();
    // Selects the function and procedure formatting: 1 uses the DB2 multi-row format, and 3 to 8
    // use the single-row format; any other value gives an empty function result but a null
    // procedure result.
    private int            kindOfDb       = 1;

    // Data
    private LinkedHashMap<String, List> sqlAssistData  = null;

    // Last lists built by update; each stays null until update runs for its SQL id, and a failed
    // rebuild leaves the previous value in place.
    private AssistResult       schemaList      = null;
    private AssistResult       defFuncList     = null;
    private AssistResult       allObjectList   = null;
    private AssistResult       allFuncList     = null;
    private AssistResult       allProcList     = null;
    // Per-schema buckets filled as a side effect of object, function and procedure processing;
    // keys are upper-cased schema names, and update clears each map before refilling it.
    private LinkedHashMap<String, AssistResult> objectResultMap = null;
    private LinkedHashMap<String, AssistResult> funcResultMap = null;
    private LinkedHashMap<String, AssistResult> procResultMap = null;

    // Combined with toString() to form the progress task id, so start and done in update refer to
    // the same task for this instance.
    private static final String MAKE_ASSIST_DATA = "MAKE_ASSIST_DATA";

    private int ASSIST_INDEX_NAME = 0;
    private int ASSIST_INDEX_TYPE = 1;
    // Column position of the owner inside a stored row; extractAssistData filters on it, and
    // processObjectData reads the same column as the schema.
    private int ASSIST_INDEX_OWNER = 2;

    /**
     * Constructor
     *
     * @param kindOfDb
     */
    public AssistModel(int kindOfDb){
        this.kindOfDb = kindOfDb;
        // All maps are created here, so putAssistData and update can be called right after
        // construction without null checks.
        sqlAssistData = new LinkedHashMap<String, List>();
        objectResultMap = new LinkedHashMap<String, AssistResult>();
        funcResultMap = new LinkedHashMap<String, AssistResult>();
        procResultMap = new LinkedHashMap<String, AssistResult>();
    }

    /**
     * 스키마 데이터 정제
     *
     * @param rows
     * @return AssistResult
     */
    public AssistResult processSchemaData(List rows) {

        long startTime = System.currentTimeMillis();

        // Display strings already added in this call; a row whose string is already present is
        // skipped, so repeats in the query result appear once.
        List<Object> datas = new ArrayList<Object>();
        AssistResult result = new AssistResult();

        // A null row list gives an empty result rather than null.
        if (rows != null) {
            List<String> row = null;
            Iterator<List<String>> iter = rows.iterator();
            String displayStr = null;
            Image image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Schema.png");
            while (iter.hasNext()) {
                row = iter.next();
                // Only the first column is used, e.g. rows [SYS], [HR], [SYS] produce the two
                // entries SYS and HR.
                displayStr = row.get(0);
                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);
                    datas.add(displayStr);
                }
            }

            return result;

        } else {
            return result;
        }
    }

    /**
     * 오브젝트 데이터 정제
     *
     * @param rows
     * @return AssistResult
     */
    public AssistResult processObjectData(List rows) {

        long startTime = System.currentTimeMillis();

        List<Object> datas = new ArrayList<Object>();
        AssistResult result = new AssistResult();

        if (rows != null) {
            List<String> row = null;
            Iterator<List<String>> iter = rows.iterator();
            String displayStr = null;
            String name = null;
            String schema = null;
            String objType = null;
            AssistResult subResult = null;
            // One buffer is reused for every row and cleared before each use.
            StringBuffer sbDisplayStr = new StringBuffer();
            Image image = null;

            while (iter.hasNext()) {
                row = iter.next();
                image = null;
                sbDisplayStr.setLength(0);
                // Columns are read in the order name, type code, schema and trimmed, so a null in
                // any of the first three columns throws a NullPointerException.
                name = row.get(0).trim();
                objType = row.get(1).trim();
                schema = row.get(2).trim();

                // Builds e.g. name EMP, schema HR, code T into "EMP : HR  (Table)".
                sbDisplayStr.append(name);
                sbDisplayStr.append(" : ");
                sbDisplayStr.append(schema);

                // Only the codes T, S, A and V get an icon and a suffix; any other code leaves the
                // image null and the display string without a type label.
                if(objType.equals("T")) {
                    image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Table.png");
                    sbDisplayStr.append("  (Table)");
                } else if(objType.equals("S")) {
                    image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Synonym.png");
                    sbDisplayStr.append("  (Synonym)");
                } else if(objType.equals("A")) {
                    image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Alias.png");
                    sbDisplayStr.append("  (Alias)");
                } else if(objType.equals("V")) {
                    image = pluginInstance.getImage("icons/angelus/ObjectBrowser/View.png");
                    sbDisplayStr.append("  (View)");
                }

                displayStr = sbDisplayStr.toString();
                // The schema bucket is looked up or created before the duplicate check, so a
                // schema gets a bucket even when all its rows are repeats.
                subResult = getSubAssistResult(objectResultMap, schema);

                // Duplicates are judged on the full display string, so the same name under two
                // schemas or two types is kept twice; the bare name is passed as the insert text
                // next to the display string.
                if (!datas.contains(displayStr)) {
                    result.addData(name, displayStr, image);
                    if (subResult != null) {
                        subResult.addData(name, displayStr, image);
                    }
                    datas.add(displayStr);
                }
                sbDisplayStr.setLength(0);
            }

            return result;

        } else {
            return result;
        }
    }

    // Returns the bucket for the schema, creating and storing an empty one on first use, or null
    // when no map is given. Upper-casing the key makes "hr" and "HR" share one bucket; a null
    // schema throws.
    private AssistResult getSubAssistResult(LinkedHashMap<String, AssistResult> resultMap, String schema){

        AssistResult result = null;

        if(resultMap != null) {

            String upperSchema = schema.toUpperCase();
            result = resultMap.get(upperSchema);

            if (result == null) {
                result = new AssistResult();
                resultMap.put(upperSchema, result);
            }
        }

        return result;
    }

    public AssistResult processFunctionData(List<List<String>> rows) {

        // A null row list or an unsupported kindOfDb leaves this empty result as the return value.
        AssistResult result = new AssistResult();

        if (rows != null) {
            long startTime = System.currentTimeMillis();
            result = new AssistResult();
            // Dispatches on the database kind; codes 3 to 8 all end up in the same single-row
            // formatter.
            if (kindOfDb == 1)
                result = processFunctionDataDB2(rows);
            else if (kindOfDb == 3)
                result = processFunctionDataORACLE(rows);
            else if (kindOfDb == 4)
                result = processFunctionDataMYSQL(rows);
            else if (kindOfDb == 5)
                result = processFunctionDataMARIADB(rows);
            else if (kindOfDb == 6)
                result = processFunctionDataPOSTGRES(rows);
            else if (kindOfDb == 7)
                result = processFunctionDataMSSQL(rows);
            else if (kindOfDb == 8)
                result = processFunctionDataTIBERO(rows);
        }

        return result;
    }

    // Formats DB2 routines in which each parameter is a separate row and the rows of one routine
    // arrive together, identified by the pair of name and specific name. Parameters are joined
    // into one display string, and the string is emitted when the next routine starts or the rows
    // end.
    private AssistResult processFunctionDataDB2(List<List<String>> rows) {

        AssistResult result = new AssistResult();

        if (rows != null) {
            AssistResult subResult = null;

            List<Object> datas = new ArrayList<Object>();
            Image image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Function.png");

            Iterator<List<String>> iter = rows.iterator();
            StringBuffer sb = new StringBuffer();
            String beforeProcName = null;
            String beforeSpecificName = null;
            String beforeRowType = "";
            String beforeTypeName = "";
            String beforeSchema = "";

            while (iter.hasNext()) {

                List<String> row = iter.next();
                // Null columns become empty strings so the equals tests below cannot throw; the
                // schema in the last column is still trimmed without a null check.
                String procName = row.get(0) == null ? "" : row.get(0).trim();
                String specificName = row.get(1) == null ? "" : row.get(1).trim();
                String typeName = row.get(2) == null ? "" : row.get(2).trim();
                String rowType = row.get(3) == null ? "" : row.get(3).trim();
                String schema = row.get(row.size() - 1).trim();

                // Same routine as the previous row: the parameter is appended as ", ROWTYPE :
                // TYPENAME", or nothing is appended when both parts are empty.
                if (procName.equals(beforeProcName) && specificName.equals(beforeSpecificName)) {
                    if (!rowType.equals("") || !typeName.equals("")) {
                        sb.append(", " + rowType + " : " + typeName);
                    }
                } else {

                    // A new routine starts, so the buffered previous routine is closed and
                    // emitted, and it is filed under the previous row's schema because the buffer
                    // belongs to that row.
                    if (beforeProcName != null && beforeSpecificName != null) {

                        if (!beforeRowType.equals("") || !beforeTypeName.equals("")) {
                            sb.append(" )");
                        }
                        result.addData(sb.toString(), image);
                        subResult = getSubAssistResult(funcResultMap, beforeSchema);
                        if(subResult != null)
                            subResult.addData(sb.toString(), image);
                        sb.setLength(0);
                    }

                    // Worked example: rows (F,S1,INTEGER,P), (F,S1,VARCHAR,P), (G,S2,"","") give
                    // "F( P : INTEGER, P : VARCHAR )" when G starts, then a bare "G".
                    if (!rowType.equals("") && !typeName.equals("")) {
                        sb.append(procName + "( " + rowType + " : " + typeName);
                    } else {
                        sb.append(procName);
                    }
                }

                // These values describe the routine now being built, and the next change of
                // routine or the final flush needs them.
                beforeProcName = procName;
                beforeSpecificName = specificName;
                beforeRowType = rowType;
                beforeTypeName = typeName;
                beforeSchema = schema;
            }

            // The last routine never sees a following row that differs, so it is closed and
            // emitted here after the loop.
            if (sb.length() > 0) {

                if (!beforeRowType.equals("") || !beforeTypeName.equals("")) {
                    sb.append(" )");
                }
                String displayStr = sb.toString();
                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);

                    subResult = getSubAssistResult(funcResultMap, beforeSchema);
                    if(subResult != null)
                        subResult.addData(displayStr, image);

                    datas.add(displayStr);
                }
                sb.setLength(0);
            }
            return result;

        } else {
            return result;
        }
    }

    // Formats routines that take one row each: column 0 is the name, column 3 holds the argument
    // text and the last column the schema. Used for database kinds 3 to 8.
    private AssistResult processFunctionDataORACLE(List<List<String>> rows) {

        AssistResult result = new AssistResult();

        if (rows != null) {
            AssistResult subResult = null;

            List<Object> datas = new ArrayList<Object>();
            Image image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Function.png");

            Iterator<List<String>> iter = rows.iterator();
            StringBuffer sb = new StringBuffer();

            while (iter.hasNext()) {

                List<String> row = iter.next();
                String schema = row.get(row.size() - 1).trim();
                // The bucket is looked up for every row, since consecutive rows may belong to
                // different schemas.
                subResult = getSubAssistResult(funcResultMap, schema);
                String arg = null;
                // The argument text may come back as a String or as a Clob; any other value,
                // including null, leaves arg null and gives a bare name.
                Object obj = row.get(3);
                if (obj instanceof String)
                    arg = obj.toString();
                else if (obj instanceof Clob)
                    arg = StringUtils.getStringFromClob((Clob) obj);
                // The name is appended untrimmed; e.g. name CALC with argument "A NUMBER" becomes
                // "CALC(A NUMBER )".
                sb.append(row.get(0));
                if (arg != null)
                    sb.append("(").append(arg).append(" )");

                String displayStr = sb.toString();
                // Overloads with identical text collapse into one entry, while overloads with
                // different arguments stay separate.
                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);
                    if(subResult != null)
                        subResult.addData(displayStr, image);
                    datas.add(displayStr);
                }
                sb.setLength(0);
            }
            return result;

        } else {
            return result;
        }
    }

    // Shares the single-row format with processFunctionDataORACLE.
    private AssistResult processFunctionDataMYSQL(List<List<String>> rows) {
        return processFunctionDataORACLE(rows);
    }

    private AssistResult processFunctionDataMARIADB(List<List<String>> rows) {
        return processFunctionDataORACLE(rows);
    }

    private AssistResult processFunctionDataPOSTGRES(List<List<String>> rows) {
        return processFunctionDataORACLE(rows);
    }

    private AssistResult processFunctionDataMSSQL(List<List<String>> rows) {
        return processFunctionDataORACLE(rows);
    }

    private AssistResult processFunctionDataTIBERO(List<List<String>> rows) {
        return processFunctionDataORACLE(rows);
    }

    /**
     * 프로시져 데이터 정제
     *
     * @param rows
     * @return AssistResult
     */
    public AssistResult processProcedureData(List rows) {
        // Starts as null, so an unsupported kindOfDb returns null here, whereas
        // processFunctionData returns an empty result in that case; a null row list is handled
        // inside each formatter.
        AssistResult result = null;

        long startTime = System.currentTimeMillis();

        if (kindOfDb == 1)
            result = processProcedureDataDB2(rows);
        else if (kindOfDb == 3)
            result = processProcedureDataORACLE(rows);
        else if (kindOfDb == 4)
            result = processProcedureDataMYSQL(rows);
        else if (kindOfDb == 5)
            result = processProcedureDataMARIADB(rows);
        else if (kindOfDb == 6)
            result = processProcedureDataPOSTGRES(rows);
        else if (kindOfDb == 7)
            result = processProcedureDataMSSQL(rows);
        else if (kindOfDb == 8)
            result = processProcedureDataTIBERO(rows);

        return result;
    }

    // Same grouping as processFunctionDataDB2, one row per parameter, but it uses the procedure
    // icon and files entries into procResultMap.
    private AssistResult processProcedureDataDB2(List rows) {

        AssistResult result = new AssistResult();

        if (rows != null) {
            AssistResult subResult = null;
            List<Object> datas = new ArrayList<Object>();
            Image image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Procedure.png");

            Iterator<List<String>> iter = rows.iterator();
            StringBuffer sb = new StringBuffer();

            String beforeProcName = null;
            String beforeSpecificName = null;
            String beforeRowType = "";
            String beforeTypeName = "";
            String beforeSchema = "";

            while (iter.hasNext()) {

                List<String> row = iter.next();

                String procName = row.get(0) == null ? "" : row.get(0).trim();
                String specificName = row.get(1) == null ? "" : row.get(1).trim();
                String typeName = row.get(2) == null ? "" : row.get(2).trim();
                String rowType = row.get(3) == null ? "" : row.get(3).trim();
                String schema = row.get(row.size() - 1).trim();

                if (procName.equals(beforeProcName) && specificName.equals(beforeSpecificName)) {
                    if (!rowType.equals("") || !typeName.equals("")) {
                        sb.append(", " + rowType + " : " + typeName);
                    }
                } else {
                    if (beforeProcName != null && beforeSpecificName != null) {

                        if (!beforeRowType.equals("") || !beforeTypeName.equals("")) {
                            sb.append(" )");
                        }
                        result.addData(sb.toString(), image);
                        subResult = getSubAssistResult(procResultMap, beforeSchema);
                        if (subResult != null)
                            subResult.addData(sb.toString(), image);
                        sb.setLength(0);
                    }

                    if (!rowType.equals("") && !typeName.equals("")) {
                        sb.append(procName + "( " + rowType + " : " + typeName);
                    } else {
                        sb.append(procName);
                    }
                }

                beforeProcName = procName;
                beforeSpecificName = specificName;
                beforeRowType = rowType;
                beforeTypeName = typeName;
                beforeSchema = schema;
            }

            if (sb.length() > 0) {

                if (!beforeRowType.equals("") || !beforeTypeName.equals("")) {
                    sb.append(" )");
                }
                String displayStr = sb.toString();
                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);

                    subResult = getSubAssistResult(procResultMap, beforeSchema);
                    if (subResult != null)
                        subResult.addData(displayStr, image);

                    datas.add(displayStr);
                }
                sb.setLength(0);
            }
            return result;

        } else {
            return result;
        }
    }

    // Same single-row format as processFunctionDataORACLE, filing entries into procResultMap under
    // the procedure icon.
    private AssistResult processProcedureDataORACLE(List rows) {

        AssistResult result = new AssistResult();

        if (rows != null) {

            AssistResult subResult = null;
            List<Object> datas = new ArrayList<Object>();
            Image image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Procedure.png");
            Iterator<List<String>> iter = rows.iterator();

            StringBuffer sb = new StringBuffer();

            while (iter.hasNext()) {

                List<String> row = iter.next();
                String schema = row.get(row.size() - 1).trim();
                subResult = getSubAssistResult(procResultMap, schema);

                String arg = null;
                Object obj = row.get(3);

                if (obj instanceof String)
                    arg = obj.toString();
                else if (obj instanceof Clob)
                    arg = StringUtils.getStringFromClob((java.sql.Clob) obj);

                sb.append(row.get(0));
                if (arg != null)
                    sb.append("(").append(arg).append(" )");

                String displayStr = sb.toString();

                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);
                    if (subResult != null)
                        subResult.addData(displayStr, image);
                    datas.add(displayStr);
                }
                sb.setLength(0);
            }

            return result;

        } else {
            return result;
        }
    }

    // Shares the single-row procedure format with processProcedureDataORACLE.
    private AssistResult processProcedureDataMYSQL(List rows) {
        return processProcedureDataORACLE(rows);
    }

    private AssistResult processProcedureDataMARIADB(List rows) {
        return processProcedureDataORACLE(rows);
    }

    private AssistResult processProcedureDataPOSTGRES(List rows) {
        return processProcedureDataORACLE(rows);
    }

    private AssistResult processProcedureDataMSSQL(List rows) {
        return processProcedureDataORACLE(rows);
    }

    private AssistResult processProcedureDataTIBERO(List rows) {
        return processProcedureDataORACLE(rows);
    }

    /**
     * 함수 데이터 정제
     *
     * @param row
     * @return AssistResult
     */
    public AssistResult setFunctionData(List<String> row) {

        // Unlike the row-based methods, each element of the given list is itself a display string;
        // e.g. [SUM, AVG, SUM] gives SUM and AVG, all with the function icon.
        List<Object> datas = new ArrayList<Object>();
        AssistResult result = new AssistResult();

        if (row != null) {
            String displayStr = null;
            Image image = null;

            image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Function.png");

            for (int i = 0; i < row.size(); i++) {
                displayStr = row.get(i);
                if (!datas.contains(displayStr)) {
                    result.addData(displayStr, image);
                    datas.add(displayStr);
                }
            }
            return result;

        } else {
            return result;
        }
    }

    /**
     * SQL 자동완성 기본 데이터 갱신
     */
    public void update(String sqlId) {

        // The progress task is started inside try and finished in finally, so the indicator closes
        // even when a rebuild throws; exceptions are printed and swallowed, and the caller sees no
        // failure.
        try {
            pluginInstance.startProgress(this.toString() + MAKE_ASSIST_DATA, NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA);
            long startTime = System.currentTimeMillis();

            // Exactly one category is rebuilt per call, chosen by exact SQL id; an unknown id
            // rebuilds nothing.
            if(sqlId.equals("common.get.assist.schema.info")) {
                schemaList = getSchemaList();

            } else if(sqlId.equals("common.get.assist.object.info")) {
                // Per-schema buckets only grow during processing, so they are cleared first;
                // without this every update would add each entry to its bucket again. If the
                // rebuild then throws, the buckets stay empty while the old all-schema list
                // remains.
                objectResultMap.clear();
                // A null schema list means no owner filtering, so every stored row is processed.
                allObjectList = getObjectList(null);

            } else if(sqlId.equals("common.get.assist.function.info")) {
                funcResultMap.clear();
                allFuncList = getFunctionList(null);

            } else if (sqlId.equals("DEFAULTFUNCTION_LIST")) {
                defFuncList = getDefaultFunctionList();

            } else if(sqlId.equals("common.get.assist.procedure.info")) {
                procResultMap.clear();
                allProcList = getProcedureList(null);
            }

            long endTime = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            pluginInstance.doneProgress(this.toString() + MAKE_ASSIST_DATA);
        }
    }

    /**
     * 자동완성을 위한 기본 데이터 저장
     *
     * @param key
     * @param result
     */
    public void putAssistData(String key, List result) {

        // Rows are sorted once here, so each list later built from them follows this order; a null
        // list is stored as it is and read back as no data.
        if (result != null) {
            ListUtils.CollectionsSort(result, 0, false);
        }

        this.sqlAssistData.put(key, result);
    }

    /**
     * 자동완성 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getObjectAssistResult(String schema) {

        // Finds the object list for a schema typed in the editor: surrounding double quotes or
        // backticks are removed, then keys are compared with equalsIgnoreCase, so "\"hr\"" finds
        // the bucket HR. An unknown schema gives null, and a null schema gives the list of all
        // objects.
        AssistResult result = null;

        if (schema != null) {

            String key = null;
            boolean isIgnoreCase = true;

            // A quote at either end is enough to trigger stripping, and replaceAll then removes
            // every occurrence of that character in the name.
            if (schema.startsWith("\"") || schema.endsWith("\"")) {
                schema = schema.replaceAll("\"", "");
            } else if (schema.startsWith("`") || schema.endsWith("`")) {
                schema = schema.replaceAll("`", "");
            } else {
                isIgnoreCase = true;
            }

            if (isIgnoreCase) {
                Iterator<String> iter = objectResultMap.keySet().iterator();
                while (iter.hasNext()) {
                    key = iter.next();
                    if (schema.equalsIgnoreCase(key)) {
                        result = objectResultMap.get(key);
                        break;
                    }
                }
            } else {
                result = objectResultMap.get(schema);
            }

        } else {
            result = allObjectList;
        }

        return result;
    }

    /**
     * 자동완성 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getFuncAssistResult(String schema) {

        // Same lookup as getObjectAssistResult, over the function buckets and the list of all
        // functions.
        AssistResult result = null;

        if (schema != null) {

            String key = null;
            boolean isIgnoreCase = true;

            if (schema.startsWith("\"") || schema.endsWith("\"")) {
                schema = schema.replaceAll("\"", "");
            } else if (schema.startsWith("`") || schema.endsWith("`")) {
                schema = schema.replaceAll("`", "");
            } else {
                isIgnoreCase = true;
            }

            if (isIgnoreCase) {
                Iterator<String> iter = funcResultMap.keySet().iterator();
                while (iter.hasNext()) {
                    key = iter.next();
                    if (schema.equalsIgnoreCase(key)) {
                        result = funcResultMap.get(key);
                        break;
                    }
                }
            } else {
                result = funcResultMap.get(schema);
            }

        } else {
            result = allFuncList;
        }

        return result;
    }

    /**
     * 자동완성 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getProcAssistResult(String schema) {

        // Same lookup over the procedure buckets, with one difference: quotes are stripped only
        // when they are at both ends.
        AssistResult result = null;

        if (schema != null) {

            String key = null;
            boolean isIgnoreCase = true;

            // E.g. "\"HR" keeps its quote here and matches no bucket, while the object and
            // function lookups would strip it and find HR.
            if (schema.startsWith("\"") && schema.endsWith("\"")) {
                schema = schema.replaceAll("\"", "");
            } else if (schema.startsWith("`") && schema.endsWith("`")) {
                schema = schema.replaceAll("`", "");
            } else {
                isIgnoreCase = true;
            }

            if (isIgnoreCase) {
                Iterator<String> iter = procResultMap.keySet().iterator();
                while (iter.hasNext()) {
                    key = iter.next();
                    if (schema.equalsIgnoreCase(key)) {
                        result = procResultMap.get(key);
                        break;
                    }
                }
            } else {
                result = procResultMap.get(schema);
            }

        } else {
            result = allProcList;
        }

        return result;
    }

    /**
     * 테이블 컬럼 리스트 구하기
     *
     * @return List
     */
    public List  getColumnsList() {
        // Column rows are returned as stored, unfiltered and unformatted, or as an empty list when
        // none were stored.
        return getAssistList("common.get.assist.column.info", null);
    }

    /**
     * 스키마 리스트 구하기
     *
     * @return AssistResult
     */
    public  AssistResult  getSchemaList() {
        String key = "common.get.assist.schema.info";
        // The schema list is never filtered by owner.
        List newData = getAssistList(key, null);


        return processSchemaData(newData);
    }

    /**
     * 오브젝트 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getObjectList(List schema) {
        String key = "common.get.assist.object.info";
        // A null schema list keeps every row; a non-null list keeps only rows whose trimmed owner
        // is in it, as applied in extractAssistData.
        List newData = getAssistList(key, schema);

        return processObjectData(newData);
    }

    /**
     * 함수 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getFunctionList(List schema) {
        String key = "common.get.assist.function.info";
        List newData = getAssistList(key, schema);

        return processFunctionData(newData);
    }

    /**
     * 기본 제공 함수 리스트 구하기
     *
     * @return AssistResult
     */
    public  AssistResult  getDefaultFunctionList() {
        String key = "DEFAULTFUNCTION_LIST";
        // The stored elements are passed to setFunctionData, which treats each one as a ready
        // display string.
        List newData = getAssistList(key, null);


        return setFunctionData(newData);
    }

    /**
     * 프로시저 리스트 구하기
     *
     * @param schema
     * @return AssistResult
     */
    public  AssistResult  getProcedureList(List schema) {
        String key = "common.get.assist.procedure.info";
        List newData = getAssistList(key, schema);

        return processProcedureData(newData);
    }

    // Builds a new list, so the caller never holds the stored list itself. With a null schema list
    // every row is copied. Otherwise a row is kept only if it has an owner column, the owner is
    // not null, and its trimmed value is contained exactly in the list, e.g. ["HR"] keeps owner
    // "HR " but not "hr". An empty list keeps only rows owned by PUBLIC in any case.
    private List extractAssistData(List schema, List data) {

        List newData = new ArrayList();
        String pub = "PUBLIC";

        if (schema == null) {
            newData.addAll(data);
            return newData;
        } else if (schema != null) {
            Iterator<List> iter = data.iterator();
            while (iter.hasNext()) {
                List row = iter.next();
                if (row.size() > ASSIST_INDEX_OWNER) {
                    String owner = (String) row.get(ASSIST_INDEX_OWNER);
                    if (owner != null) {
                        owner = owner.trim();
                        if (schema.contains(owner) || (schema.size() == 0
                                && owner.equalsIgnoreCase(pub))) {
                            // Rows equal element by element are added only once, so duplicates
                            // from the stored data are dropped here.
                            if (!newData.contains(row))
                                newData.add(row);
                        }
                    }
                }
            }
            return newData;
        } else {
            return newData;
        }
    }

    // Returns an empty list when nothing is stored under the key, so the process methods always
    // receive a non-null list from this path.
    private List getAssistList(String key, List schema) {

        List list = sqlAssistData.get(key);

        List newData = new ArrayList();
        if (list != null)
            newData = extractAssistData(schema, list);
        return newData;
    }

    // Built-in function list from the last update with "DEFAULTFUNCTION_LIST", or null if that id
    // has not been updated yet.
    public AssistResult getDefFuncList() {
        return defFuncList;
    }

}
