/*
 * Holds fixed lookup tables that map display labels to Java charset names and to line separator
 * strings, filled once by the static initializer. Callers list the labels for choice controls,
 * then translate a chosen label to a Charset or a separator, or map a separator back to its label.
 * No method here changes the tables after init, so every method reads the same data.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileOptionsInfo {

	/**
	 * The key is the label shown to the user; the value is the name passed to Charset.forName.
	 */
	private static final HashMap<String, String> charsetMap = new HashMap<String, String>();
	private static final HashMap<String, String> lineSepaMap = new HashMap<String, String>();
	
	static {
		
		init();
		
	}
	
	private static void init() {
		charsetMap.put("x-windows-949", "MS949");
		charsetMap.put("UTF-8", "UTF-8");
		charsetMap.put("UTF-16 Big Endian", "UTF-16BE");
		charsetMap.put("UTF-16 Little Endian", "UTF-16LE");
		charsetMap.put("EUC-KR", "EUC-KR");
		charsetMap.put("GB2312", "GB2312");
		charsetMap.put("GB18030", "GB18030");
		charsetMap.put("EUC-JP", "EUC-JP");
		charsetMap.put("Shift-JIS", "Shift-JIS");
		
		// The key shows the escape sequence as literal backslash text, while the value holds the
		// actual CR and LF characters.
		lineSepaMap.put("DOS / Windows - CR/LF (\\r\\n)", "\r\n");
		lineSepaMap.put("UNIX - LF (\\n)", "\n");
	}
	
	public static Charset getCharset(String charsetName) {
		
		Charset charset = null;
		// An unknown label yields null rather than an exception.
		String charsetCode = charsetMap.get(charsetName);
		
		if(charsetCode != null) {
			charset = Charset.forName(charsetCode);
		}
		
		return charset;
	}
	
	public static String getLineSeparator(String sepaName) {
		return lineSepaMap.get(sepaName);
	}
	
	public static List<String> getCharsetNameList() {
		
		List<String> charsetNameList = new ArrayList<String>();
	
		// HashMap order is unspecified, hence the sort; String.compareTo orders by char value, so
		// the lowercase "x-windows-949" comes last, giving "EUC-JP", "EUC-KR", "GB18030",
		// "GB2312", "Shift-JIS", the two UTF-16 labels, "UTF-8", "x-windows-949".
		for(Iterator<String> iter = charsetMap.keySet().iterator() ; iter.hasNext() ; ) {
			
			charsetNameList.add(iter.next());
			
		}
		
		Collections.sort(charsetNameList, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		
		return charsetNameList;
		
	}
	
	public static List<String> getCharsetCodeList() {
		
		List<String> charsetCodeList = new ArrayList<String>();
	
		// Returns the codes rather than the labels, sorted on their own, so positions need not
		// line up with getCharsetNameList.
		for(Iterator<String> iter = charsetMap.keySet().iterator() ; iter.hasNext() ; ) {
			
			charsetCodeList.add( charsetMap.get(iter.next()) );
			
		}
		
		Collections.sort(charsetCodeList, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		
		return charsetCodeList;
		
	}
	
	public static List<String> getLineSepaNameList() {
		
		List<String> lineSepaNameList = new ArrayList<String>();
	
		for(Iterator<String> iter = lineSepaMap.keySet().iterator() ; iter.hasNext() ; ) {
			
			lineSepaNameList.add(iter.next());
			
		}
		
		Collections.sort(lineSepaNameList, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		
		
		return lineSepaNameList;
	}
	
	public static String getLineSepaName(String lineSepa) {
		
		String lineSepaName = null;
		
		// Reverse lookup from a separator string to its label; lineSepa must not be null because
		// equals is called on it, and an unmatched value returns null.
		for(Iterator<String> iter = lineSepaMap.keySet().iterator() ; iter.hasNext() ; ) {

			String key = iter.next();
			
			String value = lineSepaMap.get(key);
			
			if(lineSepa.equals(value)) {
				lineSepaName = key;
				break;
			}
			
		}
		
		return lineSepaName;
	}
	
	/**
	 * The Unicode byte order mark character as a one-character string.
	 */
	public static final String BOM = "\uFEFF";
	
}
