/*
 * Builds Excel workbooks in memory with Apache POI and hands them to ImportModel with the header
 * option on, then checks what the model reads. The first test checks the header names, the row
 * count and the rows. The second checks that a number with a red-negative format comes back as its
 * plain value.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The import dialog's model takes the header line and the rows of each
 * sheet of an Excel workbook (text and number cells), as the dialog hands it the opened workbook.
 */
class ImportModelTest {

	@Test
	void sheetHeaderAndRowsAreRead() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("items");
		Row header = sheet.createRow(0);
		header.createCell(0).setCellValue("ID");
		header.createCell(1).setCellValue("NAME");
		for (int i = 1; i <= 2; i++) {
			Row row = sheet.createRow(i);
			// POI numeric cells hold doubles, yet the rows read back as 1 and 2, so whole numbers
			// come out without a decimal part.
			row.createCell(0).setCellValue(i);
			row.createCell(1).setCellValue(i == 1 ? "one" : "two");
		}

		ImportModel model = new ImportModel();
		// The header option is set before the workbook, as the dialog does. With it on, row 0
		// gives the column names and is not counted as data, so the count is 2.
		model.setUseHeader(true);
		model.setWorkBook(workbook);

		assertTrue(model.isDataExist());
		assertEquals(Arrays.asList("ID", "NAME"), model.getSheetColumnList("items"));
		assertEquals(2, model.getSheetDataCount("items"));
		assertEquals("[[1, one], [2, two]]", String.valueOf(model.getSheetData("items")));
	}

	@Test
	void numberWithRedNegativeFormatStaysANumber() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("prices");
		sheet.createRow(0).createCell(0).setCellValue("PRICE");
		CellStyle style = workbook.createCellStyle();
		style.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00;[Red]-#,##0.00"));
		Cell cell = sheet.createRow(1).createCell(0);
		cell.setCellValue(1234.5);
		cell.setCellStyle(style);

		ImportModel model = new ImportModel();
		model.setUseHeader(true);
		model.setWorkBook(workbook);

		// The format's thousands separator and its negative part leave no trace: the value reads
		// back as 1234.5.
		assertEquals("[[1234.5]]", String.valueOf(model.getSheetData("prices")));
	}
}
