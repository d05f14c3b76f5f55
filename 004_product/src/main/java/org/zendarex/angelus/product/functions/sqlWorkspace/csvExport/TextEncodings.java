package org.zendarex.angelus.product.functions.sqlWorkspace.csvExport;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Class TextEncodings.
 */
public class TextEncodings {
	
	/** The Constant charsetNames. */
	private static final HashMap<String, String> charsetNames = new HashMap<String, String>();
	
	/** The Constant lineSeparators. */
	private static final HashMap<String, String> lineSeparators = new HashMap<String, String>();
	
	/** The Constant byteOrderMark. */
	public static final String byteOrderMark = "\uFEFF";
	
	/**
	 * Inits the tables.
	 */
	private static void initTables() {
		// charset
		charsetNames.put("x-windows-949", "MS949");
		// Keys are the labels shown to users and values are the names passed to Charset.forName. A
		// value the running JVM lacks makes toCharset throw UnsupportedCharsetException for that
		// label.
		charsetNames.put("UTF-8", "UTF-8");
		charsetNames.put("UTF-16 Big Endian", "UTF-16BE");
		charsetNames.put("UTF-16 Little Endian", "UTF-16LE");
		charsetNames.put("EUC-KR", "EUC-KR");
		charsetNames.put("GB2312", "GB2312");
		charsetNames.put("GB18030", "GB18030");
		charsetNames.put("EUC-JP", "EUC-JP");
		charsetNames.put("Shift-JIS", "Shift-JIS");
		
		// line separator
		lineSeparators.put("DOS / Windows - CR/LF (\\r\\n)", "\r\n");
		lineSeparators.put("UNIX - LF (\\n)", "\n");
	}
	
	static {
		// Fills both tables once, at class load, before any static method can read them.
		initTables();
	}
	
	/**
	 * Convert to charset.
	 * 
	 * @param charsetName the charset name
	 * 
	 * @return the charset
	 */
	public static Charset toCharset(String charsetName) {
		// Stays null for a label not in the table, including a null label.
		Charset charset = null;
		
		String javaCharsetName = charsetNames.get(charsetName);
		if (javaCharsetName != null) {
			charset = Charset.forName(javaCharsetName);
		}
		return charset;
	}
	
	/**
	 * Gets the line separator.
	 * 
	 * @param separatorName the separator name
	 * 
	 * @return the line separator
	 */
	public static String getLineSeparator(String separatorName) {
		return lineSeparators.get(separatorName);
	}
	
	/**
	 * Gets the charset names.
	 * 
	 * @return the charset names
	 */
	public static List<String> getCharsetNames() {
		List<String> list = new ArrayList<String>();
		// HashMap iteration order is unspecified, so the labels are sorted to give a stable list.
		for (String name : charsetNames.keySet()) {
			list.add(name);
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareNames((String) o1, (String) o2);
			}
			
			public int compareNames(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		return list;
	}
	
	/**
	 * Gets the charset java names.
	 * 
	 * @return the charset java names
	 */
	public static List<String> getCharsetJavaNames() {
		// Sorted by Java name on its own, so positions here do not line up with getCharsetNames().
		List<String> list = new ArrayList<String>();
		String key = null;
		for (Iterator iter = charsetNames.keySet().iterator(); iter.hasNext();) {
			key = (String) iter.next();
			list.add(charsetNames.get(key));
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareNames((String) o1, (String) o2);
			}
			
			public int compareNames(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		return list;
	}
	
	/**
	 * Gets the line separator names.
	 * 
	 * @return the line separator names
	 */
	public static List<String> getLineSeparatorNames() {
		List<String> list = new ArrayList<String>();
		for (String name : lineSeparators.keySet()) {
			list.add(name);
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareNames((String) o1, (String) o2);
			}
			
			public int compareNames(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		return list;
	}
	
	/**
	 * Gets the line separator name.
	 * 
	 * @param separator the separator
	 * 
	 * @return the line separator name
	 */
	public static String getLineSeparatorName(String separator) {
		// Reverse lookup by separator value. The separator must not be null. Returns null when no
		// entry matches, e.g. "\r".
		String name = null;
		for (String key : lineSeparators.keySet()) {
			String value = lineSeparators.get(key);
			if (separator.equals(value)) {
				name = key;
				break;
			}
		}
		return name;
	}
}
