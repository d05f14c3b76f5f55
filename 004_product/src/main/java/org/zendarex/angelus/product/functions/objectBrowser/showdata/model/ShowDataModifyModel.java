/*
 * Holds the state of one row-modification session in a database object browser: the operation
 * mode, connection and object identity, the selected row, column metadata and unique-key results,
 * and before/after column and value lists. Apart from storage, its only logic is the static
 * isModifiableObject check, which matches a schema and object name against rows of permitted
 * patterns. The modify mode is fixed at construction. The SQL-display mode starts equal to it and
 * can be changed separately. Grid-editor colors are resolved once when the class loads and are
 * shared by every instance.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ShowDataModifyModel {
  /**
   * The string keys and the int codes below pair up by order: INSERT with 0, UPDATE with 1, DELETE
   * with 2, SHOWSQL with 3.
   */
  final public static String     KEY_MODE_INSERT                  = "INSERT";
  final public static String     KEY_MODE_UPDATE                  = "UPDATE";
  final public static String     KEY_MODE_DELETE                  = "DELETE";
  final public static String     KEY_MODE_SHOWSQL                 = "SHOWSQL";
  
  /**
   * The constructor and setShowSQLMode take these codes, and nothing in this class rejects other
   * int values.
   */
  final public static int        MODE_INSERT                      = 0;
  final public static int        MODE_UPDATE                      = 1;
  final public static int        MODE_DELETE                      = 2;
  final public static int        MODE_SHOWSQL                     = 3;

  final public static int        DIALOG_SHOWSQL_BTID              = 1025;

  /**
   * Fetched once at class load from the color factory by key and shared by all instances.
   */
  final static public Color      colorModified                    = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
  final static public Color      colorNormal                      = ColorFactory.getInstance().getColor("ColorNormalGridEditor");
  /**
   * Display.getCurrent() returns null on a thread without an SWT display, so this class must first
   * be loaded on the UI thread or its static initialization fails.
   */
  final static public Color      colorDisable                     = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

  static public Color getColorModified() {
    return colorModified;
  }

  static public Color getColorNormal() {
    return colorNormal;
  }

  static public Color getColorDisable() {
    return colorDisable;
  }

  /**
   * Both start as MODE_INSERT, but the constructor overwrites them immediately.
   */
  private int                    showSqlMode                      = MODE_INSERT;
  private int                    modifyMode                       = MODE_INSERT;

  private String                 connectionKey                    = null;
  private String                 address                          = "";
  private String                 port                             = "";
  private String                 database                         = "";
  private String                 role                             = null;
  /**
   * Default admin schema, kept until setAdminSchema replaces it with a trimmed value.
   */
  private String                 adminSchema                      = "ADM";
  private String                 objectSchema                     = null;
  private String                 objectName                       = null;
  private String                 UID                              = "";
  private String                 AID                              = null;
  private String                 APWD                             = null;

  private List                   selectedRow                      = null;    // 選択されたままの行データ
  private ISqlResult             uniqueKeyResult                  = null;
  private ISqlResult             columnInfoResult                 = null;


  /**
   * Ten column identifiers; the getter returns this same array, so a caller that edits it changes
   * the model's copy.
   */
  private String[]               columnProperties                 = new String[]{ "NO",       "NAME",     "WHERE",    "NULLS",
                                                                                  "VALUE",    "TYPE",     "LENGTH",   "SCALE",
                                                                                  "DEFAULT",  "ORGVALUE" };

  /**
   * These lists start empty and are non-null unless a setter passes null. Getters return the live
   * lists so callers can fill them in place, and setters replace the reference rather than
   * copying.
   */
  private List                   beforeColumnList                 = new ArrayList();
  private List                   beforeValueList                  = new ArrayList();
  private List                   afterValueList                   = new ArrayList();
  private List                   afterColumnList                  = new ArrayList();

  private List                   updateColumnIndexList            = new ArrayList();
  private List                   uniqueKeyColumnList              = new ArrayList();
  private List                   uniqueKeyValueList               = new ArrayList();


  /**
   * modifyMode has no setter, so it stays fixed; showSqlMode is seeded from it and may later
   * diverge through setShowSQLMode.
   */
  public ShowDataModifyModel(int modifyMode) {
    this.modifyMode = modifyMode;
    this.showSqlMode = modifyMode;
  }

  /**
   * Scans rows whose first two cells hold a schema pattern and a name pattern, both trimmed.
   * Returns true at the first row where each cell is "*" or equals the given value ignoring case;
   * an empty result gives false. Example: row (" * ", "EMP") with schema HR and name emp matches,
   * because "*" covers the schema and "EMP" equals "emp".
   */
  static public boolean isModifiableObject(ISqlResult result, String objectSchema, String objectName) {
    boolean  rtn = false;
    List     rows = result.getRows();
    Iterator iter = rows.iterator();

    while(iter.hasNext()) {
      List row = (List) iter.next();

      // Cells are cast to String, so a row holding a non-string in either of its first two cells
      // throws ClassCastException.
      final String accSchema = ((String)row.get(0)).trim();
      final String accName   = ((String)row.get(1)).trim();

      if ((accSchema.equalsIgnoreCase("*") || accSchema.equalsIgnoreCase(objectSchema))
          && (accName.equalsIgnoreCase("*") || accName.equalsIgnoreCase(objectName))) {
        rtn = true;
        break;
      }
    }
    return rtn;
  }


  public int getModifyMode() {
    return modifyMode;
  }

  public String getConnectionKey() {
    return connectionKey;
  }

  public void setConnectionKey(String connectionKey) {
    this.connectionKey = connectionKey;
  }

  public String getAddress() {
    return address;
  }

  /**
   * Trims its input, so a null argument throws NullPointerException. The same holds for the other
   * trimming setters, while port, connection key and role are stored untrimmed.
   */
  public void setAddress(String address) {
    this.address = address.trim();
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    this.database = database.trim();
  }

  public String getAdminSchema() {
    return adminSchema;
  }

  public void setAdminSchema(String adminSchema) {
    this.adminSchema = adminSchema.trim();
  }

  public String getObjectSchema() {
    return objectSchema;
  }

  public void setObjectSchema(String objectSchema) {
    this.objectSchema = objectSchema.trim();
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName.trim();
  }

  public String getUID() {
    return UID;
  }

  public void setUID(String uid) {
    this.UID = uid.trim();
  }

  public String getAID() {
    return AID;
  }

  public void setAID(String aid) {
    this.AID = aid.trim();
  }

  public String getAPWD() {
    return APWD;
  }

  public void setAPWD(String apwd) {
    this.APWD = apwd.trim();
  }

  public List getSelectedRow() {
    return selectedRow;
  }

  /**
   * Stores the caller's list reference itself, so later changes to that list show through
   * getSelectedRow.
   */
  public void setSelectedRow(List selectedRow) {
    this.selectedRow = selectedRow;
  }

  public ISqlResult getUniqueKeyResult() {
    return uniqueKeyResult;
  }

  public void setUniqueKeyResult(ISqlResult uniqueKeyResult) {
    this.uniqueKeyResult = uniqueKeyResult;
  }

  public ISqlResult getColumnInfoResult() {
    return columnInfoResult;
  }

  public void setColumnInfoResult(ISqlResult columnInfoResult) {
    this.columnInfoResult = columnInfoResult;
  }

  public String[] getColumnProperties() {
    return columnProperties;
  }

  public List getBeforeColumnList() {
    return beforeColumnList;
  }
  public void setBeforeColumnList(List beforeColumnList) {
    this.beforeColumnList = beforeColumnList;
  }

  public List getBeforeValueList() {
    return beforeValueList;
  }

  public void setBeforeValueList(List beforeValueList) {
    this.beforeValueList = beforeValueList;
  }

  public List getAfterValueList() {
    return afterValueList;
  }

  public void setAfterValueList(List afterValueList) {
    this.afterValueList = afterValueList;
  }

  public List getAfterColumnList() {
    return afterColumnList;
  }

  public void setAfterColumnList(List afterColumnList) {
    this.afterColumnList = afterColumnList;
  }

  public List getUpdateColumnIndexList() {
    return updateColumnIndexList;
  }

  public void setUpdateColumnIndexList(List updateColumnIndexList) {
    this.updateColumnIndexList = updateColumnIndexList;
  }

  public List getUniqueKeyColumnList() {
    return uniqueKeyColumnList;
  }

  public void setUniqueKeyColumnList(List uniqueKeyColumnList) {
    this.uniqueKeyColumnList = uniqueKeyColumnList;
  }

  public List getUniqueKeyValueList() {
    return uniqueKeyValueList;
  }

  public void setUniqueKeyValueList(List uniqueKeyValueList) {
    this.uniqueKeyValueList = uniqueKeyValueList;
  }

  /**
   * Changes only the SQL-display mode; the modify mode set in the constructor is untouched.
   */
  public void setShowSQLMode(int showSqlMode) {
    this.showSqlMode = showSqlMode;
  }

  public int getShowSqlMode() {
    return showSqlMode;
  }


	/**
	 * Stored as given without trimming, so a null role stays null and never throws here.
	 */
	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
