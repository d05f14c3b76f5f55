/*
 * Loads localized texts once, when the class is first used, from the "NLS" sheet of an Excel
 * workbook into a static code-to-text map that getText reads. The workbook is taken from the
 * application install folder if that file opens; otherwise the copy packaged on the classpath is
 * used. A HEADER row picks the text column that matches the default locale's language. Each later
 * row maps its column-2 key to that column's text, or to the DEFAULT_LANG column's text when that
 * cell is blank.
 */
package org.zendarex.angelus.explain;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

public class NLSMap {
	
	static String NLS_FILE = "NLS.xlsx";
	static String NLS_FILE_PLUGIN = "org/zendarex/angelus/explain/"+NLS_FILE;
	/**
	 * Zero-based column index used when the header names no column for the locale language, or
	 * when a row's own language cell is empty or blank.
	 */
	static int DEFAULT_LANG = 3;
	static HashMap nlsMap = new HashMap();



	static{
		init();
	}
	
	/**
	 * A code with no entry gives "" rather than null, so callers can show the result directly;
	 * "none" comes back only when the map field itself is null.
	 */
	public static String getText (String code)
	{
		String rtn = null;
		if (nlsMap!=null)
		{
			rtn = (String)nlsMap.get(code);
			if (rtn ==null)
				rtn="";
		}
		else
		{
			rtn="none";
		}
		return rtn;
	}
	
	
	private static void init()
	{
		String LC_LANG = Locale.getDefault().getLanguage();
		int iLang=0;
		InputStream iStream = null;
		
		try
		{
			File file=null;			
	        try
	        {
		        // Path part of the install URL. On Windows, the leading slash of a path such as
		        // "/C:/app/" is removed so File receives "C:/app/". NLS_FILE is appended with no
		        // separator added.
		        String installPath = Platform.getInstallLocation().getURL().getFile();
				if (Hardware4Java.isWindows())
					if (installPath.startsWith("/"))
						installPath = installPath.substring(1);
								
		        file = new File (installPath + NLS_FILE);
		        iStream = new FileInputStream(file);
	        }
			catch (Exception e) {
				// fall back to the copy bundled with the plugin
		        ClassLoader loader = Thread.currentThread().getContextClassLoader();	        
		        iStream = loader.getResourceAsStream(NLS_FILE_PLUGIN);
			}
	        
	        if (iStream!=null)
	        {
				Workbook xlsx = new XSSFWorkbook(iStream);
				
				if (xlsx!=null)
				{
			        Sheet nlsSheet = xlsx.getSheet("NLS");
			        if (nlsSheet!=null)
			        {
				        Iterator<Row> iterator = nlsSheet.iterator();
				        while (iterator.hasNext()) {
			
				            Row nextRow = iterator.next();
				            if (nextRow!=null)
				            {
				            	// Until the HEADER row has been found, every row is skipped,
				            	// whatever it holds.
				            	if (iLang==0)
				            	{
				            		// the HEADER row selects the column for the current locale language
				            		Cell cell = nextRow.getCell(0);
				            		if (cell!=null && cell.getCellType() == CellType.STRING) {
				            			if (cell.getStringCellValue().equalsIgnoreCase("HEADER"))
				            			{
				            				int iCell=0;
				            				// Scans cells from column 1 to the right, stopping at
				            				// the first missing cell, for a name equal to the
				            				// locale language, ignoring case. For example, with
				            				// language "ja" and "ja" in cell 4, iLang becomes 4.
				            				// Non-string cells are passed over without ending the
				            				// scan.
				            				while (cell!=null)
				            				{
				            					iCell++;
				            					cell = nextRow.getCell(iCell);
				            					if (cell!=null && cell.getCellType() == CellType.STRING) {
				            						if (cell.getStringCellValue().equalsIgnoreCase(LC_LANG))
				            						{
				            							iLang = iCell;
				            							break;
				            						}
				            					}
				            				}
				            				// With no matching column, DEFAULT_LANG is used;
				            				// either way iLang is now non-zero, so all following
				            				// rows are read as data.
				            				if (iLang==0)
				            					iLang = DEFAULT_LANG;
				            			}
				            		}
				            	}
				            	else
				            	{
				            		if (iLang!=0)
				            		{				            		
				            			String key=null;
				            			String value=null;
				            			// Column 2 holds the lookup key, and rows whose key is
				            			// missing, non-string or blank are ignored. Keys are
				            			// trimmed but values keep their spaces, and a repeated key
				            			// overwrites the text from the earlier row.
				            			Cell cell = nextRow.getCell(2);
					            		if (cell!=null && cell.getCellType() == CellType.STRING) {
					            			key = cell.getStringCellValue();
					            			if (key!=null && key.trim().length()>0)
					            			{
					            				key = key.trim();
										            		
					            				boolean isValid = false;
								            		
							            		cell = nextRow.getCell(iLang);
												if (cell!=null && cell.getCellType() == CellType.STRING) {
													value = cell.getStringCellValue();
													if (value!=null && value.trim().length()>0)
													{
														isValid = true;
														// "&emsp;" in the sheet stands for a tab character
														// in the loaded text.
														value = value.replaceAll("&emsp;", "\t");
														nlsMap.put(key.trim(), value);																					
													}
												}
												
												// no text for the selected language: use the default column
												if (isValid==false)
												{
									            	cell = nextRow.getCell(DEFAULT_LANG);
													if (cell!=null && cell.getCellType() == CellType.STRING) {
														value = cell.getStringCellValue();
														if (value!=null && value.trim().length()>0)
														{
															value = value.replaceAll("&emsp;", "\t");
															nlsMap.put(key.trim(), value);
														}
													}												
												}
					            			}
					            		}
				            		}
				            	}
				            }
				        }
			        }
		        
			        xlsx.close();	
				}
	        }
	        else
	        {
	        	// Reached when the install file failed to open and the classpath lookup also
	        	// returned null; the map stays empty, so getText returns "" for every code.
	        	System.err.println(NLS_FILE_PLUGIN + " was not found.");
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed here even when parsing throws. A parsing exception is only
			// printed, and the entries already put into the map stay loaded.
			if (iStream!=null)
				try {iStream.close();} catch (Exception e) {}
		}
		
	}
	

}
