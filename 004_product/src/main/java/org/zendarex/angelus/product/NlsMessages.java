/*
 * Loads localized message strings from the "NLS" sheet of an Excel workbook once, when the class
 * is first used, and serves them by key. The static initializer runs loadMessages. It first tries
 * the workbook in the application install location and, if that fails, the same name as a
 * classpath resource. A row whose first cell reads HEADER picks the column whose heading matches
 * the default locale's language. Each later row maps its column 2 key to that column's text, or to
 * the default column's text when that cell is blank. getMessage only reads the shared map that
 * this pass fills.
 */
package org.zendarex.angelus.product;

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

public class NlsMessages {
	static String workbookName = "NLS.xlsx";
	static String workbookPath = "org/zendarex/angelus/product/" + workbookName;
	/**
	 * Column used when no header cell matches the language, and as the fallback for any row whose
	 * language cell is missing, blank or not text.
	 */
	static int defaultColumn = 3;
	
	/**
	 * Raw map from trimmed key to message text, filled only by loadMessages during class
	 * initialization.
	 */
	static HashMap	messages = new HashMap();
	
	static {
		loadMessages();
	}
	
	public static String	getMessage(String key)
	{
		String message = null;
		
		// A key that is absent gives an empty string rather than null, including when the workbook
		// could not be read at all.
		if( messages != null ) {
			message = (String)messages.get(key);
			if( message == null ) {
				message = "";
			}
		}
		else {
			message = "none";
		}
		
		return message;
	}

	private static void loadMessages()
	{
		String lang = Locale.getDefault().getLanguage();

		InputStream in = null;
		try {
			// col stays 0 until the HEADER row is seen, so any row before it is skipped and no
			// data row is read without a chosen column.
			int col = 0;

			// Any failure opening the install-directory copy, such as a missing file, sends
			// control to the classpath resource instead.
			try {
				String installDir = Platform.getInstallLocation().getURL().getFile();	// installDir
				// On Windows the URL file part has the form "/C:/app/", so dropping the leading
				// slash gives "C:/app/" for java.io.File.
				if( Hardware4Java.isWindows() && installDir.startsWith("/") ) {
					installDir = installDir.substring(1);
				}

				File file = new File(installDir + workbookName);
				in = new FileInputStream(file);
			}
			catch( Exception ex ) {
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(workbookPath);
			}

			if( in != null ) {
				Workbook workbook = new XSSFWorkbook(in);
				
				if( workbook != null ) {
					Sheet sheet = workbook.getSheet("NLS");
					if( sheet != null ) {
						String value = null, key = null;
						
						for(Iterator it = sheet.iterator(); it.hasNext();) {
							Row row = (Row)it.next();
							
							if( row != null ) {
								if( col == 0 ) {
									// 헤더 행에서 현재 언어의 열을 찾는다
									Cell cell = row.getCell(0);
									if( cell != null && cell.getCellType() == CellType.STRING ) {
										if( cell.getStringCellValue().equalsIgnoreCase("HEADER") == true ) {
											// Scans header cells rightwards from column 1 until
											// the first missing cell, comparing
											// case-insensitively; e.g. with language "ko" and a
											// "KO" heading in column 4, col becomes 4.
											int c = 0;
											while( cell != null ) {
												c++;
												cell = row.getCell(c);
												if( cell != null && cell.getCellType() == CellType.STRING ) {
													if( cell.getStringCellValue().equalsIgnoreCase(lang) == true ) {
														col = c;
														break;
													}
												}
											}
											if( col == 0 ) {
												col = defaultColumn;
											}
										}
									}
									// The header row itself is never stored as a message.
									continue;
								}
								
								if( col != 0 ) {
									value = null;
									key = null;

									// Data rows read their key from column 2 only; columns 0 and 1
									// are ignored for them.
									Cell cell = row.getCell(2);
									if( cell != null && cell.getCellType() == CellType.STRING ) {
										key = cell.getStringCellValue();
										if( key != null && key.trim().length() > 0 ) {
											boolean putted = false;
											cell = row.getCell(col);
											if( cell != null && cell.getCellType() == CellType.STRING ) {
												value = cell.getStringCellValue();
												if( value != null && value.trim().length() > 0 ) {
													putted = true;
													// The literal marker "&emsp;" in a cell becomes a
													// tab character in the stored message.
													value = value.replaceAll("&emsp;", "\t");
													// A later row with the same trimmed key overwrites
													// the earlier message.
													messages.put(key.trim(), value);
												}
											}
											// Falls back to the default column when the language
											// cell gave nothing. A row blank in both columns adds
											// no entry, and getMessage then returns an empty
											// string for its key.
											if( !putted ) {
												cell = row.getCell(defaultColumn);
												if( cell != null && cell.getCellType() == CellType.STRING ) {
													value = cell.getStringCellValue();
													if( value != null && value.trim().length() > 0 ) {
														value = value.replaceAll("&emsp;", "\t");
														messages.put(key.trim(), value);
													}
												}
											}
										}
									}
								}
							}
						}
					}
					workbook.close();
				}
			}
			else {
				System.err.println(workbookPath + " was not found.");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The stream is closed here in every case, including when workbook parsing threw.
			if( in != null ) {
				try {
					in.close();
				}
				catch (Exception e) {
					
				}
			}
		}
	}
}
