package org.zendarex.angelus.product.functions.sqlIterator;

public class SQLIteratorConstants {

	/**
	 * Each string is an event property name, so sender and receiver must use exactly the same
	 * text.
	 */
	public static final String PROP_DIRTY = "PROP_DIRTY";
	
	// Property event names to control Toolbar and Tab appearance
	public static final String PROP_ACTIVATED = "PROP_SQLITERATOR_ACTIVATED"; // whether part activated or not
	public static final String PROP_ENABLE_TOOLBAR = "PROP_SQLITERATOR_EANBLE_TOOLBAR"; // enable Toolbar or not
	public static final String PROP_UPDATE_TOOLBAR = "PROP_SQLITERATOR_UPDATE_TOOLBAR"; // update Toolbar or not
	
	// Property event names for Tabs
	public static final String PROP_ADD_INPUT_TAB = "PROP_SQLITERATOR_ADD_TAB"; // Event to create new Tab
	
	// Property event names for file operations
	public static final String PROP_OPEN_FILE = "PROP_SQLITERATOR_OPEN_FILE"; // Event to invoke file open function
	public static final String PROP_SAVE_FILE = "PROP_SQLITERATOR_SAVE_FILE"; // Event to invoke file save function
	
	// Property event names for SQLHistory functions
	public static final String PROP_SQLHISTORY_DIALOG = "PROP_SQLITERATOR_SQLHISTORY_DIALOG"; // Event to invoke SQL history dialog
	
	// Private Actions to handle inside SQL Iterator
	public static final int UNDO = Integer.MAX_VALUE;
	/**
	 * Action ids count down from Integer.MAX_VALUE, for example TEXT_REPLACE = 2147483647 - 12 =
	 * 2147483635. Ids must stay distinct, so the next free one is MAX_VALUE - 13.
	 */
	public static final int REDO = Integer.MAX_VALUE -1;
	public static final int CLEAR = Integer.MAX_VALUE - 2;
	public static final int DELETE = Integer.MAX_VALUE - 3;
	public static final int NEW = Integer.MAX_VALUE - 4;
	public static final int OPEN = Integer.MAX_VALUE - 5;
	public static final int SAVE = Integer.MAX_VALUE - 6;
	public static final int RUN = Integer.MAX_VALUE - 7;
	public static final int SAVE_SQL_RESULT = Integer.MAX_VALUE - 8;
	public static final int TEXT_FIND_REPLACE = Integer.MAX_VALUE - 9;
	public static final int TEXT_FIND = Integer.MAX_VALUE - 10;
	public static final int TEXT_FINDSTR = Integer.MAX_VALUE - 11;
	public static final int TEXT_REPLACE = Integer.MAX_VALUE - 12;
	
	// Key for storing customized information of SQL in Tab item
	public static final String KEY_TAB_SQL_ACTION = "KEY_TAB_SQL_ACTION"; 	
	
}
