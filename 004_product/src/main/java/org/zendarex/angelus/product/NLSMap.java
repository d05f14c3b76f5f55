/*
 * Loads a localized text table into a static map the first time the class is used, then serves
 * lookups by code. The table comes from the "NLS" sheet of an Excel workbook. The reader tries a
 * file in the installation folder first and falls back to a classpath resource. The HEADER row
 * picks the column whose title matches the default locale's language. Each later row takes its key
 * from the third cell and its text from that column, or from the fallback column when that cell is
 * blank.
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

public class NLSMap {

	static String			NLS_FILE				= "NLS.xlsx";
	static String			NLS_FILE_PLUGIN			= "org/zendarex/angelus/product/" + NLS_FILE;

	/**
	 * This is a zero-based cell index, so 3 is the fourth column.
	 */
	static int				DEFAULT_LANG			= 3;//언어가 매칭이 안됐을 경우 사용하는 디폴트 언어 컬럼
	
	/**
	 * Maps each trimmed key to its text. init fills it once and nothing here clears it.
	 */
	static HashMap			nlsMap					= new HashMap();

	static {
		// Runs once, on the first use of the class. init prints its own exceptions, so a broken or
		// missing workbook leaves the map empty or only partly filled.
		init();
	}

	/**
	 * Unknown codes return "" rather than null, so callers can show the result directly.
	 */
	public static String getText(String code) {
		String rtn = null;
		if (nlsMap != null) {
			rtn = (String) nlsMap.get(code);
			if (rtn == null) rtn = "";
		}
		else {
			rtn = "none";
		}

		return rtn;
	}

	private static void init() {
		// This is the locale's language code, for example "en". It is compared case-insensitively
		// with the header titles.
		String lcLang = Locale.getDefault().getLanguage();
		final String HEADER_FIELD = lcLang;
		int langIndex = 0;

		InputStream inputStream = null;
		try {
			try {//프로그램에서 액세스하려면
				String installPath = Platform.getInstallLocation().getURL().getFile();
				// On Windows the URL path looks like "/C:/app/". The leading slash is stripped so
				// File gets "C:/app/".
				if (Hardware4Java.isWindows() && installPath.startsWith("/")) {
					installPath = installPath.substring(1);
				}
				
				File file = new File(installPath + "" + NLS_FILE);
				inputStream = new FileInputStream(file);
			} catch (Exception e) {//플러그인에서 액세스하려면
				// This is reached only when opening the install-folder file threw. If the resource
				// is also missing, the stream stays null.
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				inputStream = loader.getResourceAsStream(NLS_FILE_PLUGIN);
			}
			
			if (inputStream != null) {
				Workbook workbook = new XSSFWorkbook(inputStream);
				if (workbook != null) {
					Sheet sheet = null;
					sheet = workbook.getSheet("NLS");
					if (sheet != null) {
						Iterator<Row> rowIt = sheet.iterator();
						while (rowIt.hasNext()) {
							Row row = rowIt.next();
							if (row != null) {
								// Rows before the HEADER row fall through both branches and are
								// ignored, because langIndex is still 0.
								if (langIndex == 0) {// HEADER 행에서 현재 언어와 일치하는 컬럼을 찾음
										Cell cell = row.getCell(0);
										if (cell != null && cell.getCellType() == CellType.STRING && cell.getStringCellValue().equalsIgnoreCase("HEADER")) {
											int cellIndex = 0;
											// Scans header cells left to right from column 1 and
											// stops at a missing cell or the first match. For
											// example, with "HEADER | - | key | ko | en" and
											// language "en", this stops at index 4.
											do {
												if (cell != null) {
													cellIndex += 1;
													cell = row.getCell(cellIndex);
													if (cell != null && cell.getCellType() == CellType.STRING && cell.getStringCellValue().equalsIgnoreCase(HEADER_FIELD)) {
														langIndex = cellIndex;
													}
												}
											} while ((cell != null) && (langIndex == 0));
											// When no title matches, the fallback column is used,
											// so data rows are still read.
											if (langIndex == 0) langIndex = DEFAULT_LANG;
										};
									}
									else {
										if (langIndex != 0) {
											String key = null;
											String value = null;

											// The key is cell index 2. Rows whose key is missing,
											// not a string, or blank are skipped.
											Cell cell = row.getCell(2);
											if (cell != null && cell.getCellType() == CellType.STRING) {
												key = cell.getStringCellValue();
												if (key != null && key.trim().length() > 0) {
													key = key.trim();

													boolean isValid = false;

													// A missing, non-string, or blank text cell leaves
													// isValid false, and the fallback column is tried
													// instead.
													cell = row.getCell(langIndex);
													if (cell != null && cell.getCellType() == CellType.STRING) {
														value = cell.getStringCellValue();
														if (value != null && value.trim().length() > 0) {
															isValid = true;
															// "&emsp;" in a cell becomes a tab in the stored
															// text.
															value = value.replaceAll("&emsp;", "\t");
															// A key repeated in a later row overwrites the
															// earlier text.
															nlsMap.put(key.trim(), value);
														}
													}

													if (!isValid) {
														cell = row.getCell(DEFAULT_LANG);
														if (cell != null && cell.getCellType() == CellType.STRING) {
															value = cell.getStringCellValue();
															if (value != null && value.trim().length() > 0) {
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

					workbook.close();
				}
			}
			else {
				// This runs only when both the install-folder file and the classpath resource
				// failed to open.
				System.err.println(NLS_FILE_PLUGIN + " was not found.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed here whether or not parsing succeeded.
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
		}
	}

}
