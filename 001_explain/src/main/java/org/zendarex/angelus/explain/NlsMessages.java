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

/**
 * The language resource of the plug-in
 */
public class NlsMessages {

	static String fileName = "NLS.xlsx";
	static String resourcePath = "org/zendarex/angelus/explain/" + fileName;
	static int defaultColumn = 3;
	static HashMap messages = new HashMap();

	static {
		// Messages are loaded once, when the class initialises. Any read or parse failure is only
		// printed, and the messages stored before it are kept.
		loadMessages();
	}

	/**
	 * Get the language resource of a specific message index
	 * 
	 * @param msg
	 *            The message index
	 */
	public static String getMessage(String msg) {
		String resourc = null;
		if (NlsMessages.messages != null) {
			resourc = (String) NlsMessages.messages.get(msg);
			// An unknown id yields an empty string. "none" is returned only if the map has been
			// set to null.
			if (resourc == null) {
				resourc = "";
			}
		} else {
			resourc = "none";
		}

		return resourc;
	}

	/**
	 * Load the language resource of IDs
	 */
	private static void loadMessages() {
		String language = Locale.getDefault().getLanguage();
		int languageRow = 0;
		InputStream ins = null;
		try {
			try {
				String dirPath = Platform.getInstallLocation().getURL().getFile();
				if (Hardware4Java.isWindows()) {
					if (dirPath.startsWith("/")) {
						// On Windows the URL path of an install location looks like "/C:/app/".
						// Dropping the slash gives "C:/app/", and the file name is appended to it
						// directly.
						dirPath = dirPath.substring(1);
					}
				}

				File file = new File(dirPath + fileName);
				ins = new java.io.FileInputStream(file);
			} catch (Exception e) {
				// A missing or unreadable file in the install location falls back to the copy on
				// the classpath.
				ins = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
			}
			if (ins != null) {
				Workbook wb = new XSSFWorkbook(ins);

				if (wb != null) {
					// Get the "NLS" sheet.
					Sheet sheet = wb.getSheet("NLS");

					if (sheet != null) {
						// Traverse all rows in the current sheet.
						for (Iterator iter = sheet.iterator(); iter.hasNext();) {

							Row row = (Row) iter.next();

							if (row != null) {
								Cell cell = null;
								// 1 To get the column which corresponds to the
								// language of the current locale.
								if (languageRow == 0) {
									cell = row.getCell(0);
									if (cell != null) {
										if (cell.getCellType() == CellType.STRING) {
											String cellValue = cell.getStringCellValue();
											if (cellValue.equalsIgnoreCase("HEADER")) {
												int k = 0;
												// Header cells are scanned rightwards until the
												// first empty cell. Non-string cells are skipped
												// rather than ending the scan.
												while (true) {
													if (cell != null) {
														// Go to the next column.
														k++;
														cell = row.getCell(k);
														// If the corresponding
														// column to the
														// language of the
														// current locale is
														// found then the loop
														// should be finished.
														if (cell != null) {
															if (cell.getCellType() == CellType.STRING) {
																String cellValue2 = cell.getStringCellValue();
																if (cellValue2.equalsIgnoreCase(language)) {
																	languageRow = k;
																	break;
																}
															}
														}
													} else {
														// No more header columns.
														break;
													}
												} // End of while( true )

												// A locale language absent from the header falls
												// back to column 3.
												if (languageRow == 0) {
													languageRow = defaultColumn;
												}
											}
										}
									}
								} else {
									// 2 To get the message with a specific
									// column.
									if (languageRow != 0) {
										// Message ids live in column 2. Keys are trimmed; values
										// are kept untrimmed but must not be blank.
										int columnOfMsgId = 2;
										String key = null;
										String value = null;

										cell = row.getCell(columnOfMsgId);
										if (cell != null) {
											if (cell.getCellType() == CellType.STRING) {
												String cellValue = cell.getStringCellValue();
												if (cellValue != null && cellValue.trim().length() > 0) {
													key = cellValue.trim();

													boolean flag = false;
													cell = row.getCell(languageRow);
													if (cell != null) {
														if (cell.getCellType() == CellType.STRING) {
															String cellValue2 = cell.getStringCellValue();
															if (cellValue2 != null && cellValue2.trim().length() > 0) {
																flag = true;
																value = cellValue2.replaceAll("&emsp;", "\t");
																// A repeated id overwrites the earlier row's value.
																NlsMessages.messages.put(key.trim(), value);
															}
														}
													}

													// A blank or non-string cell in the language column
													// falls back to column 3 for that row only.
													if (flag == false) {
														cell = row.getCell(defaultColumn);
														if (cell != null) {
															if (cell.getCellType() == CellType.STRING) {
																String cellValue2 = cell.getStringCellValue();
																if (cellValue2 != null
																		&& cellValue2.trim().length() > 0) {
																	value = cellValue2.replaceAll("&emsp;", "\t");
																	NlsMessages.messages.put(key.trim(), value);
																}
															}
														}
													}
												}
											}
										}
									} // End of if( languageRow != 0
								} // End of if( languageRow == 0
							} // End of if( row != null
						} // End of for
					} // End of if( sheet != null )

					wb.close();
				} // End of if( wb != null )
			} else {
				System.err.println(resourcePath + " was not found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception ignore) {
					ignore = null;
				}
			}
		}
	}
}
